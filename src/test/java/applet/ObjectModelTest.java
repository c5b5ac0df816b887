/*
 * Checks the object model through the running program: points, lines, circles, conics, numbers,
 * locus lines and envelopes are built by command and click, dragged, and then read through dist
 * and getValue. Several tests save the drawing with saveAs, which drives the Save As file chooser.
 * Some then edit the XML text to reach what only files can hold, such as a counter, a non-dynamic
 * envelope, an animation source, groups or term-defined points, before restarting the program on
 * the file. A few tests call V3List, MyMath and Lgs directly, without the interface. Modal dialogs
 * are fetched with dialog() and closed through their OK buttons or closeError.
 */
package applet;

import static applet.ProgramDriver.dialog;
import static applet.ProgramDriver.edt;
import static applet.ProgramDriver.press;
import static applet.ProgramDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import branotec.Lgs;
import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import geoobj.GArea;
import geoobj.GCircle;
import geoobj.GConic;
import geoobj.GEnvelope;
import geoobj.GLine;
import geoobj.GMidPoint;
import geoobj.GNumber;
import geoobj.GObjectName;
import geoobj.GPoint;
import geoobj.GPolygon;
import geoobj.GSegment;
import geoobj.GTextBox;
import geoobj.GTrace;
import geoobj.GeoObj;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** Das Objektmodell (GeoObj, GeoObjList, GLineObj, GCurve), wie das Programm es benutzt. */
class ObjectModelTest extends DrawingTest {

	/** Punkt an (x|y) mit dem Punktkommando */
	GPoint point(double x, double y) throws Exception {
		d.cmd(Controller.cmd_PCreate);
		d.click(x, y);
		// Reads back the point at the clicked spot within 0.1; the cast fails if something other
		// than a GPoint is found there.
		return (GPoint) d.drawing().getMousedObj(2, x, y, 0.1);
	}

	@Test
	void freePointIsDraggedAndCircleFollows() throws Exception {
		GPoint m = point(1, 1);
		d.cmd(Controller.cmd_KCreate);
		d.click(1, 1);
		d.click(3, 1);
		GCircle k = d.one(GCircle.class);
		assertEquals(2, k.getRadius(), 0.05);
		// Only two points exist, so the first click reused m as the centre and the second created
		// the point on the circle.
		assertEquals(2, d.objects(GPoint.class).size());

		d.drag(1, 1, 2, 3, false);
		assertEquals(2, m.getValue(1), 0.05);
		assertEquals(3, m.getValue(2), 0.05);
		// der Kreis geht weiter durch (3|1)
		assertEquals(Math.hypot(1, 2), k.getRadius(), 0.05);
		assertEquals(Controller.cmd_Drag, d.app.getBrains().getModus());
	}

	@Test
	void pointOnLineStaysOnItWhenDragged() throws Exception {
		d.cmd(Controller.cmd_GCreate);
		d.click(-3, -1);
		// The line through (-3|-1) and (3|2) has direction (2|1) and contains (1|1), where the
		// bound point is created.
		d.click(3, 2);
		GLine g = d.one(GLine.class);
		d.cmd(Controller.cmd_PonLine);
		d.click(1, 1);
		GPoint p = d.objects(GPoint.class).get(2);
		assertTrue(p.isLineBound());
		// der Lotfusspunkt von (4|0) auf die Gerade ist (3|2)
		d.drag(p.getValue(1), p.getValue(2), 4, 0, false);
		assertEquals(0, g.dist(p.getValue(1), p.getValue(2)), 1e-9);
		assertEquals(3, p.getValue(1), 0.05);
	}

