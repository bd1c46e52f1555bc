/*
 * Locates storage and checks free space on external storage, and deletes files or directory trees.
 * getInstance fixes the cache directory and the storage root on its first call, choosing external
 * storage when it is mounted and the app cache otherwise. The space checks are static and read
 * external storage directly.
 */
package com.meltavex.tcamera.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageUtils {

    private static String cacheDir;    //手机的数据缓存路径
    private static String storageRoot;  //存储根路径，sdcard未挂载时为缓存路径

    private static StorageUtils instance;

    public static StorageUtils getInstance(Context context) {
        // The paths are computed once; the context passed on later calls is ignored.
        if (storageRoot == null) {
            String status = Environment.getExternalStorageState();
            cacheDir = context.getCacheDir().getAbsolutePath();
            if (Environment.MEDIA_MOUNTED.equals(status)) {
                storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageRoot = cacheDir;
            }
        }

        if (instance == null) {
            instance = new StorageUtils();
        }

        return instance;
    }

    /**
     * 判断空间
     */
    public static boolean hasEnoughSpace() {
        // SDCard剩余空间不大于200KB时返回false
        return hasFreeSpace(200);
    }

    /**
     * 判断SDCard剩余空间
     * 
     * @param size
     *            KB
     */
    public static boolean hasFreeSpace(int size) {
        boolean isValid = false;
        // Returns false whenever external storage is not mounted, whatever space the cache has.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free space in KB; e.g. 1000 available blocks of 4096 bytes give 4096000 / 1024 =
            // 4000 KB, which passes a 200 KB check.
            long availableSpare = (availableBlocks * blockSize) / 1024;
            Log.d("剩余空间", "availableSpare = " + availableSpare);
            // The comparison is strict, so exactly size KB free still returns false.
            if (availableSpare > size) {
                isValid = true;
            }
        }
        return isValid;
    }

    public boolean deleteRecursively(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A path that does not exist counts as already deleted.
        if (!file.exists()) {
            return true;
        }

        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {

            try {
                File[] files = file.listFiles();
                // 处理目录为空的情况
                if (null == files || files.length == 0)
                    return file.delete();
                for (File f : files) {
                    // The children's results are ignored; the final delete of the directory fails
                    // if any child remained, and its result is what returns.
                    deleteRecursively(f.getAbsolutePath());
                }
                return file.delete();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        return false;
    }

}
