package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.coupons.RedeemCouponCodeRequestEntity;

/**
 * Redeems a coupon code; a refused code fails the call with the server's message.
 */
public interface RedeemCouponRestClient {

	void redeemCouponCode(RedeemCouponCodeRequestEntity body);

}
