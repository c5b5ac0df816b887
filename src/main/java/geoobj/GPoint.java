package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**Grundklasse fuer Punkte*/
public class GPoint extends GeoObj implements LocLineController {

@Override
protected String defName() {
  return "P";
}

/**Standardkonstruktor: erzeugt einen freien Punkt*/
public GPoint(GeoObjList iDrawing, double ix, double iy, boolean iIsVisible) {
  super(iDrawing);
  // Bit 2 is set for every point. Bit 1 is added only for the exact class GPoint, so subclasses
  // never get the bind and unbind menu entries that isCompatibleTo(1) gates.
  ccMask = 2;
  if (this.getClass().equals(GPoint.class)) {
    ccMask |= 1;
    this.appearance.setPointStyle(31);
  } else {
    this.appearance.setPointStyle(30);
  }
  setPoint(ix, iy);
  setVisible(iIsVisible);
}

/**Konstruktor fuer leere Punkte*/
public GPoint(GeoObjList iDrawing) {
  super(iDrawing);
  ccMask = 3;
}

/**Konstruktor ergaenzt um Fabrikmethode fuer Befuellung mit Daten*/
public GPoint(Element iObjElem, GeoObjList iDrawing) {
  super(iObjElem, iDrawing);
  if (this.getClass() == GPoint.class) {
    ccMask = 3;
    // A loaded plain point that already has parents is taken as bound to a line, the same bit 4
    // that bindToLine sets.
    if (parent.size() > 0) ccMask |= 4;
  } else {
    ccMask = 2;
  }
  // individuelle Daten lesen
  if (iObjElem.getAttribute("quant").length() > 0)
    fQuant = Double.parseDouble(iObjElem.getAttribute("quant"));
  // Missing attributes keep the field defaults 0, 0 and -1. createDomNode omits exactly those
  // values, so the two stay symmetric.
  if (iObjElem.getAttribute("ani_step").length() > 0)
    fAniStep = Double.parseDouble(iObjElem.getAttribute("ani_step"));
  if (iObjElem.getAttribute("plist_index").length() > 0)
    fPListIndex = Integer.parseInt(iObjElem.getAttribute("plist_index"));
  Element ce = Helpers.getChildElementByName("position", iObjElem);
  if (ce != null) {
    x = Double.parseDouble(ce.getAttribute("x"));
    y = Double.parseDouble(ce.getAttribute("y"));
  }
  // Punktfreunde uebernehmen
  ce = Helpers.getChildElementByName("friends", iObjElem);
  // Everything after this line runs only when a friends element exists, so any further loading
  // belongs above it.
  if (ce == null) return;
  String friendsInfo = ce.getTextContent();
  String[] fis = friendsInfo.split(";");
  for (int i = 0; i < fis.length; i++) {
    // The text holds ids separated by ";". An id that is not a number throws. An id whose object
    // is not a GPoint fails the cast. Unknown ids give null, which becomesFriendOf ignores.
    becomesFriendOf((GPoint) drawing.getObjectById(Integer.parseInt(fis[i].trim())));
  }
}

/**Ankettungen uebernehmen
 * 
 * @param canvas das Canvas, auf dem das Objekt eingebunden ist*/
public void afterLoading(CoordsCanvas canvas) {
	if (parent.size() > 0 && parent.get(0) instanceof GLineObj) {
		GLineObj cl = (GLineObj) parent.get(0);
		// fParam is not written to XML; it is recovered from the stored coordinates on the
		// carrier.
		fParam = cl.getParamFromCoords(x, y);
	}
}

/**schreibt ein DOM-Element, in dem alle projektspezifischen Daten
 * des Objekts gespeichert sind*/
public Element createDomNode(Document iDomDoc) {
  Element domData = super.createDomNode(iDomDoc);
  // Erzeuge projektspezifische Daten
  Element ce;
  if (fQuant != 0)
    domData.setAttribute("quant", Double.toString(fQuant));
  if (fAniStep != 0)
    domData.setAttribute("ani_step", Double.toString(fAniStep));
  if (fPListIndex != -1)
    domData.setAttribute("plist_index", Integer.toString(fPListIndex));
  ce = iDomDoc.createElement("position");
  ce.setAttribute("x", Double.toString(x));
  ce.setAttribute("y", Double.toString(y));
  domData.appendChild(ce);
  if (friends.size() > 0) {
    ce  = iDomDoc.createElement("friends");
    // Written only when the list is non-empty, so the loader never meets an empty friends element
    // from this method.
    ce.setTextContent(friends.getIdStr());
    domData.appendChild(ce);
  }
  return domData;
}

/**liefert true, wenn dieses Objekt in den relevanten mathematischen
 * Daten mit iObj uebereinstimmt
 * 
 * @param iObj das Objekt, mit dem verglichen wird*/
public boolean hasSameDataAs(GeoObj iObj) {
	// A plain GPoint never counts as a duplicate; only subclasses are compared by data and
	// parents.
	if (this.getClass().equals(GPoint.class)) return false;
	if (super.hasSameDataAs(iObj) && hasSameParentsAs(iObj, false)) return true;
	return false;
}

/**liefert die Koordinate an der Achse select als Zahl*/
public double getValue(int select) {
  // Axis 1 is x, 2 is y, and any other value gives 0.
  if (select == 1) return x;
  else if (select == 2) return y;
  else return 0;
}

/**liefert true, wenn der Punkt sich unabhaengig verschieben darf*/
public boolean canMoveFree() {
  if (parent.size() == 0) return true;
  else return false;
}

/**setzt die Koordinaten des Punkts*/
public final void setPoint(double px, double py) {
  x = px;
  y = py;
}

/**setzt die Darstellungsform des Punkts*/
public void setPointStyle(int ps) {
  appearance.setPointStyle(ps);
}

/**Quantisierung*/
protected double fQuant = 0;
/**Animationsschritt*/
protected double fAniStep = 0;
/**gespeicherter Punkt-Parameter*/
protected double fParam;
/**Index in der Polygon-Liste (fuer Animation)*/
protected int fPListIndex = -1;
/**Liste der Freunde eines Punkts*/
protected RelationList friends = new RelationList();

/**liefert die Laenge des Stabs, der diesen Punkt mit that verbindet,
 * oder 0, wenn es keinen solchen Stab gibt*/
protected double getLenOfStick(GPoint that) {
  int i;
  GStick stick;
  stick = null;
  // A stick is a child shared by both points; the loop stops at the first one found.
  for (i = 0; i < child.size() && stick == null; i++)
    if (getChild(i) instanceof GStick) {
      if (that.child.indexOf(getChild(i)) >= 0)
        stick = (GStick) getChild(i);
    }
  if (stick != null) return stick.getLength();
  else return 0;
}

/**liefert die naechstmoegliche Position auf einem Parent
 * @param cl der Parent, auf dem der Quasipunkt sitzt*/
protected double[] getNearestPossiblePositionOn(GLineObj cl) {
  int i;
  double[] ip = null;
  GPoint pp;
  Vector3 ce, le;
  double[] ece, ccp, lip; //ece: ext. Conic Equation
  double d;

  // For a point on a carrier plus a second point, parent 1 is that point. The point must lie on
  // the circle around it whose radius is the stick length, stored as (x, y, radius).
  pp = (GPoint) parent.get(1);
  double len = getLenOfStick(pp);
  ce = new Vector3(pp.x, pp.y, len);
  if (cl instanceof GLine) {
    le = cl.getCoordData();
    ip = MyMath.intersectLineAndCircle(le, ce);
  } else if (cl instanceof GCircle) {
    le = cl.getCoordData();
    ip = MyMath.intersectCircles(ce, le);
  } else if (cl instanceof GConic) {
    ece = new double[6];
    // Example: centre (1,2) and radius 3 give ece = {1, 0, 1, -1, -2, -4}.
    ece[0] = 1; ece[1] = 0; ece[2] = 1; ece[3] = -ce.x; ece[4] = -ce.y;
    ece[5] = MyMath.sqr(ce.x) + MyMath.sqr(ce.y) - MyMath.sqr(ce.z);
    ccp = ((GConic) cl).getEq();
    ip = MyMath.intersectConics(ece, ccp);
  } else {
    // For other carrier types ip stays null, so the method returns null.
    setValid(false);
  }
  if (ip == null) return null;
  lip = new double[3];
  // Intersections come as triples (x, y, flag), and only flags above 0.5 count. The start distance
  // 1.42E10 exceeds the 1E10 cutoff, so null is returned unless some real candidate is found.
  // Taking the candidate nearest the current position keeps the point from jumping between
  // solutions.
  lip[0] = 1E10;
  lip[1] = 1E10;
  lip[2] = 1.42E10; //=d
  for (i = 2; i < ip.length; i += 3) {
    if (ip[i] > 0.5) {
      d = Math.hypot(ip[i - 2] - x, ip[i - 1] - y);
      if (d < lip[2]) {
        lip[0] = ip[i - 2]; lip[1] = ip[i - 1]; lip[2] = d;
      }
    }
  }
  if (lip[2] < 1E10) return lip;
  else return null;
}

/**setzt die Position des Punkts auf dem Line-Parent, auf welches er
 * gekettet ist
 * 
 * @param p ist der neue Parameter des Punkts*/
public boolean setLinePosition(double p) {
	// Only a plain GPoint with a parent is moved. Parent 0 must then be a GLineObj, otherwise the
	// cast throws.
	if (getClass().equals(GPoint.class) && parent.size() > 0) {
		GLineObj carrier = (GLineObj) parent.get(0);
		fParam = p;
		double[] co = carrier.getCoordsFromParam(fParam);
		x = co[0]; y = co[1];
		return true;
	} else return false;
}

/**liefert die Position des Punkts auf dem Line-Parent*/
public double getLinePosition() {
	if (getClass().equals(GPoint.class) && parent.size() > 0) {
		GLineObj carrier = (GLineObj) parent.get(0);
		return carrier.getParamFromCoords(x, y);
	}
	return 0.;
}

/**bereitet die Animation des Punkts vor: schaltet ihn
 * notfalls an das andere Ende des Wertebereichs des Traegers*/
public void startAnimation() {
	if (getClass().equals(GPoint.class) && parent.size() > 0) {
		GLineObj carrier = (GLineObj) parent.get(0);
		double[] pr = carrier.getParamRange();
		// If the point already sits at the end it would move towards, it restarts at the other
		// end. Example: with range [0,1], fParam 1 and a positive step, it restarts at 0.
		if (fAniStep > 0 && Math.abs(pr[1] - fParam) < 1.e-6)
			setLinePosition(pr[0]);
		else if (fAniStep < 0 && Math.abs(fParam - pr[0]) < 1.e-6)
			setLinePosition(pr[1]);
	}
}

//
//	besondere Methoden fuer Animation
//

/**veranlasst den Punkt, seine Polygon-Liste in ptList ausgeben zu lassen
 * 
 * @param canvas das aktuelle Canvas
 * @param ptList korrekt dimensionierte Polygon-Liste */
public void resetOLCPList(CoordsCanvas canvas, V3List ptList) {
	if (this.getClass().equals(GPoint.class) && parent.size() > 0) {
		GLineObj carrier = (GLineObj) parent.get(0);
		carrier.resetOLCPList(canvas, ptList);
		}
}

//
//	Hilfsmethoden fuer Punktfreunde
//	

/**macht iFriend zum Freund dieses Punkts und this zum Freund von iFriend*/
public void becomesFriendOf(GPoint iFriend) {
	if (iFriend == null) return;
	// Each side is checked separately, so a one-sided link gets completed and no duplicate is
	// added.
	if (!hasFriend(this, iFriend)) friends.add(iFriend);
	if (!hasFriend(iFriend, this)) iFriend.friends.add(this);
}

/**liefert true, wenn iFriend in iTest's Freundeliste steht*/
public boolean hasFriend(GPoint iTest, GPoint iFriend) {
	if (iTest == null || iFriend == null) return false;
	for (int i = 0; i < iTest.friends.size(); i++)
		if (iFriend.id == iTest.friends.get(i).id) return true;
	return false;
}

/**this verlaesst iFriends Freundeliste und umgekehrt*/
public void stopsToBeFriendOf(GPoint iFriend) {
	if (iFriend == null) return;
	friends.remove(iFriend);
	iFriend.friends.remove(this);
}

/**hebt alle Verbindungen mit anderen Objekten auf*/
public void breakRelations() {
	// Always takes index 0, because stopsToBeFriendOf removes that entry from this list.
	while (!friends.isEmpty())
		stopsToBeFriendOf((GPoint) friends.get(0));
	super.breakRelations();
}

