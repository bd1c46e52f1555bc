/*
 * Builds a display model of the send queue. refreshData resets the counters and containers and
 * takes the model vector from SendQueue. It turns each queued item into a QueueDisplayItem keyed
 * by its start time, then passes a copy of the item map and the key list to the listener, if one
 * is set. putItem stores only keys it has not seen, and when the map size reaches totalCount it
 * rebuilds the map and refills keyList in insertion order. The instance is shared through a holder
 * class, and its methods synchronize on it.
 */
package com.meltavex.tcamera.android.queue;

import android.content.Context;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class QueueDataHelper {

    /**
     * Sum of the reserved, queue and extra counts; putItem compares the map size with it to know
     * when the last item has been stored.
     */
    private int totalCount = 0;
    private int reservedCount = 0;
    private int queueCount = 0;
    private int extraCount = 0;
    /**
     * Retry count of the item most recently converted; addRequest picks the row text from it.
     */
    private int lastStatus;

    private Vector queueItems = new Vector();
    /**
     * Display items keyed by start time, in insertion order; a later item with a start time
     * already present is dropped.
     */
    private volatile Map itemMap = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Keys of itemMap in map order, refilled by rebuildMap; this same list object is handed to the
     * listener.
     */
    private ArrayList keyList = new ArrayList();
    private QueueDataListener listener;
    private Context appContext = TCameraApplication.getContext();

    public static QueueDataHelper getInstance() {
        return DataHelperHolder.instance;
    }

    /**
     * Example: with three queued items totalCount is 3, so rebuildMap runs once, right after the
     * third distinct key is stored. If two items share a start time, the map stops at 2 and
     * rebuildMap is not called, so keyList stays as refreshData cleared it.
     */
    private void putItem(long key, QueueDisplayItem item) {
        if (item == null) {
            return;
        }
        synchronized (this) {
            if (!itemMap.containsKey(key)) {
                itemMap.put(key, item);
                if (itemMap.size() == totalCount) {
                    rebuildMap();
                }
            }

        }
    }

    /**
     * Builds one row from a queue item: the status picks the button id, the retry count picks the
     * text, and the last time becomes the time string.
     */
    private void addRequest(QueueItem req) {
        if (req == null) {
            return;
        }
        int imageRes = R.id.tag_delete_btn;// 默认显示删除按钮(除其他的按钮情况)

        String title = req.getStatusText();
        long key = req.getStartTime();
        String text = null;
        if (req.getRetryCount() == 24
                || req.getRetryCount() == 28) {
            ((GroupRequestModel) req).getCreatedCount();
        }
        lastStatus = req.getRetryCount();
        // Status 0 shows resend and 1 shows upload. Status 2 shows resend only when enabled, and 3
        // or 4 show share only when silent and enabled; otherwise those three keep the delete
        // default. Any other status gets 0, meaning no button id.
        switch (req.getStatus()) {
        case 0:
            imageRes = R.id.tag_resend_btn;
            break;
        case 1:
            imageRes = R.id.tag_upload_btn;
            break;
        case 2:
            if (req.isEnabled()) {
                imageRes = R.id.tag_resend_btn;
            }
            break;
        case 3:
        case 4:
            if (req.isSilent() && req.isEnabled()) {
                imageRes = R.id.tag_share_btn;
            }
            break;
        default:
            imageRes = 0;
            break;

        }
        // Only retry counts 24, 28 and 34 produce text: the first item's product name, or the
        // group's thumbnail path when the item list is empty. The thumbnail branch casts to
        // GroupRequestModel. Every other value leaves text null.
        switch (lastStatus) {

        case 1:
        case 2:
        case 6:
        case 8:
        case 10:
        case 20:
        case 22:
        case 23:
        case 136:
            text = null;
            break;
        case 24:
        case 28:
        case 34:
            text = (req.getItems().size() > 0) ? ((ProductInfo) req.getItems().get(0)).getName()
                    : ((GroupRequestModel) req).getThumbnailPath();
            break;

        case 25:
            text = null;
            break;
        case 26:
            text = null;
            break;
        case 29:
            text = null;
            break;
        case 30:
            text = null;
            break;
        case 221:
            text = null;
            break;
        case 20003:
        case 20005:
            text = null;
            break;
        default:
            text = null;
            break;

        }

        long time = req.getLastTime();
        String timeString = "";
        // The millisecond time is formatted in the default locale and time zone as two-digit year,
        // month, day, hour and minute.
        timeString = new SimpleDateFormat("yy-MM-dd HH:mm").format(Long.valueOf(time));
        putItem(key, new QueueDisplayItem(title, timeString, text, imageRes, R.id.type_other_request, "", null,
                null));
    }

    /**
     * 由当前数据源将请求输出到显示列表
     */
    private void addAllRequests() {
        // Each element of the vector from SendQueue is cast to QueueItem as the loop reads it, so
        // any other element type throws ClassCastException.
        synchronized (this) {

            if (queueItems != null) {
                for (QueueItem req : (Vector<QueueItem>) queueItems) {
                    addRequest(req);
                }
            }

        }
    }

    /**
     * 用当前map的key重建map，并同步更新keyList
     */
    private void rebuildMap() {
        // Copies the entries into a fresh map in iteration order, then clears and refills itemMap
        // in place, so the map object itself is kept. The Long cast holds because putItem
        // autoboxes its long key.
        synchronized (this) {
            Map temp = Collections.synchronizedMap(new LinkedHashMap());
            Iterator it = itemMap.keySet().iterator();
            while (it.hasNext()) {
                Long key = (Long) it.next();
                if (!temp.containsKey(key)) {
                    temp.put(key, itemMap.get(key));
                }
            }

            if (itemMap == null) {
                itemMap = Collections.synchronizedMap(new LinkedHashMap());
            } else {
                itemMap.clear();
                itemMap.putAll(temp);
            }
            // keyList is cleared and refilled in place rather than replaced, so a holder of the
            // list sees the new key order.
            ArrayList list = new ArrayList(itemMap.keySet());
            if (keyList != null) {
                keyList.clear();
                keyList.addAll(list);
            }
        }
    }

    public void refreshData() {
        synchronized (this) {

            AppUtils.log("QueueDataHelper", ">> refreshData");

            if (queueItems != null) {
                queueItems.clear();
            }
            if (itemMap != null) {
                itemMap.clear();
            }

            if (keyList != null) {
                keyList.clear();
            }
            queueItems = SendQueue.getInstance().getModels();
            totalCount = 0;
            reservedCount = 0;
            queueCount = 0;
            extraCount = 0;

            if (queueItems != null) {
                queueCount = queueItems.size();
            }

            // With reserved and extra zeroed just above, totalCount equals the number of queued
            // items; for example, 4 items give 4.
            totalCount = reservedCount + queueCount + extraCount;
            addAllRequests(); // 添加数据到仓库
            // The listener gets a fresh map holding the same display items, so a later clear of
            // itemMap does not empty it; keyList itself is passed, not a copy.
            Map showMap = Collections.synchronizedMap(new LinkedHashMap());
            showMap.putAll(itemMap);
            if (listener != null) {
                listener.onDataRefreshed(showMap, keyList);
            }
        }
    }

}
