package canvas;

import applet.Controller;
import applet.Options;

import branotec.MyMath;

import geoobj.GeoObjList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

import xml.FormattedText;
import xml.WindowData;

/**
 * Provides a graphical interface to the geometry objects that can be used to
 * track the coordinate system properties.
 * 
 */
public final class CoordsCanvas extends JPanel {

  /**
   * Important to enable serialization...
   */
  private static final long serialVersionUID = 1L;

  /**
   * 
   * @param controller
   *          the controller that is responsible for handling events
   */
  public CoordsCanvas(final Controller controller) {
    this.brains = controller;

    addMouseListener(brains);
    addMouseMotionListener(brains);
    addMouseWheelListener(brains);
    addKeyListener(brains.myKeyListener);

    setCursor(new Cursor(Cursor.MOVE_CURSOR));
    setBackground(Color.WHITE);
  }

  /**
   * Sets the object list to be drawn.
   * 
   * @param objs
   *          the piles of the objects to be drawn
   */
  public void setObjectList(final GeoObjList objs) {
    objects = objs;
    // Replacing the list also resets the default font to the list's start font. objs must not be
    // null.
    defFont = objs.getStartFont();
  }

  /**
   * @return the geoobj list
   */
  public GeoObjList getObjectList() {
    return objects;
  }

  /**
   * Enables the blinking option.
   */
  public void startBlinking() {
    objects.startBlinking();

    // The objects are switched into blink mode before the timer can fire its first toggle.
    timer.start();

    repaint();
  }

  /**
   * Disables the blinking option.
   */
  public void stopBlinking() {
    // The timer is stopped first, so no toggle runs after the objects have left blink mode.
    timer.stop();

    objects.stopBlinking();

    repaint();
  }

  /**
   * Changes the zoom factor and update all screen related items.
   * 
   * @param zf
   *          the zoom factor
   */
  public void zoom(final double zf) {
    // ppcm is a static option, so the new scale applies to every user of Options. The origin pixel
    // stays fixed, so zooming centres on the origin. A factor of 2 doubles the scale.
    Options.ppcm *= zf; // Change the zoom scale...

    updateBorders();

    objects.resize(this); // ...arrange the objects and...

    repaint(); // ...update the screen.
  }

  public void moveScreenOri(final int offsetX, final int offsetY) {
    // Offsets are in pixels. The borders are recomputed before resize, so objects are laid out
    // against the moved window.
    ori_x += offsetX; // Move the screen origin in ...
    ori_y += offsetY; // horizontal and vertical direction.

    updateBorders();

    objects.resize(this); // ...arrange the objects and...

    repaint(); // ...update the screen.
  }

  /**
   * This is called when a new set of coordinates and scale factors are
   * delivered.
   * 
   * @param windowData
   *          the window borders in user coordinates
   */
  public void setWindow(final WindowData windowData) {
    x_max = windowData.getXmax(); // Compute the raster metrics from
    x_min = windowData.getXmin(); // the given window properties.
    y_max = windowData.getYmax();
    y_min = windowData.getYmin();

    if (Math.abs(Options.ppcm) < 1e-6) {
      // A scale near zero is replaced by 96 pixels per inch over 2.54 cm per inch, about 37.8
      // pixels per cm. Otherwise every coordinate conversion would divide by zero.
      Options.ppcm = 96d / 2.54d; // Adjust if missing.
    }

    // The origin is placed so that x_min lands on pixel column 0 and y_max on pixel row 0. With
    // x_min = -5 and ppcm 37.8 this gives ori_x = 189.
    ori_x = (int) (-x_min * Options.ppcm); // Compute the origin screen
    ori_y = (int) (y_max * Options.ppcm * Options.aspect); // coordinates.

    setHorizon(); // This is used by some external routines.
  }

  /**
   * Always reports double buffering, no matter what the system setting for
   * double buffering is.
   */
  @Override
  public boolean isDoubleBuffered() {
    return true;
  }

  public void refreshDrawing() {
    // invalidate only marks the layout as invalid. It does not repaint by itself.
    brains.getMainWindow().invalidate();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  @Override
  protected void paintComponent(final Graphics g) {
    // Clear the canvas using white:
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());

    // Use whole class as local variable:
    graphics = (Graphics2D) g;

    if (highRenderQuality) {
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    } else {
      graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
          RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }

    graphics.setPaint(Color.BLACK);

    // drawAllObjs calls back into the drawing methods, which all use the graphics field. Those
    // methods work only while the field is set.
    objects.drawAllObjs(this);

    // cleanup for garbage collection:
    graphics = null;

    // Paint the logo when buttons are shown:
    if (brains.hasButtons()) {
      // The logo is painted through g directly, after the field was cleared.
      logo.paintIcon(this, g, 0, getHeight() - logo.getIconHeight());
    }
  }

