/*
 * Ties stamp files on disk to their StampDao records and to downloads through DownloadPool. A
 * stamp's file path comes from its name and id. A download is skipped when that file exists and
 * the database has a row for it; otherwise any stray file is removed and a download is queued with
 * a single-stamp or group listener. It also routes stamp taps by status, builds the stamp dialog,
 * and compares stamp lists.
 */
package com.meltavex.tcamera.android.publisher.stampdownload;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.PhotoDialog;
import com.meltavex.tcamera.android.publisher.photo.PhotoDialogBuilder;
import com.meltavex.tcamera.android.publisher.photo.stamp.GroupSelectListener;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampGroupInfo;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampSelectListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.download.DownloadInfo;
import com.meltavex.tcamera.android.utils.download.DownloadListener;
import com.meltavex.tcamera.android.utils.download.DownloadPool;
import com.meltavex.tcamera.android.utils.Md5Util;

import java.io.File;
import java.util.List;

/**
 * 相框下载管理类
 */
public class StampManager {

    public static final String STAMP_DIR = AppUtils.getStorageDir(".stamp");

    /**
     * The same stamp always maps to the same path: the md5 of stampName followed by stampId, e.g.
     * STAMP_DIR/<md5>42.png for id 42. The existence checks below rely on this.
     */
    public static String getStampFilePath(Stamp stamp){
    	return STAMP_DIR + File.separator + Md5Util.md5(stamp.stampName) + stamp.stampId+".png";
    }
    
    public static void dispatchStampAction(Context context, Stamp stamp, StampSelectListener callback) {
    	// A limited stamp gets only the toast from checkStampLimit. Otherwise status 1 goes to
    	// onStampClicked, 2 to onStampCancelled and 3 to onStampChosen; any other status calls
    	// nothing.
    	if(!checkStampLimit(stamp, context)){
    		switch(stamp.status){
        		case 1: // 未下载
        			callback.onStampClicked(stamp);
    			break;
        		case 2:
        			callback.onStampCancelled(stamp);
    			break;
        		case 3: // 已下载
        			callback.onStampChosen(stamp);
    			break;
        	 
        	}
    	}
    	
    }
    
    public static void setStampBadge(Stamp mStamp, ImageView mImgTip){
    	// The checks run in priority order, so a stamp with both cropLeft 1 and limitedTimeFlag 1
    	// shows only the count-limited badge.
    	if(mStamp.cropLeft==1){
    		mImgTip.setVisibility(View.VISIBLE);
    		mImgTip.setImageResource(R.drawable.stamp_num_limited_selector);
    	}else if(mStamp.limitedTimeFlag==1){
    		mImgTip.setVisibility(View.VISIBLE);
    		mImgTip.setImageResource(R.drawable.stamp_time_limited_selector);
    	}else if(mStamp.deletable){
    		mImgTip.setVisibility(View.VISIBLE);
    		mImgTip.setImageResource(R.drawable.stamp_new_selector);
    	}else{
    		mImgTip.setVisibility(View.GONE);
    	}
    }

    /**
     * 下载相框（没有则下载）
     */
    public static void downloadStampIfMissing(Stamp stamp, final PhotoDialog dialog, StampSelectListener callback) {
        String path = getStampFilePath(stamp);
        StampDao dao = new StampDao();
        File file = new File(path);

        // An existing file counts as downloaded only if a database row with a stampId points at
        // this path. In that case nothing is downloaded and the callback is not called.
        if (file.exists()) {
            Stamp dbStamp = dao.getByLocalPath(TCameraApplication.getContext(), path);
            if (dbStamp != null && !TextUtils.isEmpty(dbStamp.stampId)) {
                return;
            }
            // A file with no matching row is deleted before the download starts again.
            file.delete(); // 清除垃圾数据
        }
        DownloadListener listener = new StampDownloadListener(stamp, callback, dialog);
        downloadStampFile(stamp, listener);
    }

    /**
     * 下载相框（没有则下载）编辑中相框商店用
     */
    public static void downloadStampInGroup(Stamp stamp, StampGroupInfo groupInfo, GroupSelectListener callback) {
        String path = getStampFilePath(stamp);
        StampDao dao = new StampDao();
        File file = new File(path);

        if (file.exists()) {
            Stamp dbStamp = dao.getByLocalPath(TCameraApplication.getContext(), path);
            if (dbStamp != null && !TextUtils.isEmpty(dbStamp.stampId)) {
            	// Stamps already on disk are counted at once, so the group count in
            	// GroupDownloadListener can still reach stampCount.
            	groupInfo.downloadedCount.getAndIncrement();
                return;
            }
            file.delete(); // 清除垃圾数据
        }
        DownloadListener listener = new GroupDownloadListener(groupInfo, callback, stamp);
        downloadStampFile(stamp, listener);
    }
    
    public static void showStampDialog(Stamp stamp, StampSelectListener callback, Activity activity) {
        int mLeftBtnTxt = R.string.status_undownloaded;
        // The left button reads downloaded for status 3 and undownloaded otherwise. The right
        // button uses or downloads the stamp, while the left one only downloads.
        if (stamp.status == 3) {
            mLeftBtnTxt = R.string.status_downloaded;
        }

        final PhotoDialog dialog = new PhotoDialogBuilder(activity)
                .setImagePath(stamp.previewUrl)
                .setTitle(stamp.showTitle, -1)
                .setContent(stamp.description, -1)
                .build();
        dialog.setRightButton(R.string.use_stamp_instant, -1, -1, new StampUseClickListener(stamp, dialog, callback));
        dialog.setLeftButton(mLeftBtnTxt, -1, -1, new StampSelectClickListener(stamp, dialog));
        dialog.setCloseListener(new DialogDismissClickListener(dialog));
        dialog.show();
    }

