/*
 * Checks that ChannelUtils.getChannel reads the app's channel from the manifest meta-data under a
 * plain Application. It returns "default" with the test manifest. It returns "unknown" once the
 * "channel" key is gone, even when another key is still present.
 */
package com.pelleria.share.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelUtilsTest {

    @Test
    public void channelIsReadFromTheManifestMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("default", ChannelUtils.getChannel(app));

        // other meta-data, but no channel
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The bundle is the shadow package manager's internal package info, so removing the key
        // here changes what the next getChannel call finds.
        metaData.remove("channel");
        metaData.putString("other", "x");
        assertEquals("unknown", ChannelUtils.getChannel(app));
    }
}
