/*
 * Shows one store's profile in a collapsing-header scroll view. The page has the store
 * description, photo thumbnails, a joined address, an open or closed badge for today with a weekly
 * hours table, a summary of services, lowest price and best promotion savings, and a map marker.
 * onCreateView sets up the map. onActivityCreated then restores the scroll offset, takes the store
 * from the constructor or from the StoreManager cache by the activity's store_id extra, and calls
 * initUI, which either shows the loading view or fills every section. onFullProfileFetched
 * re-reads the cached store and runs initUI again, so every filling step clears the views it adds.
 * Scroll offsets are passed on to the parent's listener, and the fragment's lifecycle callbacks
 * are passed on to the MapView.
 */
package dna.com.quateto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quateto.data.objects.GKAdditionalServicePromo;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkOperatingHours;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import dna.com.quateto.MerchantProfileContainer;
import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.PhotosContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.utils.CloudinaryHelper;
import dna.com.quateto.app.utils.OperatingHoursComparator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Lint flags fragments with non-default constructors, which this class has.
 */
@SuppressLint("ValidFragment")
public class MerchantProfileInfoFragment extends FlexibleSpaceWithImageBaseFragment<ObservableScrollView> {

    /**
     * Used both to read the hosting activity's intent extra and as the extra put on the intent
     * that opens MerchantServicesContainer.
     */
    public static final String KEY_STORE_ID = "store_id";
    /**
     * Null until onActivityCreated when the no-argument constructor was used. onFullProfileFetched
     * replaces it with the cached copy.
     */
    private GkStoreObject store;
    private TextView txtAbout;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Kept only so initMaps can pass the saved state to MapView.onCreate.
     */
    private Bundle onCreateBundle;
    private TextView txtAddress;
    private LinearLayout photoContainer;
    private CloudinaryHelper cloudinaryHelper;
    private LinearLayout sectionPhotos;
    /**
     * The three summary blocks filled by setSnapShotContiner. One of the last two is hidden
     * depending on whether a promotion was found.
     */
    private LinearLayout serviceInfoConatiner;
    private LinearLayout cheapestServiceInfoContainer;
    private LinearLayout promotionContainer;

    /**
     * Used when the system restores the page; the store is then read back by the screen's
     * store_id in onActivityCreated.
     */
    public MerchantProfileInfoFragment() {
    }

    /**
     * A store given here skips the cache lookup in onActivityCreated.
     */
    public MerchantProfileInfoFragment(GkStoreObject _store) {
        this.store = _store;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_merchant_profile_about_frag, container, false);
        // Must be assigned before initMaps, which reads it.
        onCreateBundle = savedInstanceState;
        // Builds the thumbnail URLs used in setPhotos.
        cloudinaryHelper = CloudinaryHelper.getInstance(getActivity());

