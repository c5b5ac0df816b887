package applet;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import canvas.CoordsCanvas;

import geoobj.GeoObj;
import geoobj.GeoObjList;
import geoobj.RelationListIterator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Startet das Programm ueber DynaGeoJ.main und bedient es wie ein Benutzer: Kommandos, Mausklicks in
 * Benutzerkoordinaten, Kontextmenues und modale Dialoge. */
public class ProgramDriver {

	public final DynaGeoJ app;
	public final JFrame frame;

	private ProgramDriver(DynaGeoJ a, JFrame f) {
		app = a;
		frame = f;
	}

	/** startet das Programm mit den Argumenten name=wert */
	public static ProgramDriver start(String... args) throws Exception {
		// The frames that exist before main are remembered, so a frame left from an earlier start
		// is not taken. The new frame must already be showing when main returns.
		List<Frame> before = List.of(Frame.getFrames());
		DynaGeoJ.main(args);
		for (Frame f : Frame.getFrames())
			if (!before.contains(f) && f instanceof JFrame && f.isShowing())
				return new ProgramDriver((DynaGeoJ) ((JFrame) f).getContentPane().getComponent(0), (JFrame) f);
		throw new IllegalStateException("no window");
	}

	public void close() throws Exception {
		edt(() -> frame.dispose());
		// Dialogs still open are disposed too, so that dialog() in a later test finds none of
		// them.
		for (Window w : Window.getWindows()) if (w instanceof JDialog) w.dispose();
	}

	public static void edt(Runnable r) throws Exception {
		// invokeAndWait must not be called on the event thread itself, so there the task runs
		// directly.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeAndWait(r);
	}

