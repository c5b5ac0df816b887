/*
 * Holds the visibility groups of a drawing, rebuilds them from group elements, writes them back as
 * a grouplist element, and caches the OR of the masks of the groups that are visible. getVisMask
 * returns only that cached value, so updateVisMask must run after visibility may have changed;
 * loading calls it once at the end.
 */
package geoobj;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xml.Helpers;

public class VisGroupList {
	public void loadGroupsFromXML(GeoObjList iDrawing, Element domGroups) {

		drawing = iDrawing;
		clear();
		// getElementsByTagName finds group elements at any depth below domGroups, in document
		// order.
		NodeList listOfGroups = domGroups.getElementsByTagName("group");
		for (int i = 0; i < listOfGroups.getLength(); i++ ) {
			Element groupElem = (Element)listOfGroups.item(i);
			// An absent id attribute reads as an empty string, which parseInt rejects with
			// NumberFormatException.
			int newId = Integer.parseInt(groupElem.getAttribute("id"));
			String newComment = groupElem.getAttribute("comment");
			// A group is conditional exactly when it has a condition attribute; for a static group
			// a missing visible attribute reads as false.
			boolean newIsStatic = !groupElem.hasAttribute("condition");
			VisGroup newGroup;
			if (newIsStatic) {
				boolean newIsVisible = groupElem.getAttribute("visible").equalsIgnoreCase("true");
				newGroup = new VisGroup(newId, newComment, newIsVisible, drawing);
			}
			else {
				// restore the delimiters of the stored condition expression
				String newCondition = Helpers.rebuildDelimiters(groupElem.getAttribute("condition"));
				newGroup = new VisGroup(newId, newComment, newCondition, drawing);
			}
			add(newGroup);
		}
		updateVisMask();
	}

	public void updateVisMask() {
		// Conditions are evaluated anew here; e.g. visible groups with ids 0 and 2 give 1 | 4 = 5.
		fVisMask = 0;
		for(int i=0; i < list.size(); i++) {
			if (get(i).isVisible()) {
				fVisMask |= get(i).getMask();
			}
		}
	}
	
	public Element createDomNode(Document domDoc) {
		// Returns null, not an empty grouplist element, when there are no groups.
		Element domData = null;
		if (list.size() > 0) {
			domData = domDoc.createElement("grouplist");
			for (int i=0; i < list.size(); i++) {
				domData.appendChild(get(i).createDomNode(domDoc));
			}
			return domData;
		}
		else
			return domData;
	}

	public int getVisMask() { return fVisMask; }

	private void add(VisGroup vg) { list.add(vg); }

	public VisGroup get(int index) {
		if (index >= 0 && index < list.size()) {
			return list.get(index);
		}
		else
			return null;
	}

    /**
     * Returns the first group whose comment equals name exactly, or null.
     */
    public VisGroup getVGbyName(String name) {
        VisGroup vg;
    	for (Iterator<VisGroup> iterator = list.iterator(); iterator.hasNext();) {
			vg = iterator.next();
			if (vg.getComment().equals(name)) {
	        	return vg;
			}
		}
    	return null;
    }
	
	public int getCount() {	return list.size(); }

	public int getStaticCount() {
		int n = 0;
		for (int i=0; i < list.size(); i++) {
			if (get(i).isStatic())
				n++;
		}
		return n;
	}
	
	private void clear() {	if (!list.isEmpty()) { list.clear(); } }

	private ArrayList<VisGroup> list = new ArrayList<VisGroup>();
	private GeoObjList drawing = null;
	private int fVisMask = 0;
}
