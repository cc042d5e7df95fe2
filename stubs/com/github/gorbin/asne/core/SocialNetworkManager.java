// Stand-in for SocialNetworkManager of ASNE (com.github.gorbin.asne), which no registry serves.
// Written from this app's caller (HomeFragment).
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A view-less fragment holding the app's networks. They count as initialized once it is created,
 * which is when the listener is told.
 */
public class SocialNetworkManager extends Fragment {

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    private final Map<Integer, SocialNetwork> mNetworks = new LinkedHashMap<Integer, SocialNetwork>();
    private OnInitializationCompleteListener mListener;
    private boolean mInitialized;

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        mNetworks.put(socialNetwork.getId(), socialNetwork);
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        mListener = listener;
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return mInitialized ? new ArrayList<SocialNetwork>(mNetworks.values()) : new ArrayList<SocialNetwork>();
    }

    public SocialNetwork getSocialNetwork(int id) {
        SocialNetwork network = mNetworks.get(id);
        if (network == null) {
            throw new IllegalArgumentException("No social network " + id + " added");
        }
        return network;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialized = true;
        if (mListener != null) {
            mListener.onSocialNetworkManagerInitialized();
        }
    }
}
