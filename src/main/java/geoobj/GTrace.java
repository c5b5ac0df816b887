/*
 * Computes and draws a locus trace, the path the last object in the parent list follows while the
 * first parent, used as a LocLineController, is moved along a parameter. calculateOLPoint sets
 * that parameter, updates every parent in list order and reads the generator's position, so
 * resetParentList must first order the parents from the dragged object to the generator.
 * fillPointList seeds parameter values, evaluates them, then refines the samples by bending, gap
 * filling, edge bisection and jump detection, while saving and restoring parent state around the
 * work. olStatus packs the dynamic and spline flags with the standard-curve type, which
 * check4StandardLine also keeps in sltyp; a negative olStatus means positions are still being
 * recorded as points.
 */
package geoobj;

import applet.Options;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import xml.Helpers;

/**
 * The class {@code GTrace} holds the geometric image of a "locus trace",
 * that is, the path a point moves along, if an other is continuously dragged.
 */
public class GTrace extends GCurve {
  
// public static variables

  public static double locSL_LineLimit    = 0.999;
  /**
   * Minimum fit qualities for the circle and conic tests; check4StandardLine tries the stricter
   * line limit first, so the first fit that passes wins.
   */
  public static double locSL_CircleLimit  = 0.998;
  public static double locSL_ConicLimit   = 0.997;
  
  /**
   * Type bits kept in the upper half of olStatus, above the low flag bits read by isDynamic (1)
   * and isSpline (2).
   */
  public static int  ols_isStraightLine = 0x00010000;  
  public static int  ols_isCircleLine   = 0x00020000;  
  public static int  ols_isConicLine    = 0x00040000;  

// protected variables

  protected CoordsCanvas myCanvas = null;
  /**
   * -1 sets every bit, so isDynamic and isSpline both report true while recording; stopRecording
   * replaces it with 3 (dynamic and spline).
   */
  protected int olStatus = -1;
  /**
   * Zero means no standard curve was found; otherwise one of the ols_is* values.
   */
  protected int sltyp = 0;
  protected boolean hasStandardCurveChild = false;

  /**
   * Threshold on the summed length of two sample segments below which insertPtsBetween stops
   * subdividing: 2.54/72 ≈ 0.0353 until fillPointList gets a canvas and sets 1/Options.ppcm.
   */
  protected double  pixelDist    = 2.54 / 72;
  protected Vector3  lineEq       = new Vector3();
  protected Vector3  circleData   = new Vector3();
  protected double[] conicData    = new double[6];
  
// constructors

  public GTrace(GeoObjList list) {
    super(list);
    ccMask |= 0x8000;
  }
  
  /**
   * Parents are added dragged object first and generator last, the order resetParentList and
   * calculateOLPoint rely on.
   */
  public GTrace(GeoObjList list, GeoObj iGeneratorPt, GeoObj iDraggedObj) {
    super(list);
    ccMask |= 0x8000;
    appearance.setLineWidth(3);
    appearance.setColor(Color.red);
    becomesChildOf(iDraggedObj);
    becomesChildOf(iGeneratorPt);
    if(getClass().equals(GTrace.class) ) {
      // setIsDynamic turns olStatus into -1 or -2, which decides whether resetParentList rebuilds
      // the list; olStatus is then reset to -1 to start recording.
      setIsDynamic(iDraggedObj.getClass().equals(GPoint.class) && iDraggedObj.parent.size() > 0 ||
                   iDraggedObj.getClass().equals(GNumber.class));
      resetParentList();
      olStatus = -1;
    };
  }

  public GTrace(Element objElem, GeoObjList list) {
    super(objElem, list);
    NamedNodeMap attributes = objElem.getAttributes();
    // A missing trace_status attribute falls back to 7, setting the dynamic, spline and lowest
    // type bits.
    if( attributes.getNamedItem("trace_status") != null )
      olStatus = Integer.parseInt(attributes.getNamedItem("trace_status").getNodeValue());
    else olStatus = 7;
    // Negative statuses skip this; when several type bits are set, the conic bit beats the circle
    // bit, which beats the straight-line bit.
    if( olStatus >= ols_isStraightLine ) {
      if( (olStatus & ols_isConicLine) > 0 ) 
        sltyp = ols_isConicLine;
      else if( (olStatus & ols_isCircleLine) > 0 ) 
        sltyp = ols_isCircleLine;
      else if( (olStatus & ols_isStraightLine) > 0 ) 
        sltyp = ols_isStraightLine;
    };

    // Traces that cannot be recomputed, because their only parent is both dragged and generator or
    // they are not dynamic, take their samples from the stored "points" element instead.
    if( parent.first() == parent.last() || !isDynamic() ) {
      setIsDynamic(false);
      Element points = Helpers.getChildElementByName("points", objElem);
      String ptsStr = Helpers.killAllBreaks(points.getTextContent());
      ptList  = new V3List(ptsStr);
    };
    ccMask |= 0x8000;
  };

