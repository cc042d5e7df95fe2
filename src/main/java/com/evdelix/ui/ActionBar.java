/*
 * Provides a custom top bar that swaps between a menu/plans layout and a temporary action button,
 * shows a progress strip, and shows an animated board of error rows. Child views are looked up
 * lazily by id and cached in fields, so each getter can be called at any time after the children
 * exist. Server errors arrive either as a list of Error objects or as a string; both paths build
 * one icon-and-text row per error and map known "param_message" keys to localized strings through
 * getLocalError. The plansShown flag, set by setActionBarStyle, decides what hideActionBut
 * restores when the action button slides away.
 */
package com.evdelix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.Error;
import com.evdelix.utils.BitmapUtils;
import com.evdelix.utils.JsonUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Expects the layout children (info bar, progress strip, error board, buttons, separators, title)
 * to be supplied by the inflated XML; this class does not inflate them itself.
 */
public class ActionBar extends LinearLayout {

    /**
     * Cached child views; each is null until its getter first finds it, and a getter that finds
     * nothing leaves the field null so the next call searches again.
     */
    private LinearLayout menu_but;
    private LinearLayout action_but;
    private LinearLayout plans_but;
    private RelativeLayout info_bar;
    private LinearLayout error_board;
    private SmoothProgressBar progress_load;
    private TextView action_title;
    private ImageView action_icon;
    private ImageView left_sep;
    private ImageView right_sep;
    private TextView title;
    private Context context;
    /**
     * Whether the plans button and right separator should come back when hideActionBut restores
     * the normal layout; recomputed by every setActionBarStyle call.
     */
    private boolean plansShown = true;
    /**
     * Set by showInternetERROR and cleared by both hide methods, so callers can tell whether the
     * no-internet board is what is currently shown.
     */
    public boolean internetErrorShowen = false;

    /**
     * Only stores the context; the context is later used for inflating, loading animations and
     * reading the localized error strings.
     */
    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Lazy lookup pattern shared by all getters: the first call searches this view's children by
     * id, and later calls return the cached reference.
     */
    public RelativeLayout getInfoBar(){
        if(info_bar == null)
        {
            info_bar = (RelativeLayout) findViewById(R.id.info_bar);
        }
        return info_bar;
    }

    public SmoothProgressBar getProgressBar(){
        if(progress_load == null)
        {
            progress_load = (SmoothProgressBar) findViewById(R.id.progress_load);
        }
        return progress_load;
    }

    public LinearLayout getErrorBoard(){
        if(error_board == null)
        {
            error_board = (LinearLayout) findViewById(R.id.error_board);
        }
        return error_board;
    }


    /**
     * Replaces whatever the error board held with the no-internet layout, then scales the board in
     * over 250 ms.
     */
    public void showInternetERROR(){
        internetErrorShowen = true;
        // Clearing first keeps a previous error list or a previous alert from stacking under the
        // new one.
        getErrorBoard().removeAllViews();

            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.no_internet_alert, null, false);


        getErrorBoard().addView(view);

        getErrorBoard().setVisibility(View.VISIBLE);


