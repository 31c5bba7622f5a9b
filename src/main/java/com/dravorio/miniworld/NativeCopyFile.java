/*
 * Copies packaged asset files out of the APK into device storage and also returns fixed update,
 * version and flavor values. CopyAllFile reads the APK as a jar archive and extracts the
 * internal-bundle entries. copyAssets walks the AssetManager tree recursively and passes each leaf
 * to copy, which streams one asset into one file.
 */
package com.dravorio.miniworld;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class NativeCopyFile {

    private static final int BUFFER_SIZE = 1024;

        /**
         * 从APK中复制assets/internalBundles/下的所有文件到目标目录
         */
        public static void CopyAllFile(Activity act, String assetFilePath, String saveAbsFilePath){
            // sourceDir is the installed APK path, and because an APK is a zip archive, JarFile
            // can list every packaged entry.
            String apkPath = act.getApplicationInfo().sourceDir;
            try (JarFile jarFile = new JarFile(apkPath)) {
                Enumeration<JarEntry> jarEntries = jarFile.entries();
                File directory = new File(saveAbsFilePath);
                // mkdir creates only the last path level, so the parent of saveAbsFilePath must
                // already exist.
                directory.mkdir();
                while (jarEntries.hasMoreElements()) {
                    JarEntry jarEntry = jarEntries.nextElement();
                    // The match uses contains, not a prefix test. The output path is the save path
                    // plus the entry name with the folder prefix removed, with no separator added,
                    // so saveAbsFilePath must end with one. For example, /data/x/ with entry
                    // assets/internalBundles/a.bundle gives /data/x/a.bundle.
                    if (jarEntry.getName().contains("assets/internalBundles/")) {
                        if (!jarEntry.isDirectory()) {
                            try (InputStream input = jarFile.getInputStream(jarEntry);
                                 BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(saveAbsFilePath + jarEntry.getName().replace("assets/internalBundles/", ""),false))) {
                                byte[] data = new byte[BUFFER_SIZE];
                                int count = 0;
                                while ((count = input.read(data)) > 0) {
                                    output.write(data, 0, count);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException on any entry stops the remaining extraction, and files already
                // written are left in place.
                Log.e("CopyBundle","####### Error while copy files");
                e.printStackTrace();
            }
        }

    public static void copy(Context context, String fromAssetPath, String toPath) throws Exception {
        if (TextUtils.isEmpty(fromAssetPath) || TextUtils.isEmpty(toPath)) {
            return;
        }
        // toPath names the destination file itself; only its parent directories get created.
        File dir = new File(toPath);
        // 如果目录不存在，创建这个目录
        dir.getParentFile().mkdirs();

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        Exception exception = null;
        try {
            inputStream = new BufferedInputStream(context.getAssets().open(fromAssetPath));
            outputStream = new BufferedOutputStream(new FileOutputStream(dir));
            int read = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            exception = new Exception(e);
        } catch (IOException e) {
            exception = new Exception(e);
        } finally {
            // Output is closed first so buffered bytes are flushed. A close failure replaces any
            // earlier exception, so only the last error is rethrown, after both streams are
            // closed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                exception = new Exception(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                exception = new Exception(e);
            }

        }
        if (exception != null)
            throw exception;
    }


    public static void copyAssets(Context context, String fromAssetPath, String toPath) throws Exception {
        if (TextUtils.isEmpty(fromAssetPath) || TextUtils.isEmpty(toPath)) {
            return;
        }

        final String separator = File.separator;
        // A non-empty listing is treated as a folder and an empty one as a single file. For
        // example, if "data" lists "a.txt", then "data/a.txt" is copied to toPath/a.txt.
        String[] fileNames = context.getResources().getAssets().list(fromAssetPath);
        if (fileNames.length > 0) {
            // If the target folder cannot be created, this subtree is skipped without an error.
            File file = new File(toPath);
            // 如果目录不存在，创建这个目录
            if (!file.exists() && !file.mkdirs())
                return;
            for (String fileName : fileNames) {
                // 递归复制子项
                copyAssets(context, fromAssetPath + separator + fileName, toPath
                        + separator + fileName);
            }
        } else {
            // 没有子项时作为单个文件复制
            copy(context, fromAssetPath, toPath);
        }
    }

    /**
     * These are fixed answers: update checking is off, and the version code and the flavor are
     * constants.
     */
    public static boolean isCheckUpdate(){
        return false;
    }

    public static int GetVersionCode() {
        return 40010700;
    }
    public static String ChannelToolsGetFlavor(){
        return "xiaomi";
    }
}
