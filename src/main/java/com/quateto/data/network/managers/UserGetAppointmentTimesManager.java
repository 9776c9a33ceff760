/*
 * Fetches the free appointment slots for a store and service by sending a GET to
 * "user/appointments/slots". The query string is built in getRequestBody. setStore and setService
 * must be called first; setPromo is optional. On a reply whose "code" is 200, the shared
 * AppointmentDateManager is reset. Each entry in "data" then becomes a group holding one slot,
 * dated by its local day, and is added to that manager. The manager itself is then passed as the
 * success response.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.AppointmentDateManager;
import com.quateto.data.objects.AppointmentSlot;
import com.quateto.data.objects.GKAppointmentsSlotsGroup;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkStoreObject;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGetAppointmentTimesManager extends BaseNetworkRequestManager {

	GkStoreObject store;
	GKUserObject userObject;
	GKServicePromotion promo;
	GKStoreServices service;
	
	public UserGetAppointmentTimesManager(Context context) {
		super(context);
		setRequestMethod(HTTPRequestType.GET);
		userObject = GKUserObject.getInstance();
		// The token is copied into the header at construction, so a later change to it is not
		// sent.
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}

	public UserGetAppointmentTimesManager(Context context,
			OnDataListener dataSetListner) {
		super(context, dataSetListner);
		setRequestMethod(HTTPRequestType.GET);
		userObject = GKUserObject.getInstance();
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}

	private void resetRequestData() {
		store	=	null;
		promo	=	null;
		service	=	null;
	}
	
	@Override
	protected String getRequestBody() {
		StringBuilder builder = new StringBuilder();

		// Both checks run before any text is built, so a missing store or service throws instead
		// of sending a partial query.
		if (store == null)
			throw new NullPointerException("Store cannot be null");

		if (service == null)
			throw new NullPointerException(
					"Service Cannot be null for appoinment slot request");

		// Only the date part comes from the clock, in the default time zone; "T00:00:00.000Z" is
		// literal text, so the local date is sent labeled as UTC midnight.
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"yyyy-MM-dd'T00:00:00.000Z'");
		// With store "s1", service "m1" and team "t1", this builds
		// "?store=s1&service=m1&date=<today>&team=t1"; "&promotion=<offerId>" is appended only
		// when a promo is set.
		builder.append("?").append("store=").append(store.getId())
				.append("&").append("service=")
				.append(service.getMasterServiceId()).append("&date=")
				.append(dateFormater.format(new Date(System.currentTimeMillis())))
		.append("&team=").append(store.getMerchantTeamId());
		if (promo != null)
			builder.append("&").append("promotion=").append(promo.getOfferId());

		return builder.toString();
	}

	@Override
	protected void setClassName() {
		aClass = this.getClass();
	}

	@Override
	protected void setEndPoint() {
		endPointName = "user/appointments/slots";
	}

	@Override
	protected void processResponse(long timeStamp, int httpCode,
			Object rawData) throws JSONException {
		
		if(httpCode == HttpURLConnection.HTTP_OK){
			JSONObject responseJSONObject = new JSONObject(rawData.toString());
		
			if(responseJSONObject.has("code") && responseJSONObject.getInt("code") == 200){
				JSONArray timeSlotDataArray = responseJSONObject.getJSONArray("data");
				JSONObject timeSlotItem;
				Date day;
				Date timeSlotStart;

				AppointmentDateManager slotManager = AppointmentDateManager.getInstance();
				GKAppointmentsSlotsGroup appoinmentGroup;
				AppointmentSlot appointmentSlot;
				// The shared manager is cleared first so that slots from an earlier response do
				// not remain alongside the new ones.
				slotManager.resetManager();
				try {
					for (int  i = 0; i < timeSlotDataArray.length(); i++) {
						timeSlotItem = timeSlotDataArray.getJSONObject(i);
						SimpleDateFormat formatterMidnight = new SimpleDateFormat(
								"yyyy-MM-dd");
						SimpleDateFormat formatterUTC = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						TimeZone tz = TimeZone.getTimeZone("UTC");
						// The "Z" in the pattern is quoted literal text, so without this zone the
						// "start" value would be read as local time instead of UTC.
						formatterUTC.setTimeZone(tz);

						timeSlotStart = formatterUTC.parse(timeSlotItem
								.getString("start"));
						// The slot is grouped under its local day, not the UTC date at the head of
						// "start".
						day = formatterMidnight.parse(formatterMidnight.format(timeSlotStart));

						// A new group holding a single slot is made for each entry in "data".
						appoinmentGroup = new GKAppointmentsSlotsGroup();
						appoinmentGroup.setDay(day);
						SimpleDateFormat dateFormater = new SimpleDateFormat(
								"yyyy-MM-dd");
						appoinmentGroup.setDate(dateFormater.format(day));

						appointmentSlot = new AppointmentSlot();
						appointmentSlot.setTimeSlot(timeSlotStart);
						
						// The text keeps the raw "start" string from the server, not a local-time
						// rendering of it.
						appointmentSlot.setTimeSlotText(timeSlotItem
								.getString("start"));
						appointmentSlot
								.setSelected(false);
						appoinmentGroup.addTimeSlot(appointmentSlot);
						slotManager.addAppointmentSlot(appoinmentGroup);
					}
				} catch (ParseException e) {
					// A ParseException ends the loop early; slots added before it stay, and
					// success is still reported below.
					e.printStackTrace();
				}
				
				// The response object is the shared AppointmentDateManager singleton, not a copy.
				getDataListner().onSuccessResponse(this.getClass(), getUniqueRequestId(), 200, httpCode, slotManager, rawData);
			}	
			else
				getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), responseJSONObject.getInt("code"));
		}
		else
			processGenericHttpCodes(httpCode);
		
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
