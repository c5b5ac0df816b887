/*
 * Perpendicular bisector of two points, stored as a line through their midpoint with a second
 * point along its direction and a Hesse equation.
 */
package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**
 * Mittelsenkrechte zweier Punkte; x1,y1 ist ihr Mittelpunkt.
 */
public class GPerpBisector extends GLine {

	public GPerpBisector(GeoObjList list, GeoObj ip1, GeoObj ip2, boolean iIsVisible) {
		super(list, ip1, ip2, iIsVisible);
	}

	public GPerpBisector(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		GPoint p1 = (GPoint) parent.get(0);
		GPoint p2 = (GPoint) parent.get(1);
		x1 = (p1.x + p2.x) / 2;
		y1 = (p1.y + p2.y) / 2;
		// Rotates p1->p2 by 90 degrees, so (dx|dy) becomes (-dy|dx); p1 (0|0) and p2 (2|0) give
		// the points (1|0) and (1|2).
		x2 = x1 - (p2.y - p1.y);
		y2 = y1 + (p2.x - p1.x);
		Vector3 h = MyMath.getHesseEqFromPtAndDir(new double[] { x1, y1 },
				new double[] { x2 - x1, y2 - y1 });
		setEq(h);
		setValid(p1.isValid() && p2.isValid() && h.getValid());
	}
}
