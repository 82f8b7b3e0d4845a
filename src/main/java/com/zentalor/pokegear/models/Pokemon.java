/*
 * Wraps one JSON entry, copying id, name, image and description into public fields while keeping
 * the source object for objectRepresentation; missing keys become 0 or empty strings.
 */
package com.zentalor.pokegear.models;

import org.json.JSONObject;

public class Pokemon {
    private JSONObject object;

    public Integer id;
    public String name;
    public String image;
    public String entry;

    public Pokemon() {
        setData(new JSONObject());
    }

    public Pokemon(JSONObject object) {
        setData(object);
    }

    public void setData(JSONObject object) {
        this.object = object;

        this.id = object.optInt("id");
        this.name = object.optString("name");
        this.image = object.optString("image");
        // The entry field is filled from the description key, not from a key named entry.
        this.entry = object.optString("description");
    }

    public JSONObject objectRepresentation() {
        return this.object;
    }
}
