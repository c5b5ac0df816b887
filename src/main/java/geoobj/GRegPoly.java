package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**Regelmaessiges Vieleck mit vCount Ecken um den Mittelpunkt parent.get(0);
 * die erste Ecke ist parent.get(1). Seine Ecken sind GVertex-Kinder.*/
public class GRegPoly extends GPolygon {

	/**Konstruktor fuer Vielecke ohne Eltern (GMappedRegPoly)*/
	public GRegPoly(GeoObjList list) {
		super(list);
	}

	public GRegPoly(Element objElem, GeoObjList list) {
		super(objElem, list);
		vCount = Integer.parseInt(objElem.getAttribute("vcount"));
	}

	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		domData.setAttribute("vcount", Integer.toString(vCount));
		return domData;
	}

	public boolean hasSameDataAs(GeoObj o) {
		return super.hasSameDataAs(o) && ((GRegPoly) o).vCount == vCount;
	}

	/**liefert die Anzahl der Ecken*/
	public int getVCount() { return vCount; }

	/**liefert die Ecke i (GVertex), auch wenn andere Objekte (z.B. eine Flaeche) Kinder sind*/
	public GeoObj getChild(int i) {
		for (int k = 0; k < child.size(); k++)
			if (child.get(k) instanceof GVertex && ((GVertex) child.get(k)).index == i) return child.get(k);
		return null;
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		GeoObj m = parent.get(0), p = parent.get(1);
		setValid(m.isValid() && p.isValid());
		vList.clear();
		for (int i = 0; i <= vCount; i++) {
			double w = i * MyMath.twoPI / vCount, c = Math.cos(w), s = Math.sin(w);
			vList.add(new Vector3(m.x + c * (p.x - m.x) - s * (p.y - m.y), m.y + s * (p.x - m.x) + c * (p.y - m.y), 0));
		}
	}

	protected int vCount;
}
