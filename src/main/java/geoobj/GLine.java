package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**
 * <pre>
 * Implementierung einer Klasse für "Gerade" durch zwei Punkte.
 * 
 * Die Gerade wird über ihre normierte Gleichung ax + by = c beschrieben.
 * 
 * Außerdem werden in der Geraden die Koordinaten der beiden definierenden
 * Punkte gespeichert.
 * </pre>
 */
public class GLine extends GLineObj {

	/**
	 * Konstruktor für normale Programmfunktionalität
	 * 
	 * @param list
	 *            Referenz auf globale OLC (Liste aller Elemente)
	 * @param ip1
	 *            Referenz auf Startpunkt
	 * @param ip2
	 *            Referenz auf Endpunkt
	 * @param iIsVisible
	 *            Flag, das die Sichtbarkeit beschreibt
	 */
	public GLine(GeoObjList list, GeoObj ip1, GeoObj ip2, boolean iIsVisible) {
		super(list);
		eq = new double[3];
		becomesChildOf(ip1);
		becomesChildOf(ip2);
		setVisible(iIsVisible);
		ccMask = 560;
		updateParams(null, 0, 0);
	}

	/**
	 * Konstruktor ohne Angabe der definierenden Punkte.
	 * 
	 * @param list
	 *            Referenz auf globale OLC (Liste aller Elemente)
	 */
	public GLine(GeoObjList list) {
		super(list);
		eq = new double[3];
		ccMask = 560;
	}

	public GLine(Element objElem, GeoObjList list) {
		super(objElem, list);
		eq = new double[3];
		ccMask = 560;

		// fLabel stays empty without a label attribute; createDomNode writes it back only when
		// non-empty.
		if (objElem.getAttributes().getNamedItem("label") != null)
			fLabel = objElem.getAttributes().getNamedItem("label")
					.getNodeValue();

		Element pos = Helpers.getChildElementByName("position", objElem);
		if (pos != null) {
			// getAttribute returns an empty string for a missing attribute, so x1 and y1 must be
			// present or parseDouble throws; x2 and y2 are optional and otherwise keep 0.
			x1 = Double.parseDouble(pos.getAttribute("x1"));
			y1 = Double.parseDouble(pos.getAttribute("y1"));
			if (pos.hasAttribute("x2"))
				x2 = Double.parseDouble(pos.getAttribute("x2"));
			if (pos.hasAttribute("y2"))
				y2 = Double.parseDouble(pos.getAttribute("y2"));
		}
	}

	/**
	 * Diese Methode wird aufgerufen, nachdem das Element vollständig neu
	 * erzeugt wurde, also alle Parameter gesetzt wurden.
	 * 
	 * @param canvas
	 *            Referenz auf Zeichenleinwand
	 */
	@Override
	public void afterLoading(CoordsCanvas canvas) {
		// eq is not read from XML; it is computed here from the parent points.
		updateParams(null, 0, 0);
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element pos = domDoc.createElement("position");
		pos.setAttribute("x1", Double.toString(x1));
		pos.setAttribute("y1", Double.toString(y1));
		pos.setAttribute("x2", Double.toString(x2));
		pos.setAttribute("y2", Double.toString(y2));
		domData.appendChild(pos);
		if (fLabel.length() > 0)
			domData.setAttribute("label", fLabel);
		return domData;
	}

	/**
	 * Liefert die Gleichungsdaten des Elements.
	 * 
	 * @return Vector3 (Gleichungskoeffizienten m. Normierung)
	 */
	@Override
	public Vector3 getCoordData() {
		return getEq();
	}

	/**
	 * Testet, ob ein GPoint auf der Geraden liegt. Dazu erfolgt eine Abfrage
	 * auf den Abstand zwischen Punkt und Gerade.
	 * 
	 * @param pt
	 *            (anzutestender GPoint)
	 * @return boolean (true, sofern pt auf der Geraden liegt)
	 */
	@Override
	public boolean includes(GPoint pt) {
		if (dist(pt.x, pt.y) < 1e-6)
			return true;
		return false;
	}

