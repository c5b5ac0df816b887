package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**
 * GeoObject that implements a variable Z with minVal/maxVal. Subclasses override some methods
 * to produce derived variables.
 * 
 * 
 */
public class GNumber extends GeoObj implements LocLineController {

	/**
	 * Constructor.
	 * 
	 * @param list
	 * @param iVal
	 * @param iPos
	 * @param iIsVisible
	 */
	public GNumber(GeoObjList list, double iVal[], double iPos[], boolean iIsVisible) {
		super(list);
		ccMask = 269484033;
		if (iVal != null) {
			minVal = iVal[0];
			actVal = iVal[1];
			maxVal = iVal[2];
		}
		appearance.setColor(Color.gray);
		appearance.setShape(1);
		x = iPos[0];
		y = iPos[1];
		x2 = iPos[2];
		y2 = iPos[3];
		// mousedObj is null here, so it never equals this and the slider branch leaves actVal from
		// iVal untouched.
		updateParams(null, 0, 0);
	}

	/**
	 * Constructor that reads an existing GNumber from a DOM tree.
	 * 
	 * @param objElem
	 * @param gol
	 */
	public GNumber(Element objElem, GeoObjList gol) {
		super(objElem, gol);
		ccMask = 269484033;
		// read show_name flag
		if (objElem.getAttribute("show_name").length() > 0) {
			showsName = Boolean.parseBoolean(objElem.getAttribute("show_name"));
		}
		// sub-node <attributes>
		Element appearElem = Helpers.getChildElementByName("attributes", objElem);
		if (appearElem != null) {
			// getAttribute returns "" for a missing attribute, so <attributes> must carry a
			// numeric shape or parseInt throws. Any value other than 2 selects the slider.
			int sh = Integer.parseInt(appearElem.getAttribute("shape"));
			if (sh == 2)
				appearance.setShape(2);
			else
				appearance.setShape(1);
		}
		// sub-node <position>
		Element childElem = Helpers.getChildElementByName("position", objElem);
		if (childElem != null) {
			x = Double.parseDouble(childElem.getAttribute("x"));
			y = Double.parseDouble(childElem.getAttribute("y"));
		}
		// sub-node <value>
		childElem = Helpers.getChildElementByName("value", objElem);
		// Only a plain GNumber restores its range. A missing quant resets it to 0, and a missing
		// ani_step keeps the field default 0.
		if ((childElem != null) && (this.getClass() == GNumber.class)) { // all subclasses of GNumber
																			// DO have this.getClass()
																			// != GNumber.class
			actVal = Double.parseDouble(childElem.getAttribute("actual"));
			minVal = Double.parseDouble(childElem.getAttribute("min"));
			maxVal = Double.parseDouble(childElem.getAttribute("max"));
			String quantAttr = childElem.getAttribute("quant");
			if (quantAttr.length() > 0)
				quant = Double.parseDouble(quantAttr);
			else
				quant = 0;
			String aniStepAttr = childElem.getAttribute("ani_step");
			if (aniStepAttr.length() > 0)
				ani_step = Double.parseDouble(aniStepAttr);
		}
	}

	/**
	 * Update second corner position x2, y2 from width/height that where calculated in the
	 * loading/parsing process.
	 */
	@Override
	public void afterLoading(CoordsCanvas canvas) {
		// The box has a fixed pixel size, so the far corner is found in screen space and converted
		// back. It therefore depends on the current canvas scale.
		Point2D.Double scr = new Point2D.Double();
		canvas.getScreenPtCoords(x, y, scr);
		scr.setLocation(scr.getX() + getWidth(), scr.getY() + getHeight());
		Point2D.Double usr = new Point2D.Double();
		canvas.getUserPtCoords(scr.x, scr.y, usr);
		x2 = usr.getX();
		y2 = usr.getY();
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		// write <position>
		Element pos = domDoc.createElement("position");
		pos.setAttribute("x", Double.toString(x));
		pos.setAttribute("y", Double.toString(y));
		// Width and height are written but not read back; afterLoading derives x2, y2 from the
		// shape instead.
		pos.setAttribute("width", Integer.toString(getWidth()));
		pos.setAttribute("height", Integer.toString(getHeight()));
		domData.appendChild(pos);
		if (this.getClass() == GNumber.class) { // all subclasses of GNumber DO have this.getClass()
												// != GNumber.class
			// write show_name flag
			if (showsName)
				domData.setAttribute("show_name", "true");
			// write <value>
			Element val = domDoc.createElement("value");
			val.setAttribute("actual", Double.toString(actVal));
			val.setAttribute("min", Double.toString(minVal));
			val.setAttribute("max", Double.toString(maxVal));
			// A near-zero quant or ani_step is left out; reading back then yields 0 for both.
			if (Math.abs(quant) > 1.e-12)
				val.setAttribute("quant", Double.toString(quant));
			if (Math.abs(ani_step) > 1.e-12)
				val.setAttribute("ani_step", Double.toString(ani_step));
			domData.appendChild(val);
		}

		return domData;
	}

