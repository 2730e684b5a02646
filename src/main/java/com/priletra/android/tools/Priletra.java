/*
 * Static helpers shared across the app: an audio-language lookup table, JSON error extraction,
 * date and clock conversions, a packed 64-bit time format, and little-endian socket read/write
 * primitives. getTime64 packs calendar fields into one long with 8 bits per field below the year,
 * and the get*64 methods unpack it the same way for HSCToStrTimeR. setServerTime records the
 * offset between a supplied server clock and the local clock; getServerLive and isLive use that
 * offset, so they follow the local clock until it has been called. Strings, floats and booleans on
 * the socket are built from word sends, and every send and receive ends in genSend or genRecv,
 * which loop until the full byte count has moved.
 */
package com.priletra.android.tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so the language list and the server-time offset
 * are shared process-wide.
 */
public class Priletra {
	
	/**
	 * Display labels for interval steps from two hours down to one second.
	 */
	public static final String DEFAULT_STR_HOUR_2 = "2 hour";
	public static final String DEFAULT_STR_HOUR_1 = "1 hour";
	public static final String DEFAULT_STR_MIN_10 = "10 min";
	public static final String DEFAULT_STR_MIN_1 = "1 min";
	public static final String DEFAULT_STR_SEC_10 = "10 sec";
	public static final String DEFAULT_STR_SEC_1 = "1 sec";

	/**
	 * Matched case-insensitively by isNearestTimeNotAvailable.
	 */
	private static final String NOT_AVAILABLE = "N/A";
	public static final String S_DOT = "s.";
	/**
	 * Holds "s.jpg", built from S_DOT; because this is a shared public StringBuilder, any append
	 * or delete through it changes the text every other reader sees.
	 */
	public static final StringBuilder LOW_QUALITY_JPG = new StringBuilder(S_DOT + "jpg");

	static{
		// The list field is declared below this block but has no initializer, so the list assigned
		// here is not overwritten when the field declaration is reached.
		setupAudioLanguages();
	}
	
	/**** audio languages setup ***/
	private static List<String[]> audioLangList;
	
