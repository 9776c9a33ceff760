/*
 * Lays out a store's service menu inside a scroll view that reports its scroll position to a
 * parent, and turns taps into a booking flow. The store comes through the constructor.
 * onCreateView restores any saved scroll offset and registers the fragment for scroll callbacks;
 * onActivityCreated hands the scroll view to the base class and builds the rows. Each group gets a
 * header row followed by its services, and each service is followed by its promotions. Every
 * service or promo row routes its tap through itemSelectedListner with its type and id.
 */
package dna.com.quateto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

import dna.com.quateto.BaseContainer;
import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.GKApp;

@SuppressLint("ValidFragment")
public class MerchantServicesInfoFragment extends FlexibleSpaceWithImageBaseFragment<ObservableScrollView> {

    /**
     * Holds the saved state passed to onCreateView.
     */
    private Bundle                                      onCreateBundle;
    public  static final String                         KEY_STORE_ID = "store_id";
    private GkStoreObject                               store;

    /**
     * Its ordinal is sent to the booking flow, so SERVICE is 0 and PROMO is 1; reordering the
     * constants changes what the receiver gets.
     */
    enum ItemType{
        SERVICE, PROMO
    }

    /**
     * Shared click handler for every service and promo row; it relies on the store set by the
     * constructor.
     */
    onItemSelectListner itemSelectedListner = new onItemSelectListner() {
        @Override
        public void onClick(ItemType itemType, String itemId) {
            GKApp app = (GKApp) getActivity().getApplication();
            // A null user id means nobody is signed in; the login container is opened as
            // cancellable and no booking starts.
            if (app.getLoggedInUserId() == null){
                // go to the login container if an active  user isnt logged in.
                Intent intent = new Intent(getActivity(), BaseContainer.class);
                intent.putExtra(BaseContainer.KEY_CANCELLABLE,true);
                getActivity().startActivity(intent);
            }else {
                Intent intent = new Intent(getActivity(), BookingFlowContainer.class);
                // The booking container receives the pre-confirmation fragment's class name, the
                // item type ordinal and the store id. Under service_id it also receives either a
                // service id or a promotion offer id, depending on the type.
                intent.putExtra("intent_type", UserBookingPreConfrimationFragment.class.getSimpleName());
                intent.putExtra("type", itemType.ordinal());
                intent.putExtra("storeId",store.getId());
                intent.putExtra("service_id",itemId);
                startActivity(intent);
            }
        }
    };

    public interface onItemSelectListner{
        void onClick(ItemType itemType,String itemId);
    }


    /**
     * The store is passed in directly rather than read from arguments, which is why the
     * ValidFragment lint check is suppressed for this non-default constructor.
     */
    public MerchantServicesInfoFragment(GkStoreObject obj){
        this.store  =   obj;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view           = inflater.inflate(R.layout.layout_merchant_profile_services_frag, container, false);
        onCreateBundle      = savedInstanceState;
        final ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));


        Bundle args         = getArguments();
        // When the arguments carry ARG_SCROLL_Y, the scroll is deferred to a global layout
        // listener so it runs once the views are laid out, while the parent is told about the
        // offset at once. Otherwise the parent is told the offset is 0.
        if (args != null && args.containsKey(ARG_SCROLL_Y)) {
            final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
            ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                    }
            });
            updateFlexibleSpace(scrollY, view);
        }else {
            updateFlexibleSpace(0, view);
        }
        // Registers this fragment for scroll callbacks from the scroll view.
        scrollView.setScrollViewCallbacks(this);
        return view;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The base class is given the scroll view before the rows are built.
        setScrollView((ObservableScrollView) getView().findViewById(R.id.scrollView));
        populateServicesUI();
    }

    private void populateServicesUI(){



        // Nothing is built while the loading view is visible.
        if (!isLoadingVisible()) {
            LinearLayout container =   (LinearLayout) getView().findViewById(R.id.contentContainer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Clearing first means a repeat call rebuilds the list instead of appending duplicate
            // rows.
            container.removeAllViews();
            View itemView;

            for (GKStoreServiceGroup group : store.getServiceGroups()) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.item_service_group_layout, null);
                ((TextView) itemView.findViewById(R.id.txtName)).setText(group.getGroupName());
                container.addView(itemView,params);

                for (final GKStoreServices ser : group.getStoreServices()) {
                    // Service rows show an empty description, the price followed directly by the
                    // currency text with no space, and the duration with "mins" appended, so 30
                    // becomes "30mins".
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.item_service_layout, null);
                    ((TextView) itemView.findViewById(R.id.txtName)).setText(ser.getServiceName());
                    ((TextView) itemView.findViewById(R.id.txtDescription)).setText("");
                    ((TextView) itemView.findViewById(R.id.txtPrice)).setText(ser.getPrice() + ser.getCurrency());


                    ((TextView) itemView.findViewById(R.id.txtDuration)).setText(ser.getServiceDuration() + "mins");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemSelectedListner.onClick(ItemType.SERVICE,ser.getStoreServiceId());
                        }
                    });
                    container.addView(itemView,params);

                    // Promotion rows follow their service's row and reuse that service's duration
                    // and currency.
                    for (final GKServicePromotion promo : ser.getServicePromotions()) {
                        itemView = getActivity().getLayoutInflater().inflate(R.layout.item_service_promo_layout, null);
                        ((TextView) itemView.findViewById(R.id.txtName)).setText(promo.getPromotionTitle());
                        ((TextView) itemView.findViewById(R.id.txtDescription)).setText(promo.getPromoDescription());

                        // Discounted price: with a price of 100 and a discount of 20, 100 * (1 -
                        // 0.2) gives 80.0, and the savings label shows the currency, a space, 20.0
                        // and " off". Because the result is a float, both amounts print with a
                        // decimal point.
                        float price = (ser.getPrice() * (1 - (promo.getDiscountPercentage() / 100f)));
                        ((TextView) itemView.findViewById(R.id.txtPrice)).setText(price + ser.getCurrency());
                        ((TextView) itemView.findViewById(R.id.txtDuration)).setText(ser.getServiceDuration() + "mins");

                        ((TextView) itemView.findViewById(R.id.txtOfferSavings)).setText(ser.getCurrency() + " " + (ser.getPrice() - price) + " off");

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Promo taps pass the offer id, not the service id, as the item
                                // id.
                                itemSelectedListner.onClick(ItemType.PROMO,promo.getOfferId());
                            }
                        });

                        container.addView(itemView,params);
                    }
                }
            }
        }
    }



    @Override
    public void updateFlexibleSpace(int scrollY) {
        // Scrolls the content to the given offset, then reports it to the parent the same way as
        // during layout.
        Scrollable s = getScrollable();
        s.scrollVerticallyTo(scrollY);
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        // The scroll view is looked up in the given view because this also runs from onCreateView,
        // before getView returns the layout.
        ObservableScrollView sv = (ObservableScrollView) view.findViewById(R.id.scrollView);
        // With no parent listener set, scroll changes are not forwarded anywhere.
        if (parentScrollListner != null){
            parentScrollListner.onScrollChanged(scrollY,sv);
        }
    }


    @Override
    protected void setFragmentTag(String tag_name) {
        TAG = getClass().getSimpleName();
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

}
