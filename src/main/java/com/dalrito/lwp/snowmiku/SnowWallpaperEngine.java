/*
 * Animated snow wallpaper engine that draws a scaled background and falling flakes, each through
 * its own color matrix. Preferences are read in onCreate and re-read whenever the wallpaper
 * becomes visible; rebuildScene then scales the background and builds a SnowSystem sized to the
 * screen. drawFrame paints one frame and reposts drawRunnable on the service handler while
 * visible, aiming at one frame every frameDelay milliseconds. Scrolling offsets and touches are
 * written into the SnowSystem so flakes line up with the shifted background.
 */
package com.dalrito.lwp.snowmiku;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class SnowWallpaperEngine extends WallpaperService.Engine implements GestureDetector.OnGestureListener {
	private LWPService service;
	private Bitmap background,snowBitmaps[]=null;
	private Paint paint = new Paint();
	private SnowSystem snowSystem;
	private boolean visible=false,landscape;
	private float offsetX=0;
	/**
	 * frameDelay is the target time per frame in milliseconds.
	 */
	private int frameDelay,snowCount;
	private String bgKey;
	private GestureDetector gestureDetector;
	private ColorMatrix colorMatrix;
	private ColorMatrix tempMatrix;
	private int backR,backG,backB,tintR,tintG,tintB;
	/**
	 * matrixValues is a reused 4x5 buffer for building one rotation step at a time.
	 */
	private float matrixValues[];
	private int speed;

	SnowWallpaperEngine(LWPService service) {
		service.super();
		this.service = service;
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		setTouchEventsEnabled(true);
		landscape=LWPService.isLandscape;
		gestureDetector=new GestureDetector(this);
		//load snow flake image
		Matrix m=new Matrix();
		// Flake images are decoded and then scaled to half size, so a 64 px image becomes 32 px.
		int resources[]={R.drawable.snow1, R.drawable.snow2, R.drawable.snow3, R.drawable.snow4, R.drawable.snow5, R.drawable.snow6, R.drawable.snow7, R.drawable.snow8, R.drawable.snow9, R.drawable.snow10, R.drawable.snow11};
		snowBitmaps=new Bitmap[resources.length];
		m.reset();
		m.postScale(0.5f, 0.5f);
		for(int i=0;i<resources.length;i++) {
			snowBitmaps[i]=BitmapFactory.decodeResource(service.getResources(), resources[i]);
			snowBitmaps[i]=Bitmap.createBitmap(snowBitmaps[i], 0, 0, snowBitmaps[i].getWidth(), snowBitmaps[i].getHeight(), m, true);
		}
		frameDelay=20;
		SharedPreferences prefs = service.getSharedPreferences(service.getString(R.string.sp_name),
				Context.MODE_PRIVATE);
		// load number of snow flakes
		snowCount = Integer.parseInt(prefs.getString("quantity", "2"));
		if (snowCount <= 0)
			snowCount = 2;
		// load speed
		speed = Integer.parseInt(prefs.getString("speed", "2"));
		if(speed<=0) speed=2;
		bgKey = prefs.getString("bgkey", "bg1.jpg");
		tintR = prefs.getInt("RGB_R", 0);
		tintG = prefs.getInt("RGB_G", 0);
		tintB = prefs.getInt("RGB_B", 0);
		backR = prefs.getInt("BACK_RGB_R", 0);
		backG = prefs.getInt("BACK_RGB_G", 0);
		backB = prefs.getInt("BACK_RGB_B", 0);
		//initialize object storage
		colorMatrix=new ColorMatrix();
		matrixValues=new float[20];
		// The buffer must start as identity, because rotateColorMatrix only overwrites the entries
		// for each rotation.
		resetColorMatrix();
		tempMatrix=new ColorMatrix();
	}

	/**
	 * Fills background, offsetX and snowSystem, so it must run before the first drawFrame and
	 * again after any size, orientation or background change.
	 */
	private void rebuildScene() {
		// 1. Load background bitmap from ChangeBgActivity
		background = ChangeBgActivity.loadBackground(service);
		// 2. compute scale
		float scale, totalHeight;
		// Landscape fits the background to the screen width. Portrait fits it to the height and
		// gives the snow 12.5% extra height, e.g. 1920 px becomes 2160.
		if (landscape) {
			scale = (float) service.screenWidth / background.getWidth();
			totalHeight = service.screenWidth;
		} else {
			scale = (float) (service.screenHeight) / background.getHeight();
			totalHeight = service.screenHeight * 1.125f;
		}
		// 3. scale
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		try {
			background = Bitmap.createBitmap(background, 0, 0,
					background.getWidth(), background.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			// retry once when out of memory
			background = Bitmap.createBitmap(background, 0, 0,
					background.getWidth(), background.getHeight(), m, true);
		}
		// 4. compute offset
		offsetX = (!landscape && background != null) ? ((service.screenWidth - background
				.getWidth()) * 0.5f) : 0;
		// 5. rebuild snow system
		snowSystem = new SnowSystem(snowBitmaps, 0.4f, 1f, totalHeight,
				service.screenHeight);
		// scrollOffset is set before populate so the flakes are placed in background coordinates.
		snowSystem.scrollOffset = offsetX;
		snowSystem.setDensity(snowCount);
		snowSystem.setSpeedPreset(speed);
		snowSystem.populate();
	}
	/**
	 * Resets the buffer to the identity matrix, with ones at indices 0, 6, 12 and 18 on the
	 * diagonal and zeros elsewhere.
	 */
	private void resetColorMatrix() {
		for(int i=19;i>0;i--) matrixValues[i]=0;
		matrixValues[0]=matrixValues[6]=matrixValues[12]=matrixValues[18]=1;
	}
	/**
	 * Treats the RGB color as a 3D vector and rotates it about the red, then green, then blue axis
	 * by angles given in degrees (90 gives cos 0 and sin 1). Each step clears the previous step's
	 * entries and preConcats the result onto colorMatrix.
	 */
	private void rotateColorMatrix(int rotatex,int rotatey,int rotatez) {
		float radian=(float) (rotatex/180f*Math.PI);
		//cos
		matrixValues[6]=matrixValues[12]=(float) Math.cos(radian);
		//sin
		matrixValues[7]=(float) Math.sin(radian);
		matrixValues[11]=-matrixValues[7];
		tempMatrix.set(matrixValues);
		colorMatrix.preConcat(tempMatrix);
		//=======
		radian=(float) (rotatey/180f*Math.PI);
		matrixValues[6]=matrixValues[12]=1;
		matrixValues[7]=matrixValues[11]=0;
		//cos
		matrixValues[0]=matrixValues[12]=(float) Math.cos(radian);
		//sin
		matrixValues[10]=(float) Math.sin(radian);
		matrixValues[2]=-matrixValues[10];
		tempMatrix.set(matrixValues);
		colorMatrix.preConcat(tempMatrix);
		//=========
		radian=(float) (rotatez/180f*Math.PI);
		matrixValues[0]=matrixValues[12]=1;
		matrixValues[10]=matrixValues[2]=0;
		//cos
		matrixValues[0]=matrixValues[6]=(float) Math.cos(radian);
		//sin
		matrixValues[1]=(float) Math.sin(radian);
		matrixValues[5]=-matrixValues[1];
		tempMatrix.set(matrixValues);
		colorMatrix.preConcat(tempMatrix);
	}
	/**
	 * One shared instance lets removeCallbacks cancel every pending frame before a new one is
	 * posted.
	 */
	final private Runnable drawRunnable = new FrameRunnable(this);

	final void drawFrame() {
		final SurfaceHolder holder = getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		// The start time is taken after the canvas is locked, so only drawing time counts against
		// the frame delay.
		final long start = System.currentTimeMillis();
		if (canvas != null) {
			// ===================================================
			paint.setAntiAlias(true);
			paint.setAlpha(255);
			canvas.save();
			canvas.translate(offsetX, 0);
			// Background
			colorMatrix.reset();
			resetColorMatrix();
			rotateColorMatrix(backR, backG, backB);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			canvas.drawBitmap(background, 0, 0, paint);
			// snow flake
			colorMatrix.reset();
			resetColorMatrix();
			rotateColorMatrix(tintR, tintG, tintB);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			snowSystem.draw(canvas, paint);
			canvas.restore();
		}
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
		// Removing pending callbacks first keeps only one frame scheduled when drawFrame is also
		// called directly, e.g. from onVisibilityChanged.
		service.handler.removeCallbacks(drawRunnable);
		final long delta = System.currentTimeMillis() - start;//calculation time
		if (visible) {
			// A slow frame posts the next one at once. A 7 ms frame waits the remaining 13 ms of
			// the 20 ms delay.
			if (delta >= frameDelay)
				service.handler.post(drawRunnable);
			else
				service.handler.postDelayed(drawRunnable, frameDelay - delta);
		}
	}
	@Override
	public final void onDestroy() {
		super.onDestroy();
		service.handler.removeCallbacks(drawRunnable);
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Rebuilds only for a real size change with positive dimensions or for a change of the
		// service's orientation flag, because every rebuild reloads and rescales the background.
		if((width>0&&height>0&&(service.screenWidth!=width||service.screenHeight!=height))||landscape!=LWPService.isLandscape) {
			landscape=LWPService.isLandscape;
			service.screenWidth=width;
			service.screenHeight=height;
			rebuildScene();
		}
	}
	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		// The scene must exist before this first draw. If the engine is not yet visible, the frame
		// is drawn once and not rescheduled.
		rebuildScene();
		drawFrame();
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		visible=false;
		service.handler.removeCallbacks(drawRunnable);
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		this.visible=visible;
		if (visible) {
			SharedPreferences prefs = service.getSharedPreferences(
					service.getString(R.string.sp_name),
					Context.MODE_PRIVATE);
			// A changed quantity repopulates the flakes without rebuilding the background.
			int count = Integer.parseInt(prefs.getString("quantity", "2"));
			if (count != snowCount) {
				snowSystem.setDensity(count);
				snowSystem.populate();
				snowCount = count;
			}
			int newSpeed=Integer.parseInt(prefs.getString("speed", "2"));
			if(newSpeed!=speed) {
				speed = newSpeed;
				snowSystem.setSpeedPreset(newSpeed);
				// One random scale is shared by every flake. Falling and landed flakes get
				// velocities from the new preset without repopulating.
				float scale=(float) (snowSystem.minScale+Math.random()*(snowSystem.maxScale-snowSystem.minScale));
				Snowflake sf;
				for(int i=0;i<snowSystem.flakes.size();i++) {
					sf=snowSystem.flakes.get(i);
					sf.velocityX=(float) ((snowSystem.driftMin+Math.random()*snowSystem.driftRange)*scale);
					sf.baseFallSpeed=(float) (snowSystem.fallBase+snowSystem.fallScale*scale+Math.random())*0.78f;
				}
				for(int i=0;i<snowSystem.landed.size();i++) {
					sf=snowSystem.landed.get(i);
					sf.velocityX=(float) ((snowSystem.driftMin+Math.random()*snowSystem.driftRange)*scale);
					sf.baseFallSpeed=(float) (snowSystem.fallBase+snowSystem.fallScale*scale+Math.random())*0.78f;
				}
			}
			tintR = prefs.getInt("RGB_R", 0);
			tintG = prefs.getInt("RGB_G", 0);
			tintB = prefs.getInt("RGB_B", 0);
			backR = prefs.getInt("BACK_RGB_R", 0);
			backG = prefs.getInt("BACK_RGB_G", 0);
			backB = prefs.getInt("BACK_RGB_B", 0);
			String newBgKey = prefs.getString("bgkey", "bg1.jpg");
			// The background is reloaded and fitted only when its key has changed.
			if (!bgKey.equals(newBgKey)) {
				rebuildScene();
				bgKey = newBgKey;
			}
			// Draws at once and restarts the frame loop, since visible is now true.
			drawFrame();
		} else {
			service.handler.removeCallbacks(drawRunnable);
		}
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public final boolean onDown(MotionEvent e) {
		if(snowSystem!=null) {
			snowSystem.frameCount = 0;
			// The touch is stored in background coordinates by removing the scroll offset, and
			// frameCount is reset to 0.
			snowSystem.touchX = e.getX() - snowSystem.scrollOffset;
			snowSystem.touchY = e.getY();
		}
		return false;
	}

	@Override
	public final void onOffsetsChanged(float xOffset,float yOffset,float xOffsetStep,float yOffsetStep,int xPixelOffset,int yPixelOffset) {
		// Only portrait on the home screen pans; landscape and preview keep their offset.
		if(!isPreview()&&!landscape) {
			// xOffset runs from 0 to 1 across home screens. With a 1080 px screen and a 1440 px
			// background, 0.5 gives -180, the same as centering.
			offsetX=(service.screenWidth-background.getWidth())*xOffset;
			snowSystem.scrollOffset=offsetX;
		}
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public final void onShowPress(MotionEvent e) {
	}
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
