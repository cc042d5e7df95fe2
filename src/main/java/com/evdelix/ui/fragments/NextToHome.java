/*
 * Shows one meeting passed in through the fragment arguments. It fills the header's title,
 * description and count texts from the MeetingItem, then fills the wall list with two WallPost
 * objects built in code and shown through WallAdapter. getTitle supplies the leading label for
 * travel meetings. Staying meetings get their own title form and leave the description untouched.
 */
package com.evdelix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.Comment;
import com.evdelix.db.Meeting;
import com.evdelix.db.MeetingItem;
import com.evdelix.db.WallPost;
import com.evdelix.ui.WallAdapter;

import java.util.ArrayList;

public class NextToHome extends BaseNextToFragment{	

	private View view;
	private TextView title,description,participents,friends;
	private ImageView  oos_type_image;
	private Button text_but,image_but,online_but,post_but;
	private ListView wall;
	private EditText post_text_edit;

	private MeetingItem myTOOS;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.oos_home, null, false);
		screenName = "Connectoos";
		oos_type_image =  (ImageView)view.findViewById(R.id.oos_type_image);
		title =  (TextView)view.findViewById(R.id.title);
		description =  (TextView)view.findViewById(R.id.description);
		participents =  (TextView)view.findViewById(R.id.participents);
		friends =  (TextView)view.findViewById(R.id.friends);
		text_but =  (Button)view.findViewById(R.id.text_but);
		image_but =  (Button)view.findViewById(R.id.image_but);
		online_but =  (Button)view.findViewById(R.id.online_but);
		post_text_edit =  (EditText)view.findViewById(R.id.post_text_edit);
		post_but =  (Button)view.findViewById(R.id.post_but);
		wall =  (ListView)view.findViewById(R.id.wall);
		// Needs an arguments Bundle whose MEETING entry holds a MeetingItem. No arguments, or
		// another type under that key, fails here; a missing entry leaves null and fails on the
		// next line.
		myTOOS = (MeetingItem)getArguments().get("MEETING");
		if(myTOOS.type.id==Meeting.MeetingType.STAYING.getId()){
			title.setText("I'm at "+myTOOS.from_place.name +" from "+ myTOOS.dates.start + " to "+ myTOOS.dates.end);
		}else{
			// Transportation is optional; when it is null the name is dropped, so type 3 gives
			// "Train from A to B" rather than "Train X from A to B". The place, company and dates
			// fields are read with no null check.
			if (myTOOS.transportation!=null){
				title.setText(getTitle(myTOOS.type.id)+" "+ myTOOS.transportation.name+ " from "+myTOOS.from_place.name+ " to "+ myTOOS.to_place.name);
			}else{
				title.setText(getTitle(myTOOS.type.id)+" from "+myTOOS.from_place.name+ " to "+ myTOOS.to_place.name);
			}
			description.setText(myTOOS.company.name+" Departure at "+ myTOOS.dates.start + " Arriving on "+ myTOOS.dates.end);
		}
		participents.setText(myTOOS.participants+" particepents");
		// The friends count is fixed text and is not taken from the meeting.
		friends.setText("2 friends");
	
		// Each post gets a comment list holding one default Comment before it is added.
		ArrayList<WallPost> posts = new ArrayList<WallPost>();
		WallPost p0 = new WallPost();
		p0.name = "Tom Rivers";
		p0.postText = "You can come with my car there, i will pick you up.";
		p0.userImage="http://ieee-sb.ca/sites/default/files/default_user.jpg";
		p0.comments = new ArrayList<Comment>();
		p0.comments.add(new Comment());
		
		posts.add(p0);	
		WallPost p1 = new WallPost();
		p1.name = "Mia Stone";
		p1.postText = "Is there a delay?";
		p1.userImage="http://ieee-sb.ca/sites/default/files/default_user.jpg";
		p1.comments = new ArrayList<Comment>();
		p1.comments.add(new Comment());
		posts.add(p1);	
		
		WallAdapter adapter = new WallAdapter(myActivity, posts);
		wall.setAdapter(adapter);

		return view;
	}
	
	/**
	 * Maps type ids 1 to 7 to a label. Any other id, including 0, falls through the switch and
	 * returns the empty string, so the title then begins with a space.
	 */
	private String getTitle(int type){
		String ret = "";
		switch(type){
				case 1: ret = "Flight";
				break;
				case 2: ret = "Charter";
				break;
				case 3: ret = "Train";
				break;
				case 4: ret = "Bus";
				break;
				case 5: ret = "Cruise";
				break;
				case 6: ret = "Staying";
				break;
				case 7: ret = "Conference";
				break;
		}
		return ret;
	}

}
