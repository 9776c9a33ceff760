/*
 * Shows the services and promotions of one store. It requests the store from the "store_id" extra
 * through StoreProfileRequestManager. On success it reads the store back from StoreManager's cache
 * and builds the pager: a promotions tab first, then one tab per service group in the store's
 * order. The same tab list gives both the adapter's pages and their titles. Error responses are
 * ignored, leaving the screen without tabs. startLoginActivity opens a cancellable login screen.
 */
package dna.com.quateto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.StoreProfileRequestManager;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import java.util.ArrayList;
import java.util.List;

import dna.com.quateto.adapters.MerchantServicesTabPagerAdapter;
import dna.com.quateto.widgets.SlidingTabLayout;

/**
 * The services and promotions of the store in the "store_id" extra: a promotions tab, then one tab
 * per service group. The store is fetched with its services before the tabs are built.
 */
public class MerchantServicesContainer extends GKBaseContainer implements OnDataListener {

    public static final String KEY_STORE_ID = "store_id";
    /**
     * Kept from the extra for the cache lookup when the response arrives.
     */
    private String storeId;

    /**
     * A tab: type 0 is the promotions tab, any other type a service group with its id.
     */
    public static class TabHolder {
        /**
         * 0 marks the promotions tab; this screen gives every service group type 1.
         */
        private final int type;
        /**
         * null for the promotions tab; the service group id otherwise.
         */
        private final String id;
        private final String title;

        public TabHolder(int type, String id, String title) {
            this.type = type;
            this.id = id;
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storeId = getIntent().getStringExtra(KEY_STORE_ID);
        StoreProfileRequestManager requestManager = new StoreProfileRequestManager(this, this);
        requestManager.setStoreId(storeId);
        // The tabs are built only in the success callback, so the pager stays empty until the
        // answer arrives.
        requestManager.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void startLoginActivity() {
        Intent intent = new Intent(this, BaseContainer.class);
        intent.putExtra(BaseContainer.KEY_CANCELLABLE, true);
        startActivity(intent);
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse) {
        // The Data argument is not read; the store is looked up in StoreManager's cache by
        // storeId.
        GkStoreObject store = StoreManager.getInstance().getCachedStoreById(storeId);
        getSupportActionBar().setTitle(store.getStoreName());
        final List<TabHolder> tabs = new ArrayList<>();
        // Promotions always sit at position 0, so a store with two service groups gets three tabs.
        tabs.add(new TabHolder(0, null, getString(R.string.strPromoMultipleMenu)));
        for (GKStoreServiceGroup group : store.getServiceGroups()) {
            tabs.add(new TabHolder(1, group.getServiceGroupId(), group.getGroupName()));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MerchantServicesTabPagerAdapter(getSupportFragmentManager(), this, tabs, store) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from the same list the adapter was given, so each title matches its
                // page by position.
                return tabs.get(position).title;
            }
        });
        SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.off_white));
        slidingTabs.setViewPager(pager);
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
    }
}
