package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.MyStack;

import java.awt.Color;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

/**Grundklasse aller Objekte einer Zeichnung: Id, Name, Eltern und Kinder,
 * Gueltigkeit, Sichtbarkeit, Vertraeglichkeitsmaske und Erscheinungsbild*/
public abstract class GeoObj {

	/**Koordinaten des Objekts (Bedeutung je nach Klasse)*/
	protected double x, y;
	/**Objekte, von denen dieses abhaengt, und Objekte, die von diesem abhaengen*/
	protected RelationList parent = new RelationList(), child = new RelationList();
	/**die Zeichnung, in der das Objekt lebt*/
	protected GeoObjList drawing;
	protected String name = "";
	/**Id des Objekts in der Zeichnung, > 0 nach dem Einfuegen*/
	protected int id = 0;
	/**Vertraeglichkeitsmaske, siehe isCompatibleTo*/
	protected int ccMask = 0;
	protected Appearance appearance = new Appearance();
	/**gemeinsamer Stapel fuer saveState/restoreState*/
	protected static MyStack stack = new MyStack();
	/**zuletzt von dist berechneter Abstand*/
	protected double lastDist = 1e20;
	/**Sichtbarkeitsgruppen (Bitmaske), 0: in keiner Gruppe*/
	protected int groupMask = 0;

	private boolean valid = true;
	private boolean blinking = false;

	public GeoObj(GeoObjList iDrawing) {
		drawing = iDrawing;
	}

	/**liest die gemeinsamen Daten, die createDomNode schreibt; die Eltern
	 * muessen schon in der Zeichnung stehen*/
	public GeoObj(Element objElem, GeoObjList iDrawing) {
		drawing = iDrawing;
		// The id from the file is kept, because GeoObjList.insertGO only assigns ids to objects
		// with id 0.
		id = Integer.parseInt(objElem.getAttribute("id"));
		name = objElem.getAttribute("name");
		if (objElem.hasAttribute("groups")) groupMask = Integer.parseInt(objElem.getAttribute("groups"));
		Element ce = Helpers.getChildElementByName("parents", objElem);
		if (ce != null) {
			// Parents are looked up by id, so they must already be inserted. An unknown id gives
			// null, which becomesChildOf ignores. Empty entries, e.g. from a trailing ';', are
			// skipped.
			String[] ids = ce.getTextContent().split(";");
			for (int i = 0; i < ids.length; i++)
				if (ids[i].trim().length() > 0) becomesChildOf(drawing.getObjectById(Integer.parseInt(ids[i].trim())));
		}
		ce = Helpers.getChildElementByName("attributes", objElem);
		if (ce != null) appearance.readDomNode(ce);
	}

	/**schreibt die gemeinsamen Daten in ein Element, das nach der Klasse ohne das fuehrende G heisst*/
	public Element createDomNode(Document domDoc) {
		// The element name is the class name without its first letter, so GPolygon writes
		// "Polygon".
		Element domData = domDoc.createElement(getClass().getSimpleName().substring(1));
		domData.setAttribute("id", Integer.toString(id));
		domData.setAttribute("name", name);
		// groups is written only when it is non-zero; on reading, the default 0 then stays.
		if (groupMask != 0) domData.setAttribute("groups", Integer.toString(groupMask));
		if (parent.size() > 0) {
			Element pe = domDoc.createElement("parents");
			pe.setTextContent(parent.getIdStr());
			domData.appendChild(pe);
		}
		domData.appendChild(appearance.createDomNode(domDoc));
		return domData;
	}

	/**Grundname fuer automatisch vergebene Namen*/
	protected String defName() {
		return "O";
	}

	//
	//	Beziehungen
	//

	/**this wird Kind von iParent*/
	public void becomesChildOf(GeoObj iParent) {
		// Null and an existing parent are ignored, so no parent appears twice.
		if (iParent == null || parent.indexOf(iParent) >= 0) return;
		parent.add(iParent);
		iParent.child.add(this);
		// Keeps the drawing's rule that parents stand before their children.
		drawing.sortAfterParents(this);
	}

