package com.brinetec.ttslib.packages;

import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;

import java.security.InvalidParameterException;
import java.util.Locale;

/**
 * Immutable voice description whose locale comes from the package name.
 */
public class VoicePackage
{

	// return voice locale
	public static Locale parseLocale(final String pn)
	{
		// split takes a regex, so the dot is escaped. Segments 4, 5 and 6 are language, country
		// and variant, e.g. "com.brinetec.tts.voicebeta.eng.gbr.emma" gives eng, gbr, emma. Fewer
		// than 7 segments throws.
		final String[] v = pn.split("\\.");
		if (v.length < 7)
		{
			throw new InvalidParameterException("Failed to parse package name");
		}
		return new Locale(v[4], v[5], v[6]);
	}

	// returns voice locale tag, eg. "eng-gbr"
	public static String parseLocaleTag(final String pn)
	{
		// Needs only 6 segments because the variant is not used.
		final String[] v = pn.split("\\.");
		if (v.length < 6)
		{
			throw new InvalidParameterException("Failed to parse package name");
		}
		return v[4] + "-" + v[5];
	}

	private final int apiVersion;
	private final String packageName;
	private final String displayName;
	private final String sdkVersion;
	private final int versionCode;
	private final Locale locale;
	private final InstallState state;

	/**
	 * For voices known only by name: version values -1, null SDK version and UNKNOWN state.
	 */
	public VoicePackage(final String packageName, String displayName)
	{
		this.apiVersion = -1;
		this.packageName = packageName;
		this.locale = parseLocale(packageName);
		this.displayName = displayName;
		this.sdkVersion = null;
		this.versionCode = -1;
		this.state = InstallState.UNKNOWN;
	}

	public VoicePackage(final String packageName, String displayName, int apiVersion, String sdkVersion, int versionCode, InstallState state)
	{
		this.apiVersion = apiVersion;
		this.packageName = packageName;
		this.locale = parseLocale(packageName);
		this.displayName = displayName;
		this.sdkVersion = sdkVersion;
		this.versionCode = versionCode;
		this.state = state;
	}

	public void logDetails()
	{
		if (LogLevels.isLevelTwoEnabled)
		{
			Log.d("BrinetecPackage", "IP(" + packageName + "), ver:" + versionCode + " apiVer:" + apiVersion + " fstate:" + state + " name:" + displayName + " SDK:" + sdkVersion);
		}
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	// returns value like: com.brinetec.tts.voicebeta.eng.gbr.emma
	public String getPackageName()
	{
		return packageName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	// Return Locale parsed from package name (fields: ISO3Language - ISO3Country - Variant)
	// i.e. components with indexes 4,5 and 6
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * The variant is dropped so that voices of one language and country compare equal as map keys.
	 */
	public Locale getLanguageCountryLocale()
	{
		return new Locale(locale.getISO3Language(), locale.getISO3Country());
	}

	public InstallState getState()
	{
		return state;
	}

	public String getLocaleTag()
	{
		return locale.getISO3Language() + "-" + locale.getISO3Country();
	}
}
