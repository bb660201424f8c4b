/*
 * Stand-in for the in-app billing helper's Purchase (billing is not rebuilt here): the product,
 * order number and token of one purchase.
 */
package com.ebookfrenzy.inappbilling.util;

public class Purchase {
    String mSku;
    String mOrderId;
    String mToken;

    public Purchase(String sku, String orderId, String token) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }
}
