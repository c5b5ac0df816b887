package applet;

import geoobj.GNumber;
import geoobj.GeoObj;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import terms.TermTree;

//---------------------------------------------------
//
// Klasse EditNumberDialog zum Editieren eines Zahlenobjekts (GNumber)
//
//---------------------------------------------------
/**
 * <p> 
 * Diese Klasse implementiert einen Dialog zum Anzeigen und ggf. &Auml;ndern der
 * Eigenschaften einer Zahl im Zeichenfenster.<br>
 * Angezeigt und ver&auml;ndert werden der aktuelle, minimale und maximale Wert
 * sowie ggf. die Rundung des Zahlenwertes. Letztere wird als Betrag
 * &uuml;bernommen.
 * </p>
 * <p>
 * Vor &Uuml;bernahme der eingetragenen Werte wird gepr&uuml;ft, ob die
 * eingetragenen Terme korrekt sind und ob sie der Ungleichung 
 * <code>newMin &le; newVal &le; newMax</code> 
 * gen&uuml;gen. 
 * </p>
 * <p>
 * Mit &Ouml;ffnen des Dialogfensters
 * ist dieses modal und kann erst geschlossen werden, wenn die Daten ordnungsgem&auml;&szlig; eingetragen sind oder die
 * &Auml;nderung durch &quot;Abbruch&quot; zur&uuml;ckgesetzt wird.
 * </p>
 * 
 * 
 * @see GeoObj
 * @see GNumber
 * @see TermTree
 */

public class EditNumberDialog extends JDialog implements PropertyChangeListener, ItemListener {
	private static final long serialVersionUID = 1L;
	// aktuelles Objekt (GNumber)
	private GNumber actNumber = null;

	private JTextField tfval = null, tfmin = null, tfmax = null;

	private Checkbox cbisqua = null;

	private JTextField tfquant = null;

	private JOptionPane optionPane = null;

	//-----------------------------------------------------
	/**
	 * Konstruktor mit Werten zum Initialisieren des Dialogfensters.
	 * 
	 * @param owner
	 *            Komponente, welche den Dialog <code>modal</code> &uuml;berlagert.
	 * @param title
	 *            Titel des Dialogfensters.
	 * @param geoObj
	 *            Objekt, das bearbeitet wird
	 */

	public EditNumberDialog(Component owner, String title, GeoObj geoObj) {

		super(JOptionPane.getFrameForComponent(owner), title, true);
		// Anything that is not a GNumber makes this cast throw ClassCastException.
		actNumber = (GNumber) geoObj;

		// Minimum, Wert, Maximum und Rundung aus der Zahl übernehmen
		newMin = actNumber.getValue(6);
		newVal = actNumber.getValue(0);
		newMax = actNumber.getValue(7);
		newQuant = actNumber.getValue(8);

		JPanel win = new JPanel(new GridLayout(0, 3, 20, 10));
		JPanel labmin = getLabeledTextField(Messages.getString("EditNumberDialog.labmin_capt"), //$NON-NLS-1$
				1, newMin);
		win.add(labmin);
		JPanel labval = getLabeledTextField(Messages.getString("EditNumberDialog.labact_capt"), //$NON-NLS-1$
				2, newVal);
		win.add(labval);
		JPanel labmax = getLabeledTextField(Messages.getString("EditNumberDialog.labmax_capt"), //$NON-NLS-1$
				3, newMax);
		win.add(labmax);
		JPanel labisqua = getLabeledCheckBox(Messages.getString("EditNumberDialog.labisqua_capt"), //$NON-NLS-1$
				4, newQuant > 0);
		win.add(labisqua);
		JPanel labquant = getLabeledTextField(Messages.getString("EditNumberDialog.labquant_capt"), //$NON-NLS-1$
				5, newQuant);
		win.add(labquant);

		// This is registered only after both the checkbox and tfquant exist, because
		// itemStateChanged writes to tfquant.
		cbisqua.addItemListener(this);
		// The rounding field is read-only while the box is unticked.
		tfquant.setEditable(cbisqua.getState());

		// Create an array of the text and components to be displayed.
		Object[] options = {Messages.getString("EditNumberDialog.okbtn_capt"), //$NON-NLS-1$
				Messages.getString("EditNumberDialog.cancelbtn_capt")}; //$NON-NLS-1$

		// Create the JOptionPane.
		optionPane = new JOptionPane(win, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				options, options[0]);

		// Make this dialog display it.
		setContentPane(optionPane);

		optionPane.addPropertyChangeListener(this);

		// No window listener is added, so the close button does nothing. The dialog closes only
		// through Cancel or through an OK whose input passes all checks.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		pack();
		setLocationRelativeTo(owner);
		setVisible(true);

	} // end EditNumberDialog-Konstruktor

