/*
 * Drives the map screen as a user would. It reports sightings, moves the camera so the screen
 * loads markers for the visible region, filters them from the search list, and opens a detail
 * screen from an info window. The report and pan helpers block until the API answers or the marker
 * count is reached, so each assertion sees a settled map.
 */
package com.zentalor.pokegear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.junit.Test;

public class MapTest extends AppTest {

    private static void report(int pokemonId, double latitude, double longitude) {
        call(done -> Pokegear.getAPI().reportPokemon(Pokegear.getAppContext(), pokemonId, latitude, longitude, new Date(), done));
    }

    private static void pan(GoogleMap map, int markers) {
        // Both reports lie near 20, 20, inside this zoom-12 view; the move fires the map's camera
        // listener, which is how a pan reaches the screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20, 20), 12));
        idleUntil(() -> map.getMarkers().size() == markers);
    }

    @Test
    public void panFilterSearchAndOpenASighting() {
        MainActivity activity = launch();
        Fragment pokemap = screen(activity);
        GoogleMap map = map(pokemap);
        grantLocation(activity);

        // Pan: markers for the visible region, with name, snippet and icon, and no duplicates.
        report(25, 20.001, 20.001);
        pan(map, 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Pikachu", marker.getTitle());
        // The snippet is the sighting time, relative to today, on a 12-hour clock.
        assertTrue(marker.getSnippet(), marker.getSnippet().matches("Today \\d{1,2}:\\d\\d [AP]M"));
        assertEquals(R.drawable.pokemon_icon_0, marker.getIcon().resourceId);
        report(7, 20.002, 20.002);
        // A second pan over the same spot must add only the new sighting, giving 2 markers and not
        // 3.
        pan(map, 2);
        assertEquals(View.INVISIBLE, pokemap.getView().findViewById(R.id.progressBar).getVisibility());

        // Search list: the title is hidden while searching; a case-insensitive name filter.
        pokemap.getView().findViewById(R.id.searchButton).performClick();
        Fragment search = screen(activity);
        assertEquals(View.GONE, search.getView().findViewById(R.id.titleTextView).getVisibility());
        EditText searchText = search.getView().findViewById(R.id.searchEditText);
        ListView list = search.getView().findViewById(R.id.pokemonListView);
        searchText.setText("CHAR");
        // Matching ignores case: "CHAR" matches two of the twelve names.
        assertEquals(2, list.getAdapter().getCount());
        searchText.setText("");
        assertEquals(12, list.getAdapter().getCount());
        searchText.setText("squirt");
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("Squirtle", ((TextView) cell.findViewById(R.id.titleTextView)).getText().toString());

        // Filter: picking Squirtle leaves only its marker; coming back with no pick shows them all.
        list.performItemClick(cell, 0, 0);
        pokemap = screen(activity);
        // Markers reload after the screen returns, so the test waits for the count instead of
        // asserting at once.
        idleUntil(() -> map.getMarkers().size() == 1);
        assertEquals("Squirtle", map.getMarkers().get(0).getTitle());
        pokemap.getView().findViewById(R.id.searchButton).performClick();
        // Leaving the search screen without a pick clears the filter, and the search button's icon
        // goes back to ic_search.
        activity.getSupportFragmentManager().popBackStack();
        pokemap = screen(activity);
        idleUntil(() -> map.getMarkers().size() == 2);
        assertEquals(R.drawable.ic_search, shadowOf(((ImageView) pokemap.getView().findViewById(R.id.searchButton)).getDrawable()).getCreatedFromResId());

        // Open a sighting: its info window opens the Pokémon's detail screen.
        map.clickInfoWindow(map.getMarkers().get(1));
        // The second marker is the Squirtle sighting reported with id 7, so its detail screen
        // shows that name.
        assertTrue(screen(activity) instanceof PokemonFragment);
        assertEquals("Squirtle", ((TextView) screen(activity).getView().findViewById(R.id.nameTextView)).getText().toString());
    }
}
