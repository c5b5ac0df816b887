package geoobj;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Element;

/**repraesentiert den Schnittpunkt zweier Linien*/
public class GPointLXL extends GPoint {

/**Konstruktor; die beiden Parents sind die zu schneidenden Linien*/
public GPointLXL(GeoObjList iDrawing, GeoObj iPL1, GeoObj iPL2, boolean iIsVisible) {
  super(iDrawing, 0, 0, iIsVisible);
  // Resets the mask to 2, so an intersection point has neither the bind menu nor the line-bound
  // bit.
  ccMask = 2;
  becomesChildOf(iPL1);
  becomesChildOf(iPL2);
  updateParams(null, 0, 0);
}

/**Konstruktor fuer leere Objekte*/
public GPointLXL(GeoObjList iDrawing) {
  super(iDrawing);
  ccMask = 2;
}

/**Konstruktor ergaenzt um Fabrikmethode fuer Befuellung mit Daten*/
public GPointLXL(Element iObjElem, GeoObjList iDrawing) {
  super(iObjElem, iDrawing);
  ccMask = 2;
}

/**liest beliebige Parameter des Objekts nach aenderungen aus*/
public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
  // Stays invalid unless both lines are valid and meet.
  setValid(false);
  Vector3 res = null;
  GLine p1 = (GLine) (parent.get(0));
  GLine p2 = (GLine) (parent.get(1));
  if (p1.isValid() && p2.isValid()) {
    Vector3 eq1 = p1.getEq();
    Vector3 eq2 = p2.getEq();
    res = MyMath.intersectLines(eq1, eq2);
    if (res != null) {
      // When the flag is 0.5 or below, x and y keep their previous values and the point stays
      // invalid.
      if (res.z > 0.5) {
        x = res.x; y = res.y;
        // containsPoint makes segments and rays reject intersections that lie off their extent.
        setValid(p1.containsPoint(x, y) && p2.containsPoint(x, y));
      }
    }
  }
}
}
