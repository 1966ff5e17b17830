/*
 * Plays one of three bundled sounds through a static SoundPool that the singleton's constructor
 * loads once, and each play runs on an AsyncTask. The left and right volume is the music stream's
 * level relative to its maximum. That level is sampled only at construction, so later volume
 * changes are not reflected.
 */
package com.solvetra.o2o.business.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.MyApplication;

import java.util.HashMap;

/**
 * 声音
 */
public class SoundUtil {
	private static SoundPool sp;// 声明一个SoundPool
	private static float audioMaxVolumn = 0;
	private static float audioCurrentVolumn = 0;
	private static float volumnRatio = 0;
	private static HashMap<Integer, Integer> spMap; // 声音编号与已加载声音ID的对应关系
	public static SoundUtil sound;

	public SoundUtil() {
		System.out.println("suussssssssssssssssssssssssssssssssssssssssss");
		// Allows at most one stream on the music stream type, so a new sound takes over from one
		// still playing.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); // 实例化
		spMap = new HashMap<Integer, Integer>();
		// Keys 1 to 3 are the only values setSoundPlay(soundNumber) accepts.
		spMap.put(1,sp.load(MyApplication.getInstance(), R.raw.water1, 1)); // 把你的声音素材放到SoundPool
		spMap.put(2,sp.load(MyApplication.getInstance(), R.raw.notice_dingdang, 1)); // 把你的声音素材放到SoundPool
		spMap.put(3,sp.load(MyApplication.getInstance(), R.raw.notice_cuidang, 1)); // 把你的声音素材放到SoundPool
		AudioManager am = (AudioManager) MyApplication.getInstance()
				.getSystemService(MyApplication.getInstance().AUDIO_SERVICE);
		audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的最大音乐音量值
		audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的音乐音量当前值
		// For example, level 5 of 15 gives a ratio of about 0.33 for both channels.
		volumnRatio = audioCurrentVolumn / audioMaxVolumn;
	}

	public static SoundUtil getInstance() {
		if (sound == null) {
			sound = new SoundUtil();
			return sound;
		} else {
			return sound;
		}

	}

	public void setSoundPlay(int soundNumber) {
		new SoundTask().execute(soundNumber);
	}
	
	public void setSoundPlay() {
		new SoundTask().execute(1);
	}

	public class SoundTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			System.out.println("11111111111111111111111111111111111111111111sound="+params[0]);
			// Plays the loaded id for the sound number at priority 1, with loop 0 for a single
			// playback and rate 1 for normal speed.
			sp.play(spMap.get(params[0]), volumnRatio, volumnRatio, 1, 0,
					1f);
			return null;
		}
		
	}
}