	/**
	 * Each entry is a three-element array in the order display name, two-letter code, three-letter
	 * code. Some codes appear in more than one entry, and the list ends with an entry whose codes
	 * are empty.
	 */
	private static void setupAudioLanguages() {
		// A new list is assigned on each call, so running setup again replaces the table rather
		// than appending a second copy.
		audioLangList = new ArrayList<String[]>();
		audioLangList.add(new String[] { "Unknown", "un", "unk" });
		audioLangList.add(new String[] { "Afar", "aa", "aar" });
		audioLangList.add(new String[] { "Abkhazian", "ab", "abk" });
		audioLangList.add(new String[] { "Avestan", "ae", "avs" });
		audioLangList.add(new String[] { "Afrikaans", "af", "afr" });
		audioLangList.add(new String[] { "Akan", "ak", "akn" });
		audioLangList.add(new String[] { "Amharic", "am", "amh" });
		audioLangList.add(new String[] { "Aragonese", "an", "arg" });
		audioLangList.add(new String[] { "Arabic", "ar", "ara" });
		audioLangList.add(new String[] { "Assamese", "as", "asm" });
		audioLangList.add(new String[] { "Avaric", "av", "avr" });
		audioLangList.add(new String[] { "Aymara", "ay", "aym" });
		audioLangList.add(new String[] { "Azerbaijani", "az", "aze" });
		audioLangList.add(new String[] { "Bashkir", "ba", "bak" });
		audioLangList.add(new String[] { "Belarusian", "be", "bel" });
		audioLangList.add(new String[] { "Bulgarian", "bg", "bul" });
		audioLangList.add(new String[] { "Bihari languages", "bh", "bih" });
		audioLangList.add(new String[] { "Bislama", "bi", "bis" });
		audioLangList.add(new String[] { "Bambara", "bm", "bam" });
		audioLangList.add(new String[] { "Bengali", "bn", "ben" });
		audioLangList.add(new String[] { "Tibetan", "bo", "bod" });
		audioLangList.add(new String[] { "Breton", "br", "bre" });
		audioLangList.add(new String[] { "Bosnian", "bs", "bos" });
		audioLangList.add(new String[] { "Catalan", "ca", "cat" });
		audioLangList.add(new String[] { "Chechen", "ce", "che" });
		audioLangList.add(new String[] { "Chamorro", "ch", "cha" });
		audioLangList.add(new String[] { "Corsican", "co", "cos" });
		audioLangList.add(new String[] { "Cree", "cr", "cre" });
		audioLangList.add(new String[] { "Czech", "cs", "cze" });
		audioLangList.add(new String[] { "Church Slavic", "cu", "chu" });
		audioLangList.add(new String[] { "Chuvash", "cv", "chv" });
		audioLangList.add(new String[] { "Welsh", "cy", "cym" });
		audioLangList.add(new String[] { "Danish", "da", "dan" });
		audioLangList.add(new String[] { "German", "de", "deu" });
		audioLangList.add(new String[] { "Dhivehi", "dv", "dhv" });
		audioLangList.add(new String[] { "Dzongkha", "dz", "dzo" });
		audioLangList.add(new String[] { "Ewe", "ee", "ewe" });
		audioLangList.add(new String[] { "Greek, Modern", "el", "ell" });
		audioLangList.add(new String[] { "English", "en", "eng" });
		audioLangList.add(new String[] { "Esperanto", "eo", "epo" });
		audioLangList.add(new String[] { "Spanish", "es", "spa" });
		audioLangList.add(new String[] { "Estonian", "et", "est" });
		audioLangList.add(new String[] { "Georgian", "ge", "geo" });
		audioLangList.add(new String[] { "Persian", "fa", "fas" });
		audioLangList.add(new String[] { "Fulah", "ff", "ful" });
		audioLangList.add(new String[] { "Finnish", "fi", "fin" });
		audioLangList.add(new String[] { "Fijian", "fj", "fij" });
		audioLangList.add(new String[] { "Faroese", "fo", "fao" });
		audioLangList.add(new String[] { "French", "fr", "fra" });
		audioLangList.add(new String[] { "Western Frisian", "fy", "fys" });
		audioLangList.add(new String[] { "Irish", "ga", "iri" });
		audioLangList.add(new String[] { "Scottish Gaelic", "gd", "gae" });
		audioLangList.add(new String[] { "Galician", "gl", "glc" });
		audioLangList.add(new String[] { "Guarani", "gn", "grn" });
		audioLangList.add(new String[] { "Gujarati", "gu", "guj" });
		audioLangList.add(new String[] { "Manx", "gv", "max" });
		audioLangList.add(new String[] { "Hausa", "ha", "hau" });
		audioLangList.add(new String[] { "Hebrew", "he", "heb" });
		audioLangList.add(new String[] { "Hindi", "hi", "hin" });
		audioLangList.add(new String[] { "Hiri Motu", "ho", "hmo" });
		audioLangList.add(new String[] { "Croatian", "hr", "hrt" });
		audioLangList.add(new String[] { "Haitian", "ht", "htn" });
		audioLangList.add(new String[] { "Hungarian", "hu", "hun" });
		audioLangList.add(new String[] { "Armenian", "hy", "hye" });
		audioLangList.add(new String[] { "Herero", "hz", "her" });
		audioLangList.add(new String[] { "Interlingua ", "ia", "ina" });
		audioLangList.add(new String[] { "Indonesian", "id", "ind" });
		audioLangList.add(new String[] { "Interlingue", "ie", "ine" });
		audioLangList.add(new String[] { "Igbo", "ig", "ibo" });
		audioLangList.add(new String[] { "Nuosu", "ii", "iiu" });
		audioLangList.add(new String[] { "Inupiaq", "ik", "ipk" });
		audioLangList.add(new String[] { "Ido", "io", "ido" });
		audioLangList.add(new String[] { "Icelandic", "is", "ice" });
		audioLangList.add(new String[] { "Italian", "it", "ita" });
		audioLangList.add(new String[] { "Inuktitut", "iu", "iku" });
		audioLangList.add(new String[] { "Japanese", "ja", "jpn" });
		audioLangList.add(new String[] { "Javanese", "jv", "jav" });
		audioLangList.add(new String[] { "Georgian", "ge", "geo" });
		audioLangList.add(new String[] { "Kongo", "kg", "kon" });
		audioLangList.add(new String[] { "Gikuyu", "ki", "gik" });
		audioLangList.add(new String[] { "Kuanyama", "kj", "kua" });
		audioLangList.add(new String[] { "Kazakh", "kk", "kaz" });
		audioLangList.add(new String[] { "Greenlandic", "kl", "kal" });
		audioLangList.add(new String[] { "Central Khmer", "km", "khm" });
		audioLangList.add(new String[] { "Kannada", "kn", "kan" });
		audioLangList.add(new String[] { "Korean", "ko", "kor" });
		audioLangList.add(new String[] { "Kanuri", "kr", "kau" });
		audioLangList.add(new String[] { "Kashmiri", "ks", "kas" });
		audioLangList.add(new String[] { "Kurdish", "ku", "kur" });
		audioLangList.add(new String[] { "Komi", "kv", "kom" });
		audioLangList.add(new String[] { "Cornish", "kw", "cor" });
		audioLangList.add(new String[] { "Kirghiz", "ky", "kir" });
		audioLangList.add(new String[] { "Kyrgyz", "ky", "kir" });
		audioLangList.add(new String[] { "Latin", "la", "lat" });
		audioLangList.add(new String[] { "Luxembourgish", "lb", "lbg" });
		audioLangList.add(new String[] { "Ganda", "lg", "lug" });
		audioLangList.add(new String[] { "Limburgan", "li", "lim" });
		audioLangList.add(new String[] { "Lingala", "ln", "lin" });
		audioLangList.add(new String[] { "Lao", "lo", "lao" });
		audioLangList.add(new String[] { "Lithuanian", "lt", "lit" });
		audioLangList.add(new String[] { "Luba-Katanga", "lu", "lub" });
		audioLangList.add(new String[] { "Latvian", "lv", "lav" });
		audioLangList.add(new String[] { "Malagasy", "mg", "mlg" });
		audioLangList.add(new String[] { "Marshallese", "mh", "mah" });
		audioLangList.add(new String[] { "Maori", "mi", "mao" });
		audioLangList.add(new String[] { "Macedonian", "mk", "mak" });
		audioLangList.add(new String[] { "Malayalam", "ml", "mal" });
		audioLangList.add(new String[] { "Mongolian", "mn", "mon" });
		audioLangList.add(new String[] { "Marathi", "mr", "mar" });
		audioLangList.add(new String[] { "Malay", "ms", "may" });
		audioLangList.add(new String[] { "Maltese", "mt", "mlt" });
		audioLangList.add(new String[] { "Burmese", "my", "bur" });
		audioLangList.add(new String[] { "Nauru", "na", "nau" });
		audioLangList.add(new String[] { "Norwegian Bokmal", "nb", "nbo" });
		audioLangList.add(new String[] { "North Ndebele", "nd", "nde" });
		audioLangList.add(new String[] { "Nepali", "ne", "nep" });
		audioLangList.add(new String[] { "Ndonga", "ng", "ndo" });
		audioLangList.add(new String[] { "Dutch", "nl", "dut" });
		audioLangList.add(new String[] { "Norwegian Nynorsk", "nn", "nno" });
		audioLangList.add(new String[] { "Norwegian", "no", "nor" });
		audioLangList.add(new String[] { "Ndebele, South", "nr", "nbl" });
		audioLangList.add(new String[] { "Navaho", "nv", "nav" });
		audioLangList.add(new String[] { "Chewa", "ny", "che" });
		audioLangList.add(new String[] { "Occitan (post 1500)", "oc", "oci" });
		audioLangList.add(new String[] { "Ojibwa", "oj", "oji" });
		audioLangList.add(new String[] { "Oromo", "om", "orm" });
		audioLangList.add(new String[] { "Oriya", "or", "ori" });
		audioLangList.add(new String[] { "Ossetian", "os", "ose" });
		audioLangList.add(new String[] { "Panjabi", "pa", "pan" });
		audioLangList.add(new String[] { "Pali", "pi", "pli" });
		audioLangList.add(new String[] { "Polish", "pl", "pol" });
		audioLangList.add(new String[] { "Pushto", "ps", "pus" });
		audioLangList.add(new String[] { "Portuguese", "pt", "por" });
		audioLangList.add(new String[] { "Quechua", "qu", "que" });
		audioLangList.add(new String[] { "Romansh", "rm", "roh" });
		audioLangList.add(new String[] { "Rundi", "rn", "run" });
		audioLangList.add(new String[] { "Romanian", "ro", "ron" });
		audioLangList.add(new String[] { "Russian", "ru", "rus" });
		audioLangList.add(new String[] { "Kinyarwanda", "rw", "kin" });
		audioLangList.add(new String[] { "Sanskrit", "sa", "san" });
		audioLangList.add(new String[] { "Sardinian", "sc", "sar" });
		audioLangList.add(new String[] { "Sindhi", "sd", "snd" });
		audioLangList.add(new String[] { "Northern Sami", "se", "sam" });
		audioLangList.add(new String[] { "Sango", "sg", "sag" });
		audioLangList.add(new String[] { "Sinhala", "si", "sin" });
		audioLangList.add(new String[] { "Slovak", "sk", "slk" });
		audioLangList.add(new String[] { "Slovenian", "sl", "slv" });
		audioLangList.add(new String[] { "Samoan", "sm", "smo" });
		audioLangList.add(new String[] { "Shona", "sn", "sna" });
		audioLangList.add(new String[] { "Somali", "so", "som" });
		audioLangList.add(new String[] { "Albanian", "sq", "alb" });
		audioLangList.add(new String[] { "Serbian", "sr", "ser" });
		audioLangList.add(new String[] { "Swati", "ss", "ssw" });
		audioLangList.add(new String[] { "Sotho, Southern", "st", "sot" });
		audioLangList.add(new String[] { "Sundanese", "su", "sun" });
		audioLangList.add(new String[] { "Swedish", "sv", "sve" });
		audioLangList.add(new String[] { "Swahili", "sw", "swa" });
		audioLangList.add(new String[] { "Tamil", "ta", "tam" });
		audioLangList.add(new String[] { "Telugu", "te", "tel" });
		audioLangList.add(new String[] { "Tajik", "tg", "tgk" });
		audioLangList.add(new String[] { "Thai", "th", "tha" });
		audioLangList.add(new String[] { "Tigrinya", "ti", "tir" });
		audioLangList.add(new String[] { "Turkmen", "tk", "tuk" });
		audioLangList.add(new String[] { "Tagalog", "tl", "tgl" });
		audioLangList.add(new String[] { "Tswana", "tn", "tsn" });
		audioLangList.add(new String[] { "Tonga (Tonga Islands)", "to", "tog" });
		audioLangList.add(new String[] { "Turkish", "tr", "tur" });
		audioLangList.add(new String[] { "Tsonga", "ts", "tso" });
		audioLangList.add(new String[] { "Tatar", "tt", "tat" });
		audioLangList.add(new String[] { "Twi", "tw", "twi" });
		audioLangList.add(new String[] { "Tahitian", "ty", "tat" });
		audioLangList.add(new String[] { "Uighur", "ug", "uig" });
		audioLangList.add(new String[] { "Ukrainian", "uk", "ukr" });
		audioLangList.add(new String[] { "Urdu", "ur", "urd" });
		audioLangList.add(new String[] { "Uzbek", "uz", "uzb" });
		audioLangList.add(new String[] { "Venda", "ve", "ven" });
		audioLangList.add(new String[] { "Vietnamese", "vi", "vie" });
		audioLangList.add(new String[] { "Volapük", "vo", "vol" });
		audioLangList.add(new String[] { "Walloon", "wa", "wal" });
		audioLangList.add(new String[] { "Wolof", "wo", "wol" });
		audioLangList.add(new String[] { "Xhosa", "xh", "xho" });
		audioLangList.add(new String[] { "Yiddish", "yi", "yid" });
		audioLangList.add(new String[] { "Yoruba", "yo", "yor" });
		audioLangList.add(new String[] { "Chuang", "za", "zha" });
		audioLangList.add(new String[] { "Chinese", "zh", "chi" });
		audioLangList.add(new String[] { "Zulu", "zu", "zul" });
		audioLangList.add(new String[] { "Karaoke-", "k0", "kv0" });
		audioLangList.add(new String[] { "Karaoke+", "k1", "kv1" });
		audioLangList.add(new String[] { "French", "fr", "fre" });
		audioLangList.add(new String[] { "German", "de", "ger" });
		audioLangList.add(new String[] { "Invalid", "", "" });
	}
	
