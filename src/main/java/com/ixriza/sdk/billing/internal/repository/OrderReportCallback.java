/*
 * Once an unconsumed-order report succeeds, marks the PayInfo as reported and writes it back
 * through the repository under its order number. reportUnconsumedOrders then skips that order on
 * later scans.
 */
package com.ixriza.sdk.billing.internal.repository;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;

class OrderReportCallback implements BillingReporter.Callback {

  final PayCacheRepository outer;
  final PayInfo payInfo;
  final String orderSn;

  OrderReportCallback(PayCacheRepository outer,
      PayInfo payInfo,
      String orderSn) {
    this.outer = outer;
    this.payInfo = payInfo;
    this.orderSn = orderSn;
  }

  @Override
  public void onSuccess() {
    payInfo.report();
    outer.save(orderSn, GsonUtil.toJsonStr(payInfo));
  }
}
