/*
 * Robolectric tests of SnowWallpaperEngine through WallpaperHost, which supplies the surface
 * bitmap, the frame count and the preview flag. They cover drawing the background and snow, frame
 * scheduling against visibility, surface loss and destruction, touch pushes, horizontal panning on
 * home-screen offsets, rebuilding on rotation, and loading a background saved while the engine is
 * hidden. Time passes only through run, which advances the main looper.
 */
package com.dalrito.lwp.snowmiku;

import static com.dalrito.lwp.snowmiku.WallpaperHost.*;
import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.Surface.class, WallpaperHost.Preview.class})
public class SnowWallpaperEngineTest {

	@Test
	public void drawsTheFittedBackgroundWithFallingSnow() throws Exception {
		show();
		run(1000);
		assertTrue(share("bg1.jpg") > 0.8f);
		assertTrue(snow() > 50);
	}

	@Test
	public void framesComeWhileVisibleAndStopWhenHiddenTheSurfaceGoneOrDestroyed() {
		SnowWallpaperEngine engine = show();
		int before = frames;
		run(200);
		// About one frame every 20 ms; a frame that took 20 ms or more of real time is followed at once.
		assertTrue(frames - before >= 9 && frames - before <= 30);
		engine.onVisibilityChanged(false);
		assertNoMoreFrames();
		engine.onVisibilityChanged(true);
		// Visibility is set true again before each stop condition, so only that condition can be
		// what stops the frames.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNoMoreFrames();
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertNoMoreFrames();
	}

	private void assertNoMoreFrames() {
		int before = frames;
		run(200);
		assertEquals(before, frames);
	}

	@Test
	public void touchPushesNearbySnowAway() throws Exception {
		SnowWallpaperEngine engine = show();
		run(1000);
		SnowSystem snow = field(engine, "snowSystem");
		Snowflake flake = snow.flakes.get(0);
		flake.velocityX = flake.baseFallSpeed = 0;
		// The test expects screen x 150 to map to 150 - scrollOffset in flake coordinates. The
		// extra 20 pixels put the touch to the right of the flake's middle, so the push must move
		// it left.
		flake.x = 150 - snow.scrollOffset - 20 - flake.center.x;
		flake.y = 200 - flake.center.y;
		float before = flake.x;
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 200, 0));
		// About two frames at the 20 ms pace. Each one pushes the flake left while it stays inside
		// the radius.
		run(40);
		assertTrue(flake.x < before - 5);
	}

	@Test
	public void homeScreenScrollingPansInPortraitOutsidePreviewOnly() throws Exception {
		SnowWallpaperEngine engine = show();
		// pan is the amount by which the fitted background is wider than the screen, so it is
		// negative or 0. Offset 1, the right end, is expected to shift both the background and the
		// snow by all of it.
		float pan = screen.getWidth() - ((Bitmap) field(engine, "background")).getWidth();
		engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		assertEquals(pan, field(engine, "offsetX"), 0.01f);
		assertEquals(pan, ((SnowSystem) field(engine, "snowSystem")).scrollOffset, 0.01f);
		// In preview, offsets are ignored and the earlier pan stays.
		preview = true;
		engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
		assertEquals(pan, field(engine, "offsetX"), 0.01f);
		preview = false;
		// In landscape the pan stays 0, even at offset 1.
		rotate(engine, Configuration.ORIENTATION_LANDSCAPE, 470, 320);
		engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		assertEquals(0f, field(engine, "offsetX"), 0.01f);
	}

	@Test
	public void rotationRebuildsTheSceneFittedTheOtherWay() throws Exception {
		SnowWallpaperEngine engine = show();
		SnowSystem scene = field(engine, "snowSystem");
		// Reporting the current 320 by 470 size again, or a zero size, must keep the same
		// SnowSystem.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 320, 470);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 0, 0);
		assertSame(scene, field(engine, "snowSystem"));
		// The background is fitted to the width in landscape and to the height in portrait, here
		// both against a 470 by 320 surface.
		rotate(engine, Configuration.ORIENTATION_LANDSCAPE, 470, 320);
		assertEquals(470, ((Bitmap) field(engine, "background")).getWidth());
		run(100);
		assertTrue(share("bg1.jpg") > 0.8f);
		rotate(engine, Configuration.ORIENTATION_PORTRAIT, 470, 320);
		assertEquals(320, ((Bitmap) field(engine, "background")).getHeight());
	}

	// Gives the orientation to the service first, then replaces the surface bitmap and reports its
	// new size, in the order a turning display gives them.
	private void rotate(SnowWallpaperEngine engine, int orientation, int width, int height) throws Exception {
		Configuration config = new Configuration();
		config.orientation = orientation;
		((LWPService) field(engine, "service")).onConfigurationChanged(config);
		surface(width, height);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void aBackgroundChosenWhileHiddenIsShownFitted() throws Exception {
		SnowWallpaperEngine engine = show();
		engine.onVisibilityChanged(false);
		ChangeBgActivity.saveBackground(RuntimeEnvironment.getApplication(), "bg2.jpg");
		engine.onVisibilityChanged(true);
		assertTrue(share("bg2.jpg") > 0.8f);
	}
}
