/*
 * Checks that the app starts from its manifest: HyApplication becomes the application, and the Mi
 * SDK holds that same object as its context. Building the activity initialises SFSClient without
 * opening a connection.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elravik.framework.HyApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HyApplication);
        assertSame(RuntimeEnvironment.getApplication(), MiCommplatform.getInstance().getContext());

        Robolectric.buildActivity(AppActivity.class).setup();
        // Init alone must not start connecting; a connection starts only with SFSClient.connect.
        assertFalse(SFSClient.isConnecting());
    }
}
