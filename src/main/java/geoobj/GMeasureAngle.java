/*
 * Measures an angle in degrees. The object becomes a child of the angle. Each update copies the
 * angle's validity and converts its getValue(0) from radians, and getValueStr formats the result
 * with the decimals and unit from Options.
 */
package geoobj;

import applet.Options;

import branotec.MyMath;

import org.w3c.dom.Element;

/**
 * Messwert eines Winkels in Grad; folgt dem Winkel und ist in Termen ueber seinen Namen nutzbar.
 */
public class GMeasureAngle extends GTerm {

	public GMeasureAngle(GeoObjList list, GeoObj angle, boolean iIsVisible) {
		super(list, null, posNear(angle), iIsVisible);
		showsName = true;
		becomesChildOf(angle);
		updateParams(null, 0, 0);
	}

	public GMeasureAngle(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	@Override
	protected String defName() {
		return "w";
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		if (!parent.isEmpty()) {
			setValid(parent.get(0).isValid());
			// A parent value of pi/2, for example, gives actVal 90.
			actVal = MyMath.rad2deg(parent.get(0).getValue(0));
		}
	}

	@Override
	protected String getValueStr() {
		return String.format("%." + Options.angleDecimals + "f", actVal) + Options.angleUnit;
	}
}
