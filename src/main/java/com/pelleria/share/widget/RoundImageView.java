/*
 * Draws the image as a rounded rectangle: the drawable becomes a Bitmap, which is wrapped in a
 * clamping BitmapShader, and a paint using that shader fills viewRect. Image setters and size or
 * radius changes go through shouldDrawRound, then toBitmap and updateShader, which rebuilds the
 * shader, the view rectangle and the centre-crop matrix. Only CENTER_CROP is accepted.
 * StateListDrawables, and any image once setDrawRoundImage(false) is used, fall back to
 * ImageView's own drawing.
 */
package com.pelleria.share.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelleria.share.R;

/**
 * Image view that the image will be displayed with rounded corners
 */
public class RoundImageView extends ImageView {
    private static final String TAG = RoundImageView.class.getSimpleName();

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * ARGB_8888 keeps the alpha channel, so transparent parts of drawn drawables stay transparent.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * The shader's source. For a BitmapDrawable this is the drawable's own bitmap.
     */
    private Bitmap bitmap;
    private final RectF viewRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private int bitmapWidth;
    private int bitmapHeight;

    private boolean initialized;
    private boolean drawRoundImage = true;
    private float cornersRadius;
    private BitmapShader shader;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        // Falls back to 10 pixels when the layout sets no cornerRadius.
        cornersRadius = typedArray.getDimensionPixelSize(
                R.styleable.RoundedImageView_cornerRadius,
                10);
        typedArray.recycle();
        initialize();
    }

    /**
     * Returns null for a null drawable, a drawable without an intrinsic size, or if allocation runs
     * out of memory. A color is drawn into a 2x2 bitmap, and the shader clamps it across the view.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap created;
                    if (drawable instanceof ColorDrawable) {
                        created = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        // A drawable without an intrinsic size reports -1, and createBitmap
                        // throws an IllegalArgumentException.
                        created = Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            BITMAP_CONFIG
                        );
                    }

                    Canvas canvas = new Canvas(created);
                    // Bounds are set to the whole bitmap so the drawable fills it.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = created;
                } catch (OutOfMemoryError | IllegalArgumentException e) {}
            }
        }
        return bitmap;
    }

    private void initialize() {
        // Calls the superclass directly, because this class's setScaleType returns without passing
        // CENTER_CROP on.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        // An image set by the super constructor, from the layout's attributes, came before
        // drawRoundImage was initialized, so its bitmap is taken here.
        if (shouldDrawRound()) {
            bitmap = toBitmap(getDrawable());
            updateShader();
        }
    }

    private boolean shouldDrawRound() {
        if (drawRoundImage) {
            final Drawable drawable = getDrawable();
            return drawable != null && !(drawable instanceof StateListDrawable);
        }
        return false;
    }

    private void updateShader() {
        // initialize() builds the shader for an image set before it ran.
        if (!initialized) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // The padded content area. During construction the size is 0, so the rectangle stays empty
        // until onSizeChanged rebuilds it.
        viewRect.set(
            getPaddingLeft(), getPaddingTop(),
            getWidth() - getPaddingRight(),
            getHeight() - getPaddingBottom()
        );

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        final float localScale;
        final float localTranslationX;
        final float localTranslationY;

        matrix.set(null);

        // Compares aspect ratios by cross-multiplying. For a 200x100 bitmap in a 100x100 view,
        // 200*100 > 100*100, so the scale is 100/100 = 1 and x shifts by 0.5*(100-200) = -50,
        // showing the middle 100 pixels.
        if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
            localScale = viewRect.height() / (float) bitmapHeight;
            localTranslationX = 0.5f
                    * (viewRect.width() - (bitmapWidth * localScale))
                    + getPaddingLeft();
            localTranslationY = getPaddingTop();
        } else {
            localScale = viewRect.width() / (float) bitmapWidth;
            localTranslationX = getPaddingLeft();
            localTranslationY = 0.5f
                    * (viewRect.height() - (bitmapHeight * localScale))
                    + getPaddingTop();
        }

        // Round to integers
        int dx = (int) (localTranslationX + 0.5f);
        int dy = (int) (localTranslationY + 0.5f);

        matrix.setScale(localScale, localScale);
        matrix.postTranslate(dx, dy);

        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a bitmap the image is drawn as ImageView draws it.
        if (shouldDrawRound() && bitmap != null) {
            // Only the shader paint is drawn, so ImageView's drawing, background included, is
            // skipped here.
            canvas.drawRoundRect(viewRect, cornersRadius, cornersRadius, paint);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_CROP.
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds viewRect and the matrix against the new size.
        if (shouldDrawRound()) {
            updateShader();
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setCornersRadius(int cornersRadius) {
        // updateShader is what triggers the redraw with the new radius.
        this.cornersRadius = cornersRadius;
        if (shouldDrawRound()) {
            updateShader();
        }
    }

    public void setDrawRoundImage(boolean drawRoundImage) {
        // Nothing is rebuilt or redrawn here; the change shows at the next draw, using the bitmap
        // taken by the last image setter.
        this.drawRoundImage = drawRoundImage;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Checked after the superclass call, so getDrawable already reflects the new image.
        if (shouldDrawRound()) {
            // The given bitmap is used directly as the shader source.
            this.bitmap = bitmap;
            updateShader();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (shouldDrawRound()) {
            // toBitmap may return null, and then draw falls back to ImageView's drawing.
            this.bitmap = toBitmap(drawable);
            updateShader();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (shouldDrawRound()) {
            // The bitmap comes from the drawable the superclass loaded for the resource.
            bitmap = toBitmap(getDrawable());
            updateShader();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (shouldDrawRound()) {
            bitmap = toBitmap(getDrawable());
            updateShader();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The accepted type returns quietly, since initialize already set it on the superclass.
        if (scaleType == DEFAULT_SCALE_TYPE) {
            return;
        }
        throw new IllegalArgumentException(
            String.format("ScaleType %s not supported.", scaleType)
        );
    }
}
