/*
 * Maps the integer install-state codes stored in the packages file to constants; fromValue returns
 * null for unlisted codes.
 */
package com.brinetec.ttslib.packages;

public enum InstallState
{
	UNKNOWN(-1), FILES_WITHOUT_APK(2), APK_INSTALLED(1), FULL_INSTALLED(0);

	private int value;

	private InstallState(int value)
	{
		this.value = value;
	}

	public static InstallState fromValue(int v)
	{
		for (InstallState st : InstallState.values())
		{
			if (st.value == v)
			{
				return st;
			}
		}
		return null;
	}
}
