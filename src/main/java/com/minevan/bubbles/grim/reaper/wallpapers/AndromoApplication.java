/*
 * Keeps the one application object in a static field that DeviceUtils reads for its package
 * manager; getInstance returns null until the constructor has run.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Application;

/**
 * The running application; set on construction, so content providers created before onCreate
 * can already reach it.
 */
public class AndromoApplication extends Application
{
	private static AndromoApplication instance;

	public AndromoApplication()
	{
		instance = this;
	}

	public static AndromoApplication getInstance()
	{
		return instance;
	}
}
