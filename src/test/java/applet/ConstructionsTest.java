/*
 * Drives the drawing program through its command constants and mouse clicks and drags on the
 * canvas, then checks the built objects through dist and getValue. Each test gets a freshly
 * started program from DrawingTest. It builds a construction with make, asserts where the
 * dependent objects lie, drags some of the defining points and asserts again that the dependants
 * followed. Commands that end in a modal dialog are driven by a deferred click or mode switch,
 * after which the dialog is fetched, typed into and confirmed. The last two tests save the
 * drawing, and one of them edits the saved XML text; both restart the program on that file.
 */
package applet;

import static applet.ProgramDriver.dialog;
import static applet.ProgramDriver.later;
import static applet.ProgramDriver.press;
import static applet.ProgramDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import canvas.CoordsCanvas;

import geoobj.GArea;
import geoobj.GBisector;
import geoobj.GCircle;
import geoobj.GConic;
import geoobj.GIntersectPoint;
import geoobj.GLine;
import geoobj.GLineWDD;
import geoobj.GMidPoint;
import geoobj.GParallelLine;
import geoobj.GPerpBisector;
import geoobj.GPerpendicular;
import geoobj.GPoint;
import geoobj.GPointLXL;
import geoobj.GPolygon;
import geoobj.GQuadIntersection;
import geoobj.GRay;
import geoobj.GSegment;
import geoobj.GTextBox;
import geoobj.GVector;
import geoobj.GeoObj;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** Konstruktionen der Kommandoknoepfe, ueber Controller und Zeichenflaeche bedient. */
class ConstructionsTest extends DrawingTest {

	/** Mausklicks landen auf ganzen Bildpunkten (1 px ~ 0.026) */
	static final double TOL = 0.06;


	/** der Punkt bei (x|y) */
	GPoint pt(double x, double y) {
		// Looks the object up at (x|y) within 0.1, with the same first argument as
		// ObjectModelTest.point, and casts it. The cast throws ClassCastException if the object
		// found there is not a GPoint.
		return (GPoint) d.drawing().getMousedObj(2, x, y, 0.1);
	}

