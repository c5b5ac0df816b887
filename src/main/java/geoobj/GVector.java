package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**
 * Vektor von einem Punkt zu einem zweiten Punkt, oder Kopie eines Vektors, die
 * an einem Punkt angesetzt ist (zweites Parent ist dann der Vektor).
 */
public class GVector extends GSegment {

	/**
	 * @param ip1
	 *            Anfangspunkt
	 * @param ip2
	 *            Endpunkt oder Vektor, der in ip1 angesetzt wird
	 */
	public GVector(GeoObjList list, GeoObj ip1, GeoObj ip2, boolean iIsVisible) {
		super(list, ip1, ip2, iIsVisible);
		ccMask |= 128;
	}

	public GVector(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask |= 128;
	}

	@Override
	protected String defName() {
		return "v";
	}

	/**
	 * @return der Vektor, von dem dieser (ueber beliebig viele Stufen) kopiert
	 *         wurde, sonst dieser selbst
	 */
	public GVector getAncestorVector() {
		if (parent.get(1) instanceof GVector)
			return ((GVector) parent.get(1)).getAncestorVector();
		return this;
	}

	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		if (parent.get(1) instanceof GVector) {
			GPoint p = (GPoint) parent.get(0);
			GVector v = (GVector) parent.get(1);
			x1 = p.x;
			y1 = p.y;
			x2 = x1 + v.x2 - v.x1;
			y2 = y1 + v.y2 - v.y1;
			Vector3 h = MyMath.getHesseEqFromPtAndDir(new double[] { x1, y1 },
					new double[] { x2 - x1, y2 - y1 });
			setEq(h);
			setValid(p.isValid() && v.isValid() && h.getValid());
		} else
			super.updateParams(mousedObj, mx, my);
	}

	@Override
	public void draw(CoordsCanvas canvas1) {
		if (isVisible())
			canvas1.drawVector(x1, y1, x2, y2, appearance.getPenStyle(),
					appearance.getLineWidth(), appearance.getColor());
	}
}
