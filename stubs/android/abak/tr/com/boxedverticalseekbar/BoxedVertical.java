// Stand-in for abak.tr.com.boxedverticalseekbar.BoxedVertical (BoxedVerticalSeekBar, not served here).
// A vertical slider drawn as a grey box filled from the bottom up to its value. Dragging on it sets
// the value and tells the listener: onStartTrackingTouch when a touch starts, onPointsChanged on each
// change and onStopTrackingTouch when the touch ends. The values run from 10 to 50 (text sizes in sp), starting at 15.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {

    private static final int MIN = 10;
    private static final int MAX = 50;

    private final Paint paint = new Paint();
    private int value = 15;
    private OnValuesChangeListener listener;

    public interface OnValuesChangeListener {
        /** The value changed by touch. */
        void onPointsChanged(BoxedVertical boxedVertical, int value);

        /** A touch started. */
        void onStartTrackingTouch(BoxedVertical boxedVertical);

        /** The touch ended. */
        void onStopTrackingTouch(BoxedVertical boxedVertical);
    }

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (40 * density), widthMeasureSpec),
                resolveSize((int) (160 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, h - (float) h * (value - MIN) / (MAX - MIN), w, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateFromTouch(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    private void updateFromTouch(float y) {
        int h = Math.max(1, getHeight());
        int newValue = MIN + Math.round((h - y) * (MAX - MIN) / h);
        newValue = Math.max(MIN, Math.min(MAX, newValue));
        if (newValue != value) {
            value = newValue;
            invalidate();
            if (listener != null) {
                listener.onPointsChanged(this, value);
            }
        }
    }
}
