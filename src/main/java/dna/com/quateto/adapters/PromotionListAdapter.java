/*
 * Lists a store's promotions. Each row shows the name of the store service offering the promotion,
 * the discounted price, the savings, the total duration, the number of extra services included,
 * and a Book button. The row finds its service by scanning every service group of the store for a
 * promotion with the same offer id. Book sends logged-out users to login through
 * MerchantServicesContainer. Otherwise it starts BookingFlowContainer with extras naming the
 * pre-confirmation screen, the promo type, the store id and the offer id.
 */
package dna.com.quateto.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.data.objects.GKAdditionalServicePromo;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;

import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.MerchantServicesFragment;
import dna.com.quateto.fragments.UserBookingPreConfrimationFragment;

import java.util.List;

public class PromotionListAdapter extends BaseAdapter {
    /**
     * For the login path this must be a MerchantServicesContainer whose application is a GKApp,
     * since both are cast on click.
     */
    Activity activity;
    List<GKServicePromotion> promotionList;
    GkStoreObject store;
    public PromotionListAdapter(AppCompatActivity activity, List<GKServicePromotion> servicesList, GkStoreObject store){
        this.activity = activity;
        this.promotionList = servicesList;
        this.store = store;
    }



    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public Object getItem(int position) {
        return promotionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.item_merchant_promo_layout,null) ;
        GKServicePromotion servicePromotion = promotionList.get(position);
        GKStoreServices  gkStoreServices = null;

        // Find the store service that offers this promotion
        for (GKStoreServiceGroup g : store.getServiceGroups()) {
            for (GKStoreServices s : g.getStoreServices()) {
                for (GKServicePromotion p : s.getServicePromotions()) {
                    if (p.getOfferId().equals(servicePromotion.getOfferId())) {
                        gkStoreServices = s;
                    }
                }
            }
        }

        ((TextView)itemView.findViewById(R.id.txtName)).setText(gkStoreServices.getServiceName());
        float price = 0  ;
        float savings =0 ;
        // Price and savings add up per service. A base price of 100 at 20% gives 80 and 20, and an
        // extra service of 50 at 10% adds 45 and 5, for totals of 125 and 25. Both are rounded
        // only when displayed.
        price += gkStoreServices.getPrice() * (1 - (servicePromotion.getDiscountPercentage() / 100f)) ;
        savings += gkStoreServices.getPrice() * ((servicePromotion.getDiscountPercentage() / 100f));
        int time  = gkStoreServices.getServiceDuration() ;
        int additionalServicesCount = 0 ;
        for(GKAdditionalServicePromo a : servicePromotion.getAdditionalServicePromos() ){
            // Called on every getView, before getService is read for price and duration.
            a.populateAssociatedService();
            price += a.getService().getPrice() * (1 - (a.getDiscountPercentage() / 100f));
            savings += a.getService().getPrice() * ((a.getDiscountPercentage() / 100f));
            // The duration shown is that of the base service plus every additional service.
            time += a.getService().getServiceDuration() ;
            additionalServicesCount++;
        }
        ((TextView)itemView.findViewById(R.id.txtPrice)).setText( Math.round(price) + " " + gkStoreServices.getCurrency() );
        ((TextView)itemView.findViewById(R.id.txtTime)).setText( time  + " mins");
        ((TextView)itemView.findViewById(R.id.txtSavings)).setText(Math.round(savings) + " " + gkStoreServices.getCurrency() );
        ((TextView)itemView.findViewById(R.id.txtPromoName)).setText(servicePromotion.getPromotionTitle() );


        // The additional-services block is hidden when the promotion has no extra services, so a
        // row never shows a count of zero.
        if(additionalServicesCount > 0){
            itemView.findViewById(R.id.linLayAdditionalServicesInfo).setVisibility(View.VISIBLE);
            ( (TextView) itemView.findViewById(R.id.txtAddtionalServicesCount) ).setText(additionalServicesCount +" "+ activity.getString(R.string.strAddtionalServiceIncluded));
        }else{
            itemView.findViewById(R.id.linLayAdditionalServicesInfo).setVisibility(View.GONE);
        }



        itemView.findViewById(R.id.txtBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((GKApp) activity.getApplication()).getLoggedInUserId() == null) {
                    ((MerchantServicesContainer) activity).startLoginActivity();
                }else{

                    // The promotion is looked up by position again at click time, not taken from
                    // the one captured when the row was drawn.
                    GKServicePromotion servicePromotion = promotionList.get(position);
                    Intent intent = new Intent(activity, BookingFlowContainer.class);
                    intent.putExtra("intent_type", UserBookingPreConfrimationFragment.class.getSimpleName() );

                    // The promo type travels as its ordinal, so the receiving screen has to map
                    // the int back through the same enum order.
                    intent.putExtra("type",  MerchantServicesFragment.ServiceType.PROMO.ordinal());
                    intent.putExtra("storeId", store.getId() );
                    intent.putExtra("service_id", servicePromotion.getOfferId() );
                    activity.startActivity(intent);
                }
            }
        });


        return itemView;
    }
}
