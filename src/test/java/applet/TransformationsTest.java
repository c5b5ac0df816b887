/*
 * Tests the drawing program's mapping commands and its conics from foci by driving the program
 * through commands, clicks, drags and dialogs on the drawing held in d. Each mapping test first
 * builds the same originals: a point, a segment, a circle and a filled triangle. It then maps each
 * of them by clicking it and the mapping data, and compares every image point with a hand-written
 * formula. It checks again after the originals are dragged, so the images must follow their
 * parents. Further tests cover inversion, arc orientation, ellipse, hyperbola, parabola and a
 * regular polygon loaded from an edited file.
 */
package applet;

import static applet.ProgramDriver.dialog;
import static applet.ProgramDriver.edt;
import static applet.ProgramDriver.later;
import static applet.ProgramDriver.press;
import static applet.ProgramDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import branotec.Vector3;

import geoobj.GArc;
import geoobj.GArea;
import geoobj.GBisector;
import geoobj.GCircle;
import geoobj.GConic;
import geoobj.GEllipseF;
import geoobj.GHyperbelF;
import geoobj.GInversion;
import geoobj.GLine;
import geoobj.GLineObj;
import geoobj.GMappedCircle;
import geoobj.GMappedPoint;
import geoobj.GMappedRegPoly;
import geoobj.GMapping;
import geoobj.GNumber;
import geoobj.GParabelF;
import geoobj.GPoint;
import geoobj.GPolygon;
import geoobj.GSegment;
import geoobj.GSimiliarity;
import geoobj.GVector;
import geoobj.GVertex;
import geoobj.GeoObj;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** Abbildungen (Kommandos 47..58) und Kegelschnitte aus Brennpunkten (222, 225, 228). */
class TransformationsTest extends DrawingTest {

	/**
	 * Allowed deviation of coordinates and distances; the values checked come from clicks on whole
	 * or half units, so 0.05 separates a hit from a miss.
	 */
	static final double TOL = 0.05;


	/** Urbilder: Punkt P, Strecke AB, Kreis um M durch X, gefuelltes Dreieck T1 T2 T3 */
	GPoint p, a, b, m, x, t1, t2, t3;
	/**
	 * The circle and polygon created by originals; checkImages compares their images against them.
	 */
	GCircle k;
	GPolygon poly;

	/**
	 * Looks up the point that lies within 0.1 of the clicked spot, so it must be called only where
	 * a point was just created or dragged to.
	 */
	GPoint at(double px, double py) {
		return (GPoint) d.drawing().getMousedObj(2, px, py, 0.1);
	}

	/**
	 * Returns the new point by hit-testing its own spot, so the spot must be free of other points.
	 */
	GPoint point(double px, double py) throws Exception {
		d.cmd(Controller.cmd_PCreate);
		d.click(px, py);
		return at(px, py);
	}

	/**
	 * Circle about M(5|2) through X(6|2) has radius 1; triangle T1(2|3), T2(4|3), T3(3|5) is
	 * closed by clicking T1 again, which makes it filled.
	 */
	void originals() throws Exception {
		p = point(3, 1);
		d.cmd(Controller.cmd_SCreate);
		d.click(2, -2);
		d.click(4, -2);
		a = at(2, -2);
		b = at(4, -2);
		d.cmd(Controller.cmd_KCreate);
		d.click(5, 2);
		d.click(6, 2);
		m = at(5, 2);
		x = at(6, 2);
		k = d.one(GCircle.class);
		d.cmd(Controller.cmd_NCreate);
		d.click(2, 3);
		d.click(4, 3);
		d.click(3, 5);
		d.click(2, 3);
		t1 = at(2, 3);
		t2 = at(4, 3);
		t3 = at(3, 5);
		poly = d.one(GPolygon.class);
		assertTrue(poly.isFilled());
	}

