/*
 * Feeds search suggestions from the SuggestionManager singleton into an autocomplete field. Two
 * lists are kept. mOriginalData holds every suggestion and is the source for filtering. mData
 * holds what is displayed and starts as the quick-search subset. The Filter returned by getFilter
 * matches the typed text as a case-insensitive substring of each suggestion, or returns the
 * quick-search list when the text is empty, and publishResults swaps that result into mData. The
 * list passed to the constructor goes only to ArrayAdapter; getCount, getItem and getView read
 * mData.
 */
package dna.com.quateto.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quateto.data.objects.SuggestionManager;
import com.quateto.data.objects.SuggestionObject;

import dna.com.quateto.R;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteCustomArrayAdapter extends ArrayAdapter<String> implements Filterable {
    List<SuggestionObject> mData;
    List<SuggestionObject> mOriginalData;
    /**
     * Loaded once from resources at construction and only handed out through getTags.
     */
    String[] tags;

    public AutocompleteCustomArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        mOriginalData = SuggestionManager.getInstance().getsuggestionList(SuggestionObject.SuggestionType.ALL);
        mData = SuggestionManager.getInstance().getsuggestionList(SuggestionObject.SuggestionType.QUICK_SEARCH);
        tags = context.getResources().getStringArray(R.array.search_suggestion_tags);
    }

    /**
     * Reloads the full list so later filter runs see new suggestions. mData itself stays unchanged
     * until the next filter run publishes.
     */
    public void refereshData(){
        mOriginalData = SuggestionManager.getInstance().getsuggestionList(SuggestionObject.SuggestionType.ALL);
    }

    public int getCount(){
        // Counts mData, not the array given to the superclass, so the count is whatever the last
        // filter produced.
        return mData.size();
    }

    public String getItem(int position){
        return mData.get(position).getText();
    }

    public long getItemId(int position){
        return 0;
    }

    public List<SuggestionObject> getData(){
        return mData;
    }

    public String[] getTags(){
        return tags;
    }


    public View getView(int position, View convertView, ViewGroup parent){
        // The context must be an AppCompatActivity, otherwise this cast throws.
        View itemView = ((AppCompatActivity)getContext()).getLayoutInflater().inflate(R.layout.item_serach_suggestion,null) ;
        ( (TextView)itemView.findViewById(R.id.txtItem) ).setText(mData.get(position).getText());
        ( (TextView)itemView.findViewById(R.id.txtType) ).setText(mData.get(position).getSuggestionType().toString().replace("_"," "));
        // Only QUICK_SEARCH rows keep the icon. The type label above is the enum name with
        // underscores turned into spaces, so QUICK_SEARCH reads "QUICK SEARCH".
        switch (mData.get(position).getSuggestionType()){
            case QUICK_SEARCH:
                break;
            default:
                itemView.findViewById(R.id.iconSuggestion).setVisibility(View.GONE);
                break;
        }
        return itemView;
    }

    @Override
    public Filter getFilter(){
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.v("filter", "filter finished with result = " + results.count);
                // Runs on the UI thread with the list built in performFiltering. A zero count
                // invalidates the list instead of only refreshing it.
                mData = (List<SuggestionObject>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.v("filter", "filter perform");
                // Covers the case where the constructor or refereshData received null from the
                // manager.
                if(mOriginalData == null){
                    mOriginalData = SuggestionManager.getInstance().getsuggestionList(SuggestionObject.SuggestionType.ALL);
                }
                FilterResults filterResults = new FilterResults();
                List<SuggestionObject> filteredData;
                // Both sides are lower-cased, so typing "HAIR" matches "hair spa" and "Long Hair".
                if (constraint != null && constraint.length() > 0) {
                    filteredData = new ArrayList<SuggestionObject>();
                    for(int  i = 0 ; i < mOriginalData.size() ; i++){
                        if(constraint.length() > 0) {
                            if (mOriginalData.get(i).getText().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredData.add(mOriginalData.get(i));
                            }
                        }
                    }
                } else {
                    // No query: fall back to the quick search suggestions
                    filteredData = new ArrayList<SuggestionObject>(SuggestionManager.getInstance().getsuggestionList(SuggestionObject.SuggestionType.QUICK_SEARCH));
                }

                // count must match the list size, because publishResults uses it to choose between
                // refreshing and invalidating.
                filterResults.values = filteredData;
                filterResults.count = filteredData.size();

                return filterResults;
            }
        };
    }
}
