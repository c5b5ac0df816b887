/*
 * Shows an HTML credits text in a fixed-size scroll pane without scroll bars and scrolls it upward
 * automatically with a Swing timer. Each timer tick either counts down a pause or moves the
 * viewport down by one unit. Once the first copy of the text has passed, the view jumps back to
 * the top and the pause starts again. setVisible starts and stops the timer, and the Scrollable
 * methods report steps aligned to maxUnitIncrement.
 */
package applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ScrollableTextWin extends JPanel 
						implements Scrollable, ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	public ScrollableTextWin(int iWidth, int iHeight) {		
		// Field initializers have already built data and data2 at this point, and they call
		// Messages.getString, so Messages.init must run before construction.
		txt = new JEditorPane("text/html", data);
		txt.setCaretPosition(0);
		txt.enableInputMethods(false);		
			
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
	                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);		
		scrollPane.setViewportView(txt);
		scrollPane.setPreferredSize(new Dimension(iWidth, iHeight));
		JViewport vp = scrollPane.getViewport();
		// Blit mode copies the already painted pixels when the view moves and repaints only the
		// newly exposed strip.
		vp.setScrollMode(JViewport.BLIT_SCROLL_MODE);
		// The view size is taken while only data is shown, so vpSize.height is the height of one
		// copy of the text and marks where the loop wraps.
		vpSize = vp.getViewSize();
		
		// data2 repeats the opening lines of data, so when the view jumps from the end of the
		// first copy back to 0, the visible text looks the same.
		txt.setText(data + data2);
		txt.setCaretPosition(0); 
		
		scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		scrollPane.setVisible(true);
		
		add(scrollPane);				
		
		timer = new Timer(delay, this);
		setVisible(true);
	}
	
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}
	
	public void setVisible(boolean vis) {		
		if ( vis ) {
			super.setVisible(vis);
			// Each show restarts with a full pause before scrolling begins.
			time = -wait;
			timer.start();
		} else {
			timer.stop();
			super.setVisible(vis);
		}
	}
	
	public void actionPerformed(ActionEvent evt) {
		JViewport vp = scrollPane.getViewport();
		Point vpos = vp.getViewPosition();
		// With delay 50 and wait 2000, time runs -2000, -1950, and so on, and first exceeds 0
		// after 41 ticks. Scrolling therefore starts on the 42nd tick, about two seconds in, and
		// then moves maxUnitIncrement pixels per tick.
		if ( time > 0 ) {
			// Wraps once the top of the view comes within 6 pixels of one copy's height.
			if ( vpos.y < vpSize.height-6 )
				vpos.y += maxUnitIncrement;
			else {
				vpos.y = 0;
				time = -wait;
			}
		} else {
			time += delay;
		}
		vp.setViewPosition(vpos);	
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// A block step is the visible extent less one unit, which leaves one unit of overlap
		// between pages.
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		else
			return visibleRect.height - maxUnitIncrement;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		/* Get the current position. */
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL)
			currentPosition = visibleRect.x;
		else
			currentPosition = visibleRect.y;

		/* Return the preceding or following bit. */
		if (direction < 0) {
			// Steps to the neighbouring multiple of maxUnitIncrement. With an increment of 10 and
			// y at 25, up and down both return 5, and up from an exact multiple such as 20 returns
			// a full 10. With the default of 1, every step is 1.
			int newPosition = currentPosition
					- (currentPosition / maxUnitIncrement) * maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		} else {
			return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement
					- currentPosition;
		}
	}
	
	private String data = "<html><font face=\"Arial\" size=\"3\">" +
	                  "<font color=\"blue\"><b>Copyright 2004 - 2014<br>&nbsp;&nbsp;Anton Berger</b></font>" +
	                  "<br><font color=\"blue\">" + Messages.getString("ScrollableTextWin.t1") + "<br>" + Messages.getString("ScrollableTextWin.t2") + "</font><br>" +
	                  "<br>" +
	                  "<font color=\"red\"><b>2005/2006: </b></font><br>" + 
	                  "<i>&nbsp;&nbsp;Felix Brandt,<br>" +
	                  "&nbsp;&nbsp;Tobias Lang,<br>" +
	                  "&nbsp;&nbsp;Moritz Vogel,<br>" +
	                  "&nbsp;&nbsp;David Krause,<br>" +
	                  "&nbsp;&nbsp;Paul Hartmann,<br>" + 
	                  "&nbsp;&nbsp;Niklas Roth,<br>" + 
	                  "&nbsp;&nbsp;Erik Wolf,<br>" + 
	                  "&nbsp;&nbsp;Simon Keller;<br></i>" +
	                  "<br>" +
	                  "<font color=\"red\"><b>2010/2011: </b></font><br> " +
	                  "<i>&nbsp;&nbsp;Max Frank,<br>" + 
	                  "&nbsp;&nbsp;Jakob Schulz,<br>" + 
	                  "&nbsp;&nbsp;Tim Becker,<br>" +      
	                  "&nbsp;&nbsp;Anna Richter,<br>" +
	                  "&nbsp;&nbsp;Leon Fuchs,<br>" +
	                  "&nbsp;&nbsp;Florian Wagner,<br>" +
	                  "&nbsp;&nbsp;Clara Neumann.</i><br>" + 
	                  "<br><br><br>";
	
	private String data2 = "<font color=\"blue\"><b>Copyright 2004 - 2014<br>&nbsp;&nbsp;Anton Berger</b></font>" +
            "<br><font color=\"blue\">" + Messages.getString("ScrollableTextWin.t1") + "<br>" + Messages.getString("ScrollableTextWin.t2") + "</font><br>" +
            "<br>" +
            "<font color=\"red\"><b>2005/2006: </b></font><br>" + 
            "<i>&nbsp;&nbsp;Felix Brandt,<br>" +
            "&nbsp;&nbsp;Tobias Lang,<br>" +
            "&nbsp;&nbsp;Moritz Vogel,<br>" +
            "&nbsp;&nbsp;David Krause,<br>" +
            "&nbsp;&nbsp;Paul Hartmann,<br>";
	
	private JEditorPane txt = null;
	private JScrollPane scrollPane = null;
	private int maxUnitIncrement = 1;
	private Dimension vpSize = null;
	
	private Timer timer = null;
	private int time = 0;
	/**
	 * Timer period in milliseconds. wait is the pause length in the same unit, counted off in
	 * steps of delay.
	 */
	private int delay = 50;
	private int wait = 2000;	 
}
