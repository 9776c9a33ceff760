/*
 * Pages through a store's photos, one fragment per comma-separated entry in the store's photo
 * string, each given that photo name and the store id as arguments.
 */
package dna.com.quateto.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.valtavo.fragments.BaseViewFragment;
import com.quateto.data.objects.GkStoreObject;

import dna.com.quateto.fragments.ShowStorePhotosFragment;

public class StorePhotosAdapter extends FragmentStatePagerAdapter {

    FragmentManager manager;
    AppCompatActivity context;
    GkStoreObject storeObject;

    public StorePhotosAdapter(FragmentManager fm, AppCompatActivity context, GkStoreObject storeObject) {
        super(fm);
        this.manager = fm;
        this.context = context;
        this.storeObject = storeObject;
    }

    @Override
    public Fragment getItem(int position) {
        BaseViewFragment fragment = new ShowStorePhotosFragment();
        Bundle bundle = new Bundle();
        // The position indexes the same split that getCount uses, so for "p1.jpg,p2.jpg" position
        // 1 gets "p2.jpg"; the string is split again on every call.
        bundle.putString("photo_id", storeObject.getPhotos().split(",")[position]);
        bundle.putString("store_id", storeObject.getId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        String[] photos = storeObject.getPhotos().split(",");
        // An empty photo string splits into one blank entry, so a blank first entry means there
        // are no pages at all.
        if (photos[0].trim().length() == 0) {
            return 0;
        } else {
            return photos.length;
        }
    }
}
