package applet;

import static applet.ProgramDriver.dialog;
import static applet.ProgramDriver.later;
import static applet.ProgramDriver.press;
import static applet.ProgramDriver.type;

import java.io.File;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Grundlage der Tests einer Zeichnung: je Test ein frisch gestartetes Programm. Scheitert eine
 * Konstruktion, haelt die modale Fehlermeldung den Test an: daher die Zeitgrenze. */
@Timeout(60)
abstract class DrawingTest {

	/**
	 * Tests that reload a file replace d; close() then ends the current program.
	 */
	ProgramDriver d;

	@TempDir
	File tmp;

	@BeforeEach
	void start() throws Exception {
		d = ProgramDriver.start();
	}

	@AfterEach
	void close() throws Exception {
		d.close();
	}

	/** setzt Kommando c und klickt nacheinander die Stellen xy[0..1], xy[2..3], ... */
	void make(int c, double... xy) throws Exception {
		d.cmd(c);
		// Coordinates come in pairs; an odd count throws on the missing y.
		for (int i = 0; i < xy.length; i += 2) d.click(xy[i], xy[i + 1]);
	}

	/** Kommando cmd, Klicks an pts; der letzte Klick oeffnet den Termdialog */
	JDialog termDialog(int cmd, double[]... pts) throws Exception {
		d.cmd(cmd);
		for (int i = 0; i < pts.length - 1; i++) d.click(pts[i][0], pts[i][1]);
		double[] p = pts[pts.length - 1];
		// The last click opens a modal dialog, so it runs later; the checked exception is wrapped
		// for the lambda. An empty pts throws.
		later(() -> {
			try {
				d.click(p[0], p[1]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return dialog();
	}

	/** traegt s ein und drueckt OK; false, wenn der Dialog mit einer Fehlermeldung offen bleibt */
	static boolean enter(JDialog dlg, String s) throws Exception {
		type(dlg, 0, s);
		press(dlg, Messages.getString("EditTermDialog.okbtn_capt"));
		if (!dlg.isShowing()) return true;
		// Only the error message is closed; dlg stays open for another try.
		ObjectModelTest.closeError(dlg);
		return false;
	}
}