  public void afterLoading(CoordsCanvas canvas) {
    // calculateOLPoint needs myCanvas to tag points, so this must run before any recalculation.
    myCanvas = canvas;
    resetParentList();
  };
  
  public Element createDomNode(Document domDoc) {
    Element domData = super.createDomNode(domDoc);
    domData.setAttribute("trace_status", Integer.toString(olStatus) );
    return domData;
  };

  public boolean includes(GPoint pt) {
    // True if the point is a parent of this trace or this trace is a parent of the point.
    if( (parent.indexOf(pt)<0) && (pt.parent.indexOf(this)<0) ) return false;
    else return true;
  };
  
  /**
   * Estimates the unit tangent at the sample parameter nearest (xp, yp) from two points symmetric
   * in the parameter, both parents and the trace being restored afterwards.
   */
  public double[] getTangentDirIn(double xp, double yp) {
    double dr, p = getParamFromCoords(xp, yp);
    Vector3[] pts = {new Vector3(0,0,p), new Vector3(0,0,p)};  
    double dp = 1e-6, dp_max = 1e3 * dp;

    int i;
    for(i=0; i < parent.size(); i++) parent.get(i).saveState();
    saveState();
    // Both offsets grow cumulatively, and the step is multiplied by 1.618 after each try until the
    // two points are at least 1e-12 apart; starting at 1e-6 with a limit of 1e-3, at most fifteen
    // tries are made, and exhausting them yields null.
    do {
      pts[0].z -= dp;
      pts[1].z += dp;
      calculateOLPoint(pts[0]);  
      calculateOLPoint(pts[1]);  
      dr = MyMath.hypot((pts[1].x - pts[0].x), (pts[1].y - pts[0].y));
      dp *= 1.618;
    } while( dr < 1.0e-12 && dp < dp_max);  
    restoreState();
    for(i=0; i < parent.size(); i++) parent.get(i).restoreState();

    if( dp < dp_max ) {
      double[] res     = { (pts[1].x - pts[0].x)/dr, (pts[1].y - pts[0].y)/dr };
      return res;
    }  
    else return null;
  };

  public double[] getNormalDirIn(double xp, double yp) {
    double dr, p = getParamFromCoords(xp, yp);
    Vector3[] pts = {new Vector3(0,0,p), new Vector3(0,0,p)};  
    double dp = 1e-6, dp_max = 1e3 * dp;
    
    int i;
    for(i=0; i < parent.size(); i++) parent.get(i).saveState();
    saveState();
    do {
      pts[0].z -= dp;
      pts[1].z += dp;
      calculateOLPoint(pts[0]);  
      calculateOLPoint(pts[1]);  
      // Uses the tangent difference rotated by a quarter turn counterclockwise, (-dy, dx), so the
      // result is the tangent turned left.
      dr = MyMath.hypot( (pts[0].y - pts[1].y), (pts[1].x - pts[0].x) );
      dp *= 1.618;
    } while( dr < 1.0e-12 && dp < dp_max);  
    restoreState();
    for(i=0; i < parent.size(); i++) parent.get(i).restoreState();

    if( dp < dp_max ) {
      double[] res     = { (pts[0].y - pts[1].y)/dr, (pts[1].x - pts[0].x)/dr };
      return res;
    }  
    else return null;

  };

  /**
   * Yields {0, 0} when the trace is invalid or the computed point is invalid; an exception also
   * marks the whole trace invalid.
   */
  public double[] getCoordsFromParam(double param) {
    int i;
    double[] res = {0.0,0.0};
    if(!isValid()) return res;
    setNewTempRelationships();
    for(i=0; i < parent.size(); i++) parent.get(i).saveState();
    try {
      Vector3 v = new Vector3(0,0,param);
      calculateOLPoint(v);
      if(v.getValid()) {  
        res[0] = v.x;
        res[1] = v.y;
      };
    }
    catch(Exception e) {
      setValid(false);
    };
    for(i=0; i < parent.size(); i++) parent.get(i).restoreState();
    resetTempRelationships();
    return res;    
  };
  
