/*
 * Estimates the CPU core count by reading the sysfs possible and present range files, then by
 * counting cpuN entries, and uses Runtime.availableProcessors if any step throws. Separately, it
 * runs "ulimit -a" in a shell to read the per-user process limit and doubles that to give a thread
 * limit, with -1 meaning unknown.
 */
package com.ixriza.sdk.component.http.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 这个类用来获取手机当前信息，主要包括CPU个数信息
 */

public class CpuUtil {

    //将未知的信息标识为常数
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * Counts directory entries whose names pass CPU_FILTER, such as cpu0 and cpu1, but not
     * cpufreq.
     */
    private static int getCoresFromCPUFileList() {
        final File dir = new File("/sys/devices/system/cpu/");
        final File[] files = dir.listFiles(CPU_FILTER);
        int length = files.length;
        return length;
    }

    private static int getCoresFromFileInfo(String fileLocation){
        InputStream is = null;
        try{
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is read; the range file holds a single line.
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch(IOException e) {
            // A missing or unreadable file gives DEVICEINFO_UNKNOWN, so the caller moves on to the
            // next source.
            return DEVICEINFO_UNKNOWN;
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch(IOException e) {
                }
            }
        }
    }

    /**
	 * 将file读出的string转成cpu的核数
	 */
	static int getCoresFromFileString(String str) {
        // Only the form "0-N" is accepted: "0-7" gives 8 cores, while "0", "1-3" or "0-3,5" give
        // DEVICEINFO_UNKNOWN.
        if(str == null || !str.matches("0-[\\d]+$"))
            return DEVICEINFO_UNKNOWN;
        return Integer.valueOf(str.substring(2)) + 1;
    }

    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            //checking char by char.
            if(path.startsWith("cpu")) {
                // Every character after the "cpu" prefix must be a digit for the name to count.
                for(int i = 3; i< path.length();i++) {
                    if(!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
	 * 这里是对外提供的关于CPU的外部接口，通过这里调用其余的接口来获取核数
	 */
	public static int getNumberOfCPUCores() {
		try {
			// Sources are tried in order (possible, then present, then the directory listing),
			// each only if the previous one returned DEVICEINFO_UNKNOWN.
			int cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
			if(cores == DEVICEINFO_UNKNOWN) {
			    cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
			}
			if(cores == DEVICEINFO_UNKNOWN){
                cores = getCoresFromCPUFileList();
		    }
            return cores;
        }catch (Exception e) {
            // Any exception in the chain above falls back to the runtime's processor count.
            return Runtime.getRuntime().availableProcessors();
        }
    }

    public static long getMaxProcessesLimits() {
        long maxProcesses = -1;
        InputStream inputStream = null;
        Process ps = null;
        try {
            ps = Runtime.getRuntime().exec(new String[]{"sh", "-c", "ulimit -a"});
            inputStream = ps.getInputStream();
            BufferedReader inBuffer = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = inBuffer.readLine()) != null) {
                // Only the first line starting with "-u" is used, and its second colon-separated
                // field must parse as a long.
                if (line.startsWith("-u")) {
                    String[] result = line.split(":");
                    if (result != null && result.length > 1) {
                        maxProcesses = Long.parseLong(result[1].trim());
                        String info = "getMaxProcesses: " + maxProcesses;
                    }
                    break;
                }
            }

            inBuffer.close();
        } catch (Exception e) {
            // Launch, read or parse failures all return -1, the same as when no "-u" line is
            // found.
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (ps != null) {
                // The shell process is destroyed on every path, after its output stream is closed.
                ps.destroy();
            }
        }

        return maxProcesses;
    }

    public static long getMaxThreadsLimit() {
        long maxProcesses = getMaxProcessesLimits();
        if (maxProcesses != -1) {
            // Example: a process limit of 1000 gives 2000, and an unknown limit (-1) stays -1.
            return 2 * maxProcesses;
        }

        return -1;
    }
}
