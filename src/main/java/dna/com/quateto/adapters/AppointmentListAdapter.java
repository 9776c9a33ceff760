/*
 * Lists a user's appointments as rows showing the service name, start time and status, taken from
 * an AppointmentsManager through a filter. The list is rebuilt only when both a manager and a
 * filter are present: setManager and setFilter each call getAppointmentsFiltered with whatever the
 * other field holds, then notify the view. Until that happens, or when the filter matches nothing,
 * the list is empty. In that case the adapter reports one row whose item is null, and getView
 * draws that row with the error layout.
 */
package dna.com.quateto.adapters;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GkUserAppointments;

import dna.com.quateto.R;
import dna.com.quateto.app.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppointmentListAdapter extends BaseAdapter {
    AppCompatActivity context;
    AppointmentsManager manager;
    AppointmentsManager.AppointmentFilter filter;

    /**
     * Starts empty so getCount and getItem work before any manager is set. setFilter and
     * setManager replace the list; they do not modify it.
     */
    List<GkUserAppointments> appointmentList = new ArrayList<GkUserAppointments>();

    public AppointmentListAdapter(AppCompatActivity context, AppointmentsManager.AppointmentFilter filter){
        this.context = context;
        this.filter = filter;
    }

    public void setFilter(AppointmentsManager.AppointmentFilter filter){
        this.filter = filter;
        // Without a manager the new filter is only stored, and setManager applies it later.
        if(manager != null){
            appointmentList = manager.getAppointmentsFiltered(filter);
        }
        this.notifyDataSetChanged();
    }

    public AppointmentsManager.AppointmentFilter getFilter(){
        return filter;
    }

    public void setManager(AppointmentsManager manager){
        this.manager = manager;
        // A null filter keeps the previous list but still triggers a redraw.
        if(this.filter != null) {

                appointmentList = manager.getAppointmentsFiltered(this.filter);

        }
        this.notifyDataSetChanged();
    }


    public AppointmentsManager getManager(){
        return manager;
    }

    @Override
    public int getCount() {
        // An empty list still shows one error row
        if(appointmentList.size() == 0) {
            return 1;
        }else{
            return appointmentList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row at position 0 maps to null, which is how getView knows to use the
        // error layout.
        if(appointmentList.size() == 0) {
            return null;
        }else {
            return appointmentList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        View itemView = null ;
        if(getItem(position) == null){
            itemView = context.getLayoutInflater().inflate( R.layout.item_list_booking_row_error,null);
        }else {
            itemView = context.getLayoutInflater().inflate(R.layout.item_list_booking_row, null);
            ((TextView) itemView.findViewById(R.id.txtBookingServiceName)).setText(appointmentList.get(position).getServiceName());
            // The input must end in the literal ".000Z", so a start time with any other
            // millisecond value fails to parse. For example, 01:30 UTC is shown as 09:30 AM after
            // the eight-hour shift to Singapore time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = simpleDateFormat.parse(appointmentList.get(position).getStartDateTime());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                SimpleDateFormat simpleDateFormatOut = new SimpleDateFormat("MMM',' dd 'at' hh:mm a");
                simpleDateFormatOut.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                ((TextView) itemView.findViewById(R.id.txtDate)).setText(simpleDateFormatOut.format(date));
            } catch (ParseException e) {
                // An unparseable start time blanks the date field and the rest of the row is still
                // filled.
                e.printStackTrace();
                ((TextView) itemView.findViewById(R.id.txtDate)).setText("");
            }
            ((TextView) itemView.findViewById(R.id.txtStatus)).setText(UIUtils.getAppointmentStatus(appointmentList.get(position), context));
        }
        return itemView;
    }
}
