/*
 * Holds a fixed, read-only table of voice packages keyed by package name. Each entry is built from
 * a display name only, so its state is UNKNOWN and its version codes are -1. BrinetecPackagesInfo
 * copies this table into a fresh HashMap before adding the voices found on the device, so the
 * table itself never changes after class initialization.
 */
package com.brinetec.ttslib.packages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KnownVoices
{
	/**
	 * An unmodifiable view over the map filled in the static block; a put on it throws
	 * UnsupportedOperationException.
	 */
	private static final Map voices;

	/**
	 * Every package name here needs at least seven dot-separated parts, because VoicePackage
	 * parses parts 4 to 6 as language, country and variant. For example,
	 * com.brinetec.tts.voicebeta.cym.gbr.geraint gives cym, gbr and geraint. A shorter name would
	 * throw, and the class would then fail to initialize.
	 */
	static
	{
		final HashMap tmp = new HashMap();
		addVoice(tmp, "com.brinetec.tts.voicebeta.cym.gbr.geraint", "BRINETEC Geraint");
		addVoice(tmp, "com.brinetec.tts.voicebeta.cym.gbr.gwyneth", "BRINETEC Gwyneth");
		addVoice(tmp, "com.brinetec.tts.voicebeta.dan.dnk.mads", "BRINETEC Mads");
		addVoice(tmp, "com.brinetec.tts.voicebeta.dan.dnk.naja", "BRINETEC Naja");
		addVoice(tmp, "com.brinetec.tts.voicebeta.deu.deu.hans", "BRINETEC Hans");
		addVoice(tmp, "com.brinetec.tts.voicebeta.deu.deu.marlene", "BRINETEC Marlene");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.aus.nicole", "BRINETEC Nicole");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.aus.russell", "BRINETEC Russell");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.gbr.amy", "BRINETEC Amy");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.gbr.brian", "BRINETEC Brian");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.gbr.emma", "BRINETEC Emma");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.ind.raveena", "BRINETEC Raveena");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.chipmunk", "BRINETEC Chipmunk");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.eric", "BRINETEC Eric");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.ivy", "BRINETEC Ivy");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.jennifer", "BRINETEC Jennifer");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.joanna", "BRINETEC Joanna");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.joey", "BRINETEC Joey");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.justin", "BRINETEC Justin");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.kendra", "BRINETEC Kendra");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.kimberly", "BRINETEC Kimberly");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.nina", "BRINETEC Nina");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.usa.salli", "BRINETEC Salli");
		// Keys are package names, so this entry and the earlier cym.gbr.geraint one coexist
		// despite sharing a display name; a repeated package name would overwrite the earlier
		// entry instead.
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.gbr.geraint", "BRINETEC Geraint");
		addVoice(tmp, "com.brinetec.tts.voicebeta.eng.gbr.gwyneth", "BRINETEC Gwyneth");
		addVoice(tmp, "com.brinetec.tts.voicebeta.spa.esp.conchita", "BRINETEC Conchita");
		addVoice(tmp, "com.brinetec.tts.voicebeta.spa.esp.enrique", "BRINETEC Enrique");
		addVoice(tmp, "com.brinetec.tts.voicebeta.spa.usa.miguel", "BRINETEC Miguel");
		addVoice(tmp, "com.brinetec.tts.voicebeta.spa.usa.penelope", "BRINETEC Pen\u00e9lope");
		addVoice(tmp, "com.brinetec.tts.voicebeta.fra.can.chantal", "BRINETEC Chantal");
		addVoice(tmp, "com.brinetec.tts.voicebeta.fra.fra.celine", "BRINETEC C\u00e9line");
		addVoice(tmp, "com.brinetec.tts.voicebeta.fra.fra.mathieu", "BRINETEC Mathieu");
		addVoice(tmp, "com.brinetec.tts.voicebeta.isl.isl.dora", "BRINETEC Dora");
		addVoice(tmp, "com.brinetec.tts.voicebeta.isl.isl.karl", "BRINETEC Karl");
		addVoice(tmp, "com.brinetec.tts.voicebeta.ita.ita.carla", "BRINETEC Carla");
		addVoice(tmp, "com.brinetec.tts.voicebeta.ita.ita.giorgio", "BRINETEC Giorgio");
		addVoice(tmp, "com.brinetec.tts.voicebeta.nob.nor.liv", "BRINETEC Liv");
		addVoice(tmp, "com.brinetec.tts.voicebeta.nld.nld.lotte", "BRINETEC Lotte");
		addVoice(tmp, "com.brinetec.tts.voicebeta.nld.nld.ruben", "BRINETEC Ruben");
		addVoice(tmp, "com.brinetec.tts.voicebeta.pol.pol.agnieszka", "BRINETEC Agnieszka");
		addVoice(tmp, "com.brinetec.tts.voicebeta.pol.pol.ewa", "BRINETEC Ewa");
		addVoice(tmp, "com.brinetec.tts.voicebeta.pol.pol.jacek", "BRINETEC Jacek");
		addVoice(tmp, "com.brinetec.tts.voicebeta.pol.pol.jan", "BRINETEC Jan");
		addVoice(tmp, "com.brinetec.tts.voicebeta.pol.pol.maja", "BRINETEC Maja");
		addVoice(tmp, "com.brinetec.tts.voicebeta.por.bra.ricardo", "BRINETEC Ricardo");
		addVoice(tmp, "com.brinetec.tts.voicebeta.por.bra.vitoria", "BRINETEC Vitoria");
		addVoice(tmp, "com.brinetec.tts.voicebeta.por.prt.cristiano", "BRINETEC Cristiano");
		addVoice(tmp, "com.brinetec.tts.voicebeta.ron.rou.carmen", "BRINETEC Carmen");
		addVoice(tmp, "com.brinetec.tts.voicebeta.rus.rus.tatyana", "BRINETEC Tatyana");
		addVoice(tmp, "com.brinetec.tts.voicebeta.swe.swe.astrid", "BRINETEC Astrid");
		addVoice(tmp, "com.brinetec.tts.voicebeta.tur.tur.filiz", "BRINETEC Filiz");
		voices = Collections.unmodifiableMap(tmp);
	}

	/**
	 * Adds or replaces the entry for packageName in map; parsing happens in this call, so a
	 * malformed name fails here.
	 */
	private static void addVoice(final Map map, final String packageName, final String voiceName)
	{
		map.put(packageName, new VoicePackage(packageName, voiceName ));
	}

	/**
	 * Returns the same shared unmodifiable map on every call; callers that add entries must copy
	 * it first, as BrinetecPackagesInfo does.
	 */
	public static Map getVoices()
	{
		return voices;
	}
}