	public static <T> T get(Callable<T> c) throws Exception {
		AtomicReference<T> res = new AtomicReference<>();
		edt(() -> {
			try {
				res.set(c.call());
			} catch (Exception e) {
				// Checked exceptions are wrapped because Runnable cannot throw them. invokeAndWait
				// passes the wrapper on inside an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		return res.get();
	}

	public Controller brains() { return app.getBrains(); }

	public CoordsCanvas canvas() { return app.getCanvas(); }

	public GeoObjList drawing() { return canvas().getObjectList(); }

	/** setzt ein Kommando, wie es sein Knopf tut */
	public void cmd(int c) throws Exception {
		edt(() -> brains().setModus(c));
	}

	private void mouse(int type, double ux, double uy, int button, int mods, boolean popup) {
		CoordsCanvas c = canvas();
		screen(type, c.userToScreenX(ux), c.userToScreenY(uy), button, mods, popup);
	}

	private void screen(int type, int sx, int sy, int button, int mods, boolean popup) {
		CoordsCanvas c = canvas();
		// Every event has click count 1 and the current time.
		c.dispatchEvent(new MouseEvent(c, type, System.currentTimeMillis(), mods, sx, sy, 1, popup, button));
	}

	/** Linksklick an (ux|uy) in Benutzerkoordinaten */
	public void click(double ux, double uy) throws Exception {
		edt(() -> {
			mouse(MouseEvent.MOUSE_MOVED, ux, uy, MouseEvent.NOBUTTON, 0, false);
			mouse(MouseEvent.MOUSE_PRESSED, ux, uy, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, false);
			mouse(MouseEvent.MOUSE_RELEASED, ux, uy, MouseEvent.BUTTON1, 0, false);
			mouse(MouseEvent.MOUSE_CLICKED, ux, uy, MouseEvent.BUTTON1, 0, false);
		});
	}

	/** zieht mit der Maus von (x1|y1) nach (x2|y2), mit Umschalt wenn shift; die Bildschirmpunkte
	 * stehen vor dem Ziehen fest, auch wenn sich dabei das Koordinatensystem verschiebt */
	public void drag(double x1, double y1, double x2, double y2, boolean shift) throws Exception {
		// Both the extended and the old shift mask are set, so a listener that reads either form
		// of the modifiers sees shift.
		int mods = InputEvent.BUTTON1_DOWN_MASK | (shift ? InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK : 0);
		edt(() -> {
			CoordsCanvas c = canvas();
			// Screen points are computed once, before any event is sent. Dragging the origin moves
			// the coordinate system, so converting later would give other pixels.
			int sx1 = c.userToScreenX(x1), sy1 = c.userToScreenY(y1), sx2 = c.userToScreenX(x2), sy2 = c.userToScreenY(y2);
			screen(MouseEvent.MOUSE_MOVED, sx1, sy1, MouseEvent.NOBUTTON, shift ? mods : 0, false);
			screen(MouseEvent.MOUSE_PRESSED, sx1, sy1, MouseEvent.BUTTON1, mods, false);
			// Four drag steps of a quarter each. Integer division puts the last step exactly on
			// the end point: 100 to 140 gives 110, 120, 130, 140.
			for (int i = 1; i <= 4; i++)
				screen(MouseEvent.MOUSE_DRAGGED, sx1 + (sx2 - sx1) * i / 4, sy1 + (sy2 - sy1) * i / 4, MouseEvent.NOBUTTON, mods, false);
			// The release carries no modifiers because the button is no longer down.
			screen(MouseEvent.MOUSE_RELEASED, sx2, sy2, MouseEvent.BUTTON1, 0, false);
		});
	}

	/** Rechtsklick an (ux|uy), wie ihn die Plattform liefert: unter Windows kommt der Ausloeser des
	 * Popup-Menues mit dem Loslassen, unter X11 schon mit dem Druecken */
	public void popup(double ux, double uy) throws Exception {
		boolean onRelease = System.getProperty("os.name").startsWith("Windows");
		edt(() -> {
			mouse(MouseEvent.MOUSE_MOVED, ux, uy, MouseEvent.NOBUTTON, 0, false);
			// Only one event is flagged as popup trigger: the release under Windows, the press
			// elsewhere.
			mouse(MouseEvent.MOUSE_PRESSED, ux, uy, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, !onRelease);
			mouse(MouseEvent.MOUSE_RELEASED, ux, uy, MouseEvent.BUTTON3, 0, onRelease);
		});
	}

	/** Rechtsklick an (ux|uy) und Wahl des Menuepunkts mit dem Kommando code */
	public void popup(double ux, double uy, int code) throws Exception {
		popup(ux, uy);
		choose(code);
	}

	/** waehlt im gerade gezeigten Popup-Menue den Punkt mit dem Kommando code */
	public static void choose(int code) throws Exception {
		JMenuItem mi = get(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			// With no popup shown the path is empty and the result is null, which the assertion
			// reports. path[0] must be the popup menu.
			return path.length > 0 ? findItem((JPopupMenu) path[0], Integer.toString(code)) : null;
		});
		assertNotNull(mi, "menu item " + code);
		// The click runs through later, not edt, because if it opens a modal dialog, invokeAndWait
		// would not return until that dialog closes. The menu is closed first, so the selection
		// path is empty afterwards.
		later(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			mi.doClick();
		});
	}

	/** zeichnet die Zeichenflaeche in ein Bild (wie beim Neuzeichnen des Fensters) */
	public BufferedImage paint() throws Exception {
		return get(() -> {
			CoordsCanvas c = canvas();
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			c.paint(g);
			g.dispose();
			return img;
		});
	}

	/** erster Menuepunkt in c mit diesem Kommando */
	public static JMenuItem findItem(Container c, String command) {
		// Only direct children are searched, so items inside submenus are not found.
		for (Component k : c.getComponents()) {
			if (k instanceof JMenuItem && command.equals(((JMenuItem) k).getActionCommand())) return (JMenuItem) k;
		}
		return null;
	}

	/** fuehrt r spaeter im EDT aus (fuer Aktionen, die einen modalen Dialog oeffnen) und wartet kurz */
	public static void later(Runnable r) throws Exception {
		SwingUtilities.invokeLater(r);
		Thread.sleep(100);
		// The empty task waits until the queue has reached this point. A modal dialog opened by r
		// keeps pumping events, so this returns while the dialog stays open.
		edt(() -> { });
	}

	/** wartet auf einen sichtbaren Dialog und liefert den zuletzt geoeffneten */
	public static JDialog dialog() throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s. Of several showing dialogs, the last in
		// getWindows order wins.
		for (int i = 0; i < 100; i++) {
			JDialog res = null;
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) res = (JDialog) w;
			if (res != null) return res;
			Thread.sleep(50);
		}
		throw new IllegalStateException("no dialog");
	}

	/** alle Komponenten der Klasse k unter c */
	public static <T> List<T> all(Container c, Class<T> k) {
		List<T> res = new ArrayList<>();
		// The search is depth-first, a parent before its children. type counts text fields in this
		// order.
		for (Component x : c.getComponents()) {
			if (k.isInstance(x)) res.add(k.cast(x));
			if (x instanceof Container) res.addAll(all((Container) x, k));
		}
		return res;
	}

	/** schreibt text in das n-te Textfeld des Dialogs */
	public static void type(JDialog d, int n, String text) throws Exception {
		edt(() -> all(d.getContentPane(), JTextComponent.class).get(n).setText(text));
	}

	/** drueckt den Knopf mit dieser Beschriftung */
	public static void press(JDialog d, String caption) throws Exception {
		AbstractButton b = get(() -> {
			for (AbstractButton x : all(d.getContentPane(), AbstractButton.class))
				if (caption.equals(x.getText())) return x;
			return null;
		});
		assertNotNull(b, "button " + caption);
		later(b::doClick);
	}

	/** die Objekte der Zeichnung */
	public List<GeoObj> objects() {
		List<GeoObj> res = new ArrayList<>();
		for (RelationListIterator it = drawing().iterator(); it.hasNext();) res.add(it.next());
		return res;
	}

	/** die Objekte der Klasse k (genau diese Klasse) */
	public <T extends GeoObj> List<T> objects(Class<T> k) {
		List<T> res = new ArrayList<>();
		// Compares exact classes, so subclasses of k are left out.
		for (GeoObj o : objects()) if (o.getClass() == k) res.add(k.cast(o));
		return res;
	}

	/** das einzige Objekt der Klasse k */
	public <T extends GeoObj> T one(Class<T> k) {
		List<T> l = objects(k);
		if (l.size() != 1) throw new AssertionError(k.getSimpleName() + ": " + l.size());
		return l.get(0);
	}
}
