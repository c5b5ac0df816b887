package geoobj;

import canvas.CoordsCanvas;

import branotec.V3List;
import branotec.Vector3;

import java.awt.Shape;

import org.w3c.dom.Element;

/**Grundklasse der Linienobjekte: Geraden, Kreise, Kegelschnitte, Kurven, Vielecke*/
public abstract class GLineObj extends GeoObj {

	public GLineObj(GeoObjList list) {
		super(list);
		ccMask = 16;
	}

	public GLineObj(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask = 16;
	}

	/**Koordinatendaten (Geradengleichung bzw. Mittelpunkt und Radius), sonst null*/
	public Vector3 getCoordData() { return null; }

	/**Punkt der Linie zum Parameter param*/
	public abstract double[] getCoordsFromParam(double param);

	/**Parameter des Linienpunkts, der (px|py) am naechsten liegt*/
	public abstract double getParamFromCoords(double px, double py);

	/**erster und letzter Parameter*/
	public double[] getParamRange() {
		double[] res = {0.0, 1.0};
		return res;
	}

	/**true, wenn ein Punkt des Traegers auch zum Objekt gehoert (z.B. zur Strecke)*/
	public boolean containsPoint(double px, double py) { return true; }

	/**true, wenn pt auf dem Objekt liegt*/
	public abstract boolean includes(GPoint pt);

	/**normierter Tangentenvektor im Punkt (xp|yp)*/
	public abstract double[] getTangentDirIn(double xp, double yp);

	/**normierter Normalenvektor im Punkt (xp|yp)*/
	public abstract double[] getNormalDirIn(double xp, double yp);

	/**Rand einer Flaeche in Bildschirmkoordinaten, null wenn es keinen gibt*/
	public Shape getBorder(CoordsCanvas canvas) { return null; }

	/**Parameterliste fuer Ortslinien eines auf das Objekt gebundenen Punkts*/
	public void resetOLCPList(CoordsCanvas canvas, V3List ptList) {
		double[] pr = getParamRange();
		ptList.reset2zList(100, pr[0], pr[1]);
	}

	/**true, wenn das Objekt gegen den Uhrzeigersinn umgekehrt durchlaufen wird*/
	public boolean isReversed() { return false; }

	/**Linienstil 10..15*/
	public void setLineStyle(int ls) { appearance.setLineStyle(ls); }
}
