/*
 * Represents one visibility group of a drawing, marked by one bit in a mask. Its visibility is
 * either a stored flag or a condition string parsed into a BoolTermTree over the drawing, and
 * createDomNode writes it as a group element carrying that flag or that condition text.
 */
package geoobj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import terms.BoolTermTree;

public class VisGroup {
	public VisGroup(int iId, String iComment, String iCondition, GeoObjList iDrawing) {
		id = iId;
		// Each id sets one bit, e.g. id 3 gives mask 8; Java takes the shift distance mod 32, so
		// only ids 0 to 31 give distinct bits.
		mask = 1 << id;
		comment = iComment;
		isStatic = false;
		drawing = iDrawing;
		condition = iCondition;
		condTree = new BoolTermTree(condition, drawing, true);
	}

	public VisGroup(int iId, String iComment, boolean iVisible, GeoObjList iDrawing) {
		id = iId;
		mask = 1 << id;
		comment = iComment;
		isStatic = true;
		drawing = iDrawing;
		statVisible = iVisible;
	}
	
	public Element createDomNode(Document domDoc) {
		Element domData = domDoc.createElement("group");
		domData.setAttribute("id", Integer.toString(id));
		domData.setAttribute("comment", comment);
		if (isStatic) {
			domData.setAttribute("visible", Boolean.toString(statVisible));
		}
		else {	// is conditional, store boolean expression string
			domData.setAttribute("condition", condition);
		}
		return domData;
	}
	
	public boolean isStatic() { return isStatic; }
	
	public boolean isVisible() {
		if (isStatic) {
			return statVisible;
		}
		else
			return condTree.getValue(1.0);
	}

	public void setVisible(boolean nv) {
		// A conditional group ignores this, since its visibility comes from the condition.
		if (isStatic) {
			statVisible = nv;
		}
	}
	
	public int getMask() { return mask; }

	public String getComment() { return comment; }

	protected int id = 0;
	protected String comment = "";
	protected GeoObjList drawing = null;
	protected boolean isStatic = true;
	protected boolean statVisible = true;
	protected String condition = "";
	protected BoolTermTree condTree = null;
	protected int mask = 0;


}
