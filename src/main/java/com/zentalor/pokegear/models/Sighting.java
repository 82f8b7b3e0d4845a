/*
 * Wraps one sighting JSON object and links it to its Pokemon from the app-wide allPokemon list; if
 * no id matches, the blank default Pokemon stays.
 */
package com.zentalor.pokegear.models;

import com.zentalor.pokegear.Pokegear;

import java.util.Date;

import org.json.JSONObject;

public class Sighting {
    private JSONObject object;

    public String id;
    public Double latitude;
    public Double longitude;
    public Date lastSeen;

    public String source;
    public Integer sourceId;

    public Pokemon pokemon = new Pokemon();

    public Sighting() {
        setData(new JSONObject());
    }

    public Sighting(JSONObject object) {
        setData(object);
    }

    public void setData(JSONObject object) {
        this.object = object;

        this.id = object.optString("id");
        this.latitude = object.optDouble("latitude");
        this.longitude = object.optDouble("longitude");
        // last_seen is in Unix seconds and Date takes milliseconds; e.g. 1500 becomes
        // Date(1500000), and a missing value gives the epoch.
        this.lastSeen = new Date(object.optLong("last_seen", 0) * 1000);

        Integer pokemonId = object.optInt("pokemon_id");
        // The match uses the list as it is when the sighting is built, so a sighting parsed before
        // allPokemon is filled keeps the blank Pokemon.
        for (Pokemon pokemon: Pokegear.getAppContext().allPokemon) {
            if(pokemon.id.equals(pokemonId)) {
                this.pokemon = pokemon;
                break;
            }
        }
    }

    public JSONObject objectRepresentation() {
        return this.object;
    }
}
