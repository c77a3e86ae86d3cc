/*
 * Leaves the bitmap untouched and keeps rotation and mirroring in rotateMatrix; layoutImage maps
 * the bitmap bounds through that matrix, fits them centered in the view as imageRect, then resets
 * cropRect, so a new bitmap, rotation, flip or size change discards the user's crop. Touches
 * change only cropRect, clamped to stay inside imageRect. getActualCropRectF turns cropRect into
 * fractions of imageRect, and getCroppedImage applies the same matrix to the bitmap and cuts out
 * those fractions, so output matches what is drawn.
 */
package com.netease.loftercam.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.loftercam.crop.util.FlipDirection;

/**
 * 裁剪视图：图片（含旋转、镜像）居中适配显示，其上是可拖动的裁剪框。拖动框内移动，拖动四角缩放，
 * 自由比例时还可拖动四边；固定比例时裁剪框保持 aspectRatioX:aspectRatioY。裁剪框边长不小于 minCropLength。
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    private final Matrix rotateMatrix = new Matrix();   // 旋转、镜像（以原点为中心）
    private final RectF imageRect = new RectF();        // 变换后图片在视图中的显示区域
    private final RectF cropRect = new RectF();         // 裁剪框，视图坐标
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private int minCropLength;
    private int guidelines;   // 0 不显示辅助线，1 拖动时显示，2 一直显示
    private Bitmap cornerBitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    // 拖动中的边：-1 左/上，1 右/下，0 不动；moving 表示整体移动
    private int dragX, dragY;
    /**
     * touching enables guideline mode 1 in onDraw; moving marks a drag of the whole box.
     */
    private boolean moving, touching;
    /**
     * Previous event position, so each move offsets by the step since the last event, not since
     * the press.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 dp in pixels; at density 2.0 a press within 48 px of a crop line grabs that line.
        touchRadius = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setCropOverlayCornerBitmap(int resId) {
        cornerBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Changing the ratio mode or values rebuilds the crop box, discarding any user adjustment.
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotateMatrix.reset();
        layoutImage();
    }

    public void setMinCropLength(int minCropLength) {
        // Not applied to the current box; it takes effect on the next corner or edge drag.
        this.minCropLength = minCropLength;
    }

    /** 顺时针旋转 degrees 度（负数为逆时针） */
    public void rotateImage(int degrees) {
        // postRotate turns about the origin, so the image may land at negative coordinates;
        // layoutImage and onDraw work from the mapped bounds, which absorbs that offset. Example:
        // a 400x300 bitmap rotated 90 has 300x400 bounds.
        rotateMatrix.postRotate(degrees);
        layoutImage();
    }

    public void flipImage(FlipDirection direction) {
        if (direction == FlipDirection.LEFT_RIGHT) {
            // Post-concatenated, so the flip acts on the image as currently shown: after a 90
            // degree rotation LEFT_RIGHT still mirrors along the screen's horizontal.
            rotateMatrix.postScale(-1, 1);
        } else {
            rotateMatrix.postScale(1, -1);
        }
        layoutImage();
    }

    /** 旋转、镜像矩阵，可直接用于 Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true) */
    public Matrix getRotateMatrix() {
        return new Matrix(rotateMatrix);
    }

    /** 裁剪框相对于旋转、镜像后图片的位置，取值 0..1 */
    public RectF getActualCropRectF() {
        // Before layout or without a bitmap there is no display area, so the whole image is
        // reported.
        if (imageRect.isEmpty()) {
            return new RectF(0, 0, 1, 1);
        }
        float w = imageRect.width(), h = imageRect.height();
        // Example: imageRect (100,0)-(500,300) and cropRect (200,75)-(400,225) give 0.25, 0.25,
        // 0.75, 0.75; each fraction is clamped to 0..1.
        return new RectF(clamp((cropRect.left - imageRect.left) / w, 0, 1), clamp((cropRect.top - imageRect.top) / h, 0, 1),
                clamp((cropRect.right - imageRect.left) / w, 0, 1), clamp((cropRect.bottom - imageRect.top) / h, 0, 1));
    }

    /** 旋转、镜像后按裁剪框裁出的图片 */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // The same matrix gives the bitmap in its on-screen orientation, so the fractions from
        // getActualCropRectF line up with it.
        Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        RectF f = getActualCropRectF();
        int w = transformed.getWidth(), h = transformed.getHeight();
        int left = Math.round(f.left * w), top = Math.round(f.top * h);
        // Width is at least 1 and at most w - left so the cut stays inside the bitmap. Example:
        // 800x600 with fractions 0.25..0.75 gives left 200, top 150 and a 400x300 result.
        int cw = Math.max(1, Math.min(w - left, Math.round(f.width() * w)));
        int ch = Math.max(1, Math.min(h - top, Math.round(f.height() * h)));
        return Bitmap.createBitmap(transformed, left, top, cw, ch);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private RectF transformedBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotateMatrix.mapRect(bounds);
        return bounds;
    }

    private void layoutImage() {
        // An empty imageRect makes onDraw draw nothing and onTouchEvent decline touches.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
        } else {
            RectF bounds = transformedBounds();
            // The smaller factor keeps the whole image visible. Example: a 1000x800 view and
            // 400x300 bounds give scale 2.5 and imageRect (0,25)-(1000,775).
            float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
            float w = bounds.width() * scale, h = bounds.height() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        resetCropRect();
    }

    /** 自由比例时裁剪框为整张图片，固定比例时为图片内居中的最大框 */
    private void resetCropRect() {
        cropRect.set(imageRect);
        if (fixedAspectRatio && !imageRect.isEmpty()) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float w = imageRect.width(), h = imageRect.height();
            // An image wider than the ratio keeps full height and narrows the width; otherwise
            // full width is kept. Example: imageRect 1000x750 with 1:1 gives a 750x750 box at
            // (125,25).
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        RectF bounds = transformedBounds();
        // Rotate and mirror, move the mapped bounds to the origin, scale to imageRect's size, then
        // shift to imageRect's corner, so the bitmap lands exactly over imageRect.
        Matrix m = new Matrix(rotateMatrix);
        m.postTranslate(-bounds.left, -bounds.top);
        m.postScale(imageRect.width() / bounds.width(), imageRect.height() / bounds.height());
        m.postTranslate(imageRect.left, imageRect.top);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, m, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        // Top and bottom bands span the full width while the side bands cover only the box's
        // height, so no area is darkened twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, paint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, paint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(cropRect, paint);
        if (guidelines == 2 || (guidelines == 1 && touching)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
            }
        }
        if (cornerBitmap != null) {
            float cw = cornerBitmap.getWidth() / 2f, ch = cornerBitmap.getHeight() / 2f;
            canvas.drawBitmap(cornerBitmap, cropRect.left - cw, cropRect.top - ch, null);
            canvas.drawBitmap(cornerBitmap, cropRect.right - cw, cropRect.top - ch, null);
            canvas.drawBitmap(cornerBitmap, cropRect.left - cw, cropRect.bottom - ch, null);
            canvas.drawBitmap(cornerBitmap, cropRect.right - cw, cropRect.bottom - ch, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No image area yet, so the touch is not consumed.
        if (imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each axis is tested on its own against the box lines; a press near both, as at a
                // corner, sets both.
                dragX = side(x, cropRect.left, cropRect.right);
                dragY = side(y, cropRect.top, cropRect.bottom);
                // 固定比例时只有四角可拖动缩放
                if (fixedAspectRatio && (dragX == 0 || dragY == 0)) {
                    dragX = dragY = 0;
                }
                boolean inside = cropRect.contains(x, y);
                moving = dragX == 0 && dragY == 0 && inside;
                // A press on neither a handle nor the box interior is declined, and after a
                // declined ACTION_DOWN the view gets no further events of that gesture.
                if (!moving && dragX == 0 && dragY == 0) {
                    return false;
                }
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // The limits cap the step at the gap to the image edge. Example: box left 120,
                    // image left 100, a step of -50 moves only -20.
                    float dx = clamp(x - lastX, imageRect.left - cropRect.left, imageRect.right - cropRect.right);
                    float dy = clamp(y - lastY, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                } else {
                    resize(x, y);
                }
                break;
            // Up, cancel and any other action, including extra pointers, end the drag.
            default:
                touching = moving = false;
                dragX = dragY = 0;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private int side(float v, float low, float high) {
        // The low line is tested first, so when the box is narrower than two touch radii a press
        // near both lines picks the left or top side.
        if (Math.abs(v - low) <= touchRadius) {
            return -1;
        }
        return Math.abs(v - high) <= touchRadius ? 1 : 0;
    }

    /** 拖动的角或边移到 (x, y)，对角或对边不动 */
    private void resize(float x, float y) {
        // The anchor is the opposite edge, which stays fixed; maxW and maxH are the room from it
        // to the image edge in the drag direction.
        float anchorX = dragX < 0 ? cropRect.right : cropRect.left;
        float anchorY = dragY < 0 ? cropRect.bottom : cropRect.top;
        float maxW = dragX < 0 ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = dragY < 0 ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // Multiplying by dragX turns the pointer's distance past the anchor into a size for either
        // side; dragging past the anchor gives a negative size that the clamps below raise.
        float w = dragX == 0 ? cropRect.width() : (x - anchorX) * dragX;
        float h = dragY == 0 ? cropRect.height() : (y - anchorY) * dragY;
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // minW keeps the shorter side at least minCropLength: for 4:3 and 100 it is about 133,
            // giving a 133x100 box.
            float minW = Math.max(minCropLength, minCropLength * ratio);
            // Takes the larger of the two dragged sizes, raises it to minW, then caps it by the
            // room; the cap comes last, so it wins over the minimum. Example: ratio 1, w 300 and h
            // 150 give a 300x300 box if the room allows.
            w = Math.min(Math.max(Math.max(w, h * ratio), minW), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        } else {
            // The lower bound is capped at the room so it never exceeds the upper bound when less
            // than minCropLength is left.
            w = clamp(w, Math.min(minCropLength, maxW), maxW);
            h = clamp(h, Math.min(minCropLength, maxH), maxH);
        }
        if (dragX != 0) {
            cropRect.left = dragX < 0 ? anchorX - w : anchorX;
            cropRect.right = cropRect.left + w;
        }
        if (dragY != 0) {
            cropRect.top = dragY < 0 ? anchorY - h : anchorY;
            cropRect.bottom = cropRect.top + h;
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
