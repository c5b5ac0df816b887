/*
 * Places the point at the image of its parent point under its parent mapping.
 */
package geoobj;

import org.w3c.dom.Element;

/**Bild des Punkts parent.get(0) unter der Abbildung parent.get(1)*/
public class GMappedPoint extends GPoint {

	public GMappedPoint(GeoObjList iDrawing, GeoObj iPoint, GMapping iMapping, boolean iIsVisible) {
		super(iDrawing, 0, 0, iIsVisible);
		becomesChildOf(iPoint);
		becomesChildOf(iMapping);
		updateParams(null, 0, 0);
	}

	public GMappedPoint(Element iObjElem, GeoObjList iDrawing) {
		super(iObjElem, iDrawing);
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		setValid(false);
		GeoObj p = parent.get(0);
		if (p.isValid() && parent.get(1).isValid()) {
			double[] res = ((GMapping) parent.get(1)).mapPoint(p.x, p.y);
			// mapPoint can return null, as an inversion does at its centre; the point then stays
			// invalid at its previous position.
			if (res != null) {
				setPoint(res[0], res[1]);
				setValid(true);
			}
		}
	}
}