        initMaps(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ObservableScrollView scrollView = (ObservableScrollView) getView().findViewById(R.id.scrollView);

        scrollView.setTouchInterceptionViewGroup((ViewGroup) getView().findViewById(R.id.fragment_root));

        Bundle args = getArguments();
        // The scroll view is moved to the saved offset only after its next layout pass, when it
        // has content to scroll into. The header is updated at once with the same offset.
        if (args != null && args.containsKey(ARG_SCROLL_Y)) {
            final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
            ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            });
            updateFlexibleSpace(scrollY, getView());
        } else {
            updateFlexibleSpace(0, getView());
        }

        scrollView.setScrollViewCallbacks(this);

        // Happens after a system restore. The cache may not hold the id either, in which case
        // initUI shows the loading view.
        if (store == null) {
            store = StoreManager.getInstance().getCachedStoreById(getActivity().getIntent().getStringExtra(KEY_STORE_ID));
        }
        initUI();
    }

    /**
     * Three outcomes. With no store or a blank URL tag, the loading view goes in masterContainer.
     * With at least one service group, every section is filled. With no service groups,
     * showLoadingView runs with whatever containerId is current.
     */
    private void initUI() {

        if (store == null || store.getUrlTag() == null || store.getUrlTag().trim().length() == 0) {
            // Sets the container id from the base class before showLoadingView runs.
            containerId = R.id.masterContainer;
            showLoadingView();
        } else
            if (store.getServiceGroups() != null && store.getServiceGroups().size() != 0) {
                containerId = R.id.contentContainer;
                setScrollView((ObservableScrollView) getView().findViewById(R.id.scrollView));
                txtAbout = ((TextView) getView().findViewById(R.id.expandable_text));
                txtAbout.setText(store.getStoreDesc());

                // Add all images into Photo Container.
                sectionPhotos = (LinearLayout) getView().findViewById(R.id.containerPhotos);
                // Photos is a comma-separated list of image names. Only a null value hides the
                // section; an empty string still reaches setPhotos.
                if (store.getPhotos() == null)
                    sectionPhotos.setVisibility(View.GONE);
                else {
                    photoContainer = (LinearLayout) getView().findViewById(R.id.linLayPhotos);
                    // Cleared first so a second initUI run does not add the thumbnails twice.
                    photoContainer.removeAllViews();
                    setPhotos();

                }


                // populating service address and information.
                txtAddress = (TextView) getView().findViewById(R.id.txtAddress);
                // Fields are joined with commas and no spaces, and a missing field is skipped with
                // its comma. The pin code comes last after " - ", giving for example
                // "unit,street,area,country - pin".
                StringBuilder stringBuilder = new StringBuilder();

                if (store.getStoreAddress().getUnitNumber() != null)
                    stringBuilder.append(store.getStoreAddress().getUnitNumber()).append(",");

                if (store.getStoreAddress().getStreetName() != null)
                    stringBuilder.append(store.getStoreAddress().getStreetName()).append(",");

                if (store.getStoreAddress().getArea() != null)
                    stringBuilder.append(store.getStoreAddress().getArea()).append(",");

                if (store.getStoreAddress().getCountry() != null)
                    stringBuilder.append(store.getStoreAddress().getCountry());

                if (store.getStoreAddress().getPinCode() != null)
                    stringBuilder.append(" - ").append(store.getStoreAddress().getPinCode());

                txtAddress.setText(stringBuilder.toString());
                setOperatingHrsInfomation();
                setSnapShotContiner();
            } else
                showLoadingView();
    }

    /**
     * Walks every service of every group once. It counts services and promotions, keeps the
     * cheapest service, and keeps the promotion with the largest estimated savings. It then shows
     * either the lowest-price block or the promotion block, and wires the Book button.
     */
    private void setSnapShotContiner() {

        int servicesCount = 0;
        GKStoreServices cheapestSerice = null;
        int promoCount = 0;
        GKServicePromotion cheapestServicePromotion=null;
        // Starts at zero and is replaced only on a strictly larger value. A promotion is chosen
        // only if its savings are above zero; otherwise cheapestServicePromotion stays null and
        // the promotion block is hidden.
        float maxSavings = 0.0F;
        for (GKStoreServiceGroup gkStoreServiceGroup : store.getServiceGroups()) {
            servicesCount += gkStoreServiceGroup.getStoreServices().size();
            for (GKStoreServices gkStoreServices : gkStoreServiceGroup.getStoreServices()) {
                // The first service of any group seeds the minimum. Later services replace it only
                // when strictly cheaper, so on a tie the earliest one stays.
                if (cheapestSerice == null)
                    cheapestSerice = gkStoreServices;
                else if (gkStoreServices.getPrice() < cheapestSerice.getPrice())
                    cheapestSerice = gkStoreServices;
                promoCount += gkStoreServices.getServicePromotions().size();
                for(GKServicePromotion gkServicePromotion:gkStoreServices.getServicePromotions()){
                    // The savings estimate starts from the service's own discount. A price of 80
                    // at 25% gives 20.
                    float totalSavings=(gkStoreServices.getPrice()*(gkServicePromotion.getDiscountPercentage()/100.0f));
                    for(GKAdditionalServicePromo adds:gkServicePromotion.getAdditionalServicePromos()){
                        // Runs before getService() on each additional promo, whose price is then
                        // read. A 10% extra on a 50 service adds 5, so the total in the running
                        // example becomes 25.
                        adds.populateAssociatedService();
                        totalSavings+= (adds.getDiscountPercentage()/100.0f)*(adds.getService().getPrice());
                    }
                    // Strict comparison, so on equal savings the first promotion found is kept.
                    if(maxSavings<totalSavings){
                        maxSavings=totalSavings;
                        cheapestServicePromotion=gkServicePromotion;
                    }
                }
            }
        }
        serviceInfoConatiner = (LinearLayout) getView().findViewById(R.id.basicServiceInfo);
        cheapestServiceInfoContainer = (LinearLayout) getView().findViewById(R.id.cheapServiceContainer);
        promotionContainer = (LinearLayout) getView().findViewById(R.id.promotionContainer);
        // With groups present but no services in any of them, the whole content container is
        // hidden.
        if (servicesCount == 0)
            getView().findViewById(R.id.contentContainer).setVisibility(View.GONE);
        else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(servicesCount).append(" ");
            // The plural text is used for more than one service. Zero never reaches here.
            if (servicesCount > 1)
                stringBuilder.append(getString(R.string.strServicesMultipleMenu));
            else
                stringBuilder.append(getString(R.string.strServicesSingleMenu));

            ((TextView)getView().findViewById(R.id.txtServiceCount)).setText(stringBuilder.toString());
            // With no promotion chosen, the promotion block is hidden and the lowest price shows
            // as "price currency".
            if (cheapestServicePromotion == null) {
                promotionContainer.setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.txtViewMenu)).setText(getString(R.string.strClickBelow));
                ((TextView) getView().findViewById(R.id.txtStartingFrom)).setText(getString(R.string.strStartingFrom));
                ((TextView) getView().findViewById(R.id.txtLowestServicePrice)).setText(cheapestSerice.getPrice() + " " + cheapestSerice.getCurrency());
            } else {
                // With a promotion chosen, the lowest-price block is hidden and its "starting
                // from" text moves into txtViewMenu. Savings are rounded with Math.round (24.5
                // becomes 25) and labelled with the cheapest service's currency.
                cheapestServiceInfoContainer.setVisibility(View.GONE);
                StringBuilder stringBuilderService = new StringBuilder();
                stringBuilderService.append(getString(R.string.strStartingFrom)).append(" ").append(cheapestSerice.getPrice()).append(" ").append(cheapestSerice.getCurrency());
                ((TextView) getView().findViewById(R.id.txtViewMenu)).setText(stringBuilderService.toString());

                StringBuilder stringBuilderPromo = new StringBuilder();
                stringBuilderPromo.append(promoCount).append(" ");
                // The singular text is used only for exactly one promotion.
                if(promoCount==1)
                    stringBuilderPromo.append(getString(R.string.strPromoSingleMenu));
                else
                    stringBuilderPromo.append(getString(R.string.strPromoMultipleMenu));

                ((TextView)getView().findViewById(R.id.txtPromoCount)).setText(stringBuilderPromo.toString());
                ((TextView) getView().findViewById(R.id.txtSavings)).setText(getString(R.string.strSaveUpto)+" "+  Math.round(maxSavings)+" "+cheapestSerice.getCurrency());

            }

            // Opens the services screen for this store, keyed by KEY_STORE_ID.
            getView().findViewById(R.id.btnBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MerchantServicesContainer.class);
                intent.putExtra(KEY_STORE_ID, store.getId());
                startActivity(intent);
            }
        });
        }
    }

    /**
     * MapView needs its host's lifecycle events forwarded. These four overrides pass on resume,
     * destroy, pause and low memory when the map view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Adds as many square rounded thumbnails as fit on one line, up to the number of photo names.
     * Each one opens the photo gallery, except empty names, which get a placeholder.
     */
    private void setPhotos() {

        int picture_width = (int) (getActivity().getResources().getDimension(R.dimen.thumbnail) + getActivity().getResources().getDimension(R.dimen.margin_safe));

        // Each slot takes a thumbnail plus one margin, and the row loses four margins of screen
        // width. For example, a 1080 screen, 200 thumbnail and 16 margin give 216 slots in 1016
        // width, so four fit.
        int available_width = (int) (getScreenWidth() - 4 * getActivity().getResources().getDimension(R.dimen.margin_safe));
        int max_images_number;
        // Show as many thumbnails as fit in the available width, but no more than there are photos.
        if (((available_width - available_width % picture_width) / picture_width) > store.getPhotos().trim().split("\\,").length) {
            max_images_number = store.getPhotos().split(",").length;
        } else
            max_images_number = (available_width - available_width % picture_width) / picture_width;
        // Zero when not even one slot fits the width.
        if (max_images_number == 0)
            return;
        // String.split drops trailing empty items but keeps inner ones. So "a,,b" yields an empty
        // middle name, and an empty string yields a single empty name.
        String images_array[] = store.getPhotos().split(",");

        for (int i = 0; i < max_images_number; i++) {
            RoundedImageView roundedImageView = new RoundedImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, (int) getActivity().getResources().getDimension(R.dimen.margin_safe), 0);
            layoutParams.width = (int) getActivity().getResources().getDimension(R.dimen.thumbnail);
            layoutParams.height = (int) getActivity().getResources().getDimension(R.dimen.thumbnail);
            roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            roundedImageView.setCornerRadius(getActivity().getResources().getDimension(R.dimen.thumbnailRoundedCorner));
            roundedImageView.setMaxWidth((int) getActivity().getResources().getDimension(R.dimen.thumbnail));
            roundedImageView.setMaxHeight((int) getActivity().getResources().getDimension(R.dimen.thumbnail));
            roundedImageView.setMinimumWidth((int) getActivity().getResources().getDimension(R.dimen.thumbnail));
            roundedImageView.setMinimumHeight((int) getActivity().getResources().getDimension(R.dimen.thumbnail));
            photoContainer.addView(roundedImageView, layoutParams);
            // Every thumbnail opens the gallery for this store.
            roundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PhotosContainer.class);
                    intent.putExtra(PhotosContainer.KEY_STORE_ID, store.getId());
                    startActivity(intent);
                }
            });
            // The image path is the merchant team id plus the photo name under the prod/merchants
            // folder. It is turned into a URL scaled to the thumbnail size and loaded by the host
            // activity's image loader, so the host must be MerchantProfileContainer.
            if (images_array[i].trim().length() > 0)
                ((MerchantProfileContainer) getActivity()).getImageLoader().displayImage(cloudinaryHelper.getImageURLFromItem("prod/merchants/" + store.getMerchantTeamId() + "/" + images_array[i], (int) getActivity().getResources().getDimension(R.dimen.thumbnail), (int) getActivity().getResources().getDimension(R.dimen.thumbnail), CloudinaryHelper.CloudinaryCropModes.scale), roundedImageView);
            else {
                // An empty name gets a do-nothing listener in place of the gallery one, so tapping
                // the placeholder does nothing.
                roundedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                roundedImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.place_holder));
            }

        }
    }

    /**
     * An empty hours list hides the section. Otherwise the badge is set from the entry for today,
     * and the list is sorted and drawn as table rows.
     */
    private void setOperatingHrsInfomation() {
        if (store.getOperatingHours().size() <= 0)
            getView().findViewById(R.id.containerOperatingHours).setVisibility(View.GONE);
        else {
            TextView txtOpenInfo = (TextView) getView().findViewById(R.id.txtOpenInfo);
            // The loop never breaks, so if several entries report the current day, the last one
            // decides the badge. If none does, the badge keeps the text from the layout.
            for (GkOperatingHours oprHrs : store.getOperatingHours()) {
                if (oprHrs.isCurrentDay() && oprHrs.isOpen()) {
                    Date todayDate = new Date(System.currentTimeMillis());
                    DateFormat df = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.US);
                    // Formatting today's date in a US format, which the Date parser reads in any
                    // locale, and parsing the text back drops the time of day, so this is today's
                    // local midnight. Opening and closing hours are millisecond
                    // offsets added to it: 9:00 is 32,400,000.
                    Date midNightDate = new Date(df.format(todayDate));
                    Date from = new Date(midNightDate.getTime() + oprHrs.getOpeningHrs());
                    Date to = new Date(midNightDate.getTime() + oprHrs.getClosingHrs());
                    // Both ends are strict, so the badge reads Closed at the exact opening time.
                    if (from.getTime() < todayDate.getTime() && todayDate.getTime() < to.getTime()) {
                        txtOpenInfo.setText(getActivity().getString(R.string.strOpen));
                        txtOpenInfo.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rounded_corner_lable_green_2));
                        txtOpenInfo.setTextColor(getActivity().getResources().getColor(R.color.white));
                    } else {
                        txtOpenInfo.setText(getActivity().getString(R.string.strClosed));
                        txtOpenInfo.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rounded_corner_lable_red_2));
                        txtOpenInfo.setTextColor(getActivity().getResources().getColor(R.color.white));
                    }
                } else if (oprHrs.isCurrentDay() && !oprHrs.isOpen()) {
                    txtOpenInfo.setText(getActivity().getString(R.string.strClosed));
                    txtOpenInfo.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rounded_corner_lable_red_2));
                    txtOpenInfo.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
            }

            TableLayout tableLayout = (TableLayout) getView().findViewById(R.id.tableOprHrInfo);
            // Cleared so a second run does not add the rows twice.
            tableLayout.removeAllViews();
            TableLayout.LayoutParams table_row_layout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Sorts the store's own list in place, in the order OperatingHoursComparator defines.
            Collections.sort(store.getOperatingHours(), new OperatingHoursComparator());
            for (GkOperatingHours itemOperatingHours : store.getOperatingHours()) {
                TableRow row = getOperatingHoursUIRow(itemOperatingHours);
                tableLayout.addView(row, table_row_layout);
            }
        }
    }


    /**
     * Builds one row with a day label and the hours text. The label gets a highlight background
     * when the entry is for today.
     */
    private TableRow getOperatingHoursUIRow(GkOperatingHours itemOperatingHours) {
        boolean isToday = itemOperatingHours.isCurrentDay();
        TableRow tableRow = new TableRow(getView().getContext());
        tableRow.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) getActivity().getResources().getDimension(R.dimen.margin_safe);
        tableRow.setPadding(padding, padding / 2, padding, padding / 2);
        TextView txtDay = (TextView) getActivity().getLayoutInflater().inflate(R.layout.view_text_day, null);
        TextView txtOperatingHrs = (TextView) getActivity().getLayoutInflater().inflate(R.layout.view_text_operarting_time, null);
        TableRow.LayoutParams layoutParams_label = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams layoutParams_value = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the hours column take the remaining row width.
        layoutParams_value.weight = 1;
        layoutParams_value.leftMargin = padding;
        if (itemOperatingHours.isOpen()) {
            Date todayDate = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String dt = simpleDateFormat.format(todayDate);
            try {
                // Parsing the date-only text drops the time, giving local midnight to which the
                // millisecond offsets are added.
                Date midNightDate = simpleDateFormat.parse(dt);
                Date from = new Date(midNightDate.getTime() + itemOperatingHours.getOpeningHrs());
                Date to = new Date(midNightDate.getTime() + itemOperatingHours.getClosingHrs());
                StringBuilder txtTimings = new StringBuilder();
                // A 12-hour clock with an AM/PM marker. Offsets 32,400,000 and 64,800,000 format
                // as "09:00 AM to 06:00 PM".
                SimpleDateFormat simpleDateFormatTimings = new SimpleDateFormat("hh:mm aaa");
                txtTimings.append(simpleDateFormatTimings.format(from)).append(" to ").append(simpleDateFormatTimings.format(to));
                txtOperatingHrs.setText(txtTimings.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing or formatting leaves the no-information text in place
                // of the hours.
                txtOperatingHrs.setText(getString(R.string.strNoInfoAvailable));
            }

        } else {
            txtOperatingHrs.setText(getString(R.string.strClosed));
        }

        if (isToday) {
            txtDay.setBackground(getResources().getDrawable(R.drawable.shape_rounded_corner_lable_lemon_5));
        }

        // Maps the day value to its short label. Any other value keeps the label text from the
        // layout.
        switch (itemOperatingHours.getDay()) {
            case Monday:
                txtDay.setText(getString(R.string.strMon));
                break;
            case Tuesday:
                txtDay.setText(getString(R.string.strTue));
                break;
            case Wednesday:
                txtDay.setText(getString(R.string.strWed));
                break;
            case Thursday:
                txtDay.setText(getString(R.string.strThur));
                break;
            case Friday:
                txtDay.setText(getString(R.string.strFriday));
                break;
            case Saturday:
                txtDay.setText(getString(R.string.strSat));
                break;
            case Sunday:
                txtDay.setText(getString(R.string.strSun));
                break;
            case Public_Holiday:
                txtDay.setText(getString(R.string.strPH));
                // Append the public holiday notice to the timings.
                if (itemOperatingHours.isOpen())
                    txtOperatingHrs.setText(txtOperatingHrs.getText() + " " + getString(R.string.strCheckForPH));
                break;
            default:
                break;
        }
        tableRow.addView(txtDay, layoutParams_label);
        tableRow.addView(txtOperatingHrs, layoutParams_value);
        return tableRow;
    }


    /**
     * Scrolls the scrollable to the offset, then passes the same offset to the parent listener.
     */
    @Override
    public void updateFlexibleSpace(int scrollY) {
        Scrollable s = getScrollable();
        s.scrollVerticallyTo(scrollY);

        updateFlexibleSpace(scrollY, getView());
    }

    /**
     * MapView.onCreate has to receive the saved state before the map is used. Once the map has
     * loaded, the camera moves to zoom level 16 on the store's address coordinates and a fixed
     * marker titled with the store name is added. The store is read when that callback runs, not
     * when it is registered.
     */
    private void initMaps(View view) {

        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.onCreate(onCreateBundle);
        // Gets to GoogleMap from the MapView and does initialization stuff
        map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                try {
                    // Initializes the Maps SDK so CameraUpdateFactory can be used. A failure here
                    // is printed and the camera move is still tried.
                    MapsInitializer.initialize(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(store.getStoreAddress().getLongitude(), store.getStoreAddress().getLatitude()), 16);
                map.animateCamera(cameraUpdate);
                map.addMarker(new MarkerOptions().position(new LatLng(store.getStoreAddress().getLongitude(), store.getStoreAddress().getLatitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)).draggable(false).title(store.getStoreName()));
            }
        });
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View container) {
        ObservableScrollView sView
                = (ObservableScrollView) container.findViewById(R.id.scrollView);

        // Does nothing when no parent listener is set.
        if (parentScrollListner!=null)
            parentScrollListner.onScrollChanged(scrollY,sView);

    }

    @Override
    protected void setFragmentTag(String tag_name) {

        // The tag is always the simple class name; the argument is ignored.
        this.TAG = this.getClass().getSimpleName();
    }

    @Override
    protected void setContentContainerId() {

        // Default target container; initUI changes it on each run.
        containerId = R.id.contentContainer;
    }

    /**
     * Called once the full profile is cached. It hides the loading view, takes the cached copy by
     * the current store's id and rebuilds the page. Any exception, including one from a still-null
     * store, is printed and swallowed, leaving the loading view hidden.
     */
    public void onFullProfileFetched() {
        try {
            hideLoadingView();
            this.store = StoreManager.getInstance().getCachedStoreById(store.getId());
            initUI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
