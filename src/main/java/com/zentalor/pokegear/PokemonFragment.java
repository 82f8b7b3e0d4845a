/*
 * Shows one pokemon's image, name and entry, then plots reported sightings of it near the device
 * on a map. onCreateView starts two independent async steps: the map load ends in onMapReady and a
 * one-shot location request ends in onLocationChanged. Each callback stores its result in a field
 * and calls getSightings only when the other field is already set, so whichever finishes second
 * starts the query. Before the app's activationDate the artwork is tinted dark gray and sighting
 * markers keep the default pin.
 */
package com.zentalor.pokegear;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zentalor.pokegear.models.Pokemon;
import com.zentalor.pokegear.models.Sighting;
import com.zentalor.pokegear.networking.API;

import java.util.ArrayList;
import java.util.Date;

public class PokemonFragment extends Fragment implements OnMapReadyCallback  , LocationListener {

    // Layout
    private View view;

    // Map
    private GoogleMap googleMap;

    // Other
    private Pokemon pokemon;
    /**
     * Kept as a field so onLocationChanged and onDestroyView can cancel the updates this fragment
     * requested.
     */
    private LocationManager locationManager;
    /**
     * Null until the first accepted fix; getSightings reads it and relies on it being set.
     */
    private Location currentLocation;
    /**
     * Null when getBestProvider finds no enabled provider for the criteria, in which case
     * getCurrentLocation requests nothing.
     */
    private String locationProvider;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        try {

            view = inflater.inflate(R.layout.fragment_pokemon, container, false);

            ImageView elementImageView = (ImageView) view.findViewById(R.id.elementImageView);
            NetworkImageView pokemonImageView = (NetworkImageView) view.findViewById(R.id.pokemonImageView);
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            TextView entryTextView = (TextView) view.findViewById(R.id.entryTextView);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

            // selectedPokemon must be set before this screen is created. It is read once and then
            // cleared, so only this fragment consumes it. A recreated screen finds its pokemon
            // again by its place in allPokemon, saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                // Restored from the index written by onSaveInstanceState, so the shared selection
                // does not need to be set again.
                pokemon = Pokegear.getAppContext().allPokemon.get(savedInstanceState.getInt("pokemon_index"));
            } else if (pokemon == null) {
                pokemon = Pokegear.getAppContext().selectedPokemon;
                Pokegear.getAppContext().selectedPokemon = null;
            }

            pokemonImageView.setImageUrl(pokemon.image, Pokegear.getAppContext().getImageLoader());
            nameTextView.setText(pokemon.name);
            entryTextView.setText(pokemon.entry);

            mapFragment.getExtendedMapAsync(this);

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            // Passing true limits the choice to enabled providers; coarse accuracy at medium power
            // with cost allowed keeps the choice broad.
            locationProvider = locationManager.getBestProvider(criteria, true);

            getCurrentLocation();

            // While activationDate is still in the future, SRC_IN paints every opaque pixel of the
            // artwork dark gray, leaving a silhouette.
            if (Pokegear.getAppContext().activationDate.after(new Date())) {
                pokemonImageView.setColorFilter(getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
            }

        } catch (InflateException ignored) {
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pokemon's position in the shared allPokemon list rather than the object, so
        // that list's order must stay the same across recreation.
        outState.putInt("pokemon_index", Pokegear.getAppContext().allPokemon.indexOf(pokemon));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If no fix has arrived yet, onLocationChanged starts the query later once it sees this
        // field set.
        this.googleMap = googleMap;
        if (currentLocation!=null){
            getSightings();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // isAdded guards against a fix delivered after the fragment left its activity, when
        // getActivity returns null and the permission check would have no context.
        if (location != null && isAdded() && ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Stopping updates here makes this the only fix stored.
            locationManager.removeUpdates(this);
            currentLocation = location;
            if (googleMap!=null) {
                getSightings();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates asked for in onCreateView stop with the view, also before any fix.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    private void getCurrentLocation(){
        if (isAdded() && locationProvider != null && ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A minimum time of 0 ms and distance of 0 m take fixes as often as the provider sends
            // them, but only the first accepted one is kept. Without permission or an enabled
            // provider no updates are requested.
            locationManager.requestLocationUpdates(locationProvider, 0, 0, this);
        }
    }

    private void getSightings(){

        // Asks the API for sightings of this pokemon around currentLocation; the result comes back
        // through the callback as a list of Sighting objects.
        Pokegear.getAPI().getPokemonNear(getActivity(), currentLocation, pokemon.id, new API.APIAction() {
            @Override
            public void success(Object json) {
                // The response can arrive after the user leaves; without a host activity,
                // getResources would throw.
                if (isAdded()) {

                    ArrayList<Sighting> sightings = (ArrayList<Sighting>)json;

                    for (Sighting sighting : sightings){
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(new LatLng(sighting.latitude, sighting.longitude));
                        // Per-species icons are used only once activationDate has passed; before
                        // that the marker keeps the map's default pin.
                        if (Pokegear.getAppContext().activationDate.before(new Date())) {
                            // Looks up a drawable by name, so id 25 gives pokemon_icon_25;
                            // getIdentifier returns 0 when no such drawable exists, and that case
                            // falls back to pokemon_icon_0. The id comes from the sighting's own
                            // pokemon.
                            int res = getResources().getIdentifier(String.format("pokemon_icon_%d", sighting.pokemon.id), "drawable", "com.zentalor.pokegear");
                            if (res==0){
                                res = R.drawable.pokemon_icon_0;
                            }
                            marker.icon(BitmapDescriptorFactory.fromResource(res));
                        }
                        googleMap.addMarker(marker);
                    }
                }
            }
            @Override
            public void failed(VolleyError volleyError) {
            }
        });

        // Runs right after the request is handed to the API, so the camera centers on the device
        // at zoom 10 without waiting for the markers.
        LatLng coordinates = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 10));
    }
}
