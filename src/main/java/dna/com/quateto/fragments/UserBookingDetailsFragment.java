/*
 * Shows one booked appointment: store name, start date and time in the Asia/Singapore time zone,
 * the booked service or promotion, a price breakdown, and controls to cancel or to answer proposed
 * time slots. onActivityCreated takes the appointment id from the arguments and either draws the
 * cached appointment or sends a details request first. populateUI needs the appointment's store
 * object with its service groups; when they are missing it sends a store profile request and draws
 * once that answers. The details, store profile, cancel and time-slot requests all report to this
 * fragment through onSuccessResponse, which updates the shared appointments field and draws again.
 * The loading view shown before each request is hidden when any response or error arrives.
 */
package dna.com.quateto.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.StoreProfileRequestManager;
import com.quateto.data.network.managers.UserAcceptTimeSlotManager;
import com.quateto.data.network.managers.UserAppointmentDetailsManager;
import com.quateto.data.network.managers.UserCancelAppointmentManager;
import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GKAdditionalServicePromo;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkUserAppointments;

import dna.com.quateto.MerchantProfileContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UserBookingDetailsFragment extends GKBaseFragment implements View.OnClickListener,OnDataListener{

    /**
     * The appointment on screen. It comes from the AppointmentsManager cache or from a details
     * response, and populateUI and every click handler read it.
     */
    GkUserAppointments appointments;
    private UserAppointmentDetailsManager httpAppointmentManager;
    /**
     * The store service whose master service id matches the appointment's service id; its price
     * and currency feed every amount shown.
     */
    private GKStoreServices service;

    /**
     * Appointment cache. A details response replaces it with the manager it returns.
     */
    private AppointmentsManager manager;
    /**
     * Holds this fragment so the anonymous click listeners can pass it as the callback, since
     * inside those listeners "this" is the listener.
     */
    private OnDataListener dataListner;
    /**
     * Store promotion whose offer id equals the appointment's promo id; it stays null when none
     * matches.
     */
    private GKServicePromotion promotion;
    public static final String KEY_APPOINTMENT_ID="id";
    public static final String KEY_APPOINTMENT_ACTION = "action";
    /**
     * When true, onActivityCreated skips the cache and always fetches. The cancel and time-slot
     * success paths set it, so a later creation sees fresh data.
     */
    public static final String KEY_REGRESH = "refresh";


    @Override
    protected void setFragmentTag(String tag_name) {
        // The tag is the simple class name whatever argument is passed.
        TAG = UserBookingDetailsFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.lay_booking_details,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        dataListner = this;
        manager = AppointmentsManager.getInstance();
        // The id is required on both paths; without it the screen throws at once rather than
        // failing in a later lookup.
        if (args.getString(KEY_APPOINTMENT_ID)==null)
            throw new NullPointerException("Appointment Id is null");
        if(args.getBoolean(KEY_REGRESH,false))
        {
            httpAppointmentManager = new UserAppointmentDetailsManager(getActivity(), this);
            httpAppointmentManager.setAppointmentId(args.getString(KEY_APPOINTMENT_ID));
            httpAppointmentManager.sendRequest();
            // Stays visible until onSuccessResponse or onErrorResponse hides it.
            showLoadingView();
        }
        else
        {

            manager=AppointmentsManager.getInstance();
            // Null when the appointment is not cached, which sends the same request as the refresh
            // path.
            appointments = manager.getAppointmentById(args.getString(KEY_APPOINTMENT_ID));
            if(appointments==null)
            {
                httpAppointmentManager = new UserAppointmentDetailsManager(getActivity(), this);
                httpAppointmentManager.setAppointmentId(args.getString(KEY_APPOINTMENT_ID));
                httpAppointmentManager.sendRequest();
                showLoadingView();
            }
            else
            {
                // getView() is set here because onActivityCreated runs after onCreateView has
                // returned the layout.
                populateUI(getView());
            }
        }
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    /**
     * Draws the whole screen from appointments, or fetches the store first. It runs again after
     * each successful response, so every list it fills is cleared before refilling.
     */
    private void populateUI(final View view)  {
        // The service and promotion lookups below scan the store's service groups, so drawing
        // waits for a store profile response when they are absent or empty.
        if(appointments.getStoreObject()==null || appointments.getStoreObject().getServiceGroups()==null || appointments.getStoreObject().getServiceGroups().size()==0)
        {
            // calling store profile
            showLoadingView();
            // Local request object, separate from the cache field of the same name.
            StoreProfileRequestManager manager = new StoreProfileRequestManager(getActivity(), this);
            manager.setStoreId(appointments.getStoreId());
            manager.sendRequest();

        }
        else {
            TextView txtTitle = (TextView) view.findViewById(R.id.txtStoreName);
            txtTitle.setText(appointments.getStoreName());

            // The start time must end with the literal text .000Z. Any other form makes parse
            // throw, and then only the three date fields stay unfilled while the rest of the
            // screen is still drawn.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = utcFormat.parse(appointments.getStartDateTime());
                // The one instant is shown as day, month-year and 12-hour time in Asia/Singapore
                // (UTC+8). For example, 16:30 UTC shows as 12:30 AM on the next day.
                SimpleDateFormat singaporeFormat = new SimpleDateFormat("dd");


                singaporeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtDate.setText(singaporeFormat.format(date));

                singaporeFormat = new SimpleDateFormat("MMMM-yyyy");
                singaporeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                TextView txtDateMonth = (TextView) view.findViewById(R.id.txtDateMonth);
                txtDateMonth.setText(singaporeFormat.format(date));


                singaporeFormat = new SimpleDateFormat("hh:mm a");
                singaporeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
                txtTime.setText(singaporeFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reset before searching. If several services share the master id, the last one
            // scanned wins.
            service=null;
            for (GKStoreServiceGroup serviceGroup:appointments.getStoreObject().getServiceGroups())
            {
                for (GKStoreServices service : serviceGroup.getStoreServices())
                {
                    if(service.getMasterServiceId().equals(appointments.getServiceId()))
                        this.service=service;
                }
            }
            TextView txtstatus = (TextView)view.findViewById(R.id.txtStatus);

            txtstatus.setText(UIUtils.getAppointmentStatus(appointments,getActivity()));

            // A blank or null promo id skips the search, so the plain service is shown.
            if(appointments.getPromoId()!=null && appointments.getPromoId().trim().length()>0)
            {

                for (GKStoreServiceGroup serviceGroup:appointments.getStoreObject().getServiceGroups()) {
                    for (GKStoreServices service :serviceGroup.getStoreServices()) {
                            for (GKServicePromotion promo : service.getServicePromotions()) {
                                // Every group and service is scanned; the last promotion with a
                                // matching offer id is kept.
                                if (promo.getOfferId().equals(appointments.getPromoId())) {
                                    promotion = promo;

                                }
                            }
                    }
                }
            }
            // A promo id that no promotion of the store has any more shows as the plain service.
            if(promotion!=null)
            {
                TextView txtItemName = (TextView)view.findViewById(R.id.txtItemName);

                txtItemName.setText(promotion.getPromotionTitle());

                TextView txtType = (TextView)view.findViewById(R.id.txtType);
                txtType.setText("Promotion");

                if(promotion.getAdditionalServicePromos()!=null && promotion.getAdditionalServicePromos().size()>0)
                {
                    view.findViewById(R.id.containerAdditionalServices).setVisibility(View.VISIBLE);
                    LinearLayout container = (LinearLayout) view.findViewById(R.id.conatinerAdditionalServicesDetails);
                    // Cleared because populateUI can run several times on the same view, which
                    // would otherwise duplicate rows.
                    container.removeAllViews();
                    LinearLayout.LayoutParams layout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

                    for (GKAdditionalServicePromo additionalService : promotion.getAdditionalServicePromos())
                    {
                        View additional_service_view=getActivity().getLayoutInflater().inflate(R.layout.item_additional_service, null);
                        // Must run before getService() below. The price loop further down relies
                        // on this loop having done it.
                        additionalService.populateAssociatedService();
                        TextView txtAdditionalServiceName = (TextView)additional_service_view.findViewById(R.id.txtAdditionalServiceName);

                        txtAdditionalServiceName.setText(additionalService.getService().getServiceName());
                        // Each add-on is priced at its own discount. For example, a price of 50 at
                        // 10 percent gives 50*(1-0.1) = 45.0.
                        float discountedPrice = additionalService.getService().getPrice()*(1-(additionalService.getDiscountPercentage()/100f));
                        TextView txtAdditionalServicePrice = (TextView)additional_service_view.findViewById(R.id.txtAdditionalServicePrice);
                        txtAdditionalServicePrice.setText(discountedPrice+ " "+additionalService.getService().getCurrency());
                        container.addView(additional_service_view,layout);
                    }
                }
                else
                {
                    view.findViewById(R.id.containerAdditionalServices).setVisibility(View.GONE);
                }
            }
            else
            {
                TextView txtItemName = (TextView)view.findViewById(R.id.txtItemName);

                txtItemName.setText(service.getServiceName());

                TextView txtType = (TextView)view.findViewById(R.id.txtType);
                txtType.setText("Service");
            }
            // Gross total. With a promotion it is every add-on at its discount plus the main
            // service at the promotion's discount; otherwise it is the service price.
            float rate=0;
            if(promotion!=null)
            {
                if(promotion.getAdditionalServicePromos()!=null && promotion.getAdditionalServicePromos().size()>0)
                {
                    for (GKAdditionalServicePromo additionalService : promotion.getAdditionalServicePromos())
                    {
                        float discountedPrice = additionalService.getService().getPrice()*(1-(additionalService.getDiscountPercentage()/100f));
                        rate=rate+discountedPrice;


                    }
                }
                 // For example, a service of 100 at 20 percent plus one add-on of 50 at 10 percent
                 // gives 45 + 80 = 125.0.
                 rate = rate+service.getPrice()*(1-(promotion.getDiscountPercentage()/100f));
            }
            else
            {
                rate=rate+service.getPrice();
            }
            String modifiedRate=rate+ " "+service.getCurrency();
            TextView txtPrice = (TextView)view.findViewById(R.id.txtPrice);
            txtPrice.setText(modifiedRate);

            TextView txtDiscount = (TextView)view.findViewById(R.id.txtPromoDiscount);
            // The appointment's claim amount is shown as the discount, in the main service's
            // currency.
            txtDiscount.setText(appointments.getClaim()+ " "+service.getCurrency());


            // Net bill is the gross total minus the claim. For example, 125.0 - 25 = 100.0.
            rate=rate-appointments.getClaim();
            TextView txtNettBill = (TextView)view.findViewById(R.id.txtNettBill);


            txtNettBill.setText(rate + " "+service.getCurrency());

            // The cancel action is wired only while the appointment is neither cancelled nor
            // rejected. The visibility check below hides it in more states.
            if(!appointments.getCancelled() && !appointments.getRejected())
                view.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setPositiveButton(getString(R.string.strConfirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The cancel result arrives in onSuccessResponse, which
                                        // marks the appointment cancelled and redraws.
                                        showLoadingView();
                                        UserCancelAppointmentManager httpCancelApptManager=new UserCancelAppointmentManager(getActivity(),dataListner);
                                        httpCancelApptManager.setAppointments(appointments);
                                        httpCancelApptManager.sendRequest();
                                    }
                                }).setTitle("Alert").setMessage(getString(R.string.strCancelApptMessage)).setNegativeButton(getString(R.string.strStrBack),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            // A rescheduled or completed appointment keeps its listener but hides the control.
            if((appointments.getCancelled()|| appointments.getRejected()|| appointments.getRescheduled() || appointments.getCompleted()))
            {
                view.findViewById(R.id.txtCancel).setVisibility(View.GONE);
            }
            view.findViewById(R.id.rowMerchantName).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), MerchantProfileContainer.class);
                    // Opens the merchant profile, passing the store id under the key store_id.
                    in.putExtra("store_id",appointments.getStoreId());
                    getActivity().startActivity(in);
                }
            });
            try {
                // A ParseException from converting a time slot is printed. The rest of the screen,
                // already drawn above, stays as it is.
                showRescheduledView();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the proposed time slots with accept and reject buttons only when the appointment is
     * rescheduled and not cancelled, completed, accepted or rejected; otherwise it hides the
     * panel.
     */
    public void showRescheduledView() throws ParseException {
        LinearLayout rescheduledContainer= (LinearLayout)getView().findViewById(R.id.linLaySuggestedMasterContainer);
        if(appointments.getRescheduled() && !appointments.getCancelled() && !appointments.getCompleted() && !appointments.getAccepted() && !appointments.getRejected())
        {
            rescheduledContainer.setVisibility(View.VISIBLE);

            LinearLayout container = (LinearLayout) getView().findViewById(R.id.txtTimeSlotContainer);
            container.removeAllViews();
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (final String timeSlotText:appointments.getTentativeTimeSlots())
            {
                View timeslotCard=getActivity().getLayoutInflater().inflate(R.layout.item_timeslot,null);

                TextView txtTitleTimeSlot= (TextView) timeslotCard.findViewById(R.id.txtTitleTimeSlot);
                // Numbering uses indexOf, so repeated slot text gets the number of its first
                // occurrence. For example, slots A, B, A show as 1, 2, 1.
                txtTitleTimeSlot.setText("Time slot "+(appointments.getTentativeTimeSlots().indexOf(timeSlotText)+1)+":");

                TextView txtTitleTimeValue= (TextView) timeslotCard.findViewById(R.id.txtTitleTimeValue);
                txtTitleTimeValue.setText(UIUtils.convertTimeToSg(timeSlotText, "EEE, dd-MMM 'at' hh:mm a"));

                View btnAccept=timeslotCard.findViewById(R.id.btnAccept);

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accept and reject send the same request type, differing only in the
                        // flag. On success the details are fetched again.
                        UserAcceptTimeSlotManager manager= new UserAcceptTimeSlotManager(getActivity(),dataListner);
                        manager.setTimeSlotText(timeSlotText);
                        manager.setAppointments(appointments);
                        manager.setIsAccepted(true);
                        showLoadingView();
                        manager.sendRequest();
                    }
                });
                View btnReject=timeslotCard.findViewById(R.id.btnReject);
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserAcceptTimeSlotManager manager= new UserAcceptTimeSlotManager(getActivity(),dataListner);
                        manager.setTimeSlotText(timeSlotText);
                        manager.setAppointments(appointments);
                        manager.setIsAccepted(false);
                        showLoadingView();
                        manager.sendRequest();
                    }
                });
                container.addView(timeslotCard, layout);
            }
        }
        else
        {
            rescheduledContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks are handled by the per-view listeners set in populateUI; this interface method does
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccessResponse(Class responseClass, long requestCode, int responseCode, int httpCode, Object data, Object rawResponse) {
        // A response that arrives after the screen was left has nothing to draw on.
        if (getView() == null) return;
        hideLoadingView();
        // Responses are told apart by comparing the simple class name of the request manager that
        // sent them.
        if(UserAppointmentDetailsManager.class.getSimpleName().equals(responseClass.getSimpleName()))
        {
            // The response data is a refreshed AppointmentsManager; it replaces the cache field
            // before the appointment is looked up again by id.
            manager = (AppointmentsManager) data;
            {
                Bundle args = getArguments();
                appointments = manager.getAppointmentById(args.getString(KEY_APPOINTMENT_ID));
            }
            populateUI(getView());
        }
        else if(StoreProfileRequestManager.class.getSimpleName().equals(responseClass.getSimpleName()))
        {
            // Refreshes the appointment from the database and caches it before the redraw, which
            // checks the store's service groups again.
            appointments.populateFromDb();
            manager.addAppointment(appointments);
            populateUI(getView());
        }
        else if(UserCancelAppointmentManager.class.getSimpleName().equals(responseClass.getSimpleName()))
        {
            // Flags a refetch for the next creation; the screen is redrawn at once as cancelled.
            Bundle args = getArguments();
            // getArguments() returns the fragment's own bundle, so the flag persists for the next
            // onActivityCreated.
            args.putBoolean(KEY_REGRESH, true);
            // Set locally so the redraw hides the cancel control and the reschedule panel without
            // waiting for a refetch.
            appointments.setCancelled(true);
            populateUI(getView());
        }
        else if(UserAcceptTimeSlotManager.class.getSimpleName().equals(responseClass.getSimpleName()))
        {
            Bundle args = getArguments();
            args.putBoolean(KEY_REGRESH, true);
            // The slot answer changes the appointment's state, so its details are fetched again;
            // that response redraws the screen through the first branch.
            httpAppointmentManager = new UserAppointmentDetailsManager(getActivity(), this);
            httpAppointmentManager.setAppointmentId(args.getString(KEY_APPOINTMENT_ID));
            httpAppointmentManager.sendRequest();
            showLoadingView();
        }
    }

    @Override
    public void onErrorResponse(Class responseClass, long requestCode, int errorCode) {
        if (getView() == null) return;
        // The loading view goes and the failure is shown.
        hideLoadingView();
        // No retry is offered; the screen keeps whatever it showed before the request.
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.strBookingError))
                .setMessage(getString(R.string.strRequestFailed)).create().show();
    }
}
