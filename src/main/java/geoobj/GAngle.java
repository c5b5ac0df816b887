/*
 * Models an angle defined by three parent points, the middle one being the vertex, and drawn as an
 * arc of adjustable radius around it. updateParams copies the parents' coordinates into xi/yi and
 * derives the two bounding directions in angle. getAngle, isInAngleRange, dist and draw all read
 * these directions. The reversed flag swaps them, so the sweep runs the other way round. Dragging
 * the angle itself only changes radius. Positions, radius and the flag round-trip through XML, and
 * afterLoading rebuilds the directions from the loaded positions.
 */
package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

public class GAngle extends GeoObj {
	public GAngle(GeoObjList list, GeoObj iP1, GeoObj iP2, GeoObj iP3, boolean iReversed, boolean iVisible) {
		super(list);
		ccMask = 1310721;
		appearance.setBrushStyle(0);
		becomesChildOf(iP1);
		becomesChildOf(iP2);
		becomesChildOf(iP3);
		reversed = iReversed;
		setVisible(iVisible);
		// Parents must be registered before this call, because updateParams reads them by index 0
		// to 2; passing null as the moused object takes the recompute branch, not the radius-drag
		// branch.
		updateParams(null, 0.0, 0.0);
	}
	
	public GAngle(GeoObjList list) {
		super(list);
		ccMask = 1310721;
		appearance.setBrushStyle(0);		
	}
	
