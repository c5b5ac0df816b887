/*
 * Records an envelope from a family of generating lines that depend on a controller object. The
 * controller is the first parent, and the generating line is the last. While olStatus is negative,
 * each controller move computes one generating line and one estimated envelope point, which go
 * into lines and ptList. stopRecording ends recording, and afterwards bits 4 and 8 of olStatus
 * choose whether the envelope, the lines, or both are drawn. The recorded lines are saved to and
 * read back from a "lines" XML element.
 */
package geoobj;

import canvas.CoordsCanvas;

import branotec.MyMath;
import branotec.V3List;
import branotec.Vector3;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

public class GEnvelope extends GTrace
{

	public GEnvelope(GeoObjList iGList)
	{
		super(iGList);
	}

	//iDraggedObj und iGeneratorLn werden zu Parents
	public GEnvelope(GeoObjList iGList, GeoObj iGeneratorLn, GeoObj iDraggedObj)
	{
		super(iGList);
		ccMask |= 0x8000;
		appearance.setLineWidth(3);
		appearance.setColor(Color.red);

		// The order matters: the dragged object becomes parent.first(), which updateParams and
		// getGenLineEq treat as the controller, and the generator line becomes parent.last(),
		// whose equation they read.
		becomesChildOf(iDraggedObj);

		becomesChildOf(iGeneratorLn);

		lines = new V3List();

		//Dynamik setzen
		setIsDynamic(
				(iDraggedObj.getClass().equals(GPoint.class) && iDraggedObj.parent.size() > 0) ||
						iDraggedObj.getClass().equals(GNumber.class));

		resetParentList();

		// A negative olStatus marks the recording phase: updateParams collects points on
		// controller moves, and draw shows only the generating lines.
		olStatus = -1;
	}

	public GEnvelope(Element objElem, GeoObjList iGList)
	{
		super(objElem, iGList);
		Element lns = Helpers.getChildElementByName("lines", objElem);
		if (lns != null)
			lines = new V3List(Helpers.killAllBreaks(lns.getTextContent()));
	}

	public Element createDomNode(Document domDoc)
	{
		Element domData = super.createDomNode(domDoc);

		Element lns  = domDoc.createElement("lines");
		lns.setTextContent(lines.toString());
		domData.appendChild(lns);

		return domData;
	}

	public void afterLoading(CoordsCanvas canvas){
		myCanvas = canvas;
		// If the XML had no "lines" element, the constructor left lines null, so an empty list is
		// put in before draw or updateParams use it.
		if (lines == null)
			lines = new V3List();

		resetParentList();
	}

	public void stopRecording(CoordsCanvas canvas)
	{
		myCanvas = canvas;
		// Setting 15 ends recording because the value is no longer negative, and it sets bits 4
		// and 8, so both the envelope and the lines are shown.
		olStatus = 15;
		updateParams(null, 0.0, 0.0);
	}

	public boolean showEnvelope()
	{
		if ((olStatus & 4) > 0)
			return true;
		else
			return false;
	}

	public void setShowEnvelope(boolean isShowEnv)
	{
		if (isShowEnv)
			olStatus |= 4;
		else
			olStatus &= ~4;
	}

	public boolean showLines()
	{
		if ((olStatus & 8) > 0)
			return true;
		else
			return false;
	}

	public void setShowLines(boolean isShowLines)
	{
		if (isShowLines)
			olStatus |= 8;
		else
			olStatus &= ~8;
	}

	public void updateParams(GeoObj mousedObj, double lmx, double lmy){
		if (olStatus < 0 && mousedObj instanceof LocLineController){
			GeoObj contrObj = parent.first();

			//Bei einem fixen Paar ist das Objekt nicht dynamisch (Dynamik bzgl. es selbst)
			if (contrObj.equals(parent.last()))
				setIsDynamic(false);
			else
				setIsDynamic(
						(contrObj.getClass().equals(GPoint.class) && contrObj.parent.size() > 0) ||
								contrObj.getClass().equals(GNumber.class));

			// The line position is carried in z, and calculateOLPoint fills in x, y and tag from
			// it.
			double lpos = ((LocLineController) mousedObj).getLinePosition();
			Vector3 epv = new Vector3(0, 0, lpos);

			calculateOLPoint(epv);

			if (epv.getValid()){

				// A new point is skipped when an existing one lies within 0.5; for example,
				// existing (2,3) and new (2.3,3.4) are exactly 0.5 apart, so the new point is not
				// added.
				int n = ptList.getPtIndexNextToXY(epv.x, epv.y);

				Vector3 ve = ptList.get(n);

				//also, (epv.x, epv.y) ist nicht schon beinhaltet
				if (ve == null || MyMath.hypot(epv.x - ve.x, epv.y - ve.y) > 0.5){

					Vector3 vn = ((GLine) parent.last()).getEq();

					if (isDynamic()){
						// The line is inserted at the same index ptList.insert returned, so lines
						// and ptList stay aligned entry by entry.
						int m = ptList.insert(epv);
						lines.insertAt(m, vn);
					}else{
						ptList.add(epv);
						lines.add(vn);
					}
				}
			}
		}else{
			if (isDynamic()){
				// Outside recording, a dynamic envelope rebuilds its points, and clearing curve
				// makes draw segment the curve again.
				lines.clear();
				fillPointList(myCanvas);
				if (isValid())
					curve = null;
			}else
				setValid(true);
		}
	}

