/*
 * Midpoint of two points, recomputed on each update as the mean of both parents' coordinates; it
 * is valid only while both parents are valid.
 */
package geoobj;

import org.w3c.dom.Element;

/** Mittelpunkt zweier Punkte (bzw. einer Strecke) */
public class GMidPoint extends GPoint {

	public GMidPoint(GeoObjList iDrawing, GeoObj ip1, GeoObj ip2, boolean iIsVisible) {
		super(iDrawing, 0, 0, iIsVisible);
		becomesChildOf(ip1);
		becomesChildOf(ip2);
		updateParams(null, 0, 0);
	}

	public GMidPoint(Element iObjElem, GeoObjList iDrawing) {
		super(iObjElem, iDrawing);
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		GPoint p1 = (GPoint) parent.get(0);
		GPoint p2 = (GPoint) parent.get(1);
		// For example, (0|0) and (4|2) give (2|1).
		x = (p1.x + p2.x) / 2;
		y = (p1.y + p2.y) / 2;
		setValid(p1.isValid() && p2.isValid());
	}
}
