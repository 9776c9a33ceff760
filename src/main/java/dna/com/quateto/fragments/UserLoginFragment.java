/*
 * Runs the email/password login screen and also starts Facebook login, through the hosting
 * BaseContainer activity. The fragment passes itself as the UserAuthenticationListner and shows a
 * loading view until a callback hides it. For email login, the credentials are first written into
 * the GKUserObject instance, and only then is authentication started. On success the host activity
 * is finished. On cancellation an error message is shown in the txtError view.
 */
package dna.com.quateto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quateto.data.interfaces.UserAuthenticationListner;
import com.quateto.data.objects.GKUserObject;

import dna.com.quateto.BaseContainer;
import dna.com.quateto.R;

public class UserLoginFragment extends GKBaseFragment implements UserAuthenticationListner, View.OnClickListener {

    TextView btnFbLogin;
    EditText edtEmail;
    EditText edtPass;
    Button btnRegister;
    GKUserObject userObject;

    @Override
    protected void setFragmentTag(String tag_name) {
        // The tag_name parameter is ignored; the tag is always this class's simple name.
        TAG = UserLoginFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_user_login, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This object is fetched once here, and onClick later writes the typed credentials into
        // it.
        userObject = GKUserObject.getInstance();
        // Views are looked up here, after onCreateView has returned the inflated layout, so
        // getView() is non-null.
        btnFbLogin = (TextView) getView().findViewById(R.id.btnFbLogin);
        btnFbLogin.setOnClickListener(this);
        edtEmail = (EditText) getView().findViewById(R.id.edtEmail);
        edtPass = (EditText) getView().findViewById(R.id.edtPassword);
        btnRegister = (Button) getView().findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    @Override
    public void onAuthenticationStarted() {
// Do nothing
    }

    @Override
    public void onAuthenticationCancelled(String err) {
        hideLoadingView();
        // Error code "1002" gets its own message, and any other code gets a generic one.
        // onValidationError runs first because it makes txtError visible; the setText that follows
        // then replaces its validation text.
        if (err.equals("1002")) {
            onValidationError();
            ((TextView) getView().findViewById(R.id.txtError)).setText("User not found");
        } else {
            onValidationError();
            ((TextView) getView().findViewById(R.id.txtError)).setText("Internal Error");
        }
    }

    @Override
    public void onAuthenticationCompleted(GKUserObject object) {
        hideLoadingView();
        // Success closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        // The container's skip-auth flag is cleared before Facebook authentication starts. The
        // loading view stays up until a listener callback hides it.
        if (view.equals(btnFbLogin)) {
            ((BaseContainer) getActivity()).setSkipAuth(false);
            ((BaseContainer) getActivity()).authenticateFB(this);
            showLoadingView();

        } else if (view.equals(btnRegister)) {
            // Log in with email and password
            if (edtEmail.getText() != null && edtEmail.getText().length() > 0 && edtPass.getText() !=
                    null && edtPass.getText().length() > 0) {
                userObject.setEmail(edtEmail.getText().toString());
                userObject.setUsername(userObject.getEmail());
                userObject.setPassword(edtPass.getText().toString());
                ((BaseContainer) getActivity()).setSkipAuth(false);
                ((BaseContainer) getActivity()).startUserAuthentication(this);
                showLoadingView();
            } else {
                // If either field is empty, no authentication starts and only the validation
                // message is shown.
                onValidationError();
            }
        }
    }

    /**
     * Makes the error view visible with the generic validation text; callers that want another
     * message set it after this call.
     */
    private void onValidationError() {
        getView().findViewById(R.id.txtError).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.txtError)).setText(getString(R.string.strValidation));

    }
}
