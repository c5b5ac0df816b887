/*
 * Holds the font name, size, charset and four style flags of a drawing as read from a file. The
 * no-argument constructor keeps the field defaults (Arial, size 12, charset 0, plain), and clone
 * copies every value through the full constructor.
 */
package xml;

/**
 * Schrifteinstellungen einer Zeichnung, wie sie in der Datei stehen.
 */
public class FontSettings implements Cloneable {

	public FontSettings() {
		// Standardschrift
	}

	public FontSettings(String name, int size, int charset, boolean bold, boolean italic, boolean underline, boolean strikeout) {
		this.name = name;
		this.size = size;
		this.charset = charset;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strikeout = strikeout;
	}

	@Override
	public Object clone() {
		// Building through the constructor needs no CloneNotSupportedException handling; sharing
		// name is harmless because String is immutable.
		return new FontSettings(name, size, charset, bold, italic, underline, strikeout);
	}

	public String getName() { return name; }
	public int getSize() { return size; }
	public int getCharset() { return charset; }
	public boolean isBold() { return bold; }
	public boolean isItalic() { return italic; }
	public boolean isUnderline() { return underline; }
	public boolean isStrikeout() { return strikeout; }

	/**
	 * Initializers run before either constructor body, so the full constructor overwrites each
	 * default.
	 */
	private String name = "Arial";
	private int size = 12;
	private int charset = 0;
	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private boolean strikeout = false;
}