	//***********************************************************************************
//	zuruecksetzen
//	***********************************************************************************

/**sichert den inneren Zustand*/
public void saveState() {
	super.saveState();
	// restoreState pops in reverse order, and super last, because the stack is last-in first-out.
	stack.pushDouble(fParam);
	stack.pushInt(fPListIndex);
}

/**setzt den inneren Zustand wieder her*/
public void restoreState() {
	fPListIndex = stack.popInt();
	fParam = stack.popDouble();
	super.restoreState();
}

//***********************************************************************************
//Hilfsmethoden fuer Informationen
//***********************************************************************************

/**liefert die Standardposition des Namens relativ zum Punkt*/
public double[] getDefaultNameParams() {
	// A new array is returned on each call, so callers may change it.
	double[] res = {0.2, -0.1};
	return res;
}

/**liefert den kuerzesten Abstand des Punkts von einem Punkt*/
public double dist(double mx, double my) {
  // Invalid points report 1.e20, so they never win a nearest-object search.
  if (isValid()) return MyMath.hypot(x - mx, y - my);
  else return 1.e20;
}

//***********************************************************************************
//Hilfsmethoden fuer das Kontextmenu
//***********************************************************************************

public void addToContextMenu(PopupMenu menu) {
  super.addToContextMenu(menu);
  // add2List haengt jeweils Menuepunkt und Code an passende Listen an
  menu.add2List(new JMenuItem(Messages.getString("GPoint.menu_shape")), Controller.cmd_EditPointStyle);
  if (isCompatibleTo(1)) {
    menu.add2List(null, 0);
    if (parent.size() == 0) {
      // freie Punkte koennen angekettet werden
      menu.add2List(new JMenuItem(Messages.getString("GPoint.menu_bind")), Controller.cmd_BindP2L);
    } else {
      menu.add2List(new JMenuItem(Messages.getString("GPoint.menu_unbind")), Controller.cmd_ReleaseP);
    }
  }
}

//***********************************************************************************
//Hilfsmethoden fuer lineboundabilitaet
//***********************************************************************************

/**veranlasst das Objekt, sich auf cl zu ketten*/
public void bindToLine(GLineObj cl) {
    // The old carrier is removed first, before the new one is attached.
    if (parent.size() > 0) unbindFromLine();
    becomesChildOf(cl);
    ccMask |= 4;
}

/**loest eine bestehende Kettung auf*/
public void unbindFromLine() {
  GeoObj p1 = parent.get(0);
  if (p1 != null) {
    stopsToBeChildOf(p1);
    ccMask &= ~4;
  }
}

/**liefert genau dann true, wenn ein Punkt auf einer Line liegt*/
public boolean isLineBound() {
  return isCompatibleTo(4);
}

//***********************************************************************************
//Hilfsmethoden fuer Zeichnen
//***********************************************************************************

/**zeichnet das Objekt auf canvas1*/
public void draw(CoordsCanvas canvas1) {
  if (isVisible())
    canvas1.drawPoint(x, y, appearance.getLineWidth(), appearance.getShape(), appearance.getPointSize(), appearance.getColor());
}

/**liest beliebige Parameter des Objekts nach aenderungen aus*/
public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
  // mousedObj signalisiert, welches Objekt direkt von der Bewegung betroffen ist

