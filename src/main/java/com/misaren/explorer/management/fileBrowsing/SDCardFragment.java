/*
 * Shows the entries of one folder in a RecyclerView, opens folders or files on tap, and keeps a
 * set of selected entries for multi-select actions. mCurrentDir drives everything: openDir changes
 * it, refreshAdapter lists it into mFiles, and the adapter reads mFiles, mSelected and mLongClick
 * on each bind. Events from RxBus refresh the list, clear the selection or leave selection mode,
 * always on the main thread. The adapter may put a ".." row before the files, so list positions
 * are shifted by one while that row is shown.
 */
package com.misaren.explorer.management.fileBrowsing;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaren.explorer.R;
import com.misaren.explorer.fragment.base.BaseFragment;
import com.misaren.explorer.management.fileBrowsing.event.CleanActionModeEvent;
import com.misaren.explorer.management.fileBrowsing.event.CleanChoiceEvent;
import com.misaren.explorer.management.fileBrowsing.event.RefreshEvent;
import com.misaren.explorer.utils.FileUtils;
import com.misaren.explorer.utils.OpenFileUtil;
import com.misaren.explorer.utils.RxBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Lists one folder (folders first, then files, by name). A tap opens a folder or the file;
 * a ".." row at the top goes up one level while below the start folder. A long click starts
 * selecting entries.
 */
public class SDCardFragment extends BaseFragment implements CommonContact.View {

    private static final String ARG_PATH = "path";
    /**
     * ARGB colour with alpha 0x33, drawn behind selected rows; unselected rows get a transparent
     * background.
     */
    private static final int SELECTED_COLOR = 0x3340A9FF;

    /**
     * Folder given at creation; the up row is hidden here, so navigation never goes above it.
     */
    private File mStartDir;
    private File mCurrentDir;
    private final List<File> mFiles = new ArrayList<>();
    /**
     * File equality is by path, so an entry stays selected across a re-list as long as its path is
     * still listed.
     */
    private final Set<File> mSelected = new HashSet<>();
    private boolean mLongClick;

