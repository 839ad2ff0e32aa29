/*
 * Runs one hand-sign game screen. A background thread repeatedly posts messages so the UI thread
 * shows a new random computer sign. Tapping one of the player's sign buttons freezes that cycle,
 * compares the two signs, plays a result sound and then changes lives or level. Two volatile flags
 * are shared between the UI thread and the worker: one pauses cycling while a round is judged, the
 * other while the spin animation plays. A win opens a viewing screen, or a cleared screen after
 * the last level, and losing every life restarts at level zero.
 */
package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.waps.AdView;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.util.ArrayList;
import java.util.Random;

public class PlayGame extends Activity implements UpdatePointsNotifier
{	
	/**
	 * Last balance reported through getUpdatePoints, or 0 after a failure; it stays 0 until the
	 * first callback, so purchases are refused until then.
	 */
	private int mPoints;
	
	private ImageView m_imgComSign = null;
	
	/**
	 * Set by the click handler while a round is judged. Both the worker loop and the message
	 * handler check it, so the computer's sign cannot change mid-judgement.
	 */
	private volatile boolean m_bStopFlag = false;
	/**
	 * True when no spin animation is running. The animation listener clears it on start and sets
	 * it on end, and taps are ignored while it is false.
	 */
	private volatile boolean m_bAnimStopFlag = true;
	
	private int m_nCurrentLev = 0;
	
	private int m_nLifeCount = Const.DEFAULT_LIFE_COUNT;
	/**
	 * Computer's current sign index, written on the UI thread by updateComSign and read by the
	 * click handler.
	 */
	private int m_nComSign = 0;
	private int m_nLastComSign = 0;
	
	Animation m_animCW = null;
	
	LinearLayout m_layoutLifes = null;
	ArrayList<ImageView> m_imgLifes = new ArrayList<ImageView>();
	
	RelativeLayout layoutBg = null;
	
	private SoundPool m_playerJudgement = null;
	
	/**
	 * Indexed by the result code from compareSign, so playAudio picks the tie, loss or win sound
	 * directly.
	 */
	private int[] m_soundIds = new int[3];
	
	private int m_nSelectType = 0;
	private int m_nSelectIdx = 0;

	private Button mButtonGetPoints = null;
	private Button mButtonGetLife = null;
	private Button mButtonDelAd = null;
	
	Random mRandom = new Random();
	
	private OnClickListener listenerMorePoints = new OnClickListener()
	{
		public void onClick(View view)
		{
			Toast.makeText(PlayGame.this, R.string.get_points_tip,Toast.LENGTH_LONG).show();
			AppConnect.getInstance(PlayGame.this).showOffers(PlayGame.this);
		}
	};
	
