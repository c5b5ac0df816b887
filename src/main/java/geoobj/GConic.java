/*
 * Models a conic section given by six coefficients. In the base class the coefficients come from
 * five parent points. updateParams turns the coefficients into a params array holding type,
 * centre, axes and lines, plus a rotation matrix. fillPointList then samples the curve through
 * getCoordsFromParam, which maps a parameter in [0,1] to a point, with extra points near borders
 * and sharp bends. Drawing, distance and parameter lookup branch on the conic type stored in
 * params[0], using line and point shortcuts for degenerate conics.
 */
package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.Vector3;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GConic extends GCurve
{
    public GConic(GeoObjList list, GeoObj[] ipts, boolean iIsVisible)
    {
        super(list);

        ccMask=8208;

        for (int i=0; i < ipts.length; i++)
            becomesChildOf(ipts[i]);
        updateParams(null, 0.0, 0.0);
    }

    public GConic(GeoObjList list)
    {
        super(list);
        ccMask=8208;
    }

    public GConic(Element objElem, GeoObjList list)
    {
      super(objElem, list);
      // don't load eq!!!

      ccMask=8208;
    }

    @Override
    public Element createDomNode(Document domDoc)
    {
        Element domData = super.createDomNode(domDoc);

        Element prms = domDoc.createElement("params");
        prms.setAttribute("a", Double.toString(eq[0]));
        prms.setAttribute("b", Double.toString(eq[1]));
        prms.setAttribute("c", Double.toString(eq[2]));
        prms.setAttribute("d", Double.toString(eq[3]));
        prms.setAttribute("e", Double.toString(eq[4]));
        prms.setAttribute("f", Double.toString(eq[5]));
        domData.appendChild(prms);

        return domData;
    }

    @Override
    public void afterLoading(CoordsCanvas canvas)
    {
        updateParams(null, 0.0, 0.0);
        fillPointList(canvas);
    }

    /**
     * eq holds a, b, c, d, e, f of a x² + 2b xy + c y² + 2d x + 2e y + f = 0. The gradient
     * (ax+by+d, bx+cy+e) is the normal, and this returns it rotated by 90 degrees as the tangent.
     */
    public double[] getTangentDirIn(double xp, double yp)
    {
        double[] res = new double[2];
        res[0]=-eq[1]*xp-eq[2]*yp-eq[4];
        res[1]=eq[0]*xp+eq[1]*yp+eq[3];
        //normalize res:
        double len;
        // Where the gradient is zero, len is 0 and both components become NaN.
        len = MyMath.hypot(res[0], res[1]);
        res[0]/=len;
        res[1]/=len;
        return res;
    }

    public double[] getNormalDirIn(double xp, double yp)
    {
        double[] res = new double[2];
        res[0]=eq[0]*xp+eq[1]*yp+eq[3];
        res[1]=eq[1]*xp+eq[2]*yp+eq[4];
        //normalize res:
        double len;
        len = MyMath.hypot(res[0], res[1]);
        res[0]/=len;
        res[1]/=len;
        return res;
    }

    public boolean includes(GPoint pt)
    {
        // For a plain GConic, membership means a parent link in either direction. Subclasses test
        // the equation instead, with a tolerance of 1e-6.
        if (this.getClass().equals(GConic.class))
        {
            if (parent.indexOf(pt)<0 &&
                pt.parent.indexOf(this)<0)
              return false;
            return true;
        }
        else
         // check if the point lies on this conic section
         if (Math.abs(eq[0]*MyMath.sqr(pt.x)
            + 2.0*eq[1]*pt.x*pt.y + eq[2]*MyMath.sqr(pt.y)
            + 2.0*eq[3]*pt.x + 2.0*eq[4]*pt.y + eq[5])<1E-6)
             return true;
        else
            return false;
    }

    public boolean isEllipse()
    {
        if (get_conicType()==7)
            return true;
        else
            return false;
    }

    public boolean isParabel()
    {
        if (get_conicType()==1)
            return true;
        else
            return false;
    }

    public boolean isHyperbel()
    {
        if (get_conicType()==5 ||
            get_conicType()==4 ||
            get_conicType()==3)
            return true;
        else
            return false;
    }

    public double dist(double mx, double my)
    {
        if (isValid())
        {
            switch (get_conicType())
            {
                case 6: //point
                    // A degenerate point conic measures the distance to its centre. Line cases use
                    // the stored lines g1 and g2, and true curves defer to the sampled-curve
                    // distance.
                    lastDist = MyMath.hypot(mx-getX_m(), my-getY_m());
                    break;
                case 3: //single line
                    lastDist = MyMath.distPt2Line(getG(1), mx, my);
                    break;
                case 2:
                case 4: //two lines
                    lastDist = Math.min(
                        MyMath.distPt2Line(getG(1), mx, my),
                        MyMath.distPt2Line(getG(2), mx, my));
                    break;
                case 7: //ellipse
                case 5: //hyperbola
                case 1: //parabola
                    lastDist = super.dist(mx, my);

                    break;
                default:
                    // Unknown types and invalid objects get the distance 1E20, so they are never
                    // the nearest object.
                    lastDist = 1E20;
                    break;
            }
        }
        else
            lastDist = 1E20;

        return lastDist;
    }
     
    public boolean containsPt(double px, double py)
    {
        // The threshold is sqrt(1e-6) = 0.001 in world units.
        if (this.dist(px, py)<Math.sqrt(1E-6))
            return true;
        else
            return false;
    }

    public void updateParams(GeoObj mousedObj, double mx, double my)
    {
        // Coefficients are refitted only when a point list exists. The first five parents are read
        // as the defining points.
        if (ptList != null)
        {   double[] ppts = new double[10];
            for (int i=0; i < 5; i++) {
              GPoint pp=(GPoint)parent.get(i);
              ppts[2*i]=pp.getx(0);
              ppts[2*i+1]=pp.gety(0);
            }
            eq = MyMath.getConicCoeffFromPoints(ppts);
            // params depends on the current alpha and rotmat on the new one, so both are refreshed
            // before the curve update in super.
            params = MyMath.getConicParamsFromCoeff(eq, get_alpha());
            rotmat = MyMath.initRotMat(-get_alpha()); //rotmat defines transformation mainaxis->prinaxis coordinate system
            super.updateParams(mousedObj, mx, my);
        }
    }

    public void draw(CoordsCanvas canvas)
    {   //optimized drawing method for some conics:
        if (isVisible())
        {
            switch (get_conicType())
            {
                // Type 0 draws nothing. The line and point types are drawn directly instead of
                // being sampled.
                case 0:
                    break;
                case 3:
                    canvas.drawLongLine(getG(1), appearance.getPenStyle(),
                                                      appearance.getLineWidth(),
                                                      appearance.getColor());
                    break;
                case 2:
                case 4:
                    for (int i=1; i < 3; i++)
                        canvas.drawLongLine(getG(i),
                                            appearance.getPenStyle(),
                                            appearance.getLineWidth(),
                                            appearance.getColor());
                    break;
                case 6:
                    canvas.drawPoint(getX_m(), getY_m(), appearance.getLineWidth(),
                                               appearance.getShape(),
                                               appearance.getPointSize(),
                                               appearance.getColor());
                    break;
                default:
                    super.draw(canvas);
                    break;
            }
        }
    }

    public double[] getCoordsFromParam(double param)
    {
        double[] res = null;
        double tx, ty;
        switch (get_conicType())
        {
            default:
                //ellipse, hyperbola or parabola
                double p, p2; //tangent parameter and its square
                boolean pValid;
                p = 0.0;
                p2 = 0.0;
                ty = 0.0;
                pValid = false;
                // The open interval (0,1) maps through tan(π(param−0.5)) onto the whole real line,
                // with 0.5 giving p = 0. Values at or beyond the ends use the limiting point
                // below.
                if (!Double.isNaN(param) && param > 1e-12 && param < 0.999999999999)
                {
                    p = Math.tan(Math.PI*(param-0.5)); //going from two sides to the edge
                    p2 = MyMath.sqr(p);
                    pValid = true;
                }
                switch (get_conicType())
                {
                    case 7:
                        if (pValid) {
                            // This rational form traces x²/a² + y²/b² = 1. For example, param 0.75
                            // gives p = 1 and the point (0, b), and p = 0 gives (a, 0).
                            tx=get_a()*(1.0-p2)/(1.0+p2);
                            ty=2.0*get_b()*p/(1.0+p2);
                        } else {
                            tx=-get_a();
                            ty=0.0;
                        }
                        break;
                    case 5:
                        if (pValid) {
                            if (Math.abs(1.0-p2)>1e-12)
                            {   tx=get_a()*(1.0+p2)/(1.0-p2);
                                ty=2.0*get_b()*p/(1.0-p2);
                            }
                            else
                            {   //hyperbola asymptotes are parallel on this place
                                tx=get_a(); //the curve does not lead there
                                ty=0.0;
                            }
                        } else {
                            tx=-get_a();
                            ty=0.0;
                        }
                        break;
                    case 1:
                        if (pValid) {
                            // This gives y = x²/(2·eccen), so eccen acts as the parabola's
                            // parameter.
                            tx=get_eccen()*p;
                            ty=get_eccen()/2.0*p2;
                        } else {
                            tx=0.0;
                            ty=0.0;
                        }
                        break;
                    default:
                        tx=0.0; ty=0.0;
                        break;
                }
                tx+=get_hdx();
                ty+=get_hdy();
                //translation ok, rotate:
                res = new double[2];
                // The point is first shifted by hdx/hdy. It is then rotated with the transposed
                // rotmat, taking main-axis coordinates back into drawing coordinates.
                res[0] = rotmat[0][0]*tx+rotmat[1][0]*ty;
                res[1] = rotmat[0][1]*tx+rotmat[1][1]*ty;
                break;
            case 4:
            case 2:
                if (!Double.isNaN(param))
                {   double s;
                    // Each line gets half of [0,1]. The argument 4·param−1 or 4·param−3 runs from
                    // −1 to 1, so param 0.25 maps to M on g1 and 0.75 maps to N on g2.
                    if (param>0.5)
                    {
                        s = MyMath.ui2gt(4.0*param-3.0); //stretch
                        res = MyMath.getLinePtFromParam(getG(2), s,
                                               getX_n(), getY_n());
                    } else {
                        s = MyMath.ui2gt(4.0*param-1.0); //stretch
                        res = MyMath.getLinePtFromParam(getG(1), s,
                                               getX_m(), getY_m());
                    }
                }
                break;
            case 3:
                if (!Double.isNaN(param))
                {   double s;

                    s = MyMath.ui2gt(2.0*param-1.0); //stretch
                    res = MyMath.getLinePtFromParam(getG(1), s,
                                           getX_m(), getY_m());
                }
                break;
            case 6:
                res = new double[2];
                res[0] = getX_m();
                res[1] = getY_m();
                break;
        }
        return res;
    }

    public double getParamFromCoords(double px, double py)
    {
        Vector3 res = new Vector3();
        Vector3 t = new Vector3();
        Vector3 t2 = new Vector3();
        double[] p = new double[2];
        p[0]=px;p[1]=py;
        switch (get_conicType())
        {
            case 2:
            case 4:
                t = MyMath.getPedalPoint(getG(1), p);
                t2 = MyMath.getPedalPoint(getG(2), p);
                // The point is assigned to whichever line has the nearer pedal point. The offset
                // from M or N is then mapped back to a quarter-based parameter, inverting
                // getCoordsFromParam.
                if (MyMath.sqr(px-t.x)+MyMath.sqr(py-t.y) <= MyMath.sqr(px-t2.x)+MyMath.sqr(py-t2.y))
                {
                    res = MyMath.getLineParamFromPt(getG(1), p);
                    res.z-=MyMath.getLineParamFromPt(getG(1), getM()).z;
                    res.z=(MyMath.gt2ui(res.z)+1.0)/4.0;
                }
                else
                {
                    res = MyMath.getLineParamFromPt(getG(2), p);
                    res.z-=MyMath.getLineParamFromPt(getG(2), getN()).z;
                    res.z=(MyMath.gt2ui(res.z)+3.0)/4.0;
                }
                break;
            case 3:
                t = MyMath.getPedalPoint(getG(1), p);
                res = MyMath.getLineParamFromPt(getG(1), p);
                res.z-=MyMath.getLineParamFromPt(getG(1), getM()).z;
                res.z=(MyMath.gt2ui(res.z)+1.0)/2.0;
                break;
            case 6:
                res = new Vector3(getX_m(), getY_m(), 0.5);
                break;
            default:
                res = getCurvePtNextTo(px, py);
                break;
        }
        // −1 is returned when no curve point could be found.
        if (res != null) {
            return res.z;
        }
        return -1.0;
    }

    public double getValue(int select)
    {
        double res=0.0;
        switch(select)
        {
            case 1: res=getX_m();
                    //no break
            case 2: res=getY_m();
                    //no break
            default:
                    res=super.getValue(select);
                    break;
            case 3: //circumference
                    if (get_conicType()==7)
                        res=getEllipticCircumference();
                    break;
            case 5: //area
                    if (get_conicType()==7)
                        res=Math.PI*get_a()*get_b();
        }
        return res;
    }

    public double[] getEq()
    {
        double[] res;
        res = new double[6];
        System.arraycopy(eq, 0, res, 0, 6);
        return res;
    }

    /**
     * Saves curve type parameters of conic <br>
     */
    public void saveState() {
        int i;
        // The superclass state is pushed first, then 6 coefficients, then 17 params. restoreState
        // pops them in the reverse order.
        super.saveState();
        for (i = 0; i <= 5; i++) {
            stack.pushDouble(eq[i]);
        }
        for (i = 0; i <= 16; i++) {
            stack.pushDouble(params[i]);
        }
    }

    /*
    post: resets the curve object; updates rotmat;
    */
    public void restoreState(){
        int i;
        for (i = 16; i >= 0; i--) {
            params[i] = stack.popDouble();
        }
        // rotmat is not saved, so it is rebuilt from the restored alpha.
        rotmat = MyMath.initRotMat(-get_alpha()); //rotmat defines transformation mainaxis->prinaxis coordinate system
        for (i = 5; i >= 0; i--) {
            eq[i] = stack.popDouble();
        }
        super.restoreState();
    }

    /**
     * Rotation from alpha; null until the first updateParams.
     */
    protected double[][] rotmat = null;     //rotation matrix from alpha
    protected double[] params = new double[17];
    //0:eltype 1:x_m 2:y_m 3:x_n 4:y_n 5:hdx 6:hdy 7:alpha 8:a 9:b 10:eccen 11-13:g1 14-16:g2
    protected double[] eq = new double[6]; //equation coefficients

    protected void fillPointList(CoordsCanvas canvas)
    {
        // Hyperbolas are sampled on both sides of the singular params 0.25 and 0.75 and stretched
        // towards them. Line breaks are then inserted there so the two branches are not joined.
        // Ellipses use 100 even samples, and parabolas are stretched towards both open ends.
        ptList.clear();
        switch (get_conicType())
        {
            case 5:
            {
                double fp=0.0, lp=0.225;
                addPoints2List(fp, lp, 20);
                stretch2border(canvas, lp, 0.25);
                fp=0.275;
                stretch2border(canvas, fp, 0.25);
                lp=0.725;
                addPoints2List(fp, lp, 40);
                stretch2border(canvas, lp, 0.75);
                fp=0.775;
                stretch2border(canvas, fp, 0.75);
                addPoints2List(fp, 1.0, 20);
                addSmoothingPts();
                addLineBreakAt(0.25);
                addLineBreakAt(0.75);
                break;
            }
            case 7:
            {
                addPoints2List(0.0, 1.0, 100);
                addSmoothingPts();
                break;
            }
            case 1:
            {
                double f_p,l_p;
                f_p=0.025; l_p = 1.0 - f_p;
                addPoints2List(f_p, l_p, 75);
                stretch2border(canvas, f_p, 0.0); //start at 0.0
                stretch2border(canvas, l_p, 1.0); //end at 1.0
                addSmoothingPts();
                break;
            }
            default:
                break;
        }
    }

    //fill points to canvas border (starting from parameter value p to border value bp):
    private void stretch2border(CoordsCanvas canvas, double p, double bp)
    {
        double dp;
        Vector3 v;
        double[] buf;

        // dp halves each round, so the params approach bp from p. For example, p = 0.225 and bp =
        // 0.25 give 0.225, 0.2375, 0.24375, and so on. The loop stops when the step is below 1e-12
        // or the point leaves the canvas.
        dp = p-bp;
        do
        {
            try
            {
                p = bp + dp;
                buf = getCoordsFromParam(p);
                v = new Vector3(buf[0], buf[1], p);
                ptList.insert(v);
                dp = dp/2.0;
            }
            catch (Exception e)
            {
                // Any failure while computing a point ends the stretch quietly.
                return;
            }
        } while ((Math.abs(dp) > 1e-12) && canvas.containsPt(v.x, v.y));
    }

    private void addLineBreakAt(double p)
    {
        int i;
        i=-1;
        // The loop finds the first non-null entry whose z is at least p, and a null marker is
        // inserted before it.
        do
            i++;
        while (i < ptList.count() && (ptList.get(i) == null || ptList.get(i).z < p));
        ptList.insertAt(i, null); //insert null at position i
    }

    /**
     * Returns the current type of the Conic section<br>
     */
    protected int get_conicType()
    {
        // The type is stored as a double inside params, so it is rounded to the nearest integer.
        return (int)Math.rint(params[0]);
    }

    /**
     *  Center x coordinate, relative to unrotated core
     */
    protected double getX_m(){return params[1];}

    protected double getY_m(){return params[2];}

    /**
     *
     * @return the center coordinates according to unrotated core
     */
    protected double[] getM()
    {
        double[] res;
        res = new double[2];
        System.arraycopy(params, 1, res, 0, 2);
        return res;
    }

    protected double getX_n(){return params[3];}

    protected double getY_n(){return params[4];}

    protected double[] getN()
    {
        double[] res;
        res = new double[2];
        System.arraycopy(params, 3, res, 0, 2);
        return res;
    }

    /**
     *
     * @return the center (cp) displacement of a conic from rotated origin system
     */
    protected double get_hdx(){return params[5];}

    protected double get_hdy(){return params[6];}

    protected double get_alpha(){return params[7];}

    /**
     *
     * @return semi-major axis
     */
    protected double get_a()
    {
        return params[8];
    }

    /**
     *
     * @return semi-minor axis
     */
    protected double get_b()
    {
        return params[9];
    }

    /**
     *
     * @return eccentricity, used as the parameter when parabola
     */
    protected double get_eccen(){return params[10];}

    protected double[] getG(int n)
    {
        double[] res;
        switch (n)
        {
            case 1:
                res = new double[3];
                System.arraycopy(params, 11, res, 0, 3);
                break;
            case 2:
                res = new double[3];
                System.arraycopy(params, 14, res, 0, 3);
                break;
            default:
                res = null;
                break;
        }
        return res;
    }

    protected double getEllipticCircumference()
    {
        double res=0.0;
        double a=params[8];
        double b=params[9];
        // Ramanujan's approximation of the ellipse perimeter. With a = b = 1, k = 0 and the result
        // is 2π.
        if (a+b>0.0)
        {
            double k;
            k=(a-b)/(a+b);
            k=3.0*k*k;
            res = (a+b)*Math.PI*(1.0+k/(10.0+Math.sqrt(4.0-k)));
        }
        return res;
    }

    private int addPoint2List(double z)
    {
        double[] buf;
        buf= getCoordsFromParam(z);
        // The insertion index is returned so that check4bending can fetch the new point.
        return ptList.insert(new Vector3(buf[0], buf[1], z));
    }

    private void check4bending(Vector3 v0, Vector3 v1, Vector3 v2)
    {
        if (MyMath.tooMuchBending(v0, v1, v2))
        {   double zp;
            int n;
            // Only an interval where one endpoint has a positive tag is split at its
            // mid-parameter, and each half is checked again recursively.
            if (v0.tag > 0 || v1.tag > 0)
            {
                zp = (v0.z+v1.z)/2.0;
                n = addPoint2List(zp);
                check4bending(v0, ptList.get(n), v1);
            }
            if (v1.tag > 0 || v2.tag > 0)
            {
                zp = (v1.z+v2.z)/2.0;
                n = addPoint2List(zp);
                check4bending(v1, ptList.get(n), v2);
            }
        }
    }

    protected void addSmoothingPts()
    {
        if (ptList.count() < 3)
            return;
        Vector3 pa, pm, pe;
        int n=1;
        do {
            pa=ptList.get(n-1);
            pm=ptList.get(n);
            pe=ptList.get(n+1);
            check4bending(pa, pm, pe);
            // Points inserted during the check shift indices, so the next triple is located
            // through the z of pe rather than by n+1.
            n=ptList.getPtIndexNextToZ(pe.z)+1;
        } while (n <= ptList.count()-2);
    }
    
}
