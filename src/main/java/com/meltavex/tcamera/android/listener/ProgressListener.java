package com.meltavex.tcamera.android.listener;

/**
 * 进度事件监听接口
 * 
 */
public interface ProgressListener {

    /**
     * 开始
     */
    public void onStart();

    /**
     *  更新进度
     * @param progress 当前进度值
     * @param fullHash 文件的fullHash值
     * @param path 文件路径
     */
    public void onProgress(long progress,String fullHash,String path);

    /**
     * 完成
     */
    public void onFinish();

    /**
     * 失败
     * @param code error_code of the reply (-99: no network)
     * @param msg error_msg of the reply
     * @param clickUrl click_url of the reply, if any
     */
    public void onError(long code, String msg, String clickUrl);

}
