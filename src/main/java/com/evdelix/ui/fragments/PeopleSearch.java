/*
 * Keeps at most one request per search kind outstanding. type records the latest text and sends it
 * only for a kind that is idle. done, called with each answer or error, frees that kind and
 * resends the latest text if the text has changed since.
 */
package com.evdelix.ui.fragments;

import android.content.Context;
import android.view.View;

import com.evdelix.CallBackInterface;
import com.evdelix.api.SearchAPI;

/**
 * The people searches of an invite list: registered users (request code 11) and social-network
 * friends (54). One of each is in flight at a time. An answer to a query that the field no longer
 * holds is dropped, and the query typed since is sent in its place.
 */
class PeopleSearch {

	private final Context context;
	private final CallBackInterface callBack;
	private final View progress;
	/** Query of the user search and of the social-friend search in flight, null when none is. */
	private String usersQuery;
	private String socialQuery;
	/** What the search field holds now, trimmed. */
	private String typed = "";

	PeopleSearch(Context context, CallBackInterface callBack, View progress) {
		this.context = context;
		this.callBack = callBack;
		this.progress = progress;
	}

	/** Takes the field's text; from two characters on, each search that is not in flight is sent. */
	void type(String q) {
		typed = q;
		if (q.length() >= 2) {
			progress.setVisibility(View.VISIBLE);
			// A kind still in flight is not sent again; done sends the newer text when its answer
			// arrives.
			if (usersQuery == null) {
				send(11, q);
			}
			if (socialQuery == null) {
				send(54, q);
			}
		}
	}

	private void send(int method, String q) {
		if (method == 11) {
			usersQuery = q;
			SearchAPI.getInstance(context).searchUsers(q, 1, 50, SearchAPI.relationTypeAll, callBack);
		} else {
			socialQuery = q;
			SearchAPI.getInstance(context).searchUserSocialFriends(q, null, 1, 50, callBack);
		}
	}

	/** Ends the search in flight; true when it was for the current query, else the current one is sent. */
	boolean done(int method) {
		String sent = method == 11 ? usersQuery : socialQuery;
		if (method == 11) {
			usersQuery = null;
		} else {
			socialQuery = null;
		}
		// For example, if "an" was sent and "ann" then typed, the answer for "an" returns false
		// and "ann" goes out. Text cut back below two characters frees the kind without sending
		// anything.
		if (typed.equals(sent)) {
			return true;
		}
		if (typed.length() >= 2) {
			progress.setVisibility(View.VISIBLE);
			send(method, typed);
		}
		return false;
	}
}
