/*
 * Wraps an EditText in a composite view with a hint label, a clear button, a progress spinner and
 * a drop-down ListView of suggestions, inflated from one layout into this RelativeLayout. Both
 * constructors inflate the layout and then call init, which wires the clear button, the text field
 * touch, the outer layout click and the list item clicks to a single AutoCompleteListner. Callers
 * install the listener with setAutoCompleteListner and drive the drop-down with showDropDown and
 * hideDropDown, which report onShow and onHide. Only the clear-button path checks the listener for
 * null; touch, click, item-click, hide and show call it directly, so a listener is expected before
 * any of these fire.
 */
package com.evdelix.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelix.R;

public class AutoCompleteEditText extends RelativeLayout {
	/**
	 * Holds the result of inflating with attach set to true, which is this view itself, so
	 * view.findViewById searches the same children as this.findViewById.
	 */
	private View view;
    private TextView hint_text;
    private EditText text_search;
    private ProgressBar search_progress;
    private ImageView clear_but;
    private ListView autocomplete;
    private Context context;
    private RelativeLayout main_view;


    public RelativeLayout getMainLayout(){
        if(main_view == null)
        {
            main_view = (RelativeLayout) findViewById(R.id.main_view);
        }
        return main_view;
    }


    public AutoCompleteEditText(Context context,
                                AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the layout's children direct content of this RelativeLayout.
        view = layoutInflater.inflate(R.layout.autocomplete_edit_text, this, true);
        init();
    }

    private AutoCompleteListner mAutoCompleteListner;
    
    /**
     * Callback for the composite: item position picked, field tapped or focused, text cleared, and
     * drop-down hidden or shown.
     */
    public interface AutoCompleteListner{
    	public void onItemClicked(int pos);
    	public void onClick();
    	public void onClear();
    	public void onHide();
    	public void onShow();
    }
    
    
    private void init(){


        // The clear button has two roles: with a focused, non-empty field it empties the text and
        // reports onClear; otherwise it focuses the field and reports onClick.
        getClearBut().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				if(getEditText().isFocused()&&!getEditText().getText().toString().equals(""))
				{
					getEditText().setText("");
                    if(mAutoCompleteListner!=null)
					mAutoCompleteListner.onClear();
				}
				else{
					getEditText().requestFocus();
					mAutoCompleteListner.onClick();
				}
			}
		});
    	
    	getEditText().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only on ACTION_DOWN, so a single tap gives one onClick rather than one
				// per move or up event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					getEditText().requestFocus();
					mAutoCompleteListner.onClick();
				}
				
				// Returning false lets the EditText still handle the touch itself, for example
				// placing the cursor and opening the keyboard.
				return false;
			}
		});
    	
    	getMainLayout().setOnClickListener(new OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				getEditText().requestFocus();
				mAutoCompleteListner.onClick();
			}
		});
    	
    	// Marks the tapped row selected and passes its position in the ListView to the listener.
    	getAutoCompleteListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
                itemView.setSelected(true);
				mAutoCompleteListner.onItemClicked(position);
			}
		});
    }

    public TextView getHintView(){
        if(hint_text == null)
        {
            hint_text = (TextView) view.findViewById(R.id.hint_text);
        }
        return hint_text;
    }

    public EditText getEditText(){
        if(text_search == null)
        {
            text_search = (EditText) view.findViewById(R.id.text_search);
        }
        return text_search;
    }

    public ProgressBar getProgressBar(){
        if(search_progress == null)
        {
            search_progress = (ProgressBar) view.findViewById(R.id.search_progress);
        }
        return search_progress;
    }

    public ListView getAutoCompleteListView(){
        if(autocomplete == null)
        {
            autocomplete = (ListView) view.findViewById(R.id.autocomplete);
        }
        return autocomplete;
    }

    public ImageView getClearBut(){
        if(clear_but == null)
        {
            clear_but = (ImageView) view.findViewById(R.id.clear_but);
        }
        return clear_but;
    }

	public AutoCompleteEditText(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.autocomplete_edit_text, this, true);

        init();
	}

	/**
	 * Sets a text input type with the caps-characters flag, so the keyboard is asked to type
	 * capitals.
	 */
	public void setCap(){
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}

    /**
     * Adds a colon to the given hint, for example "Name" becomes "Name:".
     */
    public void setHint(String hint){
        getHintView().setText(hint + ":");
    }

    /**
     * The clear button and the spinner are swapped: one is GONE whenever the other is VISIBLE.
     */
    public void showProgress(){
        getClearBut().setVisibility(View.GONE);
        getProgressBar().setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        getClearBut().setVisibility(View.VISIBLE);
        getProgressBar().setVisibility(View.GONE);
    }

    public RelativeLayout getView(){
        return (RelativeLayout) view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * Always reports onHide, even when the list was already GONE.
     */
    public void hideDropDown(){
    	getAutoCompleteListView().setVisibility(View.GONE);
        mAutoCompleteListner.onHide();
    }
    
    /**
     * Acts only when the list is GONE, so repeated calls report onShow once; an INVISIBLE list is
     * left as it is.
     */
    public void showDropDown(){
    	if(getAutoCompleteListView().getVisibility()==View.GONE){
    		getAutoCompleteListView().setVisibility(View.VISIBLE);
            mAutoCompleteListner.onShow();
    	}
    }

    public void setAutoCompleteListner(AutoCompleteListner listner){
        mAutoCompleteListner = listner;
    }
}
