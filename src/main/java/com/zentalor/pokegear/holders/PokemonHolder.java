/*
 * Holds the image and title views of one list row, looked up once by ID so callers can refill the
 * row without searching the view tree again.
 */
package com.zentalor.pokegear.holders;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zentalor.pokegear.R;

public class PokemonHolder {
    public NetworkImageView imageView;
    public TextView titleTextView;

    public PokemonHolder(View view) {
        this.imageView = (NetworkImageView) view.findViewById(R.id.imageView);
        this.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
    }
}
