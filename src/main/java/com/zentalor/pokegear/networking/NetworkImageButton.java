/*
 * Loads a remote image into an ImageButton with Volley's ImageLoader. Each setImageUrl call
 * cancels the earlier request and clears the drawable, then starts a new load for a non-null URL.
 */
package com.zentalor.pokegear.networking;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Image button that shows the image at a URL through Volley's ImageLoader. A null URL clears it.
 */
public class NetworkImageButton extends ImageButton {
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cancelling first keeps a late reply for an earlier URL from overwriting the new image.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        setImageDrawable(null);

        if (url != null) {
            imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call back at once with no bitmap before the load finishes; only a
                    // real bitmap is shown.
                    if (response.getBitmap() != null) {
                        setImageBitmap(response.getBitmap());
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }
}
