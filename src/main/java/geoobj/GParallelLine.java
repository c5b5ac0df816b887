package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**
 * Parallele durch einen Punkt zu einem Linienobjekt: die Gerade durch den Punkt
 * in Richtung der Tangente des Linienobjekts an dieser Stelle. x1,y1 ist der
 * Punkt.
 */
public class GParallelLine extends GLine {

	public GParallelLine(GeoObjList list, GeoObj iPoint, GeoObj iLine, boolean iIsVisible) {
		super(list);
		becomesChildOf(iPoint);
		becomesChildOf(iLine);
		setVisible(iIsVisible);
		updateParams(null, 0, 0);
	}

	public GParallelLine(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	/** Richtung der neuen Geraden im Punkt (xp|yp) des Linienobjekts cl */
	protected double[] getDirIn(GLineObj cl, double xp, double yp) {
		return cl.getTangentDirIn(xp, yp);
	}

	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		GPoint p = (GPoint) parent.get(0);
		GLineObj cl = (GLineObj) parent.get(1);
		setValid(false);
		if (p.isValid() && cl.isValid()) {
			double[] dir = getDirIn(cl, p.x, p.y);
			if (dir != null) {
				x1 = p.x;
				y1 = p.y;
				x2 = x1 + dir[0];
				y2 = y1 + dir[1];
				Vector3 h = MyMath.getHesseEqFromPtAndDir(new double[] { x1, y1 }, dir);
				setEq(h);
				setValid(h.getValid());
			}
		}
	}
}
