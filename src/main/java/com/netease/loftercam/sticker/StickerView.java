/*
 * Places one sticker's drawable in image coordinates with its own matrix. The container's image
 * matrix, shared by reference, maps on to the view, and viewMatrix() chains the two. The overlay
 * calls draw() to paint, findControl() and contains() for hit tests, translate(), scaleRotate() or
 * dragRotateControl() while a finger moves, and performControl() on release. Corner order from
 * corners() ties these together: top-left is delete, top-right flip, bottom-right rotate.
 */
package com.netease.loftercam.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import com.netease.loftercam.sticker.drawable.ImageSticker;
import com.netease.loftercam.sticker.view.StickerContainerView;

/**
 * 一张贴纸：图片、它在图片坐标中的位置矩阵，以及选中时的边框和删除、镜像、旋转缩放控制点。
 * 由 StickerViewOverlay 绘制并分发触摸。
 */
public class StickerView {

    public interface OnStickerActionListener {
        void onDelete();

        void onFlip();
    }

    /**
     * These values index CONTROL_LABELS and CONTROL_COLORS, so entry 0 of each belongs to
     * CONTROL_NONE and is never drawn.
     */
    static final int CONTROL_NONE = 0, CONTROL_DELETE = 1, CONTROL_FLIP = 2, CONTROL_ROTATE = 3;
    private static final String[] CONTROL_LABELS = {"", "×", "⇋", "↻"};
    private static final int[] CONTROL_COLORS = {0, 0xFFE0483E, 0xFF14C77F, 0xFF3B8FE0};

    private final Context context;
    private final StickerContainerView container;
    private ImageSticker drawable;
    private final Matrix matrix = new Matrix();     // 贴纸坐标 -> 图片坐标
    /**
     * Not final: setup() and copy() take the container's matrix by reference, so later zooming of
     * the image moves every sticker with it.
     */
    private Matrix imageMatrix = new Matrix();      // 图片坐标 -> 视图坐标（容器的矩阵）
    /**
     * 9 dp in pixels, e.g. 18 px at density 2; a touch counts within 1.5 times this, 27 px there.
     */
    private final float controlRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String seriesName;
    private String stickerName;
    private String imagePath;
    private String flippedImagePath;
    private boolean flippable;
    private boolean flipped;
    private int minClickDelayTime;
    private long lastClickTime;
    private OnStickerActionListener onStickerActionListener;

    public StickerView(Context context, StickerContainerView container, ImageSticker drawable) {
        this.context = context;
        this.container = container;
        this.drawable = drawable;
        controlRadius = 9 * context.getResources().getDisplayMetrics().density;
    }

    /** 把贴纸放进图片坐标中的 rect，imageMatrix 为容器的图片矩阵 */
    public void setup(Matrix imageMatrix, RectF rect) {
        this.imageMatrix = imageMatrix;
        // FILL scales each axis on its own: a 100x50 sticker put into rect (10, 10, 210, 60) gets
        // scale 2 by 1 and offset (10, 10), so the aspect ratio is not kept.
        matrix.setRectToRect(new RectF(0, 0, drawable.getStickerWidth(), drawable.getStickerHeight()), rect, Matrix.ScaleToFit.FILL);
    }

    /**
     * The placement matrix is copied by value, while drawable, imageMatrix and listener are
     * shared; lastClickTime starts at 0, so the original's last click does not hold back the
     * copy's first.
     */
    public StickerView copy() {
        StickerView copy = new StickerView(context, container, drawable);
        copy.matrix.set(matrix);
        copy.imageMatrix = imageMatrix;
        copy.seriesName = seriesName;
        copy.stickerName = stickerName;
        copy.imagePath = imagePath;
        copy.flippedImagePath = flippedImagePath;
        copy.flippable = flippable;
        copy.flipped = flipped;
        copy.minClickDelayTime = minClickDelayTime;
        copy.onStickerActionListener = onStickerActionListener;
        return copy;
    }

    private Matrix viewMatrix() {
        Matrix m = new Matrix(matrix);
        // postConcat applies imageMatrix after matrix, so points go sticker -> image -> view; the
        // other order would treat view pixels as image units.
        m.postConcat(imageMatrix);
        return m;
    }

    /** 贴纸四角在视图中的坐标：左上、右上、右下、左下 */
    private float[] corners() {
        float w = drawable.getStickerWidth(), h = drawable.getStickerHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        viewMatrix().mapPoints(pts);
        return pts;
    }

