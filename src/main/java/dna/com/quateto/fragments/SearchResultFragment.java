/*
 * Runs a store search chosen by the "type" argument and shows the results in a paged RecyclerView.
 * onActivityCreated picks a free-text, predefined-category or promo-store search manager,
 * configures it from the "key" argument, sets the action bar title and sends the request with the
 * loading view shown. Responses arrive through OnDataListener: the first success builds the list
 * adapter and appends the total count to the title, and later ones refresh it. The fragment is
 * passed to the adapter as its store-click and scroll listener, receiving onClick to open a
 * merchant profile and onItemShown to fetch further pages.
 */
package dna.com.quateto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.BaseSearchManager;
import com.quateto.data.network.managers.FreetextSearchManager;
import com.quateto.data.network.managers.PredefinedSearchManager;
import com.quateto.data.network.managers.PromoStoreSearchManager;
import com.quateto.data.objects.GKMasterCategoryGroup;
import com.quateto.data.objects.GKMasterCategoryItem;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKPromoObject;
import com.quateto.data.objects.StoreManager;
import com.quateto.data.objects.SuggestionObject;

import dna.com.quateto.MerchantProfileContainer;
import dna.com.quateto.R;
import dna.com.quateto.SearchResultContainer;
import dna.com.quateto.adapters.SearchResultListAdapter;

import java.util.HashMap;
import java.util.Map;

public class SearchResultFragment extends GKBaseFragment implements OnDataListener
    ,SearchResultListAdapter.OnStoreClickListner,SearchResultListAdapter.onScrollListner{

    RecyclerView        resultList;
    StoreManager        manager;
    SearchResultListAdapter adapter;
    /**
     * The manager picked in onActivityCreated; it is later used for the total record count and to
     * fetch further pages.
     */
    BaseSearchManager searchManager;

    @Override
    protected void setFragmentTag(String tag_name) {
        TAG = SearchResultFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view       =   inflater.inflate(R.layout.lay_fragment_results, null);
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        manager         =   StoreManager.getInstance();
        resultList      =   (RecyclerView) getView().findViewById(R.id.searchResultList);


        // The host must be a SearchResultContainer, since each case casts the activity to set its
        // title. An unrecognised type sends no request and leaves the list empty.
        switch (getArguments().getString("type")){
            // These three types all run a free-text search on the key and also log it as an
            // analytics event.
            case "SERVICE_NAME":
            case "QUICK_SEARCH":
            case "FREE_TEXT":

                searchManager   =   new FreetextSearchManager(getActivity(),this);
                FreetextSearchManager freetextSearchManager =   (FreetextSearchManager)searchManager;
                freetextSearchManager.setQuery(getArguments().getString("key"));
                ((SearchResultContainer)getActivity()).setActionBarTitle(getArguments().getString("key"));
                freetextSearchManager.sendRequest();
                Map<String,Object> eventMap = new HashMap<String,Object>();
                eventMap.put(getString(R.string.strEventFreeText), "search");
                eventMap.put(getString(R.string.strEventText),getArguments().getString("key"));
                GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getString(R.string.strSourceCategory), eventMap);
                showLoadingView();

                break;
            // Here the key is a category URL tag, as built by the quick search screen, and the
            // group is looked up in the local database by that tag.
            case "SERVICE_TYPE_DEFINED":
                searchManager   =   new PredefinedSearchManager(getActivity(),this);
                GKMasterCategoryGroup   group   =   new GKMasterCategoryGroup();
                group.setUrlTag(getArguments().getString("key"));
                ((SearchResultContainer)getActivity()).setActionBarTitle(getArguments().getString("key"));
                group.populateFromDbWithTag();
                PredefinedSearchManager predefinedSearchManager   =   (PredefinedSearchManager) searchManager;
                predefinedSearchManager.setGroup(group);
                predefinedSearchManager.sendRequest();
                showLoadingView();
                break;
            // Here the key is a suggestion id. The suggestion, its category item and that item's
            // group are loaded from the database in turn, and the search covers the group filtered
            // to that one item.
            case "SERVICE_TYPE":
                searchManager   =   new PredefinedSearchManager(getActivity(),this);
                SuggestionObject    suggestion =   new SuggestionObject();
                suggestion.setSuggestionType(SuggestionObject.SuggestionType.SERVICE_TYPE);
                suggestion.setId(getArguments().getString("key"));
                ((SearchResultContainer)getActivity()).setActionBarTitle(getArguments().getString("key"));
                suggestion.populateFromDb();
                GKMasterCategoryItem    categoryItem    =   new GKMasterCategoryItem();
                categoryItem.setId(suggestion.getId());
                categoryItem.populateFromDb();
                GKMasterCategoryGroup groupCategory    =   new GKMasterCategoryGroup();
                groupCategory.setId(categoryItem.getGroupID());
                groupCategory.populateFromDb();
                predefinedSearchManager   =   (PredefinedSearchManager) searchManager;
                predefinedSearchManager.setGroup(groupCategory);
                predefinedSearchManager.addFilter(groupCategory.getItemById(categoryItem.getId()));
                predefinedSearchManager.sendRequest();
                showLoadingView();
                break;
            // The promo search takes no key; the title comes from the shared promo object.
            case "PROMO_STORE":
                ((SearchResultContainer)getActivity()).setActionBarTitle(GKPromoObject.getInstance().getTitle());
                searchManager   =   new PromoStoreSearchManager(getActivity(),this);
                searchManager.sendRequest();
                showLoadingView();
                break;
            default:
                break;

        }
    }


    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }



    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode,
        int httpCode, Object Data, Object rawResponse) {
        hideLoadingView();


        try {

            // The response data is not read here. The first success creates the layout manager and
            // adapter and appends the total to the title, so "nails" with 42 records becomes
            // "nails(42)" and the count is added only once. Later successes, such as further
            // pages, only notify the adapter.
            if (adapter == null) {
                LinearLayoutManager llm =   new LinearLayoutManager(getActivity());
                resultList.setLayoutManager(llm);
                adapter =   new SearchResultListAdapter((AppCompatActivity) getActivity(), getScreenWidth(),this,this);
                resultList.setAdapter(adapter);
                ((SearchResultContainer)getActivity()).setActionBarTitle(((SearchResultContainer)getActivity()).getActionBarTitle() + "("+searchManager.getTotalNumberOfRecords()+")");
            } else  adapter.notifyDataSetChanged();


        } catch (Exception e){
            e.printStackTrace();
        }

    }



    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        hideLoadingView();
    }

    @Override
    public void onClick(String storeId) {
        // Null store ids are ignored.
        if (storeId != null){

            Log.e(TAG,"Store Id is "+storeId);

            Intent intent = new Intent(getActivity(),MerchantProfileContainer.class);
            // Opens the store profile, passing the id under store_id.
            intent.putExtra("store_id",storeId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemShown(int position) {
        // Asks for the next page once a shown row reaches half the number of cached stores. With
        // 20 stores, position 10 or later triggers it, and fetchNextPage is called for every row
        // shown at or past that point.
        if (StoreManager.getInstance().getStores().size() / 2 <= position){
            //loadmore
            searchManager.fetchNextPage();
        }
    }
}
