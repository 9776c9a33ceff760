/*
 * Runs the sign-up form. On activity creation it binds the views, resets the shared ImageLoader
 * with its own configuration and, when the social option is off, hides the social section and
 * fills the form from the GKUserObject singleton. Clicking register validates the fields, writes
 * the name, email, phone, optional password and referral into that same singleton, and hands it to
 * the hosting BaseContainer for authentication. The UserAuthenticationListner callbacks then hide
 * the loading view and either finish the activity or show an error. A picked profile photo is
 * shown at once and uploaded on a background thread, and the upload's result is also stored on the
 * singleton.
 */
package dna.com.quateto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateto.data.interfaces.UserAuthenticationListner;
import com.quateto.data.objects.GKUserObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dna.com.quateto.BaseContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.utils.CloudinaryHelper;

import java.io.IOException;
import java.io.InputStream;

public class UserRegistrationFragment extends GKBaseFragment implements UserAuthenticationListner, View.OnClickListener
{
    /**
     * Boolean argument key read in onActivityCreated; false hides the social login section and
     * pre-fills the form from the current user object.
     */
    public static final String KEY_SHOW_SOCIAL = "social";
    /**
     * Request code matched in onActivityResult to recognise the result of an image pick.
     */
    public static final int PICK_PHOTO_FOR_AVATAR = 1;
    TextView btnFbLogin;
    /**
     * Shared singleton that both pre-fills the form and receives the entered values before
     * authentication starts.
     */
    GKUserObject userObject;
    EditText edtName,edtReferral, edtPhone, edtEmail,edtPass;
    ImageView imgProfile;
    Button btnRegister;
    Spinner spnCoindtryCode;
    private ImageLoaderConfiguration loaderConfiguration;
    private ImageLoader imageLoader;
    private CloudinaryHelper cloudinaryHelper;


    @Override
    protected void setFragmentTag(String tag_name)
    {
        // The tag argument is ignored; the tag is always this class's simple name.
        TAG = UserRegistrationFragment.class.getSimpleName();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.frag_user_registration,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userObject  = GKUserObject.getInstance();
        imageLoader = ImageLoader.getInstance();

        // The ImageLoader singleton accepts init only once, so it is destroyed first so that init
        // applies this fragment's configuration; a failing destroy is ignored.
        try
        {
            imageLoader.destroy();
        }
        catch (Exception e)
        {

        }
        imageLoader.init(getImageLoaderConfig());

        btnFbLogin  = (TextView) getView().findViewById(R.id.btnFbLogin);
        btnFbLogin.setOnClickListener(this);
        cloudinaryHelper = CloudinaryHelper.getInstance(getActivity());

        // Requires an arguments bundle; a missing KEY_SHOW_SOCIAL entry reads as false, which
        // takes the pre-filled path below.
        boolean showSocial = getArguments().getBoolean(KEY_SHOW_SOCIAL);

        edtName  = (EditText) getView().findViewById(R.id.edtName);
        edtReferral = (EditText) getView().findViewById(R.id.edtReferralCode);
        edtPhone = (EditText) getView().findViewById(R.id.edtPhone);
        edtEmail = (EditText) getView().findViewById(R.id.edtEmail);
        edtPass    = (EditText) getView().findViewById(R.id.edtPassword);
        imgProfile = (ImageView) getView().findViewById(R.id.imgProfilePic);
        imgProfile.setOnClickListener(this);
        btnRegister = (Button) getView().findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        spnCoindtryCode = (Spinner) getView().findViewById(R.id.spnCountryCode);
        if(!showSocial)
        {
            // INVISIBLE keeps the section's space in the layout while hiding it.
            getView().findViewById(R.id.linLaySocialContainer).setVisibility(View.INVISIBLE);
            populateSocialProfile();
        }
    }