	public static List<String[]> getAudioLanguages() {
		if (audioLangList == null) {
			setupAudioLanguages();
		}
		// Returns the shared list itself, not a copy, so a caller that adds or removes entries
		// changes the table for everyone.
		return audioLangList;
	}
	
	/** is nearest time not available **/
	public static boolean isNearestTimeNotAvailable(String nearestTime){
		// Calling equalsIgnoreCase on the constant makes a null argument return false; "n/a" in
		// any case returns true.
		return NOT_AVAILABLE.equalsIgnoreCase(nearestTime);
	}
	
	/*
	 * return error message, else return null if no error
	 */
	public static String isError(JSONObject jsonObj)
			throws JSONException, NullPointerException {
		// getInt throws JSONException if "code" is missing or not numeric. Code 0 yields null, and
		// any other code returns "message", which also throws if absent.
		if (jsonObj.getInt("code") == 0) {
			return null;// no error
		} else {
			return jsonObj.getString("message");// error
		}
	}

	public static int getErrorCode(JSONObject jsonObj) {
		try {
			// Any exception, including a missing key or a null object, falls through to 0, so
			// callers cannot tell a failed read from a success code of 0.
			return jsonObj.getInt("code");
		} catch (Exception e) {
			return 0;
		}
	}

	public static String capitalize(String str) {
		// Null and one-character strings come back unchanged, so "a" stays lower case.
		if (str == null || str.length() < 2) {
			return str;
		} else {
			String first = str.substring(0, 1);
			String lastGroup = str.substring(1);
			// Only the first character is upper-cased and the rest is lowered, e.g. "hELLO wORLD"
			// becomes "Hello world".
			return first.toUpperCase() + lastGroup.toLowerCase();
		}
	}

