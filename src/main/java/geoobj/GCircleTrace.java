/*
 * Circle whose centre and radius come from a single GTrace parent through getCircleData instead of
 * two points; without data it stays invalid and prints an error to standard error.
 */
package geoobj;

import branotec.Vector3;

import org.w3c.dom.Element;

public class GCircleTrace extends GCircle {
	public GCircleTrace(GeoObjList list, GeoObj iTrace, boolean iIsVisible) {
		// Passes null as the second point; GCircle skips its two-point update for subclasses.
		super(list, iTrace, null, iIsVisible);
	}
	
	public GCircleTrace(GeoObjList list) {
        super(list);	
	}	

	public GCircleTrace(Element objElem, GeoObjList list) {
		super(objElem, list);
	}
        
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		setValid(false);
		GTrace p = (GTrace)parent.get(0);
		if (p.isValid()) {
			Vector3 c_data = p.getCircleData();
			if(c_data != null) {
				fData.assign(c_data);
				setValid(true);				
			}				
		}
		if(!isValid()) 
			System.err.println("(" + name + ").updateParams error ==> invalid data!");
	}
}
