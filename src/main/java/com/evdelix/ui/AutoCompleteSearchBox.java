/*
 * Builds a compound search field by inflating the search_box layout into this RelativeLayout, then
 * exposes its text box, progress spinner and clear button through getters. Each getter looks its
 * child up once and caches it. Callers switch between the spinner and the clear button with
 * showProgress and hideProgress, and both constructors wire the clear button to empty the text.
 */
package com.evdelix.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdelix.R;

public class AutoCompleteSearchBox extends RelativeLayout {

	private View view;
	private ProgressBar search_progress;
	private ImageView clear_but;
	private AutoCompleteTextView text_search;
	private Context context;
	private RelativeLayout main_view;
	
	/**
	 * Replaces the whole input type with plain text input and the all-caps flag.
	 */
	public void setCap() {
	getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}

	public AutoCompleteSearchBox(Context context) {
		super(context);
		this.context = context;

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(inflater);
		// With a root and attachToRoot set to true, inflate returns the root, so view is this
		// layout itself; getView relies on that for its cast.
		view = li.inflate(R.layout.search_box, this, true);

		init();


	}

	public AutoCompleteSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(inflater);
		view = li.inflate(R.layout.search_box, this, true);

		init();
		
	}
	
	public RelativeLayout getMainLayout() {
		// Searches from this layout rather than from view, but both start at the same object.
		if (main_view == null)
			main_view = (RelativeLayout) findViewById(R.id.main_view);
		return main_view;
	}
	
	/**
	 * Needs the layout to be inflated already, since the clear button is looked up here.
	 */
	private void init() {
		getClearBut().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing only sets empty text; the progress state and hint are left as they are.
				getAutoCompleteTextView().setText("");
			}
		});
	}
	
	public AutoCompleteTextView getAutoCompleteTextView() {
		if (text_search == null)
			text_search = (AutoCompleteTextView) view.findViewById(R.id.text_search);
		return text_search;
	}
	
	public ProgressBar getProgressBar() {
		if (search_progress == null)
			search_progress = (ProgressBar) view.findViewById(R.id.search_progress);
		return search_progress;
	}
	public ImageView getClearBut() {
		if (clear_but == null)
			clear_but = (ImageView) view.findViewById(R.id.clear_but);
		return clear_but;
	}
	
	public void setHint(String hint) {
		getAutoCompleteTextView().setHint(hint);
	}
	
	/**
	 * The clear button and the spinner share one slot, so exactly one of them is visible after
	 * this call or after hideProgress.
	 */
	public void showProgress() {
		getClearBut().setVisibility(View.GONE);
		getProgressBar().setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		getClearBut().setVisibility(View.VISIBLE);
		getProgressBar().setVisibility(View.GONE);
	}
	
	public RelativeLayout getView()  {
		return  (RelativeLayout)view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}


}
