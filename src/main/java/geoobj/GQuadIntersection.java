package geoobj;

import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**
 * Die (bis zu vier) Schnittpunkte zweier Kegelschnitte bzw. eines Kreises und
 * eines Kegelschnitts. Unsichtbares Hilfsobjekt; die Punkte selbst sind
 * GIntersectPoint-Objekte.
 */
public class GQuadIntersection extends GeoObj {

	public GQuadIntersection(GeoObjList iGList, GeoObj ip1, GeoObj ip2) {
		super(iGList);
		// eindeutige Reihenfolge: Kreis vor Kegelschnitt
		if (ip1.isCompatibleTo(8192) && ip2.isCompatibleTo(4096)) {
			becomesChildOf(ip2);
			becomesChildOf(ip1);
		} else {
			becomesChildOf(ip1);
			becomesChildOf(ip2);
		}
		updateParams(null, 0, 0);
	}

	public GQuadIntersection(Element objElem, GeoObjList iGList) {
		super(objElem, iGList);
		String[] strPts = Helpers.getChildElementByName("pointlist", objElem)
				.getTextContent().trim().split(" ");
		for (int i = 0; i < 4; i++) {
			String[] co = strPts[i].split(";");
			pts[3 * i] = Double.parseDouble(co[0]);
			pts[3 * i + 1] = Double.parseDouble(co[1]);
		}
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element ptlist = domDoc.createElement("pointlist");
		String res = "";
		for (int i = 0; i < 4; i++)
			res += (i > 0 ? " " : "") + pts[3 * i] + ";" + pts[3 * i + 1];
		ptlist.setTextContent(res);
		domData.appendChild(ptlist);
		return domData;
	}

	@Override
	protected String defName() {
		return "QI";
	}

	@Override
	public double dist(double mx, double my) {
		return 1e20;
	}

	@Override
	public void draw(CoordsCanvas canvas) {
	}

	@Override
	public void addToContextMenu(PopupMenu menu) {
	}

	/**
	 * Berechnet die Schnittpunkte neu; jeder bisherige Punkt erhaelt den
	 * naechstgelegenen neuen, damit die Schnittpunkte beim Ziehen nicht
	 * springen.
	 */
	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		double[] res = MyMath.intersectConics(getEquation(parent.get(0)),
				getEquation(parent.get(1)));
		boolean[] used = new boolean[4];
		for (int i = 0; i < 4; i++) {
			int best = -1;
			double bd = Double.MAX_VALUE;
			for (int j = 0; j < 4; j++) {
				if (!used[j] && res[3 * j + 2] > 0.5) {
					double d = MyMath.hypot(res[3 * j] - pts[3 * i], res[3 * j + 1] - pts[3 * i + 1]);
					if (d < bd) {
						bd = d;
						best = j;
					}
				}
			}
			pts[3 * i + 2] = 0;
			if (best >= 0) {
				used[best] = true;
				System.arraycopy(res, 3 * best, pts, 3 * i, 3);
			}
		}
		setValid(parent.get(0).isValid() && parent.get(1).isValid());
	}

	/**
	 * @return Koordinaten von Schnittpunkt n; res[2] = 1, wenn er existiert,
	 *         sonst 0
	 */
	public double[] getCoords(int n) {
		double[] res = new double[3];
		System.arraycopy(pts, 3 * n, res, 0, 3);
		return res;
	}

	/** Schnittpunkte als Tripel (x, y, gueltig) */
	protected double[] pts = new double[12];

	private static double[] getEquation(GeoObj o) {
		if (o instanceof GCircle)
			return ((GCircle) o).getConicEquation();
		return ((GConic) o).getEq();
	}
}
