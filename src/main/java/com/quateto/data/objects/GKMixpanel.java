/*
 * Holds one shared MixpanelAPI client, created with a fixed token from the context given on the
 * first getInstance call; later calls ignore their context and return the same client.
 */
package com.quateto.data.objects;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class GKMixpanel {
    private static GKMixpanel instance;

    private Context context;

    private MixpanelAPI mMixpanel;

    private static final String MIXPANEL_API_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private GKMixpanel(Context c) {
        mMixpanel = MixpanelAPI.getInstance(c, MIXPANEL_API_TOKEN);
    }

    public static GKMixpanel getInstance(Context c) {
        if (instance == null) {
            instance = new GKMixpanel(c);
        }
        return instance;
    }

    public MixpanelAPI getMixpanel() {
        return mMixpanel;
    }
}
