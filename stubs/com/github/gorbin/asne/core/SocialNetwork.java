// Stand-in for SocialNetwork of ASNE (com.github.gorbin.asne), which no registry serves. The
// social sign-in services are not rebuilt: a network signs in only the person a test (or the
// start example) set with setSignedInPerson, and lists the friends set with setFriends.
package com.github.gorbin.asne.core;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestGetFriendsCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One social network, known by its id. Answers come back on the calling thread.
 */
public abstract class SocialNetwork {
    public static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    public static final String REQUEST_GET_FRIENDS = "SocialNetwork.REQUEST_GET_FRIENDS";
    public static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";

    private static final Map<Integer, SocialPerson> sPersons = new HashMap<Integer, SocialPerson>();
    private static final Map<Integer, List<SocialPerson>> sFriends = new HashMap<Integer, List<SocialPerson>>();

    private final int mId;
    private boolean mConnected;
    private OnLoginCompleteListener mLoginListener;

    protected SocialNetwork(int id) {
        mId = id;
    }

    /** The person who signs in to the network of that id; null signs nobody in. */
    public static synchronized void setSignedInPerson(int socialNetworkId, SocialPerson person) {
        sPersons.put(socialNetworkId, person);
    }

    /** The friends the network of that id lists for its signed-in person; null lists none. */
    public static synchronized void setFriends(int socialNetworkId, List<SocialPerson> friends) {
        sFriends.put(socialNetworkId, friends == null ? null : new ArrayList<SocialPerson>(friends));
    }

    int getId() {
        return mId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        mLoginListener = listener;
    }

    /**
     * Succeeds when a person is set for this network, else reports an error. A null listener
     * means the one set with setOnLoginCompleteListener.
     */
    public void requestLogin(OnLoginCompleteListener listener) {
        // Unlike ASNE, no sign-in screen or token request is made: the connected state comes only
        // from whether a person was set for this id, and it is worked out again on every call.
        mConnected = signedInPerson() != null;
        OnLoginCompleteListener target = listener != null ? listener : mLoginListener;
        if (target == null) {
            return;
        }
        if (mConnected) {
            target.onLoginSuccess(mId);
        } else {
            target.onError(mId, REQUEST_LOGIN, "No person can sign in to network " + mId, null);
        }
    }

    /** The signed-in person, once signed in; an error before. */
    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        SocialPerson person = mConnected ? signedInPerson() : null;
        if (person == null) {
            listener.onError(mId, REQUEST_GET_CURRENT_PERSON, "Not signed in to network " + mId, null);
        } else {
            listener.onRequestSocialPersonSuccess(mId, person);
        }
    }

    /** The friends set for this network, once signed in; an error before. */
    public void requestGetFriends(OnRequestGetFriendsCompleteListener listener) {
        if (!mConnected) {
            listener.onError(mId, REQUEST_GET_FRIENDS, "Not signed in to network " + mId, null);
            return;
        }
        ArrayList<SocialPerson> friends = new ArrayList<SocialPerson>();
        synchronized (SocialNetwork.class) {
            if (sFriends.get(mId) != null) {
                friends.addAll(sFriends.get(mId));
            }
        }
        listener.OnGetFriendsComplete(mId, friends);
    }

    private SocialPerson signedInPerson() {
        synchronized (SocialNetwork.class) {
            return sPersons.get(mId);
        }
    }
}
