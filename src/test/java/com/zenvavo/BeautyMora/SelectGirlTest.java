package com.zenvavo.BeautyMora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectGirlTest {

	static void savePassed(int type0, int type1, boolean bgAudio) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE).edit()
				.putInt(Const.SET_TITLE_BEAUTY_TYPE_0_PASSED, type0)
				.putInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, type1)
				.putBoolean(Const.SETTING_TITLE_BG_AUDIO, bgAudio)
				.putBoolean(Const.SETTING_TITL_SIGN_AUDIO, false).commit();
	}

	/** Starts the app as a launcher does: through the manifest's MAIN/LAUNCHER activity. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	static int shownResource(Gallery gallery, int position) {
		ImageView view = (ImageView) gallery.getAdapter().getView(position, null, gallery);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensSelectScreenWithSavedProgress() throws Exception {
		savePassed(2, 0, true);
		Activity activity = launch();

		assertTrue(activity instanceof SelectGirl);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Gallery type0 = activity.findViewById(R.id.gallery_type_0);
		Gallery type1 = activity.findViewById(R.id.gallery_type_1);
		assertEquals(8, type0.getAdapter().getCount());
		assertEquals(8, type1.getAdapter().getCount());
		// Two cleared in type 0: thumbnails 0..2 show, 3..7 are locked; type 1 locks from 1 on.
		assertEquals(R.drawable.beauty03h, shownResource(type0, 2));
		assertEquals(R.drawable.lock, shownResource(type0, 3));
		assertEquals(R.drawable.beauty11h, shownResource(type1, 0));
		assertEquals(R.drawable.lock, shownResource(type1, 1));
		assertTrue(SystemInfo.isBgAudioOn());
		assertFalse(SystemInfo.isSignAudioOn());
		assertEquals(MusicService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.Ad_Select_Girl)).getChildCount());
	}

	@Test
	public void thumbnailsOpenTheirScreenOrStayLocked() throws Exception {
		savePassed(1, 0, false);
		Activity activity = launch();
		Gallery type0 = activity.findViewById(R.id.gallery_type_0);
		Gallery type1 = activity.findViewById(R.id.gallery_type_1);

		type0.performItemClick(null, 2, 2);
		assertEquals(activity.getString(R.string.unlock_err_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		type0.performItemClick(null, 1, 1);
		assertEquals("Game Start", ShadowToast.getTextOfLatestToast());
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayGame.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra(Const.SELECTED_BEAUTY_TYPE, -1));
		assertEquals(1, play.getIntExtra(Const.SELECTED_BEAUTY_INDEX, -1));
		assertTrue(activity.isFinishing());

		type0.performItemClick(null, 0, 0);
		assertEquals(ClearBeauty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		type1.performItemClick(null, 0, 0);
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayGame.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra(Const.SELECTED_BEAUTY_TYPE, -1));
	}
}