	@Override
	public int setName(String nn) {
		// The name is taken as given, and 0 is always returned.
		name = nn;
		return 0;
	}


	@Override
	protected String defName() {
		return "Z";
	}

	/**
	 * 
	 * @return -- text must be displayed / not displayed
	 */
	public boolean getShowsName() {
		return showsName;
	}

	public void setShowsName(boolean nv) {
		showsName = nv;
	}

	@Override
	public boolean hasNameObj() {
		return true;
	}

	@Override
	public boolean hasSameDataAs(GeoObj o) {
		// Always false, so a number is never treated as a duplicate of another object.
		return false;
	}

	public int getWidth() {
		return (appearance.getShape() != 2) ? defNumSliderWidth
				: defNumCounterWidth;
	}

	public int getHeight() {
		return (appearance.getShape() != 2) ? defNumSliderHeight
				: defNumCounterHeight;
	}

	@Override
	public double getValue(int selector) {
		switch (selector) {
		case 6:
			return minVal;
		case 7:
			return maxVal;
		case 8:
			return quant;
		default:
			return actVal;
		}
	}

	/**
	 * set various values of the GObj
	 * 
	 * @param iMin double
	 * @param iVal double
	 * @param iMax double
	 * @param iQuant double
	 */
	public void setAllValues(double iMin, double iVal, double iMax, double iQuant) {
		minVal = iMin;
		actVal = iVal;
		maxVal = iMax;
		quant = iQuant;
	}

	@Override
	public void saveState() {
		super.saveState();
		// super pushes first, so restoreState must pop actVal before calling super.
		stack.pushDouble(actVal);
	}

	@Override
	public void restoreState() {
		actVal = stack.popDouble();
		super.restoreState();
	}

	@Override
	public double dist(double mx, double my) {
		// The three negative results let callers tell the zones apart through getLastDist; 1e20
		// marks a miss.
		if (isValid() && MyMath.ptInRect(mx, my, x, y, x2, y2)) {
			if (appearance.getShape() != 2) { // "Box"
				if (my > (y + y2) / 2) { // too far above/below handle
					lastDist = -1000;
				}
				else { // hypot of ref point
					lastDist = MyMath.hypot(mx - xp, my - yp);
				}
			}
			else { // rect
				// The icon zone starts 0.9 box heights, in user units, to the right of the left
				// edge.
				if (mx > x + (y - y2) * 0.9) { // r icon
					lastDist = -1000;
				}
				else if (my > (y + y2) / 2) { // +/- icons (upper/lower)
					lastDist = -1.e-10;
				}
				else { // number range
					lastDist = -2.e-10;
				}
			}
		}
		else
			lastDist = 1e20;
		return lastDist;
	}

	@Override
	public void addToContextMenu(PopupMenu pm) {
		super.addToContextMenu(pm);
		if (this.getClass() == GNumber.class) {
			pm.add2List(new JMenuItem(Messages.getString("GNumber.menu_editrange")), //$NON-NLS-1$
					Controller.cmd_EditRange);
		}

	}

	@Override
	public void draw(CoordsCanvas canvas) {
		// update graphics
		if (isVisible()) {
			double[] pos = { x, y, x2, y2 };
			if (appearance.getShape() != 2) {
				double[] val = { minVal, actVal, maxVal };
				canvas.drawNumberBox(pos, val, name, appearance.getColor());
				// drawNumberBox writes the handle point and the pixel x of both slider ends back
				// into pos. dist and updateParams read these, so they stay 0 until the slider
				// shape has been drawn once.
				xp = pos[0];
				yp = pos[1];
				xpmin = pos[2];
				xpmax = pos[3];
			}
			else {
				canvas.drawCounterBox(pos, actVal, name, appearance.getColor());
			}
		}

	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		if (this == mousedObj) {
			double nx = lmx;
			// Clamping pins the value at minVal or maxVal when the mouse is dragged past either
			// end of the slider.
			if (nx < xpmin)
				nx = xpmin;
			if (nx > xpmax)
				nx = xpmax;
			// Maps the clamped pixel position linearly onto the value range. With xpmin=100,
			// xpmax=300, minVal=-3, maxVal=5 and nx=200, this gives -3 + 0.5*8 = 1.
			actVal = minVal + (nx - xpmin) / (xpmax - xpmin) * (maxVal - minVal);
			// Snaps to the nearest multiple of quant. With actVal 1.3 and quant 0.5, rint(2.6)=3
			// gives 1.5.
			if (quant > 0)
				actVal = Math.rint(actVal / quant) * quant;
		}

	}