	/**
	 * Normalizes overflowing seconds, minutes, hours and days before packing. Month must be 1 to
	 * 12, because HSC_DaysInMonth indexes its table with it.
	 */
	static long getTime64(int year, int month, int day, int hour, int min,
			int sec, int microSec) {
		long HSCTime64;

		// Carries ripple upward in order, e.g. sec=125 adds 2 to min and leaves sec=5. If min then
		// reaches 60, the carry moves on into hour.
		min += sec / 60;
		sec %= 60;
		hour += min / 60;
		min %= 60;
		day += hour / 24;
		hour %= 24;

		// Rolls excess days into following months, wrapping month 12 to month 1 of the next year.
		// For example, day 30 of month 2 in a leap year subtracts 29, giving day 1 of month 3.
		while (day > HSC_DaysInMonth(year, month)) {
			day -= HSC_DaysInMonth(year, month);
			month += 1;
			if (month > 12) {
				month = 1;
				year += 1;
			}
		}

		// The packed layout is year from bit 48 upward, then month, day, hour, minute, second and
		// sub-second in 8 bits each. A field above 255 spills into the field above it, so the
		// getters recover only values 0 to 255.
		HSCTime64 = year;
		HSCTime64 = (HSCTime64 << 8) + month;
		HSCTime64 = (HSCTime64 << 8) + day;
		HSCTime64 = (HSCTime64 << 8) + hour;
		HSCTime64 = (HSCTime64 << 8) + min;
		HSCTime64 = (HSCTime64 << 8) + sec;
		HSCTime64 = (HSCTime64 << 8) + microSec;

		return HSCTime64;
	}