	/** Klick, der einen modalen Dialog oeffnet */
	void clickLater(double x, double y) throws Exception {
		// The screen position is computed before the hand-off, so the deferred block only
		// dispatches events. The click goes through later because the dialog it opens is modal:
		// its handling waits until the dialog is closed, while the caller goes on to fetch the
		// dialog with dialog() and fill it in.
		CoordsCanvas c = d.canvas();
		int sx = c.userToScreenX(x), sy = c.userToScreenY(y);
		later(() -> {
			// Replays the sequence a real left click produces, all at one screen point with click
			// count 1: a move to the spot, a press carrying BUTTON1_DOWN_MASK, a release and a
			// click.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, sx, sy, 1, false, MouseEvent.NOBUTTON));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, sx, sy, 1, false,
					MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, sx, sy, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, sx, sy, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * Passes when dist from the object to (x|y) is within TOL of zero. The message names the
	 * object and the point, so a failure shows which check broke.
	 */
	static void assertOn(GeoObj o, double x, double y) {
		assertEquals(0, o.dist(x, y), TOL, o.getName() + " through (" + x + "|" + y + ")");
	}

	/**
	 * Values 1 and 2 are compared as the x and y coordinates, each within TOL.
	 */
	static void assertAt(GeoObj p, double x, double y) {
		assertEquals(x, p.getValue(1), TOL, p.getName() + ".x");
		assertEquals(y, p.getValue(2), TOL, p.getName() + ".y");
	}

	@Test
	void segmentRayLineVectorAndCircleFollowTheirPoints() throws Exception {
		// Segment from (-6|4) to (-3|4): value 3 is its length, 3. The point (-2|4) lies 1 beyond
		// its end, so its distance is 1 and not 0.
		make(Controller.cmd_SCreate, -6, 4, -3, 4);
		// The ray starts at (-6|2) and passes (-4|2), so it reaches (-2|2). The point (-7|2) lies
		// behind the start, at distance 1.
		make(Controller.cmd_Strahl, -6, 2, -4, 2);
		// Line through (-6|-1) and (-5|-2), that is y = -x - 7; both (-3|-4) and (-8|1) satisfy
		// it.
		make(Controller.cmd_GCreate, -6, -1, -5, -2);
		// Vector from (2|4) to (4|5), length sqrt(5); the point (5|6) is sqrt(2) from its tip,
		// since the vector ends there.
		make(Controller.cmd_Vector, 2, 4, 4, 5);
		// Kopie des Vektors, angesetzt in (2|2)
		make(Controller.cmd_Vector, 2, 2, 3, 4.5);
		// Circle about (3|-2) through (5|-2), radius 2, so (3|0) lies on it.
		make(Controller.cmd_KCreate, 3, -2, 5, -2);
		GSegment s = d.one(GSegment.class);
		GRay r = d.one(GRay.class);
		GLine g = d.one(GLine.class);
		List<GVector> v = d.objects(GVector.class);
		GCircle k = d.one(GCircle.class);
		assertEquals(Controller.cmd_Drag, d.brains().getModus());

		assertEquals(3, s.getValue(3), TOL);
		assertEquals(1, s.dist(-2, 4), TOL);
		assertOn(r, -2, 2);
		assertEquals(1, r.dist(-7, 2), TOL);
		assertOn(g, -3, -4);
		assertOn(g, -8, 1);
		assertEquals(2, v.size());
		assertEquals(Math.sqrt(5), v.get(0).getValue(3), TOL);
		assertEquals(Math.sqrt(2), v.get(0).dist(5, 6), TOL);
		assertOn(v.get(1), 4, 3);
		assertEquals(Math.sqrt(5), v.get(1).getValue(3), TOL);
		assertSame(v.get(0), v.get(1).getAncestorVector());
		assertEquals(2, k.getRadius(), TOL);
		assertOn(k, 3, 0);

		// Worked results. The segment end moves to (-7|4), giving length 4. The ray now runs from
		// (-6|1) in direction (2|1) and passes (-2|3). The line through (-6|-3) and (-5|-2) is y =
		// x + 3. The vector becomes (3|1) with length sqrt(10), and its copy from (2|2) ends at
		// (5|3). The circle centre moves to (3|-3), so its radius to (5|-2) is sqrt(5).
		d.drag(-6, 4, -7, 4, false);
		d.drag(-6, 2, -6, 1, false);
		d.drag(-6, -1, -6, -3, false);
		d.drag(2, 4, 1, 4, false);
		d.drag(3, -2, 3, -3, false);
		assertEquals(4, s.getValue(3), TOL);
		assertOn(r, -2, 3);
		assertOn(g, -4, -1);
		assertEquals(Math.sqrt(10), v.get(0).getValue(3), TOL);
		assertOn(v.get(1), 5, 3);
		assertEquals(Math.sqrt(5), k.getRadius(), TOL);
	}

	@Test
	void pointOnARayStopsAtItsStart() throws Exception {
		make(Controller.cmd_Strahl, -6, 2, -2, 2);
		make(Controller.cmd_PonLine, -4, 2);
		// Index 2 is the third point, because the ray's own two points come first.
		GPoint p = d.objects(GPoint.class).get(2);
		d.drag(-4, 2, -8, 2, false);
		assertAt(p, -6, 2);
	}

	@Test
	void polygonIsClosedOnItsFirstPointAndGetsAnArea() throws Exception {
		// im Uhrzeigersinn und zurueck zum ersten Punkt: Rechteck 4 x 2
		make(Controller.cmd_NCreate, 1, 1, 1, 3, 5, 3, 5, 1);
		// Four corners are clicked, but the polygon only exists once the first corner is clicked
		// again; until then the command stays active.
		assertTrue(d.objects(GPolygon.class).isEmpty());
		assertEquals(Controller.cmd_NCreate, d.brains().getModus());
		d.click(1, 1);
		GPolygon poly = d.one(GPolygon.class);
		// The 4 corners are the polygon's parents, and 4 side segments and a GArea are created
		// with it. The asserted 8 and 12 are the area and perimeter of the 4 by 2 rectangle. The
		// tolerance is doubled because the pixel errors of several corners add up.
		assertEquals(4, poly.getParentCount());
		assertEquals(4, d.objects(GSegment.class).size());
		assertEquals(4, d.objects(GPoint.class).size());
		assertTrue(poly.isFilled());
		d.one(GArea.class);
		assertEquals(8, poly.getValue(5), 2 * TOL);
		assertEquals(12, poly.getValue(3), 2 * TOL);
		assertEquals(Controller.cmd_Drag, d.brains().getModus());

		// Trapez (1|1) (1|3) (5|5) (5|1)
		d.drag(5, 3, 5, 5, false);
		// Trapezoid with parallel sides 2 and 4 at distance 4 has area (2+4)/2*4 = 12. Its
		// perimeter is 2+4+4 plus the slanted side sqrt(4²+2²) = sqrt(20), and that side's middle
		// is (3|4).
		assertEquals(12, poly.getValue(5), 2 * TOL);
		assertEquals(10 + Math.sqrt(20), poly.getValue(3), 2 * TOL);
		assertOn(poly, 3, 4);
	}

	@Test
	void midpointsAndBisectorsFollowTheirPoints() throws Exception {
		make(Controller.cmd_SCreate, -6, -4, -2, -4);
		// Clicking the segment gives the midpoint of its ends, (-4|-4); the next midpoint is taken
		// from two clicked points, (2|-4) and (4|-2), giving (3|-3).
		make(Controller.cmd_Mitte, -3, -4);
		make(Controller.cmd_Mitte, 2, -4, 4, -2);
		// The perpendicular bisector of (2|-4) and (4|-2) runs through (3|-3) in direction (1|-1),
		// so it contains (2|-2) and (4|-4).
		make(Controller.cmd_MSenkr, 2, -4, 4, -2);
		// rechter Winkel bei (-5|2)
		make(Controller.cmd_WHalb, -2, 2, -5, 2, -5, 5);
		List<GMidPoint> m = d.objects(GMidPoint.class);
		GPerpBisector mb = d.one(GPerpBisector.class);
		GBisector wh = d.one(GBisector.class);
		assertEquals(2, m.size());
		assertAt(m.get(0), -4, -4);
		assertAt(m.get(1), 3, -3);
		assertOn(mb, 2, -2);
		assertOn(mb, 4, -4);
		assertOn(wh, -3, 4);
		// The bisector of the right angle at (-5|2) is y = x + 7. The point (-4|1) gives |-4 - 1 +
		// 7|/sqrt(2) = sqrt(2).
		assertEquals(Math.sqrt(2), wh.dist(-4, 1), TOL);

		// After the drags the segment ends at (-2|-2), with middle (-4|-3). The second pair
		// becomes (2|-4) and (4|0), with middle (3|-2) and bisector direction (2|-1). The angle
		// now opens towards (1|0) and (0|-1), so its bisector has direction (1|-1) and, as a whole
		// line, also passes (-6|3).
		d.drag(-2, -4, -2, -2, false);
		d.drag(4, -2, 4, 0, false);
		d.drag(-5, 5, -5, -1, false);
		assertAt(m.get(0), -4, -3);
		assertAt(m.get(1), 3, -2);
		assertOn(mb, 1, -1);
		assertOn(mb, 5, -3);
		assertOn(wh, -3, 0);
		assertOn(wh, -6, 3);
	}

	@Test
	void parallelAndPerpendicularThroughAPointToALineAndToACircle() throws Exception {
		make(Controller.cmd_GCreate, -6, -3, -2, -1);
		// The through-point is clicked first, then the line at (-4|-2), which lies on it (y =
		// x/2). The parallel through (2|3) passes (4|4), and the perpendicular with direction
		// (-1|2) passes (1|5).
		make(Controller.cmd_Parall, 2, 3, -4, -2);
		make(Controller.cmd_Lot, 2, 3, -4, -2);
		make(Controller.cmd_KCreate, 3, -3, 5, -3);
		// Both clicks lie on the circle about (3|-3) with radius 2: (3|-1) at the top, (1|-3) at
		// the left.
		make(Controller.cmd_Parall, 3, -1, 1, -3);
		make(Controller.cmd_Lot, 3, -1, 1, -3);
		List<GParallelLine> par = d.objects(GParallelLine.class);
		List<GPerpendicular> lot = d.objects(GPerpendicular.class);
		assertEquals(2, par.size());
		assertEquals(2, lot.size());
		assertOn(par.get(0), 4, 4);
		assertOn(lot.get(0), 1, 5);
		// am Kreis: Tangente und Normale (durch den Mittelpunkt) im Punkt (3|-1)
		assertOn(par.get(1), 6, -1);
		assertOn(lot.get(1), 3, -5);

		// The line now runs through (-6|-3) and (-2|1), direction (1|1). The parallel through
		// (2|3) gives (3|4), and the perpendicular gives (3|2).
		d.drag(-2, -1, -2, 1, false);
		d.drag(3, -3, 4, -2, false);
		assertOn(par.get(0), 3, 4);
		assertOn(lot.get(0), 3, 2);
		// Radius zum Punkt (3|-1) zeigt nun nach (-1|1)
		assertOn(par.get(1), 4, 0);
		assertOn(lot.get(1), 5, -3);
	}

	/** Gerade durch (-4|-3) unter 45 Grad zur Richtung nach (-1|-3) */
	GLineWDD lineAt45Degrees() throws Exception {
		// The first point is clicked normally. The second click opens the term dialog, so it goes
		// through clickLater, and 45 is typed into the dialog's first text field.
		d.cmd(Controller.cmd_GRichtTerm);
		d.click(-4, -3);
		clickLater(-1, -3);
		JDialog dlg = dialog();
		type(dlg, 0, "45");
		press(dlg, Messages.getString("EditTermDialog.okbtn_capt"));
		return d.one(GLineWDD.class);
	}

	/** Kommentar mit dem Text s ueber den Dialog */
	GTextBox comment(String s) throws Exception {
		// Switching to comment mode opens the text dialog at once, without a click, so the mode
		// change itself is deferred.
		later(() -> d.brains().setModus(Controller.cmd_Comment));
		JDialog dlg = dialog();
		type(dlg, 0, s);
		press(dlg, Messages.getString("EditTextBoxDialog.okbtn_capt"));
		return d.one(GTextBox.class);
	}

	@Test
	void lineAtAnAngleTypedInTheDialog() throws Exception {
		GLineWDD g = lineAt45Degrees();
		// Horizontal reference direction plus 45 degrees gives y = x + 1 through (-4|-3). The
		// point (-3|-4) lies |(-3)-(-4)+1|/sqrt(2) = sqrt(2) from it.
		assertOn(g, -2, -1);
		assertEquals(Math.sqrt(2), g.dist(-3, -4), TOL);
		// The reference now points straight up from (-4|-3). Adding 45 degrees gives direction
		// (-1|1), which passes (-5|-2).
		d.drag(-1, -3, -4, -1, false);
		assertOn(g, -5, -2);
	}

	@Test
	void intersectionsOfLinesCirclesAndConics() throws Exception {
		// y = 3 und y = x + 6 schneiden sich in (-3|3)
		make(Controller.cmd_GCreate, -6, 3, -2, 3);
		make(Controller.cmd_GCreate, -5, 1, -4, 2);
		// One click on each line: (-5.5|3) lies on y = 3 and (-4.5|1.5) on y = x + 6.
		make(Controller.cmd_Schnitt, -5.5, 3, -4.5, 1.5);
		GPointLXL s = d.one(GPointLXL.class);
		assertAt(s, -3, 3);
		// Kreis um (3|3) mit Radius 2 und y = 2
		make(Controller.cmd_KCreate, 3, 3, 5, 3);
		make(Controller.cmd_GCreate, 1, 2, 6, 2);
		// zuerst den Kreis, dann die Gerade
		make(Controller.cmd_Schnitt, 3, 5, 5.5, 2);
		// Ellipse x^2/4 + y^2 = 1 und Kreis um (0|0) durch (1.5|0)
		make(Controller.cmd_Conic, 2, 0, 0, 1, -2, 0, 0, -1, Math.sqrt(2), Math.sqrt(0.5));
		// Worked numbers: from x²+y² = 2.25 and x²/4+y² = 1 follows 3x²/4 = 1.25, so x² = 5/3 and
		// y² = 7/12. These are qx and qy below.
		make(Controller.cmd_KCreate, 0, 0, 1.5, 0);
		d.paint();
		// The clicks pick the ellipse at (1.8|-sqrt(0.19)), since 3.24/4+0.19 = 1, and the circle
		// at (0|-1.5).
		make(Controller.cmd_Schnitt, 1.8, -Math.sqrt(0.19), 0, -1.5);
		d.one(GQuadIntersection.class);
		List<GIntersectPoint> ip = d.objects(GIntersectPoint.class);
		// Two points come from circle and line, four from ellipse and circle; the sublists rely on
		// that creation order.
		assertEquals(6, ip.size());
		assertPoints(ip.subList(0, 2), 3 - Math.sqrt(3), 2, 3 + Math.sqrt(3), 2);
		double qx = Math.sqrt(5.0 / 3), qy = Math.sqrt(7.0 / 12);
		assertPoints(ip.subList(2, 6), qx, qy, -qx, qy, -qx, -qy, qx, -qy);

		// The moved line through (-5|0) and (-4|2) is y = 2x + 10, meeting y = 3 at x = -3.5.
		// Radius 3 meets y = 2 at 3 ± sqrt(9-1).
		d.drag(-5, 1, -5, 0, false);
		d.drag(5, 3, 6, 3, false);
		d.drag(1.5, 0, 0, 1.8, false);
		assertAt(s, -3.5, 3);
		assertPoints(ip.subList(0, 2), 3 - Math.sqrt(8), 2, 3 + Math.sqrt(8), 2);
		// Radius 1.8: wieder vier Schnittpunkte, je einer in jedem Quadranten, auf beiden Kurven
		assertOnBoth(ip.subList(2, 6), d.one(GConic.class), d.objects(GCircle.class).get(1));
		// Radius 2.5: der Kreis umschliesst die Ellipse
		d.drag(0, 1.8, 0, 2.5, false);
		for (GIntersectPoint p : ip.subList(2, 6)) assertFalse(p.isValid());
	}

	@Test
	void tangentMeetsItsCircleInTheOrigin() throws Exception {
		// Kreis um (2|1) durch den Ursprung, dort die Tangente; sie beruehrt den Kreis in (0|0)
		make(Controller.cmd_KCreate, 2, 1, 0, 0);
		// Parallel through the origin to the circle, that is the tangent there, perpendicular to
		// the radius direction (2|1).
		make(Controller.cmd_Parall, 0, 0, 2 + Math.sqrt(5), 1);
		// Picks the circle at its lowest point and the tangent at (-1|2), which lies on it because
		// (-1|2) is perpendicular to (2|1).
		make(Controller.cmd_Schnitt, 2, 1 - Math.sqrt(5), -1, 2);
		assertPoints(d.objects(GIntersectPoint.class), 0, 0);
	}

	/** die Punkte liegen (in beliebiger Reihenfolge) an den Stellen xy, jede Stelle genau einmal */
	static void assertPoints(List<GIntersectPoint> pts, double... xy) {
		// Each location given by a pair in xy needs exactly one valid point within TOL, whatever
		// the list order. Two points on one spot fail with hits = 2.
		for (int i = 0; i < xy.length; i += 2) {
			int hits = 0;
			for (GIntersectPoint p : pts)
				if (p.isValid() && Math.hypot(p.getValue(1) - xy[i], p.getValue(2) - xy[i + 1]) < TOL) hits++;
			assertEquals(1, hits, "intersection at (" + xy[i] + "|" + xy[i + 1] + ")");
		}
	}

	/** je ein gueltiger Punkt in jedem Quadranten, jeder auf beiden Kurven */
	static void assertOnBoth(List<GIntersectPoint> pts, GeoObj a, GeoObj b) {
		// a is checked within TOL and b within 1e-6. Each point sets one bit, numbered x>0 ? 1 : 0
		// plus y>0 ? 2 : 0, so (qx|qy) sets bit 3 (value 8) and (-qx|-qy) sets bit 0. All four
		// quadrants give 1+2+4+8 = 15; a point with a zero coordinate counts on the non-positive
		// side.
		int quadrants = 0;
		for (GIntersectPoint p : pts) {
			assertTrue(p.isValid());
			assertOn(a, p.getValue(1), p.getValue(2));
			assertEquals(0, b.dist(p.getValue(1), p.getValue(2)), 1e-6);
			quadrants |= 1 << ((p.getValue(1) > 0 ? 1 : 0) + (p.getValue(2) > 0 ? 2 : 0));
		}
		assertEquals(15, quadrants);
	}

	@Test
	void pointOnLineIsReleasedAndBoundAgain() throws Exception {
		make(Controller.cmd_GCreate, -4, -3, 4, -2);
		GLine g = d.one(GLine.class);
		// The line through (-4|-3) and (4|-2) has slope 1/8, so at x = -2 it is at y = -2.75, and
		// at x = 0 it is at y = -2.5.
		make(Controller.cmd_PonLine, -2, -2.75);
		GPoint p = d.objects(GPoint.class).get(2);
		assertTrue(p.isLineBound());
		assertOn(g, p.getValue(1), p.getValue(2));

		// Releasing drops the binding and all parents, so the point can afterwards be dragged off
		// the line to (-2|2).
		d.popup(p.getValue(1), p.getValue(2), Controller.cmd_ReleaseP);
		assertFalse(p.isLineBound());
		assertEquals(0, p.getParentCount());
		d.drag(p.getValue(1), p.getValue(2), -2, 2, false);
		assertAt(p, -2, 2);

		// The bind command takes the line from the next click and puts the point back onto it,
		// with the line as parent 0.
		d.popup(-2, 2, Controller.cmd_BindP2L);
		d.click(0, -2.5);
		assertTrue(p.isLineBound());
		assertSame(g, p.getParent(0));
		assertOn(g, p.getValue(1), p.getValue(2));
		d.drag(p.getValue(1), p.getValue(2), 3, 2, false);
		assertOn(g, p.getValue(1), p.getValue(2));
		assertTrue(p.getValue(1) > 2, "moved along the line");
	}

	@Test
	void commentBoxKeepsItsLinesIsMovedAsAWholeAndEdited() throws Exception {
		GTextBox tb = comment("Erste Zeile\nZweite Zeile");
		// The typed newline comes back as <br>. Line breaks in the returned text are dropped
		// before the comparison.
		assertEquals("Erste Zeile<br>Zweite Zeile", tb.getHtmlText().replace("\n", ""));
		assertEquals(Controller.cmd_Drag, d.brains().getModus());

		double x0 = tb.getx(0), y0 = tb.gety(0);
		// Grabbed 0.2 right and 0.2 below the box's reference corner and moved by (2|-1); the
		// corner moves by the same amount.
		d.drag(x0 + 0.2, y0 - 0.2, x0 + 2.2, y0 - 1.2, false);
		assertEquals(x0 + 2, tb.getx(0), TOL);
		assertEquals(y0 - 1, tb.gety(0), TOL);

		d.popup(x0 + 2.2, y0 - 1.2, Controller.cmd_Comment);
		JDialog dlg = dialog();
		type(dlg, 0, "Neu");
		press(dlg, Messages.getString("EditTextBoxDialog.okbtn_capt"));
		assertEquals("Neu", tb.getHtmlText());
	}

	@Test
	void constructionsComeBackFromTheFileAndStillFollow() throws Exception {
		make(Controller.cmd_KCreate, 3, 3, 5, 3);
		make(Controller.cmd_GCreate, 1, 2, 6, 2);
		make(Controller.cmd_Schnitt, 5.5, 2, 3, 5);
		lineAt45Degrees();
		GTextBox tb = comment("A\nB");
		File f = new File(tmp, "constructions.geo");
		ObjectModelTest.saveAs(d, f);
		d.close();
		// The program is restarted on the saved file; tb belongs to the closed program and is
		// compared by value with the loaded box.
		d = ProgramDriver.start("file=" + f.getPath());

		List<GIntersectPoint> ip = d.objects(GIntersectPoint.class);
		assertPoints(ip, 3 - Math.sqrt(3), 2, 3 + Math.sqrt(3), 2);
		GTextBox tb2 = d.one(GTextBox.class);
		assertEquals(tb.getHtmlText(), tb2.getHtmlText());
		assertEquals(tb.getx(0), tb2.getx(0), 1e-9);
		assertEquals(tb.gety(0), tb2.gety(0), 1e-9);
		GLineWDD g = d.one(GLineWDD.class);
		assertOn(g, -2, -1);

		// The same drags as in the unsaved tests must work on the loaded objects: radius 3 gives 3
		// ± sqrt(8) on y = 2.
		d.drag(5, 3, 6, 3, false);
		d.drag(-1, -3, -4, -1, false);
		assertPoints(ip, 3 - Math.sqrt(8), 2, 3 + Math.sqrt(8), 2);
		assertOn(g, -5, -2);
	}

	@Test
	void stickFromAFileKeepsItsLength() throws Exception {
		make(Controller.cmd_SCreate, 1, 1, 4, 1);
		GPoint a = pt(1, 1), b = pt(4, 1);
		File f = new File(tmp, "stick.geo");
		ObjectModelTest.saveAs(d, f);
		// Staebe gibt es nur in Dateien: die Strecke wird ein Stab der Laenge 3, b haengt an a
		String s = java.nio.file.Files.readString(f.toPath()).replace("<Segment ", "<Stick length=\"3\" ")
				.replace("</Segment>", "</Stick>").replaceFirst("(<Point [^>]*id=\"" + b.getId() + "\"[^>]*>)",
						"$1<parents>" + a.getId() + "</parents>");
		java.nio.file.Files.writeString(f.toPath(), s);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		d.drag(1, 1, 1, -2, false);
		// Looked up by id, because the restarted program holds new objects.
		GPoint b2 = (GPoint) d.drawing().getObjectById(b.getId());
		// With a dragged to (1|-2), b must stay 3 from it, and its y drops below 0.5, away from
		// its start at y = 1.
		assertEquals(3, Math.hypot(b2.getValue(1) - 1, b2.getValue(2) + 2), TOL);
		assertTrue(b2.getValue(2) < 0.5, "b follows a");
	}
}
