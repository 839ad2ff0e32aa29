/*
 * Robolectric tests of SelectGirl, the launcher's picture-selection screen, and of MusicService,
 * which plays the background music. Tests save progress and sound settings with savePassed, then
 * open the app through `launch`, so the screen reads those preferences as it is created. The
 * thumbnail galleries show a picture or a lock depending on how many pictures of that type have
 * been cleared. A click opens ClearBeauty, opens PlayGame or shows a lock toast. Menu toggles
 * start or stop MusicService, and back saves progress and exits the process. PlayGameTest uses
 * these helpers as well.
 */
package com.zenvavo.BeautyMora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SelectGirlTest {

	static void savePassed(int type0, int type1, boolean bgAudio) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so an activity launched right after sees the values. Sign
		// audio is always saved as off.
		context.getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE).edit()
				.putInt(Const.SET_TITLE_BEAUTY_TYPE_0_PASSED, type0)
				.putInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, type1)
				.putBoolean(Const.SETTING_TITLE_BG_AUDIO, bgAudio)
				.putBoolean(Const.SETTING_TITLE_SIGN_AUDIO, false).commit();
	}

	/** Starts the app as a launcher does: through the manifest's MAIN/LAUNCHER activity. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager finds the manifest's MAIN/LAUNCHER activity. If there is none, the
		// intent is null and the next line throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	static int shownResource(Gallery gallery, int position) {
		// Asks the adapter for a new view (no view to reuse) and reads the resource its image was
		// made from.
		ImageView view = (ImageView) gallery.getAdapter().getView(position, null, gallery);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensSelectScreenWithSavedProgress() throws Exception {
		// Two type 0 pictures cleared, none of type 1, background music on.
		savePassed(2, 0, true);
		Activity activity = launch();

		assertTrue(activity instanceof SelectGirl);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Gallery type0 = activity.findViewById(R.id.gallery_type_0);
		Gallery type1 = activity.findViewById(R.id.gallery_type_1);
		// Each gallery has eight thumbnails.
		assertEquals(8, type0.getAdapter().getCount());
		assertEquals(8, type1.getAdapter().getCount());
		// Two cleared in type 0: thumbnails 0..2 show, 3..7 are locked; type 1 locks from 1 on.
		assertEquals(R.drawable.beauty03h, shownResource(type0, 2));
		assertEquals(R.drawable.lock, shownResource(type0, 3));
		assertEquals(R.drawable.beauty11h, shownResource(type1, 0));
		assertEquals(R.drawable.lock, shownResource(type1, 1));
		assertTrue(SystemInfo.isBgAudioOn());
		assertFalse(SystemInfo.isSignAudioOn());
		// The music service is started because the saved background music setting is on.
		assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.Ad_Select_Girl)).getChildCount());
	}

	@Test
	public void menuTogglesSoundsAndAStartRestoresThem() throws Exception {
		savePassed(0, 0, true);
		Activity activity = launch();
		// Drops the service start from launch so the later check sees only the start caused by the
		// menu.
		shadowOf(activity).getNextStartedService();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Titles name the action: with background music on, item 0 offers to turn it off, and with
		// sign audio off, item 1 offers to turn it on.
		assertEquals(activity.getString(R.string.menu_title_bg_audio_off), menu.getItem(0).getTitle());
		assertEquals(activity.getString(R.string.menu_title_sign_audio_on), menu.getItem(1).getTitle());

		activity.onOptionsItemSelected(menu.getItem(0));
		activity.onOptionsItemSelected(menu.getItem(1));
		// onMenuOpened refreshes both titles after the two toggles.
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(activity.getString(R.string.menu_title_bg_audio_on), menu.getItem(0).getTitle());
		assertEquals(activity.getString(R.string.menu_title_sign_audio_off), menu.getItem(1).getTitle());
		assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		SystemInfo.setSignAudio(false);
		// A fresh launch reads the toggles back from preferences, which overrides the in-memory
		// sign audio value set just before.
		launch();
		assertFalse(SystemInfo.isBgAudioOn());
		assertTrue(SystemInfo.isSignAudioOn());

		activity.onOptionsItemSelected(menu.getItem(0));
		// Turning background music back on restarts the service and saves the setting as on.
		assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE).getBoolean(Const.SETTING_TITLE_BG_AUDIO, false));
	}

	@Test
	public void musicServiceLoopsTheBackgroundMusicUntilStopped() throws Exception {
		// Tells ShadowMediaPlayer about the raw music resource's URI, with a 1500 ms duration and
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zenvavo.BeautyMora/" + R.raw.playing_bg),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		Field field = MusicService.class.getDeclaredField("m_mediaPlayer");
		field.setAccessible(true);
		// The service's player is private, so it is read through reflection.
		MediaPlayer player = (MediaPlayer) field.get(service.get());
		assertTrue(shadowOf(player).isReallyPlaying());
		assertTrue(player.isLooping());

		service.destroy();
		// Destroying the service leaves the player in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@SuppressWarnings("removal")
	@Test
	public void backSavesStopsTheMusicAndExits() throws Exception {
		// Background music is on, so back has the service to stop.
		savePassed(0, 0, true);
		Activity activity = launch();
		SystemInfo.setPassed(0, 4);
		// Progress set only in memory after launch. The checks below show back writing it to
		// preferences.
		SystemInfo.setPassed(1, 2);
		ShadowLog.clear();
		// A one-element array, so the anonymous class can record the exit code.
		int[] status = { -1 };
		// System.exit would end the test JVM: a security manager turns it into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit trapped");
			}

			// Allows every other permission check, including the later reset of the security
			// manager to null.
			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			// The trapped exit surfaces as this SecurityException, and it is ignored.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException trapped) {
		} finally {
			System.setSecurityManager(null);
		}
		// The process exits with status 0.
		assertEquals(0, status[0]);
		SharedPreferences settings = activity.getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE);
		assertEquals(4, settings.getInt(Const.SET_TITLE_BEAUTY_TYPE_0_PASSED, -1));
		assertEquals(2, settings.getInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, -1));
		assertTrue(settings.getBoolean(Const.SETTING_TITLE_BG_AUDIO, false));
		assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// Exiting sends one push-ads message, seen as one log line.
		assertEquals(1, ShadowLog.getLogsForTag("PushAdsManager").size());
	}

	@Test
	public void thumbnailsOpenTheirScreenOrStayLocked() throws Exception {
		// One type 0 picture cleared, none of type 1.
		savePassed(1, 0, false);
		Activity activity = launch();
		Gallery type0 = activity.findViewById(R.id.gallery_type_0);
		Gallery type1 = activity.findViewById(R.id.gallery_type_1);

		// Index 2 is above the cleared count of 1, so it stays locked: a toast, no screen and no
		// finish.
		type0.performItemClick(null, 2, 2);
		assertEquals(activity.getString(R.string.unlock_err_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// An index equal to the cleared count opens PlayGame with that type and index, and
		// SelectGirl finishes.
		type0.performItemClick(null, 1, 1);
		assertEquals("Game Start", ShadowToast.getTextOfLatestToast());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayGame.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra(Const.SELECTED_BEAUTY_TYPE, -1));
		assertEquals(1, play.getIntExtra(Const.SELECTED_BEAUTY_INDEX, -1));
		assertTrue(activity.isFinishing());

		// An index below the cleared count is already cleared, so ClearBeauty opens instead of a
		// game.
		type0.performItemClick(null, 0, 0);
		assertEquals(ClearBeauty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With none of type 1 cleared, index 0 is playable.
		type1.performItemClick(null, 0, 0);
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayGame.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra(Const.SELECTED_BEAUTY_TYPE, -1));
	}
}
