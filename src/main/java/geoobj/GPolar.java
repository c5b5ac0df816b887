package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**Polare eines Punkts bezueglich eines Kreises oder Kegelschnitts;
 * alle weiteren Funktionen werden geerbt*/
public class GPolar extends GLine {
	
/**Konstruktor fuer das Objekt*/
public GPolar(GeoObjList iDrawing, GeoObj iPL, GeoObj iConic, boolean isVisible) {
  super(iDrawing, iPL, iConic, isVisible);
}
	
/**Konstruktor fuer leere Objekte*/
public GPolar(GeoObjList iDrawing) {
  super(iDrawing);
}

/**Konstruktor ergaenzt um Fabrikmethode fuer Befuellung mit Daten*/
 public GPolar(Element iObjElem, GeoObjList iDrawing) {
   super(iObjElem, iDrawing);
 }
 
 /**liest beliebige Parameter des Objekts nach aenderungen aus*/
 public void updateParams(GeoObj mousedObj, double mx, double my) {
   setValid(false);
   GPoint pp = (GPoint) parent.get(0);
   GLineObj coc = (GLineObj) parent.get(1);
   // Needs a valid point and a valid circle or conic. Any other carrier type leaves coeff null and
   // the polar invalid.
   if (pp == null || !pp.isValid() || coc == null || !coc.isValid()) return;
   double[] coeff = null;
   if (coc instanceof GCircle) {
     coeff = ((GCircle) coc).getConicEquation();
   } else if (coc instanceof GConic) {
     coeff = ((GConic) coc).getEq();
   }
   if(coeff != null) {
 	Vector3 res = MyMath.getPolareFromPolAndConic(pp.x, pp.y, coeff);
 	// The third component goes into eq with the opposite sign; change both sides together if
 	// either convention changes.
 	eq[0] = res.x; eq[1] = res.y; eq[2] = -res.z;
 	setValid(true);
   }
 }
}
