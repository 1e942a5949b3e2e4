/*
 * Keeps an in-memory index of the server addresses saved in AddressEventStore, by domain and by
 * IP, guarded by one lock. fetchIpList first rebuilds the index from storage, then requests a
 * fresh list. On a non-empty reply the callback saves the list to storage and rebuilds the index
 * again. Lookups read the index under the same lock, so they never see a half-built map.
 */
package com.ixriza.ctk.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClient;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.http.report.RequestBuilder;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.ctk.util.Logger;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlbIpCache {

    private final String TAG = "OneMTCTK_" + SlbIpCache.class.getSimpleName();

    /**
     * A zero-length array used only as the monitor for every read and rebuild of the two maps.
     */
    private final byte[] lock = new byte[0];

    private final HashMap<String, ArrayList<AddressModel>> ipListByDomain = new HashMap<>();

    /**
     * Reverse table: each IP maps to its domain, and each domain also maps to itself, so
     * getAddressesByIp accepts a domain name as well as an IP.
     */
    private final HashMap<String, String> domainByIp = new HashMap<>();

    private void refreshCache() {
        synchronized (lock) {
            final ArrayList<AddressModel> addresses = AddressEventStore.getInstance().getAddresses();
            if (addresses != null && addresses.size() > 0) {
                ipListByDomain.clear();
                domainByIp.clear();
                for (AddressModel address : addresses) {
                    ArrayList<AddressModel> list = ipListByDomain.get(address.getDomain());
                    if (list == null) {
                        list = new ArrayList<>();
                        ipListByDomain.put(address.getDomain(), list);
                    }
                    list.add(address);
                    domainByIp.put(address.getIp(), address.getDomain());
                    if (!domainByIp.containsKey(address.getDomain())) {
                        domainByIp.put(address.getDomain(), address.getDomain());
                    }
                }
                Logger.debug(TAG, "内存中的SLB IP列表为：" + ipListByDomain + "\n反查表为：" + domainByIp);
            }
        }
    }

    private SlbIpCache() {
    }

    private static class InstanceHolder {
        private static final SlbIpCache instance = new SlbIpCache();
    }

    public static SlbIpCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Loading from storage first lets lookups work before the network reply, or without one.
     */
    public void fetchIpList() {
        refreshCache();
        IpListRequest request = new IpListRequest();
        IpListCallback callback = new IpListCallback();
        HttpClient.getInstance().executeAsync(request, callback);
    }

    /**
     * Returns the list held inside the map, not a copy, or null for an unknown domain.
     */
    public ArrayList<AddressModel> getAddressesByDomain(String domain) {
        synchronized (lock) {
            return ipListByDomain.get(domain);
        }
    }

    /**
     * An unknown key yields a new empty list; a known IP or domain yields the map's own list for
     * that domain.
     */
    public ArrayList<AddressModel> getAddressesByIp(String ipAddr) {
        synchronized (lock) {
            ArrayList<AddressModel> addresses = new ArrayList<>();
            String domainOfAddress = domainByIp.get(ipAddr);
            if (!TextUtils.isEmpty(domainOfAddress)) {
                // 一定不会为空
                addresses = ipListByDomain.get(domainOfAddress);
            }
            return addresses;
        }
    }


    /**
     * A reply without "ip_list" throws inside the try, and an empty list is skipped; in both cases
     * the stored list and the index are kept as they were.
     */
    private class IpListCallback extends ApiObserver {
        @Override
        public void onSuccess(String content) {
            try {
                JSONObject data = new JSONObject(content);
                final JSONArray addrArr = data.getJSONArray("ip_list");

                if (addrArr != null && addrArr.length() > 0) {
                    Gson gson = new Gson();
                    ArrayList<AddressModel> addressList = gson.fromJson(addrArr.toString(), new TypeToken<ArrayList<AddressModel>>(){}.getType());
                    if (addressList != null && addressList.size() > 0) {
                        Logger.debug(TAG, "从接口中获取到的SLB IP列表为：" + addressList);
                        AddressEventStore.getInstance().saveAddresses(addressList);
                        SlbIpCache.this.refreshCache();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class IpListRequest extends ApiRequest {

        @Override
        public Map<String, Object> getParams() {
            return null;
        }

        @Override
        public Observable<ApiResponse> execute(ReportApi service) {
            return service.listSipRun(RequestBuilder.buildRequestBody(null, null));
        }

    }
}
