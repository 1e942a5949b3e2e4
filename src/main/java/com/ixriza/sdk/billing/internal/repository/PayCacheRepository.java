/*
 * Keeps pending payment records in every registered cache and reports the ones not yet sent. Keys
 * are Base64-encoded and values AES-encrypted before they reach a cache. save and remove apply to
 * all caches, while query returns the first non-empty value in registration order, SQLite before
 * SD card. init must run first, since the singleton starts with no caches. A successful report
 * writes the record back marked as reported.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayCacheRepository {

  /**
   * The order of this list sets query priority. Each init call appends two more caches, so calling
   * it twice registers each kind twice.
   */
  private List<ICache> caches;

  private PayCacheRepository() {
    caches = new ArrayList<>(2);
  }

  public static PayCacheRepository getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void init(Context context) {
    caches.add(new SqliteCache(context));
    caches.add(new SdCardCache(context));
  }

  public void reportUnconsumedOrders() {
    // Using a set merges the same encoded key found in both caches into one order.
    final Set<String> allUnconsumedOrders = new HashSet<>();
    for (ICache cache : caches) {
      Set<String> keys = cache.queryAllKeys();
      LogUtil.e(cache.getClass().getName() + ":" + (keys == null ? 0 : keys.size()));
      if (keys != null) {
        for (String key : keys) {
          LogUtil.e("key:" + key);
          allUnconsumedOrders.add(key);
        }
      }
    }

    if (allUnconsumedOrders.size() > 0) {
      Iterator its = allUnconsumedOrders.iterator();
      Map<String, PayInfo> payInfos = new HashMap<>(allUnconsumedOrders.size() * 2);
      while (its.hasNext()) {
        String rawKey = (String) its.next();
        // Keys come from the caches still Base64-encoded, and query encodes its argument again, so
        // they are decoded first.
        String key = decodeKey(rawKey);
        // If parsing yields null, the order is skipped for reporting but stays in the set, so it
        // still counts toward unconsumedcount.
        PayInfo payInfo = GsonUtil.fromJsonStr(query(key), PayInfo.class);
        if (payInfo != null) {
          // Removing through the iterator is what allows dropping entries mid-loop. Reported
          // orders are then left out of the count sent below.
          if (payInfo.isReported()) {
            //already report to server, ingore it and remove from allUnconsumedOrders
            its.remove();
          } else {
            payInfos.put(key, payInfo);
          }
        }
      }

      Iterator<Map.Entry<String, PayInfo>> entries = payInfos.entrySet()
          .iterator();
      while (entries.hasNext()) {
        Map<String, Object> ext = new HashMap<>(15);
        Map.Entry<String, PayInfo> entry = entries.next();
        String orderSn = entry.getKey();
        ext.put("transactionsn", orderSn);

        PayInfo payInfo = entry.getValue();

        ext.put("paychannel", payInfo.getPayChannel());
        ext.put("gameorderid", payInfo.getGameOrderSn());
        ext.put("goodid", payInfo.getGoodsId());
        ext.put("goodamount", payInfo.getGoodsAmount());
        ext.put("productid", payInfo.getProductId());
        ext.put("paidamount", payInfo.getPaidAmount());
        // Every report carries the same total. For example, three keys with one already reported
        // gives unconsumedcount 2 in each of the two reports.
        ext.put("unconsumedcount", allUnconsumedOrders.size());
        BillingReporter.reportKafka("unconsumedorder", ext, payInfo,
            new OrderReportCallback(this, payInfo, orderSn));
      }
    }
  }

  private String encodeKey(String key) {
    // Flag 2 is Base64.NO_WRAP, so the encoded key has no line breaks. decodeKey must use the same
    // flag and the same default charset to reverse it.
    return Base64.encodeToString(key.getBytes(), 2);
  }

  private String decodeKey(String key) {
    byte[] bytes = Base64.decode(key.getBytes(), 2);
    return new String(bytes);
  }

  private String encryptValue(String value) {
    // A null or empty value is stored as "" without running AES.
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return CryptUtil.aesEncrypt(value);
  }

  private String decryptValue(String value) {
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return CryptUtil.aesDecrypt(value);
  }

  public void save(String key, String value) {
    final String k = key;
    final String v = value;
    for (ICache cache : caches) {
      cache.save(encodeKey(k), encryptValue(v));
    }
  }

  public void remove(String key) {
    final String k = key;
    for (ICache cache : caches) {
      cache.delete(encodeKey(k));
    }
  }

  public String query(String key) {
    final String k = key;
    String ret = "";
    // Stops at the first cache holding a non-empty value. If every cache is empty, or none are
    // registered, ret stays "" and the method returns "".
    for (ICache cache : caches) {
      ret = cache.query(encodeKey(k));
      if (!TextUtils.isEmpty(ret)) {
        break;
      }
    }
    return decryptValue(ret);
  }

  /**
   * The holder class is loaded only on the first getInstance call, and class initialization makes
   * creating the single instance thread-safe.
   */
  private static class SingletonHolder {
    private static final PayCacheRepository INSTANCE = new PayCacheRepository();
  }
}
