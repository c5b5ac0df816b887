package geoobj;

import org.w3c.dom.Element;

/**
 * Lot durch einen Punkt auf ein Linienobjekt: die Gerade durch den Punkt in
 * Richtung der Normalen des Linienobjekts an dieser Stelle.
 */
public class GPerpendicular extends GParallelLine {

	public GPerpendicular(GeoObjList list, GeoObj iPoint, GeoObj iLine, boolean iIsVisible) {
		super(list, iPoint, iLine, iIsVisible);
	}

	public GPerpendicular(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	@Override
	protected double[] getDirIn(GLineObj cl, double xp, double yp) {
		return cl.getNormalDirIn(xp, yp);
	}
}
