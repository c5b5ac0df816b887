package geoobj;

import branotec.MyMath;

import org.w3c.dom.Element;

/**
 * Takes the conic coefficients from a GTrace parent instead of fitting them to five points.
 * updateParams copies the coefficients, derives params and rotmat as GConic does, and clears
 * curve. The object stays invalid and an error is printed when the trace is invalid or yields no
 * equation.
 */
public class GConicTrace extends GConic
{
    public GConicTrace(GeoObjList list, GeoObj[] ipts, boolean iIsVisible)
    {
        super(list, ipts, iIsVisible);
    }

    public GConicTrace(GeoObjList list)
    {
        super(list);
    }

    public GConicTrace(Element objElem, GeoObjList list)
    {
        super(objElem, list);

    }

    public void updateParams(GeoObj mousedObj, double mx, double my)
    {
        setValid(false);
        GTrace p;
        p=(GTrace)parent.get(0);
        if (p.isValid())
        {   double[] c_data;
            c_data=p.getConicEq();
            if (c_data != null) {
                eq = c_data;
                params = MyMath.getConicParamsFromCoeff(eq, get_alpha());
                rotmat = MyMath.initRotMat(-get_alpha()); //rotmat defines transformation mainaxis->prinaxis coordinate system
                // curve is cleared after new coefficients are taken from the trace.
                curve = null;
                setValid(true);
            } else
                System.err.println("("+name+").updateParams error ==> invalid data!");
        }
        if (!isValid())
            System.err.println("("+name+").updateParams error ==> invalid data!");
    }
}
