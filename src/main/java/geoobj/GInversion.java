package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**Spiegelung am Kreis parent.get(0)*/
public class GInversion extends GMapping {

	public GInversion(GeoObjList list, GeoObj iCircle) {
		super(list, 20);
		becomesChildOf(iCircle);
		updateParams(null, 0.0, 0.0);
	}

	public GInversion(Element objElem, GeoObjList list) {
		super(objElem, list);
		mapType = 20;
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		c = ((GLineObj) parent.get(0)).getCoordData();
		setValid(parent.get(0).isValid() && c.z > MyMath.epsilon);
	}

	public double[] mapPoint(double px, double py) {
		double dx = px - c.x, dy = py - c.y, d2 = dx * dx + dy * dy;
		if (d2 < MyMath.epsilon) return null;
		double f = c.z * c.z / d2;
		double[] res = {c.x + f * dx, c.y + f * dy};
		return res;
	}

	/**Bild eines Kreises oder einer Geraden; null, wenn das Bild
	 * eine Gerade ist (die Linie geht durch den Mittelpunkt)*/
	public Vector3 mapCircle(GLineObj src) {
		Vector3 k = src.getCoordData();
		double f;
		if (src instanceof GCircle) {
			double dx = k.x - c.x, dy = k.y - c.y;
			double q = dx * dx + dy * dy - k.z * k.z;
			if (Math.abs(q) < MyMath.epsilon) return null;
			f = c.z * c.z / q;
			return new Vector3(c.x + f * dx, c.y + f * dy, Math.abs(f) * k.z, 1);
		}
		// Gerade kx*x + ky*y = kz: Bild ist ein Kreis durch den Mittelpunkt
		double h = k.z - k.x * c.x - k.y * c.y;
		if (Math.abs(h) < MyMath.epsilon) return null;
		f = c.z * c.z / (2 * h);
		return new Vector3(c.x + f * k.x, c.y + f * k.y, Math.abs(f), 1);
	}

	protected Vector3 c = new Vector3();
}
