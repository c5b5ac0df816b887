package geoobj;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**Erscheinungsbild eines Objekts: Farbe, Punkt-, Linien- und Fuellstil, Sichtbarkeit*/
public class Appearance {

	/**Farbe des Objekts*/
	private Color color = Color.black;
	/**Form: Punktform 0..5 (CoordsCanvas.drawPoint), bei Zahlen 1 Schieberegler, 2 Zaehler*/
	private int shape = 0;
	/**Punktgroesse in Pixeln*/
	private int pointSize = 3;
	/**Stiftstil: 0 durchgezogen, 1 gestrichelt, 2 gepunktet, 3 Strich-Punkt*/
	private int penStyle = 0;
	/**Linienstaerke in Pixeln*/
	private int lineWidth = 1;
	/**Fuellmuster 0..8 (CoordsCanvas.createBrushImage)*/
	private int brushStyle = 1;
	/**Sichtbarkeit*/
	private boolean visible = true;

	public Color getColor() { return color; }

	public void setColor(Color c) { color = c; }

	/**Fuellfarbe: die Objektfarbe*/
	public Color getFillColor() { return color; }

	/**hellere Fuellfarbe, z.B. fuer Winkelboegen*/
	public Color getLightFillColor() {
		return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2);
	}

	public int getShape() { return shape; }

	public void setShape(int s) { shape = s; }

	public int getPointSize() { return pointSize; }

	public int getPenStyle() { return penStyle; }

	public int getLineWidth() { return lineWidth; }

	public void setLineWidth(int w) { lineWidth = w; }

	public int getBrushStyle() { return brushStyle; }

	public void setBrushStyle(int b) { brushStyle = b; }

	public boolean isVisible() { return visible; }

	public void setVisible(boolean v) { visible = v; }

	/**Punktstil 30..39: gefuellter Kreis, gefuelltes Quadrat, Kreis, Quadrat, Plus, Kreuz,
	 * dann Kreis, Quadrat, Plus, Kreuz duenn*/
	public void setPointStyle(int ps) {
		int i = ps - 30;
		if (i < 0 || i > 9) return;
		shape = (i < 6) ? i : i - 4;
		lineWidth = (i < 6) ? 2 : 1;
	}

	/**Linienstil 10..15: durchgezogen duenn, mittel, dick, gestrichelt, gepunktet, Strich-Punkt*/
	public void setLineStyle(int ls) {
		int i = ls - 10;
		if (i < 0 || i > 5) return;
		penStyle = (i < 3) ? 0 : i - 2;
		lineWidth = (i < 3) ? i + 1 : 1;
	}

	/**schreibt das Erscheinungsbild als Element "attributes"*/
	public Element createDomNode(Document domDoc) {
		Element e = domDoc.createElement("attributes");
		e.setAttribute("color", Helpers.toHexColorString(color));
		e.setAttribute("shape", Integer.toString(shape));
		e.setAttribute("point_size", Integer.toString(pointSize));
		e.setAttribute("pen_style", Integer.toString(penStyle));
		e.setAttribute("line_width", Integer.toString(lineWidth));
		e.setAttribute("brush_style", Integer.toString(brushStyle));
		e.setAttribute("visible", Boolean.toString(visible));
		return e;
	}

	/**liest das Erscheinungsbild aus dem Element "attributes"*/
	public void readDomNode(Element e) {
		if (e.hasAttribute("color")) color = Helpers.fromHexColorString(e.getAttribute("color"));
		if (e.hasAttribute("shape")) shape = Integer.parseInt(e.getAttribute("shape"));
		if (e.hasAttribute("point_size")) pointSize = Integer.parseInt(e.getAttribute("point_size"));
		if (e.hasAttribute("pen_style")) penStyle = Integer.parseInt(e.getAttribute("pen_style"));
		if (e.hasAttribute("line_width")) lineWidth = Integer.parseInt(e.getAttribute("line_width"));
		if (e.hasAttribute("brush_style")) brushStyle = Integer.parseInt(e.getAttribute("brush_style"));
		if (e.hasAttribute("visible")) visible = Boolean.parseBoolean(e.getAttribute("visible"));
	}
}
