package geoobj;

import canvas.CoordsCanvas;
import canvas.PopupMenu;

import branotec.MyMath;
import branotec.Vector3;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

public class GDoubleIntersection extends GeoObj
{
	protected Point2D.Double [] pointList = new Point2D.Double[2];
	protected boolean [] validList;

	//Erzeugt ein neues GDoubleIntersection-Objekt (ohne setup())
	//Bedarf späterer Datenauffuellung
	public GDoubleIntersection(GeoObjList iGList)
	{
		super(iGList);
		validList = new boolean[2];
	}

	//Erzeugt ein neues GDoubleIntersection-Objekt mit Parents ip1 + ip2
	public GDoubleIntersection(GeoObjList iGList, GeoObj ip1, GeoObj ip2)
	{
		super(iGList);
		pointList[0] = new Point2D.Double(0, 0);
		pointList[1] = new Point2D.Double(0, 0);
		validList = new boolean[2];

		//Sicherstellen, dass eindeutige Reihenfolge von Parents
		if(ip2.isCompatibleTo(32) || ip1.isCompatibleTo(8192)){
			becomesChildOf(ip2);
			becomesChildOf(ip1);
		}else{
			becomesChildOf(ip1);
			becomesChildOf(ip2);
		}
		// The first run matches candidates against the (0,0) placeholders in pointList, so the
		// initial index order is whatever the candidate matching against the origin picks.
		updateParams(null, 0.0, 0.0);
	}

	//Erzeugt ein neuer GDoubleIntersection aus XML-Daten
	public GDoubleIntersection(Element objElem, GeoObjList iGList)
	{
		super(objElem, iGList);
		pointList[0] = new Point2D.Double(0, 0);
		pointList[1] = new Point2D.Double(0, 0);

		Element objPtList = Helpers.getChildElementByName("pointlist" , objElem);
		String strPList = objPtList.getTextContent();

		// The text is "x;y x;y": points are split by a space, coordinates by a semicolon.
		// validList stays all false until updateParams runs.
		String[] strPts = strPList.split(" ");
		for (int i = 0; i < strPts.length; i++){
			String[] strCoord = strPts[i].split(";");
			pointList[i].x = Double.parseDouble(strCoord[0]);
			pointList[i].y = Double.parseDouble(strCoord[1]);
		}
		validList = new boolean[2];
	}

	public Element createDomNode(Document domDoc)
	{
		Element domData = super.createDomNode(domDoc);

		Element ptlist = domDoc.createElement("pointlist");
		String res = "";
		for(int i=0; i < pointList.length; i++){
			if (pointList[i] != null){
				// The space goes only between present points. Null entries are skipped, so the
				// output matches the format the XML constructor reads.
				if (res.length() > 0) res += " ";
				res += Double.toString(pointList[i].x) + ";" + Double.toString(pointList[i].y);
			}
		}
		ptlist.setTextContent(res);
		domData.appendChild(ptlist);

		return domData;
	}

	public boolean hasSameDataAs(GeoObj o)
	{
		//check nur auf Typ, Eltern- und Kind-Objekte
		if (super.hasSameDataAs(o) && hasSameParentsAs(o, true))
			return true;
		else
			return false;
	}

	public double dist(double mx, double my)
	{
		// A huge distance keeps this object from ever being the nearest one to the mouse.
		return 1E20;	//Gar keine Distanzberechnung...
	}

	//gar nichts
	public void draw(CoordsCanvas canvas){}