	/** bildet P, AB, den Kreis und das Dreieck mit cmd ab; defs sind die Klicks auf die Abbildungsdaten */
	void mapAll(int cmd, double[]... defs) throws Exception {
		// Spots hit P, the midpoint of AB, the lowest point (5|1) of the circle and the inside of
		// the triangle, so each command maps one whole original.
		double[][] spots = {{3, 1}, {3, -2}, {5, 1}, {3, 3.6}};
		for (double[] s : spots) {
			d.cmd(cmd);
			d.click(s[0], s[1]);
			for (double[] q : defs) d.click(q[0], q[1]);
		}
	}

	/**
	 * Finds the mapped point whose parents are the original o and the mapping map; null if none,
	 * which checkImages reports per point.
	 */
	GMappedPoint imageOf(GeoObj o, GMapping map) {
		for (GMappedPoint q : d.objects(GMappedPoint.class))
			if (q.getParent(0) == o && q.getParent(1) == map) return q;
		return null;
	}

	/** Objekt der Klasse kind mit den Eltern o1 und o2 (in beliebiger Reihenfolge, evtl. mit weiteren) */
	<T extends GeoObj> T joining(Class<T> kind, GeoObj o1, GeoObj o2) {
		for (T o : d.objects(kind)) {
			boolean h1 = false, h2 = false;
			for (int i = 0; i < o.getParentCount(); i++) {
				h1 |= o.getParent(i) == o1;
				h2 |= o.getParent(i) == o2;
			}
			if (h1 && h2) return o;
		}
		return null;
	}

	/**
	 * Values 1 and 2 of an object are read as its x and y coordinates.
	 */
	static void assertAt(double[] exp, GeoObj o) {
		assertTrue(o.isValid(), o.getName());
		assertEquals(exp[0], o.getValue(1), TOL, o.getName() + " x");
		assertEquals(exp[1], o.getValue(2), TOL, o.getName() + " y");
	}

	static double[] xy(GeoObj o) {
		return new double[] {o.getValue(1), o.getValue(2)};
	}

	/** prueft die Bilder unter map gegen die von Hand bestimmte Abbildung f und die Spuren der Art trace */
	void checkImages(GMapping map, UnaryOperator<double[]> f, Class<? extends GLineObj> trace) {
		// For each of the eight points, the image must sit at f of the original, joined by a
		// visible trace of the given kind. The circle image must have centre f(M) and radius
		// |f(X)-f(M)|. The image polygon must use the images of T1, T2, T3 in order and stay
		// filled, giving two areas in all.
		GPoint[] pts = {p, a, b, m, x, t1, t2, t3};
		GMappedPoint[] img = new GMappedPoint[pts.length];
		for (int i = 0; i < pts.length; i++) {
			img[i] = imageOf(pts[i], map);
			assertNotNull(img[i], pts[i].getName());
			assertAt(f.apply(xy(pts[i])), img[i]);
			GLineObj t = joining(trace, pts[i], img[i]);
			assertNotNull(t, "trace of " + pts[i].getName());
			assertTrue(t.isVisible());
		}
		assertNotNull(joining(GSegment.class, img[1], img[2]), "image of AB");
		GMappedCircle mc = d.one(GMappedCircle.class);
		assertEquals(k, mc.getParent(0));
		Vector3 c = mc.getCoordData();
		assertAt(f.apply(xy(m)), mc);
		double[] fx = f.apply(xy(x)), fm = f.apply(xy(m));
		assertEquals(Math.hypot(fx[0] - fm[0], fx[1] - fm[1]), c.z, TOL);
		GPolygon ip = null;
		// The only polygon other than the original is taken as the image.
		for (GPolygon q : d.objects(GPolygon.class)) if (q != poly) ip = q;
		assertNotNull(ip, "image polygon");
		assertEquals(List.of(img[5], img[6], img[7]), List.of(ip.getParent(0), ip.getParent(1), ip.getParent(2)));
		assertTrue(ip.isFilled());
		assertEquals(2, d.objects(GArea.class).size());
	}

