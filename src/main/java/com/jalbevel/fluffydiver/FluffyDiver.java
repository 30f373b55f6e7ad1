/*
 * Loads the fluffydiver native library once, when the class is first used. Each onCreate then
 * publishes the activity through the static instance, applies the default screen mode and hands
 * Intro's resource path to hdNativeInterface. It also creates the sound player and shows an empty
 * FrameLayout as content. mUploadMessage holds a pending image-upload callback until
 * onActivityResult receives a request-code-1 result and clears it.
 */
package com.jalbevel.fluffydiver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.jalbevel.libraryInterface.hdNativeInterface;
import com.jalbevel.libraryInterface.hdSoundPlayer;
import com.jalbevel.libraryInterface.hdUtil;

/**
 * Game activity, started by Intro. It hosts the native game engine; the engine's own surface is not
 * part of this layer, so the content view is a plain frame that notice panels are added to.
 */
public class FluffyDiver extends Activity {
	static {
		System.loadLibrary("fluffydiver");
	}

	public static FluffyDiver instance = null;
	public ValueCallback<Uri> mUploadMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Overwritten by every new activity, so it always points at the most recently created one.
		instance = this;
		hdUtil.SetDefaultScreenMode(this);
		// Copies whatever Intro.mResourcePath holds at this moment, so Intro must have set it
		// earlier in the same process.
		hdNativeInterface.m_resourcePath = Intro.mResourcePath;
		hdSoundPlayer.CreateInstance(this);
		setContentView(new FrameLayout(this));
	}

	/**
	 * Hands the image picked for a notice page's upload (request code 1) to the page's callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && mUploadMessage != null)
		{
			// A cancel or a result without data still calls back, with null, so the page always
			// gets an answer. Clearing the field afterwards keeps a later result from reaching the
			// same callback twice.
			mUploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
			mUploadMessage = null;
		}
	}
}
