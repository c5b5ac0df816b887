package geoobj;

import applet.Options;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**
 * Messwert des Abstands zweier Objekte: Punkt-Punkt, Punkt-Gerade, Punkt-Kreis, Gerade-Gerade
 * (parallel, sonst 0), Gerade-Kreis und Kreis-Kreis (0, wenn sie sich schneiden). Der Punkt ist,
 * wenn vorhanden, das erste Objekt, ein Kreis das zweite. Folgt den Objekten und ist in Termen
 * ueber seinen Namen nutzbar.
 */
public class GMeasureDistance extends GTerm {

	public GMeasureDistance(GeoObjList list, GeoObj a, GeoObj b, boolean iIsVisible) {
		super(list, null, posNear(a), iIsVisible);
		showsName = true;
		becomesChildOf(a);
		becomesChildOf(b);
		updateParams(null, 0, 0);
	}

	public GMeasureDistance(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	@Override
	protected String defName() {
		return "d";
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		if (parent.size() == 2) {
			GeoObj a = parent.get(0), b = parent.get(1);
			setValid(a.isValid() && b.isValid());
			if (isValid())
				actVal = getDistance(a, b);
		}
	}

	private static double getDistance(GeoObj a, GeoObj b) {
		if (b instanceof GLine) {
			double[] g = ((GLine) b).eq;
			if (a instanceof GLine) { // nur parallele Geraden haben einen Abstand
				double[] h = ((GLine) a).eq;
				if (Math.abs(g[0] * h[1] - g[1] * h[0]) > MyMath.distEpsilon)
					return 0.0;
				return MyMath.distPt2Line(g, h[0] * h[2], h[1] * h[2]);
			}
			return MyMath.distPt2Line(g, a.x, a.y);
		}
		if (b instanceof GPoint)
			return MyMath.hypot(a.x - b.x, a.y - b.y);
		Vector3 c = ((GCircle) b).getCoordData();
		if (a instanceof GPoint)
			return Math.abs(MyMath.hypot(a.x - c.x, a.y - c.y) - c.z);
		if (a instanceof GLine)
			return Math.max(0.0, MyMath.distPt2Line(((GLine) a).eq, c.x, c.y) - c.z);
		Vector3 d = ((GCircle) a).getCoordData();
		double m = MyMath.hypot(c.x - d.x, c.y - d.y);
		return Math.max(0.0, Math.max(m - c.z - d.z, Math.abs(c.z - d.z) - m));
	}

	@Override
	protected String getValueStr() {
		return String.format("%." + Options.lengthDecimals + "f", actVal) + Options.lengthUnit;
	}
}
