/*
 * Reads and writes send-queue groups through the content resolver at QueueGroupTable's content
 * URI, one row per group keyed by the group's start time. insertGroup flattens a GroupRequestModel
 * into a row. queryAll rebuilds models from all rows in ascending publish-time order. The update
 * and delete methods change the row whose group id matches. Column names come from QueueGroupTable
 * constants, so insertGroup, queryAll and the table's create SQL must change together when a
 * column is added.
 */
package com.meltavex.tcamera.android.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.tcamera.android.dao.Dao;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.Vector;

public class QueueGroupDao implements Dao{
    
    /**
     * Returns a vector of GroupRequestModel that is empty when there are no rows, the cursor is
     * null, or the query fails. Exceptions are printed and swallowed, not thrown.
     */
    public Vector queryAll(Context context) {
        Vector<GroupRequestModel>  requestModelList = new Vector<GroupRequestModel>();
        Cursor cursor = null;
        try {
            // The projection names each column the loop reads. A name missing from the cursor
            // makes getColumnIndexOrThrow throw, and the outer catch then returns the empty
            // vector.
            cursor = context.getContentResolver().query(QueueGroupTable.getInstance().getContentUri(),
                    new String[] {QueueGroupTable.KEY_GROUP_ID, 
                    QueueGroupTable.KEY_PUBLISH_TIME, 
                    QueueGroupTable.KEY_LOCATION, 
                    QueueGroupTable.KEY_SEND_STATUS, 
                    QueueGroupTable.KEY_TOTAL_COUNT,
                    QueueGroupTable.KEY_FAIL_COUNT,
                    QueueGroupTable.KEY_RESEND_ENABLE,
                    QueueGroupTable.KEY_REQUEST_TYPE, 
                    QueueGroupTable.KEY_REQUEST_LIST, 
                    QueueGroupTable.KEY_PHOTO_LIST,
                    QueueGroupTable.KEY_ALBUM_ID,
                    QueueGroupTable.KEY_ALBUM_TITLE,
                    QueueGroupTable.KEY_QUALITY,
                    QueueGroupTable.KEY_LAST_IMAGE_PATH,
                    QueueGroupTable.KEY_FROM_APP_ID,
                    QueueGroupTable.KEY_DESCRIPTION,
                    QueueGroupTable.KEY_WATERMASKINFO,
                    QueueGroupTable.KEY_FAKE_FEED,
                    QueueGroupTable.KEY_IMAGE_URLS,
                    QueueGroupTable.KEY_HTF,
                    QueueGroupTable.KEY_STATISTIC,
                    QueueGroupTable.KEY_IS_NEED_FAKEFEED,
                    QueueGroupTable.KEY_LBS_GROUP_ID, 
                    QueueGroupTable.KEY_TAIL_APP_ID,
                    QueueGroupTable.KEY_SYNC_TO_RENREN,
                    QueueGroupTable.KEY_SHARE_NEW_CAMPUS,
                    QueueGroupTable.KEY_SHARE_SCHOOL_ID, 
                    QueueGroupTable.KEY_STAMP_ID,
                    QueueGroupTable.KEY_VIP_FILTER_TYPES,
                    QueueGroupTable.KEY_PHOTO_PRIVACY,
                    QueueGroupTable.KEY_SHARE_TASKS,
                    QueueGroupTable.KEY_PHOTO_ID,
                    QueueGroupTable.KEY_PHOTO_TAGS,   
                    QueueGroupTable.KEY_IMG_MAIN_URL  
                   
            }, null, null, QueueGroupTable.KEY_PUBLISH_TIME + " ASC");

            // moveToFirst returns false on an empty cursor, so nothing is added. Column indexes
            // are looked up once, before the loop.
            if (cursor != null && cursor.moveToFirst()) {
                int groupIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_GROUP_ID);
                int publishTimeIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_PUBLISH_TIME);
                int locationIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_LOCATION);
                int sendStatusIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_SEND_STATUS);
                int totalCountIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_TOTAL_COUNT);
                int failCountIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_FAIL_COUNT);
                int resendEnableIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_RESEND_ENABLE);
                int requestTypeIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_REQUEST_TYPE);
                int requestListIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_REQUEST_LIST);
                int photoListIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_PHOTO_LIST);
                int albumIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_ALBUM_ID);
                int albumTitleIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_ALBUM_TITLE);
                int qualityIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_QUALITY);
                int lastImagePathIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_LAST_IMAGE_PATH);
                int fakeFeedIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_FAKE_FEED);
                int fromAppIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_FROM_APP_ID);
                int descripIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_DESCRIPTION);
                int watermaskinfoIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_WATERMASKINFO);
                int imageUrlIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_IMAGE_URLS);
                int htfIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_HTF);
                int statisticIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_STATISTIC);
                int isNeedFakeFeedIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_IS_NEED_FAKEFEED);
                int lbsGroupIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_LBS_GROUP_ID);
                int tailAppIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_TAIL_APP_ID);
                int syncToRenrenIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_SYNC_TO_RENREN);
                int shareNewCampusIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_SHARE_NEW_CAMPUS);
                int shareSchoolIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_SHARE_SCHOOL_ID);
                int stampIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_STAMP_ID);
                int vipFilterTypesIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_VIP_FILTER_TYPES);
                int photoPrivacyIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_PHOTO_PRIVACY);
                int shareTasksIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_SHARE_TASKS);
                int photoIdIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_PHOTO_ID);
                int photoTagsIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_PHOTO_TAGS);
                int imgMainUrlIndex = cursor.getColumnIndexOrThrow(QueueGroupTable.KEY_IMG_MAIN_URL);
                
                
                // An exception partway through the rows ends the loop but keeps the models already
                // added, so a partial list can be returned.
                try {
                    do {
                        // groupId is the model's start time, which insertGroup writes from
                        // getStartTime.
                        long groupId = cursor.getLong(groupIdIndex);
                        long publishTime = cursor.getLong(publishTimeIndex);
                        String locationJsonString = cursor.getString(locationIndex);
                        int sendStatus = cursor.getInt(sendStatusIndex);
                        int totalCount = cursor.getInt(totalCountIndex);
                        int failCount = cursor.getInt(failCountIndex);
                        int resendEnable = cursor.getInt(resendEnableIndex);
                        // insertGroup writes getRetryCount into the requestType column, and it is
                        // read back into setRetryCount.
                        int requestType = cursor.getInt(requestTypeIndex);
                        String requestList = cursor.getString(requestListIndex);
                        String photoList = cursor.getString(photoListIndex);
                        String albumId = cursor.getString(albumIdIndex);
                        String albumTitle = cursor.getString(albumTitleIndex);
                        int quality = cursor.getInt(qualityIdIndex);
                        String lastImagePath = cursor.getString(lastImagePathIndex);
                        String faceFeed = cursor.getString(fakeFeedIndex);
                        int cFromAppId = cursor.getInt(fromAppIdIndex);
                        String description = cursor.getString(descripIndex);
                        String watermaskinfo = cursor.getString(watermaskinfoIndex);
                        String imageUrls = cursor.getString(imageUrlIndex);
                        int htf = cursor.getInt(htfIndex);
                        String statistic = cursor.getString(statisticIndex);
                        int isNeedFakeFeed = cursor.getInt(isNeedFakeFeedIndex);
                        // The lbsGroupId column carries the model's timestamp; insertGroup writes
                        // getTimestamp into it.
                        long lbsGroupId = cursor.getLong(lbsGroupIdIndex);
                        int cTailAppId = cursor.getInt(tailAppIdIndex);
                        int cSyncToRenren = cursor.getInt(syncToRenrenIndex);
                        int cShareNewCampus = cursor.getInt(shareNewCampusIndex);
                        int cShareSchoolId = cursor.getInt(shareSchoolIdIndex);
                        String cStampId = cursor.getString(stampIdIndex);
                        String cVipFilterTypes = cursor.getString(vipFilterTypesIndex);
                        int photoPrivacy = cursor.getInt(photoPrivacyIndex);
                        String shareTasks = cursor.getString(shareTasksIndex);
                        long photoId = cursor.getLong(photoIdIndex);
                        String photoTags = cursor.getString(photoTagsIndex);
                        String imgMainUrl = cursor.getString(imgMainUrlIndex);

                        // Location is stored as JSON text; insertGroup writes an empty string when
                        // the model has none.
                        // Several fields are passed to the constructor and then set again below,
                        // so the row values always win.
                        GroupRequestModel requestModel = new GroupRequestModel(totalCount,quality,albumTitle,cStampId,cVipFilterTypes,photoPrivacy);
                        requestModel.setStartTime(groupId);
                        requestModel.setLastTime(publishTime);
                        requestModel.setLocation(locationJsonString);
                        requestModel.setStatus(sendStatus);
                        // The total count column becomes the created count, matching
                        // getCreatedCount in insertGroup.
                        requestModel.setCreatedCount(totalCount);
                        requestModel.setFailCount(failCount);
                        // Only a stored 1 means enabled; 0 or any other number gives false.
                        requestModel.setEnabled((resendEnable == 1) ? true : false);
                        requestModel.setRetryCount(requestType);
                        // The request list column goes to setSummary, while insertGroup writes it
                        // from getDisplayText.
                        requestModel.setSummary(requestList);
                        requestModel.setImagePaths(photoList);
                        requestModel.setAlbumId(albumId);
                        requestModel.setTitle(albumTitle);
                        requestModel.setPriority(quality);
                        requestModel.setThumbnailPath(lastImagePath);
                        requestModel.setFakeFeed(faceFeed);
                        requestModel.setFromAppId(cFromAppId);
                        requestModel.setDescription(description);
                        requestModel.setWatermarkInfo(watermaskinfo);
                        // The imageUrls column goes to setGroupIds, the counterpart of getGroupIds
                        // in insertGroup.
                        requestModel.setGroupIds(imageUrls);
                        requestModel.setHtf(htf);
                        requestModel.setStatistic(statistic);
                        requestModel.setNeedFakeFeed(isNeedFakeFeed == 1 ? true : false);
                        requestModel.setTimestamp(lbsGroupId);
                        // The tail_app_id column goes to setSourceControl, mirroring
                        // getSourceControl on insert.
                        requestModel.setSourceControl(cTailAppId);
                        requestModel.setSyncToRenren(cSyncToRenren);
                        requestModel.setShareToCampus(cShareNewCampus);
                        requestModel.setSchoolId(cShareSchoolId);
                        // The stamp ids and vip filter types columns are assigned to these fields
                        // directly, the same fields insertGroup reads.
                        requestModel.requestName = cStampId;
                        requestModel.ownerName = cVipFilterTypes;
                        // Read back through setShareTargets, while insertGroup writes the
                        // shareTargetString field directly.
                        requestModel.setShareTargets(shareTasks);
                        // photoId, photoTags and imgMainUrl map to databaseId, tagDescription and
                        // stampInfo; updatePhotoInfo can overwrite the first and last of these.
                        requestModel.databaseId = photoId;
                        requestModel.tagDescription = photoTags;
                        requestModel.stampInfo = imgMainUrl;
                        requestModelList.add(requestModel);
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return requestModelList;
    }

    /**
     * The long group id is concatenated into the where clause with no selection args; an unknown
     * id deletes nothing.
     */
    public void deleteGroup(Context context, long groupId) {
        String whereClause = QueueGroupTable.KEY_GROUP_ID + "=" + groupId;
        context.getContentResolver().delete(QueueGroupTable.getInstance().getContentUri(), whereClause, null);
    }
    
    /**
     * Changes only the send status column of the matching row; an unknown id updates zero rows.
     */
    public void updateSendStatus(Context context,long groupId,int sendStatus){
        String whereClause =QueueGroupTable.KEY_GROUP_ID + "=" + groupId;
        ContentValues values = new ContentValues();
        values.put(QueueGroupTable.KEY_SEND_STATUS, sendStatus);
        context.getContentResolver().update(QueueGroupTable.getInstance().getContentUri(),values, whereClause, null);
        
    }
    
    /**
     * Writes the photo id and main image URL that queryAll reads back into databaseId and
     * stampInfo.
     */
    public void updatePhotoInfo(Context context,long groupId,long photoId,String imgMainUrl){
        String whereClause =QueueGroupTable.KEY_GROUP_ID + "=" + groupId;
        ContentValues values = new ContentValues();
        values.put(QueueGroupTable.KEY_PHOTO_ID, photoId);
        values.put(QueueGroupTable.KEY_IMG_MAIN_URL, imgMainUrl);
        context.getContentResolver().update(QueueGroupTable.getInstance().getContentUri(),values, whereClause, null);
        
    }
    
    /**
     * Replaces the stored request list text, which queryAll later passes to setSummary.
     */
    public void updateRequestList(Context context, long groupId, String requestList) {
        String whereClause = QueueGroupTable.KEY_GROUP_ID + "=" + groupId;
        ContentValues values = new ContentValues();
        values.put(QueueGroupTable.KEY_REQUEST_LIST, requestList);
        context.getContentResolver().update(QueueGroupTable.getInstance().getContentUri(),values, whereClause, null);
    }

    /**
     * Does nothing for a null model. The table declares the group id UNIQUE ON CONFLICT REPLACE,
     * so a row whose start time already exists replaces the old row.
     */
    public void insertGroup(GroupRequestModel requestModel,Context context){
        if(requestModel != null){
            long start = System.currentTimeMillis();
            // The single row is copied into an array because bulkInsert takes ContentValues[]; the
            // array has length 1.
            Vector<ContentValues> cvv = new Vector<ContentValues>();
            ContentValues values = new ContentValues();
            values.put(QueueGroupTable.KEY_GROUP_ID, requestModel.getStartTime());
            values.put(QueueGroupTable.KEY_PUBLISH_TIME,requestModel.getLastTime());
            // A null location is stored as an empty string, so queryAll hands setLocation an empty
            // string, not null.
            if(requestModel.getLocation() != null){
                values.put(QueueGroupTable.KEY_LOCATION,requestModel.getLocation());
            }else{
                values.put(QueueGroupTable.KEY_LOCATION,"");
            }
            values.put(QueueGroupTable.KEY_SEND_STATUS, requestModel.getStatus());
            values.put(QueueGroupTable.KEY_TOTAL_COUNT,requestModel.getCreatedCount());
            values.put(QueueGroupTable.KEY_FAIL_COUNT, requestModel.getFailCount());
            // Booleans are stored as 1 or 0, and queryAll maps them back with its == 1 test.
            values.put(QueueGroupTable.KEY_RESEND_ENABLE,requestModel.isEnabled() ? 1 : 0);
            // requestType column holds getRetryCount, which queryAll feeds back through
            // setRetryCount.
            values.put(QueueGroupTable.KEY_REQUEST_TYPE,requestModel.getRetryCount());
            values.put(QueueGroupTable.KEY_REQUEST_LIST,requestModel.getDisplayText());
            values.put(QueueGroupTable.KEY_PHOTO_LIST,requestModel.getImagePaths());
            values.put(QueueGroupTable.KEY_ALBUM_ID,requestModel.getAlbumId());
            values.put(QueueGroupTable.KEY_ALBUM_TITLE,requestModel.getTitle());
            values.put(QueueGroupTable.KEY_QUALITY,requestModel.getPriority());
            values.put(QueueGroupTable.KEY_LAST_IMAGE_PATH,requestModel.getThumbnailPath());
            values.put(QueueGroupTable.KEY_FAKE_FEED,requestModel.getFakeFeed());            
            values.put(QueueGroupTable.KEY_FROM_APP_ID,requestModel.getFromAppId());
            values.put(QueueGroupTable.KEY_DESCRIPTION,requestModel.getDescription());
            values.put(QueueGroupTable.KEY_WATERMASKINFO,requestModel.getWatermarkInfo());
            values.put(QueueGroupTable.KEY_IMAGE_URLS,requestModel.getGroupIds());
            values.put(QueueGroupTable.KEY_HTF, requestModel.getHtf());
            values.put(QueueGroupTable.KEY_STATISTIC, requestModel.getStatistic());
            values.put(QueueGroupTable.KEY_IS_NEED_FAKEFEED, requestModel.isNeedFakeFeed() ? 1 : 0);
            // The model's timestamp goes into the lbsGroupId column, which queryAll feeds to
            // setTimestamp.
            values.put(QueueGroupTable.KEY_LBS_GROUP_ID, requestModel.getTimestamp());
            values.put(QueueGroupTable.KEY_TAIL_APP_ID, requestModel.getSourceControl());
            values.put(QueueGroupTable.KEY_SYNC_TO_RENREN, requestModel.getSyncToRenren());
            
            values.put(QueueGroupTable.KEY_SHARE_NEW_CAMPUS, requestModel.getShareToCampus());
            values.put(QueueGroupTable.KEY_SHARE_SCHOOL_ID, requestModel.getSchoolId());
            // These five columns are written from public fields, not getters, and queryAll assigns
            // them back the same way.
            values.put(QueueGroupTable.KEY_STAMP_ID, requestModel.requestName);
            values.put(QueueGroupTable.KEY_VIP_FILTER_TYPES, requestModel.ownerName);
            values.put(QueueGroupTable.KEY_PHOTO_PRIVACY, requestModel.getPrivacy());
            values.put(QueueGroupTable.KEY_SHARE_TASKS, requestModel.shareTargetString);
            values.put(QueueGroupTable.KEY_PHOTO_ID, requestModel.databaseId);
            values.put(QueueGroupTable.KEY_PHOTO_TAGS, requestModel.tagDescription);
            values.put(QueueGroupTable.KEY_IMG_MAIN_URL, requestModel.stampInfo);
            cvv.add(values);
            ContentValues[] cva = new ContentValues[cvv.size()];
            cvv.copyInto(cva);
            context.getContentResolver().bulkInsert(QueueGroupTable.getInstance().getContentUri(), cva);
            // Elapsed milliseconds of the insert, logged with an empty tag.
            long end = System.currentTimeMillis();
            AppUtils.log("", "----bulkInsert time==" + (end - start));
        }
    }
    
    /**
     * The value is stored as given; queryAll treats only 1 as enabled, and 0 or any other value as
     * disabled.
     */
    public void updateResendEnable(Context context,long groupId,int enable){
        String whereClause = QueueGroupTable.KEY_GROUP_ID+ "=" + groupId;
        ContentValues values = new ContentValues();
        values.put(QueueGroupTable.KEY_RESEND_ENABLE, enable);
        context.getContentResolver().update(QueueGroupTable.getInstance().getContentUri(),values, whereClause, null);
        
    }

    /**
     * The stored image URLs are read back by queryAll into setGroupIds.
     */
    public void updateImageUrls(Context context, long groupId, String imageUrls) {
        String whereClause = QueueGroupTable.KEY_GROUP_ID+ "=" + groupId;
        ContentValues values = new ContentValues();
        values.put(QueueGroupTable.KEY_IMAGE_URLS, imageUrls);
        context.getContentResolver().update(QueueGroupTable.getInstance().getContentUri(),values, whereClause, null);        
    }
}
