/*
 * Shows a booking summary before the user picks a date: store name and address, the chosen service
 * or promotion, its price, any coupon discount and the net bill. onActivityCreated finds the store
 * in the StoreManager cache, turns the type argument into an item type, and finds the chosen
 * service, or the promotion together with its owning service, by id before calling populateUI. The
 * promo and Book buttons move to the claim-promo and date-selection screens, passing on this
 * fragment's arguments bundle. The data listener methods do nothing here.
 */
package dna.com.quateto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKAdditionalServicePromo;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.R;

import java.util.HashMap;
import java.util.Map;

public class UserBookingPreConfrimationFragment extends GKBaseFragment implements View.OnClickListener,OnDataListener{
    private GkStoreObject store;
    /**
     * SERVICE or PROMO, decoded from the int under KEY_TYPE.
     */
    private MerchantServicesInfoFragment.ItemType type;
    private GKServicePromotion promo;
    /**
     * For a promotion, the service that owns it; its price is the base the promotion discounts.
     */
    private GKStoreServices service;
    /**
     * The three coupon fields are filled from the arguments in populateUI, only when an offer code
     * id is present.
     */
    private float couponCredits;
    private String couponTxnId;
    private   String couponType;
    public static final String KEY_STORE_ID="storeId";
    /**
     * Its meaning follows the type: an offer id for a promotion, a store service id for a service.
     */
    public static final String KEY_ID="service_id";
    /**
     * 0 means a service and 1 means a promotion.
     */
    public static final String KEY_TYPE="type";
    public static final String  KEY_OFFER_CREDITS="credits";
    public static final String  KEY_OFFER_CODE_ID="offer_code_id";
    public static final String  KEY_OFFER_CODE_TYPE="code_type";
    @Override
    protected void setFragmentTag(String tag_name) {
        TAG = UserBookingPreConfrimationFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.lay_pre_booking_conf,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        if (args == null)
            throw new NullPointerException("arguments cannot be null");
        // The store must already be cached, because the lookups and the whole screen read it.
        store = StoreManager.getInstance().getCachedStoreById(args.getString(KEY_STORE_ID));

        switch (args.getInt(KEY_TYPE))
        {
            case 0: type = MerchantServicesInfoFragment.ItemType.SERVICE;
                break;

            case 1: type = MerchantServicesInfoFragment.ItemType.PROMO;
                break;
        }

        String id = args.getString(KEY_ID);
        switch (type)
        {
            case PROMO:
                for (GKStoreServiceGroup group: store.getServiceGroups())
                {
                    for (GKStoreServices s: group.getStoreServices())
                    {
                        for (GKServicePromotion p: s.getServicePromotions())
                        {
                            // The last matching promotion across all services is kept, along with
                            // the service that holds it.
                            if(p.getOfferId().equals(id))
                            {
                                promo = p;
                                service = s;
                            }
                        }

                    }
                }
                break;
            case SERVICE:
                for (GKStoreServiceGroup group: store.getServiceGroups())
                {
                    for (GKStoreServices s: group.getStoreServices())
                    {
                        if(s.getStoreServiceId().equals(id))
                        {
                            service = s;
                        }
                    }
                }
                break;
        }

        // getView() is set because onActivityCreated runs after onCreateView.
        populateUI(getView());
    }

    @Override
    protected void setContentContainerId() {
        containerId=R.id.contentContainer;
    }