  public double getParamFromCoords(double px, double py ) {
    Vector3 p[] = new Vector3[3];
    Vector3 q[] = new Vector3[2];
    Vector3 param = new Vector3();
    int n;

    // Starts from the stored sample closest to (px, py); first and last samples return their own
    // parameter directly.
    n = ptList.getPtIndexNextToXY(px,py);
    if( n >= 0 ) {
      if(n==0 || n >= ptList.count()-1 ) param.x = ptList.get(n).z;
      else {
        for(int i=0; i<=2; i++) p[i] = ptList.get(n-1+i);
        // Projects the point onto the segments before and after the nearest sample; MyMath.getTV's
        // x component is used as the fraction along each segment, with 0..1 meaning inside it.
        for(int i=0; i<=1; i++) {
          q[i] = new Vector3(0,0,0);
          double[] pt = {p[i].x, p[i].y};
          Vector3 dir = new Vector3(p[i+1].x - p[i].x,
                                  p[i+1].y - p[i].y,0);
          Vector3 g = MyMath.getHesseEqFromPtAndDir(pt, dir);
          pt[0] = px;
          pt[1] = py;
          Vector3 fp = MyMath.getPedalPoint(g,pt);
          q[i].x = fp.x;
          q[i].y = fp.y;
          double[] pl = {p[i].x, p[i].y, p[i+1].x, p[i+1].y, fp.x, fp.y};
          param = MyMath.getTV(pl);
          q[i].z = param.x;
        };
        // With the fraction inside both segments the nearer foot point wins; e.g. p0.z=0.2,
        // p1.z=0.4 and fraction 0.25 on the first segment give 0.25.
        if(q[0].z >= 0 && q[0].z <= 1) {
          if(q[1].z >= 0 && q[1].z <= 1) {
            if( MyMath.hypot(q[0].x - px, q[0].y - py) < MyMath.hypot(q[1].x - px, q[1].y - py) )
              param.x = p[0].z + (p[1].z - p[0].z) * q[0].z;
            else
              param.x = p[1].z + (p[2].z - p[1].z) * q[1].z;
          }
          else param.x = p[0].z + (p[1].z - p[0].z) * q[0].z;
        }
        else {
          if(q[1].z >= 0 && q[1].z <= 1) 
            param.x = p[1].z + (p[2].z - p[1].z) * q[1].z;
          else param.x = p[0].z;
        };
      };
    };
    if(!param.getValid()) param.x = 0.0;
    return param.x;
  };

  public boolean hasSameDataAs(GeoObj o) {
    // A trace whose single parent is both dragged and generator never matches another object.
    if( parent.first() == parent.last() ) return false;
    else return super.hasSameDataAs(o); 
  };

  public boolean isDynamic() {
    if( (olStatus & 1) > 0 ) return true;
    else return false;
  };

  public void setIsDynamic(boolean newVal) {
    if(newVal) olStatus |= 1;
    else olStatus &= ~1;
  };

  public boolean isSpline() {
    if( (olStatus & 2) > 0 ) return true;
    else return false;
  };

  public void setIsSpline(boolean newVal) {
    if(newVal) olStatus |= 2;
    else olStatus &= ~2;
  };

  public boolean isStandardCurve() {
    if( sltyp > 0 ) return true;
    else return false;
  };

  public boolean hasStandardCurveDisplay() {
    return hasStandardCurveChild;
  };

  public Vector3 getLineEq() {
    if( sltyp == ols_isStraightLine ) {
      return new Vector3(lineEq);
    }
    else return null;
  };

  public Vector3 getCircleData() {
    if( sltyp == ols_isCircleLine ) {
      return new Vector3(circleData);
    }
    else return null;
  };

  public double[] getConicEq() {
    if( sltyp == ols_isConicLine ) {
      return conicData.clone();
    }
    else return null;
  };

