/*
 * Wraps a date text box, a calendar icon and a CalendarPickerView into one date field that holds a
 * selected date in two forms. serverDate is the string form produced by DateUtils and dateObj is
 * the Date, and the EditText shows a user-format rendering of serverDate. Picking a date on the
 * calendar, setDate, setToDateFromDate and state restore all update these values, with showTime
 * choosing date-time or date-only formats and toDate moving picked dates to 23:59. Touches on the
 * text box, icon or container go to the registered OnItemClickListener.
 */
package com.evdelix.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdelix.R;
import com.evdelix.utils.DateUtils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class CalendarPickerEditText extends RelativeLayout {

	private View view;
	private EditText date_text;
	private CalendarPickerView date_input;
	private String serverDate;
	private ImageView calendar_icon;
	/**
	 * When set, dates picked on the calendar are moved to 23:59 of that day.
	 */
	private boolean toDate = false;
	
	public void setToDate() {
		toDate = true;
	}
	
	
	private RelativeLayout main_v;
	private boolean showTime = true;
	private Context context;
	private Date dateObj;

	public CalendarPickerEditText(Context context) {
		super(context);
		this.context = context;

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(inflater);
		view = li.inflate(R.layout.calendar_picker, this, true);

		initPicker();
	}

	public CalendarPickerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(inflater);
		view = li.inflate(R.layout.calendar_picker, this, true);

		initPicker();
	}
	
	public EditText getEditText() {
		if (date_text == null)
			date_text = (EditText) view.findViewById(R.id.date_text);
		return date_text;
	}
	/**
	 * An existing serverDate is passed through DateUtils.removePhpDateTime and shown again through
	 * setDate, so the visible text follows the new mode.
	 */
	public void setShowTime(boolean value) {
		showTime = value;
		if (serverDate != null && !serverDate.equals("")) {
			serverDate = DateUtils.removePhpDateTime(context, serverDate);
			setDate(serverDate);
		}
	}

	/**
	 * Runs from both constructors after inflation. The touch and click handlers call the listener
	 * without a null check, so setOnItemClickListener must be called before the user can touch the
	 * field.
	 */
	private void initPicker() {
		date_input = (CalendarPickerView) view.findViewById(R.id.date_input);
		// Every date field's text box has the same id, so the field saves its date itself.
		getDateEditText().setSaveEnabled(false);
		
		getEditText().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mOnItemClickListener.clicked();
				}
				
				// Returning false leaves the touch unconsumed, so the text box still handles it
				// normally.
				return false;
			}
		});

		getCalendarIcon().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnItemClickListener.clicked();
			}
		});

		getMainView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnItemClickListener.clicked();
			}
		});
		

		date_input
				.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
					
					@Override
					public void onDateUnselected(Date date) {
						
					}
					
					@Override
					public void onDateSelected(Date date) {

						// an end date covers the whole selected day
						if (toDate == true) {
							date.setHours(23);
							date.setMinutes(59);
						}
						
						// Both forms are updated here; setDate then recomputes dateObj from the
						// string and shows the formatted text before onSet fires.
						dateObj = date;
						if (showTime) {
							serverDate = DateUtils
									.getDateTimeInPHPFormatDefaultTZ(
											context, date);
						} else {
							serverDate = DateUtils.getDateInPHPFormat(context,
									date);
						}

						setDate(serverDate);
						if (mOnItemClickListener != null)
							mOnItemClickListener.onSet();
					}
				});
		
		if (!getDateEditText().getText().toString().equals("")) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(DateUtils.getLocalDate(context, getDateEditText().getText().toString()).getTime());
			date_input
			.init(c.getTime(), c.getTime())
			.inMode(CalendarPickerView.SelectionMode.SINGLE)
			.withSelectedDate(new Date());
		} else {
			// With no text yet, the calendar spans one year before to one year after now, with
			// today selected.
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			Calendar lastYear = Calendar.getInstance();
			lastYear.add(Calendar.YEAR, -1);
	
			date_input
					.init(lastYear.getTime(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.SINGLE)
					.withSelectedDate(new Date());
		}
	}
	
	public Date getDateObj() {
		return dateObj;
	}
	
	/**
	 * Rebuilds the calendar over the one-year window with the parsed text selected. It does not
	 * change serverDate or dateObj, and empty text leaves the calendar untouched.
	 */
	public void setDatePicker(String value) {
		getDateEditText().setText(value);
		if (!getDateEditText().getText().toString().equals("")) {
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			Calendar lastYear = Calendar.getInstance();
			lastYear.add(Calendar.YEAR, -1);
	
			date_input
					.init(lastYear.getTime(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.SINGLE)
					.withSelectedDate(DateUtils.getLocalDate(context, getDateEditText().getText().toString()));
		}
	}
	
	/**
	 * In date-time mode the reference date is moved to 23:59 so the end of a range covers the
	 * whole day. In date-only mode it is converted with getDateForReference2 and kept as given.
	 */
	public void setToDateFromDate(String value) {
		if (showTime) {
			Date date = DateUtils.getDateForReference(context, value);
			date.setHours(23);
			date.setMinutes(59);
			dateObj = date;
			serverDate = DateUtils.getDateTimeInPHPFormatDefaultTZ(context,
					date);
			getDateEditText().setText(DateUtils.getDateTimeInUserFormat(context, date));
		} else {
			Date date = DateUtils.getDateForReference2(context, value);
			dateObj = date;
			serverDate = DateUtils.getDateInPHPFormat(context,
					date);
			
			getDateEditText().setText(DateUtils.getDateInUserFormat(context, serverDate));
		}

	}
	
	/**
	 * Takes a serverDate string, clears any error on the text box and shows the calendar icon
	 * again. If the string cannot be parsed, dateObj keeps its previous value while the text and
	 * serverDate change.
	 */
	public void setDate(String value) {
		serverDate = value;

		if (getDateEditText().getError() != null) {
			getCalendarIcon().setVisibility(VISIBLE);
			getDateEditText().setError(null);
		}
		if (showTime) {
			getDateEditText().setText(
					DateUtils.getDateTimeInUserFormat(context, serverDate));
			try {
				dateObj = DateUtils.getDateFromServer(value);
			} catch (Exception e) {
				
			}
		} else {
			getDateEditText().setText(
					DateUtils.getDateInUserFormat(context, serverDate));
			try {
				dateObj = DateUtils.getDateFromServer2(value);
			} catch (Exception e) {
				
			}
		}
	}
	
	public CalendarPickerView getPicker() {
		return date_input;
	}

	public void showPicker() {
		date_input.setVisibility(VISIBLE);
	}

	public void hidePicker() {
		date_input.setVisibility(GONE);
	}

	public String getServerDATE() {
		return serverDate;
	}

	public RelativeLayout getMainView() {
		if (main_v == null)
			main_v = (RelativeLayout) view.findViewById(R.id.main_v);
		return main_v;
	}

	public EditText getDateEditText() {
		if (date_text == null)
			date_text = (EditText) view.findViewById(R.id.date_text);
		return date_text;
	}

	public ImageView getCalendarIcon() {
		if (calendar_icon == null)
			calendar_icon = (ImageView) view.findViewById(R.id.calendar_icon);
		return calendar_icon;
	}

	public void setHint(String hint) {
		getDateEditText().setHint(hint);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("superState", super.onSaveInstanceState());
		// serverDate is saved only while the text box shows something, so a field emptied by
		// clearDate restores as empty even though serverDate was never reset.
		state.putString("serverDate", getDateEditText().getText().length() > 0 ? serverDate : null);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
		// Restore goes through setDate, so the text is formatted under the showTime setting in
		// force at restore time.
		if (bundle.getString("serverDate") != null)
			setDate(bundle.getString("serverDate"));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Callbacks for the date field being clicked and for a date being set.
	 */
	public interface OnItemClickListener {
		/**
		 * Called when the date field, its icon or its container is clicked.
		 */
		void clicked();

		void onSet();
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
	
	
	/**
	 * Empties only the visible text; serverDate, dateObj and the calendar selection are kept.
	 */
	public void clearDate() {
		getEditText().setText("");
	}
}
