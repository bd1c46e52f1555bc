/*
 * Shows the user's achievement cards as a pull-to-refresh list of two-card rows. A tapped card
 * opens a detail panel with a sticker download/use button and animated share buttons. Cards come
 * from ApiClient.getIndividualCardList into cardList; showCardRows splits them into rows on a pool
 * thread and hands them to AchievementAdapter on the UI thread. Opening a card sets the shared
 * cardInfo field, which the use, share, back and touch paths all read, so a card must be opened
 * before they run. When there is no network or DeviceInfo.startTime is zero, an inline prompt
 * layout shows instead, and login events trigger a fresh request.
 */
package com.meltavex.tcamera.android.achievement;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.thread.GlobalThreadPoolManager;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.dao.CardDao;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.login.LoginFragment;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.profile.ThirdPartLoginFragment;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.publisher.photo.stamp.GroupSelectListener;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampGroupInfo;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampParser;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.view.OnPullDownListener;
import com.meltavex.tcamera.android.view.RenrenPullToRefreshListView;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ThirdPartLoginFragment, whose inherited login callbacks and bindClickListeners drive the
 * signed-out prompt. The fragment is its own click, touch and pull-down listener, so every button
 * goes through onClick, both detail views through onTouch, and list pulls through onRefresh and
 * onPullStateChanged.
 */
