/* Stand-in for the AndroidPicker library (cn.qqtheme.framework.picker.DatePicker): a year / month / day wheel dialog.
 * "确定" calls OnYearMonthDayPickListener.onDatePicked(year, month, day) with month and day as two digits ("01"). */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends ConfirmPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int startYear = 1970;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedYear = startYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnYearMonthDayPickListener listener;
    private NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    NumberPicker[] makeWheels() {
        yearWheel = wheel(startYear, endYear, selectedYear);
        monthWheel = wheel(1, 12, selectedMonth);
        dayWheel = wheel(1, daysIn(yearWheel.getValue(), monthWheel.getValue()), selectedDay);
        NumberPicker.OnValueChangeListener fixDays = (p, oldV, newV) ->
                dayWheel.setMaxValue(daysIn(yearWheel.getValue(), monthWheel.getValue()));
        yearWheel.setOnValueChangedListener(fixDays);
        monthWheel.setOnValueChangedListener(fixDays);
        return new NumberPicker[]{yearWheel, monthWheel, dayWheel};
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    void onSubmit() {
        if (listener == null) return;
        listener.onDatePicked(String.valueOf(yearWheel.getValue()),
                String.format(Locale.US, "%02d", monthWheel.getValue()),
                String.format(Locale.US, "%02d", dayWheel.getValue()));
    }
}
