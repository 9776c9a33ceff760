// Stand-in for the simple-fb library (Facebook sign-in), which is not served.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String postId) {
    }
}