        // The scale_in resource is loaded fresh each time and its duration is forced to 250 ms
        // whatever the XML says.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        getErrorBoard().setAnimation(animation);
        getErrorBoard().animate();
        animation.start();
    }


    /**
     * Rebuilds the error board from the given list: one horizontal row per error, holding a white
     * error icon and a 14 sp white label, then scales the board in.
     */
    public void showErrors(ArrayList<Error> erros) {
        getErrorBoard().removeAllViews();

        // An empty list leaves the board with no rows but still makes it visible and animates it
        // in.
        for (int i = 0; i < erros.size(); i++) {
            LinearLayout el = new LinearLayout(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            el.setLayoutParams(lp);
            el.setOrientation(HORIZONTAL);

            getErrorBoard().addView(el);

            ImageView eim = new ImageView(context);
            LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // dpToPx turns the 5 dp gap between icon and text into pixels for the current screen
            // density.
            elp.rightMargin = BitmapUtils.dpToPx(context, 5);
            elp.gravity = Gravity.CENTER_VERTICAL;
            eim.setLayoutParams(elp);
            eim.setImageResource(R.drawable.error_icon_white);

            el.addView(eim);

            TextView txv = new TextView(context);
            // Builds the lookup key from the error's fields; for example param "email" and message
            // "taken" give "email_taken", which getLocalError maps to a localized string.
            String se = erros.get(i).param + "_" + erros.get(i).message;
            String sel = getLocalError(se);
            // No localized match falls back to the raw fields joined by a space, for example
            // "email taken".
            if (sel.equals("")) {
                txv.setText(erros.get(i).param + " " + erros.get(i).message);
            } else {
                txv.setText(sel);
            }

            // The style is applied before the color and size so that the explicit white color and
            // 14 sp size override whatever the style sets.
            txv.setTextAppearance(context, R.style.TextAppearance_OpenSansRegular);
            txv.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.CENTER_VERTICAL;
            txv.setLayoutParams(tlp);


            txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            el.addView(txv);
        }


        getErrorBoard().setVisibility(View.VISIBLE);


        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        getErrorBoard().setAnimation(animation);
        getErrorBoard().animate();
        animation.start();
    }

    /**
     * Maps one of seven known "param_message" keys to its string resource; any other key returns
     * an empty string, which callers treat as "show the raw text".
     */
    private String getLocalError(String serverError) {
        String le = "";
        if (serverError.equals("email_inactive")) {
            le = context.getString(R.string.email_inactive);
        } else if (serverError.equals("email_wrong")) {
            le = context.getString(R.string.email_wrong);
        } else if (serverError.equals("email_taken")) {
            le = context.getString(R.string.email_taken);
        } else if (serverError.equals("profile_wrong")) {
            le = context.getString(R.string.profile_wrong);
        } else if (serverError.equals("email_deleted")) {
            le = context.getString(R.string.email_deleted);
        } else if (serverError.equals("languages_invalid")) {
            le = context.getString(R.string.languages_invalid);
        } else if (serverError.equals("id_invalid")) {
            le = context.getString(R.string.id_invalid);
        }

        return le;
    }


    /**
     * String form of showErrors: accepts either a bare errors array or a full JSON object with an
     * "errors" field, and turns anything unparsable into a single error row built from the raw
     * text.
     */
    public void showErrors(String errors) {
        getErrorBoard().removeAllViews();

        // A null argument becomes the literal text "unknown error", so the catch branch below
        // still has something to display.
        if(errors == null)
            errors = "unknown error";


        ArrayList<Error> erros;
        // For example "{\"errors\":[...]}" has its "errors" value passed on, while text that does
        // not start with "{" goes to jsonToErrors unchanged.
        try {
            // Many callers hand over the whole answer {"errors":[...]} rather than its array.
            erros = JsonUtils.jsonToErrors(errors.startsWith("{") ? new JSONObject(errors).getString("errors") : errors);
        } catch (Exception e) {
            // Any exception from the JSON parsing produces a one-element list built from the raw
            // string, so the board still shows one row.
            erros = new ArrayList<Error>();
            erros.add(new Error(errors));
        }

        for (int i = 0; i < erros.size(); i++) {
            LinearLayout el = new LinearLayout(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            el.setLayoutParams(lp);
            el.setOrientation(HORIZONTAL);

            getErrorBoard().addView(el);
            ImageView eim = new ImageView(context);
            LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            elp.rightMargin = BitmapUtils.dpToPx(context, 5);
            elp.gravity = Gravity.CENTER_VERTICAL;
            eim.setLayoutParams(elp);
            eim.setImageResource(R.drawable.error_icon_white);

            el.addView(eim);

            TextView txv = new TextView(context);

            String se = erros.get(i).param + "_" + erros.get(i).message;
            String sel = getLocalError(se);
            if (sel.equals("")) {
                txv.setText(erros.get(i).param + " " + erros.get(i).message);
            } else {
                txv.setText(sel);
            }

            txv.setTextAppearance(context, R.style.TextAppearance_OpenSansRegular);
            txv.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.CENTER_VERTICAL;
            txv.setLayoutParams(tlp);
            txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


            el.addView(txv);
        }
        getErrorBoard().setVisibility(View.VISIBLE);

        // Exceptions from loading or starting the animation are swallowed here; the rows are
        // already added and the board already visible by this point.
        try {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            getErrorBoard().setAnimation(animation);
            getErrorBoard().animate();
            animation.start();
        }catch (Exception e){
        }
    }

    /**
     * Clears the flag, cancels any running animation on the board, and empties and hides it at
     * once.
     */
    public void hideErrorsNoAnimation() {
        internetErrorShowen = false;
        getErrorBoard().clearAnimation();
        getErrorBoard().removeAllViews();
        getErrorBoard().setVisibility(View.GONE);
    }

    /**
     * Scales the board out over 250 ms; the rows are removed and the board set to GONE only in
     * onAnimationEnd, so the old errors stay visible while it shrinks.
     */
    public void hideErrors() {
        internetErrorShowen = false;
        try {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getErrorBoard().removeAllViews();
                    getErrorBoard().setVisibility(View.GONE);
                }
            });
            getErrorBoard().setAnimation(animation);
            getErrorBoard().animate();
            animation.start();
        }catch (Exception e){
        }
    }

    /**
     * Makes the strip visible before starting it so the progressive start animation can be seen.
     */
    public void showProgress(){
        getProgressBar().setVisibility(View.VISIBLE);
        getProgressBar().progressiveStart();
    }

    /**
     * The strip is hidden 150 ms after progressiveStop is called, giving the stop animation time
     * to play before the view disappears.
     */
    public void hideProgress(){
        getProgressBar().progressiveStop();

        getProgressBar().postDelayed(new Runnable() {
            @Override
            public void run() {
                getProgressBar().setVisibility(View.INVISIBLE);
            }
        },150);



    }

    public LinearLayout getMenuBut(){
        if(menu_but == null)
        {
            menu_but = (LinearLayout) findViewById(R.id.menu_but);
        }
        return menu_but;
    }

    public TextView getActionTitle(){
        if(action_title == null)
        {
            action_title = (TextView) findViewById(R.id.action_title);
        }
        return action_title;
    }

    public ImageView getActionIcon(){
        if(action_icon == null)
        {
            action_icon = (ImageView) findViewById(R.id.action_icon);
        }
        return action_icon;
    }

    public LinearLayout getActionBut(){
        if(action_but == null)
        {
            action_but = (LinearLayout) findViewById(R.id.action_but);
        }
        return action_but;
    }

    /**
     * Swaps the menu, plans button and right separator for a titled action button with no icon,
     * sliding it in from the left.
     */
    public void showActionBut(String actionTitle){
        // Skips the work when the same title is already shown on a visible action button; this
        // reads the field directly, so before the first getActionTitle call the check is false and
        // the swap always runs.
        if(action_title!=null&&action_title.getText().equals(actionTitle)&&getActionBut().getVisibility()==VISIBLE)
            return;

        // an empty title hides the left separator
        if(actionTitle.equals("")){
            // An empty title is replaced by a single space, and the left separator is hidden.
            getLeftSep().setVisibility(View.INVISIBLE);
            actionTitle=" ";
        } else getLeftSep().setVisibility(View.VISIBLE);

        getActionTitle().setText(actionTitle);
        getActionIcon().setVisibility(INVISIBLE);

        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        // Fill-after keeps the end frame of the slide, so the button stays in its slid-in position
        // once the animation ends.
        showAnim.setFillEnabled(true);
        showAnim.setFillAfter(true);

        // INVISIBLE rather than GONE keeps these views' space in the layout; hideActionBut relies
        // on the menu being INVISIBLE or GONE to know the action button is up.
        getMenuBut().setVisibility(INVISIBLE);
        getPlansBut().setVisibility(INVISIBLE);
        getRightSep().setVisibility(INVISIBLE);

        getActionBut().setVisibility(VISIBLE);
        // Re-anchors the left separator to the right of the action button; a RIGHT_OF rule only
        // takes effect when the separator's parent is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, getActionBut().getId());
        getLeftSep().setLayoutParams(lp);

        getActionBut().startAnimation(showAnim);
    }

    /**
     * Same swap as the one-argument form, but the action icon is shown with the given drawable and
     * the left separator is always made visible.
     */
    public void showActionBut(String actionTitle, int resId){
        if(action_title!=null&&action_title.getText().equals(actionTitle)&&getActionBut().getVisibility()==VISIBLE)
            return;

        getActionTitle().setText(actionTitle);
        getActionIcon().setVisibility(VISIBLE);
        getActionIcon().setImageResource(resId);

        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        showAnim.setFillEnabled(true);
        showAnim.setFillAfter(true);

        getMenuBut().setVisibility(INVISIBLE);
        getPlansBut().setVisibility(INVISIBLE);
        getRightSep().setVisibility(INVISIBLE);
        getLeftSep().setVisibility(VISIBLE);
        getActionBut().setVisibility(VISIBLE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, getActionBut().getId());
        getLeftSep().setLayoutParams(lp);

        getActionBut().startAnimation(showAnim);
    }

    /**
     * Reverses showActionBut by sliding the action button out to the right and restoring the
     * normal layout when the slide ends.
     */
    public void hideActionBut(){
        // Returns at once unless the menu is INVISIBLE or GONE, which is the state showActionBut
        // leaves it in.
        if(getMenuBut().getVisibility()!=View.INVISIBLE&&getMenuBut().getVisibility()!=View.GONE)
            return;

        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);

        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The layout is restored only after the slide ends so the button can be seen leaving;
            // plansShown decides between VISIBLE and GONE for the plans button and right
            // separator.
            @Override
            public void onAnimationEnd(Animation animation) {
                getActionBut().setVisibility(INVISIBLE);
                getMenuBut().setVisibility(VISIBLE);
                getPlansBut().setVisibility(plansShown ? VISIBLE : GONE);
                getRightSep().setVisibility(plansShown ? VISIBLE : GONE);
                getLeftSep().setVisibility(VISIBLE);

                // Moves the left separator back to the right of the menu button, undoing the
                // anchor set in showActionBut.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.RIGHT_OF, getMenuBut().getId());
                getLeftSep().setLayoutParams(lp);
            }
        });


        getActionBut().startAnimation(showAnim);
    }


    public LinearLayout getPlansBut(){
        if(plans_but == null)
        {
            plans_but = (LinearLayout) findViewById(R.id.plans_but);
        }
        return plans_but;
    }

    public ImageView getLeftSep(){
        if(left_sep == null)
        {
            left_sep = (ImageView) findViewById(R.id.left_sep);
        }
        return left_sep;
    }

    public ImageView getRightSep(){
        if(right_sep == null)
        {
            right_sep = (ImageView) findViewById(R.id.right_sep);
        }
        return right_sep;
    }

    /**
     * Applies one of three visibility presets, chosen by comparing enum ids: WITH_NO_PLANS drops
     * the plans button and right separator, NOTHING hides every control and the title, and any
     * other type (REGULAR) shows everything including the action icon.
     */
    public void setActionBarStyle(ActionBarType type){
        if(type.getId() == ActionBarType.WITH_NO_PLANS.getId())
        {
            getPlansBut().setVisibility(View.GONE);
            getMenuBut().setVisibility(View.VISIBLE);
            getTitleView().setVisibility(View.VISIBLE);
            getLeftSep().setVisibility(VISIBLE);
            getRightSep().setVisibility(View.GONE);
        }
        else if (type.getId() == ActionBarType.NOTHING.getId()) {
            getPlansBut().setVisibility(View.GONE);
            getMenuBut().setVisibility(View.GONE);
            getTitleView().setVisibility(View.GONE);
            getLeftSep().setVisibility(View.GONE);
            getRightSep().setVisibility(View.GONE);
        }
        else{
            getPlansBut().setVisibility(View.VISIBLE);
            getMenuBut().setVisibility(View.VISIBLE);
            getActionIcon().setVisibility(VISIBLE);
            getTitleView().setVisibility(View.VISIBLE);
            getLeftSep().setVisibility(VISIBLE);
            getRightSep().setVisibility(View.VISIBLE);
        }
        // Records the outcome so hideActionBut restores the plans button only when this style
        // showed it.
        plansShown = getPlansBut().getVisibility() == View.VISIBLE;
    }

    /**
     * Toggles the whole bar between VISIBLE and GONE, so a hidden bar gives its space to other
     * views.
     */
    public void setActionBarVisible(boolean value){
        if(!value)setVisibility(View.GONE);
        else setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public TextView getTitleView(){
        if(title ==null)
        {
            title = (TextView) findViewById(R.id.title);
        }
        return title;
    }

    public void setTitle(String value){
        getTitleView().setText(value);
    }

    /**
     * Resizes the title one step at a time until the measured text fits a width band: it shrinks
     * while wider than 170 dp and grows while narrower than 120 dp. At density 2 the limits are
     * 340 px and 240 px. Shrinking stops once the next size would be 15 or less, without applying
     * that size, and growing stops when the size reaches 30.
     */
    private void setTitleTextSize(String value) {
        // Reads the paint's current text size as the starting point and reads the density to turn
        // the dp limits into pixels.
        float size = title.getPaint().getTextSize();
        float phoneDensity = title.getResources().getDisplayMetrics().density;
        float currentWidth = title.getPaint().measureText(value);

        if (currentWidth > 170 * phoneDensity) {
            while (currentWidth > 170 * phoneDensity) {
                size -= 1;
                if (size <= 15) {
                    break;
                }
                title.setTextSize(size);
                currentWidth = title.getPaint().measureText(value);
            }
        }
        else{
            while (currentWidth < 120 * phoneDensity && size<30) {
                size += 1;
                title.setTextSize(size);
                currentWidth = title.getPaint().measureText(value);
            }
        }
        // Gives the title zero width with weight 58 so its parent, treated as a LinearLayout,
        // shares the row out by weight.
        LayoutParams params = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        params.weight = 58;
        title.setLayoutParams(params);
    }


    /**
     * Hides or shows only the info bar inside the action bar, not the whole view.
     */
    public void hide(){
        getInfoBar().setVisibility(GONE);
    }

    public void show(){
        getInfoBar().setVisibility(VISIBLE);
    }

    /**
     * Styles accepted by setActionBarStyle; the ids 1 to 3 are what that method compares.
     */
    public enum ActionBarType{
        REGULAR(1),
        WITH_NO_PLANS(2),
        NOTHING(3);

        private int _id;

        ActionBarType(int id){
            this._id = id;
        }

        public int getId(){
            return _id;
        }
    }


}
