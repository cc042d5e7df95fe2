/*
 * Builds one welcome slide from a layout holding a logo, an image and a text. The views are public
 * fields so the owner can fill them, but they stay null until onCreateView has run.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelix.R;

public class WelcomeSlideFragment extends Fragment {
	
	public ImageView logo;
	public ImageView slide_image;
	public TextView slide_text;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Passing container with false takes layout parameters from the parent without attaching
    	// the view, and the caller adds it.
    	ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.welcome_slide, container, false);
 
    	logo = (ImageView) rootView.findViewById(R.id.logo);
        slide_image = (ImageView) rootView.findViewById(R.id.slide_image);
        slide_text = (TextView) rootView.findViewById(R.id.slide_text);
        return rootView;
    }
}
