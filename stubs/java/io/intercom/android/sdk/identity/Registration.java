// Stand-in for the Intercom SDK (a support-chat service, not served in a usable form).
package io.intercom.android.sdk.identity;

public class Registration {
    private String email;

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }
}
