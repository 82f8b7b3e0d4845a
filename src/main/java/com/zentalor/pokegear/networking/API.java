/*
 * Builds the app's HTTP calls on top of WebService and turns JSON replies into model objects. The
 * pokedex and search methods parse a JSON array into Pokemon or Sighting lists for the caller's
 * APIAction, and turn parse failures into a ParseError; reportPokemon posts one sighting. The two
 * external-feed methods fetch third-party submissions, reshape recent ones into this server's
 * sighting format and forward them in one batch POST, reporting nothing back to any caller.
 * Sightings resolve their Pokemon against Pokegear's allPokemon list while being parsed.
 */
package com.zentalor.pokegear.networking;

import android.content.Context;
import android.location.Location;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zentalor.pokegear.Pokegear;
import com.zentalor.pokegear.models.Pokemon;
import com.zentalor.pokegear.models.Sighting;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
    /**
     * The server root can be overridden with the pokegear.api.url system property; every path is
     * appended directly, so the value needs its trailing slash.
     */
    private static final String BASE_URL = System.getProperty("pokegear.api.url", "https://api.sightings.example/");

    /**
     * Callback for API results: success receives the parsed list, or null for reportPokemon, and
     * failed receives the WebService error or a ParseError.
     */
    public interface APIAction {
        void success(Object object);
        void failed(VolleyError error);
    }

    /**
     * Fetches fullpokedex and delivers an ArrayList of Pokemon, one per array element.
     */
    public void getAllPokemon(Context context, final APIAction completion) {
        WebService webService = Pokegear.getWebService();
        final String url = BASE_URL + "fullpokedex";

        webService.request(context, "GET", url, null, new WebService.WebServiceAction() {
            @Override
            public void success(Object object) {
                try {
                    // The reply is turned back into text and parsed again, so a JSONObject or
                    // plain-string reply throws JSONException here, which reaches the caller as a
                    // ParseError.
                    JSONArray array = new JSONArray(object.toString());
                    ArrayList<Pokemon> pokemonList = new ArrayList<>();

                    for(int i=0; i<array.length(); i++) {
                        JSONObject data = array.optJSONObject(i);
                        Pokemon pokemon = new Pokemon(data);
                        pokemonList.add(pokemon);
                    }

                    // completion may be null, so every callback is guarded; without one the result
                    // is discarded.
                    if (null != completion) {
                        completion.success(pokemonList);
                    }
                } catch (JSONException e) {
                    if (null != completion) {
                        completion.failed(new ParseError(e));
                    }
                }
            }

            @Override
            public void failed(VolleyError error) {
                if (null != completion) {
                    completion.failed(error);
                }
            }
        });
    }

    /**
     * Searches sightings around the center of the visible map region, sizing the query from the
     * region's bounds.
     */
    public void getPokemonNear(Context context, VisibleRegion region, Integer pokemonId, final APIAction completion) {
        // A null id is sent as pokemon_id=0.
        pokemonId = (pokemonId == null) ? 0 : pokemonId;
        LatLng coordinates = region.latLngBounds.getCenter();
        LatLng northeast = region.latLngBounds.northeast;
        // Doubling the center-to-corner offset gives the full span; e.g. center latitude 10.0 and
        // northeast latitude 10.5 give latitudeDelta 1.0.
        double latitudeDelta = (northeast.latitude - coordinates.latitude) * 2;
        double longitudeDelta = (northeast.longitude - coordinates.longitude) * 2;
        float[] distance = new float[3];
        // distanceBetween writes the distance in meters into distance[0], so radius is the
        // center-to-northeast-corner distance.
        Location.distanceBetween(coordinates.latitude, coordinates.longitude, northeast.latitude, northeast.longitude, distance);
        float radius = distance[0];

        WebService webService = Pokegear.getWebService();
        // Locale.US keeps the period as decimal separator in every locale; %f writes six decimals,
        // e.g. 10.000000.
        final String url = String.format(Locale.US, BASE_URL + "pokesearch?latitude=%f&longitude=%f&latitudeDelta=%f&longitudeDelta=%f&radius=%f&pokemon_id=%d", coordinates.latitude, coordinates.longitude, latitudeDelta, longitudeDelta, radius, pokemonId);

        webService.request(context, "GET", url, null, new WebService.WebServiceAction() {
            @Override
            public void success(Object object) {
                try {
                    JSONArray array = new JSONArray(object.toString());
                    ArrayList<Sighting> sightingList = new ArrayList<>();

                    for(int i=0; i<array.length(); i++) {
                        JSONObject data = array.optJSONObject(i);
                        // Each Sighting resolves its Pokemon from the app-wide list during
                        // construction.
                        Sighting sighting = new Sighting(data);
                        sightingList.add(sighting);
                    }

                    if (null != completion) {
                        completion.success(sightingList);
                    }
                } catch (JSONException e) {
                    if (null != completion) {
                        completion.failed(new ParseError(e));
                    }
                }
            }

            @Override
            public void failed(VolleyError error) {
                if (null != completion) {
                    completion.failed(error);
                }
            }
        });
    }

    /**
     * Variant for a device location: the query uses a fixed 0.5 by 0.5 degree box centered on the
     * location.
     */
    public void getPokemonNear(Context context, Location location, Integer pokemonId, final APIAction completion) {
        pokemonId = (pokemonId == null) ? 0 : pokemonId;
        double latitudeDelta = 0.5;
        double longitudeDelta = 0.5;
        // The northeast corner lies half a span away, e.g. latitude 40.0 gives corner latitude
        // 40.25, and radius is the distance to it in meters.
        double neLatitude = location.getLatitude() + latitudeDelta / 2;
        double neLongitude = location.getLongitude() + longitudeDelta / 2;
        float[] distance = new float[3];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), neLatitude, neLongitude, distance);
        float radius = distance[0];

        WebService webService = Pokegear.getWebService();
        final String url = String.format(Locale.US, BASE_URL + "pokesearch?latitude=%f&longitude=%f&latitudeDelta=%f&longitudeDelta=%f&radius=%f&pokemon_id=%d", location.getLatitude(), location.getLongitude(), latitudeDelta, longitudeDelta, radius, pokemonId);

        // Reply handling matches the region variant.
        webService.request(context, "GET", url, null, new WebService.WebServiceAction() {
            @Override
            public void success(Object object) {
                try {
                    JSONArray array = new JSONArray(object.toString());
                    ArrayList<Sighting> sightingList = new ArrayList<>();

                    for(int i=0; i<array.length(); i++) {
                        JSONObject data = array.optJSONObject(i);
                        Sighting sighting = new Sighting(data);
                        sightingList.add(sighting);
                    }

                    if (null != completion) {
                        completion.success(sightingList);
                    }
                } catch (JSONException e) {
                    if (null != completion) {
                        completion.failed(new ParseError(e));
                    }
                }
            }

            @Override
            public void failed(VolleyError error) {
                if (null != completion) {
                    completion.failed(error);
                }
            }
        });
    }

    /**
     * Posts one sighting as a JSON body; last_seen goes as Unix seconds, e.g. 1500000 ms becomes
     * 1500.
     */
    public void reportPokemon(Context context, Integer pokemonId, double latitude, double longitude, Date lastSeen, final APIAction completion) {
        WebService webService = Pokegear.getWebService();
        final String url = BASE_URL + "pokesighting";

        JSONObject params = new JSONObject();
        // org.json's put rejects NaN or infinite doubles with JSONException; the error is only
        // printed and the request is still sent with whatever keys were added before it.
        try {
            params.put("pokemon_id", pokemonId);
            params.put("last_seen", lastSeen.getTime() / 1000);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webService.request(context, "POST", url, params, new WebService.WebServiceAction() {
            @Override
            public void success(Object object) {
                // The response body is ignored; success always receives null.
                if (null != completion) {
                    completion.success(null);
                }
            }

            @Override
            public void failed(VolleyError error) {
                if (null != completion) {
                    completion.failed(error);
                }
            }
        });
    }

    /**
     * Pulls submissions from an external feed around a point and zoom level, converts them to this
     * server's sighting format and posts them as a batch.
     */
    public void getPokeCrew(Context context, double latitude, double longitude, double zoom) {
        WebService webService = Pokegear.getWebService();
        final String url = String.format(Locale.US, "http://pokeradar.us-west-2.elasticbeanstalk.com/api/v1/submissions?deviceId=&pokemonId=0&latitude=%f&longitude=%f&zoomLevel=%f", latitude, longitude, zoom);

        webService.request(context, "GET", url, null, new WebService.WebServiceAction() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject responseObj = new JSONObject(object.toString());
                    // getJSONArray throws when data is missing, which lands in the catch and drops
                    // the whole reply.
                    JSONArray sightings = responseObj.getJSONArray("data");
                    JSONArray newSightings = new JSONArray();

                    for(int i=0; i<sightings.length(); i++) {
                        JSONObject data = sightings.optJSONObject(i);
                        // optLong gives 0 when created is missing, so such entries fail the date
                        // filter below.
                        long created = data.optLong("created");

                        // Only keep submissions created after 2016-01-01 UTC
                        if (created > 1451606400) {
                            // Fields are renamed to the keys Sighting reads, with the created time
                            // reused as last_seen.
                            JSONObject sighting = new JSONObject();
                            sighting.put("source", "pokeradar");
                            sighting.put("id", data.optInt("id"));
                            sighting.put("pokemon_id", data.optInt("pokemonId"));
                            sighting.put("latitude", data.optDouble("latitude"));
                            sighting.put("longitude", data.optDouble("longitude"));
                            sighting.put("last_seen", data.optLong("created"));

                            newSightings.put(sighting);
                        }
                    }

                    if (newSightings.length() > 0) {
                        // The bare array is the body, and the null callback means the upload's
                        // outcome is never checked; nothing is posted when every entry was
                        // filtered out.
                        webService.request(context, "POST", BASE_URL + "pokebatchsighting", newSightings, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Fetch failures are ignored; nothing reaches any caller.
            @Override
            public void failed(VolleyError error) {

            }
        });
    }

    /**
     * Same import flow for a second external feed, queried by the box spanned by the region's
     * near-left and far-right corners.
     */
    public void getPokeRadar(Context context, VisibleRegion region) {
        WebService webService = Pokegear.getWebService();
        final String url = String.format(Locale.US, "http://www.pokemonradargo.com/api/v1/submissions?minLatitude=%f&minLongitude=%f&maxLatitude=%f&maxLongitude=%f", region.nearLeft.latitude, region.nearLeft.longitude, region.farRight.latitude, region.farRight.longitude);

        webService.request(context, "GET", url, null, new WebService.WebServiceAction() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject responseObj = new JSONObject(object.toString());
                    JSONArray sightings = responseObj.getJSONArray("data");
                    JSONArray newSightings = new JSONArray();

                    for(int i=0; i<sightings.length(); i++) {
                        JSONObject data = sightings.optJSONObject(i);
                        long created = data.optLong("created");

                        // Only keep submissions created after 2016-01-01 UTC
                        if (created > 1451606400) {
                            JSONObject sighting = new JSONObject();
                            // Entries get the same source value as those from getPokeCrew.
                            sighting.put("source", "pokeradar");
                            sighting.put("id", data.optInt("id"));
                            sighting.put("pokemon_id", data.optInt("pokemonId"));
                            sighting.put("latitude", data.optDouble("latitude"));
                            sighting.put("longitude", data.optDouble("longitude"));
                            sighting.put("last_seen", data.optLong("created"));

                            newSightings.put(sighting);
                        }
                    }

                    if (newSightings.length() > 0) {
                        // Unlike getPokeCrew, this batch is wrapped in an object under the key
                        // data.
                        JSONObject params = new JSONObject();
                        params.put("data", newSightings);

                        webService.request(context, "POST", BASE_URL + "pokebatchsighting", params, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // As in getPokeCrew, failures are dropped without any report.
            @Override
            public void failed(VolleyError error) {

            }
        });
    }
}
