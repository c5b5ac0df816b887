/*
 * Vertex number index of a regular polygon: it takes its position from the polygon's vertex list,
 * and saving and loading keep the index as an attribute.
 */
package geoobj;

import branotec.Vector3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**Ecke index des regelmaessigen Vielecks parent.get(0)*/
public class GVertex extends GPoint {

	public GVertex(GeoObjList iDrawing, GRegPoly iPoly, int i, boolean iIsVisible) {
		super(iDrawing, 0, 0, iIsVisible);
		index = i;
		becomesChildOf(iPoly);
		updateParams(null, 0, 0);
	}

	public GVertex(Element iObjElem, GeoObjList iDrawing) {
		super(iObjElem, iDrawing);
		index = Integer.parseInt(iObjElem.getAttribute("index"));
	}

	public Element createDomNode(Document iDomDoc) {
		Element domData = super.createDomNode(iDomDoc);
		domData.setAttribute("index", Integer.toString(index));
		return domData;
	}

	public boolean hasSameDataAs(GeoObj iObj) {
		return super.hasSameDataAs(iObj) && ((GVertex) iObj).index == index;
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		GRegPoly poly = (GRegPoly) parent.get(0);
		// The index must lie within the polygon's vertex list, which the polygon's updateParams
		// fills first; otherwise the vertex becomes invalid and keeps its old position.
		setValid(poly.isValid() && index < poly.vList.count());
		if (isValid()) {
			Vector3 v = poly.vList.get(index);
			setPoint(v.x, v.y);
		}
	}

	/**Nummer der Ecke*/
	protected int index;
}
