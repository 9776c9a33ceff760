// Stand-in for the simple-fb library (Facebook sign-in), which is not served. A sign-in service is not
// rebuilt: no UI and no network. It holds one Facebook account, read from simple-fb-account.properties
// (stubs/resources), signs it in at once, answers its profile and reports publish and invite as done.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class SimpleFacebook {

    private static SimpleFacebookConfiguration configuration;
    private static SimpleFacebook instance;
    private final Properties account = new Properties();
    private AccessToken accessToken;

    private SimpleFacebook() {
        try (InputStream in = SimpleFacebook.class.getResourceAsStream("/simple-fb-account.properties")) {
            account.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    /**
     * Signs in at once with the account file's token and shows no dialog; every configured
     * permission comes back accepted and none declined.
     */
    public void login(OnLoginListener onLoginListener) {
        accessToken = new AccessToken(account.getProperty("token"));
        List<Permission> accepted = configuration == null ? new ArrayList<Permission>()
                : new ArrayList<>(Arrays.asList(configuration.permissions));
        onLoginListener.onLogin(accessToken.getToken(), accepted, new ArrayList<Permission>());
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void getProfile(Profile.Properties properties, OnProfileListener onProfileListener) {
        onProfileListener.onComplete(new Profile(account));
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener onPublishListener) {
        // withDialog is ignored and nothing is posted; the id is built from the account id and the
        // feed's hash.
        onPublishListener.onComplete(account.getProperty("id") + "_" + Math.abs(feed.hashCode()));
    }

    public void invite(String message, OnInviteListener onInviteListener, String data) {
        onInviteListener.onComplete(Arrays.asList(account.getProperty("friends", "").split(",")),
                String.valueOf(Math.abs(message.hashCode())));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void clean() {
        accessToken = null;
    }

    public static class AccessToken {
        private final String token;

        AccessToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
