/*
 * Shows the signed-in user's profile from GKUserObject and lets the user change the profile
 * picture, log out, link Facebook, share a referral feed and invite friends. Linking Facebook goes
 * through a separate BaseContainer activity. socialAction records which Facebook action was
 * requested, so onSocialAccountConnected can resume that action once the account is connected.
 * Confirming a link copies the Facebook profile into GKUserObject and calls
 * UserProfileManager.updateProfile. Its success callback, onSuccessResponse, reruns populateUI to
 * refresh every field. A new picture is shown locally at once, then uploaded through
 * CloudinaryHelper on a background thread, and the returned value is stored as the user's picture.
 */
package dna.com.quateto.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserProfileManager;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKUserObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import dna.com.quateto.BaseContainer;
import dna.com.quateto.HomeContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.GKApp;
import dna.com.quateto.app.utils.CloudinaryHelper;
import dna.com.quateto.interfaces.OnSocialAccountConnected;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display and update user profile
 */
public class UserProfileFragment extends GKBaseFragment implements View.OnClickListener, OnSocialAccountConnected, OnDataListener {

    TextView txtReferralCode;
    TextView txtLastName;
    TextView txtFirstName;
    TextView txtGender;
    TextView txtDob;
    TextView txtEmail;
    TextView txtFullName;

    TextView txtPhoneNumber;
    ImageView imgProfile;
    ImageView imgShare;
    TextView txtLogout;
    /**
     * This field is reassigned from GKUserObject.getInstance() each time populateUI or
     * onSuccessResponse runs.
     */
    private GKUserObject userObject;
    TextView txtInvite;
    /**
     * Holds this fragment so the confirm-dialog click handler, where "this" is the dialog
     * listener, can pass it to UserProfileManager.
     */
    private OnDataListener listener;
    /**
     * Stays null until a Facebook action is requested; onSocialAccountConnected branches on it.
     */
    private SocialAction socialAction;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration loaderConfiguration;
    private CloudinaryHelper cloudinaryHelper;
    TextView txtCreditBalance;
    TextView txtCreditEarned;
    TextView txtCredtSpent;

    /**
     * Shows a placeholder while an image loads and a fallback image if loading fails, and caps the
     * disk cache at 1000 files. The result is also kept in loaderConfiguration.
     */
    private ImageLoaderConfiguration getImageLoaderConfig(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(getResources().getDrawable(R.drawable.place_holder)) // resource of drawable
                .showImageOnFail(getResources().getDrawable(R.drawable.img_not_available_rect))
                .build();

        loaderConfiguration = new ImageLoaderConfiguration.Builder(getActivity())
                .diskCacheFileCount(1000)
                .defaultDisplayImageOptions(options)
                .build();
        return loaderConfiguration;
    }

    @Override
    protected void setFragmentTag(String tag_name) {
        TAG = UserProfileFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_profile_frag, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ImageLoader instance is shared. It is destroyed before init because init on an
        // already-initialized loader does not apply a new configuration. Any exception from
        // destroy is ignored.
        imageLoader = ImageLoader.getInstance();
        try{
            imageLoader.destroy();
        }catch (Exception e){

        }
        listener = this;
        imageLoader.init(getImageLoaderConfig());
        cloudinaryHelper = CloudinaryHelper.getInstance(getActivity());
        // populateUI needs imageLoader to be initialized, because it may display the profile
        // picture.
        populateUI(getView());
    }

