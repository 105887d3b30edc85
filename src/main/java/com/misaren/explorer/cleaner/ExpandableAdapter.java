/*
 * Lists cleaner scan results as collapsible groups of junk files. Each group header shows a state
 * indicator, and each child row shows a file with an icon chosen from its name and a selection
 * checkbox. mGroups holds the data together with each group's expand and selection flags, and
 * getChildrenCount returns zero for collapsed groups, which is how collapsing hides rows in the
 * grouped base adapter. Header and child checkboxes keep the group and child flags in step and
 * report changes to one optional listener. expandGroup and collapseGroup change the flag first,
 * then notify with either animated range updates or a full refresh.
 */
package com.misaren.explorer.cleaner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaren.explorer.R;
import com.misaren.explorer.cleaner.base.BaseViewHolder;
import com.misaren.explorer.cleaner.bean.ExpandableGroupEntity;
import com.misaren.explorer.cleaner.bean.JunkInfo;
import com.misaren.explorer.cleaner.bean.entity.ApkDetial;
import com.misaren.explorer.utils.FileUtil;
import com.misaren.explorer.utils.app.AppUtils;

import java.util.ArrayList;

public class ExpandableAdapter extends GroupedRecyclerViewAdapter {
    /**
     * The group list is held by reference, and getDatas returns that same list. It may be null
     * until setDatas is called or a group is added.
     */
    private ArrayList<ExpandableGroupEntity> mGroups;


    public ArrayList<ExpandableGroupEntity> getDatas() {
        return mGroups;
    }

    public ExpandableAdapter(Context context, ArrayList<ExpandableGroupEntity> mGroups) {
        super(context);
        this.mGroups = mGroups;
    }

    /**
     * Stores the given list itself rather than a copy, then refreshes every row.
     */
    public void setDatas(ArrayList<ExpandableGroupEntity> groups) {
        this.mGroups = groups;
        notifyDataChanged();
    }

    /**
     * Creates the list on first use. groupIndex must lie between 0 and the current size, as for
     * ArrayList.add, or the insert throws.
     */
    public void addGroupData(int groupIndex, ExpandableGroupEntity expandableGroup) {
        if (mGroups == null) {
            mGroups = new ArrayList<>();
        }
        mGroups.add(groupIndex, expandableGroup);
        notifyGroupInserted(groupIndex);
    }

