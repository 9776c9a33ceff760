/*
 * Creates an appointment for the current user. Callers first set the store, service and slot
 * group, plus an optional promotion and an optional claim type and id, then send the request.
 * getRequestBody builds the POST body from those fields and the GKUserObject singleton, throwing
 * when required pieces are missing. processResponse clears all the per-request fields before
 * anything else, so the setters must be called again before each request. On success it parses the
 * created appointment into a GkUserAppointments, adds it to the AppointmentsManager singleton, and
 * hands the new appointment id to the listener.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.AppointmentSlot;
import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GKAppointmentsSlotsGroup;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.GkUserAppointments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request an appointment with
 * - Store
 * - service
 * - Time Slot
 * - User Info
 * - Promo or Claim
 */
public class UserRequestAppointmentManager extends BaseNetworkRequestManager {
    GkStoreObject store;
    GKServicePromotion promo;
    GKStoreServices service;
    GKAppointmentsSlotsGroup slotsGroup;
    /**
     * Claim id paired with gkPromotionType. It is used only when both are non-null, and is sent as
     * temp_offer_id or credits depending on the type.
     */
    String gkProomotioId;
    /**
     * Claim type; the only values accepted in the body are "direct_promo" and "credits_claim".
     */
    String gkPromotionType;
    GKUserObject userObject;