	//beide Schnittpunkt-Kandidaten werden berechnet; validList[i] gibt an, ob Eltern sie anerkennen
	//bei (zufaelliger) Reihenfolge wird die der naechstgelegenen angepasst
	//Sonderbehandlung bei drittem Parent
	public void updateParams(GeoObj mousedObj, double lmx, double lmy){
		setValid(true);

		double[] res;

		//Gerade + Kreis bzw. Kurve
		if (parent.get(0).isCompatibleTo(32)){
			//Gerade + Kreis
			if (parent.get(1).isCompatibleTo(4096)){
				Vector3 g = ((GLine) parent.get(0)).getEq();
				Vector3 c = ((GCircle) parent.get(1)).getCoordData();
				res = MyMath.intersectLineAndCircle(g, c);
			}else{	//Gerade + irgendeine Konik
				Vector3 g = ((GLine) parent.get(0)).getEq();
				double[] c = ((GConic) parent.get(1)).eq;
				res = MyMath.intersectLineAndConic(g, c);

			}
		}else{		//Kreis + Kreis
			Vector3 c1 = ((GCircle) parent.get(0)).getCoordData();
			Vector3 c2 = ((GCircle) parent.get(1)).getCoordData();
			res = MyMath.intersectCircles(c1, c2);
		}

		// res holds x0, y0, flag0, x1, y1, flag1; a flag above 0.5 marks a real candidate. When
		// both exist they are swapped if that keeps each index closer to its old position, so
		// points do not jump while dragging. Example: old (0,0),(10,0), new (10,1),(0,1): dr≈20.1,
		// df=2, so they swap.
		if (res[2] > 0.5 && res[5] >0.5){	//beide gueltig, d.h. 2 Koinzidenzen

			double dr = Math.hypot(res[0] - pointList[0].x, res[1] - pointList[0].y)
					+ Math.hypot(res[3] - pointList[1].x, res[4] - pointList[1].y);
			double df = Math.hypot(res[0] - pointList[1].x, res[1] - pointList[1].y)
					+ Math.hypot(res[3] - pointList[0].x, res[4] - pointList[0].y);

			if (dr > df){	//d.h. die Koinzidenzen sind umgekehrt wegen Punkte-List
				double p = res[0];
				res[0] = res[3];
				res[3] = p;

				double q = res[1];
				res[1] = res[4];
				res[4] = q;

				double f = res[2];
				res[2] = res[5];
				res[5] = f;
			}
		}

		if (res[2] > 0.5){

			validList[0] = ((GLineObj) parent.get(0)).containsPoint(res[0], res[1]) &&
					(((GLineObj) parent.get(1)).containsPoint(res[0], res[1]) ||
							parent.get(1) instanceof GConic);

			pointList[0].setLocation(res[0], res[1]);

		}else{	//nonvalid
			validList[0] = false;
		}
		if (res[5] > 0.5){

			validList[1] = ((GLineObj) parent.get(0)).containsPoint(res[3], res[4]) &&
					(((GLineObj) parent.get(1)).containsPoint(res[3], res[4]) ||
							parent.get(1) instanceof GConic);

			pointList[1].setLocation(res[3], res[4]);
		}else{	//nonvalid
			validList[1] = false;
		}

		//bei Halbgerade: einziger gueltiger Punkt kommt an Index 1
		if (parent.get(0) instanceof GRay && validList[0] && !validList[1]){
			pointList[1].setLocation(pointList[0]);
			validList[0] = false;
			validList[1] = true;
		}

		//dynamischer Parent
		if (validList[0] && validList[1] && parent.size() == 3){
			check4Parent3();
		}
	}

	public void addToContextMenu(PopupMenu menu){}

	//Wenn Punkt n gueltig ist, werden echte Koordinaten mit res[2] = 1, sonst x=y= 0 und res[2] = 0 geliefert.
	public double[] getCoords(int n){
		double res[] = new double[3];
		if (n >= 0 && n < pointList.length && validList[n]){
			res[0] = pointList[n].x;
			res[1] = pointList[n].y;
			res[2] = 1.0;
		}else{
			res[2] = 0.0;
		}
		return res;
	}

	//Speichert wesentliche interne Variablen in den Stack
	public void saveState()
	{
		super.saveState();

		// Push order must mirror restoreState, which pops in reverse after this.
		for (int i = 0; i < pointList.length; i++){
			stack.pushDouble(pointList[i].x);
			stack.pushDouble(pointList[i].y);
			stack.pushBool(validList[i]);
		}
	}

	//Holt die wesentlichen internen Variablen aus dem Stack zurueck
	public void restoreState(){

		// Pops run in reverse of the pushes. super is restored last because it pushed first.
		for (int i = pointList.length - 1; i >= 0; i--){
			validList[i] = stack.popBool();
			pointList[i].y = stack.popDouble();
			pointList[i].x = stack.popDouble();
		}

		super.restoreState();
	}

	protected String defName(){
		return "DI";
	}

	//Sorgt dafuer, dass Punkt 0 der weiter vom dritten Parent entfernte Punkt ist;
	//andernfalls werden die Punkte in pointList vertauscht.
	protected void check4Parent3(){
		GPoint p3 = (GPoint) parent.get(2);

		double d0 = MyMath.hypot(pointList[0].x - p3.x, pointList[0].y - p3.y);
		double d1 = MyMath.hypot(pointList[1].x - p3.x, pointList[1].y - p3.y);

		if (d0 < d1){
			// Only the references are swapped. validList is unchanged because both entries are
			// true here.
			Point2D.Double buf = pointList[0];
			pointList[0] = pointList[1];
			pointList[1] = buf;
		}
	}
}
