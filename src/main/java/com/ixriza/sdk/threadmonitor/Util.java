/*
 * Holds one static helper that runs cat as a child process, parses the first output line as a
 * long, and then closes the stream and destroys the process.
 */
package com.ixriza.sdk.threadmonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Util {
    private static final long DEVICEINFO_UNKNOWN = -1L;

    /**
     * Returns the kernel's system-wide thread cap from /proc/sys/kernel/threads-max, or -1 when
     * running cat or reading its output fails, or it prints no number.
     */
    public static long getThreadsLimit() {
        // The result stays -1 whenever the try block exits before the parse assigns it.
        long sysLimit = DEVICEINFO_UNKNOWN;
        InputStream inputStream = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(new String[]{"cat", "/proc/sys/kernel/threads-max"});
            inputStream = p.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is read. Empty output makes readLine return null, which
            // parseLong rejects with NumberFormatException, so the method returns -1.
            sysLimit = Long.parseLong(reader.readLine());
            String tmp = "getThreadsLimit: " + sysLimit;
            reader.close();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Closing here also covers the paths where an exception skipped reader.close().
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
            // destroy ends the cat process if it is still running, so no child process outlives
            // the call.
            if (p != null) {
                p.destroy();
            }
        }
        return sysLimit;
    }


}
