package com.dalrito.lwp.snowmiku;

import static com.dalrito.lwp.snowmiku.WallpaperHost.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		assertTrue(frames > 40);
	}
}