	public GAngle(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask = 1310721;
		Element childElem = Helpers.getChildElementByName("position", objElem);
		if(childElem != null) {
			// Only the stored coordinates are read here; angle keeps its zero defaults until
			// afterLoading derives it from them.
			xi[0] = Double.parseDouble(childElem.getAttribute("x1"));
    		yi[0] = Double.parseDouble(childElem.getAttribute("y1"));
    		xi[1] = Double.parseDouble(childElem.getAttribute("x2"));
    		yi[1] = Double.parseDouble(childElem.getAttribute("y2"));
    		xi[2] = Double.parseDouble(childElem.getAttribute("x3"));
    		yi[2] = Double.parseDouble(childElem.getAttribute("y3"));
		}
		childElem = Helpers.getChildElementByName("line", objElem);
		if(childElem != null) {
			radius = Double.parseDouble(childElem.getAttribute("radius"));
			// Any value other than true (case-insensitive) leaves the angle unreversed.
			if(childElem.getAttribute("reversed") != null)
				reversed = Boolean.parseBoolean(childElem.getAttribute("reversed"));
			else
				reversed = false;
		}
		appearance.setBrushStyle(0);
	}
	
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);		
		Element pos = domDoc.createElement("position");
		pos.setAttribute("x1", Double.toString(xi[0]));
		pos.setAttribute("y1", Double.toString(yi[0]));
		pos.setAttribute("x2", Double.toString(xi[1]));
		pos.setAttribute("y2", Double.toString(yi[1]));
		pos.setAttribute("x3", Double.toString(xi[2]));
		pos.setAttribute("y3", Double.toString(yi[2]));
		domData.appendChild(pos);
		Element ln = domDoc.createElement("line"); 
		ln.setAttribute("radius", Double.toString(radius));
        // The attribute is written only when set, matching the loader's false default.
        if(reversed)	
        	ln.setAttribute("reversed", "true");
		domData.appendChild(ln);
        return domData;
	}

	public void afterLoading(CoordsCanvas canvas) {
		try {
			// Directions point from the vertex xi[1],yi[1] toward the first and third points; an
			// exception from the computation marks the angle invalid instead of propagating.
			angle[0] = MyMath.mvArg(xi[0] - xi[1], yi[0] - yi[1]);
			angle[1] = MyMath.mvArg(xi[2] - xi[1], yi[2] - yi[1]);
			if(reversed) {
				double buf = angle[0];
				angle[0] = angle[1];
				angle[1] = buf;
			}
		}
		catch(Exception e) {
			setValid(false);	
		}
	}

	public boolean hasSameDataAs(GeoObj o) {
		if(super.hasSameDataAs(o))
			if(hasSameParentsAs(o, true))
				return true;
		return false;
	}
	
	public double dist(double mx, double my) {
		if (isValid()) {
			// dmm is the mouse's distance from the vertex; at the vertex itself no direction
			// exists, so the radius is returned as the distance.
			double dmm = MyMath.hypot(mx - xi[1], my - yi[1]);
			if (Math.abs(dmm) > 1e-6) {
				double ma = MyMath.mvArg(mx - xi[1], my - yi[1]);
				// Inside the sweep the distance is measured to the arc; outside it falls back to
				// the nearer of the two outer defining points, not to the arc's end points.
				if(isInAngleRange(ma))
					return Math.abs(dmm - radius);		 
				else
					return Math.min(MyMath.hypot(mx - xi[0], my - yi[0]),
									MyMath.hypot(mx - xi[2], my - yi[2]));
			}
			else
				return radius;   
		}
		else
			return 1e20;
	}
	
	public double getx() { return xi[1]; }
	public double gety() { return yi[1]; }
	
	public double getValue(int select) {		
		switch (select) {
			case 0:
			case 9:	return getAngle();
			// Cases 1 and 2 give the point on the bisector at half the radius, which anchors the
			// label. Example: vertex (0,0), angle[0]=0, sweep π/2, radius 0.6 gives (0.212,
			// 0.212).
			case 1: return xi[1] + Math.cos(angle[0] + 0.5*getAngle()) * 0.5 * radius;
			case 2: return yi[1] + Math.sin(angle[0] + 0.5*getAngle()) * 0.5 * radius;
			case 4: return radius;
			case 6: return angle[0];
			case 7: return angle[1];
			default : return super.getValue(select);
		}
	}
	
	public double[] getNameParamsFromCoords(double nx, double ny) {
		// Name offsets are kept relative to the bisector anchor so the label follows the angle;
		// getNameCoordsFromParams adds them back.
		double res[] = { nx - getValue(1), ny-getValue(2) };
		return res;
	}
	public double[] getNameCoordsFromParams(double np[]) {
		double res[] = { getValue(1) + np[0], getValue(2) + np[1] };  
		return res;		
	}
	
	public double[] getDefaultNameParams() {
		double[] res = {0.0, 0.0};
		return res;
	}
	
	public void draw(CoordsCanvas canvas) {
		if (isVisible()) {
			canvas.drawArc(xi[1], yi[1], radius, angle[0], angle[1], 
				appearance.getPenStyle(), appearance.getLineWidth(), appearance.getColor(), 
				appearance.getBrushStyle(), appearance.getLightFillColor());
			if(isRightAngle()) {
				// The plain mean of the two directions is the bisector unless the sweep wraps past
				// 2π. Example: angle[0]=5.5, angle[1]=0.8 gives a mean of 3.15, which lies outside
				// the sweep, so π is subtracted to reach 0.01, the true bisector. The dot then
				// sits at 0.6 of the radius.
				double a = 0.5*(angle[0]+angle[1]);
				if(!isInAngleRange(a))
					a -= Math.PI;
				double mx = xi[1] + radius*0.6*Math.cos(a);
				double my = yi[1] + radius*0.6*Math.sin(a);
				canvas.drawPoint(mx, my, 1, 0, 3, appearance.getColor());				
			}
		}
	}
	
	/**
	 * When the user drags this angle, only radius changes, set to the mouse's distance from the
	 * vertex; otherwise the geometry is rebuilt from the parents.
	 */
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		if(mousedObj != this) {
			// Validity is reset and then cleared by any invalid parent; the loop still copies
			// every valid parent's coordinates.
			setValid(true);
			for(int i=0; i<parent.size(); i++) {
				if (parent.get(i).isValid()) {
					xi[i] = parent.get(i).x;
					yi[i] = parent.get(i).y;
				}
				else
					setValid(false);
			}
			if (isValid()) {
				try {
					angle[0] = MyMath.mvArg(xi[0] - xi[1], yi[0] - yi[1]);
					angle[1] = MyMath.mvArg(xi[2] - xi[1], yi[2] - yi[1]);
					if(reversed) {
						double buf = angle[0];
						angle[0] = angle[1];
						angle[1] = buf;							
					}
				}
				catch(Exception e) {
					setValid(false);
				}
			}
		}
		else
			radius = MyMath.hypot(xi[1] - lmx, yi[1] - lmy);		
	}

	public void saveState() {
		super.saveState();
		// These are pushed after the superclass data, so restoreState pops them in reverse before
		// calling super.restoreState.
		stack.pushBool(reversed);
		stack.pushDouble(angle[0]);
		stack.pushDouble(angle[1]);
	}
		
	public void restoreState() {
		angle[1] = stack.popDouble();
		angle[0] = stack.popDouble();
		reversed = stack.popBool();
		super.restoreState();
	}

	
	protected double getAngle() { 
		// The sweep runs from angle[0] to angle[1]; a negative difference wraps by 2π. Example:
		// angle[0]=3, angle[1]=1 gives -2 + 2π ≈ 4.28.
		double val = angle[1] - angle[0];
		if (val < 0.0)
			val += MyMath.twoPI;
		return val;
	}
	protected boolean isInAngleRange(double a) {
		// Both the end direction and the tested direction are lifted by 2π when below angle[0],
		// turning the sweep into one interval starting at angle[0]. Example: angle[0]=5.5,
		// angle[1]=0.8 gives [5.5, 7.08]; a=0.2 becomes 6.48 and is inside.
		double a2 = angle[1];
		if(a2 < angle[0])
			a2 += MyMath.twoPI;
		if(a < angle[0])
			a += MyMath.twoPI;
		if(a >= angle[0] && a <= a2)
			return true;
		return false;
	}

	protected boolean isRightAngle() {
		// A sweep within ten times the library's angle tolerance of π/2 counts as right, which
		// makes draw add the dot marker.
		final double EPS = 10 * MyMath.angleEpsilon;
		if(Math.abs(getAngle() - Math.PI/2.0) < EPS)
			return true;
		else
			return false;
	}
	
	protected String defName() { return "\u03b1"; }  

	/**
	 * Index 1 is the vertex; indexes 0 and 2 are the points on the two legs, in parent order.
	 */
	protected double xi[] = {0.0, 0.0, 0.0};
	protected double yi[] = {0.0, 0.0, 0.0};
	protected double angle[] = {0.0, 0.0};
	/**
	 * Arc radius in world units; 0.6 applies until the user drags the arc or a file supplies one.
	 */
	protected double radius = 0.6;
	protected boolean reversed = false;
}
