// Stand-in for OnRequestSocialPersonCompleteListener of ASNE (com.github.gorbin.asne), which no
// registry serves.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.persons.SocialPerson;

/**
 * Told the outcome of SocialNetwork.requestCurrentPerson.
 */
public interface OnRequestSocialPersonCompleteListener {
    void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
