/*
 * Robolectric tests of PlayGame, a stone-cut-cloth match against the computer: wins raise the
 * level and open WatchBeauty, losses take lives, and points buy lives or remove ads. The game's
 * sign thread changes the computer's sign through the main looper. Helpers therefore idle that
 * looper and read the current sign back from the ID_IMG_VIEW_COM background, then tie, lose or win
 * against it. Outcomes are read only from the screen: started activities, toasts, life icon alphas
 * and played sounds. Reflection reaches private state: the sign thread, the sound pool and
 * AppConnect's points balance. Every game opened through `play` is kept so that destroyGames can
 * destroy it after the test.
 */
package com.zenvavo.BeautyMora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.waps.AppConnect;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
	/**
	 * Sign values double as indexes into SIGN_ID_ARR and SIGN_PIC_ID_ARR.
	 * allNinePairsAreJudgedByTheRules also relies on them running upward from STONE to CLOTH.
	 */
	private static final int	STONE	= Const.PLAYER_SIGN_STONE;
	private static final int	CUT		= Const.PLAYER_SIGN_CUT;
	private static final int	CLOTH	= Const.PLAYER_SIGN_CLOTH;

	/**
	 * Each game's controller is kept so its activity, and with it the sign thread, is destroyed
	 * after the test.
	 */
	private final List<ActivityController<PlayGame>> mGames = new ArrayList<ActivityController<PlayGame>>();
	private Drawable mLife;

	@Before
	public void setUp() {
		// Robolectric's legacy Paint starts at alpha 0 where Android's starts at 255: the cached
		// life drawable that PlayGame's icons share gets Android's default.
		mLife = RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.life, null);
		// lifeShown counts an icon as shown only at alpha 255, so the shared drawable has to start
		// there.
		mLife.setAlpha(255);
		SystemInfo.mIsAdEnable = true;
		SystemInfo.setSignAudio(true);
		SystemInfo.setPassed(0, 0);
		// Both picture types start with no pictures cleared.
		SystemInfo.setPassed(1, 0);
		appConnect().finalize();
	}

	@After
	public void destroyGames() {
		// signThreadEndsOnDestroy takes its controller out of this list first, so no game is
		// destroyed twice.
		for (ActivityController<PlayGame> game : mGames) {
			game.destroy();
		}
	}

	/** Opens PlayGame as SelectGirl does, with the type and index extras. */
	private PlayGame play(int type, int index) {
		Intent intent = PictureScreensTest.picture(PlayGame.class, type, index);
		ActivityController<PlayGame> game = Robolectric.buildActivity(PlayGame.class, intent).setup();
		mGames.add(game);
		return game.get();
	}

	/** Destroys a finished game as Android does, and says whether its sign thread then ends. */
	private boolean signThreadEndsOnDestroy(PlayGame game) throws Exception {
		Field field = PlayGame.class.getDeclaredField("m_caseHandleThread");
		// The thread is a private field, so it can only be reached through reflection.
		field.setAccessible(true);
		Thread thread = (Thread) field.get(game);
		for (ActivityController<PlayGame> controller : mGames) {
			if (controller.get() == game) {
				// Removing inside the for-each is safe only because of the break that follows.
				// Another iteration would throw ConcurrentModificationException.
				mGames.remove(controller);
				controller.destroy();
				break;
			}
		}
		// Waits at most 5 seconds. The result is true only if the thread has ended by then.
		thread.join(5000);
		return !thread.isAlive();
	}

	private static AppConnect appConnect() {
		return AppConnect.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The stand-in's points balance: it answers unpaid, so only a test sets it, to pay. */
	private static Field balance() throws Exception {
		// The private points balance. Setting it lets a test afford a purchase.
		Field balance = AppConnect.class.getDeclaredField("mPoints");
		balance.setAccessible(true);
		return balance;
	}

	/** The computer's sign as ID_IMG_VIEW_COM shows it: stone 0, cut 1, cloth 2. */
	private static int shownSign(Activity game) {
		int resId = shadowOf(game.findViewById(R.id.ID_IMG_VIEW_COM).getBackground()).getCreatedFromResId();
		for (int i = 0; i < Const.SIGN_PIC_ID_ARR.length; i++) {
			if (Const.SIGN_PIC_ID_ARR[i] == resId) {
				// The sign is the index of the matching picture in SIGN_PIC_ID_ARR.
				return i;
			}
		}
		throw new AssertionError("no sign shown");
	}

	/** Lets the sign thread's messages run until the shown sign differs from the given one. */
	private static int waitForNewSign(Activity game, int previous) throws InterruptedException {
		// Each of up to 200 rounds idles one second of looper time, then sleeps 50 ms of real time
		// so the sign thread can post its next change.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			if (shownSign(game) != previous) {
				return shownSign(game);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the computer's sign never changed");
	}

	private static void tap(Activity game, int sign) {
		// SIGN_ID_ARR, indexed by sign, gives the button the player taps for that sign.
		game.findViewById(Const.SIGN_ID_ARR[sign]).performClick();
		// Lets the spin animation run to its end, so that the next tap counts; the computer's sign
		// may change meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void tie(Activity game) {
		tap(game, shownSign(game));
	}

	private static void lose(Activity game) {
		// The sign beaten by the shown one. For shown CUT: beating(CUT) is STONE and
		// beating(STONE) is CLOTH, which cut beats, so the player loses.
		tap(game, beating(beating(shownSign(game))));
	}

	private static void win(Activity game) {
		tap(game, beating(shownSign(game)));
	}

	/** The sign that beats the given one: stone beats cut, cut beats cloth, cloth beats stone. */
	private static int beating(int sign) {
		// STONE gives CLOTH, CUT gives STONE, and anything else, meaning CLOTH, gives CUT.
		return sign == STONE ? CLOTH : sign == CUT ? STONE : CUT;
	}

	private static boolean lifeShown(Activity game, int index) {
		LinearLayout lifes = game.findViewById(R.id.ID_LAYOUT_LIFES);
		// A life icon at any alpha other than 255 counts as lost.
		return lifes.getChildAt(index).getBackground().getAlpha() == 255;
	}

	private static int livesShown(Activity game) {
		LinearLayout lifes = game.findViewById(R.id.ID_LAYOUT_LIFES);
		int shown = 0;
		for (int i = 0; i < lifes.getChildCount(); i++) {
			shown += lifeShown(game, i) ? 1 : 0;
		}
		return shown;
	}

	private static SoundPool soundPool(PlayGame game) throws Exception {
		Field pool = PlayGame.class.getDeclaredField("m_playerJudgement");
		pool.setAccessible(true);
		// The private sound pool, so tests can ask its shadow which sounds were played.
		return (SoundPool) pool.get(game);
	}

	private static AlertDialog clickAndGetDialog(Activity game, int buttonId) {
		game.findViewById(buttonId).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickDialogButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int watchedLevel(PlayGame game) {
		shadowOf(game).clickMenuItem(Const.MENU_ITEM_ID_WATCH_BEAUTY);
		// The menu item starts WatchBeauty, and reading it also takes it off the queue of started
		// activities.
		Intent watch = shadowOf(game).getNextStartedActivity();
		assertEquals(WatchBeauty.class.getName(), watch.getComponent().getClassName());
		// -1 means the extra is missing.
		return watch.getIntExtra(Const.CURRENT_LEV, -1);
	}

	/** Taps a sign and tells from the screen what happened: a win opens WatchBeauty, a loss takes a life. */
	private static int judged(PlayGame game, int sign) {
		int lives = livesShown(game);
		ShadowToast.reset();
		tap(game, sign);
		// A win is recognised only by the WatchBeauty start. Reading it removes it, so the next
		// call starts clean.
		if (shadowOf(game).getNextStartedActivity() != null) {
			return Const.WIN;
		}
		// Game over restores three lives, so the life count alone would not show that last loss.
		// The game-over toast catches it instead.
		boolean gameOver = game.getString(R.string.tips_geme_over).equals(ShadowToast.getTextOfLatestToast());
		return (gameOver || livesShown(game) < lives) ? Const.LOSS : Const.EQUAL;
	}

	@Test
	public void allNinePairsAreJudgedByTheRules() throws Exception {
		PlayGame game = play(0, 0);
		Set<Integer> judgedPairs = new HashSet<Integer>();
		// Each pair is keyed player * 3 + com, from 0 to 8. For example, cloth (2) against cut (1)
		// is key 7.
		while (judgedPairs.size() < 9) {
			int com = shownSign(game);
			int player = STONE;
			// Picks the lowest player sign not yet tried against the computer's current sign.
			while (player <= CLOTH && judgedPairs.contains(player * 3 + com)) {
				player++;
			}
			if (player > CLOTH) {
				// All three player signs have been judged against this computer sign, so the test
				// waits for another one.
				waitForNewSign(game, com);
				continue;
			}
			// A tie when the signs match, a win when the player's sign beats the computer's, and a
			// loss otherwise.
			int expected = player == com ? Const.EQUAL : player == beating(com) ? Const.WIN : Const.LOSS;
			assertEquals("player " + player + " against " + com, expected, judged(game, player));
			judgedPairs.add(player * 3 + com);
		}
	}

	@Test
	public void tieLossAndWinEachDoTheirPart() throws Exception {
		// Type 1, index 5 is opened, so the intent WatchBeauty gets must carry those values back.
		PlayGame game = play(1, 5);

		tie(game);
		assertEquals(3, livesShown(game));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.equal));

		lose(game);
		// The first loss hides the third icon (index 2) and leaves the second.
		assertFalse(lifeShown(game, 2));
		assertTrue(lifeShown(game, 1));
		assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.loss));

		win(game);
		Intent watch = shadowOf(game).getNextStartedActivity();
		assertEquals(WatchBeauty.class.getName(), watch.getComponent().getClassName());
		// One win means level 1.
		assertEquals(1, watch.getIntExtra(Const.CURRENT_LEV, -1));
		assertEquals(1, watch.getIntExtra(Const.SELECTED_BEAUTY_TYPE, -1));
		assertEquals(5, watch.getIntExtra(Const.SELECTED_BEAUTY_INDEX, -1));
		assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.win));

		SystemInfo.setSignAudio(false);
		// Clearing the played list makes the next check see only sounds played after sign audio
		// was turned off.
		shadowOf(soundPool(game)).clearPlayed();
		win(game);
		assertFalse(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.win));
	}

	@Test
	public void gameOverRestartsAtLevelZeroWithThreeLives() {
		PlayGame game = play(0, 0);
		// The win sets the level to 1, so the later level 0 shows that game over reset it.
		win(game);
		for (int i = 0; i < 3; i++) {
			lose(game);
		}
		assertEquals(game.getString(R.string.tips_geme_over), ShadowToast.getTextOfLatestToast());
		assertEquals(3, livesShown(game));
		// Three losses, with three lives, end the game.
		assertEquals(0, watchedLevel(game));
	}

	@Test
	public void eighthWinClearsThePictureAndUnlocksTheNext() throws Exception {
		// Type 0 has none cleared and type 1 has two, so index 2 is the first uncleared type 1
		// picture and still playable.
		SelectGirlTest.savePassed(0, 2, false);
		SystemInfo.setPassed(1, 2);
		PlayGame game = play(1, 2);
		// Eight wins clear the picture.
		for (int i = 0; i < 8; i++) {
			win(game);
		}
		// The newest started activity comes first.
		Intent last = shadowOf(game).getNextStartedActivity();
		assertEquals(ClearBeauty.class.getName(), last.getComponent().getClassName());
		assertEquals(1, last.getIntExtra(Const.SELECTED_BEAUTY_TYPE, -1));
		assertEquals(2, last.getIntExtra(Const.SELECTED_BEAUTY_INDEX, -1));
		assertTrue(game.isFinishing());
		// Finishing alone is not enough: the game is destroyed, and its sign thread must end
		// within the join's time limit.
		assertTrue(signThreadEndsOnDestroy(game));
		// Clearing index 2 raises type 1's count from 2 to 3 and saves it. Type 0's count stays 0.
		assertEquals(3, SystemInfo.getPassed(1));
		assertEquals(0, SystemInfo.getPassed(0));
		SharedPreferences settings = game.getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE);
		assertEquals(3, settings.getInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, -1));

		Activity select = SelectGirlTest.launch();
		android.widget.Gallery type1 = select.findViewById(R.id.gallery_type_1);
		// On the select screen, type 1 now shows the picture at position 3 and locks from position
		// 4 on.
		assertEquals(R.drawable.beauty14h, SelectGirlTest.shownResource(type1, 3));
		assertEquals(R.drawable.lock, SelectGirlTest.shownResource(type1, 4));
	}

	@Test
	public void unpaidPurchasesShowThePriceAndOfferPoints() {
		// The balance starts at 0, so each purchase fails.
		PlayGame game = play(0, 0);

		AlertDialog dialog = clickAndGetDialog(game, R.id.ID_BUTTON_MORE_LIFE);
		assertEquals(game.getString(R.string.add_life_failed), shadowOf(dialog).getTitle());
		// The message puts the current points (0) before the price of a life (30).
		assertEquals(game.getString(R.string.your_points) + 0 + game.getString(R.string.need_points) + 30,
				shadowOf(dialog).getMessage());
		ShadowLog.clear();
		clickDialogButton(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.get_points_tip), ShadowToast.getTextOfLatestToast());
		// The positive button opens the points offers, which writes one AppConnect log line and
		// changes no lives.
		assertEquals(1, ShadowLog.getLogsForTag("AppConnect").size());
		assertEquals(3, livesShown(game));

		dialog = clickAndGetDialog(game, R.id.ID_BUTTON_DEL_AD);
		assertEquals(game.getString(R.string.remove_add_failed), shadowOf(dialog).getTitle());
		// Removing ads costs 100, and a failed attempt leaves ads on.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(game.getString(R.string.need_points) + 100));
		assertTrue(SystemInfo.mIsAdEnable);
	}

	@Test
	public void paidPurchasesAddLivesAndRemoveAds() throws Exception {
		// Enough points for seven lives plus ad removal, so the balance can be traced to exactly
		// 0.
		balance().setInt(appConnect(), 7 * Const.ADD_LIFE_PRICE + Const.DEL_AD_PRICE);
		PlayGame game = play(0, 0);

		game.findViewById(R.id.ID_BUTTON_MORE_LIFE).performClick();
		assertTrue(lifeShown(game, 3));
		// Each bought life shows the next icon and takes one ADD_LIFE_PRICE off the balance.
		assertEquals(4, livesShown(game));
		assertEquals(6 * Const.ADD_LIFE_PRICE + Const.DEL_AD_PRICE, balance().getInt(appConnect()));
		for (int i = 0; i < 6; i++) {
			game.findViewById(R.id.ID_BUTTON_MORE_LIFE).performClick();
		}
		assertEquals(10, livesShown(game));
		game.findViewById(R.id.ID_BUTTON_MORE_LIFE).performClick();
		// Ten lives is the limit. The eighth purchase only shows full_life_tip.
		assertEquals(game.getString(R.string.full_life_tip), ShadowToast.getTextOfLatestToast());
		// The refused purchase charged nothing.
		assertEquals(Const.DEL_AD_PRICE, balance().getInt(appConnect()));

		game.findViewById(R.id.ID_BUTTON_DEL_AD).performClick();
		assertEquals(game.getString(R.string.remove_ad_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, balance().getInt(appConnect()));
		assertFalse(SystemInfo.mIsAdEnable);
		SharedPreferences settings = game.getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE);
		assertFalse(settings.getBoolean(Const.SETTING_TITLE_AD, true));
		// Ad removal is saved with the date it happened, which adsComeBackAfterTwelveWholeDays
		// depends on.
		assertTrue(settings.contains(Const.SETTING_TITLE_DISABLE_AD_DATE));

		// Screens created afterwards add no banner, neither a new game nor WatchBeauty.
		assertEquals(0, ((LinearLayout) play(0, 0).findViewById(R.id.Ad_Play_Game)).getChildCount());
		Intent watch = new Intent(game, WatchBeauty.class).putExtra(Const.CURRENT_LEV, 1);
		Activity watchBeauty = Robolectric.buildActivity(WatchBeauty.class, watch).setup().get();
		assertEquals(0, ((LinearLayout) watchBeauty.findViewById(R.id.ID_IMG_VIEW_BLOCK_X)).getChildCount());
	}

	@Test
	public void adsComeBackAfterTwelveWholeDays() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		long minute = 60L * 1000;
		// Ads turned off just under 12 days ago must stay off, and just over 12 days ago must
		// return.
		for (long ago : new long[] { 12 * day - minute, 12 * day + minute }) {
			// The date is stored as text in local time, in the yyyy-MM-dd HH:mm:ss pattern the
			// test writes.
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago));
			RuntimeEnvironment.getApplication().getSharedPreferences(Const.SETTING_TITLE, Context.MODE_PRIVATE).edit()
					.putBoolean(Const.SETTING_TITLE_AD, false).putString(Const.SETTING_TITLE_DISABLE_AD_DATE, date).commit();
			Activity select = SelectGirlTest.launch();
			int banners = ((LinearLayout) select.findViewById(R.id.Ad_Select_Girl)).getChildCount();
			// The select screen reads the saved setting on launch and adds one banner only once
			// the 12 days have passed.
			assertEquals("disabled " + date, ago > 12 * day ? 1 : 0, banners);
		}
	}

	@Test
	public void morePointsOpensTheOffers() {
		PlayGame game = play(0, 0);
		ShadowLog.clear();
		game.findViewById(R.id.ID_BUTTON_MORE_POINT).performClick();
		assertEquals(game.getString(R.string.get_points_tip), ShadowToast.getTextOfLatestToast());
		// Like the buy-life failure dialog's positive button, this gives one toast and one
		// AppConnect log line.
		assertEquals(1, ShadowLog.getLogsForTag("AppConnect").size());
	}

	@Test
	public void backAsksBeforeReturningToTheSelectScreen() throws Exception {
		PlayGame game = play(0, 0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exit_dlg_message), shadowOf(dialog).getMessage());
		// The negative button keeps the game open and starts nothing.
		clickDialogButton(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());

		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The positive button finishes the game and returns to SelectGirl, and its sign thread
		// must then end on destroy.
		clickDialogButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertEquals(SelectGirl.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signThreadEndsOnDestroy(game));
	}

	@Test
	public void menuOpensThePictureAtTheCurrentLevelAndTogglesSound() {
		PlayGame game = play(0, 3);
		win(game);
		// Discards the WatchBeauty start from the win, so watchedLevel reads the menu's start.
		shadowOf(game).getNextStartedActivity();
		assertEquals(1, watchedLevel(game));

		shadowOf(game).clickMenuItem(Const.MENU_ITEM_ID_SIGN);
		// Sign audio was on from setUp, so the menu item turns it off.
		assertFalse(SystemInfo.isSignAudioOn());
	}
}
