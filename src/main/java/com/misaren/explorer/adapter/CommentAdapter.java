/*
 * Binds each row of a post's comment list or reply list and connects its like and reply actions to
 * PostsRepository. Results go either into this adapter's own data or onto RxBus as an
 * UpdateCommentEvent. In the reply list, likes and new replies change the local list, and a new
 * reply also raises the parent comment's reply count. In the top-level list, a tap opens
 * CommentActivity and a like posts the changed comment on the bus. Every network subscription is
 * added to the caller's CompositeDisposable, so disposing that container cancels pending requests.
 */
package com.misaren.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.post.CommentActivity;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.UpdateCommentEvent;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Binds the comment list rows by item type: 1 is a comment, 2 is an express ad and 3 is the empty
 * placeholder. The same adapter serves both the top-level comment list and the reply list,
 * switched by isReply.
 */
public class CommentAdapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {

    /**
     * Post id sent with every repository call and passed to CommentActivity; it is set once in the
     * constructor.
     */
    private int pid;
    private boolean isReply; //是否是回复
    /**
     * Supplied by the owner; every like and reply subscription made here is added to it, so its
     * lifetime follows whoever clears or disposes it.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Parent comment of the reply list; it is used only in the isReply path, where each posted
     * reply raises its reply count by one and broadcasts it.
     */
    private final Comment mMainComment;

    public CommentAdapter(List<Comment> data, Comment mMainComment, int pid, CompositeDisposable compositeDisposable, boolean isReply) {
        super(data);
        this.mMainComment = mMainComment;
        this.compositeDisposable = compositeDisposable;
        this.pid = pid;
        this.isReply = isReply;
        // 1: comment, 2: express ad, 3: empty view
        addItemType(1, R.layout.item_comment);
        addItemType(2, R.layout.item_express_ad_comment);
        addItemType(3, R.layout.subscribe_list_empty_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment data) {
        // Holders are recycled, so each path below sets every visibility and clickability it
        // touches rather than relying on defaults from an earlier row.
        if (helper.getItemViewType() == 1) {

            GlideUtils.cropCircleLoadImageView(mContext, data.getFrom_user_avatar(), helper.getView(R.id.ivAvatar));
            helper.setText(R.id.ss_user, data.getFrom_user_nickname())
                    .setText(R.id.tvLikeCount, data.getLikes() + "");
            helper.setText(R.id.tv_time, TimeUtils.fromToday(data.getCreate_time()));
            // The like icon is chosen per row; setBounds is required because setCompoundDrawables
            // draws nothing for a drawable without explicit bounds.
            if (data.isThumbs_up()) {
                Drawable drawable = helper.itemView.getContext().getResources().getDrawable(R.drawable.comment_like_icon_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) helper.getView(R.id.tvLikeCount)).setCompoundDrawables(drawable, null, null, null);

            } else {
                Drawable drawable = helper.itemView.getContext().getResources().getDrawable(R.drawable.comment_like_icon_night);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) helper.getView(R.id.tvLikeCount)).setCompoundDrawables(drawable, null, null, null);

            }

            // Reply type 1 is a reply addressed to another user: it hides the like count and reply
            // label and does not respond to taps on the row.
            if (data.getReply_type() == 1) {
                helper.getView(R.id.tvLikeCount).setVisibility(View.GONE);

                String str = "回复@" + data.getTo_user_nickname() + ":" + data.getContent();
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(helper.itemView.getContext().getResources().getColor(R.color.blue));
                String at = "回复@" + data.getTo_user_nickname().toString();
                // The span starts at 2 to skip the two-character prefix and ends at the length of
                // prefix plus "@" plus nickname. For a nickname "Li", at has length 5, so indexes
                // 2 to 4 ("@Li") turn blue and the content after the colon keeps its normal
                // colour.
                builder.setSpan(blueSpan, 2, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) helper.getView(R.id.content)).setText(builder);

