/*
 * Represents a circle whose centre x, y and radius z live in fData, by default defined by a centre
 * point and a point on the circle. updateParams recomputes fData from the two parents, and the
 * geometric queries read it: distance, tangent and normal directions, conic coefficients,
 * parameter/point conversion and the screen border. Positions along the circle are a parameter
 * handled by MyMath; setLinePosition and getLinePosition move this object's own x, y along it.
 * Centre and radius are written to XML, and saveState/restoreState push and pop fData on stack.
 */
package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

public class GCircle extends GLineObj {
    public static double paramEpsilon = 1.0e-6;
    	
	public GCircle(GeoObjList list, GeoObj iMP, GeoObj iPP, boolean iIsVisible) {
		super(list);
		becomesChildOf(iMP);
		becomesChildOf(iPP);
		appearance.setVisible(iIsVisible);
		appearance.setBrushStyle(1);		
		ccMask = 4112;
        // Only a plain GCircle computes here; subclasses such as GCircleTrace have different
        // parents and run their own update.
        if(getClass() == GCircle.class)
        	updateParams(null, 0.0, 0.0);
	}
	
	public GCircle(GeoObjList list) {
		super(list);
		ccMask = 4112;
	}
	
	public GCircle(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask = 4112;
		// Radius is read only for plain circles, while the centre is read for all classes.
		if (getClass().equals(GCircle.class)) {
			Element childElem = Helpers.getChildElementByName("radius", objElem);
			if (childElem != null) {
				fData.z = Double.parseDouble(childElem.getTextContent());
			}
		}
		Element childElem = Helpers.getChildElementByName("position", objElem);
		if(childElem != null) {
			fData.x = Double.parseDouble(childElem.getAttribute("x1"));
			fData.y = Double.parseDouble(childElem.getAttribute("y1"));
		}
	}

    public Element createDomNode(Document domDoc) {
        Element domData = super.createDomNode(domDoc);                               
		Element pos = domDoc.createElement("position");                        
		pos.setAttribute("x1", Double.toString(fData.x));
		pos.setAttribute("y1", Double.toString(fData.y));
		domData.appendChild(pos);
		Element rds = domDoc.createElement("radius"); 			
		// Radius is written as element text and the centre as attributes, matching the loader.
		rds.setTextContent(Double.toString(getRadius()));
		domData.appendChild(rds);
        return domData;        	
    }

	protected String defName() { return "k"; }

	public boolean includes(GPoint pt) {
		if(dist(pt.x, pt.y) < 1e-6)
			return true;
		return false;
	}
	
	public double[] getTangentDirIn(double xp, double yp) {
		// This is the normal (xp-cx, yp-cy) rotated by 90° and then normalised. Example: centre
		// (0,0), point (2,0) gives (0,-1). At the centre no direction exists, so null is returned.
		double res[] = {yp - fData.y, fData.x - xp};
		double len = MyMath.hypot(res[0], res[1]);
		if (len > 1e-6) {
			res[0] /= len; res[1] /= len;
			return res;
		}
		else
			return null;
	}

	/**
	 * Outward unit normal; null when the point is within 1e-6 of the centre.
	 */
	public double[] getNormalDirIn(double xp, double yp) {
		double res[] = {xp - fData.x, yp - fData.y};
		double len = MyMath.hypot(res[0], res[1]);
		if (len > 1e-6) {
			res[0] /= len; res[1] /= len;
			return res;
		}
		else
			return null;
	}
    
	public double[] getNameParamsFromCoords(double pox, double poy) {
		final double pt[] = {pox, poy};
	    // Parameter 0 is the circle parameter of the point (third entry from MyMath), and
	    // parameter 1 is its signed radial offset, positive outside. Example: centre (0,0), radius
	    // 1, point (0,3) gives an offset of 2.
	    final double fpt[] = MyMath.getCircleParamFromPt(getCoordData(), pt);
	    double res[] = {fpt[2], MyMath.hypot(fData.x - pox, fData.y - poy) - getRadius()};
	    return res;
	}
	public double[] getNameCoordsFromParams(double np[]) {
		double fpt[] = MyMath.getCirclePtFromParam(getCoordData(), np[0]);
		double res[] = {0.0, 0.0};
		double aRad = getRadius();
		// The point on the circle is pushed outward along the radius by np[1]; a circle of
		// near-zero radius has no direction, so the offset is applied along x.
		if(aRad > 1.0e-6) {
			res[0] = fpt[0] + (fpt[0]-fData.x)/aRad*np[1];
			res[1] = fpt[1] + (fpt[1]-fData.y)/aRad*np[1];
		}
		else {
			res[0] = fpt[0]+np[1]; res[1] = fpt[1];
		}			
		return res;		
	}
	
