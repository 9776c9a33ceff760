package dna.com.quateto.app.utils;

import com.quateto.data.objects.GkOperatingHours;

import java.util.Comparator;

/**
 * Orders operating hours by the ordinal of their day.
 */
public class OperatingHoursComparator implements Comparator<GkOperatingHours> {
    @Override
    public int compare(GkOperatingHours object1, GkOperatingHours object2) {
        return object1.getDay().ordinal() - object2.getDay().ordinal();
    }
}
