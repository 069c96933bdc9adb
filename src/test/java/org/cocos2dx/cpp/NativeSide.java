package org.cocos2dx.cpp;

import com.elravik.framework.IAPWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's native side as the tests and the example play it: shadows of the static native
 * methods (listed in robolectric.properties) record each call as a line "kind text".
 */
public class NativeSide {
    /**
     * Calls arrive from threads other than the test's, so the list is synchronized, and await
     * iterates it while holding its lock.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implements(SFSClient.class)
    public static class SfsEvents {
        @Implementation
        protected static void nativeDispatchSfsEvent(String type, String jsonStr) {
            calls.add(type + " " + jsonStr);
        }
    }

    @Implements(IAPWrapper.class)
    public static class PayResults {
        @Implementation
        protected static void nativeOnPayResult(String className, int ret, String msg) {
            calls.add("payResult " + ret + " " + msg);
        }
    }

    /**
     * Runs the main looper until a call of this kind arrives, takes it off the list and returns
     * its text.
     */
    public static String await(String kind) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep: about 10 s before giving up.
        for (int i = 0; i < 1000; i++) {
            // Runs tasks posted to the main looper, such as Wrapper's listener calls, so their
            // results can reach calls.
            ShadowLooper.idleMainLooper();
            synchronized (calls) {
                for (String call : calls) {
                    // The space keeps one kind from matching another that merely starts with it.
                    if (call.startsWith(kind + " ")) {
                        // Each call is taken only once; a second await of the same kind needs a
                        // second call. The loop returns right after the removal.
                        calls.remove(call);
                        return call.substring(kind.length() + 1);
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + kind + " reached the native side; calls: " + calls);
    }
}
