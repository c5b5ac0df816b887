package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import org.w3c.dom.Element;

/**repraesentiert Strahlen*/

public class GRay extends GLine {

@Override
protected String defName() {
	return "h";
}

/**Konstruktor fuer das Objekt*/
public GRay(GeoObjList iDrawing, GeoObj ip1, GeoObj ip2, boolean isVisible) {
	super(iDrawing, ip1, ip2, isVisible);
}

/**Konstruktor fuer leere Objekte*/
public GRay(GeoObjList iDrawing) {
  super(iDrawing);
}

/**Konstruktor ergaenzt um Fabrikmethode fuer Befuellung mit Daten*/
public GRay(Element iObjElem, GeoObjList itsDrawing) {
  super(iObjElem, itsDrawing);
}

//***********************************************************************************
//geerbte Methoden ueberschreiben
//***********************************************************************************

/**liefert den kuerzesten Abstand des Rays von einem Punkt*/
public double dist(double mx, double my) {
  if (isValid()) {
    double[] p = {mx, my};
    Vector3 f  = MyMath.getPedalPoint(getEq(), p);
    // liegt der Lotfusspunkt hinter dem Anfangspunkt?
    if ((x2 - x1) * (f.x - x1) + (y2 - y1) * (f.y - y1) < 0) {
      return MyMath.hypot(mx - x1, my - y1);
    } else {
      return super.dist(mx, my);
    }
  } else {
    return 1.e20;
  }
}
/**wie bei der Geraden, aber hoechstens bis zum Anfangspunkt (Parameter 0.5)*/
public double getParamFromCoords(double px, double py) {
	// The parameter is clamped so that it never lies before the start point.
	return Math.max(0.5, super.getParamFromCoords(px, py));
}

/**liefert true, wenn der Punkt px/py auf diesem Halbstrahl liegt*/
public boolean containsPoint(double px, double py) {
	// Tolerance 1.e-6; an invalid ray reports 1.e20 and so contains nothing.
	if (dist(px, py) < 1.e-6) return true;
	else return false;
}

//***********************************************************************************
//Routinen zum Zeichnen
//***********************************************************************************

/**zeichnet das Objekt auf canvas*/
public void draw(CoordsCanvas canvas1) {
  if (isVisible())
    canvas1.drawRay(x1, y1, x2, y2, appearance.getPenStyle(), appearance.getLineWidth(),appearance.getColor());
}

/**setzt die Parameterliste des Strahls auf den Teil, der im um seine eigene
 * Groesse erweiterten sichtbaren Bereich des Canvas liegt
 * 
 * @param canvas1 das aktuelle Canvas
 * @param ptList die zurueckzusetzende Punktliste*/
public void resetOLCPList (CoordsCanvas canvas1, V3List ptList) {
  if (canvas1 == null) {
    // Without a canvas the same default range is used as when no usable intersection exists.
    ptList.reset2zList(30, 0, 15);
    return;
  }
  double[] range = canvas1.getCoordsRange();
  double w       = range[2] - range[0];
  double h       = range[3] - range[1];

  // Bereich in jede Richtung um seine Breite bzw. Hoehe erweitern
  range[0] -= w;
  range[1] -= h;
  range[2] += w;
  range[3] += h;

  // Schnitt mit dem erweiterten Bereich
  double[] ip = MyMath.intersectLineAndRectangle(getEq(), range);
  // The sum of the two flags exceeds 1.5 only when both points are real. A distance above 1 rules
  // out a nearly degenerate corner hit.
  if (ip[2] + ip[5] > 1.5 && MyMath.hypot(ip[0] - ip[3], ip[1] - ip[4]) > 1) {
    // es gibt zwei Punkte (erste Bedingung), die nicht zu nah beieinander liegen (zweite)
    double p1 = this.getParamFromCoords(ip[0], ip[1]);
    double p2 = this.getParamFromCoords(ip[3], ip[4]);
    // Sorted so that p1 is not greater than p2.
    if (p1 > p2) {
      w  = p1;
      p1 = p2;
      p2 = w;
    }
    if (p2 > 0) {
      if (p1 < 0) p1 = 0;
      ptList.reset2zList(40, p1, p2);
    } else {
      ptList.clear();
    }
  } else {
    // keine brauchbaren Schnittpunkte: Standardbereich verwenden
    ptList.reset2zList(30, 0, 15);
  }
}

}
