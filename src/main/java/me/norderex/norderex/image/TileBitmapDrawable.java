/*
 * Decodes an image file on a background thread, shrunk by a power-of-two sample size so that its
 * longer side ends near twice the screen's longer side, then gives it to an ImageView as this
 * drawable on the main thread. attachTileBitmapDrawable is the only way to get an instance. The
 * drawable itself just stretches its bitmap over its bounds. A listener sees start, then an error
 * if there is one, then end.
 */
package me.norderex.norderex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * A large photo file decoded off the main thread at no more than twice the screen's size, then
 * drawn by an ImageView.
 */
public class TileBitmapDrawable extends Drawable {

    /**
     * Never null: an instance is made only after a successful decode, so the intrinsic size
     * methods can read it.
     */
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private TileBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static void attachTileBitmapDrawable(final ImageView imageView, final String path,
                                                Drawable placeHolder, final OnInitializeListener listener) {
        if (placeHolder != null) {
            imageView.setImageDrawable(placeHolder);
        }
        if (listener != null) {
            listener.onStartInitialization();
        }
        // Twice the longer screen side, whatever the orientation; a 1080 by 1920 screen gives 3840
        // pixels.
        final int maxSize = 2 * Math.max(imageView.getResources().getDisplayMetrics().widthPixels,
                imageView.getResources().getDisplayMetrics().heightPixels);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass only fills outWidth and outHeight with the image's size and
                    // returns no bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inJustDecodeBounds = false;
                    // The exponent is floored at 0, so the sample size is a power of two and never
                    // below 1.
                    options.inSampleSize = 1 << Math.max(0, MathUtils.ceilLog2(
                            (float) Math.max(options.outWidth, options.outHeight) / maxSize));
                    bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap == null) {
                        error = new IllegalArgumentException("Cannot decode " + path);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                // Views may only be touched on the main thread, so the result goes through a
                // handler on the main looper. On failure the placeholder stays shown, and
                // onEndInitialization runs either way. A TouchImageView refits itself when the
                // drawable is set.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageDrawable(new TileBitmapDrawable(result));
                        }
                        if (listener != null) {
                            if (failure != null) {
                                listener.onError(failure);
                            }
                            listener.onEndInitialization();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle draws the whole bitmap, scaled to the bounds the ImageView sets;
        // the filter flag smooths that scaling.
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface OnInitializeListener {
        void onStartInitialization();

        void onEndInitialization();

        void onError(Exception ex);
    }
}
