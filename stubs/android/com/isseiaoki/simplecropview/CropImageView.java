// Stand-in for simplecropview's CropImageView: an ImageView that shows a bitmap with a square crop frame (the
// largest centred square at first; a drag moves it) and crops that square out for real in getCroppedBitmap().
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Path shadePath = new Path();

    private Bitmap bitmap;
    /** The crop square in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * This stub only passes attrs on to ImageView and reads none of its own, so layout attributes
     * such as the crop mode are ignored, unlike simplecropview, which reads them from its custom
     * XML attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(Color.argb(0xAA, 0, 0, 0));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            float side = Math.min(bm.getWidth(), bm.getHeight());
            float left = (bm.getWidth() - side) / 2f;
            float top = (bm.getHeight() - side) / 2f;
            cropRect.set(left, top, left + side, top + side);
        } else {
            cropRect.setEmpty();
        }
        super.setImageBitmap(bm);
    }

    /** The whole bitmap that was set, uncropped. */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** The part of the bitmap inside the crop frame, as a new Bitmap; null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(cropRect.left);
        int top = Math.round(cropRect.top);
        int width = Math.min(Math.round(cropRect.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(cropRect.height()), bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /** The crop frame in view coordinates. */
    private RectF frameOnView() {
        RectF frame = new RectF(cropRect);
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(frame);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF frame = frameOnView();
        shadePath.reset();
        shadePath.setFillType(Path.FillType.EVEN_ODD);
        shadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shadePath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shadePath, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            // A drag here only shifts the frame, clamped to the bitmap, while simplecropview also
            // lets the user resize the frame by dragging its corner handles.
            case MotionEvent.ACTION_MOVE: {
                float[] scale = new float[9];
                getImageMatrix().getValues(scale);
                float factor = scale[Matrix.MSCALE_X] > 0 ? scale[Matrix.MSCALE_X] : 1f;
                float dx = (event.getX() - lastX) / factor;
                float dy = (event.getY() - lastY) / factor;
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }
}