    private TextView mTvPath;
    private final FileAdapter mAdapter = new FileAdapter();
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /** path may be null: the external storage root is shown then. */
    public static SDCardFragment newInstance(String path) {
        SDCardFragment fragment = new SDCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle and a null path both fall back to the external storage root.
        String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
        mStartDir = path == null ? Environment.getExternalStorageDirectory() : new File(path);
        mCurrentDir = mStartDir;
        // Each subscription is handed to addDisposable rather than kept here; observeOn moves the
        // handlers to the main thread because they touch the adapter.
        addDisposable(RxBus.register(RefreshEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> refreshAdapter()));
        addDisposable(RxBus.register(CleanChoiceEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> clearSelect()));
        addDisposable(RxBus.register(CleanActionModeEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> setLongClick(false)));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdcard, container, false);
        mTvPath = view.findViewById(R.id.tv_path);
        RecyclerView rv = view.findViewById(R.id.rv_files);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter);
        // The first fill of the list happens here, after mTvPath exists, so the path label is set
        // too.
        refreshAdapter();
        return view;
    }

    /**
     * True when the current folder is below the start folder and has a parent; e.g. start /sdcard
     * with current /sdcard/Music shows an up row, but current /sdcard shows none.
     */
    private boolean hasUpRow() {
        return !mCurrentDir.equals(mStartDir) && mCurrentDir.getParentFile() != null;
    }

    /**
     * Leaving selection mode also clears the selection, so entries selected in the old folder
     * don't carry over.
     */
    private void openDir(File dir) {
        mCurrentDir = dir;
        setLongClick(false);
        refreshAdapter();
    }

    /** Reads the current folder again and redraws the list. */
    @Override
    public void refreshAdapter() {
        mFiles.clear();
        // listFiles returns null when the folder can't be read or isn't a folder; the list then
        // stays empty.
        File[] files = mCurrentDir.listFiles();
        if (files != null) {
            // Folders sort before files, then names compare ignoring case: [b.txt, Music/, a.jpg,
            // docs/] becomes [docs/, Music/, a.jpg, b.txt].
            Arrays.sort(files, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            });
            mFiles.addAll(Arrays.asList(files));
        }
        // Drops selections whose files are no longer listed, for example after a deletion.
        mSelected.retainAll(mFiles);
        // mTvPath is null until onCreateView, and an event can trigger a refresh before the view
        // exists.
        if (mTvPath != null) {
            mTvPath.setText(mCurrentDir.getAbsolutePath());
        }
        mAdapter.notifyDataSetChanged();
        // The message appears only when listing failed and the fragment has a view.
        if (files == null && getView() != null) {
            showSnackBar("无法读取该文件夹");
        }
    }

    /** Turns selection mode on or off; off clears the selection. */
    @Override
    public void setLongClick(boolean isLongClick) {
        mLongClick = isLongClick;
        if (!isLongClick) {
            clearSelect();
        }
    }

    @Override
    public void clearSelect() {
        mSelected.clear();
        mAdapter.notifyDataSetChanged();
    }

    /** Selects every entry, or clears the selection when all are selected already. */
    @Override
    public void allChoiceClick() {
        // The non-empty check keeps an empty folder from counting as all selected; clearing leaves
        // selection mode as it is.
        if (!mFiles.isEmpty() && mSelected.size() == mFiles.size()) {
            mSelected.clear();
        } else {
            mLongClick = true;
            mSelected.addAll(mFiles);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSnackBar(String msg) {
        View view = getView();
        if (view != null) {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void onEntryClick(File file) {
        if (mLongClick) {
            // remove returns false when the entry wasn't selected, so it is added instead;
            // deselecting the last entry turns selection mode off.
            if (!mSelected.remove(file)) {
                mSelected.add(file);
            } else if (mSelected.isEmpty()) {
                mLongClick = false;
            }
            mAdapter.notifyDataSetChanged();
        } else if (file.isDirectory()) {
            openDir(file);
        } else {
            OpenFileUtil.INSTANCE.openFile(requireContext(), file.getAbsolutePath());
        }
    }

    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {

        @NonNull
        @Override
        public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileHolder holder, int position) {
            // Row 0 is the up row; its background and both listeners are reset because the holder
            // may be recycled from a file row.
            if (hasUpRow() && position == 0) {
                holder.ivIcon.setImageResource(R.drawable.ic_folder);
                holder.tvName.setText("..");
                holder.tvInfo.setText("上一级");
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.itemView.setOnClickListener(v -> openDir(mCurrentDir.getParentFile()));
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            // Skips past the up row: with it shown, position 3 reads mFiles[2].
            File file = mFiles.get(hasUpRow() ? position - 1 : position);
            String date = mDateFormat.format(new Date(file.lastModified()));
            if (file.isDirectory()) {
                holder.ivIcon.setImageResource(R.drawable.ic_folder);
                holder.tvInfo.setText(date);
            } else {
                holder.ivIcon.setImageDrawable(FileUtils.fileIcon(holder.itemView.getContext(),
                        FileUtils.fileSuffix(file.getName())));
                holder.tvInfo.setText(Formatter.formatFileSize(holder.itemView.getContext(), file.length()) + "  " + date);
            }
            holder.tvName.setText(file.getName());
            // Background and listeners are set on every bind because a recycled holder keeps the
            // previous file's values.
            holder.itemView.setBackgroundColor(mSelected.contains(file) ? SELECTED_COLOR : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(v -> onEntryClick(file));
            // Returning true consumes the long press, so the plain click handler does not fire as
            // well.
            holder.itemView.setOnLongClickListener(v -> {
                mLongClick = true;
                mSelected.add(file);
                notifyDataSetChanged();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            // One extra row for ".." when hasUpRow holds; for example, 5 entries give 6 rows.
            return mFiles.size() + (hasUpRow() ? 1 : 0);
        }
    }

    private static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;
        final TextView tvInfo;

        FileHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
        }
    }
}