    private void populateUI(View view) {
        // The referral-code hint opens a cancellable dialog that only explains the code and closes
        // on OK.
        view.findViewById(R.id.containerReferralCodeHint).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage(getString(R.string
                        .strReferralCodeExplainer)).setPositiveButton(getString(R.string.strOK), new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
        userObject = GKUserObject.getInstance();
        txtReferralCode = (TextView) view.findViewById(R.id.txtReferralCode);
        txtReferralCode.setText(userObject.getReferralCode());

        // Credit balance
        txtCreditBalance = (TextView)view.findViewById(R.id.txtBalance);
        // All three credit counters are set to the fixed text "0"; nothing here fills them from
        // data.
        txtCreditBalance.setText("0");

        txtCreditEarned = (TextView) view.findViewById(R.id.txtEarned);
        txtCreditEarned.setText("0");
        txtCredtSpent = (TextView) view.findViewById(R.id.txtSpent);
        txtCredtSpent.setText("0");

        txtFirstName = (TextView) view.findViewById(R.id.txtFirstName);
        txtFirstName.setText(userObject.getFirstname());
        txtLastName = (TextView) view.findViewById(R.id.txtLastName);
        // A null or empty last name shows the "not available" string. Date of birth and gender
        // follow the same pattern, but also treat whitespace-only values as empty.
        if (userObject.getLastname() != null && userObject.getLastname().length() > 0) {
            txtLastName.setText(userObject.getLastname());
        } else {
            txtLastName.setText(getString(R.string.strNotAvailable));
        }
        txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        // An email that starts with "TEMP" counts as absent, as does a blank one, so "TEMPxyz"
        // shows "not available". The phone number below uses the same rule.
        if (userObject.getEmail() != null && !userObject.getEmail().startsWith("TEMP") && userObject.getEmail().trim().length() > 0) {
            txtEmail.setText(userObject.getEmail());
        } else {
            txtEmail.setText(getString(R.string.strNotAvailable));
        }
        txtFullName = (TextView) view.findViewById(R.id.txtName);
        // The last name is appended after a space only when it is non-empty. First "X" with last
        // "Y" gives "X Y"; first "X" with an empty last name gives just "X".
        StringBuilder name = new StringBuilder();
        name.append(userObject.getFirstname());
        if (userObject.getLastname() != null && userObject.getLastname().length() > 0) {
            name.append(" ").append(userObject.getLastname());
        }
        txtFullName.setText(name.toString());
        txtDob = (TextView) view.findViewById(R.id.txtDob);
        if (userObject.getBithday() != null && userObject.getBithday().trim().length() > 0) {
            txtDob.setText(userObject.getBithday());
        } else {
            txtDob.setText(getString(R.string.strNotAvailable));
        }
        txtGender = (TextView) view.findViewById(R.id.txtGender);
        if (userObject.getGender() != null && userObject.getGender().trim().length() > 0) {
            txtGender.setText(userObject.getGender());
        } else {
            txtGender.setText(getString(R.string.strNotAvailable));
        }
        txtPhoneNumber = (TextView) view.findViewById(R.id.txtPhone);
        if (userObject.getPhoneNumber() != null && !userObject.getPhoneNumber().startsWith("TEMP") && userObject.getPhoneNumber().trim().length() > 0) {
            txtPhoneNumber.setText(userObject.getPhoneNumber());
        } else {
            txtPhoneNumber.setText(getString(R.string.strNotAvailable));
        }
        imgProfile = (ImageView) view.findViewById(R.id.imgProfilePic);
        // The image is loaded only for a non-blank picture value; otherwise the layout's own image
        // remains.
        if(userObject.getPicture() != null && userObject.getPicture().trim().length()>0){
            imageLoader.displayImage(userObject.getPicture(), imgProfile);
        }
        imgProfile.setOnClickListener(this);
        imgShare = (ImageView) view.findViewById(R.id.imgShareReferral);
        imgShare.setOnClickListener(this);
        txtInvite = (TextView) view.findViewById(R.id.txtBtnInviteFreinds);
        txtLogout = (TextView) view.findViewById(R.id.txtBtnLogout);
        txtLogout.setOnClickListener(this);
        txtInvite.setOnClickListener(this);
        // With no linked Facebook account, the invite button becomes a "connect" button and the
        // share icon is hidden but keeps its space. Once an account is linked, the invite button
        // is removed from the layout. The refresh after a successful profile update switches to
        // the linked state.
        if (userObject.getFacebook() == null) {
            txtInvite.setText(getString(R.string.strConnectFb));
            imgShare.setVisibility(View.INVISIBLE);
        } else {
            txtInvite.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    @Override
    public void onClick(View v) {
        // Picking an image is delegated to the host, which must be a HomeContainer for this cast
        // to succeed.
        if (v.equals(imgProfile)) {
            ((HomeContainer) getActivity()).pickImage();
        } else if (v.equals(imgShare)) {
            // Publish facebook feed
            if (userObject.getFacebook() != null) {
                publishFeedForReferral();
            }
        } else if (v.equals(txtLogout)) {
            // The loading view is shown while the host removes the registration from the backend.
            showLoadingView();
            ((HomeContainer) getActivity()).removeRegistrationFromBackend();
        } else if (v.equals(txtInvite)) {
            // This acts only when no Facebook account is linked. Setting Connect makes the later
            // callback show the linking dialog. An analytics event maps the edit-profile event
            // name to the connect-Facebook action.
            if (userObject.getFacebook() == null) {
                socialAction = SocialAction.Connect;
                Map<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put(getActivity().getString(R.string.strEventEditProfile), getActivity()
                        .getString(R.string.strActionConnectFacebook));
                GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity()
                        .getString(R.string.strSourceMyProfile), eventMap);

                // The connection flow runs only when the app holds no SimpleFacebook instance. It
                // registers this fragment for the social profile result and opens BaseContainer
                // with the social-connection and cancellable flags set. If an instance already
                // exists, only the analytics event is sent.
                if (GKApp.getInstance().getSimpleFacebook() == null) {
                    GKApp.getInstance().getSocialProfile(this);
                    showLoadingView();
                    Intent intent = new Intent(getActivity(), BaseContainer.class);
                    intent.putExtra(BaseContainer.KEY_SOCIAL_CONNECTION, true);
                    intent.putExtra(BaseContainer.KEY_CANCELLABLE, true);
                    getActivity().startActivity(intent);
                }

            }
        }
    }

    /**
     * This request code is what onActivityResult matches against to recognise a picked image.
     */
    private final int SELECT_FILE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for this request code, with non-null data, are handled.
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // The first stream is decoded straight into the ImageView so the new picture
                    // appears at once. The stream is then closed.
                    InputStream stream = getActivity().getContentResolver().openInputStream(data.getData());
                    imgProfile.setImageBitmap(BitmapFactory.decodeStream(stream));
                    stream.close();
                    // The intent is copied into a final variable so the thread can use it. The
                    // thread opens a second stream because the first one has already been read and
                    // closed.
                    final Intent dataInetent = data;
                    Thread th = new Thread(){
                        @Override
                        public void run() {
                            try {
                                InputStream stream = getActivity().getContentResolver().openInputStream(dataInetent.getData());
                                // The upload runs off the main thread, and its return value
                                // replaces the user's picture. An IOException is only printed.
                                userObject.setPicture(cloudinaryHelper.uploadImage(stream));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    th.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSocialAccountConnected(final Profile socialProfile, SocialAccount account) {
        // The loading view shown when the connection began is hidden before branching on the
        // action that was requested.
        hideLoadingView();
        if (socialAction.equals(SocialAction.Connect)) {
            StringBuilder msg = new StringBuilder();
            // The message is "Hi " plus the user's first name, followed by the formatted dialog
            // string that includes the Facebook first name.
            msg.append("Hi ").append(userObject.getFirstname()).append(getString(R.string
                    .strSocialConnectionDialogMsg, socialProfile.getFirstName()));
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getString(R
                    .string.strSocialLinking)).setMessage(msg.toString()).setPositiveButton(getString(R.string
                    .strConfirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirm, the Facebook first name, last name, gender and id are copied in.
                    // The birthday is copied only when Facebook supplies one, so an existing
                    // birthday is otherwise kept. The access token is read from the app's
                    // SimpleFacebook instance. updateProfile then runs, and its success callback
                    // rebuilds the UI.
                    GKUserObject userProfile = GKUserObject.getInstance();
                    userProfile.setFirstname(socialProfile.getFirstName());
                    userProfile.setLastname(socialProfile.getLastName());
                    userProfile.setGender(socialProfile.getGender());

                    userProfile.setFacbookId(socialProfile.getId());
                    if (socialProfile.getBirthday() != null) {
                        userProfile.setBithday(socialProfile.getBirthday());
                    }
                    userProfile.setFacebookToken(GKApp.getInstance().getSimpleFacebook().getAccessToken().getToken());
                    userProfile.setFacbookId(socialProfile.getId());
                    UserProfileManager manager = new UserProfileManager(getActivity(), listener);
                    manager.updateProfile();
                    showLoadingView();
                    dialog.dismiss();

                }
            }).setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel cleans up the Facebook session and clears the app's reference, so the
                    // next connect tap finds it null and starts the connection flow again.
                    dialog.dismiss();
                    GKApp.getInstance().getSimpleFacebook().clean();
                    GKApp.getInstance().setSimpleFacebook(null);
                }
            }).create();
            dialog.show();
        } else if (socialAction.equals(SocialAction.Invite)) {
            inviteFriends();
        } else if (socialAction.equals(SocialAction.Share)) {
            publishFeedForReferral();
        }
    }

