/*
 * Tests of terms and of the objects that show values, run through the whole program with the
 * driver and helpers inherited from DrawingTest. Drawings are built by clicks, term dialogs and
 * context menus; the tests then check circles, graphs, measures and term objects, and how these
 * follow a slider or a dragged point. slider creates and renames a slider, and slide moves it by
 * searching for its handle. Group conditions are written into a saved file, and the program is
 * restarted so that BoolTermTree reads them while loading. termValue adds a new term object on
 * each call, so the object list grows with every call.
 */
package applet;

import static applet.ProgramDriver.dialog;
import static applet.ProgramDriver.edt;
import static applet.ProgramDriver.press;
import static applet.ProgramDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geoobj.GAngle;
import geoobj.GCircleWDR;
import geoobj.GGraph;
import geoobj.GLineWDD;
import geoobj.GMeasureAngle;
import geoobj.GMeasureArea;
import geoobj.GMeasureDistance;
import geoobj.GNumber;
import geoobj.GPoint;
import geoobj.GTerm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

import terms.BoolTermTree;

/** Terme (TermTree, BoolTermTree) und die Objekte, die Werte zeigen (GTerm, GMeasure...). */
class TermsTest extends DrawingTest {

	/** neuer Schieberegler (-3..5, Wert 1), ueber das Kontextmenue in name umbenannt */
	GNumber slider(String name) throws Exception {
		// Clicking creates a slider, and the last GNumber in the list is the new one; its value
		// starts at 1.
		d.cmd(Controller.cmd_NumberObj);
		d.click(5, -5);
		List<GNumber> l = d.objects(GNumber.class);
		GNumber a = l.get(l.size() - 1);
		d.paint();
		// getHeight is in screen pixels, so it is turned into user units; the popup point lies
		// half a unit right of the anchor and a fifth of the height lower.
		double h = d.canvas().screenToUserW(a.getHeight());
		d.popup(a.getx(0) + 0.5, a.gety(0) - 0.2 * h, Controller.cmd_NameObj);
		JDialog dlg = dialog();
		type(dlg, 0, name);
		press(dlg, Messages.getString("EditNameDialog.okbtn_capt"));
		assertEquals(name, a.getName());
		return a;
	}

	/** zieht den Griff des Schiebereglers um dx (weit genug: an das Ende des Bereichs) */
	void slide(GNumber a, double dx) throws Exception {
		d.paint();
		// my lies three quarters of the height below the anchor. The loop samples 350 points over
		// 7 units in steps of 0.02 and keeps the x with the smallest distance, skipping negative
		// distances. A dx of 20 passes the end of the range, so a lands at 5 or -3, as the tests
		// expect.
		double h = d.canvas().screenToUserW(a.getHeight()), my = a.gety(0) - 0.75 * h, hx = 0, best = 1e20;
		for (double x = a.getx(0); x < a.getx(0) + 7; x += 0.02) {
			double dd = a.dist(x, my);
			if (dd >= 0 && dd < best) {
				best = dd;
				hx = x;
			}
		}
		d.drag(hx, my, hx + dx, my, false);
	}

	/**
	 * Background spot used to open term dialogs that need no object, and context menus that
	 * concern the whole drawing.
	 */
	static final double[] BG = { -8, -6 };

	/** Wert des mit Kommando 79 erzeugten Term-Objekts zu s */
	double termValue(String s) throws Exception {
		// enter must accept the term; the term object created last is then the last GTerm in the
		// list.
		assertTrue(enter(termDialog(Controller.cmd_TermObj, BG), s), s);
		List<GTerm> l = d.objects(GTerm.class);
		return l.get(l.size() - 1).getValue(0);
	}

	@Test
	void circleWithRadiusTermFollowsTheSlider() throws Exception {
		// With a at 1 the radius 2*a is 2; at 5 it is 10; at -3 it would be -6.
		GNumber a = slider("a");
		assertTrue(enter(termDialog(Controller.cmd_MCreate, new double[] { 2, 1 }), "2*a"));
		GCircleWDR k = d.one(GCircleWDR.class);
		assertEquals(2, k.getRadius(), 1e-9);
		slide(a, 20);
		assertEquals(5, a.getValue(0), 1e-9);
		assertEquals(10, k.getRadius(), 1e-9);
		// negativer Radius: der Kreis ist ungueltig
		slide(a, -20);
		assertFalse(k.isValid());
	}

