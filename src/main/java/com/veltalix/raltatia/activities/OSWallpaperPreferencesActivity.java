/*
 * Shows the wallpaper preferences layout and, when WallpaperPreferenceHelper reports nothing
 * configured, has it apply defaults, so the screen opens with some settings in place.
 */
package com.veltalix.raltatia.activities;

import android.app.Activity;
import android.os.Bundle;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.WallpaperPreferenceHelper;

public class OSWallpaperPreferencesActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_preferences);
		// Fall back to defaults when nothing is configured yet
		if(!WallpaperPreferenceHelper.isConfigured(this))
		{
		   WallpaperPreferenceHelper.applyDefaults(this);
		}
		
	}
}