  /**
   * Changes to pen style to the defined value.
   * 
   * @param pen
   *          the pen style
   * @param size
   *          the line size
   */
  private void setPen(final int pen, final int size) {
    // Pen codes are 0 or any unknown value for solid, 1 for dashed (21 on, 21 off), 2 for dotted
    // (3 on, 8 off) and 3 for dash-dot. Dash lengths are in device pixels, so they do not change
    // with zoom.
    BasicStroke s = null;
    switch (pen) {
    case 1:
      // STYLE DASHED:
      s = new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f,
          new float[] {
              21f, 21f
          }, 0f);
      break;
    case 2:
      // STYLE DOTTED:
      s = new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f,
          new float[] {
              3f, 8f
          }, 0f);
      break;
    case 3:
      // STYLE DASH_DOT:
      s = new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
          10f, new float[] {
              21f, 6f,
              3f, 6f
          }, 0f);
      break;
    default:
      // STYLE SOLID (including unknown):
      s = new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
      break;
    }
    graphics.setStroke(s);
  }

  /**
   * This methods retuns the lighter color for use in 3D Objects with pseudo 3D.
   * 
   * @param ori
   *          the original color
   * @return a brighter color version
   */
  private Color getBrighterColor(final Color ori) {
    final float[] hsb = Color.RGBtoHSB(ori.getRed(), ori.getGreen(), ori.getBlue(), null);

    // Brightness moves halfway toward full while hue and saturation stay the same, so 0.4 becomes
    // 0.7.
    hsb[2] = 1f - (1f - hsb[2]) / 2f;

    final int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);

    return new Color(rgb);
  }

  /**
   * Check if the drawDevice knows a point, i.e. whether it lies within the
   * drawing area.
   * 
   * @param ux
   *          the x component
   * @param uy
   *          the y component
   * @return true if the point lies within the visible drawing plane, false
   *         otherwise
   */
  public boolean containsPt(final double ux, final double uy) {
    // The bounds are inclusive, so points on the window edge count as visible.
    if ((ux >= x_min) && (ux <= x_max) && (uy >= y_min) && (uy <= y_max)) {
      return true;
    }

    return false;
  }

  /**
   * Check if the drawDevice knows a point, i.e. whether it lies within the
   * horizon.
   * 
   * @param ux
   *          the x component
   * @param uy
   *          the y component
   * @return true if the point lies within the horizon, false otherwise
   */
  public boolean knowsPt(final double ux, final double uy) {
    if ((ux >= hx_min) && (ux <= hx_max) && (uy >= hy_min) && (uy <= hy_max)) {
      return true;
    }

    return false;
  }

  /**
   * @return an array containing the screen borders in world coordinates:
   */
  public double[] getCoordsRange() {
    // The order is x_min, y_min, x_max, y_max. A new array is returned on each call, so callers
    // may change it.
    final double[] res = new double[4];

    res[0] = x_min;
    res[1] = y_min;
    res[2] = x_max;
    res[3] = y_max;

    return res;
  }

  /**
   * @return the default font in use by the geoobjects
   */
  public Font getDefaultFont() {
    return defFont;
  }

  /**
   * Set the design font used in this canvas.
   * 
   * @param font
   */
  public void setDefaultFont(final Font font) {
    defFont = font;
  }

  /**
   * Simulates the canvas graphic environment with an internal buffer.
   */
  public void installSafeGraphic() {
    final Component mw = brains.getMainWindow();

    // While installed, all drawing goes into this image, sized to the main window, instead of the
    // screen.
    bi = new BufferedImage(mw.getWidth(), mw.getHeight(), BufferedImage.TYPE_INT_RGB);
    graphics = (Graphics2D) bi.getGraphics();
  }

  /**
   * Delete the temporary drawing surface.
   */
  public void revokeSafeGraphic() {
    // This must follow installSafeGraphic. Otherwise graphics is null.
    graphics.dispose();
    graphics = null;
    bi = null;
  }

  /**
   * Handle the canvas properly to local drawing context.
   * 
   * @see java.awt.Component#getGraphics()
   */
  @Override
  public Graphics2D getGraphics() {
    // Callers get the offscreen buffer while one is installed, otherwise the component's own
    // context.
    Graphics g = graphics;

    if (g == null) {
      g = super.getGraphics();
    }

    return (Graphics2D) g;
  }

  /**
   * Draws a point with a choice of shapes. The style and size of the tick are
   * constant.
   * 
   * @param x
   *          the x component
   * @param y
   *          the y component
   * @param penWidth
   *          the pen width to use
   * @param ptShape
   *          the drawing shape
   * @param ptSize
   *          the point size
   * @param col
   *          the drawing color
   */
  public void drawPoint(final double x, final double y, final int penWidth, final int ptShape,
      final int ptSize, final Color col) {
    graphics.setPaint(col);
    setPen(0, penWidth);

    // Wider pens make the plus arms one pixel longer on the positive side to keep the mark
    // visually centred.
    int add = 0; // Adjusts the higher width on even lines.
    if (penWidth > 1) {
      add = 1;
    }

    switch (ptShape) {
      // Shapes are 2 * ptSize + 1 pixels across: a centre pixel plus ptSize on each side, so
      // ptSize 3 gives 7. Unknown shape codes draw nothing.
      case 0:
        // Filled round tick:
        graphics.fill(new Ellipse2D.Double(userToScreenX(x) - ptSize, userToScreenY(y) - ptSize,
            2 * ptSize + 1, 2 * ptSize + 1));
        break;
      case 1:
        // Filled square tick:
        graphics.fill(new Rectangle2D.Double(userToScreenX(x) - ptSize, userToScreenY(y) - ptSize,
            2 * ptSize + 1, 2 * ptSize + 1));
        break;
      case 2:
        // Round frame tick:
        graphics.draw(new Ellipse2D.Double(userToScreenX(x) - ptSize, userToScreenY(y) - ptSize,
            2 * ptSize + 1, 2 * ptSize + 1));
        break;
      case 3:
        // Square tick:
        graphics.draw(new Rectangle2D.Double(userToScreenX(x) - ptSize, userToScreenY(y) - ptSize,
            2 * ptSize + 1, 2 * ptSize + 1));
        break;
      case 4:
        // Plus mark:
        graphics.draw(new Line2D.Double(userToScreenX(x) - ptSize, userToScreenY(y),
            userToScreenX(x) + ptSize + add, userToScreenY(y)));
        graphics.draw(new Line2D.Double(userToScreenX(x), userToScreenY(y) - ptSize,
            userToScreenX(x), userToScreenY(y) + ptSize + add));
        break;
      case 5:
        // Cross mark:
        graphics.draw(new Line2D.Double(userToScreenX(x) - ptSize, userToScreenY(y) - ptSize,
            userToScreenX(x) + ptSize, userToScreenY(y) + ptSize));
        graphics.draw(new Line2D.Double(userToScreenX(x) - ptSize, userToScreenY(y) + ptSize,
            userToScreenX(x) + ptSize, userToScreenY(y) - ptSize));
        break;
    }
    // Every public drawing method ends with a solid 1 pixel pen, so the next object starts from
    // the same state.
    setPen(0, 1);
  }

  /**
   * Draw a segment within the draw plane.
   * 
   * @param from_x
   *          x start
   * @param from_y
   *          y start
   * @param to_x
   *          x end
   * @param to_y
   *          y end
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen height
   * @param col
   *          the drawing color
   */
  public void drawSegment(final double from_x, final double from_y, final double to_x,
      final double to_y, final int penStyle, final int penWidth, final Color col) {
    graphics.setColor(col);
    setPen(penStyle, penWidth);
    graphics.draw(new Line2D.Double(userToScreenX(from_x), userToScreenY(from_y),
        userToScreenX(to_x), userToScreenY(to_y)));
    setPen(0, 1);
  }

  /**
   * Draw a ray that starts at start and goes through thru (semi-infinite).
   * 
   * @param start_x
   *          x start
   * @param start_y
   *          y start
   * @param thru_x
   *          x end
   * @param thru_y
   *          y end
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param col
   *          the segment color
   */
  public void drawRay(final double start_x, final double start_y, final double thru_x,
      final double thru_y, final int penStyle, final int penWidth, final Color col) {
    graphics.setColor(col);
    setPen(penStyle, penWidth);

    final double dx = thru_x - start_x;
    final double dy = thru_y - start_y;
    double dr = MyMath.hypot(dx, dy);

    final double ax = Math.max(Math.abs(start_x - x_max), Math.abs(start_x - x_min));
    final double ay = Math.max(Math.abs(start_y - y_max), Math.abs(start_y - y_min));
    // The end point is pushed out to twice the largest distance from the start to any window
    // border. That is longer than the window diagonal, so the ray always leaves the visible area.
    // Start and thru must differ, because hypot of a zero vector is 0 and is used as a divisor
    // here.
    dr = 2d * Math.max(ax, ay) / dr;

    graphics.draw(new Line2D.Double(userToScreenX(start_x), userToScreenY(start_y),
        userToScreenX(start_x + dx * dr), userToScreenY(start_y + dy * dr)));
    setPen(0, 1);
  }

  /**
   * Draws a vector from start to end.
   * 
   * @param from_x
   *          the x start component
   * @param from_y
   *          the y start component
   * @param to_x
   *          the x end component
   * @param to_y
   *          the y end component
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param col
   *          the drawing color
   */
  public void drawVector(final double from_x, final double from_y, final double to_x,
      final double to_y, final int penStyle, final int penWidth, final Color col) {
    graphics.setColor(col);
    setPen(penStyle, penWidth);

    // Draw the shaft:
    graphics.draw(new Line2D.Double(userToScreenX(from_x), userToScreenY(from_y),
        userToScreenX(to_x), userToScreenY(to_y)));

    // The arrow head (pre calculations):
    final double vx = to_x - from_x;
    final double vy = to_y - from_y;
    final double vl = MyMath.hypot(vx, vy);
    if (Math.abs(vl) > 1e-6) {
      // The arrow head is 15 pixels long on screen, whatever the zoom. dvl converts this to user
      // units, for example 15 / 37.8 is about 0.40 at 96 dpi. The wings sit a third of that length
      // to either side of the shaft, a half angle of about 18 degrees. Vectors of length up to
      // 1e-6 get a shaft but no head.
      final double dvl = 15d / Options.ppcm;
      final double k = dvl / vl;
      final double dv_x = vx * k;
      final double dv_y = vy * k;

      final double s1x = to_x - dv_x + dv_y / 3d;
      final double s1y = to_y - dv_y - dv_x / 3d;
      final double s2x = to_x - dv_x - dv_y / 3d;
      final double s2y = to_y - dv_y + dv_x / 3d;
      graphics.draw(new Line2D.Double(userToScreenX(to_x), userToScreenY(to_y),
          userToScreenX(s1x), userToScreenY(s1y)));
      graphics.draw(new Line2D.Double(userToScreenX(to_x), userToScreenY(to_y),
          userToScreenX(s2x), userToScreenY(s2y)));
    }
    setPen(0, 1);
  }

  /**
   * Draw the frame of an axis parallel ellipse using the size and center.
   * 
   * @param x
   *          the centers x component
   * @param y
   *          the centers y component
   * @param a
   *          the horizontal half axis length
   * @param b
   *          the vertical half axis length
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param frameColor
   *          the frame color
   */
  public void drawEllipse(final double x, final double y, final double a, final double b,
      final int penStyle, final int penWidth, final Color frameColor) {
    // Compute the screen size of the bounding box.
    final int width = userToScreenW(2d * a);
    final int height = userToScreenH(2d * b);

    graphics.setColor(frameColor);
    setPen(penStyle, penWidth);
    // Width and height are truncated to whole pixels, and the oval is centred by subtracting half
    // of each.
    graphics.drawOval(userToScreenX(x) - width / 2, userToScreenY(y) - height / 2, width, height);
    setPen(0, 1);
  }

  /**
   * Draw a section of an ellipse.
   * 
   * @param mx
   *          the x component of the ellipse centerpoint
   * @param my
   *          the y component of the ellipse centerpoint
   * @param radius
   *          the ellipse radius
   * @param start
   *          the start angle
   * @param end
   *          the end angle
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param frameColor
   *          the frame color
   * @param fill
   *          the inner fill style
   * @param fillColor
   *          the inner fill color
   */
  public void drawArc(final double mx, final double my, final double radius, final double start,
      final double end, final int penStyle, final int penWidth, final Color frameColor,
      final int fill, final Color fillColor) {
    // The bounding square is built from user corners, so the arc stays circular only in x. Its
    // height uses ppcm * aspect through userToScreenY.
    final int x1 = userToScreenX(mx - radius); // Upper left corner...
    final int y1 = userToScreenY(my + radius); // ...of delimiting rect.
    final int x2 = userToScreenX(mx + radius); // Lower right corner...
    final int y2 = userToScreenY(my - radius); // ...of delimiting rect.
    final int w = x2 - x1 + 1;
    final int h = y2 - y1 + 1;
    final int s = (int) MyMath.rad2deg(start); // Start angle is pretty easy.

    // AWT arcs are measured counterclockwise in degrees, and user y points up, so radians convert
    // directly. A negative sweep is wrapped by a full turn. For example, start 350 degrees and end
    // 10 degrees gives -340 degrees, which becomes 20.
    double dae = end - start;
    if (dae < 0) {
      dae = dae + MyMath.twoPI; // Sets the arc into upwards mode if necessary.
    }
    // The start angle is truncated but the sweep is rounded, then extended by 1 degree so the arc
    // closes against the neighbouring drawing.
    final int ae = (int) Math.rint(MyMath.rad2deg(dae)) + 1; // Position and rect's delivery slightly differ.

    setPen(penStyle, penWidth);

    // Draw the filled part first as the borderline has to appear ontop:
    if (fill != 1) {
      graphics.setColor(fillColor);
      graphics.fillArc(x1, y1, w, h, s, ae);
    }

    // Draw the frame:
    graphics.setColor(frameColor);
    graphics.drawArc(x1, y1, w, h, s, ae);

    setPen(0, 1);
  }

  /**
   * Draw the frame of a poly edge figure.
   * 
   * @param x
   *          the x corpoint coordinates
   * @param y
   *          the b corpoint coordinates
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param frameColor
   *          the frame color
   */
  public void drawPolygon(final double[] x, final double[] y, final int penStyle,
      final int penWidth, final Color frameColor) {
    // Convert the world coordinates to screen coordinates:
    final int[] own_x = new int[x.length];
    final int[] own_y = new int[y.length];

    graphics.setColor(frameColor);
    setPen(penStyle, penWidth);

    // y must be at least as long as x. Only x.length corners are used.
    for (int n = 0; n < x.length; n++) {
      own_x[n] = userToScreenX(x[n]);
    }
    for (int n = 0; n < y.length; n++) {
      own_y[n] = userToScreenY(y[n]);
    }

    graphics.drawPolygon(own_x, own_y, own_x.length);
    setPen(0, 1);
  }

  /**
   * Draw the frame of a triangle figure.
   * 
   * @param x1
   *          the first x corpoint
   * @param y1
   *          the first y corpoint
   * @param x2
   *          the second x corpoint
   * @param y2
   *          the second y corpoint
   * @param x3
   *          the third x corpoint
   * @param y3
   *          the third y corpoint
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param frameColor
   *          the frame color
   */
  public void drawTriangle(final double x1, final double y1, final double x2, final double y2,
      final double x3, final double y3, final int penStyle, final int penWidth,
      final Color frameColor) {
    final double[] x = new double[] {
        x1, x2, x3
    };
    final double[] y = new double[] {
        y1, y2, y3
    };

    drawPolygon(x, y, penStyle, penWidth, frameColor);
  }

  /**
   * Draw a poly edge figure.
   * 
   * @param x
   *          the x corpoint coordinates
   * @param y
   *          the b corpoint coordinates
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param frameColor
   *          the frame color
   * @param fillColor
   *          the inner fill color
   */
  public void fillPolygon(final double[] x, final double[] y, final int penStyle,
      final int penWidth, final Color frameColor, final Color fillColor) {
    // Convert the world coordinates to screen coordinates:
    final int[] own_x = new int[x.length];
    final int[] own_y = new int[y.length];

    graphics.setColor(frameColor);
    setPen(penStyle, penWidth);

    for (int n = 0; n < x.length; n++) {
      own_x[n] = userToScreenX(x[n]);
    }
    for (int n = 0; n < y.length; n++) {
      own_y[n] = userToScreenY(y[n]);
    }

    // The polygon is filled first so that the boundary is drawn on top of it.
    final Polygon p = new Polygon(own_x, own_y, own_x.length);

    // Translucent fill:
    fillShape(p, 0, fillColor);

    // Draw the boundary.
    graphics.drawPolygon(p);

    setPen(0, 1);
  }

  /**
   * @param border
   *          the shape to fill
   * @param fillStyle
   *          the fill pattern
   * @param fillColor
   *          the brush color
   */
  public void fillShape(final Shape border, final int fillStyle, final Color fillColor) {
    // Nothing is filled while the panel is not visible.
    if (isVisible()) {
      if (fillStyle != 1) {
        // There is a fill style.

        final Paint op = graphics.getPaint();

        final BufferedImage brush = createBrushImage(fillStyle, fillColor);
        // The texture is anchored at the device origin, so patterns of neighbouring shapes line
        // up.
        final TexturePaint tp = new TexturePaint(brush, new Rectangle(0, 0, 8, 8));

        graphics.setPaint(tp);
        graphics.fill(border);
        // The previous paint is restored so that the frame drawn afterwards keeps the frame
        // colour.
        graphics.setPaint(op);
      }
    }
  }

  /**
   * Draws the origin of the coordinate system, including its marks and numbers.
   * 
   * @param ptShape
   *          the origin tick shape
   * @param ptSize
   *          the origin tick size
   * @param cosysType
   *          the coordinate system type
   * @param gridMarks
   *          the code for the grid lines
   * @param showNumbers
   *          defines if the coordinate system has numbers
   * @param col
   *          the color of the coordinate system
   */
  public void drawOrigin(final int ptShape, final int ptSize, final int cosysType,
      final int gridMarks, final boolean showNumbers, final Color col) {
    // Origin always shown:
    drawPoint(0d, 0d, 1, ptShape, ptSize, col);

    // Axis as much as wanted:
    if (cosysType >= 0) {
      graphics.setColor(col);

      double atx0 = 0d;
      double aty0 = 0d;

      // Compute horizontal and vertical tick distances:
      final double tsx = getTickStep(Math.max(cosysType, 1), Options.ppcm);
      // Math.max(cosysType, 1) keeps getTickStep away from a zero tick style. The vertical step
      // uses ppcm * aspect, so both axes get steps of similar pixel size.
      final double tsy = getTickStep(Math.max(cosysType, 1), Options.ppcm * Options.aspect);

      // These two loops move the first tick onto the smallest multiple of the step that is not
      // below x_min, counting from 0. With x_min = -3.7 and step 1 the result is -3. Ticks
      // therefore always line up with the origin. The number of iterations grows with the distance
      // of the window from the origin, divided by the step.
      while (atx0 > x_min) {
        atx0 = atx0 - tsx;
      }
      while (atx0 < x_min) {
        atx0 = atx0 + tsx;
      }
      while (aty0 > y_min) {
        aty0 = aty0 - tsy;
      }
      while (aty0 < y_min) {
        aty0 = aty0 + tsy;
      }
      // Common positioning.

      if (cosysType > 0) {
        // The Marks are shown:

        double atx = atx0;
        double aty = aty0;

        // gridMarks 0 draws a small cross at every grid intersection, 1 draws solid lines across
        // the window, and any other value draws dotted lines. cosysType 0 skips this block, but
        // the aligned start values are still used for the numbers.
        if (gridMarks == 0) {
          while (atx < x_max) {
            aty = aty0;
            while (aty < y_max) {
              draw_Tick(atx, aty);

              aty += tsy;
            }

            atx += tsx;
          }
        } else {
          // Grid mode: lines spanning the whole figure.
          if (gridMarks == 1) {
            setPen(0, 1);
          } else {
            // Dotted grid lines.
            setPen(2, 1);
          }

          // Screen y grows downward, so the top row of the grid comes from y_max and the bottom
          // row from y_min.
          final int sy_min = userToScreenY(y_max);
          final int sy_max = userToScreenY(y_min);
          while (atx < x_max) {
            final int sx = userToScreenX(atx);

            graphics.drawLine(sx, sy_min, sx, sy_max);

            atx += tsx;
          }

          final int sx_min = userToScreenX(x_min);
          final int sx_max = userToScreenX(x_max);
          while (aty < y_max) {
            final int sy = userToScreenY(aty);

            graphics.drawLine(sx_min, sy, sx_max, sy);

            aty += tsy;
          }
        }
      }

      // The axis numbers:
      if (showNumbers) {
        letter_Axis(atx0, aty0, tsx, tsy);
      }
    }

    setPen(0, 1);
  }

  /**
   * Draws a coordinate system axis.
   * 
   * @param eq
   *          the axis equation
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param col
   *          the pen color
   * @param label
   *          the axis label
   */
  public void drawAxis(final double[] eq, final int penStyle, final int penWidth,
      final Color col, final String label) {
    // The Axis:
    graphics.setColor(col);
    setPen(penStyle, penWidth);

    final int[] pt = new int[4];
    int sx, sy;
    // Only the dominant coefficient is read. The axis is always drawn along x = 0 or y = 0, across
    // the whole window.
    if (Math.abs(eq[0]) > Math.abs(eq[1])) {
      // Vertical line:
      pt[0] = userToScreenX(0);
      pt[1] = userToScreenY(y_min);
      pt[2] = pt[0];
      pt[3] = userToScreenY(y_max);

      // Draw the line:
      final Line2D.Float line = new Line2D.Float(pt[0], pt[1], pt[2],
          pt[3]);
      graphics.draw(line);

      // The arrow tip sits at the window edge. Its wings are 20 pixels long and 5 pixels to each
      // side.
      sx = pt[2]; // For the arrow:
      sy = pt[3];

      // The arrow tip pointing up:
      graphics.draw(new Line2D.Float(sx, sy, sx - 5, sy + 20));
      graphics.draw(new Line2D.Float(sx, sy, sx + 5, sy + 20));

      // The label:
      graphics.drawString(label, sx - 15, sy + 15);
    } else {
      // Horizontal line:
      pt[0] = userToScreenX(x_min);
      pt[1] = userToScreenY(0);
      pt[2] = userToScreenX(x_max);
      pt[3] = pt[1];

      // Draw the line:
      final Line2D.Double line = new Line2D.Double(pt[0], pt[1], pt[2],
          pt[3]);
      graphics.draw(line);

      sx = pt[2]; // For the arrow:
      sy = pt[3];

      // The arrow tip pointing right:
      graphics.draw(new Line2D.Float(sx, sy, sx - 20, sy + 5));
      graphics.draw(new Line2D.Float(sx, sy, sx - 20, sy - 5));

      // The label:
      graphics.drawString(label, sx - 15, sy - 10);
    }

    setPen(0, 1);
  }

  /**
   * Draws a line with equation eq.
   * 
   * @param eq
   *          the equation
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param col
   *          the pen color
   */
  public void drawLongLine(final double[] eq, final int penStyle, final int penWidth,
      final Color col) {
    final double[] pt = new double[4];
    if (Math.abs(eq[0]) > Math.abs(eq[1])) {
      // eq describes eq[0] * x + eq[1] * y = eq[2]. The formula divides by the coefficient with
      // the larger magnitude and clips the line at the window borders.
      pt[0] = (-eq[1] * y_max + eq[2]) / eq[0];
      pt[1] = y_max;
      pt[2] = (-eq[1] * y_min + eq[2]) / eq[0];
      pt[3] = y_min;
    } else {
      pt[0] = x_max;
      pt[1] = (-eq[0] * x_max + eq[2]) / eq[1];
      pt[2] = x_min;
      pt[3] = (-eq[0] * x_min + eq[2]) / eq[1];
    }

    drawSegment(pt[0], pt[1], pt[2], pt[3], penStyle, penWidth, col);
  }

  /**
   * Draws the appropriate sequence of lines to the given point.
   * 
   * @param curve
   *          a general path pile of segments
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param col
   *          the pen color
   */
  public void drawCurve(final GeneralPath curve, final int penStyle, final int penWidth,
      final Color col) {
    graphics.setColor(col);
    setPen(penStyle, penWidth);

    graphics.draw(curve);

    setPen(0, 1);
  }

  /**
   * Draws a arealike border of a riemann sum.
   * 
   * @param pts
   *          the borderpoints to use
   * @param cnt
   *          the partition number to use
   * @param penStyle
   *          the pen style
   * @param penWidth
   *          the pen width
   * @param col
   *          the pen color
   */
  public void drawRiemannBorder(final Point2D.Double[] pts, final int cnt, final int penStyle,
      final int penWidth, final Color col) {
    // pts are cast straight to int and given to drawRect, so they must already be screen pixels.
    // The array needs at least cnt + 1 entries.
    graphics.setColor(col);
    setPen(penStyle, penWidth);

    // Draw the riemann area borderlines:
    for (int i = 1; i <= cnt; i++) {
      int x, w, y, h;

      if (pts[i].x > pts[i - 1].x) {
        x = (int) pts[i - 1].x;
        w = (int) (pts[i].x - pts[i - 1].x);
      } else {
        x = (int) pts[i].x;
        w = (int) (pts[i - 1].x - pts[i].x);
      }

      // Every rectangle is drawn from the common baseline pts[0].y. Both branches keep width and
      // height non-negative, as drawRect expects.
      if (pts[i].y > pts[0].y) {
        y = (int) pts[0].y;
        h = (int) (pts[i].y - pts[0].y);
      } else {
        y = (int) pts[i].y;
        h = (int) (pts[0].y - pts[i].y);
      }

      graphics.drawRect(x, y, w, h);
    }

    setPen(0, 1);
  }

  /**
   * Draws a CAS like number box with slider.
   * 
   * @param pos
   *          the box position (Min x, Min y, Max x, Max y)
   * @param val
   *          the box value
   * @param name
   *          the value name
   * @param col
   *          the box color
   */
  public void drawNumberBox(final double[] pos, final double[] val, final String name,
      final Color col) {
    int[] px, py;

    graphics.setColor(col);
    setPen(0, 1);

    // pos[1] is the upper user y and pos[3] the lower one, so that width and height come out
    // positive in screen pixels.
    final int[] i_pos = {
        userToScreenX(pos[0]), userToScreenY(pos[1]), userToScreenX(pos[2]), userToScreenY(pos[3])
    };
    int width = i_pos[2] - i_pos[0];
    int height = i_pos[3] - i_pos[1];

    // The lowest level:
    graphics.drawRect(i_pos[0], i_pos[1], width / 4, height / 2);
    graphics.drawRect(i_pos[0] + width / 4 + 3, i_pos[1], width / 2 - 6, height / 2);
    graphics.drawRect(i_pos[0] + 3 * width / 4, i_pos[1], width / 4, height / 2);

    // The main level:
    graphics.drawRect(i_pos[0], i_pos[1] + height / 2 + 3, 3 * width / 4 + width / 4,
        height / 2 - 3);

    // The slider:
    setPen(0, 2); // Refit the size as of the box.
    graphics.setColor(col.brighter()); // Add 3D relief.

    int line_y = i_pos[1] + 3 * height / 4 + 2;
    graphics.drawLine(i_pos[0] + 5, line_y, i_pos[2] - 6, line_y);

    // The index:
    // Linear interpolation of the current value between min and max...
    final double relPos = (val[1] - val[0]) / (val[2] - val[0]);
    // relPos is 0 at val[0] (min) and 1 at val[2] (max), and val[0] and val[2] must differ. The
    // track runs from 5 pixels inside the left edge to 6 inside the right, so srp spans width - 11
    // pixels. With width 111 and value midway, srp is the left edge + 55.
    final int srp = i_pos[0] + 5 + (int) ((i_pos[2] - i_pos[0] - 11) * relPos);

    px = new int[] {
        srp - 4, srp + 4, srp + 4, srp, srp - 4
    };
    py = new int[] {
        line_y - 4, line_y - 4, line_y, line_y + 3, line_y
    };

    final Polygon ps = new Polygon(px, py, 5);

    graphics.fill(ps);
    graphics.setColor(col.darker()); // Add 3D relief
    graphics.draw(ps);

    // From here on, pos is overwritten as an output. It then holds the marker x, the track y, and
    // the user x of the track start and the track end, not the box corners.
    setPen(0, 1);

    // Save the slider position:
    pos[0] = screenToUserX(srp);
    pos[1] = screenToUserY(line_y); // May be adjusted...
    pos[2] = screenToUserX(i_pos[0] + 5);
    pos[3] = screenToUserX(i_pos[2] - 6);

    // Number stuff...
    final Font f = new Font("SansSerif", Font.PLAIN, 12);
    graphics.setFont(f);
    graphics.setColor(col);

    final FontRenderContext frc = graphics.getFontRenderContext();
    String s = Double.toString(val[0]);

    Rectangle2D r = f.getStringBounds(s, frc);
    graphics.drawString(s, i_pos[0] + width / 8 - (int) r.getWidth() / 2, i_pos[1] + height / 2
        - 3);

    // String.format uses the default locale, so the decimal separator may differ from the
    // Double.toString values printed beside it.
    s = name + String.format(" = %.3f", val[1]);

    r = f.getStringBounds(s, frc);
    graphics.drawString(s, i_pos[0] + width / 2 - (int) r.getWidth() / 2, i_pos[1] + height / 2
        - 3);

    s = Double.toString(val[2]);
    r = f.getStringBounds(s, frc);
    graphics.drawString(s, i_pos[0] + 7 * width / 8 - (int) r.getWidth() / 2, i_pos[1] + height / 2
        - 3);

    setPen(0, 1);
  }

  /**
   * @param pos
   * @param val
   * @param name
   * @param col
   */
  public void drawCounterBox(final double[] pos, final double val, final String name,
      final Color col) {
    double[] px, py;

    graphics.setColor(col);
    setPen(0, 1);

    final int[] i_pos = {
        userToScreenX(pos[0]), userToScreenY(pos[1]), userToScreenX(pos[2]), userToScreenY(pos[3])
    };
    final int width = i_pos[2] - i_pos[0];
    final int height = i_pos[3] - i_pos[1];

    // The lowest level:
    graphics.drawRect(i_pos[0], i_pos[1], width, height);

    // The buttons:
    final double w = (pos[2] - pos[0]) * 0.2d;
    // pos[1] is the upper user y, so this half height is positive. The up button's apex is near
    // the top and the down button mirrors it at the bottom.
    final double h = (pos[1] - pos[3]) * 0.5d;

    px = new double[] {
        pos[0] + 0.5d * w, pos[0] + 0.2d * w, pos[0] + 0.8d * w
    };
    py = new double[] {
        pos[1] - 0.2d * h, pos[1] - 0.9d * h, pos[1] - 0.9d * h
    };

    // Compute a local third color between col and white to be used.
    final Color b_col = getBrighterColor(col);

    fillPolygon(px, py, 0, 1, col, b_col);

    // Touch the other button:
    final double[] py2 = new double[] {
        pos[3] + 0.2d * h, pos[3] + 0.9d * h, pos[3] + 0.9d * h
    };

    fillPolygon(px, py2, 0, 1, col, b_col);

    // Number stuff...
    final Font f = new Font("SansSerif", Font.PLAIN, 12);
    graphics.setFont(f);
    graphics.setColor(col);

    // %.2g keeps two significant digits, so 1234 prints as 1.2e+03.
    final String s = name + String.format(" = %.2g", val);

    graphics.drawString(s, i_pos[0] + width / 3, i_pos[1] + height / 2 + 5);
  }

  /**
   * @param pos
   * @param titleStr
   * @param valStr
   * @param col
   */
  public void drawTermBox(final double[] pos, final String titleStr, final String valStr,
      final Color col) {
    graphics.setColor(col);
    setPen(0, 1);

    // Number stuff...
    final Font f = new Font("SansSerif", Font.PLAIN, 12);
    graphics.setFont(f);
    graphics.setColor(col);

    final FontRenderContext frc = graphics.getFontRenderContext();
    Rectangle2D r = null;

    final int[] i_pos = {
        userToScreenX(pos[0]), userToScreenY(pos[1]), 0, 0
    };

    // An empty title means a single value line. The box is 16 pixels high and at least 75 wide.
    // With a title it has two lines, 33 high and at least 150 wide. Wider text grows the box to
    // text width + 10, but only the title is measured in the two-line case.
    if (titleStr.length() == 0) {
      // No title means only one term to show:
      r = f.getStringBounds(valStr, frc);

      // Set the size of the whole box:
      if (r.getWidth() + 10d > 75d) {
        i_pos[2] = i_pos[0] + (int) r.getWidth() + 10;
      } else {
        i_pos[2] = i_pos[0] + 75;
      }
      i_pos[3] = i_pos[1] + 16;
    } else {
      // Show title and value:
      r = f.getStringBounds(titleStr, frc);

      // Set the size of the whole box:
      if (r.getWidth() + 10d > 150d) {
        i_pos[2] = i_pos[0] + (int) r.getWidth() + 10;
      } else {
        i_pos[2] = i_pos[0] + 150;
      }
      i_pos[3] = i_pos[1] + 33;
    }

    // Save the max position:
    pos[2] = screenToUserX(i_pos[2]);
    // The computed lower right corner is written back into pos[2] and pos[3] in user units, so
    // callers can read the box size after the call.
    pos[3] = screenToUserY(i_pos[3]);

    // The lowest level:
    graphics.drawRect(i_pos[0], i_pos[1], i_pos[2] - i_pos[0], i_pos[3] - i_pos[1]);

    // Now write the title and the value:
    if (titleStr.length() > 0) {
      // Write the title string:
      graphics.drawString(titleStr, i_pos[0] + (i_pos[2] - i_pos[0]) / 2 - (int) r.getWidth() / 2,
          i_pos[1] + 16 - 3);

      // Write the value string:
      r = f.getStringBounds(valStr, frc);
      graphics.drawString(valStr, i_pos[0] + (i_pos[2] - i_pos[0]) / 2 - (int) r.getWidth() / 2,
          i_pos[1] + 33 - 3);
    } else {
      // Write the value string only:
      r = f.getStringBounds(valStr, frc);
      graphics.drawString(valStr, i_pos[0] + (i_pos[2] - i_pos[0]) / 2 - (int) r.getWidth() / 2,
          i_pos[1] + 16 - 3);
    }

    setPen(0, 1);
  }

  /**
   * @param htmlText
   * @param x1
   * @param y1
   * @param centered
   * @param col
   * @param bounds
   */
  public void drawText(final String htmlText, final double x1, final double y1,
      final boolean centered, final Color col, final Point2D bounds) {
    if (htmlText.length() > 0) {
      graphics.setFont(objects.getStartFont()); // Use general default font.
      graphics.setColor(col);

      // Only the exact lowercase "<br>" splits lines. Any other markup is drawn as literal text.
      final String[] list = htmlText.split("<br>");

      // The first string:
      final FontRenderContext frc = graphics.getFontRenderContext();
      Rectangle2D r = graphics.getFont().getStringBounds(list[0], frc);

      // At first, compute the demanded space:
      int width = (int) Math.ceil(r.getWidth());
      int height = (int) Math.ceil(r.getHeight());

      int sx = userToScreenX(x1);
      int sy = userToScreenY(y1) + (int) r.getHeight();

      // Centering uses the first line's size only. Later lines share its left edge.
      if (centered) {
        // Compensate for string as printed underneeth the position:
        sx -= (int) (r.getWidth() / 2d);

        sy -= (int) (r.getHeight() / 2d);
      }

      graphics.drawString(list[0], sx, sy);

      // Draw the following strings:
      for (int i = 1; i < list.length; i++) {
        // Each new line is moved down by the height of the previous line, since r is still the
        // previous line's bounds here.
        sy = sy + (int) r.getHeight();
        r = graphics.getFont().getStringBounds(list[i], frc);

        graphics.drawString(list[i], sx, sy);

        if (r.getWidth() > width) {
          width = (int) Math.ceil(r.getWidth());
        }

        height = height + (int) Math.ceil(r.getHeight());
      }

      // bounds is used as a width and height pair in user units. The height comes back negative
      // because screenToUserH flips the sign.
      bounds.setLocation(screenToUserW(width), screenToUserH(height)); // Return drawing size.

      setPen(0, 1);
    } else {
      bounds.setLocation(0d, 0d);
    }
  }

  /**
   * @param formatText
   *          the formatted text to draw in the canvas
   * @param x1
   *          the x coordinate in the canvas
   * @param y1
   *          the y coordinate in the canvas
   * @param col
   *          the color of the text
   */
  public void drawFormattedText(final FormattedText formatText, final double x1,
      final double y1, final Color col) {
    graphics.setColor(col);

    int sx = userToScreenX(x1);
    int sy = userToScreenY(y1);

    graphics.setFont(objects.getStartFont()); // Use general default font.

    formatText.draw(graphics, sx, sy);

    setPen(0, 1);
  }

  /**
   * @param img
   *          the image to draw in the canvas
   * @param x
   *          the x coordinate in the canvas
   * @param y
   *          the y coordinate in the canvas
   */
  public void drawImage(final Image img, final double x, final double y) {
    graphics.drawImage(img, userToScreenX(x), userToScreenY(y), null);
  }

  public void drawMappedImage(final Image img, final double x, final double y, final double x1,
      final double y1, final double x2, final double y2) {
    // Map three image corners onto the three given screen points:
    final double[][] p = {
        {
            0d, 0d
        }, {
            0d, img.getHeight(null)
        }, {
            img.getWidth(null), img.getHeight(null)
        }
    };

    // The image's top left, bottom left and bottom right corners go to (x, y), (x1, y1) and (x2,
    // y2) in that order. Image.getWidth(null) and getHeight(null) return -1 while the image is not
    // loaded yet.
    final double[][] q = {
        {
            userToScreenX(x), userToScreenY(y)
        }, {
            userToScreenX(x1), userToScreenY(y1)
        }, {
            userToScreenX(x2), userToScreenY(y2)
        }
    };

    final double[][] mat = {
        {
            0d, 0d
        }, {
            0d, 0d
        }, {
            0d, 0d
        }
    };

    // mat rows are passed as the AffineTransform arguments m00, m10, m01, m11, m02, m12. Its first
    // two rows are the images of the unit axes and its last row is the translation. If no map can
    // be found, nothing is drawn.
    if (MyMath.getAffineMapFromPts(p, q, mat)) {
      // Use an affine transform on the graphic system to draw the figure.
      final AffineTransform map = new AffineTransform(mat[0][0], mat[0][1], mat[1][0], mat[1][1],
          mat[2][0], mat[2][1]);
      graphics.drawImage(img, map, null);
    }
  }

  /**
   * @param ux
   * @param uy
   * @param scr
   */
  public void getScreenPtCoords(final double ux, final double uy, final Point2D.Double scr) {
    if (scr == null) {
      System.err.println("getUserPtCoords cannot write to null!");
    }

    scr.x = userToScreenX(ux);
    scr.y = userToScreenY(uy);
  }

  /**
   * @param sx
   * @param sy
   * @param usr
   */
  public void getUserPtCoords(final double sx, final double sy, final Point2D.Double usr) {
    if (usr == null) {
      System.err.println("getUserPtCoords cannot write to null!");
    }

    // Screen positions are rounded to the nearest pixel before conversion, so the results lie on
    // the pixel grid.
    usr.x = screenToUserX((int) Math.rint(sx));
    usr.y = screenToUserY((int) Math.rint(sy));
  }

  /**
   * Converts user coordinate to screen coordinate, x.
   * 
   * @param x
   *          value in userspace, x
   * @return int converted x in the screen
   */
  public int userToScreenX(final double x) {
    // The cast truncates toward zero rather than flooring. For x = 1.5, ppcm 37.8 and ori_x 189,
    // the result is 245.7, which becomes 245.
    return (int) ((x) * Options.ppcm + ori_x);
  }

  /**
   * Converts user coordinate to a screen coordinate, y.
   * 
   * @param y
   *          value in userspace, y
   * @return int converted y in the screen
   */
  public int userToScreenY(final double y) {
    // User y increases upward and screen y downward, hence the subtraction. aspect stretches only
    // the vertical scale.
    return (int) (ori_y - (y) * Options.ppcm * Options.aspect);
  }

  /**
   * Converts a width to tangent screen length.
   * 
   * @param w
   * @return
   */
  public int userToScreenW(final double w) {
    return (int) (w * Options.ppcm);
  }

  /**
   * Converts a height to tangent screen length.
   * 
   * @param h
   * @return
   */
  public int userToScreenH(final double h) {
    return (int) (h * Options.ppcm * Options.aspect);
  }

  /**
   * Converts a given screen coordinate to a user coordinate, x.
   * 
   * @param x
   *          value in userspace, x
   * @return double converted x in the userspace
   */
  public double screenToUserX(final int x) {
    return (x - ori_x) / Options.ppcm;
  }

  /**
   * Converts a given screen coordinate to a user coordinate, y.
   * 
   * @param y
   *          value in userspace, y
   * @return double converted y in the userspace
   */
  public double screenToUserY(final int y) {
    return (ori_y - y) / (Options.ppcm * Options.aspect);
  }

  /**
   * Converts a screen width to a userspace width.
   * 
   * @param w
   * @return
   */
  public double screenToUserW(final int w) {
    return w / Options.ppcm;
  }

  /**
   * Converts a screen height to a userspace height.
   * 
   * @param h
   * @return
   */
  public double screenToUserH(final int h) {
    // A positive screen height becomes a negative user height, matching the flipped y axis.
    return -h / (Options.ppcm * Options.aspect);
  }

  // **********************************************************************************
  // --- private elements...
  // **********************************************************************************

  /*
   * The rendering quality switch:
   */
  private boolean highRenderQuality = true; // If false only color rendering quality is set.

  /*
   * The Buffered Image to be used for save panel manipulation:
   */
  private BufferedImage bi = null; // The bufferd image used as drawing plane.

  /*
   * The logo in use for the integrated applet:
   */
  private ImageIcon logo = new ImageIcon(CoordsCanvas.class.getClassLoader().getResource(
      "graphics/logo_right.png"));

  /*
   * The java 2D drawing device properties:
   */
  private Graphics2D graphics; // Depending on the drawing mode (BufferedImage or null).
  private GeoObjList objects = new GeoObjList(); // The drawed objects.

  /*
   * The drawing plane default font properties:
   */
  private Font defFont;

  /*
   * Coordinate system parameters:
   */
  private int ori_x; // The screen x coordinate of the origin.
  private int ori_y; // The screen y coordinate of the origin.
  private double x_min; // The constant minx (usercoordinate).
  private double x_max; // The constant maxx (usercoordinate).
  private double y_min; // The constant miny (usercoordinate).
  private double y_max; // The constant maxy (usercoordinate).

  // Constants used for internal calculations:
  private double hx_min; // The minimal virtual x coordinate.
  private double hx_max; // The maximal virtual x coordinate.
  private double hy_min; // The minimal virtual y coordinate.
  private double hy_max; // The maximal virtual y coordinate.

  // The controller handling the canvas events:
  private Controller brains;

  /**
   * Takes care of the blinking objects, if any.
   */
  private int delay = 300; // Delay for timer updates.

  ActionListener taskPerformer = new ActionListener() {

    @Override
    public void actionPerformed(final ActionEvent evt) {
      // Make objects that are marked as blink-able visible/invisible.
      objects.toggleBlinking();

      // Redraw all.
      repaint();
    }
  };
  /**
   * The Swing timer fires on the event thread every 300 ms and flips visibility, then repaints.
   */
  private Timer timer = new Timer(delay, taskPerformer);

  // **********************************************************************************
  // --- local functions
  // **********************************************************************************

  /**
   * Compute a good tick stepsize that comes out on whole lines.
   * 
   * @param tickstyle
   *          the tickstyle
   * @return distance between two ticks
   */
  private double getTickStep(final int tickstyle, final double ppcm) {
    double logk;
    double res;
    int nz;

    // The tick step is picked so that ticks lie about tickstyle * 37 pixels apart, then snapped to
    // 1, 2, 5 or 10 times a power of ten. Only the fractional part of the logarithm chooses the
    // mantissa. With ppcm = 96 / 2.54 (about 37.8) and tickstyle 1, log10(0.979) is about -0.009.
    // That makes nz = -1 and the fraction 0.991, which is above 0.849, so the step is 10 * 0.1 = 1
    // user unit. tickstyle must be positive, or log10 yields negative infinity.
    logk = Math.log10(tickstyle * (37) / ppcm);

    nz = (int) Math.floor(logk);
    logk = logk - nz;

    if (logk > 0.849) {
      res = 10d;
    } else if (logk > 0.5) {
      res = 5d;
    } else if (logk > 0.151) {
      res = 2d;
    } else {
      res = 1d;
    }

    return res * Math.pow(10, nz);
  }

  /**
   * @param spot
   * @param step
   *          the tick step, to whose decimals the spot is rounded
   * @return
   */
  private String getLabelStr(final double spot, final double step) {
    // The label is rounded to the decimals of the step before printing, with scale =
    // ceil(-log10(step)). Step 0.5 gives 1 decimal and step 1 gives 0. Step 20 gives -1, which
    // rounds to tens, so 25 becomes 20 under HALF_EVEN. This keeps floating point drift such as
    // 2.0000000001 out of the label.
    String s = Double.toString(BigDecimal.valueOf(spot)
        .setScale((int) Math.ceil(-Math.log10(step)), RoundingMode.HALF_EVEN).doubleValue());

    // Reduce the Information at best:
    final int n = s.indexOf(".");

    // Double.toString of a rounded value such as 3.0 carries a trailing ".0". It is stripped here,
    // so 3.0 prints as "3" and 1.50 as "1.5".
    if (n < 0) {
      // Just return the string:
      return s;
    } else {
      // Eliminate zeros if possible and good:
      while (s.endsWith("0")) {
        s = s.substring(0, s.length() - 1); // Cut the end if mybe 0.0 or 1.10.
      }

      if (s.endsWith(".")) {
        s = s.substring(0, s.length() - 1); // Cut the dot on 1.
      }

      return s;
    }
  }

  /**
   * Draws a tick on the drawing panel at the specified location.
   * 
   * @param lx
   *          ;
   * @param ly
   */
  private void draw_Tick(final double lx, final double ly) {
    // A tick half is skipped when it falls within 3 pixels of an axis. letter_Axis draws its own
    // ticks along the axes, so they are not doubled there.
    final int sx = userToScreenX(lx);
    final int sy = userToScreenY(ly);

    // Check for identical ticks ahead:
    if (Math.abs(sy - ori_y) > 3) {
      graphics.drawLine(sx - 3, sy, sx + 3, sy);
    }
    if (Math.abs(sx - ori_x) > 3) {
      graphics.drawLine(sx, sy - 3, sx, sy + 3);
    }
  }

  /**
   * Draws the axis numbers together with their ticks.
   * 
   * @param atx0
   * @param aty0
   * @param tsx
   * @param tsy
   */
  private void letter_Axis(final double atx0, final double aty0, final double tsx,
      final double tsy) {

    double ly, lx;
    int sx, sy, dx, dy;

    final FontRenderContext frc = graphics.getFontRenderContext();
    Rectangle2D r;
    String s;

    // Letter the X axis: Changes for y between the axis:
    sy = userToScreenY(0d);

    ly = aty0; // annulate units closer than 1/2 tsy to the axis.
    lx = atx0;
    while (lx < x_max) {
      // A position within half a step of zero is skipped once, so the origin gets no number on
      // either axis. The skip happens only once per axis because the loop then moves on by a full
      // step.
      if (Math.abs(lx) < tsx / 2d) {
        lx = lx + tsx;
      }

      // The x axis numbers are centred under their tick and placed one text height plus 5 pixels
      // below the axis.
      sx = userToScreenX(lx);
      s = getLabelStr(lx, tsx);

      r = graphics.getFont().getStringBounds(s, 0, s.length(), frc);
      dx = (int) Math.rint(r.getWidth() / 2d);
      dy = (int) Math.rint(r.getHeight() + 5d);

      // Draw the appropriate tick to the axis:
      graphics.drawLine(sx, sy - 3, sx, sy + 3);

      // Place the number nearby:
      graphics.drawString(s, sx - dx, sy + (dy));

      lx += tsx;
    }

    // Letter the Y axis: changes for x between the axis:
    sx = userToScreenX(0);

    while (ly < y_max) {
      if (Math.abs(ly) < tsy / 2d) {
        ly = ly + tsy;
      }

      sy = userToScreenY(ly);
      s = getLabelStr(ly, tsy);

      graphics.drawLine(sx - 3, sy, sx + 3, sy);
      graphics.drawString(s, sx + 10, sy + 5);

      ly += tsy;
    }
  }

  /*
   * Simply update the border coordinates in world coordinates based on the screen setup.
   */
  private void updateBorders() {
    x_min = screenToUserX(0);
    x_max = screenToUserX(this.getWidth());
    // Row 0 is the top of the panel, so it gives y_max, and the bottom row gives y_min.
    y_max = screenToUserY(0);
    y_min = screenToUserY(this.getHeight());

    // Necessary for other drawing routines.
    setHorizon();
  }

  /*
   * Adjusts the hoizon properties to the new values.
   */
  private void setHorizon() {
    double dx, dy;

    // The horizon reaches ten window sizes beyond each border, capped at plus or minus 1e8. With x
    // from -5 to 5 this gives -105 to 105.
    dx = Math.abs(x_max - x_min);
    dy = Math.abs(y_max - y_min);

    // Set the virtual max boarding.
    hx_min = Math.max((x_min - 10 * dx), -1e8);
    hx_max = Math.min((x_max + 10 * dx), 1e8);
    hy_min = Math.max((y_min - 10 * dy), -1e8);
    hy_max = Math.min((y_max + 10 * dy), 1e8);
  }

  /**
   * Creates a single brush image to be used by the TexturePaint device to fill a shape.
   * 
   * @param brushStyle
   *          one of the codes listed below
   * @param col
   *          the color of the brush
   * @return the brush image to use with the Texture paint device
   */
  private BufferedImage createBrushImage(final int brushStyle, final Color col) {
    // Determine the Graphics configuration which applies to the actual device:
    final GraphicsConfiguration gfxConf = GraphicsEnvironment.getLocalGraphicsEnvironment()
        .getDefaultScreenDevice().getDefaultConfiguration();

    // Create an image that supports translucency:
    final BufferedImage res = gfxConf.createCompatibleImage(7, 7, Transparency.TRANSLUCENT);

    // Now draw the brush texture as:
    final Graphics2D gc = res.createGraphics();

    // The tile is cleared to fully transparent white so that only the pattern strokes cover the
    // shape below.
    gc.setBackground(new Color(255, 255, 255, 0));
    gc.clearRect(0, 0, 7, 7);

    if (brushStyle == 0) {
      // Style 0 fills the whole tile with the colour at alpha 127 (translucent). Every other style
      // draws lines at full opacity on a transparent tile.
      gc.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 127)); // Set the color to use for translucent drawing.
    } else {
      gc.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 255)); // Set the color to use in this image.
    }

    switch (brushStyle) {
      case 0:
        // Translucent: filled below.
        break;

      case 2:
        // Horizontal lines:
        gc.drawLine(0, 3, 6, 3);
        return res;

      case 3:
        // Vertical lines:
        gc.drawLine(3, 0, 3, 6);
        return res;

      case 4:
        // Growing diagonal:
        gc.drawLine(0, 0, 6, 6);
        return res;

      case 5:
        // Falling diagonal:
        gc.drawLine(0, 6, 6, 0);
        return res;

      case 6:
        // Stencil:
        gc.drawLine(0, 3, 6, 3);
        gc.drawLine(3, 0, 3, 6);
        return res;

      case 7:
        // Both diagonals:
        gc.drawLine(0, 0, 6, 6);
        gc.drawLine(0, 6, 6, 0);
        return res;

      case 8:
        // Random dots:
        final int pxCnt = 30;

        for (int n = 0; n < pxCnt; n++) {
          // The dots are chosen anew on every call, so the texture changes from one repaint to the
          // next. A dash starting at column 6 is clipped at the tile edge.
          final int x = (int) MyMath.random(7);
          final int y = (int) MyMath.random(7);

          gc.drawLine(x, y, x + 1, y);
        }
        return res;

      default:
        // Unknown styles return the empty transparent tile, so the shape shows no fill.
        return res;
    }

    // Fill the whole tile for the translucent style.
    gc.fillRect(0, 0, 8, 8);

    return res;
  }

} //************** END OF CLASS **********************
