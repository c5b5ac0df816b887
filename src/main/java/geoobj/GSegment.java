package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.V3List;

import org.w3c.dom.Element;

/**
 * Strecke zwischen zwei Punkten; x1,y1 und x2,y2 sind ihre Endpunkte.
 */
public class GSegment extends GLine {

	/** Konstruktor: Strecke von ip1 nach ip2 */
	public GSegment(GeoObjList list, GeoObj ip1, GeoObj ip2, boolean iIsVisible) {
		super(list, ip1, ip2, iIsVisible);
		ccMask |= 64;
	}

	/** Konstruktor fuer leere Strecken */
	public GSegment(GeoObjList list) {
		super(list);
		ccMask |= 64;
	}

	/** Konstruktor fuer das Laden aus einer Datei */
	public GSegment(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask |= 64;
	}

	@Override
	protected String defName() {
		return "s";
	}

	/** Laenge der Strecke (Auswahl 0 und 3) */
	@Override
	public double getValue(int select) {
		if (select == 0 || select == 3)
			return MyMath.hypot(x2 - x1, y2 - y1);
		return super.getValue(select);
	}

	/** Abstand von (mx|my) zur Strecke */
	@Override
	public double dist(double mx, double my) {
		if (isValid())
			return MyMath.distPt2ShortLn(x1, y1, x2, y2, mx, my);
		return 1e20;
	}

	/** Parameter 0 am Anfangs-, 1 am Endpunkt */
	@Override
	public double getParamFromCoords(double px, double py) {
		double[] pts = { px, py, x1, y1, x2, y2 };
		double t = MyMath.getSegmentParamFromPt(getEq(), pts)[2];
		return Math.max(0, Math.min(1, t));
	}

	@Override
	public double[] getCoordsFromParam(double param) {
		double[] pts = { x1, y1, x2, y2 };
		return MyMath.getSegmentPtFromParam(pts, param);
	}

	@Override
	public void resetOLCPList(CoordsCanvas canvas1, V3List ptList) {
		ptList.reset2zList(30, 0, 1);
	}

	@Override
	public void draw(CoordsCanvas canvas1) {
		if (isVisible())
			canvas1.drawSegment(x1, y1, x2, y2, appearance.getPenStyle(),
					appearance.getLineWidth(), appearance.getColor());
	}
}
