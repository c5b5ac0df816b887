/*
 * Turns mouse, keyboard, timer and popup-menu events on the drawing canvas into geometric
 * constructions and edits of the shared object list. setModus picks a command and queues InpItems
 * carrying type masks into inpList. Each click finds the object under the pointer, or creates a
 * free point, and registerInpObj fills the next item. Once getExpectedType reaches 0, executeCmd
 * reads the items by index and inserts the new objects. mousedObj is shared by mouseMoved,
 * mousePressed, mouseClicked and mouseDragged, and newLocLine carries a locus or envelope
 * recording from resetModus through a press to the release. registerCursorsAndCanvas and
 * registerObjList must run before events arrive, since the handlers use canvas and drawing
 * directly.
 */
package applet;

import canvas.CoordsCanvas;
import canvas.FillMenu;
import canvas.LinesMenu;
import canvas.PointsMenu;
import canvas.PopupMenu;

import branotec.MyMath;

import geoobj.GAngle;
import geoobj.GArc;
import geoobj.GArea;
import geoobj.GBisector;
import geoobj.GCircle;
import geoobj.GCircleWDR;
import geoobj.GConic;
import geoobj.GCurve;
import geoobj.GDoubleIntersection;
import geoobj.GEllipseF;
import geoobj.GEnvelope;
import geoobj.GGraph;
import geoobj.GHyperbelF;
import geoobj.GIntersectPoint;
import geoobj.GInversion;
import geoobj.GLine;
import geoobj.GLineObj;
import geoobj.GLineWDD;
import geoobj.GMappedCircle;
import geoobj.GMappedPoint;
import geoobj.GMappedRegPoly;
import geoobj.GMapping;
import geoobj.GMeasureAngle;
import geoobj.GMeasureArea;
import geoobj.GMeasureDistance;
import geoobj.GMidPoint;
import geoobj.GNumber;
import geoobj.GObjectName;
import geoobj.GOrigin;
import geoobj.GParabelF;
import geoobj.GParallelLine;
import geoobj.GPerpBisector;
import geoobj.GPerpendicular;
import geoobj.GPoint;
import geoobj.GPointLXL;
import geoobj.GPolygon;
import geoobj.GQuadIntersection;
import geoobj.GRay;
import geoobj.GRegPoly;
import geoobj.GSegment;
import geoobj.GSimiliarity;
import geoobj.GTerm;
import geoobj.GTextBox;
import geoobj.GTrace;
import geoobj.GVector;
import geoobj.GVertex;
import geoobj.GeoObj;
import geoobj.GeoObjList;
import geoobj.LocLineController;
import geoobj.RelationListIterator;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import xml.DynaGeoFileIO;
import xml.WindowData;

/**
 * Controller Klasse ist zustaendig fuer das Abarbeiten von Mausklicks und Mausbewegungen. Im Konstruktionsmodus
 * erfragt der Controller beim Zeichenbrett die aktuellen Koordinaten und das erwartete Objekt, welches
 * vom Benutzer selektiert wurde. Die erforderliche Zahl der Elemente wird
 * durch das zuletzt angeklickte Konstruktionskommando bestimmt. N.b. Der Elementtyp wird im aktuellen
 * InpItem festgehalten! Bei Erreichen der benoetigten Anzahl an Elementen wird das Konstruktionskommando ausgefuehrt
 */
