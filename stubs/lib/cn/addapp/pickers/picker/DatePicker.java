// Stand-in for the unserved android-pickers library (cn.addapp.pickers): only the members the app calls.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with year, month and day wheels (NumberPickers) limited to the range, a title line and
 * an OK button that reports the date as strings: the year as is, month and day zero-padded to two
 * digits. Changing a wheel narrows the others to valid, in-range values.
 */
public class DatePicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /** index: position of the new value among the wheel's current values. */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private int topPadding;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year, month, day;
    private boolean weightEnable;
    private int gravity = Gravity.CENTER;
    private int lineColor = Color.LTGRAY;
    private CharSequence title = "";
    private TextView titleView;
    private NumberPicker monthWheel, dayWheel;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar today = Calendar.getInstance();
        setSelectedItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** In dp, above the title line. */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** true: the three wheels share the width equally; false: each is as wide as its content. */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /** Where the dialog sits in the window, e.g. Gravity.BOTTOM. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Colour of the line between the title and the wheels. */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return pad(month);
    }

    public String getSelectedDay() {
        return pad(day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    public void show() {
        year = Math.max(startYear, Math.min(endYear, year));
        float density = activity.getResources().getDisplayMetrics().density;
        Dialog dialog = new Dialog(activity);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, (int) (topPadding * density), 0, 0);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // This stub's top bar has only the title and an OK button. The library's picker also has a
        // cancel button, which dismisses the dialog without reporting a date.
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (pickListener != null) pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        });
        header.addView(ok);
        root.addView(header);
        View line = new View(activity);
        line.setBackgroundColor(lineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker yearWheel = wheel(wheels);
        monthWheel = wheel(wheels);
        dayWheel = wheel(wheels);
        root.addView(wheels);

        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(endYear);
        yearWheel.setValue(year);
        fillMonths();
        yearWheel.setOnValueChangedListener((p, old, value) -> {
            year = value;
            fillMonths();
            if (wheelListener != null) wheelListener.onYearWheeled(value - startYear, getSelectedYear());
        });
        monthWheel.setOnValueChangedListener((p, old, value) -> {
            month = value;
            fillDays();
            if (wheelListener != null) wheelListener.onMonthWheeled(value - p.getMinValue(), getSelectedMonth());
        });
        dayWheel.setOnValueChangedListener((p, old, value) -> {
            day = value;
            if (wheelListener != null) wheelListener.onDayWheeled(value - p.getMinValue(), getSelectedDay());
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(wheel, weightEnable
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    private void fillMonths() {
        month = fill(monthWheel, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, month);
        fillDays();
    }

    private void fillDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = year == startYear && month == startMonth ? startDay : 1;
        int max = year == endYear && month == endMonth ? Math.min(endDay, last) : last;
        day = fill(dayWheel, min, max, day);
    }

    /** Shows min..max zero-padded on the wheel and returns the value kept (clamped to the range). */
    private static int fill(NumberPicker wheel, int min, int max, int value) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) labels[i] = pad(min + i);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        int kept = Math.max(min, Math.min(max, value));
        wheel.setValue(kept);
        return kept;
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
