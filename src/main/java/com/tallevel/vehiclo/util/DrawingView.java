/*
 * Finger-drawing view that keeps finished strokes in an offscreen bitmap and the stroke in
 * progress in a separate path. Touch events drive touch_start, touch_move and touch_up. Moves
 * extend the path with smoothed curves and show a circle around the finger, and lifting the finger
 * paints the path onto the bitmap through mCanvas and then clears the path. onDraw layers the
 * bitmap, the current path and the circle, and saveDrawing reads the view back through its drawing
 * cache as a PNG stream.
 */
package com.tallevel.vehiclo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DrawingView extends View {
    //drawing path
    private Path mPath;
    //canvas bitmap paint
    private Paint mBitmapPaint;

    //canvas
    private Canvas mCanvas;
    //canvas bitmap
    private Bitmap mBitmap;
    private Paint circlePaint;
    private Path circlePath;
    /**
     * Minimum movement in pixels along either axis before a move extends the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;
    public int width;
    public int height;
    /**
     * Set only once a move passes the tolerance, so touching without dragging leaves it false.
     */
    private boolean isEdited = false;
    Paint mPaint;
    /**
     * Size in bytes of the last PNG produced by saveDrawing; zero until a save succeeds.
     */
    private int mByteArrayLength;
    Context context;


    public DrawingView(Context c) {
        super(c);
        context = c;
        init();

    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        mPath = new Path();

        //setup paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        //setup circle paint
        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(3f);
        // saveDrawing reads back the drawing cache, so the cache must be enabled before any save.
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is created only at the first size. Later size changes keep the existing
        // bitmap at its old dimensions and just wrap it in a new canvas. A bitmap given through
        // setmBitmap before the first layout is used as it is.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        } else {
            mCanvas = new Canvas(mBitmap);
        }
        Log.d("DrawingView", "Size of canvas changed");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(circlePath, circlePaint);

    }

    private void touch_start(float x, float y) {
        if(isEnabled()) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Example: from (100,100), a move to (102,103) is dropped, while a move to (104,101)
        // passes because dx reaches 4.
        if (isEnabled() && (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)) {
            // The previous point is the control point and the midpoint to the new point is the
            // end, which smooths the stroke between touch samples.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            isEdited = true;
            mX = x;
            mY = y;
            circlePath.reset();
            // Circle of radius 30 around the latest point, cleared again when the finger lifts.
            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
    }

    private void touch_up() {
        if(isEnabled()) {
            // Finishes the stroke at the last accepted point, since moves below the tolerance
            // never reach the path.
            mPath.lineTo(mX, mY);
            circlePath.reset();
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
            // kill this so we don't double draw
            mPath.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isEnabled()) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
        }
        // Returning true even when disabled consumes the touch, so the view receives the rest of
        // each gesture after ACTION_DOWN.
        return true;
    }
    public InputStream saveDrawing(){

        try {
            if(mCanvas != null) {
                // The cache renders the whole view, including any stroke in progress. It is then
                // scaled and cropped to the canvas bitmap's size, which can differ from the view's
                // size after a resize.
                Bitmap drawing = ThumbnailUtils.extractThumbnail(getDrawingCache(), mCanvas.getWidth(),
                        mCanvas.getHeight());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                drawing.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();
                mByteArrayLength = bitmapdata.length;
                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                // The cache is freed but stays enabled, so a later save renders it again.
                destroyDrawingCache();
                return bs;
            }
        }catch(Exception e){
            Log.e("DrawingView", "Failed to create inputstream from canvas",e);
        }
        // Null when the view has not been sized yet or when any step throws.
        return null;
    }

    public boolean isEdited(){
        return isEdited;
    }

    public int getmByteArrayLength() {
        return mByteArrayLength;
    }
    /**
     * Strokes go through mCanvas, which wraps this bitmap only after the next onSizeChanged, so
     * set it before the view is sized.
     */
    public void setmBitmap(Bitmap bit){
        mBitmap = bit;
    }
}