	@Test
	void numberSliderIsDraggedAndCounterIsStepped() throws Exception {
		d.cmd(Controller.cmd_NumberObj);
		d.click(5, -5);
		GNumber a = d.one(GNumber.class);
		assertEquals(1, a.getValue(0), 1e-9);
		// h is the number's screen height in user units; the slider row is taken 0.75·h below its
		// top edge.
		double h = d.canvas().screenToUserW(a.getHeight()), my = a.gety(0) - 0.75 * h;
		double hx = handle(a, my);
		d.drag(hx, my, hx + 20, my, false);
		// Each drag starts on the handle found anew, because the first drag moves it.
		assertEquals(5, a.getValue(0), 1e-9);
		hx = handle(a, my);
		d.drag(hx, my, hx - 20, my, false);
		assertEquals(-3, a.getValue(0), 1e-9);

		// als Zaehler (Form 2, nur aus Dateien) wird die Zahl mit +/- geschaltet
		File f = new File(tmp, "counter.geo");
		saveAs(d, f);
		// Only the shape attribute changes, so the loaded number keeps its value -3.
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("shape=\"1\"", "shape=\"2\""));
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GNumber c = d.one(GNumber.class);
		double ch = d.canvas().screenToUserW(c.getHeight());
		// Two clicks in the upper quarter raise -3 to -1; one click in the lower quarter then
		// lowers it to -2.
		d.click(c.getx(0) + 0.3 * ch, c.gety(0) - 0.25 * ch);
		d.click(c.getx(0) + 0.3 * ch, c.gety(0) - 0.25 * ch);
		assertEquals(-1, c.getValue(0), 1e-9);
		d.click(c.getx(0) + 0.3 * ch, c.gety(0) - 0.75 * ch);
		assertEquals(-2, c.getValue(0), 1e-9);
	}

	/** x des Griffs eines Schiebereglers in der Hoehe my */
	double handle(GNumber a, double my) throws Exception {
		// Paints first so dist works on the drawn slider. It then scans 7 units right from the
		// left edge in steps of 0.02, keeping the x with the smallest non-negative dist; negative
		// results are skipped.
		d.paint();
		double hx = 0, best = 1e20;
		for (double x = a.getx(0); x < a.getx(0) + 7; x += 0.02) {
			double dd = a.dist(x, my);
			if (dd >= 0 && dd < best) {
				best = dd;
				hx = x;
			}
		}
		assertTrue(best < 0.2, "handle found");
		return hx;
	}

	@Test
	void conicThroughFivePointsFollows() throws Exception {
		d.cmd(Controller.cmd_Conic);
		double[][] p = {{2, 0}, {0, 1}, {-2, 0}, {0, -1}, {Math.sqrt(2), Math.sqrt(0.5)}};
		for (double[] q : p) d.click(q[0], q[1]);
		GConic c = d.one(GConic.class);
		// The five clicks satisfy x²/4+y² = 1, including (sqrt(2)|sqrt(0.5)), since 2/4+0.5 = 1.
		assertTrue(c.isEllipse());
		d.paint();
		assertTrue(c.dist(0, 1) < 0.05);
		d.drag(0, 1, 0, 2, false);
		d.paint();
		// The dragged defining point is fetched at its new spot; the conic must pass through it
		// and no longer near (0|1).
		GPoint moved = (GPoint) d.drawing().getMousedObj(2, 0, 2, 0.1);
		assertTrue(c.dist(moved.getValue(1), moved.getValue(2)) < 0.05);
		assertTrue(c.dist(0, 1) > 0.5);
	}

	/** Gerade y=0, gebundener Punkt P darauf, fester Punkt Q=(0|2): liefert P */
	GPoint boundPointOnXLine() throws Exception {
		d.cmd(Controller.cmd_GCreate);
		d.click(-4, 0);
		d.click(4, 0);
		d.cmd(Controller.cmd_PonLine);
		// Only the line and P are made here; callers add the point (0|2) themselves.
		d.click(-2, 0);
		return (GPoint) d.drawing().getMousedObj(2, -2, 0, 0.1);
	}

	@Test
	void locusLineIsRecordedWhileBoundPointIsDragged() throws Exception {
		GPoint p = boundPointOnXLine();
		point(0, 2);
		d.cmd(Controller.cmd_Mitte);
		// The midpoint of P(-2|0) and (0|2) is (-1|1); whatever x P takes on y = 0, the midpoint
		// has y = 1, which the trace shows.
		d.click(p.getValue(1), 0);
		d.click(0, 2);
		GMidPoint m = d.one(GMidPoint.class);
		d.cmd(Controller.cmd_MakeLocLine);
		d.click(m.getValue(1), m.getValue(2));
		d.drag(p.getValue(1), 0, 3, 0, false);
		GTrace t = d.one(GTrace.class);
		d.paint();
		// Ortslinie der Mitte ist die Gerade y=1
		assertTrue(t.dist(0, 1) < 0.1);
		assertTrue(t.dist(0, 0) > 0.5);
		assertEquals(Controller.cmd_Drag, d.brains().getModus());
	}

	@Test
	void locusCommandsLeftBeforeTheirInputLeaveLaterCommandsWorking() throws Exception {
		point(1, 1);
		point(3, 1);
		point(2, 3);
		d.cmd(Controller.cmd_MakeLocLine);
		// Each kind of leaving is tried: a mode reset on the event thread, a direct command
		// change, and a change after the locus point was chosen. Each following segment must still
		// be built, and no trace may appear.
		edt(() -> d.app.reset2DragMode());
		make(Controller.cmd_SCreate, 1, 1, 3, 1);
		d.cmd(Controller.cmd_MakeEnvelop);
		make(Controller.cmd_SCreate, 3, 1, 2, 3);
		// auch nach der Wahl des Punkts, wenn statt des Ziehens ein anderes Kommando folgt
		make(Controller.cmd_MakeLocLine, 2, 3);
		make(Controller.cmd_SCreate, 2, 3, 1, 1);
		assertEquals(3, d.objects(GSegment.class).size());
		assertTrue(d.objects(GTrace.class).isEmpty());
	}

	@Test
	void pointListOfACurveIsWalkedPastItsGaps() throws Exception {
		// wie beim Graphen von sqrt(x): vorn eine Luecke, dann zwei Stuecke, getrennt durch eine Luecke
		V3List l = new V3List();
		l.add(null);
		// List index 0 is null and i = 4 sits at index 5, so 8 of the 10 entries are valid and the
		// points split into pieces for x 0..3 and 5..8.
		for (int i = 0; i < 9; i++) l.add(i == 4 ? null : new Vector3(i, Math.sqrt(i), i));
		assertEquals(8, l.validPtCount());
		int[] nr = { -1, 2, 5 };
		int n = 0;
		// Counts how often getNextTriangle advances nr; each time all three indices must name
		// non-null entries. The test expects 4 steps.
		for (; l.getNextTriangle(nr); n++) for (int k : nr) assertNotNull(l.get(k));
		assertEquals(4, n);
		// The Bézier path must span the screen x of the first and last valid points, x = 0 and x =
		// 8, within a pixel, so both pieces are drawn.
		java.awt.geom.Rectangle2D b = ProgramDriver.get(() -> l.getBezierCurve(d.canvas())).getBounds2D();
		assertEquals(d.canvas().userToScreenX(0), b.getMinX(), 1);
		assertEquals(d.canvas().userToScreenX(8), b.getMaxX(), 1);
	}

	@Test
	void locusLineOfASegmentIsAStraightLineAndCarriesPoints() throws Exception {
		make(Controller.cmd_SCreate, -4, 0, 4, 0);
		make(Controller.cmd_PonLine, -2, 0);
		point(0, 2);
		make(Controller.cmd_Mitte, -2, 0, 0, 2);
		make(Controller.cmd_MakeLocLine, -1, 1);
		d.drag(-2, 0, 2, 0, false);
		GTrace t = d.one(GTrace.class);
		// Q wird verschoben: die Ortslinie ist die Strecke von (-2|1.5) bis (2|1.5)
		d.drag(0, 2, 0, 3, false);
		assertTrue(t.isStandardCurve());
		// The recorded locus is a straight line whose equation, read as x·X + y·Y = z, must hold
		// for the point (0.3|1.5).
		assertEquals(0, t.getLineEq().x * 0.3 + t.getLineEq().y * 1.5 - t.getLineEq().z, 0.02);
		// gebundene Punkte bleiben, wo sie gesetzt werden, auch hinter dem Ende
		make(Controller.cmd_PonLine, 0.07, 1.5);
		make(Controller.cmd_PonLine, 2.05, 1.5);
		List<GPoint> l = d.objects(GPoint.class);
		// The point set at x = 0.07 keeps its place, while the one clicked at 2.05 is expected at
		// x = 2 within 0.02.
		assertEquals(0.07, l.get(l.size() - 2).getValue(1), 0.02);
		assertEquals(2, l.get(l.size() - 1).getValue(1), 0.02);
		assertEquals(1.5, l.get(l.size() - 1).getValue(2), 0.02);
	}

	@Test
	void pointOnALinePairKeepsItsPlace() throws Exception {
		// drei Punkte auf y=1, zwei auf x=2: das Geradenpaar schneidet sich in (2|1)
		make(Controller.cmd_Conic, -3, 1, 1, 1, 3, 1, 2, 3, 2, -2);
		make(Controller.cmd_PonLine, -1, 1);
		make(Controller.cmd_PonLine, 2, -1);
		List<GPoint> l = d.objects(GPoint.class);
		// Indices 0 to 4 are the five conic points, so 5 and 6 are the two bound points, which
		// keep their clicked positions on the two lines.
		assertEquals(-1, l.get(5).getValue(1), 0.03);
		assertEquals(1, l.get(5).getValue(2), 0.03);
		assertEquals(2, l.get(6).getValue(1), 0.03);
		assertEquals(-1, l.get(6).getValue(2), 0.03);
	}

	@Test
	void envelopeIsRecordedWhileBoundPointIsDragged() throws Exception {
		GPoint p = boundPointOnXLine();
		point(0, 2);
		d.cmd(Controller.cmd_MSenkr);
		d.click(p.getValue(1), 0);
		d.click(0, 2);
		d.cmd(Controller.cmd_MakeEnvelop);
		// Mittelsenkrechte von (-2|0) und (0|2) geht durch (-1|1)
		d.click(-0.5, 0.5);
		d.drag(p.getValue(1), 0, 3, 0, false);
		GEnvelope e = d.one(GEnvelope.class);
		d.paint();
		// Huellkurve: Parabel mit Brennpunkt (0|2) und Leitgerade y=0, Scheitel (0|1)
		assertTrue(e.isValid());
		assertTrue(e.dist(0, 1) < 0.15, "vertex " + e.dist(0, 1));
		// The parabola with focus (0|2) and directrix y = 0 satisfies x² = 4(y-1), so its vertex
		// is (0|1); the origin lies 1 away from it.
		assertTrue(e.dist(0, 0) > 0.5);
		// als nicht dynamische Huellkurve geladen behaelt sie ihre Punkte und erzeugenden Geraden
		File f = new File(tmp, "env.geo"), g = new File(tmp, "again.geo");
		saveAs(d, f);
		String s = Files.readString(f.toPath()).replace("trace_status=\"15\"", "trace_status=\"14\"");
		Files.writeString(f.toPath(), s);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		assertTrue(d.one(GEnvelope.class).dist(0, 1) < 0.15);
		saveAs(d, g);
		// The <lines> block of the edited file must reappear unchanged when the loaded envelope is
		// saved again; the length check ensures the block is not empty.
		String lines = s.substring(s.indexOf("<lines>"), s.indexOf("</lines>"));
		assertTrue(lines.length() > 20);
		assertTrue(Files.readString(g.toPath()).contains(lines));
	}

	@Test
	void conicFitOfATraceSkipsItsInvalidPoints() throws Exception {
		// Ellipse x^2/4 + y^2 = 1, jeder zweite Punkt ungueltig wie in einer Luecke der Ortslinie
		V3List l = new V3List();
		for (int i = 0; i < 40; i++)
			l.add(i % 2 == 0 ? new Vector3(2 * Math.cos(0.15 * i), Math.sin(0.15 * i), i) : new Vector3(1e100, 1e100, i, -2));
		double[] q = new double[1], co = new double[6];
		assertTrue(MyMath.bestConicApprox(l, q, co));
		assertEquals(1, q[0], 1e-6);
		assertEquals(-1, co[5] / co[2], 1e-6);
	}

	/** Kennung des geloesten Gleichungssystems (Zeile: Konstante, Koeffizienten) */
	static double solved(int vars, double[]... rows) {
		// The system has rows.length equations and vars unknowns. Each row is stored from index 1
		// on, as constant then coefficients, and after diagonalize the first entry of row 0 is
		// returned.
		Lgs g = new Lgs(rows.length, vars);
		for (int i = 0; i < rows.length; i++) g.setEquation(i + 1, rows[i]);
		g.diagonalize();
		double[] r = new double[vars + 1];
		g.getEquation(0, r);
		return r[0];
	}

	@Test
	void equationSystemWithAnExtraEquationOrAFreeVariable() {
		// x = 1, y = 2, x + y = 4: die dritte Gleichung widerspricht
		assertEquals(0, solved(2, new double[] {1, 1, 0}, new double[] {2, 0, 1}, new double[] {4, 1, 1}));
		// y = 1, z = 2, x kommt nicht vor: loesbar, aber nicht eindeutig
		assertEquals(2, solved(3, new double[] {1, 0, 1, 0}, new double[] {2, 0, 0, 1}, new double[4]));
	}

	/** speichert die Zeichnung mit Save As in f */
	static void saveAs(ProgramDriver d, File f) throws Exception {
		// The popup is opened at (-8|-6); the Save As chooser in the dialog is set to f and
		// approved on the event thread.
		d.popup(-8, -6, Controller.cmd_SaveAs);
		JDialog dlg = dialog();
		edt(() -> {
			javax.swing.JFileChooser fc = ProgramDriver.all(dlg.getContentPane(), javax.swing.JFileChooser.class).get(0);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// Polls up to 50 × 50 ms = 2.5 s until f has content. The loop also ends when nothing is
		// written, which the unwritable-file test needs.
		for (int i = 0; i < 50 && f.length() == 0; i++) Thread.sleep(50);
	}

	@Test
	void savingWhereNoFileCanBeWrittenIsReported() throws Exception {
		File plain = new File(tmp, "plain");
		// plain is a regular file, so no file can be created under it, and the save must report an
		// Error dialog.
		Files.writeString(plain.toPath(), "");
		saveAs(d, new File(plain, "x.geo"));
		JDialog err = dialog();
		assertEquals("Error", err.getTitle());
		edt(() -> err.dispose());
	}

	@Test
	void animationMovesTheAnimationSource() throws Exception {
		GPoint p = boundPointOnXLine();
		File f = new File(tmp, "ani.geo");
		saveAs(d, f);
		String s = Files.readString(f.toPath());
		// The animation element is inserted before the closing root tag, naming the bound point P
		// by id.
		Files.writeString(f.toPath(), s.replace("</dynageo>", "<animation source=\"" + p.getId() + "\"/></dynageo>"));
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GPoint q = (GPoint) d.drawing().getAniSource();
		double x0 = q.getValue(1);
		d.cmd(Controller.cmd_RunAnimaFD);
		Thread.sleep(600);
		// After the pause, the empty event-thread call lets queued animation steps run before the
		// point is read. The point must have moved in x while staying on y = 0.
		edt(() -> { });
		assertNotEquals(x0, q.getValue(1), 1e-3);
		assertEquals(0, q.getValue(2), 1e-9);
		// Leaving to drag mode ends the animation before the program is closed.
		edt(() -> d.app.reset2DragMode());
	}

	@Test
	void deleteTakesTheDependantsWithIt() throws Exception {
		d.cmd(Controller.cmd_SCreate);
		d.click(-2, -2);
		d.click(2, -2);
		d.cmd(Controller.cmd_Mitte);
		d.click(1, -2);
		assertEquals(1, d.objects(GMidPoint.class).size());
		// After the delete command from the popup, a click on the end (-2|-2) removes it together
		// with the segment and the midpoint that depend on it. Only the other end (2|-2) remains.
		d.popup(-2, -2, Controller.cmd_DelObj);
		d.click(-2, -2);
		assertEquals(1, d.objects(GPoint.class).size());
		assertTrue(d.objects(GSegment.class).isEmpty());
		assertTrue(d.objects(GMidPoint.class).isEmpty());
	}

	@Test
	void nameIsRefusedWhenMalformedOrTakenAndAcceptedOtherwise() throws Exception {
		GPoint a = point(-3, 3);
		GPoint b = point(3, 3);
		String old = a.getName();
		String ok = Messages.getString("EditNameDialog.okbtn_capt");
		d.popup(-3, 3, Controller.cmd_NameObj);
		JDialog dlg = dialog();
		// Both a malformed name and the taken name b leave the name dialog open behind an error
		// dialog, and a's name unchanged.
		type(dlg, 0, "1x");
		press(dlg, ok);
		closeError(dlg);
		type(dlg, 0, b.getName());
		press(dlg, ok);
		closeError(dlg);
		assertEquals(old, a.getName());
		type(dlg, 0, "Ecke");
		press(dlg, ok);
		assertEquals("Ecke", a.getName());
		assertFalse(dlg.isShowing());
		// der angezeigte Name laesst sich ziehen und geht mit dem Punkt mit
		GObjectName n = d.one(GObjectName.class);
		d.paint();
		// The name label is dragged to (-5|5). Moving the point by +1 in x then moves the label to
		// x = -4, keeping its offset.
		d.drag(n.getx(0), n.gety(0), -5, 5, false);
		assertEquals(-5, n.getx(0), 0.05);
		d.drag(-3, 3, -2, 3, false);
		assertEquals(-4, n.getx(0), 0.05);
	}

	/** schliesst die Fehlermeldung ueber dlg */
	static void closeError(JDialog dlg) throws Exception {
		JDialog err = dialog();
		// The dialog found must be a new one opened over dlg, not dlg itself.
		assertNotEquals(dlg, err);
		edt(() -> err.dispose());
	}

	@Test
	void hideAndShowAll() throws Exception {
		GPoint a = point(-3, 3);
		d.popup(-3, 3, Controller.cmd_HideObj);
		assertFalse(a.isVisible());
		d.popup(-8, -6, Controller.cmd_ShowAll);
		JDialog dlg = dialog();
		// The confirmation is answered with the Swing option-pane Yes text for the dialog's
		// locale.
		press(dlg, javax.swing.UIManager.getString("OptionPane.yesButtonText", dlg.getLocale()));
		assertTrue(a.isVisible());
	}

	@Test
	void showAllOpensTheGroupDialogOfADrawingWithGroups() throws Exception {
		GPoint a = point(-3, 3);
		File f = new File(tmp, "groups.geo");
		saveAs(d, f);
		String s = Files.readString(f.toPath());
		// The point gets a groups attribute, and a grouplist with one invisible group is appended,
		// so the loaded point starts hidden. Show All then opens the group dialog instead of a
		// yes/no question.
		s = s.replace("name=\"" + a.getName() + "\"", "groups=\"2\" name=\"" + a.getName() + "\"");
		s = s.replace("</dynageo>", "<grouplist><group id=\"1\" comment=\"Gruppe\" visible=\"false\"/></grouplist></dynageo>");
		Files.writeString(f.toPath(), s);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GPoint b = d.one(GPoint.class);
		assertFalse(b.isVisible());
		d.popup(-8, -6, Controller.cmd_ShowAll);
		JDialog dlg = dialog();
		edt(() -> ProgramDriver.all(dlg.getContentPane(), javax.swing.JCheckBox.class).get(0).setSelected(true));
		press(dlg, Messages.getString("EditVisibilityDialog.okbtn_capt"));
		d.paint();
		assertTrue(b.isVisible());
	}

	@Test
	void stylesFromThePopupMenus() throws Exception {
		GPoint a = point(-3, 3);
		d.popup(-3, 3, Controller.cmd_EditPointStyle);
		// Menu entries are chosen as style command base plus offset. The test expects offset 34 to
		// give point shape 4.
		ProgramDriver.choose(Controller.cmd_SetNewPointStyle + 34);
		assertEquals(4, a.getShape());
		d.cmd(Controller.cmd_NCreate);
		d.click(-1, -1);
		d.click(1, -1);
		d.click(0, 1);
		// Clicking the first corner again closes the triangle; (0|-1) is the middle of its bottom
		// side, and (0|-0.5) lies inside it.
		d.click(-1, -1);
		GPolygon poly = d.one(GPolygon.class);
		GArea area = d.one(GArea.class);
		d.popup(0, -1, Controller.cmd_EditLineStyle);
		ProgramDriver.choose(Controller.cmd_SetNewLineStyle + 13);
		GeoObj side = d.drawing().getMousedObj(16, 0, -1, 0.1);
		assertTrue(side instanceof GSegment);
		assertEquals(1, styleOf(side, "pen_style"));
		d.paint();
		d.popup(0, -0.5, Controller.cmd_EditPattern);
		ProgramDriver.choose(Controller.cmd_SetNewFillStyle + 6);
		assertTrue(poly.isFilled());
		assertEquals(6, styleOf(area, "brush_style"));
	}

	/** Stilangabe attr, wie sie in der Datei steht */
	static int styleOf(GeoObj o, String attr) throws Exception {
		// Serialises the object into a fresh DOM document with createDomNode and reads attr from
		// its first attributes element.
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		return Integer.parseInt(((org.w3c.dom.Element) o.createDomNode(doc).getElementsByTagName("attributes").item(0))
				.getAttribute(attr));
	}

	@Test
	void objectsComeBackUnchangedFromTheirFileData() throws Exception {
		GPoint a = point(-3, 3);
		d.cmd(Controller.cmd_KCreate);
		d.click(-3, 3);
		d.click(-1, 3);
		d.cmd(Controller.cmd_NCreate);
		d.click(1, 1);
		d.click(3, 1);
		d.click(2, 3);
		d.click(1, 1);
		d.popup(-3, 3, Controller.cmd_EditPointStyle);
		ProgramDriver.choose(Controller.cmd_SetNewPointStyle + 35);
		File f = new File(tmp, "all.geo");
		saveAs(d, f);
		List<GeoObj> before = d.objects();
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		List<GeoObj> after = d.objects();
		assertEquals(before.size(), after.size());
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Objects are compared position by position, so loading must keep their order as well as
		// class, name, id, values 1 and 5 and parent count.
		for (int i = 0; i < before.size(); i++) {
			assertEquals(before.get(i).getClass(), after.get(i).getClass());
			assertEquals(before.get(i).getName(), after.get(i).getName());
			assertEquals(before.get(i).getId(), after.get(i).getId());
			assertEquals(before.get(i).getValue(1), after.get(i).getValue(1), 1e-9);
			assertEquals(before.get(i).getValue(5), after.get(i).getValue(5), 1e-9);
			assertEquals(before.get(i).getParentCount(), after.get(i).getParentCount());
		}
		GPoint b = (GPoint) d.drawing().getObjectById(a.getId());
		assertEquals(5, b.getShape());
		assertNull(d.drawing().getObjectByName("nothing"));
	}

	@Test
	void loadedDrawingIsComputedAndSavedAsItWasRead() throws Exception {
		GPoint a = point(1, 2);
		File f = new File(tmp, "terms.geo");
		saveAs(d, f);
		// Punkt aus Koordinatentermen (gibt es nur in Dateien), an falscher Stelle gespeichert; Fensterfarbe mit belegtem erstem Byte
		String s = Files.readString(f.toPath()).replace("<window color=\"$00ffffff\"", "<window color=\"$80c0ffff\"")
				.replace("</objects>", "<PointWDC id=\"20\" name=\"T\"><parents>" + a.getId() + "</parents><position x=\"9\" y=\"9\" x_term=\"x("
						+ a.getName() + ")*2\" y_term=\"sqrt(16)\"/></PointWDC></objects>");
		Files.writeString(f.toPath(), s);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GeoObj t = d.drawing().getObjectByName("T");
		// The loaded point is computed from its terms, not from its stored (9|9): x = 2·x(A) and y
		// = sqrt(16) = 4, with A as its one parent.
		assertEquals(2 * a.getValue(1), t.getValue(1), 1e-9);
		assertEquals(4, t.getValue(2), 1e-9);
		assertEquals(1, t.getParentCount());
		File g = new File(tmp, "again.geo");
		saveAs(d, g);
		// After saving again, the first byte of the window colour comes back as 00.
		assertTrue(Files.readString(g.toPath()).contains("<window color=\"$00c0ffff\""));
	}

	@Test
	void externalEntityOfADrawingFileIsNotRead() throws Exception {
		File secret = new File(tmp, "secret.txt");
		Files.writeString(secret.toPath(), "geheim");
		File f = new File(tmp, "entity.geo");
		// The DOCTYPE declares entity x as the contents of secret.txt, and the text box uses it.
		// The loaded text must be just "Text ", so the reference adds nothing.
		Files.writeString(f.toPath(), "<?xml version=\"1.0\"?><!DOCTYPE dynageo [<!ENTITY x SYSTEM \"" + secret.toURI()
				+ "\">]><dynageo><objects><TextBox id=\"1\" name=\"T\"><position x=\"0\" y=\"0\" width=\"4\" height=\"1\"/>"
				+ "<text>Text &x;</text></TextBox></objects></dynageo>");
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		assertEquals("Text ", d.one(GTextBox.class).getHtmlText());
	}

	@Test
	void blinkingInputIsFoundByTheMouseInTheDarkPhase() throws Exception {
		d.cmd(Controller.cmd_NCreate);
		d.click(-1, -1);
		d.click(1, -1);
		d.click(0, 1);
		// die gewaehlten Punkte blinken; auch in der dunklen Phase schliesst der Klick auf den ersten das Vieleck
		ProgramDriver.get(() -> {
			d.drawing().startBlinking();
			d.drawing().toggleBlinking();
			d.click(-1, -1);
			return null;
		});
		// Three points and a filled polygon show the click closed the triangle rather than adding
		// a fourth point.
		assertEquals(3, d.objects(GPoint.class).size());
		assertTrue(d.one(GPolygon.class).isFilled());
	}
}
