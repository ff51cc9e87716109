/*
 * A full-size View whose background shows a darkened, blurred copy of the wallpaper, faded in and
 * out as a layer. On attach it loads a blur image stored on disk through ImageUtils.getBlurBitmap,
 * sets a darkened copy as background and holds it only through a weak reference. On API 33+ it
 * also reads the wallpaper's primary color and, when no bitmap is held, falls back to a tinted
 * solid background. A wallpaper-colors listener registered on attach and removed on detach
 * refreshes both. Other paths crop and downscale the live wallpaper around the view's screen
 * position and blur it with BlurKit.
 */
package com.welrovan.smart.android.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.welrovan.smart.android.theme.api.AppExecutors;

import java.lang.ref.WeakReference;

public class BlurLayout extends View {

    public static final float DEFAULT_DOWNSCALE_FACTOR = 0.5f;
    public static final int DEFAULT_BLUR_RADIUS = 18;

    /**
     * Written inside the executeOnIoThread task and by the colors listener, read in
     * setWallpaperColor; volatile makes a write from another thread visible to the reader.
     */
    private volatile int mBackgroundColor = Color.GRAY;
    private float mDownscaleFactor;
    private int mBlurRadius;
    /**
     * Whether this reference is set and still alive decides two things: setWallpaperColor skips
     * the solid-color fallback, and dispatchDraw stops requesting redraws.
     */
    private WeakReference<Bitmap> mBitmapCache;
    /**
     * Cached content view of the hosting Activity, used as the screen bounds when cropping the
     * wallpaper; rebuilt whenever it has been cleared.
     */
    private WeakReference<View> mActivityView;
    private boolean isEnabled = false;

    private Animator animator;

    private WallpaperManager.OnColorsChangedListener listener;

    public BlurLayout(Context context) {
        super(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDownscaleFactor = DEFAULT_DOWNSCALE_FACTOR;
        mBlurRadius = DEFAULT_BLUR_RADIUS;

        // Alpha is animated in setEnableBlur and update; a hardware layer lets those fades compose
        // the view as one texture.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            loadColors();
        }
    }

