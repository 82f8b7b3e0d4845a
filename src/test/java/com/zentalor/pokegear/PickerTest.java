/*
 * Checks DateTimePickerDialog: which of its four pickers each mode shows, and that a date set
 * within the min and max bounds reads back unchanged. The dialog uses a MainActivity built
 * directly, without launch, so no Pokédex load is awaited.
 */
package com.zentalor.pokegear;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PickerTest extends AppTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Returns one sign per picker, in the order day, hour, minute, period: "+" when visible and
     * "-" when hidden.
     */
    private String visible(int mode) {
        DateTimePickerDialog picker = new DateTimePickerDialog(activity);
        picker.setPickerMode(mode);
        AlertDialog dialog = picker.show();
        String shown = "";
        for (int id : new int[] {R.id.dayPicker, R.id.hourPicker, R.id.minutePicker, R.id.periodPicker}) {
            shown += dialog.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return shown;
    }

    @Test
    public void modesShowTheirPickers() {
        assertEquals("++++", visible(DateTimePickerDialog.DATE_AND_TIME));
        assertEquals("+---", visible(DateTimePickerDialog.DATE));
        assertEquals("-+++", visible(DateTimePickerDialog.TIME));
    }

    @Test
    public void aSelectedDateRoundTrips() {
        DateTimePickerDialog picker = new DateTimePickerDialog(activity);
        picker.setMinDate(new GregorianCalendar(2024, 5, 3, 10, 0).getTime());
        picker.setMaxDate(new GregorianCalendar(2024, 5, 10, 10, 0).getTime());
        picker.show();
        // Early morning, midnight, half past noon and the last minute of a day, all inside the
        // bounds, so day, hour and AM/PM conversions must all round-trip.
        for (Date date : new Date[] {
                new GregorianCalendar(2024, 5, 4, 8, 5).getTime(),
                new GregorianCalendar(2024, 5, 6, 0, 0).getTime(),
                new GregorianCalendar(2024, 5, 6, 12, 30).getTime(),
                new GregorianCalendar(2024, 5, 9, 23, 59).getTime()}) {
            picker.setSelectedDate(date);
            assertEquals(date, picker.getSelectedDate());
        }
    }
}
