/*
 * Draws a circle whose centre is the first parent point and whose radius comes from a term string,
 * which may reference other objects. The string is read from XML or passed to a constructor, and
 * afterLoading or setRadiusTerm parses it into a TermTree. updateParams evaluates that tree each
 * time and stores centre and radius in fData. When saving, the radius element is rewritten with
 * the tree's term string, so getRadiusTerm needs the tree to be built first.
 */
package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import terms.TermTree;

import xml.Helpers;

public class GCircleWDR extends GCircle
{
    /**
     * Parsed radius term; null until afterLoading or setRadiusTerm builds it.
     */
    private TermTree rTerm;
    private String   rStr;

    public GCircleWDR(GeoObjList list)
    {
        super(list);
    }

    public GCircleWDR(Element objElem,  GeoObjList list)
    {
        super(objElem, list);
        Node childNode;

        // The radius text is taken from the element's content, then from its r_term attribute,
        // then defaults to "1".
        childNode = Helpers.getChildElementByName("radius", objElem);
        if (childNode != null)
        {
            rStr = childNode.getTextContent().trim();
            if (rStr==null || rStr.length() == 0)
            {   Node rt;
                rt = childNode.getAttributes().getNamedItem("r_term");
                if (rt != null)
                    rStr = rt.getNodeValue().trim();
                if (rStr==null || rStr.length() == 0) {
                    rStr="1";
                    System.err.println("Default radius (= 1.0) added to "+name+"!");
                }
            }
        }
    }

    public GCircleWDR(GeoObjList list,
                      GeoObj ip1, String iRad, boolean iIsVisible)
    {
        super(list, ip1, null, iIsVisible);

        setRadiusTerm(iRad);
    }

    @Override
    public void afterLoading(CoordsCanvas canvas)
    {
        //create termtree from radius string
        rTerm = new TermTree(rStr, 0.0, drawing, TermTree.isRadMode);
        updateParams(null, 0.0, 0.0);
    }

    /**
     * The parent node is expected to contain a radius child, whose text is replaced by the current
     * term string.
     */
    public Element createDomNode(Document domDoc)
    {
        Element domData = super.createDomNode(domDoc);

        Element rds = Helpers.getChildElementByName("radius", domData);
        rds.setTextContent(getRadiusTerm());

        return domData;
    }

    public boolean hasSameDataAs(GeoObj o)
    {
        boolean res;
        res = super.hasSameDataAs(o);
        if (res)
          {
            // Parsed trees are compared when both exist; otherwise the raw strings are compared. o
            // is cast, so it must be a GCircleWDR.
            if (rTerm != null && ((GCircleWDR)o).rTerm != null)
                res = rTerm.hasSameDataAs(((GCircleWDR)o).rTerm);
            else
                res = rStr.equals(((GCircleWDR)o).rStr);
          }
        return res;
    }

    public void addToContextMenu(PopupMenu menu)
    {
        super.addToContextMenu(menu);

        menu.add2List(new JMenuItem(Messages.getString("GCircleWDR.menu_editradius")), Controller.cmd_EditRadius);
    }

    //returns the termstring associated with radius
    public String getRadiusTerm()
    {
      return rTerm.getTermString();
    }

    /** sets radius according to given String; uses a TermTree to represent
     * termstructure; updates params
     */
    public void setRadiusTerm(String s)
    {
        // The old tree's term parents are unregistered before rebuilding, and the new tree's
        // parents are registered afterwards, so the registrations match the current string.
        if (rTerm == null)
           rTerm = new TermTree(s, 0.0, drawing, TermTree.isRadMode);
        else
        {
           rTerm.unregisterTermParentsIn(this);
           rTerm.buildTermTree(s, 0.0); //rebuild
        }
        rTerm.registerTermParentsIn(this);
        updateParams(null, 0.0, 0.0);
    }

    public void updateParams(GeoObj mousedObj, double lmx, double lmy)
    {
        //check parents
        setValid(false);
        GPoint MP;
        MP=(GPoint)parent.get(0);
        if (MP.isValid())
        {   double rVal;
            rVal=rTerm.getValue(0.0);
            if (rTerm.isOkay() && rVal >= 0.0)
            {
                fData.assign(MP.x, MP.y, rVal, 1);
                setValid(true);
            }
        }    
    }
    
}
