package com.zentalor.pokegear;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zentalor.pokegear.models.Sighting;
import com.zentalor.pokegear.networking.API;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Launches the app as its users do, against the sightings server stand-in that the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The controller of the activity that launch started; recreate() acts as a rotation. */
    static ActivityController<MainActivity> controller;

    /** Starts MainActivity, with the host's clock at the real time, and waits for the Pokédex. */
    static MainActivity launch() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idleUntil(() -> Pokegear.getAppContext().allPokemon.size() > 0);
        return activity;
    }

    /** Grants the location permission that the map screen asked for. */
    static void grantLocation(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static GoogleMap map(Fragment screen) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapView)).getExtendedMapAsync(map::set);
        idleUntil(() -> map.get() != null);
        return map.get();
    }

    static VisibleRegion box(double latitude, double longitude, double half) {
        return new VisibleRegion(new LatLngBounds(new LatLng(latitude - half, longitude - half), new LatLng(latitude + half, longitude + half)));
    }

    /** The sightings that the app's API finds in the region. */
    @SuppressWarnings("unchecked")
    static ArrayList<Sighting> near(VisibleRegion region) {
        return (ArrayList<Sighting>) call(done -> Pokegear.getAPI().getPokemonNear(Pokegear.getAppContext(), region, null, done));
    }

    /** Makes an API call and waits for its answer: the result, or the VolleyError. */
    static Object call(Consumer<API.APIAction> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new API.APIAction() {
            @Override
            public void success(Object object) {
                answer.set(object == null ? "" : object);
            }
            @Override
            public void failed(com.android.volley.VolleyError error) {
                answer.set(error);
            }
        });
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }
}
