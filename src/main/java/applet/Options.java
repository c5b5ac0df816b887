/*
 * Holds application-wide settings as static fields: version data, the drawing window's original
 * size, scaling factors, number formatting and units, and an angle-sign flag. init reads the
 * applet's width, height and language parameters, chooses the locale, and initializes the three
 * message bundles with it. anyOptionChanged compares the formatting fields against their initial
 * values.
 */
package applet;

import java.util.Locale;

public class Options {
	
	static public final String versionStr = "1.5.2.0";
	static public final int mainVersion = 0;
	static public final int subVersion = 1;
	static public final int debugVersion = 2;
	static public final int buildVersion = 3;

	public static int ori_drawWin_width = 400;
	public static int ori_drawWin_height = 300;
	
	public static double ppcm = 37.795275590551181102362204724409d;
	public static double aspect = 1.0d;
	public static String oriDefaultFontSize = "12";
	public static double fontScale = 1.33d;

	public static int lengthDecimals = 3, areaDecimals = 2, angleDecimals = 1;
	public static String lengthUnit = " cm ", areaUnit = " cm" + '\u00b2' + " ", angleUnit = " " + '\u00b0' + " ";
	
	public static boolean signedAngles = true;

	public static int defLocLineStatus = 7;

	public static void init(DynaGeoJ myApplet) {
		String sw = myApplet.getParameter("width");
		String sh = myApplet.getParameter("height");
		String lang_id = myApplet.getParameter("language_id");
		// The locale is set first so that the bundles below load in it.
		myApplet.setLocale(getActualLocale(lang_id));
		Messages.init(myApplet.getLocale());
		geoobj.Messages.init(myApplet.getLocale());
		terms.Messages.init(myApplet.getLocale());

		// leave room for the toolbar when buttons are shown
		if ( myApplet.getBrains() != null && myApplet.getBrains().hasButtons() )
			ori_drawWin_width = Integer.parseInt(sw)-48;
		else
			ori_drawWin_width = Integer.parseInt(sw);
		// Integer.parseInt throws NumberFormatException if the width or height parameter is
		// missing or not numeric.
		ori_drawWin_height = Integer.parseInt(sh);
	}
	
	public static boolean anyOptionChanged() {
		
		boolean nres = (lengthDecimals == 3) && (areaDecimals == 2) && (angleDecimals == 1);
		nres = nres && (lengthUnit.equals(" cm ") && areaUnit.equals(" cm" + '\u00b2' + " ") && angleUnit.equals(" " + '\u00b0' + " "));
		nres = nres && signedAngles;
		nres = nres && (defLocLineStatus == 7);
		
		// Returns true when any checked field differs from its initial value.
		return !nres;
		
	}
	
	public static int getVersion(int sel) {
		int res = 0;
		String[] vStrs = versionStr.split("\\.");
		// sel indexes the dot-separated fields of versionStr, so mainVersion (0) selects the first
		// field and buildVersion (3) the fourth. An out-of-range sel returns 0.
		if (sel >= 0 && sel < vStrs.length)
			res = Integer.parseInt(vStrs[sel]);		
		return res;
	}
	
	private static Locale getActualLocale(String lang_id) {
		String country_id;
		
		// Any two-letter id other than "de" becomes "en", and anything else, including null,
		// becomes "de". For example, "fr" yields en_UK and null yields de_DE.
		if ( lang_id != null && lang_id.length() == 2 ) {
			if ( !(lang_id.equals("de")) ) {
				lang_id = "en";
			}
		} else
			lang_id = "de";
		
		if ( lang_id.equals("en") )
			country_id = "UK";
		else
			country_id = "DE";
		
		return new Locale(lang_id, country_id);
	}

}