  public void updateParams(GeoObj mousedObj, double lmx, double lmy) {
    // While recording, each drag of a LocLineController appends the generator position with the
    // line position as its parameter, unless a stored sample lies within 0.33 of it.
    if( olStatus < 0 && mousedObj instanceof LocLineController) {
      double lpos = ((LocLineController) mousedObj).getLinePosition();
      int n = ptList.getPtIndexNextToXY(parent.last().x,parent.last().y);
      Vector3 ve = ptList.get(n); 
      if( ve == null || MyMath.hypot(parent.last().x - ve.x, parent.last().y - ve.y) > 0.33 ) {
        Vector3 vn = new Vector3(parent.last().getx(0), parent.last().gety(0), lpos);
        if( parent.size() > 1 )
          ptList.insert(vn);
        else 
          ptList.add(vn);
        System.out.println("Locus line's ptList holds " + Integer.toString(ptList.count()) + " points.");
      }
    }
    else {
      // After recording, dynamic status is recomputed: only a GPoint that has parents, or a
      // GNumber, as dragged object allows recalculation.
      GeoObj contrObj = parent.first();
      if( contrObj.equals(parent.last()) ) {
        setIsDynamic(false);
      }  
      else
        setIsDynamic( contrObj.getClass().equals(GPoint.class) && contrObj.parent.size() > 0 ||
                      contrObj.getClass().equals(GNumber.class) );

      if(isDynamic()) {
        // Refills the samples, refits the standard curve, and clears the cached curve so draw
        // rebuilds it from the new list.
        fillPointList(null);
        check4StandardLine();
        if(isValid()) curve = null;
      }
      else setValid(true);
    };
  };

  public void draw(CoordsCanvas canvas) {
    if(olStatus < 0) {  // no curve available so far; draw single pixels

      if( myCanvas == null ) myCanvas = canvas;      
      if(isVisible()) {
        for(int i=0; i < ptList.count(); i++) {
          Vector3 v = ptList.get(i);
          canvas.drawPoint(v.x, v.y, 1,2,2,appearance.getColor());
        };
      };
    }
    else {
      if(isVisible()) {
        // The segmented curve is built lazily and cached; when it cannot be built, the samples are
        // drawn as dots as during recording.
        if(curve == null) curve = ptList.getSegmentedCurve(canvas);
        if(curve == null) {
          for(int i=0; i < ptList.count(); i++) {
            Vector3 v = ptList.get(i);
            canvas.drawPoint(v.x, v.y, 1,2,2,appearance.getColor());
          };
        }
        else {
          canvas.drawCurve( curve,
                            appearance.getPenStyle(),  
                            appearance.getLineWidth(),  
                            appearance.getColor() );
        };
      };
    };
  };

  public void stopRecording(CoordsCanvas canvas) {
    myCanvas = canvas;
    olStatus = 3;    
  };

  public int check4StandardLine( ) {
    Vector3 pt = new Vector3();
    Vector3 dir = new Vector3();
    double[] quality = new double[1];
    double[] coeff = new double[6];
    sltyp = 0;

    // Non-dynamic traces always end with sltyp 0; the line fit is tried before the circle and
    // conic fits.
    if(isDynamic()) {
      if( MyMath.bestLineApprox(ptList,quality,pt,dir) && quality[0] > locSL_LineLimit ) {
        lineEq = MyMath.getHesseEqFromPtAndDir(pt,dir);
        sltyp = ols_isStraightLine;
      }
      else if( MyMath.bestCircleApprox(ptList, quality, pt) && quality[0] > locSL_CircleLimit ) {
        circleData.assign(pt);  
        sltyp = ols_isCircleLine;
      }
      else if( MyMath.bestConicApprox(ptList, quality, coeff) && quality[0] > locSL_ConicLimit ) {
        conicData = coeff;  
        sltyp = ols_isConicLine;
      };

    };
    return sltyp;
  };

  protected String defName() {return "OL";};

  /**
   * Rebuilds the parents as dragged object, every drawing object lying between it and the
   * generator in drawing iteration order (plus the friends of plain GPoints), then the generator;
   * calculateOLPoint updates them in this order.
   */
  protected void resetParentList() {
    if( !isDynamic() ) return;
    GeoObj draggedObj  = parent.first();
    GeoObj generatorPt = parent.last();
    if( draggedObj == null || generatorPt == null ) {  // sollte nicht vorkommen
      setValid(false);
      return;
    }
    else if( draggedObj == generatorPt ) {
      setIsDynamic(false);
      return;
    };  

    parent.clear();
    parent.add(draggedObj);
    RelationListIterator it = drawing.iterator();
    while(it.hasNext()) {
      GeoObj ao = it.next();
      if( draggedObj.isAncestorOf(ao) && ao.isAncestorOf(generatorPt) ) {
        parent.add(ao);
        if(ao.getClass() == GPoint.class ) {
          if(((GPoint) ao).friends.size()>0) {
            RelationListIterator li = ((GPoint) ao).friends.iterator();
            while(li.hasNext()) {
              GeoObj f = li.next();
              parent.add(f);
            };
          }; 
        };  
      };
    };
    parent.add(generatorPt);
  };