    private void populateSocialProfile()
    {
        // A null last name still appends a space, so first name Ann with no last name shows as
        // "Ann ".
        edtName.setText(userObject.getFirstname() + ((userObject.getLastname() != null) ? " "+userObject.getLastname() : " "));

        if(userObject.getEmail() != null)
        {
            edtEmail.setText(userObject.getEmail());
        }

        if(userObject.getPhoneNumber() != null)
        {
            edtPhone.setText(userObject.getPhoneNumber());
        }

        if(userObject.getReferreId() != null)
        {
            edtReferral.setText(userObject.getReferreId());
        }

        if(userObject.getPicture() != null)
        {
            imageLoader.displayImage(userObject.getPicture(),imgProfile);
        }
        // Hiding the password field is what later tells onClick to skip the password check and to
        // set neither username nor password.
        edtPass.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void setContentContainerId()
    {
        containerId = R.id.contentContainer;
    }

    @Override
    public void onAuthenticationStarted()
    {

    }

    @Override
    public void onAuthenticationCancelled(String err)
    {
        // Error code 1001 reuses onValidationError to make the error label visible, then replaces
        // its text with the record-exists message; other codes only hide the loading view.
        hideLoadingView();
        if(err.equals("1001"))
        {
            onValidationError();
            ((TextView)getView().findViewById(R.id.txtError)).setText(getString(R.string.strErrorRecordExists));


        }
    }

    @Override
    public void onAuthenticationCompleted(GKUserObject object)
    {
        hideLoadingView();
        // Successful authentication closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View view)
    {

        // Social login clears the skip flag before starting Facebook authentication with this
        // fragment as listener.
        if(view.equals(btnFbLogin))
        {
            ((BaseContainer)getActivity()).setSkipAuth(false);
            ((BaseContainer)getActivity()).authenticateFB(this);
            showLoadingView();
        }
        else if(view.equals(imgProfile))
            ((BaseContainer)getActivity()).pickImage();

        else if(view.equals(btnRegister))
        {
           // Email, name and phone must each be non-empty; if any is empty, the validation message
           // is shown and nothing is sent.
           if(edtEmail.getText() == null || edtEmail.getText().length() <= 0 || edtName.getText() == null || edtName.getText().length() <= 0
                   || edtPhone.getText() == null || edtPhone.getText().length() <= 0)
           {
               onValidationError();
           }
            else
           {
               // The password is required only while its field is visible, which is when
               // populateSocialProfile has not run.
               if (edtPass.getVisibility() == View.VISIBLE && (edtPass.getText() == null || edtPass.getText().length() <= 0))
               {
                   onValidationError();
                   return;
               }

               String name = edtName.getText().toString();
               // Splits at the first space: "Ann Lee Tan" gives first name "Ann" and last name
               // "Lee Tan"; a name with no space gets an empty last name.
               if(name.contains(" "))
               {
                   String firstName = name.split(" ")[0];
                   String lastName = name.substring(name.indexOf(' ') + 1).trim();
                   userObject.setFirstname(firstName);
                   userObject.setLastname(lastName);

               }

               else
               {
                   userObject.setFirstname(name);
                   userObject.setLastname("");
               }
               userObject.setEmail(edtEmail.getText().toString());
               // The spinner's selected position indexes arrCountryList directly, so the two must
               // list their entries in the same order.
               String countryCode = getResources().getStringArray(R.array.arrCountryList)[spnCoindtryCode.getSelectedItemPosition()];

                // A number already starting with + is stored as typed; otherwise the bracketed
                // code is prefixed, so entry "Land (+12)" with input 345 gives "+12345".
                if(!edtPhone.getText().toString().startsWith("+"))
                {
                    // Entries look like "Name (code)"; take the part between the brackets
                    countryCode = countryCode.split("\\(")[1].split("\\)")[0];
                    userObject.setPhoneNumber(countryCode.concat(edtPhone.getText().toString()));
                }
                else
                    userObject.setPhoneNumber(edtPhone.getText().toString());

               // With a visible password, the email is also stored as the username.
               if(edtPass.getVisibility() == View.VISIBLE)
               {
                   userObject.setUsername(userObject.getEmail());
                   userObject.setPassword(edtPass.getText().toString());
               }
                // A blank referral field leaves any referral id already on the user object
                // unchanged.
                if(edtReferral.getText() != null && edtReferral.getText().toString().trim().length() > 0)
                    userObject.setReferreId(edtReferral.getText().toString().trim());

               ((BaseContainer)getActivity()).setSkipAuth(true);
               ((BaseContainer)getActivity()).startUserAuthentication(this);
               ((BaseContainer)getActivity()).setSkipAuth(false);
               // The loading view stays up until onAuthenticationCompleted or
               // onAuthenticationCancelled hides it.
               showLoadingView();
           }

        }

    }

    private void onValidationError()
    {
    // Shared by the empty-field checks and the 1001 cancellation, which overwrites this text
    // afterwards.
    getView().findViewById(R.id.txtError).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.txtError)).setText(getString(R.string.strValidation));

    }

    private ImageLoaderConfiguration getImageLoaderConfig()
    {
        // Placeholder shown while an image loads, a fallback image on failure; the disk cache is
        // capped at 1000 files.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(getResources().getDrawable(R.drawable.place_holder)).showImageOnFail(getResources().getDrawable(R.drawable.img_not_available_rect)).build();
        loaderConfiguration =  new ImageLoaderConfiguration.Builder(getActivity()).diskCacheFileCount(1000).defaultDisplayImageOptions(options).build();
        return loaderConfiguration;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the avatar request code are handled; a cancelled pick keeps
        // the current image.
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try
                {
                    // Final copy so the anonymous thread below can read the intent.
                    final Intent dataInetent = data;
                InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                // This first stream only decodes the preview and is then closed, so the upload
                // opens a fresh stream from the same URI.
                imgProfile.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                inputStream.close();
                // Upload the picked image off the UI thread
                Thread th = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            InputStream inputStream = getActivity().getContentResolver().openInputStream(dataInetent.getData());
                            // The value returned by the upload becomes the user's picture; an
                            // IOException leaves the picture unchanged.
                            userObject.setPicture(cloudinaryHelper.uploadImage(inputStream));
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                    }
                };
                th.start();
                  } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
