/*
 * Fakes the wallpaper host for Robolectric through two shadows and shared static state: Surface
 * counts each lockCanvas in frames and draws into screen, and Preview answers with the preview
 * flag. show creates the service and engine, makes the screen bitmap, and calls onCreate,
 * onSurfaceCreated, onSurfaceChanged and onVisibilityChanged in host order. The pixel helpers
 * measure what was drawn, and field reads private engine fields by reflection. All state is
 * static, so each test starts from show.
 */
package com.dalrito.lwp.snowmiku;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's wallpaper host and display, which Robolectric lacks: it binds
 * LWPService, brings its engine up as the host does, hands it a surface whose canvas is the bitmap
 * {@link #screen} and answers isPreview. The tests reuse it; run alone
 * (mvn -B test -Dtest=WallpaperHost) it writes target/wallpaper.png and target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.Surface.class, WallpaperHost.Preview.class})
public class WallpaperHost {
	// Shared between the shadows and the tests. show and surface replace or reset them.
	static Bitmap screen;
	static int frames;
	static boolean preview;

	/** The wallpaper's surface: every frame is drawn into {@link #screen}. */
	@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
	public static class Surface {
		@Implementation
		protected Canvas lockCanvas() {
			// Counted when the canvas is taken, so every lock counts as one frame.
			frames++;
			// A new canvas for each frame starts with no transform left over from the previous
			// frame.
			return new Canvas(screen);
		}

		/**
		 * Posting does nothing, because the drawing is already in screen.
		 */
		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	/** The host's answer to Engine.isPreview. */
	@Implements(className = "android.service.wallpaper.WallpaperService$Engine", isInAndroidSdk = false)
	public static class Preview {
		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	/** Binds LWPService and shows its engine on a surface of the display's size. */
	static SnowWallpaperEngine show() {
		// Reset here, so a preview flag set by an earlier test does not carry into this engine.
		preview = false;
		LWPService service = Robolectric.setupService(LWPService.class);
		SnowWallpaperEngine engine = (SnowWallpaperEngine) service.onCreateEngine();
		DisplayMetrics display = service.getResources().getDisplayMetrics();
		engine.onCreate(engine.getSurfaceHolder());
		// The bitmap is made before onSurfaceCreated, so any frame drawn from then on has a bitmap
		// of the display's size.
		surface(display.widthPixels, display.heightPixels);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, display.widthPixels, display.heightPixels);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Gives the surface a new size, as the display does when it turns. */
	static void surface(int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The frame count restarts at 0 with each new surface.
		frames = 0;
	}

	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The share of the screen's pixels that are the colour of the background named. */
	static float share(String background) throws Exception {
		// Compares exact ARGB values with the image's top-left pixel, so only pixels identical to
		// it count.
		int colour = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("img/" + background)).getPixel(0, 0);
		int[] pixels = pixels();
		int count = 0;
		for (int pixel : pixels)
			if (pixel == colour)
				count++;
		return (float) count / pixels.length;
	}

	/** The number of pale, snow-coloured pixels on the screen. */
	static int snow() {
		int count = 0;
		// Only the low byte, which is blue in an ARGB int, is tested. Above 160 counts as pale.
		for (int pixel : pixels())
			if ((pixel & 0xff) > 160)
				count++;
		return count;
	}

	static int[] pixels() {
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		return pixels;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// The cast is unchecked, so a caller expecting the wrong type fails with
		// ClassCastException where it uses the value.
		return (T) field.get(owner);
	}

	@Test
	public void start() throws Exception {
		show();
		run(1000);
		// Saves the wallpaper screen after a second of frames, then lays out the settings activity
		// and saves a drawing of its whole window.
		screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/wallpaper.png"));
		View decor = Robolectric.buildActivity(Setting.class).setup().get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/settings.png"));
	}
}
