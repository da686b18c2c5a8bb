package com.bravivel.instabang.view.fragment;

import android.support.v4.app.Fragment;

import com.bravivel.instabang.utils.ovoo.ooVooSdkApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the conference fragments: the application that holds the ooVoo client, and the call settings.
 */
public class BaseFragment extends Fragment {
    private static final Map<String, String> settings = new HashMap<>();

    // null once the fragment is no longer attached to its activity
    public ooVooSdkApp app() {
        if (getActivity() == null) {
            return null;
        }
        return (ooVooSdkApp) getActivity().getApplication();
    }

    public Map<String, String> settings() {
        return settings;
    }
}