    @Override
    public void onSocialAccountCancelled(SocialAccount account) {
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestId, int code, int opcode, Object response, Object rawResponse) {
        // A successful profile update reruns populateUI on the current view, which rereads every
        // field and rebinds the click listeners.
        hideLoadingView();
        userObject = GKUserObject.getInstance();
        populateUI(getView());

    }

    @Override
    public void onErrorResponse(Class aClass, long requestId, int opcode) {

    }

    /**
     * Records which Facebook action to carry out once an account connection completes.
     */
    enum SocialAction {
        Connect, Invite, Share
    }

    private void publishFeedForReferral() {
        // Share is set first so that, if a connection is needed, onSocialAccountConnected comes
        // back into this method afterwards.
        socialAction = SocialAction.Share;
        SimpleFacebook mSimpleFacebook = GKApp.getInstance().getSimpleFacebook();
        // With no Facebook session, this starts the same connection flow as the invite button and
        // returns without publishing.
        if (mSimpleFacebook == null) {
            if (GKApp.getInstance().getSimpleFacebook() == null) {
                GKApp.getInstance().getSocialProfile(this);
                showLoadingView();
                Intent intent = new Intent(getActivity(), BaseContainer.class);
                intent.putExtra(BaseContainer.KEY_SOCIAL_CONNECTION, true);
                intent.putExtra(BaseContainer.KEY_CANCELLABLE, true);
                getActivity().startActivity(intent);
            }
            return;
        }

// Send feed
        Feed feed = new Feed.Builder().setMessage("Clone it out...").setName("GlowBook - Signup Now and get " +
                "$10 off your next beauty appointment").setCaption("Book top spas and salon appointments")
                .setDescription("Spa booking just got smarter. Discover the best spa and hair salon in Singapore and " +
                        "book beauty deals and promotions with them instantly. \n" +
                        "- Spa reviews and recommendations \n" +
                        "- On-demand panel of beauty advisors\n" +
                        "- Discover services by location and when you want it\n" +
                        "- Book the service you want 24/7 and on the go\n" +
                        "- Enjoy time-based promotions on the most premium spas\n" +
                        "- Reminders sent straight to your phone so that you don’t forget\n" +
                        "Be part of a beauty and wellness community trusted by your favourite beauty bloggers!").setPicture
                        ("http://res.cloudinary.com/sample-cloud/image/upload/v1437489059/Artboard_1_qdz2ht.png").setLink("http://www.glowbook.example/invite/" + userObject.getReferralCode()).build();

        // The publish listener only logs the id of the post when publishing succeeds.
        OnPublishListener onPublishListener = new OnPublishListener() {
            @Override
            public void onComplete(String id) {
                Log.d(TAG, "Published successfully. id = " + id);
            }
        };

        // Publishes through SimpleFacebook.getInstance for this activity, with true requesting the
        // dialog flow.
        SimpleFacebook.getInstance(getActivity()).publish(feed, true, onPublishListener);
    }

