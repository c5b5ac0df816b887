/*
 * Maps the circle or line in parent 0 through the mapping in parent 1 and stores the resulting
 * centre and radius in fData.
 */
package geoobj;

import canvas.CoordsCanvas;

import branotec.Vector3;

import org.w3c.dom.Element;

/**Bild des Kreises (bei Kreisspiegelung auch der Geraden) parent.get(0)
 * unter der Abbildung parent.get(1)*/
public class GMappedCircle extends GCircle {

	public GMappedCircle(GeoObjList list, GeoObj iLine, GMapping iMapping, boolean iIsVisible) {
		super(list, iLine, iMapping, iIsVisible);
		updateParams(null, 0.0, 0.0);
	}

	public GMappedCircle(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	public void afterLoading(CoordsCanvas canvas) {
		updateParams(null, 0.0, 0.0);
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		setValid(false);
		if (parent.get(0).isValid() && parent.get(1).isValid()) {
			Vector3 c = ((GMapping) parent.get(1)).mapCircle((GLineObj) parent.get(0));
			// mapCircle returns null where the image is not a circle, and the object then stays
			// invalid.
			if (c != null) {
				fData.assign(c);
				setValid(true);
			}
		}
	}
}
