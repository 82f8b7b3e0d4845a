/*
 * Application object that sets up process-wide services and holds state the screens share.
 * onCreate stores the application context statically and creates the web service, the API and a
 * Volley image loader. It then requests the full Pokemon list asynchronously and stores it in
 * allPokemon on success. Screens pass a chosen Pokemon and a reporting flag through the public
 * fields. The two file helpers decode an image path, transform the bitmap and write a PNG into the
 * cache directory, returning null when decoding or writing fails.
 */
package com.zentalor.pokegear;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.zentalor.pokegear.models.Pokemon;
import com.zentalor.pokegear.networking.API;
import com.zentalor.pokegear.networking.WebService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;

public class Pokegear extends Application {

    /**
     * Name of the private preferences file returned by getSharedPreferences().
     */
    private static final String CONFIG_KEY = "pokegear.user.config";
    private static API api;
    private static Context context;
    private static WebService webService;

    private ImageLoader mImageLoader;

    public Pokemon selectedPokemon;
    public ArrayList<Pokemon> allPokemon = new ArrayList<>();
    public Boolean isReporting = false;
    /**
     * Fixed moment parsed in the device's default time zone. Screens compare it with the current
     * time to decide how images and markers are shown.
     */
    public Date activationDate = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime("26/07/2016 10:00:00").toDate();

    /****************************************************************************
     * Logic
     ****************************************************************************/

    @Override
    public void onCreate() {
        // Init
        super.onCreate();

        // Init crashlytics
        Fabric.with(this, new Answers(), new Crashlytics());

        // Must run first: getAppContext(), used just below, returns this field cast to Pokegear.
        context = getApplicationContext();
        webService = new WebService();
        api = new API();

        RequestQueue mRequestQueue = Volley.newRequestQueue(Pokegear.getAppContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Because sizeOf is not overridden, the cache counts entries, so at most 10 bitmaps
            // are kept and the least recently used is dropped first.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        // Pokemon
        getAPI().getAllPokemon(Pokegear.getAppContext(), new API.APIAction() {
            @Override
            public void success(Object result) {
                // Replaces the list as a whole. Until this runs the list stays empty, so screens
                // that copy or test it see nothing, and the map screen fetches no sightings.
                allPokemon = (ArrayList<Pokemon>) result;
            }
            @Override
            public void failed(VolleyError error) {
                // On failure allPokemon stays empty for the rest of the process, since nothing
                // here retries.
                Toast.makeText(Pokegear.getAppContext(), "Something went wrong. Check your network connection then restart the app.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /****************************************************************************
     * Get data
     ****************************************************************************/

    public static Pokegear getAppContext() {
        return (Pokegear) context;
    }
    public static WebService getWebService() {
        return webService;
    }
    public static API getAPI() {
        return api;
    }
    public String getString(String stringName) {
        // Looks up a string resource by its name. An unknown name gives identifier 0, which
        // getString rejects with a NotFoundException.
        return getString(getResources().getIdentifier(stringName, "string", getPackageName()));
    }
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);
    }
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /****************************************************************************
     * Image resizing
     ****************************************************************************/

    public File saveBitmapWithOrientationUp(String filePath) {
        // Load image to make sure it's real
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            try {
                // Fix orientation
                ExifInterface ei = new ExifInterface(filePath);
                // Only the three rotation values add a rotation; undefined, normal and mirrored
                // orientations leave the matrix as identity.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }

                // Resize image to a max width of 1080, while keeping aspect ratio
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                float maxDimension = 1080.0f;
                // Width is measured before rotation. Both scales equal maxDimension / width, so
                // the aspect ratio holds: a 4032 x 3024 image scales by about 0.268 to 1080 x 810.
                // Images 1080 wide or narrower keep their size.
                if (width > maxDimension) {
                    float aspectRatio = height / width;
                    float widthScale = maxDimension / width;
                    float heightScale = (maxDimension * aspectRatio) / height;
                    matrix.postScale(widthScale, heightScale);
                }

                // Create new bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);

                // Save to file
                File outputFile = new File(Pokegear.getAppContext().getCacheDir(), "image_" + System.currentTimeMillis() / 1000 + ".png");
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                // The written bitmap is recycled, so it must not be used after this.
                bitmap.recycle();

                // Return file
                return outputFile;
            } catch (IOException exception) {
                // A failed EXIF read or file write falls through to the null return.
                exception.printStackTrace();
            }
        }

        // Return null if something fails
        return null;
    }
    public File cropBitmapToSquare(String filePath) {
        // Load image to make sure it's real
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            try {
                // Get dimensions
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                float x = 0;
                float y = 0;
                float newDimension = 0;
                // Crops to a centred square on the shorter side. A 3000 x 4000 image gives a 3000
                // square starting at y = 500, and a 4000 x 3000 image gives one starting at x =
                // 500. A square input keeps x and y at 0.
                if (width <= height) {
                    newDimension = width;
                    y = (height - width) / 2.0f;
                } else {
                    newDimension = height;
                    x = (width - height) / 2.0f;
                }

                // Create new bitmap
                bitmap = Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) newDimension, (int) newDimension, null, true);

                // Save to file
                File outputFile = new File(Pokegear.getAppContext().getCacheDir(), "image_" + System.currentTimeMillis() / 1000 + ".png");
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                bitmap.recycle();

                // Return file
                return outputFile;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // Return null if something fails
        return null;
    }
}
