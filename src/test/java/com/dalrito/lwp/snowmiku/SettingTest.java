/*
 * Robolectric tests that drive the Setting screen as a user would and check the effect on a
 * wallpaper engine shown through WallpaperHost. Quantity, speed and hue are changed while the
 * engine is hidden and checked after it becomes visible again, because the tests expect settings
 * to apply at that point. Other tests check that the background, set-wallpaper and store rows
 * start the expected activities with the expected data.
 */
package com.dalrito.lwp.snowmiku;

import static com.dalrito.lwp.snowmiku.WallpaperHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.Surface.class, WallpaperHost.Preview.class})
public class SettingTest {
	// A fresh settings activity per test, created, started and resumed by setup().
	private final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();

	/** Clicks the row of the preference named, as the user does. */
	private void click(String key) {
		// Finds the row by identity with the preference for the key and clicks it through the
		// list. An unknown key clicks nothing, and the looper still runs.
		ListView list = setting.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == setting.findPreference(key))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of a list preference in its dialog. */
	private void pick(String key, int entry) {
		// The click opens the preference's dialog, and entry is the list position clicked in the
		// latest dialog.
		click(key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quantityPickedOnTheScreenSetsTheFlakeCountWhenNextShown() throws Exception {
		SnowWallpaperEngine engine = show();
		engine.onVisibilityChanged(false);
		pick("quantity", 2);
		engine.onVisibilityChanged(true);
		// 42 is the count that setDensity(3) leads to in SnowSystem.
		assertEquals(42, ((SnowSystem) field(engine, "snowSystem")).flakes.size());
	}

	@Test
	public void speedPickedOnTheScreenSlowsEveryFlakeWhenNextShownWithoutRepopulating() throws Exception {
		SnowWallpaperEngine engine = show();
		SnowSystem snow = field(engine, "snowSystem");
		HashSet<Snowflake> flakes = new HashSet<Snowflake>(snow.flakes);
		engine.onVisibilityChanged(false);
		pick("speed", 0);
		engine.onVisibilityChanged(true);
		assertEquals(flakes, new HashSet<Snowflake>(snow.flakes));
		// Every flake, old ones included, must meet preset 1's bounds. The drift magnitude is at
		// most 0.11, because -0.1 + 0.21 = 0.11 at a scale of at most 1, and baseFallSpeed is at
		// most (0.08 + 0.13 + 1) * 0.78.
		for (Snowflake flake : snow.flakes) {
			assertTrue(Math.abs(flake.velocityX) <= 0.11f);
			assertTrue(flake.baseFallSpeed <= (0.08f + 0.13f + 1) * 0.78f);
		}
	}

	@Test
	public void aHuePickedOnTheScreenTurnsTheColourThatIsDrawn() throws Exception {
		SnowWallpaperEngine engine = show();
		engine.onVisibilityChanged(false);
		View row = setting.findPreference("BACK_RGB_R").getView(null, setting.getListView());
		SeekBar bar = (SeekBar) row.findViewById(R.id.pref_seekbar);
		// Key presses on a SeekBar report fromUser as true, so each of these five keyboard steps
		// is stored by SeekBarPreference.
		for (int press = 0; press < 5; press++)
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		engine.onVisibilityChanged(true);
		// Almost no pixel keeps bg1's top-left colour, which shows the hue changed the drawn
		// background, while the snow is still visible.
		assertTrue(share("bg1.jpg") < 0.01f);
		assertTrue(snow() > 50);
	}

	@Test
	public void changeBgOpensTheBackgroundChooser() {
		click("changebg");
		assertEquals(ChangeBgActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setWallpaperAsksToPreviewThisLiveWallpaper() {
		click("setwallpaper");
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The extra names the component to preview, and its class must be LWPService.
		ComponentName wallpaper = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(LWPService.class.getName(), wallpaper.getClassName());
	}

	@Test
	public void storeRowsShowTheirImageAndTitleAndViewTheirUrls() {
		// Each row pairs a preference key with the exact data URI that its click must view.
		String[][] rows = {
				{"more", "market://search?q=pub:\"exampledev\""},
				{"rec1", "market://details?id=com.exampledev.lwp.luckystar"},
				{"rec2", "https://play.google.com/store/apps/details?id=com.examplepartner.easebackup&referrer=utm_source%3Dexampledev%26utm_medium%3Dlive%2520wallpaper"}};
		int[] titles = {R.string.more, R.string.rec1, R.string.rec2};
		// Each row must show its title string and the app icon, and a click must start ACTION_VIEW
		// on its URI.
		for (int i = 0; i < rows.length; i++) {
			View row = setting.findPreference(rows[i][0]).getView(null, setting.getListView());
			assertEquals(setting.getString(titles[i]), ((TextView) row.findViewById(R.id.pref_title)).getText().toString());
			BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.pref_img)).getDrawable();
			assertTrue(image.getBitmap().sameAs(BitmapFactory.decodeResource(setting.getResources(), R.drawable.icon)));
			click(rows[i][0]);
			Intent intent = shadowOf(setting).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(rows[i][1], intent.getDataString());
		}
	}
}
