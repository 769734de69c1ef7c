/*
 * An ImageView that draws its picture through an image matrix and lets the user pan and zoom it
 * through a ZoomAnimation. On the first layout that has a drawable with real size,
 * initZoomAnimation scales the image to fill the view and centers it. It then builds the animation
 * from that matrix and stores the matrix as a string. Touches and zoom requests go to the
 * animation, which pushes each new matrix back through onUpdate. isUserScaled compares the live
 * matrix with the stored string, which recoverMatrix and updateMatrix replace. getScaledPic
 * renders the view as it currently looks into a bitmap.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.util3.DraleRiaLog;

@SuppressLint({"AppCompatCustomView"})
public class CustomImageView extends ImageView implements ZoomAnimation.AnimatorUpdateListener {
    // Set only when initZoomAnimation runs to the end, so later layout passes keep the user's
    // current matrix and animation instead of resetting them.
    private boolean initialized = false;

    // Reference matrix in Matrix.toShortString form; isUserScaled parses it back with
    // matrixValuesToMatrix to measure how far the image has moved since it was stored.
    private String savedMatrixString;

    // Stays null until a drawable with non-zero bounds has been laid out, so every caller checks
    // it before use.
    private ZoomAnimation zoomAnimation;

    // Reassigned from savedMatrixString on each isUserScaled call; it holds no state between
    // calls.
    private Matrix oldMatrix;

    public CustomImageView(Context context) {
        super(context);
        // MATRIX scale type is required for setImageMatrix to take effect; with any other type the
        // zoom matrices would be ignored.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    // Builds the starting matrix and the gesture animation once. It returns early without setting
    // initialized while there is no drawable or its bounds are empty, so the next onLayout or
    // recoverMatrix tries again.
    private void initZoomAnimation() {

        if (initialized) {
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rectF = new RectF(drawable.getBounds());
        Matrix initialMatrix = new Matrix();
        initialMatrix.reset();
        // An empty width or height would also make the scale factor below a division by zero.
        if (rectF.width() == 0.0f || rectF.height() == 0.0f) {
            return;
        }
        // Center-crop the drawable into the view
        float scaleFactor = Math.max(getWidth() / rectF.width(), getHeight() / rectF.height());
        // Taking the larger ratio makes the image cover both dimensions. For example, a 1000x500
        // view and a 500x500 drawable give max(2, 1) = 2: the 1000x1000 image fills the width
        // exactly and overflows the height.
        DraleRiaLog.info("onlineTheme: CustomImageView ", "initZoomAnimation scaleFactor= " + scaleFactor);
        initialMatrix.postScale(scaleFactor, scaleFactor, rectF.centerX(), rectF.centerY());
        // Scaling about the drawable's center leaves that center in place; translating by pivot
        // minus center then moves it onto the view's pivot. With default pivots, that is the
        // middle of the view.
        float translateX = getPivotX() - rectF.centerX();
        float translateY = getPivotY() - rectF.centerY();
        initialMatrix.postTranslate(translateX, translateY);
        setImageMatrix(initialMatrix);
        // The view's bounds in its parent's coordinates, handed to the animation with the drawable
        // bounds and starting matrix.
        RectF displayRect =
            new RectF(getLeft(), getTop(), getRight(), getBottom());
        zoomAnimation = new ZoomAnimation(displayRect, rectF, initialMatrix);
        ZoomAnimation.ZoomConfig config = new ZoomAnimation.ZoomConfig();
        // Rotation is off and scale is limited to 1 to 3 as passed to ZoomConfig; pan and pinch
        // are the only gestures that change the matrix.
        config.setRotateEnabled(false);
        config.setScaleEnabled(true);
        config.setMaxScale(3.0f);
        config.setMinScale(1.0f);
        config.setTranslateEnabled(true);
        zoomAnimation.setZoomConfig(config);
        zoomAnimation.setAnimatorUpdateListener(this);
        initialized = true;
        savedMatrixString = initialMatrix.toShortString();
    }

    // Empty or malformed text becomes 0 instead of an exception, so a damaged matrix string still
    // yields a Matrix, with zero in the bad entries.
    private float parseFloat(String strNum) {
        if (TextUtils.isEmpty(strNum)) {
            DraleRiaLog.warn("onlineTheme: CustomImageView ", "parse float str empty");
            return 0.0f;
        }
        try {
            return Float.parseFloat(strNum);
        } catch (NumberFormatException e) {
            DraleRiaLog.error("onlineTheme: CustomImageView ", "err:parse float format ecpt");
            return 0.0f;
        }
    }

    /**
     * Whether the transformed image still covers the whole view, allowing a 3px tolerance.
     */
    public boolean isWithinBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        RectF imageBounds = new RectF(drawable.getBounds());
        Matrix imageMatrix = getImageMatrix();
        // Maps the drawable's bounds through the current matrix into view coordinates. For
        // example, in a 1000px-wide view an image mapped to left 2 and right 998 still passes,
        // because 998 >= 997.
        imageMatrix.mapRect(imageBounds);
        return (imageBounds.left < 3.0f &&
            imageBounds.top <= 3.0f &&
            imageBounds.right >= (viewWidth - 3) && imageBounds.bottom >= (viewHeight - 3));
    }

    /**
     * Whether the current image matrix differs noticeably from the last saved one.
     */
    public boolean isUserScaled() {
        // When the image no longer covers the view, the method returns false, so such a matrix is
        // never treated as a user change.
        if (!isWithinBounds()) {
            return false;
        }
        oldMatrix = matrixValuesToMatrix(savedMatrixString);
        if (oldMatrix == null) {
            DraleRiaLog.error("onlineTheme: CustomImageView ", "isUserScaled false mOldMatrix is null");
            return false;
        }
        float[] oldMatrixValues = new float[9];
        oldMatrix.getValues(oldMatrixValues);
        // Indices 0, 2 and 5 of Matrix values are the X scale, X translation and Y translation; Y
        // scale is not compared, since scaling here is uniform.
        float oldScaleX = oldMatrixValues[0];
        float oldTranslateX = oldMatrixValues[2];
        float oldTranslateY = oldMatrixValues[5];
        Matrix imageMatrix = getImageMatrix();
        float[] imageMatrixValues = new float[9];
        imageMatrix.getValues(imageMatrixValues);
        float currentScaleX = imageMatrixValues[0];
        float currentTranslateX = imageMatrixValues[2];
        float currentTranslateY = imageMatrixValues[5];
        float deltaScaleX = Math.abs(currentScaleX - oldScaleX);
        float deltaTranslateX = Math.abs(currentTranslateX - oldTranslateX);
        float deltaTranslateY = Math.abs(currentTranslateY - oldTranslateY);
        // It counts as a change only above 0.014 in scale or 50px in either translation. For
        // example, saved scale 2.0 and current 2.01 with equal offsets gives false.
        return deltaScaleX > 0.014f || deltaTranslateX > 50.0f || deltaTranslateY > 50.0f;
    }

    // Turns a Matrix.toShortString string such as "[a, b, c][d, e, f][g, h, i]" back into a
    // Matrix. Returns null for empty input; entries with no matching token stay 0.
    public Matrix matrixValuesToMatrix(String matrixValues) {
        if (TextUtils.isEmpty(matrixValues)) {

            DraleRiaLog.warn("onlineTheme: CustomImageView ", "matrixValuesToMatrix error matrixValues is empty");
            return null;
        }
        // Parses the format produced by Matrix.toShortString()
        String processedValues =
            matrixValues.replace("][", ",").replace("[", "").replace("]", "").trim();
        // Replacing "][" with a comma before removing the remaining brackets keeps the row
        // boundaries as separators, giving nine comma-separated tokens for a full string.
        String[] splitValues = processedValues.split(",");
        float[] values = new float[9];
        for (int i = 0; i < splitValues.length; i++) {
            values[i] = parseFloat(splitValues[i]);
        }
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    // Applies a stored matrix and scale factor. It needs a drawable and a view with positive
    // sizes, and creates the animation first if layout has not done so yet. Passing both to the
    // animation makes later gestures continue from the restored state. The matrix then becomes the
    // new reference for isUserScaled.
    public void recoverMatrix(Matrix restoreMatrix, float scaleFactor) {

        if (restoreMatrix == null) {

            DraleRiaLog.warn("onlineTheme: CustomImageView ", "recoverMatrix matrix is null");
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {

            DraleRiaLog.warn("onlineTheme: CustomImageView ", "recoverMatrix drawable is null");
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            DraleRiaLog.warn("onlineTheme: CustomImageView ", "view width or height error");
            return;
        }
        DraleRiaLog.info("onlineTheme: CustomImageView ", "recoverMatrix");
        if (zoomAnimation == null) {
            initZoomAnimation();
        }
        if (zoomAnimation != null) {
            zoomAnimation.setScaleFactor(scaleFactor);
            zoomAnimation.restoreMatrix(restoreMatrix, drawable);
        }
        savedMatrixString = restoreMatrix.toShortString();
        setImageMatrix(restoreMatrix);
    }

    // Only replaces the reference string; the displayed matrix is unchanged, so isUserScaled
    // measures later movement from this matrix.
    public void updateMatrix(Matrix mdmpMatrix) {
        if (mdmpMatrix == null) {
            DraleRiaLog.warn("onlineTheme: CustomImageView ", "updateMatrix matrix is null");
            return;
        }
        DraleRiaLog.info("onlineTheme: CustomImageView ", "updateMatrix");
        savedMatrixString = mdmpMatrix.toShortString();
    }

    // Reports 1 before the animation exists; afterwards it reports the animation's own value.
    public float getScaleFactor() {
        if (zoomAnimation == null) {
            return 1.0f;
        }
        return zoomAnimation.getScaleFactor();
    }

    // Draws the whole view at its own size into a new ARGB_8888 bitmap, so the result is exactly
    // the visible crop of the transformed image. Returns null before the view has been laid out.
    public Bitmap getScaledPic() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            DraleRiaLog.warn("onlineTheme: CustomImageView ", "getScaledBitmap error viewWidth or viewHeight is wrong ");
            return null;
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(croppedBitmap);
        draw(canvas);
        return croppedBitmap;
    }

    // Has no effect until the animation exists, which requires a completed layout with a drawable.
    public void zoomMatrix(boolean isIn) {
        DraleRiaLog.info("onlineTheme: CustomImageView ", "zoomMatrix isZoomin = " + isIn);
        if (zoomAnimation != null) {
            zoomAnimation.zoom(isIn);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every layout pass; only the first one that finds a drawable with real size
        // does any work.
        initZoomAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (zoomAnimation != null) {
            zoomAnimation.handleTouchEvent(motionEvent);
        }
        // Always returns true so the view receives the whole gesture stream, including move and up
        // events, even before the animation exists.
        return true;
    }

    @Override
    public void onUpdate(Matrix targetMatrix) {
        // Each matrix the animation produces during a gesture or zoom step is shown immediately.
        setImageMatrix(targetMatrix);
    }
}
