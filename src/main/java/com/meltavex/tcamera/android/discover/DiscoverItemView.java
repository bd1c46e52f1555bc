/*
 * Builds one carousel page: the constructor inflates the item layout and sizes its image, then
 * setData loads the entry's picture and makes the whole page open the entry's jumpUrl in
 * CommonWebViewActivity. DiscoverFragment creates one view per entry and calls setData once on
 * each.
 */
package com.meltavex.tcamera.android.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.webview.CommonWebViewActivity;

public class DiscoverItemView extends RelativeLayout {
    private View contentView; // 最外层布局
    private DiscoverInfo data;
    // 发现界面图片
    private AutoAttachRecyclingImageView imageView;

    public DiscoverItemView(Context context) {
        // Delegates with no attributes and style 0, so both constructors go through initView.
        this(context, null, 0);
    }

    public DiscoverItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        contentView = View.inflate(getContext(), R.layout.discover_item_view, null);
        imageView = (AutoAttachRecyclingImageView) contentView.findViewById(R.id.discovery_img);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;
        float desity = this.getResources().getDisplayMetrics().density;
        Log.d("Harlan", "width = " + width);
        Log.d("Harlan", "height = " + height);
        Log.d("Harlan", "desity = "+ desity);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        // Image width is the screen width less 60 dp and height 1.5 times that; if dpToPx(60)
        // gives 180 on a 1080 px screen, the image is 900 by 1350 px.
        layoutParams.width = (width-AppUtils.dpToPx(60));
        layoutParams.height = (int) (layoutParams.width*1.5);
        imageView.setLayoutParams(layoutParams);

        contentView.requestLayout();

        // The inflated layout is added as this view's single child, since it was inflated without
        // a parent.
        addView(contentView);
    }

    public void setData(final DiscoverInfo info) {
        // A null entry leaves the view without image or click handler.
        if (info != null) {
            this.data = info;
            ImageLoadOptions options = new ImageLoadOptions();
            options.placeholderResId = R.color.gallery_background; // 默认显示颜色
            options.errorResId = R.color.gallery_background;  // 出现问题显示颜色
            imageView.loadImage(info.picUrl
                    ,options, null);
            Log.d("Harlan", "imageView width = "+ imageView.getMeasuredWidth());
            Log.d("Harlan", "imageView height = "+ imageView.getMeasuredHeight());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v ) {
                    // The click handler captures info, so it opens the URL of the entry last
                    // passed in.
                    CommonWebViewActivity.start(getContext(), "", info.jumpUrl);
                }
                
            });
        }
    }

}
