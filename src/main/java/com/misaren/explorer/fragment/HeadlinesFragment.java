/*
 * Hosts a tab strip and ViewPager with one PostListFragment per selected channel; both channel
 * lists are kept as JSON in preferences and seeded from string arrays when either is missing. The
 * category icon opens ChannelDialogFragment, whose callbacks edit mSelectedDatas, mUnSelectedDatas
 * and mFragments in place and set isChange. When the dialog closes with isChange set, both lists
 * are saved and the pager is rebuilt from mSelectedDatas. onCreateView may also show a red-bag
 * dialog fetched through PostsRepository.
 */
package com.misaren.explorer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.adapter.MainPagerFtAdapter;
import com.misaren.explorer.data.bean.user.Channe;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.fragment.base.BaseFragment;
import com.misaren.explorer.listener.OnChannelListener;
import com.misaren.explorer.utils.PreferencesHelper;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.CustomDialog;
import com.misaren.explorer.view.colortrackview.ColorTrackTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesFragment extends BaseFragment implements OnChannelListener, View.OnClickListener {

    private ColorTrackTabLayout mTab;
    private ImageView mIconCategory;
    private ViewPager mViewPager;
    private List<PostListFragment> mFragments;
    private MainPagerFtAdapter mainPagerAdapter;
    private List<Channe> mSelectedDatas = new ArrayList<>();
    private List<Channe> mUnSelectedDatas = new ArrayList<>();
    private Gson mGson = new Gson();

    /**
     * Preference keys holding the selected and unselected channel lists as JSON arrays.
     */
    private String TITLE_SELECTED = "explore_title_selected";
    private String TITLE_UNSELECTED = "explore_title_unselected";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =   inflater.inflate(R.layout.fragment_headlines, container, false);
        mTab = rootView.findViewById(R.id.tab);
        mIconCategory = rootView.findViewById(R.id.icon_category);
        mViewPager = rootView.findViewById(R.id.vp);
        mIconCategory.setOnClickListener(this);
        // Order matters: the lists load before setFragment builds pages from mSelectedDatas, and
        // mFragments exists before setFragment fills it.
        getTitleData();
        mFragments = new ArrayList<>();
        setFragment();
        // The red bag pops up until it has been opened or closed once.
        if (StorageHelper.isFirstOpenDialog()) onRedBag();
        return rootView;
    }

    /**
     * 更新红包
     */
    private void onRedBag() {
        // Fetched on the io scheduler and handled on the main thread, where the dialog is built;
        // nothing is shown when the response has no image.
        addDisposable(PostsRepository.redBag().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bag -> {
                    if (!TextUtils.isEmpty(bag.getImage())) {
                        try {
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.view(R.layout.dialog_main_redbag);
                            builder.style(R.style.Dialog);
                            CustomDialog dialog = builder.build();

                            // Both buttons call saveOpenDialog before dismissing, so either tap
                            // counts as handling the red bag; the image tap also opens the bag's
                            // url in TomatoWebViewActivity.
                            builder.addViewOnclick(v -> {
                                StorageHelper.saveOpenDialog();
                                dialog.dismiss();
                                TomatoWebViewActivity.start(getActivity(), bag.getUrl());
                            }, R.id.iv_redbag);

                            builder.addViewOnclick(v -> {
                                StorageHelper.saveOpenDialog();
                                dialog.dismiss();
                            }, R.id.ib_shut_down);

                            ImageView imageView = (ImageView) builder.findView(R.id.iv_redbag);
                            GlideUtils.loadImageView(getActivity(), bag.getImage(), imageView);

                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                            window.setAttributes(attributes);

                            dialog.show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }));
    }


    /**
     * 增加碎片
     */
    private void setFragment() {
        // Cleared rather than replaced, so each rebuild hands the adapter the same list object.
        if (null != mFragments) {
            mFragments.clear();
        }
        for (int i = 0; i < mSelectedDatas.size(); i++) {
            PostListFragment fragment = PostListFragment.newInstance(mSelectedDatas.get(i).getTitleCode());
            mFragments.add(fragment);
        }

        mainPagerAdapter = new MainPagerFtAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
        // Keeps up to 19 pages on each side of the current one alive instead of recreating them on
        // swipe.
        mViewPager.setOffscreenPageLimit(19);
        mViewPager.setAdapter(mainPagerAdapter);
        mTab.setTabPaddingLeftAndRight(Utils.dip2px(10), Utils.dip2px(10));
        mTab.setupWithViewPager(mViewPager);

    }

    private void getTitleData() {
        String selectedJson = PreferencesHelper.getInstance().getString(TITLE_SELECTED, "");
        String unSelectedJson = PreferencesHelper.getInstance().getString(TITLE_UNSELECTED, "");
        // A new view of this same fragment reads the lists afresh.
        mSelectedDatas.clear();
        mUnSelectedDatas.clear();
        // Defaults are used if either saved list is empty. Both lists are written back, so later
        // starts read them.
        if (TextUtils.isEmpty(selectedJson) || TextUtils.isEmpty(unSelectedJson)) {
            // Titles and codes are paired by index, so titles must have at least as many entries
            // as codes.
            String[] titles = getResources().getStringArray(R.array.headlines_main);
            String[] codes = getResources().getStringArray(R.array.headlines_main_code);
            for (int i = 0; i < codes.length; i++) {
                String title = titles[i];
                String code = codes[i];
                Channe channe = new Channe(title, code);
                mSelectedDatas.add(channe);
            }
            String json = mGson.toJson(mSelectedDatas);
            PreferencesHelper.getInstance().putString(TITLE_SELECTED, json);
            // The empty unselected list becomes the non-empty string "[]", so the next read takes
            // the else branch instead of resetting to defaults.
            PreferencesHelper.getInstance().putString(TITLE_UNSELECTED, mGson.toJson(mUnSelectedDatas));
        } else {

            List<Channe> selectedArrays = mGson.fromJson(selectedJson, new TypeToken<List<Channe>>() {
            }.getType());

            List<Channe> unSelectedArrays = mGson.fromJson(unSelectedJson, new TypeToken<List<Channe>>() {
            }.getType());

            mSelectedDatas.addAll(selectedArrays);
            mUnSelectedDatas.addAll(unSelectedArrays);
        }
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        // Positions arrive already minus the dialog's title row; data and fragments move together
        // so mFragments keeps the order of mSelectedDatas.
        isChange = true;
        //数据位置交换
        listMove(mSelectedDatas, starPos, endPos);
        //碎片更换
        listMove(mFragments, starPos, endPos);
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        // starPos indexes mUnSelectedDatas and endPos indexes mSelectedDatas; the new fragment is
        // appended to mFragments.
        isChange = true;
        //数据位置交换
        Channe channe = mUnSelectedDatas.remove(starPos);
        mSelectedDatas.add(endPos, channe);
        //碎片的移动
        mFragments.add(PostListFragment.newInstance(channe.getTitleCode()));
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        // starPos indexes mSelectedDatas and its fragment at the same index is dropped; endPos
        // places the channel in mUnSelectedDatas.
        isChange = true;
        Channe remove = mSelectedDatas.remove(starPos);
        mUnSelectedDatas.add(endPos, remove);
        //碎片的移动
        mFragments.remove(starPos);
    }
    /**
     * Set by each channel callback and cleared only after the dismiss listener saves, so closing
     * without edits skips saving and rebuilding.
     */
    private boolean isChange;

    /**
     * A raw List lets both the channel and fragment lists use it; moving 0 to 2 in [A, B, C]
     * removes A to give [B, C], then inserts it at 2, giving [B, C, A].
     */
    private void listMove(List list, int starPos, int endPos) {
        //交换位置
        Object item = list.get(starPos);
        list.remove(starPos);
        list.add(endPos, item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.icon_category){
            // The dialog gets the live lists, and its callbacks come back here as
            // OnChannelListener.
            ChannelDialogFragment dialog = ChannelDialogFragment.newInstance(mSelectedDatas, mUnSelectedDatas);
            dialog.setOnChannelListener(this);
            dialog.show(getChildFragmentManager(), "CHANNEL");
            // setFragment rebuilds mFragments from the saved mSelectedDatas, so the pager shows
            // the edited order only after dismissal.
            dialog.setOnDismissListener(dialog1 -> {
                //保存用户编辑的标题
                if (isChange){
                    String selectJson = mGson.toJson(mSelectedDatas);
                    String unSelectJson = mGson.toJson(mUnSelectedDatas);
                    PreferencesHelper.getInstance().putString(TITLE_SELECTED,selectJson);
                    PreferencesHelper.getInstance().putString(TITLE_UNSELECTED,unSelectJson);
                    setFragment();
                    isChange = false;
                }
            });
        }
    }
}
