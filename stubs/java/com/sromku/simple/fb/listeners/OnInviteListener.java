// Stand-in for the simple-fb library (Facebook sign-in), which is not served.
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {
    void onComplete(List<String> invitedFriends, String requestId);

    void onCancel();

    void onException(Throwable throwable);

    void onFail(String reason);
}
