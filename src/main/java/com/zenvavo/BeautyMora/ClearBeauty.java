/*
 * Shows one full-screen picture, picked by the type and index extras of the starting intent and
 * stretched to the display, and lets the user drag it with one finger and pinch-zoom it with two.
 * onCreate must call getScreenSize before initImgView, because the first scaling divides the
 * screen size by the bitmap size. The touch listener keeps m_matrix, m_savedMatrix, m_start,
 * m_mid, m_oldDist and m_nMode between events: each gesture start takes a snapshot, and each move
 * rebuilds the matrix from it. Buttons save the picture as a JPEG, set it as wallpaper or open
 * feedback, and Back goes to SelectGirl.
 */
package com.zenvavo.BeautyMora;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.waps.AppConnect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClearBeauty extends Activity {
	
	public static final String PIC_DIR = "/BeautyMora";

	/**
	 * Transform applied to the image view after every touch event; m_savedMatrix below holds its
	 * value from when the current gesture began.
	 */
	Matrix			m_matrix			= new Matrix();
	Matrix			m_savedMatrix		= new Matrix();
	int				m_nMode				= Const.STATE_NONE;// 0为不动 1 为拖动 2 为缩放
	/**
	 * Where the first finger went down; every drag move measures its offset from this point.
	 */
	PointF			m_start				= new PointF();
	/**
	 * Midpoint of the two fingers when the second one lands, kept fixed as the zoom pivot for the
	 * whole pinch.
	 */
	PointF			m_mid				= new PointF();
	/**
	 * Finger distance when the pinch started, used as the divisor of the zoom scale.
	 */
	float			m_oldDist			= 1f;
	ImageView		m_imgBeauty			= null;
	/**
	 * Screen size in pixels, filled by getScreenSize and read by initImgView.
	 */
	int				m_nScreenHeight		= 0;
	int				m_nScreenWidth		= 0;
	int				m_nAdViewHeight		= 0;

	private Button	mButtonSuggestion	= null;
	/**
	 * Drawable id resolved in initImgView; the wallpaper button uses it as well as the decoded
	 * bitmap.
	 */
	protected int	mResId				= 0;
	private Button	mButtonFav			= null;
	private Button	mButtonSetWallPaper	= null;
	private SoundPool	soundPool		= null;

	/**
	 * Opens the feedback screen of AppConnect; it is attached only when Const.IS_AD_VERSION is
	 * true.
	 */
	private OnClickListener	listenerSuggestion	= new OnClickListener() {

													@Override
													public void onClick(final View v) {
														AppConnect.getInstance(ClearBeauty.this).showFeedback();
													}
												};

	OnTouchListener			listener			= new OnTouchListener() {

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			final ImageView view = (ImageView) v;
			// Handle touch events here...
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Each move starts again from this snapshot and applies the whole offset from
					// the gesture start, so offsets never add up twice.
					m_savedMatrix.set(m_matrix);
					m_start.set(event.getX(), event.getY());
					m_nMode = Const.STATE_DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					m_oldDist = spacing(event);
					// A pinch starts only if the fingers are more than 10 pixels apart, which
					// keeps the later scale division away from near-zero distances.
					if (m_oldDist > 10f) {
						m_savedMatrix.set(m_matrix);
						midPoint(m_mid, event);
						m_nMode = Const.STATE_ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture; a finger left on the screen does not
					// drag again until a new ACTION_DOWN.
					m_nMode = Const.STATE_NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (m_nMode == Const.STATE_DRAG) {
						m_matrix.set(m_savedMatrix);
						// Example: down at (100,200) and moved to (130,180) gives a translation of
						// (30,-20) from the saved matrix.
						m_matrix.postTranslate(event.getX() - m_start.x, event.getY() - m_start.y); // 创建平移矩阵
					}
					else if (m_nMode == Const.STATE_ZOOM) {
						final float newDist = spacing(event);
						if (newDist > 10f) {
							m_matrix.set(m_savedMatrix);
							// Example: fingers 100 pixels apart at the start and 150 now give a
							// scale of 1.5 around m_mid.
							final float scale = newDist / m_oldDist;
							m_matrix.postScale(scale, scale, m_mid.x, m_mid.y); // 创建缩放矩阵
						}
					}
					break;
			}
			view.setImageMatrix(m_matrix);

			// Returning true for ACTION_DOWN is what makes the view deliver the later MOVE and UP
			// events of the same gesture.
			return true; // indicate event was handled
		}
	};

	private void initImgView() {
		m_imgBeauty = (ImageView) this.findViewById(R.id.ID_IMG_VIEW_CLEAR_BEAUTY);
		m_imgBeauty.setOnTouchListener(listener);

		final Bundle bundle = this.getIntent().getExtras();
		// Both extras are required. The type must be BEAUTY_TYPE_0 or BEAUTY_TYPE_1, or mResId
		// stays 0, and the index must be 0 to 7 for the eight-entry arrays.
		final int beautyType = bundle.getInt(Const.SELECTED_BEAUTY_TYPE);
		final int selectedBeauty = bundle.getInt(Const.SELECTED_BEAUTY_INDEX);
		switch (beautyType) {
			case Const.BEAUTY_TYPE_0:
				mResId = Const.BEAUTY_TYPE0_PIC_ID_ARR[selectedBeauty];
				break;
			case Const.BEAUTY_TYPE_1:
				mResId = Const.BEAUTY_TYPE1_PIC_ID_ARR[selectedBeauty];
				break;
		}

		final Resources r = this.getResources();
		final Bitmap bitmapOrg = BitmapFactory.decodeResource(r, mResId);
		final int width = bitmapOrg.getWidth();
		final int height = bitmapOrg.getHeight();
		// Each axis is scaled on its own, so the picture fills the screen exactly but may lose its
		// aspect ratio; a 320x400 image on a 480x800 screen gets 1.5 and 2.0.
		final float scaleWidth = (float) m_nScreenWidth / (float) width;
		final float scaleHeight = (float) m_nScreenHeight / (float) height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		final Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		m_imgBeauty.setImageBitmap(bitmap);

		mButtonFav = (Button) this.findViewById(R.id.ID_BUTTON_FAV);
		mButtonFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Saves the decoded picture at its own size, not the screen-sized copy shown in
				// the view.
				writeToSdCard(bitmapOrg);
			}
		});

		mButtonSetWallPaper = (Button) this.findViewById(R.id.ID_BUTTON_SET_WALL_PAPER);
		mButtonSetWallPaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				try {
					final WallpaperManager wm = WallpaperManager.getInstance(ClearBeauty.this);
					// Sets the wallpaper from the drawable resource itself, so dragging and
					// zooming have no effect on it.
					wm.setResource(mResId);
					Toast.makeText(ClearBeauty.this, R.string.set_wall_paper_tip, Toast.LENGTH_SHORT).show();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void midPoint(final PointF point, final MotionEvent event) {
		// Only pointers 0 and 1 are used; a third finger is ignored.
		final float x = event.getX(0) + event.getX(1);
		final float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float spacing(final MotionEvent event) {
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		// Straight-line distance between the first two pointers; fingers at (0,0) and (30,40) give
		// 50.
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// A repeat count of 0 makes a held Back key act once; every key, Back included, returns
		// false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			final Intent intent = new Intent(ClearBeauty.this, SelectGirl.class);
			finish();
			this.startActivity(intent);
		}
		return false;
	}

	private void writeToSdCard(final Bitmap bitmap) {
		final String status = Environment.getExternalStorageState();
		// Without mounted external storage nothing is written and no message is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			final String FILE_ROOT = Environment.getExternalStorageDirectory() + PIC_DIR;

			final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			// The file name has one-second resolution, so two saves in the same second go to the
			// same file and the later one replaces the earlier.
			final String fileName = sDateFormat.format(new Date()) + ".jpg";

			final File file = new File(FILE_ROOT, fileName);

			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				try {
					bitmap.compress(CompressFormat.JPEG, 80, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				Toast.makeText(ClearBeauty.this, this.getString(R.string.fav_tip) + FILE_ROOT + '/' + fileName,
						Toast.LENGTH_LONG).show();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

	}

	void getScreenSize() {
		final Display display = getWindowManager().getDefaultDisplay();
		m_nScreenHeight = display.getHeight();
		m_nScreenWidth = display.getWidth();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏设置，隐藏窗口所有装饰
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.clear_beauty);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, Const.SOUND_POOL_QUALITY);
		// load returns before the sample is ready; the short pause comes before the play call at
		// the end of onCreate.
		final int soundId = soundPool.load(ClearBeauty.this, R.raw.kiss, 1);
		try {
			Thread.sleep(100);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}

		getScreenSize();

		initImgView();

		if (true == Const.IS_AD_VERSION) {
			mButtonSuggestion = (Button) this.findViewById(R.id.ID_BUTTON_SUGGESTION);
			mButtonSuggestion.setOnClickListener(listenerSuggestion);
		}

		if (true == SystemInfo.isSignAudioOn()) {
			final AudioManager audio = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			// Plays at the current music volume as a fraction of the maximum; for example 6 of 15
			// gives 0.4 on both channels.
			final float streamVolumeCurrent = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundId, streamVolumeCurrent, streamVolumeCurrent, 0, 0, 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the SoundPool created in onCreate.
		soundPool.release();
		super.onDestroy();
	}
}
