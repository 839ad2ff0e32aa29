/*
 * Robolectric tests of the two picture screens: WatchBeauty, which uncovers the picture block by
 * block up to the level it is given, and ClearBeauty, which shows the whole picture and offers
 * saving, wallpaper and feedback. Each test builds a screen from the intent that `picture` makes,
 * and PlayGameTest uses that helper too. setUp resets the static SystemInfo flags and the sound
 * counter, because static state outlives a single test. The `touch` helper builds the one- and
 * two-finger MotionEvents that drive the drag and pinch checks on ClearBeauty's image matrix.
 */
package com.zenvavo.BeautyMora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureScreensTest.CountingSoundPool.class)
public class PictureScreensTest {

	/** ClearBeauty keeps its SoundPool to itself: this counts the sounds that any pool plays. */
	@Implements(SoundPool.class)
	public static class CountingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so the count is summed across every SoundPool created in the test; setUp zeroes
		 * it before each test.
		 */
		static int sPlayed;

		@Implementation
		@Override
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			sPlayed++;
			// Delegating keeps ShadowSoundPool's own bookkeeping of played sounds, so
			// wasResourcePlayed checks elsewhere still work.
			return super._play(soundId, left, right, priority, loop, rate);
		}
	}

	@Before
	public void setUp() {
		// Ads on and sign audio on. The ClearBeauty test expects exactly one sound when the screen
		// opens, and that depends on sign audio being on here.
		SystemInfo.mIsAdEnable = true;
		SystemInfo.setSignAudio(true);
		CountingSoundPool.sPlayed = 0;
	}

	/** The intent that SelectGirl and PlayGame send: a screen with the type and index extras. */
	static Intent picture(Class<? extends Activity> screen, int type, int index) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra(Const.SELECTED_BEAUTY_TYPE, type).putExtra(Const.SELECTED_BEAUTY_INDEX, index);
	}

	private static ClearBeauty clearBeauty(int type, int index) {
		// setup() runs create, start, resume and visible, so onCreate has filled the views and
		// played its opening sound before the test reads them.
		return Robolectric.buildActivity(ClearBeauty.class, picture(ClearBeauty.class, type, index)).setup().get();
	}

	private static int alphaOf(Activity screen, int blockId, boolean background) {
		ImageView block = screen.findViewById(blockId);
		// Reads the background or the foreground drawable. Whichever is chosen must be set on the
		// block, or this throws a NullPointerException.
		return (background ? block.getBackground() : block.getDrawable()).getAlpha();
	}

	private static float[] matrixValues(Matrix matrix) {
		float[] values = new float[9];
		// Copies the 3x3 matrix into a row-major array of nine floats, so two matrices can be
		// compared with a tolerance.
		matrix.getValues(values);
		return values;
	}

	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, so the pointer count is half its length and an odd trailing value is
		// ignored. For example (50, 100, 250, 100) gives pointer 0 at (50,100) and pointer 1 at
		// (250,100).
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, metaState and buttonState are 0, the x and y precision are 1, and
		// deviceId, edgeFlags, source and flags are 0. The pointer ids run 0..count-1 in argument
		// order.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void watchBeautyUncoversOneBlockPerLevel() {
		// Level 3 means three wins, so blocks 0, 1 and 2 must be fully transparent and every later
		// block fully opaque, in both its background and its image.
		Intent intent = picture(WatchBeauty.class, 1, 6).putExtra(Const.CURRENT_LEV, 3);
		Activity watch = Robolectric.buildActivity(WatchBeauty.class, intent).setup().get();

		LinearLayout background = watch.findViewById(R.id.ID_BG_LAYOUT);
		assertEquals(R.drawable.beauty17, shadowOf(background.getBackground()).getCreatedFromResId());
		for (int i = 0; i < Const.TOTAL_LEV; i++) {
			int alpha = i < 3 ? 0 : Const.MAX_ALPHA;
			assertEquals("block " + i, alpha, alphaOf(watch, Const.BLOCK_ID_ARR[i], true));
			assertEquals("block " + i, alpha, alphaOf(watch, Const.BLOCK_ID_ARR[i], false));
		}
		// The single child is the ad banner, added because setUp enables ads.
		// paidPurchasesAddLivesAndRemoveAds expects zero children here once ads are removed.
		assertEquals(1, ((LinearLayout) watch.findViewById(R.id.ID_IMG_VIEW_BLOCK_X)).getChildCount());

		// Without a CURRENT_LEV extra no block is uncovered, so block 0 keeps its image at
		// MAX_ALPHA.
		Activity unopened = Robolectric.buildActivity(WatchBeauty.class, picture(WatchBeauty.class, 0, 0)).setup().get();
		assertEquals(Const.MAX_ALPHA, alphaOf(unopened, Const.BLOCK_ID_ARR[0], false));
	}

	@Test
	public void clearBeautyFitsThePictureToTheScreenAndFollowsTheFingers() {
		ClearBeauty clear = clearBeauty(0, 2);
		ImageView image = clear.findViewById(R.id.ID_IMG_VIEW_CLEAR_BEAUTY);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap is scaled to the display's exact width and height.
		assertEquals(clear.getWindowManager().getDefaultDisplay().getWidth(), shown.getWidth());
		assertEquals(clear.getWindowManager().getDefaultDisplay().getHeight(), shown.getHeight());
		// One sound played: the one ClearBeauty plays on opening while sign audio is on.
		assertEquals(1, CountingSoundPool.sPlayed);

		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 70));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 70));
		Matrix expected = new Matrix();
		expected.postTranslate(30, 60);
		// A drag from (10,10) to (40,70) moves the image by the finger's offset, (30,60), with no
		// scaling.
		assertArrayEquals(matrixValues(expected), matrixValues(image.getImageMatrix()), 0.001f);

		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The pointer index 1, shifted into the action, marks the second finger (200,100) as the
		// one going down. The fingers are then 100 apart.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		// The fingers move to 200 apart, so the scale is 200/100 = 2 about their midpoint
		// (150,100). The scale is applied after the earlier translation, not in place of it.
		expected.postScale(2, 2, 150, 100);
		assertArrayEquals(matrixValues(expected), matrixValues(image.getImageMatrix()), 0.001f);

		clear.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(clear.isFinishing());
		// Back both finishes ClearBeauty and starts SelectGirl.
		assertEquals(SelectGirl.class.getName(), shadowOf(clear).getNextStartedActivity().getComponent().getClassName());

		SystemInfo.setSignAudio(false);
		clearBeauty(0, 2);
		// With sign audio off, opening a second ClearBeauty plays nothing, so the count stays at
		// the 1 from the first screen.
		assertEquals(1, CountingSoundPool.sPlayed);
	}

	@Test
	public void favSavesAJpegOnlyWhileStorageIsMounted() {
		File folder = new File(Environment.getExternalStorageDirectory(), "BeautyMora");
		// With storage removed, the click must not create the folder at all.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ClearBeauty clear = clearBeauty(1, 0);
		clear.findViewById(R.id.ID_BUTTON_FAV).performClick();
		assertFalse(folder.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear.findViewById(R.id.ID_BUTTON_FAV).performClick();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The name is a date and a six-digit time joined by an underscore, with a .jpg extension.
		// A second file in the folder would fail the length check above.
		assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.jpg"));
		assertTrue(saved[0].length() > 0);
		// The toast is the fav_tip text followed by the saved file's full path.
		assertEquals(clear.getString(R.string.fav_tip) + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperIsSetFromThePicture() {
		ClearBeauty clear = clearBeauty(1, 3);
		clear.findViewById(R.id.ID_BUTTON_SET_WALL_PAPER).performClick();
		// Picture type 1, index 3 is expected to install the beauty14 resource as the wallpaper.
		assertTrue(WallpaperManager.getInstance(clear).hasResourceWallpaper(R.drawable.beauty14));
		assertEquals(clear.getString(R.string.set_wall_paper_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void suggestionOpensTheFeedbackScreen() {
		ClearBeauty clear = clearBeauty(0, 0);
		// Clearing the log first makes get(0) the message the suggestion button writes under the
		// AppConnect tag.
		ShadowLog.clear();
		clear.findViewById(R.id.ID_BUTTON_SUGGESTION).performClick();
		assertEquals("feedback screen asked for", ShadowLog.getLogsForTag("AppConnect").get(0).msg);
	}
}
