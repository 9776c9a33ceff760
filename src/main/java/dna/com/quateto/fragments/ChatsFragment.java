/*
 * The chats tab, inflating a fixed layout and setting the base class's containerId and TAG fields.
 */
package dna.com.quateto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dna.com.quateto.R;

/**
 * The chats tab.
 */
public class ChatsFragment extends GKBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_chats_frag, container, false);
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    @Override
    protected void setFragmentTag(String tag) {
        // The tag argument is ignored; TAG is always the class's simple name.
        TAG = getClass().getSimpleName();
    }
}
