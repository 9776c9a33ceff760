/*
 * Shows the photos of one store in a pager. The store is taken from StoreManager's cache by the id
 * in the extra named by KEY_STORE_ID. getImageLoader exposes the shared Universal Image Loader
 * instance.
 */
package dna.com.quateto;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateto.data.objects.StoreManager;

import dna.com.quateto.adapters.StorePhotosAdapter;

/**
 * A pager over the photos of the cached store whose id comes in the "refresh" extra.
 */
public class PhotosContainer extends GKBaseContainer {

    /**
     * The extra's name is "refresh", so callers must put the id under this constant rather than
     * "store_id".
     */
    public static final String KEY_STORE_ID = "refresh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new StorePhotosAdapter(getSupportFragmentManager(), this,
                StoreManager.getInstance().getCachedStoreById(getIntent().getStringExtra(KEY_STORE_ID))));
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }
}
