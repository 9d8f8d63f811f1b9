package galsavio.birthday_videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the editor canvas: a still bitmap, or the frames of a GIF sticker that handler
 * steps through. The image is drawn through its own matrix; a drag moves it. In edit mode it has
 * a frame and a delete corner at its top left.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView view);
    }

    private static final long FRAME_DELAY = 150;

    /**
     * False for a GIF sticker, whose frames handler steps through.
     */
    public boolean staticImage = true;
    public final Handler handler = new Handler();

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius;
    private Bitmap[] frames;
    private int frameIndex;
    private Bitmap bitmap;
    private boolean placed;
    private boolean inEdit;
    private boolean dragging;
    private float lastX, lastY;
    private OperationListener listener;

    private final Runnable stepFrame = new Runnable() {
        @Override
        public void run() {
            getNext();
            invalidate();
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public StickerView(Context context) {
        super(context);
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * Takes the drawables of a GIF sticker's frames and starts stepping through them.
     */
    public void setFrameIds(int[] frameIds) {
        frames = new Bitmap[frameIds.length];
        for (int i = 0; i < frameIds.length; i++) {
            frames[i] = BitmapFactory.decodeResource(getResources(), frameIds[i]);
        }
        frameIndex = 0;
        setBitmap(frames[0]);
        handler.postDelayed(stepFrame, FRAME_DELAY);
    }

    /**
     * The next frame of a GIF sticker, in turn and round again after the last; a still sticker's
     * bitmap otherwise.
     */
    public synchronized Bitmap getNext() {
        if (!staticImage) {
            frameIndex = (frameIndex + 1) % frames.length;
            bitmap = frames[frameIndex];
        }
        return bitmap;
    }

    public Matrix getImageMatrix() {
        return matrix;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Places the image in the middle of the view the first time the view has a size, shrunk to
     * half of the view when it is larger.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null && w > 0 && h > 0) {
            placed = true;
            float scale = Math.min(1f, Math.min(w / 2f / bitmap.getWidth(), h / 2f / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            RectF bounds = imageBounds();
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            canvas.drawRect(bounds, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.RED);
            canvas.drawCircle(bounds.left, bounds.top, deleteRadius, framePaint);
            framePaint.setColor(Color.WHITE);
            float arm = deleteRadius / 2;
            canvas.drawLine(bounds.left - arm, bounds.top - arm, bounds.left + arm, bounds.top + arm, framePaint);
            canvas.drawLine(bounds.left - arm, bounds.top + arm, bounds.left + arm, bounds.top - arm, framePaint);
        }
    }

    /**
     * A press on the delete corner (in edit mode) deletes; a press on the image selects it and a
     * drag moves it; a press elsewhere is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = imageBounds();
                if (inEdit && Math.hypot(event.getX() - bounds.left, event.getY() - bounds.top) <= deleteRadius) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                if (!bounds.contains(event.getX(), event.getY())) {
                    return false;
                }
                if (!inEdit && listener != null) {
                    listener.onEdit(this);
                }
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return dragging;
            default:
                boolean handled = dragging;
                dragging = false;
                return handled;
        }
    }
}
