/*
 * Builds an alert dialog whose day, hour, minute and AM/PM wheels pick a moment between minDate
 * and maxDate. The day wheel holds a count of whole days after minDate, and the time wheels hold a
 * 12-hour clock with a separate period wheel. Callers set the mode and the date range before
 * show(), because that is where ranges, formatters and visibility are applied. setSelectedDate and
 * getSelectedDate convert between a Date and the wheel values.
 */
package com.zentalor.pokegear;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimePickerDialog extends AlertDialog.Builder {
    /**
     * Modes read by show(): DATE_AND_TIME shows every wheel, DATE hides the three time wheels and
     * TIME hides the day wheel.
     */
    public static int DATE_AND_TIME = 0;
    public static int DATE = 1;
    public static int TIME = 2;

    // Views
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker periodPicker;

    // Data
    private Date minDate = new Date();
    /**
     * Both bounds default to the moment of construction, which gives a day range of 0 to 0 until
     * the setters change them.
     */
    private Date maxDate = new Date();
    private int pickerMode = DATE_AND_TIME;

    /****************************************************************************
     * Constructor
     ****************************************************************************/

    public DateTimePickerDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_picker, null);
        setView(view);

        dayPicker = (NumberPicker) view.findViewById(R.id.dayPicker);
        hourPicker = (NumberPicker) view.findViewById(R.id.hourPicker);
        minutePicker = (NumberPicker) view.findViewById(R.id.minutePicker);
        periodPicker = (NumberPicker) view.findViewById(R.id.periodPicker);
    }

    /****************************************************************************
     * Getters/setters
     ****************************************************************************/

    public void setMinDate(Date minDate) {
        // The Date is stored by reference and read again by show(), by its day formatter and by
        // both conversions.
        this.minDate = minDate;
    }
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
    public void setPickerMode(int pickerMode) {
        this.pickerMode = pickerMode;
    }
    public void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();

        // Day
        calendar.setTime(date);
        // Moving to the last minute of the day makes the day count independent of minDate's time
        // of day. With minDate Monday 15:00 and a date of Wednesday 09:00, Wednesday 23:59 minus
        // Monday 15:00 is 2 days 8 h 59 min, giving 2; 09:00 itself would give 1 day 18 h, so 1.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        // Integer division by the length of a day truncates to whole days.
        dayPicker.setValue((int) ((calendar.getTime().getTime() - minDate.getTime()) / DateUtils.DAY_IN_MILLIS));

        // Hour & Minute
        calendar.setTime(date);
        // HOUR is the 12-hour field; the period wheel below carries AM or PM, taken from
        // HOUR_OF_DAY.
        hourPicker.setValue(calendar.get(Calendar.HOUR));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));

        // Period (AM/PM)
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
            periodPicker.setValue(1);
        } else {
            periodPicker.setValue(0);
        }
    }
    public Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();

        // Day
        calendar.setTime(minDate);
        // Seconds and milliseconds come from minDate, since only the day, hour and minute are
        // changed below.
        calendar.add(Calendar.DATE, dayPicker.getValue());

        // Hour & Minute
        if (periodPicker.getValue() == 0) {
            if (hourPicker.getValue() == 12) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            }
        } else {
            if (hourPicker.getValue() == 12) {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue() + 12);
            }
        }
        calendar.set(Calendar.MINUTE, minutePicker.getValue());

        return calendar.getTime();
    }

    /****************************************************************************
     * Logic
     ****************************************************************************/

    @Override
    public AlertDialog show() {
        // DATE
        if (pickerMode == TIME) {
            dayPicker.setVisibility(View.GONE);
        } else {
            dayPicker.setMinValue(0);
            // Counts whole days between the bounds, truncated, so bounds 6 days 12 h apart give
            // indices 0 to 6. Wrapping is off, so the wheel stops at both ends.
            dayPicker.setMaxValue((int) ((maxDate.getTime() - minDate.getTime()) / DateUtils.DAY_IN_MILLIS));
            dayPicker.setWrapSelectorWheel(false);
            // Shows each index as minDate plus that many days, written as weekday, month and day
            // in US English.
            dayPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(minDate);
                    calendar.add(Calendar.DATE, value);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d", Locale.US);
                    return dateFormat.format(calendar.getTime());
                }
            });
        }

        // TIME
        if (pickerMode == DATE) {
            hourPicker.setVisibility(View.GONE);
            minutePicker.setVisibility(View.GONE);
            periodPicker.setVisibility(View.GONE);
        } else {
            // Hours run from 1 to 12 to match the 12-hour clock that both conversions use.
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            hourPicker.setWrapSelectorWheel(true);

            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);
            minutePicker.setWrapSelectorWheel(true);
            minutePicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Pads minutes to two digits, so 5 shows as 05.
                    return String.format("%02d", value);
                }
            });

            periodPicker.setMinValue(0);
            periodPicker.setMaxValue(1);
            // Index 0 is AM and 1 is PM, the same values that both conversions use.
            periodPicker.setDisplayedValues(new String[] { "AM", "PM" });
            periodPicker.setWrapSelectorWheel(false);
        }

        return super.show();
    }
}