	private OnClickListener listenerMoreLife = new OnClickListener()
	{
		public void onClick(View view)
		{
			if(10 == m_nLifeCount)
			{
				Toast.makeText(PlayGame.this, PlayGame.this.getString(R.string.full_life_tip), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// An extra life costs 30 points, checked against the locally cached mPoints before
				// anything is spent.
				if(30 > mPoints)
				{
					String strFailTip = PlayGame.this.getString(R.string.your_points) + mPoints + PlayGame.this.getString(R.string.need_points) + "30";
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(PlayGame.this);
					alertDlg.setTitle(R.string.add_life_failed);
					alertDlg.setMessage(strFailTip);
					alertDlg.setPositiveButton(R.string.button_id_more_points, listenerMorePointsDlgButton);
					alertDlg.create();
					alertDlg.show();
				}
				else
				{
					// The life is granted before the spend request, and this activity is passed as
					// the notifier for the spend.
					increaseLife();
					AppConnect.getInstance(PlayGame.this).spendPoints(30, PlayGame.this);
				}
			}
		}
	};
	
	private OnClickListener listenerDelAd = new OnClickListener()
	{
		public void onClick(View view)
		{
			// Removing ads costs 100 points; SystemInfo turns ads off before the points are spent.
			if(100 > mPoints)
			{
				String strFailTip = PlayGame.this.getString(R.string.your_points) + mPoints + PlayGame.this.getString(R.string.need_points) + "100";
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(PlayGame.this);
				alertDlg.setTitle(R.string.remove_add_failed);
				alertDlg.setMessage(strFailTip);
				alertDlg.setPositiveButton(R.string.button_id_more_points, listenerMorePointsDlgButton);
				alertDlg.create();
				alertDlg.show();
			}
			else
			{
				SystemInfo.disableAd(PlayGame.this);
				AppConnect.getInstance(PlayGame.this).spendPoints(100, PlayGame.this);
				Toast.makeText(PlayGame.this, R.string.remove_ad_success, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
    private DialogInterface.OnClickListener listenerMorePointsDlgButton = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			if(DialogInterface.BUTTON_POSITIVE == which)
			{
				Toast.makeText(PlayGame.this, R.string.get_points_tip,Toast.LENGTH_LONG).show();
				AppConnect.getInstance(PlayGame.this).showOffers(PlayGame.this);
			}
		}
	};

	
	private AnimationListener m_animListener = new AnimationListener()
	{

		public void onAnimationStart(Animation animation)
	    {
			
			m_bAnimStopFlag = false;
	    }

		public void onAnimationEnd(Animation animation)
	    {
			m_bAnimStopFlag = true;
	    }

		public void onAnimationRepeat(Animation animation)
	    {
	
	    }
    };
	
	private Thread m_caseHandleThread = new Thread()
	{
		@Override
        public void run() 
		{
            // Runs until onDestroy interrupts it.
            while (!isInterrupted())
            {
                // Posts an update only when no round is being judged, no animation is running and
                // levels remain. The sign itself changes on the UI thread in m_msgHandler, because
                // views may only be touched there.
                if (!m_bStopFlag && true == m_bAnimStopFlag && Const.TOTAL_LEV > m_nCurrentLev)
                {
                  	Message msg = new Message();
        			msg.what = Const.MSG_UPDATE_SIGN;
        			m_msgHandler.sendMessage(msg);
        			
        			// The computer's sign changes faster on higher levels
        			long lDelayTime = (Const.TOTAL_LEV - m_nCurrentLev) * (Const.SPEED - (m_nCurrentLev * 2));
        			try
					{
						Thread.sleep(lDelayTime);
					} catch (InterruptedException e)
					{
						// An interrupt during sleep ends the loop here; an interrupt at any other
						// moment ends it through the while condition.
						break;
					}
                }
            }
		}
	};
	
	/**
	 * Callback from the points service with the latest balance, later read by the price checks.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int points) {
		mPoints = points;
	}

	@Override
	public void getUpdatePointsFailed(String error)
	{
		// Posted to the UI thread because the Toast must be shown from a looper thread; resetting
		// to 0 makes later purchases fail their checks.
		runOnUiThread(new Runnable()
		{
			public void run() {
				Toast.makeText(PlayGame.this, R.string.get_point_failed, Toast.LENGTH_SHORT).show();
				mPoints = 0;
			}
		});
	}
	
	private Handler m_msgHandler  = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case Const.MSG_UPDATE_SIGN:
				// A message queued before a tap can still arrive after m_bStopFlag was set, so the
				// flag is checked again here.
				if(!m_bStopFlag)
					updateComSign();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private OnClickListener clickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			// Ignores taps while the previous round's spin animation is still running.
			if(true == m_bAnimStopFlag)
			{
				m_bStopFlag = true;
				
				// Both the tapped button and the computer's sign spin; the listener then keeps the
				// worker from cycling until the animation ends.
				view.startAnimation(m_animCW);
				m_imgComSign.startAnimation(m_animCW);
				
				int nResult = 0;
				int nPlayerSign = 0;
				
				// Signs: 0 = stone, 1 = cut, 2 = cloth
				switch(view.getId())
				{
				case R.id.ID_IMG_BUTTON_CUT:
					nPlayerSign = Const.PLAYER_SIGN_CUT;
					break;
				case R.id.ID_IMG_BUTTON_STONE:
					nPlayerSign = Const.PLAYER_SIGN_STONE;
					break;
				case R.id.ID_IMG_BUTTON_CLOTH:
					nPlayerSign = Const.PLAYER_SIGN_CLOTH;
					break;
				}
				
				// If the view id matches none of the cases, the player's sign stays 0.
				nResult = compareSign(nPlayerSign, m_nComSign);
				playAudio(nResult);
				
				// A tie changes nothing; only the stop flag is released below.
				if(Const.LOSS == nResult)
				{
					DecreaseLife();
					if(0 == m_nLifeCount)
					{
						// Restart resets lives and level, and the early return skips the win
						// branch, so the stop flag is released first.
						gameRestart();
						m_bStopFlag = false;
						return;
					}
				}
				else if(Const.WIN == nResult)
				{
					m_nCurrentLev++;
					// Reaching TOTAL_LEV means every level was won. The pass count is bumped and
					// saved under the key for the selected type, then the cleared screen opens.
					if(Const.TOTAL_LEV == m_nCurrentLev)
					{
						SystemInfo.increasePassed(m_nSelectType);
						
						SharedPreferences settings = getSharedPreferences(
								Const.SETTING_TITLE, MODE_PRIVATE);
				    	Editor prefsEditor = settings.edit();
				    	
				    	if(Const.BEAUTY_TYPE_0 == m_nSelectType)
				    		prefsEditor.putInt(Const.SET_TITLE_BEAUTY_TYPE_0_PASSED, SystemInfo.getPassed(Const.BEAUTY_TYPE_0));
				    	else
				    		prefsEditor.putInt(Const.SET_TITLE_BEAUTY_TYPE_1_PASSED, SystemInfo.getPassed(Const.BEAUTY_TYPE_1));
				    	
				    	prefsEditor.commit();

				    	startWatchBeautyActivity(true);
					}
					else
					{
						startWatchBeautyActivity(false);
					}
				}
				m_bStopFlag = false;
			}
		}
	};
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		PubFunc.AddMenu(menu);
		// Added after PubFunc's two sound items, so those keep positions 0 and 1, which
		// updateMenuTitle relies on.
		menu.add(Const.MENU_GROUP_WATCH_BEAUTY_ID, Const.MENU_ITEM_ID_WATCH_BEAUTY, Const.MENU_ITEM_ID_WATCH_BEAUTY, R.string.menu_title_watch_beauty);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		PubFunc.updateMenuTitle(menu);
		return super.onMenuOpened(featureId, menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int nSelectIndex = item.getItemId();
		// PubFunc handles the sound toggles; only the watch item is handled here, and it opens the
		// viewing screen without clearing.
		PubFunc.onMenuItemSelect(nSelectIndex, this);
		
		switch(nSelectIndex)
		{
		case Const.MENU_ITEM_ID_WATCH_BEAUTY:
			startWatchBeautyActivity(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void updateComSign()
	{
		// nextInt() may be negative, so the remainder lies in (-SIGN_COUNT, SIGN_COUNT) and abs
		// maps it into 0..SIGN_COUNT-1.
		m_nComSign = Math.abs(mRandom.nextInt() % Const.SIGN_COUNT);
		// The same sign never shows twice in a row: a repeat steps to the next index and wraps.
		// With three signs, a repeated 2 becomes 0.
		if(m_nLastComSign == m_nComSign)
		{
			m_nComSign++;
			m_nComSign %= Const.SIGN_COUNT;
		}
		
		m_nLastComSign = m_nComSign;
		m_imgComSign.setBackgroundResource(Const.SIGN_PIC_ID_ARR[m_nComSign]);
	}
	
	// Returns 0 for a tie, 1 when the player loses, 2 when the player wins
	private int compareSign(int nPlayerSign, int nComSign)
	{
		// When the indices differ by exactly DISTANCE the higher index wins, and for any other gap
		// the lower one wins, which closes the cycle. With DISTANCE 1 and three signs, 1 beats 0,
		// 2 beats 1 and 0 beats 2.
		int nResult = Const.LOSS;
		
		if(nPlayerSign == nComSign)
		{
			nResult = Const.EQUAL;
		}
		else if(nPlayerSign < nComSign)
		{
			if(Const.DISTANCE == nComSign - nPlayerSign)
				nResult = Const.LOSS;
			else
				nResult = Const.WIN;
		}
		else
		{
			if(Const.DISTANCE == nPlayerSign - nComSign)
				nResult = Const.WIN;
			else
				nResult = Const.LOSS;
		}
		
		return nResult;
	}
	
	private void playAudio(int nResult)
	{
		if(false == SystemInfo.isSignAudioOn())
		{
			return;
		}
		
		final AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Plays at the music stream's current volume as a 0..1 fraction; for example, 6 of 15
		// gives 0.4.
		float streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		m_playerJudgement.play(m_soundIds[nResult], streamVolume, streamVolume, 0, 0, 1);
	}
	
	private void DecreaseLife()
	{
        m_nLifeCount--;
        // Decrements first so the count indexes the icon being lost. mutate gives this icon its
        // own drawable state, since icons loaded from the same resource otherwise share alpha.
        m_imgLifes.get(m_nLifeCount).getBackground().mutate().setAlpha(0);
	}
	
	private void increaseLife()
	{
		// Every icon at or above the count was mutated, either when created hidden or when lost,
		// so this alpha change affects only this icon; invalidate redraws it.
		m_imgLifes.get(m_nLifeCount).getBackground().setAlpha(Const.MAX_ALPHA);
		m_imgLifes.get(m_nLifeCount).invalidate();
        m_nLifeCount++;
	}
	
	private void gameRestart()
	{
		Toast.makeText(this, getString(R.string.tips_geme_over), Toast.LENGTH_SHORT).show();
		m_nLifeCount = Const.DEFAULT_LIFE_COUNT;
		
		// Only the first DEFAULT_LIFE_COUNT icons are restored; reaching zero lives means every
		// higher icon was already hidden.
		for(int i = 0; i < Const.DEFAULT_LIFE_COUNT; i++)
		{
			m_imgLifes.get(i).getBackground().setAlpha(Const.MAX_ALPHA);
		}
		m_nCurrentLev = 0;
	}
	
	private void startWatchBeautyActivity(boolean bCleared)
	{
		Intent intentNewActivity = null;
		Bundle extras = new Bundle();
		
		// The cleared path finishes this activity and sends no level. The other path keeps this
		// activity and saves both audio settings before leaving.
		if(true == bCleared)
		{
			intentNewActivity = new Intent(PlayGame.this, ClearBeauty.class);
			finish();
		}
		else
		{
			intentNewActivity = new Intent(PlayGame.this, WatchBeauty.class);
			extras.putInt(Const.CURRENT_LEV, m_nCurrentLev);
			
			SharedPreferences settings = getSharedPreferences(
					Const.SETTING_TITLE, MODE_PRIVATE);		
            Editor prefsEditor = settings.edit();
            
            prefsEditor.putBoolean(Const.SETTING_TITLE_BG_AUDIO, SystemInfo.isBgAudioOn());
            prefsEditor.putBoolean(Const.SETTING_TITLE_SIGN_AUDIO, SystemInfo.isSignAudioOn());
            
            prefsEditor.commit();
		}
		extras.putInt(Const.SELECTED_BEAUTY_TYPE, m_nSelectType);
		extras.putInt(Const.SELECTED_BEAUTY_INDEX, m_nSelectIdx);
		intentNewActivity.putExtras(extras);
		startActivity(intentNewActivity);
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Back with no repeat asks for confirmation; every key returns false without calling
    	// super.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    	{
    		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        	alertDlg.setTitle(R.string.exit_dlg_title);
        	alertDlg.setMessage(R.string.exit_dlg_message);
        	alertDlg.setPositiveButton(R.string.pos_button_cap, listenerExitDlgButton);
        	alertDlg.setNegativeButton(R.string.lle_button_cap, listenerExitDlgButton);
        	
        	alertDlg.create();
        	alertDlg.show();
		}
		return false;
	}
	
	private DialogInterface.OnClickListener listenerExitDlgButton = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Only the positive button leaves for the selection screen; the negative one just
			// dismisses the dialog.
			if (DialogInterface.BUTTON_POSITIVE == which)
			{
				Intent mainIntent = new Intent(PlayGame.this, SelectGirl.class); 
				PlayGame.this.finish(); 
				startActivity(mainIntent); 
			}
		}
	};
	
	MediaPlayer mp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(true == Const.IS_AD_VERSION)
			setContentView(R.layout.play_game_ad);
		else
			setContentView(R.layout.play_game);
		
		m_playerJudgement = new SoundPool(3, AudioManager.STREAM_MUSIC, Const.SOUND_POOL_QUALITY);
		
		// Every sign button shares clickListener, and sound i goes into slot i, matching the
		// result codes playAudio indexes with.
		for(int i = 0; i < Const.SIGN_COUNT; i++)
		{
			ImageButton imgButton = (ImageButton)findViewById(Const.SIGN_ID_ARR[i]);
			imgButton.setOnClickListener(clickListener);
			
			 m_soundIds[i] = m_playerJudgement.load(this, Const.AUDIO_RES_ID_ARR[i], 1);
		}
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry the beauty type and index; both are passed on to the next
        // screens.
        m_nSelectType = extras.getInt(Const.SELECTED_BEAUTY_TYPE);
        m_nSelectIdx = extras.getInt(Const.SELECTED_BEAUTY_INDEX);
		
		m_imgComSign = (ImageView)findViewById(R.id.ID_IMG_VIEW_COM);
		
		m_animCW = AnimationUtils.loadAnimation(
                getApplicationContext(),  
                R.anim.anim_cw);
        
		m_animCW.setAnimationListener(m_animListener);
		
		// Ten life icons; only the first three start visible
		m_layoutLifes = (LinearLayout)findViewById(R.id.ID_LAYOUT_LIFES);
		for(int i = 0; i < Const.MAX_LIFE_COUNT; i++)
		{
			ImageView imgView = new ImageView(this);
			Drawable drawableLife  = this.getResources().getDrawable(R.drawable.life);
			imgView.setBackgroundDrawable(drawableLife);
			m_layoutLifes.addView(imgView);
			// Icons at or above DEFAULT_LIFE_COUNT start hidden; mutate keeps that zero alpha off
			// the shared drawable.
			if(Const.DEFAULT_LIFE_COUNT <= i)
				drawableLife.mutate().setAlpha(0);
			m_imgLifes.add(imgView);
		}

		// Started only after the sign view and animation exist, since its messages lead to
		// updateComSign.
		m_caseHandleThread.start();
		
		if(true == Const.IS_AD_VERSION) {
			// The balance comes back through getUpdatePoints, which the price checks read.
			AppConnect.getInstance(this).getPoints(this);
			mButtonGetPoints  = (Button) findViewById(R.id.ID_BUTTON_MORE_POINT);
			mButtonGetPoints.setOnClickListener(listenerMorePoints);
			
			mButtonGetLife = (Button) findViewById(R.id.ID_BUTTON_MORE_LIFE);
			mButtonGetLife.setOnClickListener(listenerMoreLife);

			mButtonDelAd = (Button) findViewById(R.id.ID_BUTTON_DEL_AD);
			mButtonDelAd.setOnClickListener(listenerDelAd);
		}
		
		if(true == SystemInfo.mIsAdEnable && true == Const.IS_AD_VERSION)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.Ad_Play_Game);
			AdView adView = new AdView(this, layout);
			adView.DisplayAd(30);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the worker so no more update messages are posted, then frees the sound pool.
		m_caseHandleThread.interrupt();
		m_playerJudgement.release();
		super.onDestroy();
	}

}
