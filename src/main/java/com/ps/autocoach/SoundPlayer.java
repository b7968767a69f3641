/*
 * Plays short cue sounds through one shared SoundPool on the music stream, at a volume that
 * follows the device's current music volume. getInstance creates the single instance on its first
 * call. That constructor loads one raw resource per SoundType into soundIds and keeps the
 * AudioManager that getVolume reads. The static flags set by setSoundEnabled and setBeepEnabled
 * decide whether anything plays: play needs sound enabled, and playWarmup needs both flags.
 */
package com.ps.autocoach;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	

	enum SoundType {
		startWormup,
		startExcercise,
		startRest,
		startCoolDown,
		stoperAlarm,
		endTraining;
	}

	private static AudioManager audioManager = null;
	/**
	 * The pool allows at most one stream, so starting a cue can cut off the one still playing.
	 */
	private static SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private static HashMap<SoundType, Integer> soundIds = new HashMap<SoundType, Integer>();

	private static boolean soundEnabled = false;
	private static boolean beepEnabled = false;
	private static boolean muted = false;
	private static long playIntervalMs = 10000;
	private static int playCounter = 0;
	private static SoundPlayer instance = null;
	
	int lastStreamId = 0;
	
	private SoundPlayer(Context context){

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		soundIds.put(SoundType.startWormup, soundPool.load(context, R.raw.warm_up, 1));
		soundIds.put(SoundType.startExcercise, soundPool.load(context, R.raw.start_excercise, 1));
		soundIds.put(SoundType.startRest, soundPool.load(context, R.raw.start_rest, 1));
		soundIds.put(SoundType.startCoolDown, soundPool.load(context, R.raw.cool_down, 1));
		soundIds.put(SoundType.stoperAlarm, soundPool.load(context, R.raw.timer, 1));
		soundIds.put(SoundType.endTraining, soundPool.load(context, R.raw.end_training, 1));
		
	}
	
	public float getVolume()
	{
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	
		// The float casts avoid integer division, which would give 0 below full volume; for
		// example, 7 of 15 gives about 0.47.
		float result = (float)currentVolume / (float)maxVolume;
		return result;
		
	}
	
	/**
	 * The context is used only when the instance is first created; later calls return the same
	 * object and ignore it.
	 */
	static SoundPlayer getInstance(Context context){
		if (instance == null){
			instance = new SoundPlayer(context);
		}
		
		return instance;
		
	}
	
	static public void setSoundEnabled(boolean enabled){
		soundEnabled = enabled;
	}
	
	static public void setBeepEnabled(boolean enabled){
		beepEnabled = enabled;
	}
	
	public void playWarmup(){

		if (!soundEnabled || !beepEnabled)
			return;
		playCounter = 0;
		float volume = this.getVolume();
		// The arguments are equal left and right volume, priority 1, no loop and normal playback
		// rate.
		lastStreamId = soundPool.play(soundIds.get(SoundType.startWormup), 
		volume, volume, 1, 0, 1.0f);
		
	}
	
	public void play(SoundType sound){
		
		if (!soundEnabled)
			return;
		
		playCounter = 0;
		
		float volume = this.getVolume();
		lastStreamId = soundPool.play(soundIds.get(sound), volume, volume, 1, 0, 1.0f);
		
	}
	

}
