/*
 * Exposes the UTDevice device-identifier lookup through a private static method.
 */
package com.ut.device;

import android.content.Context;

public final class UtdidHelper
{

    private static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}
