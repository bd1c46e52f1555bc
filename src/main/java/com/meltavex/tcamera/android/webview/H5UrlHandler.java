/*
 * Carries out the actions that web pages request through tcameraaction URLs, choosing by the
 * parsed path. The actions are sharing a photo, downloading a picture into the gallery and
 * re-uploading it, opening a sticker group in the photo picker, letting the user pick photos to
 * upload, clearing the cache and redirecting to the profile page. Parameters arrive as raw strings
 * from UrlParser; some branches URL-decode them and others use them as they are. Several branches
 * finish asynchronously: downloads, API calls and a background upload thread report back through
 * callbacks and app-wide broadcasts such as action.set.upload.dialog and action.refresh.H5, not
 * through return values.
 */
package com.meltavex.tcamera.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.meltavex.net.UploadCallback;
import com.meltavex.net.UploadListener;
import com.meltavex.net.http.UploadManager;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.discover.DiscoverViewPagerActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.photo.PhotoPageBundleRequest;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.publisher.photo.PhotoUploadHelper;
import com.meltavex.tcamera.android.publisher.photo.stamp.GroupSelectListener;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampGroupInfo;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampParser;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H5UrlHandler {

    /**
     * Does nothing when the URL had no path, and ignores paths it does not know. Names compare
     * case-sensitively, so a path of SharePhoto matches no branch.
     */
    public static void handleAction(final Context context, WebView webView, UrlParser urlParser) {
        String apiName = urlParser.getPath();
        if (apiName != null) {
            // This map is null when the URL had no '?', and its values are still URL-encoded.
            HashMap params = urlParser.getParams();
            if (apiName.equals("sharephoto")) {
                Bundle bundle = new Bundle();
                try {
                    // Each of the six parameters is decoded as UTF-8. If any one is absent, decode
                    // throws on the null, the catch below only prints the stack trace, and no
                    // share starts.
                    String shareTitle = URLDecoder.decode((String) params.get("title"), "UTF-8");
                    String photoId = URLDecoder.decode((String) params.get("id"), "UTF-8");
                    String photoPath = URLDecoder.decode((String) params.get("photo"), "UTF-8");
                    String textPlatform = URLDecoder.decode((String) params.get("platform"), "UTF-8");
                    String activityName = URLDecoder.decode((String) params.get("activity"), "UTF-8");
                    String shareUrl = URLDecoder.decode((String) params.get("shareUrl"), "UTF-8");
                    // Platform code to destination: 'wx' gives 3, 'pyq' gives 4 and 'qz' keeps the
                    // default 2. Any other value or an empty one gives 0, and 'wb' returns early
                    // without reaching the share screen.
                    int destination = 2;
                    if (!TextUtils.isEmpty(textPlatform)) {
                        if (textPlatform.equals("wx")) {
                            destination = 3;
                            OpLog.forKey("Th").setCategory("csdq")
                                    .setChannel("wx").setDetail(activityName)
                                    .send();
                        } else {
                            if (textPlatform.equals("pyq")) {
                                destination = 4;
                                // The log channel for 'pyq' is 'py', while the other platforms log
                                // their own code as the channel.
                                OpLog.forKey("Th").setCategory("csdq")
                                        .setChannel("py").setDetail(activityName)
                                        .send();
                            } else if (textPlatform.equals("wb")) {
                                // The Weibo text is the title followed by ThirdShareActivity's
                                // download URL, passed as both content arguments.
                                String content = shareTitle + ThirdShareActivity.downloadUrl;
                                OpLog.forKey("Th").setCategory("csdq")
                                        .setChannel("wb").setDetail(activityName)
                                        .send();
                                // Weibo sharing needs one of these two activity types. From any
                                // other context this branch logs and returns without sharing.
                                if (context instanceof CommonWebViewActivity) {
                                    WeiboManager.getInstance(context).shareContent((CommonWebViewActivity) context, photoPath, content, content);
                                } else if (context instanceof DiscoverViewPagerActivity) {
                                    WeiboManager.getInstance(context).shareContent((DiscoverViewPagerActivity) context, photoPath, content, content);
                                }

                                // Returning here skips ThirdShareActivity, so a Weibo share is
                                // handled entirely by WeiboManager.
                                return;
                            } else if (textPlatform.equals("qz")) {
                                OpLog.forKey("Th").setCategory("csdq")
                                        .setChannel("qz").setDetail(activityName)
                                        .send();
                            } else {
                                destination = 0;
                            }
                        }
                    } else {
                        destination = 0;
                    }
                    AppUtils.logDebug("dealRenrenactionUrl activity = " + activityName);
                    AppUtils.logDebug("dealRenrenactionUrl sharephoto = " + photoPath);
                    // Launched for every platform except 'wb', including destination 0 for an
                    // empty or unknown platform.
                    ThirdShareActivity.startShareActivity(context, destination, 2, false, photoPath, shareTitle, "",
                            shareUrl, 2, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (apiName.equals("downloadPhoto")) {
                // The reward dialog is requested only when the network is available and only from
                // the two listed activity types; the download below runs either way.
                if (AppUtils.isNetworkAvailable(context)) {
                    if (context instanceof CommonWebViewActivity) {
                        RewardHelper.requestRewardDialog((CommonWebViewActivity) context, 2, "");
                    } else if (context instanceof DiscoverViewPagerActivity) {
                        RewardHelper.requestRewardDialog((DiscoverViewPagerActivity) context, 2, "");
                    }
                }
                final String picUrl = (String) params.get("picUrl");
                final String id = (String) params.get("id");
                String savePath = H5ImageSaver.getH5ImageDir(id);
                if (!TextUtils.isEmpty(id)) {
                    savePath = H5ImageSaver.getH5ImageDir(id);
                }
                final String fsavePath = savePath;

                // Nothing is fetched when picUrl is empty or missing.
                if (!TextUtils.isEmpty(picUrl)) {
                    // savePath is the h5img folder: the picture is fetched into a file there.
                    UploadManager.upload(picUrl, new File(savePath, "h5_" + id).getPath(),
                            new UploadCallback<File>() {

                                // Failure and progress only defer to UploadCallback's own
                                // handling, so the page gets no report of either.
                                @Override
                                public void onFailure(Throwable error, File file) {

                                    super.onFailure(error, file);
                                }

                                @Override
                                public void onProgress(int bytesWritten,
                                                       int totalSize) {

                                    super.onProgress(bytesWritten, totalSize);
                                }

                                @Override
                                public void onSuccess(File file) {

                                    AppUtils.logInfo("RenrenUrlHandler", "H5Download onSuccess ! ");
                                    // Moves the fetched file to the download folder under the MD5
                                    // of picUrl plus .png and asks the media scanner to index it.
                                    // A null result means the storage check or the move failed,
                                    // and nothing more happens.
                                    File filePath = H5ImageSaver.saveFileToGallery(file, picUrl, id);

                                    if (filePath != null) {

                                        if (AppUtils.isNetworkAvailable(context)) {
                                            // Called with the same picUrl and id, buildImagePath
                                            // yields the path saveFileToGallery just moved the
                                            // file to, provided storage still has space; otherwise
                                            // it is null.
                                            String uploadUrl = H5ImageSaver.buildImagePath(picUrl, id);
                                            ArrayList<PhotoInfoModel> photoList = new ArrayList<PhotoInfoModel>();
                                            PhotoInfoModel info = new PhotoInfoModel();
                                            info.displayPath = uploadUrl;
                                            info.originalPath = uploadUrl;
                                            photoList.add(info);
                                            PhotoUploadHelper uploadHelper = new PhotoUploadHelper();
                                            uploadHelper.photoList = photoList;
                                            // The context is cast to Activity here, so this path
                                            // needs handleAction to have been given an activity.
                                            uploadHelper.activity = (Activity) context;
                                            // No callback is given, so the outcome of the upload
                                            // is not passed back to the page.
                                            uploadHelper.startUpload((ResultCallback) null);
                                        }
                                    }
                                }

                            }, new UploadListener() {

                                @Override
                                public boolean shouldRetry() {

                                    // Answers true on every call.
                                    return true;
                                }

                            });
                }
            } else if (apiName.equals("downloadSticker")) {
                // A sticker link opens the picker on that group and, for a positive group id,
                // starts downloading its stamps.
                openStampGroup(context, params);
            } else if (apiName.equals("uploadPhoto")) {
                uploadPhotos(params, context);
            } else if (apiName.equals("clear_cache")) {
                // The clearing itself is left to the receivers of this broadcast.
                Intent intent = new Intent("action.clear.cache");
                TCameraApplication.getAppContext().sendBroadcast(intent);
            } else if (apiName.equals("redirect")) {
                try {
                    // Only page=profileHome is acted on. Any other page value, or a decoding error
                    // swallowed by the empty catch, leaves the web view as it is.
                    if (params.containsKey("page") && !TextUtils.isEmpty((String) params.get("page"))) {
                        String pageName = URLDecoder.decode((String) params.get("page"), "UTF-8");
                        if (!TextUtils.isEmpty(pageName) && pageName.equals("profileHome")) {
                            TerminalActivity.launchFragment(context, ProfileMainFragment.class,
                                    null);
                        }
                    }
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * Builds a StampGroupInfo from group_id, category_id, group_name and count. Missing or
     * non-numeric numbers become 0 and a missing name becomes empty; for example,
     * group_id=42&count=abc gives groupId 42 and stampCount 0. When groupId is positive it asks
     * the API for the group's stamps and hands them to StampManager. The picker opens at once with
     * that group preselected, without waiting for the fetch.
     */
    @SuppressWarnings("rawtypes")
    private static void openStampGroup(final Context context, final HashMap param) {

        try {
            String groupIdStr = (String) param.get("group_id");
            String cateIdStr = (String) param.get("category_id");
            String groupName = null;
            if (param.containsKey("group_name") && !TextUtils.isEmpty((String) param.get("group_name"))) {
                // Only the name is URL-decoded; the numeric fields are parsed as they arrive.
                groupName = URLDecoder.decode((String) param.get("group_name"), "UTF-8");
            }
            String countStr = (String) param.get("count");
            // isDigits accepts only 0-9, so a sign or a space falls back to 0. A digit run too
            // long for a long makes valueOf throw NumberFormatException, which the catch below
            // does not cover.
            final long groupId = (!TextUtils.isEmpty(groupIdStr) && isDigits(groupIdStr)) ? Long.valueOf(groupIdStr) : 0L;
            final long cateId = (!TextUtils.isEmpty(cateIdStr) && isDigits(cateIdStr)) ? Long.valueOf(cateIdStr) : 0L;
            final String group_name = !TextUtils.isEmpty(groupName) ? groupName : "";
            final int countNum = (!TextUtils.isEmpty(countStr) && isDigits(countStr)) ? Integer.valueOf(countStr) : 0;
            final StampGroupInfo info = new StampGroupInfo();
            info.groupId = groupId;
            info.categoryId = cateId;
            info.groupName = group_name;
            info.stampCount = countNum;
            // Filled later inside the API callback; this list object is shared with that callback.
            final ArrayList stampList = new ArrayList();

            if (groupId > 0) {
                ApiClient.getChartListByGroup(false, info.groupId, 0, 100, new ResultCallback() {
                    @Override
                    public void onResult(RequestContext requestContext, JsonValue jsonValue) {
                        if (jsonValue instanceof JsonObject) {
                            JsonObject json = (JsonObject) jsonValue;

                            StampParser stampParser = new StampParser();
                            if (AppUtils.isResultOk(requestContext, json)) {
                                stampList.addAll(stampParser.parseGroupStamps(json));
                                // The count from the URL is replaced by the fetched size only when
                                // stamps came back. For example, count=5 with 12 stamps fetched
                                // gives 12, and with none fetched it stays 5.
                                if (stampList != null && stampList.size() > 0) {
                                    info.stampCount = stampList.size();
                                }
                            }
                            // Runs for any JSON object response, even one that failed the result
                            // check, in which case the list is empty. The listener ignores every
                            // download event.
                            StampManager.downloadStampGroup(stampList, info, new GroupSelectListener() {
                                @Override
                                public void onGroupDownloadStart(StampGroupInfo groupInfo) {

                                }

                                @Override
                                public void onGroupDownloadComplete(StampGroupInfo groupInfo) {

                                }

                                @Override
                                public void onGroupDownloadProgress(StampGroupInfo groupInfo) {
                                }
                            });
                        }
                    }
                });
            }
            // Reached whether or not a fetch was started. With groupId 0, the picker opens with 0
            // as its default group.
            Bundle bundle = new Bundle();
            bundle.putLong("default_select_group_id", groupId);

            int flags = PhotoPickerLauncher.getDefaultFlags();
            // Flag 16 is cleared from the picker's default flags before the start call below,
            // which also needs the context to be a BaseFragmentActivity.
            flags = PhotoPickerLauncher.clearFlags(flags, 16);
            bundle.putBoolean("is_single_photo", true);
            ((BaseFragmentActivity) context).startFragment(flags, bundle, 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    public static void uploadPhotos(final HashMap params, final Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("form_h5", true);
            // From any context that is not a BaseFragmentActivity, nothing happens.
            if (context != null && context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).startPageWithBundle(new PhotoPageBundleRequest() {
                    @Override
                    public void onCancel()
                    {

                    }

                    @Override
                    public void onPhotosSelected(ArrayList<PhotoInfoModel> photoList) {
                        uploadPhotosAsync(photoList);
                    }


                }, bundle, 1, 4);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 匹配全数字字符串
     */
    public static boolean isDigits(String fieldvalue) {
        boolean valid = false;
        // The star lets the empty string match, so the callers check for emptiness first.
        // matches() needs the whole string to be digits: '123' gives true and '12a' gives false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher m = pattern.matcher(fieldvalue);
        if (m.matches()) {
            valid = true;
        }
        return valid;
    }


    /**
     * Runs on a new thread, so compression and the upload calls stay off the caller's thread. Each
     * existing photo is compressed, announced with upload_dialog_state 1 and uploaded with its
     * 1-based position and its file name as key. Every server reply broadcasts state 2, and an OK
     * reply with img_large also broadcasts action.refresh.H5 carrying that URL.
     */
    static void uploadPhotosAsync(final ArrayList<PhotoInfoModel> mPhotoList) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mPhotoList.size() > 0) {
                        // True when at most 9 photos were picked: 3 photos give true and 10 give
                        // false. The same value is passed as the last compressAndSave argument for
                        // every photo.
                        boolean noCompress = mPhotoList != null && mPhotoList.size() <= 9;
                        ArrayList<File> files = new ArrayList<File>();
                        AppUtils.logDebug("uploadPhoto ---- " + mPhotoList.size());
                        for (int i = 0; i < mPhotoList.size(); i++) {
                            String originalPath = mPhotoList.get(i).originalPath;
                            File file = new File(originalPath);
                            if (file.exists()) {
                                String localpath = mPhotoList.get(i).displayPath;
                                // The key is the file name in the display path:
                                // '/sdcard/DCIM/a.jpg' gives 'a.jpg', and a path with no slash
                                // gives the whole string.
                                String key = localpath.substring(localpath
                                        .lastIndexOf("/") + 1, localpath.length());
                                ImageCompressor compressor = new ImageCompressor();
                                String compressedImagePath = compressor.compressAndSave(
                                        System.currentTimeMillis(), originalPath,
                                        true, true, noCompress);
                                AppUtils.logDebug("InputPublisherFragment::------ compressedImagePath is " + compressedImagePath);
                                Intent intent = new Intent("action.set.upload.dialog");
                                intent.putExtra("upload_dialog_state", 1);
                                TCameraApplication.getAppContext().sendBroadcast(intent);
                                // i + 1 numbers the uploads from 1 in list order, and a skipped
                                // missing file still uses up its number.
                                ApiClient
                                        .uploadWithoutLogin(
                                                compressedImagePath,
                                                System.currentTimeMillis(),
                                                i + 1, key,
                                                1,
                                                new ResultCallback() {
                                                    @Override
                                                    public void onResult(
                                                            RequestContext requestContext,
                                                            JsonValue jsonValue) {
                                                        // State 2 is sent whenever a reply arrives, whether
                                                        // or not the upload succeeded.
                                                        Intent intent = new Intent("action.set.upload.dialog");
                                                        intent.putExtra("upload_dialog_state", 2);
                                                        TCameraApplication.getAppContext().sendBroadcast(intent);
                                                        if (jsonValue instanceof JsonObject) {
                                                            JsonObject json = (JsonObject) jsonValue;
                                                            if (AppUtils.isResultOk(requestContext,
                                                                    json) && json.hasKey("img_large")) {
                                                                String uploadUrl = json.getString("img_large");
                                                                Intent intent2 = new Intent("action.refresh.H5");
                                                                intent2.putExtra("img_large", uploadUrl);
                                                                TCameraApplication.getAppContext().sendBroadcast(intent2);
                                                            }
                                                        }
                                                    }
                                                });
                            } else {
                                // Missing files are only logged. The loop moves on to the next
                                // photo, and no dialog state is sent for this one.
                                AppUtils.logDebug("InputPublisherFragment::------ file is not exist, originalPath is " + originalPath);
                            }
                        }

                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
