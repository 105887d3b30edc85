/* Stand-in for the LDialog library (top.limuyang2.ldialog): called whenever the dialog is dismissed. */
package top.limuyang2.ldialog.base;

import android.content.DialogInterface;

public abstract class OnDialogDismissListener {
    public abstract void onDismiss(DialogInterface dialog);
}
