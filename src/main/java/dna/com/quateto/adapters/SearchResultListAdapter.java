/*
 * Binds the shared StoreManager's store list to a RecyclerView of search results, one row per
 * store, or a single error row when the list is empty. The constructor resets and configures the
 * process-wide image loader. Each bind works out an Open/Closed label from today's operating
 * hours, fills in the name, address and services, and rebuilds a strip of rounded photo thumbnails
 * loaded through Cloudinary URLs. Row and profile-button taps go to the caller's store click
 * listener with the bound store id, the book button opens the merchant services screen, and
 * thumbnails open the photo viewer. The activity is held in a static field shared by every
 * instance and by the holders.
 */
package dna.com.quateto.adapters;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GkOperatingHours;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.PhotosContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.utils.CloudinaryHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SearchResultListAdapter extends RecyclerView.Adapter<SearchResultListAdapter.StoreViewHolder> {

    /**
     * Each photo path starts with this, then the store's merchant team id and a slash, to form the
     * item passed to the Cloudinary helper.
     */
    public static final String IMG_PREFIX = "prod/merchants/";
    /**
     * Static, so every adapter instance and each StoreViewHolder share the activity last passed to
     * a constructor; strings, colours, dimensions and intents used while binding all come from it.
     */
    private static AppCompatActivity context;
    private StoreManager storeManager;
    /**
     * Receives the id of the store whose row or profile button was tapped.
     */
    public interface OnStoreClickListner {
        void onClick(String storeId);
    }
    private onScrollListner onScrollListner;
    /**
     * Told the position of each row as it is bound, but only while the store list is non-empty.
     */
    public interface onScrollListner{
        public void onItemShown(int position);
    }
    /**
     * A negative width turns off thumbnail building in onBindViewHolder; -1 holds only until the
     * constructor stores the passed width.
     */
    int screenWidth = -1;
    private OnStoreClickListner storeClickListner;

    private CloudinaryHelper cloudinaryHelper;

    private ImageLoader imageLoader;
    private ImageLoaderConfiguration loaderConfiguration;

    public SearchResultListAdapter(AppCompatActivity context, int width, OnStoreClickListner onStoreClickListner, onScrollListner scrollListner) {
        this.storeClickListner = onStoreClickListner;
        this.context = context;
        storeManager = StoreManager.getInstance();
        screenWidth = width;
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is torn down first so that init below
        // applies this adapter's configuration rather than one set earlier; any exception from the
        // teardown is ignored.
        try {
            imageLoader.destroy();
        } catch (Exception e) {

        }
        onScrollListner = scrollListner;
        imageLoader.init(getImageLoaderConfig());
        cloudinaryHelper = CloudinaryHelper.getInstance(context);
    }

    /**
     * Shows a placeholder while loading and a not-available image on failure, and caps the disk
     * cache at 1000 files; the result is also kept in loaderConfiguration.
     */
    private ImageLoaderConfiguration getImageLoaderConfig() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(context.getResources().getDrawable(R.drawable.place_holder))
                .showImageOnFail(context.getResources().getDrawable(R.drawable.img_not_available_sq))
                .build();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileCount(1000)
                .defaultDisplayImageOptions(options)
                .build();
        return loaderConfiguration;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoreViewHolder holder;
        // An empty store list inflates the error layout instead of a result row; the holder is
        // built the same way for both.
        if (storeManager.getStores().size() > 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            holder = new StoreViewHolder(v, storeClickListner);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result_error, parent, false);
            holder = new StoreViewHolder(v, storeClickListner);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {

        // For an empty list the single error row is left unbound.
        if (storeManager.getStores().size() != 0) {
            if (onScrollListner != null) {
                onScrollListner.onItemShown(position);
            }
            final GkStoreObject storeObject = storeManager.getStores().get(position);
            holder.activity = context;
            holder.storeId = storeObject.getId();
            // Only entries for the current day change the label. For an open day the current time
            // must lie strictly between opening and closing, so with opening 36,000,000 and
            // closing 72,000,000 (10:00 and 20:00) a bind at 12:00 shows Open, while one at
            // exactly 10:00 or 20:00 shows Closed. A current-day entry marked not open shows
            // Closed.
            for (GkOperatingHours hour : storeObject.getOperatingHours()) {
                if (hour.isCurrentDay() && hour.isOpen()) {
                    final Date dateNow = new Date(System.currentTimeMillis());
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.US);
                    // Formatting with a date-only US format, which the Date parser reads in any
                    // locale, and parsing back drops the time of day, giving midnight today.
                    // Opening and closing hours are millisecond offsets from it, so 32,400,000
                    // means 09:00.
                    Date today = new Date(dateFormat.format(dateNow));
                    Date dateOpen = new Date(today.getTime() + hour.getOpeningHrs());
                    Date dateClose = new Date(today.getTime() + hour.getClosingHrs());
                    if (dateOpen.getTime() < dateNow.getTime() && dateNow.getTime() < dateClose.getTime()) {
                        holder.open.setText(context.getString(R.string.strOpen));
                        holder.open.setTextColor(context.getResources().getColor(R.color.green500));
                    } else {
                        holder.open.setText(context.getString(R.string.strClosed));
                        holder.open.setTextColor(context.getResources().getColor(R.color.colorPrimaryPink));
                    }

                } else {
                    if (hour.isCurrentDay() && !hour.isOpen()) {
                        holder.open.setText(context.getString(R.string.strClosed));
                        holder.open.setTextColor(context.getResources().getColor(R.color.colorPrimaryPink));
                    }
                }

            }

            // Area and region are joined with a comma and no space.
            holder.storeAddress.setText(storeObject.getStoreAddress().getArea() + "," + storeObject.getStoreAddress().getRegion());
            holder.storeName.setText(storeObject.getStoreName());
            holder.serviceCategory.setText(storeObject.getStoreServiceItems());
            // Holders are recycled, so thumbnails from the previously bound store are removed
            // before new ones are added.
            holder.photoContainer.removeAllViews();
            if (screenWidth < 0) {
                Log.d("Screen Width", "" + screenWidth);
            } else {
                // Photos come as one comma-separated string: "a.jpg,b.jpg" gives two thumbnails,
                // "a.jpg,,b.jpg" gives three with a placeholder in the middle, and an empty string
                // still splits into one blank entry, so it gives one placeholder tile.
                String photos[] = storeObject.getPhotos().split(",");
                Log.d("Number of Photos", "" + photos.length);
                int length = photos.length;
                for (int k = 0; k < length; k++) {
                    final RoundedImageView imageView = new RoundedImageView(context);
                    // Each tile is laid out as a thumbnailLarge square with a margin_safe gap on
                    // its right, while its minimum and maximum size come from the thumbnail
                    // dimension.
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, ((int) context.getResources().getDimension(R.dimen.margin_safe)), 0);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    params.width = (int) context.getResources().getDimension(R.dimen.thumbnailLarge);
                    params.height = (int) context.getResources().getDimension(R.dimen.thumbnailLarge);
                    imageView.setCornerRadius(context.getResources().getDimension(R.dimen.thumbnailRoundedCorner));
                    imageView.setMaxWidth((int) context.getResources().getDimension(R.dimen.thumbnail));
                    imageView.setMaxHeight((int) context.getResources().getDimension(R.dimen.thumbnail));
                    imageView.setMinimumWidth((int) context.getResources().getDimension(R.dimen.thumbnail));
                    imageView.setMinimumHeight((int) context.getResources().getDimension(R.dimen.thumbnail));
                    holder.photoContainer.addView(imageView, params);
                    // Tapping any thumbnail opens the photo viewer for the whole store, not for
                    // the tapped photo.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotosContainer.class);
                            intent.putExtra(PhotosContainer.KEY_STORE_ID, storeObject.getId());
                            context.startActivity(intent);
                        }
                    });

                    if (photos[k].trim().length() > 0) {
                        // The path passed to the helper is prefix, merchant team id, slash, then
                        // the photo entry, and the helper is asked for a scaled image of
                        // thumbnailLarge on both sides.
                        imageLoader.displayImage(cloudinaryHelper.getImageURLFromItem(IMG_PREFIX + storeObject.getMerchantTeamId() + "/" + photos[k],
                                (int) context.getResources().getDimension(R.dimen.thumbnailLarge),
                                (int) context.getResources().getDimension(R.dimen.thumbnailLarge),
                                CloudinaryHelper.CloudinaryCropModes.scale), imageView);
                    } else {
                        // Blank entries replace the viewer listener with a no-op, so placeholder
                        // tiles do nothing when tapped.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // do nothing
                            }
                        });
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.place_holder));

                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so that the error row is shown; otherwise there is
        // one row per store.
        return (storeManager.getStores().size() == 0 ? 1 : storeManager.getStores().size());
    }

    @Override
    public int getItemViewType(int position) {
        // The error row is a type of its own, so its holder is never reused for a store.
        return storeManager.getStores().size() == 0 ? 1 : 0;
    }

    /**
     * Looks up the result-row views once per inflated row; activity and storeId are set on each
     * bind and read by the click handlers.
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtEditorials;
        TextView txtOffers;
        TextView storeName;
        TextView storeAddress;
        TextView serviceCategory;
        TextView btnBook;
        TextView open;
        View view;
        TextView btnViewProfile;
        LinearLayout photoContainer;

        AppCompatActivity activity;
        String storeId;
        OnStoreClickListner storeClickListner;

        StoreViewHolder(View itemView, OnStoreClickListner onStoreClickListner) {
            super(itemView);
            // Any exception while finding or setting up views is printed, and the holder is kept
            // with whatever fields were set before it.
            try {
                this.view = itemView;
                itemView.setOnClickListener(this);
                this.storeClickListner = onStoreClickListner;

                // The editorial and offer labels are hidden but still take up their space, since
                // INVISIBLE is used rather than GONE.
                txtEditorials = ((TextView) itemView.findViewById(R.id.txtEditorial));
                txtEditorials.setVisibility(View.INVISIBLE);
                txtOffers = ((TextView) itemView.findViewById(R.id.txtOffers));
                txtOffers.setVisibility(View.INVISIBLE);
                open = ((TextView) itemView.findViewById(R.id.txtOpen));

                storeName = ((TextView) itemView.findViewById(R.id.txtStoreName));
                storeAddress = ((TextView) itemView.findViewById(R.id.txtAddressShort));
                serviceCategory = ((TextView) itemView.findViewById(R.id.txtServiceCategory));
                photoContainer = ((LinearLayout) itemView.findViewById(R.id.linLayThumbnailContainer));
                btnBook = (TextView) itemView.findViewById(R.id.btnBook);
                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records an analytics event keyed by the open-merchant-profile string
                        // before opening the merchant services screen; the strings come from the
                        // adapter's static context, while the intent uses the activity set at bind
                        // time.
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put(context.getString(R.string.strEventOpenMerchantProfile), context.getString(R.string.strActionClick));
                        GKMixpanel.getInstance(context).getMixpanel().trackMap(context.getString(R.string.strSourceMerchantProfile), eventMap);
                        Intent intent = new Intent(activity, MerchantServicesContainer.class);
                        intent.putExtra("store_id", storeId);

                        activity.startActivity(intent);
                    }
                });
                btnViewProfile = (TextView) itemView.findViewById(R.id.btnViewProfile);
                // The profile button shares the row's click handler, so both report the same store
                // id.
                btnViewProfile.setOnClickListener(this);

                // Stays null until onBindViewHolder assigns the store id.
                this.storeId = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // Forwards the store id from the latest bind, which is null for a holder that was
            // never bound.
            storeClickListner.onClick(storeId);
        }
    }
}