	/**this hoert auf, Kind von iParent zu sein*/
	public void stopsToBeChildOf(GeoObj iParent) {
		parent.remove(iParent);
		iParent.child.remove(this);
	}

	/**hebt alle Beziehungen zu Eltern und Kindern auf*/
	public void breakRelations() {
		while (!parent.isEmpty()) stopsToBeChildOf(parent.get(0));
		while (!child.isEmpty()) child.get(0).stopsToBeChildOf(this);
	}

	/**liefert true, wenn o (mittelbar) von this abhaengt*/
	public boolean isAncestorOf(GeoObj o) {
		// Walks up every parent path of o recursively.
		for (int i = 0; i < o.parent.size(); i++)
			if (o.parent.get(i) == this || isAncestorOf(o.parent.get(i))) return true;
		return false;
	}

	/**liefert true, wenn o dieselben Eltern hat; mit ordered auch in derselben Reihenfolge*/
	public boolean hasSameParentsAs(GeoObj o, boolean ordered) {
		if (parent.size() != o.parent.size()) return false;
		for (int i = 0; i < parent.size(); i++) {
			// In unordered mode each parent must appear in the other list. With equal sizes and no
			// duplicate parents, this means the same set.
			if (ordered ? parent.get(i) != o.parent.get(i)
					: o.parent.indexOf(parent.get(i)) < 0 || parent.indexOf(o.parent.get(i)) < 0)
				return false;
		}
		return true;
	}

	/**liefert true, wenn o dasselbe Objekt beschreibt: dieselbe Klasse und dieselben
	 * Eltern; Objekte ohne Eltern sind nie gleich*/
	public boolean hasSameDataAs(GeoObj o) {
		// Objects without parents are never treated as duplicates.
		return getClass() == o.getClass() && parent.size() > 0 && hasSameParentsAs(o, true);
	}

	public GeoObj getParent(int i) { return parent.get(i); }

	public int getParentCount() { return parent.size(); }

	public GeoObj getChild(int i) { return child.get(i); }

	//
	//	Namen und Ids
	//

	public int getId() { return id; }

	public String getName() { return name; }

	/**setzt den Namen: 0 bei Erfolg, -1 oder die Position des falschen Zeichens bei
	 * ungueltigem Namen, -2 wenn ein anderes Objekt den Namen traegt*/
	public int setName(String nn) {
		// A non-zero result from MyMath.isValidName is passed through unchanged.
		int res = MyMath.isValidName(nn);
		if (res != 0) return res;
		GeoObj o = drawing.getObjectByName(nn);
		// Setting the object's own current name again succeeds.
		if (o != null && o != this) return -2;
		name = nn;
		return 0;
	}

	/**liefert true, wenn ein GObjectName den Namen anzeigt*/
	public boolean hasNameObj() {
		for (int i = 0; i < child.size(); i++)
			if (child.get(i) instanceof GObjectName) return true;
		return false;
	}

	public GeoObjList getDrawing() { return drawing; }

	//
	//	Zustand und Sichtbarkeit
	//

	public boolean isValid() { return valid; }

	public void setValid(boolean v) { valid = v; }

	/**sichtbar, gueltig und in einer sichtbaren Gruppe oder keiner; das Blinken
	 * betrifft nur das Zeichnen (GeoObjList.drawAllObjs)*/
	public boolean isVisible() {
		// An object in groups is visible only if one of its groups is in the current mask.
		// drawAllObjs refreshes that mask before drawing.
		return appearance.isVisible() && valid
				&& (groupMask == 0 || (groupMask & drawing.getVisGroups().getVisMask()) != 0);
	}

	public void setVisible(boolean v) { appearance.setVisible(v); }

	public void setBlinking(boolean b) { blinking = b; }

	public boolean isBlinking() { return blinking; }