	@Test
	void circleWithRadiusTermAfterADismissedPopupMenu() throws Exception {
		// A popup menu that is closed by clearing its selected path must not disturb the next term
		// dialog; the circle must still get radius 3.
		d.cmd(Controller.cmd_PCreate);
		d.click(2, 1);
		d.popup(2, 1);
		edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		assertTrue(enter(termDialog(Controller.cmd_MCreate, new double[] { 2, 1 }), "3"));
		assertEquals(3, d.one(GCircleWDR.class).getRadius(), 1e-9);
	}

	@Test
	void pointOnAGraphKeepsItsPlaceWhenLoaded() throws Exception {
		// The drawing is painted before the click at (2|3), which lies on y=x^2-1 because 4-1=3;
		// the reloaded point must keep both coordinate values.
		assertTrue(enter(termDialog(Controller.cmd_Graph, BG), "x^2-1"));
		d.paint();
		d.cmd(Controller.cmd_PonLine);
		d.click(2, 3);
		GPoint r = d.one(GPoint.class);
		File f = new File(tmp, "graph.geo");
		ObjectModelTest.saveAs(d, f);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GPoint r2 = d.one(GPoint.class);
		assertEquals(r.getValue(1), r2.getValue(1), 0.01);
		assertEquals(r.getValue(2), r2.getValue(2), 0.05);
	}

	@Test
	void graphOfTheFunctionIsDrawnThroughItsZero() throws Exception {
		assertTrue(enter(termDialog(Controller.cmd_Graph, BG), "x^2-1"));
		GGraph g = d.one(GGraph.class);
		d.paint();
		assertTrue(g.dist(1, 0) < 0.05);
		assertTrue(g.dist(-1, 0) < 0.05);
		assertTrue(g.dist(2, 3) < 0.05);
		// der naechste Punkt der Parabel zu (0|0) ist (+-sqrt(1/2)|-1/2), Abstand sqrt(3)/2
		assertEquals(Math.sqrt(0.75), g.dist(0, 0), 0.05);
	}

	@Test
	void graphSeenOnlyAtTheRightBorderIsDrawn() throws Exception {
		// in diesem Fenster ist der letzte berechnete Graphenpunkt am rechten Rand noch sichtbar
		d.close();
		d = ProgramDriver.start("width=700");
		// Element 2 of the range is taken as the right border x. sqrt(x-(r-0.01)) is defined only
		// in the last hundredth before r, and at r it is sqrt(0.01)=0.1.
		double r = d.canvas().getCoordsRange()[2];
		assertTrue(enter(termDialog(Controller.cmd_Graph, BG), "sqrt(x-" + (r - 0.01) + ")"));
		GGraph g = d.one(GGraph.class);
		d.paint();
		assertTrue(g.dist(r, 0.1) < 0.01);
	}

	@Test
	void angleArcAcrossDirectionZeroIsGrabbedAndWidened() throws Exception {
		// Winkel an (0|0) von 315 Grad bis 45 Grad; der Bogen (Radius 0.6) wird bei 10 Grad gezogen
		make(Controller.cmd_MeasureAngle, 2, -2, 0, 0, 2, 2);
		assertEquals(90, d.one(GMeasureAngle.class).getValue(0), 0.5);
		GAngle a = d.one(GAngle.class);
		double w = Math.toRadians(10);
		d.drag(0.6 * Math.cos(w), 0.6 * Math.sin(w), 1.5 * Math.cos(w), 1.5 * Math.sin(w), false);
		assertEquals(1.5, a.getValue(4), 0.05);
	}

	@Test
	void termObjectShowsItsValueAndFollowsTheSlider() throws Exception {
		GNumber a = slider("a");
		// a=1 gives a+1=2; at a=5 it is 6. The edited term a*a-1 gives 24 at 5 and 8 at -3.
		assertEquals(2, termValue("a+1"), 1e-9);
		GTerm t = d.one(GTerm.class);
		assertEquals("a+1", t.getTermStr());
		slide(a, 20);
		assertEquals(6, t.getValue(0), 1e-9);
		// neuer Term ueber das Kontextmenue
		d.paint();
		// The context menu opens a little right of and below the term's anchor, on the term
		// object.
		d.popup(t.getx(0) + 0.1, t.gety(0) - 0.1, Controller.cmd_EditTerm);
		assertTrue(enter(dialog(), "a*a-1"));
		assertEquals(24, t.getValue(0), 1e-9);
		slide(a, -20);
		assertEquals(8, t.getValue(0), 1e-9);
	}

