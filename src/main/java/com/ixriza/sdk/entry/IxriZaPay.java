package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.pay.PayResultCallback;
import com.ixriza.sdk.callback.pay.bean.PayOrderInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.pay.base.PayManager;

public class IxriZaPay {
    /**
     * display pseudo terminal payment( H5 ) popup window
     *
     * @param activity The activity required
     */
    public static void h5Pay(Activity activity) {
        // A null activity returns at once, and no callback is fired.
        if (activity == null) {
            return;
        }
        try {
            PayManager.getInstance().payH5(activity);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * Display SDK payment( SDK ) window
     *
     * @param activity       The activity required
     * @param productId      发货商品 id Item ID you want to buy
     * @param productName    发货商品名称 Item name you want to buy
     * @param amount         充值金额 Amount of money
     * @param currency       充值货币类型 Currency
     * @param payResultCallback 充值结果回调处理类 Used to process the results of payments
     */
    public static void pay(Activity activity, int productId, String productName, float amount, String currency, PayResultCallback payResultCallback) {
        if (activity == null) {
            return;
        }
        // The order is built inside the try. If the pay classes are missing or anything throws,
        // the error is only printed or logged and payResultCallback is never called.
        try {
            PayOrderInfo payOrderInfo = new PayOrderInfo();
            payOrderInfo.setGoodId(productId);
            payOrderInfo.setGoodName(productName);
            payOrderInfo.setAmount(amount);
            payOrderInfo.setCurrency(currency);
            PayManager.getInstance().showPayDialog(activity, payOrderInfo, payResultCallback);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }
}
