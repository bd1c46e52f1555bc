/*
 * Keeps one process-wide LRU memory cache of bitmaps keyed by string, with static helpers to
 * measure a bitmap's byte size and to put, get and clear entries. BitmapLruCache weighs each entry
 * by calling back into getBitmapSize. An instance holds only a bitmap reference, set through the
 * constructor or setBitmap.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.img.recycling.ImageFetcher;

import java.util.HashMap;

/***
 * Bitmap基类, 包含静态Bitmap缓存工具、Bitmap引用及资源
 */
public abstract class BitmapCache {

    private static HashMap sStampCache = new HashMap();
    
    /**
     * Shared by all callers, since getCachedBitmap, putCachedBitmap and clearCache all work on
     * this one instance.
     */
    public static LruCache memoryCache = new BitmapLruCache(ImageFetcher.calculateCacheSize(0.25f));
    
  /**
   * 记录图片是否正在解析
   */
   private boolean loading = false;
   
   /***
    * 是否拥有图片
    */
   public boolean hasBitmap = false;

   //资源限制锁
   private final Object lock = new Object();
   
   private Bitmap bitmap;
   
   private Resources resources = TCameraApplication.getContext().getResources();
   
   public BitmapCache(Bitmap bitmap){
	   this.bitmap = bitmap;
   }
   
   /**
    * Byte size of the pixel data: getByteCount where the platform has it, otherwise row bytes
    * times height. For example, a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000.
    */
   public static int getBitmapSize(Bitmap mBitmap) {
       
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
           return mBitmap.getByteCount();
       } else {
           return mBitmap.getRowBytes() * mBitmap.getHeight();
       }
   }

   /**
    * 从缓存中获取未被回收的图片
    */
   public static Bitmap getCachedBitmap(String key) {
       Bitmap bitmap = null;
       if (!TextUtils.isEmpty(key)) {
           bitmap = (Bitmap) BitmapCache.memoryCache.get(key);

           // 判断图片被是否被缓存, 缓存图片是否被销毁
           if (bitmap == null || bitmap.isRecycled()) {
               bitmap = null;
           }
       }
       return bitmap;
   }
   
   public static  void clearCache(){
       BitmapCache.memoryCache.evictAll();
   }

   public static void putCachedBitmap(String key, Bitmap bitmap) {
       // Null or already recycled bitmaps are not stored.
       if (memoryCache != null && bitmap!=null && !bitmap.isRecycled()) {
           memoryCache.put(key, bitmap);
       }
   }

   public void setBitmap(Bitmap bitmap) {
       this.bitmap = bitmap;
   }

   
}
