/*
 * A clickable text span that does nothing when tapped; because super is never called, it draws
 * without the default underline or link colour.
 */
package com.evdelix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
         ds.setUnderlineText(false);
    }

	@Override
	public void onClick(View widget) {
	}

}
