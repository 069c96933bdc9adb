/*
 * The calls an in-app payment plugin offers: start a purchase from product fields, switch debug
 * mode, and report its SDK version, plugin version, id and current order id.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    public void payForProduct(Hashtable<String, String> productInfo);

    public void setDebugMode(boolean isDebugMode);

    public String getSDKVersion();

    public String getPluginVersion();

    public String getPluginId();

    public String getOrderId();
}