    /**
     * The database checks run in StampLoadTask off the UI thread, and the dialog or download
     * follows in its onPostExecute.
     */
    public static void loadStampAsync(Stamp stamp, StampSelectListener callback, boolean showDialog, Activity activity) {
        // 检查下载状态
        new StampLoadTask(stamp, showDialog, callback, activity).execute();
    }

    public static void downloadStampFile(Stamp stamp, DownloadListener listener) {
        DownloadPool pool = DownloadPool.getInstance();
        DownloadInfo info = new DownloadInfo();

        File stampDir = new File(STAMP_DIR);
        // If the folder cannot be created, the method returns and the listener is never called.
        if (!stampDir.exists() && !stampDir.mkdirs()) {
            AppUtils.log("stampqbb", "make dir:" + stampDir.getAbsolutePath() + " failed");
            return;
        }

        info.url = stamp.mediumUrl;
        info.filePath = getStampFilePath(stamp);

        File imgFile = new File(info.filePath);
        // Any existing target file is removed and recreated empty before the task is queued.
        if (imgFile.exists()) {
            imgFile.delete(); // 清除垃圾数据
        }
        try {
            imgFile.createNewFile();
            // If DownloadPool reports this task as already running, it is not queued again and
            // this listener is not registered.
            if (!pool.isTaskRunning(info)) { //没有添加过此下载
                pool.addTask(info, listener, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void  downloadStampGroup(List<Stamp> mStamps ,StampGroupInfo groupInfo, GroupSelectListener callback){
		// An empty list is rejected with the same NullPointerException as null arguments.
		if(mStamps==null||mStamps.size()==0||groupInfo==null||groupInfo.downloadedCount==null||callback==null){
			throw new NullPointerException("downLoadStamps NullPointerException");
		}
		for(Stamp stamp : mStamps){
			StampManager.downloadStampInGroup(stamp, groupInfo, callback);
		}
	}
    
    public static boolean checkStampLimit(Stamp stamp, Context context){
    	boolean limit = false;
    	// A stamp is limited when cropLeft is 1 and anchorY has reached anchorX. For example,
    	// anchorX 5 with anchorY 5 shows the toast and returns true.
    	if (stamp.cropLeft == 1 && stamp.anchorY >= stamp.anchorX) {
    		limit = true;
    		Toast.makeText(context, R.string.stamp_count_limited_text,
                    Toast.LENGTH_SHORT).show();
        }
    	return limit;
    }
    
    public static boolean isSameStamp(Stamp oldStamp, Stamp newStamp){
    	boolean same = false;
    	// Two nulls or the same reference count as equal. Otherwise stampId and stampName must
    	// both match, with null equal only to null.
    	if(oldStamp==newStamp){
    		same = true;
    	}else if(oldStamp==null||newStamp==null){
    		same = false;
    	}else{
    		same = (oldStamp.stampId == null ? newStamp.stampId == null : oldStamp.stampId.equals(newStamp.stampId))
    				&&(oldStamp.stampName == null ? newStamp.stampName == null : oldStamp.stampName.equals(newStamp.stampName));
    	}
    	return same;
    }
    
    public static boolean containsStamp(List<Stamp> oldList, Stamp newStamp){
    	boolean contains = false;
    	if(oldList==null||newStamp==null){
    		contains = false;
    	}else{
    		// Linear scan using isSameStamp; a null list or null stamp gives false.
    		for(Stamp stamp: oldList){
    			if(isSameStamp(stamp, newStamp)){
    				contains = true;
    				break;
    			}
    		}
    	}
    	return contains;
    }
    
    public static boolean isSameStampList(List<Stamp> oldList, List<Stamp> newList){
    	boolean same = false;
    	if(oldList==newList){
    		same = true;
    	}else if(oldList==null||newList==null){
    		same = false;
    	}else{
    		// Checks that the sizes are equal and that each old stamp is found in the new list.
    		// Order is ignored and duplicates are not counted, so [A, A] and [A, B] compare as the
    		// same.
    		if(oldList.size()!=newList.size()){
    			same = false;
    		}else{
    			same = true;
    			for(Stamp stamp:oldList){
        			if(!containsStamp(newList, stamp)){
        				same = false;
        				break;
        			}
        		}
    		}
    	}
    	return same;
    }
    
    /**
     * The new thread only updates the stamp's insert time through StampDao; no file is fetched.
     */
    public static void downloadStampInBackground(Stamp mStamp) {
		new Thread(new StampSaveRunnable(mStamp)).start();
    }
    
    public static boolean containsStampById(List<Stamp> stamps, Stamp newStamp){
    	boolean contains = false;
    	if(stamps==null||newStamp==null){
    		contains = false;
    	}else{
    		for(Stamp stamp: stamps){
    			// Matches on serverTime using ==, not on stampId.
    			if(stamp.serverTime==newStamp.serverTime){
    				contains = true;
    				break;
    			}
    		}
    	}
    	return contains;
    }
}