                helper.getView(R.id.tv_reply).setVisibility(View.GONE);
                helper.itemView.setClickable(false);
            } else {
                // Clickability is restored here because a recycled holder may last have shown a
                // reply-type row that turned it off.
                helper.itemView.setClickable(true);
                ((TextView) helper.getView(R.id.content)).setText(data.getContent());

                helper.getView(R.id.tv_reply).setVisibility(View.VISIBLE);
                helper.getView(R.id.tvLikeCount).setVisibility(View.VISIBLE);

                // A count of zero or below shows the plain reply label instead of a number.
                if (data.getReply_count() > 0) {
                    helper.setText(R.id.tv_reply, data.getReply_count() + "条回复");
                } else {
                    helper.setText(R.id.tv_reply, "回复");
                }

                if (isReply) {
                    // In the reply list the like request also carries the comment_id, and the
                    // result is applied to this adapter's data instead of being posted on the bus.
                    helper.getView(R.id.tvLikeCount).setOnClickListener(v -> {
                        if (Utils.loginIfNeed(helper.itemView.getContext()))
                            return;
                        // On success the bound Comment is changed in place: liked flag set, type
                        // kept at 1 and likes raised by one.
                        Disposable disposable = PostsRepository.thumbUp(pid, data.getId(), data.getComment_id()).subscribe(result -> {
                            data.setThumbs_up(true);
                            data.setItemType(1);
                            data.setLikes(data.getLikes() + 1);
                            // Finds the row with the same id and hands the list back through
                            // setNewData so the adapter rebinds and shows the new count and
                            // pressed icon.
                            for (int i = 0; i < getData().size(); i++) {
                                if (getData().get(i).getId() == data.getId()) {
                                    List<Comment> comments = getData();
                                    data.setItemType(1);
                                    comments.set(i, data);
                                    setNewData(comments);
                                }
                            }
                        }, err -> {
                            ToastUtils.show(err.getMessage());
                            LogHelper.e("error", err);
                        });
                        compositeDisposable.add(disposable);

                    });

                    // Tapping a reply row opens an input dialog anchored to the bottom of the
                    // screen for replying to that reply.
                    helper.itemView.setOnClickListener(v -> {
                        if (Utils.loginIfNeed(helper.itemView.getContext()))
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(helper.itemView.getContext(), R.style.MyDialog);
                        View view = LayoutInflater.from(helper.itemView.getContext()).inflate(R.layout.dialog_comment, null);
                        EditText etContent = view.findViewById(R.id.et_content);
                        Button btnRelease = view.findViewById(R.id.btn_release);
                        final AlertDialog alertDialog = builder.create();
                        Window window = alertDialog.getWindow();
                        // The custom view is set on the already created dialog, before show()
                        // builds its content.
                        alertDialog.setView(view);
                        window.setGravity(Gravity.BOTTOM);
                        // The keyboard is requested from the show listener, once the dialog window
                        // is up and the edit text can take input.
                        alertDialog.setOnShowListener(dialog -> {
                            //打开软键盘
                            InputMethodManager imm = (InputMethodManager) helper.itemView.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
                        });
                        btnRelease.setOnClickListener(v1 -> {
                            // Blank input is rejected with a toast and the dialog stays open.
                            if (TextUtils.isEmpty(etContent.getText().toString())) {
                                ToastUtils.show("请输入内容");
                                return;
                            }
                            // Sends the text with this row's id and reply_id; the dialog is
                            // dismissed right after subscribing, not when the request completes.
                            Disposable disposable = PostsRepository.posReplyReply(pid, etContent.getText().toString(), data.getId(), data.getReply_id()).subscribe(comment -> {
                                // Removes any empty-placeholder row of type 3 so the new reply
                                // does not appear beside the empty view.
                                for (int i = 0; i < getData().size(); i++) {
                                    if (getData().get(i).getItemType() == 3) {
                                        remove(i);
                                    }
                                }
                                // The returned comment is marked type 1 and placed at the top of
                                // the list.
                                comment.setItemType(1);
                                addData(0, comment);
                                notifyDataSetChanged();
                                // The parent comment gains one reply and is posted on RxBus so any
                                // other list holding it can refresh its reply count.
                                mMainComment.setItemType(1);
                                mMainComment.setReply_count(mMainComment.getReply_count() + 1);
                                RxBus.post(new UpdateCommentEvent(mMainComment));
                            }, err -> {
                                LogHelper.e("error", err);
                                ToastUtils.show(err.getMessage());
                            });
                            compositeDisposable.add(disposable);
                            alertDialog.dismiss();
                        });
                        alertDialog.show();
                        // Width, height and padding are adjusted after show(), once the window
                        // exists, so the dialog fills the screen width with no side inset.
                        WindowManager.LayoutParams params = window.getAttributes();  //获取dialog布局属性
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        alertDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                        alertDialog.onWindowAttributesChanged(params);
                    });
                } else {

                    // In the top-level list, a tap opens that comment's reply screen after the
                    // login check.
                    helper.itemView.setOnClickListener(v -> {
                        if (Utils.loginIfNeed(helper.itemView.getContext()))
                            return;
                        CommentActivity.start(helper.itemView.getContext(), pid, data);
                    });

                    helper.getView(R.id.tvLikeCount).setOnClickListener(v -> {
                        if (Utils.loginIfNeed(helper.itemView.getContext()))
                            return;
                        // This like does not touch the adapter's list directly; the changed
                        // comment is only posted on RxBus as an UpdateCommentEvent.
                        Disposable disposable = PostsRepository.thumbUp(pid, data.getId()).subscribe(result -> {
                            data.setThumbs_up(true);
                            data.setItemType(1);
                            data.setLikes(data.getLikes() + 1);
                            RxBus.post(new UpdateCommentEvent(data));
                        }, err -> {
                            ToastUtils.show(err.getMessage());
                            LogHelper.e("error", err);
                        });
                        compositeDisposable.add(disposable);
                    });
                }

            }
        } else if (helper.getItemViewType() == 2) {
            // A fresh ad request is made every time an ad row is bound, and the loaded view is
            // placed in this row's container.
            ViewGroup nativeExpressContainer = helper.getView(R.id.express_ad_container);
            // The ad takes the full row width with a height of 320.
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, 320);
            NativeExpressAD nativeExpressAD = new NativeExpressAD(helper.itemView.getContext(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // An earlier close may have hidden the container, so it is made visible again
                    // before the new view is added.
                    if (nativeExpressContainer.getVisibility() != View.VISIBLE) {
                        nativeExpressContainer.setVisibility(View.VISIBLE);
                    }
                    // Any view from an earlier bind is cleared so the container holds one ad at a
                    // time.
                    if (nativeExpressContainer.getChildCount() > 0) {
                        nativeExpressContainer.removeAllViews();
                    }
                    // loadAD(1) asks for a single ad, so only the first view in the list is added
                    // and rendered.
                    NativeExpressADView view = list.get(0);
                    nativeExpressContainer.addView(view);
                    view.render();
                    // Each loaded ad is counted as a show under the same statistics key that the
                    // click handler uses.
                    StatisticsManagement.getInstance().updateShowCount(3);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    // Clicks are counted only for logged-in users.
                    if (!Utils.isLogin()) return;
                    StatisticsManagement.getInstance().updateClickCount(3);
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Closing removes the ad view and hides the container; the null and child
                    // checks make repeat closes harmless.
                    if (nativeExpressContainer != null && nativeExpressContainer.getChildCount() > 0) {
                        nativeExpressContainer.removeAllViews();
                        nativeExpressContainer.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                }

            });
            // Video ads play automatically only on Wi-Fi and start muted.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(true)
                    .build());
            nativeExpressAD.loadAD(1);
        } else if (helper.getItemViewType() == 3) {


        }
    }
}
