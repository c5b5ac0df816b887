package geoobj;

import applet.Controller;
import applet.InpItemList;

import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.JMenuItem;

import org.w3c.dom.Element;

/**
 * Vieleck; seine Parents sind die Eckpunkte. Der Parameter laeuft von 0 bis 1
 * einmal um den Rand, jede Seite hat den gleichen Anteil.
 */
public class GPolygon extends GLineObj {

	/**
	 * @param iList
	 *            die Eckpunkte; der letzte Eintrag darf den ersten wiederholen
	 */
	public GPolygon(GeoObjList list, InpItemList iList) {
		super(list);
		ccMask = 196624;
		int n = iList.size();
		// A closing entry that repeats the first corner is dropped, so each corner becomes a
		// parent only once.
		if (iList.get(n - 1).go == iList.get(0).go)
			n--;
		for (int i = 0; i < n; i++)
			becomesChildOf(iList.get(i).go);
		// Builds vList at once, so the polygon has its corners before it is first drawn.
		updateParams(null, 0, 0);
	}

	/** Konstruktor fuer Vielecke ohne Eckpunkte als Parents */
	public GPolygon(GeoObjList list) {
		super(list);
		ccMask = 196624;
	}

	public GPolygon(Element objElem, GeoObjList list) {
		super(objElem, list);
		ccMask = 196624;
	}

	@Override
	public void afterLoading(CoordsCanvas canvas) {
		updateParams(null, 0, 0);
	}

	@Override
	protected String defName() {
		return "V";
	}

	/** @return true, wenn eine Flaeche an diesem Vieleck haengt */
	public boolean isFilled() {
		for (int i = 0; i < child.size(); i++)
			if (child.get(i) instanceof GArea)
				return true;
		return false;
	}

	/** uebernimmt die Eckpunkte aus den Parents */
	@Override
	public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
		vList.clear();
		setValid(true);
		// Runs to parent.size() inclusive, and the modulo appends the first corner again. For
		// example, 3 corners give 4 entries and 3 sides. One invalid corner makes the whole
		// polygon invalid.
		for (int i = 0; i <= parent.size(); i++) {
			GeoObj p = parent.get(i % parent.size());
			vList.add(new Vector3(p.x, p.y, 0));
			if (!p.isValid())
				setValid(false);
		}
	}

	/** Auswahl 3: Umfang, 5: Flaecheninhalt */
	@Override
	public double getValue(int select) {
		if (select == 3)
			return MyMath.getPolyCircumf(vList);
		if (select == 5)
			return MyMath.getPolyArea(vList);
		return super.getValue(select);
	}

	/** @return Index i der Seite von Ecke i nach Ecke i+1, die (px|py) am naechsten ist */
	protected int getSideNextTo(double px, double py) {
		int res = 0;
		double d, dmin = 1e20;
		// On a tie the lower side index is kept.
		for (int i = 0; i < vList.count() - 1; i++) {
			Vector3 a = vList.get(i), b = vList.get(i + 1);
			d = MyMath.distPt2ShortLn(a.x, a.y, b.x, b.y, px, py);
			if (d < dmin) {
				dmin = d;
				res = i;
			}
		}
		return res;
	}

	@Override
	public double dist(double mx, double my) {
		if (!isValid())
			return 1e20;
		int i = getSideNextTo(mx, my);
		Vector3 a = vList.get(i), b = vList.get(i + 1);
		return MyMath.distPt2ShortLn(a.x, a.y, b.x, b.y, mx, my);
	}

	@Override
	public boolean includes(GPoint pt) {
		// Tolerance is 1e-6 in user units.
		return dist(pt.x, pt.y) < 1e-6;
	}

	@Override
	public double getParamFromCoords(double px, double py) {
		int i = getSideNextTo(px, py);
		Vector3 a = vList.get(i), b = vList.get(i + 1);
		double dx = b.x - a.x, dy = b.y - a.y, l2 = dx * dx + dy * dy;
		// Projects onto side i. A side of squared length up to 1e-24 gives t = 0, and t is clamped
		// so that points beyond an end map to that corner.
		double t = (l2 > 1e-24) ? ((px - a.x) * dx + (py - a.y) * dy) / l2 : 0;
		// Each side covers 1/n of the range: in a square (n = 4) the middle of side 2 gives (2 +
		// 0.5) / 4 = 0.625.
		return (i + Math.max(0, Math.min(1, t))) / (vList.count() - 1);
	}

	@Override
	public double[] getCoordsFromParam(double param) {
		int n = vList.count() - 1;
		double p = Math.max(0, Math.min(1, param)) * n;
		// Param 1 gives p = n, which is clamped to the last side with local parameter 1, i.e. back
		// at the first corner. Example with n = 4 and param 0.625: p = 2.5, side 2, local
		// parameter 0.5.
		int i = Math.min((int) Math.floor(p), n - 1);
		double[] s = { vList.get(i).x, vList.get(i).y, vList.get(i + 1).x, vList.get(i + 1).y };
		return MyMath.getSegmentPtFromParam(s, p - i);
	}

	/** Richtung der naechstgelegenen Seite */
	@Override
	public double[] getTangentDirIn(double xp, double yp) {
		int i = getSideNextTo(xp, yp);
		Vector3 a = vList.get(i), b = vList.get(i + 1);
		double d = MyMath.hypot(b.x - a.x, b.y - a.y);
		// A side shorter than 1e-12 has no direction, so callers get null.
		if (d < 1e-12)
			return null;
		return new double[] { (b.x - a.x) / d, (b.y - a.y) / d };
	}

	@Override
	public double[] getNormalDirIn(double xp, double yp) {
		double[] t = getTangentDirIn(xp, yp);
		if (t == null)
			return null;
		// This is the tangent turned by +90 degrees, so (1, 0) becomes (0, 1).
		return new double[] { -t[1], t[0] };
	}

	/** Rand in Bildschirmkoordinaten, fuer Flaechen */
	@Override
	public Shape getBorder(CoordsCanvas canvas) {
		Polygon p = new Polygon();
		// Stops before the repeated corner, because java.awt.Polygon closes itself.
		for (int i = 0; i < vList.count() - 1; i++)
			p.addPoint(canvas.userToScreenX(vList.get(i).x), canvas.userToScreenY(vList.get(i).y));
		return p;
	}

	@Override
	public void draw(CoordsCanvas canvas) {
		if (isVisible()) {
			int n = vList.count() - 1;
			double[] xs = new double[n], ys = new double[n];
			for (int i = 0; i < n; i++) {
				xs[i] = vList.get(i).x;
				ys[i] = vList.get(i).y;
			}
			canvas.drawPolygon(xs, ys, appearance.getPenStyle(), appearance.getLineWidth(),
					appearance.getColor());
		}
	}

	@Override
	public void addToContextMenu(PopupMenu menu) {
		super.addToContextMenu(menu);
		menu.add2List(new JMenuItem(Messages.getString("GLine.menu_linestyle")), Controller.cmd_EditLineStyle);
	}

	/** Eckpunkte; der erste ist am Ende wiederholt (Anzahl = Ecken + 1) */
	protected V3List vList = new V3List();
}
