/*
 * Shows the services of one service group of a cached store as a list. The store id and group id
 * arrive as fragment arguments. After the activity is created, the store is fetched from the
 * StoreManager cache and its groups are scanned for the matching id. That group's services then
 * feed a ServiceListAdapter on the layout's list view.
 */
package dna.com.quateto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.R;
import dna.com.quateto.adapters.ServiceListAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MerchantServicesFragment extends GKBaseFragment {


    /**
     * Argument key for the id of a store that must already be in the StoreManager cache.
     */
    public static final String KEY_STORE_ID         = "store_id";
    /**
     * Argument key for the service group whose services are listed; it is compared with each
     * group's getServiceGroupId.
     */
    public static final String KEY_ITEM_ID          = "service_group_id";


    public enum ServiceType {
        SERVICE, PROMO
    }

    private GkStoreObject                       store;
    private ArrayList<GKStoreServices>          servicesList;
    private ListView                            listView;
    private ServiceListAdapter                  adapter;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view           = inflater.inflate(R.layout.lay_services_list_fragment, container, false);
        return view;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Bundle args =   this.getArguments();
        // Both ids are required; a missing one stops setup with IllegalArgumentException before
        // any lookup is made.
        if (args.getString(KEY_STORE_ID) == null){
            throw new IllegalArgumentException("Store Id Cannot be null");
        }

        if (args.getString(KEY_ITEM_ID) == null){
           throw new IllegalArgumentException("Service Group Id Cannot be null");
        }

        store   =  StoreManager.getInstance().getCachedStoreById(args.getString(KEY_STORE_ID));
        // The loop does not break, so if several groups share the id, the last one's services are
        // used.
        for (GKStoreServiceGroup group : store.getServiceGroups()){
            if (group.getServiceGroupId().equals(args.getString(KEY_ITEM_ID)))
                servicesList = group.getStoreServices();
        }
        listView    =   (ListView) getView().findViewById(R.id.list);
        // The hosting activity must be a MerchantServicesContainer, or this cast throws
        // ClassCastException.
        adapter     =   new ServiceListAdapter((MerchantServicesContainer) getActivity(), servicesList, store);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setFragmentTag(String tag_name) {
        // The tag_name argument is ignored; the tag is always the class's simple name.
        TAG = getClass().getSimpleName();
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }
}
