/*
 * Checks a launch: the application is Pokegear, the Pokédex holds 12 entries with Pikachu at index
 * 7, and the map screen fills content_frame.
 */
package com.zentalor.pokegear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launchLoadsThePokedexAndShowsTheMap() {
        MainActivity activity = launch();
        Pokegear app = Pokegear.getAppContext();

        assertTrue(activity.getApplication() instanceof Pokegear);
        assertEquals(12, app.allPokemon.size());
        assertEquals("Pikachu", app.allPokemon.get(7).name);
        assertTrue(screen(activity) instanceof PokemapFragment);
        System.out.println("Started MainActivity: " + app.allPokemon.size() + " Pokémon loaded, "
                + screen(activity).getClass().getSimpleName() + " shown in content_frame");
    }

    @Test
    public void stringByName() {
        // Looks the string up by its resource name rather than by its id.
        assertEquals("Pokégear", Pokegear.getAppContext().getString("app_name"));
    }
}
