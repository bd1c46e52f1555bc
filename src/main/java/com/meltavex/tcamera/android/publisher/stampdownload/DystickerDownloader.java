/*
 * Downloads a sticker package zip into a cache directory, records it in the local database,
 * unpacks it and converts an included music.mp3 to WAV. refreshAndDownload discards any earlier
 * copy and its database row, then calls download. download queues the file in DownloadPool with a
 * listener that updates the info object and the database and posts results to the application
 * handler. The caller's listener receives onStickerSelected when the download starts,
 * onStickerDownload once it completes, and onStickerCancel on error.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import com.jieya.cn.ZipUtil;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.DystickerChirdDao;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChildListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.download.DownloadInfo;
import com.meltavex.tcamera.android.utils.download.DownloadListener;
import com.meltavex.tcamera.android.utils.download.DownloadPool;
import com.meltavex.tcamera.android.utils.Md5Util;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.File;

public class DystickerDownloader
{
    /**
     * Cache directory for all sticker zips and their unpacked folders.
     */
    public static final String CHIRD_DIR = AppUtils.getCachePath(".dystickerChirdInfo");

    public static String getZipPath(DystickerChirdInfo info)
    {
        // The file name is the MD5 of chartName followed by chartId, so the same info always maps
        // to the same file; for example, chartId 12 gives the hash followed by 12.zip.
        return CHIRD_DIR + File.separator + Md5Util.md5(info.chartName)
                + info.chartId + ".zip";
    }

    public static void refreshAndDownload(final DystickerChirdInfo info,
            final DystickerChildListener listener)
    {
        final String zipPath = getZipPath(info);
        final DystickerChirdDao dao = new DystickerChirdDao();
        File file = new File(zipPath);
        if (file.exists())
        {
            // The database row is looked up by local path and removed only when its chartId is
            // positive.
            DystickerChirdInfo childInfo = dao.getByLocalPath(
                    TCameraApplication.getContext(),
                    zipPath);
            if (childInfo != null && childInfo.chartId > 0)
            {
                dao.deleteById(TCameraApplication.getContext(), childInfo.chartId);
            }
            file.delete();
        }
        download(info, new DownloadListener()
        {

            @Override
            public void onStart(DownloadInfo downloadInfo)
            {
                // Listener calls are posted to the application handler instead of being made on
                // the download callback's thread.
                TCameraApplication.getHandler().post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if(listener != null)
                            listener.onStickerSelected(info);
                    }
                });
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo, int progress,
                    int max)
            {

            }

            @Override
            public void onComplete(DownloadInfo downloadInfo)
            {
                // downloadState 3 is set and the row is inserted before unpacking, so the row is
                // stored even when unzipping fails.
                info.downloadState = 3;
                info.zipPath = downloadInfo.filePath;
                DystickerChirdDao dao = new DystickerChirdDao();
                dao.insert(TCameraApplication.getContext(), info);
                ZipUtil zip = new ZipUtil();
                // String.replace removes every ".zip" in the path. This gives the zip path without
                // its extension as long as no other part of the path contains that text.
                String unZipPath = downloadInfo.filePath.replace(".zip", "");
                try
                {
                    boolean unZipSuccess = zip.unZip(
                            downloadInfo.filePath,
                            unZipPath);
                    AppUtils.logDebug("unZipSuccess = " + unZipSuccess);
                    if (unZipSuccess)
                    {
                        String mp3Path = unZipPath + File.separator + "music.mp3";
                        String wavPath = unZipPath + File.separator + "music.wav";
                        if (new File(mp3Path).exists())
                        {
                            // MediaEngine is initialised with the application context before
                            // converting. A package without music.mp3 gets no WAV.
                            MediaEngine.getInstance().init(
                                    TCameraApplication.getContext());
                            MediaEngine.getInstance().convertMp3ToWav(mp3Path, wavPath, 0);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Unzip and conversion errors are only printed; the listener is still told the
                    // download finished.
                    e.printStackTrace();
                }
                
                TCameraApplication.getHandler().post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if(listener != null)
                            listener.onStickerDownload(info);
                    }
                });
                
            }

            @Override
            public void onError(DownloadInfo downloadInfo)
            {
                // downloadState 1 is set only on the info object; the database is not touched on
                // error.
                info.downloadState = 1;
                TCameraApplication.getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(listener != null)
                            listener.onStickerCancel(info);
                    }
                });
                AppUtils.showToast(R.string.xiaotie_wu_wangluo, false);
            }
        });
    }

    public static void download(DystickerChirdInfo info,
            DownloadListener listener)
    {
        DownloadPool downloadPool = DownloadPool.getInstance();

        DownloadInfo downloadInfo = new DownloadInfo();
        File fileDir = new File(CHIRD_DIR);
        // If the directory cannot be created, the method logs and returns, and the listener is
        // never called.
        if (!fileDir.exists() && !fileDir.mkdirs())
        {
            AppUtils.logError((Object) "stampqbb", "make dir:"
                    + fileDir.getAbsolutePath() + " failed");
            return;
        }
        downloadInfo.url = info.downloadAddress;

        downloadInfo.filePath = getZipPath(info);
        File zipFile = new File(downloadInfo.filePath);
        // Any previous file is replaced by a new empty one before the task is queued.
        if (zipFile.exists())
        {
            zipFile.delete();
        }
        try
        {
            zipFile.createNewFile();
            // A task already running for this download is not queued again, so the new listener is
            // not attached to it.
            if (!downloadPool.isTaskRunning(downloadInfo))
            {
                downloadPool.addTask(downloadInfo, listener, false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only refreshes the stored insert time for info, on a new thread; it starts no download.
     */
    public static void downloadInBackground(final DystickerChirdInfo info)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                new DystickerChirdDao().updateInsertTime(TCameraApplication.getContext(),
                        info);
            }
        }).start();
    }
}