    public UserRequestAppointmentManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.POST);
        userObject = GKUserObject.getInstance();
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    public UserRequestAppointmentManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.POST);
        userObject = GKUserObject.getInstance();
        addHeaderProperty("Authorization", userObject.getAuthToken());

    }




    public GKAppointmentsSlotsGroup getSlotsGroup() {
        return slotsGroup;
    }

    public void setSlotsGroup(GKAppointmentsSlotsGroup slotsGroup) {
        this.slotsGroup = slotsGroup;
    }

    public String getGkPromotionType() {
        return gkPromotionType;
    }

    public void setGkPromotionType(String gkPromotionType) {
        this.gkPromotionType = gkPromotionType;
    }

    public String getGkProomotioId() {
        return gkProomotioId;
    }

    public void setGkProomotioId(String gkProomotioId) {
        this.gkProomotioId = gkProomotioId;
    }

    /**
     * Clears every per-request field; userObject is kept because it is the shared singleton.
     */
    private void resetRequestData() {
        store = null;
        promo = null;
        service = null;
        slotsGroup = null;
        gkPromotionType = null;
        gkProomotioId = null;
    }

    @Override
    protected String getRequestBody() {


        try {
            JSONObject jsonObject = new JSONObject();
            // store and service must be set; a null for either throws NullPointerException before
            // the slot group is checked.
            jsonObject.put("store", store.getId());

            jsonObject.put("service", service.getMasterServiceId());

            jsonObject.put("team", store.getMerchantTeamId());

            if (slotsGroup == null) {
                throw new NullPointerException("Slot Group is null");

            }

            // The loop does not stop at a match, so the last selected slot wins. For example, with
            // slots 1 and 3 selected, slotIndex ends at 3.
            int slotIndex = -1;
            for (AppointmentSlot slot : slotsGroup.getAppointmentSlots()) {
                if (slot.isSelected()) {
                    slotIndex = slotsGroup.getAppointmentSlots().indexOf(slot);
                }
            }

            if (slotIndex == -1) {
                throw new IllegalStateException("No Slot Selected");
            }

            jsonObject.put("startTime", slotsGroup.getAppointmentSlots().get(slotIndex).getTimeSlotText());
            jsonObject.put("endTime", slotsGroup.getAppointmentSlots().get(slotIndex).getTimeSlotText());

            // Email is required. The name is the first name plus " " and the last name when that
            // exists, for example "Ana" and "Lee" give "Ana Lee", while "Ana" with no last name
            // gives "Ana".
            if (userObject.getEmail() == null) {
                throw new IllegalArgumentException("User Doesnt have a email");
            }
            JSONObject userInfo = new JSONObject();
            userInfo.put("name", userObject.getFirstname() + (userObject.getLastname() != null ? " " + userObject.getLastname() : ""));
            userInfo.put("email", userObject.getEmail());


            jsonObject.put("user", userInfo);

            // "direct_promo" sends the id as temp_offer_id, and "credits_claim" sends it as
            // credits. Any other type throws IllegalArgumentException.
            if (this.gkPromotionType != null && this.gkProomotioId != null) {
                JSONObject promoInfo = new JSONObject();

                if (this.gkPromotionType.equals("direct_promo") || this.gkPromotionType.equals("credits_claim")) {
                    promoInfo.put("claim_type", gkPromotionType);
                } else {
                    throw new IllegalArgumentException("Promo type is invalid");
                }
                if (this.gkPromotionType.equals("direct_promo")) {
                    promoInfo.put("temp_offer_id", gkProomotioId);
                } else {
                    promoInfo.put("credits", gkProomotioId);
                }
                jsonObject.put("claim", promoInfo);
            }

            // The promotion offer id is independent of the claim block, so one body can carry
            // both.
            if (promo != null) {

                jsonObject.put("promotion", promo.getOfferId());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, giving an empty body.
        return "";
    }

    @Override
    protected void setClassName() {
        aClass = this.getClass();
    }

    @Override
    protected void setEndPoint() {
        endPointName = "user/appointments/create";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        // Runs before the status checks, so the request fields are cleared after success and
        // failure alike.
        resetRequestData();

        if (httpCode == 200) {
            JSONObject responseObject = new JSONObject(rawData.toString());
            if (responseObject.has("code") && responseObject.getInt("code") == 200) {

                AppointmentsManager appointmentsManager = AppointmentsManager.getInstance();
                // Stays null if parsing fails before _id is read, and the listener is then still
                // given a success with a null id.
                String appointmentId = null;
                try {
                    JSONObject appointment = responseObject.getJSONObject("data");
                    GkUserAppointments gkUserAppointments = new GkUserAppointments();
                    gkUserAppointments.setUserObject(userObject);
                    gkUserAppointments.setAppointmentId(appointment.getString("_id"));
                    appointmentId = gkUserAppointments.getAppointmentId();
                    gkUserAppointments.setStartDateTime(appointment.getString("start"));
                    gkUserAppointments.setEndDateTime(appointment.getString("end"));
                    gkUserAppointments.setCancelled(appointment.getBoolean("isCancelled"));
                    gkUserAppointments.setRescheduled(appointment.getBoolean("isRescheduled"));
                    gkUserAppointments.setRejected(appointment.getBoolean("isRejected"));
                    gkUserAppointments.setCompleted(appointment.getBoolean("isCompleted"));
                    gkUserAppointments.setPending(appointment.getBoolean("isPending"));
                    gkUserAppointments.setAccepted(appointment.getBoolean("isAccepted"));
                    // isMerchantCreated is optional. The other status flags, the service and store
                    // fields, start and end are all required, and a missing one stops parsing
                    // here.
                    if (appointment.has("isMerchantCreated")) {
                        gkUserAppointments.setMerchantCreated(appointment.getBoolean("isMerchantCreated"));
                    }

                    gkUserAppointments.setServiceName(appointment.getJSONObject("service").getString("name"));
                    // Price and currency are joined with a space. For example, "25" and "EUR"
                    // become "25 EUR".
                    gkUserAppointments.setServicePrice(appointment.getJSONObject("service").getString("price") + " " + appointment.getJSONObject("service").getString("currency"));
                    gkUserAppointments.setServiceId(appointment.getJSONObject("service").getString("service_id"));

                    gkUserAppointments.setStoreName(appointment.getJSONObject("store").getString("name"));
                    gkUserAppointments.setStoreId(appointment.getJSONObject("store").getString("store_id"));


                    // Promotion and claim details are stored only when the nested objects carry
                    // those keys.
                    if (appointment.has("promotion") && appointment.getJSONObject("promotion").has("promotion_id")) {
                        gkUserAppointments.setPromoId(appointment.getJSONObject("promotion").getString("promotion_id"));

                    }

                    if (appointment.has("claim") && appointment.getJSONObject("claim").has("credits")) {
                        gkUserAppointments.setClaim(appointment.getJSONObject("claim").getInt("credits"));
                    }
                    // The appointment is added only when every required field parsed. A
                    // JSONException skips it but still reaches the success callback.
                    appointmentsManager.addAppointment(gkUserAppointments);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listener's data object is the appointment id string, not the parsed
                // appointment.
                getDataListner().onSuccessResponse(this.getClass(), getUniqueRequestId(), 200, httpCode, appointmentId, rawData);


            } else {
                getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), responseObject.getInt("code"));
            }

        } else {
            // Non-200 HTTP codes get only generic handling here, with no listener call from this
            // method.
            processGenericHttpCodes(httpCode);
        }

    }

    public GkStoreObject getStore() {
        return store;
    }

    public void setStore(GkStoreObject store) {
        this.store = store;
    }

    public GKServicePromotion getPromo() {
        return promo;
    }

    public void setPromo(GKServicePromotion promo) {
        this.promo = promo;
    }

    public GKStoreServices getService() {
        return service;
    }

    public void setService(GKStoreServices service) {
        this.service = service;
    }


}
