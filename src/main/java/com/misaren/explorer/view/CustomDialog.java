/*
 * Builds a Dialog from an inflated layout through a fluent Builder. view(int) inflates the layout
 * at once, so findView and addViewOnclick can reach its children before build(). build() then
 * hands that same view, the theme and the outside-touch flag to the private constructor.
 */
package com.misaren.explorer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A Dialog showing an inflated layout. The Builder inflates the layout as soon as view(int) is called,
 * so findView / addViewOnclick work before and after build().
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Builder builder) {
        super(builder.context, builder.style);
        setContentView(builder.view);
        setCanceledOnTouchOutside(builder.cancelTouchout);
    }

    public static class Builder {
        private final Context context;
        private int style;
        private View view;
        private boolean cancelTouchout = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must be called before findView, addViewOnclick or build, which all use this view.
         * Inflating with a null parent drops the root element's layout attributes from the XML.
         */
        public Builder view(int layoutRes) {
            view = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /**
         * Left at 0, the Dialog constructor falls back to the default dialog theme.
         */
        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder cancelTouchout(boolean cancel) {
            this.cancelTouchout = cancel;
            return this;
        }

        public View findView(int id) {
            return view.findViewById(id);
        }

        public Builder addViewOnclick(View.OnClickListener listener, int id) {
            findView(id).setOnClickListener(listener);
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
