/*
 * Hosts a search results screen. On first creation it clears StoreManager's stores and adds a
 * SearchResultFragment carrying the "type" and "key" extras as its arguments. A title set through
 * setActionBarTitle is shown in the action bar and kept for getActionBarTitle.
 */
package dna.com.quateto;

import android.os.Bundle;

import com.quateto.data.objects.StoreManager;

import dna.com.quateto.fragments.SearchResultFragment;

/**
 * Hosts SearchResultFragment with the "type" and "key" extras as its arguments. Each results screen
 * starts its search from an empty shared store list.
 */
public class SearchResultContainer extends GKBaseContainer {

    /**
     * The last title set; null until setActionBarTitle is called, and not saved across recreation.
     */
    private String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation. After a recreation the fragment manager restores the fragment,
        // and the store list is not cleared again.
        if (savedInstanceState == null) {
            StoreManager.getInstance().clearStores();
            SearchResultFragment fragment = new SearchResultFragment();
            Bundle arguments = new Bundle();
            arguments.putString("type", getIntent().getStringExtra("type"));
            arguments.putString("key", getIntent().getStringExtra("key"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public void setActionBarTitle(String title) {
        actionBarTitle = title;
        getSupportActionBar().setTitle(title);
    }
}