	//-----------------------------------------------------
	/**
	 * Diese Methode je nachdem, welcher Button nun gedr&uuml;ckt wurde, bzw.
	 * ein Ereignis ausl&ouml;ste, Aktionen ausgef&uuml;hrt. Wenn OK, wird
	 * gepr&uuml;ft, ob Wert/Minimum/Maximum korrekt eingegeben wurden und ggf.
	 * die neuen Werte f&uuml;r Value, Minimum, Maximum &uuml;bertragen.
	 * Werden die Daten korrekt
	 * eingetragen, so wird sichtbare Fenster geschlossen.
	 * 
	 * @param e
	 *            das PropertyChangeEvent, welches den Dialog ausgel&Ouml;st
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

			// allTermsAreValid writes newMin, newVal, newMax and newQuant while parsing, but the
			// number changes only after every check passes. A rejected OK leaves the number
			// untouched and the dialog open.
			if (value.equals(Messages.getString("EditNumberDialog.okbtn_capt"))) {
				// eintragene Werte korrekt?
				boolean b1 = allTermsAreValid();
				if (b1) {
					actNumber.setAllValues(newMin, newVal, newMax, newQuant);
					actNumber.updateParams(null, 0, 0);

					// clear and hide the dialog window
					clearAndHide();
				} else {
					// Meldung, falls Werte nicht korrekt eingetragen
					String error2, error3;
					error2 = Messages.getString("EditNumberDialog.error_str_01") //$NON-NLS-1$
							+ Messages.getString("EditNumberDialog.error_str_02") //$NON-NLS-1$
							+ Messages.getString("EditNumberDialog.error_str_03") //$NON-NLS-1$
							+ Messages.getString("EditNumberDialog.error_str_04"); //$NON-NLS-1$
					error3 = Messages.getString("EditNumberDialog.error_str_05"); //$NON-NLS-1$
					JOptionPane.showMessageDialog(this, error2, error3, JOptionPane.ERROR_MESSAGE);
				} // end else
			} // end if ok
			else { // user closed dialog or clicked cancel
				clearAndHide();
			}
		} // end if isvisible
	} // end propertyChange

	//-----------------------------------------------------
	/**
	 * Diese Methode speichert die &Auml;nderung bei Auswahl/Abwahl der
	 * Rundungsfestlegung und zeigt das entsprechend textfield zur Bearbeitung an.
	 * 
	 * @param e
	 *            das ItemEvent, welches den Dialog ausgel&Ouml;st hat.
	 */

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof Checkbox) {
			if (cbisqua.getState()) {
				tfquant.setEditable(true);
				// Ticking fills in a default step. Unticking resets the field to 0, which later
				// makes the stored rounding 0.
				tfquant.setText("0,5"); //$NON-NLS-1$
			} else {
				tfquant.setEditable(false);
				tfquant.setText("0"); //$NON-NLS-1$
			}
			return;
		} // end if instanceof Checkbox
	} // end itemStateChanged

	//-----------------------------------------------------
	/**
	 * Dialog unsichtbar machen und freigeben.
	 */

	public void clearAndHide() {
		tfmin.setText(null);
		tfval.setText(null);
		tfmax.setText(null);
		dispose();
	} // end clearAndHide

	// Attribute f&uuml;r die neuen Zahlenwerte
	private double newMin = -3, newVal = 1, newMax = 5, newQuant = 0;

	//-----------------------------------------------------
	//
	// private Methoden der Klasse Edit...
	//
	//-----------------------------------------------------
	private JPanel getLabeledTextField(String caption, int nr, double val) {
		JPanel p = new JPanel(new BorderLayout());
		JLabel lab = new JLabel(caption);
		p.add(lab, BorderLayout.NORTH);

		// mindestens fuenf Nachkommastellen, aber alle, die der Wert hat
		DecimalFormat df = new DecimalFormat("0.00000"); //$NON-NLS-1$
		df.setMaximumFractionDigits(340);

		JTextField tf = new JTextField(df.format(val), 12);

		p.add(tf, BorderLayout.SOUTH);

		// nr selects the field: 1 is minimum, 2 value, 3 maximum, 5 rounding. 4 is the checkbox
		// and stores no text field.
		if (nr == 1) {
			tfmin = tf;
		} else if (nr == 2) {
			tfval = tf;
		} else if (nr == 3) {
			tfmax = tf;
		} else if (nr == 5) {
			tfquant = tf;
		}

		return p;
	}

	//-----------------------------------------------------
	private JPanel getLabeledCheckBox(String caption, int nr,
			boolean val) {
		JPanel p = new JPanel();
		// This assigns the shared cbisqua field as a side effect.
		cbisqua = new Checkbox(caption, val);
		p.add(cbisqua);
		return p;
	}

	//-----------------------------------------------------
	// Die nachfolgenden privaten Methoden pr&uuml;fen ab, ob die jeweiligen Terme korrekt
	// sind. Die Terme sind analog zu den Koordinaten, also:
	// 1 = Min-Wert | 2 = Val-Wert | 3 = Max-Wert | 5 = Quant-Wert
	//
	// ueberprueft den Zahlterm nr auf Korrektheit und speichert den jeweiligen newVal
	private boolean isValidDoubleString(int nr) {
		// welches textfeld?
		String s = ""; //$NON-NLS-1$
		if (nr == 1) {
			s = tfmin.getText();
		} else if (nr == 2) {
			s = tfval.getText();
		} else if (nr == 3) {
			s = tfmax.getText();
		} else if (nr == 5) {
			s = tfquant.getText();
		}

		// An empty field counts as valid and keeps the current newX value. That is either the
		// number's own value or one parsed by an earlier OK in this dialog.
		if (s.length() > 0) {
			TermTree tb = new TermTree(s, 0, actNumber.getDrawing(), TermTree.isRadMode); // EvaluateTermTree
			// erzeugen
			if (tb.isOkay()) {
				if (nr == 1) {
					newMin = tb.getValue(0);
				} else if (nr == 2) {
					newVal = tb.getValue(0);
				} else if (nr == 3) {
					newMax = tb.getValue(0);
				} // quantisierung
				else if (nr == 5) {
					if (cbisqua.getState()) {
						// Rounding is stored as a magnitude, so -0.5 becomes 0.5.
						newQuant = Math.abs(tb.getValue(0));
					} else {
						// With the box unticked, any valid text is replaced by 0.
						newQuant = 0;
						tfquant.setText("0"); //$NON-NLS-1$
					}

				}
				return true;
			} else { // if isOkay
				return false;
			}
		} // end if strlang>0
		else {
			// leeres Feld: bisheriger Wert bleibt
			return true;
		}
	}

	//-----------------------------------------------------
	// ueberprueft, ob alle eingetragenen Terme korrekt sind
	private boolean allTermsAreValid() {

		boolean b1, b2, b3, b5;

		// Fields are checked in the order minimum, value, maximum, rounding. Only the first
		// invalid one is selected and focused.
		b1 = isValidDoubleString(1);
		if (!b1) {
			// auszuwechselnden Termstring markieren
			tfmin.selectAll();
			// ... und fokussieren
			tfmin.requestFocusInWindow();

			return false;
		}
		b2 = isValidDoubleString(2);
		if (!b2) {
			// auszuwechselnden Termstring markieren
			tfval.selectAll();
			// ... und fokussieren
			tfval.requestFocusInWindow();
			return false;
		}
		b3 = isValidDoubleString(3);
		if (!b3) {
			// auszuwechselnden Termstring markieren
			tfmax.selectAll();
			// ... und fokussieren
			tfmax.requestFocusInWindow();
			return false;
		}
		// quantisierung
		b5 = isValidDoubleString(5);
		if (!b5) {
			// auszuwechselnden Termstring markieren
			tfquant.selectAll();
			// ... und fokussieren
			tfquant.requestFocusInWindow();
			return false;
		}

		// This is checked only after all four fields parse, and it requires min ≤ val ≤ max with
		// equality allowed. For example, min 5, value 1, max 3 is rejected, and no field is
		// selected then.
		if (newMin > newMax || newVal < newMin || newVal > newMax) {
			return false;
		}

		return true;
	}

} // end EditNumberDialog
