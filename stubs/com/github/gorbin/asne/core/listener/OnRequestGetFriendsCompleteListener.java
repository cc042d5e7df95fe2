// Stand-in for OnRequestGetFriendsCompleteListener of ASNE (com.github.gorbin.asne), which no
// registry serves.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.persons.SocialPerson;

import java.util.ArrayList;

/**
 * Told the outcome of SocialNetwork.requestGetFriends.
 */
public interface OnRequestGetFriendsCompleteListener {
    void OnGetFriendsIdComplete(int socialNetworkID, String[] friendsID);

    void OnGetFriendsComplete(int socialNetworkID, ArrayList<SocialPerson> socialFriends);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
