package applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A {@link JPanel} showing a logo graphics from the resources directory.
 */
public class Logo extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Image icon for display in the panel.
	 */
	private ImageIcon logo;
	
	/**
	 * Constructs the logo panel with a given graphics ID which is appended to
	 * "graphics/" to construct the file name of the png file.
	 * @param id Graphics ID to find logo image file.
	 */
	public Logo(String id) {
		
		logo = new ImageIcon(Logo.class.getClassLoader().getResource("graphics/" + id + ".png"));
		
		// Minimum, preferred and maximum sizes are all the image size, so layouts can neither
		// stretch nor shrink the panel.
		Dimension dim = new Dimension(logo.getIconWidth(), logo.getIconHeight());
		
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
	}

	/**
	 * Paints the logo image automatically after background.
	 * 
	 * @param g
	 *            The graphics context to use to draw.
	 */
	@Override
	protected void paintComponent(Graphics g) {

		// The whole panel is filled first, so any area beyond the image shows gray instead of
		// stale pixels.
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, getWidth(), getHeight());

		logo.paintIcon(this, g, 0, 0);
	}
	
}