public class Controller implements CommandButtonListener, ActionListener, ComponentListener,
		MouseMotionListener, MouseListener, MouseWheelListener  {

	/**
	 * Current command constant; cmd_Drag (0) means no construction is open. executeCmd and
	 * setModus both switch on it, and resetModus returns it to cmd_Drag.
	 */
	private int fModus = 0;
	// 0: keine Ortslinie, 1: Erzeuger gewaehlt, 2: Aufzeichnung laeuft
	private int newLocLine = 0;
	/**
	 * Queue of inputs for the open command. setModus appends items with type masks, registerInpObj
	 * fills them in order, and executeCmd reads them by index, so the order of adds in setModus
	 * must match the indices read in executeCmd.
	 */
	private InpItemList inpList = new InpItemList();
	/**
	 * Object under the pointer. It is refreshed on every mouseMoved and reused by mousePressed and
	 * mouseClicked, which only search again when it is null; mouseReleased clears it.
	 */
	private GeoObj mousedObj = null;
	/**
	 * Generator taken from item 0 when the locus (point) or envelope (line) command is left;
	 * mouseReleased clears both after a recording.
	 */
	private GPoint generatorPt = null;
	private GLine generatorLn = null;
	/**
	 * Trace or envelope being recorded between mousePressed and mouseReleased while newLocLine is
	 * 2.
	 */
	private GTrace recordingTr = null;
	/**
	 * User coordinates of the last accepted input click, used by commands that place or re-bind a
	 * point where the user clicked.
	 */
	private double lastMouseX = 0.0;
	private double lastMouseY = 0.0;

	/**
	 * Stores the start command in fModus without queuing any InpItems, unlike setModus; canvas and
	 * drawing stay null until registerCursorsAndCanvas and registerObjList are called.
	 */
	public Controller(DynaGeoJ dynaGeoJ, int _aktModus) {
		mainWindow = dynaGeoJ;
		fModus = _aktModus;
		// creating the pop-up menu
		popupMenu = new PopupMenu(this);
		
	}

	public PopupMenu getPopupMenu() {
		return popupMenu;
	}

	public DynaGeoJ getMainWindow() {
		return mainWindow;
	}

	public void setHasButtons(boolean fHasButtons) {
		this.fHasButtons = fHasButtons;
	}

	public boolean hasButtons() {
		return fHasButtons;
	}
	
	public int getModus() {
		return fModus;
	}

	/**
	 * Diese Methode fragt nach dem naechsten zu bedienenden Listenelement (next InputItem)
	 */
	public int getExpectedType() {
		// The mask of the first unfilled item, or 0 when every item is filled; mouseClicked treats
		// 0 as the signal to run executeCmd.
		int res = inpList.getNextExpectedTypeMask();
		// im Zugmodus ohne offene Eingabe wird Typ 1 erwartet
		if (res == 0 && fModus == cmd_Drag)
			res = 1;
		return res;
	}

	/** Diese Methode setzt im Controller das Objekt apo, welches letztes vor dem Pop-menu selektiert wurde  */
	public void setActPopupObj(GeoObj apo, int ppx, int ppy) {
		// The screen position is kept so the style submenus opened in handlePopupCmd appear where
		// the context menu was.
		popupObj = apo;
		lastPopupX = ppx;
		lastPopupY = ppy;
	}

	
	/**
	 * Passt die Fenstergroesse nach dem Einlesen einer Zeichnung an; mit Buttons wird die Breite um 48 verringert.
	 */
	public void afterLoading(int wx, int wy, boolean hasCommands) {
		// componentResized subtracts the same 48 pixels for the button column. Example: wx 848
		// with commands resizes the window to 800 × wy.
		if(hasCommands) mainWindow.resize(wx-48, wy);
		else mainWindow.resize(wx, wy);
	}
	
	
	/**
	 * Bei Erfolg wird das vorgelegte Objekt in inpList registriert.
	 * Die Auswahl erfolgte in der Funktion mouseClicked( MouseEvent me) */
	public boolean registerInpObj(GeoObj obj, double mx, double my) {
		// An object that does not match the next expected mask is rejected and inpList is
		// unchanged. On success the click position is kept in lastMouseX/Y for commands such as
		// cmd_PonLine and cmd_BindP2L.
		if(obj.isCompatibleTo(getExpectedType())) {
			inpList.registerNextInputObj(obj);
			lastMouseX = mx;
			lastMouseY = my;
			return true;
		} else return false;
	}

	
	/**
	 * execute the command
	 * throwns in subroutines, if geometry action fails, e.g.
	 * when objects are identical
	 **/
	public boolean executeCmd() throws BadParameterException {
		// Cleared by the branches that keep the command open for more input (polygon, midpoint,
		// angle), that leave a locus generator pending, or that start an animation. Otherwise the
		// main window returns to drag mode after the switch.
		boolean reset2dragmode = true;
		try {
			// auswaehlen der Konstruktion nach selektiertem Kommando <modus>
			switch (fModus) {
				// Moves the popup object by lastMouseX/Y and returns at once, skipping the return
				// to drag mode; with no popup object the switch falls through to the common exit.
				case cmd_Move:
					if (popupObj != null) {
						popupObj.moveBy(lastMouseX, lastMouseY, canvas);
						return true;
					}
					break;
				case cmd_Strahl:
					{
						GeoObj ngo = new GRay(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);
					}
					break;
				case cmd_Vector:
					{
						GeoObj ngo = new GVector(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);
					}
					break;
				// Mapping type numbers passed to makeMappedObj follow the commands: 1 axis mirror,
				// 2 centre mirror, 3 move, 4 rotate, 7 stretch, 20 circle mirror. showTrace uses
				// the same numbers to pick trace shapes.
				case cmd_MirrorAxisObj:
					makeMappedObj(1, inpList.get(0).go, inpList.get(1).go, null, true);
					break;

				case cmd_MirrorCentreObj:
					makeMappedObj(2, inpList.get(0).go, inpList.get(1).go, null, true);
					break;

				case cmd_MoveObj:
					makeMappedObj(3, inpList.get(0).go, inpList.get(1).go, null, true);
					break;

				case cmd_RotateObj:
					makeMappedObj(4, inpList.get(0).go, inpList.get(1).go, inpList.get(2).go, true);
					break;

				case cmd_StretchObj:
					makeMappedObj(7, inpList.get(0).go, inpList.get(1).go, inpList.get(2).go, true);
					break;

				case cmd_MirrorCircleObj:
					makeMappedObj(20, inpList.get(0).go, inpList.get(1).go, null, true);
					break;

				case cmd_MapObj:
					// mit der zuletzt verwendeten Abbildung
					makeMappedObj(0, inpList.get(0).go, null, null, false);
					break;

				case cmd_NumberObj:
					{
						// The slider is placed at the free spot found by getFreeNumberSpot; iVals
						// are passed to it as its initial values.
						double[] numSpot = getFreeNumberSpot();
						double[] iVals = { -3.0, 1.0, 5.0 };
						GeoObj ngo = new GNumber(drawing, iVals, numSpot, true);
						drawing.insertGO(ngo);
					}
					break;

				case cmd_TermObj:
					{
						EditTermDialog etd2 = new EditTermDialog(getMainWindow().getContentPane(), cmd_TermObj,
								Messages.getString("Controller.title_term"), null, drawing);
						// getResult(1) returns the entered term; an empty string creates no term.
						String s = etd2.getResult(1);
						if (s.length() > 0)	{
							double[] numSpot2 = getFreeNumberSpot();
							GeoObj ngo = new GTerm(drawing, s, numSpot2, true);
							((GTerm) ngo).setShowsName(etd2.getShowName());
							((GTerm) ngo).setShowsTerm(etd2.getShowTerm());
							ngo.updateParams(null, 0.0, 0.0);
							drawing.insertGO(ngo);
							}
					}
					break;

				case cmd_Comment:
					{
						EditTextBoxDialog etb_dlg = new EditTextBoxDialog(getMainWindow().getContentPane(), null);
						String tb = etb_dlg.getResult(0);
						if (tb.length() > 0) {
							Rectangle r = etb_dlg.getTextRect();
							// The dialog's screen rectangle is converted to user units. abs()
							// keeps width and height positive whatever sign the screen-to-user
							// scale has.
							Point2D bounds = new Point2D.Double(Math.abs(canvas.screenToUserW(r.width)),
															 Math.abs(canvas.screenToUserH(r.height)));
							Point2D pos = new Point2D.Double(canvas.screenToUserX(r.x),
														canvas.screenToUserY(r.y));
							GeoObj ngo = new GTextBox(drawing, tb, pos, bounds);
							drawing.insertGO(ngo);
						}					
					}
					break;

				case cmd_SaveAs:
					saveDrawingAs();
					break;

				case cmd_PonLine:
					{
						GeoObj cl = inpList.get(0).go;
						// A new point is made at the click position and bound to the chosen line.
						// fillDragList and updateDraggedObjs are then run with the click position,
						// the same pair used after cmd_BindP2L and cmd_ReleaseP.
						GeoObj ngo = new GPoint(drawing, lastMouseX, lastMouseY, true);
						drawing.insertGO(ngo);
						((GPoint) ngo).bindToLine((GLineObj) cl);
						drawing.fillDragList(ngo);
						drawing.updateDraggedObjs(ngo, lastMouseX, lastMouseY);
					}
					break;

				case cmd_DelObj:
					// Item 0 was queued with mask -1, either by setModus or by the popup's delete
					// entry.
					GeoObj obj2del = inpList.get(0).go;
					drawing.deleteGO(obj2del);
					break;

				case cmd_PCreate:
					// the point was already created on mouse click
					break;

				case cmd_SCreate:
					{
						GeoObj ngo = new GSegment(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);
					}
					break;

				case cmd_GCreate:
					{
						GeoObj ngo = new GLine(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);
					}
					break;

				case cmd_KCreate:
					{
						GeoObj ngo = new GCircle(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);
					}
					break;

				case cmd_MCreate:
					{
						EditTermDialog erd = new EditTermDialog(getMainWindow().getContentPane(),
								cmd_EditRadius,  Messages.getString("Controller.title_radius"), null, drawing);
						String rs = erd.getResult(1);
						if (rs.length() > 0) {
							GeoObj ngo = new GCircleWDR(drawing, inpList.get(0).go, rs, true);
							drawing.insertGO(ngo);
						}
					}
					break;

				case cmd_NCreate:
					// objDoubleRegistered selects closing. With 4 items, n = 2, so the closing
					// segment joins item 2 to item 0; then the polygon and its area are inserted.
					// Otherwise, with 3 items, n = 2 joins item 1 to item 2, and one more point
					// item is queued so the mode stays open.
					if (inpList.objDoubleRegistered()) {
						// schliesst das Vieleck
						int n = inpList.size() - 2;
						GeoObj ngo = new GSegment(drawing, inpList.get(n).go, inpList.get(0).go, true);
						drawing.insertGO(ngo);
						ngo = drawing.insertGO(new GPolygon(drawing, inpList));
						// Flaeche des Vielecks erzeugen
						drawing.insertGO(new GArea(drawing, (GLineObj) ngo, true));
						
					} else {
						// verbindet den zuletzt gewaehlten Punkt mit dem vorigen und erwartet den naechsten
						int n = inpList.size() - 1;
						GeoObj ngo = new GSegment(drawing, inpList.get(n - 1).go, inpList.get(n).go, true);
						drawing.insertGO(ngo);
						inpList.add(new InpItem(2));
						reset2dragmode = false;
					}
					break;

				case cmd_Schnitt:
					{
						GeoObj ngo, ego;
						// Cases by mask 32 on the two inputs. If neither has it, 4 points are made
						// when one input has mask 8192 and the other 4096 or 8192, and 2 points
						// otherwise. If both have it, a single GPointLXL is made. If exactly one
						// has it, 2 points are made.
						if (!inpList.get(0).go.isCompatibleTo(32) && !inpList.get(1).go.isCompatibleTo(32)) {
							if (inpList.get(0).go.isCompatibleTo(8192) && inpList.get(1).go.isCompatibleTo(4096)
									|| inpList.get(0).go.isCompatibleTo(4096) && inpList.get(1).go.isCompatibleTo(8192)
									|| inpList.get(0).go.isCompatibleTo(8192) && inpList.get(1).go.isCompatibleTo(8192)) {
								// bis zu vier Schnittpunkte
								ngo = new GQuadIntersection(drawing, inpList.get(0).go, inpList.get(1).go);											 
								ego = drawing.insertGO(ngo);
								addIntersectPoints(ego, 4);
							} else {
								ngo = new GDoubleIntersection(drawing, inpList.get(0).go, inpList.get(1).go);											 
								ego = drawing.insertGO(ngo);
								addIntersectPoints(ego, 2);
							}
						} else if (inpList.get(0).go.isCompatibleTo(32) && inpList.get(1).go.isCompatibleTo(32)) {
							ngo = new GPointLXL(drawing, inpList.get(0).go, inpList.get(1).go, true);
							drawing.insertGO(ngo);
						} else {
							ngo = new GDoubleIntersection(drawing, inpList.get(0).go, inpList.get(1).go);											 
							ego = drawing.insertGO(ngo);
							addIntersectPoints(ego, 2);
						}
					}
					break;

				case cmd_Mitte:
					{
						GeoObj ngo;
						GeoObj ego = inpList.get(0).go;
						// A segment gives its midpoint from its two parents directly. Otherwise,
						// on the first pass (size 1), a second point item is queued and the mode
						// stays open; the next completion takes the last branch.
						if (ego instanceof GSegment) {
							ngo = new GMidPoint(drawing, ego.getParent(0), ego.getParent(1), true);
							drawing.insertGO(ngo);
						} else if (inpList.size() < 2)	{
							inpList.add(new InpItem(2));
							reset2dragmode = false;
						} else {
							ngo = new GMidPoint(drawing, inpList.get(0).go, inpList.get(1).go, true);
							drawing.insertGO(ngo);
						}
					    
					}
					break;

				case cmd_MSenkr:
					{
						GeoObj ngo = new GPerpBisector(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);						
					}
					break;
					
				case cmd_WHalb:
					{
						GeoObj ngo = new GBisector(drawing, inpList.get(0).go, inpList.get(1).go, inpList.get(2).go, true);
						drawing.insertGO(ngo);						
					}
					break;

				case cmd_Parall:
					{
						GeoObj ngo = new GParallelLine(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);						
					}
					break;
					
				case cmd_Lot:
					{
						GeoObj ngo = new GPerpendicular(drawing, inpList.get(0).go, inpList.get(1).go, true);
						drawing.insertGO(ngo);						
					}
					break;

				case cmd_GRichtTerm:
					{
						EditTermDialog etd = new EditTermDialog(getMainWindow().getContentPane(),
								cmd_GRichtTerm, Messages.getString("Controller.title_angle"), null, drawing);
						String t = etd.getResult(1);
						if (t.length() > 0) {
							GeoObj ngo = new GLineWDD(drawing, inpList.get(0).go, inpList.get(1).go, t, true);
							drawing.insertGO(ngo);
						}
					}
					break;

				case cmd_BindP2L:
					// Casts item 0 to GPoint and item 1 to GLineObj. It then runs the drag list
					// with the last click position, as cmd_PonLine does.
					GPoint epo = (GPoint) inpList.get(0).go;
					epo.bindToLine((GLineObj) inpList.get(1).go);
					drawing.fillDragList(epo);
					drawing.updateDraggedObjs(epo, lastMouseX, lastMouseY);
					break;

				case cmd_ReleaseP:
					GPoint po = (GPoint)inpList.get(0).go;
					po.unbindFromLine();
					drawing.fillDragList(po);
					drawing.updateDraggedObjs(po, lastMouseX, lastMouseY);
					break;

				case cmd_MeasureAngle:
					{
						GeoObj ngo; 
						// An object with mask 262144 is measured at once. Otherwise the first pass
						// queues two more point items and keeps the mode open. The next completion
						// builds a GAngle from items 0 to 2, inserts it, and measures the inserted
						// angle.
						if (inpList.get(0).go.isCompatibleTo(262144))	{
							ngo = new GMeasureAngle(drawing, inpList.get(0).go, true);
							drawing.insertGO(ngo);
						} else {
							if (inpList.size() == 1) {
								for (int i = 1; i <= 2; i++) inpList.add(new InpItem(2));
								reset2dragmode = false;
							} else {
								ngo = new GAngle(drawing, inpList.get(0).go, inpList.get(1).go, inpList.get(2).go, false, true);
								ngo = drawing.insertGO(ngo);
								ngo = new GMeasureAngle(drawing, ngo, true);
								drawing.insertGO(ngo);								
							}
						}
					}
					break;

				case cmd_MeasureDist:
					{
						GeoObj ngo;
						// Arguments are swapped when item 1 has mask 2, or when item 1 has mask 32
						// and item 0 has mask 4096. Such an object always reaches GMeasureDistance
						// as the first argument.
						if (!inpList.get(1).go.isCompatibleTo(2)
								&& (!inpList.get(1).go.isCompatibleTo(32) || !inpList.get(0).go.isCompatibleTo(4096)))
							 ngo = new GMeasureDistance(drawing, inpList.get(0).go, inpList.get(1).go, true);
						else ngo = new GMeasureDistance(drawing, inpList.get(1).go, inpList.get(0).go, true);
						drawing.insertGO(ngo);
					}
					break;

				case cmd_MakeLocLine:
				case cmd_MakeEnvelop:
					// the generator is taken over in resetModus()
					reset2dragmode = false;
					resetModus();
					break;
					
				case cmd_MeasureArea:
					{
						// Inhalt der gegebenen Flaeche
						GeoObj ngo;
						// An area object is measured directly. Any other line object first gets a
						// GArea, and the measure is attached to that inserted area.
						if (inpList.get(0).go.isCompatibleTo(1048576))	ngo = new GMeasureArea(drawing, inpList.get(0).go, true);
						else {
							ngo = new GArea(drawing, (GLineObj) inpList.get(0).go, true);
							ngo = drawing.insertGO(ngo);	
							ngo = new GMeasureArea(drawing, ngo, true);
						}
						drawing.insertGO(ngo);							
					}
					break;

				case cmd_RunAnimaFD:
					// Does nothing unless the drawing has an animation source. The command
					// constant is passed as the Timer delay in milliseconds and so also becomes
					// its initial delay; setDelay then sets the repeat interval to aniDelay. A
					// fresh timer forces aniStep positive, and calling again while running stops
					// the timer.
					if (drawing.getAniSource() != null) {
						if (aniTimer == null) {
							aniTimer = new Timer(cmd_RunAnimaFD, this);
							if (aniStep < 0)
								aniStep = -aniStep;
						}
						aniTimer.setDelay(aniDelay);
						// already running -> stop it
						if (aniTimer.isRunning()) {
							aniTimer.stop();
						} else {
							((LocLineController) drawing.getAniSource()).startAnimation();
							aniTimer.start();
							reset2dragmode = false;
						}
					}
					break;
					
				case cmd_Conic:
					{
						GeoObj[] pts = new GeoObj[5];
						// Five point items are read, matching the five queued by setModus.
						for(int i=0; i<5; i++) pts[i] = inpList.get(i).go;
						GeoObj ngo = new GConic(drawing, pts, true);
						drawing.insertGO(ngo);		
					}
					break;
					
				case cmd_EllipseF:
					{
						GeoObj[] pts = new GeoObj[3];
						pts[0] = inpList.get(0).go;
						pts[1] = inpList.get(1).go;
						pts[2] = inpList.get(2).go;
						GeoObj ngo = new GEllipseF(drawing, pts, true);
						drawing.insertGO(ngo);
					}
					break;
					
				case cmd_ParabelF:
					{
						GeoObj[] pts = new GeoObj[2];
						pts[0] = inpList.get(0).go;
						pts[1] = inpList.get(1).go;
			    		GeoObj ngo = new GParabelF(drawing, pts, true);
			    		drawing.insertGO(ngo);
					}
					break;
					
				case cmd_HyperbelF:
					{
						GeoObj[] pts = new GeoObj[3];
						pts[0] = inpList.get(0).go;
						pts[1] = inpList.get(1).go;
						pts[2] = inpList.get(2).go;
						GeoObj ngo = new GHyperbelF(drawing, pts, true);
						drawing.insertGO(ngo);
					}
					break;

				case cmd_Graph:
					{
						EditTermDialog etd = new EditTermDialog(getMainWindow().getContentPane(),
								cmd_Graph, Messages.getString("Controller.title_function"), null, drawing);
						String t = etd.getResult(1);
						if (t.length() > 0) {
							GeoObj ngo = new GGraph(drawing, t, true);
							drawing.insertGO(ngo);
						}
					}
					break;

				default:
					// Thrown inside the try, so it is caught below like any other failure and
					// shown as a dialog.
					throw new BadParameterException("fModus", "unknown value " + Integer.toString(fModus));
			} // switch
 		} catch (Exception e) {
             // Every exception from the switch ends in this dialog. The drag-mode reset below
             // still runs when reset2dragmode is set.
             JOptionPane.showMessageDialog(mainWindow,
                 e.getMessage(), "Error",
                 JOptionPane.ERROR_MESSAGE);
         }
        if(reset2dragmode) mainWindow.reset2DragMode();
		// True on every path, including after a caught failure.
		return true;
	}

	/**
	 * Diese Methode soll einen freien Platz oben links fuer die naechste Anzeige einer Zahl finden.
	 * Natuerlich soll auf die Groesse  der im Zeichenbrett  schon vorhandenen Zahlen geachtet werden
	 */
	private double[] getFreeNumberSpot() {
		// Holds two user-space corners: [0] and [1] from the top-left, [2] and [3] from the
		// bottom-right of the chosen screen rectangle.
		double[] res = { 0.0, 0.0, 0.0, 0.0 };
		
		CoordsCanvas cc = getMainWindow().getCanvas();
		RelationListIterator it = drawing.iterator();
		Point2D.Double scr_pt;

		// The candidate starts at screen (30, 20) with the default slider size. Each GNumber is
		// tested once, in list order; on overlap the candidate drops to just below that number and
		// takes its size. Example: a number at screen y 20 with height 40 moves the candidate to y
		// 68 (20 + 40 + 8).
		Rectangle2D.Double new_rect = new Rectangle2D.Double(30.0, 20.0, GNumber.defNumSliderWidth, GNumber.defNumSliderHeight);
		Rectangle2D.Double ex_rect;

		scr_pt = new Point2D.Double();
		ex_rect = new Rectangle2D.Double();
		while (it.hasNext()) {
			GeoObj go = it.next();
			if (go instanceof GNumber) {
				// The number's first coordinate pair is mapped to the screen so it can be compared
				// with the candidate in pixels.
				cc.getScreenPtCoords(go.getx(0), go.gety(0), scr_pt);
				ex_rect.setRect(scr_pt.x, scr_pt.y, ((GNumber) go).getWidth(), ((GNumber) go)
						.getHeight());
				if (new_rect.intersects(ex_rect)) {
					new_rect.setRect(new_rect.getX(), ex_rect.getY() + ((GNumber) go).getHeight() + 8.0, ((GNumber) go).getWidth(), ((GNumber) go).getHeight());
				}
			}
		}

		// Both corners are mapped back to user coordinates for the GNumber or GTerm constructor.
		cc.getUserPtCoords(new_rect.getX(), new_rect.getMinY(), scr_pt);
		res[0] = scr_pt.x;
		res[1] = scr_pt.y;
		cc.getUserPtCoords(new_rect.getX() + new_rect.getWidth(), new_rect.getY() + new_rect.getHeight(), scr_pt);
		res[2] = scr_pt.x;
		res[3] = scr_pt.y;

		return res;
	}

	/**
	 * Diese Methode fuegt Schnittpunkte hinzu
	 * @param go   ist das Schnittobjekt
	 * @param cnt  Anzahl an Schnittpunkten
	 */
	private void addIntersectPoints(GeoObj go, int cnt) {
		// Index i picks which of the cnt solutions of the intersection object each new point
		// follows, from 0 to cnt − 1.
		for (int i = 0; i < cnt; i++) {
			GeoObj no = new GIntersectPoint(drawing, go, i, true);
			drawing.insertGO(no);
		}
	}

	/**
	 * reloads the current drawing
	 */
	private void reloadDrawing() {
		try {
			// Reads the geo file again, then reloads the button icons; any exception is shown in a
			// dialog.
			mainWindow.readGeoFile();
			// reloading the button icons
			mainWindow.reloadButtons();
		    mainWindow.invalidate();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mainWindow, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void refreshDrawing() {
		if (canvas != null) {
			// Drawing happens between installSafeGraphic and revokeSafeGraphic, and all objects
			// are updated before being drawn; nothing happens before a canvas is registered.
			canvas.installSafeGraphic();
			drawing.updateAllObjs(); 
			drawing.drawAllObjs(canvas);
			canvas.revokeSafeGraphic();
		}
	}
    
	/**  Diese Methode fuehrt einen aktuellen Modus ein
	 *   Fallunterscheidung je nach uebergebener Befehlskonstante  */
	@Override
	public boolean setModus(int newMode) {
		boolean res = true;

		// bereits modus gesetzt.
		if(fModus == newMode) return res;
		// Leaving a non-drag mode first goes through resetModus, which clears inpList and may take
		// over a locus or envelope generator.
		if(fModus != cmd_Drag) resetModus();
		// setting the real modus.
		if(fModus != newMode) {
			fModus = newMode;
			if (fModus == cmd_Drag) return res;
			newLocLine = 0;	// eine noch nicht gezogene Ortslinie entfaellt
			// Blinking is stopped again in resetModus.
			mainWindow.getCanvas().startBlinking();
		}
		try {
			// Each case queues the InpItems its executeCmd branch later reads by index; the masks
			// are matched against objects by isCompatibleTo.
			switch (fModus) {
				// These modes queue nothing, so getExpectedType is 0 at once. mouseClicked then
				// creates no point and runs executeCmd on the first click.
				case cmd_Move:
				case cmd_NumberObj:
				case cmd_TermObj:
				case cmd_Graph:
					break;

				case cmd_Strahl:
				case cmd_SCreate:
				case cmd_GCreate:
				case cmd_KCreate:  
				// Only two point items are queued; executeCmd appends one more item for each
				// further polygon corner.
				case cmd_NCreate:
				case cmd_MSenkr:  
				case cmd_GRichtTerm:
						for (int i = 1; i <= 2; i++)
							inpList.add(new InpItem(2));
						break;
						
				case cmd_Vector:
						inpList.add(new InpItem(2));
						inpList.add(new InpItem(130));
						break;

				case cmd_MirrorAxisObj:
					inpList.add(new InpItem(1048594));
					inpList.add(new InpItem(32));
					break;

				case cmd_MirrorCentreObj:
					inpList.add(new InpItem(1048594));
					inpList.add(new InpItem(2));
					break;

				case cmd_MoveObj:
					inpList.add(new InpItem(1048594));
					inpList.add(new InpItem(128));
					break;

				case cmd_RotateObj:
					inpList.add(new InpItem(1048594));
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(268697600));
					break;

				case cmd_StretchObj:
					inpList.add(new InpItem(1048594));
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(268435456));
					break;

				case cmd_MirrorCircleObj:
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(4096));
					break;

				case cmd_MapObj:
					inpList.add(new InpItem(1048594));
					break;

				// Run immediately, because they need no canvas input.
				case cmd_Comment:
				case cmd_SaveAs:
					res = executeCmd();
					break;

				case cmd_RunAnimaFD:
					res = executeCmd();
					break;

				case cmd_PonLine:
					inpList.add(new InpItem(16));
					break;

				case cmd_DelObj:
					inpList.add(new InpItem(-1));
					break;

				case cmd_PCreate:
					// The point for this mode is created and registered in mouseClicked, not in
					// executeCmd.
					inpList.add(new InpItem(0));
					break;

				case cmd_MCreate:
					inpList.add(new InpItem(2));
					break;

				case cmd_Schnitt:
					inpList.add(new InpItem(16));
					inpList.add(new InpItem(16));
					break;

				case cmd_Mitte:
					inpList.add(new InpItem(66));
					break;

				case cmd_WHalb:
				case cmd_EllipseF:
				case cmd_HyperbelF:
					for (int i = 1; i <= 3; i++)
						inpList.add(new InpItem(2));
					break;

				case cmd_Parall:
				case cmd_Lot:
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(16));
					break;
					
				case cmd_BindP2L:
					inpList.add(new InpItem(1));
					inpList.add(new InpItem(16));
					break;

				case cmd_ReleaseP:
					inpList.add(new InpItem(4));
					break;

				case cmd_MeasureAngle:
					inpList.add(new InpItem(262146));
					break;

				case cmd_MeasureDist:
					inpList.add(new InpItem(4130));
					inpList.add(new InpItem(4130));
					break;

				case cmd_MakeLocLine:
					inpList.add(new InpItem(2));
					break;
					
				case cmd_MeasureArea:
					inpList.add(new InpItem(1114112));
					break;
					
				case cmd_Conic:
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(2));
					break;
					
				case cmd_ParabelF:
					inpList.add(new InpItem(2));
					inpList.add(new InpItem(16));
					break;

				case cmd_MakeEnvelop:
					inpList.add(new InpItem(512));
					break;
					
				default:
					throw new BadParameterException("fModus", "unknown value " + Integer.toString(fModus));
			}
		} catch (Exception e) {
			 // An unknown mode or a failing immediate command is reported, the window is put back
			 // into drag mode, and false is returned.
			 JOptionPane.showMessageDialog(mainWindow, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
             mainWindow.reset2DragMode();
             res = false;
		}
		return res;

	}

	/** Diese Methode fuehrt das Kommando cmdId sofort aus */
	@Override
	public void startExecution(int cmdId) {
		try {
			// Sets fModus without setModus, so no InpItems are queued and inpList keeps whatever
			// it already holds.
			fModus = cmdId;
			executeCmd(); 
		} catch(BadParameterException e) {
			System.err.println(e.getMessage());				
		}
	}

	/** Diese Methode setzt den aktuellen Befehl auf  cmd_Drag (0)   */
	@Override
	public void resetModus() {
		canvas.stopBlinking();
		// The generator is taken only if item 0 is filled. The newLocLine == 0 check keeps a
		// generator that is already pending from being replaced.
		if (fModus == cmd_MakeLocLine && newLocLine == 0 && inpList.get(0).go != null) {
			newLocLine = 1;
			generatorPt = (GPoint) inpList.get(0).go;
		}
		if (fModus == cmd_MakeEnvelop && newLocLine == 0 && inpList.get(0).go != null) {
			newLocLine = 1;
			generatorLn = (GLine) inpList.get(0).go;
		}
		// Stopping and dropping the timer means the next cmd_RunAnimaFD builds a new one and makes
		// aniStep positive again.
		if (aniTimer != null) {
			aniTimer.stop();
			aniTimer = null;
		}
		inpList.clear();
		popupObj = null;
		fModus = cmd_Drag;
	}

	/**
	 * Verarbeitet Kommandos aus dem Popup-Menue;
	 * it is also for the animation timer ...
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Popup items carry their command constant as the action-command string, parsed back to an
		// int; any other source is treated as an animation tick.
		if (e.getSource() instanceof JMenuItem) {
			handlePopupCmd(Integer.parseInt(((JMenuItem) e.getSource()).getActionCommand()));
		} else {
			// it can ONLY come from animation timer
			handleAnimationCmd(0);
		}
	}

	/**   
	* Passt die Zeichnung an die neue Fenstergroesse an.
	* main controller canvas is updated
	* relation list is resized
	**/
	@Override
	public void componentResized(ComponentEvent arg0) {
		System.out.println("Call to componentResized()");
		System.out.println("Original drawWin : ( " + Options.ori_drawWin_width + " | "
				+ Options.ori_drawWin_height + " )");

		// The usable drawing width excludes the 48-pixel button column when buttons are shown.
		double act_drawWin_width = getMainWindow().getWidth() * 1.0;
		if(hasButtons()) act_drawWin_width -= 48.0;
		
		double act_drawWin_height = getMainWindow().getHeight() * 1.0;

		System.out.println("Actual drawWin : ( " + act_drawWin_width +
						" | " + act_drawWin_height + " )");

		// Zoom runs when the width changes by more than 1 % or the height changes at all. Example:
		// reference width 800 and new width 805 give 1.00625, so cf 0.00625 is under 0.01 and,
		// with the same height, nothing happens. Width 810 gives 0.0125 and zooms.
		double bzf_rel_change = act_drawWin_width / (double) Options.ori_drawWin_width;
		double cf = bzf_rel_change - 1.0;
		boolean bzf_changed = (Math.abs(cf) > 0.01) || ((int) act_drawWin_height != Options.ori_drawWin_height);

		if (bzf_changed && (drawing != null) && (canvas != null)) {
			// The window data is zoomed to the new size, handed to the canvas, and then every
			// object is resized to the new canvas.
			WindowData windat = getMainWindow().windowdata;

			// new window size
			windat.zoom(act_drawWin_width, act_drawWin_height);

			// transfer to canvas
			canvas.setWindow(windat);

			drawing.resize(canvas);

			// actual drawWin
			Options.ori_drawWin_width = (int) act_drawWin_width;
			Options.ori_drawWin_height = (int) act_drawWin_height;

			// refreshing the window display
			getMainWindow().invalidate();
			System.out.println("Zoomed with factor bzf = "
					+ bzf_rel_change);
		} else {
			System.out.println("No zoom performed!");

		}

	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	// -------------------------------------------------------------------------
	//                  Implementation of MouseEventListener Interface
	// -------------------------------------------------------------------------
	
	/**   Diese Methode reagiert auf den Klick der linken Maustaste */
	@Override
	public void mouseClicked(MouseEvent me) {
		// Only the left button builds constructions; the focus request at the end runs for every
		// button.
		if(me.getButton() == MouseEvent.BUTTON1) {
		// getExpectedType()  enthaelt die Maske, was sich im angeklickten Punkt  befinden koennte 
		int expType = getExpectedType();  
		// Bestimmen von Koordinaten fuer angeklickten Punkt
		double umx = canvas.screenToUserX(me.getX());  // Maus-x-Koordinate
		double umy = canvas.screenToUserY(me.getY());  //    ^   y-Koordinate
		// A 5-pixel pick tolerance converted to user units.
		double minDist = canvas.screenToUserW(5); 
		// Auswaehlen von dem erwarteten Objekt, wenn noch keines davon ausgewaehlt wurde
		if (mousedObj == null)  mousedObj = drawing.getMousedObj(expType, umx, umy, minDist);
		// pruefen, ob im Konstruktionsmodus und ob anstatt des erwarteten ein neuer Punkt erzeugt werden kann
			if(getModus() != cmd_Drag) { 
				if (mousedObj != null) {
					// registerInpObj may reject the object; inpList is then unchanged and only the
					// completion check below runs.
					registerInpObj(mousedObj, umx, umy);
				} else if ((expType & 2) == 2
						|| getModus() == cmd_PCreate) {
					// Reached when nothing suitable is under the pointer but the next item accepts
					// mask 2, or in cmd_PCreate. A new free point is inserted at the click and
					// registered instead.
					GPoint po = (GPoint) drawing.insertGO(new GPoint(drawing, umx, umy, true));
					registerInpObj(po, umx, umy);
				}
				// Is construction complete yet?
				expType = getExpectedType();
				// alle benoetigten Eingaben sind vorhanden
				if (expType == 0) {
					// ruft die execute-Methode auf nach gegebener Befehls-Konstante:  fModus
					try {
						executeCmd();
					} catch (BadParameterException e) {
						System.err.println(e.getMessage());
					}
					// The arrow cursor and a repaint follow each completed command.
					canvas.setCursor(pfeilCursor);
					canvas.repaint();
				}
			} 
		}
		canvas.requestFocusInWindow();
	}

	/**   Diese Methode holt den Fokus ins Zeichenfenster
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
		canvas.requestFocusInWindow();
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * Pixel position of the previous press or drag event.
	 */
	private int last_x;
	private int last_y;

	/** Diese Methode wird aufgerufen, wenn eine der Maustasten 
	 *  gedrueckt wurde
	 */
	@Override
	public void mousePressed(MouseEvent me) {
		// unter X11 kommt der Ausloeser des Popup-Menues schon mit dem Druecken
		if (me.isPopupTrigger()) {
			checkPopup(me);
			return;
		}
		// mouseDragged computes each step's delta from this pixel position.
		last_x = me.getX();
		last_y = me.getY();
		
		// Maus-x-Koordinate
		double umx = canvas.screenToUserX(last_x);
		// Maus-y-Koordinate
		double umy = canvas.screenToUserY(last_y);
		// Decides in mouseDragged between shifting the object by the pointer delta and dragging it
		// through the drag list. It is true for objects matching mask 16777216, for mask-268435456
		// objects whose dist at the press point is negative, and for areas that allow free moves.
		isMoveObjMode = (mousedObj != null && (mousedObj.isCompatibleTo(16777216)
				         || (mousedObj.isCompatibleTo(268435456) && mousedObj.dist(umx, umy) < 0)
				         || (mousedObj instanceof GArea && ((GArea)mousedObj).canMoveFree())));

		// A pending locus or envelope (state 1) starts recording on the first press over an
		// object. A point generator gets a GTrace and a line generator a GEnvelope; the pressed
		// object is the one dragged. Without either generator the mode is reset.
		if(newLocLine == 1 && mousedObj != null) {
			if (generatorPt != null) recordingTr = new GTrace(drawing, generatorPt, mousedObj);
			else if (generatorLn != null) recordingTr = new GEnvelope(drawing, generatorLn, mousedObj);
			if (recordingTr != null) {
				drawing.insertGO(recordingTr);
				drawing.fillDragList(mousedObj);
				newLocLine = 2;			
			} else resetModus(); 
		} else {
			// If there is no selected object ...
			if (mousedObj == null) {
				// Possible objtypes in position of mouseclick
				int expType = getExpectedType();
				// Distance up to which we will select object for mouse pointer
				double minDist = canvas.screenToUserW(5);
				// Return first object found in DrawList in range from pointer
				mousedObj = drawing.getMousedObj(expType, umx, umy, minDist);
			}
			// If GNumber is clicked then respond (simple handling of a slider)
			if (mousedObj != null && mousedObj.getClass() == GNumber.class	&& mousedObj.getShape() == 2) {
				// getLastDist is compared, within 1e-12, against two values: about −1e-10
				// increments the number and about −2e-10 decrements it. All children of the number
				// are then updated at the press position.
				GNumber numObj = (GNumber) mousedObj;
				if (Math.abs(numObj.getLastDist() + 1e-10) < 1e-12) {
					numObj.incrementVal();
				} else if (Math.abs(numObj.getLastDist() + 2e-10) < 1e-12) {
					numObj.decrementVal();
				}
				drawing.updateAllChildrenOf(numObj, umx, umy);
				canvas.repaint();
			}
			
		}
	}

	/** Diese Methode oeffnet ggf. das Popup-Menue und beendet eine Ortslinienaufzeichnung */
	@Override
	public void mouseReleased(MouseEvent me) {
		// dadurch wird das Popup-Menue geoffnet
		checkPopup(me);

		// Finishes a recording: the trace stops, both generators are dropped, newLocLine returns
		// to 0, and the window goes back to drag mode.
		if (newLocLine == 2) {
			recordingTr.stopRecording(canvas);
			recordingTr = null;
			generatorPt = null;
			generatorLn = null;
			newLocLine = 0;
			canvas.repaint();
			mainWindow.reset2DragMode();
		}

		// Clearing mousedObj, the drag list and move mode ends every press-drag sequence, so the
		// next press starts from a fresh pick in mouseMoved.
		mousedObj = null;
		drawing.clearDragList();
		isMoveObjMode = false;
	}

	/**
	 * Moves the coordinate origin or drags the selected object with the pressed mouse
	 */
	@Override
	public final void mouseDragged(MouseEvent me) {
		// Delta in pixels since the previous event; last_x/y are updated at once so each event
		// uses only its own step. Example: from (100, 50) to (104, 47) gives (4, −3).
		int last_dx = me.getX() - last_x;
		int last_dy = me.getY() - last_y;
		last_x = me.getX();
		last_y = me.getY();

		// Shift with nothing picked, or grabbing the origin object, pans the coordinate system by
		// the pixel delta and refits the drawing. Other drags only act in drag mode.
		if ((mousedObj == null && (me.getModifiers() & MouseEvent.SHIFT_MASK) != 0)
			|| (mousedObj != null && mousedObj.getClass().equals(GOrigin.class))) {
			// verschiebung des Koordinatensystems
			canvas.moveScreenOri(last_dx, last_dy);
			// aktualisieren
			drawing.resize(canvas);
		} else if (getModus() == cmd_Drag
				   && mousedObj != null) {
			// Move mode shifts the object by the delta converted to user units. Otherwise the
			// object is dragged to the absolute pointer position through the drag list.
			if(isMoveObjMode) mousedObj.moveBy(canvas.screenToUserW(last_dx), canvas.screenToUserH(last_dy), canvas);
			else {
				drawing.fillDragList(mousedObj);
				drawing.updateDraggedObjs(mousedObj, canvas.screenToUserX(last_x), canvas.screenToUserY(last_y));
			}
		}
		canvas.repaint();
	}

	/** Diese Methode waehlt den Mauszeiger passend zum Objekt unter der Maus. */
	@Override
	public void mouseMoved(MouseEvent me) {
		// getExpectedType()  enthaelt die Maske, was sich im angeklickten Punkt  befinden koennte 
		int expType = getExpectedType();
		double mx = canvas.screenToUserX(me.getX());
		double my = canvas.screenToUserY(me.getY());
		double min_d = canvas.screenToUserW(5);
		// Picks on every move; the result is what a following press or click acts on.
		mousedObj = drawing.getMousedObj(expType, mx, my, min_d);

		if(mousedObj != null) {
			if(getModus() == cmd_Drag) {
				if(mousedObj.getClass().equals(GOrigin.class)) { 
				   canvas.setCursor(handCursor); 
				} else {
					// A slider number with a negative distance at the pointer gets the arrow,
					// matching the slider handling in mousePressed.
					if ((mousedObj.getClass() == GNumber.class)	&& (mousedObj.getShape() == 2) && (mousedObj.dist(mx, my) < 0)) {
						canvas.setCursor(pfeilCursor);
					} else canvas.setCursor(zangeCursor);
				}
			} else {
				canvas.setCursor(kreukreiCursor);
			}
		} else {
			if (getModus() == cmd_Drag)	{
				if ((me.getModifiers() & MouseEvent.SHIFT_MASK)!=0) {
					canvas.setCursor(handCursor);
				} else {
					// With nothing pickable, drag mode still looks for a movable object. Finding
					// one shows the hand cursor and keeps it in mousedObj for the next press.
					mousedObj = drawing.getMovableObj(mx, my);
					if (mousedObj != null) {
						canvas.setCursor(handCursor);
					} else {
						canvas.setCursor(pfeilCursor);	
					}					
				}
			} else {
				canvas.setCursor(kreuzCursor);
			}
		}
	}

	/**  
	 * Zoomt die Zeichnung mit dem Faktor 1.05 hoch der Radrotation
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent me) {
		// Example: a rotation of 2 gives 1.05² = 1.1025, and a rotation of −1 gives 1/1.05 ≈
		// 0.952.
		double zf = Math.pow(1.05,  me.getWheelRotation());
		canvas.zoom(zf);
	}

	/*
	 * Nun kommt die Behandlung der Keyboardfunktion
	 */
	public KeyListener myKeyListener = new KeyAdapter() {
		
		@Override
		public void keyPressed(KeyEvent e) {
			// G runs executeCmd with whatever inputs are queued. The animation keys act only while
			// the timer runs. Example: + turns a step of 0.01 into 0.015, − turns it back to 0.01,
			// and * flips its sign.
			switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:  // leeren Escape-Modus
				getMainWindow().reset2DragMode();
				break;
			case KeyEvent.VK_G:  // execute...
				try {
					executeCmd();
				} catch (BadParameterException e1) {
					e1.printStackTrace();
				}
				break;
			case KeyEvent.VK_MULTIPLY: // animation:  back...
				if (aniTimer!=null && aniTimer.isRunning()) aniStep = -aniStep;
				break;
			case KeyEvent.VK_ADD: // animation: faster...
				if(aniTimer!=null && aniTimer.isRunning()) aniStep *= 1.5;
				break;
			case KeyEvent.VK_SUBTRACT: // animation: slower...
				if (aniTimer != null && aniTimer.isRunning()) aniStep /= 1.5;
				break;
			}
		}
	};

	// -------------------------------------------------------------------------
	//                               Commands
	// -------------------------------------------------------------------------
	public static final int cmd_Drag = 0;
	public static final int cmd_Move = 1;

	public static final int cmd_New = 101;
	public static final int cmd_Load = 102;
	public static final int cmd_SaveAs = 104;

	public static final int cmd_ZoomReset = 111;
	public static final int cmd_ZoomIn = 115;
	public static final int cmd_ZoomOut = 116;

	public static final int cmd_PCreate = 121;
	// Erzeuge freien Punkt mit gegebenen Koordinaten	
	public static final int cmd_PointWDC = 42;
	// Erzeuge Punkt auf einer Geraden
	public static final int cmd_PonLine = 109;


	// -------------------------------------------------------------------------
	//                     Commands for construction
	// -------------------------------------------------------------------------

	public static final int cmd_SCreate = 122;
	public static final int cmd_GCreate = 123;
	// Konstruktion eines Vektors 
	public static final int cmd_Vector = 45;
	// Konstruktion eines Strahls
	public static final int cmd_Strahl = 43;
	public static final int cmd_KCreate = 124;
	public static final int cmd_NCreate = 131;
	// Schnittpunkt von Geraden
	public static final int cmd_Schnitt = 132;
	public static final int cmd_Mitte = 133;
	public static final int cmd_MSenkr = 135;
	public static final int cmd_WHalb = 136;
	// Parallele zu einer gegeben Geraden durch einen beliebigen Punkt
	public static final int cmd_Parall = 137;
	// Lot mit gegebenem Punkt auf gegeber Gerade
	public static final int cmd_Lot = 138;

	// -------------------------------------------------------------------------
	//                         Sonstige Commands
	// -------------------------------------------------------------------------

	public static final int cmd_HideObj = 112;
	public static final int cmd_ShowAll = 118;
	public static final int cmd_DelObj = 114;
	public static final int cmd_NameObj = 113;
	public static final int cmd_Comment = 90;
	public static final int cmd_BindP2L = 152;
	public static final int cmd_ReleaseP = 153;

	// -------------------------------------------------------------------------
	//                       Commands fuer Transformationen
	// -------------------------------------------------------------------------

	public static final int cmd_MirrorAxisObj = 47;
	public static final int cmd_MirrorCentreObj = 49;
	public static final int cmd_MoveObj = 51;
	public static final int cmd_RotateObj = 53;
	public static final int cmd_StretchObj = 55;
	public static final int cmd_MirrorCircleObj = 56;
	public static final int cmd_MapObj = 58;

	public static final int cmd_MakeLocLine = 158;

	public static final int cmd_MeasureAngle = 155;
	// Messen der Distanz von zwei selektierten Objekten
	public static final int cmd_MeasureDist = 156;

	public static final int cmd_MeasureSL = 89;

	public static final int cmd_MeasureArea = 159;

	public static final int cmd_NumberObj = 78;
	public static final int cmd_TermObj = 79;

	public static final int cmd_GRichtTerm = 139;

	public static final int cmd_MCreate = 129;

	// -------------------------------------------------------------------------
	//                         Kegelschnitte und Graphen
	// -------------------------------------------------------------------------

	public static final int cmd_Conic = 221;
	public static final int cmd_EllipseF = 222;
	public static final int cmd_ParabelF = 225;
	public static final int cmd_HyperbelF = 228;
	public static final int cmd_Graph = 230;

	// Commands zum Editieren fuer die rechte Maustaste
	public static final int cmd_ToggleVis = 112;
	public static final int cmd_EditColour = 61;
	public static final int cmd_EditLineStyle = 63;
	public static final int cmd_EditPointStyle = 62;
	public static final int cmd_EditPattern = 64;
	public static final int cmd_EditLocLineStyle = 69;

	public static final int cmd_EditLocLineCurve = 72;
	public static final int cmd_EditLocLineDyna = 70;
	public static final int cmd_EditLocLineAuto = 71;
	public static final int cmd_EditLocLineStnd = 75;
	public static final int cmd_EditTerm = 74;
	public static final int cmd_EditRange = 73;
	public static final int cmd_EditRadius = 65;
	public static final int cmd_EditAngle = 66;
	public static final int cmd_EditFunction = 76;
	public static final int cmd_EditCoords = 67;

	public static final int cmd_RunMakro = 145;
	public static final int cmd_CheckSol = 30;
	public static final int cmd_RunAnimaFD = 215;
	public static final int cmd_StopAnima = 216;
	public static final int cmd_MakeEnvelop = 235;

	// -------------------------------------------------------------------------
	//                         Neu laden, Auffrischen, Info
	// -------------------------------------------------------------------------

	public static final int cmd_ReloadDrawing = 512;
	public static final int cmd_RefreshDrawing = 513;
	public static final int cmd_About = 514;

	// -------------------------------------------------------------------------
	//                         Pop-Up-Menue-Commands fuer Punkt, Gerade, Bereich
	// -------------------------------------------------------------------------

	public static final int cmd_SetNewLineStyle = 1000;
	public static final int cmd_SetNewPointStyle = 1050;
	public static final int cmd_SetNewFillStyle = 1100;

	/**
	 * Set by the constructor and the two register methods. The event handlers use canvas and
	 * drawing without null checks.
	 */
	private DynaGeoJ mainWindow = null;
	private CoordsCanvas canvas = null;
	private GeoObjList drawing = null;

	/**
	 * Must be called before any mouse event arrives; it also builds the custom cursors that need
	 * the toolkit.
	 */
	public void registerCursorsAndCanvas(CoordsCanvas coca) {
		canvas = coca;
		initCursors();
	}
	
	public Cursor getPfeilCursor() {
		return pfeilCursor;
	}

	/**
	 * Registriert die Objektliste der Zeichnung
	 */
	public void registerObjList(GeoObjList objList) {
		drawing = objList;
	}

	// ---------------------   Cursor ----------------------------------------
	private Cursor pfeilCursor = null; // Pfeil
	private Cursor handCursor = null; // Handbewegung
	private Cursor kreuzCursor = null; // Fadenkreuz
	private Cursor kreukreiCursor = null; // Fadenkreuz im kreis
	private Cursor zangeCursor = null; // Zange

	private Cursor createMyCustomCursor( Point hotspot,String picfile , String cname) {
	   // Images come from graphics/cursors on the class path of CoordsCanvas. The hotspot is the
	   // pixel in the image that marks the pointer position.
	   final ImageIcon img = new ImageIcon( CoordsCanvas.class.getClassLoader().getResource("graphics/cursors/"+picfile) );
	   Image curpic = img.getImage();
	   Toolkit tk = Toolkit.getDefaultToolkit(); 
	   return tk.createCustomCursor(curpic,hotspot,cname);
	}
	
	private void initCursors() {
		handCursor=createMyCustomCursor(new Point(10,2),"hand.png","handCursor");
		zangeCursor=createMyCustomCursor(new Point(2,15),"zange.png","zangeCursor");
		kreuzCursor=createMyCustomCursor(new Point(15,15),"kreuz.png","kreuzCursor");
		kreukreiCursor=createMyCustomCursor(new Point(15,15),"kreukrei.png","kreukreiCursor");
		pfeilCursor=createMyCustomCursor(new Point(2,0),"pfeil.png","pfeilCursor");	
	}
	
	// --------------------------------------------------------------------------
	//                      Commands fuer die Daten-IO
	//								Files
	// --------------------------------------------------------------------------

	private boolean isMoveObjMode = false;
	private boolean fHasButtons = true;

	// zuletzt fuer das Kontextmenue gewaehltes Objekt
	private GeoObj popupObj = null;

	/**
	 * Screen position of the last context menu, used to place the style submenus.
	 */
	private int lastPopupX = 0;
	private int lastPopupY = 0;

	// Diese Methode ruft einen File chooser auf
	private void saveDrawingAs() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileFilter(new GeoFileFilter());
		// modal
		int returnVal = chooser.showSaveDialog(mainWindow); 
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// schreiben in eine Datei
			try {
				
				DynaGeoFileIO f = getMainWindow().getFileIO();
				// Window data is refreshed from the canvas first, so the saved file holds the
				// current view.
				f.updateWindowData(canvas); // Koordinatenfenster aktualisiert
				OutputStream fout = new FileOutputStream(chooser.getSelectedFile().getPath());
				OutputStream bout = new BufferedOutputStream(fout);
				// The DOM is built from the whole object list and written through a buffered
				// stream; any exception is shown in a dialog.
				f.createDomDocFromObjects(drawing);
				// Daten in File schreiben 
				f.writeDOMDataToFileStream(bout);
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(mainWindow, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		}
	}

	// --------------------------------------------------------------------------
	//                      Pop-Up-Menue
	// --------------------------------------------------------------------------

	private PopupMenu popupMenu = null;

	private void checkPopup(MouseEvent me) {
		// Acts only on popup triggers. It is called on both press and release because AWT
		// platforms differ in which event is the trigger.
		if (me.isPopupTrigger()) {
			// Kam von der rechten Maustaste fuer PopupMenu-Erzeugung
			mousedObj = drawing.getContextObj(canvas.screenToUserX(me.getX()),
											  canvas.screenToUserY(me.getY()),
											  canvas.screenToUserW(5));
            // Any open command is dropped before the menu opens. The menu is filled by the picked
            // object or, over empty space, by the drawing.
            getMainWindow().reset2DragMode(); 
			popupMenu.reset();
			if (mousedObj != null) {
				setActPopupObj(mousedObj, me.getX(), me.getY());
				mousedObj.addToContextMenu(popupMenu);
			} else {
				setActPopupObj(null, me.getX(), me.getY());
				drawing.addToContextMenu(popupMenu);
			}
			popupMenu.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	// Diese Methode entscheidet, welches Kommando aufgerufen wird und wie es das Objekt aufruft
	private void handlePopupCmd(int cmd) {
		// nur in geringer Anzahl von Faellen muss Kommandomodus nicht rueckgestellt werden
		boolean shouldReset = true;
		
		switch (cmd) {

		case cmd_EditColour:
			new ColorSettingsDialog(popupObj);
			break;
			
		case cmd_EditPointStyle:
			// The style submenus keep popupObj and the mode, so the chosen entry, handled in the
			// default branch, still applies to that object.
			PointsMenu pm  = new PointsMenu(this);
			pm.show(getMainWindow().getComponent(0), lastPopupX, lastPopupY);
			// Kommandomodus muss nicht rueckgestellt sein!
			shouldReset = false;
			break;

		case cmd_EditLineStyle:
			LinesMenu lm  = new LinesMenu(this);
			lm.show(getMainWindow().getComponent(0), lastPopupX, lastPopupY);
			// Kommandomodus muss nicht rueckgestellt sein!
			shouldReset = false;
			break;

    	case cmd_EditPattern:
	    	FillMenu fm  = new FillMenu(this);
	    	fm.show(getMainWindow().getComponent(0), lastPopupX, lastPopupY);
	    	// Kommandomodus muss nicht rueckgestellt sein!
	    	shouldReset = false;
    		break;
    		
		case cmd_EditRadius:
			new EditTermDialog(getMainWindow().getContentPane(), cmd_EditRadius,
					Messages.getString("Controller.title_editradius"), popupObj, drawing);
			break;

		case cmd_EditCoords:
			new EditTermDialog(getMainWindow().getContentPane(), cmd_EditCoords,
					Messages.getString("Controller.title_editcoords"), popupObj, drawing);
			break;

		case cmd_EditRange:
			new EditNumberDialog(getMainWindow().getContentPane(),
					Messages.getString("Controller.title_editnumber"), popupObj);
			break;

		case cmd_EditFunction:
			new EditTermDialog(getMainWindow().getContentPane(), cmd_EditFunction,
					Messages.getString("Controller.title_editfunction"), popupObj, drawing);
			break;

		case cmd_EditTerm:
			new EditTermDialog(getMainWindow().getContentPane(), cmd_EditTerm,
					Messages.getString("Controller.title_editterm"), popupObj, drawing);
			break;

		case cmd_DelObj:
			// Switches to delete mode with one empty item instead of deleting now. The next canvas
			// click that registers an object completes it through executeCmd.
			fModus = cmd_DelObj;
			// cmd_DelObj wechselt in execute() und entfernt das Objekt von drawing-Liste.
			inpList.add(new InpItem(-1));
			shouldReset = false;  // kein reset noetig
			break;

		case cmd_ToggleVis:
			popupObj.setVisible(false);
			break;

		case cmd_NameObj:
			// Areas and name labels pass on to their first parent until another kind of object is
			// reached, so the name dialog edits the owning object.
			while (popupObj.getClass().equals(GArea.class) 
				  || popupObj.getClass().equals(GObjectName.class)) popupObj = popupObj.getParent(0);
			new EditNameDialog(mainWindow, popupObj);
			break;

		case cmd_ShowAll:
			// With static visibility groups, the visibility dialog opens and the drawing is
			// redrawn. Otherwise the user is asked whether to show every object.
			if (drawing.getVisGroups().getStaticCount() > 0)	{ 
				new EditVisibilityDialog(mainWindow, drawing);
				refreshDrawing(); 
			} else {
				String s = Messages.getString("Controller.mess_10") + Messages.getString("Controller.mess_11");
				int n = JOptionPane.showConfirmDialog(null, s, s, JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION) // making all objects visible
					drawing.makeAllObjsVisible();
			}
			break;

		case cmd_BindP2L:
			fModus = cmd_BindP2L;
			// Item 0 is filled in advance with the popup point, so only the line remains to be
			// clicked.
			inpList.add(new InpItem(2, popupObj));
			inpList.add(new InpItem(16));
			shouldReset = false;
			break;

		case cmd_ReleaseP:
			GPoint po = (GPoint)popupObj; 
			po.unbindFromLine();
			break;

		case cmd_SaveAs:
			saveDrawingAs();
			break;
			
		case cmd_Comment:
			new EditTextBoxDialog(getMainWindow().getContentPane(), (GTextBox)popupObj);
			break;

		case cmd_ZoomIn:
			// Two zoom-ins give a factor of √2 · √2 = 2.
			mainWindow.getCanvas().zoom(MyMath.sqrt2);
			break;
			
		case cmd_ZoomOut:
			mainWindow.getCanvas().zoom(1.0/MyMath.sqrt2);
			break;
			
		case cmd_ReloadDrawing:
			reloadDrawing();
			break;
			
		case cmd_RefreshDrawing:
			refreshDrawing();
			break;
			
		case cmd_About:
			AboutDialog.showAboutDlg(mainWindow);
			break;

		default:
			// Example: 1012 sets line style 12, 1085 point style 35, and 1103 fill style 3.
			// popupObj is cast to the type each range belongs to.
			if (cmd >= cmd_SetNewLineStyle + 10
					&& cmd <= cmd_SetNewLineStyle + 15) {
				int new_ls = cmd - cmd_SetNewLineStyle;
				((GLineObj) popupObj).setLineStyle(new_ls);
			} else if (cmd >= cmd_SetNewPointStyle + 30
					&& cmd <= cmd_SetNewPointStyle + 39) {
				int new_ps = cmd - cmd_SetNewPointStyle;
				((GPoint) popupObj).setPointStyle(new_ps);
			} else if (cmd >= cmd_SetNewFillStyle
					&& cmd <= cmd_SetNewFillStyle + 8) {
				int new_fs = cmd - cmd_SetNewFillStyle;
				((GArea) popupObj).setFillStyle(new_fs);
			} else {
				JOptionPane.showMessageDialog(mainWindow,
						Messages.getString("Controller.mess_01") + Integer.toString(cmd)
								+ Messages.getString("Controller.mess_02"),
						Messages.getString("Controller.mess_03"), JOptionPane.ERROR_MESSAGE);
			}
			break;

		}
		// drawList view updated
		if (shouldReset) {
			// Before the reset, dependants of the edited object are recalculated through the drag
			// list with no dragged object.
			if (popupObj != null) {
				drawing.fillDragList(popupObj);
				drawing.updateDraggedObjs(null, 0.0, 0.0);
			}
			resetModus();
		}

	}

	// --------------------------------------------------------------------------
	//     Starting Run Animation (Loc-Line) and Other Animations
	// --------------------------------------------------------------------------
	private Timer aniTimer = null;
	/**
	 * Milliseconds between timer ticks after the first.
	 */
	private int aniDelay = 100;
	
	/**
	 * Change of the locus position per tick; the keys scale or negate it while the timer runs.
	 */
	private double aniStep = 0.01;

	// ein Animationsschritt, vom Timer ausgeloest
	private void handleAnimationCmd(int cmd) {
		// Advances the source by aniStep. When setLinePosition refuses the new position, the
		// animation ends and the window returns to drag mode.
		double old_pos = ((LocLineController) drawing.getAniSource()).getLinePosition();
		double new_pos = old_pos + aniStep;
		if (((LocLineController) drawing.getAniSource()).setLinePosition(new_pos)) {
			drawing.fillDragList(drawing.getAniSource());
			drawing.updateDraggedObjs(null, 0.0, 0.0);
			getMainWindow().repaint();
		} else {
			// animation is over
			getMainWindow().reset2DragMode();
		}
	}

	// ---------------------------------------------------------------------------
	// Variablen und Methoden fuer Erzeugung von (GeoObj) bedingten durch Umwandlungen
	// ----------------------------------------------------------------------------

	// zuletzt verwendete Abbildung
	GMapping fLastMapping = null;

	/* Diese Methode sucht eine vorhandene Abbildung mit den gegebenen Parametern
	   oder erzeugt eine neue */
	private GMapping getMappingWith(int map_Type, GeoObj defObj1, GeoObj defObj2)	{
		// For type 3 the vector is replaced by its ancestor vector, so vectors with the same
		// ancestor find the same mapping.
		if (map_Type == 3) defObj1 = ((GVector) defObj1).getAncestorVector();
		// An existing transformation with the same type and defining objects is reused. Only when
		// none exists is one inserted: a GInversion for type 20, a GSimiliarity otherwise.
		GMapping res = drawing.getTransformationWith(map_Type, defObj1, defObj2);
		if (res == null) {
			if (map_Type == 20) res = (GMapping) drawing
					.insertGO(new GInversion(drawing, defObj1));
			else res = (GMapping) drawing.insertGO(new GSimiliarity(drawing,map_Type, defObj1, defObj2));
		}
		return res;
	}

	private void showTrace(GPoint p1, GPoint p2) {
		GLineObj s = null;
		// Connects a point with its image according to the mapping type: a segment for 1, 2, 7 and
		// 20, a vector for 3, and an arc about the mapping's first parent for 4. Any other type
		// draws nothing.
		switch (fLastMapping.getMapType()) {
		case 1:
		case 2:
		case 7:
		case 20:
			s = (GLineObj) drawing.insertGO(new GSegment(drawing, p1, p2, false));
			break;
		case 3:
			s = (GLineObj) drawing.insertGO(new GVector(drawing, p1, p2, false));
			break;
		case 4:
			s = (GLineObj) drawing.insertGO(new GArc(drawing, p1, fLastMapping.getParent(0), p2,
				false, false));
			break;
		}
		if (s != null) {
			// All traces use line style 14 and are made visible.
			s.setLineStyle(14);
			s.setVisible(true);
		}
	}

	private GPoint createMappedPoint(GPoint sourcePt, boolean withTraces) {
		GMappedPoint mappedPt = new GMappedPoint(drawing, sourcePt, fLastMapping, true);
		// The object returned by insertGO is the one kept, traced and returned.
		mappedPt = (GMappedPoint) drawing.insertGO(mappedPt);
		if (withTraces)	showTrace(sourcePt, mappedPt);
		mappedPt.setVisible(true);
		return mappedPt;
	}

	private void createMappedStraightLine(GLine sourceLine,	boolean withTraces)	{
		// Except for the circle mirror, a line is rebuilt from the images of two defining points.
		if (fLastMapping.getMapType() != 20) {
			GPoint p1 = ((GPoint) sourceLine.getParent(0));
			GPoint p2 = null;
			GeoObj p2v = sourceLine.getParent(1);

			// der zweite Punkt der Geraden im Winkel gibt nur die Bezugsrichtung an
			if (p2v instanceof GPoint && !(sourceLine instanceof GLineWDD)) p2 = (GPoint) p2v;
			else {
				GMapping a = (GMapping) drawing.insertGO(new GSimiliarity(drawing, 3,	sourceLine, null));
				p2 = (GPoint) drawing.insertGO(new GMappedPoint(drawing, p1, a, false));
			}

			// The images keep the visibility of their source points.
			GPoint bp1 = (GPoint) drawing.insertGO(new GMappedPoint(drawing, p1, fLastMapping, p1.isVisible()));
			GPoint bp2 = (GPoint) drawing.insertGO(new GMappedPoint(drawing, p2, fLastMapping, p2.isVisible()));

			GLine bl;
			// The image keeps the source's line class: vector, segment, perpendicular bisector,
			// bisector (whose third point is also mapped) or plain line.
			if (sourceLine instanceof GSegment) {
				if (sourceLine instanceof GVector) bl = new GVector(drawing, bp1, bp2, true);
				else bl = new GSegment(drawing, bp1, bp2, true);
			} else {
				if (sourceLine instanceof GPerpBisector) bl = new GPerpBisector(drawing, bp1, bp2,	true);
				else if (sourceLine instanceof GBisector) bl = new GBisector(drawing, bp1, bp2, drawing.insertGO(
						new GMappedPoint(drawing, sourceLine.getParent(2), fLastMapping, sourceLine.getParent(2).isVisible())), true);
				else bl = new GLine(drawing, bp1, bp2, true);
			}
			bl = (GLine) drawing.insertGO(bl);
			bl.setVisible(true);
			if (withTraces)
			{
				// Traces are drawn only between a visible point and a visible image.
				if (p1.isVisible() && bp1.isVisible())
					showTrace(p1, bp1);
				if (p2.isVisible() && bp2.isVisible())
					showTrace(p2, bp2);
			}
		} else {  // Kreisspiegelung: das Bild einer Geraden ist ein Kreis
			GMappedCircle mc = new GMappedCircle(drawing, sourceLine, fLastMapping, true);
			mc = (GMappedCircle) drawing.insertGO(mc);
			mc.setVisible(true);
		}
	}

	private void createMappedCircle(GCircle sourceCircle,	boolean withTraces) {
		GeoObj mc;
		// Types up to 8 rebuild from mapped defining points. A plain circle maps both parents
		// before its GMappedCircle. An arc maps its three parents and passes them as p2, p1, p3,
		// reversed when exactly one of the arc and the mapping reverses.
		if (fLastMapping.getMapType() <= 8)	{
			if (sourceCircle.getClass() == GCircle.class)	{
				createMappedPoint((GPoint) sourceCircle.getParent(0), withTraces);
				createMappedPoint((GPoint) sourceCircle.getParent(1), withTraces);
				mc = new GMappedCircle(drawing, sourceCircle, fLastMapping, true);
				mc = drawing.insertGO(mc);
			} else if (sourceCircle.getClass() == GArc.class)	{
				GPoint p1 = createMappedPoint((GPoint) sourceCircle.getParent(0), withTraces);
				GPoint p2 = createMappedPoint((GPoint) sourceCircle.getParent(1), withTraces);
				GPoint p3 = createMappedPoint((GPoint) sourceCircle.getParent(2), withTraces);
				boolean revers = ((GArc) sourceCircle).getReversed() ^ fLastMapping.isReversing();
				mc = drawing.insertGO(new GArc(drawing, p2, p1, p3, revers, true));
			} else {
				mc = new GMappedCircle(drawing, sourceCircle, fLastMapping, true);
				mc = drawing.insertGO(mc);
			} // endelse
		} else if (fLastMapping.getMapType() == 20) {
			mc = drawing.insertGO(new GMappedCircle(drawing, sourceCircle,fLastMapping, true));
		} else {
			mc = drawing.insertGO(new GMappedCircle(drawing, sourceCircle,fLastMapping, true));
		}
		mc.setVisible(true);
	}

	private void createMappedPolygon(GPolygon sourcePolygon, boolean withTraces) {
		// Only mapping types below 20 are handled; other types get an error dialog.
		if (fLastMapping.getMapType() < 20) {
			if (sourcePolygon.getClass() == GPolygon.class) {
				int cnt = sourcePolygon.getParentCount();
				InpItemList mpList = new InpItemList();
				for (int i = 0; i < cnt; i++) {
					GPoint mp = createMappedPoint((GPoint) sourcePolygon.getParent(i),	withTraces);
					mpList.add(new InpItem(0, mp));
				}
				// Verschliessen
				mpList.add(mpList.get(0));
				for (int i = 1; i <= cnt; i++)
					drawing.insertGO(new GSegment(drawing, mpList.get(i - 1).go, mpList.get(i).go, true));

				GPolygon newpoly = (GPolygon) drawing.insertGO(new GPolygon(drawing, mpList));
				if (sourcePolygon.isFilled()) // Erzeuge eine Flaeche
					drawing.insertGO(new GArea(drawing, newpoly, true));
			} else {
				int cnt = ((GRegPoly) sourcePolygon).getVCount();
				// A regular polygon is mapped as a whole; its vertices and edges are then rebuilt
				// from the image.
				GMappedRegPoly newpoly = new GMappedRegPoly(drawing, (GRegPoly) sourcePolygon,fLastMapping);
						drawing.insertGO(newpoly);
				if (sourcePolygon.isFilled()) // Erzeuge eine Flaeche
					drawing.insertGO(new GArea(drawing, newpoly, true));

				// One GVertex is made for each index from 0 to cnt − 1.
				for (int i = 0; i < cnt; i++) {
					GVertex vp = new GVertex(drawing, newpoly, i, true);
					drawing.insertGO(vp);
				}
				GSegment ns;
				// i % cnt wraps the last edge. Example: cnt 4 joins children 0–1, 1–2, 2–3 and
				// 3–0.
				for (int i = 1; i <= cnt; i++)
					drawing.insertGO(new GSegment(drawing, newpoly.getChild(i - 1), newpoly
							.getChild(i % cnt), true));

				// Trace segments in style 14 join source child i to image child i.
				if (withTraces) {
					for (int i = 0; i < cnt; i++) {
						ns = new GSegment(drawing, sourcePolygon.getChild(i),newpoly.getChild(i), true);
						ns.setLineStyle(14);
						drawing.insertGO(ns);
					}
				}
			} // endelse
		} else
			JOptionPane.showMessageDialog(mainWindow,
				Messages.getString("Controller.mess_04") + sourcePolygon.getName()
						+ Messages.getString("Controller.mess_05")
						+ Messages.getString("Controller.mess_06"), Messages
						.getString("Controller.mess_07"), JOptionPane.ERROR_MESSAGE);
	}

	private void createMappedArea(GArea source, boolean withTraces) {
		// Only areas bounded by a single edge are mapped, through their polygon or circle; other
		// areas get an error dialog. An edge of any other kind produces nothing.
		if (source.getParentCount() == 1) {
			GLineObj edge = (GLineObj) source.getParent(0);
			if (edge instanceof GPolygon) createMappedPolygon((GPolygon) edge, withTraces);
			else if (edge instanceof GCircle) createMappedCircle((GCircle) edge, withTraces);
		} else
			JOptionPane.showMessageDialog(mainWindow,
				Messages.getString("Controller.mess_04") + source.getName()
					+ Messages.getString("Controller.mess_09"),
				Messages.getString("Controller.mess_07"), JOptionPane.ERROR_MESSAGE);
	}

	// Kurven werden nicht abgebildet
	private void createMappedCurve(GCurve sourceCurve, boolean withTraces) {
	}

	private void makeMappedObj(int map_Type, GeoObj oriObj,	GeoObj mapDefObj1, GeoObj mapDefObj2, boolean withTraces)	{
		// bei map_Type 0 wird die zuletzt verwendete Abbildung benutzt
		if ((map_Type >= 1 && map_Type <= 8) || map_Type == 20) {
			fLastMapping = getMappingWith(map_Type, mapDefObj1, mapDefObj2);
		}

		// Nothing happens while fLastMapping is null. The masks are tested in this order, and the
		// first match picks the builder and casts the object to its class; curves are accepted but
		// produce nothing.
		if (fLastMapping != null) {
			if (oriObj.isCompatibleTo(2))
				createMappedPoint((GPoint) oriObj, withTraces);
			else if (oriObj.isCompatibleTo(32))
				createMappedStraightLine((GLine) oriObj, withTraces);
			else if (oriObj.isCompatibleTo(4096))
				createMappedCircle((GCircle) oriObj, withTraces);
			else if (oriObj.isCompatibleTo(131072))
				createMappedPolygon((GPolygon) oriObj, withTraces);
			else if (oriObj.isCompatibleTo(1048576))
				createMappedArea((GArea) oriObj, withTraces);
			else if (oriObj.isCompatibleTo(40960))
				createMappedCurve((GCurve) oriObj, withTraces);
			else
				JOptionPane.showMessageDialog(mainWindow,
					Messages.getString("Controller.mess_04") + oriObj.getName()
							+ Messages.getString("Controller.mess_09"),
					Messages.getString("Controller.mess_07"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
