package com.selmerix.modul.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;

import com.selmerix.tiptop.R;

/**
 * A spinner dialog shown while a request runs (layout dialog_loading). Built with
 * {@link Builder}; the caller shows and dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        // Whether the "加载中..." line shows under the spinner.
        private boolean isShowMessage = true;
        // Whether the back key closes the dialog.
        private boolean isCancelable = true;
        // Whether a touch outside the dialog closes it.
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * The default look: the spinner in a dark rounded box over a dimmed screen.
         */
        public LoadingDialog create() {
            LoadingDialog dialog = build(android.R.style.Theme_Dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            GradientDrawable box = new GradientDrawable();
            box.setColor(0xCC000000);
            box.setCornerRadius(MeasureUtils.dip2px(context, 8));
            dialog.findViewById(R.id.loadingDialogLL).setBackground(box);
            return dialog;
        }

        /**
         * The look is left to themeResId (window background, dimming); the spinner has no box of
         * its own.
         */
        public LoadingDialog create(int themeResId) {
            return build(themeResId);
        }

        private LoadingDialog build(int themeResId) {
            LoadingDialog dialog = new LoadingDialog(context, themeResId);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.findViewById(R.id.loadingDialogTv).setVisibility(isShowMessage ? View.VISIBLE : View.GONE);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelOutside);
            return dialog;
        }
    }
}
