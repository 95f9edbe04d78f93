package com.brinetec.ttslib;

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
		drawerClosedBackground = 2130837504;
		drawerOpenedBackground = 2130837505;
		flagCy = 2130837506;
		flagDe = 2130837507;
		flagEnAu = 2130837508;
		flagEnGb = 2130837509;
		flagEnUs = 2130837510;
		flagEnWls = 2130837511;
		flagEs = 2130837512;
		flagEsUs = 2130837513;
		flagFr = 2130837514;
		flagIs = 2130837515;
		flagIt = 2130837516;
		flagPl = 2130837517;
		flagRo = 2130837518;
	}

}
