/*
 * A compound view of an EditText and a calendar icon that opens a date picker, either as a
 * drop-down PopupWindow or, when styleable attribute 0 is true, as a titleless Dialog. Clicks on
 * the layout, the text or the icon all go to clicked(), which shows the picker and then hides the
 * soft keyboard. Before the picker opens, it is preset from the displayed text parsed by
 * DateUtils.getLocalDate. Confirming stores the picker's date string in serverDate and shows it
 * reformatted for the user. setDate fills the same field directly.
 */
package com.evdelix.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evdelix.R;
import com.evdelix.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerEditText extends RelativeLayout {

	/**
	 * main_v, date_text and calendar_icon are filled lazily by their getters from the inflated
	 * view.
	 */
	private RelativeLayout  main_v;
	private ImageButton cancel_but, set_but;
	/**
	 * Null until setDate is called or the user confirms a date in the picker.
	 */
	private String serverDate;
	private DatePicker date_input;
	private PopupWindow popup;
	/**
	 * Only the AttributeSet constructor can set this, so the one-argument constructor always uses
	 * popup mode.
	 */
	private boolean showAsDialog = false;
	private Dialog date_input_dialog;
	private EditText date_text;
	private ImageView calendar_icon;
	private Context context;
	private View view;

	public DatePickerEditText(Context context) {
		super(context);
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.date_picker_edit_text, this, true);
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clicked();
			}
		});
		getDateEditText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clicked();
			}
		});
		getCalendarIcon().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clicked();
			}
		});

		initPicker();
	}

	public DatePickerEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePickerEditText);
		// Must be read before initPicker runs, because initPicker builds either the dialog or the
		// popup from this flag.
		showAsDialog = a.getBoolean(0, false);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.date_picker_edit_text, this, true);
		if(showAsDialog){
			((RelativeLayout) findViewById(R.id.main_v)).setPadding(3, 3, 3, 3);
			((RelativeLayout) findViewById(R.id.main_v)).setBackgroundResource(R.drawable.text_lines_login);

			((EditText) findViewById(R.id.date_text)).setBackgroundColor(Color.parseColor("#32394b"));
			((ImageView) findViewById(R.id.calendar_icon)).setImageResource(R.drawable.calendar_icon_white);
		}
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clicked();
			}
		});
		getDateEditText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clicked();
			}
		});
		getCalendarIcon().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clicked();
			}
		});

		initPicker();
	}

	/**
	 * In popup mode, a click while the popup is showing does nothing; in dialog mode, every click
	 * calls show again.
	 */
	private void clicked(){
		if(!showAsDialog){
			if(!popup.isShowing()){
				showPickerPOPUP();
			}
		}
		else{
			showPickerPOPUP();
		}
		// Hides the keyboard 50 ms after the click using date_text's window token; date_text is
		// already set because both constructors call getDateEditText() first.
		getMainView().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(date_text.getWindowToken(), 0);
			}
		}, 50);
	}

	@SuppressLint("InflateParams")
	private void initPicker(){
		if(showAsDialog){
			// Uses the field directly; it is non-null only because getDateEditText() ran earlier
			// in the constructor.
			date_text.setTextColor(Color.parseColor("#FFFFFF"));

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis((new Date()).getTime());

			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menuview = li.inflate(R.layout.date_picker_dialog, null, false);
			date_input_dialog = new Dialog(context);
			date_input_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			date_input_dialog.setContentView(menuview);
			date_input_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			date_input = (DatePicker) menuview.findViewById(R.id.date_input);

			cancel_but = (ImageButton) menuview.findViewById(R.id.cancel_but);
			set_but = (ImageButton) menuview.findViewById(R.id.set_but);
			// Empty text presets the picker to today minus 15 years with the same month and day;
			// otherwise the picker takes the parsed date from the text.
			if(!getDateEditText().getText().toString().equals("")){
				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(DateUtils.getLocalDate(context , getDateEditText().getText().toString()).getTime());
				date_input.initDate(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH), cc.get(Calendar.DAY_OF_MONTH));
			}
			else{
				Calendar cc = Calendar.getInstance();
				cc.setTimeInMillis(System.currentTimeMillis());
				date_input.initDate(cc.get(Calendar.YEAR) - 15, cc.get(Calendar.MONTH), cc.get(Calendar.DAY_OF_MONTH));

			}

			cancel_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						date_input_dialog.dismiss();
					}catch(Exception e){}

				}
			});
			// Stores the picker's date string as serverDate, clears any error shown on the text
			// and makes the calendar icon visible again, then shows the user-format date and
			// closes the dialog.
			set_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serverDate = DateUtils.getDateFromDatePicker(date_input);
					if(getDateEditText().getError() != null){
						getCalendarIcon().setVisibility(View.VISIBLE);
						getDateEditText().setError(null);
					}
					getDateEditText().setText(DateUtils.getDateInUserFormat(context, DateUtils.getDateFromDatePicker(date_input)));
					try{
						date_input_dialog.dismiss();
					}catch(Exception e){}
				}
			});
		}
		else{

			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menuview = li.inflate(R.layout.date_picker_popup, null, false);

			cancel_but = (ImageButton) menuview.findViewById(R.id.cancel_but);
			set_but = (ImageButton) menuview.findViewById(R.id.set_but);

			// The guard keeps a single PopupWindow and its listeners per view.
			if (popup == null) {
				// Full width and focusable; its height follows the content.
				popup = new PopupWindow(menuview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				date_input = (DatePicker) menuview.findViewById(R.id.date_input);
				// Unlike dialog mode, empty text leaves the picker at whatever date it starts
				// with.
				if(!getDateEditText().getText().toString().equals("")){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(DateUtils.getLocalDate(context , getDateEditText().getText().toString()).getTime());
					date_input.initDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}

				cancel_but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							popup.dismiss();
						}catch(Exception e){}

					}
				});
				set_but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serverDate = DateUtils.getDateFromDatePicker(date_input);
						if(getDateEditText().getError() != null){
							getCalendarIcon().setVisibility(View.VISIBLE);
							getDateEditText().setError(null);
						}
						getDateEditText().setText(DateUtils.getDateInUserFormat(context, DateUtils.getDateFromDatePicker(date_input)));
						try{
							popup.dismiss();
						}catch(Exception e){}
					}
				});

				// A background drawable together with outside-touchable lets a touch outside the
				// popup dismiss it.
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setOutsideTouchable(true);
			}
		}
	}

	/**
	 * val is stored unchanged as serverDate and must be in the form DateUtils.getDateInUserFormat
	 * accepts, the same form the picker produces.
	 */
	public void setDate(String val){
		serverDate = val;

		if(getDateEditText().getError() != null){
			getCalendarIcon().setVisibility(View.VISIBLE);
			getDateEditText().setError(null);
		}
		getDateEditText().setText(DateUtils.getDateInUserFormat(context, serverDate));
	}

	/**
	 * Re-syncs the picker from the current text on every open, so a date set through setDate
	 * appears in the picker.
	 */
	protected void showPickerPOPUP() {
		if(!showAsDialog){
			if (popup != null) {
				if(!getDateEditText().getText().toString().equals("")){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(DateUtils.getLocalDate(context , getDateEditText().getText().toString()).getTime());
					date_input.initDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
				// Anchored directly below the main layout, with no offset.
				popup.showAsDropDown(getMainView(), 0, 0);
			}
		}
		else{
			// Dialog mode assumes initPicker has already created date_input_dialog.
			if(!getDateEditText().getText().toString().equals("")){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(DateUtils.getLocalDate(context , getDateEditText().getText().toString()).getTime());
				date_input.initDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
			date_input_dialog.show();
		}
	}

	/**
	 * Returns the unformatted date string, or null if none was set.
	 */
	public String getServerDATE(){
		return serverDate;
	}
	public RelativeLayout getMainView(){
		if(main_v == null){
			main_v = (RelativeLayout) view.findViewById(R.id.main_v);
		}
		return main_v;
	}
	public EditText getDateEditText(){
		if(date_text == null)
			date_text = (EditText) view.findViewById(R.id.date_text);
		return date_text;
	}
	public ImageView getCalendarIcon(){
		if(calendar_icon == null)
			calendar_icon = (ImageView) view.findViewById(R.id.calendar_icon);
		return calendar_icon;
	}
	public void setHint(String hint){
		getDateEditText().setHint(hint);
	}

	@Override
	protected void onFinishInflate() { 
	        super.onFinishInflate(); 
	}

}
