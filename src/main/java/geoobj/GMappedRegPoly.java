/*
 * Rebuilds the polygon from the mapped vertices of a source regular polygon.
 */
package geoobj;

import branotec.Vector3;

import org.w3c.dom.Element;

/**Bild des regelmaessigen Vielecks parent.get(0) unter der Abbildung parent.get(1)*/
public class GMappedRegPoly extends GRegPoly {

	public GMappedRegPoly(GeoObjList list, GRegPoly iPoly, GMapping iMapping) {
		super(list);
		// The vertex count is copied from the source here; updateParams then reads the source's
		// vList at indices 0 through vCount.
		vCount = iPoly.getVCount();
		becomesChildOf(iPoly);
		becomesChildOf(iMapping);
		updateParams(null, 0, 0);
	}

	public GMappedRegPoly(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		GRegPoly src = (GRegPoly) parent.get(0);
		GMapping map = (GMapping) parent.get(1);
		setValid(src.isValid() && map.isValid());
		vList.clear();
		for (int i = 0; i <= vCount; i++) {
			double[] q = map.mapPoint(src.vList.get(i).x, src.vList.get(i).y);
			vList.add(new Vector3(q[0], q[1], 0));
		}
	}
}
