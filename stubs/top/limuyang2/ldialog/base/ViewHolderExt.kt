/* Stand-in for the LDialog library (top.limuyang2.ldialog): the ViewHolder.setText extension. */
package top.limuyang2.ldialog.base

import android.widget.TextView

fun ViewHolder.setText(viewId: Int, text: CharSequence) {
    getView<TextView>(viewId).text = text
}
