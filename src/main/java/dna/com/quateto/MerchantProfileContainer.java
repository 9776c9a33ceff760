/*
 * Shows one store's profile screen. onCreate reads a store id from the launching intent, sends a
 * profile request, and swaps the content container's children for a loading layout.
 * onSuccessResponse restores those children, reloads the store from the shared StoreManager cache,
 * and builds the tab pager, header text and cover image. Scrolling in the current tab's scrollable
 * drives translateTab, which slides and fades the cover, overlay, info block and tab strip, while
 * propagateScroll copies the clamped offset to the other tabs. The loading fields are shared by
 * showLoadingView and hideLoadingView, and hideLoadingView only restores what showLoadingView
 * saved.
 */
package dna.com.quateto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.StoreProfileRequestManager;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dna.com.quateto.adapters.MerchantProfileFragmentPageAdapter;
import dna.com.quateto.app.utils.CloudinaryHelper;
import dna.com.quateto.fragments.FlexibleSpaceWithImageBaseFragment;
import dna.com.quateto.fragments.MerchantProfileInfoFragment;
import dna.com.quateto.widgets.SlidingTabLayout;
import dna.com.quateto.widgets.interfaces.OnScrollStateChanged;

import java.util.ArrayList;

/**
 * The activity registers itself as the data listener of the request manager and is passed twice to
 * the page adapter, so profile callbacks and scroll events from the pages both come back here.
 */
public class MerchantProfileContainer extends GKBaseContainer implements OnScrollStateChanged, OnDataListener {

    /**
     * Intent extra holding the store id; without it parseIntent does nothing, so no request is
     * sent and initUI is never reached.
     */
    public static final String KEY_STORE_ID = "store_id";
    /**
     * Upper bound added to the title scale, so the computed scale stays between 1 and 1.3.
     */
    protected final static float MAX_TEXT_SCALE_DELTA = 0.3f;
    private int mTabHeight;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mPager;
    private MerchantProfileFragmentPageAdapter mPagerAdapter;
    /**
     * Cover height in pixels, filled in initUI and used to clamp scroll offsets in
     * onScrollChanged, translateTab and propagateScroll.
     */
    private int mFlexibleSpaceHeight;
    private GkStoreObject storeObject;
    private StoreManager storeManager;
    private ImageLoaderConfiguration loaderConfiguration;
    private ImageLoader imageLoader;
    private CloudinaryHelper cloudinaryHelper;
    private StoreProfileRequestManager requestManager;
    private String storeId;

