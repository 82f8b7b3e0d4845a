/*
 * Runs the app's API against the sightings server. The tests cover a report found by both
 * searches, the server's message for a refused report, and imports from two outside sources read
 * back through the region search.
 */
package com.zentalor.pokegear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.android.volley.VolleyError;
import com.zentalor.pokegear.models.Sighting;
import com.zentalor.pokegear.networking.API;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class ApiTest extends AppTest {
    private API api;
    private Pokegear app;

    @Before
    public void start() {
        // Coordinates go into the query as numbers even where a comma is the decimal separator.
        Locale.setDefault(Locale.GERMANY);
        launch();
        app = Pokegear.getAppContext();
        api = Pokegear.getAPI();
    }

    @Test
    public void aReportIsFoundByBothSearches() {
        Date seen = new Date(1700000000000L);
        // call turns a null success into an empty string, so this asserts the report succeeded
        // with no body.
        assertEquals("", call(done -> api.reportPokemon(app, 25, 10.0, 10.0, seen, done)));

        ArrayList<Sighting> found = near(box(10.01, 10.01, 0.05));
        assertEquals(1, found.size());
        assertEquals("Pikachu", found.get(0).pokemon.name);
        assertEquals(seen, found.get(0).lastSeen);

        Location location = new Location("gps");
        location.setLatitude(10.1);
        location.setLongitude(9.9);
        // This fix is 0.1 degrees off the report in each axis, outside the 0.05 box above, yet the
        // search by location and id 25 still finds it.
        Object byLocation = call(done -> api.getPokemonNear(app, location, 25, done));
        assertEquals(1, ((ArrayList<?>) byLocation).size());
    }

    @Test
    public void aRefusedReportFailsWithTheServersMessage() {
        Object answer = call(done -> api.reportPokemon(app, 999, 10.0, 10.0, new Date(), done));
        assertEquals("Unknown Pokemon: 999", ((VolleyError) answer).getLocalizedMessage());
    }

    @Test
    public void outsideSubmissionsAfter2016AreImported() {
        api.getPokeCrew(app, 51.5, -0.12, 10);
        // The imports finish asynchronously, so the test polls the region search until the
        // expected count appears.
        idleUntil(() -> near(box(51.5, -0.12, 0.1)).size() == 2);
        api.getPokeRadar(app, box(48.858, 2.35, 0.01));
        idleUntil(() -> near(box(48.858, 2.35, 0.01)).size() == 1);

        for (Sighting sighting : near(box(50, 1, 3))) {
            assertTrue(sighting.lastSeen.getTime() > 1451606400000L);
        }
        // box(50, 1, 3) spans latitudes 47 to 53 and longitudes -2 to 4, which holds both import
        // areas, so 2 plus 1 makes 3.
        assertEquals(3, near(box(50, 1, 3)).size());
    }
}