  private void setNewTempRelationships() {
    return;
  };

  private void resetTempRelationships() {
    return;
  };

  /**
   * Moves the dragged object to parameter v.z, updates all other parents, and stores the generator
   * position in v; tag 1 means inside the canvas, 0 known to it, -2 neither, and an invalid
   * generator or failed update invalidates v.
   */
  protected void calculateOLPoint(Vector3 v) {
    int i;
    GeoObj draggedObj = parent.first();
    if( ((LocLineController) draggedObj).setLinePosition(v.z) ) {
      for(i=1; i < parent.size(); i++) {
        try { parent.get(i).updateParams(draggedObj, 0,0); } 
        catch(Exception e) { v.setValid(false); return; };
      };

      if( parent.last().isValid() ) {
        v.x = parent.last().x;
        v.y = parent.last().y;
        if(myCanvas.containsPt(v.x, v.y)) v.tag = 1;
        else if(myCanvas.knowsPt(v.x, v.y)) v.tag = 0;
        else { v.tag = -2; };
      }
      else v.setValid(false);
    }
    else v.setValid(false);
  };

  private void insertPtsBetween(Vector3 v0, Vector3 v1, Vector3 v2) {
    // Subdivides only if the two segments together exceed pixelDist, the parameter span exceeds
    // 1e-6 and the three points bend too much; midpoints go into both halves, but only the first
    // half recurses, the later half being reached as fillTheGaps' loop walks over the grown list.
    double dist = MyMath.hypot(v1.x-v0.x, v1.y-v0.y) + MyMath.hypot(v2.x-v1.x, v2.y-v1.y);
    if( ( (dist > pixelDist) && (Math.abs(v2.z - v0.z) > 1e-6) ) &&
          MyMath.tooMuchBending(v0, v1, v2) ) {
      Vector3 vm = new Vector3(0,0,(v0.z+v1.z)/2.0);
      calculateOLPoint(vm);
      ptList.insert(vm);
      Vector3 vn = new Vector3(0,0,(v1.z+v2.z)/2.0);
      calculateOLPoint(vn);
      ptList.insert(vn);
      if(v0.getValid() && vm.getValid() && v1.getValid() ) {
        insertPtsBetween(v0, vm, v1);
      }
    }
  };

  private double getMinDistBetweenInflections() {
    double minDist = 1e10, dz;
    // Turn direction is the sign of the cross product of consecutive position vectors; the
    // smallest parameter gap above 1e-6 between direction changes is returned, or 1e10 when none
    // occurs.
    boolean nextTurn, lastTurn =  -ptList.get(0).x * ptList.get(1).y + 
                                   ptList.get(0).y * ptList.get(1).x > 0.0;
    double lastTurnZ = ptList.get(0).z; 
    for(int i=2; i<ptList.count(); i++) {
      nextTurn = -ptList.get(i-1).x * ptList.get(i).y + ptList.get(i-1).y * ptList.get(i).x > 0.0;
      if(nextTurn != lastTurn) {
        dz = ptList.get(i-1).z - lastTurnZ;
        if( dz > 1e-6 && dz < minDist ) minDist = dz;
        lastTurn = nextTurn;
        lastTurnZ = ptList.get(i-1).z;
      };
    };
    return minDist; 
  };
  
  private void look4TheEnd(Vector3 v1, Vector3 v2) {
    if( v1 == null || v2 == null ) return;
    else  {
      if( Math.abs(v1.z - v2.z) < 1e-6 ) return;
    };
    // Bisects the parameter interval, keeping the half whose end tags differ, until it is narrower
    // than 1e-6, so the point where the trace leaves or enters the canvas is located closely.
    Vector3 nv = new Vector3(0,0,(v1.z + v2.z)/2.0);
    calculateOLPoint(nv);
    ptList.insert(nv);
    if( v1.tag == nv.tag ) look4TheEnd(nv, v2);
    else  look4TheEnd(v1, nv);
  };
  
