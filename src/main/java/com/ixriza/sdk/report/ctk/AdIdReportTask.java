/*
 * Collects the device's sd id, its source and the current ad id. It sends them as one Gainadid row
 * of the l_sdk_reportevent table through the owning report instance, which starts it on its own
 * named thread from reportActivate.
 */
package com.ixriza.sdk.report.ctk;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

class AdIdReportTask implements Runnable {

    /**
     * The instance whose reportSdkReport(Map) receives the finished map; the map's identifier
     * lookups run on the worker thread, not the caller's.
     */
    final CtkReportInstance reportInstance;
    AdIdReportTask(CtkReportInstance reportInstance){
        this.reportInstance=reportInstance;
    }

    @Override
    public void run() {
        Map<String, Object> map = new HashMap<>(16);
        map.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        map.put("sdidsource", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdidSource());
        map.put("adid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getRealTimeAdId());
        map.put("tablename", "l_sdk_reportevent");
        map.put("eventname", "Gainadid");
        reportInstance.reportSdkReport(map);
    }
}
