/*
 * Shows one comment at the top of a list, pages its replies below it, and lets the user like that
 * comment, reply to it or share the post. start passes the post id and the comment as intent
 * extras. initView builds a header row from the comment and calls getComment, which loads reply
 * pages into the CommentAdapter and sets itself, with mPage advanced, as the load-more callback. A
 * successful like or reply changes mComment in place and posts an UpdateCommentEvent on RxBus so
 * other screens can pick up the new counts. Every request is registered through addDisposable.
 */
package com.misaren.explorer.activity.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.CommentAdapter;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.UpdateCommentEvent;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.SimpleDividerDecoration;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：详细评论
 */

public class CommentActivity extends BaseActivity {

    /**
     * Intent extra keys. start writes these and initView reads them, so both sides must use these
     * constants.
     */
    public static final String EXTRA_IS_PID = "extra_is_pid";
    public static final String EXTRA_COMMENT = "extra_comment";

    private RecyclerView mRecyclerView;
    private CommentAdapter mAdapter;
    private int mPage = 1;

    private int mPid;
    private Comment mComment;
    private TextView mWriteCommentLayout;
    private ImageView mActionRepost;
    private int mCountAll;//评论总数

    /**
     * The comment travels as a Parcelable extra. initView reads its fields with no null check, so
     * callers must pass a non-null comment.
     */
    public static void start(Context context, int pid, Comment comment) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA_IS_PID, pid);
        intent.putExtra(EXTRA_COMMENT, comment);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        listener();
    }

    private void initView() {
        setToolbar("评论详情");
        // -1 is the fallback when the extra is missing, and it is then sent as the post id in
        // every repository call below.
        mPid = getIntent().getIntExtra(EXTRA_IS_PID,-1);
        mComment = getIntent().getParcelableExtra(EXTRA_COMMENT);

        mRecyclerView = findViewById(R.id.recyclerView);
        mWriteCommentLayout = findViewById(R.id.write_comment_layout);
        mActionRepost = findViewById(R.id.action_repost);

        // The adapter starts empty; getComment fills it page by page.
        final List<Comment> list = new ArrayList<>();
        mAdapter = new CommentAdapter(list,mComment,mPid,getCompositeDisposable(),true);

        // The header is inflated without a parent and filled once from mComment. Later changes to
        // its like count are made directly on tvLikeCount by the click handler, not through the
        // adapter.
        View inflate = View.inflate(this, R.layout.item_comment_replay, null);
        ImageView ivAvatar = inflate.findViewById(R.id.ivAvatar);
        TextView tvNickname = inflate.findViewById(R.id.ss_user);
        TextView tvContent = inflate.findViewById(R.id.content);
        TextView tvTime = inflate.findViewById(R.id.tv_time);
        final TextView tvLikeCount = inflate.findViewById(R.id.tvLikeCount);

        GlideUtils.cropCircleLoadImageView(this, mComment.getFrom_user_avatar(), ivAvatar);
        tvNickname.setText(mComment.getFrom_user_nickname());
        tvContent.setText(mComment.getContent());
        tvTime.setText(mComment.getCreate_time());
        tvLikeCount.setText(String.valueOf(mComment.getLikes()));

        // The header takes the first row, so replies start just below it.
        mAdapter.addHeaderView(inflate);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        mRecyclerView.setAdapter(mAdapter);

        // mPage is 1 here, so this first call fetches the first reply page and also installs the
        // load-more listener.
        getComment();

        // The icon shows whether the current user already liked the comment. setCompoundDrawables
        // does not size a drawable, so setBounds must run first or the icon will not draw at its
        // size.
        if (mComment.isThumbs_up()) {
            Drawable drawable = getResources().getDrawable(R.drawable.comment_like_icon_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLikeCount.setCompoundDrawables(drawable, null, null, null);
        }else {
            Drawable drawable = getResources().getDrawable(R.drawable.comment_like_icon_night);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLikeCount.setCompoundDrawables(drawable, null, null, null);
        }

        //点赞
        tvLikeCount.setOnClickListener(v -> addDisposable(PostsRepository.thumbUp(mPid,mComment.getId()).subscribe(stringResponseWrapper -> {
            // The count is shown as getLikes()+1 before setLikes stores the same value, so the
            // text and the model move together. For example, 4 likes displays 5 and leaves
            // mComment at 5.
            tvLikeCount.setText(String.valueOf(mComment.getLikes() + 1));
            Drawable drawable = getResources().getDrawable(R.drawable.comment_like_icon_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLikeCount.setCompoundDrawables(drawable, null, null, null);
            mComment.setThumbs_up(true);
            mComment.setLikes(mComment.getLikes() + 1);
            // The event carries the changed comment so listeners elsewhere can update their copy.
            RxBus.post(new UpdateCommentEvent(mComment));
        }, throwable -> {
            // On failure the header keeps its old count and icon.
            ToastUtils.show(throwable.getMessage());
            LogHelper.e("error",throwable);
        })));
    }

    private void listener() {
        // The share dialog reads the static title, url, image and description fields of
        // WebViewCommentActivity, so it shares whatever that screen last stored there.
        mActionRepost.setOnClickListener(view -> DialogUtils.INSTANCE.shareUDialog(CommentActivity.this, WebViewCommentActivity.mTitle, WebViewCommentActivity.mUrl, WebViewCommentActivity.mImageUrl, WebViewCommentActivity.description, mPid, false));

        //发表评论
        mWriteCommentLayout.setOnClickListener(view -> {

            // A true result ends the handler before any dialog is built.
            if (Utils.loginIfNeed(CommentActivity.this)) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialog);
            View v=LayoutInflater.from(this).inflate(R.layout.dialog_comment,null);

            EditText etContent = v.findViewById(R.id.et_content);
            Button btnRelease = v.findViewById(R.id.btn_release);

            // The dialog's window is set to bottom gravity, so the reply box sits at the bottom
            // edge of the screen.
            final AlertDialog dialog = builder.create();
            Window dialogWindow = dialog.getWindow();
            dialog.setView(v);
            dialogWindow.setGravity(Gravity.BOTTOM);
            // The keyboard is requested only once the dialog is shown, when the EditText is
            // attached to a window.
            dialog.setOnShowListener(dialogInterface -> {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
            });

            btnRelease.setOnClickListener(view1 -> {
                // Empty input shows a toast and leaves the dialog open. Text made only of spaces
                // is not empty and passes this check.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show("请输入内容");
                    return;
                }
                // The dialog is dismissed right after the request is sent, not when it finishes,
                // so a failure is reported only by the toast.
                addDisposable(PostsRepository.posReply(mPid,etContent.getText().toString(),mComment.getId())
                    .subscribe(comment -> {
                        // count is fixed at 1, so the placeholder removal below always runs.
                        // Paging goes on from the pages already shown.
                        int count = 1;
                        // drop the empty-list placeholder item
                        if (count == 1) {
                            // Scans for rows of type 3, the placeholder getComment inserts when
                            // the first page comes back empty.
                            for (int i = 0; i < mAdapter.getData().size(); i++) {
                                if (mAdapter.getData().get(i).getItemType() == 3) {
                                    mAdapter.remove(i);
                                }
                            }
                        }

                        // The new reply gets type 1 like the loaded replies and goes in at data
                        // index 0, just under the header, so it shows first.
                        mRecyclerView.smoothScrollToPosition(1);
                        comment.setItemType(1);
                        mAdapter.addData(0,comment);

                        // The parent's reply count goes up by one and is broadcast so list screens
                        // can show the new total.
                        mComment.setReply_count(mComment.getReply_count()+1);
                        RxBus.post(new UpdateCommentEvent(mComment));
                    }, throwable -> {
                        LogHelper.e("error",throwable);
                        ToastUtils.show(throwable.getMessage());
                    }));
                dialog.dismiss();
            });
            dialog.show();

            // Width and height are set after show(), once the dialog window exists, making the
            // dialog span the screen width. The zero padding on the next line applies to this
            // activity's own window, not the dialog's.
            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.onWindowAttributesChanged(lp);

            // Scrolls toward the first reply row while the dialog opens.
            mRecyclerView.smoothScrollToPosition(1);
        });
    }

    /**
     * Each call sets the load-more listener again. A load-more adds one to mPage and calls this
     * method, so the fetch below always asks for the current mPage.
     */
    public void getComment() {
        mAdapter.setOnLoadMoreListener(() -> {
            mPage++;
            getComment();
        }, mRecyclerView);

        addDisposable(PostsRepository.getReplies(mPid,mComment.getId(),mPage)
            .flatMap(commentCount -> {

                // mCountAll holds the server's total. The title shows it only when positive; for
                // example, 12 gives the title with "（12）" appended.
                mCountAll = commentCount.getCount();
                if (mCountAll > 0) {
                    setToolbar("评论详情（" + mCountAll + "）");
                }

                return Observable.just(commentCount.getComments());
            })
            .subscribe(comments -> {

                // Every loaded reply is marked type 1.
                for (int i = 0; i < comments.size(); i++) {
                    comments.get(i).setItemType(1);
                }

                // Only an empty first page gets the type 3 placeholder row, at index 0.
                if (mPage == 1 && comments.size() ==0) {
                    Comment comment = new Comment();
                    comment.setItemType(3);
                    comments.add(0, comment);
                }

                mAdapter.addData(comments);
                // A page of fewer than 10 replies is treated as the last. If the placeholder is
                // present, load-more is switched off rather than showing the end footer. For
                // example, page 2 with 7 replies calls loadMoreEnd, while 10 replies allow another
                // page.
                if (comments.size() < 10) {
                    boolean isAddEmptyView = false;
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (mAdapter.getData().get(i).getItemType() == 3) {
                            isAddEmptyView = true;
                        }
                    }
                    if (!isAddEmptyView) {
                        mAdapter.loadMoreEnd();
                    }else{
                        mAdapter.setEnableLoadMore(false);
                    }
                } else {
                    mAdapter.loadMoreComplete();
                }
            }, throwable -> {
                // A failed later page rolls mPage back so the next load-more asks for the same
                // page again. A failure on page 1 only shows a toast.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }

                ToastUtils.show(throwable);
                LogHelper.e("error",throwable);
            }));
    }
}
