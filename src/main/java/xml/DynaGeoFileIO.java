/*
 * Converts a drawing to and from a DynaGeo XML file. readGeoFile parses the stream and fills the
 * given GeoObjList and this object's window data and command list; afterLoading must follow it,
 * because it supplies a default window when the file had none, hands the window and start font to
 * the canvas and recomputes every object. Saving is a two-step sequence: createDomDocFromObjects
 * builds the document into domDoc and writeDOMDataToFileStream serialises it, so the write only
 * has content after the build. createDomDocFromObjects and updateWindowData read windowData, which
 * only readGeoFile or afterLoading create.
 */
package xml;

import applet.Options;

import canvas.CoordsCanvas;

import geoobj.GeoObj;
import geoobj.GeoObjList;
import geoobj.RelationListIterator;

import java.awt.Font;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Liest und schreibt Zeichnungsdateien (.geo, XML):
 * <pre>
 * &lt;dynageo version="..."&gt;
 *   &lt;window xmin xmax ymin ymax width height color&gt;&lt;font name size charset bold italic underline strikeout/&gt;&lt;/window&gt;
 *   &lt;commands&gt;121;122;...&lt;/commands&gt;     (fehlt: keine Kommandoknoepfe)
 *   &lt;objects&gt; ein Element je Objekt, Eltern vor Kindern &lt;/objects&gt;
 *   &lt;grouplist&gt;...&lt;/grouplist&gt;          (Sichtbarkeitsgruppen)
 *   &lt;animation source="id"/&gt;
 * &lt;/dynageo&gt;
 * </pre>
 */
public class DynaGeoFileIO {

