package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import terms.TermTree;

import xml.Helpers;

/**
 * Gerade durch einen Punkt p1, die mit der Richtung p1 -> p2 einen durch einen
 * Term (in Grad) gegebenen Winkel bildet. x1,y1 ist p1.
 */
public class GLineWDD extends GLine {

	public GLineWDD(GeoObjList list, GeoObj ip1, GeoObj ip2, String iTerm, boolean iIsVisible) {
		super(list);
		becomesChildOf(ip1);
		becomesChildOf(ip2);
		setVisible(iIsVisible);
		fTerm = new TermTree(iTerm, 0, list, TermTree.isDegMode);
		fTerm.registerTermParentsIn(this);
		updateParams(null, 0, 0);
	}

	public GLineWDD(Element objElem, GeoObjList list) {
		super(objElem, list);
		fTermStr = Helpers.getChildElementByName("angle", objElem).getTextContent().trim();
	}

	/** der Term kann erst gebaut werden, wenn alle Objekte geladen sind */
	@Override
	public void afterLoading(CoordsCanvas canvas) {
		fTerm = new TermTree(fTermStr, 0, drawing, TermTree.isDegMode);
		updateParams(null, 0, 0);
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element ang = domDoc.createElement("angle");
		ang.setTextContent(fTerm.getTermString());
		domData.appendChild(ang);
		return domData;
	}

	@Override
	public boolean hasSameDataAs(GeoObj o) {
		return super.hasSameDataAs(o) && fTerm.hasSameDataAs(((GLineWDD) o).fTerm);
	}

	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		GPoint p1 = (GPoint) parent.get(0);
		GPoint p2 = (GPoint) parent.get(1);
		double w = MyMath.deg2rad(fTerm.getValue(0));
		setValid(false);
		if (p1.isValid() && p2.isValid() && fTerm.isOkay()) {
			double[] dir = MyMath.rotateVector2(new double[] { p2.x - p1.x, p2.y - p1.y }, w);
			x1 = p1.x;
			y1 = p1.y;
			x2 = x1 + dir[0];
			y2 = y1 + dir[1];
			Vector3 h = MyMath.getHesseEqFromPtAndDir(new double[] { x1, y1 }, dir);
			setEq(h);
			setValid(h.getValid());
		}
	}

	/** Winkelterm in Grad */
	protected TermTree fTerm;
	/** Termtext aus der Datei, bis der Term gebaut ist */
	private String fTermStr;
}
