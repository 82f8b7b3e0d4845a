/*
 * Walks through the Pokédex grid, the detail screen and the report screen. The first test opens
 * Squirtle's detail and feeds a location fix, expecting the nearby report as the one marker and
 * the camera on the fix, then recreates the activity. The second reports Pikachu through the add
 * button, at a chosen earlier time and at the map centre, and reads the sighting back through the
 * API.
 */
package com.zentalor.pokegear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zentalor.pokegear.models.Sighting;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTest {

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void gridOpensTheDetailScreenWithSightingsNearTheFix() {
        // Granted before launch, so no permission result has to be delivered by hand as
        // grantLocation does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        // Squirtle, id 7, is reported 0.01 degrees from where the fix will be.
        call(done -> Pokegear.getAPI().reportPokemon(activity, 7, 30.01, 30.01, new Date(), done));

        shadowOf(activity).clickMenuItem(1);
        Fragment pokedex = screen(activity);
        GridView grid = pokedex.getView().findViewById(R.id.pokemonGridView);
        assertEquals(12, grid.getAdapter().getCount());
        // Grid position 3 is Squirtle, the same entry as allPokemon index 3.
        View cell = grid.getAdapter().getView(3, null, grid);
        assertEquals("Squirtle", ((TextView) cell.findViewById(R.id.titleTextView)).getText().toString());
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Leaving before a fix stops the location updates, and the grid shows each Pokémon once.
        grid.performItemClick(cell, 3, 3);
        activity.onBackPressed();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        grid = screen(activity).getView().findViewById(R.id.pokemonGridView);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(cell, 3, 3);

        Fragment detail = screen(activity);
        assertEquals("Squirtle", text(detail, R.id.nameTextView));
        assertEquals(Pokegear.getAppContext().allPokemon.get(3).entry, text(detail, R.id.entryTextView));
        GoogleMap map = map(detail);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30);
        fix.setLongitude(30);
        // Every enabled provider gets the same fix, so the screen receives it whichever provider
        // it listens to.
        for (String provider : locationManager.getProviders(true)) {
            shadowOf(locationManager).simulateLocation(provider, fix);
        }
        // The marker is the report at 30.01, while the camera centres on the fix at 30, 30.
        idleUntil(() -> map.getMarkers().size() == 1);
        assertEquals(30.01, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        LatLng camera = map.getProjection().getVisibleRegion().latLngBounds.getCenter();
        assertEquals(30, camera.latitude, 1e-9);
        assertEquals(30, camera.longitude, 1e-9);

        // Recreated, as on rotation, with location off: the screen keeps its Pokémon.
        shadowOf(locationManager).setLocationEnabled(false);
        MainActivity rotated = controller.recreate().get();
        assertEquals("Squirtle", text(screen(rotated), R.id.nameTextView));

        // Item 0 is the map, as MainActivity adds it.
        shadowOf(rotated).clickMenuItem(0);
        assertTrue(screen(rotated) instanceof PokemapFragment);
    }

    /**
     * Opens the time dialog, sets the day counted back from the picker's highest day, then hour,
     * minute and period, with 0 for AM, and confirms.
     */
    private static AlertDialog pickTime(Fragment report, int dayFromMax, int hour, int minute, int period) {
        report.getView().findViewById(R.id.timeTextView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker day = dialog.findViewById(R.id.dayPicker);
        day.setValue(day.getMaxValue() - dayFromMax);
        ((NumberPicker) dialog.findViewById(R.id.hourPicker)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.minutePicker)).setValue(minute);
        ((NumberPicker) dialog.findViewById(R.id.periodPicker)).setValue(period);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so that the next read of the time text comes after it.
        idleUntil(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void reportASightingAtTheMapCentre() {
        MainActivity launched = launch();
        // Before the activation date, images are tinted dark gray.
        Pokegear.getAppContext().activationDate = new Date(System.currentTimeMillis() + 86400000L);
        PorterDuffColorFilter darkGray = new PorterDuffColorFilter(launched.getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
        screen(launched).getView().findViewById(R.id.addButton).performClick();
        Fragment search = screen(launched);
        // Opened from the add button, the search screen shows its title, unlike the map's search
        // button.
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.titleTextView).getVisibility());
        ListView list = search.getView().findViewById(R.id.pokemonListView);
        View row = list.getAdapter().getView(7, null, list);
        // Row 7 is Pikachu, whose icon gets the darkGray SRC_IN tint.
        assertEquals(darkGray, ((ImageView) row.findViewById(R.id.imageView)).getColorFilter());
        list.performItemClick(row, 7, 7);
        assertTrue(screen(launched) instanceof ReportFragment);

        // Recreated, as on rotation, the screen keeps its Pokémon.
        MainActivity activity = controller.recreate().get();
        Fragment report = screen(activity);
        String now = text(report, R.id.timeTextView);
        // After recreation the time text still holds its default, now, as "Today" and a 12-hour
        // time.
        assertTrue(now, now.matches("Today \\d{1,2}:\\d\\d [AP]M"));
        ImageView icon = report.getView().findViewById(R.id.pokemonImageView);
        // pokemon_icon_0 is Pikachu's icon, as on the map marker.
        assertEquals(R.drawable.pokemon_icon_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(darkGray, icon.getColorFilter());

        // A time later than now is refused; yesterday at 10:30 AM is taken.
        pickTime(report, 0, 11, 59, 1);
        assertEquals(now, text(report, R.id.timeTextView));
        pickTime(report, 1, 10, 30, 0);
        // Picking one day back gives a label ending "day 10:30 AM".
        assertTrue(text(report, R.id.timeTextView).endsWith("day 10:30 AM"));

        // The camera's centre is the report location, so the sighting is then looked up at 35, 35.
        map(report).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35, 35), 12));
        report.getView().findViewById(R.id.reportButton).performClick();
        // The report is sent asynchronously; success shows a dialog with this title.
        idleUntil(() -> "Report Successful!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        Sighting sighting = near(box(35, 35, 0.01)).get(0);
        assertEquals("Pikachu", sighting.pokemon.name);
        Calendar seen = Calendar.getInstance();
        seen.setTime(sighting.lastSeen);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The stored time is yesterday at 10:30 local time, as picked in the dialog.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), seen.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, seen.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, seen.get(Calendar.MINUTE));

        // Confirming the success dialog returns to the map screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> screen(activity) instanceof PokemapFragment);
    }
}
