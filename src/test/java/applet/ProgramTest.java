/*
 * JUnit tests that start the whole program through ProgramDriver and check it from outside: the
 * command buttons and their tooltips in two languages, a drawing file read with and without its
 * commands element, Escape leaving a command, reloading from the context menu, moving and zooming
 * the coordinate system, the axis labels, and the About and colour dialogs. Each test keeps its
 * driver in d, so the AfterEach method closes the window even after a failed assertion. A test
 * that restarts the program closes the old driver first and stores the new one in d. Saved
 * drawings go to a per-test temporary directory.
 */
package applet;

import static applet.ProgramDriver.all;
import static applet.ProgramDriver.dialog;
import static applet.ProgramDriver.edt;
import static applet.ProgramDriver.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import branotec.MyMath;

import geoobj.GOrigin;
import geoobj.GPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start des Programms, Knoepfe, Dateien, Koordinatensystem und Dialoge */
class ProgramTest {

	/**
	 * Driver of the running program; it stays null in a test that never starts one, and close then
	 * does nothing.
	 */
	ProgramDriver d;

	/**
	 * JUnit creates this directory for each test and removes it afterwards, so file names can
	 * repeat between tests.
	 */
	@TempDir
	File tmp;

	@AfterEach
	void close() throws Exception {
		// Closing the frame and every dialog lets the next test's start find only its own new
		// frame.
		if (d != null) d.close();
	}

	/**
	 * Collects the toggle buttons at every depth below the content pane; the tests expect one per
	 * entry of DynaGeoJ.allCommands, with index 0 the point button and index 2 the segment button.
	 */
	List<JToggleButton> buttons() {
		return all(d.app.getContentPane(), JToggleButton.class);
	}

	@Test
	void startsWithNewDrawingInGermanAndEnglish() throws Exception {
		d = ProgramDriver.start();
		// one throws unless there is exactly one GOrigin, so a new drawing must hold exactly one
		// origin.
		d.one(GOrigin.class);
		List<JToggleButton> b = buttons();
		assertEquals(DynaGeoJ.allCommands.length, b.size());
		assertTrue(b.get(0).isShowing());
		assertEquals("Punkt", b.get(0).getToolTipText());
		d.close();
		// Restart with three name=value arguments; the English tooltip and a width of 700 show
		// that they were read.
		d = ProgramDriver.start("language_id=en", "width=700", "height=560");
		assertEquals("Point", buttons().get(0).getToolTipText());
		assertEquals(700, d.app.getWidth());
	}

	@Test
	void timestampCountsMonthsFromOne() {
		java.time.LocalDate t = java.time.LocalDate.now();
		// Month and day are written without padding and the month counts from one, so the third
		// month appears as 3.
		assertTrue(MyMath.getNowStr().startsWith(t.getYear() + "-" + t.getMonthValue() + "-" + t.getDayOfMonth() + "T"));
	}

	@Test
	void startsWithDrawingFileWithoutCommands() throws Exception {
		d = ProgramDriver.start();
		d.cmd(Controller.cmd_PCreate);
		d.click(2, 2);
		File f = new File(tmp, "p.geo");
		ObjectModelTest.saveAs(d, f);
		// The regex removes each commands element whose content holds no tag, so the saved file
		// lists no commands and the restarted program must show no buttons.
		String s = Files.readString(f.toPath()).replaceAll("<commands>[^<]*</commands>", "");
		Files.writeString(f.toPath(), s);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		// Coordinate value 1 within 0.05 of the clicked 2 shows that the point was read from the
		// file.
		assertEquals(2, d.one(GPoint.class).getValue(1), 0.05);
		assertFalse(d.brains().hasButtons());
		assertTrue(buttons().isEmpty() || !buttons().get(0).isShowing());
	}

	@Test
	void commandButtonSetsCommandAndEscLeavesIt() throws Exception {
		d = ProgramDriver.start();
		JToggleButton seg = buttons().get(2);
		edt(() -> seg.doClick());
		assertEquals(Controller.cmd_SCreate, d.brains().getModus());
		assertTrue(seg.isSelected());
		// The Escape key is sent straight to the canvas as a key press; the command must fall back
		// to dragging and the button must lose its selection.
		edt(() -> d.canvas().dispatchEvent(new KeyEvent(d.canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE,
				KeyEvent.CHAR_UNDEFINED)));
		assertEquals(Controller.cmd_Drag, d.brains().getModus());
		assertFalse(seg.isSelected());
	}

