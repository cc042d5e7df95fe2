// Stand-in for FacebookSocialNetwork of ASNE (com.github.gorbin.asne), which no registry serves.
// The sign-in service is not rebuilt: see SocialNetwork.
package com.github.gorbin.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

/**
 * The Facebook network, id 4. The fragment and permissions are taken as the app passes them.
 */
public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
        // Both arguments are ignored, unlike ASNE, which signs in to Facebook with them.
        super(ID);
    }
}