    void draw(Canvas canvas, boolean selected) {
        canvas.save();
        // Only the drawable goes through the matrix, inside save/restore, so the frame and
        // controls below are drawn in view pixels and keep their 2 px stroke and radius at any
        // zoom.
        canvas.concat(viewMatrix());
        drawable.draw(canvas);
        canvas.restore();
        if (!selected) {
            return;
        }
        float[] c = corners();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            // The % 8 wraps the fourth edge from bottom-left back to top-left, closing the frame.
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], paint);
        }
        drawControl(canvas, c[0], c[1], CONTROL_DELETE);
        if (flippable) {
            drawControl(canvas, c[2], c[3], CONTROL_FLIP);
        }
        drawControl(canvas, c[4], c[5], CONTROL_ROTATE);
    }

    private void drawControl(Canvas canvas, float x, float y, int control) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CONTROL_COLORS[control]);
        canvas.drawCircle(x, y, controlRadius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(controlRadius * 1.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(CONTROL_LABELS[control], x, y + controlRadius * 0.5f, paint);
    }

    /** 选中时 (x, y) 处的控制点 */
    int findControl(float x, float y) {
        // Checked in the order delete, flip, rotate, so delete wins where the controls of a small
        // sticker overlap.
        float[] c = corners();
        if (near(c[0], c[1], x, y)) {
            return CONTROL_DELETE;
        }
        if (flippable && near(c[2], c[3], x, y)) {
            return CONTROL_FLIP;
        }
        if (near(c[4], c[5], x, y)) {
            return CONTROL_ROTATE;
        }
        return CONTROL_NONE;
    }

    private boolean near(float cx, float cy, float x, float y) {
        return Math.hypot(cx - x, cy - y) <= controlRadius * 1.5f;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, e.g. one scaled to zero, makes the sticker
        // untouchable.
        if (!viewMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Tested in sticker space, so a rotated sticker is hit by its true shape, not its bounding
        // box; points on the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= drawable.getStickerWidth() && p[1] <= drawable.getStickerHeight();
    }

    /** 点击删除或镜像控制点，相邻两次点击间隔小于 minClickDelayTime 毫秒时忽略 */
    void performControl(int control) {
        long now = SystemClock.uptimeMillis();
        // With minClickDelayTime 500, clicks at 1000 ms and 1300 ms let only the first through,
        // and a rejected click does not move lastClickTime; with no listener every click is
        // dropped.
        if (onStickerActionListener == null || now - lastClickTime < minClickDelayTime) {
            return;
        }
        lastClickTime = now;
        if (control == CONTROL_DELETE) {
            onStickerActionListener.onDelete();
        } else if (control == CONTROL_FLIP) {
            onStickerActionListener.onFlip();
        }
    }

    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /** 按视图坐标中的位移移动 */
    void translate(float fromX, float fromY, float toX, float toY) {
        // Both endpoints go through the inverse image matrix so the sticker follows the finger at
        // any zoom: with the image shown at scale 2, a 20 px drag moves it 10 image units, which
        // is 20 px again on screen.
        float[] a = toImage(fromX, fromY), b = toImage(toX, toY);
        matrix.postTranslate(b[0] - a[0], b[1] - a[1]);
        container.invalidate();
    }

    /** 绕贴纸中心缩放 scale 倍并旋转 degrees 度，缩得太小时不再缩小 */
    void scaleRotate(float scale, float degrees) {
        // The centre is mapped by matrix alone, into image coordinates, because postScale and
        // postRotate on matrix act in that space.
        float[] center = {drawable.getStickerWidth() / 2, drawable.getStickerHeight() / 2};
        matrix.mapPoints(center);
        float[] c = corners();
        // Compares the top edge's on-screen length with one control diameter: with radius 18 and a
        // 40 px edge, scale 0.8 gives 32 < 36, so the shrink is dropped but rotation still
        // applies; growing is never limited.
        if (scale < 1 && Math.hypot(c[2] - c[0], c[3] - c[1]) * scale < controlRadius * 2) {
            scale = 1;
        }
        matrix.postScale(scale, scale, center[0], center[1]);
        matrix.postRotate(degrees, center[0], center[1]);
        container.invalidate();
    }

    /** 拖动右下角控制点：以贴纸中心为圆心，按手指相对中心的距离与角度变化缩放、旋转 */
    void dragRotateControl(float fromX, float fromY, float toX, float toY) {
        float[] center = {drawable.getStickerWidth() / 2, drawable.getStickerHeight() / 2};
        // Here the centre is in view coordinates, like the finger positions.
        viewMatrix().mapPoints(center);
        double d0 = Math.hypot(fromX - center[0], fromY - center[1]);
        double d1 = Math.hypot(toX - center[0], toY - center[1]);
        // A start point within 1 px of the centre would make d1 / d0 blow up, so the step is
        // skipped.
        if (d0 < 1) {
            return;
        }
        double a0 = Math.atan2(fromY - center[1], fromX - center[0]);
        double a1 = Math.atan2(toY - center[1], toX - center[0]);
        // From (110, 100) to (100, 120) around centre (100, 100): d0 = 10, d1 = 20 and the angle
        // goes from 0° to 90°, so scale 2 and rotate 90°; with y pointing down, positive degrees
        // turn clockwise on screen.
        scaleRotate((float) (d1 / d0), (float) Math.toDegrees(a1 - a0));
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setFlippable(boolean flippable) {
        this.flippable = flippable;
    }

    public String getFlippedImagePath() {
        return flippedImagePath;
    }

    public void setFlippedImagePath(String flippedImagePath) {
        this.flippedImagePath = flippedImagePath;
    }

    public boolean hasFlippedImage() {
        return flippedImagePath != null && flippedImagePath.length() > 0;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        // Only stored and copied; draw() does not read it.
        this.flipped = flipped;
    }

    public void setMinClickDelayTime(int minClickDelayTime) {
        this.minClickDelayTime = minClickDelayTime;
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.onStickerActionListener = listener;
    }

    public Object getDrawable() {
        return drawable;
    }

    public void setDrawable(ImageSticker drawable) {
        // The matrix is kept, so a drawable of another size changes the sticker's frame: corners
        // and hit tests use the new size through the same matrix.
        this.drawable = drawable;
        container.invalidate();
    }
}
