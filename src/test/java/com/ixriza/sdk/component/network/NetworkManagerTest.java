package com.ixriza.sdk.component.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tellsStatusAndTypeAndReportsEachChangeToTheListener() {
        IxriZaHttp.init(app);
        NetworkManager manager = NetworkManager.getInstance();
        switchTo(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NetworkStatusChangeListener.NETWORK_STATUS_WIFI, manager.getNetworkStatus());
        assertEquals("WIFI", NetworkUtil.getNetworkType(app));

        final List<Integer> heard = new ArrayList<>();
        manager.registerNetworkStatusChangeListener(new NetworkStatusChangeListener() {
            @Override
            public void onNetworkStatusChanged(int status) {
                heard.add(status);
            }
        });
        // A broadcast that leaves the status as it was is not passed on.
        broadcastChange();
        switchTo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        broadcastChange();
        assertEquals("4G", NetworkUtil.getNetworkType(app));
        switchTo(-1, 0);
        broadcastChange();
        assertEquals(NetworkStatusChangeListener.NETWORK_STATUS_NONE, manager.getNetworkStatus());
        assertEquals("NONE", NetworkUtil.getNetworkType(app));

        manager.unRegisterNetworkStatusChangeListener();
        switchTo(ConnectivityManager.TYPE_WIFI, 0);
        broadcastChange();
        assertEquals(Arrays.asList(NetworkStatusChangeListener.NETWORK_STATUS_MOBILE,
                NetworkStatusChangeListener.NETWORK_STATUS_NONE), heard);
    }

    /**
     * A type of -1 leaves the device without an active network.
     */
    private void switchTo(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private void broadcastChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
