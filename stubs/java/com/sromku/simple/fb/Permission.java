// Stand-in for the simple-fb library (Facebook sign-in), which is not served: the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS, EMAIL, PUBLISH_ACTION, USER_BIRTHDAY, PUBLIC_PROFILE
}
