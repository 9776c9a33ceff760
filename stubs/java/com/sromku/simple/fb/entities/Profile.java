// Stand-in for the simple-fb library (Facebook sign-in), which is not served: the signed-in account's profile.
package com.sromku.simple.fb.entities;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final java.util.Properties account;

    public Profile(java.util.Properties account) {
        this.account = account;
    }

    public String getId() {
        return account.getProperty("id");
    }

    public String getEmail() {
        return account.getProperty("email");
    }

    public String getFirstName() {
        return account.getProperty("first_name");
    }

    public String getLastName() {
        return account.getProperty("last_name");
    }

    public String getGender() {
        return account.getProperty("gender");
    }

    public String getBirthday() {
        return account.getProperty("birthday");
    }

    /**
     * The requested fields are collected but unused: getProfile answers every field from the
     * account file, while the real library fetches only those requested.
     */
    public static class Properties {
        final List<String> fields;

        Properties(List<String> fields) {
            this.fields = fields;
        }

        public static class Builder {
            private final List<String> fields = new ArrayList<>();

            public Builder add(String property) {
                fields.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(fields);
            }
        }
    }
}
