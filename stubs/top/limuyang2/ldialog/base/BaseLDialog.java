/* Stand-in for the LDialog library (top.limuyang2.ldialog), support-library version: a DialogFragment
   configured by chained setters; subclasses supply the content view. */
package top.limuyang2.ldialog.base;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("unchecked")
public abstract class BaseLDialog<T extends BaseLDialog<T>> extends DialogFragment {
    protected FragmentManager fragmentManager;
    private String tag = "LDialog";
    private int gravity = Gravity.CENTER;
    private float widthScale;
    private boolean keepWidthScale;
    private int animStyle;
    private boolean cancelableOutside = true;
    private OnDialogDismissListener dismissListener;
    protected ViewHandlerListener viewHandlerListener;
    /** Set when the system recreated this fragment without its (unsaved) configuration. */
    private boolean unconfigured;

    /** Builds the dialog's content view. */
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    public T setTag(String tag) {
        this.tag = tag;
        return (T) this;
    }

    public T setGravity(int gravity) {
        this.gravity = gravity;
        return (T) this;
    }

    /** Dialog width as a fraction of the screen width; 0 or less wraps the content. */
    public T setWidthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** When false, the width in landscape is scaled from the screen's shorter side. */
    public T setKeepWidthScale(boolean keepWidthScale) {
        this.keepWidthScale = keepWidthScale;
        return (T) this;
    }

    public T setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return (T) this;
    }

    /** Back key and outside touches. */
    public T setCancelableAll(boolean cancelable) {
        setCancelable(cancelable);
        cancelableOutside = cancelable;
        return (T) this;
    }

    public T setCancelableOutside(boolean cancelableOutside) {
        this.cancelableOutside = cancelableOutside;
        return (T) this;
    }

    public T setDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
        return (T) this;
    }

    public T show() {
        if (!isAdded()) {
            show(fragmentManager, tag);
        }
        return (T) this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null && fragmentManager == null) {
            unconfigured = true;
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return unconfigured ? null : createContentView(inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewHandlerListener != null) {
            viewHandlerListener.convertView(new ViewHolder(view), this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(cancelableOutside);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        if (widthScale > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int base = metrics.widthPixels;
            if (!keepWidthScale && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                base = Math.min(metrics.widthPixels, metrics.heightPixels);
            }
            params.width = (int) (base * widthScale);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (animStyle != 0) {
            params.windowAnimations = animStyle;
        }
        window.setAttributes(params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
