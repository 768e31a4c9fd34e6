package com.prilavio.dev.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.prilavio.dev.R;

/**
 * A modal loading dialog. Each caller gets its own, so the dialog belongs to the screen that
 * shows it.
 */
public class mProgressBar {

    private Dialog dialog;

    public static mProgressBar getInstance() {
        return new mProgressBar();
    }

    public void show(Context context) {
        // A second call while the dialog shows keeps the one dialog.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progress_dialog_ly);
        // A transparent window background means only the layout's own content is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    public void dismiss() {
        // Calling this before show() or a second time does nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
