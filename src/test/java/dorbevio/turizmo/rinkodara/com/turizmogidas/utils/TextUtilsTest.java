/*
 * Tests formatToPairString, which turns a WorkTime into parallel day and hour columns. Equal
 * neighbouring days fold into ranges, written in Roman numerals.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import static org.junit.Assert.assertEquals;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

    private static final WorkTime.Day OPEN = new WorkTime.Day(0, null, null, "09:00", "18:00");

    private static Pair<String, String> format(WorkTime workTime) {
        return TextUtilsKt.formatToPairString(workTime, RuntimeEnvironment.getApplication());
    }

    @Test
    public void foldsEqualNeighboursAndLeavesADayWithoutDataEmpty() {
        // With first argument 1, the four null weekdays fold with Monday and Saturday into "I -
        // VI". With 0, as in the next case, a null Tuesday stays its own row with an empty hours
        // line.
        Pair<String, String> mondayToSaturday = format(new WorkTime(1, OPEN, null, null, null, null, OPEN, new WorkTime.Day(1, null, null, null, null)));
        assertEquals("I - VI\nVII", mondayToSaturday.getFirst());
        assertEquals("09:00 - 18:00\nDay off", mondayToSaturday.getSecond());

        Pair<String, String> tuesdayUnknown = format(new WorkTime(0, OPEN, null, OPEN, OPEN, OPEN, OPEN, OPEN));
        assertEquals("I\nII\nIII - VII", tuesdayUnknown.getFirst());
        assertEquals("09:00 - 18:00\n\n09:00 - 18:00", tuesdayUnknown.getSecond());
    }
}
