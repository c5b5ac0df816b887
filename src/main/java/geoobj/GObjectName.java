package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**
 * Zeigt den Namen seines Parents an; die Lage ist durch ein Parameterpaar des
 * Parents gegeben (getNameCoordsFromParams) und kann gezogen werden.
 */
public class GObjectName extends GeoObj {

	public GObjectName(GeoObjList list, GeoObj iObj) {
		super(list);
		ccMask = 1;
		becomesChildOf(iObj);
		np = iObj.getDefaultNameParams();
		updateParams(null, 0, 0);
	}

	public GObjectName(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask = 1;
		Element pe = Helpers.getChildElementByName("params", objElem);
		np = new double[] { Double.parseDouble(pe.getAttribute("a")),
				Double.parseDouble(pe.getAttribute("b")) };
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element pe = domDoc.createElement("params");
		pe.setAttribute("a", Double.toString(np[0]));
		pe.setAttribute("b", Double.toString(np[1]));
		domData.appendChild(pe);
		return domData;
	}

	@Override
	public void afterLoading(CoordsCanvas canvas) {
		updateParams(null, 0, 0);
	}

	@Override
	protected String defName() {
		return "N";
	}

	/** sichtbar nur zusammen mit dem benannten Objekt */
	@Override
	public boolean isVisible() {
		return super.isVisible() && parent.get(0).isVisible();
	}

	/** wird der Name gezogen, so werden seine Parameter neu bestimmt */
	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		GeoObj o = parent.get(0);
		if (mousedObj == this)
			np = o.getNameParamsFromCoords(lmx, lmy);
		double[] co = o.getNameCoordsFromParams(np);
		x = co[0];
		y = co[1];
		setValid(o.isValid());
	}

	/** Abstand zum zuletzt gezeichneten Textrechteck um (x|y) */
	@Override
	public double dist(double mx, double my) {
		if (!isValid())
			return 1e20;
		return MyMath.hypot(Math.max(Math.abs(mx - x) - bounds.getX() / 2, 0),
				Math.max(Math.abs(my - y) - Math.abs(bounds.getY()) / 2, 0));
	}

	@Override
	public void draw(CoordsCanvas canvas) {
		if (isVisible())
			canvas.drawText(parent.get(0).getName(), x, y, true, appearance.getColor(), bounds);
	}

	/** Parameterpaar der Namenslage */
	protected double[] np;
	/** Groesse des zuletzt gezeichneten Textes */
	protected Point2D bounds = new Point2D.Double();
}
