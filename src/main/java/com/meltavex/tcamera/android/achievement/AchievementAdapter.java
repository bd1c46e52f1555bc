/*
 * Feeds a list view whose rows each show up to two achievement cards side by side. The backing
 * list holds one inner List of CardInfo per row. getView inflates or reuses a row and keeps its
 * views in a CardViewHolder stored as the row's tag, and bindCard fills the left and right card as
 * unlocked or locked. Taps on unlocked cards look the card up again by row position and index and
 * hand it to the listener set through setOnCardClickListener.
 */
package com.meltavex.tcamera.android.achievement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 成就页面
 * 
 */
public class AchievementAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater inflater;
    /**
     * One element per row, each a List of one or two CardInfo; owned by the adapter and replaced
     * only through setAchievements.
     */
    private List achievements = new ArrayList();
    /**
     * Package-visible and may stay null; click handlers check it at tap time, so it can be set
     * after rows are bound.
     */
    CardClickListener cardClickListener;

    public AchievementAdapter(Activity activity) {
        this.mActivity = activity;
        this.inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null row or one with more than two cards returns without binding anything.
     */
    private void bindCard(final CardViewHolder holder, List itemDatas,
            final int position) {
        if(itemDatas == null || itemDatas.size() > 2) {
            return;
        }
        CardInfo data1 = (CardInfo) itemDatas.get(0);
        CardInfo data2 = null;
        // Past the guard and get(0), the size is 1 or 2, so an even size means there is a
        // right-hand card.
        if (itemDatas.size() % 2 == 0) {
            data2 = (CardInfo) itemDatas.get(1);
        }
        // Both image fallbacks use the same color resource.
        ImageLoadOptions options = new ImageLoadOptions();
        options.placeholderResId = R.color.common_btn_page_style_disable_text;
        options.errorResId = R.color.common_btn_page_style_disable_text;
        
        // 第一个图
        if (data1.unlocked) { // 已解锁
            holder.layout1.setBackgroundResource(R.drawable.card_background);
            holder.titleText1.setBackgroundResource(R.drawable.card_title);
            holder.titleText1.setText(data1.title);
            holder.picture1.loadImage(data1.imageUrl, options, null);
            holder.describe1.setText(data1.description);
            holder.lockIcon1.setVisibility(View.GONE);
            holder.layout1.setTag(data1.title);
            holder.layout1.setEnabled(true);
            // A new listener is attached on every bind because the holder is recycled across
            // positions.
            holder.layout1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (cardClickListener != null) {
                        // The row's left card.
                        cardClickListener.onCardClick((CardInfo) ((List) achievements.get(position)).get(0));
                    }
                }
            });
        } else { // 未解锁
            holder.layout1
                    .setBackgroundResource(R.drawable.card_background_unlocked);
            holder.titleText1.setBackgroundResource(R.drawable.card_title_unlocked);
            holder.titleText1.setText("?");
            holder.picture1.loadImage(data1.imageUrl, options, null);
            // Locked cards show their unlock condition, passed through AppUtils.formatText,
            // instead of the description.
            holder.describe1.setText(AppUtils.formatText(data1.condition.toString()));
            holder.lockIcon1.setVisibility(View.VISIBLE);
            // Disabling keeps a listener left on this recycled layout by an earlier unlocked card
            // from firing.
            holder.layout1.setEnabled(false);
        }
        
        // 第二个图
        if (data2 != null) {
            holder.layout2.setVisibility(View.VISIBLE);
            if (data2.unlocked) {
                holder.layout2
                        .setBackgroundResource(R.drawable.card_background);
                holder.titleText2.setBackgroundResource(R.drawable.card_title);
                holder.titleText2.setText(data2.title);
                holder.picture2.loadImage(data2.imageUrl,options,null);
                holder.describe2.setText(data2.description);
                holder.lockIcon2.setVisibility(View.GONE);
                holder.layout2.setTag(data2.title);
                holder.layout2.setEnabled(true);
                holder.layout2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(cardClickListener != null) {
                            cardClickListener.onCardClick((CardInfo) ((List) achievements.get(position)).get(1));
                        }
                    }
                });
            } else {
                holder.layout2
                .setBackgroundResource(R.drawable.card_background_unlocked);
                holder.titleText2.setBackgroundResource(R.drawable.card_title_unlocked);
                holder.titleText2.setText("?");
                holder.picture2.loadImage(data2.imageUrl, options, null);
                holder.describe2.setText(AppUtils.formatText(data2.condition.toString()));
                holder.lockIcon2.setVisibility(View.VISIBLE);
                holder.layout2.setEnabled(false);
            }
            
            //设置margin
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            // The first row gets an extra top margin of 20dp; every row with two cards gets 14dp
            // at the bottom.
            if(position == 0) {
                lParams.setMargins(0,AppUtils.dpToPx(20), 0, AppUtils.dpToPx(14));
            } else {
                lParams.setMargins(0,0, 0, AppUtils.dpToPx(14));
            }
           holder.container.setLayoutParams(lParams);
        } else {
            // INVISIBLE keeps the right card's space in the layout, unlike GONE.
            holder.layout2.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnCardClickListener(CardClickListener l) {
        cardClickListener = l;
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again, then refreshes the view.
     */
    public void setAchievements(List achievements) {
        this.achievements.clear();
        this.achievements.addAll(achievements);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return achievements != null ? achievements.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return achievements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        List achievement = (List) achievements.get(position);
        // Rows are inflated once and then reused; the holder on the tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.card_achievement_listview_item, null);
            holder = new CardViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        bindCard(holder, achievement, position);
        return convertView;
    }

}
