/*
 * Lets a user pick a day and a time slot for a store service or promotion, then books it.
 * onActivityCreated resolves the store from the cache and the service, plus promotion if any, from
 * the arguments, then requests the available times. onSuccessResponse tells the two network
 * managers apart by class name: after the times arrive it wires the calendar and book button, and
 * after a booking succeeds it sends an analytics event and shows the booking details. Day picks
 * swap the slot group shown in the grid, and the book button sends the chosen slot. dateManager,
 * dateSelector and adapter stay null until their step has run.
 */
package dna.com.quateto.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserGetAppointmentTimesManager;
import com.quateto.data.network.managers.UserRequestAppointmentManager;
import com.quateto.data.objects.AppointmentDateManager;
import com.quateto.data.objects.AppointmentSlot;
import com.quateto.data.objects.GKAppointmentsSlotsGroup;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.R;
import dna.com.quateto.adapters.BookingCalendarTimeSlotAdapter;
import dna.com.quateto.widgets.silkcal.DatePickerController;
import dna.com.quateto.widgets.silkcal.DayPickerView;
import dna.com.quateto.widgets.silkcal.SimpleMonthAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserBookingDateSelectionFragment extends GKBaseFragment implements View.OnClickListener,
	OnDataListener, DatePickerController {
	
	public static final String KEY_STORE_ID = "storeId";
	public static final String KEY_ID = "service_id";
	public static final String KEY_OFFER_ID = "offerId";
	/**
	 * Argument key for an int: 0 means the id names a store service, 1 means it names a promotion
	 * offer.
	 */
	public static final String KEY_TYPE = "type";
	
	
	private UserGetAppointmentTimesManager appointmentTimesManager;
	
	GridView dateSelector;
	
	private TextView btnBook;
	
	private GkStoreObject store;
	private GKServicePromotion promo;
	private GKStoreServices service;
	
	
	private AppointmentDateManager dateManager;
	
	
	/**
	 * Slot group for the day last picked; an empty group when that day has no slots.
	 */
	private GKAppointmentsSlotsGroup selectedDate = null;
	
	/**
	 * Created on the first day pick and reused for later picks.
	 */
	BookingCalendarTimeSlotAdapter adapter = null;
	
	private DayPickerView calendar;
	
	
	private MerchantServicesInfoFragment.ItemType type;
	
	@Override
	protected void setFragmentTag(String tag_name) {
		TAG = UserBookingDateSelectionFragment.class.getSimpleName();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lay_pre_booking_date, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args == null)
		{
			throw new NullPointerException("arguments cannot be null");
		}
		
		// Only the cache is consulted; the loops below read this store's service groups.
		store = StoreManager.getInstance().getCachedStoreById(args.getString(KEY_STORE_ID));
		
		// Set extra arguments
		switch (args.getInt(KEY_TYPE))
		{
			case 0:
				type = MerchantServicesInfoFragment.ItemType.SERVICE;
				break;
			case 1:
				type = MerchantServicesInfoFragment.ItemType.PROMO;
				break;
		}
		
		String id = args.getString(KEY_ID);
		// For PROMO the id is an offer id, and the service owning the matching promotion is kept
		// too; for SERVICE the id is a store service id and promo stays null. The loops never stop
		// early, so the last match wins.
		switch (type)
		{
			case PROMO:
				for (GKStoreServiceGroup group : store.getServiceGroups())
				{
					for (GKStoreServices service : group.getStoreServices())
					{
						for (GKServicePromotion promo : service.getServicePromotions())
						{
							if (promo.getOfferId().equals(id))
							{
								this.promo = promo;
								this.service = service;
							}
						}
					}
				}
				break;
			case SERVICE:
				for (GKStoreServiceGroup group : store.getServiceGroups())
				{
					for (GKStoreServices service : group.getStoreServices())
					{
						if (service.getStoreServiceId().equals(id))
						{
							this.service = service;
						}
					}
				}
				break;
		}
		
		// The loading view stays until one of the response callbacks hides it.
		showLoadingView();
		
		appointmentTimesManager = new UserGetAppointmentTimesManager(getActivity(), this);
		appointmentTimesManager.setStore(store);
		appointmentTimesManager.setPromo(promo);
		appointmentTimesManager.setService(service);
		// The reply arrives through this fragment's onSuccessResponse or onErrorResponse.
		appointmentTimesManager.sendRequest();
		
		
	}
	
	
	@Override
	protected void setContentContainerId() {
		containerId = R.id.contentContainer;
	}
	
	@Override
	public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data,
		Object rawResponse) {
		
		
		// Comparing simple class names lets one listener serve both the times request and the
		// booking request.
		if (aClass.getSimpleName().equals(UserGetAppointmentTimesManager.class.getSimpleName()))
		{
			hideLoadingView();
			dateSelector = (GridView) getView().findViewById(R.id.gridTimeSelector);
			// Data holds the available dates, which onDayOfMonthSelected later searches.
			dateManager = ((AppointmentDateManager) Data);
			btnBook = (TextView) getView().findViewById(R.id.btnBook);
			btnBook.setOnClickListener(this);
			
			calendar = (DayPickerView) getView().findViewById(R.id.calendar_view);
			// The calendar gets this fragment as its controller only here, after dateManager and
			// dateSelector have been set.
			calendar.setController(this);
		}
		else if (aClass.getSimpleName().equals(UserRequestAppointmentManager.class.getSimpleName()))
		{
			
			hideLoadingView();
			
			
			Map<String, Object> eventMap = new HashMap<String, Object>();
			
			eventMap.put(getActivity().getString(R.string.strEventBooking), getActivity().getString(
				R.string.strActionComplete));
			eventMap.put(getActivity().getString(R.string.strEventService), service.getServiceName());
			
			// Records whether a promotion was part of the booking.
			eventMap.put(getActivity().getString(R.string.strHasPromo), promo != null);
			
			// SEND MIXPANEL EVENT
			GKMixpanel.getInstance(getActivity()).getMixpanel().trackMap(
				getActivity().getString(R.string.strSourceAppointment), eventMap);
			
			
			// The details screen is told to refresh and gets Data as a string id; the back stack
			// is cleared before it is shown.
			UserBookingDetailsFragment fragment = new UserBookingDetailsFragment();
			Bundle args = new Bundle();
			args.putBoolean("refresh", true);
			args.putString("id", "" + Data);
			args.putInt("action", 0);
			fragment.setArguments(args);
			
			
			((BookingFlowContainer) getActivity()).clearBackStack();
			((BookingFlowContainer) getActivity()).showNextFragment(fragment, false);
			
			Log.d("User Log", "Appointment Booked");
			
		}
		
		
		
	}
	
	@Override
	public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
		// The loading view goes and the failure is shown; the calendar is wired only on success.
		hideLoadingView();
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.strBookingError))
			.setMessage(getString(R.string.strRequestFailed)).create().show();
	}
	
	@Override
	public void onClick(View view) {
		
		// The adapter exists only after a day has been selected on the calendar; before that the
		// button does nothing.
		if (view.equals(btnBook) && adapter != null)
		{
			
			GKAppointmentsSlotsGroup selectedGroup = adapter.getGkAppointmentsSlotsGroup();
			
			
			// Nothing is sent when the group has no date.
			if (selectedGroup.getDate() != null)
			{
				
				int selectedTimeSlotIndex = -1;
				
				// Each selected slot overwrites the index, so the last selected one wins; -1 means
				// none is selected.
				for (AppointmentSlot slot : selectedGroup.getAppointmentSlots())
				{
					if (slot.isSelected())
					{
						selectedTimeSlotIndex = selectedGroup.getAppointmentSlots().indexOf(slot);
					}
				}
				
				if (selectedTimeSlotIndex > -1)
				{
					UserRequestAppointmentManager requestAppointment = new UserRequestAppointmentManager(getActivity(),
						this);
					if (promo != null)
					{
						requestAppointment.setPromo(promo);
					}
					
					requestAppointment.setService(service);
					
					requestAppointment.setStore(store);
					requestAppointment.setSlotsGroup(selectedGroup);
					
					
					Bundle args = getArguments();
					
					
					// An offer code from the arguments is attached with its code type only when it
					// is not blank after trimming.
					if (args.getString("offer_code_id") != null
						&& args.getString("offer_code_id").trim().length() > 0)
					{
						
						requestAppointment.setGkPromotionType(args.getString("code_type"));
						requestAppointment.setGkProomotioId(args
							.getString("offer_code_id"));
					}
					
					requestAppointment.sendRequest();
					
					// The loading view is hidden again by whichever response callback runs.
					showLoadingView();
				}
				else
				{
					// With no slot selected, a dialog asks for a valid slot and no request is
					// sent.
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(
						getString(R.string.strSelectedAValiadSlot)).setTitle(getString(R.string.strBookingError))
						.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).create();
					dialog.show();
				}
				
				
				
			}
			
			
		}
		
		
	}
	
	@Override
	public int getMaxYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	@Override
	public int getMaxMonth() {
		// Date.getMonth is zero-based, as are Calendar months.
		return Calendar.getInstance().getTime().getMonth();
	}
	
	@Override
	public int getMaxDate() {
		// The day of month plus five; on the 10th this gives 15.
		return Calendar.getInstance().getTime().getDate() + 5;
	}
	
	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		
		String montht = "";
		
		
		// The zero-based month is shifted and padded to two digits: index 2 gives "03" and index
		// 10 gives "11". The day is padded the same way, so day 7 gives "07".
		if (("" + (month + 1)).length() > 1)
		{
			montht = "" + (month + 1);
		}
		else
		{
			montht = "0" + (month + 1);
		}
		
		String textPattern = year + "-" + montht + "-" + (day < 10 ? "0" + day : "" + day);
		
		
		// Reset so that a day with no match never keeps the previous day's slots.
		selectedDate = null;
		
		for (GKAppointmentsSlotsGroup date : dateManager.getAppointmentDates())
		{
			// Matches the year-MM-dd text against each date string from the times response.
			if (date.getDate().equals(textPattern))
			{
				selectedDate = date;
			}
		}
		
		// A day without slots gets an empty group in one column; a day with slots shows them in
		// four columns.
		if (selectedDate == null)
		{
			selectedDate = new GKAppointmentsSlotsGroup();
			dateSelector.setNumColumns(1);
		}
		else
		{
			dateSelector.setNumColumns(4);
		}
		
		if (adapter == null)
		{
			adapter = new BookingCalendarTimeSlotAdapter((BookingFlowContainer) getActivity(), selectedDate);
			dateSelector.setAdapter(adapter);
		}
		else
		{
			// The existing adapter gets the new group and is told to redraw the grid.
			adapter.setGkAppointmentsSlotsGroup(selectedDate);
			adapter.notifyDataSetChanged();
		}
		
		
	}
	
	/**
	 * Range selection is left empty; booking uses single days only.
	 */
	@Override
	public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
	}
}