public class CardAchievementFragment extends ThirdPartLoginFragment implements View.OnClickListener, View.OnTouchListener,
OnPullDownListener{

    /**
     * Opens LoginFragment through onClick when tapped.
     */
    private ImageView registerPhoneView;
	StampDao stampDao;
	StampParser stampHelper;
	/**
	 * Latest cards from the server, replaced by a whole new list on each good answer and read from
	 * a pool thread in showCardRows; it stays null until the first good answer, and splitIntoRows
	 * and the empty check both accept null.
	 */
	List cardList;
	/** The stamps of the open card's group that the user has used, read by LoadAchievementsTask. */
	List usedStamps;
	private CardDao cardDao;
	
	/**
	 * The card whose detail panel is open; set in achievementListener and read by updateUseButton,
	 * onUseCard, onClick, onBackPressed, onTouch and addHideAnimListener, so it is null until the
	 * first card is tapped.
	 */
	CardInfo cardInfo; 
	
	AchievementAdapter achievementAdapter;
	RenrenPullToRefreshListView refreshListView;
	ListView listView;
	List itemList;

	private RelativeLayout backLayout;
	/**
	 * Detail panel for one card; GONE until a card is tapped, then closed by back or by a
	 * touch-down on the panel itself.
	 */
	RelativeLayout detailLayout;
	private ImageView detailBackground;
	TextView detailTitle;
	AutoAttachRecyclingImageView detailPic;
	LinearLayout detailStickers;
	AutoAttachRecyclingImageView detailSticker1;
	AutoAttachRecyclingImageView detailSticker2;
	TextView detailDescribe1;
	TextView detailDescribe2;

	TextView useView;

	/**
	 * Share buttons for a card without stickers; the sticker variant below is used instead when
	 * cardInfo.hasStickers, so only one of the two sets is opened for a given card.
	 */
	LinearLayout shareLayout;
	private ImageView shareMoments;
	private ImageView shareWeixin;
	private ImageView shareQzone;
	private ImageView shareWeibo;
	LinearLayout shareLayoutWithStickers;
	private ImageView shareMomentsWithStickers;
	private ImageView shareWeixinWithStickers;
	private ImageView shareQzoneWithStickers;
	private ImageView shareWeiboWithStickers;
	private ImageView starView;
	private Button shareButton;

    /**
     * Kept so cancelAnimations can stop them; each play method builds a new set and overwrites its
     * field, so only the latest set of each kind is reachable.
     */
    private AnimatorSet showShareAnimSet;
    private AnimatorSet hideShareAnimSet;
    private AnimatorSet showStickersAnimSet;
    private AnimatorSet hideStickersAnimSet;

	/**
	 * Inline prompt reused for three states: signed out, no network, and no cards, where it
	 * becomes the list's empty view.
	 */
	RelativeLayout unloginLayout;
	ImageView unloginHeadImage;
	TextView unloginTitle;
	TextView unloginTip;
	LinearLayout duringLoginLayout;
	LinearLayout thirdLoginLayout;

	int pageIndex;

    /**
     * Groups cards two per row in their original order, so an odd count leaves one card in the
     * last row. E.g. five cards give rows [0,1], [2,3], [4]. Null or empty input returns an empty
     * list rather than null, which the adapter then receives.
     */
    private List<List<CardInfo>> splitIntoRows(List<CardInfo> listData)
    {
        List<List<CardInfo>> rowData = new ArrayList<List<CardInfo>>();
        int dataIndex = 0;
        if (listData != null && listData.size() > 0)
        {
            // Rounds size/2 up: 4 cards give 2 rows, 5 give 3.
            int rowCount = listData.size() % 2 == 0 ? listData.size() / 2 : listData.size() / 2 + 1;
            for (int i = 0; i < rowCount; i++)
            {
                if (dataIndex == listData.size())
                {
                    break;
                }
                
                List<CardInfo> row = new ArrayList<CardInfo>();
                for (int j = 0; j < 2; j++)
                {
                    // Ends the last row after one card when the count is odd.
                    if (dataIndex == listData.size())
                    {
                        break;
                    }
                    row.add(listData.get(dataIndex++));
                }
                rowData.add(row);
            }
        }

        return rowData;
    }

    /**
     * Registered in onCreateView for LoginFragment.finishLoginAction and unregistered in
     * onDestroy; when that broadcast arrives it reloads the cards.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginFragment.finishLoginAction.equals(intent.getAction())) {
                requestCardData(false);
            }
        }

    };
    
    /**
     * Adds visibility handling to a whole set: andThenShow becomes VISIBLE when the set starts and
     * again when it ends, and finallyHide becomes INVISIBLE only once the set ends. Either view
     * may be null and is then left alone.
     */
    private void setAnimationListener(AnimatorSet animatorSet, final View andThenShow, final View finallyHide)
    {
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (andThenShow != null)
                {
                    andThenShow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (andThenShow != null)
                {
                    andThenShow.setVisibility(View.VISIBLE);
                }
                if (finallyHide != null)
                {
                    // INVISIBLE rather than GONE keeps the layout's space; the visibility checks
                    // in onBackPressed, onClick and onTouch treat anything not VISIBLE as closed.
                    finallyHide.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
    }

    /**
     * Makes each sticker share button visible when its own animator starts; because
     * playStickerShowAnim plays the animators in sequence, the buttons appear one after another.
     * Any view other than the first three fields falls to the last branch.
     */
    private void addShowAnimListener(ObjectAnimator objectAnimator, final ImageView imageView)
    {
        objectAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (imageView == shareMomentsWithStickers)
                {
                    shareMomentsWithStickers.setVisibility(View.VISIBLE);
                }
                else if (imageView == shareWeixinWithStickers)
                {
                    shareWeixinWithStickers.setVisibility(View.VISIBLE);
                }
                else if (imageView == shareQzoneWithStickers)
                {
                    shareQzoneWithStickers.setVisibility(View.VISIBLE);
                }
                else
                {
                    shareWeiboWithStickers.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

    }

    /**
     * Hides a sticker share button when its own animator ends, or already when it starts if the
     * open card has no stickers. It reads cardInfo, so a card must be open.
     */
    private void addHideAnimListener(ObjectAnimator objectAnimator, final ImageView imageView)
    {
        objectAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (!cardInfo.hasStickers)
                {
                    if (imageView == shareMomentsWithStickers)
                    {
                        shareMomentsWithStickers.setVisibility(View.INVISIBLE);
                    }
                    else if (imageView == shareWeixinWithStickers)
                    {
                        shareWeixinWithStickers.setVisibility(View.INVISIBLE);
                    }
                    else if (imageView == shareQzoneWithStickers)
                    {
                        shareQzoneWithStickers.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        shareWeiboWithStickers.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (imageView == shareMomentsWithStickers)
                {
                    shareMomentsWithStickers.setVisibility(View.INVISIBLE);
                }
                else if (imageView == shareWeixinWithStickers)
                {
                    shareWeixinWithStickers.setVisibility(View.INVISIBLE);
                }
                else if (imageView == shareQzoneWithStickers)
                {
                    shareQzoneWithStickers.setVisibility(View.INVISIBLE);
                }
                else 
                {
                    shareWeiboWithStickers.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
    }

	
	/**
	 * Asks the server for the user's cards. Each entry of the answer becomes a CardInfo in cardList,
	 * and the grid is rebuilt; on a failed answer the grid shows what cardList held before. isPull
	 * does not change anything in this method.
	 */
	private void requestCardData(final boolean isPull){
		ApiClient.getIndividualCardList(new ResultCallback() {

			@Override
			public void onResult(RequestContext context, JsonValue result) {
				// Only a JSON object that AppUtils.isResponseOk accepts and that has a card_list
				// key replaces cardList; any other answer keeps the old list, but showCardRows
				// still runs so the pull-down spinner is stopped either way.
				if (result instanceof JsonObject && AppUtils.isResponseOk(context, (JsonObject) result)
						&& ((JsonObject) result).containsKey("card_list")) {
					JsonArray list = ((JsonObject) result).getJsonArray("card_list");
					List<CardInfo> cards = new ArrayList<CardInfo>();
					// A null array gives an empty list; each element is cast to JsonObject, and
					// entries that Achievement.fromJson turns into null are dropped.
					for (int i = 0; list != null && i < list.size(); i++) {
						Achievement achievement = Achievement.fromJson((JsonObject) list.get(i));
						if (achievement != null) {
							cards.add(CardInfo.fromAchievement(achievement));
						}
					}
					// The list is assigned only once complete; an answer with an empty card_list
					// clears cardList, which makes showCardRows show the no-cards prompt.
					cardList = cards;
				}
				showCardRows();
			}
		});
	}

	/**
	 * Splits the current cardList into rows on a pool thread, then updates the list on the UI
	 * thread. Nothing is shown when the fragment has left its activity by then.
	 */
	private void showCardRows(){
		GlobalThreadPoolManager.addThread(new Runnable() {
            @Override
            public void run()
            {
                // Rows are computed off the UI thread from whatever cardList holds at this moment.
                final List<List<CardInfo>> rows = splitIntoRows(cardList);
                final Activity activity = getActivity();
                if (activity == null)
                {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        // Ends the spinner for pull refreshes and plain loads alike, and
                        // re-enables pulling, which initViews turns off for the signed-out state.
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.setRefreshEnabled(true);
                        // With no cards the prompt layout becomes the list's empty view, showing
                        // the empty-card image and texts without the login buttons; the adapter
                        // still gets the empty row list, so old rows disappear.
                        if(cardList == null || cardList.isEmpty())
                        {
                            refreshListView.setEmptyView(unloginLayout);
                            unloginHeadImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.card_card_empty));
                            unloginTitle.setText(activity.getResources().getText(R.string.card_empty_tip));
                            unloginTip.setText(activity.getResources().getText(R.string.card_empty_tip_content));
                            thirdLoginLayout.setVisibility(View.GONE);
                        }
                        achievementAdapter.setAchievements(rows);
                    }
                });
            }
        });
	}

	/**
	 * Requests cards only when DeviceInfo.startTime is non-zero, the same test initViews uses to
	 * decide on the signed-out prompt. Called from onCreateView and onResume.
	 */
	final void loadDataIfLoggedIn()
	{
		if (DeviceInfo.startTime != 0L)
		{
			requestCardData(false);
		}
	}
	
	/**
	 * Finds every view in rootView, so onCreateView must inflate it first, and attaches the
	 * adapter. The prompt layout then takes one of three states: without network it shows the
	 * network-error image and texts with no login buttons; with network but DeviceInfo.startTime
	 * zero it shows the signed-out texts with login buttons and turns pulling off; otherwise it is
	 * left as the layout sets it. The detail panel, both share layouts and the in-progress login
	 * layout all start GONE.
	 */
	@Override
	protected void initViews(){
        super.initViews();
		backLayout = (RelativeLayout)this.rootView.findViewById(R.id.my_card_back);
		refreshListView=(RenrenPullToRefreshListView)rootView.findViewById(R.id.mycard_achievement_layout);
		refreshListView.setOnPullDownListener(CardAchievementFragment.this);

		achievementAdapter=new AchievementAdapter(getActivity());
		// Card taps in the list reach achievementListener, which opens the detail panel.
		achievementAdapter.setOnCardClickListener(achievementListener);
		refreshListView.setAdapter(achievementAdapter);
		listView=(ListView) refreshListView.getRefreshableView();
		detailBackground = (ImageView)this.rootView.findViewById(R.id.card_detail_background);
		detailLayout = (RelativeLayout)this.rootView.findViewById(R.id.card_detail_layout);
		detailLayout.setVisibility(View.GONE);
		detailTitle = (TextView)this.rootView.findViewById(R.id.card_detail_title);
		detailPic = (AutoAttachRecyclingImageView)this.rootView.findViewById(R.id.card_detail_pic);
		detailStickers = (LinearLayout)this.rootView.findViewById(R.id.card_detail_stickers);
		detailSticker1 = (AutoAttachRecyclingImageView)this.rootView.findViewById(R.id.card_detail_stickers_1);
		detailSticker2 = (AutoAttachRecyclingImageView)this.rootView.findViewById(R.id.card_detail_stickers_2);
		detailDescribe1 = (TextView)this.rootView.findViewById(R.id.card_detail_discribe_1);
		detailDescribe2 = (TextView)this.rootView.findViewById(R.id.card_detail_discribe_2);
		shareLayout = (LinearLayout)this.rootView.findViewById(R.id.card_share_layout);
		shareLayout.setVisibility(View.GONE);
		shareMoments = (ImageView)this.rootView.findViewById(R.id.card_share_pengyouquan);
		shareWeixin = (ImageView)this.rootView.findViewById(R.id.card_share_weixin);
		shareQzone = (ImageView)this.rootView.findViewById(R.id.card_share_qzone);
		shareWeibo = (ImageView)this.rootView.findViewById(R.id.card_share_weibo);
		shareLayoutWithStickers = (LinearLayout)this.rootView.findViewById(R.id.card_share_layout_with_stickers);
		shareLayoutWithStickers.setVisibility(View.GONE);
		shareMomentsWithStickers = (ImageView)this.rootView.findViewById(R.id.card_share_pengyouquan_with_stickers);
		shareWeixinWithStickers = (ImageView)this.rootView.findViewById(R.id.card_share_weixin_with_stickers);
		shareQzoneWithStickers = (ImageView)this.rootView.findViewById(R.id.card_share_qzone_with_stickers);
		shareWeiboWithStickers = (ImageView)this.rootView.findViewById(R.id.card_share_weibo_with_stickers);
		shareButton = (Button)this.rootView.findViewById(R.id.card_detail_share);
		useView = (TextView)this.rootView.findViewById(R.id.card_detail_use);
		starView = (ImageView)this.rootView.findViewById(R.id.card_detail_star);
		unloginLayout = (RelativeLayout)this.rootView.findViewById(R.id.card_unlogin_layout);
		unloginHeadImage = (ImageView)this.rootView.findViewById(R.id.unlogin_head_img);
		unloginTitle = (TextView)this.rootView.findViewById(R.id.unlogin_text_1);
		unloginTip = (TextView)this.rootView.findViewById(R.id.unlogin_text_2);
		duringLoginLayout = (LinearLayout)this.rootView.findViewById(R.id.during_login_layout);
		duringLoginLayout.setVisibility(View.GONE);
		thirdLoginLayout = (LinearLayout)this.rootView.findViewById(R.id.third_login_layout);
		registerPhoneView = (ImageView)this.rootView.findViewById(R.id.register_phone);
		if(!AppUtils.isNetworkAvailable(getActivity(), false)){
			unloginLayout.setVisibility(View.VISIBLE);
			unloginHeadImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.card_not_wifi_picture));
			unloginTitle.setText(getActivity().getResources().getText(R.string.card_net_error_tip));
			unloginTip.setText(getActivity().getResources().getText(R.string.card_net_error_tip_content));
			thirdLoginLayout.setVisibility(View.GONE);
			bindClickListeners();
		}else{
		    if (DeviceInfo.startTime == 0L)
		    {
		        unloginLayout.setVisibility(View.VISIBLE);
		        unloginHeadImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mypage_not_logged_in_picture));
		        unloginTitle.setText(getActivity().getResources().getText(R.string.profile_logout_tips));
		        unloginTip.setText(getActivity().getResources().getText(R.string.card_unlogin_tip_content));
		        thirdLoginLayout.setVisibility(View.VISIBLE);
		        refreshListView.setRefreshEnabled(false);
		        bindClickListeners();
		    }
		}
	}

	/**
	 * Posts its view changes with runOnUiThread so they run on the UI thread whatever thread calls
	 * it; hides both prompt layouts, then reloads the cards.
	 */
	@Override
	protected void onLoginSuccess() {
		getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                unloginLayout.setVisibility(View.GONE);
                duringLoginLayout.setVisibility(View.GONE);
                requestCardData(false);         
            }
        });
    }

	/**
	 * The app's own login has finished (onLoginSuccess only reports the third-party sign-in), so
	 * the cards of the new session are loaded, as the profile reloads on the same call.
	 */
	@Override
	public void onLoginSucceeded(boolean hasNotify) {
		super.onLoginSucceeded(hasNotify);
		requestCardData(false);
	}

	/**
	 * Brings back the signed-out prompt with its login buttons and hides the in-progress layout,
	 * posted to the UI thread.
	 */
	@Override
	protected void onLoginFailed() {

	    getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                unloginLayout.setVisibility(View.VISIBLE);
                thirdLoginLayout.setVisibility(View.VISIBLE);
                duringLoginLayout.setVisibility(View.GONE);
            }
        });
	}

	/**
	 * Pops the four plain share buttons out with default durations: each starts shifted sideways
	 * (80 and 10 dp for the first two, -10 and -80 dp for the last two) at zero scale and alpha,
	 * and ends in place raised 50 dp for the outer buttons and 75 dp for the inner ones, forming
	 * an arc. The caller makes shareLayout visible first.
	 */
	final void playShareShowAnim() 
	{
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("translationX",AppUtils.dpToPx(80),0f);  
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("translationY",0f,AppUtils.dpToPx(-50));
        PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.0f);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.0f);
        // The alpha and scale holders are shared by all four animators; only the translation
        // holders are replaced per button.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(shareMoments, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        propertyX = PropertyValuesHolder.ofFloat("translationX",AppUtils.dpToPx(10),0f);  
        propertyY = PropertyValuesHolder.ofFloat("translationY",0f,AppUtils.dpToPx(-75));
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(shareWeixin, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        // propertyY is not reassigned here, so the third button reuses the second button's 75 dp
        // rise.
        propertyX = PropertyValuesHolder.ofFloat("translationX",AppUtils.dpToPx(-10),0f);  
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(shareQzone, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        propertyX = PropertyValuesHolder.ofFloat("translationX",AppUtils.dpToPx(-80),0f);
        propertyY = PropertyValuesHolder.ofFloat("translationY",0f,AppUtils.dpToPx(-50));
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(shareWeibo, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        showShareAnimSet = new AnimatorSet();
        showShareAnimSet.playTogether(objectAnimator1,objectAnimator2,objectAnimator3,objectAnimator4);
        showShareAnimSet.start();
	}

	/**
	 * Runs playShareShowAnim's arc in reverse: each button drops from its raised position back to
	 * its side offset while fading and shrinking to zero, and shareLayout becomes INVISIBLE once
	 * all four have ended.
	 */
	final void playShareHideAnim()
	{
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("translationX",0f,AppUtils.dpToPx(80));  
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("translationY",AppUtils.dpToPx(-50),0f);  
        PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f,0f);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f,0f);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(shareMoments, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        propertyX = PropertyValuesHolder.ofFloat("translationX",0f,AppUtils.dpToPx(10));
        propertyY = PropertyValuesHolder.ofFloat("translationY",AppUtils.dpToPx(-75),0);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(shareWeixin, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        propertyX = PropertyValuesHolder.ofFloat("translationX",0f,AppUtils.dpToPx(-10));  
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(shareQzone,  propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);

        propertyX = PropertyValuesHolder.ofFloat("translationX",0f,AppUtils.dpToPx(-80));  
        propertyY = PropertyValuesHolder.ofFloat("translationY",AppUtils.dpToPx(-50),0f);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(shareWeibo, propertyX, propertyY, propertyAlpha, propertyScaleX, propertyScaleY);
        
        hideShareAnimSet = new AnimatorSet();
        hideShareAnimSet.playTogether(objectAnimator1,objectAnimator2,objectAnimator3,objectAnimator4);
        setAnimationListener(hideShareAnimSet, null, shareLayout);
        hideShareAnimSet.start();
	}

	/**
	 * Raises the four sticker share buttons by 50 dp one after another, 100 ms each, so the whole
	 * pop-up takes about 400 ms; shareLayoutWithStickers is shown as the set starts and each
	 * button as its own step starts.
	 */
	final void playStickerShowAnim()
	{
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(shareMomentsWithStickers, "translationY",0,AppUtils.dpToPx(-50));
        objectAnimator1.setDuration(100);
        addShowAnimListener(objectAnimator1, shareMomentsWithStickers);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(shareWeixinWithStickers, "translationY",0,AppUtils.dpToPx(-50));
        objectAnimator2.setDuration(100);
        addShowAnimListener(objectAnimator2, shareWeixinWithStickers);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(shareQzoneWithStickers, "translationY",0,AppUtils.dpToPx(-50));
        objectAnimator3.setDuration(100);
        addShowAnimListener(objectAnimator3, shareQzoneWithStickers);
        
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(shareWeiboWithStickers, "translationY",0,AppUtils.dpToPx(-50));
        objectAnimator4.setDuration(100);
        addShowAnimListener(objectAnimator4, shareWeiboWithStickers);
        
        showStickersAnimSet = new AnimatorSet();
        showStickersAnimSet.playSequentially(objectAnimator1,objectAnimator2,objectAnimator3,objectAnimator4);
        setAnimationListener(showStickersAnimSet, shareLayoutWithStickers, null);
        showStickersAnimSet.start();
	}

	/**
	 * Lowers the sticker share buttons by 50 dp in the same order, 100 ms each; each button goes
	 * INVISIBLE as its step ends, or as it starts for a card without stickers, and the layout
	 * itself after the last step.
	 */
	final void playStickerHideAnim()
	{
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(shareMomentsWithStickers, "translationY",AppUtils.dpToPx(-50),0);
        objectAnimator1.setDuration(100);
        addHideAnimListener(objectAnimator1, shareMomentsWithStickers);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(shareWeixinWithStickers, "translationY",AppUtils.dpToPx(-50),0);
        objectAnimator2.setDuration(100);
        addHideAnimListener(objectAnimator2, shareWeixinWithStickers);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(shareQzoneWithStickers, "translationY",AppUtils.dpToPx(-50),0);
        objectAnimator3.setDuration(100);
        addHideAnimListener(objectAnimator3, shareQzoneWithStickers);
        
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(shareWeiboWithStickers, "translationY",AppUtils.dpToPx(-50),0);
        objectAnimator4.setDuration(100);
        addHideAnimListener(objectAnimator4, shareWeiboWithStickers);
        
        hideStickersAnimSet = new AnimatorSet();
        hideStickersAnimSet.playSequentially(objectAnimator1,objectAnimator2,objectAnimator3,objectAnimator4);
        setAnimationListener(hideStickersAnimSet, null, shareLayoutWithStickers);
        hideStickersAnimSet.start();
	}

	/**
	 * Stops the latest set of each kind before onBackPressed starts a hide; sets that were never
	 * built are still null and skipped.
	 */
	final void cancelAnimations()
	{
	    if (showStickersAnimSet != null)
	    {
	        showStickersAnimSet.cancel();
	    }
	    if (hideStickersAnimSet != null)
	    {
	        hideStickersAnimSet.cancel();
	    }
	    if (showShareAnimSet != null)
	    {
	        showShareAnimSet.cancel();
	    }
	    if (hideShareAnimSet != null)
	    {
	        hideShareAnimSet.cancel();
	    }
	}
	
	/**
	 * Opens the detail panel for a tapped card. cardInfo is set before updateUseButton and
	 * LoadAchievementsTask run because both depend on the open card. The two sticker thumbnails
	 * load the first two stamps' tinyUrl, and a card with fewer stamps passes null for each
	 * missing slot.
	 */
	private CardClickListener achievementListener =new CardClickListener() {
		
		@Override
		public void onCardClick(final CardInfo card) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					detailLayout.setVisibility(View.VISIBLE);

					cardInfo = card;
                    updateUseButton();
					new LoadAchievementsTask(CardAchievementFragment.this).execute(new Void[0]);

					detailTitle.setText(card.title);
					detailPic.loadUri(card.imageUrl);
					detailDescribe1.setText(card.description);
					detailDescribe2.setText(card.condition);
					detailSticker1.loadUri(card.stamps.size() > 0 ? card.stamps.get(0).tinyUrl : null);
					detailSticker2.loadUri(card.stamps.size() > 1 ? card.stamps.get(1).tinyUrl : null);
				}
			});
		}
	};
	
	/**
	 * Removes every card CardDao has stored: it lists them, collects each cardId as a string and
	 * deletes those ids in one call; a null or empty list skips the delete. Called from onResume
	 * when DeviceInfo.startTime is non-zero.
	 */
	private void deleteCachedCards(){
	    ArrayList<Achievement> list = cardDao.listCards(TCameraApplication.getContext());
	    if(list!=null&&list.size()>0){
	        List<String> cardIdList = new ArrayList<String>();
	        for(int i = 0; i < list.size(); i++){
	            cardIdList.add(""+list.get(i).cardId);
	        }
	        cardDao.deleteCards(getActivity(), cardIdList);
	        Log.d("CardAchievement", " card_list_delete:"+list.size());
	    }
	}

    /**
     * Labels the use button from the group's downloaded count: 0 shows the download label and a
     * count equal to stampCount shows the use label. A partial count keeps the current label and
     * schedules itself through runLater, so polling ends only once the count reaches 0 or
     * stampCount. With stampCount 8, a count of 3 keeps polling and 8 shows the use label. Needs
     * cardInfo set.
     */
    final void updateUseButton()
    {
        int stampStatus = cardInfo.stampGroup.downloadedCount.get();
        if (stampStatus == 0)
        {
            useView.setText(R.string.card_detail_download_stickers);
        }
        else if (stampStatus > 0 && stampStatus < cardInfo.stampGroup.stampCount)
        {
            // still downloading: check the state again later
            runLater(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUseButton();
                }
            });
        }
        else if (stampStatus == cardInfo.stampGroup.stampCount)
        {
            useView.setText(R.string.card_detail_user_stickers);
        }
        // Set again on every call, polling passes included; bindClickListeners2 already sets the
        // same listener.
        useView.setOnClickListener(CardAchievementFragment.this);
    }

    /**
     * Reads the same downloaded count as updateUseButton. With nothing downloaded it starts
     * downloading cardInfo's stamp group and relabels the button when the download completes; with
     * every stamp downloaded it opens the photo picker for a single photo with this card's sticker
     * group preselected; with a partial count a tap has no effect.
     */
    private void onUseCard()
    {
        int stampStatus = cardInfo.stampGroup.downloadedCount.get();
        if (stampStatus == 0)
        {
            StampManager.downloadStampGroup(cardInfo.stampSource, cardInfo.stampGroup, new GroupSelectListener()
            {
                @Override
                public void onGroupDownloadStart(StampGroupInfo groupStamp)
                {
                }

                @Override
                public void onGroupDownloadProgress(StampGroupInfo groupStamp)
                {
                }

                @Override
                public void onGroupDownloadComplete(StampGroupInfo groupStamp)
                {
                    // The completion callback posts to the UI thread before touching the button.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            updateUseButton();
                        }
                    });
                }
            });
        } else if (stampStatus == cardInfo.stampGroup.stampCount)
        {
            // The activity is cast to BaseFragmentActivity to start the picker; the flags are the
            // launcher defaults with the 16 bit cleared.
            Bundle args = new Bundle();
            args.putLong("default_select_group_id", cardInfo.stampGroup.groupId);
            int flags = PhotoPickerLauncher.getDefaultFlags();
            flags = PhotoPickerLauncher.clearFlags(flags, 16);
            args.putBoolean("is_single_photo", true);
            ((BaseFragmentActivity) CardAchievementFragment.this.getActivity()).startFragment(flags, args, 0);
        }
        else if (stampStatus > 0 && stampStatus < cardInfo.stampGroup.stampCount)
        {
        }
    }

    /**
     * Closes layers from the top: running animations are cancelled, then open share buttons are
     * hidden; failing that, an open detail panel is closed and, under a BaseStatusBarActivity, the
     * status bar goes back to full alpha. Returns true when it handled the press and false to let
     * the activity take it.
     */
    @Override
    public boolean onBackPressed()
    {
        super.onBackPressed();
        cancelAnimations();
        // Either share layout counts as open while VISIBLE; the hide animations set INVISIBLE only
        // when they end.
        if (shareLayoutWithStickers.getVisibility() == View.VISIBLE || shareLayout.getVisibility() == View.VISIBLE)
        {
            if (cardInfo.hasStickers)
            {
                playStickerHideAnim();
            }
            else
            {
                playShareHideAnim();
            }
            return true;
        }
        else if (detailLayout.getVisibility() == View.VISIBLE)
        {
            if (CardAchievementFragment.this.getActivity() instanceof BaseStatusBarActivity) {
                ((BaseStatusBarActivity) CardAchievementFragment.this.getActivity()).applyFullAlphaColor();
            }
            detailLayout.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Dispatches every click this fragment listens for. Each share button and its sticker twin
     * share a case: both log an OpLog event carrying the card id and share the card's image, title
     * and shareUrl, except the last pair, which passes the image, description and title to
     * WeiboManager. The share button opens the button set matching the card, and the use button
     * either closes open share buttons or logs and calls onUseCard.
     */
    @Override
    public void onClick(View view)
    {
        switch(view.getId()){
        case R.id.my_card_back:
            getActivity().finish();
            break;
        case R.id.register_phone:
            LoginFragment.startLogin(getActivity(), 0);
            break;
        case R.id.card_share_pengyouquan:
        case R.id.card_share_pengyouquan_with_stickers:
            OpLog.forKey("Th").setPage("kp").setAction("py").setValue(cardInfo.cardId).commit();
            ThirdShareActivity.startShareActivity(getActivity(), 4, 3, false, cardInfo.imageUrl, cardInfo.title, "", cardInfo.shareUrl, 2, "");
            break;
        case R.id.card_share_weixin:
        case R.id.card_share_weixin_with_stickers:
            OpLog.forKey("Th").setPage("kp").setAction("wx").setValue(cardInfo.cardId).commit();
            ThirdShareActivity.startShareActivity(getActivity(), 3, 3, false, cardInfo.imageUrl, cardInfo.title, "", cardInfo.shareUrl, 2, "");
            break;
        case R.id.card_share_qzone:
        case R.id.card_share_qzone_with_stickers:
            OpLog.forKey("Th").setPage("kp").setAction("qz").setValue(cardInfo.cardId).commit();
            ThirdShareActivity.startShareActivity(getActivity(), 2, 3, false, cardInfo.imageUrl, cardInfo.title, "", cardInfo.shareUrl, 2, "");
            break;
        case R.id.card_share_weibo:
        case R.id.card_share_weibo_with_stickers:
            OpLog.forKey("Th").setPage("kp").setAction("wb").setValue(cardInfo.cardId).commit();
            WeiboManager.getInstance(getActivity()).shareContent(getActivity(), cardInfo.imageUrl, cardInfo.description, cardInfo.title);
            break;
        case R.id.card_detail_share:
            // Clicks arrive on the UI thread, where runOnUiThread runs the block at once.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (cardInfo.hasStickers)
                    {
                        shareLayoutWithStickers.setVisibility(View.VISIBLE);
                        playStickerShowAnim();
                    }
                    else
                    {
                        shareLayout.setVisibility(View.VISIBLE);
                        playShareShowAnim();
                    }
                }
            });
            break;
        case R.id.card_detail_use:
            // While share buttons are up, a tap on use only closes them, so a second tap is needed
            // to use the card.
            if (shareLayoutWithStickers.getVisibility() == View.VISIBLE || shareLayout.getVisibility() == View.VISIBLE)
            {
                if (cardInfo.hasStickers)
                {
                    playStickerHideAnim();
                }
                else
                {
                    playShareHideAnim();
                }
            }
            else
            {
                OpLog.forKey("Tk").setPage("Ba").commit();
                onUseCard();
            }
            break;
        default:
            break;
        }

    }

	/**
	 * Creates the DAOs and the parser before any view exists; cardDao must be set before onResume
	 * calls deleteCachedCards.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		stampDao = new StampDao();
		stampHelper = new StampParser();
		cardDao = new CardDao();
	}

	/**
	 * Order matters: rootView is inflated before initViews and bindClickListeners2 look up and
	 * wire views, and the login receiver is registered after the views exist. The card request is
	 * started before the views are set up.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
		// Inflated with a null parent, so no container's layout params are applied to the root.
		rootView = inflater.inflate(R.layout.card_achievement_main_layout, null);
		loadDataIfLoggedIn();
		initLogin();
		initViews();
		bindClickListeners2();
		getActivity().registerReceiver(loginReceiver, new IntentFilter(LoginFragment.finishLoginAction));

		return rootView;
	}

	/**
	 * Unregisters the receiver added in onCreateView; with no activity attached the call is
	 * skipped.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && loginReceiver != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
    }

	/**
	 * Routes the detail background and panel to onTouch and every button to onClick; needs
	 * initViews to have found the views.
	 */
	private void bindClickListeners2()
	{
        registerPhoneView.setOnClickListener(this);
        detailBackground.setOnTouchListener(CardAchievementFragment.this);
        detailLayout.setOnTouchListener(CardAchievementFragment.this);
		shareButton.setOnClickListener(CardAchievementFragment.this);
	    backLayout.setOnClickListener(CardAchievementFragment.this);
		useView.setOnClickListener(CardAchievementFragment.this);
		shareMoments.setOnClickListener(CardAchievementFragment.this);
		shareWeixin.setOnClickListener(CardAchievementFragment.this);
		shareQzone.setOnClickListener(CardAchievementFragment.this);
		shareWeibo.setOnClickListener(CardAchievementFragment.this);
		shareMomentsWithStickers.setOnClickListener(CardAchievementFragment.this);
		shareWeixinWithStickers.setOnClickListener(CardAchievementFragment.this);
		shareQzoneWithStickers.setOnClickListener(CardAchievementFragment.this);
		shareWeiboWithStickers.setOnClickListener(CardAchievementFragment.this);
	}

	/**
	 * Stops the spinner and re-enables pulling on the UI thread, then asks RewardHelper for its
	 * dialog; card loading is left to onRefresh.
	 */
	@Override
	public void onPullStateChanged(boolean isPull) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshListView.onPullDownRefreshComplete();
				refreshListView.setRefreshEnabled(true);
			}
		});
		RewardHelper.requestRewardDialog(getActivity(), 0, "");
	}

	/**
	 * A pull refresh reloads cards only when DeviceInfo.startTime is non-zero; initViews turns
	 * pulling off when it is zero.
	 */
	@Override
	public void onRefresh() {
		if (DeviceInfo.startTime != 0L)
		{
			requestCardData(true);
		}
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Reloads cards through loadDataIfLoggedIn and, when DeviceInfo.startTime is non-zero, also
	 * clears the cards CardDao has stored.
	 */
	@Override
    public void onResume()
    {
        super.onResume();
        loadDataIfLoggedIn();
        if (DeviceInfo.startTime != 0L)
        {
            deleteCachedCards();
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * On the background, a touch-down closes whichever share set is open. On the panel, a
     * touch-down closes open share buttons, or when none are up closes the panel itself, restoring
     * the status bar alpha as onBackPressed does. Returns true for every event, so both views
     * consume all touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (v.getId())
        {
        case R.id.card_detail_background:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (shareLayout.getVisibility() == View.VISIBLE)
                    {
                        playShareHideAnim();
                    }
                    if (shareLayoutWithStickers.getVisibility() == View.VISIBLE)
                    {
                        playStickerHideAnim();
                    }
                }
            break;
        case R.id.card_detail_layout:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (shareLayoutWithStickers.getVisibility() != View.VISIBLE && shareLayout.getVisibility() != View.VISIBLE)
                    {
                        if(CardAchievementFragment.this.getActivity() instanceof BaseStatusBarActivity)
                        {
                            ((BaseStatusBarActivity) CardAchievementFragment.this.getActivity()).applyFullAlphaColor();
                        }
                        detailLayout.setVisibility(View.GONE);
                    }
                    else if (cardInfo.hasStickers)
                    {
                        playStickerHideAnim();
                    }
                    else
                    {
                        playShareHideAnim();
                    }
                }
            break;
        default:
            break;
        }
        return true;
    }
}
