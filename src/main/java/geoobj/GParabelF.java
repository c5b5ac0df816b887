package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**Parabel aus dem Brennpunkt parent.get(0) und der Leitgeraden parent.get(1)*/
public class GParabelF extends GConic {

	public GParabelF(GeoObjList list, GeoObj[] ipts, boolean iIsVisible) {
		super(list, ipts, iIsVisible);
	}

	public GParabelF(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	public void updateParams(GeoObj mousedObj, double mx, double my) {
		setValid(false);
		GeoObj f = parent.get(0);
		if (f.isValid() && parent.get(1).isValid() && parent.get(1) instanceof GLine) {
			// (x-fx)^2 + (y-fy)^2 = (gx*x + gy*y - gz)^2
			Vector3 g = ((GLine) parent.get(1)).getEq();
			double[] c_data = {1 - g.x * g.x, -g.x * g.y, 1 - g.y * g.y,
				g.x * g.z - f.x, g.y * g.z - f.y, f.x * f.x + f.y * f.y - g.z * g.z};
			eq = c_data;
			params = MyMath.getConicParamsFromCoeff(eq, get_alpha());
			rotmat = MyMath.initRotMat(-get_alpha()); //rotmat defines transformation mainaxis->prinaxis coordinate system
			curve = null;
			setValid(true);
		}
	}
}
