/*
 * Plain data holder for one discovery entry, filled field by field while DiscoverFragment parses
 * the list response.
 */
package com.meltavex.tcamera.android.discover;

public class DiscoverInfo {
    public String picUrl; // 发现大图地址
    public String jumpUrl; // 图片点击进入页面
    public String firstTinyUrl; // 缩略图地址
    public String secondTinyUrl; // 缩略图地址
    public int groupId;
    public int type; // 0:照片图表
    
    public DiscoverInfo(){
        
    }
}