	/**
	 * Erfragt die Orthogonalität zwischen zwei Geraden
	 * 
	 * @param g2
	 *            GLine der Vergleichsgeraden
	 * @return true, wenn die Geraden orthogonal sind
	 */
	public boolean isOrthogonal(GLine g2) {
		double d;
		// For valid lines both normals have length 1, so d is the cosine of the angle between them
		// and the 1e-6 tolerance is on that cosine.
		d = eq[0] * g2.eq[0] + eq[1] * g2.eq[1];
		if (Math.abs(d) < 1e-6)
			return true;
		else
			return false;
	}

	/**
	 * Erfragt die Orthogonalität zwischen der untersuchten Geraden und einer
	 * weiteren, zu definierenden, Geraden durch die beiden Punkte
	 * 
	 * @param p1
	 *            Anfangspunkt der Vergleichsgeraden
	 * @param p2
	 *            Endpunkt der Vergleichsgeraden
	 * @return true, wenn die Geraden orthogonal sind
	 */
	public boolean isOrthogonal(GPoint p1, GPoint p2) {
		double dx, dy, dd, d;
		dx = p2.x - p1.x;
		dy = p2.y - p1.y;
		dd = Math.hypot(dx, dy);
		dx /= dd;
		dy /= dd;
		// (-dy, dx) is the unit normal of p1p2. If p1 and p2 coincide, dd is 0, d becomes NaN and
		// the result is false.
		d = eq[0] * (-dy) + eq[1] * dx;
		if (Math.abs(d) < 1e-6)
			return true;
		else
			return false;
	}

	/**
	 * Berechnet einen (normierten Tangentenvektor)
	 * 
	 * @param xp,yp
	 *            Koordinaten des Ausgangspunktes
	 * @return double[2], das den normierten Tangentenvektor enthält.
	 */
	@Override
	public double[] getTangentDirIn(double xp, double yp) {
		// (-b, a) points from the second defining point towards the first: p1 = (0, 0), p2 = (2,
		// 0) gives eq = (0, 1) and tangent (-1, 0).
		double[] res = { -eq[1], eq[0] };
		return res;
	}

	/**
	 * Berechnet einen (normierten) Normaleneinheitsvektor, der senkrecht zum
	 * Elementkörper liegt
	 * 
	 * @param xp,yp
	 *            Koordinaten eines beliebigen Ursprungspunktes
	 * @return double[2], das den normierten Normalenvektor enthält.
	 */
	@Override
	public double[] getNormalDirIn(double xp, double yp) {
		// (a, b) points to the left of the direction from p1 to p2; in the example above it is (0,
		// 1).
		double[] res = { eq[0], eq[1] };
		return res;
	}

	/**
	 * Berechnet den Parameter t für einen bestimmten Kurvenpunkt.
	 * 
	 * @param px
	 *            Koordinaten des Punktes
	 * @param py
	 *            Koordinaten des Punktes
	 * @return Kurvenparameter t
	 */
	@Override
	public double getParamFromCoords(double px, double py) {
		double[] pts = { px, py, x1, y1, x2, y2 };
		double[] fpt;
		fpt = MyMath.getSegmentParamFromPt(getEq(), pts);
		// getCoordsFromParam applies the reverse map 2*param - 1 before ui2gt, so the two methods
		// must change together.
		return (MyMath.gt2ui(fpt[2]) / 2) + 0.5;
	}

	/**
	 * Diese Methode liefert einen Kurvenpunkt
	 * 
	 * @param param
	 *            Kurvenparameter
	 * @return double[2] mit den Koordinaten des Punktes
	 */
	@Override
	public double[] getCoordsFromParam(double param) {
		double[] pts = { x1, y1, x2, y2 };
		double[] res;

		res = MyMath.getSegmentPtFromParam(pts, MyMath.ui2gt(2 * param - 1));
		return res;
	}

