/*
 * Robolectric tests for the background chooser. One test drives ChangeBgActivity from creation,
 * waits for its loading threads, and then checks that the gallery lists the image assets, reuses a
 * view it is given, previews the selected image and saves it when the set button is clicked. The
 * other test checks loadBackground with nothing saved and with a saved name that has no asset.
 * Both compare bitmaps with images decoded from the img folder of the assets.
 */
package com.dalrito.lwp.snowmiku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalrito.lwp.tool.ImageItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeBgActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Decodes the asset img/name into a bitmap to compare with what the activity shows or saves.
	 */
	private Bitmap asset(String name) throws Exception {
		return BitmapFactory.decodeStream(context.getAssets().open("img/" + name));
	}

	@Test
	public void choosingABackgroundPreviewsSavesAndConfirmsIt() throws Exception {
		ActivityController<ChangeBgActivity> controller = Robolectric.buildActivity(ChangeBgActivity.class).create();
		ChangeBgActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
		assertEquals(View.GONE, activity.imageLayout.getVisibility());
		// Joins every live BgLoadThread, so loading has finished before the activity is resumed
		// and the main looper runs.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof BgLoadThread)
				thread.join();
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, activity.progressLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.imageLayout.getVisibility());
		HashSet<String> shown = new HashSet<String>();
		// Only the first three positions are read, so the set can equal the asset list only if img
		// holds exactly three images.
		for (int position = 0; position < 3; position++)
			shown.add(((ImageItem) activity.gallery.getItemAtPosition(position)).label);
		assertEquals(new HashSet<String>(Arrays.asList(activity.getAssets().list("img"))), shown);
		// Getting position 1 with the view returned for position 0 checks that a passed view is
		// reused and shows the new item's bitmap.
		View recycled = activity.gallery.getAdapter().getView(0, null, activity.gallery);
		activity.gallery.getAdapter().getView(1, recycled, activity.gallery);
		assertSame(((ImageItem) activity.gallery.getItemAtPosition(1)).bitmap,
				((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.img)).getDrawable()).getBitmap());

		// Moves the selection one step, then runs the main looper for 100 ms before the preview is
		// compared with the chosen asset.
		activity.gallery.setSelection(activity.gallery.getSelectedItemPosition() + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String chosen = ((ImageItem) activity.gallery.getSelectedItem()).label;
		assertTrue(((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap().sameAs(asset(chosen)));
		activity.findViewById(R.id.setBgButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.set_bg_done), ShadowToast.getTextOfLatestToast());
		assertTrue(ChangeBgActivity.loadBackground(activity).sameAs(asset(chosen)));
	}

	@Test
	public void loadBackgroundFallsBackToBg1AndGivesNullForAMissingImage() throws Exception {
		// With nothing saved, bg1.jpg is the result. A saved name with no matching asset gives
		// null.
		assertTrue(ChangeBgActivity.loadBackground(context).sameAs(asset("bg1.jpg")));
		ChangeBgActivity.saveBackground(context, "missing.jpg");
		assertNull(ChangeBgActivity.loadBackground(context));
	}
}
