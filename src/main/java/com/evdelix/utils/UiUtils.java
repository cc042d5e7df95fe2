/*
 * Small view helpers for the screens: text capitalising, meeting type names from string resources,
 * a full-window image popup loaded through Universal Image Loader, and list heights. The three
 * list-height methods share two helpers: rowsHeight measures every adapter row and adds padding
 * and dividers, and setHeight writes the total into the view's layout params. This lets a ListView
 * inside a scrolling layout show every row. There are also the memory size of a bitmap and the
 * device's ANDROID_ID.
 */
package com.evdelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evdelix.R;
import com.evdelix.ui.activities.MainActivity;

public class UiUtils {

    /**
     * "john" gives "John"; the other letters stay as they are. null gives "".
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.length() == 0) {
            // An empty string comes back as it is, so substring(0, 1) is never reached with
            // nothing to take.
            return text == null ? "" : text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The display name of a meeting type id (1 flight ... 7 conference, as Meeting.MeetingType);
     * "" for any other id.
     */
    public static String getTransType(Context context, int meetingTypeId) {
        switch (meetingTypeId) {
            case 1: return context.getString(R.string.flight_type);
            case 2: return context.getString(R.string.charter_type);
            case 3: return context.getString(R.string.train_type);
            case 4: return context.getString(R.string.bus_type);
            case 5: return context.getString(R.string.cruise_type);
            case 6: return context.getString(R.string.staying_type);
            case 7: return context.getString(R.string.conference_type);
            default: return "";
        }
    }

    /**
     * Shows the image at url over the whole window (R.layout.image_popup, its ImageView
     * R.id.image); a tap on it, on R.id.close_but or outside closes it.
     */
    public static void openImagePopup(MainActivity activity, String url, View parent) {
        // Inflated without a parent, so the layout root's own size params are not applied; the
        // PopupWindow sizes it to the whole window instead.
        View popupView = activity.getLayoutInflater().inflate(R.layout.image_popup, null, false);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the content
        // dismiss the window.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);

        // One listener serves both the whole popup view and the close button, and all it does is
        // dismiss.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        };
        popupView.setOnClickListener(close);
        View closeBut = popupView.findViewById(R.id.close_but);
        // When the layout has no R.id.close_but, a tap on the popup or outside it still closes it.
        if (closeBut != null) {
            closeBut.setOnClickListener(close);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // displayImage needs an initialised loader; a default configuration is set up only when
        // nothing has initialised it yet, so an existing app-wide configuration is kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // R.id.image must be an ImageView or the cast throws; the loader fills it asynchronously,
        // so the popup can appear before the picture does.
        imageLoader.displayImage(url, (ImageView) popupView.findViewById(R.id.image));
        // parent only supplies the window to attach to; with MATCH_PARENT and CENTER the popup
        // covers it.
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Makes the list as tall as all its rows, so it shows them all inside a scrolling screen.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        setHeight(listView, rowsHeight(listView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)));
    }

    /**
     * For the ListView inside a wrapper (HeaderListView.getListView()): the wrapper takes the
     * same height, or it would keep the list cut.
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        int height = rowsHeight(listView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setHeight(listView, height);
        // getParent returns a ViewParent, which is null before the list is added and may be the
        // window root rather than a View; in both cases instanceof is false and only the list is
        // resized.
        if (listView.getParent() instanceof View) {
            setHeight((View) listView.getParent(), height);
        }
    }

    /**
     * As setListViewHeightBasedOnChildren, with the rows measured at the list's own width once it
     * has one, so that text wrapping onto more lines is counted.
     */
    public static void setListViewHeightBasedOnChildren3(ListView listView) {
        int width = listView.getWidth();
        // getWidth is 0 until the list has been laid out, so a call before layout falls back to an
        // unspecified width.
        setHeight(listView, rowsHeight(listView, width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)));
    }

    /**
     * Returns padding plus every row's measured height plus one divider between each pair of rows.
     * With paddings 8 and 8, three rows of 48 px and a 2 px divider, that is 16 + 144 + 2*2 = 164.
     * A null adapter or an empty one gives only the padding.
     */
    private static int rowsHeight(ListView listView, int widthSpec) {
        ListAdapter adapter = listView.getAdapter();
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        if (adapter == null) {
            return height;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew with no convert view, so every call inflates all rows and
            // costs more as the adapter grows.
            View row = adapter.getView(i, null, listView);
            // The height spec is unspecified, so each row takes its natural height.
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params yet is left unchanged; setLayoutParams then requests a new
        // layout at that height.
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Bytes of the bitmap's pixels in memory.
     */
    public static int sizeOf(Bitmap bitmap) {
        // Row bytes times rows: an ARGB_8888 bitmap 100 wide and 50 high has 400-byte rows, giving
        // 20000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * This handset's id (Settings.Secure.ANDROID_ID), sent as "deviceID" with the push token.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
