/* Stand-in for the LDialog library (top.limuyang2.ldialog), support-library version: a dialog whose
   content is inflated from a layout resource and bound by a ViewHandlerListener. */
package top.limuyang2.ldialog;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import top.limuyang2.ldialog.base.BaseLDialog;
import top.limuyang2.ldialog.base.ViewHandlerListener;

public class LDialog extends BaseLDialog<LDialog> {
    private int layoutRes;

    public static LDialog init(FragmentManager fragmentManager) {
        LDialog dialog = new LDialog();
        dialog.fragmentManager = fragmentManager;
        return dialog;
    }

    public LDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public LDialog setViewHandlerListener(ViewHandlerListener listener) {
        this.viewHandlerListener = listener;
        return this;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(layoutRes, container, false);
    }
}