	public double[] getDefaultNameParams() {
		double[] res = {0.125, 0.2};
		return res;
	}

	public Shape getBorder(CoordsCanvas canvas) {
	 	Point2D.Double m = new Point2D.Double(), r = new Point2D.Double();			
		canvas.getScreenPtCoords(fData.x, fData.y, m);
		// The screen distance to a point 2r to the right gives the diameter; the horizontal scale
		// serves both axes, and the square box is centred on m.
		canvas.getScreenPtCoords(fData.x + 2.0 * getRadius(), fData.y, r);
		double dr = r.x - m.x;
		return new Ellipse2D.Double(m.x - dr/2.0, m.y - dr/2.0, dr, dr);
	}
	
	public void resetOLCPList(CoordsCanvas canvas, V3List ptList) {
		ptList.reset2zList(30, 0.0, 1.0);
	}	
	
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
        setValid(false);
		GPoint MP = (GPoint) parent.get(0);
		GPoint PP = (GPoint) parent.get(1);
		if (MP.isValid() && PP.isValid()) {
			// The radius is the distance from centre point MP to PP; the circle stays invalid
			// unless both are valid.
			fData.assign(MP.x, MP.y, MyMath.hypot(MP.x - PP.x, MP.y - PP.y), 1);
			setValid(true);
		}
	}

	public double getParamFromCoords(double px, double py) { 
		double p[] = {px, py};
        double res[] = MyMath.getCircleParamFromPt(getCoordData(), p);
        return res[2];
	}

	public double[] getCoordsFromParam(double param) {
		return MyMath.getCirclePtFromParam(getCoordData(), param);
	}

	public void addToContextMenu(PopupMenu menu) {
		super.addToContextMenu(menu); 
		menu.add2List(new JMenuItem(Messages.getString("GCircle.menu_editstyle")), Controller.cmd_EditLineStyle);
	}
    
    public double getRadius() {
		return fData.z;
	}

	public Vector3 getCoordData() {
		return new Vector3(fData);
	}

	public double[] getConicEquation() {
		double res[] = new double[6];
		// Coefficients of a x² + 2b xy + c y² + 2d x + 2e y + f = 0, with linear terms halved.
		// Example: centre (1,2), r=3 gives d=-1, e=-2, f=1+4-9=-4.
		res[0] = 1.0; res[1] = 0.0; res[2] = 1.0;
		res[3] = -fData.x;	res[4] = -fData.y;
		res[5] = MyMath.sqr(fData.x) + MyMath.sqr(fData.y) - MyMath.sqr(getRadius());
		return res;
	}
		
	public double getValue(int select) {
		// Selectors give radius, area πr², circumference 2πr and the centre; for r=2 both area and
		// circumference are 12.566. Any other selector returns 0.0 without consulting the
		// superclass.
		if(select == 4) 
			return getRadius(); 
		else if(select == 5) 
			return (MyMath.sqr(getRadius()) * Math.PI);
		else if(select == 3)
			return (getRadius() * MyMath.twoPI);
		else if(select == 1) return fData.x;
		else if(select == 2) return fData.y;
		else
			return 0.0; 
	}	

	public void draw(CoordsCanvas canvas) {		
		if(isVisible())
			canvas.drawEllipse(fData.x, fData.y, getRadius(), getRadius(), appearance.getPenStyle(), appearance.getLineWidth(), appearance.getColor()); 
	}
	
	public double dist(double mx, double my) {
		if(isValid()) {
			// Distance to the curve, not to the disc: the centre of a radius-2 circle reports 2.
			return Math.abs(MyMath.hypot(mx - fData.x, my - fData.y) - getRadius());
		}
		else
			return 1.0e20;
	}
    
	public void saveState() {
		super.saveState();
		// fData is pushed after the superclass data; restoreState pops tag, z, y, x in reverse.
		stack.pushDouble(fData.x);
		stack.pushDouble(fData.y);
		stack.pushDouble(fData.z);
		stack.pushInt(fData.tag);
	}

	public void restoreState() {
        int oTag = stack.popInt();
        double  oZ = stack.popDouble();
        double  oY = stack.popDouble();
        double  oX = stack.popDouble();
        fData.assign(oX, oY, oZ, oTag);			
		super.restoreState();
	}	
	
	public boolean setLinePosition(double p) {
		// Parameters outside 0 to 1 are rejected and leave x, y unchanged.
		if(p >= 0.0 && p <= 1.0) {
			double co[] = getCoordsFromParam(p);
			x = co[0]; y = co[1];
			return true;
		}
		else
			return false;
	}
	public double getLinePosition() { return getParamFromCoords(x, y); }
	
	/**
	 * x and y are the centre, z the radius; updateParams assigns tag 1.
	 */
	Vector3 fData = new Vector3();
}
