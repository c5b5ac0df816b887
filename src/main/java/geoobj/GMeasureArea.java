package geoobj;

import applet.Options;

import branotec.MyMath;

import org.w3c.dom.Element;

/**
 * Messwert des Inhalts einer Flaeche (bei einem Winkel: des Kreissektors); folgt der Flaeche
 * und ist in Termen ueber seinen Namen nutzbar.
 */
public class GMeasureArea extends GTerm {

	public GMeasureArea(GeoObjList list, GeoObj area, boolean iIsVisible) {
		super(list, null, posNear(area), iIsVisible);
		showsName = true;
		becomesChildOf(area);
		updateParams(null, 0, 0);
	}

	public GMeasureArea(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	@Override
	protected String defName() {
		return "A";
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		if (!parent.isEmpty()) {
			GeoObj a = parent.get(0);
			setValid(a.isValid());
			actVal = (a instanceof GAngle) ? 0.5 * MyMath.sqr(a.getValue(4)) * a.getValue(0) : Math.abs(a.getValue(5));
		}
	}

	@Override
	protected String getValueStr() {
		return String.format("%." + Options.areaDecimals + "f", actVal) + Options.areaUnit;
	}
}
