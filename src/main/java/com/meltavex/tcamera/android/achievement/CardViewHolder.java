/*
 * Caches the views of one achievement row: two cards, each with a title, picture, description,
 * lock icon and layout, plus the row container. AchievementAdapter builds one per inflated row,
 * stores it as the row's tag and rebinds it for each position.
 */
package com.meltavex.tcamera.android.achievement;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;

class CardViewHolder {
    final AchievementAdapter owner;
    TextView titleText1;
    AutoAttachRecyclingImageView picture1;
    TextView describe1;
    ImageView lockIcon1;
    RelativeLayout layout1;

    TextView titleText2;
    AutoAttachRecyclingImageView picture2;
    TextView describe2;
    ImageView lockIcon2;
    RelativeLayout layout2;
    /**
     * The adapter rewrites this container's margins by casting its layout params to
     * RelativeLayout.LayoutParams, so that cast depends on the container's parent in the row
     * layout.
     */
    LinearLayout container;
    
    CardViewHolder(AchievementAdapter owner, View layout) {
        this.owner = owner;
        titleText1 = (TextView) layout.findViewById(R.id.card_title_1);
        picture1 = (AutoAttachRecyclingImageView) layout.findViewById(R.id.card_picture_1);
        describe1 = (TextView) layout.findViewById(R.id.card_discribe_1);
        lockIcon1 = (ImageView) layout.findViewById(R.id.card_lock_1);
        layout1 = (RelativeLayout)layout.findViewById(R.id.card_layout_1);

        titleText2 = (TextView) layout.findViewById(R.id.card_title_2);
        picture2 = (AutoAttachRecyclingImageView) layout.findViewById(R.id.card_picture_2);
        describe2 = (TextView) layout.findViewById(R.id.card_discribe_2);
        lockIcon2 = (ImageView) layout.findViewById(R.id.card_lock_2);
        layout2 = (RelativeLayout)layout.findViewById(R.id.card_layout_2);
        container = (LinearLayout) layout.findViewById(R.id.card_layout);
    }
}
