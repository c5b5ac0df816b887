/*
 * Holds one expected input type and the GeoObj later registered for it.
 */
package applet;

import geoobj.GeoObj;

public class InpItem {
	
	public int expType;
	public GeoObj go;
	
	public InpItem(int iExpType) {
		expType = iExpType;
	}
	
	public InpItem(int iExpType, GeoObj iGO) {
		expType = iExpType;
		go = iGO;
	}

}
