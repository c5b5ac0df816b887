package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.Vector3;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import terms.TermTree;

/**
 * Diese Klasse fasst alle "gewöhnlichen" Funktionsgraphen
 * zusammen, Kurven, die als Funktion von x dargestellt werden.
 */
public class GGraph extends GCurve {

	/**
	 * Konstruktor zur Erzeugung eines neuen Funktionsgraphen 
	 * 
	 * @param list
	 *            Referenz auf globale OLC(owner list class) (Liste aller
	 *            Elemente)
	 * @param iTerm
	 *            Eingabe des Funktionsterms (entsprechend den Regeln der
	 *            Klasse TermTree)
	 * @param isVisible
	 *            Flag, das die Sichtbarkeit beschreibt
	 */
	public GGraph(GeoObjList list, String iTerm, boolean isVisible) {
		super(list);
		term = new TermTree(iTerm, 0, list, (TermTree.isRadMode));
		term.registerTermParentsIn(this);
		appearance.setVisible(isVisible);
		updateParams(null, 0, 0);
	}

	/**
	 * Konstruktor zum Erzeugen des Graphen aus XML-Daten.
	 * 
	 * @param objElem
	 *            XML-Datenbaum
	 * @param list
	 *            Referenz auf die aktuelle globale OLC-Referenz (Liste aller
	 *            bisherigen Elemente)
	 */
	public GGraph(Element objElem, GeoObjList list) {
		super(objElem, list);
		NamedNodeMap attributes = objElem.getAttributes();
		String ts = attributes.getNamedItem("term").getNodeValue();
		term = new TermTree(ts, 0, list, TermTree.isRadMode);
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		domData.setAttribute("term", getTermString());
		return domData;
	}

	/**
	 * Kontrolliert, ob der Graph durch den angegebenen Punkt verläuft oder
	 * nicht. Das Ergebnis ist dabei true, wenn der Punkt innerhalb der
	 * Genauigkeitsgrenze einen Punkt der Kurve trifft.
	 * 
	 * @param pt
	 *            zu überprüfender (GPoint), (auf diesem Punkt muss die Kurve
	 *            liegen - im Rahmen der Zeichengenauigkeit)
	 * @return boolean (true, wenn pt auf Kurve liegt, sonst false)
	 */
	@Override
	public boolean includes(GPoint pt) {
		double fy;
		fy = term.getValue(pt.x);
		// Only the vertical gap between f(x) and the point is compared, not the perpendicular
		// distance to the curve.
		if (Math.abs(fy - pt.y) < 1e-6)
			return true;
		return false;
	}

	/**
	 * Berechnet einen (normierten Tangentenvektor)
	 * 
	 * @param xp
	 *            Koordinaten des Ausgangspunktes
	 * @param yp
	 *            Koordinaten des Ausgangspunktes
	 * @return double[2], das den normierten Tangentenvektor enthält.
	 */
	@Override
	public double[] getTangentDirIn(double xp, double yp) {
		double df, len;
		df = term.getDiffValue(xp);
		// The direction (1, f'(x)) is scaled to length 1; e.g. f'(x) = 1 gives about (0.707,
		// 0.707). yp is not used.
		double[] res = { 1, df };
		len = MyMath.hypot(1.0, df);
		res[0] /= len;
		res[1] /= len;
		return res;
	}

	/**
	 * Berechnet einen (normierten) Normaleneinheitsvektor, der senkrecht zum
	 * Graphen liegt. Der Startpunkt des Vektors kann auf der Kurve oder auch
	 * an einem beliebigen anderen Ort liegen.
	 * 
	 * @param xp
	 *            Koordinaten des Ausgangspunktes
	 * @param yp
	 *            (dieser Punkt kann beliebig sein.)
	 * @return double[2], das den normierten Normalenvektor enthält.
	 */
	@Override
	public double[] getNormalDirIn(double xp, double yp) {
		double df, len;
		df = term.getDiffValue(xp);
		// The tangent turned by 90 degrees counterclockwise, so the y component is always
		// positive; yp is not used.
		double[] res = { -df, 1 };
		len = MyMath.hypot(1.0, df);
		res[0] /= len;
		res[1] /= len;
		return res;
	}

