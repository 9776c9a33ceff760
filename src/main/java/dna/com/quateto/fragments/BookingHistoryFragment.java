/*
 * Screen listing the user's appointments in a pull-to-refresh list, with tabs that filter it.
 * onActivityCreated wires up the list, adapter and filter tabs, shows a loading view and requests
 * the history. The success response hands an AppointmentsManager to the adapter, and only then are
 * item clicks enabled. Pulling to refresh repeats the same request, both callbacks end the refresh
 * animation, and tapping an item opens the booking container on the details screen for that
 * appointment.
 */
package dna.com.quateto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserAppointmentHistoryManager;
import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GkUserAppointments;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.HomeContainer;
import dna.com.quateto.R;
import dna.com.quateto.adapters.AppointmentListAdapter;

public class BookingHistoryFragment extends GKBaseFragment implements OnDataListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    PullToRefreshListView list;
    AppointmentListAdapter adapter;
    AppointmentsManager manager;
    UserAppointmentHistoryManager appointmentHistoryManager;
    RadioGroup radioGroup;
    private AppointmentsManager.AppointmentFilter filter;

    @Override
    protected void setFragmentTag(String tag_name) {
        // Ignores the argument and always uses this class's simple name.
        TAG = BookingHistoryFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_booking_history_frag, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built with this same initial filter, so the first render shows all
        // appointments.
        filter = AppointmentsManager.AppointmentFilter.All;

        list = (PullToRefreshListView) getView().findViewById(R.id.bookingList);
        list.setOnRefreshListener(this);

        // Casts the host activity to HomeContainer, so this fragment only works inside that
        // activity.
        adapter = new AppointmentListAdapter(((HomeContainer) getActivity()), filter);
        list.setAdapter(adapter);

        radioGroup = (RadioGroup) getView().findViewById(R.id.tabGroupBookingFilter);
        radioGroup.setOnCheckedChangeListener(this);

        showLoadingView();

        appointmentHistoryManager = new
                UserAppointmentHistoryManager(getActivity(), this);
        // This fragment is the listener, so the result arrives in onSuccessResponse or
        // onErrorResponse below.
        appointmentHistoryManager.sendRequest();

    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse) {

        // Errors from hiding the loading view are ignored, so the list update below still runs.
        try {
            hideLoadingView();
        } catch (Exception e) {

        }

        manager = ((AppointmentsManager) Data);

        list.onRefreshComplete();
        adapter.setManager(manager);

        // The click listener is set only here, so taps are not handled until a load has succeeded
        // and the adapter has data.
        list.setOnItemClickListener(this);

    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        try {
            hideLoadingView();
        } catch (Exception e) {

        }
        list.onRefreshComplete();

    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // Reuses the manager created in onActivityCreated; results return through the same two
        // callbacks.
        appointmentHistoryManager.sendRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of adapter positions, so position 1 maps to adapter item 0;
        // a null item is ignored.
        GkUserAppointments appointments = (GkUserAppointments) adapter.getItem(position - 1);
        if (appointments != null) {


            // The extras tell BookingFlowContainer to show UserBookingDetailsFragment for this
            // appointment ID, with action 0 and refresh set.
            Intent intent = new Intent(getActivity(), BookingFlowContainer.class);

            intent.putExtra("intent_type", UserBookingDetailsFragment.class.getSimpleName());
            intent.putExtra("action", 0);
            intent.putExtra("id", appointments.getAppointmentId());
            intent.putExtra("refresh", true);

            getActivity().startActivity(intent);

        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // An unrecognised ID keeps the current filter, which is still passed to the adapter.
        if (checkedId == R.id.tabUpComing) {
            filter = AppointmentsManager.AppointmentFilter.Upcoming;
        } else if (checkedId == R.id.tabAll) {
            filter = AppointmentsManager.AppointmentFilter.All;
        } else if (checkedId == R.id.tabCompleted) {
            filter = AppointmentsManager.AppointmentFilter.Completed;
        }

        adapter.setFilter(filter);
    }
}
