package com.ixriza.ctk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.ctk.database.DatabaseHelper;
import com.ixriza.ctk.network.NetworkMonitor;
import com.ixriza.ctk.report.LocationTracker;
import com.ixriza.ctk.report.ReportTimer;
import com.ixriza.stubs.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the ctk tests share: the library's singletons pointed at this test's Application (Robolectric
 * keeps statics between tests), and reading the signed report bodies that reach the stand-in server.
 */
public final class CtkTestSupport {

    public static final String LOG_PATH = "/apiauth/ixriza.data.report.log/1.0.0/";

    private CtkTestSupport() {
    }

    /**
     * A fresh ctk.db of this Application, the library in the background with no receiver, timer or
     * location tracker left from an earlier test.
     */
    public static void reset(Application application) throws Exception {
        Field timerDisposables = ReportTimer.class.getDeclaredField("disposables");
        timerDisposables.setAccessible(true);
        if (timerDisposables.get(ReportTimer.getInstance()) != null) {
            ReportTimer.getInstance().stop();
        }
        set(NetworkMonitor.class, null, "receiver", null);
        set(LocationTracker.class, null, "instance", null);
        set(CTKLibrary.class, CTKLibrary.getInstance(), "startedCount", 0);
        set(CTKLibrary.class, CTKLibrary.getInstance(), "onBackground", true);
        set(CTKLibrary.class, CTKLibrary.getInstance(), "debug", false);
        SQLiteOpenHelper helper = new DatabaseHelper(application);
        set(AddressEventStore.class, AddressEventStore.getInstance(), "helper", helper);
        set(AddressEventStore.class, AddressEventStore.getInstance(), "db", helper.getWritableDatabase());
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Waits up to 20 s (running the main looper) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The events ("loglist" items) that reached one log stage so far. */
    public static List<JsonObject> events(StandInServer standIn, String stage) {
        List<JsonObject> events = new ArrayList<>();
        for (StandInServer.Request request : standIn.requests()) {
            if (request.path.equals(LOG_PATH + stage)) {
                for (JsonElement event : params(request.json().getAsJsonObject()).getAsJsonArray("loglist")) {
                    events.add(event.getAsJsonObject());
                }
            }
        }
        return events;
    }

    /** The first event of a stage whose cxt has the given value, or null. */
    public static JsonObject event(StandInServer standIn, String stage, String key, String value) {
        for (JsonObject event : events(standIn, stage)) {
            JsonElement element = event.getAsJsonObject("cxt").get(key);
            if (element != null && value.equals(element.getAsString())) {
                return event;
            }
        }
        return null;
    }

    public static JsonObject params(JsonObject envelope) {
        return JsonParser.parseString(envelope.get("params").getAsString()).getAsJsonObject();
    }
}
