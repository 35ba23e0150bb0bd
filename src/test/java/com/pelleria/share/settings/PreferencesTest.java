/*
 * Checks that a non-empty user name is stored in the shared preferences under the "user_name" key,
 * and that setting an empty name afterwards changes nothing.
 */
package com.pelleria.share.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void oneUserNameIsKeptUnderUserNameAndAnEmptyNameIsIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setUserName(context, "Ann's phone");
        // An empty name must not overwrite the earlier one, and both assertions below expect the
        // first value.
        Preferences.setUserName(context, "");
        assertEquals("Ann's phone", Preferences.getUserName(context));
        assertEquals("Ann's phone", Preferences.getPrefs(context).getString("user_name", null));
    }
}
