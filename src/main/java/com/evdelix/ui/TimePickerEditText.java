/*
 * Compound view that inflates a text field, an icon and a TimePicker into itself and keeps a
 * server time string in step with the picker. Both constructors inflate the layout and then call
 * initPicker. initPicker wires touch listeners that forward to the registered click listener, and
 * it turns each picker change into HH:mm:ss that goes through setTime into the text field.
 * serverTime is the shared state: setTime writes it and getServerTIME reads it. Every touch
 * handler calls the listener given to setOnItemClickListener, so that listener needs to be set
 * before the first touch.
 */
package com.evdelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.evdelix.R;
import com.evdelix.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimePickerEditText extends RelativeLayout {
	
	/**
	 * Child views are found lazily by the getters below, and these fields stay null until a getter
	 * runs, so code should go through the getters.
	 */
	private EditText time_text;
	private RelativeLayout main_v;
	private ImageView calendar_icon;
	
	
	/**
	 * Holds the HH:mm:ss string built in onTimeChanged or the last value passed to setTime, and is
	 * null until one of them runs.
	 */
	private String serverTime;

	

	private View view;
	private TimePicker time_input;
	private Context context;

	private DateFormat timeFormat;

	public TimePickerEditText(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the children join this layout and inflate returns this layout, so
		// view is this.
		view = inflater.inflate(R.layout.time_picker_edit_text, this, true);
		initPicker();

	}

	public TimePickerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.time_picker_edit_text, this, true);
		initPicker();

	}

	
	
	/**
	 * Runs after inflation, because it looks up time_input and the text field through view.
	 */
	private void initPicker() {
		// All three touch listeners return false so the touch is not consumed and normal focus and
		// typing still work, which also means clicked() fires on every touch event, down and up
		// alike.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mOnItemClickListener.clicked();
				return false;
			}
		});
		
		getTimeEditText().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mOnItemClickListener.clicked();
				return false;
			}
		});
		
		getCalendarIcon().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mOnItemClickListener.clicked();
				return false;
			}
		});
		
		time_input = (TimePicker) view.findViewById(R.id.time_input);
		time_input.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Server time is kept as HH:mm:ss with zero-padded fields
				if (minute < 10) {
					if (hourOfDay < 10) {
						serverTime = "0" + hourOfDay + ":0" + minute + ":00";
					} else {
						serverTime = hourOfDay + ":0" + minute + ":00";
					}
				} else {
					if (hourOfDay < 10) {
						serverTime = "0" + hourOfDay + ":" + minute + ":00";
					} else {
						serverTime = hourOfDay + ":" + minute + ":00";
					}
				}
				// Goes through setTime so the field text and its error state are updated together
				// with serverTime.
				setTime(serverTime);
			}
		});
		boolean is24hour = android.text.format.DateFormat.is24HourFormat(context);
		time_input.setIs24HourView(is24hour);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

		// In 12-hour mode every H in the locale's short pattern becomes h, so "HH:mm" would become
		// "hh:mm", and 24-hour mode uses HH:mm:ss instead; a non-SimpleDateFormat locale format is
		// kept as is.
		if (timeFormat instanceof SimpleDateFormat) {
			String pattern = ((SimpleDateFormat) timeFormat).toPattern();
			if (is24hour) {
				timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			} else {
				timeFormat = new SimpleDateFormat(pattern.replace("H", "h"), Locale.getDefault());
			}
		}

		// Seeds the picker from existing field text; text the format cannot parse is only logged,
		// and the picker keeps its own time.
		if (!getTimeEditText().getText().toString().equals("")) {
			try {
				Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getDefault());
				c.setTime(timeFormat.parse(getTimeEditText().getText().toString()));
				time_input.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				time_input.setCurrentMinute(c.get(Calendar.MINUTE));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public void setTime(String value) {
		serverTime = value;
		// A new value clears any error on the field and shows the icon again.
		if (getTimeEditText().getError() != null) {
			getCalendarIcon().setVisibility(View.VISIBLE);
			getTimeEditText().setError(null);
		}
		getTimeEditText().setText(DateUtils.getOnlyTimeInUserFormat(context, serverTime));
	}

	public void showPicker() {
		time_input.setVisibility(View.VISIBLE);
	}
	
	public void hidePicker(){
		time_input.setVisibility(View.GONE);
	}

	public String getServerTIME() {
		return serverTime;
	}
	
	/**
	 * The lookup is cached after the first call, and the other two getters follow the same
	 * pattern.
	 */
	public RelativeLayout getMainView() {
		if (main_v == null) {
			main_v = (RelativeLayout) view.findViewById(R.id.main_v);
		}
		return main_v;
	}
	
	public EditText getTimeEditText() {
		if (time_text == null) {
			time_text = (EditText) view.findViewById(R.id.time_text);
		}
		return time_text;
	}
	
	public ImageView getCalendarIcon() {
		if (calendar_icon == null) {
			calendar_icon = (ImageView) view.findViewById(R.id.calendar_icon);
		}
		return calendar_icon;
	}
	
	public void setHint(String hint){
		getTimeEditText().setHint(hint);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}
	
	public interface OnItemClickListener { 
		public void clicked();
	}
	
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
	private OnItemClickListener mOnItemClickListener;

}