	static int HSC_DaysInMonth(int year, int month) {
		int r;
		// Index 0 is a placeholder so that month numbers map directly to their day counts.
		int[] days = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		switch (month) {
		case 1:
			r = days[month];
			break;
		case 2:
			// Only February differs from the table, gaining one day in a leap year. Every other
			// case returns the table entry unchanged.
			r = days[month] + (HSC_IsLeapYear(year) ? 1 : 0);
			break;
		case 3:
			r = days[month];
			break;
		case 4:
			r = days[month];
			break;
		case 5:
			r = days[month];
			break;
		case 6:
			r = days[month];
			break;
		case 7:
			r = days[month];
			break;
		case 8:
			r = days[month];
			break;
		case 9:
			r = days[month];
			break;
		case 10:
			r = days[month];
			break;
		case 11:
			r = days[month];
			break;
		case 12:
			r = days[month];
			break;
		default:
			r = days[month];
			break;
		}
		return r;
	}

	/**
	 * Applies the Gregorian rule: a year is leap if divisible by 4, except a year divisible by 100
	 * is leap only when it is also divisible by 400.
	 */
	static boolean HSC_IsLeapYear(int year) {
		boolean leap;
		// the year can be evenly divided by 4
		if (year % 4 == 0) {
			// and cannot be evenly divided by 100
			if (year % 100 != 0)
				leap = true;
			// and can be evenly divided by 400
			else if (year % 400 == 0)
				leap = true;
			else
				leap = false;
		} else
			leap = false;
		return leap;
	}