	/** liest die Zeichnung aus in nach drawing; Objekte in Dateireihenfolge mit ihren Ids */
	public void readGeoFile(InputStream in, GeoObjList drawing) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keine externen Entities und DTDs: die Datei liest nur sich selbst
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// A missing numeric attribute reads as an empty string, and Double.parseDouble or
		// Integer.parseInt throws NumberFormatException on it; the exception leaves the method
		// before any object has been inserted.
		Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		Element e = Helpers.getChildElementByName("window", root);
		if (e != null) {
			windowData = new WindowData();
			windowData.setWindowCoordinates(Double.parseDouble(e.getAttribute("xmin")), Double.parseDouble(e.getAttribute("xmax")),
					Double.parseDouble(e.getAttribute("ymin")), Double.parseDouble(e.getAttribute("ymax")));
			windowData.setWidth(Integer.parseInt(e.getAttribute("width")));
			windowData.setHeight(Integer.parseInt(e.getAttribute("height")));
			if (e.hasAttribute("color")) windowData.setColor(e.getAttribute("color"));
			Element f = Helpers.getChildElementByName("font", e);
			if (f != null)
				windowData.setFont(f.getAttribute("name"), Integer.parseInt(f.getAttribute("size")),
						Integer.parseInt(f.getAttribute("charset")), Boolean.parseBoolean(f.getAttribute("bold")),
						Boolean.parseBoolean(f.getAttribute("italic")), Boolean.parseBoolean(f.getAttribute("underline")),
						Boolean.parseBoolean(f.getAttribute("strikeout")));
		}
		e = Helpers.getChildElementByName("commands", root);
		if (e != null) {
			ArrayList<Integer> cl = new ArrayList<Integer>();
			// Empty pieces are skipped, so "121;;122;" yields {121, 122}; a piece that is not an
			// integer throws NumberFormatException.
			for (String s : e.getTextContent().split(";"))
				if (s.trim().length() > 0) cl.add(Integer.parseInt(s.trim()));
			commands = cl.stream().mapToInt(Integer::intValue).toArray();
		}
		e = Helpers.getChildElementByName("objects", root);
		if (e != null) {
			// Only Element children are used, which skips the whitespace text nodes between them.
			// insertGO appends each object, so the drawing keeps the file order. An element for
			// which the factory returns null is dropped.
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					GeoObj o = ObjectFactory.createObject((Element) n, drawing);
					if (o != null) drawing.insertGO(o);
				}
			}
		}
		e = Helpers.getChildElementByName("grouplist", root);
		// Groups are loaded only after every object has been inserted into drawing.
		if (e != null) drawing.getVisGroups().loadGroupsFromXML(drawing, e);
		e = Helpers.getChildElementByName("animation", root);
		// An id that matches no object sets the animation source to null.
		if (e != null) drawing.setAniSource(drawing.getObjectById(Integer.parseInt(e.getAttribute("source"))));
	}

	/**
	 * passt das Koordinatenfenster an die Zeichenflaeche an (eine neue Zeichnung hat den
	 * Ursprung in der Mitte), uebergibt es canvas und ruft afterLoading aller Objekte
	 */
	public void afterLoading(GeoObjList drawing, CoordsCanvas canvas) {
		int w = Options.ori_drawWin_width, h = Options.ori_drawWin_height;
		if (windowData == null) {
			// With no window in the file, the origin is centred: for w = 800 the half width is 800
			// / (4800/127) / 2 ≈ 10.58, giving x from −10.58 to 10.58.
			double p = 4800.0d / 127.0d;
			windowData = new WindowData();
			windowData.setWindowCoordinates(-w / p / 2, w / p / 2, -h / p / 2, h / p / 2);
			windowData.setWidth(w);
			windowData.setHeight(h);
		}
		windowData.cut2size(w, h);
		canvas.setWindow(windowData);
		FontSettings fs = windowData.getFont();
		// Font.PLAIN is 0, so the OR gives BOLD, ITALIC, both or plain; underline and strikeout do
		// not reach the AWT Font.
		drawing.setStartFont(new Font(fs.getName(), (fs.isBold() ? Font.BOLD : Font.PLAIN) | (fs.isItalic() ? Font.ITALIC : Font.PLAIN), fs.getSize()));
		canvas.setDefaultFont(drawing.getStartFont());
		RelationListIterator it = drawing.iterator();
		while (it.hasNext()) it.next().afterLoading(canvas);
		drawing.updateAllObjs();
	}

	/** uebernimmt das aktuelle Koordinatenfenster von canvas */
	public void updateWindowData(CoordsCanvas canvas) {
		// The range array is read as {xmin, ymin, xmax, ymax}, reordered here to match
		// setWindowCoordinates(xmin, xmax, ymin, ymax).
		double[] r = canvas.getCoordsRange();
		windowData.setWindowCoordinates(r[0], r[2], r[1], r[3]);
		// The pixel size follows from the coordinate range: a width of 20 with ppcm 40 gives 800
		// pixels; the height is also scaled by the aspect factor.
		windowData.setWidth((int) Math.round((r[2] - r[0]) * Options.ppcm));
		windowData.setHeight((int) Math.round((r[3] - r[1]) * Options.ppcm * Options.aspect));
	}

	/** baut das DOM-Dokument der Zeichnung */
	public void createDomDocFromObjects(GeoObjList drawing) throws Exception {
		domDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = domDoc.createElement("dynageo");
		root.setAttribute("version", Options.versionStr);
		domDoc.appendChild(root);
		Element e = domDoc.createElement("window");
		e.setAttribute("xmin", Double.toString(windowData.getXmin()));
		e.setAttribute("xmax", Double.toString(windowData.getXmax()));
		e.setAttribute("ymin", Double.toString(windowData.getYmin()));
		e.setAttribute("ymax", Double.toString(windowData.getYmax()));
		e.setAttribute("width", Integer.toString(windowData.getWidth()));
		e.setAttribute("height", Integer.toString(windowData.getHeight()));
		e.setAttribute("color", windowData.getHex8strColor());
		FontSettings fs = windowData.getFont();
		Element f = domDoc.createElement("font");
		f.setAttribute("name", fs.getName());
		f.setAttribute("size", Integer.toString(fs.getSize()));
		f.setAttribute("charset", Integer.toString(fs.getCharset()));
		f.setAttribute("bold", Boolean.toString(fs.isBold()));
		f.setAttribute("italic", Boolean.toString(fs.isItalic()));
		f.setAttribute("underline", Boolean.toString(fs.isUnderline()));
		f.setAttribute("strikeout", Boolean.toString(fs.isStrikeout()));
		e.appendChild(f);
		root.appendChild(e);
		// With no commands the element is left out, and readGeoFile then keeps the empty array.
		if (commands.length > 0) {
			StringBuilder sb = new StringBuilder();
			// A separator goes before every number except the first, so {121, 122} becomes
			// "121;122".
			for (int c : commands) sb.append(sb.length() > 0 ? ";" : "").append(c);
			e = domDoc.createElement("commands");
			e.setTextContent(sb.toString());
			root.appendChild(e);
		}
		e = domDoc.createElement("objects");
		RelationListIterator it = drawing.iterator();
		while (it.hasNext()) e.appendChild(it.next().createDomNode(domDoc));
		root.appendChild(e);
		e = drawing.getVisGroups().createDomNode(domDoc);
		// The grouplist element is only written when the group list returns a node.
		if (e != null) root.appendChild(e);
		if (drawing.getAniSource() != null) {
			e = domDoc.createElement("animation");
			e.setAttribute("source", Integer.toString(drawing.getAniSource().getId()));
			root.appendChild(e);
		}
	}

	/** schreibt das mit createDomDocFromObjects gebaute Dokument nach out und schliesst out */
	public void writeDOMDataToFileStream(OutputStream out) throws Exception {
		// The try-with-resources block closes out even when the transform throws.
		try (out) {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(domDoc), new StreamResult(out));
		}
	}

	public WindowData getWindowData() {
		return windowData;
	}

	/** die Kommandos der Knoepfe; leer, wenn die Zeichnung keine hat */
	public int[] getCommands() {
		return commands;
	}

	public void setCommands(int[] cmds) {
		commands = cmds;
	}

	private WindowData windowData = null;
	/**
	 * The command list starts as an empty array rather than null, so createDomDocFromObjects can
	 * read its length before any file has been read.
	 */
	private int[] commands = new int[0];
	private Document domDoc = null;
}
