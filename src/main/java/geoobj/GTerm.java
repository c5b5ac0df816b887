package geoobj;

import applet.Controller;
import applet.Options;

import branotec.MyMath;

import canvas.CoordsCanvas;
import canvas.PopupMenu;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import terms.TermTree;
import xml.Helpers;

/**
 * Zahl, deren Wert ein Term liefert; sie folgt den Objekten, die der Term nennt.
 * Angezeigt wird ein Kasten mit dem Term (falls gewuenscht) und dem Wert.
 * Die Messwerte (GMeasureAngle, GMeasureDistance, GMeasureArea) bauen darauf auf;
 * sie haben keinen Term und berechnen ihren Wert aus ihren Eltern.
 */
public class GTerm extends GNumber {

	public GTerm(GeoObjList list, String iTerm, double[] iPos, boolean iIsVisible) {
		super(list, null, iPos, iIsVisible);
		if (iTerm != null)
			setTermStr(iTerm);
	}

	public GTerm(Element objElem, GeoObjList list) {
		super(objElem, list);
		Element childElem = Helpers.getChildElementByName("position", objElem);
		// Width and height are optional; without them the 150 x 33 default stays.
		if (childElem != null && childElem.hasAttribute("width")) {
			boxWidth = Integer.parseInt(childElem.getAttribute("width"));
			boxHeight = Integer.parseInt(childElem.getAttribute("height"));
		}
		// sub-node <term>; die Objekte des Terms sind schon als Eltern gelesen
		childElem = Helpers.getChildElementByName("term", objElem);
		if (childElem != null) {
			// Only the term string is read here; the objects it names are already parents through
			// the GeoObj constructor.
			term = new TermTree(childElem.getTextContent().trim(), 0, drawing, TermTree.isRadMode);
			showsTerm = Boolean.parseBoolean(childElem.getAttribute("show_term"));
			showFormat = Integer.parseInt(childElem.getAttribute("format"));
		}
		// Computes actVal at once, so the value is set before the first draw.
		updateParams(null, 0, 0);
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		if (showsName)
			domData.setAttribute("show_name", "true");
		if (term != null) {
			Element te = domDoc.createElement("term");
			te.setAttribute("show_term", Boolean.toString(showsTerm));
			te.setAttribute("format", Integer.toString(showFormat));
			te.setTextContent(term.getTermString());
			domData.appendChild(te);
		}
		return domData;
	}

	@Override
	protected String defName() {
		return "T";
	}

	public String getTermStr() {
		return term.getTermString();
	}

	/** setzt einen neuen Term; das Objekt wird Kind der Objekte, die er nennt */
	public void setTermStr(String s) {
		if (term == null)
			term = new TermTree(s, 0, drawing, TermTree.isRadMode);
		else {
			// The old parents must be unregistered before the tree is rebuilt; afterwards only the
			// objects named by the new term are registered.
			term.unregisterTermParentsIn(this);
			term.buildTermTree(s, 0);
		}
		term.registerTermParentsIn(this);
		updateParams(null, 0, 0);
	}

	public boolean getShowsTerm() {
		return showsTerm;
	}

	public void setShowsTerm(boolean nv) {
		showsTerm = nv;
	}

	/** @return 0 Standard, 1 gerundet, 2 abgeschnitten */
	public int getShowFormat() {
		return showFormat;
	}

	public void setShowFormat(int nf) {
		showFormat = nf;
	}

	/** Messwerte (ohne Term) sind gleich, wenn sie dieselben Objekte messen */
	@Override
	public boolean hasSameDataAs(GeoObj o) {
		// Only this object's term is checked, and an object with a term never matches, so insertGO
		// never merges it. Parent order does not count.
		return term == null && o.getClass() == getClass() && hasSameParentsAs(o, false);
	}

	@Override
	public int getWidth() {
		return boxWidth;
	}

	@Override
	public int getHeight() {
		return boxHeight;
	}

	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		// Without a term, the value and validity are left unchanged.
		if (term != null) {
			actVal = term.getValue(0);
			setValid(term.isOkay());
		}
	}

	/** der ganze Kasten faengt die Maus; er wird dann verschoben */
	@Override
	public double dist(double mx, double my) {
		// -1000 lies below any real distance, so in getMousedObj a hit box wins over every other
		// non-point object. Points still take precedence.
		return (isValid() && MyMath.ptInRect(mx, my, x, y, x2, y2)) ? -1000 : 1e20;
	}

	@Override
	public void addToContextMenu(PopupMenu pm) {
		super.addToContextMenu(pm);
		if (term != null)
			pm.add2List(new JMenuItem(Messages.getString("GTerm.menu_editterm")), Controller.cmd_EditTerm); //$NON-NLS-1$
	}

	@Override
	public void draw(CoordsCanvas canvas) {
		if (isVisible()) {
			double[] pos = { x, y, x2, y2 };
			canvas.drawTermBox(pos, (showsTerm && term != null) ? term.getTermString() : "",
					(showsName ? name + " = " : "") + getValueStr(), appearance.getColor());
			// drawTermBox may change pos[2] and pos[3]; the box end and its pixel size are taken
			// from there.
			x2 = pos[2];
			y2 = pos[3];
			boxWidth = canvas.userToScreenX(x2) - canvas.userToScreenX(x);
			boxHeight = canvas.userToScreenY(y2) - canvas.userToScreenY(y);
		}
	}

	/** der angezeigte Wert (Term: Format nach showFormat, Stellen wie bei Laengen) */
	protected String getValueStr() {
		BigDecimal v = BigDecimal.valueOf(actVal);
		// Format 0 gives at most 10 decimals, with trailing zeros dropped and in plain notation.
		// So 1/3 gives 0.3333333333, and 100 gives 100 rather than 1E+2.
		if (showFormat == 0)
			return v.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		// With lengthDecimals = 2, 2.345 gives 2.35 when rounded (1) and 2.34 when cut (2). DOWN
		// cuts toward zero, so -2.349 gives -2.34.
		return v.setScale(Options.lengthDecimals, (showFormat == 1) ? RoundingMode.HALF_UP : RoundingMode.DOWN)
				.toPlainString();
	}

	/** Position eines Messwert-Kastens neben dem gemessenen Objekt */
	protected static double[] posNear(GeoObj o) {
		double px = (o instanceof GLine) ? ((GLine) o).x1 : o.getValue(1);
		double py = (o instanceof GLine) ? ((GLine) o).y1 : o.getValue(2);
		// The box is offset by +0.3 in x and -0.3 in y. Its end equals its start until draw sets
		// it.
		double[] res = { px + 0.3, py - 0.3, px + 0.3, py - 0.3 };
		return res;
	}

	// ______________________ instance variables ______________________

	protected TermTree term;

	protected boolean showsTerm = true;

	/** 0 Standard, 1 gerundet, 2 abgeschnitten */
	protected int showFormat = 0;

	/** Groesse des zuletzt gezeichneten Kastens in Pixeln */
	private int boxWidth = 150, boxHeight = 33;
}