	/** zieht P, A, M und T2 an neue Orte */
	void dragOriginals() throws Exception {
		// Each drag moves one point by half a unit or a unit; B, X, T1 and T3 stay, so unmoved and
		// moved parents are both covered.
		d.drag(3, 1, 3.5, 1.5, false);
		d.drag(2, -2, 2, -3, false);
		d.drag(5, 2, 5.5, 2.5, false);
		d.drag(4, 3, 4.5, 3.5, false);
		assertEquals(3.5, p.getValue(1), TOL);
		assertEquals(4.5, t2.getValue(1), TOL);
	}

	/**
	 * The type number of the single similarity map is checked first; the images are then checked
	 * before and after the drag with the same f.
	 */
	void checkMapping(int type, UnaryOperator<double[]> f, Class<? extends GLineObj> trace) throws Exception {
		GMapping map = d.one(GSimiliarity.class);
		assertEquals(type, map.getMapType());
		checkImages(map, f, trace);
		dragOriginals();
		checkImages(map, f, trace);
	}

	@Test
	void reflectionInALine() throws Exception {
		originals();
		d.cmd(Controller.cmd_GCreate);
		d.click(1, -5);
		d.click(1, 5);
		mapAll(Controller.cmd_MirrorAxisObj, new double[] {1, -3});
		// Axis x=1 from the clicks (1|-5),(1|5), so x becomes 2-x: P(3|1) maps to (-1|1).
		checkMapping(1, q -> new double[] {2 - q[0], q[1]}, GSegment.class);
		assertTrue(d.one(GSimiliarity.class).isReversing());
	}

	@Test
	void angleBisectorAndLineAtAnAngleAreReflectedAsLines() throws Exception {
		// Achse: die x-Achse
		make(Controller.cmd_GCreate, -8, 0, -5, 0);
		// Winkelhalbierende y = x und Gerade unter 30 Grad zur Richtung nach (1|0), beide durch (0|0)
		make(Controller.cmd_WHalb, 2, 0, 0, 0, 0, 2);
		// Returns only when the direction dialog for 30 degrees on the ray from (0|0) towards
		// (1|0) was filled and closed.
		assertTrue(enter(termDialog(Controller.cmd_GRichtTerm, new double[] {0, 0}, new double[] {1, 0}), "30"));
		double t = Math.tan(Math.toRadians(30));
		// Clicks hit the bisector at (3|3) and the axis at (-6.5|0); the next one hits the 30
		// degree line at (6|6t).
		make(Controller.cmd_MirrorAxisObj, 3, 3, -6.5, 0);
		make(Controller.cmd_MirrorAxisObj, 6, 6 * t, -6.5, 0);
		List<GBisector> wh = d.objects(GBisector.class);
		assertEquals(2, wh.size());
		// Reflected in y=0, the bisector y=x becomes y=-x, through (3|-3) and (-3|3).
		assertEquals(0, wh.get(1).dist(3, -3), TOL);
		assertEquals(0, wh.get(1).dist(-3, 3), TOL);
		// The second line in the list is taken as the image of the 30 degree line, y=-tx.
		GLine g = d.objects(GLine.class).get(1);
		assertEquals(0, g.dist(6, -6 * t), TOL);
		assertEquals(0, g.dist(-6, 6 * t), TOL);
	}

	@Test
	void reflectionInAPoint() throws Exception {
		originals();
		mapAll(Controller.cmd_MirrorCentreObj, new double[] {1, 0});
		// Centre (1|0) gives (x|y) to (2-x|-y): P(3|1) maps to (-1|-1).
		checkMapping(2, q -> new double[] {2 - q[0], -q[1]}, GSegment.class);
		assertFalse(d.one(GSimiliarity.class).isReversing());
	}

