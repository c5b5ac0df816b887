package geoobj;

import org.w3c.dom.Element;

/**Hyperbel aus den Brennpunkten parent.get(0), parent.get(1) und einem Punkt
 * parent.get(2); rechnet wie GEllipseF mit der Differenz der Abstaende*/
public class GHyperbelF extends GEllipseF {

	public GHyperbelF(GeoObjList list, GeoObj[] ipts, boolean iIsVisible) {
		super(list, ipts, iIsVisible);
	}

	public GHyperbelF(Element objElem, GeoObjList list) {
		super(objElem, list);
	}
}
