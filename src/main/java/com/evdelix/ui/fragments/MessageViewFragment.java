/*
 * Shows one conversation and lets the user reply to it. onCreateView reads the user id and name
 * from the arguments, asks MessagesAPI for the thread with this fragment as callback, and wires
 * the send, keyboard and row-click handlers. onResponse treats method 21 as a thread load: it
 * rebuilds the list and, after the first success, starts a background thread that reloads every 20
 * seconds. Method 20 is a reply: on success it logs to Flurry, clears the field and reloads the
 * thread. The lifecycle methods pause polling through outRefreshThread and end the loop through
 * stoppedRefreshThread.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.evdelix.CallBackInterface;
import com.evdelix.NextToApplication;
import com.evdelix.R;
import com.evdelix.api.MessagesAPI;
import com.evdelix.db.DB;
import com.evdelix.db.MessagesThread;
import com.evdelix.db.User;
import com.evdelix.ui.MessagesThreadAdapter;
import com.evdelix.utils.AlertUtils;
import com.evdelix.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageViewFragment extends BaseNextToFragment implements CallBackInterface
{
	private View				view;
	private int					user_id;
	private ListView			messages;
	private EditText			reply_message;
	private ImageButton			reply_but;
	private MessagesThread 		messageThread;
	private MessagesThreadAdapter adapter;
	private Thread 				refreshThread;
	/**
	 * Set true in onPause and onStop, and false in onResume. While it is true the loop keeps
	 * sleeping but sends no requests.
	 */
	private boolean 			outRefreshThread = false;
	/**
	 * The loop exits once this holds the loop's own thread. It is volatile so the write from
	 * onDestroyView on the UI thread is seen by the loop.
	 */
	private volatile Thread		stoppedRefreshThread;
	private String 				user_name_text;
	
	/**
	 * Reused for every Flurry event and cleared before each use, so only Status is sent.
	 */
	private Map<String,String> c_f_params = new HashMap<String, String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.message_view_fragment, null, false);
		messages = (ListView) view.findViewById(R.id.messages);
		reply_message = (EditText) view.findViewById(R.id.reply_message);
		reply_but = (ImageButton) view.findViewById(R.id.reply_but);
				
		Bundle extras = getArguments();
		user_id = extras.getInt("USER_ID");
		user_name_text = extras.getString("USER_NAME");
		screenName = user_name_text;
		myActivity.getMyActionBar().setTitle(screenName);
		myActivity.getMyActionBar().showActionBut("");
		myActivity.getMyActionBar().showProgress();
		MessagesAPI.getInstance(myActivity).getMessage(user_id,this);
		
		// Click Listeners
		reply_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReplay();
			}
		});
		
		reply_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendReplay();
	                handled = true;
	            }
				return handled;
			}
		}
		);
		
		messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes messageThread.messages directly, because the adapter is
				// built from this same thread.
				MessagesThread.MessageThreadItem v = messageThread.messages.get(position);
				// A message sent by the friend opens the friend's profile with their full name;
				// any other message uses the no-argument openProfile.
				if (v.from == user_id)
				{
					myActivity.openProfile(v.from,messageThread.friend.fname+" "+messageThread.friend.lname);
				}
				else
				{
					myActivity.openProfile();
				}
			}
		});
		
		// Reloads the conversation every 20 seconds while the fragment is visible
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// An interrupt from onStop or onDestroyView cuts the sleep short. The exception is
				// swallowed and this check runs again.
				while(stoppedRefreshThread != Thread.currentThread())
				{
					try
					{
						Thread.sleep(20000);
					}catch(InterruptedException e)
					{}
					if (!outRefreshThread)
					{
						// This runs on the background thread, and the result arrives through
						// onResponse.
						MessagesAPI.getInstance(myActivity).getMessage(user_id,MessageViewFragment.this);
					}
				}
			}
		});	
				
		// The refresh thread is only created here; onResponse starts it after the first successful
		// load.
		return view;

	}
	
	private void sendReplay()
	{
		if(messageThread!=null)
		{
			// Only exactly empty text is rejected, so a reply of spaces is still sent.
			if (reply_message.getText().toString().equals(""))
			{
				reply_message.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.shake2));
				reply_message.setError(myActivity.getResources().getString(R.string.message_view_rply_empty));
			}
			else
			{
				reply_message.postDelayed(new Runnable() 
				{
				    public void run() 
				    {
				    	InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm.toggleSoftInputFromWindow(reply_message.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
				    }
				}, 50);
				myActivity.getMyActionBar().showProgress();
				// The reply goes to messageThread.friend.id, not to user_id.
				MessagesAPI.getInstance(myActivity).sendMessage(messageThread.friend.id, reply_message.getText().toString(), this);
			}			
		}
	}
	@Override
	public void onResponse(JSONObject response, int method, int data, String data1)
	{
		if (method == 21)
		{
			myActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myActivity.getMyActionBar().hideProgress();
				}
			});
		
			// A missing "errors" key throws, which marks a successful response
			try
			{
				if (response.get("errors") != null)
				{
					myActivity.getMyActionBar().showErrors(response.toString());		
				}				
			}
			catch(Exception ee)
			{
				// If parsing returns null, the previous list and adapter stay in place.
				messageThread = JsonUtils.jsonToMessagesThread(response.toString());
				if (messageThread!=null)
				{
					adapter = new MessagesThreadAdapter(myActivity,messageThread);
					messages.setAdapter(adapter);
					// Scrolls to the newest message; an empty list gives -1.
					messages.setSelection(messageThread.messages.size()-1);
				}
				// Checking for State.NEW keeps repeated loads from starting the thread twice,
				// which would throw IllegalThreadStateException.
				if(refreshThread.getState() == Thread.State.NEW)
				{
					refreshThread.start();
				}
			}
			try
			{
				// Every load resets the stored unread count and refreshes the left menu. Any
				// failure here is ignored.
				User user = DB.getInstance(myActivity).getUser();
				user.unread_messages = 0;
				DB.getInstance(myActivity).setUser(user);
				myActivity.getLeftMenu().updateData();
			}
			catch(Exception eee)
			{
			}
			
		}
		else
		{
			try
			{
				// For methods other than 20 the condition stops before get, so nothing throws and
				// nothing happens.
				if (method == 20 && response.get("errors") != null)
				{
					
					c_f_params.clear();
					c_f_params.put("Status", "Failed");
					FlurryAgent.logEvent("MESSAGE_REPLY", c_f_params);
					myActivity.getMyActionBar().showErrors(response.toString());		
				}
			}
			catch(Exception ee)
			{
				
				// Reached only for method 20 with no "errors" key, that is, a successful reply.
				c_f_params.clear();
				c_f_params.put("Status", "Succeed");
				FlurryAgent.logEvent("MESSAGE_REPLY", c_f_params);
				reply_message.setText("");
				// Reloads the thread so the sent reply appears.
				MessagesAPI.getInstance(myActivity).getMessage(user_id,MessageViewFragment.this);
			}
		}
		
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		outRefreshThread = true;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		outRefreshThread = false;
		if (NextToApplication.tracker != null)
		{
			NextToApplication.tracker.setScreenName("MESSAGE VIEW");
			NextToApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		outRefreshThread = true;
		refreshThread.interrupt();
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The thread is stored before the interrupt, so the woken loop sees it and exits.
		stoppedRefreshThread = refreshThread;
		refreshThread.interrupt();
	}
	@Override
	public void onErrorResponse(VolleyError error, int method)
	{
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivity.getMyActionBar().hideProgress();
			}
		});
		// Every failure, for any method, hides the progress indicator and shows the same internet
		// alert.
		AlertUtils.showInternetERROR(myActivity);
	}

}