	@Test
	void translationByAVector() throws Exception {
		originals();
		d.cmd(Controller.cmd_Vector);
		d.click(-2, -5);
		d.click(-8, -5);
		mapAll(Controller.cmd_MoveObj, new double[] {-5, -5});
		// Vector from (-2|-5) to (-8|-5) is (-6|0); the click at (-5|-5) lies on it, and the
		// traces are vectors.
		checkMapping(3, q -> new double[] {q[0] - 6, q[1]}, GVector.class);
	}

	/** Zahl (Kommando 78) mit dem Wert v, eingestellt im Bereichsdialog; liefert einen Klickpunkt auf ihr */
	double[] number(String v) throws Exception {
		// The number is placed at (8|-7); the latest GNumber is taken as the new one.
		d.cmd(Controller.cmd_NumberObj);
		d.click(8, -7);
		List<GNumber> l = d.objects(GNumber.class);
		GNumber n = l.get(l.size() - 1);
		// A paint is needed before getx/gety give the screen position used for the popup spot.
		d.paint();
		double[] spot = {n.getx(0) + 1, n.gety(0) - 0.2};
		d.popup(spot[0], spot[1], Controller.cmd_EditRange);
		JDialog dlg = dialog();
		// 360 goes into field 2 before v goes into field 1; the assert then demands the number
		// holds exactly v.
		type(dlg, 2, "360");
		type(dlg, 1, v);
		press(dlg, Messages.getString("EditNumberDialog.okbtn_capt"));
		assertEquals(Double.parseDouble(v), n.getValue(0), 1e-9);
		return spot;
	}

	@Test
	void rotationByANumberInDegrees() throws Exception {
		originals();
		double[] w = number("90");
		mapAll(Controller.cmd_RotateObj, new double[] {-1, 0}, w);
		// Centre (-1|0), 90 degrees: relative (4|1) of P(3|1) becomes (-1|4), so P maps to (-2|4);
		// traces are arcs.
		checkMapping(4, q -> new double[] {-1 - q[1], q[0] + 1}, GArc.class);
	}

	@Test
	void centralStretchByANumber() throws Exception {
		originals();
		double[] f = number("0.5");
		mapAll(Controller.cmd_StretchObj, new double[] {-6, -4}, f);
		// Centre (-6|-4), factor 0.5: -6+(x+6)/2 = (x-6)/2, so P(3|1) maps to (-1.5|-1.5).
		checkMapping(7, q -> new double[] {(q[0] - 6) / 2, (q[1] - 4) / 2}, GSegment.class);
	}

	/** Bild von (px|py) bei Spiegelung am Kreis um (1|0) mit Radius 2 */
	static double[] inv(double px, double py) {
		// Example: (3|2) gives dx=2, dy=2, q=0.5 and image (2|1), as checked after dragging P.
		double dx = px - 1, dy = py, q = 4 / (dx * dx + dy * dy);
		return new double[] {1 + q * dx, q * dy};
	}

	static void assertOnCircle(double[] q, GCircle c) {
		Vector3 v = c.getCoordData();
		// The distance from q to the centre x,y must equal the radius z.
		assertEquals(v.z, Math.hypot(q[0] - v.x, q[1] - v.y), TOL);
	}