	/**
	 * Diese Methode zeichnet sich auf eine gegebene Leinwand
	 * 
	 * @param canvas1
	 */
	@Override
	public void draw(CoordsCanvas canvas1) {
		if (isVisible()) {
			canvas1.drawLongLine(eq, appearance.getPenStyle(), appearance
					.getLineWidth(), appearance.getColor());
		}
	}

	/**
	 * Setzt die Parameterliste ptList für den (erweiterten) sichtbaren Bereich
	 * der Leinwand neu.
	 * 
	 * @param canvas1
	 * @param ptList
	 */
	@Override
	public void resetOLCPList(CoordsCanvas canvas1, V3List ptList) {
		double[] ip, range;
		double p1, p2, w, h;

		if (canvas1 != null) {
			// Rand-Koordinaten der Leinwand beschaffen.
			range = canvas1.getCoordsRange();
			w = range[2] - range[0];
			h = range[3] - range[1];
			// Widening by the full width and height on each side triples the range, e.g. x from
			// -5..5 becomes -15..15.
			range[0] -= w;
			range[1] -= h;
			range[2] += w;
			range[3] += h;
			ip = MyMath.intersectLineAndRectangle(getEq(), range);
			// The intersection is used only when ip[2] + ip[5] exceeds 1.5 and the two points are
			// more than 1 world unit apart; otherwise 20 points over -5..5 are used.
			if ((ip[2] + ip[5] > 1.5)
					&& (MyMath.hypot(ip[0] - ip[3], ip[1] - ip[4]) > 1)) {
				// nun sind die Schnittpunkte ok, konvertiere in Parameter ...
				p1 = getParamFromCoords(ip[0], ip[1]);
				p2 = getParamFromCoords(ip[3], ip[4]);
				if (p2 > p1)
					ptList.reset2zList(40, p1, p2);
				else
					ptList.reset2zList(40, p2, p1);
			} else {
				ptList.reset2zList(20, -5, 5);
			}
		} else {
			// Without a canvas, a list with more than five points keeps its z range; a shorter one
			// gets 50 points over 0..1.
			if (ptList.count() > 5)
				ptList.reset2zList(ptList.count() - 1, ptList.get(0).z,
						ptList.get(ptList.count() - 1).z);
			else
				ptList.reset2zList(50, 0, 1);
		}
	}

	/**
	 * Aktualisiert die Punktkoordinaten und die Gleichung der Geraden, z.B.
	 * nach einer Koordinatenänderung. Sind die Elternpunkte ungültig oder
	 * fallen sie zusammen, wird das Element als ungültig markiert.
	 * 
	 * @param mousedObj
	 *            = object being currently moved (we don't want non-sense cycles)
	 * @param mx
	 *            = current mouse x pos (world coords)
	 * @param my
	 *            = current mouse y pos (world coords)
	 */
	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		double c;
		GPoint p1, p2;

