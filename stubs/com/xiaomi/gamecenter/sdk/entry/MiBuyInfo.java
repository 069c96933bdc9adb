package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/**
 * Stand-in for the Mi game SDK's purchase: an amount, or a product code and count.
 */
public class MiBuyInfo {
    private String mCpOrderId;
    private String mCpUserInfo;
    private int mAmount;
    private Bundle mExtraInfo;
    private String mProductCode;
    private int mCount;

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return mCpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        mCpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
