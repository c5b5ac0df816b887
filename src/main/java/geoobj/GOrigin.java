package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**Das Koordinatensystem der Zeichnung: Ursprung, Achsen, Markierungen, Gitter und Zahlen.
 * Zieht man am Ursprung, verschiebt sich das Koordinatensystem (Controller.mouseDragged).*/
public class GOrigin extends GeoObj {

	@Override
	protected String defName() {
		return "O";
	}

	/**neues Koordinatensystem mit Markierungen und Zahlen*/
	public GOrigin(GeoObjList iDrawing) {
		super(iDrawing);
		ccMask = 1;
	}

	/**Konstruktor fuer die Fabrikmethode: liest die Daten aus der Datei*/
	public GOrigin(Element iObjElem, GeoObjList iDrawing) {
		super(iObjElem, iDrawing);
		ccMask = 1;
		if (iObjElem.hasAttribute("cosys_type"))
			fCosysType = Integer.parseInt(iObjElem.getAttribute("cosys_type"));
		if (iObjElem.hasAttribute("grid_marks"))
			fGridMarks = Integer.parseInt(iObjElem.getAttribute("grid_marks"));
		if (iObjElem.hasAttribute("show_numbers"))
			fShowNumbers = Boolean.parseBoolean(iObjElem.getAttribute("show_numbers"));
	}

	/**schreibt die Daten des Koordinatensystems*/
	@Override
	public Element createDomNode(Document iDomDoc) {
		Element domData = super.createDomNode(iDomDoc);
		domData.setAttribute("cosys_type", Integer.toString(fCosysType));
		domData.setAttribute("grid_marks", Integer.toString(fGridMarks));
		domData.setAttribute("show_numbers", Boolean.toString(fShowNumbers));
		return domData;
	}

	/**zeichnet Achsen (ab Typ 0) und Ursprung mit Markierungen, Gitter und Zahlen*/
	@Override
	public void draw(CoordsCanvas canvas) {
		if (!isVisible()) return;
		if (fCosysType >= 0) {
			canvas.drawAxis(xAxis, appearance.getPenStyle(), appearance.getLineWidth(), appearance.getColor(), "x");
			canvas.drawAxis(yAxis, appearance.getPenStyle(), appearance.getLineWidth(), appearance.getColor(), "y");
		}
		canvas.drawOrigin(appearance.getShape(), appearance.getPointSize(), fCosysType, fGridMarks, fShowNumbers, appearance.getColor());
	}

	/**Abstand vom Ursprung*/
	@Override
	public double dist(double mx, double my) {
		return MyMath.hypot(mx, my);
	}

	/**-1 nur Ursprung, 0 Achsen, ab 1 Achsen mit Markierungen (Abstand etwa so viele cm)*/
	protected int fCosysType = 1;
	/**0 Markierungen, 1 Gitterlinien, 2 gepunktete Gitterlinien*/
	protected int fGridMarks = 0;
	/**Achsen mit Zahlen*/
	protected boolean fShowNumbers = true;

	/**Gleichungen a*x + b*y + c = 0 der Achsen (CoordsCanvas.drawAxis)*/
	private static final double[] xAxis = {0, 1, 0};
	private static final double[] yAxis = {1, 0, 0};
}
