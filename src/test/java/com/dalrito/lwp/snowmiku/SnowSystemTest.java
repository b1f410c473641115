/*
 * Unit tests for SnowSystem on a 480 by 800 area, with one 20 by 20 bitmap and scales from 0.4 to
 * 1, drawing into an offscreen canvas. They check the flake count for each density level, the
 * drift and fall values for each speed preset, recycling past the bottom with scale order kept,
 * and how the touch push weakens with distance and with frameCount.
 */
package com.dalrito.lwp.snowmiku;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowSystemTest {
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	/**
	 * Builds a populated system. Density and speed are set before populate, so the flakes are
	 * created with them.
	 */
	private SnowSystem snow(int density, int speed) {
		SnowSystem snow = new SnowSystem(new Bitmap[] {Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)}, 0.4f, 1f, 480, 800);
		snow.setDensity(density);
		snow.setSpeedPreset(speed);
		snow.populate();
		return snow;
	}

	@Test
	public void densityLevelsSetTheFlakeCountAndOtherLevelsChangeNothing() {
		assertEquals(16, snow(1, 2).flakes.size());
		assertEquals(31, snow(2, 2).flakes.size());
		assertEquals(42, snow(3, 2).flakes.size());
		// Level 0 leaves density at 0, which gives no flakes. Level 4 on a system already at level
		// 1 keeps density 80 and so 16 flakes.
		assertEquals(0, snow(0, 2).flakes.size());
		SnowSystem snow = snow(1, 2);
		snow.setDensity(4);
		snow.populate();
		assertEquals(16, snow.flakes.size());
	}

	@Test
	public void speedPresetsSetDriftAndFallAndOtherLevelsKeepTheDefaults() {
		float[][] presets = {{-0.1f, 0.21f, 0.08f, 0.13f}, {-1.3f, 2.6f, 0.12f, 1.34f}, {-1.6f, 3.1f, 1.2f, 1.9f}, {-3f, 6f, 0.5f, 2f}};
		for (int level = 1; level <= 4; level++) {
			SnowSystem snow = snow(1, level);
			float[] expected = presets[level - 1];
			assertArrayEquals(expected, new float[] {snow.driftMin, snow.driftRange, snow.fallBase, snow.fallScale}, 0);
			// Drift is the preset range times a scale of at most 1, so its size never exceeds the
			// larger end of that range. With the defaults that is 3.
			for (Snowflake flake : snow.flakes)
				assertTrue(Math.abs(flake.velocityX) <= Math.max(-expected[0], expected[0] + expected[1]));
		}
	}

	@Test
	public void aFlakePastTheBottomStartsAgainAboveTheTopAndFlakesStayInScaleOrder() {
		SnowSystem snow = snow(3, 3);
		assertAscending(snow);
		Snowflake flake = snow.flakes.get(20);
		// Preset 3 falls more than 1 pixel per frame, so from y 799 the next step passes 800, and
		// the same draw recycles the flake to 20 to 70 pixels above the top.
		flake.y = 799;
		snow.draw(canvas, new Paint());
		assertTrue(flake.y >= -70 && flake.y <= -20);
		assertTrue(snow.flakes.contains(flake));
		for (int frame = 0; frame < 1000; frame++)
			snow.draw(canvas, new Paint());
		assertEquals(42, snow.flakes.size());
		assertAscending(snow);
	}

	private void assertAscending(SnowSystem snow) {
		for (int i = 1; i < snow.flakes.size(); i++)
			assertTrue(snow.flakes.get(i - 1).scale <= snow.flakes.get(i).scale);
	}

	@Test
	public void theTouchPushFadesWithDistanceAndFrames() {
		SnowSystem snow = snow(1, 2);
		snow.touchX = 100;
		snow.touchY = 300;
		Snowflake flake = snow.flakes.get(0);
		float near = push(snow, flake, 10);
		float farther = push(snow, flake, 150);
		assertTrue(near > farther && farther > 0);
		// At 300 pixels the flake is outside the 250 radius and does not move.
		assertEquals(0, push(snow, flake, 300), 0);
		// The radius is set at the end of draw, so one draw is needed before frameCount 300 takes
		// effect. After it the radius is about 12, so a flake 10 pixels away gets a factor of
		// about 0.19 instead of 0.96.
		snow.frameCount = 300;
		push(snow, flake, 300);
		assertTrue(push(snow, flake, 10) < near / 2);
	}

	/** How far one frame pushes a still flake that lies the distance given right of the touch. */
	private float push(SnowSystem snow, Snowflake flake, float distance) {
		// Zeroing drift and base fall also makes fallSpeed 0, so only the push can move x. A push
		// to the right gives a positive result.
		flake.velocityX = flake.baseFallSpeed = 0;
		flake.x = snow.touchX + distance - flake.center.x;
		flake.y = snow.touchY - flake.center.y;
		snow.draw(canvas, new Paint());
		return flake.x - (snow.touchX + distance - flake.center.x);
	}
}
