/*
 * Builds the app's settings screen and keeps each row in step with stored preferences. onCreate
 * binds the rows in initView, fills them from StorageHelper and AppSetting, attaches the
 * listeners, starts a silent update check and shows the current search platform. Most rows write
 * the user's choice straight back to storage and update their right-hand text. Background lookups
 * run through RxJava on the io scheduler, return to the main thread and are handed to
 * addDisposable. The notification switch is re-checked against the system notification permission
 * on every onResume.
 */
package com.misaren.explorer.activity.mine;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.PermissionsActivity;
import com.misaren.explorer.activity.explorer.AdbBlockActivity;
import com.misaren.explorer.activity.explorer.GuideActivity;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.app.AppUpdate;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.WebRefreshEvent;
import com.misaren.explorer.notification.ResidentNotificationHelper;
import com.misaren.explorer.utils.AppUpdateUtils;
import com.misaren.explorer.utils.DataCleanManager;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.LSettingItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements FolderCallback so the folder chooser opened from the download-directory row reports
 * its result back to onFolderSelection.
 */
public class SettingActivity extends PermissionsActivity implements FolderChooserDialog.FolderCallback {
    /**
     * Tag given to the folder chooser and matched again in onFolderSelection, so the chosen folder
     * is saved as the default download directory.
     */
    private static final String DEFAULTDIR = "pDefaultDir";
    private LSettingItem mItemNoticeRefresh;
    private LSettingItem mItemRemove;
    private LSettingItem mItemDefDownloadDirectory;
    private LSettingItem mItemNoticeUtil;
    private LSettingItem mItemUpdate;
    private LSettingItem mItemAbout;
    private LSettingItem mDefexplorer;
    private LSettingItem item_xs_auto;
    private LSettingItem mItemFontUa;
    private LSettingItem mItemDepthDelete;
    private LSettingItem itemExitIntercept;
    private Button mBtnLogout;
    private LSettingItem mItemSearchPlatform;
    private LSettingItem mItemFontSize;
    private LSettingItem mItem_exit_tips;
    private LSettingItem mItemFeedBack;
    private LSettingItem mItemStyleNotice;

    /**
     * Cache size text last shown in the clear-cache row. The clear-cache flow compares it with
     * "0B" and parses it as the start value of the shrink animation.
     */
    private String mMemory;
    /**
     * Set only by checkUpdate's success callback. updateTask passes it to downloadApk, and
     * updateTask is reached only from the dialog shown after this field has been set.
     */
    private AppUpdate mAppUpdate;


