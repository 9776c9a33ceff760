/*
 * Shows the time slots of one GKAppointmentsSlotsGroup as checkboxes and records taps as slot
 * selections. A group with no date produces a single "no info" row. Each checkbox gets its text
 * from the slot's time text, reformatted, and its checked state from isSelected. A tap logs a
 * Mixpanel event, passes the position and the new checked state to selectSlot, and redraws the
 * list. setGkAppointmentsSlotsGroup swaps the group without notifying, so the caller must trigger
 * the redraw.
 */
package dna.com.quateto.adapters;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quateto.data.objects.GKAppointmentsSlotsGroup;
import com.quateto.data.objects.GKMixpanel;

import dna.com.quateto.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class BookingCalendarTimeSlotAdapter extends BaseAdapter {



    /**
     * Must be non-null, because getCount, getItem and getView all dereference it.
     */
    GKAppointmentsSlotsGroup gkAppointmentsSlotsGroup;
    AppCompatActivity activity;
    public BookingCalendarTimeSlotAdapter(AppCompatActivity activity, GKAppointmentsSlotsGroup ds){
        this.gkAppointmentsSlotsGroup = ds;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Without a date a single "no info" row is shown
        return (gkAppointmentsSlotsGroup.getDate() == null)?1:gkAppointmentsSlotsGroup.getAppointmentSlots().size();
    }

    public void setGkAppointmentsSlotsGroup(GKAppointmentsSlotsGroup gkAppointmentsSlotsGroup) {
        this.gkAppointmentsSlotsGroup = gkAppointmentsSlotsGroup;
    }

    public GKAppointmentsSlotsGroup getGkAppointmentsSlotsGroup() {
        return gkAppointmentsSlotsGroup;
    }

    @Override
    public Object getItem(int position) {
        // Mirrors getCount: the placeholder row has no item.
        return (gkAppointmentsSlotsGroup.getDate() == null)?null:gkAppointmentsSlotsGroup.getAppointmentSlots().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder{
        Boolean seleted = false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView.
        final View root = activity.getLayoutInflater().inflate(R.layout.item_time_slot,null ) ;
        // Same condition as the placeholder case in getCount, so that single row gets the "no
        // info" text and no listener.
        if(getCount() == 1 && gkAppointmentsSlotsGroup.getDate() == null){
            ((CheckBox)root.findViewById(R.id.txtTime)).setText(activity.getResources().getString(R.string.strNoInfoAvailable));
        }else {
            // Slot text is read as UTC with milliseconds and a literal Z, and shown in Singapore
            // time, so "T01:00:00.000Z" becomes 09:00 AM and "T05:00:00.000Z" 01:00 PM.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat outPutFromat = new SimpleDateFormat("hh:mm aa");
            outPutFromat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));


            try {
                // If parsing fails, the catch below leaves the checkbox with its layout text,
                // unchecked and without a listener.
                String strTime = outPutFromat.format( inputFormat.parse( gkAppointmentsSlotsGroup.getAppointmentSlots().get(position).getTimeSlotText() ) ) ;
                ((CheckBox)root.findViewById(R.id.txtTime)).setText(strTime);
                ((CheckBox)root.findViewById(R.id.txtTime)).setChecked( gkAppointmentsSlotsGroup.getAppointmentSlots().get(position).isSelected() );
                ((CheckBox)root.findViewById(R.id.txtTime)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String,Object> eventMap = new HashMap<String, Object>();
                        eventMap.put(activity.getString(R.string.strEventBooking) , (activity.getString(R.string.strActionChooseSlot)) );
                        GKMixpanel.getInstance(activity).getMixpanel().trackMap(activity.getString(R.string.strSourceAppointment), eventMap);

                        // By the time onClick runs the CheckBox has already toggled, so isChecked
                        // is the state the user just chose.
                        CheckBox box = (CheckBox) v;
                        gkAppointmentsSlotsGroup.selectSlot(position, box.isChecked());
                        // Redraws every row so any change selectSlot made across the group becomes
                        // visible, not only on the tapped box.
                        notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return root;
    }
}
