/*
 * Fills a region built from the border shapes of its parents. Parent 0 gives the base region. Each
 * character of ops combines the next parent's region into it: '*' intersects, '+' unites, '-'
 * subtracts. draw rebuilds that region in screen coordinates on every call and caches it in
 * areaComp, which dist uses for hit testing, so hits only register after a draw. Moving the area
 * moves all its borders, since the geometry lives in the parents.
 */
package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import xml.Helpers;

public class GArea extends GeoObj {
    public GArea(GeoObjList list, GLineObj border, boolean iIsVisible) {
	    super(list);
	    becomesChildOf(border);
	    appearance.setBrushStyle(3);   		
	    appearance.setColor(Color.red);
	    updateParams(null, 0.0, 0.0);
	    setVisible(iIsVisible);
	    ccMask = 1048576;
	}

    public GArea(Element objElem, GeoObjList list) {
        super(objElem, list);
        Element childElem = Helpers.getChildElementByName("orientation", objElem);
        if (childElem != null)
        	fOrientation = Boolean.parseBoolean(childElem.getTextContent().trim());
        childElem = Helpers.getChildElementByName("operators", objElem);
        if (childElem != null)
        	ops = childElem.getTextContent().trim();
        ccMask = 1048576;
	}	

    public GArea(GeoObjList list) {
        super(list);
        ccMask = 1048576;
	}	    

    public Element createDomNode(Document domDoc) {
        Element domData = super.createDomNode(domDoc);        
		// Only non-default values are written: orientation when false, operators when non-empty.
		if(!fOrientation) {	        
			Node orient = domDoc.createElement("orientation");
			orient.setTextContent("false");
			domData.appendChild(orient);
		}
		if(ops.length() > 0) {	        
			Node opera = domDoc.createElement("operators");
			opera.setTextContent(ops);
			domData.appendChild(opera);
		}
        return domData;
    }
    
	public void afterLoading(CoordsCanvas canvas) {
		// Keeps the canvas for dist's coordinate conversion; areaComp still stays null until draw
		// runs.
		myCanvas = canvas;
	}
	
	public String defName() { return "F"; }

	public boolean hasSameDataAs(GeoObj o) {
		if(super.hasSameDataAs(o))
			if(hasSameParentsAs(o, true))
				return true;
		return false;
	}

	public double dist(double mx, double my) {
		double res = 1.0e20;
		Point2D.Double sp = new Point2D.Double(mx, my);
		if (isValid() && myCanvas != null) {
			// areaComp is in screen coordinates, so the mouse point is converted with the latest
			// canvas before the containment test; inside gives 0, anything else 1e20.
			myCanvas.getScreenPtCoords(mx, my, sp);
			if(areaComp != null)
				if(areaComp.contains(sp.x, sp.y))
					res = 0.0;
		}
		return res;
	}

	public double getValue(int select) {
		switch(select) {
		case 1:
		case 2:
		case 3:
		case 5: double res = 0.0;
									// Both branches read the first border, so these position and
									// size values come from the base border regardless of the
									// operators.
									if(parent.size() == 1)
										res = parent.get(0).getValue(select);
									else
										res = parent.get(0).getValue(select);
									return res;
		default: return super.getValue(select);
		}		
	}

	public boolean canMoveFree() {
		if(parent.size() == 1)
			return parent.get(0).canMoveFree();
		else
			return true;
    }
	
	public void draw(CoordsCanvas canvas) {
		myCanvas = canvas;
		if (isVisible()) {	
			// Rebuilt on each draw because the borders' screen shapes change with the view and
			// with moved parents.
			areaComp = getAreaComp(0, canvas);
			if(areaComp != null) {
				if(ops.length() > 0) {
					char op = 0;
					// Character i-1 of ops applies to parent i, so at least ops.length()+1 parents
					// are needed; borders that return no shape, and unknown operator characters,
					// are skipped.
					for(int i=1; i<=ops.length(); i++) {
						Area comp = getAreaComp(i, canvas);
						if(comp != null) {
							op = ops.charAt(i-1);
							switch(op) {
								case '*': areaComp.intersect(getAreaComp(i, canvas)); break;
								case '+': areaComp.add(getAreaComp(i, canvas)); break;
								case '-': areaComp.subtract(getAreaComp(i, canvas)); break;
							}
						}
					}
				}
				canvas.fillShape(areaComp, appearance.getBrushStyle(), appearance.getFillColor());
			}
		}
	}
	
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {		
		// the area is built from its borders when drawn
	}

	public void addToContextMenu(PopupMenu menu) {
		super.addToContextMenu(menu);
		menu.add2List(new JMenuItem(Messages.getString("GArea.menu_editpattern")), Controller.cmd_EditPattern);
	}

	public void setFillStyle(int new_fs) {
		appearance.setBrushStyle(new_fs);
	}

	public void moveBy(double dx, double dy, CoordsCanvas canvas) {
		for(int i=0; i<parent.size(); i++)
			parent.get(i).moveBy(dx, dy, canvas);
	}
	
	protected boolean fOrientation = true;
	protected CoordsCanvas myCanvas = null;
	protected Area areaComp = null;
	private String ops = "";
	
	private Area getAreaComp(int n, CoordsCanvas canvas) {
		// Every parent must be a GLineObj.
		Shape bl = ((GLineObj) parent.get(n)).getBorder(canvas);
		if(bl != null) {
			// Arcs are switched to pie type so the region closes through the centre as a sector;
			// this changes the shape object the border returned.
			if(bl instanceof Arc2D)
				((Arc2D) bl).setArcType(Arc2D.PIE);
			return new Area(bl);
		}
		else
			return null;
	}
}