	@Test
	void inversionMapsPointsThenCirclesAndLinesByMapAgainButNoPolygon() throws Exception {
		originals();
		d.cmd(Controller.cmd_KCreate);
		d.click(1, 0);
		d.click(3, 0);
		// Clicks P(3|1) first, then the inversion circle about (1|0) through (3|0) at (1|2).
		d.cmd(Controller.cmd_MirrorCircleObj);
		d.click(3, 1);
		d.click(1, 2);
		GInversion inv = d.one(GInversion.class);
		assertTrue(inv.isReversing());
		GMappedPoint pi = imageOf(p, inv);
		// P(3|1): Abstand^2 5, Faktor 4/5
		assertAt(new double[] {2.6, 0.8}, pi);
		assertTrue(joining(GSegment.class, p, pi).isVisible());

		// MapObj reuses the last mapping: the circle is clicked at (5|1), the line through AB at
		// (3|-2).
		d.cmd(Controller.cmd_MapObj);
		d.click(5, 1);
		d.cmd(Controller.cmd_MapObj);
		d.click(3, -2);
		List<GMappedCircle> mc = d.objects(GMappedCircle.class);
		assertEquals(2, mc.size());
		GMappedCircle ki = mc.get(0), gi = mc.get(1);
		assertEquals(k, ki.getParent(0));
		// Bild des Kreises um (5|2) mit Radius 1 geht durch die Bilder seiner Punkte
		assertOnCircle(inv(4, 2), ki);
		assertOnCircle(inv(6, 2), ki);
		assertOnCircle(inv(5, 3), ki);
		// Bild der Geraden y=-2: Kreis durch (1|0) und (1|-2)
		assertAt(new double[] {1, -1}, gi);
		assertEquals(1, gi.getRadius(), TOL);

		// Mitte nach (5|3): Kreis durch (6|2), (4|4) und (4|2)
		d.drag(5, 2, 5, 3, false);
		assertOnCircle(inv(6, 2), ki);
		assertOnCircle(inv(4, 4), ki);
		assertOnCircle(inv(4, 2), ki);
		d.drag(3, 1, 3, 2, false);
		assertAt(new double[] {2, 1}, pi);
		// Mapping again and dragging create no second inversion.
		assertEquals(1, d.objects(GInversion.class).size());

		// ein Vieleck hat unter der Kreisspiegelung kein Bild: Meldung, nichts Neues
		int n = d.objects().size();
		d.cmd(Controller.cmd_MapObj);
		// The click is queued with later so that dialog() can pick up the message box it raises.
		later(() -> {
			try {
				d.click(3, 3.6);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JDialog err = dialog();
		edt(err::dispose);
		// Closing the message must leave the object count unchanged.
		assertEquals(n, d.objects().size());
	}

	@Test
	void arcKeepsOrientationUnderRotationAndReversesUnderReflection() throws Exception {
		GPoint q = point(3, 1);
		// ohne vorige Abbildung tut Kommando 58 nichts
		d.cmd(Controller.cmd_MapObj);
		d.click(3, 1);
		assertTrue(d.objects(GMappedPoint.class).isEmpty());

		// rechter Winkel an (-5|-5) von (-3|-5) nach (-5|-3)
		d.cmd(Controller.cmd_MeasureAngle);
		d.click(-3, -5);
		d.click(-5, -5);
		d.click(-5, -3);
		GeoObj w = d.one(geoobj.GAngle.class);
		assertEquals(Math.PI / 2, w.getValue(0), 1e-2);
		// Clicks the point twice as far from the vertex (-5|-5) as the angle's own position, so it
		// lands on the angle object and not the vertex.
		double wx = -5 + 2 * (w.getValue(1) + 5), wy = -5 + 2 * (w.getValue(2) + 5);
		d.cmd(Controller.cmd_RotateObj);
		d.click(3, 1);
		d.click(1, 1);
		d.click(wx, wy);
		GMapping rot = d.one(GSimiliarity.class);
		assertAt(new double[] {1, 3}, imageOf(q, rot));
		// Spur: Viertelbogen um (1|1) von (3|1) nach (1|3)
		GArc arc = d.one(GArc.class);
		// h = 1+sqrt(2): (h|h) is the arc point at 45 degrees on the circle of radius 2 about
		// (1|1); (2-h|2-h) on the other side must be off the arc.
		double h = 1 + Math.sqrt(2);
		assertEquals(0, arc.dist(h, h), TOL);
		assertTrue(arc.dist(2 - h, 2 - h) > 1);

		// noch einmal drehen (ohne Spuren): Bogen von (1|3) nach (-1|1) gegen den Uhrzeigersinn
		d.cmd(Controller.cmd_MapObj);
		// Clicking the arc at (h|h) rotates it again; the image runs from (1|3) to (-1|1) with
		// middle (2-h|h) at 135 degrees.
		d.click(h, h);
		List<GArc> arcs = d.objects(GArc.class);
		assertEquals(2, arcs.size());
		GArc rotated = arcs.get(1);
		assertEquals(0, rotated.dist(2 - h, h), TOL);
		assertTrue(rotated.dist(h, 2 - h) > 1);
		assertEquals(1, d.objects(GSimiliarity.class).size());
		// Mapping with MapObj adds no traces, so there are still no segments.
		assertTrue(d.objects(GSegment.class).isEmpty());

		// Spiegelung an x=-1: Bogen um (-3|1) von (-5|1) nach (-3|3) im Uhrzeigersinn
		d.cmd(Controller.cmd_GCreate);
		d.click(-1, -5);
		d.click(-1, 5);
		d.cmd(Controller.cmd_MirrorAxisObj);
		// x=-1 sends x to -2-x: (h|h) goes to (-2-h|h), and (2-h|2-h) to (-4+h|2-h), which must
		// stay off the arc.
		d.click(h, h);
		d.click(-1, -3);
		arcs = d.objects(GArc.class);
		GArc mirrored = arcs.get(arcs.size() - 1);
		assertTrue(mirrored.getReversed());
		assertEquals(0, mirrored.dist(-2 - h, h), TOL);
		assertTrue(mirrored.dist(-4 + h, 2 - h) > 1);
	}

	@Test
	void ellipseAndHyperbolaFromFociPassThroughTheirPointAndFollowIt() throws Exception {
		d.cmd(Controller.cmd_EllipseF);
		d.click(-3, 1);
		d.click(1, 1);
		d.click(-1, 4);
		GConic e = d.one(GEllipseF.class);
		d.paint();
		// Abstandssumme 2*sqrt(13): Scheitel (-1+-sqrt(13)|1), Spiegelpunkt (-1|-2)
		assertTrue(e.isEllipse());
		assertEquals(0, e.dist(-1, 4), TOL);
		assertEquals(0, e.dist(-1, -2), TOL);
		assertEquals(0, e.dist(-1 + Math.sqrt(13), 1), TOL);
		d.drag(-1, 4, -1, 3, false);
		d.paint();
		assertEquals(0, e.dist(-1, 3), TOL);
		assertEquals(0, e.dist(-1 - Math.sqrt(8), 1), TOL);
		assertTrue(e.dist(-1, 4) > 0.5);

		d.cmd(Controller.cmd_HyperbelF);
		d.click(-3, -4);
		d.click(1, -4);
		d.click(2, -2);
		GConic hy = d.one(GHyperbelF.class);
		d.paint();
		// Abstandsdifferenz sqrt(29)-sqrt(5), Mitte (-1|-4)
		assertEquals(0, hy.dist(2, -2), TOL);
		assertEquals(0, hy.dist(-4, -2), TOL);
		assertEquals(0, hy.dist(-1 + (Math.sqrt(29) - Math.sqrt(5)) / 2, -4), TOL);
		assertTrue(hy.dist(-1, -4) > 0.5);
		d.drag(2, -2, 2, -3, false);
		d.paint();
		assertEquals(0, hy.dist(2, -3), TOL);
		// After the drag to (2|-3) the distances are sqrt(26) and sqrt(2); the test checks the
		// vertex on the left branch.
		assertEquals(0, hy.dist(-1 - (Math.sqrt(26) - Math.sqrt(2)) / 2, -4), TOL);
		assertTrue(hy.dist(2, -2) > 0.2);
	}

	@Test
	void parabolaFromFocusAndDirectrixFollowsTheFocus() throws Exception {
		d.cmd(Controller.cmd_GCreate);
		d.click(-4, 1);
		d.click(4, 1);
		d.cmd(Controller.cmd_ParabelF);
		d.click(1, 3);
		// The second click (-2|1) picks the directrix y=1.
		d.click(-2, 1);
		GConic pa = d.one(GParabelF.class);
		d.paint();
		// Brennpunkt (1|3), Leitgerade y=1: Scheitel (1|2), (3|3) und (-1|3) gleich weit von beiden
		assertEquals(0, pa.dist(1, 2), TOL);
		assertEquals(0, pa.dist(3, 3), TOL);
		assertEquals(0, pa.dist(-1, 3), TOL);
		// (-3|6) is 5 from the focus and 5 from y=1; after the focus moves to (1|4) it is sqrt(20)
		// away and falls off.
		assertEquals(0, pa.dist(-3, 6), TOL);
		d.drag(1, 3, 1, 4, false);
		d.paint();
		assertEquals(0, pa.dist(1, 2.5), TOL);
		assertEquals(0, pa.dist(4, 4), TOL);
		assertTrue(pa.dist(-3, 6) > 0.3);
	}

	@Test
	void regularPolygonFromFileIsMappedWithItsVertices() throws Exception {
		point(3, 1);
		point(5, 1);
		File f = new File(tmp, "regpoly.geo");
		ObjectModelTest.saveAs(d, f);
		// Attribute block shared by all added objects; the area copy has brush_style 3 instead of
		// 1.
		String att = "<attributes brush_style=\"1\" color=\"$00000000\" line_width=\"1\" pen_style=\"0\" point_size=\"3\" shape=\"0\" visible=\"true\"/>";
		StringBuilder s = new StringBuilder("<RegPoly id=\"4\" name=\"V1\" vcount=\"4\"><parents>2;3</parents>" + att + "</RegPoly>");
		s.append("<Area id=\"5\" name=\"F1\"><parents>4</parents>" + att.replace("\"1\" color", "\"3\" color") + "</Area>");
		// Corners of the square about (3|1) with the corner (5|1), in vertex index order.
		double[][] v = {{5, 1}, {3, 3}, {1, 1}, {3, -1}};
		for (int i = 0; i < 4; i++)
			s.append("<Vertex id=\"" + (6 + i) + "\" index=\"" + i + "\" name=\"E" + i + "\"><parents>4</parents>" + att
					+ "<position x=\"" + v[i][0] + "\" y=\"" + v[i][1] + "\"/></Vertex>");
		// The objects are spliced in before the closing objects tag, then the file is reopened in
		// a new program.
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("</objects>", s + "</objects>"));
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GPolygon src = d.one(geoobj.GRegPoly.class);
		assertTrue(src.isFilled());

		// Spiegelung am Punkt (-1|0), Klick auf die Seite zwischen (5|1) und (3|3)
		d.cmd(Controller.cmd_MirrorCentreObj);
		d.click(4, 2);
		d.click(-1, 0);
		GMappedRegPoly img = d.one(GMappedRegPoly.class);
		assertEquals(4, img.getVCount());
		assertTrue(img.isFilled());
		for (int i = 0; i < 4; i++) {
			GeoObj vi = img.getChild(i);
			assertTrue(vi instanceof GVertex);
			// Centre (-1|0) maps (x|y) to (-2-x|-y), so vertex (5|1) becomes (-7|-1); each image
			// side and trace is checked too.
			assertAt(new double[] {-2 - v[i][0], -v[i][1]}, vi);
			assertNotNull(joining(GSegment.class, vi, img.getChild((i + 1) % 4)), "side " + i);
			assertNotNull(joining(GSegment.class, src.getChild(i), vi), "trace " + i);
		}
		// Mittelpunkt nach (3|2): Ecken (5|1), (4|4), (1|3), (2|0)
		d.drag(3, 1, 3, 2, false);
		// Dragging the centre (3|1) to (3|2) turns the offset of (5|1) into (2|-1), and rotating
		// it by quarter turns gives the other corners.
		double[][] w = {{5, 1}, {4, 4}, {1, 3}, {2, 0}};
		for (int i = 0; i < 4; i++) assertAt(new double[] {-2 - w[i][0], -w[i][1]}, img.getChild(i));
	}
}
