/*
 * Copies one point, chosen by fIndex, from its intersection parent; the parent is queried as a
 * GQuadIntersection or else as a GDoubleIntersection.
 */
package geoobj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Einer der Schnittpunkte eines GDoubleIntersection- oder
 * GQuadIntersection-Objekts (Parent), ausgewaehlt durch seinen Index.
 */
public class GIntersectPoint extends GPoint {

	public GIntersectPoint(GeoObjList iDrawing, GeoObj iSection, int iIndex, boolean iIsVisible) {
		super(iDrawing, 0, 0, iIsVisible);
		fIndex = iIndex;
		becomesChildOf(iSection);
		updateParams(null, 0, 0);
	}

	public GIntersectPoint(Element iObjElem, GeoObjList iDrawing) {
		super(iObjElem, iDrawing);
		// Read back from the file so that updateParams selects the same intersection again.
		fIndex = Integer.parseInt(iObjElem.getAttribute("index"));
	}

	@Override
	public Element createDomNode(Document iDomDoc) {
		Element domData = super.createDomNode(iDomDoc);
		domData.setAttribute("index", Integer.toString(fIndex));
		return domData;
	}

	/** gleich nur bei gleichem Schnittobjekt und gleichem Index */
	@Override
	public boolean hasSameDataAs(GeoObj iObj) {
		return super.hasSameDataAs(iObj) && ((GIntersectPoint) iObj).fIndex == fIndex;
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		double[] co;
		if (parent.get(0) instanceof GQuadIntersection)
			co = ((GQuadIntersection) parent.get(0)).getCoords(fIndex);
		else
			co = ((GDoubleIntersection) parent.get(0)).getCoords(fIndex);
		// co[2] above 0.5 marks an existing intersection; otherwise x and y keep their last values
		// while the point turns invalid.
		if (co[2] > 0.5) {
			x = co[0];
			y = co[1];
		}
		setValid(parent.get(0).isValid() && co[2] > 0.5);
	}

	/** Nummer des Schnittpunkts im Schnittobjekt */
	protected int fIndex;
}
