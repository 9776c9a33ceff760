/*
 * Pager adapter for a merchant profile that has one page, the store info fragment. That fragment
 * receives the store id in its arguments, the scroll listener, and the last offset stored through
 * setScrollY, so it opens at the same scroll position. setStoreObject affects only fragments
 * created afterwards.
 */
package dna.com.quateto.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.quateto.data.objects.GkStoreObject;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import dna.com.quateto.R;
import dna.com.quateto.fragments.FlexibleSpaceWithImageBaseFragment;
import dna.com.quateto.fragments.MerchantProfileInfoFragment;
import dna.com.quateto.widgets.interfaces.OnScrollStateChanged;

public class MerchantProfileFragmentPageAdapter extends CacheFragmentStatePagerAdapter {
    /**
     * Last known scroll offset, handed to each fragment as it is created.
     */
    int mScrollY;
    private GkStoreObject storeObject;
    private OnScrollStateChanged listner;
    private Context context;

    public MerchantProfileFragmentPageAdapter(FragmentManager fm, OnScrollStateChanged listner , Context context,GkStoreObject storeObject) {
        super(fm);
        this.storeObject = storeObject;
        this.listner = listner;
        this.context = context;
    }

    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    @Override
    protected Fragment createItem(int position) {
        FlexibleSpaceWithImageBaseFragment<ObservableScrollView> f = null;
        // Only position 0 is built. Any other position returns null, which getCount's value of 1
        // never asks for.
        switch (position) {
            case 0: {
                f = new MerchantProfileInfoFragment(storeObject);
                Bundle b = new Bundle();
                b.putString("store_id", storeObject.getId());
                f.setArguments(b);
                f.setParentScrollView(listner);
                f.setArguments(mScrollY);
                break;
            }
        }
        return f;
    }

    @Override
    public int getCount() {
        return 1;
    }

    public void setStoreObject(GkStoreObject storeObject){
        this.storeObject = storeObject;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is indexed by position, so the array needs at least getCount entries.
        String[] titles = context.getResources().getStringArray(R.array.merchant_profile_tabs);
        return titles[position];
    }
}