	@Override
	public void moveBy(double dx, double dy, CoordsCanvas canvas) {
		x = x + dx;
		y = y + dy;
		resize(canvas);
	}

	@Override
	public void resize(CoordsCanvas canvas) {
		Point2D.Double pt = new Point2D.Double();
		canvas.getScreenPtCoords(x, y, pt);
		// The point is reused as output; x2, y2 track the zoom while the pixel size stays fixed.
		canvas.getUserPtCoords(pt.x + getWidth(), pt.y + getHeight(), pt);
		x2 = pt.x;
		y2 = pt.y;
	}

	/**
	 * Get the distance between the mouse and the outer "rectangle" created in
	 * {@link #dist(double, double)}.
	 * 
	 * @return {@link #lastDist}
	 */
	public double getLastDist() {
		return lastDist;
	}

	/**
	 * Set the {@link #actVal} to the sum of actual value and the increment of the slider (={@link #quant}).
	 */
	public void incrementVal() {
		double step = 1;
		// Without a quantization step, the counter moves by 1. With actVal 4.5, maxVal 5 and step
		// 1, the result is clamped to 5.
		if (quant > 1E-12)
			step = quant;
		double nv = actVal + step;
		if (nv <= maxVal)
			actVal = nv;
		else
			actVal = maxVal;
		return;
	}

	/**
	 * Set the {@link #actVal} to the actual value minus the increment of the slider (={@link #quant}).
	 */
	public void decrementVal() {
		double step = 1;
		if (quant > 1E-12)
			step = quant;
		// Clamped the same way at minVal.
		double nv = actVal - step;
		if (nv >= minVal)
			actVal = nv;
		else
			actVal = minVal;
		return;
	}

	@Override
	public boolean setLinePosition(double p) {
		// Values of p outside [0,1] still set the nearest end but report false.
		if ((p >= 0) && (p <= 1)) {
			actVal = minVal + p * (maxVal - minVal);
			return true;
		}
		else {
			if (p > 1)
				actVal = maxVal;
			else
				actVal = minVal;
			return false;
		}
	}

	@Override
	public double getLinePosition() {
		// Inverse of setLinePosition. actVal 1, minVal -3, maxVal 5 gives 0.5.
		return (actVal - minVal) / (maxVal - minVal);
	}

	@Override
	public void startAnimation() {
		// If the value already sits at the end it moves toward, the animation restarts from the
		// opposite end.
		if (ani_step > 0) { // increasing
			if (Math.abs(maxVal - actVal) < 1.e-6) {
				setLinePosition(0.0);
			}
		}
		else { // decreasing
			if (Math.abs(actVal - minVal) < 1.e-6) {
				setLinePosition(1.0);
			}
		}
	}

	@Override
	public void resetOLCPList(CoordsCanvas canvas, V3List ptList) {
		ptList.clear();
		int i;
		double p = 0;
		// 43 intervals give 44 points whose z runs from 0 to about 1 in steps of 1/43.
		double dp = 1.0 / 43;
		for (i = 0; i <= 43; i++) {
			Vector3 v = ptList.get(i);
			if (v == null)
				ptList.insertAt(i, new Vector3(0, 0, p));
			p += dp;
		}
		ptList.get(43).z = 1;
		// this makes sure that this point is the exact end point
		return;
	}

	// ______________________ instance variables ______________________

	/** show main name / defName? */
	protected boolean showsName = false;

	/**
	 * Second corner in the user coordinate system. x and y are used as first corner.
	 */
	protected double x2 = 0.;

	/**
	 * Second corner in the user coordinate system. x and y are used as first corner.
	 */
	protected double y2 = 0.;

	protected double actVal = 1.;

	private double xp = 0.; // coords of refpoint
	private double yp = 0.;
	private double xpmin = 0.; // coords of virtual minVal
	private double xpmax = 0.; // coords of virtual maxVal
	private double minVal = -3.; // min value
	private double maxVal = 5.; // max value

	private double quant = 0; // if >0, quantization step
	private double ani_step = 0; // animation step

	private double lastDist = 0.;

	// ______________________ constants ______________________

	/** Number slider default width */
	public final static int defNumSliderWidth = 250;

	/** Number slider default height */
	public final static int defNumSliderHeight = 33;

	/** Number counter default width */
	public final static int defNumCounterWidth = 80;

	/** Number counter default height */
	public final static int defNumCounterHeight = 18;

}
