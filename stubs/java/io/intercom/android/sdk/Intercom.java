// Stand-in for the Intercom SDK (a support-chat service, not served in a usable form): it keeps the
// registered user's email.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static Intercom client;
    private String registeredEmail;

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        registeredEmail = registration.getEmail();
    }

    public String getRegisteredEmail() {
        return registeredEmail;
    }
}
