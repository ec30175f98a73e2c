/*
 * Starts the mobile ads SDK and an app-open ad manager at launch, measures the display, and loads
 * an optional watermark bitmap. The results go into static fields (scale, WIDTH, HEIGHT, inches,
 * screenInches) that other classes read, so those fields keep their defaults until onCreate has
 * run getScreenSizeInInches. MultiDex is installed in attachBaseContext, which the framework calls
 * before onCreate.
 */
package com.ixtedex.slide.showBB5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.ixtedex.slide.showBB5.helpers.AppOpenManager;

public class UIApplication extends MultiDexApplication{

	public static float scale;
	/**
	 * Upper bound on images per slideshow; the photo picker passes it to its gallery and also
	 * checks it before accepting each picked photo.
	 */
	public static int maxNumOfImages = 12;

	public static float WIDTH, HEIGHT;
	public static double inches = 0.0;
	public static double screenInches = 0.0;
	public static AppOpenManager appOpenManager;
	protected static Bitmap watermark;

	@Override
	public void onCreate() {
		super.onCreate();
		MobileAds.initialize(this);
		appOpenManager = new AppOpenManager(this);
		screenInches = getScreenSizeInInches(getApplicationContext());

		// The watermark is decoded only when the hasWatermark boolean resource is true; otherwise
		// it stays null and drawWatermark draws nothing.
		if (getResources().getBoolean(R.bool.hasWatermark))
			watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
	}

	public static void drawWatermark(Canvas canvas){
		if (watermark != null && !watermark.isRecycled()) {
			float aspectRatio = (float) watermark.getWidth() / (float) watermark.getHeight();
			// Watermark is 204.8 units wide (a fifth of 1024), keeps its aspect ratio and sits in
			// the bottom-left of a 1024-unit area. A 400x100 image gives aspectRatio=4 and the rect (0,
			// 972.8, 204.8, 1024).
			canvas.drawBitmap(watermark, null, new RectF(0, 1024 - 204.8f / aspectRatio, 204.8f, 1024), null);
		}
	}

	/**
	 * The diagonal it returns comes from the window manager's default-display metrics, dividing
	 * pixels by densityDpi on both axes. As side effects it also sets inches (from the resources'
	 * metrics), scale, WIDTH and HEIGHT.
	 */
	public static double getScreenSizeInInches(Context context) {
	    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(displayMetrics);

	    int widthPixels = displayMetrics.widthPixels;
	    int heightPixels = displayMetrics.heightPixels;

	    double widthDpi = displayMetrics.densityDpi;
	    double heightDpi = displayMetrics.densityDpi;

	    double widthInches = widthPixels / widthDpi;
	    double heightInches = heightPixels / heightDpi;

	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Example: 1080x1920 at 480 dpi gives sqrt(1166400 + 3686400) = 2202.9 px, divided by 480
	    // = 4.59 inches.
	    inches = Math.sqrt((metrics.widthPixels*metrics.widthPixels+metrics.heightPixels*metrics.heightPixels)) /metrics.densityDpi;
		scale = metrics.density;
		// scale starts at the display density and is doubled above 9 inches, or multiplied by 1.5
		// above 6 inches up to and including 9. For example, density 2.0 on a 7-inch diagonal
		// gives 3.0.
		if (inches > 9)
			scale *= 2.0f;
		else
			if (inches > 6.0)
				 scale *= 1.5f;

		Display mdisp = windowManager.getDefaultDisplay();
		WIDTH   = mdisp.getWidth();
		HEIGHT  = mdisp.getHeight();

	    return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
	}
	
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns false when there is no active network, and true only when the active network
	    // reports itself connected.
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}
	
    public static String getApplicationName(Context context) {
    	   // Resolves the app label through its string resource id.
    	   return context.getString(context.getApplicationInfo().labelRes);
    	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here lets classes in the secondary dex files load before onCreate
		// runs.
		MultiDex.install(this);
	}

}
