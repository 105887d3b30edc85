/*
 * Pairs a file-browsing view with a presenter that reacts to a tapped entry's name and file type.
 * The view redraws its list, toggles selection mode and shows snackbar messages.
 */
package com.misaren.explorer.management.fileBrowsing;

import com.misaren.explorer.cleaner.base.BasePresenter;
import com.misaren.explorer.cleaner.base.BaseView;

public interface CommonContact {
    public interface View extends BaseView {
        public void refreshAdapter();//刷新

        void setLongClick(boolean isLongClick);

        void clearSelect();//清楚选择

        void allChoiceClick();

        void showSnackBar(String msg);
    }

    interface Presenter extends BasePresenter<View> {

        void onItemClick(String name, String fileType);
    }
}
