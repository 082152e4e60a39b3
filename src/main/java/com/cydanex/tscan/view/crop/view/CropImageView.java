/*
 * Turns each touch into picture coordinates with the inverse of the image matrix. On ACTION_DOWN
 * it decides which edges, or the whole frame, to drag; on ACTION_MOVE it shifts them by the
 * distance since the last event, clamped to the picture. onDraw maps the frame back to view
 * coordinates. getCroppedImage scales the frame from the drawable's intrinsic size to the bitmap's
 * pixels and cuts that region out.
 */
package com.cydanex.tscan.view.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 带裁剪框的图片控件: the frame is kept in the picture's coordinates and drawn through the image
 * matrix. Touching near an edge drags that edge, touching inside drags the whole frame.
 */
public class CropImageView extends AppCompatImageView {
    // 边线可拖动的范围
    private static final int TOUCH_DP = 24;
    /**
     * Empty until a drawable is set; after each setImageDrawable it covers the whole picture.
     */
    private RectF frame = new RectF();
    private Paint paint = new Paint();
    /**
     * Becomes true on the first drag step and stays true afterwards.
     */
    private boolean moved;
    /**
     * Chosen on ACTION_DOWN: at most one of left and right, at most one of top and bottom, and
     * dragAll only when no edge is chosen.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragAll;
    /**
     * Touch position of the previous event in picture coordinates, the base for each move's delta.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    // 换图后裁剪框恢复为整张图片
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // frame is still null when the superclass constructor sets a drawable, because field
        // initializers only run after super() returns.
        if (frame != null && drawable != null) {
            frame.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public boolean isMoved() {
        return moved;
    }

    // 裁剪框内的图片, 宽或高为0时返回null
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The intrinsic size can differ from the bitmap's pixel size by density scaling: a
        // 1000-pixel-wide bitmap with intrinsic width 500 gives sx = 2, so a frame.left of 100
        // cuts from pixel 200.
        float sx = bitmap.getWidth() / (float) drawable.getIntrinsicWidth();
        float sy = bitmap.getHeight() / (float) drawable.getIntrinsicHeight();
        int left = Math.round(frame.left * sx);
        int top = Math.round(frame.top * sy);
        // Rounding can land one past the bitmap edge, so right and bottom are capped at its size.
        int right = Math.min(Math.round(frame.right * sx), bitmap.getWidth());
        int bottom = Math.min(Math.round(frame.bottom * sy), bitmap.getHeight());
        // A frame dragged to zero width or height returns null here instead of reaching
        // createBitmap.
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // Without an image there is no frame to drag, so the event gets the default handling.
            return super.onTouchEvent(event);
        }
        // 触摸点换算到图片坐标
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // The image matrix does not include padding, so padding is removed before the point is
        // mapped.
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 24 dp is converted to screen pixels, then to picture units. At density 3 that is
                // 72 pixels, and on an image shown at half size the inverse matrix doubles it to
                // 144.
                float slop = inverse.mapRadius(TOUCH_DP * getResources().getDisplayMetrics().density);
                dragLeft = Math.abs(x - frame.left) < slop;
                // When the frame is narrower than the slop, both edges qualify and the left one
                // wins; the top wins over the bottom the same way.
                dragRight = !dragLeft && Math.abs(x - frame.right) < slop;
                dragTop = Math.abs(y - frame.top) < slop;
                dragBottom = !dragTop && Math.abs(y - frame.bottom) < slop;
                dragAll = !(dragLeft || dragRight || dragTop || dragBottom) && frame.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A touch that began outside the frame and away from every edge moves nothing.
                if (!(dragAll || dragLeft || dragRight || dragTop || dragBottom)) {
                    break;
                }
                float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
                float dx = x - lastX, dy = y - lastY;
                if (dragAll) {
                    // The offset is clamped so the frame stays inside the picture: with left at 10
                    // and dx of -30, the frame moves by only -10.
                    frame.offset(Math.max(-frame.left, Math.min(dx, width - frame.right)),
                            Math.max(-frame.top, Math.min(dy, height - frame.bottom)));
                }
                if (dragLeft) {
                    // Each edge stays inside the picture and cannot cross its opposite edge, so
                    // the frame can shrink to zero width or height but never turns inside out.
                    frame.left = Math.max(0, Math.min(frame.left + dx, frame.right));
                }
                if (dragRight) {
                    frame.right = Math.min(width, Math.max(frame.right + dx, frame.left));
                }
                if (dragTop) {
                    frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom));
                }
                if (dragBottom) {
                    frame.bottom = Math.min(height, Math.max(frame.bottom + dy, frame.top));
                }
                moved = true;
                invalidate();
                break;
        }
        // Updated on every event, ACTION_DOWN included, so the first move's delta is measured from
        // the touch-down point.
        lastX = x;
        lastY = y;
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF rect = new RectF(frame);
        // The copy is mapped from picture coordinates to the view, leaving the stored frame
        // unchanged, and padding is then added back, the reverse of the conversion in
        // onTouchEvent.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(rect, paint);
    }
}
