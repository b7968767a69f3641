/*
 * Wraps Android text-to-speech: the constructor starts the engine, onInit clears the static
 * available flag when the engine or US English fails, and speak speaks only while both static
 * flags are set.
 */
package com.ps.autocoach;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class SpeechHelper implements TextToSpeech.OnInitListener
{
	static boolean speechEnabled = true;
	private TextToSpeech tts;
	
	static boolean available = true;
	
	Context context = null;
	SpeechHelper(Context context)
	{
		this.context = context;
		tts = new TextToSpeech(this.context, this);
	}
	
	public static void setSpeechEnabled(boolean value)
	{
		speechEnabled = value;
	}
	public void shutdown()
	{
		if(tts!=null)
		{
			tts.stop();
			tts.shutdown();
		}
	}
	public void speak(String text)
	{
		if(!speechEnabled) return;
		if(!available) return;
		// QUEUE_FLUSH drops whatever is still being spoken, so each call replaces the previous
		// utterance.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	@Override
	public void onInit(int status)
	{
		
		if(status==TextToSpeech.SUCCESS)
		{
			int result = tts.setLanguage(Locale.US);	
			if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED)
			{
				Log.e("TTS","This Language is not supported");
				available = false;
			}
		}
		else
		{
			Log.e("TTS","Initilization Failed!");
			available = false;
		}
	}
}
