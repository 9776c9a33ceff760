/*
 * Lets the user apply either a promo code or account credits to a store service or promotion, then
 * hands off to the booking pre-confirmation step. onActivityCreated reads storeId, type and
 * service_id from the arguments and finds the matching service or promotion in the cached store.
 * It then works out the price and asks the server for the most credits the user may claim, showing
 * the loading overlay until the reply arrives. The radio group switches claimType between code
 * entry and credit entry, and the credit text watcher keeps entered_credits current against the
 * claimable maximum. Apply either sends the code to the claim-promo request, whose success reply
 * fills in the arguments, or writes the credit amount into the arguments directly. Both paths then
 * clear the back stack and open the pre-confirmation fragment with that same argument bundle.
 */
package dna.com.quateto.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserClaimPromoManager;
import com.quateto.data.network.managers.UserGetClaimableCreditsManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimPromoFragment extends GKBaseFragment implements OnDataListener, View.OnClickListener
{

    /**
     * Resolved once in onActivityCreated from the arguments; promo stays null when the item is a
     * plain service.
     */
    private GkStoreObject store;
    private GKServicePromotion promo;
    private GKStoreServices service;
    private MerchantServicesInfoFragment.ItemType type;

    private TextView title;
    private EditText editText,editTextCredit;

    private UserClaimPromoManager promoManager;
    private TextView button;

    /**
     * Total price of the item, built up in onActivityCreated and sent unchanged with both the
     * credits request and the claim request.
     */
    float price = 0;
    private UserGetClaimableCreditsManager creditsManager;
    /**
     * Set from the claimable-credits reply; until that reply arrives it is 0, so any positive
     * credit amount counts as too large.
     */
    private int maxClaimaible = 0;
    private RadioGroup radioGroup;
    /**
     * 0 means promo-code entry and 1 means credit entry; only the radio listener changes it, and
     * onClick branches on it.
     */
    private int claimType = 0;
    private float entered_credits = 0;

    /**
     * The passed name is ignored; the tag is always this class's simple name.
     */
    @Override
     protected void setFragmentTag(String tag_name) {
        TAG = ClaimPromoFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.lay_claim_promo_frag, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The views exist here because onCreateView has already inflated the layout, and every
        // later handler reads these fields.
        title = (TextView)getView().findViewById(R.id.txtClaimTitle);
        button = (TextView)getView().findViewById(R.id.btnApply);
        button.setOnClickListener(this);

        editText = (EditText)getView().findViewById(R.id.edtTxt);
        editTextCredit = (EditText)getView().findViewById(R.id.edtCredit);

        editTextCredit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank text, or an incomplete number such as "." or "-", counts as zero, which
                // Apply refuses.
                if(editTextCredit.getText() != null && editTextCredit.getText().toString() != null) {
                    if(editTextCredit.getText().toString().trim().length() == 0) {
                        entered_credits = 0;
                    } else {
                        try {
                            entered_credits = Float.parseFloat(editTextCredit.getText().toString());
                        } catch (NumberFormatException e) {
                            entered_credits = 0;
                        }
                        // Unparsable input leaves 0, which passes this check and enables the
                        // button, so onClick must also reject 0. With a maximum of 10, typing
                        // "12.5" shows the error and disables Apply.
                        if(entered_credits > maxClaimaible) {
                            ((TextView) getView().findViewById(R.id.txtError)).setText("Invalid credit amount");
                            getView().findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                            button.setEnabled(false);
                        } else {
                            getView().findViewById(R.id.txtError).setVisibility(View.INVISIBLE);
                            button.setEnabled(true);
                        }
                    }
                }
            }
        });

        radioGroup = (RadioGroup)getView().findViewById(R.id.tabPromoGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than the promo tab selects credit mode, and each switch
                // hides a leftover error message.
                if(i == R.id.tabPromo) {
                    claimType = 0;
                    title.setText("Enter promo code (case sensitive)");
                    editText.setVisibility(View.VISIBLE);
                    editTextCredit.setVisibility(View.GONE);
                    getView().findViewById(R.id.txtError).setVisibility(View.INVISIBLE);
                } else {
                    claimType = 1;
                    // The maximum is read at the moment of switching, so switching before the
                    // credits reply arrives shows 0.
                    title.setText("Enter the amount of credits you want to claim (maximum claimable amount = " + maxClaimaible + ")");
                    editTextCredit.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    getView().findViewById(R.id.txtError).setVisibility(View.INVISIBLE);
                }
            }
        });

        Bundle args = getArguments();
        if (args == null) {
            throw new NullPointerException("arguments cannot be null");
        }

        // The store must already be in the StoreManager cache; this fragment does no fetch of its
        // own.
        store = StoreManager.getInstance().getCachedStoreById(args.getString("storeId"));

        // Argument type 0 means a service and 1 means a promotion, and service_id holds the
        // matching id.
        switch (args.getInt("type"))
        {
            case 0 : type = MerchantServicesInfoFragment.ItemType.SERVICE;break;
            case 1 : type = MerchantServicesInfoFragment.ItemType.PROMO;break;
        }

        String id = args.getString("service_id");//because id passed is serviceId or promoId which ever case id is needed.

        switch (type)
        {
            case SERVICE:
                // The search does not stop at the first hit, so if several services share the id,
                // the last one found is kept.
                for (GKStoreServiceGroup group : store.getServiceGroups()) {
                    for (GKStoreServices service : group.getStoreServices()) {
                        if(service.getStoreServiceId().equals(id))
                        {
                            this.service = service;
                        }
                    }
                }
                break;
            case PROMO:

                // Each promotion of each service is checked, and the owning service is kept as
                // well, because the price and the claim need both.
                for (GKStoreServiceGroup group : store.getServiceGroups()) {
                    for (GKStoreServices service : group.getStoreServices()) {
                        for(GKServicePromotion promo : service.getServicePromotions())
                        {
                            if(promo.getOfferId().equals(id))
                            {
                                this.promo = promo;
                                this.service = service;
                            }
                        }
                    }
                }

                break;
        }

        creditsManager = new UserGetClaimableCreditsManager(getActivity(), this); //this is to get the maximum credits user can claim against this item.
        // The price is every discounted additional service plus the discounted main service. For
        // example, a main price of 100 with a 20% promo gives 80, and an additional service of 50
        // at 10% adds 45, for a total of 125.
        if (promo != null)
        {
            if(promo.getAdditionalServicePromos() != null && promo.getAdditionalServicePromos().size() > 0)
            {
                for(GKAdditionalServicePromo additionalService : promo.getAdditionalServicePromos())
                {
                    // The associated service is populated here, before getService is called on the
                    // next line.
                    additionalService.populateAssociatedService();
                    price = price + (additionalService.getService().getPrice() * (1 - (additionalService.getDiscountPercentage() / 100f)));
                }
            }
            // The credits request is keyed by the offer id for a promotion and by the service id
            // otherwise; the claim request later reuses this same id.
            creditsManager.setId(promo.getOfferId());
            price = price + (this.service.getPrice() * (1 - (promo.getDiscountPercentage() / 100f)));
        }
        else
        {
            creditsManager.setId(this.service.getStoreServiceId());
            price = price + this.service.getPrice();
        }

        creditsManager.setTeamId(store.getMerchantTeamId());
        creditsManager.setPrice(price);


        creditsManager.sendRequest();
        // The overlay is shown after the request is sent and is taken down by whichever response
        // callback runs.
        showLoadingView();

    }



    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse)
    {
        hideLoadingView();
        // Responses are told apart by the simple name of the manager class that sent the request.
        if(aClass.getSimpleName().equals(UserGetClaimableCreditsManager.class.getSimpleName()))
        {
            // The reply data is expected to be an Integer. A zero hides the mode switch and shows
            // a message in its place.
            maxClaimaible = (Integer) Data;
            if(maxClaimaible == 0) {
                radioGroup.setVisibility(View.INVISIBLE);
                ((TextView) getView().findViewById(R.id.txtError)).setText("You can't claim credits on this service");
                getView().findViewById(R.id.txtError).setVisibility(View.VISIBLE);
            }
        }
        else if(aClass.getSimpleName().equals(UserClaimPromoManager.class.getSimpleName()))
        {
            // The claim reply's text form is parsed as JSON. Its temp_offer_id and
            // discountCredits, which are strings, are copied into the arguments for the next
            // fragment.
            Log.d(aClass.getSimpleName(),Data.toString());
            Map<String,Object> eventMap = new HashMap<String, Object>();
            eventMap.put(getActivity().getString(R.string.strEventAddPromo),getActivity().getString(R.string.strActionSuccess));
            GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity().getString(R.string.strSourceAppointment),eventMap);

            Bundle args = getArguments();
            try {
                JSONObject offerTxn = new JSONObject(Data.toString());
                args.putString("offer_code_id",offerTxn.getString("temp_offer_id"));
                args.putString("code_type","direct_promo");
                args.putFloat("credits",Float.parseFloat(offerTxn.getString("discountCredits")));
            } catch (JSONException e) {
                // On a JSON error, the trace is printed and navigation below still runs with
                // whatever keys were already put.
                e.printStackTrace();
            }

            ((BookingFlowContainer)getActivity()).clearBackStack();
            UserBookingPreConfrimationFragment next = new UserBookingPreConfrimationFragment();
            next.setArguments(args);
            ((BookingFlowContainer)getActivity()).showNextFragment(next,false);

        }
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode)
    {
        hideLoadingView();
        // A failed credits request leaves the maximum at 0, so credit entry stays blocked while
        // code entry remains possible.
        if(aClass.getSimpleName().equals(UserGetClaimableCreditsManager.class.getSimpleName()))
        {
            ((TextView) getView().findViewById(R.id.txtError)).setText("You cant claim your account credits on this service, but you can always use some promo code :)");
            getView().findViewById(R.id.txtError).setVisibility(View.VISIBLE);
            Map<String,Object> eventMap = new HashMap<String, Object>();
            eventMap.put(getActivity().getString(R.string.strEventAddPromo),getActivity().getString(R.string.strActionFail));
            GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity().getString(R.string.strSourceAppointment),eventMap);
        }
        else
        {
            // An error code of 5000 gets the short message, and any other code gets the longer
            // one.
            if(errorCode == 5000) {
                ((TextView) getView().findViewById(R.id.txtError)).setText("Invalid code");
            } else {
                ((TextView) getView().findViewById(R.id.txtError)).setText("Invalid PROMO or Can't be claimed for this service");
            }
            getView().findViewById(R.id.txtError).setVisibility(View.VISIBLE);
            Map<String,Object> eventMap = new HashMap<String, Object>();
            eventMap.put(getActivity().getString(R.string.strEventAddPromo),getActivity().getString(R.string.strActionInvalid));
            GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity().getString(R.string.strSourceAppointment),eventMap);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Apply button is handled here.
        if(view.equals(button))
        {
            if(claimType == 0) {
                // An empty or all-blank code only shows a dialog and sends nothing.
                if(editText.getText().toString().trim().length() == 0)
                {
                    AlertDialog dailog = new AlertDialog.Builder(getActivity()).
                            setMessage(getString(R.string.strErrorPromoMessage)).
                            setTitle(getString(R.string.strErrorPromo)).create();
                    dailog.show();
                }
                else
                {

                    Map<String,Object> eventMap = new HashMap<String, Object>();
                    eventMap.put(getActivity().getString(R.string.strEventAddPromo),getActivity().getString(R.string.strActionInitiate));
                    GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(getActivity().getString(R.string.strSourceAppointment),eventMap);

                    promoManager = new UserClaimPromoManager(getActivity(), this);
                    // The trimmed code is sent with the same price and item id the credits request
                    // used.
                    promoManager.setCode(editText.getText().toString().trim());
                    promoManager.setPrice(price);
                    promoManager.setId(creditsManager.getId());
                    promoManager.sendRequest();
                    showLoadingView();
                }
            } else if(claimType == 1) {
                // This repeats the watcher's range check because the watcher leaves Apply enabled
                // when the entered amount is 0.
                if(entered_credits == 0 || entered_credits > maxClaimaible) {
                    AlertDialog dailog = new AlertDialog.Builder(getActivity()).
                            setMessage("Invalid credit amount").
                            setTitle(getString(R.string.strErrorPromo)).create();
                    dailog.show();
                } else {
                    Bundle args = getArguments();
                    // The amount is passed both as text and as a float. For example, 7.5 becomes
                    // the string "7.5", and 5 becomes "5.0".
                    args.putString("offer_code_id",""+entered_credits);
                    args.putString("code_type","credits_claim");
                    args.putFloat("credits",entered_credits);
                    ((BookingFlowContainer)getActivity()).clearBackStack();
                    UserBookingPreConfrimationFragment next = new UserBookingPreConfrimationFragment();
                    next.setArguments(args);
                    ((BookingFlowContainer)getActivity()).showNextFragment(next,false);
                }
            }
        }
    }
}
