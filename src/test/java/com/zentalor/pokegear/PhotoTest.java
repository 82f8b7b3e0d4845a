/*
 * Checks the application's two photo helpers on images drawn as colour bands.
 * saveBitmapWithOrientationUp applies the EXIF rotation and scales the result, and
 * cropBitmapToSquare keeps the centred square in the cache directory. Both return null for a file
 * that is not an image.
 */
package com.zentalor.pokegear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native mode makes the bitmaps really decode and draw, so pixel colours and sizes can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /** An image of three bands, red above green above blue, each as high as given. */
    private static File bands(int width, int red, int green, int blue, String format) throws Exception {
        // The height is the sum of the bands, so each fillRect starts where the band above ends.
        BufferedImage image = new BufferedImage(width, red + green + blue, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, width, red);
        graphics.setColor(Color.GREEN);
        graphics.fillRect(0, red, width, green);
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, red + green, width, blue);
        File file = File.createTempFile("photo", "." + format);
        ImageIO.write(image, format, file);
        return file;
    }

    @Test
    public void photoHelpers() throws Exception {
        Pokegear app = Pokegear.getAppContext();

        // A 2000 by 1000 image, red in the top half and blue below, with no green.
        File photo = bands(2000, 500, 0, 500, "jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Turned, 2000x1000 becomes 1000x2000, and it comes back scaled to 540x1080, the same 1:2
        // ratio.
        BufferedImage upright = ImageIO.read(app.saveBitmapWithOrientationUp(photo.getPath()));
        assertEquals(540, upright.getWidth());
        assertEquals(1080, upright.getHeight());
        // Turned a quarter clockwise, the red top ends on the right.
        assertTrue((upright.getRGB(500, 540) >> 16 & 0xff) > 200);
        // Near the left edge the pixel comes from the blue band, so its red channel is low.
        assertTrue((upright.getRGB(40, 540) >> 16 & 0xff) < 50);

        File cropped = app.cropBitmapToSquare(bands(300, 100, 300, 100, "png").getPath());
        BufferedImage square = ImageIO.read(cropped);
        // The 300x500 image loses 100 rows at the top and 100 at the bottom, so only green
        // remains, corners included.
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(Color.GREEN.getRGB(), square.getRGB(0, 0));
        assertEquals(Color.GREEN.getRGB(), square.getRGB(299, 299));
        assertEquals(app.getCacheDir(), cropped.getParentFile());

        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        assertNull(app.saveBitmapWithOrientationUp(text.getPath()));
        assertNull(app.cropBitmapToSquare(text.getPath()));
    }
}
