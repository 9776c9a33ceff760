/*
 * Fills a quick-search list from the quick_search string array. Position 0 is a deal-of-the-week
 * card, and every later position is a category card whose background is chosen by its position.
 * The deal card shows the promo title and hides its progress bar only when the GKPromoObject
 * singleton holds at least one store; otherwise the card keeps its layout's initial state.
 * Positions above 6 get no background image.
 */
package dna.com.quateto.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateto.data.objects.GKPromoObject;

import dna.com.quateto.R;


public class QuickSearchItemAdapter extends BaseAdapter {
    Activity activity;

    public QuickSearchItemAdapter(Activity activity){
        this.activity = activity;
    }



    @Override
    public int getCount() {
        // The array is read from resources on every call, so the count always equals its length.
        return activity.getResources().getStringArray(R.array.quick_search).length;
    }

    @Override
    public Object getItem(int position) {
        return activity.getResources().getStringArray(R.array.quick_search)[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // The first item is the deal of the week, the rest are categories
        if(position > 0){
            itemView = activity.getLayoutInflater().inflate(R.layout.item_qs_category, null);
        }else{
            itemView = activity.getLayoutInflater().inflate(R.layout.item_deal_off_week,null) ;
        }

        ((TextView) itemView.findViewById(R.id.txtQuickSearchTitle)).setText(activity.getResources().getStringArray(R.array.quick_search)[position]);
        ImageView imgItemImage = (ImageView) itemView.findViewById(R.id.imgQSBackground);
        switch (position){
            case 0:{
                imgItemImage.setImageResource(R.drawable.deal_off_week);
                GKPromoObject promoObject = GKPromoObject.getInstance();
                // With no stores loaded yet, the title stays in its layout state and the progress
                // bar stays visible.
                if(promoObject.getStores().size() > 0) {
                    ((TextView) itemView.findViewById(R.id.txtPromoTitle)).setText(promoObject.getTitle());
                    itemView.findViewById(R.id.txtPromoTitle).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.promoProgressBar).setVisibility(View.GONE);
                }

                break;
            }
            // Backgrounds are tied to positions, so reordering the quick_search array would pair
            // titles with the wrong images.
            case 1: {
                imgItemImage.setImageResource(R.drawable.hair_treatment);
                break;
            }
            case 2: {
                imgItemImage.setImageResource(R.drawable.facial);
                break;
            }
            case 3: {
                imgItemImage.setImageResource(R.drawable.nail);
                break;
            }
            case 4: {
                imgItemImage.setImageResource(R.drawable.training);
                break;
            }
            case 5: {
                imgItemImage.setImageResource(R.drawable.spa_massage);
                break;
            }

            case 6: {
                imgItemImage.setImageResource(R.drawable.wellness);
                break;
            }
        }



        return itemView;
    }
}
