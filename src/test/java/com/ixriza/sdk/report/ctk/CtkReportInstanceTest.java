package com.ixriza.sdk.report.ctk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.CtkTestSupport;
import com.ixriza.ctk.config.SlbIpCache;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CtkReportInstanceTest {

    @Test
    public void initCtkLibraryTakesTheHostOfTheEnvironmentAndKeepsTheServersSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CtkTestSupport.reset(RuntimeEnvironment.getApplication());
        StandInServer standIn = StandInServer.start(0);
        SDKConfig config = SDKConfigManager.getSDKConfig();
        SDKConfig.UrlHostConfig ctkHost = null;
        for (SDKConfig.UrlHostConfig host : config.urlHosts) {
            if (host.name.equals("ctkReport")) {
                ctkHost = host;
            }
        }
        String betaUrl = ctkHost.betaUrl;
        ctkHost.betaUrl = standIn.url();
        IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.BETA);
        try {
            Robolectric.buildActivity(Activity.class).setup();
            CTKLibrary.setApiHostname(null);
            CtkReportInstance.getInstance().initCtkLibrary(config);

            // Beta: the betaUrl of the config's ctkReport host, and the library in debug mode.
            assertEquals(standIn.url(), CTKLibrary.getApiHostname());
            assertTrue(CTKLibrary.getInstance().isDebug());

            // The SLB list is kept, encrypted, in ctk.db and looked up by domain.
            CtkTestSupport.await(() -> AddressEventStore.getInstance().getAddresses().size() == 1);
            assertEquals("127.0.0.1", SlbIpCache.getInstance().getAddressesByDomain("127.0.0.1").get(0).getIp());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ctk.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.rawQuery("SELECT domain, ip FROM address", null)) {
                assertTrue(cursor.moveToFirst());
                assertNotEquals("127.0.0.1", cursor.getString(0));
                assertNotEquals("127.0.0.1", cursor.getString(1));
            } finally {
                db.close();
            }

            // The server's report settings are kept for the next start.
            SharedPreferences settings = app.getSharedPreferences("CTK_CONFIG", Context.MODE_PRIVATE);
            CtkTestSupport.await(() -> settings.contains("CTK_POLICY"));
            assertEquals(1, settings.getInt("CTK_POLICY", 0));
            assertEquals(180, settings.getLong("CTK_PERIOD", 0));
            assertEquals(100, settings.getInt("CTK_MAX_SIZE", 0));
        } finally {
            ctkHost.betaUrl = betaUrl;
            IxriZaCore.setAppEnvironment(OneMTSDKHttpEnvironment.RELEASE);
            CTKLibrary.getInstance().setReleaseEnvironment();
            standIn.stop();
        }
    }
}
