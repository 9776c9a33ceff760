/*
 * Fills the shared SuggestionManager for search. It first adds quick-search suggestions from
 * resource arrays, then starts the merchant, service and category suggestion requests. Each
 * request's callback, on success or error alike, sets that request's completion flag.
 * sendBroadCast sends a sticky broadcast only once all three flags are set.
 */
package dna.com.quateto.services;

import android.app.IntentService;
import android.content.Intent;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.SuggestionsCategoryRequest;
import com.quateto.data.network.managers.SuggestionsMerchantRequest;
import com.quateto.data.network.managers.SuggestionsServicesRequest;
import com.quateto.data.objects.SuggestionManager;
import com.quateto.data.objects.SuggestionObject;

import dna.com.quateto.R;

public class SearchCategoryService extends IntentService implements OnDataListener
{
    /**
     * One completion flag per request; onHandleIntent resets all three at the start of each run.
     */
    private boolean merchatRequestComplete;
    private boolean serviceRequestComplete;
    private boolean categoryRequestComplete;

    public SearchCategoryService()
    {
        super("SearchCategoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        merchatRequestComplete  = false;
        serviceRequestComplete  = false;
        categoryRequestComplete = false;
        SuggestionManager manager = SuggestionManager.getInstance();
        // search_suggestion_text and search_suggestion_tags are parallel arrays: entry i of each
        // forms one suggestion, so the tags array needs at least as many entries as the text
        // array. The text also serves as the suggestion's id.
        for(int i = 0; i< getResources().getStringArray(R.array.search_suggestion_text).length; i++)
        {
            SuggestionObject object = new SuggestionObject();

            object.setId(getResources().getStringArray(R.array.search_suggestion_text)[i]);
            object.setSuggestionType(SuggestionObject.SuggestionType.QUICK_SEARCH);
            object.setText(getResources().getStringArray(R.array.search_suggestion_text)[i]);
            object.setKey(getResources().getStringArray(R.array.search_suggestion_tags)[i]);
            manager.addSuggestion(object);
        }


        // The three requests are started without waiting on each other, so the order in which they
        // complete does not affect the flags.
        SuggestionsMerchantRequest suggestionsMerchantRequest = new SuggestionsMerchantRequest(getApplicationContext(),this);
        suggestionsMerchantRequest.sendRequest();
        SuggestionsServicesRequest servicesRequest            = new SuggestionsServicesRequest(this,this);
        servicesRequest.sendRequest();
        SuggestionsCategoryRequest categoryRequest            = new SuggestionsCategoryRequest(this,this);
        categoryRequest.sendRequest();
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse)
    {
        if(aClass.getSimpleName().equals(SuggestionsMerchantRequest.class.getSimpleName()))
            merchatRequestComplete = true;

        if(aClass.getSimpleName().equals(SuggestionsServicesRequest.class.getSimpleName()))
            serviceRequestComplete = true;

        if(aClass.getSimpleName().equals(SuggestionsCategoryRequest.class.getSimpleName()))
            categoryRequestComplete = true;

        sendBroadCast();
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode)
    {
        // A failed request also counts as finished, so a single error still lets the broadcast go
        // out.
        if(aClass.getSimpleName().equals(SuggestionsMerchantRequest.class.getSimpleName()))
            merchatRequestComplete = true;

        if(aClass.getSimpleName().equals(SuggestionsServicesRequest.class.getSimpleName()))
            serviceRequestComplete = true;

        if(aClass.getSimpleName().equals(SuggestionsCategoryRequest.class.getSimpleName()))
            categoryRequestComplete = true;

        sendBroadCast();
    }

    private void sendBroadCast()
    {
        // Broadcast only once all three suggestion requests have finished
        if(merchatRequestComplete && serviceRequestComplete && categoryRequestComplete)
        {
            Intent intent = new Intent();
            intent.setAction(SuggestionsCategoryRequest.INTENT_FILTER);
            // Because the broadcast is sticky, receivers registered after it was sent still
            // receive it until a later one replaces it.
            sendStickyBroadcast(intent);
        }
    }
}
