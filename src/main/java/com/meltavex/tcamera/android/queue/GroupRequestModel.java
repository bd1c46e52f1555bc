/*
 * Queue item for a group of photos uploaded together, each photo held as a ProductInfo in the
 * inherited items list. addImageRequest moves each file into the cache directory, records its path
 * and adds the item; onResume then writes the group row and each photo's bytes to the queue DAOs,
 * all keyed by getStartTime(). prepareWithFlag reads a photo's bytes, from the file or else from
 * the database, and attaches the API request that fits its type and the group's size and crop
 * settings. getExtraText serializes the items to a JSON array that onBind parses back into items,
 * and onStarted deletes the cached files and stored image rows.
 */
package com.meltavex.tcamera.android.queue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.db.BinaryRecord;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.StorageUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.utils.json.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRequestModel extends QueueItem {
    private String  tag2;
    private int     retryCount2;

    private int     height;
    private int     width;

    private int priority;
    private int privacy;
    protected int seqId;
    private String title;

    private String albumName;
    /**
     * Comma-joined ids built by appendGroupId; null until the first one arrives, and written to
     * the group row on every append.
     */
    private String groupIds = null;
    private String location;
    private String thumbnailPath;
    /**
     * Comma-joined cache paths of the group's photos, built by appendImagePath and set back to
     * null by onStarted once the files are deleted.
     */
    private String imagePaths;
    protected String filterInfo;
    protected String cameraFilter;

    private boolean enabled2 = true;
    private boolean showInList = true;
    private boolean finished = false;

    /**
     * Sent to the upload builders as the crop value and also returned by getSeqNumber.
     */
    private long cropSize;
    private long timestamp;


    private int sendCount;
    private int sourceControl;
    /**
     * Starts at -1; removeFromQueue writes it with stampInfo onto the group row.
     */
    public  long databaseId = -1;

    public  String requestName;
    public  String ownerName;
    public  String tagDescription = "";
    public  String stampInfo = "";
    public  String cameraFilterInfo = "";

    /**
     * Holds ShareChannel values with no repeats, filled by setShareTargets; isSilent reports true
     * once it has any entry.
     */
    public ArrayList shareTargets = new ArrayList();
    public String shareTargetString = "";

    public boolean sharedToWx;
    public boolean sharedToWb;

    private Context context;

    private int failCount;
    private String albumId;
    private String fakeFeed;
    private int fromAppId;
    private String description;
    private String watermarkInfo;
    private int htf;
    private String statistic;
    private boolean needFakeFeed;
    private int syncToRenren;
    private int shareToCampus;
    private int schoolId;

    /**
     * Parameters map onto fields by position, not by name: quality becomes the priority,
     * vipStampIds the requestName and vipFilterTypes the ownerName. The retry count is set to 24,
     * the value onBind later copies into each restored item's type.
     */
    public GroupRequestModel(int totalCount, int quality, String albumTitle, String vipStampIds, String vipFilterTypes, int photoPrivacy){
        this.context = TCameraApplication.getContext();
        this.setCreatedCount(totalCount);
        this.setPriority(quality);
        this.setTitle(albumTitle);
        this.requestName = vipStampIds;
        this.ownerName = vipFilterTypes;
        this.setPrivacy(photoPrivacy);
        this.setRetryCount(24);
    }

    /**
     * Deletes every stored image row of this group, keyed by getStartTime(); onStarted calls it
     * after the cached files are removed. Like every DAO call here, a missing DAO is only printed,
     * so the stored data stays as it was.
     */
    private void saveImageQueueData(){
        try {
            ImageQueueDao dao = (ImageQueueDao)com.meltavex.tcamera.android.dao.DaoFactory.getInstance().getDao(DaoType.QUEUE_IMAGE_DATA);
            dao.deleteByGroupId(context, getStartTime());
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current comma-joined groupIds onto the group row keyed by getStartTime();
     * appendGroupId calls it after each append so the row follows the field.
     */
    private void saveGroupQueue(){
        try {
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            dao.updateImageUrls(context, this.getStartTime(), this.groupIds);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each item's file bytes into the image DAO as one BinaryRecord, with the group start
     * time as row id and the item id as time. Items with a null or empty path, or whose file can't
     * be read, are skipped. Runs from onResume after the group row is inserted.
     */
    private void saveImagesToDao(){
        AppUtils.log("GroupRequestModelLog", ">>保存图片数据到DAO");
        byte[] imageData;
        if(getItems() != null && getItems().size() > 0){
            for(int i=0; i<getItems().size(); i++){
                ProductInfo productInfo = (ProductInfo)getItems().get(i);
                if(productInfo != null && !TextUtils.isEmpty(productInfo.getName())){
                    imageData = readFileBytes(productInfo.getName());
                    if(imageData != null){
                        BinaryRecord imageResult = new BinaryRecord();
                        imageResult.setRowId(getStartTime());
                        imageResult.setTime(productInfo.getId());
                        imageResult.setData(imageData);
                        insertImageData(imageResult);
                    }
                }
            }
        }
    }

    private void insertImageData(BinaryRecord imageData){
        AppUtils.log("GroupRequestModelLog", "ImageData insert to DAO ");
        try {
            ImageQueueDao dao = (ImageQueueDao)com.meltavex.tcamera.android.dao.DaoFactory.getInstance().getDao(DaoType.QUEUE_IMAGE_DATA);
            dao.saveImageData(imageData, context);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取数据库中Image_Data信息
     */
    private byte[] loadImageData(Long id){
        // Returns the stored bytes for one item id, the fallback prepareWithFlag uses when the
        // cached file can't be read. Yields null when the DAO is missing or nothing was stored;
        // the DAO result replaces this placeholder record and may itself be null.
        BinaryRecord imageData = new BinaryRecord();
        try {
            ImageQueueDao dao = (ImageQueueDao)com.meltavex.tcamera.android.dao.DaoFactory.getInstance().getDao(DaoType.QUEUE_IMAGE_DATA);
            imageData = dao.loadByRequestId(context, id);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
        if(imageData != null && imageData.getData() != null){
            return imageData.getData();
        }else{
            return null;
        }
    }

    /**
     * Returns the text after the last '/', or null when the path has no slash; a path ending in
     * '/' gives an empty name. Example: "/a/b/c.jpg" gives "c.jpg".
     */
    private final String fileNameFromPath(String path) {
        String fileName = null;

        int offset = path.lastIndexOf("/");

        if (offset != -1) {
            fileName = path.substring(offset + 1);
        }

        return fileName;
    }


    private byte[] readFileBytes(String filePath){
        byte[] result = null;
        try{
            result = AppUtils.readBytes(TCameraApplication.getContext().getContentResolver().openInputStream(Uri.parse("file://" + filePath)));
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast("图片读取失败", false);
        }
        return result;
    }

    /**
     * Reads the whole file only to count its bytes, giving 0 when readBytes returns null. Unlike
     * readFileBytes it lets FileNotFoundException reach the caller, so addImageRequest stops
     * before adding the item.
     */
    private int fileSize(String filePath) throws FileNotFoundException {
        int result = 0;
        byte[] bytes = AppUtils.readBytes(TCameraApplication.getContext().getContentResolver().openInputStream(Uri.parse("file://" + filePath)));
        if(bytes!=null)
            result = bytes.length;
        return result;
    }

    @Override
    public boolean isSilent() {
        // True once setShareTargets has added any channel; getStatusText then picks the share
        // wording for a sent group.
        return shareTargets != null && shareTargets.size()>0;
    }

    public int getHeight() {
        return height;
    }
    /**
     * Returns cropSize, not a separate counter.
     */
    public long getSeqNumber() {
        return cropSize;
    }

    public int getWidth() {
        return width;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getImagePaths() {
        return imagePaths;
    }

    public final String getFilterInfo() {
        return filterInfo;
    }

    public final int getSeqId() {
        return seqId;
    }

    public final String getCameraFilter() {
        return cameraFilter;
    }

    public final String getAlbumName() {
        return albumName;
    }

    public final String getGroupIds() {
        return groupIds;
    }

    public boolean isShowInList() {
        return showInList;
    }

    public final int getPrivacy() {
        return privacy;
    }

    public final String getLocation() {
        return location;
    }

    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    public final void resetState() {
        // Clears the inherited attempts counter; onReset delegates here.
        this.attempts = 0;
    }

    public final String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSourceControl() {
        // Widens the int field to long.
        return sourceControl;
    }

    public int getSendCount() {
        return sendCount;
    }

    public boolean isEnabled2() {
        return enabled2;
    }

    public void removeFromQueue(){
        // Removes nothing itself: it writes databaseId and stampInfo onto the group row keyed by
        // getStartTime().
        try {
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            dao.updatePhotoInfo(context, getStartTime(), databaseId, stampInfo);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    @Override
    public UploadItem prepareWithFlag(UploadItem item, FakeFeedMatcher matcher, boolean flushItem) {
        AppUtils.log("GroupRequestModelLog",">>> addDataToRequest()");
        // Every item must be a ProductInfo; any other UploadItem fails this cast.
        ProductInfo productInfo = ((ProductInfo)item);
        byte[] bytes = readFileBytes(productInfo.getName());
        // The cached file is tried first; only when it can't be read are the bytes taken from the
        // image DAO by item id, the copy that onResume stored.
        if(bytes == null){
            AppUtils.log("GroupRequestModelLog", "缓存读取失败，开始读数据库");
            bytes = loadImageData(productInfo.getId());
        }

        if(bytes != null){
            String tag = null;
            // The callback's JSON text is sent as the tag, and only on the flushItem path.
            if(getCallback() != null){
                tag = getCallback().toJsonString();
            }

            // Types 28 and 34 have their own builders; any other type, including the 24 that
            // addImageRequest sets, goes through the branches below.
            if(productInfo.getType()== 28){
                item.setRequest(ApiClient.buildPhotoUploadRequest(item.getStartTime(), getStartTime(), getCreatedCount(), bytes, this.filterInfo, productInfo.getHeight()));
            }else if(productInfo.getType() == 34){
                item.setRequest(ApiClient.buildPhotoData(getStartTime(), getTimestamp(), bytes, getCreatedCount(), productInfo.getHeight()));
            }else{
                // With flushItem the camera filter and tag are sent; without it both are null and
                // cropSize is always passed.
                if(flushItem){
                    // Explicit width and height win when both are non-zero, and then crop is sent
                    // as 0.
                    if(this.width != 0 && this.height != 0){
                        item.setRequest(ApiClient.buildUploadRequestWithTarget(item.getStartTime(), getStartTime(), getCreatedCount(), bytes, productInfo.getWidth(), this.privacy, this.seqId, this.location, this.filterInfo, productInfo.title, this.cameraFilter, tag, productInfo.getHeight(), productInfo.getDuration(), this.width, this.height, 0L, productInfo.description, productInfo.getFrameCount(),productInfo.author,productInfo.source));
                    }else{
                        // Without dimensions, a positive cropSize is sent only when it differs
                        // from DeviceInfo.startTime; otherwise the plain builder gets crop 0.
                        // Example: width 0, height 0, cropSize 0 reaches buildUploadRequest.
                        if(cropSize > 0 && cropSize != DeviceInfo.startTime){
                            item.setRequest(ApiClient.buildUploadRequestWithTarget(item.getStartTime(), getStartTime(), getCreatedCount(), bytes, productInfo.getWidth(), this.privacy, this.seqId, this.location, this.filterInfo, productInfo.title, this.cameraFilter, tag, productInfo.getHeight(), productInfo.getDuration(), 0, 0, cropSize, productInfo.description, productInfo.getFrameCount(),productInfo.author,productInfo.source));
                        }else{
                            item.setRequest(ApiClient.buildUploadRequest(item.getStartTime(), getStartTime(), getCreatedCount(), bytes, productInfo.getWidth(), this.privacy, this.seqId, this.location, this.filterInfo, this.cameraFilter, tag, productInfo.getHeight(), productInfo.getDuration(), 0L, productInfo.description, productInfo.getFrameCount(),productInfo.author,productInfo.source));
                        }
                    }
                }else{
                    // Same dimension test, but here the target builder also gets the real
                    // cropSize.
                    if(this.width != 0 && this.height != 0){
                        item.setRequest(ApiClient.buildUploadRequestWithTarget(item.getStartTime(), getStartTime(), getCreatedCount(), bytes, productInfo.getWidth(), this.privacy, this.seqId, this.location, this.filterInfo, productInfo.title, null, null, productInfo.getHeight(), productInfo.getDuration(), this.width, this.height, this.cropSize, productInfo.description, productInfo.getFrameCount(),productInfo.author,productInfo.source));
                    }else{
                        item.setRequest(ApiClient.buildUploadRequest(item.getStartTime(), getStartTime(), getCreatedCount(), bytes, productInfo.getWidth(), this.privacy, this.seqId, this.location, this.filterInfo, null, null, productInfo.getHeight(), productInfo.getDuration(), this.cropSize, productInfo.description, productInfo.getFrameCount(),productInfo.author,productInfo.source));
                    }
                }
            }
        }else{
            // Neither the file nor the database had bytes, so the item is returned with no request
            // set, after a toast.
            AppUtils.log("GroupRequestModelLog", "数据库读取失败");
            // 数据库读取失败
            AppUtils.showToast("图片读取失败",false);
        }
        return item;
    }

    @Override
    public List getItems() {
        return items;
    }
    @Override
    public JSONObject toJson(UploadItem item, JSONObject jsonObject) {
        ProductInfo productInfo = ((ProductInfo)item);
        try {
            // Keys don't name what they hold: "size" carries the thumb path, which addImageRequest
            // fills with the size in MB, "filter" the file path, "seqid" the height and
            // "tail_appid" the duration. onBind reads these same keys back into the same setters,
            // so the round trip keeps each value in place.
            jsonObject.put("id", productInfo.getId());
            jsonObject.put("group_id", productInfo.getGroupId());
            jsonObject.put("size", productInfo.getThumbPath());
            jsonObject.put("filter", productInfo.getFilePath());
            jsonObject.put("path", productInfo.getName());
            jsonObject.put("url", productInfo.getUrl());
            jsonObject.put("priority", productInfo.getPriority());
            jsonObject.put("type", productInfo.getSourceType());
            jsonObject.put("seqid", productInfo.getHeight());

            jsonObject.put("tail_appid", productInfo.getDuration());
            jsonObject.put("tag_info", productInfo.description);
            jsonObject.put("stamp_info", productInfo.author);
            jsonObject.put("camera_filter_info", productInfo.source);
        } catch (Throwable e) {
            // Any failure is logged and the partly filled object is still returned.
            e.printStackTrace();
            AppUtils.logException(e);
        }
        return jsonObject;
    }

    @Override
    public void onBind(FakeFeedMatcher matcher) {
        AppUtils.log("fbdl", "parseQueuedRequst");
        try {
            // Parses getDisplayText() as the JSON array shape that toJson writes and appends one
            // ProductInfo per entry; the list is not cleared first, so entries are added to
            // whatever items already holds.
            String requst = getDisplayText();
            if (!TextUtils.isEmpty(requst)) {
                JSONArray jsonArray = new JSONArray(requst);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // id, group_id, path, url, priority, type, size and filter are required; a
                    // missing one throws, the catch below logs it, and no entry from that point on
                    // is restored.
                    long id = jsonObject.getLong("id");
                    long groupId = jsonObject.getLong("group_id");
                    String imageUrl = jsonObject.getString("path");
                    String contentUrl = jsonObject.getString("url");
                    int priority = jsonObject.getInt("priority");
                    int type = jsonObject.getInt("type");
                    String thumbPath = jsonObject.getString("size");
                    String filePath = jsonObject.getString("filter");
                    int seqId = 0;
                    if(jsonObject.has("seqid")){
                        seqId = jsonObject.getInt("seqid");
                    }
                    int sourceControl =0;
                    if(jsonObject.has("tail_appid")){
                        sourceControl = jsonObject.getInt("tail_appid");
                    }
                    String tagInfo = "";
                    if(jsonObject.has("tag_info")){
                        tagInfo = jsonObject.getString("tag_info");
                    }
                    // A "sourceControl" key, when present, overrides the "tail_appid" value read
                    // above.
                    if(jsonObject.has("sourceControl")){
                        sourceControl = jsonObject.getInt("sourceControl");
                    }
                    String stampInfo = "";
                    if(jsonObject.has("stamp_info")){
                        stampInfo = jsonObject.getString("stamp_info");
                    }

                    String cameraFilterInfo = "";
                    if(jsonObject.has("camera_filter_info")){
                        cameraFilterInfo = jsonObject.getString("camera_filter_info");
                    }
                    ProductInfo productInfo = ApiClient.newUploadPhotoRequest(id);
                    productInfo.setId(id);
                    productInfo.setGroupId(groupId);
                    productInfo.setThumbPath(thumbPath);
                    productInfo.setFilePath2(filePath);
                    productInfo.setName(imageUrl);
                    productInfo.setUrl(contentUrl);
                    productInfo.setPriority(priority);
                    // The icon path is the group's albumName, the same for every entry.
                    productInfo.setIconPath(albumName);
                    productInfo.setSourceType(type);
                    productInfo.setHeight(seqId);
                    productInfo.setDuration(sourceControl);
                    // Type comes from getRetryCount(), which the constructor sets to 24 like
                    // addImageRequest does for new items, so restored items take the default
                    // branch of prepareWithFlag while that count is unchanged.
                    productInfo.setType(getRetryCount());
                    productInfo.setMatcher(matcher);
                    productInfo.description = tagInfo;
                    productInfo.author = stampInfo;
                    productInfo.source = cameraFilterInfo;
                    getItems().add(productInfo);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onPublished(UploadItem item) {
        // Keeps the last published file as the thumbnail, which getThumbnail falls back to once no
        // items remain.
        setThumbnailPath(((ProductInfo)item).getName());
    }

    /**
     * Joins the "name" of each object in the author JSON array, then each "target_name" in the
     * description array, with single spaces. Example: author [{"name":"A"}] and description
     * [{"target_name":"B"}] give "A B". If both give nothing, tagDescription keeps its prior
     * value; a parse error in one array keeps the names already taken from it and still reads the
     * other.
     */
    public void buildTagDescription(ProductInfo productInfo){
        String authorInfo = productInfo.author;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(authorInfo)) {
            try {
                JSONArray json = new JSONArray(authorInfo);
                JSONObject temp = null;
                for (int i = 0; i < json.length(); i++) {
                    temp = (JSONObject) json.get(i);
                    sb.append(" " + temp.getString("name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String tagInfo = productInfo.description;
        if(!TextUtils.isEmpty(tagInfo)){
            try {
                JSONArray json = new JSONArray(tagInfo);
                JSONObject temp = null;
                for (int i = 0; i < json.length(); i++) {
                    temp = (JSONObject) json.get(i);
                    sb.append(" "+temp.getString("target_name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(sb.length() > 0){
            // Every name was appended with a leading space, so the first character is dropped.
            sb.deleteCharAt(0);
            tagDescription= sb.toString();
        }
    }

    /**
     * Adds one photo to the group. filterInfo, seqId and sourceControl are group-wide fields
     * overwritten on every call (sourceControl takes runTimes), while cameraFilter and the
     * callback change only for a non-empty argument. The item's height gets the sourceControl
     * argument and its duration gets runTimes. The size check can throw FileNotFoundException
     * after the group fields are set but before the item is added.
     */
    public final void addImageRequest(final Long groupId, final String title, final String absolutePath, final int width,
            final int seqId, final String filterInfo, final String filterKey, final String tag, final String filePath2,
            final int sourceControl, final int runTimes, String tagInfo, String stampInfo, String cameraFilterInfo)
            throws FileNotFoundException{
        this.filterInfo = filterInfo;
        this.seqId = seqId;
        this.sourceControl = runTimes;
        if(!TextUtils.isEmpty(filterKey)){
            this.cameraFilter = filterKey;
        }
        if(!TextUtils.isEmpty(tag)){
            setCallback(JsonObject.parse(tag));
        }
        ProductInfo productInfo = ApiClient.newUploadPhotoRequest(groupId);
        productInfo.setGroupId(this.getStartTime());
        productInfo.setType(24);
        productInfo.setDataSource(this.getDataSource());
        productInfo.title = title;
        productInfo.setName(absolutePath);

        productInfo.setWidth(width);
        productInfo.setHeight(sourceControl);
        productInfo.setDuration(runTimes);
        if(tagInfo!=null){
            productInfo.description = tagInfo;
        }
        if(stampInfo!=null){
            productInfo.author = stampInfo;
        }
        if(cameraFilterInfo!=null){
            productInfo.source = cameraFilterInfo;
        }
        // file size in MB
        double size = fileSize(absolutePath) / (1024.00 * 1024.00);
        // Two-decimal text stored as the thumb path, e.g. 1572864 bytes / 1048576 = 1.50.
        DecimalFormat fnum = new DecimalFormat("0.00");
        productInfo.setThumbPath(fnum.format(size));
        productInfo.setFilePath2(filePath2);

        // The file is moved to the cache directory under the group's start time plus "_" plus its
        // name; a path without '/' stays where it is.
        String srcFileName = fileNameFromPath(absolutePath);
        if(srcFileName != null){
            File srcFileFile = new File(absolutePath);
            String dstFileName = ImageCompressor.getCacheDirectory() + getStartTime() + "_" + srcFileName;
            // If the move fails, the item keeps pointing to the source file.
            if(!srcFileFile.renameTo(new File(dstFileName))){
                dstFileName = absolutePath;
            }
            productInfo.setName(dstFileName);
            // appendImagePath runs before the add below, so its empty-list check sees the list
            // without this item.
            appendImagePath(dstFileName);
        }else{
            productInfo.setName(absolutePath);
            appendImagePath(absolutePath);
        }
        getItems().add(productInfo);

        // Recomputed from this item alone, so tagDescription reflects the latest added photo that
        // had any names.
        buildTagDescription(productInfo);

    }


    @Override
    public void setDuration(long requestId) {
        // Deletes the group row whose id is requestId.
        AppUtils.log("fbdl", "removeByGroupId");
        try {
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            dao.deleteGroup(context, requestId);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String item) {
        try{
            // Stores the given text as the group's request list, keyed by getStartTime().
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            dao.updateRequestList(context, this.getStartTime(), item);
        }catch (NotFoundDaoException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabledChanged(boolean value) {
        try{
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            // Stored as 1 for true and 0 for false.
            dao.updateResendEnable(context, getStartTime(), value?1:0);
        }catch (NotFoundDaoException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout(long time) {
        try {
            ImageQueueDao imageDao = (ImageQueueDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_IMAGE_DATA);
            // Deletes stored image rows matching the given id through deleteByRequestId.
            imageDao.deleteByRequestId(context, time);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps imagePaths comma-joined. Example: "a.jpg" added to an empty list sets "a.jpg"; "b.jpg"
     * next gives "a.jpg,b.jpg". When items is null nothing is recorded.
     */
    protected void appendImagePath(String imagePath) {
        if(items != null){
            if(items.size() == 0){
                this.imagePaths = imagePath;
            }else{
                this.imagePaths += "," +  imagePath;
            }
        }
    }

    public void setShowInList(boolean value) {
        this.showInList = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public final void setImagePaths(String value) {
        this.imagePaths = value;
    }

    public void setEnabled2(boolean value) {
        this.enabled2 = value;
    }

    @Override
    public void onStatusChanged(int status) {
        try {
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            // Writes the new status code to the group row keyed by getStartTime().
            dao.updateSendStatus(context, getStartTime(), status);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores into width; setHeight stores into height.
     */
    public void setWidth(int width){
        this.width = width;
    }
    public final void setFilterInfo(String filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setHeight(int height){
        this.height = height;
    }

    public final void setCameraFilter(String cameraFilter) {
        this.cameraFilter = cameraFilter;
    }

    public final void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public final void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public final void setLocation(String value) {
        this.location = value;
    }

    public final void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public final void setThumbnailPath(String picPath) {
        this.thumbnailPath = picPath;
    }


    public void setSourceControl(int sourceControl) {
        this.sourceControl = sourceControl;
    }

    public final void setTitle(String picPath) {
        this.title = picPath;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * Comma-joins the new id, starting afresh when the field is null or empty (e.g. "7" then
     * "7,9"), and writes the whole list to the database right away.
     */
    public void appendGroupId(String groupId){
        if(TextUtils.isEmpty(groupIds)){
            groupIds = groupId;
        }else{
            groupIds += "," + groupId;
        }
        saveGroupQueue();
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getFakeFeed() {
        return fakeFeed;
    }

    public void setFakeFeed(String fakeFeed) {
        this.fakeFeed = fakeFeed;
    }

    public int getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(int fromAppId) {
        this.fromAppId = fromAppId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWatermarkInfo() {
        return watermarkInfo;
    }

    public void setWatermarkInfo(String watermarkInfo) {
        this.watermarkInfo = watermarkInfo;
    }

    public int getHtf() {
        return htf;
    }

    public void setHtf(int htf) {
        this.htf = htf;
    }

    public String getStatistic() {
        return statistic;
    }

    public void setStatistic(String statistic) {
        this.statistic = statistic;
    }

    public boolean isNeedFakeFeed() {
        return needFakeFeed;
    }

    public void setNeedFakeFeed(boolean needFakeFeed) {
        this.needFakeFeed = needFakeFeed;
    }

    public int getSyncToRenren() {
        return syncToRenren;
    }

    public void setSyncToRenren(int syncToRenren) {
        this.syncToRenren = syncToRenren;
    }

    public int getShareToCampus() {
        return shareToCampus;
    }

    public void setShareToCampus(int shareToCampus) {
        this.shareToCampus = shareToCampus;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setRetryCount2(int retryCount) {
        this.retryCount2 = retryCount;
    }

    public void setTag2(String tag) {
        this.tag2 = tag;
    }

    public void onReset() {
        resetState();
    }

    /**
     * Splits the comma-joined text and acts only on "WX" and "WB", adding each channel once and
     * setting its flag; other tokens are ignored. Neither the list nor the flags are cleared, so a
     * later call can only add channels, though shareTargetString is replaced.
     */
    public void setShareTargets(String shareTargets) {
        this.shareTargetString = shareTargets;
        if(!TextUtils.isEmpty(shareTargetString)){
            String[] targets = shareTargetString.split(",");
            if(targets!=null&&targets.length>0){
                for (int i = 0; i < targets.length; i++) {
                    if("WX".equals(targets[i])){
                        if(!this.shareTargets.contains(ShareChannel.WX)) {
                            this.shareTargets.add(ShareChannel.WX);
                        }
                        sharedToWx = true;
                    } else if ("WB".equals(targets[i])) {
                        if(!this.shareTargets.contains(ShareChannel.WB)) {
                            this.shareTargets.add(ShareChannel.WB);
                        }
                        sharedToWb = true;
                    }
                }
            }
        }
    }

    @Override
    public String getStatusText(){
        Context context = TCameraApplication.getContext();
        String message = "";
        // A group with enabled2 false shows the dropped message whatever its status.
        if(!isEnabled2()){
            message = context.getString(R.string.queue_message_lbs_photo_droped);
        }else{
            switch (getStatus()){
                case 2:
                    // Items still listed are the unsent ones, counted as failures. Example: 5
                    // created with 2 left gives the interrupted message at 4 of 5; 5 left picks
                    // the all-failed message; 0 left picks the feed-failed message.
                    int failNum = getItems().size();
                    AppUtils.log("GroupRequestModelLog", "failNum = "+failNum);
                    if(!isEnabled()){
                        message = String.format(context.getString(R.string.queue_message_droped), failNum);
                    }else if((getCreatedCount() - failNum) == 0){
                        message = String.format(context.getString(R.string.queue_message_failed), failNum);
                    }else if(failNum == 0){
                        message = String.format(context.getString(R.string.queue_message_send_feed_failed));
                    }else{
                        message = String.format(context.getString(R.string.queue_message_interupt), (getCreatedCount()-failNum+1), getCreatedCount());
                    }
                    break;
                case 1:
                    int photoNum = 0;
                    if(getItems().size() > 0){
                        // The photo in progress is counted from those left: 5 created with 3 left
                        // gives photo 3 of 5. An empty list returns the fixed in-progress text
                        // early, skipping the log below.
                        photoNum = getCreatedCount() - getItems().size() + 1;
                    }else{
                        photoNum = getCreatedCount();
                    }
                    if(getItems().size() == 0){
                        return "正在发布";
                    }else{
                        message = String.format(context.getString(R.string.queue_message_sending), photoNum, getCreatedCount());
                    }
                    break;
                case 3:
                    // Groups with share channels use the success-to-share wording.
                    if(isSilent()){
                        message = String.format(context.getString(R.string.queue_message_success_to_share), getCreatedCount());
                    }else{
                        message = String.format(context.getString(R.string.queue_message_success), getCreatedCount());
                    }

                    break;
                case 0:
                    message = context.getString(R.string.queue_message_wait);
                    break;
                case 4:
                    message = String.format(context.getString(R.string.queue_message_share_failed), getCreatedCount());
                    break;
                case 5:
                    message = String.format(context.getString(R.string.queue_message_share_success), getCreatedCount());
                    break;
                default:
                    break;
            }
            AppUtils.log("GroupRequestModelLog", " message : " + message);
        }
        return message;
    }

    @Override
    public Bitmap getThumbnail() {
        Bitmap bitmap = null;
        // Both status branches choose alike: the stored thumbnail path when no items remain,
        // otherwise the first item's file.
        if(getStatus() != 2){
            if(getItems().size() <= 0){
                String thumbnailPath = getThumbnailPath();
                bitmap = SendQueue.loadBitmap(context, thumbnailPath);
            }else{
                if(!getItems().isEmpty()){
                    ProductInfo productInfo = (ProductInfo)getItems().get(0);
                    bitmap = SendQueue.loadBitmap(context, productInfo.getName());
                }
            }
        }else{
            if(getItems().size() <= 0){
                bitmap = SendQueue.loadBitmap(context, getThumbnailPath());
            }else{
                ProductInfo productInfo = (ProductInfo)getItems().get(0);
                bitmap = SendQueue.loadBitmap(context, productInfo.getName());
            }
        }

        return bitmap;
    }

    @Override
    public void onResume(){
        AppUtils.log("fbdl", "insertToDAO");
        try {
            // The group row is inserted before saveImagesToDao copies each photo's bytes, both
            // keyed by getStartTime(); if the group DAO is missing, the images are still saved.
            QueueGroupDao dao = (QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP);
            dao.insertGroup(this, context);
        } catch (NotFoundDaoException e) {
            e.printStackTrace();
        }

        saveImagesToDao();
    }

    @Override
    public String getExtraText() {
        String summary = null;
        JSONArray photoInfo = new JSONArray();
        ProductInfo productInfo = null;
        // Serializes each item with toJson into one array and stores its text via setSummary; with
        // no items the result is "[]", never null.
        for(int i=0; i<getItems().size(); i++){
            productInfo = (ProductInfo) getItems().get(i);
            photoInfo.put(toJson(productInfo, new JSONObject()));
        }

        if(photoInfo != null){
            summary = photoInfo.toString();
        }

        setSummary(summary);

        return summary;
    }

    @Override
    public void onStarted() {
        // Acts only while imagePaths is non-empty: deletes each listed cache file, then the
        // thumbnail, clears imagePaths and removes the stored image rows, so a second call does
        // nothing.
        if(!TextUtils.isEmpty(imagePaths)){
            String[] imagePath = imagePaths.split(",");
            if(imagePath.length > 0){
                for(int i=0; i<imagePath.length; i++){
                    StorageUtils.getInstance(TCameraApplication.getContext()).deleteRecursively(imagePath[i]);
                }
            }
            // 删除缩略图
            StorageUtils.getInstance(TCameraApplication.getContext()).deleteRecursively(getThumbnailPath());
            setImagePaths(null);
            saveImageQueueData();
        }
    }
}
