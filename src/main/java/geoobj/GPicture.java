/*
 * Keeps a raster image anchored to a rectangle in user coordinates, read from and written to a DOM
 * element. The constructor parses the corner positions and a base64 image string, and decodes the
 * image once. updateParams derives the bottom-left corner (x1, y1) from the others and marks the
 * object valid only when an image exists. draw maps the image onto the three corners, and dist
 * hit-tests the same rectangle.
 */
package geoobj;

import applet.Controller;
import canvas.CoordsCanvas;
import canvas.PopupMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.Helpers;

public class GPicture extends GeoObj {
	public GPicture(Element objElem, GeoObjList gol) {
		super(objElem, gol);
		ccMask = 2097152;
		// sub-node <position>
		Element childElem = Helpers.getChildElementByName("position", objElem);
		if (childElem != null) {
			String s = childElem.getAttribute("lefttop");
			// Each corner is stored as "x;y", the same format createDomNode writes.
			String[] sd = s.split(";");
			x = Double.parseDouble(sd[0]);
			y = Double.parseDouble(sd[1]);
			s = childElem.getAttribute("rightbottom");
			sd = s.split(";");
			x2 = Double.parseDouble(sd[0]);
			y2 = Double.parseDouble(sd[1]);
		}
		// sub-node <data>
		childElem = Helpers.getChildElementByName("data", objElem);
		if (childElem != null) {
			// The trimmed text is cached so that saving can reuse it instead of re-encoding the
			// image.
			imgDataStr = childElem.getTextContent().trim();
			img = loadImageFromStr(imgDataStr);
		}
	}

	@Override
	public Element createDomNode(Document domDoc) {
		Element domData = super.createDomNode(domDoc);
		Element position = domDoc.createElement("position"); //$NON-NLS-1$
		position.setAttribute("lefttop", Double.toString(x) + ";" //$NON-NLS-1$
				+ Double.toString(y));
		position.setAttribute("rightbottom", Double.toString(x2) + ";" //$NON-NLS-1$
				+ Double.toString(y2));
		domData.appendChild(position);
		// Only an exact GPicture writes a data node; subclasses write only the position.
		if (this.getClass() == GPicture.class) {
			Element data = domDoc.createElement("data"); //$NON-NLS-1$
			// The image is encoded as PNG only when no cached string exists.
			if (imgDataStr == null || imgDataStr.length() == 0) {
				imgDataStr = saveImageToStr(img);
			}
			CDATASection cdata = domDoc.createCDATASection(imgDataStr);
			data.appendChild(cdata);
			domData.appendChild(data);
		}
		return domData;
	}

	@Override
	public double dist(double mx, double my) {
		// The top-left corner has the larger y, so a hit needs y > my > y2. Inside the rectangle
		// gives 0, and outside or on the border gives 1e20.
		return ((x < mx) && (mx < x2) && (y > my) && (my > y2) ? 0 : 1e20);
	}

	@Override
	public double getx(int sel) {
		double res = 0;
		// Selector 0 is the top-left corner, 1 the bottom-left and 2 the bottom-right; any other
		// selector yields 0.
		switch (sel) {
		case 0:
			res = x;
			break;
		case 1:
			res = x1;
			break;
		case 2:
			res = x2;
			break;
		}
		return res;
	}

	@Override
	public double gety(int sel) {
		double res = 0;
		switch (sel) {
		case 0:
			res = y;
			break;
		case 1:
			res = y1;
			break;
		case 2:
			res = y2;
			break;
		}
		return res;
	}

	/**
	 * transform picture to 0-center
	 */
	public void center() {
		// For x=2, y=5, x2=6, y2=1: dx2=2 and dy2=2, so the corners become (-2,2), (-2,-2) and
		// (2,-2), keeping the size but centering it on the origin.
		double dx2 = (x2 - x) / 2;
		double dy2 = (y - y2) / 2;
		x = -dx2;
		y = dy2;
		x1 = -dx2;
		y1 = -dy2;
		x2 = dx2;
		y2 = -dy2;
	}

	@Override
	public void moveBy(double dx, double dy, CoordsCanvas canvas) {
		x = x + dx;
		y = y + dy;
		x1 = x1 + dx;
		y1 = y1 + dy;
		x2 = x2 + dx;
		y2 = y2 + dy;
	}

	@Override
	public void updateParams(GeoObj mousedObj, double mx, double my) {
		// The bottom-left corner is set here from x and y2, since the constructor does not set it.
		x1 = x;
		y1 = y2;
		setValid(img != null);
	}

	@Override
	public void draw(CoordsCanvas canvas) {
		if (isVisible()) {
			canvas.drawMappedImage(img, x, y, x1, y1, x2, y2);
		}
	}

	@Override
	public void addToContextMenu(PopupMenu pm) {
		pm.add2List(new JMenuItem(Messages.getString("GPicture.menu_hidepic")), //$NON-NLS-1$
				Controller.cmd_ToggleVis);
	}

	/*
	 * helper functions
	 */

	protected BufferedImage loadImageFromStr(String data) {
		BufferedImage res = null;
		byte[] buf = Helpers.b64_string2bytes(data);
		InputStream is = new ByteArrayInputStream(buf);
		try {
			// ImageIO.read returns null when no reader can decode the data, which leaves img null
			// and the object invalid.
			res = ImageIO.read(is);
		} catch (IOException e) {
			System.err.println("Error reading image from string."); //$NON-NLS-1$
			e.printStackTrace();
		}
		return res;
	}

	protected String saveImageToStr(BufferedImage image) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", os); //$NON-NLS-1$
		} catch (IOException e) {
			System.err.println("Error writing image to string."); //$NON-NLS-1$
			e.printStackTrace();
		}
		// If writing fails, this encodes whatever bytes reached the stream.
		return Helpers.b64_bytes2string(os.toByteArray());
	}

	// instance variables

	/**
	 * Second corner in the Cartesian coordinate system that matches the origin/bottom-left corner
	 * of the image.
	 */
	protected double x1 = 0.;

	/**
	 * Second corner in the Cartesian coordinate system that matches the origin/bottom-left corner
	 * of the image.
	 */
	protected double y1 = 0.;

	/**
	 * Last of three corners in user coordinates.
	 */
	protected double x2 = 0.;

	/**
	 * Last of three corners in user coordinates.
	 */
	protected double y2 = 0.;

	protected String imgDataStr = null;
	protected BufferedImage img = null;
}