    public void addChildData(int groupIndex, JunkInfo child) {
        // Out-of-range indexes and an empty or null list are ignored without any notification.
        if (null == mGroups || mGroups.isEmpty() || mGroups.size() <= groupIndex) {
            return;
        }
        ExpandableGroupEntity expandableGroup = mGroups.get(groupIndex);
        if (expandableGroup != null) {
            expandableGroup.getChildren().add(child);
        }
        // The index is taken after the add, so it points at the new last child. For an expanded
        // group that had 3 children, this notifies index 3.
        notifyChildInserted(groupIndex, getChildrenCount(groupIndex) - 1);
    }


    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A collapsed group reports no children even when its list is non-empty, and a null child
        // list counts as zero.
        return isExpand(groupPosition) ? (mGroups.get(groupPosition).getChildren() == null ? 0 : mGroups.get(groupPosition).getChildren().size()) : 0;
    }

    /**
     * Every group has a header and no group has a footer, which is why getFooterLayout can return
     * 0.
     */
    @Override
    public boolean hasHeader(int viewType) {
        return true;
    }

    @Override
    public boolean hasFooter(int viewType) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.adapter_expandable_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.adapter_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {
        final ExpandableGroupEntity entity = mGroups.get(groupPosition);
        holder.setText(R.id.tv_expandable_header, entity.getHeader());
        ImageView ivExpandableState = holder.getView(R.id.iv_state);

        CheckBox cbTitle = holder.getView(R.id.cb_title);

        ProgressBar pb = holder.getView(R.id.pb);

        ImageView ivSure = holder.getView(R.id.iv_sure);

        ImageView ivWarming = holder.getView(R.id.iv_warming);

        TextView tvRightTip = holder.getView(R.id.tv_right_tip);

        RelativeLayout rlRight = holder.getView(R.id.rl_right);

        // right-side indicator depends on the group's state
        int state = entity.getState();
        // State 0 shows a progress spinner, 1 a confirmation mark, 2 a warning mark, and 3 the
        // checkbox together with the group's right-side tip. Case 3 does not set rlRight, and any
        // other state sets no view at all, so those views keep the visibility the recycled holder
        // last had.
        switch (state) {
            case 0:
                rlRight.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
                cbTitle.setVisibility(View.GONE);
                ivSure.setVisibility(View.GONE);
                tvRightTip.setVisibility(View.GONE);
                ivWarming.setVisibility(View.GONE);
                break;
            case 1:
                rlRight.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                cbTitle.setVisibility(View.GONE);
                ivSure.setVisibility(View.VISIBLE);
                tvRightTip.setVisibility(View.GONE);
                ivWarming.setVisibility(View.GONE);
                break;
            case 2:
                rlRight.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                cbTitle.setVisibility(View.GONE);
                ivSure.setVisibility(View.GONE);
                tvRightTip.setVisibility(View.GONE);
                ivWarming.setVisibility(View.VISIBLE);
                break;


            case 3:
                pb.setVisibility(View.GONE);
                cbTitle.setVisibility(View.VISIBLE);
                ivSure.setVisibility(View.GONE);
                ivWarming.setVisibility(View.GONE);
                tvRightTip.setText(entity.getRight_tip());
                tvRightTip.setVisibility(View.VISIBLE);
                break;

        }
        // The arrow is hidden with INVISIBLE rather than GONE, so the header keeps its layout.
        // Groups that have children rotate it 90 degrees when expanded and 0 when collapsed.
        if (entity.getChildren() == null || entity.getChildren().size() == 0) {
            ivExpandableState.setVisibility(View.INVISIBLE);

        } else {
            ivExpandableState.setVisibility(View.VISIBLE);

            if (entity.isExpand()) {
                ivExpandableState.setRotation(90);
            } else {
                ivExpandableState.setRotation(0);
            }

        }

        // The listener is replaced before the setChecked below, so a recycled checkbox's old
        // listener, bound to another group, cannot react to this bind. setChecked may still fire
        // this new listener if the recycled state differs; it then reports the group's own value,
        // which changes nothing.
        cbTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a registered listener, a header toggle changes nothing in the model.
                // With one, a toggle away from the group flag copies the new flag to every child
                // before the callback, which receives null as the child position.
                if (mOnItmeCheckBoxChangerListener != null && isChecked != entity.isSelcet()) {
                    entity.setSelcet(isChecked);
                    for (JunkInfo child : entity.getChildren()) {
                        child.isCheck(isChecked);
                    }
                    mOnItmeCheckBoxChangerListener.onSelectChange(isChecked, groupPosition, null);
                }
            }
        });
        // Children keep their own flags; only a header toggle sets them all.
        cbTitle.setChecked(entity.isSelcet());
    }

    /**
     * The only receiver of selection changes. When it is null, header toggles change no flags,
     * while child toggles still update the child's own flag.
     */
    private OnItmeCheckBoxChangerListener mOnItmeCheckBoxChangerListener;

    public void setmOnItmeCheckBoxChangerListener(OnItmeCheckBoxChangerListener onItmeCheckBoxChangerListener) {
        this.mOnItmeCheckBoxChangerListener = onItmeCheckBoxChangerListener;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, final int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {
        // childPosition indexes the full child list. It matches the visible index because a
        // collapsed group reports no children and so gets no child binds.
        final ExpandableGroupEntity expandableGroupEntity = mGroups.get(groupPosition);
        final JunkInfo junkInfo = expandableGroupEntity.getChildren().get(childPosition);
        // A null child skips the whole bind, so the recycled views keep their previous content and
        // listeners.
        if (null != junkInfo) {
            final String mPath = junkInfo.getPath();
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            // A tap on the row opens the file at the path captured during this bind.
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtil.openFile(mContext, mPath);
                }
            });
            String name = junkInfo.getName();
            // An empty name clears the label but leaves the icon as the holder last had it.
            if (TextUtils.isEmpty(name)) {
                holder.setText(R.id.tv_child, "");
            } else {
                // The icon is chosen by file-name suffix, tested in this order and
                // case-sensitively. For example, "a.PNG" matches no branch and gets the generic
                // file icon.
                if (name.endsWith(".log")) {
                    holder.setImageResource(R.id.iv_logo, R.mipmap.file_word);
                } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                    holder.setImageResource(R.id.iv_logo, R.mipmap.file_file);
                } else if (name.endsWith(".mp3") || name.endsWith(".flac")) {
                    holder.setImageResource(R.id.iv_logo, R.mipmap.file_music);
                } else if (name.endsWith(".zip") || name.endsWith(".rar")) {
                    holder.setImageResource(R.id.iv_logo, R.mipmap.file_zip);
                } else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg")) {
                    holder.setImageResource(R.id.iv_logo, R.mipmap.file_image);

                } else if (name.endsWith(".pdf") || name.endsWith(".ldwf")) {
                    holder.setImageResource(R.id.iv_logo, R.drawable.type_pdf);
                } else if (name.endsWith(".apk")) {
                    // The package's own icon is read through AppUtils.apkInfo. If it returns
                    // nothing, the icon view is not set and keeps its previous image.
                    ApkDetial item = AppUtils.apkInfo(mPath, mContext);
                    if (item != null) {
                        Drawable icon = item.getIcon();
                        if (icon != null) {
                            holder.setImageDrawable(R.id.iv_logo, icon);
                        }
                    }
                } else if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".3gpp") || name.endsWith(".mov") || name.endsWith(".flv") || name.endsWith(".avi") || name.endsWith(".m4v") || name.endsWith(".mpg") || name.endsWith(".mkv")) {

                    // Video files use a frame from the file as the thumbnail. If setDataSource
                    // throws, the error is only printed and the frame is still requested.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(mPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.setImageBitmap(R.id.iv_logo, retriever.getFrameAtTime());
                } else {
                    holder.setImageResource(R.id.iv_logo, R.mipmap.file_file);
                }
                holder.setText(R.id.tv_child, name);
            }


            final CheckBox cb_child = holder.getView(R.id.cb_child);
            // The listener is replaced before setChecked below, so the bind itself can trigger it
            // when the recycled checkbox's state differs. It then only writes back the child's own
            // value.
            cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The child is looked up again through the group and position rather than
                    // through junkInfo.
                    expandableGroupEntity.getChildren().get(childPosition).isCheck(isChecked);
                    if (mOnItmeCheckBoxChangerListener != null) {
                        // The group flag follows its children: all unchecked clears it, all
                        // checked sets it, and a mix leaves it unchanged. For example, with a
                        // selected group of three children, unchecking one matches neither test,
                        // so the group stays selected.
                        if (checkStateUnSelect(expandableGroupEntity)) {
                            expandableGroupEntity.setSelcet(false);
                        }
                        if (checkStateSelect(expandableGroupEntity)) {
                            expandableGroupEntity.setSelcet(true);
                        }
                        mOnItmeCheckBoxChangerListener.onSelectChange(isChecked, groupPosition, childPosition);
                    }


                }
            });
            cb_child.setChecked(junkInfo.isCheck());
        }


    }

    /**
     * Returns false at the first unchecked child. An empty list counts as all checked.
     */
    private boolean checkStateSelect(ExpandableGroupEntity expandableGroupEntity) {
        for (JunkInfo bean : expandableGroupEntity.getChildren()) {
            if (!bean.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first checked child. An empty list also returns true, so for an empty
     * group both checks hold.
     */
    private boolean checkStateUnSelect(ExpandableGroupEntity expandableGroupEntity) {
        for (JunkInfo bean : expandableGroupEntity.getChildren()) {
            if (bean.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * groupPosition must be in range, and mGroups must be non-null.
     */
    public boolean isExpand(int groupPosition) {
        return mGroups.get(groupPosition).isExpand();
    }

    public void expandGroup(int groupPosition) {
        expandGroup(groupPosition, true);
    }

    /**
     * The flag is set before notifying, so getChildrenCount already counts the children when the
     * insert is reported. The animated path inserts the child range and rebinds the header to turn
     * its arrow; the other path refreshes everything.
     */
    public void expandGroup(int groupPosition, boolean animate) {
        mGroups.get(groupPosition).setExpand(true);
        if (animate) {
            notifyChildrenInserted(groupPosition);
            notifyGroupChanged(groupPosition);

        } else {
            notifyDataChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        collapseGroup(groupPosition, true);
    }

    /**
     * Mirrors expandGroup: the flag is cleared first, then either the child range is removed and
     * the header rebound, or everything is refreshed.
     */
    public void collapseGroup(int groupPosition, boolean animate) {
        mGroups.get(groupPosition).setExpand(false);
        if (animate) {
            notifyChildrenRemoved(groupPosition);
            notifyGroupChanged(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * poistion is the group index, and childPositon is the child index, or null when a group
     * header caused the change.
     */
    public interface OnItmeCheckBoxChangerListener {
        void onSelectChange(boolean isSelect, int poistion, Integer childPositon);
    }
}
