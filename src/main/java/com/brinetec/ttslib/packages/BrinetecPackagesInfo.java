/*
 * Keeps a map from voice package name to VoicePackage, seeded with the fixed KnownVoices entries.
 * The map is filled either from a private semicolon-separated file or, in rebuild, from the
 * packages sharing this app's user ID as the native library describes them. rebuild rewrites both
 * the file and the map only when the installed versions differ from the map. loadPackages reads
 * the file only while the map is still null, and both locale queries read that shared map.
 */
package com.brinetec.ttslib.packages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.config.ConfigXMLDataSet;
import com.brinetec.ttslib.ics.NativeBRINETECEngine;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class BrinetecPackagesInfo
{
	private static final String TAG = "BrinetecPackagesInfo";

	/**
	 * Data lines have six columns: package, versionCode, apiVersion, install state code, display
	 * name and SDK version; rebuild also writes a leading timestamp line.
	 */
	private static final String BRINETEC_PKGS_FILE_NAME = "brinetec_pkgs.csv";
	private Map voices;

	public static final String brinetecDirectory;

	/**
	 * Loads the native library behind isoemn and getVoicesApiVersion, so it runs before either can
	 * be called, and fixes brinetecDirectory under external storage.
	 */
	static
	{
		System.loadLibrary("ttsivona");
		brinetecDirectory = Environment.getExternalStorageDirectory() + "/brinetec";
	}

	private final Context context;
	private final ReentrantLock lock = new ReentrantLock();

	public BrinetecPackagesInfo(Context context)
	{
		this.context = context;
	}

	/**
	 * Reads the file only on the first call; later calls return the same cached map until rebuild
	 * replaces it.
	 */
	public Map loadPackages()
	{
		if (voices == null)
		{
			voices = new HashMap(KnownVoices.getVoices());

			// If the file does not exist yet, voices keeps just the known voices and stays
			// non-null, so later calls do not retry the read.
			try (FileInputStream stream = context.openFileInput(BRINETEC_PKGS_FILE_NAME);
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
			{
				if (LogLevels.isLevelTwoEnabled)
				{
					Log.d(TAG, "---- reading CSV");
				}
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] values = line.split(";");
					if (values.length < 6)
					{
						continue;
					}
					// Column order mirrors what rebuild writes. A non-numeric number column throws
					// NumberFormatException, which neither catch below handles, and an unknown
					// state code gives a null state.
					final VoicePackage voice = new VoicePackage(values[0], values[4], // package name, display name
							Integer.parseInt(values[2]), values[5], // apiVersion, SDK version
							Integer.parseInt(values[1]), // versionCode
							InstallState.fromValue(Integer.parseInt(values[3]))); // install state
					voice.logDetails();
					voices.put(values[0], voice);
				}
			}
			catch (FileNotFoundException e)
			{
				if (LogLevels.isLevelTwoEnabled)
				{
					Log.e(TAG, "Failed to read packages infromation file.");
					e.printStackTrace();
				}
			}
			catch (IOException e)
			{
				if (LogLevels.isLevelTwoEnabled)
				{
					Log.e(TAG, "Failed to read packages infromation file.");
					e.printStackTrace();
				}
			}
		}
		return voices;
	}

	private static native int isoemn();

	public static boolean isOemBuild()
	{
		return isoemn() == 1;
	}

	/**
	 * Returns true when nothing changed or the file and map were rewritten, and false when opening
	 * or writing the file fails.
	 */
	public boolean rebuild()
	{
		boolean changed;
		OutputStream stream = null;
		try
		{
			if (LogLevels.isLevelTwoEnabled)
			{
				Log.d(TAG, "Rebuild");
			}
			long time = System.currentTimeMillis();
			final PackageManager pm = context.getPackageManager();

			final String[] pkgsInstalled = pm.getPackagesForUid(android.os.Process.myUid());
			PackageInfo pkgInfo;

			changed = false;
			if (voices != null)
			{
				// we check if there are changes in packages
				for (String p : pkgsInstalled)
				{
					if (voices.containsKey(p))
					{
						try
						{

							pkgInfo = pm.getPackageInfo(p, 0);
							if (pkgInfo.versionCode != ((VoicePackage) voices.get(p)).getVersionCode())
							{
								changed = true;
								break;
							}
						}
						catch (PackageManager.NameNotFoundException e)
						{
							if (LogLevels.isLevelTwoEnabled)
							{
								Log.e(TAG, "NameNotFoundException on checking version:" + p);
							}
						}
					}
					else
					{
						changed = true;
						break;
					}
				}
				// The counts must match too: if three installed packages are all known at their
				// current versions but the map has five entries, the file is rebuilt.
				if (!changed && (pkgsInstalled.length == voices.size()))
				{
					if (LogLevels.isLevelTwoEnabled)
					{
						Log.d(TAG, "Rebuild - nothing was changed");
					}
					return true;
				}
			}

			// Taken only on the rewrite path; the finally block releases it only if this thread
			// holds it, which also covers the return after a failed open.
			lock.lock();

			final FileOutputStream fos;
			try
			{
				fos = context.openFileOutput(BRINETEC_PKGS_FILE_NAME, Context.MODE_PRIVATE);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}

			final File appData = new File(context.getApplicationInfo().dataDir);
			// The parent of this app's data directory with a trailing slash, so /data/data/x gives
			// /data/data/; both paths go to the native engine before the voice query.
			final String appDataDir = appData.getParent() + "/";
			final String extSDDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

			NativeBRINETECEngine.setEnvRuntime(appDataDir, extSDDir);

			// voice details for each installed package, empty for non-voice packages
			final String[] voiceDetails = getVoicesApiVersion(pkgsInstalled);

			stream = new BufferedOutputStream(fos);

			// The map is rebuilt from scratch, so entries read earlier from the file are dropped.
			voices = new HashMap(KnownVoices.getVoices());
			VoicePackage voice;

			stream.write((Long.toString(time) + "\n").getBytes());
			for (int i = 0; i < pkgsInstalled.length; ++i)
			{
				if (!TextUtils.isEmpty(voiceDetails[i]))
				{
					final String[] fields = voiceDetails[i].split(";");
					if (LogLevels.isLevelTwoEnabled)
					{
						Log.d(TAG, "pkgsInstalled[" + i + "]:'" + pkgsInstalled[i] + "'");
					}
					try
					{
						pkgInfo = pm.getPackageInfo(pkgsInstalled[i], 0);
						voice = new VoicePackage(pkgsInstalled[i], fields[2], // package name, display name
								Integer.parseInt(fields[0]), fields[3], // apiVersion, SDK version
								pkgInfo.versionCode, // versionCode
								InstallState.fromValue(Integer.parseInt(fields[1]))); // install state
						voices.put(pkgsInstalled[i], voice);
						// Writes package;versionCode followed by the native details, giving the
						// six columns loadPackages expects.
						stream.write((pkgsInstalled[i] + ";" + pkgInfo.versionCode + ";" + voiceDetails[i] + "\n").getBytes());
					}
					catch (PackageManager.NameNotFoundException e)
					{
						if (LogLevels.isLevelTwoEnabled)
						{
							Log.e(TAG, "NameNotFoundException:" + pkgsInstalled[i]);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (InvalidParameterException e)
		{
			// VoicePackage raises this when a package name has fewer than seven dot-separated
			// parts; voices then keeps only the entries added so far.
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}

		}
		if (LogLevels.isLevelTwoEnabled)
		{
			Log.d(TAG, "Rebuild - done");
		}
		return true;
	}

	private static native String[] getVoicesApiVersion(String[] packages);

	/**
	 * Returns the best match level over all voices: -2 none, 0 language, 1 language and country, 2
	 * all three, each level needing the one before. If one voice matches only the language and
	 * another also matches the country, the result is 1. Returns -2 while voices is null, since
	 * this method does not load it.
	 */
	public int getVoiceByLocale(String language, String country, String variant, ConfigXMLDataSet voiceCfg)
	{
		int res = -2;

		if (LogLevels.isLevelTwoEnabled)
		{
			Log.d(TAG, "getVoiceByLocale: required - " + language + "/" + ((country == null) ? "null" : country) + "/"
					+ ((variant == null) ? "null" : variant));
		}

		if (this.voices != null)
		{
			Locale locale;

			int match;
			for (final VoicePackage vp : ((Collection<VoicePackage>) this.voices.values()))
			{
				match = -2; // no match at all
				locale = vp.getLocale();
				if ((!TextUtils.isEmpty(language)) && (locale.getISO3Language().equals(language)))
				{
					match = 0; // language matched
					if ((!TextUtils.isEmpty(country)) && locale.getISO3Country().equals(country))
					{
						match = 1; // language and country matched
						if ((!TextUtils.isEmpty(variant)) && locale.getVariant().equals(variant))
						{
							match = 2; // language, country and variant matched
						}
					}
				}
				if (match > res)
				{
					res = match;
				}
			}

			if (LogLevels.isLevelTwoEnabled)
			{
				Log.d(TAG, "getVoiceByLocale res:" + res);
			}
		}
		return res;
	}



	/**
	 * Groups FULL_INSTALLED and FILES_WITHOUT_APK voices by language and country, loading the file
	 * first if needed; entries taken unchanged from KnownVoices are UNKNOWN and left out.
	 */
	public Map getInstalledVoicesByLocale() {
		final HashMap map = new HashMap();
		if (this.voices == null)
		{
			loadPackages();
		}
		for (final VoicePackage vp : ((Collection<VoicePackage>) this.voices.values()))
		{
			final InstallState state = vp.getState();
			if (state != InstallState.FULL_INSTALLED && state != InstallState.FILES_WITHOUT_APK)
			{
				continue;
			}
			final Locale voiceLocale = vp.getLanguageCountryLocale();
			// Locale compares by value, so every voice with the same language and country lands in
			// one list.
			ArrayList vpl = (ArrayList) map.get(voiceLocale);
			if (vpl == null)
			{
				vpl = new ArrayList();
				map.put(voiceLocale, vpl);
			}
			vpl.add(vp);
		}
		return map;
	}
}
