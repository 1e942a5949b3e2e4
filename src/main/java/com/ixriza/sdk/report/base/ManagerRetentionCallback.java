/*
 * Sends a retention milestone to every report instance registered with ReportManager. Each
 * instance gets its day-specific retention call and an l_sdk_reportevent record tagged with the
 * milestone name. When a first-created role gender is stored, each instance also gets a gender
 * retention event.
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.gameplayer.GamePlayerRoleManager;

class ManagerRetentionCallback implements RetentionReport.RetentionCallback {
    final ReportManager reportManager;

    ManagerRetentionCallback(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    @Override
    public void report(String tag, int day) {
        // The gender is read once before the loop; a value of -1 skips the gender call for every
        // instance.
        int roleGender = GamePlayerRoleManager.getFirstCreateRoleGender(IxriZaCore.getApplicationContext());
        for (IReportInstance reportInstance : reportManager.reportInstanceList) {
            // Each instance has its own try, so one failing channel does not stop the others. A
            // throw partway through skips only the rest of that instance's calls.
            try {
                reportInstance.reportRetentions(day);

                reportInstance.reportSdkReport("l_sdk_reportevent", tag);
                if (roleGender != -1) {
                    reportInstance.reportRoleGenderRetention(roleGender, day);
                }
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }
}
