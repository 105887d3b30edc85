/*
 * Runs a camera QR/barcode scanner screen and hands the first decoded text back to the caller.
 * onCreate sets the layout and calls task. task either builds the scanner through showQrCode once
 * the CAMERA permission is held, or asks for that permission, and EasyPermissions calls task again
 * after a grant. The scanner view reports each decode to onScannerCompletion, which vibrates, puts
 * the text in the result intent and finishes. mScannerView stays null until showQrCode has run,
 * which is why the lifecycle callbacks check it first.
 */
package com.misaren.explorer.activity.explorer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ImageButton;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.base.PermissionsActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class QrcodeActivity extends PermissionsActivity implements OnScannerCompletionListener {

    private ScannerView mScannerView;
    private ImageButton icBack;
    private ImageButton btnOpenLight;
    /**
     * Torch state for the light button; it starts false, so the first tap turns the light on.
     */
    private boolean isOpen;

    /**
     * Uses startActivity rather than startActivityForResult, so a caller launched this way
     * receives no result from onScannerCompletion.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, QrcodeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode);
        task();
    }

    /**
     * EasyPermissions calls this again when request code RC_PERMISSIONS is granted, so it must match
     * the code passed to requestPermissions below.
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    public void task() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已经打开权限，显示扫码界面
            showQrCode();
        } else {
            // 没有申请过权限，现在去申请
            EasyPermissions.requestPermissions(this, "打开相机需要获取权限", RC_PERMISSIONS, perms);
        }
    }

    /**
     * Looks up the views, registers this activity as the scan listener, and applies the frame,
     * laser and tip styling before any scan can complete. It is reached only from task, after the
     * permission is held.
     */
    private void showQrCode() {
        icBack = findViewById(R.id.ic_back);
        btnOpenLight = findViewById(R.id.btn_open_light);
        mScannerView = findViewById(R.id.scanner_view);
        mScannerView.setOnScannerCompletionListener(this);
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setFrameStrokeColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setFrameStrokeWidth(1.5f)
                .setFrameSize(240, 220)
                .setFrameCornerLength(22)
                .setFrameCornerWidth(2)
                .setFrameCornerColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setFrameCornerInside(true)
                .setLaserLineColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setLaserLineHeight(18)
                .setLaserStyle(ScannerOptions.LaserStyle.RES_GRID, R.mipmap.zfb_grid_scan_line)
                .setFrameCornerColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setScanFullScreen(false)
                .setFrameHide(false)
                .setFrameCornerHide(false)
                .setLaserMoveFullScreen(false)
                .setTipText("对准二维码或条形码")
                .setTipTextSize(14)
                .setTipTextColor(getResources().getColor(R.color.white_f))
                .setCameraZoomRatio(0);
        // 设置参数
        mScannerView.setScannerOptions(builder.build());
        // Each tap flips isOpen and swaps the icon with it, keeping the button image in step with
        // the torch.
        btnOpenLight.setOnClickListener(
                view -> {
                    if (isOpen) {
                        btnOpenLight.setBackgroundResource(R.drawable.ic_dp_off);
                        mScannerView. toggleLight(false);
                        isOpen = false;
                    } else {
                        btnOpenLight.setBackgroundResource(R.drawable.ic_dp_on);
                        mScannerView.toggleLight(true);
                        isOpen = true;
                    }
                }
        );

        icBack.setOnClickListener(
                view -> onBackPressed()
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复相机预览
        if (mScannerView != null) {
            // Skipped while the camera permission is still pending, because mScannerView is
            // assigned only in showQrCode.
            mScannerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停相机预览
        if (mScannerView != null) {
            mScannerView.onPause();
        }
    }

    @Override
    public void onScannerCompletion(Result result, ParsedResult parsedResult, Bitmap bitmap) {
        // Gives haptic feedback, restarts the preview with no delay, then closes with the result.
        vibrate();
        if (mScannerView != null) {
            // 重置扫码
            mScannerView.restartPreviewAfterDelay(0);
        }
        // The raw text goes back under result code RESULT_WEB_URL in the "webUrl" extra, whether or
        // not it is a URL.
        Intent intent = new Intent();
        intent.putExtra("webUrl", result.getText());
        setResult(MainActivity.RESULT_WEB_URL, intent);
        finish();
    }

    private void vibrate() {
        // Vibrator.vibrate(200) buzzes for 200 milliseconds.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
