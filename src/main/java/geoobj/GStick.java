package geoobj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stab fester Laenge zwischen zwei Punkten; der zweite Punkt haelt den Abstand
 * zum ersten (siehe GPoint.getLenOfStick). Kommt nur aus Dateien.
 */
public class GStick extends GSegment {

	public GStick(Element objElem, GeoObjList list) {
		super(objElem, list);
		fLength = Double.parseDouble(objElem.getAttribute("length"));
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		domData.setAttribute("length", Double.toString(fLength));
		return domData;
	}

	/** @return die feste Laenge des Stabs */
	public double getLength() {
		return fLength;
	}

	protected double fLength;
}
