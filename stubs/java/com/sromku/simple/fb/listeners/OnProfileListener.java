// Stand-in for the simple-fb library (Facebook sign-in), which is not served.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {
    public void onComplete(Profile profile) {
    }
}
