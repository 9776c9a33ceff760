/*
 * Callbacks for an authentication flow starting, completing with a user, or being cancelled.
 */
package com.quateto.data.interfaces;

import com.quateto.data.objects.GKUserObject;

public interface UserAuthenticationListner {
    public void onAuthenticationStarted();

    public void onAuthenticationCompleted(GKUserObject user);

    public void onAuthenticationCancelled(String errorMessage);
}
