package xml;

import java.awt.Graphics2D;

/**
 * Ein mehrzeiliger Text; Zeilen sind wie in den Textboxen durch &lt;br&gt; getrennt.
 */
public class FormattedText {

	public FormattedText(String iText) {
		text = iText;
	}

	/** zeichnet den Text mit Schrift und Farbe von g; (x, y) ist die Grundlinie der ersten Zeile */
	public void draw(Graphics2D g, int x, int y) {
		int h = g.getFontMetrics().getHeight();
		for (String line : text.split("<br>")) {
			g.drawString(line, x, y);
			y += h;
		}
	}

	private String text;
}
