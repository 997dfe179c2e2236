/*
 * Checks under Robolectric that a battery level and flag given to BatteryPreference before any
 * view exists still appear once getView builds the row: the low-battery text, plus a visible frame
 * and bolt.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnelix.ue.ueminiboom.preference.BatteryPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery row of the settings list. */
@RunWith(RobolectricTestRunner.class)
public class BatteryPreferenceTest {

    @Test
    public void levelSetBeforeTheRowExistsIsShownInIt() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryPreference battery = new BatteryPreference(context, Robolectric.buildAttributeSet().build());
        // This runs while no row exists yet, so the preference must keep the value and apply it
        // when getView creates the row.
        battery.setValue(30, true);
        // A null convertView makes the preference build a new row.
        View row = battery.getView(null, new FrameLayout(context));
        // At level 30 the test expects the low-battery text rather than a number.
        assertEquals(context.getString(R.string.battery_low),
                ((TextView) row.findViewById(R.id.battery_preference_value)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.battery_preference_frame).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.battery_preference_bolt).getVisibility());
    }
}
