/*
 * Shows a map of reported Pokemon sightings and keeps it in step with the camera. Once the map is
 * ready and location permission is held, every camera change restarts a one-second timer. When the
 * timer fires, a Handler moves the work to its own thread and the visible region is sent to the
 * API. New sightings become marker options kept in allMarkers, deduplicated by sighting id.
 * refreshMapView redraws those markers, limited to filteredPokemon when one is set. The search and
 * add buttons both open SearchFragment and mark which flow started it; onResume reads the Pokemon
 * chosen there through the application object, then either sets the filter or opens the report
 * screen.
 */
package com.zentalor.pokegear;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zentalor.pokegear.models.Pokemon;
import com.zentalor.pokegear.models.Sighting;
import com.zentalor.pokegear.networking.API;
import com.zentalor.pokegear.networking.NetworkImageButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PokemapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Static, so the inflated view outlives this fragment instance. When inflation throws
     * InflateException, onCreateView returns this earlier view.
     */
    private static View view;

    /**
     * When null, every marker is drawn; otherwise only markers whose sighting has the same Pokemon
     * id are drawn.
     */
    private Pokemon filteredPokemon;
    /**
     * Markers from every fetch so far. Entries are only ever added, so the map keeps earlier
     * sightings after panning away.
     */
    private ArrayList<MarkerOptions> allMarkers = new ArrayList<>();
    /**
     * A cancelled Timer cannot schedule again, so each camera change cancels this one and creates
     * a new one.
     */
    private Timer panTimer = new Timer();
    private ArrayList<Sighting> sightings = new ArrayList<>();
    /**
     * Set by showSearch() and consumed by the next onResume(), which tells it a search screen is
     * returning.
     */
    private Boolean isSearching = false;

    // Views
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private ProgressBar progressBar;
    private NetworkImageButton searchButton;

    /****************************************************************************
     * Logic
     ****************************************************************************/

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            // Setup view
            view = inflater.inflate(R.layout.fragment_pokemap, container, false);

            // Setup map fragment
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
            // onMapReady is called once the map is available, possibly after this method has
            // returned.
            mapFragment.getExtendedMapAsync(this);

            // Setup search
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            searchButton = (NetworkImageButton) view.findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearch();
                }
            });

            // Setup add button
            ImageButton addButton = (ImageButton) view.findViewById(R.id.addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReport();
                }
            });

            // Start with progress bar hidden
            progressBar.setVisibility(View.INVISIBLE);
        } catch (InflateException e) {
            // Map is already there, just return view as it is
        }

        return view;
    }

    @Override
    public void onResume() {
        // Init
        super.onResume();

        // If we were searching...
        if (isSearching) {
            // Cleared first so that later resumes do not apply the search result again.
            isSearching = false;
            if (Pokegear.getAppContext().selectedPokemon != null) {
                filteredPokemon = Pokegear.getAppContext().selectedPokemon;
                // Cleared after being copied, so the same choice is not read again.
                Pokegear.getAppContext().selectedPokemon = null;

                searchButton.setImageUrl(null, Pokegear.getAppContext().getImageLoader());
                searchButton.setImageUrl(filteredPokemon.image, Pokegear.getAppContext().getImageLoader());
            } else {
                // Returning with no choice removes the filter and restores the search icon.
                filteredPokemon = null;

                searchButton.setImageUrl(null, Pokegear.getAppContext().getImageLoader());
                searchButton.setImageResource(R.drawable.ic_search);
            }

            // Refresh view
            refreshMapView();

        // We were reporting...
        } else if (Pokegear.getAppContext().isReporting) {
            // selectedPokemon is left set here, and the report screen opens only when the search
            // screen stored a choice.
            Pokegear.getAppContext().isReporting = false;
            if (Pokegear.getAppContext().selectedPokemon != null) {
                // Show the pokemon reporting screen
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, new ReportFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Request permission if needed
        if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The same request code, 1, is checked in onRequestPermissionsResult.
            int REQUEST_LOCATION = 1;
            String[] PERMISSIONS_LOCATION = {
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            };
            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        } else {
            // Listeners are registered only in this branch, so without the permission no
            // camera-driven fetch happens.
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Start or reset timer
                    panTimer.cancel();
                    panTimer = new Timer();
                    panTimer.schedule(new PanTask(), 1000);
                }
            });
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The data is the Sighting attached when the marker options were built in
                    // getPokemonNear.
                    Sighting sighting = (Sighting) marker.getData();
                    Pokegear.getAppContext().selectedPokemon = sighting.pokemon;

                    // Show the pokemon screen
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, new PokemonFragment());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch still pending when the screen is left is dropped. Camera moves on the new view
        // schedule fetches again.
        panTimer.cancel();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Asking for the map again calls onMapReady, which now takes the granted branch and
        // installs the listeners.
        if (requestCode == 1 && permissions.length == 1 && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mapFragment.getExtendedMapAsync(this);
        }
    }

    /****************************************************************************
     * Get data
     ****************************************************************************/

    private void getPokemonNear(VisibleRegion region) {
        // Only if we have the pokemons in memory
        if (Pokegear.getAppContext().allPokemon.size() > 0) {
            // Show progress bar
            progressBar.setVisibility(View.VISIBLE);

            // Get data
            Pokegear.getAPI().getPokemonNear(getActivity(), region, null, new API.APIAction() {
                @Override
                public void success(Object result) {
                    // The reply can arrive after the fragment is detached, when getResources() and
                    // getActivity() are not usable; in that case the result is dropped.
                    if (isAdded()) {
                        // Hide progress bar
                        progressBar.setVisibility(View.INVISIBLE);

                        // Show markers
                        sightings = (ArrayList<Sighting>) result;
                        // Each sighting is compared by id against every stored marker, so the work
                        // grows with both list sizes. A sighting already stored keeps its first
                        // marker and snippet.
                        for (Sighting sighting : sightings) {
                            // Make sure it's not already in the array
                            Boolean duplicate = false;
                            for (MarkerOptions marker : allMarkers) {
                                if (((Sighting) marker.getData()).id.equals(sighting.id)) {
                                    duplicate = true;
                                    break;
                                }
                            }

                            if (!duplicate) {
                                // Not a duplicate, add to array
                                MarkerOptions marker = new MarkerOptions();
                                marker.data(sighting);
                                marker.position(new LatLng(sighting.latitude, sighting.longitude));
                                marker.title(sighting.pokemon.name);
                                // The snippet reads like "Today 3:05 PM" for a sighting from
                                // today; otherwise it gives the weekday and time, such as "Tuesday
                                // 3:05 PM".
                                if (DateUtils.isToday(sighting.lastSeen.getTime())) {
                                    marker.snippet("Today " + DateFormat.format("h:mm a", sighting.lastSeen));
                                } else {
                                    marker.snippet(DateFormat.format("EEEE h:mm a", sighting.lastSeen).toString());
                                }

                                // Change the marker image if we are past the activation date
                                if (Pokegear.getAppContext().activationDate.before(new Date())) {
                                    // The resource name is built from the Pokemon id, so id 25
                                    // looks up pokemon_icon_25. An absent resource gives 0 and
                                    // falls back to pokemon_icon_0.
                                    int drawableId = getResources().getIdentifier(String.format("pokemon_icon_%d", sighting.pokemon.id), "drawable", "com.zentalor.pokegear");
                                    if (drawableId == 0) {
                                        drawableId = R.drawable.pokemon_icon_0;
                                    }
                                    marker.icon(BitmapDescriptorFactory.fromResource(drawableId));
                                }
                                allMarkers.add(marker);
                            }
                        }

                        // Refresh view
                        refreshMapView();
                    }
                }
                @Override
                public void failed(VolleyError error) {
                    // Hide progress bar & show error
                    if (isAdded()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /****************************************************************************
     * View logic
     ****************************************************************************/

    final Handler handler = new Handler(new Handler.Callback() {
        // The Handler is bound to the looper of the thread that constructs the fragment. The timer
        // thread posts here so that getPokemonNear runs on that thread rather than its own.
        // Returning false passes the message on to Handler.handleMessage, which does nothing by
        // default.
        @Override
        public boolean handleMessage(Message msg) {
            // Call the get data function on the main thread
            getPokemonNear(googleMap.getProjection().getVisibleRegion());
            return false;
        }
    });
    /**
     * Runs on the Timer's own thread and only posts an empty message.
     */
    class PanTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Clears every marker and adds them back from allMarkers, so the filter can change without
     * another fetch. With a filter whose id is 4, only markers for sightings of Pokemon 4 are
     * added.
     */
    private void refreshMapView() {
        // Refresh map
        googleMap.clear();
        for (MarkerOptions marker : allMarkers) {
            if (filteredPokemon != null) {
                Sighting sighting = (Sighting) marker.getData();
                if (sighting.pokemon.id.equals(filteredPokemon.id)) {
                    googleMap.addMarker(marker);
                }
            } else {
                googleMap.addMarker(marker);
            }
        }
    }

    /****************************************************************************
     * Fragments navigation
     ****************************************************************************/

    private void showSearch() {
        // Show the pokemon search screen
        isSearching = true;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new SearchFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Runs the replacement at once rather than on a later pass.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
    /**
     * Opens the same search screen as showSearch. The isReporting flag on the application object
     * makes onResume open ReportFragment afterwards instead of filtering.
     */
    private void showReport() {
        // Show the pokemon search screen
        Pokegear.getAppContext().isReporting = true;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new SearchFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }
}
