/*
 * Feeds the items of a Languages object to a list view, one row per LangItem with a flag image and
 * the item's name. getView inflates each row and caches its child views in a LangHolder tag. It
 * picks the row colors by the login flag and maps the item's code to a flag drawable through
 * getFlagImage.
 */
package com.evdelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.LangItem;
import com.evdelix.db.Languages;

public class SelectLanguageAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater inflater;
  private Languages languages;
  /**
   * True selects the dark row style (#32394b background, white text); false swaps the two colors.
   */
  private boolean isfromLogin;

  public SelectLanguageAdapter(Context context, Languages list, boolean fromlogin) {
    mContext = context;
    languages = list;
    isfromLogin = fromlogin;
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getCount() {
    return languages.items.size();
  }

  public Object getItem(int position) {
    return languages.items.get(position);
  }

  /**
   * Every row reports id 0, so ids cannot tell rows apart.
   */
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Decodes a new bitmap on each call for the seven codes it knows; any other code returns null,
   * which leaves the row without a flag. str must not be null, since equals is called on it.
   */
  private Bitmap getFlagImage(String str)
  {
	  Bitmap active = null;
	  
	  if (str.equals("ru"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.russian_flag);
	  }
	  else
	  if (str.equals("en"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.english_flag);
	  }
	  else
	  if (str.equals("zh"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chinese_flag);
	  }
	  else
	  if (str.equals("de"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.datch_flag);
	  }
	  else
	  if (str.equals("es"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.espaniol_flag);
	  }
	  else
	  if (str.equals("fr"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.french_flag);
	  }
	  else
	  if (str.equals("ar"))
	  {
		  active = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arabic_flag);
	  }
	  return active;
  }  
  
  public View getView(int position, View convertView, ViewGroup parent) {
    LangItem item = languages.items.get(position);
    // convertView is ignored, so every call inflates a new row. Because the root is null, the
    // row's own layout_ attributes get no parent layout params.
    View curView = inflater.inflate(R.layout.lang_select_item, null, false);
    
    LangHolder holder;
    if (curView.getTag() == null) {
      holder = new LangHolder();
      holder.container = (LinearLayout) curView.findViewById(R.id.container);
      holder.image = (ImageView) curView.findViewById(R.id.image);
      holder.name = (TextView) curView.findViewById(R.id.name);
      curView.setTag(holder);
    } else {
      holder = (LangHolder) curView.getTag();
    }
    
    if (!isfromLogin) {
    	holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
    	holder.name.setTextColor(Color.parseColor("#32394b"));
    } else {
    	holder.container.setBackgroundColor(Color.parseColor("#32394b"));
    	holder.name.setTextColor(Color.parseColor("#FFFFFF"));
    }
    
    holder.image.setImageBitmap(getFlagImage(item.value));
    
    holder.name.setText(item.name);
    return curView;
  }

  /**
   * Holds a row's child views, so a row that already carries it as its tag skips the lookups.
   */
  public class LangHolder {
    public LinearLayout container;
    public ImageView image;
    public TextView name;
  }
}