	/**
	 * Ermittelt zu einem Parameter den zugehörigen Kurvenpunkt (für die
	 * Zeichenroutine). Der Parameter ist genau der x-Wert selbst. Das Ergebnis
	 * ist das (x|y)-Koordinatenpaar. Ist der Funktionswert nicht definiert,
	 * wird y auf 0 gesetzt.
	 * 
	 * @param param
	 *            Kurvenparameter ("darin erscheint x selbst")
	 * @return double[2], das die Koordinaten enthält
	 */
	@Override
	public double[] getCoordsFromParam(double param) {
		double[] res = new double[2];
		res[0] = param;
		res[1] = term.getValue(param);
		if (!term.isOkay())
			res[1] = 0;
		return res;
	}

	/**
	 * Berechnet den Kurvenparameter für einen bestimmten Punkt, nämlich den
	 * Parameter des nächstgelegenen Kurvenpunktes.
	 * 
	 * @param px
	 *            Koordinaten des Punktes
	 * @param py
	 *            Koordinaten des Punktes
	 * @return Kurvenparameter des nächstgelegenen Kurvenpunktes
	 */
	@Override
	public double getParamFromCoords(double px, double py) {
		// The z of the nearest curve point is the parameter, i.e. its x value.
		return getCurvePtNextTo(px, py).z;
	}

	/**
	 * @return Referenz auf Termbaum
	 */
	public TermTree getTerm() {
		return term;
	}

	public String getTermString() {
		return term.getTermString();
	}

	public void setTermString(String ts) {
		// The old term's parent links are removed before rebuilding and the new ones added after,
		// so dependencies follow the new term string.
		term.unregisterTermParentsIn(this);
		term.buildTermTree(ts, 0);
		term.registerTermParentsIn(this);
		updateParams(null, 0, 0);
	}

	/**
	 * Liefert die Weltkoordinaten zu einem relativen Parameterpaar
	 * 
	 * @param pa
	 *            double[2], x-Wert und Abstand in y-Richtung vom Graphen
	 * @return double[2], den Punkt in Weltkoordinaten
	 */
	public double[] getPosFromParams(double[] pa) {
		double[] po = new double[2];
		po[0] = pa[0];
		// The second entry is a vertical offset from the graph; with f(2) = 3, {2, 0.5} gives (2,
		// 3.5). getParamsFromPos is the inverse.
		po[1] = term.getValue(pa[0]) + pa[1];
		return po;
	}

	/**
	 * Liefert das relative Parameterpaar zu Weltkoordinaten
	 * 
	 * @param pox,poy
	 *            zu umrechnende Weltkoordinaten
	 * @return double[2], x-Wert und Abstand in y-Richtung vom Graphen
	 */
	public double[] getParamsFromPos(double pox, double poy) {
		double[] pa = new double[2];
		pa[0] = pox;
		pa[1] = poy - term.getValue(pox);
		return pa;
	}

	/**
	 * Hängt an das Kontextmenü-Popup die entsprechenden Optionen für den Graph
	 * an.
	 * 
	 * @param menu
	 */
	@Override
	public void addToContextMenu(PopupMenu menu) {
		super.addToContextMenu(menu);
		menu.add2List(new JMenuItem(Messages.getString("GGraph.menu_editterm")),
				Controller.cmd_EditFunction);
	}

	/**
	 * Ein Funktionsgraph wird nicht verschoben; es wird lediglich die
	 * gezeichnete Kurve verworfen.
	 * 
	 * @param dx
	 *            Translationsvektor
	 * @param dy
	 *            Translationsvektor
	 * @param canvas
	 *            zugehörige Zeichen-Leinwand
	 */
	@Override
	public void moveBy(double dx, double dy, CoordsCanvas canvas) {
		// The graph depends only on its term, so dx and dy are ignored; clearing curve forces the
		// point list to be rebuilt.
		curve = null;
	}

	/**
	 * Diese Methode überprüft, ob ein Funktionsgraph dieselben Daten enthält
	 * wie der in Frage kommende "Konkurrent".
	 * 
	 * @param o
	 *            Vergleichselement
	 * @return boolean (true, wenn die Objektdaten mit denen von o
	 *         übereinstimmen)
	 */
	@Override
	public boolean hasSameDataAs(GeoObj o) {
		if (!super.hasSameDataAs(o))
			return false;
		// o is cast to GGraph; if the superclass check passes for another class, this throws
		// ClassCastException.
		if (!term.hasSameDataAs(((GGraph) o).getTerm()))
			return false;
		return true;
	}

