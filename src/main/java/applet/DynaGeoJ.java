package applet;

import canvas.CoordsCanvas;

import geoobj.GOrigin;
import geoobj.GeoObjList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import xml.DynaGeoFileIO;
import xml.WindowData;

/**
 * Das Programm: Zeichenflaeche und rechts daneben eine 48 Pixel breite Spalte
 * mit den Kommandoknoepfen der Zeichnung. Frueher lief es als Applet im Browser;
 * heute beherbergt main() es in einem JFrame.
 * Parameter: file (Zeichnung), language_id (de, en), width, height.
 */
@SuppressWarnings({"deprecation", "removal"})
public class DynaGeoJ extends JApplet {

	private static final long serialVersionUID = 1L;

	/** Koordinatenfenster der Zeichnung */
	public WindowData windowdata = null;

	/** alle Kommandos, die Controller.setModus kennt: die Knoepfe einer neuen Zeichnung */
	static final int[] allCommands = {
		Controller.cmd_PCreate, Controller.cmd_PonLine, Controller.cmd_SCreate, Controller.cmd_GCreate,
		Controller.cmd_Strahl, Controller.cmd_Vector, Controller.cmd_KCreate, Controller.cmd_MCreate,
		Controller.cmd_NCreate, Controller.cmd_Schnitt, Controller.cmd_Mitte, Controller.cmd_MSenkr,
		Controller.cmd_WHalb, Controller.cmd_Parall, Controller.cmd_Lot, Controller.cmd_GRichtTerm,
		Controller.cmd_MirrorAxisObj, Controller.cmd_MirrorCentreObj, Controller.cmd_MoveObj,
		Controller.cmd_RotateObj, Controller.cmd_StretchObj, Controller.cmd_MirrorCircleObj, Controller.cmd_MapObj,
		Controller.cmd_Conic, Controller.cmd_EllipseF, Controller.cmd_ParabelF, Controller.cmd_HyperbelF,
		Controller.cmd_Graph, Controller.cmd_MakeLocLine, Controller.cmd_MakeEnvelop,
		Controller.cmd_BindP2L, Controller.cmd_ReleaseP, Controller.cmd_MeasureAngle, Controller.cmd_MeasureDist,
		Controller.cmd_MeasureArea, Controller.cmd_NumberObj, Controller.cmd_TermObj, Controller.cmd_Comment,
		Controller.cmd_RunAnimaFD, Controller.cmd_DelObj, Controller.cmd_SaveAs
	};

	private Controller brains = null;
	private CoordsCanvas canvas = null;
	private DynaGeoFileIO fileIO = null;
	private JPanel buttonPanel = new JPanel(new GridLayout(0, 2));
	private JPanel buttonColumn = new JPanel(new BorderLayout());
	private ButtonGroup buttonGroup = new ButtonGroup();
	/** Parameter aus der Kommandozeile; null im Browser */
	private Map<String, String> params = null;

	@Override
	public void init() {
		brains = new Controller(this, Controller.cmd_Drag);
		Options.init(this);
		canvas = new CoordsCanvas(brains);
		canvas.setFocusable(true);
		brains.registerCursorsAndCanvas(canvas);
		addComponentListener(brains);
		buttonColumn.add(buttonPanel, BorderLayout.NORTH);
		buttonColumn.setPreferredSize(new Dimension(48, 0));
		getContentPane().add(canvas, BorderLayout.CENTER);
		getContentPane().add(buttonColumn, BorderLayout.EAST);
		readGeoFile();
		reloadButtons();
	}

	public Controller getBrains() {
		return brains;
	}

	public CoordsCanvas getCanvas() {
		return canvas;
	}

	public DynaGeoFileIO getFileIO() {
		return fileIO;
	}

	@Override
	public String getParameter(String name) {
		if (params != null) return params.get(name);
		return super.getParameter(name);
	}

	/**
	 * liest die Zeichnung aus der Datei des Parameters file; ohne ihn (oder wenn
	 * sie nicht lesbar ist) entsteht eine neue Zeichnung mit Koordinatensystem und allen Kommandos
	 */
	public void readGeoFile() {
		GeoObjList list = new GeoObjList();
		DynaGeoFileIO io = new DynaGeoFileIO();
		String fn = getParameter("file");
		if (fn != null) {
			try (InputStream in = new FileInputStream(fn)) {
				io.readGeoFile(in, list);
			} catch (Exception e) {
				System.err.println("Cannot read " + fn + ": " + e.getMessage());
				list = new GeoObjList();
				io = new DynaGeoFileIO();
				fn = null;
			}
		}
		if (fn == null) {
			list.insertGO(new GOrigin(list));
			io.setCommands(allCommands);
		}
		boolean hasCommands = io.getCommands().length > 0;
		brains.setHasButtons(hasCommands);
		// Groesse der Zeichenflaeche mit oder ohne Knopfspalte
		Options.init(this);
		if (canvas.getWidth() > 0) {
			Options.ori_drawWin_width = canvas.getWidth();
			Options.ori_drawWin_height = canvas.getHeight();
		}
		fileIO = io;
		brains.registerObjList(list);
		canvas.setObjectList(list);
		io.afterLoading(list, canvas);
		windowdata = io.getWindowData();
		brains.afterLoading(Integer.parseInt(getParameter("width")), Integer.parseInt(getParameter("height")), hasCommands);
		// beim Neuladen bestimmt das Fenster wieder die Groesse des Applets
		if (isShowing()) {
			invalidate();
			getParent().validate();
		}
		canvas.repaint();
	}

	/** baut die Kommandoknoepfe der Zeichnung neu auf */
	public void reloadButtons() {
		buttonPanel.removeAll();
		buttonGroup = new ButtonGroup();
		for (int cmd : fileIO.getCommands()) {
			URL url = DynaGeoJ.class.getClassLoader().getResource("graphics/buttons/" + cmd + ".png");
			JToggleButton b = url != null ? new JToggleButton(new ImageIcon(url)) : new JToggleButton();
			b.setToolTipText(Messages.getString("DynaGeoJ.cmd_" + cmd));
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setPreferredSize(new Dimension(24, 24));
			b.setFocusable(false);
			b.addActionListener(e -> brains.setModus(cmd));
			buttonGroup.add(b);
			buttonPanel.add(b);
		}
		buttonColumn.setVisible(brains.hasButtons());
		validate();
		repaint();
	}

	/** beendet das laufende Kommando und gibt die Knoepfe frei */
	public void reset2DragMode() {
		brains.resetModus();
		buttonGroup.clearSelection();
		canvas.setCursor(brains.getPfeilCursor());
		canvas.repaint();
	}

	/**
	 * Start des Programms an Stelle des Browsers: Argumente name=wert werden die
	 * Parameter des Applets (Vorgaben width=800, height=600).
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("width", "800");
		p.put("height", "600");
		for (String a : args) {
			int i = a.indexOf('=');
			if (i > 0) p.put(a.substring(0, i), a.substring(i + 1));
		}
		SwingUtilities.invokeAndWait(() -> {
			DynaGeoJ applet = new DynaGeoJ();
			applet.params = p;
			applet.setPreferredSize(new Dimension(Integer.parseInt(p.get("width")), Integer.parseInt(p.get("height"))));
			JFrame frame = new JFrame("DynaGeoJ");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(applet);
			applet.init();
			frame.pack();
			frame.setVisible(true);
			applet.start();
			applet.canvas.requestFocusInWindow();
		});
	}
}
