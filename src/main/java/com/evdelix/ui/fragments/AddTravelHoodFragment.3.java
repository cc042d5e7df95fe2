package com.evdelix.ui.fragments;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import com.evdelix.CallBackInterface;
import com.evdelix.R;
import com.evdelix.api.MeetingAPI;
import com.evdelix.db.Company;
import com.evdelix.db.CompanyItem;
import com.evdelix.db.DatesItem;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.Place;
import com.evdelix.db.PlaceItem;
import com.evdelix.db.TransportationItem;
import com.evdelix.db.TypeItem;
import com.evdelix.ui.AutoCompleteEditText;
import com.evdelix.ui.AutoCompleteSearchBox;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.TimePickerEditText;
import com.evdelix.utils.DateUtils;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;
import java.util.Date;

/**
 * This fragment saves a train, cruise or stay entry. It passes itself to MeetingAPI.createMeeting
 * as the callback, which is why it implements CallBackInterface.
 */
public class AddTravelHoodFragment extends BaseNextToFragment implements
		CallBackInterface, AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {
	private CompanyItem selectedCompany;
	private PlaceItem selectedTo;
	private PlaceItem selectedFrom;
	@NotEmpty(messageId = R.string.th_flight_date_from_null, order = 1)
	private CalendarPickerEditText train_date_from;
	private AutoCompleteEditText train_depture_from;
	private AutoCompleteEditText train_arrive_to;
	private TimePickerEditText train_time_from;
	@NotEmpty(messageId = R.string.th_flight_date_from_null, order = 1)
	private CalendarPickerEditText cruise_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText cruise_date_to;
	private AutoCompleteEditText cruise_depture_from;
	private AutoCompleteEditText cruise_company;
	private AutoCompleteSearchBox cruise_ship;
	private TimePickerEditText cruise_time_from;
	@NotEmpty(messageId = R.string.th_flight_date_from_null, order = 1)
	private CalendarPickerEditText stay_date_from;
	@NotEmpty(messageId = R.string.th_flight_date_to_null, order = 2)
	private CalendarPickerEditText stay_date_to;
	private AutoCompleteEditText stay_at;
	/**
	 * Holds the item most recently passed to createMeeting. It is replaced on every successful
	 * submit.
	 */
	private MeetingItem pendingMettingJoined;
	/**
	 * Only "JOIN_CREATE_MEET_TRAIN", "JOIN_CREATE_MEET_CRUESE" and "JOIN_CREATE_MEET_PLACE" are
	 * handled by the save listener. With this starting value, a save tap only hides errors and
	 * resets autoCompleteMode.
	 */
	private String currentStatus = "JOIN_CREATE_MEET_FLIGHT";
	private boolean autoCompleteMode = false;

	/**
	 * Sets the action bar save button's click handler, then shows the button. The handler checks
	 * and sends the form chosen by currentStatus.
	 */
	private void showSaveActionBut() {
		myActivity.getMyActionBar().getActionBut()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myActivity.getMyActionBar().hideErrorsNoAnimation();
						autoCompleteMode = false;
						// Each tap first clears the errors left by the last tap and shows the
						// clear or calendar icons again. Then only the first missing field in
						// check order is flagged. For a train the order is departure, arrival,
						// date, then time.
						if (currentStatus.equals("JOIN_CREATE_MEET_TRAIN")) {
							train_depture_from.getEditText().setError(null);
							train_depture_from.getClearBut().setVisibility(
									View.VISIBLE);
							train_arrive_to.getEditText().setError(null);
							train_arrive_to.getClearBut().setVisibility(
									View.VISIBLE);
							train_date_from.getEditText().setError(null);
							train_date_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							train_time_from.getTimeEditText().setError(null);
							train_time_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							if (selectedFrom == null) {
								train_depture_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_departure));
								train_depture_from.getClearBut().setVisibility(
										View.GONE);
								train_depture_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (selectedTo == null) {
								train_arrive_to
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_arival));
								train_arrive_to.getClearBut().setVisibility(
										View.GONE);
								train_arrive_to.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (train_date_from.getDateEditText()
									.getText().toString().equals("")) {
								train_date_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from));
								train_date_from.getCalendarIcon()
										.setVisibility(View.GONE);
								train_date_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (train_time_from.getTimeEditText()
									.getText().toString().equals("")) {
								train_time_from
										.getTimeEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from_time));
								train_time_from.getCalendarIcon()
										.setVisibility(View.GONE);
								train_time_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else {
								Date dateFrom = new Date();
								try {
									dateFrom = new Date(
											train_date_from.getDateEditText()
													.getText()
													.toString()
													+ " "
													+ train_time_from
															.getServerTIME());
								} catch (Exception e) {
								}

								// The progress indicator is shown only once all checks have
								// passed, right before the request is built.
								myActivity.getMyActionBar().showProgress();
								pendingMettingJoined = new MeetingItem();
								pendingMettingJoined.company = new Company();
								pendingMettingJoined.company.id = selectedCompany.id;
								pendingMettingJoined.from_place = new Place();
								pendingMettingJoined.from_place.id = selectedFrom.id;
								pendingMettingJoined.from_place.google_place_id = selectedFrom.google_place_id;
								pendingMettingJoined.from_place.name = selectedFrom.name;
								pendingMettingJoined.to_place = new Place();
								pendingMettingJoined.to_place.name = selectedTo.name;
								pendingMettingJoined.to_place.id = selectedTo.id;
								pendingMettingJoined.to_place.google_place_id = selectedTo.google_place_id;
								pendingMettingJoined.type = new TypeItem();
								pendingMettingJoined.type.id = Meeting.MeetingType.TRAIN
										.getId();
								pendingMettingJoined.type.name = Meeting.MeetingType.TRAIN
										.getName();
								pendingMettingJoined.dates = new DatesItem();
								// The server start string is built from getServerDATE and
								// getServerTIME, separately from the displayed text that is parsed
								// above.
								pendingMettingJoined.dates.start = train_date_from
										.getServerDATE()
										+ " "
										+ train_time_from.getServerTIME();

								pendingMettingJoined.transportation = new TransportationItem();
								// The save button gets no listener again here, so further taps do
								// nothing while this create request is pending and cannot send a
								// second copy. The same holds for the cruise and stay branches.
								myActivity.getMyActionBar().getActionBut()
										.setOnClickListener(null);
								MeetingAPI
										.getInstance(myActivity)
										.createMeeting(pendingMettingJoined,
												AddTravelHoodFragment.this);

							}

						} else if (currentStatus
								.equals("JOIN_CREATE_MEET_CRUESE")) {
							cruise_company.getEditText().setError(null);
							cruise_company.getClearBut().setVisibility(
									View.VISIBLE);
							cruise_ship.getAutoCompleteTextView().setError(null);
							cruise_ship.getClearBut().setVisibility(
									View.VISIBLE);
							cruise_depture_from.getEditText().setError(null);
							cruise_depture_from.getClearBut().setVisibility(
									View.VISIBLE);
							cruise_date_from.getEditText().setError(null);
							cruise_date_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							cruise_date_to.getEditText().setError(null);
							cruise_date_to.getCalendarIcon().setVisibility(
									View.VISIBLE);
							cruise_time_from.getTimeEditText().setError(null);
							cruise_time_from.getCalendarIcon().setVisibility(
									View.VISIBLE);
							// Cruise fields are checked in this order: company, departure, ship,
							// start date, start time, end date. An error hides that field's icon
							// and shakes it.
							if (selectedCompany == null) {
								cruise_company
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_company));
								cruise_company.getClearBut().setVisibility(
										View.GONE);
								cruise_company.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (selectedFrom == null) {
								cruise_depture_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_departure));
								cruise_depture_from.getClearBut()
										.setVisibility(View.GONE);
								cruise_depture_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (cruise_ship.getAutoCompleteTextView()
									.getText().toString().equals("")) {
								cruise_ship
										.getAutoCompleteTextView()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_ship));
								cruise_ship.getClearBut()
										.setVisibility(View.GONE);
								cruise_ship.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (cruise_date_from.getDateEditText()
									.getText().toString().equals("")) {
								cruise_date_from
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from));
								cruise_date_from.getCalendarIcon()
										.setVisibility(View.GONE);
								cruise_date_from
										.startAnimation(AnimationUtils
												.loadAnimation(myActivity,
														R.anim.shake2));
							} else if (cruise_time_from.getTimeEditText()
									.getText().toString().equals("")) {
								cruise_time_from
										.getTimeEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_from_time));
								cruise_time_from.getCalendarIcon()
										.setVisibility(View.GONE);
								cruise_time_from.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else if (cruise_date_to.getDateEditText()
									.getText().toString().equals("")) {
								cruise_date_to
										.getEditText()
										.setError(
												myActivity
														.getResources()
														.getString(
																R.string.th_addnew_empty_to));
								cruise_date_to.getCalendarIcon().setVisibility(
										View.GONE);
								cruise_date_to.startAnimation(AnimationUtils
										.loadAnimation(myActivity,
												R.anim.shake2));
							} else {
								Date dateFrom = new Date();
								Date dateTo = new Date();
								try {
									dateFrom = new Date(
											cruise_date_from.getDateEditText()
													.getText()
													.toString()
													+ " "
													+ cruise_time_from
															.getServerTIME());
								} catch (Exception e) {
								}
								try {
									dateTo = new Date(
											cruise_date_to.getDateEditText()
													.getText()
													.toString()
													+ " "
													+ cruise_time_from
															.getServerTIME());
								} catch (Exception e) {
								}
								// Both instants use the same start time, so a cruise that starts
								// and ends on the same day gives equal Dates. before() is then
								// false, and the range error is shown on the start date.
								if (dateFrom.before(dateTo)) {
									myActivity.getMyActionBar().showProgress();
									pendingMettingJoined = new MeetingItem();
									pendingMettingJoined.company = new Company();
									pendingMettingJoined.company.id = selectedCompany.id;
									pendingMettingJoined.company.name = selectedCompany.name;
									pendingMettingJoined.from_place = new Place();
									pendingMettingJoined.from_place.id = selectedFrom.id;
									pendingMettingJoined.from_place.google_place_id = selectedFrom.google_place_id;
									pendingMettingJoined.from_place.name = selectedFrom.name;
									pendingMettingJoined.to_place = new Place();
									pendingMettingJoined.to_place.name = selectedFrom.name;
									pendingMettingJoined.to_place.id = selectedFrom.id;
									pendingMettingJoined.to_place.google_place_id = selectedFrom.google_place_id;
									pendingMettingJoined.type = new TypeItem();
									pendingMettingJoined.type.id = Meeting.MeetingType.CRUISE
											.getId();
									pendingMettingJoined.type.name = Meeting.MeetingType.CRUISE
											.getName();
									pendingMettingJoined.dates = new DatesItem();
									pendingMettingJoined.dates.start = cruise_date_from
											.getServerDATE()
											+ " "
											+ cruise_time_from.getServerTIME();
									pendingMettingJoined.dates.end = cruise_date_to
											.getServerDATE()
											+ " "
											+ cruise_time_from.getServerTIME();
									pendingMettingJoined.transportation = new TransportationItem();
									// The ship text is sent as both the transportation name and
									// its number.
									pendingMettingJoined.transportation.name = cruise_ship
											.getAutoCompleteTextView()
											.getText().toString();
									pendingMettingJoined.transportation.number = cruise_ship
											.getAutoCompleteTextView()
											.getText().toString();

									myActivity.getMyActionBar().getActionBut()
											.setOnClickListener(null);
									MeetingAPI.getInstance(myActivity)
											.createMeeting(
													pendingMettingJoined,
													AddTravelHoodFragment.this);
								} else {
									cruise_date_from.getCalendarIcon()
											.setVisibility(View.GONE);
									cruise_date_from
											.getEditText()
											.setError(
													myActivity
															.getResources()
															.getString(
																	R.string.th_stay_dates_time_error));
									cruise_date_from
											.startAnimation(AnimationUtils
													.loadAnimation(myActivity,
															R.anim.shake2));
								}

							}

						} else if (currentStatus
								.equals("JOIN_CREATE_MEET_PLACE")) {
							// The @NotEmpty fields are checked first, and their errors go out
							// through SimpleErrorPopupCallback. The place selection is checked
							// only once that passes.
							if (FormValidator
									.validate(
											AddTravelHoodFragment.this,
											new SimpleErrorPopupCallback(
													myActivity))) {
								if (selectedTo == null) {
									stay_at.getEditText()
											.setError(
													myActivity
															.getResources()
															.getString(
																	R.string.th_addnew_empty_stay));
									stay_at.getEditText()
											.startAnimation(
													AnimationUtils
															.loadAnimation(
																	myActivity,
																	R.anim.shake2));
									stay_at.getClearBut().setVisibility(
											View.GONE);
								} else {
									stay_at.getEditText().setError(null);
									stay_at.getClearBut().setVisibility(
											View.VISIBLE);
									stay_date_from.getCalendarIcon()
											.setVisibility(View.VISIBLE);
									stay_date_to.getCalendarIcon()
											.setVisibility(View.VISIBLE);
									stay_date_from.getEditText().setError(null);

									Date dateFrom = new Date();
									Date dateTo = new Date();
									String from = "";
									String to = "";
									// If reading or formatting a date throws, its Date stays at
									// the current time and its string stays "". The before() check
									// below then runs on those values.
									try {
										dateFrom = stay_date_from.getDateObj();
										from = DateUtils
												.getDateTimeInPHPFormat(
														myActivity, dateFrom);
									} catch (Exception e) {
									}
									try {
										dateTo = stay_date_to.getDateObj();
										to = DateUtils.getDateTimeInPHPFormat(
												myActivity, dateTo);
									} catch (Exception e) {
									}
									// The end must be strictly after the start: equal dates fall
									// through to the stay dates error. A null start also lands
									// there.
									if (dateFrom != null
											&& dateFrom.before(dateTo)) {
										Place stayItem = new Place();
										stayItem.id = selectedTo.id;
										stayItem.google_place_id = selectedTo.google_place_id;
										stayItem.name = selectedTo.name;
										// A new item is built for every submit, so no fields carry
										// over from an earlier attempt.
										pendingMettingJoined = new MeetingItem();
										pendingMettingJoined.dates = new DatesItem();
										pendingMettingJoined.dates.start = from;
										pendingMettingJoined.dates.end = to;
										pendingMettingJoined.from_place = stayItem;
										// A stay has one place, so one Place object serves as both
										// start and end of the meeting.
										pendingMettingJoined.to_place = stayItem;
										pendingMettingJoined.type = new TypeItem();
										pendingMettingJoined.type.id = Meeting.MeetingType.STAYING
												.getId();
										pendingMettingJoined.type.name = Meeting.MeetingType.STAYING
												.getName();
										// Adjust the previous meeting's dates when it is of another type
										try {
											if (AddTripFragment.pendingMeetings
													.get(AddTripFragment.pendingMeetings.size() - 1).type.id != pendingMettingJoined.type.id) {
												changePlaceDate(
														pendingMettingJoined,
														AddTripFragment.pendingMeetings.size() - 1);
											}
										} catch (Exception e) {
										}

										myActivity.getMyActionBar()
												.getActionBut()
												.setOnClickListener(null);
										MeetingAPI
												.getInstance(myActivity)
												.createMeeting(
														pendingMettingJoined,
														AddTravelHoodFragment.this);

									} else {
										stay_date_from.getCalendarIcon()
												.setVisibility(View.GONE);
										stay_date_from
												.getEditText()
												.setError(
														myActivity
																.getResources()
																.getString(
																		R.string.th_stay_dates_error));
									}
								}
							}

						}

					}
				});
		// The listener is set before the button is shown, so the button is never visible without a
		// handler.
		myActivity.getMyActionBar().showActionBut(
				myActivity.getResources().getString(
						R.string.action_bar_action_save),
				R.drawable.action_save_but);
	}

}