	@Test
	void distanceAngleAndAreaAreMeasuredAndFollow() throws Exception {
		d.cmd(Controller.cmd_MeasureDist);
		d.click(-6, -5);
		d.click(-3, -1);
		GMeasureDistance md = d.one(GMeasureDistance.class);
		// (-6|-5) to (-3|-1) is a 3-4-5 triangle; moving (-3|-1) to (-6|3) makes the legs 0 and 8.
		assertEquals(5, md.getValue(0), 0.03);

		// Winkel an (-2|-4) von der Richtung 0 Grad bis 60 Grad
		d.cmd(Controller.cmd_MeasureAngle);
		d.click(2, -4);
		d.click(-2, -4);
		// The third leg points along (2|2*sqrt(3)), which is 60 degrees; moved to (-2|-1) it
		// points straight up, giving 90.
		d.click(0, -4 + 2 * Math.sqrt(3));
		GMeasureAngle ma = d.one(GMeasureAngle.class);
		assertEquals(60, ma.getValue(0), 0.5);

		d.cmd(Controller.cmd_NCreate);
		d.click(1, 1);
		d.click(5, 1);
		d.click(1, 4);
		// Clicking the first corner again closes the triangle with base 4 and height 3, area 6;
		// moving (5|1) to (7|1) makes the base 6 and the area 9.
		d.click(1, 1);
		d.cmd(Controller.cmd_MeasureArea);
		d.click(2, 2);
		GMeasureArea mf = d.one(GMeasureArea.class);
		assertEquals(6, mf.getValue(0), 0.1);

		d.drag(-3, -1, -6, 3, false);
		assertEquals(8, md.getValue(0), 0.03);
		d.drag(0, -4 + 2 * Math.sqrt(3), -2, -1, false);
		assertEquals(90, ma.getValue(0), 0.5);
		d.drag(5, 1, 7, 1, false);
		assertEquals(9, mf.getValue(0), 0.1);
	}

	@Test
	void distanceOfEachPairOfPointLineAndCircle() throws Exception {
		// Two horizontal lines at y=4 and y=-5.5, a circle of radius 2 around (3|-3) and one of
		// radius 1 around (-4|-3); the circle points in the pairs are their top points.
		d.cmd(Controller.cmd_GCreate);
		d.click(-6, 4);
		d.click(6, 4);
		d.cmd(Controller.cmd_KCreate);
		d.click(3, -3);
		d.click(5, -3);
		d.cmd(Controller.cmd_KCreate);
		d.click(-4, -3);
		d.click(-3, -3);
		d.cmd(Controller.cmd_GCreate);
		d.click(-6, -5.5);
		d.click(6, -5.5);
		double[] line = { 0, 4 }, circle = { 3, -1 }, circle2 = { -4, -2 }, line2 = { 0, -5.5 }, pt = { -5, 1 };
		// Gerade vor Punkt, Punkt-Kreis, Kreis vor Gerade, Kreis-Kreis, parallele Geraden
		double[][][] pairs = { { line, pt }, { pt, circle }, { circle, line }, { circle2, circle }, { line, line2 } };
		// The second value needs an object at (-5|1) from the first pair on: centre distance
		// hypot(8,4) minus radius 2. Circle to line: 7-2=5; circle to circle: 7-1-2=4; line to
		// line: 9.5.
		double[] expected = { 3, Math.hypot(8, 4) - 2, 5, 4, 9.5 };
		for (int i = 0; i < pairs.length; i++) {
			d.cmd(Controller.cmd_MeasureDist);
			d.click(pairs[i][0][0], pairs[i][0][1]);
			d.click(pairs[i][1][0], pairs[i][1][1]);
			List<GMeasureDistance> l = d.objects(GMeasureDistance.class);
			assertEquals(i + 1, l.size());
			// Each pair must add exactly one measure, found at index i.
			assertEquals(expected[i], l.get(i).getValue(0), 0.03, "pair " + i);
		}
	}

	@Test
	void malformedTermIsRefusedByTheDialog() throws Exception {
		// The refused term leaves the dialog open and creates nothing; the corrected term is
		// accepted in the same dialog and gives 2*4=8.
		JDialog dlg = termDialog(Controller.cmd_TermObj, BG);
		assertFalse(enter(dlg, "2*(3+"));
		assertTrue(dlg.isShowing());
		assertTrue(d.objects(GTerm.class).isEmpty());
		assertTrue(enter(dlg, "2*(3+1)"));
		assertEquals(8, d.one(GTerm.class).getValue(0), 1e-9);
	}

