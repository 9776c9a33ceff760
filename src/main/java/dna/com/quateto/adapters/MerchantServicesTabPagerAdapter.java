/*
 * Builds one tab fragment per TabHolder entry. Each entry becomes a promotions fragment or a
 * service-group fragment, which receives the store id and, for a service group, the group id as
 * arguments. The tab count follows the size of the list held by reference.
 */
package dna.com.quateto.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.quateto.data.objects.GkStoreObject;

import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.fragments.GKBaseFragment;
import dna.com.quateto.fragments.MerchantPromoFragment;
import dna.com.quateto.fragments.MerchantServicesFragment;

import java.util.List;

public class MerchantServicesTabPagerAdapter  extends FragmentStatePagerAdapter {

    FragmentManager manager;
    private List<MerchantServicesContainer.TabHolder> data;
    AppCompatActivity context;

    GkStoreObject storeObject;

    public MerchantServicesTabPagerAdapter(FragmentManager fm, AppCompatActivity context, List<MerchantServicesContainer.TabHolder> data,GkStoreObject storeObject) {
        super(fm);
        this.manager = fm;
        this.context = context;
        this.data = data;
        this.storeObject = storeObject;
    }


    @Override
    public Fragment getItem(int position) {
        GKBaseFragment fragment = null;
        Bundle b = new Bundle();
        // Tab type 0 is the promotions tab, others are service groups
        if (  data.get(position).getType() == 0 ){
            fragment = new MerchantPromoFragment();
            b.putString("store_id", storeObject.getId());
        }else{
            fragment = new MerchantServicesFragment();
            b.putString("service_group_id",data.get(position).getId());
            b.putString("store_id",storeObject.getId());
        }
        // Passing ids as arguments rather than fields lets them survive when the state pager
        // recreates the fragment.
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getCount() {
        return data.size();
    }

}
