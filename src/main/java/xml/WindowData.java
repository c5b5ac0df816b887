/*
 * Holds a drawing window's font, world-coordinate rectangle (xmin..xmax, ymin..ymax), pixel width
 * and height, and background color. calculatePPCm derives the static Options.ppcm and
 * Options.aspect from the rectangle and pixel size. cut2size relies on those values, so it runs
 * calculatePPCm first; zoom rescales Options.ppcm in place. Because these fields are static, each
 * instance calling these methods overwrites the same global scale.
 */
package xml;

import applet.Options;

import java.awt.Color;

public class WindowData implements Cloneable {
	
	public WindowData() {
		// do nothing
	}
	
	public WindowData(FontSettings font) {
		setFont(font);
	}
	
	// font parameters
	
	public FontSettings getFont() {
		return font;
	}
	
	public void setFont(FontSettings font) {
		this.font = font;
	}
	
	public void setFont(String fontName, int fontSize, int fontCharset, boolean bold, boolean italic, boolean underline, boolean strikeout) {
		this.font = new FontSettings(fontName, fontSize, fontCharset, bold, italic, underline, strikeout);
	}
	
	// window dimensions/size
	
	@Override
	public Object clone() {
		/* overrides Object.clone() as a public method, calling super.clone()
		 * 
		 * note: be careful with FontSettings type variables (references), as their referenced address also gets copied unless redefined!
		 */
		WindowData obj = null;
		try
		{
			obj = (WindowData) super.clone();
			obj.font = (FontSettings)(font.clone());	// needs to be done separately since references are not cloned automatically
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public void setWindowCoordinates(double ixmin, double ixmax, double iymin, double iymax) {
		xmin = ixmin;
		xmax = ixmax;
		ymin = iymin;
		ymax = iymax;
	}
	
	public void setWidth(int iwidth) {
		width = iwidth;
	}
	
	public void setHeight(int iheight) {
		height = iheight;
	}
	
	/**
	 * Expects the "$HHHHHHHH" form that Helpers.fromHexColorString parses, with red in the lowest
	 * byte.
	 */
	public void setColor(String icolor) {
		bgColor = Helpers.fromHexColorString(icolor);
	}
	
	public Color getColor() {
		return bgColor;
	}
	
	public String getHex8strColor() {
		return Helpers.toHexColorString(bgColor);
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public double getXmin() {
		return xmin;
	}
	
	public double getXmax() {
		return xmax;
	}
	
	public double getYmin() {
		return ymin;
	}
	
	public double getYmax() {
		return ymax;
	}
	
	public void calculatePPCm() {
		
		double def_ppcm = 4800.0d / 127.0d;		// default pixels per cm
		
		try {
			
			// With the defaults, 400 pixels over a width of 20 gives 20 pixels per unit; a result
			// within 1% of 4800/127 (about 37.8) is snapped to that value.
			Options.ppcm = (double)(width) / (xmax - xmin);
			
			if(Math.abs((Options.ppcm - def_ppcm)/ def_ppcm) < 0.01) {
				Options.ppcm = def_ppcm;
			}
			
			// Vertical pixels per unit divided by horizontal; the defaults give 250 / 15.39 / 20 ≈
			// 0.81, and values within 0.02 of 1 become exactly 1.
			Options.aspect = (double)(height) / (ymax - ymin) / Options.ppcm;
			if(Math.abs(Options.aspect - 1.0) < 0.02) Options.aspect = 1.0;	
		} catch (Exception e) {
			Options.ppcm = def_ppcm;
		}
	}
	
	public void cut2size(int drawWin_width, int drawWin_height) {
		
		// extend maximum coordinates to the right bottom
		
		calculatePPCm();
		
		width = drawWin_width;
		height = drawWin_height;
		
		// The top-left corner (xmin, ymax) stays fixed, and the right and bottom edges move so the
		// rectangle fits the new pixel size at the current scale.
		xmax = xmin + (double)(width) / Options.ppcm;
		ymin = ymax - (double)(height) / (Options.ppcm * Options.aspect);
	}
	
	public void zoom(double act_drawWin_width, double act_drawWin_height) {
		double zfx = act_drawWin_width / (double)width;		// zoom factor x
		double zfy = act_drawWin_height / (double)height;	// zoom factor y
		
	    // Only near-uniform resizes apply: 400x250 to 440x270 gives zfx 1.1 and zfy 1.08, so ppcm
	    // is multiplied by their mean, 1.09; the coordinate rectangle itself is left unchanged.
	    if( Math.abs(Math.abs(zfx/zfy)-1) < 0.15 ) 			// if x & y zoom factors aren't different enough
	    {
	      double zfac = (zfx + zfy) / 2;
	      
	      if(Math.abs(zfac-1) > 0.001)
	      {
	        width = (int)act_drawWin_width;
	        height = (int)act_drawWin_height;
	        Options.ppcm *= zfac;
	      } else System.out.println("Unnecessary call to WindowData.zoom().");
	    } else System.err.println("Call to WindowData.zoom() with unisotropic zoom factors: zfx = " + zfx + "; zfy = " + zfy);
	}
	
	private FontSettings font = new FontSettings();
	
	private double xmin = -10d;
	private double xmax =  10d;
	private double ymin = -8.89d;
	private double ymax =  13d/2d;
	
	private int width = 400;
	private int height = 250;
	
	private Color bgColor = Color.decode("0xFFFFFF");
}