	/**
	 * Liefert den kleinsten Funktionswert des Graphen im angegebenen Intervall
	 * 
	 * @param xmin
	 *            Anfang des Suchintervalls
	 * @param xmax
	 *            Ende des Suchintervalls
	 * @param ppcm
	 *            Anzahl der Pixel pro cm
	 * @return minimaler Funktionswert im Intervall [xmin|xmax], 0 bei
	 *         undefinierten Werten
	 */
	public double getMinValIn(double xmin, double xmax, double ppcm) {
		double rx, ry, y_min = 1e20, dx;
		boolean res = true;

		if (xmax < xmin) // Bereiche vertauschen, falls erforderlich
		{
			dx = xmin;
			xmin = xmax;
			xmax = dx;
		}

		// The step is a fifth of a pixel in world units, e.g. 40 pixels per cm gives 0.005. The
		// do-while always evaluates xmin, even when xmin equals xmax.
		dx = 0.2 / ppcm;
		rx = xmin;
		do {
			ry = term.getValue(rx);
			if (term.isOkay()) {
				if (ry < y_min) {
					y_min = ry;
				}
			} else {
				// The first undefined value ends the scan and the method returns 0, which cannot
				// be told apart from a true minimum of 0.
				res = false;
			}
			rx += dx;
		} while ((rx <= xmax) && (res == true));
		if (res == true)
			return y_min;
		else
			return 0;
	}

	/**
	 * Liefert den größten Funktionswert des Graphen im angegebenen Intervall
	 * 
	 * @param xmin
	 *            Anfang des Suchintervalls
	 * @param xmax
	 *            Ende des Suchintervalls
	 * @param ppcm
	 *            Anzahl der Pixel pro cm
	 * @return maximaler Funktionswert im Intervall [xmin|xmax], 0 bei
	 *         undefinierten Werten
	 */
	public double getMaxValIn(double xmin, double xmax, double ppcm) {
		double rx, ry, y_max = -1e20, dx;
		boolean res = true;

		if (xmax < xmin) // Bereiche vertauschen, falls erforderlich
		{
			dx = xmin;
			xmin = xmax;
			xmax = dx;
		}

		dx = 0.2 / ppcm;
		rx = xmin;
		do {
			ry = term.getValue(rx);
			if (term.isOkay()) {
				if (ry > y_max) {
					y_max = ry;
				}
			} else {
				// As in getMinValIn, the first undefined value ends the scan and 0 is returned.
				res = false;
			}
			rx += dx;
		} while ((rx <= xmax) && (res == true));
		if (res == true)
			return y_max;
		else
			return 0;
	}

	protected TermTree term = null; // Term-Baum
	private CoordsCanvas canvas = null; // Koordinaten-Leinwand

	/**
	 * Tags the sample as 1 (visible), 0 (defined but outside the canvas) or -2 (undefined); z
	 * holds the parameter, which is x itself. Returns the list index of the new point so callers
	 * can fetch it.
	 */
	private int addPoint2List(double iz) {
		double xp, yp;
		int iTag;
		Vector3 vi;

		xp = iz;
		yp = term.getValue(xp);
		if (term.isOkay()) { // Wert ok ?
			if (canvas.containsPt(xp, yp))
				iTag = 1; // Koordinate befindet sich im Sichtbereich
			else
				iTag = 0; // außerhalb des sichtbaren Bereichs
		} else {
			iTag = -2; // Funktionswert nicht definiert
		}
		vi = new Vector3(xp, yp, iz, iTag);
		return ptList.insert(vi);
	}

	/**
	 * Berechnet n gleichmäßig verteilte Kurvenpunkte im Intervall
	 * [xmin..xmax] und fügt sie in die Liste ein.
	 * 
	 * @param xmin
	 * @param xmax
	 * @param n
	 */
	@Override
	protected void addPoints2List(double xmin, double xmax, int n) {
		double dx, x;
		int i;

		// Both ends are sampled, so the step divides by n-1 and n must be at least 2. Example:
		// range -5 to 5 with n = 400 gives a step of 10/399, about 0.025.
		dx = (xmax - xmin) / (n - 1);
		x = xmin;
		for (i = 1; i <= n; i++) {
			addPoint2List(x);
			x += dx;
		}
	}

