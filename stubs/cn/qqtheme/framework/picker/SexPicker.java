/* Stand-in for the AndroidPicker library (cn.qqtheme.framework.picker.SexPicker): a one-wheel dialog offering
 * "男" / "女" / "保密" ("男" / "女" after onlyMaleAndFemale()); "确定" calls OnOptionPickListener.onOptionPicked(item). */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

public class SexPicker extends ConfirmPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String item);
    }

    private String[] items = {"男", "女", "保密"};
    private OnOptionPickListener listener;
    private NumberPicker itemWheel;

    public SexPicker(Activity activity) {
        super(activity);
    }

    public void onlyMaleAndFemale() {
        items = new String[]{"男", "女"};
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    NumberPicker[] makeWheels() {
        itemWheel = wheel(0, items.length - 1, 0);
        itemWheel.setDisplayedValues(items);
        return new NumberPicker[]{itemWheel};
    }

    @Override
    void onSubmit() {
        if (listener != null) listener.onOptionPicked(items[itemWheel.getValue()]);
    }
}
