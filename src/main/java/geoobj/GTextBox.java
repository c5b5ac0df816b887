package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;

import java.awt.geom.Point2D;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**
 * Textkasten (Kommentar); x, y ist die linke obere Ecke. Zeilen sind durch
 * &lt;br&gt; getrennt. Er wird als Ganzes verschoben.
 */
public class GTextBox extends GeoObj {

	/**
	 * @param iText
	 *            Text, Zeilen durch Zeilenumbrueche getrennt
	 * @param pos
	 *            linke obere Ecke
	 * @param iBounds
	 *            Breite und Hoehe
	 */
	public GTextBox(GeoObjList list, String iText, Point2D pos, Point2D iBounds) {
		super(list);
		ccMask = 16777216;
		setHtmlText(iText);
		x = pos.getX();
		y = pos.getY();
		bounds.setLocation(iBounds);
	}

	public GTextBox(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask = 16777216;
		Element pos = Helpers.getChildElementByName("position", objElem);
		x = Double.parseDouble(pos.getAttribute("x"));
		y = Double.parseDouble(pos.getAttribute("y"));
		bounds.setLocation(Double.parseDouble(pos.getAttribute("width")),
				Double.parseDouble(pos.getAttribute("height")));
		// The text is taken from the file as is, without the normalization done by setHtmlText.
		htmlText = Helpers.getChildElementByName("text", objElem).getTextContent();
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element pos = domDoc.createElement("position");
		pos.setAttribute("x", Double.toString(x));
		pos.setAttribute("y", Double.toString(y));
		pos.setAttribute("width", Double.toString(bounds.getX()));
		pos.setAttribute("height", Double.toString(bounds.getY()));
		domData.appendChild(pos);
		Element txt = domDoc.createElement("text");
		txt.setTextContent(htmlText);
		domData.appendChild(txt);
		return domData;
	}

	@Override
	protected String defName() {
		return "T";
	}

	/** @return der Text; nach jedem &lt;br&gt; steht ein Zeilenumbruch */
	public String getHtmlText() {
		// Inverse of setHtmlText for text stored by it: passing the result back gives the same
		// htmlText.
		return htmlText.replace("<br>", "<br>\n");
	}

	/** setzt den Text; Zeilenumbrueche werden zu &lt;br&gt; */
	public void setHtmlText(String s) {
		// CR is dropped first, and "<br>\n" is collapsed before the remaining "\n" become "<br>".
		// So "a<br>\nb" and "a\r\nb" both give "a<br>b" rather than a double break.
		htmlText = s.replace("\r", "").replace("<br>\n", "<br>").replace("\n", "<br>");
	}

	/** Abstand zum Rechteck des Kastens (0 innerhalb) */
	@Override
	public double dist(double mx, double my) {
		// The box reaches from x to x + w and from y down to y - h, and both terms are 0 inside
		// it. Example: a box at (0, 0) with w 2 and h 1, and the point (3, -0.5), give distance 1.
		double w = Math.abs(bounds.getX()), h = Math.abs(bounds.getY());
		return MyMath.hypot(Math.max(Math.max(x - mx, mx - x - w), 0),
				Math.max(Math.max(my - y, y - h - my), 0));
	}

	@Override
	public void draw(CoordsCanvas canvas) {
		if (isVisible())
			canvas.drawText(htmlText, x, y, false, appearance.getColor(), bounds);
	}

	@Override
	public void addToContextMenu(PopupMenu menu) {
		super.addToContextMenu(menu);
		menu.add2List(new JMenuItem(Messages.getString("GTextBox.menu_edittext")), Controller.cmd_Comment);
	}

	/** Text mit &lt;br&gt; als Zeilentrenner */
	protected String htmlText;
	/** Breite und Hoehe des Kastens (Hoehe wie von drawText geliefert) */
	protected Point2D bounds = new Point2D.Double();
}