	/**
	 * Recursively halves the parameter interval on each side of v1 while the three points bend too
	 * much. Only halves touching a visible point are refined, and refinement stops once the z gap
	 * is at most 1e-6.
	 */
	private void check4bending(Vector3 v0, Vector3 v1, Vector3 v2) {
		double zp;
		int n;

		if (MyMath.tooMuchBending(v0, v1, v2)) {
			if ((v0.tag > 0) || (v1.tag > 0)) {
				// Haltebedingung überprüfen v0 - zp
				zp = (v0.z + v1.z) / 2.0;
				if (Math.abs(v1.z - v0.z) > 1.0e-6) {
					n = addPoint2List(zp);
					check4bending(v0, ptList.get(n), v1);
				}
			}

			if ((v1.tag > 0) || (v2.tag > 0)) {
				// Haltebedingung überprüfen zp - v2
				zp = (v1.z + v2.z) / 2.0;
				if (Math.abs(v2.z - v1.z) > 1.0e-6) {
					n = addPoint2List(zp);
					check4bending(v1, ptList.get(n), v2);
				}
			}
		}
	}

	private void addCuttingPts() {
		int i;
		double np;
		Vector3 v0, v1;

		for (i = 1; i < ptList.count(); i++) {
			v0 = ptList.get(i - 1);
			v1 = ptList.get(i);
			if ((v0 != null) && (v1 != null)) {
				if ((v0.getValid() == true) && (v1.getValid() == true)) {
					// A slope steeper than 1000 between neighbours is treated as a jump: an
					// undefined marker with tag -2 is inserted halfway, which cutInRuns later
					// turns into a break.
					if (Math.abs((v1.y - v0.y) / (v1.z - v0.z)) > 1000) {
						np = (v0.z + v1.z) / 2.0;
						ptList.insert(new Vector3(0, 0, np, -2));
					}
				}
			}
		}
	}

	/**
	 * Übernimmt die Prüfung auf zu starke Änderungen der Werte
	 * zwischen jeweils drei Punkten und fügt bei Überschreiten des
	 * Änderungsgrades neue Punkte ein.
	 */
	protected void addSmoothingPts() {
		Vector3 pa, pm, pe;
		int n;

		if (ptList.count() < 3)
			return;
		n = 1;
		do {
			pa = ptList.get(n - 1);
			pm = ptList.get(n);
			pe = ptList.get(n + 1);
			if ((pa.getValid() == true) && (pm.getValid() == true)
					&& (pe.getValid() == true))
				check4bending(pa, pm, pe);
			// Points inserted by check4bending shift the indices, so the next window starts at
			// pe's current position; inserted points are not revisited as a middle point.
			n = ptList.getPtIndexNextToZ(pe.z) + 1;
		} while (n <= ptList.count() - 2);
	}

	/**
	 * Halves the gap between a visible point and a non-visible one until the new point lies within
	 * minDist of the outer point. A visible midpoint takes the place of v_in, any other takes the
	 * place of v_out.
	 */
	private void insertBorderPt(Vector3 v_in, Vector3 v_out, double minDist) {
		double nz, dz, dr;
		int n;
		Vector3 v_m;

		dz = Math.abs(v_in.z - v_out.z);
		if (dz > 1e-6) {
			nz = (v_in.z + v_out.z) / 2;
			n = addPoint2List(nz);
			v_m = ptList.get(n);
			if (v_m.tag == 1) {
				dr = MyMath.hypot(v_m.x - v_out.x, v_m.y - v_out.y);
				if (dr > minDist) {
					insertBorderPt(v_m, v_out, minDist);
				}
			} else {
				dr = MyMath.hypot(v_m.x - v_in.x, v_m.y - v_in.y);
				if (dr > minDist) {
					insertBorderPt(v_in, v_m, minDist);
				}
			}
		}
	}

