/*
 * Holds one purchase order as strings and ints. Getters for numeric fields parse their strings on
 * each call and fall back to a fixed default, or to the current time, when parsing fails. isValid
 * accepts an order only when the required fields are non-empty, the four quantity and amount
 * strings parse as positive numbers, payChannel is above 1, and goodsDetail parses as a JSON map.
 * status starts as unreported, and report() moves it to reported. One shared instance returned by
 * empty() marks the absence of an order, and isEmpty recognises it by identity.
 */
package com.ixriza.sdk.billing.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.Map;

public class PayInfo {
    /**
     * These are the only two values status takes here: 1 from the field initializer, and 2 once
     * report() runs.
     */
    public static final int STATUS_UNREPORTED = 1;
    public static final int STATUS_REPORTED = 2;

    /**
     * A single instance is created when the class is initialised, using the channel
     * BillingManager.getCurrentChannel returns at that moment. It has setters like any other
     * PayInfo, so a change made through it is seen by every caller of empty().
     */
    private static PayInfo empty = new PayInfo(BillingManager.getCurrentChannel());
    /**
     * Only isValid uses this Gson, to test goodsDetail; toMap goes through GsonUtil instead.
     */
    private static Gson GSON = new Gson();

    private String extensionInfo;
    private String gameOrderSn;
    private String gameUid;
    private String goodsAmount;
    private String goodsCurrency;
    private String goodsDetail;
    private String goodsId;
    /**
     * Starts as "1", so the quantity counts as positive in isValid and reads as 1 unless a caller
     * sets it.
     */
    private String goodsQuantity = "1";
    private String orderCreated;
    private String paidAmount;
    private String paidCurrency;
    private String productId;
    private String productQuantity;
    private String roleId;
    private String serverId;
    private String userId;
    private String zoneId;
    private int level;
    /**
     * The no-argument constructor leaves this at 0, which fails isValid's check until
     * setPayChannel is called.
     */
    private int payChannel;
    private int vipLevel;
    private int productType;
    /**
     * Equal to STATUS_UNREPORTED.
     */
    private int status = 1;
    private int pushId;

    public PayInfo(int channel) {
        this.payChannel = channel;
    }

    public PayInfo() {
    }

    public static PayInfo empty() {
        return empty;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public String getGameOrderSn() {
        return gameOrderSn;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public String getGoodsCurrency() {
        return goodsCurrency;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for bad text, so null, ""
     * and "12a" all give 0.
     */
    public long getGoodsId() {
        try {
            return Long.parseLong(goodsId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getGoodsQuantity() {
        try {
            return Integer.parseInt(goodsQuantity);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public int getLevel() {
        return level;
    }

    /**
     * When the value fails to parse, the fallback is the clock, so two calls on the same bad value
     * can return different times.
     */
    public long getOrderCreated() {
        try {
            return Long.parseLong(orderCreated);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPaidCurrency() {
        return paidCurrency;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductQuantity() {
        try {
            return Integer.parseInt(productQuantity);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public int getProductType() {
        return productType;
    }

    public int getPushId() {
        return pushId;
    }

    public long getRoleId() {
        try {
            return Long.parseLong(roleId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getServerId() {
        try {
            return Integer.parseInt(serverId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUserId() {
        return userId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * The fallback here is 1, while getServerId and getRoleId fall back to 0.
     */
    public int getZoneId() {
        try {
            return Integer.parseInt(zoneId);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Compares identity, not content: a new PayInfo with no fields set is not empty.
     */
    public boolean isEmpty() {
        return this == empty;
    }

    public boolean isReported() {
        return status == STATUS_REPORTED;
    }

    public boolean isValid() {
        // TextUtils.isEmpty is true for both null and "", so each of these fields must hold at
        // least one character.
        boolean isParam = !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(goodsId) &&
                !TextUtils.isEmpty(goodsDetail) && !TextUtils.isEmpty(orderCreated) &&
                !TextUtils.isEmpty(gameOrderSn) && !TextUtils.isEmpty(gameUid) &&
                !TextUtils.isEmpty(serverId);
        boolean isNumber;
        try {
            // Double.parseDouble(null) throws NullPointerException rather than
            // NumberFormatException, so both are caught. Example: "2", "0.99", "1", "0" stops at
            // goodsAmount and gives false.
            isNumber = Double.parseDouble(productQuantity) > 0 &&
                    Double.parseDouble(paidAmount) > 0 &&
                    Double.parseDouble(goodsQuantity) > 0 &&
                    Double.parseDouble(goodsAmount) > 0;
        } catch (NumberFormatException | NullPointerException e) {
            isNumber = false;
        }
        // Channels 0 and 1 are rejected.
        boolean isChannelValid = payChannel > 1;
        boolean isMapValid = true;
        try {
            if (!TextUtils.isEmpty(goodsDetail)) {
                // Gson returns null for the JSON text "null", which the next check rejects. Text
                // that is not a JSON object, such as an array, throws and is caught below.
                Map<String, Object> map = GSON.fromJson(goodsDetail, Map.class);
                if (map == null) {
                    isMapValid = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isMapValid = false;
        }
        return isParam && isNumber && isChannelValid && isMapValid;
    }

    /**
     * Nothing here sets status back to unreported.
     */
    public void report() {
        status = STATUS_REPORTED;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public void setGameOrderSn(String gameOrderSn) {
        this.gameOrderSn = gameOrderSn;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public void setGoodsCurrency(String goodsCurrency) {
        this.goodsCurrency = goodsCurrency;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsQuantity(String goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrderCreated(String orderCreated) {
        this.orderCreated = orderCreated;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPaidCurrency(String paidCurrency) {
        this.paidCurrency = paidCurrency;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public Map<String, Object> toMap() {
        return GsonUtil.parseToMap(this);
    }
}
