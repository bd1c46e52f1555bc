/*
 * Finishes GalleryActivity with RESULT_OK when an option row is tapped, returning the selected
 * items, uploadFrom, requestCode and text in the result intent. Position 0 sends
 * set_all_session_background as false and position 1 as true; any other position omits that extra.
 * setSelectedItems must be called first, or photo_info_list is sent as null.
 */
package com.meltavex.tcamera.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TransitionStyle;

import java.util.ArrayList;

class SelectionResultClickListener implements AdapterView.OnItemClickListener {
    public ArrayList selectedItems;
    final GalleryActivity activity;
    SelectionResultClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    public void setSelectedItems(ArrayList selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("upload_from", this.activity.uploadFrom);
        intent.putExtra("photo_info_list", this.selectedItems);
        intent.putExtra("request_code", this.activity.requestCode);
        intent.putExtra("text", this.activity.text);
        intent.putExtra("htf", 0);
        switch (position) {
            case 0:{
                intent.putExtra("set_all_session_background", false);
                break;
            }
            case 1:{
                intent.putExtra("set_all_session_background", true);
                break;
            }
            default:
                break;
        }
        // confirmPending is cleared before the result is set and the activity closes, ending the
        // pending confirmation raised when a photo was chosen.
        this.activity.confirmPending.set(false);
        this.activity.setResult(Activity.RESULT_OK, intent);
        ActivityTransition.apply(this.activity, true, TransitionStyle.RENREN_DEFAULT_BACK);
        this.activity.finish();
    }

}
