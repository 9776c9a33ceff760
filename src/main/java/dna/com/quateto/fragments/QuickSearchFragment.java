/*
 * Shows a quick-search list whose first row is a promotion and whose later rows are service
 * category names, and opens search results or a store profile on tap. onActivityCreated wires the
 * adapter and click handling, shows the loading view, then asks PromoSearchManager for promo data.
 * The response comes back through the OnDataListener callbacks, which hide the loading view and,
 * on success, keep the promo and refresh the list. Every tap is first tracked as an analytics
 * event with the row's text.
 */
package dna.com.quateto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.PromoSearchManager;
import com.quateto.data.objects.GKMasterCategoryGroup;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKPromoObject;
import com.quateto.data.objects.SuggestionManager;
import com.quateto.data.objects.SuggestionObject;

import dna.com.quateto.MerchantProfileContainer;
import dna.com.quateto.R;
import dna.com.quateto.SearchResultContainer;
import dna.com.quateto.adapters.QuickSearchItemAdapter;

import java.util.HashMap;
import java.util.Map;

public class QuickSearchFragment extends GKBaseFragment implements OnDataListener{

    /**
     * Promo received in the last successful response.
     */
    private GKPromoObject promo;
    private QuickSearchItemAdapter adapter;
    private boolean isReady;
    @Override
    protected void setFragmentTag(String tag_name) {
        TAG = QuickSearchFragment.class.getSimpleName();
    }




    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view           = inflater.inflate(R.layout.lay_quick_search_frag, null);
        return view;
    }





    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        ListView quickSearchList        =   (ListView) getView().findViewById(R.id.quickSearchList);
        adapter                       =   new QuickSearchItemAdapter(getActivity());
        quickSearchList.setAdapter(adapter);
        quickSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Map<String,Object> eventMap = new HashMap<String,Object>();
                // Each tap records the row's text under the choose-service event key before any
                // navigation happens.
                eventMap.put(getActivity().getString(R.string.strEventChooseService),(String)adapter.getItem(position));
                GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity().getString(R.string.strSourceCategory), eventMap);

                // Row 0 is the promo entry; every other row is a category name.
                if (position > 0) {
                    GKMasterCategoryGroup  group = new GKMasterCategoryGroup();
                    // The category name becomes a URL tag by turning ampersands into hyphens,
                    // removing spaces and lowercasing, so "Hair & Nails" becomes "hair-nails".
                    String urlTag =   ((String)adapter.getItem(position)).replace("&","-").replace(" ","").toLowerCase();
                    group.setUrlTag(urlTag);
                    group.populateFromDbWithTag();
                    // The search opens only when a category group with that tag is found in the
                    // local database; otherwise the tap does nothing more.
                    if (group.getId() != null){

                        Intent intent = new Intent(getActivity(), SearchResultContainer.class);
                        intent.putExtra("type", "SERVICE_TYPE_DEFINED");
                        intent.putExtra("key", urlTag);
                        startActivity(intent);
                    }
                } else{
                    GKPromoObject promo     =   GKPromoObject.getInstance();
                    // With more than one promo store, the results list is opened; otherwise the
                    // profile of the first store is opened directly.
                    if (promo.getStores().size() > 1){
                        Intent intent = new Intent(getActivity(), SearchResultContainer.class);
                        intent.putExtra("type", "PROMO_STORE");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), MerchantProfileContainer.class);
                        intent.putExtra("store_id",promo.getStores().get(0));
                        startActivity(intent);
                    }
                }
            }
        });
        showLoadingView();

        // If more than one service-type suggestion is already cached, the loading view is hidden
        // at once, but the promo request is still sent.
        if (SuggestionManager.getInstance().getsuggestionList(SuggestionObject.SuggestionType.SERVICE_TYPE).size() > 1){
            hideLoadingView();
        }

        PromoSearchManager  searchManager  =   new PromoSearchManager(getActivity(),this);
        searchManager.sendRequest();
    }


    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    public void stopLoading(){
        hideLoadingView();
    }


    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode,
            int httpCode, Object Data, Object rawResponse) {
        hideLoadingView();
        // The success payload is cast to GKPromoObject, so this listener expects the promo as its
        // data.
        promo   =   (GKPromoObject) Data;
        updatePromo();
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        hideLoadingView();
    }

    private void updatePromo(){
        try {
            ListView quickSearchList = (ListView) getView().findViewById(R.id.quickSearchList);
            if (quickSearchList != null) {
                // The adapter is refreshed only when the list already has a first row laid out;
                // any exception during the refresh is printed rather than thrown.
                View v = quickSearchList.getChildAt(0);
                if (v != null) {
                    adapter.notifyDataSetChanged();
                    quickSearchList.invalidate();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
