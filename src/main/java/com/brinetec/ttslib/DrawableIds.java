/*
 * Exposes the app's drawable resource ids as ttslib constants: the two drawer handle backgrounds
 * and the flag images.
 */
package com.brinetec.ttslib;

import com.brinetec.tts.R;

public final class DrawableIds {
	public static final int drawerClosedBackground;
	public static final int drawerOpenedBackground;
	public static final int flagCy;
	public static final int flagDe;
	public static final int flagEnAu;
	public static final int flagEnGb;
	public static final int flagEnUs;
	public static final int flagEnWls;
	public static final int flagEs;
	public static final int flagEsUs;
	public static final int flagFr;
	public static final int flagIs;
	public static final int flagIt;
	public static final int flagPl;
	public static final int flagRo;

	static {
		// Copied from R once at class initialization; tests compare these values with the resource
		// id a drawable was created from, such as flagEnUs for the en_us icon extra.
		drawerClosedBackground = R.drawable.drawer_closed_background;
		drawerOpenedBackground = R.drawable.drawer_opened_background;
		flagCy = R.drawable.flag_cy;
		flagDe = R.drawable.flag_de;
		flagEnAu = R.drawable.flag_en_au;
		flagEnGb = R.drawable.flag_en_gb;
		flagEnUs = R.drawable.flag_en_us;
		flagEnWls = R.drawable.flag_en_wls;
		flagEs = R.drawable.flag_es;
		flagEsUs = R.drawable.flag_es_us;
		flagFr = R.drawable.flag_fr;
		flagIs = R.drawable.flag_is;
		flagIt = R.drawable.flag_it;
		flagPl = R.drawable.flag_pl;
		flagRo = R.drawable.flag_ro;
	}

}
