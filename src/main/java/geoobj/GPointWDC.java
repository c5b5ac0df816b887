package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import terms.TermTree;

import xml.Helpers;

/**repraesentiert Punkte, die ihre Koordinaten per Termstring bekommen*/
public class GPointWDC extends GPoint {

	public GPointWDC(GeoObjList iDrawing, String itx, String ity, boolean isVisible) {
	  super(iDrawing, 0, 0, isVisible);
		appearance.setPointStyle(33);
	  xTerm = new TermTree(itx, 0, drawing, TermTree.isRadMode);
	  yTerm = new TermTree(ity, 0, drawing, TermTree.isRadMode);
	  // Objects referenced in the terms become parents, so the point is updated when they change.
	  xTerm.registerTermParentsIn(this);
	  yTerm.registerTermParentsIn(this);
	  ccMask = 2;
	  updateParams(null, 0, 0);
	}

  /**Konstruktor fuer leere Objekte*/
	public GPointWDC(GeoObjList iDrawing) {
	  super(iDrawing);
	  ccMask = 2;
	}
	
	/**Konstruktor ergaenzt um Fabrikmethode fuer Befuellung mit Daten*/
	 public GPointWDC(Element iObjElem, GeoObjList iDrawing) {
	   super(iObjElem, iDrawing);
	   ccMask = 2;
	   Element ce = Helpers.getChildElementByName("position", iObjElem);
	   if (ce != null) {
	    // Terms are only stored as strings here and are built in afterLoading. A missing term
	    // falls back to the stored coordinate as a constant. Without a position element both
	    // buffers stay empty.
	    if (ce.hasAttribute("x_term")) bufXTermStr = ce.getAttribute("x_term").trim();
	    else bufXTermStr = Double.toString(x);
	    if (ce.hasAttribute("y_term")) bufYTermStr = ce.getAttribute("y_term").trim();
	    else bufYTermStr = Double.toString(y);
	   }
	 }

	 /**schreibt ein DOM-Element, in dem alle projektspezifischen Daten
	  * des Objekts gespeichert sind*/
	public Element createDomNode(Document iDomDoc) {
	    Element domData = super.createDomNode(iDomDoc);
	    Element pos = Helpers.getChildElementByName("position", domData);
	    // Needs xTerm and yTerm already built, by the term constructor or afterLoading.
	    pos.setAttribute("x_term", Helpers.maskDelimiters(getXTerm()));
	    pos.setAttribute("y_term", Helpers.maskDelimiters(getYTerm()));
	    return domData;
	  }

	 /**Ankettungen uebernehmen
	  * 
	  * @param canvas das Canvas, auf dem das Objekt eingebunden ist*/
	 public void afterLoading(CoordsCanvas canvas) {
	   xTerm = new TermTree(bufXTermStr, 0, drawing, TermTree.isRadMode);
	   yTerm = new TermTree(bufYTermStr, 0, drawing, TermTree.isRadMode);
	   xTerm.registerTermParentsIn(this);
	   yTerm.registerTermParentsIn(this);
	 }

	 /**fuegt dem Kontextmenue spezifische Eintraege hinzu*/
	 public void addToContextMenu(PopupMenu menu) {
	 	super.addToContextMenu(menu);
	 	menu.add2List(null, 0);
	 	menu.add2List(new JMenuItem(Messages.getString("GPointWDC.menu_editcoords")), Controller.cmd_EditCoords);
	 }

	//*****************************************************************************************
	//	Hilfsmethoden
	//*****************************************************************************************

	public String getXTerm() {return xTerm.getTermString();}

	public String getYTerm() {return yTerm.getTermString();}
	
	public void setXTerm(String ns) {
		// Parents of the old term are dropped before rebuilding and those of the new term
		// registered after, so no stale parent link remains.
		xTerm.unregisterTermParentsIn(this);
		xTerm.buildTermTree(ns, 0);
		xTerm.registerTermParentsIn(this);
	}

	public void setYTerm(String ns) {
		yTerm.unregisterTermParentsIn(this);
		yTerm.buildTermTree(ns, 0);
		yTerm.registerTermParentsIn(this);
	}

  /**liefert true, wenn dieses Objekt in den relevanten mathematischen
   * Daten mit iObj uebereinstimmt
   * 
   * @param iObj das Objekt, mit dem verglichen wird*/
  public boolean hasSameDataAs(GeoObj iObj) {
  	if (xTerm != null && yTerm != null) {
  		// Only another exact GPointWDC with equal terms matches; a point lacking either term never
  		// does.
  		if (!iObj.getClass().equals(GPointWDC.class) || 
  			!((GPointWDC) iObj).xTerm.hasSameDataAs(xTerm) || 
  			!((GPointWDC) iObj).yTerm.hasSameDataAs(yTerm)) return false;
		} else return false;
  	return true;
  }

	//*****************************************************************************************
	//	Updates
	//*****************************************************************************************

	/**liest beliebige Parameter des Objekts nach aenderungen aus*/
	public void updateParams (GeoObj mousedObj, double lmx, double lmy) {
	  x = xTerm.getValue(0);
	  // The y term gets x as its argument, so x must be computed first.
	  y = yTerm.getValue(x);
	  // Invalid as soon as either term fails to evaluate.
	  setValid(xTerm.isOkay() && yTerm.isOkay());
	}

	//*****************************************************************************************
	//	Variablen
	//*****************************************************************************************

	public TermTree xTerm = null, yTerm = null;

	private String bufXTermStr = "", bufYTermStr = "";
}
