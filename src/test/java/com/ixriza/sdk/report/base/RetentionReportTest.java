package com.ixriza.sdk.report.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

/**
 * The report base reads the clock through System.currentTimeMillis; instrumenting its package
 * lets Robolectric's clock stand for "now".
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixriza.sdk.report.base")
public class RetentionReportTest {

    @Test
    public void eachStartupReportsRetentionOnceOnDays2_3_7_afterTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        IxriZaCore.setApplication(app);
        IxriZaCore.setSdkVersion("1.0.0");
        // the player's first role is male (1)
        app.getSharedPreferences("GamePlayerRole", Context.MODE_PRIVATE).edit()
                .putInt("firstCreateRoleGender", 1).commit();
        List<String> calls = new ArrayList<>();
        ReportManager manager = ReportManager.getInstance();
        // An SDK start in an earlier test of this JVM registered the report modules.
        manager.reportInstanceList.clear();
        manager.registerReportInstance(RecordingReportInstance.of(IxriZaDataPlatform.IXRIZA, calls));

        long firstOpen = ShadowSystem.currentTimeMillis();
        List<String> expected = new ArrayList<>();
        // the day of the first open is day 1
        for (int day = 1; day <= 8; day++) {
            SystemClock.setCurrentTimeMillis(firstOpen + (day - 1) * 86400000L);
            manager.reportStartup();
            manager.reportStartup();
            expected.add("reportStartup[]");
            if (day == 2 || day == 3 || day == 7) {
                expected.addAll(Arrays.asList("reportRetentions[" + day + "]",
                        "reportSdkReport[l_sdk_reportevent, Day" + day + "Active]",
                        "reportRoleGenderRetention[1, " + day + "]"));
            }
            expected.add("reportStartup[]");
        }
        assertEquals(expected, calls);
    }

    /**
     * A day whose clock moves forward is still a whole day: a first open on the day Europe moves
     * to summer time, and a start the next day, is day 2.
     */
    @Test
    public void theDayAfterTheClockChangeIsDay2() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar firstOpen = Calendar.getInstance();
            firstOpen.set(2024, Calendar.MARCH, 31, 20, 0, 0);
            Calendar nextDay = Calendar.getInstance();
            nextDay.set(2024, Calendar.APRIL, 1, 20, 0, 0);
            assertEquals(2, RetentionDateUtil.getRetentionDayGap(firstOpen.getTimeInMillis(), nextDay.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
