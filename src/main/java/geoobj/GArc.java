/*
 * Models a circular arc whose parents are centre, start point and end point; updateParams turns
 * them into centre, radius and the angles sa and ea, which the span, containment, distance, border
 * and drawing code all use. Only the reversed flag is written to the file, so afterLoading
 * recomputes the angles.
 */
package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Kreisbogen um einen Mittelpunkt vom Startpunkt bis zur Richtung des
 * Endpunkts (gegen den Uhrzeigersinn, umgekehrt wenn reversed). Parents:
 * Mittelpunkt, Startpunkt, Endpunkt.
 */
public class GArc extends GCircle {

	public GArc(GeoObjList list, GeoObj iStart, GeoObj iCentre, GeoObj iEnd, boolean iReversed,
			boolean iIsVisible) {
		// The superclass receives centre and start, which updateParams reads as parents 0 and 1;
		// the end point is added as parent 2, and reversed is set before updateParams because it
		// swaps the angles.
		super(list, iCentre, iStart, iIsVisible);
		becomesChildOf(iEnd);
		reversed = iReversed;
		updateParams(null, 0, 0);
	}

	public GArc(Element objElem, GeoObjList list) {
		super(objElem, list);
		// Only the text true (any case) yields a reversed arc, matching createDomNode, which
		// writes the attribute only then.
		reversed = Boolean.parseBoolean(objElem.getAttribute("reversed"));
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		if (reversed)
			domData.setAttribute("reversed", "true");
		return domData;
	}

	@Override
	public void afterLoading(CoordsCanvas canvas) {
		updateParams(null, 0, 0);
	}

	@Override
	protected String defName() {
		return "b";
	}

	@Override
	public boolean hasSameDataAs(GeoObj o) {
		return super.hasSameDataAs(o) && ((GArc) o).reversed == reversed;
	}

	/** @return true, wenn der Bogen vom End- zum Startpunkt laeuft */
	public boolean getReversed() {
		return reversed;
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		GPoint m = (GPoint) parent.get(0);
		GPoint s = (GPoint) parent.get(1);
		GPoint e = (GPoint) parent.get(2);
		// The end point must differ from the centre, or its direction and so ea is undefined; the
		// radius comes from the start point alone.
		setValid(m.isValid() && s.isValid() && e.isValid()
				&& MyMath.hypot(e.x - m.x, e.y - m.y) > 1e-12);
		fData.assign(m.x, m.y, MyMath.hypot(s.x - m.x, s.y - m.y), 1);
		sa = MyMath.mvArg(s.x - m.x, s.y - m.y);
		ea = MyMath.mvArg(e.x - m.x, e.y - m.y);
		if (reversed) {
			double buf = sa;
			sa = ea;
			ea = buf;
		}
	}

	/** Winkelweite des Bogens (0 .. 2pi) */
	protected double getSpan() {
		// Wraps across the zero direction: sa 5.5 and ea 0.5 give 0.5 - 5.5 + 2pi, about 1.28.
		return (ea < sa) ? ea - sa + MyMath.twoPI : ea - sa;
	}

	/** Auswahl 3: Bogenlaenge, 5: Flaeche des Kreisausschnitts */
	@Override
	public double getValue(int select) {
		if (select == 3)
			return getRadius() * getSpan();
		if (select == 5)
			return MyMath.sqr(getRadius()) * getSpan() / 2;
		return super.getValue(select);
	}

	@Override
	public double dist(double mx, double my) {
		if (!isValid())
			return 1e20;
		// A point outside the arc's angular range is measured to the nearer of the points at
		// parameters 0 and 1, not to the full circle.
		if (containsPoint(mx, my))
			return super.dist(mx, my);
		double[] p0 = getCoordsFromParam(0), p1 = getCoordsFromParam(1);
		return Math.min(MyMath.hypot(mx - p0[0], my - p0[1]), MyMath.hypot(mx - p1[0], my - p1[1]));
	}

	/** true, wenn (px|py) in Richtung des Bogens vom Mittelpunkt aus liegt */
	@Override
	public boolean containsPoint(double px, double py) {
		double a = MyMath.mvArg(px - fData.x, py - fData.y);
		// Angles below sa are raised by 2pi so their offset from sa can be compared with the span:
		// sa 5.5 and a 0.2 give an offset of about 0.98, inside a span of 1.28.
		return (a < sa ? a + MyMath.twoPI : a) - sa <= getSpan() + 1e-9;
	}

	@Override
	public double getParamFromCoords(double px, double py) {
		return MyMath.getArcParamFromPt(getCoordData(), sa, ea, new double[] { px, py })[2];
	}

	@Override
	public double[] getCoordsFromParam(double param) {
		return MyMath.getArcPtFromParam(getCoordData(), sa, ea, param);
	}

	@Override
	public Shape getBorder(CoordsCanvas canvas) {
		Point2D.Double m = new Point2D.Double(), r = new Point2D.Double();
		canvas.getScreenPtCoords(fData.x, fData.y, m);
		canvas.getScreenPtCoords(fData.x + getRadius(), fData.y, r);
		// dr is the radius in screen pixels; Arc2D takes a bounding square and angles in degrees.
		double dr = r.x - m.x;
		return new Arc2D.Double(m.x - dr, m.y - dr, 2 * dr, 2 * dr, MyMath.rad2deg(sa),
				MyMath.rad2deg(getSpan()), Arc2D.OPEN);
	}

	@Override
	public void draw(CoordsCanvas canvas) {
		if (isVisible())
			canvas.drawArc(fData.x, fData.y, getRadius(), sa, ea, appearance.getPenStyle(),
					appearance.getLineWidth(), appearance.getColor(), appearance.getBrushStyle(),
					appearance.getLightFillColor());
	}

	protected boolean reversed = false;
	/** Start- und Endwinkel im Bogenmass */
	protected double sa, ea;
}
