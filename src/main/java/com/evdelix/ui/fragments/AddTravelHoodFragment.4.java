package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.MeetingAPI;
import com.evdelix.db.Companies;
import com.evdelix.db.Company;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.utils.DateUtils;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import java.util.Date;

public class AddTravelHoodFragment extends BaseNextToFragment implements CallBackInterface, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	private String currentStatus = "JOIN_CREATE_MEET_FLIGHT";
	
	private CompanyItem selectedCompany;
    private MeetingItem pendingMettingJoined;

    
	@NotEmpty(messageId=R.string.th_flight_date_from_null, order=1)
    private CalendarPickerEditText flight_date_from;


	@NotEmpty(messageId=R.string.th_flight_date_from_null, order=1)
	private CalendarPickerEditText cruise_date_from;
	@NotEmpty(messageId=R.string.th_flight_date_to_null, order=2)
	private CalendarPickerEditText cruise_date_to;
	private AutoCompleteEditText cruise_company;
	
	
	@NotEmpty(messageId=R.string.th_flight_date_from_null, order=1)
	private CalendarPickerEditText train_date_from;


	@NotEmpty(messageId=R.string.th_flight_date_from_null, order=1)
	private CalendarPickerEditText stay_date_from;
	@NotEmpty(messageId=R.string.th_flight_date_to_null, order=2)
	private CalendarPickerEditText stay_date_to;
	private Companies companies;
	private TextWatcher watcher;
	private AutoCompleteEditText currentTextViewFocused;

    public void changePlaceDate(MeetingItem pItem, int position){
        try{
            // The new item starts where the pending meeting at this position ends; a bad position
            // or missing dates throws, is swallowed, and leaves pItem unchanged.
            MeetingItem eItem = AddTripFragment.pendingMeetings.get(position);
            if(eItem!=null){
                pItem.dates.start = eItem.dates.end;
            }
        }catch(Exception e){

        }
    }

    public void joinMeetings(final MeetingItem item){
		myActivity.getMyActionBar().hideErrors();
        // Meetings already joined are ignored.
        if(!item.joined){
            pendingMettingJoined = item;
			// An id of 0 means the meeting is new, so it is created through the API with this
			// fragment as callback; otherwise it goes straight into the pending list.
			if(item.id==0){
				//is create
				item.description="flight";
				myActivity.getMyActionBar().showProgress();
				MeetingAPI.getInstance(myActivity).createMeeting(item, this);
			}else{
				AddTripFragment.pendingMeetings.add(item);

				// After a train or flight the next step offers a place, otherwise a flight.
				if(currentStatus.equals("JOIN_CREATE_MEET_TRAIN")||currentStatus.equals("JOIN_CREATE_MEET_FLIGHT")){
					AddTripFragment.showPlaceAdd = true;
					AddTripFragment.showFlightAdd = false;
				}else{
					AddTripFragment.showPlaceAdd = false;
					AddTripFragment.showFlightAdd = true;
				}
		       getOutFromResultMode();
			   myActivity.onBackPressed();
			}
        }
    }

    @Override
	public void onResume(){
		super.onResume();
		// The tracker may be null, in which case no screen view is sent.
		if(NextToApplication.tracker!=null){
            NextToApplication.tracker.setScreenName("ADD NEW TRAVELOOP");
            NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
	}

	
	private void getCurrentMeetings(int typeId) {
		Date fromdate = new Date(System.currentTimeMillis());
		// 24*60*60*1000 = 86,400,000 ms, one day, so the search window runs from now to the same
		// time tomorrow.
		Date todate = new Date(System.currentTimeMillis()+24*60*60*1000);
		myActivity.getMyActionBar().showProgress();
		String from = DateUtils.getDateInPHPFormat(myActivity, fromdate);
		String to = DateUtils.getDateInPHPFormat(myActivity, todate);

		if(typeId==Meeting.MeetingType.FLIGHT.getId()){
			flight_date_from.setDate(from);	
		}else if (typeId==Meeting.MeetingType.CRUISE.getId()){				
			cruise_date_from.setDate(from);
			cruise_date_to.setDate(to);
		}else if (typeId==Meeting.MeetingType.TRAIN.getId()){			
			train_date_from.setDate(from);
		}else if (typeId==Meeting.MeetingType.STAYING.getId()){			
			stay_date_from.setDate(from);
			stay_date_to.setDate(to);
		}
		
		MeetingAPI.getInstance(myActivity).searchMeeting("", "", "", from, to, typeId, -1, -1, "", -1, 1, 100, this);
	}

	private void companyItemClicked(int position){
		CompanyItem ci = companies.items.get(position);	
		if(cruise_company!=null)	cruise_company.hideProgress();
		if(ci.id==-1){
			// entry without an id: open the form for adding a new company
			this.onSaveInstanceState(new Bundle());
			myActivity.getMyActionBar().getActionBut().performClick();
			// Only the cruise and train company fields open the add form; any other focused field
			// does nothing here.
			if(currentTextViewFocused.getId()==R.id.cruise_company){
				myActivity.openAddNewItem(ci.name, Company.CompanyType.CRUISE.getId(), -1);
			}else if(currentTextViewFocused.getId()==R.id.train_company){
				myActivity.openAddNewItem(ci.name,Company.CompanyType.RAILWAY.getId(), -1);
			}
        }else{
            try{
                EditText focusedTextView = (EditText) myActivity.getCurrentFocus();
                // The watcher is removed before setText so that writing the chosen name does not
                // fire it again as if the user had typed.
                focusedTextView.removeTextChangedListener(watcher);
                focusedTextView.setText(ci.name);

                selectedCompany = ci;
                myActivity.getMyActionBar().getActionBut().performClick();
            }catch(Exception e){

            }
		}	
	}
}
