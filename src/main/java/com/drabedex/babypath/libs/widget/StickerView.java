/*
 * A bitmap sticker that can be moved and resized inside a FrameLayout. The bitmap is drawn inset
 * by handle pixels, with a white border, a red delete button at the top left and a scale button at
 * the bottom right. Its size is the bitmap size times scale, plus handle on each side. Its
 * position is kept in the margins of FrameLayout params that the view takes for itself on the
 * first touch. ACTION_DOWN picks delete, scale or drag from the touched corner, moves apply
 * screen-coordinate deltas, and a drag that never moves counts as a click, which also deletes.
 */
package com.drabedex.babypath.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 贴纸: 拖动移动, 右下角缩放, 左上角 X 或点一下删除
 * 位置用 margin 记录 (父布局为 FrameLayout), 所以 getLeft()/getTop() 就是贴纸在父布局中的位置
 */
public class StickerView extends View {

    public interface OnStickerDeleteListener {
        void onDelete(View view);
    }

    /**
     * Touch modes for the current gesture; NONE makes moves do nothing.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    private OnStickerDeleteListener onStickerDeleteListener;
    private Bitmap waterMark;
    private float scale = 1f;
    private final int handle; // 角上按钮的半径, 也是贴纸四周的留白
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private int mode = NONE;
    private float lastX, lastY;
    /**
     * ownParams is set once the view has its own params. moved records whether the current gesture
     * has shifted at all.
     */
    private boolean ownParams, moved;

    public StickerView(Context context) {
        super(context);
        // The handle is 12dp, and lines are drawn at one sixth of it.
        handle = (int) (12 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(handle / 6f);
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener onStickerDeleteListener) {
        this.onStickerDeleteListener = onStickerDeleteListener;
    }

    public void setWaterMark(Bitmap waterMark) {
        this.waterMark = waterMark;
        // A new bitmap starts at its natural size; requestLayout remeasures and invalidate
        // redraws.
        scale = 1f;
        requestLayout();
        invalidate();
    }

    /**
     * 贴纸按当前大小画出的图 (不含边框和按钮), 与本 View 一样大
     */
    public Bitmap getBitmap() {
        // Bitmap.createBitmap throws on a zero width or height, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        if (waterMark != null) new Canvas(bitmap).drawBitmap(waterMark, null, contentRect(), bitmapPaint);
        return bitmap;
    }

    private RectF contentRect() {
        // Fills and returns the one shared rect, inset by handle on every side.
        rect.set(handle, handle, getWidth() - handle, getHeight() - handle);
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = waterMark == null ? 0 : (int) (waterMark.getWidth() * scale);
        int h = waterMark == null ? 0 : (int) (waterMark.getHeight() * scale);
        // Example: a 200x100 bitmap at scale 1.5 with handle 24 measures 348x198.
        setMeasuredDimension(w + 2 * handle, h + 2 * handle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waterMark == null) return;
        canvas.drawBitmap(waterMark, null, contentRect(), bitmapPaint);
        // 边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(contentRect(), paint);
        // 左上角删除
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // Circle of radius handle centered at (handle, handle), touching the top and left edges.
        canvas.drawCircle(handle, handle, handle, paint);
        paint.setColor(Color.WHITE);
        float d = handle / 2f;
        canvas.drawLine(handle - d, handle - d, handle + d, handle + d, paint);
        canvas.drawLine(handle - d, handle + d, handle + d, handle - d, paint);
        // 右下角缩放
        float x = getWidth() - handle, y = getHeight() - handle;
        canvas.drawCircle(x, y, handle, paint);
        paint.setColor(Color.GRAY);
        canvas.drawLine(x - d, y - d, x + d, y + d, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX(), y = event.getY();
                // The top-left 2*handle square deletes at once. Mode becomes NONE so the rest of
                // the gesture does nothing.
                if (x < 2 * handle && y < 2 * handle) {
                    mode = NONE;
                    if (onStickerDeleteListener != null) onStickerDeleteListener.onDelete(this);
                    return true;
                }
                // The bottom-right 2*handle square scales; any other point drags.
                mode = x > getWidth() - 2 * handle && y > getHeight() - 2 * handle ? SCALE : DRAG;
                // Raw screen coordinates are used because the view moves and resizes during the
                // gesture, so local coordinates would shift under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                ownLayoutParams();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are cut to whole pixels, and last only moves by that whole amount, so the
                // fractional rest carries into the next move instead of being lost.
                int dx = (int) (event.getRawX() - lastX), dy = (int) (event.getRawY() - lastY);
                lastX += dx;
                lastY += dy;
                moved |= dx != 0 || dy != 0;
                if (mode == DRAG) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    // Changing margins moves only this view because ownLayoutParams gave it its
                    // own params on ACTION_DOWN.
                    params.leftMargin += dx;
                    params.topMargin += dy;
                    setLayoutParams(params);
                } else if (mode == SCALE && waterMark != null) {
                    // 按对角线方向的拖动改变大小
                    float width = waterMark.getWidth() * scale + (dx + dy) / 2f;
                    // Width is kept at 2*handle or more, so the sticker cannot shrink below its
                    // two buttons.
                    scale = Math.max(width, 2 * handle) / waterMark.getWidth();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a drag that never moved counts as a tap; a tap on the scale corner does
                // nothing.
                if (mode == DRAG && !moved) performClick();
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * 点一下贴纸即删除 (palette_hint)
     */
    @Override
    public boolean performClick() {
        // super.performClick runs any click listener and accessibility event before the delete
        // callback.
        super.performClick();
        if (onStickerDeleteListener != null) onStickerDeleteListener.onDelete(this);
        return true;
    }

    /**
     * 添加时几个贴纸共用一个 LayoutParams, 第一次移动前换成自己的, 位置不变
     */
    private void ownLayoutParams() {
        // The swap happens once; later gestures reuse the view's own params.
        if (ownParams) return;
        ViewGroup.LayoutParams old = getLayoutParams();
        FrameLayout.LayoutParams own = new FrameLayout.LayoutParams(old.width, old.height);
        // The current left and top become margins of the new params, so the sticker stays where
        // the shared params placed it. Width and height are copied.
        own.leftMargin = getLeft();
        own.topMargin = getTop();
        setLayoutParams(own);
        ownParams = true;
    }
}