	/**
	 * Converts a HSCTime64 to readable date format
	 * 
	 * @param ustime
	 *            the HSCTime to be converted
	 * @return the converted time into readable format
	 */
	public static String HSCToStrTimeR(long ustime) {
		// Unpacks each field with the get*64 helpers. Locale.US keeps the digits ASCII, and the
		// final field is printed as two digits after a dot.
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d.%02d",
				getYear64(ustime), getMonth64(ustime), getDay64(ustime),
				getHour64(ustime), getMinute64(ustime), getSecond64(ustime),
				getSecondFraq64(ustime));
	}
	
	/**
	 * Last value given to setServerTime; it is 0 until that is called.
	 */
	private static long serverTime;
	/* stores the server time and its difference to the local clock */
	public static void setServerTime(long serverTime) {
		Priletra.serverTime = serverTime;
		// The offset is the server time minus local epoch millis at the moment of the call; a
		// positive result means the server is ahead.
		serverTimeDiff = (serverTime - System.currentTimeMillis()) ;
	}

	public static long getTimeDiff() {
		return serverTimeDiff;
	}

	public static long getServerTime() {
		return serverTime;
	}

	public static long getServerLive() {
		// Current local time shifted by the stored offset; with no setServerTime call the offset
		// is 0, so this is plain local time.
		return (new Date().getTime()) + serverTimeDiff;
	}

	/**
	 * Written only by setServerTime.
	 */
	private static long serverTimeDiff;

	/**
	 * Returns true if the time passed is greater or equal to server time
	 */
	public static boolean isLive(long time) {
		// compared with an accuracy of one second
		long serverTime = getServerLive();
		// Both values are divided by Time.second before comparing, so times falling in the same
		// whole unit count as live even if the argument is a little earlier.
		return (time / Time.second) >= (serverTime / Time.second);
	}

	/**
	 * Expects at least 14 leading digits laid out as year(4) month(2) day(2) hour(2) minute(2)
	 * second(2); any characters after them are ignored.
	 */
	public static long stringToTime(String str) {
		int year, month, day, hour, min, sec;
			try {
			year = Integer.parseInt(str.substring(0, 4));
			// The month is passed on zero-based, so "03" becomes 2.
			month = Integer.parseInt(str.substring(4, 6))-1 ;
			day = Integer.parseInt(str.substring(6, 8));
			hour = Integer.parseInt(str.substring(8, 10));
			min = Integer.parseInt(str.substring(10, 12));
			sec = Integer.parseInt(str.substring(12, 14));
			return Time.getDateTimeExcludeTimeZoneInCalculations(year, month, day, hour, min, sec);
		} catch (Exception e) {
			// A null, short or non-numeric string, or any failure inside the Time call, returns 0
			// instead of throwing.
			return 0;
		}
	}

	/**
	 * Same fixed layout as stringToTime but reads only the first 8 digits and passes midnight as
	 * the time of day.
	 */
	public static long stringToDate(String str) {
		int year, month, day;
		try {
			year = Integer.parseInt(str.substring(0, 4));
			month = Integer.parseInt(str.substring(4, 6))-1 ;
			day = Integer.parseInt(str.substring(6, 8));
			return Time.getDateTimeExcludeTimeZoneInCalculations(year, month, day, 0, 0, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String millisecondsToTime(long millis) {
		// Hours are not wrapped at 24, e.g. 90,000,000 ms gives hour 25, and minutes are the
		// remainder within that hour.
		long hour = millis / (3600 * 1000);
		long min = ((millis % (3600 * 1000)) / (60 * 1000));
		// 5,400,000 ms gives hour 1 and min 30, formatted "1:30"; seconds and milliseconds are
		// dropped.
		return String.format("%d:%02d", hour, min);
	}

	public static String millisecondsToDate(long millis) {
		Date date = new Date(millis);
		// Formats in the default time zone and locale, so the same millis print differently on
		// devices with other settings.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}
	
	public static long convertStringToMilliseconds(String strDate) {
		// Expects 17 digits, ending in milliseconds, read in the default time zone; a new
		// formatter is made each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
		try {
			Date date = formatter.parse(strDate);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returned only when parsing throws ParseException, after its stack trace is printed.
		return -1;
	}

	public static void setToStartOfDay(Calendar calendar) {
		// Mutates the given Calendar in place and keeps its date; all four fields must be cleared
		// so no leftover milliseconds remain.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setToEndOfDay(Calendar calendar) {
		// Sets the last millisecond of the same day in place, giving an inclusive upper bound for
		// a day range.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	static void sendByte(Socket sock, Byte value) throws Exception {
		byte[] buf = new byte[1];
		// Unboxes the Byte, so a null value throws NullPointerException before anything is sent.
		buf[0] = value;
		genSend(sock, buf, 1);
	}

	static void sendWord(Socket sock, int _word) throws Exception {
		// Only the low 16 bits survive the cast; the bytes go out low byte first.
		short word = (short) _word;
		byte[] buf = new byte[2];
		buf[0] = (byte) word;
		buf[1] = (byte) (word >> 8);
		genSend(sock, buf, 2);
	}

	static void sendDWord(Socket sock, int dword) throws Exception {
		byte[] buf = new byte[4];
		// Little-endian: byte 0 is the lowest 8 bits and byte 3 the highest.
		buf[0] = (byte) dword;
		buf[1] = (byte) (dword >> 8);
		buf[2] = (byte) (dword >> 16);
		buf[3] = (byte) (dword >> 24);
		genSend(sock, buf, 4);
	}

	static void sendQWord(Socket sock, long qword) throws Exception {
		byte[] buf = new byte[8];
		// Same little-endian order over eight bytes, lowest byte first.
		buf[0] = (byte) qword;
		buf[1] = (byte) (qword >> 8);
		buf[2] = (byte) (qword >> 16);
		buf[3] = (byte) (qword >> 24);
		buf[4] = (byte) (qword >> 32);
		buf[5] = (byte) (qword >> 40);
		buf[6] = (byte) (qword >> 48);
		buf[7] = (byte) (qword >> 56);
		genSend(sock, buf, 8);
	}

	// send length of string (as word) + UTF-8 string bytes
	static void sendString(Socket sock, String str) throws Exception {
		byte[] bStr = str.getBytes(StandardCharsets.UTF_8);
		// The length prefix is the UTF-8 byte count masked to 16 bits, not the char count; only
		// that many bytes are written, so a string of 65,536 bytes sends a length of 0 and no
		// body.
		int len = bStr.length & 0xFFFF;
		sendWord(sock, len);
		// An empty string sends only the zero length word.
		if (len > 0)
			genSend(sock, bStr, len);
	}

	// Receive Word (2 bytes - original short type)
	static int recvWord(Socket sock) throws Exception {
		int result;
		byte[] buf = new byte[2];
		genRecv(sock, buf, 2);
		// The high byte is taken first and shifted up; masking with 0xFF keeps the result
		// unsigned, from 0 to 65535.
		result = (buf[1] & 0xFF);
		result = (result << 8) + (buf[0] & 0xFF);
		return result;
	}

	// Receive DWord (4 bytes - original int type)
	static int recvDWord(Socket sock) throws Exception {
		int result;
		byte[] buf = new byte[4];
		genRecv(sock, buf, 4);
		// Rebuilds the little-endian int; the top byte sets the sign, so values with its high bit
		// set come back negative.
		result = buf[3] & 0xFF;
		result = (result << 8) + (buf[2] & 0xFF);
		result = (result << 8) + (buf[1] & 0xFF);
		result = (result << 8) + (buf[0] & 0xFF);
		return result;
	}

	// Send float as string
	static void sendFloat(Socket sock, float value) throws Exception {
		// The float travels as its String.valueOf text inside a length-prefixed string, and
		// recvFloat parses that text back.
		sendString(sock, String.valueOf(value));
	}

	// Receive Byte (1 byte - original Byte type)
	static byte recvByte(Socket sock) throws Exception {
		byte[] buf = new byte[1];
		genRecv(sock, buf, 1);
		return buf[0];
	}

	// send boolean as word
	static void sendBool(Socket sock, boolean boolean1) throws Exception {
		// True is sent as word 1 and false as word 0.
		sendWord(sock, (short) (boolean1 ? 1 : 0));
	}

	// receive Long (8 bytes - original Long type)
	static long recvQWord(Socket sock) throws Exception {
		long result;
		byte[] buf = new byte[8];
		genRecv(sock, buf, 8);
		// Assembled from the highest byte down, so the bytes are read back in the same
		// little-endian order sendQWord wrote them.
		result = (buf[7] & 0xFF);
		result = (result << 8) + (buf[6] & 0xFF);
		result = (result << 8) + (buf[5] & 0xFF);
		result = (result << 8) + (buf[4] & 0xFF);
		result = (result << 8) + (buf[3] & 0xFF);
		result = (result << 8) + (buf[2] & 0xFF);
		result = (result << 8) + (buf[1] & 0xFF);
		result = (result << 8) + (buf[0] & 0xFF);
		return result;
	}

	// Receive boolean as word
	static boolean recvBool(Socket sock) throws Exception {
		// Any nonzero word counts as true, not just 1.
		return recvWord(sock) != 0;
	}

	// Receive length of string (as word) + UTF-8 string bytes
	static String recvString(Socket sock) throws Exception {
		String result;
		// The length is unsigned, 0 to 65535; a length of 0 reads no body and returns an empty
		// string.
		int len = recvWord(sock);

		byte[] buf = new byte[len];
		genRecv(sock, buf, len);
		// Decoded as UTF-8 to match sendString.
		result = new String(buf, StandardCharsets.UTF_8);

		return result;
	}

	// Receive Data (any len) in chunks of at most 32 KB
	static void genRecv(Socket sock, byte[] buffer, int len) throws Exception {
		int offs, recvd;
		// A zero or negative length reads nothing and returns at once.
		if (len > 0) {
			final int packet_buf_size = 32 * 1024;
			offs = 0;
			InputStream is = sock.getInputStream();
			while (offs < len) {
				// Each read asks for at most 32 KB and never past len, so bytes beyond this
				// message stay in the stream.
				recvd = is.read(buffer, offs, Math.min(len - offs, packet_buf_size));
				// read returns -1 at end of stream; that case, or a read of 0, aborts with an
				// exception so the loop cannot spin forever.
				if (recvd <= 0)
					throw (new Exception("Receive Error"));
				offs += recvd;
			}
		}
	}

	// Send Data (any len) in chunks of at most 32 KB
	static void genSend(Socket sock, byte[] data, int len) throws Exception {
		if (len > 0) {
			final int packet_buf_size = 32 * 1024;
			int send_count;
			int send_offs = 0;
			OutputStream os = sock.getOutputStream();
			while (send_offs < len)
			{
				// Writes at most 32 KB per call until len bytes have gone; bytes of data beyond
				// len are never sent.
				send_count = Math.min(len - send_offs, packet_buf_size);
				os.write(data, send_offs, send_count);
				send_offs += send_count;
			}
			// A single flush after all chunks pushes out any buffered bytes before the method
			// returns.
			os.flush();
		}
	}

	// Recv float
	static float recvFloat(Socket sock) throws Exception {
		// Throws NumberFormatException if the received text is not a valid float.
		return Float.parseFloat(recvString(sock));
	}

	public static int getYear64(long HSCTime64) {
	    // No mask is applied, so the year takes all bits from 48 upward and is sign-extended if
	    // bit 63 is set.
	    return (int) (HSCTime64 >> 48);
	}

	public static int getMonth64(long HSCTime64) {
	    // Each field getter shifts its 8-bit slot down and masks off the fields above it,
	    // mirroring the packing order in getTime64.
	    return (int) ((HSCTime64 >> 40) & 0x00FFL);
	}

	public static int getDay64(long HSCTime64) {
	    return (int) ((HSCTime64 >> 32) & 0x00FFL);
	}

	public static int getHour64(long HSCTime64) {
	    return (int) ((HSCTime64 >> 24) & 0x00FFL);
	}

	public static int getMinute64(long HSCTime64) {
	    return (int) ((HSCTime64 >> 16) & 0x00FFL);
	}

	public static int getSecond64(long HSCTime64) {
	    return (int) ((HSCTime64 >> 8) & 0x00FFL);
	}

	public static int getSecondFraq64(long HSCTime64) {
	    // Lowest 8 bits, where getTime64 places its microSec argument.
	    return (int) (HSCTime64 & 0x00FFL);
	}
}
