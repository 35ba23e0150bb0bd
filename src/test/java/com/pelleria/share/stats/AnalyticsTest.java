/*
 * Checks the events Analytics sends by turning on FlurryAgent logging and reading back the
 * messages logged under the "FlurryAgent" tag through ShadowLog. One test checks an event's name
 * and its channel, version and count values. The other checks that statInstallOrUpgrade reports
 * install on first use, nothing on a repeat, and upgrade once the stored version differs from the
 * current one.
 */
package com.pelleria.share.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.pelleria.share.settings.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // Logging is turned on so events reach ShadowLog, and the log is cleared so each test
        // reads only its own events.
        FlurryAgent.setLogEnabled(true);
        ShadowLog.clear();
    }

    /**
     * Returns the logged message texts in logging order, one per event.
     */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void anEventCarriesTheManifestChannelAndItsValues() {
        Analytics.statToolbarSend(3);
        String event = events().get(0);
        assertTrue(event, event.startsWith("event toobar_send "));
        assertTrue(event, event.contains("channel=default"));
        assertTrue(event, event.contains("ver=1.0"));
        assertTrue(event, event.contains("count=3"));
    }

    @Test
    public void installIsReportedOnceThenUpgradeWhenTheVersionChanges() {
        Analytics.statInstallOrUpgrade();
        Analytics.statInstallOrUpgrade();
        // Storing an older version makes the next call see a version change.
        Preferences.setVerStat("0.9");
        Analytics.statInstallOrUpgrade();
        List<String> events = events();
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("event install "));
        assertTrue(events.get(1).startsWith("event upgrade "));
        // After the upgrade the stored version is the app's current one.
        assertEquals("1.0", Preferences.getVerStat());
    }
}
