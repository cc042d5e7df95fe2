// Stand-in for OnLoginCompleteListener of ASNE (com.github.gorbin.asne), which no registry serves.
package com.github.gorbin.asne.core.listener;

/**
 * Told the outcome of SocialNetwork.requestLogin.
 */
public interface OnLoginCompleteListener {
    void onLoginSuccess(int socialNetworkID);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
