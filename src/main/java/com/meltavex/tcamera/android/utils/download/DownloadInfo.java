/*
 * Describes one pool download; filePath also identifies the task in DownloadPool.
 */
package com.meltavex.tcamera.android.utils.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

    public String url = "";
    public String filePath = "";  // 文件存放路径

}
