/*
 * Shows the user's profile screen. On creation it binds the views, routes their clicks to one
 * handler, fills the header from the locally stored profile and refreshes the tomato balance from
 * the server. It also subscribes to bus events that keep the header in step with login, logout,
 * avatar, count and balance changes, and may show a once-a-day promotion dialog. The profile
 * stored through StorageHelper is the shared state: setupUserInfo reads it, while the balance
 * refresh and the count events write changed values back so that later reads agree. The balance
 * appears both as a raw count and, divided by 1000, as money in item 4.
 */
package com.misaren.explorer.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.post.FollowActivity;
import com.misaren.explorer.activity.post.PostListActivity;
import com.misaren.explorer.data.bean.user.Promotion;
import com.misaren.explorer.data.bean.user.TaskInfo;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.GameEvent;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.event.LogoutEvent;
import com.misaren.explorer.event.ToIncomeDetailsEvent;
import com.misaren.explorer.event.UpdateAvatarEvent;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.event.UpdateTomatoEvent;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.CustomDialog;
import com.misaren.explorer.view.LSettingItem;
import com.yuyh.library.EasyGuide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown or hidden together with the name by setupUserInfo, depending on whether a profile is
     * stored.
     */
    private LinearLayout mLlSize;
    private ImageView mIvAuthor;
    private Button mBtnLogin;
    private TextView mTvName;
    private ImageButton btnCross;
    private RelativeLayout mRlAttention;
    private TextView mTvAttentionSize;
    private RelativeLayout mRlTomatoPoints;
    private TextView mTvTomatoPoints;
    /**
     * The guide overlay currently on screen, kept so menuShow can dismiss it before building
     * another and the guide's own button can close it.
     */
    private EasyGuide easyGuide;

    private RelativeLayout mRlCollection;
    private TextView mTvCollectionSize;
    /**
     * Menu rows whose ids onClick dispatches on; item 4 also shows the balance as money, and item
     * 9's right icon serves as a once-per-day marker.
     */
    private LSettingItem mItem1;
    private LSettingItem mItem2;
    private LSettingItem mItem3;
    private LSettingItem mItem4;
    private LSettingItem mItem5;
    private LSettingItem mItem6;
    private LSettingItem mItem7;
    private LSettingItem mItem8;
    private LSettingItem mItem9;

    /**
     * Launches this screen from any context with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        setToolbar("个人中心");
        // initView must run first, because every later step reads the fields it assigns.
        initView();
        setListener();
        // Requests the balance only when logged in; the reply arrives later and writes both the
        // views and the stored profile that setupUserInfo reads.
        updateTomato();
        setupUserInfo();
        // Bus subscriptions; each keeps the header current for as long as this screen holds them.
        onLoginEvent();
        onLogoutEvent();
        onUpdateAvatarEvent();
        onUpdateCollectionEvent();
        onUpdateTomatoEvent();
        onShareGuideEvent();
        onRedBag();
    }

    /**
     * When a ToIncomeDetailsEvent arrives, points a guide at the avatar with a message and a
     * button; the button only closes the guide.
     */
    private void onShareGuideEvent() {
        addDisposable(RxBus.register(ToIncomeDetailsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ToIncomeDetailsEvent>() {
                    @Override
                    public void accept(ToIncomeDetailsEvent event) throws Exception {
                      menuShow(R.drawable.bg_income_details,mIvAuthor,"收入明细在这里","查看收入",new View.OnClickListener(){
                          @Override
                          public void onClick(View v) {
                              easyGuide.dismiss();
                          }
                      });
                    }
                }));
    }
    /**
     * Highlights view and places the indicator image resId up and to the left of it, offset on
     * both axes by the view's height. For example, a view at screen (200, 300) with height 120
     * puts the indicator at (80, 180). Any guide still showing is dismissed first so that only one
     * is on screen; the new guide is stored in easyGuide, returned, and closes on a tap anywhere.
     */
    public EasyGuide menuShow(int resId,View view, String textStr, String textNext, View.OnClickListener listener) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (easyGuide != null&&easyGuide.isShowing()){
            easyGuide.dismiss();
        }
        easyGuide = new EasyGuide.Builder(this)
                .addHightArea(view, 1)
                .addIndicator(resId,location[0]-view.getHeight() ,location[1]-view.getHeight() )
                .addMessage(textStr, 18)
                .setPositiveButton(textNext, 15, listener)
                .dismissAnyWhere(true)
                .build();
        easyGuide.show();
        return easyGuide;
    }

    /**
     * Fetches the promotion and shows a full-screen dialog with its image only when getFriends()
     * is 0, no dismissal is recorded for today, and the image string is non-empty. Tapping either
     * the image or the close button records today through saveNowDayMine, so the dialog stays
     * hidden until the date changes. Tapping the image also opens the promotion URL in the web
     * view.
     */
    private void onRedBag() {
        addDisposable(PostsRepository.promotion()
                .subscribe(new Consumer<Promotion>() {
                    @Override
                    public void accept(Promotion promotion) throws Exception {
                        boolean isShownToday = TimeUtils.IsToday(StorageHelper.getNowDayMine());
                        if (promotion.getFriends() == 0 && !isShownToday && !TextUtils.isEmpty(promotion.getImage())) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(MineActivity.this);
                            builder.view(R.layout.dialog_main_redbag);
                            builder.style(R.style.Dialog);
                            GlideUtils.loadImageView(MineActivity.this, promotion.getImage(), (ImageView) builder.findView(R.id.iv_redbag));
                            // The dialog is built before the click listeners are attached so that
                            // each listener can refer to it and dismiss it.
                            CustomDialog build = builder.build();
                            builder.addViewOnclick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StorageHelper.saveNowDayMine();
                                    build.dismiss();
                                    TomatoWebViewActivity.start(MineActivity.this, promotion.getUrl());
                                }
                            }, R.id.iv_redbag);
                            builder.addViewOnclick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StorageHelper.saveNowDayMine();
                                    build.dismiss();
                                }
                            }, R.id.ib_shut_down);
                            // Stretches the dialog window to fill the screen in both directions;
                            // the attributes are written back before show.
                            Window dialogWindow = build.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                            dialogWindow.setAttributes(lp);
                            build.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("error", throwable);
                    }
                }));
    }


    /**
     * Dispatches every click wired in setListener by view id; ids with no case here, such as
     * rl_tomato_points, item_3 and item_8, produce no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                LoginActivity.start(this);
                break;
            case R.id.iv_author:
            case R.id.tv_name:
                // Avatar and name open the profile screen when logged in and the login screen
                // otherwise.
                if (Utils.isLogin()) {
                    UserInfoActivity.start(this);
                } else {
                    LoginActivity.start(this);
                }
                break;
            case R.id.rl_attention:
                FollowActivity.start(this);
                break;
            case R.id.rl_collection:
                PostListActivity.start(this);
                break;
            case R.id.item_1:
                // When loginIfNeed returns true the handler stops here without opening the page;
                // items 1, 2 and 4 share this guard.
                if (Utils.loginIfNeed(this)) {
                    return;
                }
                TomatoWebViewActivity.start(this, "http://tasks.example/html/mission/");
                break;
            case R.id.item_2:
                if (Utils.loginIfNeed(this)) {
                    return;
                }
                TomatoWebViewActivity.start(this, "https://tomato.example/p/tomatoInvite/");
                break;
            case R.id.item_4:
                if (Utils.loginIfNeed(this)) {
                    return;
                }
                TomatoWebViewActivity.start(this, "https://post.portal.example/p/withdraw/");
                break;
            // Items 5, 6 and 7 open their screens without any login check.
            case R.id.item_5:
                TomatoWebViewActivity.start(this, "https://tomato.example/p/faq/");
                break;
            case R.id.item_6:
                FeedbackActivity.start(this);
                break;
            case R.id.item_7:
                SettingActivity.start(this);
                break;
            // Returns a web URL to the caller under the key webUrl with result code 2 and
            // finishes. It also hides the marker icon, posts GameEvent and records today with
            // saveGame. initView compares that saved day with the current day, so the icon stays
            // hidden for the rest of the day.
            case R.id.item_9:
                Intent intent = new Intent();
                intent.putExtra("webUrl", "https://m.portal.example/h5/game/");
                this.setResult(2, intent);
                this.finish();
                mItem9.getmIvRightIcon().setVisibility(View.GONE);
                RxBus.post(new GameEvent());
                StorageHelper.saveGame();
                break;
        }
    }

    /**
     * A stored profile means logged in: the login button is hidden and the name, counts, avatar
     * and money row are filled from it. With no stored profile the visibility is reversed and the
     * money text is cleared.
     */
    private void setupUserInfo() {
        UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
        if (userInfoDetail != null) {
            mBtnLogin.setVisibility(View.GONE);
            mTvName.setVisibility(View.VISIBLE);
            mLlSize.setVisibility(View.VISIBLE);
            mTvName.setText(userInfoDetail.getNickname());
            mTvTomatoPoints.setText(String.valueOf(userInfoDetail.getTomato()));
            mTvAttentionSize.setText(String.valueOf(userInfoDetail.getFollow_count()));
            mTvCollectionSize.setText(String.valueOf(userInfoDetail.getFavorite_count()));
            GlideUtils.cropCircleLoadImageView(this, userInfoDetail.getAvatar(), mIvAuthor);
            // A zero or negative balance shows no money text at all rather than a zero amount.
            if(userInfoDetail.getTomato()<=0){
                mItem4.setRightText("");
            }else{
                // The pattern #.### keeps at most three decimals and drops trailing zeros, so 1234
                // gives 1.234, 1500 gives 1.5 and 2000 gives 2, followed by the currency suffix.
                float money=userInfoDetail.getTomato()/1000f;
                DecimalFormat decimalFormat=new DecimalFormat("#.###");
                mItem4.setRightText(decimalFormat.format(money)+"元");
            }
        } else {
            mBtnLogin.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.GONE);
            mLlSize.setVisibility(View.GONE);
            mItem4.setRightText("");
        }
    }

    /**
     * Does nothing when logged out. For a non-null TaskInfo, it copies the balance into the stored
     * profile and saves it, then updates the balance label and the money row with the same /1000
     * conversion used by setupUserInfo. Errors are logged and their message is shown as a toast.
     */
    private void updateTomato() {
        if (!Utils.isLogin()) {
            return;
        }
        addDisposable(PostsRepository.getTaskInfo()
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo taskInfo) throws Exception {
                        if (taskInfo != null) {
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            userInfoDetail.setTomato(taskInfo.getTomato());
                            StorageHelper.saveUserMsg(userInfoDetail);
                            mTvTomatoPoints.setText(String.valueOf(taskInfo.getTomato()));
                            float money=taskInfo.getTomato()/1000f;
                            DecimalFormat decimalFormat=new DecimalFormat("#.###");
                            mItem4.setRightText(decimalFormat.format(money)+"元");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                }));
    }

    /**
     * Sends every clickable view to onClick, so it must run after initView has assigned the
     * fields.
     */
    private void setListener() {
        mIvAuthor.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mRlAttention.setOnClickListener(this);
        mRlTomatoPoints.setOnClickListener(this);
        mRlCollection.setOnClickListener(this);
        mItem1.setOnClickListener(this);
        mItem2.setOnClickListener(this);
        mItem3.setOnClickListener(this);
        mItem4.setOnClickListener(this);
        mItem5.setOnClickListener(this);
        mItem6.setOnClickListener(this);
        mItem7.setOnClickListener(this);
        mItem8.setOnClickListener(this);
        mItem9.setOnClickListener(this);
    }

    /**
     * <p>监听登录事件</p>
     */
    private void onLoginEvent() {
        // Login and logout both rerun setupUserInfo, which picks the layout based on whether a
        // profile is stored at that moment.
        addDisposable(RxBus.register(LoginEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) throws Exception {
                        setupUserInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                }));
    }


    /**
     * <p>监听登出事件</p>
     */
    private void onLogoutEvent() {
        // Works the same way as the login handler; after logout, setupUserInfo shows the login
        // button if no profile remains stored.
        addDisposable(RxBus.register(LogoutEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LogoutEvent>() {
                    @Override
                    public void accept(LogoutEvent logoutEvent) throws Exception {
                        setupUserInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                }));
    }

    /**
     * <p>监听头像修改事件</p>
     */
    private void onUpdateAvatarEvent() {
        // Applies only the fields the event carries: a null path leaves the avatar unchanged and a
        // null name leaves the name unchanged. The stored profile is not written here.
        addDisposable(RxBus.register(UpdateAvatarEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateAvatarEvent>() {
                    @Override
                    public void accept(UpdateAvatarEvent updateAvatarEvent) throws Exception {
                        if (updateAvatarEvent.getPath() != null) {
                            GlideUtils.cropCircleLoadImageView(MineActivity.this,updateAvatarEvent.getPath(), mIvAuthor);
                        }
                        if (updateAvatarEvent.getName() != null) {
                            mTvName.setText(updateAvatarEvent.getName());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                }));
    }

    /**
     * <p>监听番茄币改变事件</p>
     */
    private void onUpdateTomatoEvent() {
        // Sets the label and the money row from the event's balance, so 250 shows 0.25. Unlike
        // updateTomato, it does not write the stored profile.
        addDisposable(RxBus.register(UpdateTomatoEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateTomatoEvent>() {
                    @Override
                    public void accept(UpdateTomatoEvent updateTomatoEvent) throws Exception {
                        mTvTomatoPoints.setText(String.valueOf(updateTomatoEvent.getTomato()));
                        float money=updateTomatoEvent.getTomato()/1000f;
                        DecimalFormat decimalFormat=new DecimalFormat("#.###");
                        mItem4.setRightText(decimalFormat.format(money)+"元");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                }));
    }

    /**
     * <p>监听关注与收藏数量改变事件</p>
     */
    private void onUpdateCollectionEvent() {
        // isFollow selects the follow count, otherwise the favorite count; isIncrease adds one,
        // otherwise one is subtracted. The new value is shown and saved into the stored profile so
        // that the next setupUserInfo agrees. For example, follow_count 5 with a follow-increase
        // event shows 6 and stores 6.
        addDisposable(RxBus.register(UpdateCollectionEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateCollectionEvent>() {
                    @Override
                    public void accept(UpdateCollectionEvent updateCollectionEvent) throws Exception {
                        if (updateCollectionEvent.isFollow()) {
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            if (updateCollectionEvent.isIncrease()) {
                                mTvAttentionSize.setText(String.valueOf(userInfoDetail.getFollow_count() + 1));
                                userInfoDetail.setFollow_count(userInfoDetail.getFollow_count() + 1);
                            } else {
                                mTvAttentionSize.setText(String.valueOf(userInfoDetail.getFollow_count() - 1));
                                userInfoDetail.setFollow_count(userInfoDetail.getFollow_count() - 1);
                            }
                            StorageHelper.saveUserMsg(userInfoDetail);
                        } else {
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            if (updateCollectionEvent.isIncrease()) {
                                mTvCollectionSize.setText(String.valueOf(userInfoDetail.getFavorite_count() + 1));
                                userInfoDetail.setFavorite_count(userInfoDetail.getFavorite_count() + 1);
                            } else {
                                mTvCollectionSize.setText(String.valueOf(userInfoDetail.getFavorite_count() - 1));
                                userInfoDetail.setFavorite_count(userInfoDetail.getFavorite_count() - 1);
                            }
                            StorageHelper.saveUserMsg(userInfoDetail);
                        }
                    }
                }));
    }

    /**
     * Finds every view, then sets item 9's marker: hidden when the day saved by saveGame is today,
     * shown otherwise.
     */
    private void initView() {
        btnCross = findViewById(R.id.btn_cross);
        mLlSize = findViewById(R.id.ll_size);
        mIvAuthor = findViewById(R.id.iv_author);
        mBtnLogin = findViewById(R.id.btn_login);
        mTvName = findViewById(R.id.tv_name);
        mRlAttention = findViewById(R.id.rl_attention);
        mTvAttentionSize = findViewById(R.id.tv_attention_size);
        mRlTomatoPoints = findViewById(R.id.rl_tomato_points);
        mTvTomatoPoints = findViewById(R.id.tv_tomato_points);
        mRlCollection = findViewById(R.id.rl_collection);
        mTvCollectionSize = findViewById(R.id.tv_collection_size);
        mItem1 = findViewById(R.id.item_1);
        mItem2 = findViewById(R.id.item_2);
        mItem3 = findViewById(R.id.item_3);
        mItem4 = findViewById(R.id.item_4);
        mItem5 = findViewById(R.id.item_5);
        mItem6 = findViewById(R.id.item_6);
        mItem7 = findViewById(R.id.item_7);
        mItem8 = findViewById(R.id.item_8);
        mItem9 = findViewById(R.id.item_9);
        if (TimeUtils.IsToday(StorageHelper.getGame())) {
            mItem9.getmIvRightIcon().setVisibility(View.GONE);
        } else {
            mItem9.getmIvRightIcon().setVisibility(View.VISIBLE);
        }


    }

    /**
     * Closes this screen. The public method with a single View parameter is the shape Android
     * requires for a handler named in a layout's onClick attribute.
     */
    public void onCross(View view) {
        finish();
    }
}
