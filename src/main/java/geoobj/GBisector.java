/*
 * Builds the bisector at the vertex from three parent points, as a line through the vertex with
 * its Hesse equation.
 */
package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**
 * Winkelhalbierende des Winkels a - Scheitel - b; x1,y1 ist der Scheitel.
 */
public class GBisector extends GLine {

	public GBisector(GeoObjList list, GeoObj ia, GeoObj iVertex, GeoObj ib, boolean iIsVisible) {
		super(list);
		becomesChildOf(ia);
		becomesChildOf(iVertex);
		becomesChildOf(ib);
		setVisible(iIsVisible);
		updateParams(null, 0, 0);
	}

	public GBisector(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		GPoint a = (GPoint) parent.get(0);
		GPoint s = (GPoint) parent.get(1);
		GPoint b = (GPoint) parent.get(2);
		double da = MyMath.hypot(a.x - s.x, a.y - s.y);
		double db = MyMath.hypot(b.x - s.x, b.y - s.y);
		// Cleared first so that an invalid point or a zero-length leg leaves the line invalid.
		setValid(false);
		if (a.isValid() && s.isValid() && b.isValid() && da > 1e-12 && db > 1e-12) {
			// The sum of the unit vectors along both legs points along the bisector: a (1|0),
			// vertex (0|0), b (0|1) give (1|1).
			double dx = (a.x - s.x) / da + (b.x - s.x) / db;
			double dy = (a.y - s.y) / da + (b.y - s.y) / db;
			if (MyMath.hypot(dx, dy) < 1e-9) {
				// gestreckter Winkel: senkrecht zum Schenkel
				dx = s.y - a.y;
				dy = a.x - s.x;
			}
			x1 = s.x;
			y1 = s.y;
			x2 = x1 + dx;
			y2 = y1 + dy;
			Vector3 h = MyMath.getHesseEqFromPtAndDir(new double[] { x1, y1 },
					new double[] { dx, dy });
			setEq(h);
			setValid(h.getValid());
		}
	}
}