	/** Zeichnung mit dem Schieberegler a und je einem Punkt in einer Gruppe mit der Bedingung conds[i] */
	GPoint[] drawingWithGroups(String... conds) throws Exception {
		// Creates slider a at value 1 and one point per condition at x=-3, -1, 1, and so on, on
		// y=3.
		slider("a");
		String s = "";
		for (int i = 0; i < conds.length; i++) {
			d.cmd(Controller.cmd_PCreate);
			d.click(-3 + 2 * i, 3);
		}
		File f = new File(tmp, "groups.geo");
		ObjectModelTest.saveAs(d, f);
		String text = Files.readString(f.toPath());
		for (int i = 0; i < conds.length; i++) {
			// 2<<i (2, 4, 8, and so on) has only bit i+1 set, the same number as the group id; the
			// condition is masked before it goes into the attribute, and the points are looked up
			// by the names P1, P2 and so on that the edit relies on.
			text = text.replace("name=\"P" + (i + 1) + "\"", "groups=\"" + (2 << i) + "\" name=\"P" + (i + 1) + "\"");
			s += "<group id=\"" + (i + 1) + "\" comment=\"G" + i + "\" condition=\""
					+ xml.Helpers.maskDelimiters(conds[i]) + "\"/>";
		}
		// The grouplist goes in just before the closing tag; the restart makes the program read
		// the conditions while loading.
		Files.writeString(f.toPath(), text.replace("</dynageo>", "<grouplist>" + s + "</grouplist></dynageo>"));
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		GPoint[] res = new GPoint[conds.length];
		for (int i = 0; i < conds.length; i++) res[i] = (GPoint) d.drawing().getObjectByName("P" + (i + 1));
		return res;
	}

	@Test
	void groupWithConditionIsHiddenUntilTheConditionHolds() throws Exception {
		// a starts at 1, so a>2 is false and the point is hidden until the slider reaches 5.
		GPoint p = drawingWithGroups("a>2")[0];
		GNumber a = d.one(GNumber.class);
		d.paint();
		assertFalse(p.isVisible());
		slide(a, 20);
		d.paint();
		assertTrue(p.isVisible());
	}

	@Test
	void conditionsWithAndOr() throws Exception {
		GPoint[] p = drawingWithGroups("a>0 and a<3", "a<0 or a>4", "a+1>=2 and (a<=1 or a<>1)", "a<2 and valid(P1)");
		GNumber a = d.one(GNumber.class);
		// expected[i][k] is group i at step k, with a equal to 1, then 5, then -3; for example,
		// a+1>=2 fails only at -3, because -2<2.
		boolean[][] expected = { { true, false, false }, { false, true, true }, { true, true, false }, { true, false, true } };
		for (int k = 0; k < 3; k++) {
			if (k == 1) slide(a, 20);
			if (k == 2) slide(a, -20);
			d.paint();
			for (int i = 0; i < p.length; i++) assertEquals(expected[i][k], p[i].isVisible(), "group " + i + " at " + k);
		}
	}

