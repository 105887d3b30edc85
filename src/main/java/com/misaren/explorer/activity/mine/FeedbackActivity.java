/*
 * Collects feedback text and a QQ or phone contact, and sends both through
 * PostsRepository.feedback. submit checks both fields and disables the button while the request
 * runs. On success it renames the button, so that later taps only show a duplicate-submission
 * toast. The subscription is passed to addDisposable from BaseActivity.
 */
package com.misaren.explorer.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

public class FeedbackActivity extends BaseActivity {

    private EditText etContent;
    private EditText etPhone;
    private Button btnSubmit;

    public static void start(Context context) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolbar("问题反馈");
        initView();
        btnSubmit.setOnClickListener(
                (v) -> submit()
        );
    }

    private void submit() {
        // The button label doubles as the sent flag: once it reads this text, submit stops before
        // checking or sending anything.
        String submittedText = "反馈已提交";
        if (btnSubmit.getText().toString().equals(submittedText)){
            ToastUtils.show("请不要重复提交");
        }else{

            // Content is checked before contact, so with both empty only the content field shows
            // an error. Text of only spaces passes, since isEmpty checks length alone.
            if(TextUtils.isEmpty(etContent.getText().toString())){
                etContent.setError("请输入反馈内容");
                return;
            }
            if (TextUtils.isEmpty(etPhone.getText().toString())){
                etPhone.setError("请输入QQ/手机号码");
                return;
            }
            btnSubmit.setTextColor(getResources().getColor(R.color.white_f));
            // Off until the server replies, so a second tap does not send the feedback again.
            btnSubmit.setEnabled(false);
            Disposable subscribe = PostsRepository.feedback(etPhone.getText().toString(), etContent.getText().toString())
                    .subscribe((wrapper) -> {
                                ToastUtils.show("您的反馈我们已经收到");
                        // Renaming the button here arms the duplicate check at the top of submit;
                        // re-enabling it lets that toast appear on the next tap.
                        btnSubmit.setText(submittedText);
                        btnSubmit.setEnabled(true);
                            }
                            , (e) -> {
                                // On failure the label stays unchanged, so the user can fix the
                                // input and submit again.
                                btnSubmit.setEnabled(true);
                                ToastUtils.show(e.getMessage());
                                LogHelper.e("error", e);
                            });
            addDisposable(subscribe);
        }

    }


    @Override
    protected void onDestroy() {
        // Adds nothing beyond BaseActivity's own teardown.
        super.onDestroy();
    }

    private void initView() {
        etContent = findViewById(R.id.et_content);
        etPhone = findViewById(R.id.et_phone);
        btnSubmit = findViewById(R.id.btn_submit);
    }
}
