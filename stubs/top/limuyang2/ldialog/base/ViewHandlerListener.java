/* Stand-in for the LDialog library (top.limuyang2.ldialog): binds the dialog's views once they exist. */
package top.limuyang2.ldialog.base;

public abstract class ViewHandlerListener {
    public abstract void convertView(ViewHolder holder, BaseLDialog<?> dialog);
}
