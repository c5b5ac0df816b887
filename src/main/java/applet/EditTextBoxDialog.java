package applet;

import geoobj.GTextBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import xml.Helpers;

//---------------------------------------------------
/**
 * <p>
 * Diese Klasse implementiert einen Dialog fuer die Eingabe eines neuen Textes
 * fuer ein Objekt GTextBox<br>
 * </p>
 * 
 * 
 * @see GTextBox
 */
public class EditTextBoxDialog extends JDialog implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	// Objekt TextBox, das bearbeitet wird
	private GTextBox actObj = null;

	private JTextArea ta;

	private JOptionPane optionPane;

	//-----------------------------------------------------
	/**
	 * Erzeugen und initialisieren des Dialogs.
	 * 
	 * @param owner
	 *            Komponente, welche den Dialog <code>modal</code>
	 *            ueberlagert.
	 * @param geoObj
	 *            Objekt, das bearbeitet wird
	 */
	public EditTextBoxDialog(Component owner, GTextBox geoObj) {
		super(JOptionPane.getFrameForComponent(owner), Messages.getString("EditTextBoxDialog.title"), true); //$NON-NLS-1$

		actObj = geoObj;

		JPanel win = new JPanel(new BorderLayout(0, 3));
		// This prompt is shown when there is no text box to edit.
		String s = Messages.getString("EditTextBoxDialog.mess_1") + Messages.getString("EditTextBoxDialog.mess_2"); //$NON-NLS-1$ //$NON-NLS-2$
		if (geoObj != null) {
			// The box's HTML text goes through Helpers.killAllHTMLTags before editing. OK stores
			// the typed text back with setHtmlText.
			s = Helpers.killAllHTMLTags(geoObj.getHtmlText());
		}

		ta = new JTextArea(s);
		ta.setSize(new Dimension(150, 50));
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		win.add(ta, BorderLayout.NORTH);

		// Create an array of the text and components to be displayed.
		Object[] options = {Messages.getString("EditTextBoxDialog.okbtn_capt"), //$NON-NLS-1$
				Messages.getString("EditTextBoxDialog.cancelbtn_capt")}; //$NON-NLS-1$

		// Create the JOptionPane.
		optionPane = new JOptionPane(win, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options,
				options[0]);

		// Make this dialog display it.
		setContentPane(optionPane);
		//if on x-click then do escape
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Closing the window sets CLOSED_OPTION while the dialog is still visible, so it runs the
		// Cancel path and clears the text. HIDE_ON_CLOSE then hides the dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent ce) {
				ta.requestFocusInWindow();
			}
		});

		optionPane.addPropertyChangeListener(this);

		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	//-----------------------------------------------------
	/**
	 * Diese Methode je nachdem, welcher Button nun gedrueckt wurde, bzw.
	 * ein Ereignis ausloeste, Aktionen ausgefuehrt. Wenn OK, wird der
	 * eingetragene Text in die TextBox uebernommen.
	 * 
	 * @param e
	 *            das PropertyChangeEvent, welches den Dialog ausgeloest
	 *            hat.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible() && (e.getSource() == optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				return; // ignore reset
			}

			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			if (value.equals(Messages.getString("EditTextBoxDialog.okbtn_capt"))) { //$NON-NLS-1$
				if (actObj != null) {
					actObj.setHtmlText(ta.getText());
					clearAndHide();
				} else {
					// Without a text box, OK only hides the dialog and keeps the text, so
					// getResult returns what was typed. Cancel and closing clear the text first,
					// so getResult then returns an empty string.
					setVisible(false);
				}
			} else { // user closed dialog or clicked cancel
				clearAndHide();
			}
		}
	}

	//-----------------------------------------------------
	/**
	 * Zur Ermittlung des eingegebenen Textes.
	 * 
	 * @param i
	 *            wird nicht ausgewertet.
	 * 
	 * @return Text der TextBox als <code>String</code>.
	 */
	public String getResult(int i) {
		return (ta.getText());
	}

	//-----------------------------------------------------
	// Lage des Textfeldes, verschoben um den Abstand zum Elternfenster.
	//
	public Rectangle getTextRect() {
		// ta's bounds are relative to its container and are shifted by the dialog's offset from
		// its parent window. For example, ta at (5, 5), dialog at (300, 200) and parent at (100,
		// 50) give (205, 155).
		Rectangle r = ta.getBounds();
		r.x += getX() - getParent().getX();
		r.y += getY() - getParent().getY();
		return r;
	}

	//-----------------------------------------------------
	// Dialog unsichtbar machen.
	//
	public void clearAndHide() {
		ta.setText(null);
		setVisible(false);
	}
}