	/**
	 * Übernimmt die Prüfung auf eventuelle fehlende Randpunkte der
	 * Darstellung.
	 */
	protected void addBorderPts() {
		int i;
		double minDist, old_zmax;
		double[] rangeWin;

		rangeWin = canvas.getCoordsRange();
		// minDist is a twentieth of the visible height, e.g. y from -4 to 4 gives 0.4.
		minDist = (rangeWin[3] - rangeWin[1]) / 20;
		i = 0;
		do {
			while ((i < ptList.count() - 1)
					&& (ptList.get(i).tag == ptList.get(i + 1).tag))
				i++;
			if (i < ptList.count() - 1) {
				old_zmax = ptList.get(i + 1).z;
				if (ptList.get(i).tag == 1) {
					insertBorderPt(ptList.get(i), ptList.get(i + 1), minDist);
				} else if (ptList.get(i + 1).tag == 1) {
					insertBorderPt(ptList.get(i + 1), ptList.get(i), minDist);
				}
				// old_zmax finds the former right neighbour after insertions; Math.max keeps the
				// scan from moving backwards.
				i = Math.max(i, ptList.getPtIndexNextToZ(old_zmax)) + 1;
			}
		} while (i < ptList.count() - 1);
	}

	/**
	 * Ergänzt Zwischenpunkte, so dass jede Folge sichtbarer Punkte mindestens
	 * drei Punkte enthält, und bringt Folgen unsichtbarer Punkte auf genau
	 * zwei Punkte.
	 */
	protected void completeRuns() {
		int i, rc = 0;
		double nz;

		i = 0;
		do {
			rc = 0;
			while ((i < ptList.count()) && (ptList.get(i).tag == 1)) {
				i++;
				rc++;
			}
			if (rc > 0) {
				while (rc < 3) {
					// reicht die Folge bis ans Listenende, wird vor ihrem letzten Punkt ergänzt
					int k = Math.min(i, ptList.count() - 1);
					nz = (ptList.get(k - 1).z + ptList.get(k).z) / 2;
					addPoint2List(nz);

					if (ptList.get(k).tag > 0) // unsichtbare Punkte dürfen
					{ // nicht mitgezählt werden.
						i++;
						rc++;
					}
				}
			}
			rc = 0;
			while ((i < ptList.count()) && (ptList.get(i).tag <= 0)
					&& (ptList.get(i).tag > -2)) {
				i++;
				rc++;
			}
			// An invisible run reaching the end of the list is left as it is.
			if ((i < ptList.count()) && (rc > 0)) {
				while (rc < 2) {
					nz = (ptList.get(i - 1).z + ptList.get(i).z) / 2;
					addPoint2List(nz);
					if (ptList.get(i).tag <= 0) {
						i++;
						rc++;
					}
				}
				// überzählige unsichtbare Punkte entfernen, bis genau zwei
				// übrig sind
				while (rc > 2) {
					// Removing at i-2 drops the next-to-last point of the run, so the first and
					// last invisible points, next to the neighbouring runs, are kept.
					ptList.remove(i - 2);
					i--;
					rc--;
				}
			}
			while ((i < ptList.count()) && (ptList.get(i).tag == -2))
				i++;
		} while (i < ptList.count());
	}

	/**
	 * Unterbricht die Punktliste durch null-Einträge zwischen zwei
	 * unsichtbaren Punkten und ersetzt Sprungstellen durch null-Einträge.
	 */
	protected void cutInRuns() {
		int i;

		for (i = 0; i < ptList.count() - 1; i++) {
			// A null between two consecutive outside points breaks the drawn line outside the
			// view; i is advanced past the inserted null.
			if ((ptList.get(i).tag == 0) && (ptList.get(i + 1).tag == 0)) {
				ptList.insertAt(i + 1, null);
				i++;
			} else if (ptList.get(i).tag == -2) { // Sprungstellen hinter Punkten
													// markieren
				ptList.remove(i);
				ptList.insertAt(i, null);
			}
		}
	}

	/**
	 * Füllt die Punktliste für den sichtbaren Bereich der Leinwand. Stellen,
	 * an denen der Funktionswert nicht definiert ist, werden dabei nicht
	 * gezeichnet; die Koordinatenliste wird dort unterbrochen.
	 */
	@Override
	protected void fillPointList(CoordsCanvas iCanvas) {
		double[] range;

		ptList.clear();
		// The canvas is stored before sampling because addPoint2List uses it to tag each point as
		// inside or outside the visible area.
		canvas = iCanvas;
		range = canvas.getCoordsRange();
		addPoints2List(range[0], range[2], 400);

		addSmoothingPts();
		addCuttingPts();
		addBorderPts();
		// Runs of outside points are trimmed here, and cutInRuns must come last: it inserts null
		// entries, while the earlier steps read the tag of every entry.
		completeRuns();
		cutInRuns();
	}
}
