package com.google.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the APK expansion zip library (not served): reads entries of an expansion file with
 * java.util.zip; an entry of a patch file added later wins over the same entry of the main file.
 */
public class ZipResourceFile {

    private final List<ZipFile> mZipFiles = new ArrayList<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        mZipFiles.add(0, new ZipFile(zipFileName));
    }

    /** The entry's content, or null when no file has the entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : mZipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }
}