    //Loading Related Fields
    private boolean loadingVisible;
    private boolean loadingViewCancellable;
    /**
     * View whose children are swapped for the loading layout; defaults to contentContainer and is
     * replaced only by a positive id passed to showLoadingView.
     */
    private int containerId;
    /**
     * Children saved by showLoadingView, with their visibility and layout params, so
     * hideLoadingView can put them back in the same order.
     */
    private ArrayList<ViewHolders> childViewList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_profile);

        // The shared loader is destroyed and then initialised again, so this screen's placeholder,
        // failure image and disk cache limit replace any earlier configuration; any exception from
        // destroy is ignored.
        imageLoader = ImageLoader.getInstance();
        try {
            imageLoader.destroy();
        } catch (Exception e) {

        }
        imageLoader.init(getImageLoaderConfig());

        // This activity is given to the request manager as both context and listener, so
        // onSuccessResponse and onErrorResponse receive the result.
        requestManager = new StoreProfileRequestManager(this, this);
        storeManager = StoreManager.getInstance();
        cloudinaryHelper = CloudinaryHelper.getInstance(this);

        // containerId is set before parseIntent, because showLoadingView(-1, ...) keeps the
        // current value instead of replacing it.
        containerId = R.id.contentContainer;
        parseIntent(getIntent());


    }

    /**
     * Sends the profile request, reads whatever the cache holds for the id at this point, then
     * covers the content with the loading layout.
     */
    private void parseIntent(Intent intent) {
        if (intent.hasExtra(KEY_STORE_ID)) {
            storeId = intent.getExtras().getString(KEY_STORE_ID);
            requestManager.setStoreId(storeId);
            requestManager.sendRequest();
            storeObject = storeManager.getCachedStoreById(storeId);
            showLoadingView();
        }
    }

    /**
     * Builds the pager, header texts, tab strip and cover from storeObject, so it depends on the
     * cache having an entry for storeId when it runs.
     */
    private void initUI() {
        mPagerAdapter = new MerchantProfileFragmentPageAdapter(getSupportFragmentManager(), this, this, storeObject);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);

        mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.coverImageHeight);
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

        ((TextView) findViewById(R.id.title)).setText(storeObject.getStoreName());
        ((TextView) findViewById(R.id.txtAddressShort)).setText(storeObject.getStoreAddress().getStreetName() + "," + storeObject.getStoreAddress().getArea());
        TextView txtRaing = ((TextView) findViewById(R.id.txtRating));
        txtRaing.setVisibility(View.VISIBLE);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.off_white));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mPager);

        // Runs once the tab strip has been laid out, so overlay.getHeight() in translateTab is
        // real. Scroll 0 puts the strip under the cover; for example, a 240 px cover and 48 px
        // tabs give a translation of 192.
        ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
            @Override
            public void run() {
                translateTab(0, false);
            }
        });

        ImageView imgCover = (ImageView) findViewById(R.id.imgCover);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Photos are a comma-separated list and only the first entry is used. Its URL is built
        // from the merchant team id and sized to screen width by cover height.
        if (storeObject.getPhotos() != null && storeObject.getPhotos().split(",").length > 0) {
            imageLoader.displayImage(
                    cloudinaryHelper.getImageURLFromItem("prod/merchants/" + storeObject.getMerchantTeamId() + "/" + storeObject.getPhotos().split(",")[0],
                            getScreenWidth(),
                            (int) getResources().getDimension(R.dimen.coverImageHeight), CloudinaryHelper.CloudinaryCropModes.scale), imgCover
            );
        } else {
            imgCover.setImageResource(R.drawable.img_not_available_rect);
        }
        // Darkens the cover with black at alpha 190 of 255, whether it shows the photo or the
        // fallback image.
        imgCover.setColorFilter(Color.argb(190, 0, 0, 0));
    }

    protected int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Builds the loader configuration and keeps it in loaderConfiguration. Every image shows a
     * placeholder while loading and the not-available image when loading fails.
     */
    private ImageLoaderConfiguration getImageLoaderConfig() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(getResources().getDrawable(R.drawable.place_holder))
                .showImageOnFail(getResources().getDrawable(R.drawable.img_not_available_rect))
                .build();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(1000)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        return loaderConfiguration;

    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_merchant_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is reported as handled without doing anything; other items go to the
        // superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, Scrollable scrollTarget) {
        // Only the page currently shown in the pager is considered, and the method returns early
        // if it has no fragment, view or scrollable yet.
        FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if (f == null) {
            return;
        }
        View view = f.getView();
        if (view == null) {
            return;
        }
        Scrollable sv = f.getScrollView();
        if (sv == null) {
            return;
        }
        // Events from the scrollables of other pages are ignored, so only the visible page moves
        // the header.
        if (sv == scrollTarget) {
            // Clamps the offset to the distance the header can collapse. With a 240 px cover, 56
            // px action bar and 48 px tabs, the limit is 136, so a scrollY of 300 becomes 136.
            int adjustedScrollY = Math.min(scrollY, mFlexibleSpaceHeight - getActionBarSize() - mTabHeight);

            translateTab(adjustedScrollY, false);
            propagateScroll(adjustedScrollY);
        }
    }


    /**
     * Positions the header for a scroll offset; heights are re-read on every call and the views
     * are found by id each time.
     */
    private void translateTab(int scrollY, boolean animated) {
        // Heights are taken from R.dimen
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.coverImageHeight);

        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

        View imgCover = findViewById(R.id.imgCover);


        View overlay = findViewById(R.id.overlay);

        RelativeLayout relLayMerchatInfo = ((RelativeLayout) findViewById(R.id.relLayMerchantInfo));

        TextView textView = (TextView) findViewById(R.id.title);

        float flexibileAnimatableHeight = (flexibleSpaceImageHeight - getActionBarSize() - tabHeight);
        // Negative bound for the upward move. With actionBar+tabs = 104 and an overlay 240 px
        // high, the cover, overlay and info block move between -136 and 0.
        int maxOverlayTranslationY = getActionBarSize() + tabHeight - overlay.getHeight();


        ViewHelper.setTranslationY(overlay, ScrollUtils.getFloat(-scrollY, maxOverlayTranslationY, 0));
        ViewHelper.setTranslationY(relLayMerchatInfo, ScrollUtils.getFloat(-scrollY, maxOverlayTranslationY, 0));
        ViewHelper.setTranslationY(imgCover, ScrollUtils.getFloat(-scrollY, maxOverlayTranslationY, 0));

        // The overlay fades in as the info block fades out over the animatable height. At scrollY
        // 68 of 136, both alphas are 0.5.
        ViewHelper.setAlpha(overlay, ScrollUtils.getFloat((float) scrollY / (flexibileAnimatableHeight), 0, 1));
        ViewHelper.setAlpha(relLayMerchatInfo, 1 - ScrollUtils.getFloat((float) scrollY / (flexibileAnimatableHeight), 0, 1));


        float scale = 1 + ScrollUtils.getFloat((flexibileAnimatableHeight - scrollY - getActionBarSize() - tabHeight) / (flexibileAnimatableHeight), 0, MAX_TEXT_SCALE_DELTA);
        // The pivot is set at the title's leading edge and its top, so any scaling keeps that
        // corner in place.
        setPivotXToTitle(textView);
        ViewHelper.setPivotY(textView, 0);

        int maxTitleTranslationY = flexibleSpaceImageHeight - tabHeight - getActionBarSize();
        int titleTranslationY = maxTitleTranslationY - scrollY;


        // Cancels a running strip animation first, so it cannot overwrite the position set below.
        ViewPropertyAnimator.animate(mSlidingTabLayout).cancel();
        // The strip sits at coverHeight - tabHeight minus the scroll, clamped to [0, coverHeight -
        // tabHeight]. With 240 and 48, scroll 0 gives 192 and scroll 136 gives 56.
        float tabsTranslationY = ScrollUtils.getFloat(-scrollY + mFlexibleSpaceHeight - mTabHeight, 0, mFlexibleSpaceHeight - mTabHeight);
        if (animated) {
            ViewPropertyAnimator.animate(mSlidingTabLayout)
                    .translationY(tabsTranslationY)
                    .setDuration(200)
                    .start();
        } else {
            ViewHelper.setTranslationY(mSlidingTabLayout, tabsTranslationY);
        }
    }


    /**
     * getLayoutDirection exists only from API 17, so older devices always use pivot 0.
     * Right-to-left layouts put the pivot at the content width.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setPivotXToTitle(View view) {
        TextView mTitleView = ((TextView) view.findViewById(R.id.title));
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ViewHelper.setPivotX(mTitleView, findViewById(android.R.id.content).getWidth());
        } else {
            ViewHelper.setPivotX(mTitleView, 0);
        }
    }

    /**
     * Stores the offset in the adapter for pages created later, then pushes it to every existing
     * page except the current one, skipping pages with no fragment or view.
     */
    private void propagateScroll(int scrollY) {
        // Set scrollY for the fragments that are not created yet
        mPagerAdapter.setScrollY(scrollY);

        // Set scrollY for the active fragments
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {

            if (i == mPager.getCurrentItem()) {
                // Skip current item
                continue;
            }

            // Set scrollY for the fragments that are created
            FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(i);
            if (f == null) {
                continue;
            }

            View view = f.getView();
            if (view == null) {
                continue;
            }
            f.setScrollY(f.getScrollView(), scrollY, mFlexibleSpaceHeight);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels, returning -1 when it cannot be
     * resolved; it is called on every scroll update.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }

    protected int getScreenHeight() {
        // Height of the content root, which is 0 until the layout pass has run.
        return findViewById(android.R.id.content).getHeight();
    }

    /**
     * Restores the hidden children, then re-reads the store from the cache. If the pager was
     * already set up, initUI rebuilds it and the current page is told the full profile arrived; a
     * page of another type throws, and that exception is printed and ignored.
     */
    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse) {
        try {
            hideLoadingView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        storeObject = storeManager.getCachedStoreById(storeId);
        if (mPagerAdapter != null && mPager != null) {
            initUI();
            try {
                ((MerchantProfileInfoFragment) mPagerAdapter.getItemAt(mPager.getCurrentItem())).onFullProfileFetched();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initUI();
        }
    }

    /**
     * The loading view stays shown, saying that the request failed.
     */
    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        ((TextView) findViewById(R.id.txtLoading)).setText(R.string.strRequestFailed);
    }

    //Loading Related Methods
    public void showLoadingView() {
        // -1 keeps the current containerId and the view is marked not cancellable; the default
        // loading text is shown.
        showLoadingView(-1, false, getString(R.string.strLoadingText));
    }

    /**
     * Saves each non-null child of the container with its visibility and layout params, removes
     * them all, and adds the inflated loading layout. The container's own LayoutParams object is
     * set to MATCH_PARENT in place and also used for the loading view.
     */
    protected void showLoadingView(int containerID, Boolean loadingViewCancellable, String loadingText) {
        childViewList = new ArrayList<ViewHolders>();
        if (containerID > 0) {
            containerId = containerID;
        }
        this.loadingViewCancellable = loadingViewCancellable;
        // Inflated without a parent, so the loading view takes the params given to addView below.
        View loadingLayout = getLayoutInflater().inflate(R.layout.component_loading, null);
        ViewGroup container = (ViewGroup) findViewById(containerId);
        int childCount = container.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = container.getChildAt(i);

            ViewHolders viewHolders = new ViewHolders();
            viewHolders.view = childView;
            if (childView != null) {
                Log.d(getClass().getSimpleName(), "Child View at index " + i + " is instance of" + childView.getClass().getSimpleName());
            } else {
                Log.d(getClass().getSimpleName(), "Child View at index " + i + " is NULL");
            }
            if (childView != null) {
                viewHolders.visibiltiyState = childView.getVisibility();
                viewHolders.layoutParams = childView.getLayoutParams();
                childViewList.add(viewHolders);
            }

        }
        container.removeAllViews();
        // The text is set only when one is given and the inflated layout contains txtLoading.
        if (loadingText != null) {
            if (loadingLayout.findViewById(R.id.txtLoading) != null) {
                ((TextView) loadingLayout.findViewById(R.id.txtLoading)).setText(loadingText);
            }
        }
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        container.addView(loadingLayout, layoutParams);
        loadingVisible = true;
    }

    /**
     * Returns false and changes nothing if the loading view is not shown, so a second call is
     * harmless. Otherwise it puts back the saved children in their saved order, with their saved
     * visibility and params, then empties the list.
     */
    protected boolean hideLoadingView() {
        if (loadingVisible) {
            ViewGroup container = (ViewGroup) findViewById(containerId);
            container.removeAllViews();
            loadingVisible = false;
            loadingViewCancellable = true;
            for (ViewHolders h : childViewList) {
                h.view.setVisibility(h.visibiltiyState);
                container.addView(h.view, h.layoutParams);
            }
            childViewList.clear();
            return true;
        }
        return false;
    }

    /**
     * One saved child of the loading container, with the state needed to add it back unchanged.
     */
    private class ViewHolders {
        View view;
        int visibiltiyState;
        ViewGroup.LayoutParams layoutParams;

    }
}
