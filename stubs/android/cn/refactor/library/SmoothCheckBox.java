// Stand-in for cn.refactor.library.SmoothCheckBox (SmoothCheckBox library, not served here).
// A plain checkable box: a bordered white square, filled with colour and a white tick when checked.
// Taps on it fall through to its parent, which toggles it.
package cn.refactor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SmoothCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;

    /**
     * Unlike the library's SmoothCheckBox, this stub reads none of its own XML attributes and sets
     * no click listener, so a tap neither toggles nor animates the box.
     */
    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float border = Math.max(2f, Math.min(w, h) / 12f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(0xFB, 0x48, 0x46) : Color.WHITE);
        canvas.drawRect(0, 0, w, h, paint);
        if (checked) {
            tick.reset();
            tick.moveTo(w * 0.22f, h * 0.52f);
            tick.lineTo(w * 0.42f, h * 0.72f);
            tick.lineTo(w * 0.78f, h * 0.30f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border * 1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            paint.setColor(Color.rgb(0xDF, 0xDF, 0xDF));
            canvas.drawRect(border / 2, border / 2, w - border / 2, h - border / 2, paint);
        }
    }
}