    private void inviteFriends() {
        // Invite is set first so a needed connection resumes into this method through
        // onSocialAccountConnected.
        socialAction = SocialAction.Invite;
        SimpleFacebook mSimpleFacebook = GKApp.getInstance().getSimpleFacebook();
        if (mSimpleFacebook == null) {
            if (GKApp.getInstance().getSimpleFacebook() == null) {
                GKApp.getInstance().getSocialProfile(this);
                showLoadingView();
                Intent intent = new Intent(getActivity(), BaseContainer.class);
                intent.putExtra(BaseContainer.KEY_SOCIAL_CONNECTION, true);
                intent.putExtra(BaseContainer.KEY_CANCELLABLE, true);
                getActivity().startActivity(intent);
            }
            return;
        }
        // Completion logs how many friends were invited and the request id, and cancel is logged.
        // Exceptions and failures are ignored.
        OnInviteListener listener = new OnInviteListener() {

            @Override
            public void onException(Throwable throwable) {

            }

            @Override
            public void onComplete(List<String> invitedFriends, String requestId) {
                Log.i(TAG,
                        "Invitation was sent to " + invitedFriends.size()
                                + " users with request id " + requestId);

            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Canceled the dialog");
            }


            @Override
            public void onFail(String reason) {

            }
        };
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
        // The invite text is built from the user's first name and the app_name string, and an
        // empty string is passed as the last argument.
        mSimpleFacebook.invite("Hi, your friend " + userObject.getFirstname() + " invited you to try our services " +
                "download the " + getString(R.string.app_name) + " app and lets us know your feedback", listener, "");

    }
}
