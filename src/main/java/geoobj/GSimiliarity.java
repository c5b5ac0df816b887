package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**Aehnlichkeitsabbildung x' = m0 x + m1 y + m2, y' = m3 x + m4 y + m5:
 * 1 Spiegelung an der Geraden def1, 2 Spiegelung am Punkt def1,
 * 3 Verschiebung um die Richtung x1,y1 -> x2,y2 der Geraden (des Vektors) def1,
 * 4 Drehung um def1 um den Winkel def2 (Zahl in Grad oder Winkel),
 * 7 zentrische Streckung an def1 mit dem Faktor def2*/
public class GSimiliarity extends GMapping {

	public GSimiliarity(GeoObjList list, int iType, GeoObj def1, GeoObj def2) {
		super(list, iType);
		becomesChildOf(def1);
		becomesChildOf(def2);
		updateParams(null, 0.0, 0.0);
	}

	public GSimiliarity(Element objElem, GeoObjList list) {
		super(objElem, list);
		mapType = Integer.parseInt(objElem.getAttribute("type"));
	}

	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		domData.setAttribute("type", Integer.toString(mapType));
		return domData;
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		setValid(false);
		for (int i = 0; i < parent.size(); i++)
			if (!parent.get(i).isValid()) return;
		GeoObj d1 = parent.get(0);
		switch (mapType) {
			case 1: {
				Vector3 g = ((GLine) d1).getEq();
				m = new double[] {1 - 2 * g.x * g.x, -2 * g.x * g.y, 2 * g.z * g.x,
					-2 * g.x * g.y, 1 - 2 * g.y * g.y, 2 * g.z * g.y};
				break;
			}
			case 3: {
				GLine l = (GLine) d1;
				m = new double[] {1, 0, l.x2 - l.x1, 0, 1, l.y2 - l.y1};
				break;
			}
			default: {
				// Drehstreckung um das Zentrum d1
				double k = 1, w = 0;
				if (mapType == 2) k = -1;
				else if (mapType == 7) k = parent.get(1).getValue(0);
				else if (parent.get(1) instanceof GAngle) w = parent.get(1).getValue(0);
				else w = MyMath.deg2rad(parent.get(1).getValue(0));
				double c = k * Math.cos(w), s = k * Math.sin(w);
				m = new double[] {c, -s, d1.x - c * d1.x + s * d1.y, s, c, d1.y - s * d1.x - c * d1.y};
			}
		}
		setValid(true);
	}

	public double[] mapPoint(double px, double py) {
		double[] res = {m[0] * px + m[1] * py + m[2], m[3] * px + m[4] * py + m[5]};
		return res;
	}

	public Vector3 mapCircle(GLineObj src) {
		if (!(src instanceof GCircle)) return null;
		Vector3 c = src.getCoordData();
		double[] p = mapPoint(c.x, c.y);
		return new Vector3(p[0], p[1], c.z * MyMath.hypot(m[0], m[3]), 1);
	}

	protected double[] m = {1, 0, 0, 0, 1, 0};
}
