/*
 * Hosts the app's screens in content_frame. On a fresh start it shows the map screen, and the two
 * menu items, ids 0 and 1, each replace the current screen with a new map or Pokédex fragment
 * through showScreen.
 */
package com.zentalor.pokegear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Start of the app. It shows the map screen in content_frame, and its menu switches between the
 * map and the Pokédex.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation, as on rotation, the fragment manager restores
        // the screen that was shown.
        if (savedInstanceState == null) {
            showScreen(new PokemapFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, "Map");
        menu.add(Menu.NONE, 1, Menu.NONE, "Pokédex");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any id other than 0 opens the Pokédex.
        showScreen(item.getItemId() == 0 ? new PokemapFragment() : new PokedexFragment());
        return true;
    }

    private void showScreen(Fragment fragment) {
        // No back-stack entry is added, so Back does not return to the replaced screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
