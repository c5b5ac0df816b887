package applet;

import geoobj.GeoObj;

import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Farbwahl fuer ein Objekt (Kontextmenue 61): ein modaler JColorChooser,
 * die gewaehlte Farbe wird die Farbe des Objekts.
 */
public class ColorSettingsDialog {

	public ColorSettingsDialog(GeoObj geoObj) {
		Color c = JColorChooser.showDialog(null, Messages.getString("ColorSettingsDialog.title") + " " + geoObj.getName(),
				geoObj.getColor());
		if (c != null) geoObj.setColor(c);
	}
}
