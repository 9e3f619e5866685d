/*
 * Drives two screens end to end under Robolectric. Clicking the checkbox on the first screen
 * checks its select-all box, and clicking its layout starts the second screen for a result. On the
 * second screen, a broadcast refreshes the title from a static phone number. Its back icon
 * finishes it, and the first screen then shows the returned value in its name field.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.widget.TextView;

import com.sytanix.chongqing.R;
import com.sytanix.chongqing.UrlConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrialScreensTest {

    @Test
    public void theTwoTrialScreensOpenByClassAndPassAResult() {
        AAActivity a = Robolectric.buildActivity(AAActivity.class).setup().get();
        a.findViewById(R.id.checkbox).performClick();
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.box_select_all)).isChecked());
        a.findViewById(R.id.layout).performClick();
        // The started intent is kept so that it can be passed back to receiveResult later, which
        // pairs the result with this request.
        Intent toB = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BBBctivity.class.getName(), toB.getComponent().getClassName());

        BBBctivity b = Robolectric.buildActivity(BBBctivity.class, toB).setup().get();
        // The static number is set before the broadcast is sent. Idling the main looper delivers
        // the broadcast, so the title shows that number.
        UrlConfigs.phoneNumber = "13712345678";
        b.sendBroadcast(new Intent("number_update"));
        ShadowLooper.idleMainLooper();
        assertEquals("手机号码：13712345678", ((TextView) b.findViewById(R.id.titie)).getText().toString());
        b.findViewById(R.id.icon_back).performClick();
        assertTrue(b.isFinishing());
        // Robolectric does not route results on its own. receiveResult hands the finished screen's
        // result code and intent back to the first screen.
        shadowOf(a).receiveResult(toB, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals("1", ((TextView) a.findViewById(R.id.name)).getText().toString());
    }
}
