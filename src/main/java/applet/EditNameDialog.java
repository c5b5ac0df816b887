package applet;

import geoobj.GObjectName;
import geoobj.GeoObj;
import geoobj.GeoObjList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>
 * Diese Klasse implementiert einen Dialog für die Eingabe eines neuen Namens
 * für einen Punkt|eine Gerade|ein Objekt.<br>
 * </p>
 * 
 */
class EditNameDialog extends JDialog implements ActionListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	private GeoObj actObj;

	private JTextField tf;

	private JCheckBox sn;

	private JOptionPane optionPane;

	/**
	 * Erzeugen und initialisieren des Dialogs.
	 * 
	 * @param owner Komponente, welche den Dialog <code>modal</code> überlagert.
	 * @param geoObj Objekt, das bearbeitet wird
	 */
	public EditNameDialog(Component owner, GeoObj geoObj) {

		// Modal: setVisible(true) at the end of the constructor blocks until the dialog is
		// disposed, so every listener has to be attached before that call.
		super(JOptionPane.getFrameForComponent(owner), Messages.getString("EditNameDialog.title"), true); //$NON-NLS-1$

		actObj = geoObj;
		JPanel win = new JPanel(new BorderLayout(0, 3));
		tf = new JTextField(geoObj.getName()); // wir speichern keinen neuen
		// Text, wenn Esc gedrückt
		// wurde
		win.add(tf, BorderLayout.NORTH);
		sn = new JCheckBox(Messages.getString("EditNameDialog.sn_capt"), true); //$NON-NLS-1$
		win.add(sn, BorderLayout.SOUTH);

		// Create an array of the text and components to be displayed.
		Object[] options = {Messages.getString("EditNameDialog.okbtn_capt"), Messages.getString("EditNameDialog.cancelbtn_capt")}; //$NON-NLS-1$ //$NON-NLS-2$

		// Create the JOptionPane.
		optionPane = new JOptionPane(win, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);

		// Make this dialog display it.
		setContentPane(optionPane);
		// The close button does not close the window directly. The listener below sets
		// CLOSED_OPTION, which is not the OK caption, so closing takes the same path as Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent ce) {
				tf.requestFocusInWindow();
			}
		});

		// Enter in the name field sets the OK caption as the pane value, so it runs exactly the OK
		// branch of propertyChange.
		tf.addActionListener(this);

		optionPane.addPropertyChangeListener(this);

		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		optionPane.setValue(Messages.getString("EditNameDialog.okbtn_capt")); //$NON-NLS-1$
	}

	/**
	 * Je nachdem, welcher Button gedrückt wurde,wird der eingegebene Name
	 * gespeichert oder nicht.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible() && (e.getSource() == optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();

			// The reset below fires another value change, and this return swallows it.
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				return; // ignore reset
			}
			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// A button reports its option object, which is its caption string, so OK is recognised
			// by comparing with the same message.
			if (value.equals(Messages.getString("EditNameDialog.okbtn_capt"))) { //$NON-NLS-1$
				String nn = tf.getText();
				// Results of setName: -2 and -1 show an error and keep the dialog open, and 0
				// accepts. Any other value is used as a position in the entered text, and the
				// character there is selected, e.g. 3 selects the fourth character.
				int n = actObj.setName(nn);
				switch (n) {
				case -2:
					JOptionPane.showMessageDialog(this, Messages.getString("EditNameDialog.mess_06") //$NON-NLS-1$
									+ Messages.getString("EditNameDialog.mess_07"), //$NON-NLS-1$
							Messages.getString("EditNameDialog.mess_08"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

					tf.requestFocusInWindow();
					break;

				case -1:
					JOptionPane.showMessageDialog(this, Messages.getString("EditNameDialog.mess_01") //$NON-NLS-1$
									+ nn
									+ Messages.getString("EditNameDialog.mess_02") //$NON-NLS-1$
									+ Messages.getString("EditNameDialog.mess_03") //$NON-NLS-1$
									+ Messages.getString("EditNameDialog.mess_04"), //$NON-NLS-1$
							Messages.getString("EditNameDialog.mess_05"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

					tf.selectAll();
					tf.requestFocusInWindow();
					break;
				case 0:
					if (sn.isSelected()) {
						// The name object is inserted only once, so renaming an object that
						// already shows its name adds nothing.
						if (!actObj.hasNameObj()) {
							// Objekt, das den Namen anzeigt, einfügen
							GeoObjList list = actObj.getDrawing();
							list.insertGO(new GObjectName(list, actObj));
						}
					}
					clearAndHide();
					break;
				default:
					JOptionPane.showMessageDialog(this, Messages.getString("EditNameDialog.mess_09") //$NON-NLS-1$
									+ nn
									+ Messages.getString("EditNameDialog.mess_10") //$NON-NLS-1$
									+ Messages.getString("EditNameDialog.mess_11") //$NON-NLS-1$
									+ Messages.getString("EditNameDialog.mess_12"), //$NON-NLS-1$
							Messages.getString("EditNameDialog.mess_13"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

					// das Zeichen an Position n markieren
					tf.setSelectionStart(n);
					tf.setSelectionEnd(n + 1);
					tf.requestFocusInWindow();
					break;
				}

			} else { // user closed dialog or clicked cancel
				clearAndHide();
			}
		}
	}

	/**
	 * Dialog unsichtbar machen und freigeben.
	 */
	public void clearAndHide() {
		tf.setText(null);
		dispose();
	}
}