	/**liefert true, wenn das Objekt einen der Typen der Maske hat*/
	public boolean isCompatibleTo(int mask) { return (ccMask & mask) != 0; }

	public int getShape() { return appearance.getShape(); }

	public Color getColor() { return appearance.getColor(); }

	public void setColor(Color c) { appearance.setColor(c); }

	public double getx(int sel) { return x; }

	public double gety(int sel) { return y; }

	/**Wert des Objekts: 1 x, 2 y, sonst 0*/
	public double getValue(int select) {
		if (select == 1) return x;
		else if (select == 2) return y;
		return 0;
	}

	/**Abstand eines Punkts vom Objekt; Objekte ohne Gestalt werden nie getroffen*/
	public double dist(double mx, double my) {
		// 1e20 marks "not hit"; it fails any smaller minDist in getMousedObj.
		lastDist = 1e20;
		return lastDist;
	}

	/**true, wenn das Objekt (bzw. alle seine Eltern) frei verschoben werden kann*/
	public boolean canMoveFree() {
		for (int i = 0; i < parent.size(); i++)
			if (!parent.get(i).canMoveFree()) return false;
		return true;
	}

	/**ein freies Objekt verschiebt sich selbst und aktualisiert seine Nachkommen,
	 * andere geben die Verschiebung an ihre Eltern weiter*/
	public void moveBy(double dx, double dy, CoordsCanvas canvas) {
		// A free object moves itself and updates all its descendants. A dependent object passes
		// the move to each parent, which again moves or passes it on.
		if (parent.size() == 0) {
			x += dx;
			y += dy;
			drawing.updateAllChildrenOf(this, x, y);
		} else {
			for (int i = 0; i < parent.size(); i++) parent.get(i).moveBy(dx, dy, canvas);
		}
	}

	/**nach Zoom oder Verschiebung des Koordinatensystems*/
	public void resize(CoordsCanvas canvas) { }

	/**nach dem Einlesen einer Zeichnung*/
	public void afterLoading(CoordsCanvas canvas) { }

	/**sichert x, y und Gueltigkeit auf dem Stapel*/
	public void saveState() {
		// The static stack is shared by all objects, so saves and restores must nest and restores
		// must come in reverse order.
		stack.pushDouble(x);
		stack.pushDouble(y);
		stack.pushBool(valid);
	}

	/**holt x, y und Gueltigkeit vom Stapel zurueck*/
	public void restoreState() {
		// Pops in the reverse order of saveState.
		valid = stack.popBool();
		y = stack.popDouble();
		x = stack.popDouble();
	}

	/**Objekte ohne Gestalt zeichnen nichts*/
	public void draw(CoordsCanvas canvas) { }

	/**berechnet die Daten aus den Eltern neu; mousedObj ist das direkt bewegte Objekt*/
	public void updateParams(GeoObj mousedObj, double mx, double my) { }

	/**Menuepunkte, die jedes Objekt hat: Farbe, Name, verbergen, loeschen*/
	public void addToContextMenu(PopupMenu menu) {
		menu.add2List(new JMenuItem(Messages.getString("GeoObj.menu_color")), Controller.cmd_EditColour);
		menu.add2List(new JMenuItem(Messages.getString("GeoObj.menu_name")), Controller.cmd_NameObj);
		menu.add2List(new JMenuItem(Messages.getString("GeoObj.menu_hide")), Controller.cmd_ToggleVis);
		menu.add2List(new JMenuItem(Messages.getString("GeoObj.menu_delete")), Controller.cmd_DelObj);
	}

	//
	//	Position des Namens
	//

	public double[] getDefaultNameParams() {
		double[] res = {0.0, 0.0};
		return res;
	}

	public double[] getNameParamsFromCoords(double nx, double ny) {
		double[] res = {nx - x, ny - y};
		return res;
	}

	public double[] getNameCoordsFromParams(double[] np) {
		double[] res = {x + np[0], y + np[1]};
		return res;
	}
}
