/*
 * Shows a bitmap under a darkened mask with a fixed-ratio crop frame, lets the user drag and pinch
 * it, and cuts out the framed region. getImageMatrix builds the drawn transform in three steps: a
 * quarter-turn rotation, then baseMatrix (fit and center in the view), then supportMatrix (user
 * pan and zoom plus corrections). initBitmap rebuilds the frame and the base fit and clears
 * supportMatrix whenever the bitmap, view size, ratio, border, zoom limit or rotation changes.
 * Each gesture step ends in checkScaleAndPosition, which keeps the image covering the frame.
 * outputCropImage inverts the same matrix to map the frame back into bitmap pixels.
 */
package com.valrovan.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ImageMoveView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnLayoutChangeListener {

    /**
     * Black at alpha 150 of 255, painted over everything outside the frame.
     */
    private static final int MASK_COLOR = Color.argb(150, 0, 0, 0);
    /**
     * Converted with dpToPx at draw time; half of it sets how far the mask stays back from the
     * frame edge.
     */
    private static final int LINE_WIDTH_IN_DP = 2;
    private static final int LINE_COLOR = Color.WHITE;

    /**
     * Fits the possibly quarter-turned bitmap inside the view and centers it; rebuilt only in
     * initBitmap.
     */
    private Matrix baseMatrix;
    /**
     * User pan and zoom plus the corrections from checkScaleAndPosition, applied after baseMatrix
     * and reset by initBitmap.
     */
    private Matrix supportMatrix;
    /**
     * Returned by getImageMatrix, so every call hands back this same object, overwritten each
     * time.
     */
    private Matrix imageMatrix;
    private Paint paint;
    private Path path;
    private RectF cropRect;
    /**
     * Shared scratch rectangle: initBitmap and getImageRect write on-screen image bounds into it,
     * and the size test in checkScaleAndPosition reads whatever was written last.
     */
    private RectF imageRect;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    /**
     * Frame width divided by frame height.
     */
    private float ratio = 1.0f;
    /**
     * Clockwise degrees in steps of 90; only the value modulo 360 is used.
     */
    private int rotation = 0;
    private float border = 80;
    /**
     * Upper limit on supportMatrix's zoom, relative to the fitted size.
     */
    private float maxScale = 3;

    /**
     * Current gesture kind; null between gestures.
     */
    private OPERATION operation;
    private ScaleGestureDetector scaleGestureDetector;
    private int lastX;
    private int lastY;


    public ImageMoveView(Context context) {
        this(context, null);
    }

    public ImageMoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    /**
     * Rebuilds the frame and base fit, which also discards the user's pan and zoom; the drawable
     * must be a BitmapDrawable or the cast throws ClassCastException.
     */
    public void setCropRatio(float ratio) {
        if (ratio != this.ratio) {
            this.ratio = ratio;
            if (getDrawable() != null) {
                initBitmap(((BitmapDrawable) getDrawable()).getBitmap());
                postInvalidate();
            }
        }
    }

    /**
     * 设置裁剪区域边距
     */
    public void setCropBorder(float border) {
        // Same rebuild as setCropRatio; a larger inset shrinks the frame and so the minimum size
        // checkScaleAndPosition enforces.
        if (border != this.border) {
            this.border = border;
            if (getDrawable() != null) {
                initBitmap(((BitmapDrawable) getDrawable()).getBitmap());
                postInvalidate();
            }
        }
    }

    /**
     * 设置最大缩放
     */
    public void setMaxScale(float maxScale) {
        // The rebuild clears the current zoom, so the new limit applies from the fitted size.
        if (maxScale != this.maxScale) {
            this.maxScale = maxScale;
            if (getDrawable() != null) {
                initBitmap(((BitmapDrawable) getDrawable()).getBitmap());
                postInvalidate();
            }
        }
    }

    /**
     * 旋转图片
     */
    public void changeImageRotation() {
        // initBitmap then refits the turned bitmap with width and height swapped for 90 and 270,
        // clearing pan and zoom.
        rotation += 90;
        if (getDrawable() != null) {
            initBitmap(((BitmapDrawable) getDrawable()).getBitmap());
            postInvalidate();
        }
    }

    /**
     * 解码图片并显示
     */
    public void startToDecodeImage(String imagePath) {
        // A null or empty path does nothing; decoding runs on the calling thread.
        if (!TextUtils.isEmpty(imagePath)) {
            decodeImageForCropping(imagePath, new IDecodeCallback() {
                @Override
                public void onDecoded(int rotate, final Bitmap bitmap) {
                    // Set before setImageBitmap so initBitmap fits the EXIF-turned image.
                    rotation = rotate;
                    try {
                        setImageBitmap(bitmap);
                    } catch (Exception e) {
                        // If the direct call throws, the same bitmap is set again later from the
                        // view's message queue.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 输出裁剪图片
     */
    public Bitmap outputCropImage() throws OutOfMemoryError {
        if (getDrawable() == null)
            return null;
        Bitmap src = getOriginBitmap();
        Matrix displayMatrix = getImageMatrix();
        Matrix inverseMatrix = new Matrix();
        // The display matrix maps bitmap pixels to view pixels, so its inverse takes the on-screen
        // frame into pixels of the held bitmap, which may be subsampled from the file; with
        // quarter turns the result stays axis-aligned.
        displayMatrix.invert(inverseMatrix);
        RectF bitmapCropRect = new RectF();
        inverseMatrix.mapRect(bitmapCropRect, cropRect);
        if (src != null) {
            // Trims any part of the frame lying outside the bitmap so createBitmap gets a region
            // inside it.
            clampCropRect(bitmapCropRect, src.getWidth(), src.getHeight());
        }

        Matrix rotationMatrix = new Matrix();
        // Turns the cut-out by the on-screen angle so the output matches what the frame showed.
        if ((rotation % 360) != 0 && src != null) {
            rotationMatrix.postRotate(rotation, src.getWidth() / 2, src.getHeight() / 2);
        }
        // Coordinates are truncated to whole pixels; filter true smooths the transformed output.
        return Bitmap.createBitmap(src, (int) bitmapCropRect.left, (int) bitmapCropRect.top, (int) bitmapCropRect.width(), (int) bitmapCropRect.height(), rotationMatrix, true);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        baseMatrix = new Matrix();
        supportMatrix = new Matrix();
        imageMatrix = new Matrix();
        paint = new Paint();
        path = new Path();
        cropRect = new RectF();
        imageRect = new RectF();
        // MATRIX makes ImageView draw with the matrix given to setImageMatrix; clickable makes
        // super.onTouchEvent claim the gesture so later MOVE and UP events keep arriving.
        setScaleType(ImageView.ScaleType.MATRIX);
        setClickable(true);
    }

    /**
     * 根据bitmap初始化
     */
    private void initBitmap(Bitmap bitmap) {
        // Clearing supportMatrix drops user pan and zoom, so every caller restarts at the fitted
        // view.
        supportMatrix.reset();
        baseMatrix.reset();

        // Uses the size recorded by the last onLayoutChange.
        generateCropRect(viewWidth, viewHeight);

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Swapped for quarter turns, matching the translate in getImageMatrix.
        int srcWidth = isImageRotated() ? imageHeight : imageWidth;
        int srcHeight = isImageRotated() ? imageWidth : imageHeight;
        imageRect.set(0, 0, srcWidth, srcHeight);
        float xRatio = (float) viewWidth / srcWidth;
        float yRatio = (float) viewHeight / srcHeight;
        // Fit-center: a 4000x3000 bitmap in a 1080x1920 view gives min(0.27, 0.64) = 0.27, shown
        // 1080x810 and moved down (1920 - 810) / 2 = 555.
        float scale = Math.min(xRatio, yRatio);
        float resizeHeight = scale * srcHeight;
        float resizeWidth = scale * srcWidth;
        baseMatrix.setScale(scale, scale);
        int translateX = (int) ((viewWidth / 2) - (resizeWidth / 2));
        int translateY = (int) ((viewHeight / 2) - (resizeHeight / 2));
        baseMatrix.postTranslate(translateX, translateY);
        // imageRect now holds the fitted on-screen bounds, which the size test in
        // checkScaleAndPosition reads next.
        baseMatrix.mapRect(imageRect);

        setImageMatrix(getImageMatrix());
        checkScaleAndPosition();
    }

    /**
     * 校验缩放跟位置
     */
    private void checkScaleAndPosition() {
        // Scales about the origin: a 600x600 frame and a 400x800 image give max(1.5, 0.75) = 1.5,
        // making it 600x1200; the translation below moves it back over the frame.
        if (imageRect.width() < cropRect.width() || imageRect.height() < cropRect.height()) {
            float scale = Math.max(cropRect.width() / imageRect.width(), cropRect.height() / imageRect.height());
            supportMatrix.postScale(scale, scale);
        }
        float dx = 0, dy = 0;
        // Bounds under the full current matrix; this also overwrites imageRect.
        RectF currentRect = getImageRect(getImageMatrix());
        // Each axis corrects at most one edge: an image left edge at 120 with the frame at 100
        // gives dx = -20. When the image is at least as wide as the frame, only one of the two
        // cases can hold.
        if (currentRect.left > cropRect.left) {
            dx = cropRect.left - currentRect.left;
        } else if (currentRect.right < cropRect.right) {
            dx = cropRect.right - currentRect.right;
        }
        if (currentRect.top > cropRect.top) {
            dy = cropRect.top - currentRect.top;
        } else if (currentRect.bottom < cropRect.bottom) {
            dy = cropRect.bottom - currentRect.bottom;
        }
        supportMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageMatrix());
    }

    /**
     * 生成裁剪区域
     */
    private void generateCropRect(int viewWidth, int viewHeight) {
        int cLeft = 0, cRight = viewWidth, cTop = 0, cBottom = viewHeight;
        // A view wider than the ratio is limited by its height: full height, centered width of
        // viewHeight * ratio.
        boolean isBaseOnVertical = ((float) viewWidth / viewHeight) > ratio;
        if (isBaseOnVertical) {
            int cropWidth = (int) (viewHeight * (ratio));
            cLeft = (viewWidth - cropWidth) / 2;
            cRight = (viewWidth + cropWidth) / 2;
            int baseBorder = dpToPx(border);
            // The side inset is the border times ratio so the inset frame keeps the ratio.
            int borderWidth = (int) (baseBorder * ratio);
            cropRect.set(cLeft + borderWidth, cTop + baseBorder, cRight - borderWidth, cBottom - baseBorder);
        } else {
            int cropHeight = (int) (viewWidth / (ratio));
            cTop = (viewHeight - cropHeight) / 2;
            cBottom = (viewHeight + cropHeight) / 2;
            int baseBorder = dpToPx(border);
            // A 1080x1920 view with ratio 1 lands here: cropHeight 1080 from 420 to 1500, and an
            // 80 dp border at density 3 (240 px) gives (240, 660, 840, 1260), 600x600.
            int borderHeight = (int) (baseBorder / ratio);
            cropRect.set(cLeft + baseBorder, cTop + borderHeight, cRight - baseBorder, cBottom - borderHeight);
        }
    }

    /**
     * 判断图片是否旋转
     */
    private boolean isImageRotated() {
        // True for 90 and 270, where the turned image's width and height swap.
        return (rotation % 360 == 90 || rotation % 360 == 270);
    }

    /**
     * 校正裁剪范围
     */
    private void clampCropRect(RectF cropRect, int borderW, int borderH) {
        float left = cropRect.left;
        float right = cropRect.right;
        float top = cropRect.top;
        float bottom = cropRect.bottom;
        // Each edge is clamped alone to [0, borderW] x [0, borderH]; the parameter hides the
        // field, so only the passed rectangle changes.
        if (left < 0) {
            cropRect.left = 0;
        }
        if (top < 0) {
            cropRect.top = 0;
        }
        if (right > borderW) {
            cropRect.right = borderW;
        }
        if (bottom > borderH) {
            cropRect.bottom = borderH;
        }
    }

    /**
     * 解码待裁剪的图片并读取其旋转角度
     */
    private void decodeImageForCropping(String path, IDecodeCallback decodeCallback) {
        // Stays UNDEFINED if the EXIF data can't be read, so the image is shown unturned.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotate = 0;
        // Only the three pure rotations turn the image; any other value, including mirrored
        // orientations, gives 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        //仅仅解码边界尺寸
        BitmapFactory.decodeFile(path, opts);
        // RGB_565 uses 2 bytes per pixel with no alpha. The sample size keeps the longer side near
        // 1000 pixels: a 4000x3000 file decodes at 4 to 1000x750, about 1.5 MB, and a file under
        // 2000 pixels on its longer side is decoded whole.
        opts.inTempStorage = new byte[100 * 1024];
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1000);
        opts.inJustDecodeBounds = false;
        Bitmap bitmapDecoded = BitmapFactory.decodeFile(path, opts);

        // BitmapFactory returns null when decoding fails, in which case the callback is never
        // called and the view keeps its old image.
        if (bitmapDecoded != null && decodeCallback != null)
            decodeCallback.onDecoded(rotate, bitmapDecoded);
    }


    /**
     * 获取图片显示区域
     */
    private RectF getImageRect(Matrix matrix) {
        // Maps the drawable's intrinsic bounds into the shared imageRect and returns that same
        // object, so callers must read it before the next call; with no drawable it comes back
        // unchanged.
        Drawable d = getDrawable();
        if (null != d) {
            imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(imageRect);
            return imageRect;
        }
        return imageRect;
    }

    @Override
    public Matrix getImageMatrix() {
        imageMatrix.reset();
        if (rotation % 360 != 0) {
            int srcWidth = isImageRotated() ? imageHeight : imageWidth;
            int srcHeight = isImageRotated() ? imageWidth : imageHeight;
            // Rotating about the bitmap center leaves a turned image centered there: a 400x300
            // bitmap at 90 degrees spans (50, -50) to (350, 350), and the translate of (-50, 50)
            // moves it to start at the origin for baseMatrix.
            imageMatrix.postRotate(rotation, imageWidth / 2, imageHeight / 2);
            if (isImageRotated()) {
                int translateX = (srcWidth - imageWidth) / 2;
                int translateY = (srcHeight - imageHeight) / 2;
                imageMatrix.postTranslate(translateX, translateY);
            }
        }
        // Order matters: the base fit applies to the turned image, and user pan and zoom apply
        // last, in view pixels.
        imageMatrix.postConcat(baseMatrix);
        imageMatrix.postConcat(supportMatrix);
        return imageMatrix;
    }

    /**
     * 获取纹理最大尺寸
     */
    private int getMaxTextureSize() {
        //获取EGL句柄
        EGL10 egl = (EGL10) EGLContext.getEGL();
        //获取display句柄
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Initialise后存储可以使用的EGL实现的版本的整数

        int[] version = new int[2];

        // Initializes the default display, counts its configs, fetches them, takes the largest
        // pbuffer width and terminates the display.
        egl.eglInitialize(display, version);
        // 返回支持的配置的数目
        int[] totalConfigurations = new int[1];
        // A null array with size 0 makes EGL report only the count.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);
        // 配置属性
        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];

        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);


        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        // Result stays 0 if no configs are reported.
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }

        egl.eglTerminate(display);

        return maximumTextureSize;
    }

    /**
     * 获取原始bitmap
     */
    private Bitmap getOriginBitmap() {
        BitmapDrawable currentDrawable = (BitmapDrawable) getDrawable();
        return currentDrawable == null ? null : currentDrawable.getBitmap();
    }

    /**
     * 根据index获取到对应的数值
     */
    private float getValueFromMatrix(Matrix matrix, int index) {
        // Matrix values come as 9 floats in row order; index is one of Matrix's M constants.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * 根据matrix获取缩放大小
     */
    private float getScaleFromMatrix(Matrix matrix) {
        // Length of the mapped x unit vector, so rotation doesn't change it; supportMatrix only
        // scales and translates, so MSKEW_Y is 0 and the result is MSCALE_X, e.g. 2 for a doubled
        // image.
        return (float) Math.sqrt((float) Math.pow(getValueFromMatrix(matrix, Matrix.MSCALE_X), 2) + (float) Math.pow(getValueFromMatrix(matrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * dip转px
     */
    private int dpToPx(float dpValue) {
        // Truncates: 2 dp at density 2.625 is 5.25 and becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            int lineBorder = dpToPx(LINE_WIDTH_IN_DP) / 2;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(LINE_COLOR);
            paint.setStrokeWidth(dpToPx(LINE_WIDTH_IN_DP));
            paint.setStyle(Paint.Style.STROKE);
            path.reset();

            // The path is left open, so its start and end at the top-left corner have no join;
            // starting half a stroke further left makes the top edge fill that corner.
            path.moveTo(cropRect.left - lineBorder, cropRect.top);
            path.lineTo(cropRect.right, cropRect.top);
            path.lineTo(cropRect.right, cropRect.bottom);
            path.lineTo(cropRect.left, cropRect.bottom);
            path.lineTo(cropRect.left, cropRect.top);
            canvas.drawPath(path, paint);

            // The four bands are outset by lineBorder, meet without overlap, and cover the view
            // outside the stroked frame.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(MASK_COLOR);
            paint.setStyle(Paint.Style.FILL);
            //上
            canvas.drawRect(0, 0, getMeasuredWidth(), cropRect.top - lineBorder, paint);
            //左
            canvas.drawRect(0, cropRect.top - lineBorder, cropRect.left - lineBorder, cropRect.bottom + lineBorder, paint);
            //右
            canvas.drawRect(cropRect.right + lineBorder, cropRect.top - lineBorder, getMeasuredWidth(), cropRect.bottom + lineBorder, paint);
            //下
            canvas.drawRect(0, cropRect.bottom + lineBorder, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // initBitmap takes the size from bm, so it can run before super replaces the drawable.
        initBitmap(bm);
        super.setImageBitmap(bm);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so a detached view gets no layout
        // callbacks.
        addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The only place the view size is recorded; any layout change refits the image and
        // discards pan and zoom.
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (getDrawable() != null && ((BitmapDrawable) getDrawable()).getBitmap() != null)
            initBitmap(((BitmapDrawable) getDrawable()).getBitmap());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // With two or more pointers, events go only to the scale detector, skipping super;
        // operation stays SCALE after a finger lifts, so a remaining finger won't drag until a new
        // ACTION_DOWN.
        if (event.getPointerCount() > 1) {
            operation = OPERATION.SCALE;
            result = scaleGestureDetector.onTouchEvent(event);
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    operation = OPERATION.DRAG;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (operation == OPERATION.DRAG) {
                        // Delta since the previous event, in view pixels, applied after the base
                        // fit and pulled back if it would uncover the frame.
                        int dx = (int) event.getX() - lastX;
                        int dy = (int) event.getY() - lastY;
                        supportMatrix.postTranslate(dx, dy);
                        setImageMatrix(getImageMatrix());
                        checkScaleAndPosition();
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    lastX = 0;
                    lastY = 0;
                    operation = null;
                    break;
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true makes the detector deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float baseScale = getScaleFromMatrix(supportMatrix);
        float pointX = detector.getFocusX();
        float pointY = detector.getFocusY();
        // 已达最大缩放时不再放大
        if (!(baseScale >= maxScale && scaleFactor > 1)) {
            // Caps the product at maxScale: at 2.5 with factor 1.4 the result would be 3.5, so the
            // factor becomes 3 / 2.5 = 1.2. Zooming out is not limited here; checkScaleAndPosition
            // enlarges the image again if it stops covering the frame.
            if (baseScale * scaleFactor > maxScale) {
                scaleFactor = maxScale / baseScale;
            }
            // Scales about the fingers' focus point so the content under them stays in place.
            supportMatrix.postScale(scaleFactor, scaleFactor, pointX, pointY);
            setImageMatrix(getImageMatrix());
            checkScaleAndPosition();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Final pass so the image ends covering the frame.
        checkScaleAndPosition();
    }

    public enum OPERATION {DRAG, SCALE}

    /**
     * In this view, rotate is 0, 90, 180 or 270 and the bitmap is never null.
     */
    public interface IDecodeCallback {
        void onDecoded(int rotate, Bitmap bitmap);
    }
}
