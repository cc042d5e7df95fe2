// Stand-in for LinkedInSocialNetwork of ASNE (com.github.gorbin.asne), which no registry serves.
// The sign-in service is not rebuilt: see SocialNetwork.
package com.github.gorbin.asne.linkedin;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

/**
 * The LinkedIn network, id 2. The fragment, consumer key/secret and permissions are taken as the
 * app passes them.
 */
public class LinkedInSocialNetwork extends SocialNetwork {
    public static final int ID = 2;

    public LinkedInSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String permissions) {
        // All four arguments are ignored, unlike ASNE, which signs in to LinkedIn with them.
        super(ID);
    }
}
