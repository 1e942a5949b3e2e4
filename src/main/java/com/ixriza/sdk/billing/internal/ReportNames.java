/*
 * Holds string constants for payment reporting, grouped in nested classes: one event name, one pay
 * type, result values, parameter keys and failure event names.
 */
package com.ixriza.sdk.billing.internal;

public class ReportNames {

    /**
     * ReportGenerator passes the same value as a literal string instead of this constant.
     */
    public static final String SDK_PAY_EVENT = "sdk_pay";

    public static class PayTypes {
        public static final String PAY_TYPE = "pay";
    }

    public static class ResultTypes {
        public static final String RESULT_SUCCESS = "success";
        public static final String RESULT_ABNORMAL = "abnormal";
        public static final String RESULT_OVERTIME = "overtime";
        public static final String RESULT_LAST_UNFINISHED = "lastunfinished";
        public static final String RESULT_FAIL = "fail";
    }

    /**
     * Keys for report parameter maps. ConsumeRetryCallback uses TRANSACTION_SN for the order id of
     * a failed consume.
     */
    public static class ReportParamKeys {
        public static final String CLICK_PAY = "clickpay";
        public static final String CHANNEL_PAY_RESULT = "channelpayresult";
        public static final String REPLENISHMENT_PAY = "replenishmentpay";
        public static final String UNCONSUMED_ORDER = "unconsumedorder";
        public static final String PAY_CHANNEL = "paychannel";
        public static final String GAME_ORDER_ID = "gameorderid";
        public static final String TRANSACTION_SN = "transactionsn";
        public static final String GOOD_ID = "goodid";
        public static final String GOOD_AMOUNT = "goodamount";
        public static final String PRODUCT_ID = "productid";
        public static final String PAID_AMOUNT = "paidamount";
        public static final String UNCONSUMED_COUNT = "unconsumedcount";
        public static final String RESULT = "result";
    }


    /**
     * Event names passed to BillingReporter.reportInfo. CONSUME_FAIL is sent once for each failed
     * consume attempt, retries included.
     */
    public static class ReportFailEvents {
        public static final String GET_PRODUCTS_FAIL = "getProductsFail";
        public static final String PURCHASE_FAIL = "purchaseFail";
        public static final String VERIFY_TIMEOUT = "verifyTimeout";
        public static final String CONNECT_FAIL = "connectFail";
        public static final String CONSUME_FAIL = "consumeFail";
    }

}