	@Test
	void conditionsThatCannotBeReadHideTheirGroupAndKeepTheDrawing() throws Exception {
		// Funktion ohne Klammern, Klammer am Ende, ortho mit zwei Punkten und mit einer Zahl, leere Bedingung
		GPoint[] p = drawingWithGroups("valid", "a<2 and (", "ortho(P1;P2)", "ortho(a;P1)", "", "valid(a)");
		d.paint();
		for (int i = 0; i < p.length; i++) assertEquals(i == 5, p[i].isVisible(), "group " + i);
		// das in valid genannte Objekt wird geloescht
		GNumber a = d.one(GNumber.class);
		double y = a.gety(0) - 0.2 * d.canvas().screenToUserW(a.getHeight());
		// The delete command from the context menu still needs a click on the object; afterwards
		// valid(a) no longer holds.
		d.popup(a.getx(0) + 0.5, y, Controller.cmd_DelObj);
		d.click(a.getx(0) + 0.5, y);
		assertTrue(d.objects(GNumber.class).isEmpty());
		d.paint();
		assertFalse(p[5].isVisible());
		// ein Zeichen hinter dem Funktionsnamen, wie beim Laden, aber nicht im EDT: haengen hiesse ihn blockieren
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new BoolTermTree("valid P1", d.drawing(), true).getValue(1)));
		// ungelesener Rest faellt aus dem Quelltext; Kopie einer leeren Bedingung
		assertEquals("a>2", new BoolTermTree("a>2)", d.drawing(), true).getSourceStr());
		assertEquals("", new BoolTermTree("", d.drawing(), true).createCopy().getSourceStr());
	}

	@Test
	void radiusTermWithAFunctionIsTheSameAfterReload() throws Exception {
		// 2+0.5 must give the same radius after saving and restarting.
		assertTrue(enter(termDialog(Controller.cmd_MCreate, new double[] { 2, 1 }), "2+sin(pi/6)"));
		assertEquals(2.5, d.one(GCircleWDR.class).getRadius(), 1e-9);
		File f = new File(tmp, "radius.geo");
		ObjectModelTest.saveAs(d, f);
		d.close();
		d = ProgramDriver.start("file=" + f.getPath());
		assertEquals(2.5, d.one(GCircleWDR.class).getRadius(), 1e-9);
	}

	@Test
	void arithmeticRules() throws Exception {
		// Power binds before times and plus (2+48), unary minus after power (-4+10), power groups
		// from the right (2^9), minus and divide group from the left, a minus may follow an
		// operator, and square, curly and round brackets all group.
		assertEquals(50, termValue("2+3*4^2"), 1e-9);
		assertEquals(6, termValue("-2^2+10"), 1e-9);
		assertEquals(512, termValue("2^3^2"), 1e-9);
		assertEquals(3, termValue("10-4-3"), 1e-9);
		assertEquals(2, termValue("8/2/2"), 1e-9);
		assertEquals(-6, termValue("2*-3"), 1e-9);
		assertEquals(3, termValue("[1+2]*{3-1}/(4 - 2)"), 1e-9);
		// Dezimalkomma, wie es EditNumberDialog schreibt
		assertEquals(1.75, termValue("0,5+1.25"), 1e-9);
	}

	@Test
	void functionsInRadiansAndPointCoordinates() throws Exception {
		// Functions take radians, so 4*arctan(1) is pi.
		assertEquals(0.5, termValue("sin(pi/6)"), 1e-9);
		assertEquals(-1, termValue("cos(pi)"), 1e-9);
		assertEquals(Math.PI, termValue("4*arctan(1)"), 1e-9);
		assertEquals(7, termValue("sqrt(16)+abs(-3)"), 1e-9);
		assertEquals(2, termValue("ln(exp(2))"), 1e-9);
		d.cmd(Controller.cmd_PCreate);
		d.click(2, 3);
		GPoint p = d.one(GPoint.class);
		// (2|3) gives 2+30=32; the tolerance is 0.3 because 10*y multiplies any click offset.
		double v = termValue("x(" + p.getName() + ")+10*y(" + p.getName() + ")");
		assertEquals(32, v, 0.3);
		// Five term objects exist before this one, so index 5 is the point term; dragging to
		// (4|-2) gives 4-20=-16.
		GTerm t = d.objects(GTerm.class).get(5);
		d.drag(2, 3, 4, -2, false);
		assertEquals(-16, t.getValue(0), 0.3);
	}

	@Test
	void angleTermOfALineIsInDegrees() throws Exception {
		// Here degrees apply: 0.5*60 + 45 + 15 = 90. A vertical line through (-4|-2) is 0 from
		// (-4|3) and 6 from (2|-2).
		JDialog dlg = termDialog(Controller.cmd_GRichtTerm, new double[] { -4, -2 }, new double[] { 2, -2 });
		// 30 + 45 + 15 = 90 Grad
		assertTrue(enter(dlg, "sin(30)*60+arctan(1)+15"));
		GLineWDD g = d.one(GLineWDD.class);
		assertEquals(0, g.dist(-4, 3), 0.03);
		assertEquals(6, g.dist(2, -2), 0.03);
	}

	@Test
	void divisionByZeroDomainErrorsUnknownNamesAndBadSyntaxAreRefused() throws Exception {
		JDialog dlg = termDialog(Controller.cmd_TermObj, BG);
		// Each string is refused in the same open dialog; cancel closes it with no term object
		// left.
		for (String s : new String[] { "1/0", "1/(2-2)", "sqrt(-1)", "ln(0)", "arcsin(2)", "b+1", "sin 2", "2 3", "3+",
				"(1+2", "1+2)", "()", "2*", "1,5,3", "x(2)" })
			assertFalse(enter(dlg, s), s);
		press(dlg, Messages.getString("EditTermDialog.cancelbtn_capt"));
		assertTrue(d.objects(GTerm.class).isEmpty());
	}
}
