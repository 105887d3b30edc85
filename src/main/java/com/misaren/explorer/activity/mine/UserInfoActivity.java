/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday) and lets the user edit it
 * or bind a phone number and WeChat. onCreate finds the views, fills them from the UserInfoDetail
 * kept by StorageHelper, and subscribes to WeChat login events. Each click in onClick opens a
 * picker or dialog whose result goes to PostsRepository. On success the view, the stored
 * UserInfoDetail and, for avatar and nickname, an RxBus UpdateAvatarEvent are all updated. One
 * loading dialog, built in initView, is shown before each request and dismissed in both the
 * success and the error callback.
 */
package com.misaren.explorer.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.SexPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.PermissionsActivity;
import com.misaren.explorer.activity.general.ImagePreviewActivity;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.UpdateAvatarEvent;
import com.misaren.explorer.event.WXLoginEvent;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.utils.FileUtils;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.MyGlideEngine;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.view.CustomDialog;
import com.misaren.explorer.view.LSettingItem;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class UserInfoActivity extends PermissionsActivity implements View.OnClickListener {

  /**
   * Passed to Matisse.forResult and matched in onActivityResult to recognise the picker's result.
   */
  private static final int REQUEST_CODE_CHOOSE = 23;
  private static final int RC_LOCATION_CONTACTS_PERM = 124;

  private RelativeLayout mRlAuthor;
  private ImageView mIvAuthor;
  private LSettingItem mItemName;
  private LSettingItem mItemSex;
  private LSettingItem mItemDate;
  private LSettingItem mItemArea;
  private CustomDialog mLoadingDialog;

  public static void start(Context context) {
    Intent intent = new Intent(context, UserInfoActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_info);
    setToolbar("用户信息");

    // initView must run first: initData writes into the views it finds, and later handlers show
    // the loading dialog it creates.
    initView();
    initData();
    onWXLoginEvent();
    onUpdateBindEvent();
  }

  private void onUpdateBindEvent() {

  }

  private void initData() {
    UserInfoDetail userMsg = StorageHelper.getUserMsg();
    mItemName.setRightText(userMsg.getNickname());
    // Only the value 2 shows female; any other stored value, including 0, shows male. This matches
    // the mapping in setSex.
    mItemSex.setRightText(userMsg.getSex() == 2 ? "女" : "男");
    mItemDate.setRightText(userMsg.getBirthday());
    GlideUtils.cropCircleLoadImageView(this, userMsg.getAvatar(), mIvAuthor);

  }

  /**
   * Opens the image picker at once if both storage permissions are already held; otherwise it asks
   * for them and relies on the annotation to re-enter this method after a grant.
   */
  @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
  public void cameraTask() {
    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    if (EasyPermissions.hasPermissions(this, perms)) {
      selectImage();
    } else {
      // Do not have permissions, request them now
      EasyPermissions
          .requestPermissions(this, getString(R.string.rationale_camera), RC_LOCATION_CONTACTS_PERM, perms
          );
    }
  }

  private void selectImage() {
    // Limits the choice to JPEG and PNG files; the result comes back through onActivityResult with
    // REQUEST_CODE_CHOOSE.
    Matisse.from(UserInfoActivity.this).choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
        .countable(true) // 显示选择的数量
        .theme(R.style.Matisse_Dracula)
        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .thumbnailScale(0.85f)
        .imageEngine(new MyGlideEngine())
        .forResult(REQUEST_CODE_CHOOSE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
      List<Uri> mSelected = Matisse.obtainResult(data);
      // Only the first selected URI is uploaded; a null or empty selection does nothing.
      if (mSelected != null && mSelected.size() > 0) {
        uploadFile(mSelected.get(0));
      }
    } else if (!EasyPermissions
        .hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      ToastUtils.show("获取权限失败，请允许相机和存储权限", Toast.LENGTH_LONG);
    }
  }

  /**
   * Turns the content URI into a file path for the upload. On success it reloads the avatar from
   * the URL the server returns and writes that URL into the stored profile.
   */
  private void uploadFile(Uri uri) {
    mLoadingDialog.show();
    addDisposable(PostsRepository.uploadImage(FileUtils.getRealPathFromUri(this, uri))
        .subscribe(path -> {
          mLoadingDialog.dismiss();
          GlideUtils.cropCircleLoadImageView(UserInfoActivity.this, path.getAvatar(), mIvAuthor);
          // Sends the new avatar with a null name, the reverse of the nickname path in updateName.
          RxBus.post(new UpdateAvatarEvent(path.getAvatar(), null));
          UserInfoDetail userMsg = StorageHelper.getUserMsg();
          userMsg.setAvatar(path.getAvatar());
          StorageHelper.saveUserMsg(userMsg);
        }, e -> {
          mLoadingDialog.dismiss();
          ToastUtils.show(e);
          LogHelper.e("error", e);
        }));

  }

  /**
   * The input dialog allows 1 to 20 characters and colours an out-of-range count red.
   */
  private void updateName() {
    new MaterialDialog.Builder(this)
        .title("修改用户名")
        .inputRangeRes(1, 20, R.color.red)
        .inputType(InputType.TYPE_CLASS_TEXT)
        .input("请输入新的用户名", null, new MaterialDialog.InputCallback() {
          @Override
          public void onInput(MaterialDialog dialog, CharSequence input) {
            String name = input.toString();
            // An empty entry skips the request; dismissing the loader here is harmless because it
            // is only shown after a request starts.
            if (TextUtils.isEmpty(name)) {
              ToastUtils.show("未修改");
              mLoadingDialog.dismiss();
              return;
            }
            // Runs the request on the io scheduler and delivers results on the main thread, so the
            // callbacks can touch views.
            Disposable disposable = PostsRepository.updateName(name).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                  mItemName.setRightText(name);
                  UserInfoDetail userMsg = StorageHelper.getUserMsg();
                  userMsg.setNickname(name);
                  StorageHelper.saveUserMsg(userMsg);
                  RxBus.post(new UpdateAvatarEvent(null, name));
                  ToastUtils.show("修改成功");
                  mLoadingDialog.dismiss();
                }, e -> {
                  mLoadingDialog.dismiss();
                  LogHelper.e(e.getMessage());
                  ToastUtils.show("昵称修改失败");
                });
            addDisposable(disposable);
            dialog.dismiss();
            // The loader is shown only after the request is subscribed, and is dismissed in either
            // callback.
            mLoadingDialog.show();
          }
        })
        .positiveText("确定")
        .negativeText("取消")
        .show();
  }

  /**
   * Restricts the picker to the two options; "女" maps to 2 and anything else to 1, the same values
   * initData reads back.
   */
  private void setSex() {
    SexPicker picker = new SexPicker(this);
    picker.onlyMaleAndFemale();
    picker.setLineColor(getResources().getColor(R.color.colorPrimary));
    picker.setTextColor(getResources().getColor(R.color.colorPrimary));
    picker.setOnOptionPickListener(gender -> {
      int sex = gender.equals("女") ? 2 : 1;
      addDisposable(
          updateUserMsg(sex, null, 1, null).subscribe(wrapper -> {
            ToastUtils.show("修改成功");
            mItemSex.setRightText(gender);
            UserInfoDetail userMsg = StorageHelper.getUserMsg();
            userMsg.setSex(sex);
            StorageHelper.saveUserMsg(userMsg);
            mLoadingDialog.dismiss();
          }, e -> {
            LogHelper.e(e.getMessage());
            ToastUtils.show("修改失败,请检查网络");
            mLoadingDialog.dismiss();
          })
      );
    });
    picker.show();
  }

  private void setDate() {
    DatePicker picker = new DatePicker(this);
    // Offers years 1940 to 2100 and starts on 1 January 2000.
    picker.setRange(1940, 2100);
    picker.setSelectedItem(2000, 1, 1);
    picker.setLineColor(getResources().getColor(R.color.colorPrimary));
    picker.setTextColor(getResources().getColor(R.color.colorPrimary));
    picker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) (year, month, day) -> {
      // Joins the picker's year, month and day with hyphens in that order, exactly as the picker
      // passes them.
      String birthday = year + "-" + month + "-" + day;
      addDisposable(
          updateUserMsg(StorageHelper.getUserMsg().getSex(), birthday, 1, null)
              .subscribe(wrapper -> {
                mItemDate.setRightText(birthday);
                UserInfoDetail userMsg = StorageHelper.getUserMsg();
                userMsg.setBirthday(birthday);
                StorageHelper.saveUserMsg(userMsg);
                ToastUtils.show("修改成功");
                mLoadingDialog.dismiss();
              }, e -> {
                LogHelper.e(e.getMessage());
                mLoadingDialog.dismiss();
                ToastUtils.show("修改失败,请检查网络");
              }));
    });
    picker.show();
  }

  /**
   * Showing the loader is a side effect of building the request, so every caller must dismiss it
   * in both its success and error callbacks.
   */
  private Observable<ResponseWrapper> updateUserMsg(int sex, String birthday, int coverage_flag, String nickname) {
    mLoadingDialog.show();
    return PostsRepository.updateUserMsg(sex, birthday, coverage_flag, nickname);
  }

  @Override
  public void onClick(View view) {
    // Read fresh on each click so the phone and WeChat cases see the latest bind flags, including
    // one set by onWXLoginEvent.
    UserInfoDetail userMsg = StorageHelper.getUserMsg();
    switch (view.getId()) {
      case R.id.rl_author:
        cameraTask();
        break;
      case R.id.item_name:
        updateName();
        break;
      case R.id.item_sex:
        setSex();
        break;
      case R.id.item_date:
        setDate();
        break;
      case R.id.iv_author:
        // The preview takes the avatar from MainApp.getUserInfo, not from the StorageHelper copy
        // that uploadFile updates.
        ImagePreviewActivity.start(this, MainApp.getUserInfo().getAvatar());
        break;
      case R.id.item_phone:
        // The bind dialog opens only while no phone is bound; once one is bound the click does
        // nothing.
        if (!userMsg.isPhone_is_bind()) {
          DialogUtils.INSTANCE.showBindPhoneDialog(this, getCompositeDisposable());
        }
        break;
      case R.id.item_wx:
        // Starts WeChat authorisation only when the account is not yet bound and the WeChat app is
        // installed. The code that comes back is handled in onWXLoginEvent.
        if (!userMsg.isWx_is_bind()) {
          IWXAPI wxapi = MainApp.getWxapi();
          if (!wxapi.isWXAppInstalled()) {
            ToastUtils.show("您还未安装微信客户端");
            return;
          }
          SendAuth.Req req = new SendAuth.Req();
          //授权读取用户信息
          req.scope = "snsapi_userinfo";
          //自定义信息
          req.state = "tomato";
          //向微信发送请求
          wxapi.sendReq(req);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Each WXLoginEvent's code is sent to wxBind. A success only sets the stored bind flag, with no
   * toast or view change, and the inner subscription is also handed to addDisposable.
   */
  private void onWXLoginEvent() {
    addDisposable(RxBus.register(WXLoginEvent.class).subscribe(event -> {
      LogHelper.i("getCode", "UserInfoActivity");
      addDisposable(PostsRepository.wxBind(event.getCode()).subscribe(wrapper -> {
        UserInfoDetail userMsg = StorageHelper.getUserMsg();
        userMsg.setWx_is_bind(true);
        StorageHelper.saveUserMsg(userMsg);
      }, e -> {
        ToastUtils.show(e.getMessage());
        LogHelper.e("error", e);
      }));
    }));
  }


  /**
   * The loading dialog is created before any listener is set, because every edit path shows it.
   */
  private void initView() {
    mLoadingDialog = DialogUtils.INSTANCE.showLoadingDialog(this);
    mRlAuthor = findViewById(R.id.rl_author);
    mIvAuthor = findViewById(R.id.iv_author);
    mItemName = findViewById(R.id.item_name);
    mItemSex = findViewById(R.id.item_sex);
    mItemDate = findViewById(R.id.item_date);
    mItemArea = findViewById(R.id.item_area);

    mRlAuthor.setOnClickListener(this);
    mItemName.setOnClickListener(this);
    mItemSex.setOnClickListener(this);
    mItemDate.setOnClickListener(this);
    // The area item gets a listener, but onClick has no case for it, so its clicks fall through to
    // default.
    mItemArea.setOnClickListener(this);
    mIvAuthor.setOnClickListener(this);
    findViewById(R.id.item_phone).setOnClickListener(this);
    findViewById(R.id.item_wx).setOnClickListener(this);

    mIvAuthor.setFocusable(true);
    mIvAuthor.setFocusableInTouchMode(true);
  }

}