    private void populateUI(final View v)
    {
        TextView txtStoreName = (TextView)v.findViewById(R.id.txtStoreName);
        txtStoreName.setText(store.getStoreName());

        TextView txtStoreAddress = (TextView)v.findViewById(R.id.txtAddress);

        // Null address parts are skipped. For parts U, S, A, C and P the text is "U,S,A,C - P",
        // and with the area null it is "U,S,C - P".
        StringBuilder address = new StringBuilder();
        if(store.getStoreAddress().getUnitNumber()!=null)
            address.append(store.getStoreAddress().getUnitNumber()+",");

        if(store.getStoreAddress().getStreetName()!=null)
            address.append(store.getStoreAddress().getStreetName()+",");

        if(store.getStoreAddress().getArea()!=null)
            address.append(store.getStoreAddress().getArea()+",");

        if(store.getStoreAddress().getCountry()!=null)
            address.append(store.getStoreAddress().getCountry());

        if(store.getStoreAddress().getPinCode()!=null)
            address.append(" - "+store.getStoreAddress().getPinCode());

        txtStoreAddress.setText(address.toString());
            if(promo==null)
            {
                TextView txtServiceName = (TextView)v.findViewById(R.id.txtItemName);
                txtServiceName.setText(service.getServiceName());

                TextView txtServiceDesc = (TextView)v.findViewById(R.id.txtItemDesc);
                txtServiceDesc.setText(getString(R.string.strNotAvailable));

                TextView itemType = (TextView)v.findViewById(R.id.itemType);
                itemType.setText("Service");
            }
            else
            {
                TextView txtPromotionName = (TextView)v.findViewById(R.id.txtItemName);
                txtPromotionName.setText(promo.getPromotionTitle());

                TextView txtResultDesc = (TextView)v.findViewById(R.id.txtItemDesc);
                txtResultDesc.setText(promo.getPromoDescription());

                TextView itemType = (TextView)v.findViewById(R.id.itemType);
                itemType.setText("Promo");
            }

        float rate=0;
        if(promo!=null)
        {
             // The promotion discounts the owning service first, and the add-on prices are added
             // below. For example, 100 at 20 percent gives 80.0.
             rate = service.getPrice()*(1-(promo.getDiscountPercentage()/100f));
            if(promo.getAdditionalServicePromos()!=null && promo.getAdditionalServicePromos().size()>0)
            {
                v.findViewById(R.id.containerAdditionalServices).setVisibility(View.VISIBLE);
                LinearLayout container = (LinearLayout)v.findViewById(R.id.conatinerAdditionalServicesDetails);
                container.removeAllViews();
                LinearLayout.LayoutParams layout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                for (GKAdditionalServicePromo additionalService : promo.getAdditionalServicePromos())
                {
                    View additional_service_view=getActivity().getLayoutInflater().inflate(R.layout.item_additional_service, null);
                    // Must run before getService() is read for the name and prices.
                    additionalService.populateAssociatedService();
                    TextView txtAdditionalServiceName = (TextView)additional_service_view.findViewById(R.id.txtAdditionalServiceName);

                    txtAdditionalServiceName.setText(additionalService.getService().getServiceName());
                    float price = additionalService.getService().getPrice()*(1-(additionalService.getDiscountPercentage()/100f));
                    rate=rate+price;
                    TextView txtAdditionalServicePrice = (TextView)additional_service_view.findViewById(R.id.txtAdditionalServicePrice);
                    // Shows the discounted and unit prices. For example, 50 at 10 percent gives
                    // "45.0 <currency>(U.P 50.0)".
                    txtAdditionalServicePrice.setText(price+ " "+additionalService.getService().getCurrency()+"(U.P "+additionalService.getService().getPrice()+")");
                    container.addView(additional_service_view,layout);
                }
            }
            TextView txtPrice = (TextView)v.findViewById(R.id.txtPrice);
            // Only the promotion total is rounded to a whole number, and the net bill below uses
            // the unrounded rate. For example, 124.5 shows here as 125.
            txtPrice.setText(Math.round(rate)+ " "+service.getCurrency());
        }
        else
        {
            rate = service.getPrice();
            TextView txtPrice = (TextView)v.findViewById(R.id.txtPrice);
            txtPrice.setText(rate+ " "+service.getCurrency());
        }
        Bundle args = getArguments();

        // A coupon applies only when the offer code id is non-blank. Its credits and type are kept
        // in the fields for later use.
        if(args.getString(KEY_OFFER_CODE_ID)!=null && args.getString(KEY_OFFER_CODE_ID).trim().length()>0)
        {
            couponTxnId=args.getString(KEY_OFFER_CODE_ID);
            couponCredits=args.getFloat(KEY_OFFER_CREDITS);
            couponType=args.getString(KEY_OFFER_CODE_TYPE);
            TextView txtDiscount = (TextView)v.findViewById(R.id.txtPromoDiscount);
            txtDiscount.setText(couponCredits+ " "+service.getCurrency());

            TextView txtActualRate = (TextView)v.findViewById(R.id.txtNettBill);

            // The subtraction happens before the string join. For example, 125.0 - 25 = 100.0.
            txtActualRate.setText( rate-couponCredits+ " "+service.getCurrency());
        }
        else
        {
            TextView txtPromoDiscount = (TextView)v.findViewById(R.id.txtPromoDiscount);
            // Without a coupon the discount shows as zero and the net bill equals the rate.
            txtPromoDiscount.setText("0 "+ service.getCurrency());
            TextView txtNettBill = (TextView)v.findViewById(R.id.txtNettBill);
            txtNettBill.setText(rate+ " "+service.getCurrency());
        }


        TextView btnPromo = (TextView)v.findViewById(R.id.promoBtn);
        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args= getArguments();
                ClaimPromoFragment claimPromoFragment= new ClaimPromoFragment();
                // The same bundle goes on, so the next screen sees the store id, item id, type and
                // any coupon keys.
                claimPromoFragment.setArguments(args);
                ((BookingFlowContainer)getActivity()).showNextFragment(claimPromoFragment,true);
            }
        });
        TextView btnBook = (TextView)v.findViewById(R.id.btnBook);
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> map=new HashMap<>();
                map.put(getActivity().getString(R.string.strEventBooking),getActivity().getString(R.string.strActionInitiate));
                // Records the booking-initiate event with Mixpanel before moving to date
                // selection.
                GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity().getString(R.string.strSourceMerchantProfile), map);

                UserBookingDateSelectionFragment fragDate=new UserBookingDateSelectionFragment();
                Bundle bundleInstance=getArguments();
                fragDate.setArguments(bundleInstance);
                ((BookingFlowContainer)getActivity()).showNextFragment(fragDate,true);

            }
        });
    }

    /**
     * Buttons have their own listeners set in populateUI; this interface method does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccessResponse(Class responseClass, long requestCode, int responseCode, int httpCode, Object data, Object rawResponse) {

    }

    @Override
    public void onErrorResponse(Class responseClass, long requestCode, int errorCode) {

    }
}
