/*
 * Describes one filter-and-sticker combination: the filter's name and FilterMode, an optional
 * Stamp, a drawable resource id, and flags for display. The drawable id starts at -1 and the flags
 * start false. toString prints every field for logging.
 */
package com.meltavex.tcamera.android.publisher;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;

public class ComboEffect {
	//滤镜名称
    public String filterName;
    
    //滤镜类型
    public FilterMode filter;
    
    //mVip标记，客户端使用到显示图片，默认为false
    public boolean vip = false;
    
    //贴纸信息
    public Stamp stamp;
    
    //mIsNew标记，客户端使用到显示图片，默认为false
    public boolean isNew = false;
    
    //滤镜drawable资源id
    public int filterDrawableResId = -1;
    
    public boolean filterIsRandom = false; // 滤镜是否为随机滤镜

    @Override
    public String toString() {
        // Two labels differ from the field names: filterType prints filter, and
        // filterDrableResourceId prints filterDrawableResId.
        return "ComboEffect{" +
                "filterName='" + filterName + '\'' +
                ", filterType=" + filter +
                ", vip=" + vip +
                ", stamp=" + stamp +
                ", isNew=" + isNew +
                ", filterDrableResourceId=" + filterDrawableResId +
                ", filterIsRandom = " + filterIsRandom +
                '}';
    }
}
