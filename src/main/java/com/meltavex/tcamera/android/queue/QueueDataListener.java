/*
 * Callback that receives the rebuilt display map and its ordered key list.
 */
package com.meltavex.tcamera.android.queue;

import java.util.ArrayList;
import java.util.Map;

public interface QueueDataListener {

    void onDataRefreshed(Map map, ArrayList arrayList);
}
