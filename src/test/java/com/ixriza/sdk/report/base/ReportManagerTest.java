package com.ixriza.sdk.report.base;

import static org.junit.Assert.assertEquals;

import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void reportsFanOutToEveryInstance_customEventsByPlatform() {
        List<String> ixriza1 = new ArrayList<>();
        List<String> ixriza2 = new ArrayList<>();
        List<String> adjust1 = new ArrayList<>();
        List<String> adjust2 = new ArrayList<>();
        ReportManager manager = ReportManager.getInstance();
        // An SDK start in an earlier test of this JVM registered the report modules.
        manager.reportInstanceList.clear();
        manager.registerReportInstance(RecordingReportInstance.of(IxriZaDataPlatform.IXRIZA, ixriza1),
                RecordingReportInstance.of(IxriZaDataPlatform.IXRIZA, ixriza2),
                RecordingReportInstance.of(IxriZaDataPlatform.ADJUST, adjust1));
        manager.registerReportInstance(RecordingReportInstance.of(IxriZaDataPlatform.ADJUST, adjust2));

        manager.reportOnline();
        // IXRIZA goes to every IXRIZA instance, any other platform to its first instance only.
        manager.reportCustomEvent("Tap", Collections.singletonMap("k", "v"),
                Arrays.asList(IxriZaDataPlatform.IXRIZA.getName(), IxriZaDataPlatform.ADJUST.getName()));

        List<String> online = Arrays.asList("reportOnline[]", "reportSdkReport[l_sdk_reportevent, Online]");
        List<String> onlineAndTap = new ArrayList<>(online);
        onlineAndTap.add("reportCustomEvent[Tap, Bundle[{k=v}]]");
        assertEquals(onlineAndTap, ixriza1);
        assertEquals(onlineAndTap, ixriza2);
        assertEquals(onlineAndTap, adjust1);
        assertEquals(online, adjust2);
    }
}