    /**
     * Convenience launcher that builds the explicit intent for this screen.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run first, because every later step dereferences the row fields that initView
        // assigns.
        initView();

        // The cache size is measured once here. After that, mMemory changes only when the
        // clear-cache dialog is confirmed.
        mMemory = DataCleanManager.getTotalCacheSize();
        mItemRemove.setRightText(mMemory);

        listener();

        // false keeps the automatic check silent: it only updates the row text and never pops the
        // update dialog.
        checkUpdate(false);

        getSettingStatus();
    }

    /**
     * Shows a placeholder, then fetches update info. When the returned version code is above 36,
     * the row shows the new version name, and with showDialog the update dialog is shown; its
     * confirm action calls updateTask. For example, a code of 40 gives "发现新版本: V" plus the name,
     * while 36 or less gives "无需更新". Any error in the stream only sets "暂无更新".
     */
    private void checkUpdate(boolean showDialog) {
        mItemUpdate.setRightText("检查中……");
        // Handed to the base class's addDisposable instead of being kept here.
        addDisposable(PostsRepository
                .getAppUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appUpdate -> {
                    mAppUpdate = appUpdate;
                    if (mAppUpdate.getVersion_code() > 36) {
                        mItemUpdate.setRightText("发现新版本: V" + mAppUpdate.getVersion_name());

                        if (showDialog) {
                            DialogUtils.INSTANCE.showUpdateDialog(this, mAppUpdate, dialog -> {
                                // 下载更新包
                                updateTask();
                            });
                        }
                    } else {
                        mItemUpdate.setRightText("无需更新");
                    }
                }, throwable -> {
                    mItemUpdate.setRightText("暂无更新");
                })
        );
    }

    /**
     * With this annotation, EasyPermissions calls the method again once the RC_PERMISSIONS request
     * is granted, so the download continues without another tap.
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    public void updateTask() {
        String[] logStoragePerms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both read and write storage permission are required before downloadApk is called.
        if (EasyPermissions.hasPermissions(this, logStoragePerms)) {
            // 已授权
            try {
                AppUpdateUtils.downloadApk(this, mAppUpdate);
            } catch (Exception e) {
                // Download failures are only logged. The row text and the dialog state stay as
                // they were.
                e.printStackTrace();
            }
        } else {
            // 没有权限，申请权限
            EasyPermissions.requestPermissions(this, "下载更新包需要存储权限", RC_PERMISSIONS, logStoragePerms);
        }
    }

    /**
     * Runs for every activity result. It reports only the case where write permission is still
     * missing on return, and then shows a long toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 存储权限仍未开启时提示
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.show("获取存储权限失败，无法下载更新包，请允许存储权限", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission check uses AppOpsManager, which exists from API 19. On older systems
        // nothing here changes and the row keeps its stored state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the system blocks notifications, the switch is forced off and the style row is
            // hidden. listener() has already attached the switch listener, so a change of state
            // here also runs it and saves false.
            if (!isNotificationEnabled(this)) {
                mItemNoticeUtil.getmRightIconSwitch().setChecked(false);
                mItemStyleNotice.setVisibility(View.GONE);
            } else {
                // The system allows notifications, so the switch follows the stored preference
                // again.
                mItemNoticeUtil.getmRightIconSwitch().setChecked(StorageHelper.getNoticeUtil());
                if (StorageHelper.getNoticeUtil()) {
                    // The notification is posted again on each resume while the preference is on.
                    // This also restores it after returning from the system notification settings.
                    new ResidentNotificationHelper(this).showNotice();
                    mItemStyleNotice.setVisibility(View.VISIBLE);
                } else {
                    new ResidentNotificationHelper(this).clearNotification(R.string.app_name);
                    mItemStyleNotice.setVisibility(View.GONE);
                }
            }
        }
    }

    private void listener() {
        // The system default-apps screen can only be opened from API 24. Older versions just get a
        // toast.
        mDefexplorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    openDefaultAppsSettings(SettingActivity.this);
                } else {
                    ToastUtils.show("您的系统版本无法设置");
                }
            }
        });
        // 退出登录
        mBtnLogout.setOnClickListener(v -> {
            new AlertDialog.Builder(SettingActivity.this)
                    .setMessage("是否要退出登录?")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Utils.logout(true);
                        finish();
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        });

        // 关于app
        mItemAbout.setOnClickListener(view -> {
            AboutActivity.start(SettingActivity.this);
        });
        // 清除缓存
        mItemRemove.setOnClickListener(v -> {
            // Nothing to clear, so the dialog is not shown.
            if (mMemory.equals("0B")) {
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
            dialog.setMessage("是否清空缓存？");
            dialog.setPositiveButton("确定", (dialogInterface, i) -> {
                AppSetting.getInstance().clearBrowsingHistory();//清空浏览记录
                DataCleanManager.clearAllCache(SettingActivity.this);//清空缓存
                // The cache is measured again after clearing; that result is the value the row
                // finally shows.
                String memory = DataCleanManager.getTotalCacheSize();
                int start;
                int end;
                if (mMemory.contains("MB")) {
                    String[] split = mMemory.split("MB");//去掉MB单位
                    start = Integer.parseInt(split[0]);
                } else if (mMemory.contains("G")) {
                    // A G value becomes MB so both ends of the animation share one unit. For
                    // example, "2G" gives a start of 2048.
                    String[] split = mMemory.split("G");//去掉G
                    start = Integer.parseInt(split[0]);
                    start = start * 1024;//转化成MB
                } else {
                    // mMemory is updated before returning so the next tap compares against the new
                    // size.
                    mMemory = memory;
                    mItemRemove.setRightText(memory);
                    return;
                }
                // Stored before the animation starts, so a later tap already sees the cleared
                // size.
                mMemory = memory;

                if (memory.contains("KB")) {
                    // Anything in KB is shown as an end of 0 MB during the count-down.
                    end = 0;
                } else if (memory.contains("MB")) {
                    String[] split = memory.split("MB");//去掉MB单位
                    end = Integer.parseInt(split[0]);
                } else {
                    mItemRemove.setRightText(memory);
                    return;
                }
                ValueAnimator valueAnimator = ValueAnimator.ofObject(new IntEvaluator(), start, end);
                valueAnimator.setDuration(1000);//动画时长
                // A final copy of the end value so the update listener can read it.
                int finalEnd = end;
                valueAnimator.addUpdateListener(valueAnimator1 -> {
                    int num = (int) valueAnimator1.getAnimatedValue();//当前动画值
                    // On the last frame the exact new text replaces the MB count, so a KB or B
                    // result is shown as measured.
                    if (num != finalEnd) {
                        mItemRemove.setRightText(num + "MB");
                    } else {
                        mItemRemove.setRightText(memory);
                    }

                });
                valueAnimator.start();
            });
            dialog.setNegativeButton("取消", null);
            dialog.show();
        });
        // Loads the platform list, reverses it in place and shows it as a single-choice dialog.
        // The dialog and its click handler use the same reversed list, so positions line up.
        // Errors in the stream only produce a toast.
        mItemSearchPlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Disposable disposable = AppSetting.getInstance()
                        .getSearchPlatforms()
                        .flatMap(new Function<List<SearchplBean>, ObservableSource<List<SearchplBean>>>() {
                            @Override
                            public ObservableSource<List<SearchplBean>> apply(List<SearchplBean> searchplBeans) throws Exception {
                                Collections.reverse(searchplBeans);
                                return Observable.just(searchplBeans);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<SearchplBean>>() {
                            @Override
                            public void accept(List<SearchplBean> searchplBeans) throws Exception {
                                showSearchPlatformDialog(searchplBeans);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtils.show(throwable);
                            }
                        });
                addDisposable(disposable);
            }
        });
        mItemFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });
        mItemFontUa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored UA index is the preselected position. Indices 0, 1 and 2 map to
                // Android, PC and iOS in the same order as ua_name.
                int uaCheck = AppSetting.getInstance().ismIsUaCheck();
                AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
                String[] ua_name = {getString(R.string.select_androidUA), getString(R.string.select_pcua), getString(R.string.select_ios)};
                dialog.setSingleChoiceItems(
                        ua_name,
                        uaCheck,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is saved as-is, so the order of ua_name and the switch
                                // cases must stay the same.
                                AppSetting.getInstance().setmIsUaCheck(which);
                                switch (which) {
                                    case 0:
                                        mItemFontUa.setRightText(getString(R.string.select_androidUA));
                                        break;
                                    case 1:
                                        mItemFontUa.setRightText(getString(R.string.select_pcua));
                                        break;
                                    case 2:
                                        mItemFontUa.setRightText(getString(R.string.select_ios));
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        });
        // These listeners are attached after initView has set each switch from storage, so filling
        // the switches does not fire them. The refresh switch posts a WebRefreshEvent on RxBus for
        // any subscribers and persists the value.
        mItemNoticeRefresh.getmRightIconSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RxBus.post(new WebRefreshEvent(isChecked));
                StorageHelper.saveWebRefresh(isChecked);
            }
        });
        // Turning the switch on saves true before any permission check. Then the code either posts
        // the notification or, when the system blocks notifications, opens a settings screen for
        // the user to allow them.
        mItemNoticeUtil.getmRightIconSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                StorageHelper.saveNoticeUtil(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (isNotificationEnabled(this)) {
                        new ResidentNotificationHelper(this).showNotice();
                        mItemStyleNotice.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            Intent intent = new Intent();
                            // On API 26 and later the package goes in EXTRA_APP_PACKAGE. On API 21
                            // to 25 it goes in the app_package and app_uid extras. On API 19 and
                            // 20 no extra is added.
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the notification settings screen cannot be started, this falls
                            // back to the app's details page in system settings.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    }
                } else {
                    // Below API 19 there is no permission check, so the notification is shown
                    // directly.
                    new ResidentNotificationHelper(this).showNotice();
                    mItemStyleNotice.setVisibility(View.VISIBLE);
                }
            } else {
                // Turning the switch off saves false, removes the notification and hides the style
                // row.
                StorageHelper.saveNoticeUtil(false);
                new ResidentNotificationHelper(this).clearNotification(R.string.app_name);
                mItemStyleNotice.setVisibility(View.GONE);
            }
        });
        mItem_exit_tips.getmRightIconSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked is stored as exit type 0 and unchecked as 1. initView reads it back as
                // getExitType() == 0.
                StorageHelper.saveExitType(isChecked ? 0 : 1);
            }
        });
        // Keeps a long path on one line within 240 dp of row width.
        mItemDefDownloadDirectory.getmTvRightText().setMaxLines(1);
        mItemDefDownloadDirectory.getmTvRightText().setWidth(Utils.dp2px(this, 240));
        mItemDefDownloadDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the saved directory. The DEFAULTDIR tag routes the result to the save
                // branch in onFolderSelection.
                new FolderChooserDialog.Builder(SettingActivity.this)
                        .tag(DEFAULTDIR)
                        .chooseButton(R.string.action_ok) // changes label of the choose button
                        .initialPath(StorageHelper.getDefDownloadDirectory())
                        .cancelButton(R.string.action_cancel) // changes label of the cancel button
                        .goUpLabel("上一级")
                        .show(SettingActivity.this);
            }
        });
        mItemFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(SettingActivity.this);
            }
        });
        mItemDepthDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.Companion.start(SettingActivity.this);
            }
        });
        itemExitIntercept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdbBlockActivity.Companion.start(SettingActivity.this);
            }
        });
        mItemStyleNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is preselected when getNoticeStyle() is true. The choice is saved as
                // a boolean and the notification is posted again so the new style shows at once.
                new AlertDialog.Builder(SettingActivity.this)
                        .setSingleChoiceItems(
                                new String[]{"热门搜索(默认)", "功能菜单"},
                                StorageHelper.getNoticeStyle()? 0 : 1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(which == 0) {
                                            StorageHelper.saveNoticeStyle(true);
                                        } else {
                                            StorageHelper.saveNoticeStyle(false);
                                        }
                                        new ResidentNotificationHelper(SettingActivity.this).showNotice();
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
        // Persists the switch state directly on each change.
        item_xs_auto.getmRightIconSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StorageHelper.saveXSState(isChecked);
            }
        });
        // 检测更新
        mItemUpdate.setOnClickListener(view -> {
            checkUpdate(true);
        });
    }



    /**
     * Binds all rows and fills them from storage. No listeners are attached yet at this point.
     */
    private void initView() {
        mItemNoticeRefresh = findViewById(R.id.item_notice_refresh);
        mItemRemove = findViewById(R.id.item_remove);
        mItemDefDownloadDirectory = findViewById(R.id.item_def_download_directory);
        mItemNoticeUtil = findViewById(R.id.item_notice_util);
        mItemUpdate = findViewById(R.id.item_update);
        mItemAbout = findViewById(R.id.item_about);
        mDefexplorer = findViewById(R.id.item_def_explorer);
        item_xs_auto = findViewById(R.id.item_xs_auto);
        mItemFontUa = findViewById(R.id.item_font_ua);
        mItemDepthDelete = findViewById(R.id.item_depth_delete);
        itemExitIntercept = findViewById(R.id.item_exit_intercept);
        mBtnLogout = findViewById(R.id.btn_logout);
        mItemSearchPlatform = findViewById(R.id.item_search_platform);
        mItemFontSize = findViewById(R.id.item_font_size);
        mItem_exit_tips = findViewById(R.id.item_exit_tips);
        mItemFeedBack = findViewById(R.id.item_feedback);
        mItemStyleNotice = findViewById(R.id.item_style_notice);
        setToolbar("设置");
        // The logout button is shown only for a signed-in user.
        if (Utils.isLogin()) {
            mBtnLogout.setVisibility(View.VISIBLE);
        } else {
            mBtnLogout.setVisibility(View.GONE);
        }
        // A stored 75 shows "小" and 125 shows "大". Every other value, including 100, shows "标准".
        int fontSize = StorageHelper.getFontSize();
        if (fontSize == 75) {
            mItemFontSize.setRightText("小");
        } else if (fontSize == 125) {
            mItemFontSize.setRightText("大");
        } else {
            mItemFontSize.setRightText("标准");
        }

        // The stored UA index selects the label. Values outside 0 to 2 leave the row text unset.
        int uaCheck = StorageHelper.isUaCheck();
        switch (uaCheck) {
            case 0:
                mItemFontUa.setRightText(getString(R.string.select_androidUA));
                break;
            case 1:
                mItemFontUa.setRightText(getString(R.string.select_pcua));
                break;
            case 2:
                mItemFontUa.setRightText(getString(R.string.select_ios));
                break;
        }
        mItemNoticeRefresh.getmRightIconSwitch().setChecked(StorageHelper.getWebRefresh());
        mItemNoticeUtil.getmRightIconSwitch().setChecked(StorageHelper.getNoticeUtil());
        mItemDefDownloadDirectory.setRightText(StorageHelper.getDefDownloadDirectory());
        // The switch is checked when exit type 0 is stored, matching the listener's mapping.
        mItem_exit_tips.getmRightIconSwitch().setChecked((StorageHelper.getExitType() == 0));
        item_xs_auto.getmRightIconSwitch().setChecked(StorageHelper.getXSState());
    }


    /**
     * Names are listed in the order given, and the preselected entry is the one whose URL equals
     * the default search. If several match, the last one wins; if none match, index 0 is checked.
     * For example, a default matching the third platform gives index 2.
     */
    private void showSearchPlatformDialog(List<SearchplBean> searchPlatforms) {
        List<String> searchPlatformNames = new ArrayList<>();
        int index = 0;
        for (SearchplBean searchPlatform : searchPlatforms) {
            searchPlatformNames.add(searchPlatform.getName());
            if (AppSetting.getInstance().getDefaultSearch().equals(searchPlatform.getUrl())) {
                index = searchPlatformNames.size() - 1;
            }
        }
        new AlertDialog.Builder(SettingActivity.this)
                .setSingleChoiceItems(
                        searchPlatformNames.toArray(new String[searchPlatformNames.size()]),
                        index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the same list the names came from, so get(which)
                                // is the tapped platform. getSettingStatus then refreshes the row
                                // text.
                                AppSetting.getInstance().setDefaultSearch(searchPlatforms.get(which).getUrl());
                                getSettingStatus();
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * Works out the checked position from the stored size in the same way as initView, and
     * refreshes the row text as it does so. Then the dialog opens with positions 0, 1 and 2 for
     * small, standard and large.
     */
    private void showFontSizeDialog() {
        int checkedItem;
        int fontSize = StorageHelper.getFontSize();
        if (fontSize == 75) {
            mItemFontSize.setRightText("小");
            checkedItem = 0;
        } else if (fontSize == 125) {
            mItemFontSize.setRightText("大");
            checkedItem = 2;
        } else {
            mItemFontSize.setRightText("标准");
            checkedItem = 1;
        }
        new AlertDialog.Builder(SettingActivity.this)
                .setSingleChoiceItems(
                        new String[]{"小", "标准", "大"},
                        checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int newFontSize;
                                if (which == 0) {
                                    newFontSize = 75;
                                    mItemFontSize.setRightText("小");
                                } else if (which == 2) {
                                    newFontSize = 125;
                                    mItemFontSize.setRightText("大");
                                } else {
                                    mItemFontSize.setRightText("标准");
                                    // Any position other than 0 or 2 saves 100, the standard size.
                                    newFontSize = 100;
                                }
                                AppSetting.getInstance().setFontSize(newFontSize);
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * Copies the status text from AppSetting into the search platform row. It runs on create and
     * after each platform change.
     */
    public void getSettingStatus() {
        String settingStatus = AppSetting.getInstance().getSettingStatus();
        mItemSearchPlatform.setRightText(settingStatus);
    }

    /**
     * If no activity can handle the default-apps action, the exception is caught and only logged.
     */
    private void openDefaultAppsSettings(Context mContext) {
        try {
            mContext.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the DEFAULTDIR tag is handled. It saves the absolute path and shows it in the row.
     */
    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        final String tag = dialog.getTag();
        String absolutePath = folder.getAbsolutePath();
        switch (tag) {
            case DEFAULTDIR:
                StorageHelper.saveDefDownloadDirectory(absolutePath);
                mItemDefDownloadDirectory.setRightText(absolutePath);
                break;
        }
    }

    /**
     * Closing the chooser without picking a folder leaves the stored directory and the row
     * unchanged.
     */
    @Override
    public void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog) {

    }


    /**
     * 获取通知权限,监测是否开启了系统通知
     */
    public static boolean isNotificationEnabled(Context context) {
        // From API 26, the app-level importance from NotificationManager decides: IMPORTANCE_NONE
        // means blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }

        // Below API 26, reflection looks up AppOpsManager.checkOpNoThrow(int, int, String) and the
        // OP_POST_NOTIFICATION constant, then checks that op for this app's uid and package. The
        // result is true only for MODE_ALLOWED.
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The constant is a static field, so the object passed to Field.get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure ends here, so callers treat the notification as disabled.
        return false;
    }
}