	@Test
	void reloadReadsTheDrawingAgain() throws Exception {
		d = ProgramDriver.start();
		d.cmd(Controller.cmd_PCreate);
		d.click(2, 2);
		File f = new File(tmp, "r.geo");
		ObjectModelTest.saveAs(d, f);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		d.cmd(Controller.cmd_PCreate);
		d.click(-2, -2);
		assertEquals(2, d.objects(GPoint.class).size());
		// The second point was never saved, so reloading from the background context menu must
		// drop it and keep only the one saved point, with the full button row again.
		d.popup(-8, -6, Controller.cmd_ReloadDrawing);
		assertEquals(1, d.objects(GPoint.class).size());
		assertEquals(DynaGeoJ.allCommands.length, buttons().size());
	}

	@Test
	void originAndShiftDragMoveTheCoordinateSystemAndWheelZooms() throws Exception {
		d = ProgramDriver.start();
		d.cmd(Controller.cmd_PCreate);
		d.click(2, 2);
		int sx = d.canvas().userToScreenX(2);
		// Dragging the origin one unit to the right moves the system: the point keeps its user
		// coordinates, but its screen x grows by one unit width, within a pixel of rounding.
		d.drag(0, 0, 1, 0, false);
		// der Punkt bleibt bei (2|2), steht aber weiter rechts
		assertEquals(sx + d.canvas().userToScreenW(1), d.canvas().userToScreenX(2), 1);
		sx = d.canvas().userToScreenX(2);
		// With Shift, a drag that starts away from the origin also moves the system; one unit to
		// the left moves the point one unit width to the left.
		d.drag(-5, -5, -6, -5, true);
		assertEquals(sx - d.canvas().userToScreenW(1), d.canvas().userToScreenX(2), 1);
		// Options.ppcm is static. The wheel event has scroll amount 1 and wheel rotation 2, which
		// the test expects to be two zoom steps of 1.05 each, so ppcm grows by a factor of 1.1025.
		double ppcm = Options.ppcm;
		edt(() -> d.canvas().dispatchEvent(new MouseWheelEvent(d.canvas(), MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertEquals(ppcm * 1.05 * 1.05, Options.ppcm, 1e-9);
		// Zooming must leave the point's user coordinates where they were.
		assertEquals(2, d.one(GPoint.class).getValue(1), 0.05);
	}

	@Test
	void zoomedAxisIsLabelledWithTheTickValues() throws Exception {
		d = ProgramDriver.start();
		// 1.05 hoch 43: ein Teilstrich je 0.1
		edt(() -> d.canvas().dispatchEvent(new MouseWheelEvent(d.canvas(), MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 43)));
		// die Beschriftungen der x-Achse misst die Zeichenflaeche mit ihrer Schrift aus
		List<String> labels = new ArrayList<>();
		// Any string whose bounds the canvas measures is recorded; paint draws into an image on
		// the event thread, so the labels are collected without a visible repaint.
		d.canvas().setFont(new Font("SansSerif", Font.PLAIN, 12) {
			@Override
			public Rectangle2D getStringBounds(String s, int b, int e, FontRenderContext frc) {
				labels.add(s);
				return super.getStringBounds(s, b, e, frc);
			}
		});
		d.paint();
		assertTrue(labels.contains("0.3"), labels.toString());
		// Every label must be an optional minus sign, one digit and at most one decimal digit, so
		// a label with more digits fails the test.
		assertTrue(labels.stream().allMatch(s -> s.matches("-?\\d(\\.\\d)?")), labels.toString());
	}

	@Test
	void aboutAndColourDialogsOpen() throws Exception {
		d = ProgramDriver.start();
		// dialog waits up to about five seconds for a showing dialog and returns the last one
		// found.
		d.popup(-8, -6, Controller.cmd_About);
		JDialog about = dialog();
		assertTrue(all(about.getContentPane(), JLabel.class).stream().anyMatch(l -> l.getText() != null
				&& l.getText().contains(Options.versionStr)));
		// The About dialog is disposed first, so the next dialog call finds the colour dialog;
		// assertNotEquals confirms this.
		edt(() -> about.dispose());
		d.cmd(Controller.cmd_PCreate);
		d.click(2, 2);
		GPoint p = d.one(GPoint.class);
		d.popup(2, 2, Controller.cmd_EditColour);
		JDialog col = dialog();
		assertNotEquals(about, col);
		edt(() -> all(col.getContentPane(), JColorChooser.class).get(0).setColor(Color.blue));
		// The OK caption comes from UIManager in the dialog's locale, so the button is found
		// whatever the language; press clicks it later on the event thread because the click
		// closes a modal dialog.
		press(col, UIManager.getString("ColorChooser.okText", col.getLocale()));
		assertEquals(Color.blue, p.getColor());
	}
}
