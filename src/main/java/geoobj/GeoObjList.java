package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import java.awt.Font;
import java.util.HashSet;

import javax.swing.JMenuItem;

/**Die Zeichnung: geordnete Liste ihrer Objekte, Eltern stehen immer vor ihren Kindern*/
public class GeoObjList {

	private RelationList list = new RelationList();
	/**die beim Ziehen zu aktualisierenden Objekte*/
	private RelationList dragList = new RelationList();
	private int nextId = 1;
	private VisGroupList visGroups = new VisGroupList();
	/**das Objekt, das die Animation bewegt*/
	private GeoObj aniSource = null;
	/**dunkle Phase des Blinkens*/
	private boolean darkPhase = false;
	private Font startFont = new Font("SansSerif", Font.PLAIN, 12);

	/**fuegt o ein; gibt es schon ein Objekt mit denselben Daten, wird o verworfen und
	 * das vorhandene geliefert. Neue Objekte erhalten Id und freien Namen, eingelesene
	 * behalten ihre Id*/
	public GeoObj insertGO(GeoObj o) {
		// Only new objects (id 0) are checked for duplicates and get an id and a name. Objects
		// read from a file keep both and are never merged.
		if (o.id == 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).hasSameDataAs(o)) {
					// The duplicate is detached from its parents before it is discarded, so it is
					// not left as their child.
					o.breakRelations();
					return list.get(i);
				}
			}
			o.id = nextId;
			if (o.name.length() == 0) {
				// Takes the lowest free number: with "V1" and "V3" in use, the next polygon is
				// named "V2".
				int n = 1;
				while (getObjectByName(o.defName() + n) != null) n++;
				o.name = o.defName() + n;
			}
		}
		// Keeps nextId above every id seen so far, including ids read from a file.
		nextId = Math.max(nextId, o.id + 1);
		list.add(o);
		return o;
	}

	/**entfernt o mit allen seinen Nachkommen*/
	public void deleteGO(GeoObj o) {
		RelationList dl = collectDescendants(o);
		// Goes backwards, so children are removed before their parents. The animation source is
		// cleared if it is deleted.
		for (int i = dl.size() - 1; i >= 0; i--) {
			GeoObj d = dl.get(i);
			d.breakRelations();
			list.remove(d);
			if (d == aniSource) aniSource = null;
		}
	}

	/**sorgt dafuer, dass o und seine Nachkommen hinter allen Eltern von o stehen*/
	void sortAfterParents(GeoObj o) {
		int n = list.indexOf(o);
		if (n < 0) return;
		for (int i = 0; i < o.parent.size(); i++) {
			// One parent standing after o is enough. Moving o and its descendants to the end in
			// list order puts them after all parents and keeps their own order.
			if (list.indexOf(o.parent.get(i)) > n) {
				RelationList dl = collectDescendants(o);
				for (int j = 0; j < dl.size(); j++) {
					list.remove(dl.get(j));
					list.add(dl.get(j));
				}
				return;
			}
		}
	}

	/**o und alle Nachkommen in der Reihenfolge der Liste*/
	private RelationList collectDescendants(GeoObj o) {
		RelationList res = new RelationList();
		HashSet<GeoObj> found = new HashSet<GeoObj>();
		found.add(o);
		res.add(o);
		// One forward pass suffices because every descendant stands after its parents. The result
		// keeps list order, with o first.
		for (int i = list.indexOf(o) + 1; i < list.size(); i++) {
			GeoObj e = list.get(i);
			for (int j = 0; j < e.parent.size(); j++) {
				if (found.contains(e.parent.get(j))) {
					found.add(e);
					res.add(e);
					break;
				}
			}
		}
		return res;
	}

	//
	//	Ziehen und Aktualisieren
	//

	public void fillDragList(GeoObj o) { dragList = collectDescendants(o); }

	public void clearDragList() { dragList = new RelationList(); }

	public void updateDraggedObjs(GeoObj mousedObj, double mx, double my) {
		for (int i = 0; i < dragList.size(); i++) dragList.get(i).updateParams(mousedObj, mx, my);
	}

	public void updateAllObjs() {
		for (int i = 0; i < list.size(); i++) list.get(i).updateParams(null, 0.0, 0.0);
	}

	/**aktualisiert alle Nachkommen von o, nicht o selbst*/
	public void updateAllChildrenOf(GeoObj o, double mx, double my) {
		RelationList dl = collectDescendants(o);
		// Starts at 1 to skip o itself.
		for (int i = 1; i < dl.size(); i++) dl.get(i).updateParams(o, mx, my);
	}

	public void drawAllObjs(CoordsCanvas canvas) {
		visGroups.updateVisMask();
		for (int i = 0; i < list.size(); i++)
			// in der dunklen Phase des Blinkens werden die gewaehlten Objekte nicht gezeichnet
			if (!(darkPhase && list.get(i).isBlinking())) list.get(i).draw(canvas);
	}

	public void resize(CoordsCanvas canvas) {
		for (int i = 0; i < list.size(); i++) list.get(i).resize(canvas);
	}

	//
	//	Auswahl mit der Maus
	//

	/**das sichtbare, gueltige, zur Maske passende Objekt, das der Maus am naechsten
	 * liegt, hoechstens minDist entfernt; Punkte haben Vorrang*/
	public GeoObj getMousedObj(int mask, double mx, double my, double minDist) {
		GeoObj res = null;
		double resDist = 0;
		for (int i = 0; i < list.size(); i++) {
			GeoObj o = list.get(i);
			if (o.isVisible() && o.isValid() && o.isCompatibleTo(mask)) {
				double d = o.dist(mx, my);
				if (d <= minDist) {
					boolean isPt = o instanceof GPoint, resIsPt = res instanceof GPoint;
					// Points win over other objects regardless of distance. Among objects of the
					// same kind the nearer one wins, and on a tie the earlier one in the list.
					if (res == null || (isPt && !resIsPt) || (isPt == resIsPt && d < resDist)) {
						res = o;
						resDist = d;
					}
				}
			}
		}
		return res;
	}

	/**das Objekt unter der Maus fuer das Kontextmenue*/
	public GeoObj getContextObj(double mx, double my, double minDist) {
		// Mask -1 has all bits set, so every object type qualifies.
		return getMousedObj(-1, mx, my, minDist);
	}

	/**ein Objekt unter der Maus, das als Ganzes verschoben wird: Textfeld oder
	 * frei verschiebbare Flaeche*/
	public GeoObj getMovableObj(double mx, double my) {
		// Goes backwards, so the object drawn last, on top, is found first. dist <= 0 means the
		// mouse is inside the object.
		for (int i = list.size() - 1; i >= 0; i--) {
			GeoObj o = list.get(i);
			if (o.isVisible() && (o.isCompatibleTo(16777216) || (o instanceof GArea && o.canMoveFree()))
					&& o.dist(mx, my) <= 0) return o;
		}
		return null;
	}

	//
	//	Suchen
	//

	public GeoObj getObjectById(int id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id == id) return list.get(i);
		return null;
	}

	public GeoObj getObjectByName(String name) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).name.equals(name)) return list.get(i);
		return null;
	}

	public RelationListIterator iterator() { return list.iterator(); }

	/**eine vorhandene Abbildung dieses Typs mit diesen definierenden Objekten oder null*/
	public GMapping getTransformationWith(int type, GeoObj def1, GeoObj def2) {
		for (int i = 0; i < list.size(); i++) {
			GeoObj o = list.get(i);
			// def2 == null matches only mappings with exactly one parent.
			if (o instanceof GMapping && ((GMapping) o).getMapType() == type && o.getParent(0) == def1
					&& o.getParentCount() == (def2 == null ? 1 : 2) && (def2 == null || o.getParent(1) == def2))
				return (GMapping) o;
		}
		return null;
	}

	public GeoObj getAniSource() { return aniSource; }

	public void setAniSource(GeoObj o) { aniSource = o; }

	public VisGroupList getVisGroups() { return visGroups; }

	public void makeAllObjsVisible() {
		for (int i = 0; i < list.size(); i++) list.get(i).setVisible(true);
	}

	//
	//	Blinken der gewaehlten Eingaben
	//

	public void startBlinking() { darkPhase = false; }

	public void stopBlinking() {
		darkPhase = false;
		for (int i = 0; i < list.size(); i++) list.get(i).setBlinking(false);
	}

	public void toggleBlinking() { darkPhase = !darkPhase; }

	public Font getStartFont() { return startFont; }

	public void setStartFont(Font f) { startFont = f; }

	/**Kontextmenue des leeren Hintergrunds*/
	public void addToContextMenu(PopupMenu menu) {
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_showall")), Controller.cmd_ShowAll);
		menu.add2List(null, 0);
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_zoomin")), Controller.cmd_ZoomIn);
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_zoomout")), Controller.cmd_ZoomOut);
		menu.add2List(null, 0);
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_saveas")), Controller.cmd_SaveAs);
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_reload")), Controller.cmd_ReloadDrawing);
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_refresh")), Controller.cmd_RefreshDrawing);
		menu.add2List(null, 0);
		menu.add2List(new JMenuItem(Messages.getString("GeoObjList.menu_about")), Controller.cmd_About);
	}
}