    private void loadColors(){
        AppExecutors.INSTANCE.executeOnIoThread(()->{
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                try {
                    WallpaperManager wallpaperManager= (WallpaperManager) getContext().getSystemService(Context.WALLPAPER_SERVICE);
                    updateColors(wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM));
                }catch (Exception e){}
            }
        });
    }

    private void updateColors(WallpaperColors colors){
        if (colors!=null){
            // Pulls the primary color 40% toward opaque black. For a pure white primary, each
            // channel becomes 255 * 0.6 = 153, giving 0xFF999999.
            mBackgroundColor= ColorUtils.blendARGB(colors.getPrimaryColor().toArgb(),0xff000000,0.4f);
        }
    }

    private void setWallpaperColor(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            // A live blurred bitmap is already the background, so the solid color must not replace
            // it.
            if (mBitmapCache!=null&&mBitmapCache.get()!=null){
                return;
            }
            Color color = Color.valueOf(mBackgroundColor);
            // Uses the blended wallpaper color at 70% opacity as the background.
            setBackgroundColor(Color.argb(0.7f, color.red(), color.green(), color.blue()));
        }
    }

    public void setEnableBlur(boolean enable){
        if (isEnabled!=enable){
            isEnabled=enable;
            // The blur only applies from API 33; older releases keep the bitmap background from
            // onAttachedToWindow.
            invalidate();
            if (animator!=null){
                // Cancelling also runs the old listener's onAnimationEnd, which may set GONE for a
                // fade-out; the VISIBLE below runs afterwards and undoes that.
                animator.cancel();
            }
            setWallpaperColor();
            if (enable){
                // Starts a fade-in from fully transparent, so the view does not flash at full
                // opacity before the first animation frame.
                setAlpha(0f);
            }
            setVisibility(VISIBLE);
            // Fades alpha 0 to 1 when enabling and 1 to 0 when disabling over 500 ms.
            animator= ObjectAnimator.ofFloat(this,"alpha",new float[]{enable?0f:1f,enable?1f:0f}).setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Captures the enable argument, so each animator's listener hides the view
                    // only if it was a fade-out.
                    if (!enable){
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;
        addListener();
        Bitmap bitmap = blur();
        // Only the first successful load is kept here; a later refresh goes through updateBitmap.
        // With no stored blur image the background is left unchanged.
        if (bitmap != null && mBitmapCache == null) {
            mBitmapCache = new WeakReference<>(bitmap);
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeListener();
        super.onDetachedFromWindow();
    }

    public void updateBitmap(){
        Bitmap bitmap = blur();
        if (bitmap != null) {
            mBitmapCache = new WeakReference<>(bitmap);
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }else {
            // Dropping the reference lets setWallpaperColor apply the color fallback and makes
            // dispatchDraw keep invalidating.
            mBitmapCache=null;
        }
    }

    Bitmap blurLegacy() {
        if (getContext() == null) {
            return null;
        }
        // Throws ClassCastException if the context is not an Activity; only the null context case
        // is handled.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Bitmap viewBitmap;
        // Hidden while the wallpaper is read, and restored on both the failure and success paths.
        setAlpha(0f);
        try {
            viewBitmap = getCurrentWallpaperLegacy(width, height, mDownscaleFactor);
        } catch (NullPointerException e) {
            setAlpha(1f);
            return null;
        }
        setAlpha(1f);
        // Scales the downscaled image back to the full display size. At 1080x2400 with factor 0.5
        // it is drawn at 540x1200, then stretched back to 1080x2400, which softens it.
        return Bitmap.createScaledBitmap(viewBitmap, width, height, true);
    }

    private Bitmap getCurrentWallpaperLegacy(int width, int height, float downscaleFactor) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());

        // extractThumbnail center-crops and scales the wallpaper to the display's aspect ratio and
        // size.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(drawableToBitmap(wallpaperManager.getDrawable()), width, height);

        Bitmap blurredBitmap = Bitmap.createBitmap(
                (int) (width * downscaleFactor),
                (int) (height * downscaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurredBitmap);

        Matrix matrix = new Matrix();
        matrix.preScale(downscaleFactor, downscaleFactor);
        matrix.postTranslate(0, 0);
        canvas.drawBitmap(bitmap, matrix, null);
        // Darkens the result with translucent black (alpha 0x55) so content on top stays readable.
        canvas.drawColor(0x55000000);

        return blurredBitmap;
    }
    private Bitmap getDiskBlur(Bitmap bitmap) {
        // Draws the stored image unchanged into a fresh ARGB_8888 bitmap and darkens that copy,
        // leaving the decoded source as it was.
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurredBitmap);

        Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.drawColor(0x55000000);
        return blurredBitmap;
    }

    private Bitmap blur() {
        if (getContext() == null) return null;

        // The only source here is the image on disk; this method returns null when it is absent
        // or, on API 33+, belongs to a different wallpaper.
        Bitmap cacheBlurBitmap = ImageUtils.getBlurBitmap(getContext());
        if (cacheBlurBitmap!=null){
            return getDiskBlur(cacheBlurBitmap);
        }
        return null;
    }

    public Bitmap getBlurBimtapNew(){
        if (mActivityView == null || mActivityView.get() == null) {
            mActivityView = new WeakReference<>(getActivityView());
            if (mActivityView.get() == null) {
                return null;
            }
        }
        Point pos = getPositionInScreen();

        setAlpha(0f);
        // The content view's size stands in for the screen size in the edge checks below.
        int screenWidth = mActivityView.get().getWidth();
        int screenHeight = mActivityView.get().getHeight();
        int scaledWidth = (int) (getWidth() * mDownscaleFactor);
        int scaledHeight = (int) (getHeight() * mDownscaleFactor);

        int ox = (int) (pos.x * mDownscaleFactor);
        int oy = (int) (pos.y * mDownscaleFactor);
        // Widens the crop by one eighth of the view size on each side, clamped at screen edges.
        // For an 800x400 view at (100,50) with factor 0.5: ox=50, oy=25, xOffset=100, yOffset=50,
        // and both decx and decY become 0 because -100+50 and -50+25 are negative.
        int xOffset = getWidth() / 8;
        int yOffset = getHeight() / 8;

        int decx=-xOffset;
        int decY=-yOffset;

        if (decx+ox < 0) {
            decx=  0 ;
        }
        if (getWidth() + ox + xOffset > screenWidth) {
            xOffset = Math.max(0, screenWidth - getWidth() - ox);
        }
        if (decY+oy < 0) {
            decY = 0;
        }
        if (oy + scaledHeight + yOffset > screenHeight) {
            yOffset = 0;
        }

        Bitmap bitmap=null;
        try {
            // Continuing the example with a 1080x2000 content view, no right or bottom clamp
            // applies, so the rect is (100,50)-(1000,500), 900x450 in screen pixels.
            Rect rect=new Rect(decx+pos.x,
                    decY+pos.y,pos.x+getWidth()+Math.abs(decx)+xOffset,
            pos.y+getHeight()+ Math.abs(decY)+yOffset);
            bitmap = getWallpaperBitmapAp21(rect, mDownscaleFactor);
        } catch (Exception e) {
            setAlpha(1f);
            return null;
        }
        setAlpha(1f);
        if (bitmap == null || bitmap.getWidth() == 0) {
            return null;
        }

        // Cuts the view-sized region out of the widened crop, skipping the left and top margins in
        // scaled pixels. In the example it starts at (0,0) and is 400x200.
        Bitmap croppedWallpaper = Bitmap.createBitmap(bitmap, (int) (Math.abs(decx) * mDownscaleFactor), (int) (Math.abs(decY) * mDownscaleFactor), scaledWidth, scaledHeight);
            //blur it
        return BlurKit.blur(getContext(),croppedWallpaper, mBlurRadius);

    }

    private View getActivityView() {
        try {
            return ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (ClassCastException e) {
            return null;
        }

    }

    private Point getPositionInScreen() {
        return getPositionInScreen(this);
    }

    private Point getPositionInScreen(View v) {
        // Returns (0,0) when this view is detached.
        if (getParent() == null) {
            return new Point();
        }
        ViewGroup par;
        try {
            par = (ViewGroup) v.getParent();
        } catch (Exception e) {
            return new Point();
        }

        if (par == null) {
            return new Point();
        }

        // Recurses to the root and adds each view's getX/getY, which include translation, so the
        // result is the offset of the top-left inside the root view.
        Point ret = getPositionInScreen(par);

        ret.offset((int) v.getX(), (int) v.getY());
        return ret;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null) {
            return null;
        }

        // Any other drawable is rendered at its intrinsic size into a new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private Bitmap getWallpaperBitmapAp21(Rect crop, float downsapleFactor) {
        Bitmap wallpaper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // From API 33 this path always fails; getBlurBimtapNew catches the exception and
            // returns null.
            throw new NullPointerException();
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(getContext(),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Below API 33, reading the wallpaper drawable is gated here on
                    // READ_EXTERNAL_STORAGE. Without it the method fails the same way.
                    throw new NullPointerException();
                }
            }
            WallpaperManager instance = WallpaperManager.getInstance(getContext());
            wallpaper = drawableToBitmap(instance.getDrawable());
        }

        int scaledWidth =   (int) (crop.width() * downsapleFactor);
        int scaledHeight =  (int) (crop.height() * downsapleFactor);

        // An empty or inverted crop cannot make a bitmap, so it is reported as a failure.
        if (scaledWidth<=0||scaledHeight<=0){
            throw new NullPointerException();
        }

        if (getContext() instanceof Activity){
            /*
             * scale the wallpaper to fit the device screen, this ensures
             * the offset is correct.
             * */
            if (scaledWidth < scaledHeight) {
                Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);

                if (metrics.widthPixels != wallpaper.getWidth() || metrics.heightPixels != wallpaper.getHeight()) {
                    wallpaper = Bitmap.createScaledBitmap(wallpaper, metrics.widthPixels, metrics.heightPixels, true);
                }
            }
        }

        // Negative crop origin, scaled, so the crop's top-left lands at (0,0) in the output bitmap
        // after the downscale.
        float x = (float) -crop.left * downsapleFactor;
        float y = (float) -crop.top * downsapleFactor;


        // ARGB_4444 halves memory per pixel compared with ARGB_8888, at the cost of color depth.
        Bitmap blurredBitmap = Bitmap.createBitmap(
                scaledWidth,
                scaledHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(blurredBitmap);
        Matrix matrix = new Matrix();
        matrix.preScale(downsapleFactor, downsapleFactor);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(wallpaper, matrix, null);
        canvas.drawColor(0x55000000);

        return blurredBitmap;
    }

    public void update(View previousView, float currentPosition) {
        // currentPosition is a 0 to 1 progress value. At exactly 0 the previous view is shown
        // fully and this one is hidden.
        if (currentPosition == 0f) {//previousView is visible
            setAlpha(0f);
            previousView.setAlpha(1f - currentPosition);
            this.setVisibility(GONE);
            previousView.setVisibility(VISIBLE);
            isEnabled = false;
            return;
        }
        // The first nonzero position swaps visibility once; later calls only change alpha.
        if (!isEnabled) {//this view (blurview) is visible
            this.setVisibility(VISIBLE);
            invalidate();
            previousView.setVisibility(GONE);
            isEnabled = true;
        }
        setAlpha(currentPosition);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            return;
        }
        // Below API 33, each draw without a live cached bitmap schedules another, so the view
        // keeps redrawing until a bitmap is set.
        if (mBitmapCache==null||mBitmapCache.get()==null){
            invalidate();
        }
    }

    private void addListener(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            try {
                listener=((wallpaperColors, which) -> {
                    // A new wallpaper updates the fallback color and reloads the stored blur
                    // image.
                    updateColors(wallpaperColors);
                    updateBitmap();
                });
                WallpaperManager wallpaperManager= WallpaperManager.getInstance(getContext());
                // A Handler created with no arguments uses the looper of the calling thread. Here
                // that is the thread running onAttachedToWindow, so callbacks arrive there.
                wallpaperManager.addOnColorsChangedListener(listener,new Handler());
            }catch (Exception e){}
        }
    }

    private void removeListener(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU&&
        listener!=null){
            try {
                WallpaperManager wallpaperManager= WallpaperManager.getInstance(getContext());
                wallpaperManager.removeOnColorsChangedListener(listener);
                // Cleared only after removal succeeds. If removal throws, the listener stays set
                // and a later detach retries it.
                listener=null;
            }catch (Exception e){}
        }
    }
}