	public void draw(CoordsCanvas canvas1){

		if (myCanvas == null)
			myCanvas = canvas1;

		if (olStatus < 0){
			for (int i = 0; i < lines.count(); i++){
				Vector3 v = lines.get(i);
				double[] ld = new double[] {v.x, v.y, v.z};
				canvas1.drawLongLine(ld, 10, 1,
						appearance.getColor());
			}
			return;
		}

		if (isVisible()){
			if (curve == null)
				curve = ptList.getSegmentedCurve(canvas1);

			if (showLines()){
				for (int i = 0; i < lines.count(); i++){
					Vector3 v = lines.get(i);
					double[] ld = new double[] {v.x, v.y, v.z};
					canvas1.drawLongLine(ld, 10, 1,
							appearance.getColor());
				}
			}

			if (showEnvelope()){

				// With no curve or no spline, each point is drawn on its own and the method
				// returns early.
				if (curve == null || !isSpline()){
					for (int i = 0; i < ptList.count(); i++){
						Vector3 v = ptList.get(i);
						canvas1.drawPoint(v.x, v.y, 1, 2, 2,
								appearance.getColor());
					}
					return;
				}
				canvas1.drawCurve(curve, appearance.getPenStyle(), appearance.getLineWidth(),
						appearance.getColor());
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	protected V3List lines = null;

	//bringt bei bedarf die eingebetteten Parents auf den neuesten Stand.
	//Aurgumente dienen zur Initialisierung, valid zeigt an, ob es erfolgreich war
	private Vector3 getGenLineEq(double param){
		Vector3 v = null;
		GeoObj dp = parent.first();

		//wenn Objekt reinitiasiert wurde, kommt true raus und die Parents werden bis zur
		//erzeugenden Gerade aktualisiert
		if (((LocLineController) dp).setLinePosition(param)){
			// Index 0 is the controller, so updating starts at 1 and goes in list order, which
			// reaches the generating line last; any exception yields an invalid vector.
			int i = 1;
			while(i < parent.size()){
				try{
					parent.get(i).updateParams(dp,0.0,0.0);
				}catch(Exception e){
					v = new Vector3();
					v.setValid(false);
					return v;
				}
				++i;
			}

			// Only a valid last parent gives an equation; otherwise v stays null and is turned
			// into an invalid vector below.
			if (parent.last().isValid())
				v = ((GLine) parent.last()).getEq();
		}

		if (v == null){
			v = new Vector3();
			v.setValid(false);
		}

		return v;
	}

	//v.z ist der Parameter; berechnet daraus x, y und tag des Huellkurvenpunkts
	//aus den Schnittpunkten benachbarter erzeugender Geraden
	protected void calculateOLPoint(Vector3 v){

		// The envelope point is estimated by intersecting each pair of neighbouring lines at
		// parameters 1.0E-6 apart.
		Vector3 g0 = getGenLineEq(v.z - 1.0E-6);
		Vector3 g1 = getGenLineEq(v.z);
		Vector3 g2 = getGenLineEq(v.z + 1.0E-6);

		Vector3 p1;

		if (g0.getValid() && g1.getValid())
			p1 = MyMath.intersectLines(g0, g1);
		else
			p1 = new Vector3(0, 0, 0);

		Vector3 p2;

		if (g1.getValid() && g2.getValid())
			p2 = MyMath.intersectLines(g1, g2);
		else
			p2 = new Vector3(0, 0, 0);

		//Gueltige Punkte bestimmen
		if (p1.getValid() && p2.getValid()){
			// When both intersections are valid, their midpoint is used; for example, (1,2) and
			// (3,2) give (2,2).
			v.x = (p1.x + p2.x) / 2.0;
			v.y = (p1.y + p2.y) / 2.0;
		}else if (p1.getValid()){
			v.x = p1.x;
			v.y = p1.y;
		}else if (p2.getValid()){
			v.x = p2.x;
			v.y = p2.y;
		}

		if (p1.getValid() || p2.getValid()){
			// The tag is 1 if the point lies inside the canvas, 0 if the canvas knows the point or
			// there is no canvas, and -2 otherwise.
			if (myCanvas != null){
				if (myCanvas.containsPt(v.x, v.y))
					v.tag = 1;
				else if (myCanvas.knowsPt(v.x, v.y))
					v.tag = 0;
				else
					v.tag = -2;
			}else
				v.tag = 0;
		}
	}

	//Fuegt fuer jeden Parameter aus pList die zugehoerige erzeugende Gerade zu lines hinzu
	protected void addLines(V3List pList){
		for (int i = 0; i < pList.count(); i++){
			Vector3 vp = pList.get(i);
			Vector3 vl = getGenLineEq(vp.z);
			// Parameters whose line cannot be computed are skipped, so lines can end up with fewer
			// entries than pList.
			if (vl.getValid()){
				lines.add(vl);
			}
		}
	}

	@Override
	protected String defName(){
		return "Env";
	}


}
