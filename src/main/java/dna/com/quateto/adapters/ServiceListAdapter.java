/*
 * Supplies ListView rows for a store's services, each showing the name, the price with its
 * currency and the duration in minutes, plus a Book label that leads either to login or into the
 * booking flow for that store and service.
 */
package dna.com.quateto.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkStoreObject;

import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.MerchantServicesContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.MerchantServicesFragment;
import dna.com.quateto.fragments.UserBookingPreConfrimationFragment;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
	 
	/**
	 * Must be a MerchantServicesContainer at run time, because a tap by a logged-out user casts it
	 * to that type.
	 */
	Activity activity;
    List<GKStoreServices> services;
    GkStoreObject store;
    public ServiceListAdapter(AppCompatActivity activity, List<GKStoreServices> services, GkStoreObject storeObject) {
		this.activity = activity;
		this.services = services;
		store = storeObject;
	}
 
	@Override
	public int getCount() {
		return services.size();
	}
 
	@Override
	public Object getItem(int position) {
		return services.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GKStoreServices service = services.get(position);
		// A fresh row is inflated on each call and convertView is not reused.
		View view = activity.getLayoutInflater().inflate(R.layout.item_merchant_service_layout,null);
		TextView txtName = ((TextView)view.findViewById(R.id.txtName));
		txtName.setText(service.getServiceName());
		
		TextView txtPrice = ((TextView)view.findViewById(R.id.txtPrice));
		txtPrice.setText(service.getPrice()+" "+service.getCurrency());
		
		TextView txtTime = ((TextView)view.findViewById(R.id.txtTime));
		// The duration gets a fixed " mins" suffix, so 45 becomes "45 mins".
		txtTime.setText(service.getServiceDuration()+" mins");

		TextView txtBook = (TextView) view.findViewById(R.id.txtBook);
		txtBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read at tap time, so a user who logged in after the list was
				// built goes straight to booking.
				GKApp app = (GKApp) activity.getApplication();
				String loggedInUserId = app.getLoggedInUserId();
				if (loggedInUserId == null) {
					/* non logged in user. start loginActivity for login */
					((MerchantServicesContainer)activity).startLoginActivity();
				} else { /* go to next activity */
					// Tells the booking container to show the pre-confirmation fragment for a
					// plain service, identified by the store id and the service's store-service
					// id.
					Intent intent = new Intent(activity, BookingFlowContainer.class);
					intent.putExtra("intent_type", UserBookingPreConfrimationFragment.class.getSimpleName());
					intent.putExtra("type", MerchantServicesFragment.ServiceType.SERVICE.ordinal());
					intent.putExtra("storeId", store.getId());
					intent.putExtra("service_id", service.getStoreServiceId());
					activity.startActivity(intent);
				}
			}
		});
		
		return view;
	}
 
}
