/*
 * Shows the about page: version text plus links to the privacy policy, the service agreement and a
 * site address, each opened in MainActivity through the "webViewUrl" extra. The two legal links
 * append the URL-encoded app name as the p query parameter. A long press on the version text
 * copies the channel string from AppUtils to the clipboard. The view fields are declared at the
 * bottom of the class but assigned at the top of onCreate, before any listener uses them.
 */
package com.misaren.explorer.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AboutActivity extends BaseActivity {



    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbar("关于");
        tvVersion = findViewById(R.id.tv_version);
        tv_web_url = findViewById(R.id.tv_web_url);

        tv_prv = findViewById(R.id.tv_prv);
        tv_service = findViewById(R.id.tv_service);
        try {
            // Encoded once with UTF-8 and captured by both listeners; if encoding throws, the
            // catch only prints the trace and neither legal link gets a click listener.
            String encode_app_name = URLEncoder.encode(getResources().getString(R.string.app_name), "utf-8");
             //隐私政策
            tv_prv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // URLEncoder turns a space in the app name into + and other non-ASCII
                    // characters into %-escaped UTF-8 bytes, so the appended value keeps the query
                    // string valid.
                    String prv = "https://legal.example/law/privacy/?p=";
                    String prv_url= prv +encode_app_name;

                    Intent intent = new Intent(AboutActivity.this, MainActivity.class);
                    intent.putExtra("webViewUrl",prv_url);
                    startActivity(intent);
                }
            });

            //服务协议，
            tv_service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String service= "https://legal.example/law/privacy/service3.html?p=";

                    String serviceUrl = service +encode_app_name;

                    Intent intent = new Intent(AboutActivity.this, MainActivity.class);
                    intent.putExtra("webViewUrl",serviceUrl);
                    startActivity(intent);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Fixed text; it is not read from the package info.
        tvVersion.setText("版本号: V2.2.5");
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                 // 将文本内容放到系统剪贴板里。
                ToastUtils.show(AppUtils.getChannel(AboutActivity.this)+"    已添加到黏贴板");
                ClipData cd = ClipData.newPlainText("text", AppUtils.getChannel(AboutActivity.this));
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);    // 获取系统剪贴板
                cm.setPrimaryClip(cd);
                // Returning false leaves the long press unconsumed, so the view's other handling
                // still runs.
                return false;
            }
        });

        tv_web_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AboutActivity.this, MainActivity.class);
                // Whatever text the view displays is sent unchanged as the URL to load.
                intent.putExtra("webViewUrl",tv_web_url.getText().toString());
                startActivity(intent);
            }
        });
    }
    private TextView tvVersion;
    private TextView tv_web_url;
    //隐私政策
    private TextView tv_prv;
    //服务协议
    private TextView tv_service;
}