  private boolean check4whiteSpaces() {
    boolean c4ws = false;
    double dz_min = getMinDistBetweenInflections();
    double max_z, act_z;
    Vector3 nv;
    for(int i=1;i<ptList.count();i++) {
      // Any parameter gap wider than that minimum is sampled at steps of the minimum; e.g. minimum
      // 0.1 across 0.0 to 0.35 inserts 0.1, 0.2 and 0.3, and the index then jumps to the gap's
      // end.
      if( ptList.get(i).z - ptList.get(i-1).z > dz_min ) {
        max_z = ptList.get(i).z;
        for(act_z = ptList.get(i-1).z + dz_min; 
            act_z < max_z - 1e-6; 
            act_z += dz_min ) {
          nv = new Vector3(0,0,act_z);
          calculateOLPoint(nv);
          ptList.insert(nv);
          c4ws = true;
        };
        i = ptList.getPtIndexNextToZ(max_z);
      };
    };
    return c4ws;
  };
  
  private void fillTheGaps() {
    boolean stillDoubtfulAreas;
    int i;
    // Refines bending and fills wide gaps repeatedly until a pass inserts no gap-filling points.
    do { // as long as there are spots without points:
      for(i=0; i <= ptList.count()-3; i++) {
        insertPtsBetween(ptList.get(i), ptList.get(i+1), ptList.get(i+2));
      };
      i = ptList.count();
      insertPtsBetween(ptList.get(i-3), ptList.get(i-2), ptList.get(i-1));
      stillDoubtfulAreas = check4whiteSpaces();
    } while(stillDoubtfulAreas);
  };  

  private void sharpenTheEnds() {
    double next_z;
    // Skips runs of equal tags and bisects each tag change, then resumes at the sample that
    // followed the change.
    for(int i=0;i<ptList.count()-2;) {
      while( i<ptList.count() && 
             (ptList.get(i) != null && 
              ptList.get(i+1) != null && 
              ptList.get(i).tag == ptList.get(i+1).tag
             ) ) i++;
      if( i<ptList.count()-2 ) {
        next_z = ptList.get(i+1).z;
        look4TheEnd(ptList.get(i),ptList.get(i+1));
        i = ptList.getPtIndexNextToZ(next_z);
      }
      else i++;
    }; 
  };

  private void check4jumps() {
    Vector3 v0, v1, v2;
    double dr, dz;
    for(int i=2; i < ptList.count() - 1; i++) {
      v0 = ptList.get(i-2); v1 = ptList.get(i-1); v2 = ptList.get(i);
      if( v1.tag >= 0 && v2.tag >= 0 ) {
        if(MyMath.tooMuchBending(v0,v1,v2)) {
          dr = MyMath.hypot(v2.x - v1.x, v2.y - v1.y);
          dz = Math.abs(v2.z - v1.z);
          // Two visible or known samples that bend sharply yet lie far apart for a tiny parameter
          // step are treated as a jump; e.g. dz=1e-4, dr=0.5 exceeds 0.1, so a tag -2 marker at
          // 1e100 is inserted between them and skipped by the extra increment.
          if( 1000.0 * dz < dr ) {
            ptList.insert( 
              new Vector3(1e100, 1e100, (v1.z+v2.z)/2.0, -2) );
            i++;
          };
        };
      };
    };
  };

  /**
   * Hook for subclasses to add further points to the list before it is calculated.
   */
  protected void addLines(V3List pList) {}
  
  protected void fillPointList(CoordsCanvas canvas) {
    int i;

    ptList.clear();
    // A null canvas, as passed by updateParams, keeps the previous pixelDist.
    if(canvas != null  ) pixelDist = 1.0 / Options.ppcm;
    LocLineController draggedObj = (LocLineController) parent.first();
    setNewTempRelationships();
    for(i=0; i < parent.size(); i++) parent.get(i).saveState();
    try {
      // The dragged object seeds the list with the starting samples before subclasses may add more
      // and every sample is evaluated.
      draggedObj.resetOLCPList(canvas, ptList);
      addLines(ptList);
      for(i=0; i < ptList.count(); i++) calculateOLPoint(ptList.get(i));  
      fillTheGaps();
      sharpenTheEnds();
      // More than three valid points are required for the trace to count as valid.
      setValid(ptList.validPtCount() > 3);
      if(isValid()) check4jumps();
    }
    catch(Exception ex) {
      setValid(false);
      System.err.println("Calculation error updating trace line "+name+" ( fillPointList() )");
    };
    
    // States are restored in reverse order of saving, leaving the drawing as it was before
    // sampling.
    for(i=parent.size()-1; i >= 0; i--) parent.get(i).restoreState();
    resetTempRelationships();
  };

}