		setValid(false); // Annahme: Element ist ungültig
		// Both parents must be GPoint; x1 to y2 are overwritten with their current coordinates,
		// replacing values read from XML.
		p1 = (GPoint) parent.get(0);
		p2 = (GPoint) parent.get(1);
		if (p1.isValid() && p2.isValid()) {
			x1 = p1.x;
			y1 = p1.y;
			x2 = p2.x;
			y2 = p2.y;
			// With p1 = (0, 0) and p2 = (3, 4), a and b become (-4, 3)/5 = (-0.8, 0.6) and c = 0.
			// Because (a, b) has length 1, |ax + by - c| is the distance to the line.
			eq[0] = y1 - y2;
			eq[1] = x2 - x1;
			c = MyMath.hypot(eq[0], eq[1]);
			// When the points coincide, eq[0] and eq[1] keep the unscaled near-zero differences
			// and eq[2] keeps its earlier value.
			if (Math.abs(c) > 1e-12) // bei gleichem Punkt bleibt das Element ungültig
			{
				eq[0] /= c;
				eq[1] /= c;
				eq[2] = eq[0] * x1 + eq[1] * y1;
				setValid(true);
			}
		}
		if (!isValid())
			System.err.println("(" + name
					+ ").updateParams error ==> invalid data!");
	}

	/**
	 * Ermittelt zu einem Koordinatenpaar pox, poy das korrespondierende
	 * Parameterpaar für das Label.
	 * 
	 * @param pox
	 *            Koordinaten des Punktes
	 * @param poy
	 *            Koordinaten des Punktes
	 * @return Parameterpaar
	 */
	@Override
	public double[] getNameParamsFromCoords(double pox, double poy) {
		double[] pts = { pox, poy, x1, y1, x2, y2 };
		double[] res;
		double[] fpt;

		fpt = MyMath.getSegmentParamFromPt(getEq(), pts);
		res = new double[] { fpt[2], MyMath.oriDistPt2Line(eq, pox, poy) };
		return res;
	}

	/**
	 * Liefert zum Parametertupel np die entsprechenden Koordinaten
	 * 
	 * @param np
	 *            double[2]
	 * @return double[2] mit entsprechenden Koordinaten
	 */
	@Override
	public double[] getNameCoordsFromParams(double[] np) {
		double[] pts = { x1, y1, x2, y2 };
		double[] fpt, res;

		fpt = MyMath.getSegmentPtFromParam(pts, np[0]);
		res = new double[] { fpt[0] + (np[1] * eq[0]),
				fpt[1] + (np[1] * eq[1]) };
		return res;
	}

	/**
	 * @return Standard-Parameterpaar für das Label: Parameter 0.5 und Abstand
	 *         0.2 von der Geraden.
	 */
	@Override
	public double[] getDefaultNameParams() {
		double[] res = { 0.5, 0.2 };
		return res;
	}

	/**
	 * Hängt an das Kontextmenü-Popup die entsprechenden Optionen für die Gerade
	 * an.
	 * 
	 * @param menu
	 */
	@Override
	public void addToContextMenu(PopupMenu menu) {
		super.addToContextMenu(menu);
		menu.add2List(new JMenuItem(Messages.getString("GLine.menu_linestyle")),
				Controller.cmd_EditLineStyle);
	}

	/**
	 * Liefert die Entfernung irgend eines Punktes von der Geraden. Ist das
	 * Element ungültig, so soll eine große Entfernung erzeugt werden.
	 * 
	 * @param mx
	 *            Koordinaten des Punktes
	 * @param my
	 *            Koordinaten des Punktes
	 * @return double, Abstand von (mx|my) zur Geraden
	 */
	@Override
	public double dist(double mx, double my) {
		// An invalid line reports 1e20, so includes and containsPoint return false for it.
		if (isValid())
			return MyMath.distPt2Line(eq, mx, my);
		else
			return 1e20;
	}

	/**
	 * Überprüft, ob ein Punkt mit den übergebenen Koordinaten (mit dieser
	 * Genauigkeit) auf der Geraden liegt
	 * 
	 * @param px
	 *            Koordinaten des Punktes
	 * @param py
	 *            Koordinaten des Punktes
	 * @return boolean (true, wenn der Punkt auf der Geraden liegt.)
	 */
	@Override
	public boolean containsPoint(double px, double py) {
		if (dist(px, py) <= 1e-6)
			return true;
		else
			return false;
	}

	/**
	 * @return Kopie der Gleichungsdaten
	 */
	public Vector3 getEq() {
		// Returns a new Vector3, so changes made by the caller do not reach eq.
		return new Vector3(eq[0], eq[1], eq[2], 0);
	}

	/**
	 * Setzt die Gleichungsdaten neu
	 * 
	 * @param veq
	 *            Vector3 Referenz der neue Gleichungsdaten
	 */
	public void setEq(Vector3 veq) {
		// null is ignored; the values are taken as given, without scaling, and x1 to y2 are not
		// changed.
		if (veq != null) {
			eq[0] = veq.x;
			eq[1] = veq.y;
			eq[2] = veq.z;
		}
	}

	/**
	 * Übernimmt die Arbeit des Sicherns aller Elementdaten auf den
	 * Speicher-Stapel.
	 */
	@Override
	public void saveState() {
		super.saveState();
		stack.pushDouble(x1);
		stack.pushDouble(y1);
		stack.pushDouble(x2);
		stack.pushDouble(y2);
		for (int i = 0; i <= 2; i++)
			stack.pushDouble(eq[i]);
	}

	/**
	 * Korrespondierende Methode zu saveState. Allerdings muss deutlich auf
	 * Reihenfolge geachtet werden.
	 */
	@Override
	public void restoreState() {
		// Pops in the reverse order of saveState: eq[2], eq[1], eq[0], y2, x2, y1, x1, and the
		// superclass state last because it was pushed first.
		for (int i = 2; i >= 0; i--)
			eq[i] = stack.popDouble();
		y2 = stack.popDouble();
		x2 = stack.popDouble();
		y1 = stack.popDouble();
		x1 = stack.popDouble();
		super.restoreState();
	}

	/**
	 * Liefert das Polygon der Fensterfläche auf einer Seite der Geraden in
	 * Bildschirmkoordinaten.
	 * 
	 * @param canvas
	 * @return Polygon, oder null, wenn die Fläche leer ist
	 */
	@Override
	public Shape getBorder(CoordsCanvas canvas) {
		// Unreversed, the polygon covers the side left of the direction from the first to the
		// second defining point.
		return getBorderPolygon(!isReversed(), canvas);
	}

	protected double x1; // Koordinaten der beiden definierenden Punkte
	protected double y1;

	protected double x2;
	protected double y2;
	protected String fLabel = "";
	protected double eq[]; // Gleichungsdaten, ax+ by= c (Vector3)

	@Override
	protected String defName() {
		return "g"; // Basisname für Geraden
	}

	/**
	 * Eckpunkt des Fensters mit seiner Lage zur Geraden und dem Schnittpunkt
	 * der Geraden mit der folgenden Fensterkante.
	 */
	private class CornerStone {
		public Point2D.Double corner;
		public boolean isLeft = false;
		public Point2D.Double section;
		public boolean isValid = false;

		/**
		 * @param ix
		 * @param iy
		 */
		public CornerStone(double ix, double iy) {
			corner = new Point2D.Double(ix, iy);
			section = new Point2D.Double(0, 0);
		}
	}

	CornerStone[] csList = new CornerStone[4]; // die vier Fensterecken, gegen
												// den Uhrzeigersinn
	private double xmin = -5;
	private double ymin = -4;
	private double xmax = 5;
	private double ymax = 4;

	/**
	 * @param ori
	 * @return polygon defining elongated line AB
	 */
	private Polygon getBorderPolygon(boolean ori, CoordsCanvas canvas1) {
		Polygon poly;
		Point2D.Double[] vList;
		Point2D.Double scrPt;
		double[] ccs;
		int n, i;

		// The window bounds go into fields read by getLeftSideWindowPolygon; their initial values
		// apply only before the first call.
		ccs = canvas1.getCoordsRange();
		xmin = ccs[0];
		ymin = ccs[1];
		xmax = ccs[2];
		ymax = ccs[3];

		if (ori) {
			vList = getLeftSideWindowPolygon(x1, y1, x2, y2);
		} else {
			vList = getLeftSideWindowPolygon(x2, y2, x1, y1);
		}
		n = vList.length;
		if (n > 0) {
			poly = new Polygon();
			scrPt = new Point2D.Double(0, 0);
			for (i = 0; i < n; i++) {
				canvas1.getScreenPtCoords(vList[i].x, vList[i].y, scrPt);
				// Screen coordinates are rounded to whole pixels for Polygon.
				poly.addPoint((int) Math.round(scrPt.x),
						(int) Math.round(scrPt.y));
			}
		} else
			poly = null;
		return poly;
	}

	/**
	 * Wraps the index so that i + 1 after corner 3 gives corner 0; j must not be negative.
	 */
	private CornerStone cs(int j) {
		return csList[j % 4];
	}

	/**
	 * Returns the window corners and edge crossings lying left of the direction from (ax, ay) to
	 * (bx, by), counterclockwise. Example: window -5..5 by -4..4 and a line from (0, -10) to (0,
	 * 10) give (0, -4), (0, 4), (-5, 4), (-5, -4).
	 */
	private Point2D.Double[] getLeftSideWindowPolygon(double ax, double ay,
			double bx, double by) {
		Point2D.Double[] ptList;
		double dx, dy, nx, ny;
		double mx, my;
		Vector3 ip;
		int i, k, plusCount;

		dx = bx - ax;
		dy = by - ay;
		mx = (ax + bx) / 2;
		my = (ay + by) / 2;
		nx = -dy;
		ny = dx;

		// Lage der Fensterecken zur Geraden und Schnittpunkte mit den Kanten
		csList[0] = new CornerStone(xmin, ymin);
		csList[1] = new CornerStone(xmax, ymin);
		csList[2] = new CornerStone(xmax, ymax);
		csList[3] = new CornerStone(xmin, ymax);
		plusCount = 0;
		for (i = 0; i < 4; i++) {
			// Sign of the dot product of corner minus midpoint with the left normal (-dy, dx); a
			// corner exactly on the line counts as right. If both points coincide the normal is
			// zero, no corner is left and the result is empty.
			csList[i].isLeft = ((csList[i].corner.x - mx) * nx
					+ (csList[i].corner.y - my) * ny) > 0;
			if (csList[i].isLeft)
				plusCount++;
		}
		for (i = 0; i < 4; i++) {
			if (csList[i].isLeft != cs(i + 1).isLeft) {
				ip = MyMath.intersectLines(cs(i).corner.x, cs(i).corner.y, cs(
						i + 1).corner.x, cs(i + 1).corner.y, ax, ay, bx, by);
				csList[i].section.x = ip.x;
				csList[i].section.y = ip.y;
				csList[i].isValid = ip.getValid();
			} else {
				csList[i].isValid = false;
			}
		}

		// Polygonbildung mit Schnittpunkten und Eckpunkten
		if (plusCount > 0) // minimal ein Element aus csList ist ok
		{
			if (plusCount < 4) {
				// Folge ist unterbrochen, also ein relevantes Polygon, das nur
				// Teile der Eckpunkte enthält.
				ptList = new Point2D.Double[plusCount + 2];
				i = 0;
				// Starts at the edge where the line leaves the left side, moves to the next valid
				// crossing where it re-enters, then collects left corners until the first right
				// one.
				while (!(cs(i).isLeft && cs(i).isValid))
					i++;
				ptList[0] = new Point2D.Double(cs(i).section.x, cs(i).section.y);
				do
					i++;
				while (!cs(i).isValid);

				ptList[1] = new Point2D.Double(cs(i).section.x, cs(i).section.y);
				i++;
				k = 2;
				while (cs(i).isLeft) {
					ptList[k] = new Point2D.Double(cs(i).corner.x,
							cs(i).corner.y);
					i++;
					k++;
				}
			} else {
				// alle Eckpunkte liegen auf der linken Seite
				ptList = new Point2D.Double[4];
				for (i = 0; i < 4; i++)
					ptList[i] = new Point2D.Double(csList[i].corner.x,
							csList[i].corner.y);
			}
		} else {
			ptList = new Point2D.Double[0]; // leere Punktliste zurückgeben
		}
		return ptList;
	}
}