  double[] res;

  // Valid by default; the branches below clear it when no position can be found.
  setValid(true);
  if (parent.size() == 0) {
    if (this == mousedObj) {
      // Example: fQuant 0.5 and a mouse at 1.3 give 0.5 * rint(2.6) = 1.5. A quantum of zero or
      // below 1.e-12 turns quantizing off.
      if (fQuant > 1.e-12) {
        // quantisiert
        x = fQuant * Math.rint(lmx / fQuant);
        y = fQuant * Math.rint(lmy / fQuant);
      } else {
        x = lmx; y = lmy;
      }
    }
  } else if (parent.get(0) instanceof GLineObj) {
    // erstes Parent eine Kurve
    GLineObj cl = (GLineObj) parent.get(0);
    if (this == mousedObj) {
      // der Punkt selbst wird bewegt
      fParam = cl.getParamFromCoords(lmx, lmy);
      res = cl.getCoordsFromParam(fParam);
      x = res[0]; y = res[1];
    } else if (parent.size() == 1) {
      // im Pfad
      res = cl.getCoordsFromParam(fParam);
      x = res[0]; y = res[1];
    } else if (parent.get(1) instanceof GPoint) {
      // Quasipunkt
      res = getNearestPossiblePositionOn(cl);
      if (res != null) {x = res[0]; y = res[1]; setValid(true);}
      else {setValid(false);}
    } else {
      setValid(false);
    }
  } else if (parent.get(0) instanceof GPoint) {
    // erstes Parent ist ein Punkt
    GPoint pp = (GPoint) parent.get(0);
    double len = getLenOfStick(pp);
    // Abstand zu pp auf die Stablaenge setzen
    Vector3 v = new Vector3(x - pp.x, y - pp.y, 0);
    v = MyMath.getNormalizedVector(v);
    v.multBy(len);
    x = pp.x + v.x;
    y = pp.y + v.y;
  } else {
    setValid(false);
  }
}

}
