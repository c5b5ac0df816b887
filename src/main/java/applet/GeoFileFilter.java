package applet;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter fuer den JFileChooser: zeigt Ordner und Zeichnungen (.geo).
 */
public class GeoFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".geo");
	}

	@Override
	public String getDescription() {
		return Messages.getString("GeoFileFilter.description");
	}
}
