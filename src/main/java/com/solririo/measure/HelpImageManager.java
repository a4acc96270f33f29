/*
 * Keeps per-type lists of help drawables and caption strings, and uses the default
 * SharedPreferences to decide whether each type should be shown. Resources are registered only
 * when the stored version differs from the version field, or on forceInit, and registering sets
 * that type's show flag to true; HelpActivity clears the flag after showing. While the version is
 * unchanged the maps stay empty, so every type reads as not needed and the getters return empty
 * arrays.
 */
package com.solririo.measure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class HelpImageManager
{
	String TAG = "HelpImageManager";
	/**
	 * Stored under HelpImageManagerVersion; changing it makes the next construction register the
	 * resources and show help again.
	 */
	final private int version = 18;
	private static volatile HelpImageManager instance;
	public interface HelpImageType
	{
		public static final int Startup = 1;
		public static final int Help = 2;
	}
	
	private Map<Integer, int[]> ImageMaps;
	private Map<Integer, int[]> ImageDescriptionMaps;
	private Context context;

	private HelpImageManager(Context con)
	{
		// The application context is kept, so the singleton holds no activity.
		this.context = con.getApplicationContext();
		ImageMaps = new HashMap<Integer, int[]>();
		ImageDescriptionMaps = new HashMap<Integer, int[]>();
		init(false);
	}
	
	private void init(boolean force)
	{
		// isNeededInit writes the new version as a side effect, so this check passes only once per
		// version.
		if (force || isNeededInit())
		{
			int helpDrawable = R.drawable.startup_help1;
			putRes(HelpImageType.Startup, new int[]{helpDrawable});
			
			putRes(HelpImageType.Help, new int[]{R.drawable.step1,R.drawable.step2,
					R.drawable.step3,R.drawable.step4});
			putStrings(HelpImageType.Help, new int[]{R.string.tip_step1, R.string.tip_step2, R.string.tip_step3, R.string.tip_step4});
			
		}
	}
	public void forceInit()
	{
		this.init(true);
	}
	
	public static HelpImageManager getInstance(Context con)
	{
		if(instance == null)
		{
			synchronized(HelpImageManager.class){
				if(instance==null){
					instance = new HelpImageManager(con);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Only the drawable map is emptied, and that alone makes isNeededShow false for every type.
	 */
	private void clear()
	{
		if (ImageMaps != null)
		{
			ImageMaps.clear();
		}
	}
	public static void free()
	{
		if (instance != null)
		{
			instance.clear();
		}
		instance = null;
	}
	
	private void putRes(int type, int[] drawables)
	{
		this.ImageMaps.put(type, drawables);
		this.setShow(type);
	}
	
	private void putStrings(int type, int[] strings)
	{
		this.ImageDescriptionMaps.put(type, strings);
	}
	
	public int[] getImageHelpResByType(int type)
	{
		if (!this.isNeededShow(type))
		{
			return new int[0];
		}
		return ImageMaps.get(type);
	}
	/**
	 * Gives an empty array when the type is not due; otherwise the registered array, which is null
	 * for Startup because it has no captions.
	 */
	public int[] getImageHelpDescriptionByType(int type)
	{
		if (!isNeededShow(type))
		{
			return new int[0];
		}
		return ImageDescriptionMaps.get(type);
	}

	private boolean isNeededInit()
	{
		boolean result = false;
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		int oldVersion = sharepre.getInt("HelpImageManagerVersion", 0);
		if (version != oldVersion)
		{
			result = true;
			SharedPreferences.Editor editor = sharepre.edit();
			editor.putInt("HelpImageManagerVersion", version);
			editor.commit();
		}
		return result;
	}
	/**
	 * True only when the type has drawables and its HelpImageManager_show<type> flag, which
	 * defaults to false, is set; e.g. type 2 reads HelpImageManager_show2.
	 */
	public boolean isNeededShow(int type)
	{
		boolean result = false;
		if (this.ImageMaps.get(type) != null)
		{
			SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
			result = sharepre.getBoolean("HelpImageManager_show" + type,	false);
		}
		return result;
	}
	private void setShow(int type)
	{
		setShowable(type, true);
	}
	public void setShowable(int type, boolean isShow)
	{
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putBoolean("HelpImageManager_show" + type, isShow);
		// commit writes synchronously, so the flag is stored before the caller goes on.
		editor.commit();
	}
	

}
