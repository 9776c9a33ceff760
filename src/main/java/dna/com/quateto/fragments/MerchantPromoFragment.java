/*
 * Lists every promotion of one store in a single scrolling list. onActivityCreated requires a
 * store id in the arguments, reads that store from the StoreManager cache and flattens its groups,
 * services and promotions into one list, keeping that nesting order. The list goes to
 * PromotionListAdapter with the hosting activity and the store.
 */
package dna.com.quateto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.R;
import dna.com.quateto.adapters.PromotionListAdapter;

import java.util.ArrayList;

/**
 * Lint flags fragments that may not restore cleanly; the check is suppressed here.
 */
@SuppressLint("ValidFragment")
public class MerchantPromoFragment extends GKBaseFragment {

    public static final String KEY_STORE_ID = "store_id";
    private PromotionListAdapter adapter;
    private ListView listView;
    private GkStoreObject store;
    private ArrayList<GKServicePromotion> servicesList;

    public enum ServiceType {
        SERVICE,
        PROMO
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_services_list_fragment, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A missing store id stops the fragment with an IllegalArgumentException before any
        // lookup.
        if (args.getString(KEY_STORE_ID) == null)
            throw new IllegalArgumentException("Store Id Cannot be null");

        servicesList = new ArrayList<>();
        store = StoreManager.getInstance().getCachedStoreById(args.getString(KEY_STORE_ID));
        // Promotions are added group by group, then service by service, so the list follows the
        // store's menu order.
        for (GKStoreServiceGroup gkStoreServiceGroup : store.getServiceGroups())
            for (GKStoreServices gkStoreServices : gkStoreServiceGroup.getStoreServices())
                for (GKServicePromotion gkServicePromotion : gkStoreServices.getServicePromotions())
                    servicesList.add(gkServicePromotion);

        listView = (ListView) getView().findViewById(R.id.list);

        // The cast requires the hosting activity to be a MerchantServicesContainer.
        adapter = new PromotionListAdapter((MerchantServicesContainer)getActivity(), servicesList, store);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setFragmentTag(String tag_name) {
        // The tag is always the simple class name; the argument is ignored.
        this.TAG = this.getClass().getSimpleName();
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }
}
