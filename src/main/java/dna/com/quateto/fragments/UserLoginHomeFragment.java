/*
 * Shows the login landing screen, where the user can start Facebook authentication or move on to
 * the registration or email-login fragment. Moving to the next fragment goes through the
 * container's launchNextFragment with a Bundle of arguments. Only the Facebook path uses this
 * fragment as the authentication listener: success finishes the host activity, and cancellation
 * just hides the loading view.
 */
package dna.com.quateto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateto.data.interfaces.UserAuthenticationListner;
import com.quateto.data.objects.GKUserObject;

import dna.com.quateto.BaseContainer;
import dna.com.quateto.R;

public class UserLoginHomeFragment extends GKBaseFragment implements UserAuthenticationListner, View
        .OnClickListener {

    TextView btnFbLogin;
    TextView btnSignUp;
    TextView btnLogin;

    @Override
    protected void setFragmentTag(String tag_name) {
        // The tag_name parameter is ignored; the tag is always this class's simple name.
        TAG = UserLoginHomeFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_login_base_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each of the three buttons routes to onClick, which tells them apart by reference.
        btnFbLogin = (TextView) getView().findViewById(R.id.btnFbLogin);
        btnFbLogin.setOnClickListener(this);

        btnSignUp = (TextView) getView().findViewById(R.id.txtSignUpBtn);
        btnSignUp.setOnClickListener(this);

        btnLogin = (TextView) getView().findViewById(R.id.txtLoginBtn);
        btnLogin.setOnClickListener(this);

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
        // Cancellation only hides the loading view; no message is shown on this screen.
        hideLoadingView();
    }

    @Override
    public void onAuthenticationCompleted(GKUserObject object) {
        hideLoadingView();
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        // Unlike UserLoginFragment, this path does not touch the container's skip-auth flag before
        // authenticating.
        if (view.equals(btnFbLogin)) {
            ((BaseContainer) getActivity()).authenticateFB(this);
            showLoadingView();

        } else if (view.equals(btnSignUp)) {
            // Open registration fragment
            UserRegistrationFragment nextFragment = new UserRegistrationFragment();
            Bundle bundle = new Bundle();
            // The registration fragment always receives social=true from this screen.
            bundle.putBoolean("social", true);
            nextFragment.setArguments(bundle);
            ((BaseContainer) getActivity()).launchNextFragment(nextFragment, true);
        } else if (view.equals(btnLogin)) {
            UserLoginFragment nextFragment = new UserLoginFragment();
            Bundle bundle = new Bundle();
            // Forwards this fragment's own "source" argument, so whoever creates this fragment
            // must have set arguments on it.
            bundle.putString("source", getArguments().getString("source"));
            nextFragment.setArguments(bundle);
            ((BaseContainer) getActivity()).launchNextFragment(nextFragment, true);
        }
    }
}
