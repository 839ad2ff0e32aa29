/*
 * Plays the background track in a loop as a started, unbound service, and stops and frees the
 * player when the service is destroyed.
 */
package com.zenvavo.BeautyMora;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class MusicService extends Service {

	private MediaPlayer	m_mediaPlayer	= null;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_mediaPlayer != null) {
			if (true == m_mediaPlayer.isPlaying()) {

				m_mediaPlayer.stop();
			}
			m_mediaPlayer.release();
		}
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		// A new start while the track is playing is ignored; otherwise any old player is released
		// and a new looping one is created.
		if ((m_mediaPlayer == null) || (true != m_mediaPlayer.isPlaying())) {
			if (m_mediaPlayer != null) {
				m_mediaPlayer.release();
			}
			// 创建MediaPlayer对象
			m_mediaPlayer = MediaPlayer.create(this, R.raw.playing_bg);
			m_mediaPlayer.setLooping(true);
			m_mediaPlayer.start();
		}
	}

}
