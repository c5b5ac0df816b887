package geoobj;

import branotec.MyMath;

import org.w3c.dom.Element;

/**Ellipse aus den Brennpunkten parent.get(0), parent.get(1) und einem Punkt parent.get(2)*/
public class GEllipseF extends GConic {

	public GEllipseF(GeoObjList list, GeoObj[] ipts, boolean iIsVisible) {
		super(list, ipts, iIsVisible);
	}

	public GEllipseF(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	public void updateParams(GeoObj mousedObj, double mx, double my) {
		setValid(false);
		double[] pts = new double[6];
		for (int i = 0; i < 3; i++) {
			GeoObj p = parent.get(i);
			if (!p.isValid()) return;
			pts[2 * i] = p.x;
			pts[2 * i + 1] = p.y;
		}
		// Hyperbel: Differenz statt Summe der Brennpunktabstaende
		double[] c_data = MyMath.getConicCoeffFromFFP(pts, !(this instanceof GHyperbelF));
		if (c_data != null) {
			eq = c_data;
			params = MyMath.getConicParamsFromCoeff(eq, get_alpha());
			rotmat = MyMath.initRotMat(-get_alpha()); //rotmat defines transformation mainaxis->prinaxis coordinate system
			curve = null;
			setValid(true);
		}
	}
}
