/*
 * Wraps a Mixpanel client: initialize reads the token from string resources and obtains the
 * client, after which track sends an event tagged with the current source and a comment, and flush
 * sends queued events. initialize must run before track or flush, because both call methods on the
 * mixpanel field.
 */
package dna.com.quateto.analytics;

import android.app.Activity;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import dna.com.quateto.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QuateToMixPanelObject {

    public MixpanelAPI mixpanel;
    String comment;
    public String source;
    /**
     * Static, so the token read by the latest initialize call is shared by every instance.
     */
    public static String MIXPANEL_TOKEN;

    public void initialize(Activity activity) {
        System.out.println("Inside initialize");

        MIXPANEL_TOKEN = activity.getResources().getString(R.string.mixPanelToken);
        mixpanel = MixpanelAPI.getInstance(activity, MIXPANEL_TOKEN);
        System.out.println("Done!");
    }

    public void track(String message, String comment) {
        this.comment = comment;
        JSONObject props = new JSONObject();
        try {
            props.put("Source", source);
            props.put("Comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(message, props);
    }

    public void flush(){
        mixpanel.flush();
    }

    public void setSource(String source) {
        this.source = source;
    }
}
