/*
 * Checks that RoundImageView paints its image, using native graphics so real pixels can be read
 * back from a bitmap. It draws once with an image given through layout attributes and once with a
 * GradientDrawable that has a colour but no intrinsic size.
 */
package com.pelleria.share.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

    /**
     * Lays the view out at 40 × 40, draws it into a bitmap of the same size and returns the centre
     * pixel.
     */
    private static int middle(RoundImageView view) {
        view.layout(0, 0, 40, 40);
        Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(20, 20);
    }

    @Test
    public void anImageFromTheLayoutIsDrawnAndAShapeWithoutASizeToo() {
        Application app = RuntimeEnvironment.getApplication();
        // as a layout inflates it, with its image in android:src
        RoundImageView view = new RoundImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@color/colorPrimary").build());
        assertEquals(app.getResources().getColor(com.pelleria.share.R.color.colorPrimary), middle(view));

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        view.setImageDrawable(shape);
        // The shape has no intrinsic size, yet it must still cover the centre.
        assertEquals(Color.RED, middle(view));
    }
}
