package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.geom.GeneralPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**Grundklasse der Kurven, die als Punktliste gezeichnet werden: Kegelschnitte, Graphen, Ortslinien*/
public abstract class GCurve extends GLineObj {

	/**Kurvenpunkte, der Parameter steht in z*/
	protected V3List ptList = new V3List();
	/**Kurve in Bildschirmkoordinaten; null: neu berechnen*/
	protected GeneralPath curve = null;

	public GCurve(GeoObjList list) {
		super(list);
	}

	public GCurve(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	/**schreibt die Punktliste als Element "points"*/
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element pts = domDoc.createElement("points");
		pts.setTextContent(ptList.toString());
		domData.appendChild(pts);
		return domData;
	}

	/**fuellt die Punktliste fuer canvas*/
	protected abstract void fillPointList(CoordsCanvas canvas);

	/**fuegt n+1 gleichverteilte Kurvenpunkte zwischen den Parametern from und to ein*/
	protected void addPoints2List(double from, double to, int n) {
		for (int i = 0; i <= n; i++) {
			double z = from + (to - from) * i / n;
			double[] c = getCoordsFromParam(z);
			if (c != null) ptList.insert(new Vector3(c[0], c[1], z));
		}
	}

	/**der Kurvenpunkt neben (px|py), mit dem Parameter in z*/
	public Vector3 getCurvePtNextTo(double px, double py) {
		int n = ptList.getPtIndexNextToXY(px, py);
		if (n < 0) return new Vector3(px, py, 0);
		Vector3 res = new Vector3(ptList.get(n));
		double best = MyMath.hypot(res.x - px, res.y - py);
		// auf den Nachbarstrecken genauer suchen
		for (int k = n - 1; k <= n; k++) {
			Vector3 a = ptList.get(k), b = ptList.get(k + 1);
			if (a == null || b == null || !a.getValid() || !b.getValid()) continue;
			double dx = b.x - a.x, dy = b.y - a.y, l2 = dx * dx + dy * dy;
			if (l2 < 1e-20) continue;
			double t = Math.max(0, Math.min(1, ((px - a.x) * dx + (py - a.y) * dy) / l2));
			double qx = a.x + t * dx, qy = a.y + t * dy, d = MyMath.hypot(qx - px, qy - py);
			if (d < best) {
				best = d;
				res = new Vector3(qx, qy, a.z + t * (b.z - a.z));
			}
		}
		return res;
	}

	public double dist(double mx, double my) {
		if (isValid() && ptList.count() > 0) {
			Vector3 v = getCurvePtNextTo(mx, my);
			lastDist = MyMath.hypot(v.x - mx, v.y - my);
		} else lastDist = 1e20;
		return lastDist;
	}

	public void draw(CoordsCanvas canvas) {
		if (isVisible()) {
			if (curve == null) {
				fillPointList(canvas);
				curve = ptList.getSegmentedCurve(canvas);
			}
			if (curve != null)
				canvas.drawCurve(curve, appearance.getPenStyle(), appearance.getLineWidth(), appearance.getColor());
		}
	}

	public void updateParams(GeoObj mousedObj, double mx, double my) {
		setValid(true);
		curve = null;
	}

	/**die Punktliste muss stehen, wenn gebundene Punkte nach dem Einlesen ihren Parameter suchen*/
	public void afterLoading(CoordsCanvas canvas) {
		fillPointList(canvas);
	}

	public void resize(CoordsCanvas canvas) {
		curve = null;
	}
}
