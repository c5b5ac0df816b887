package applet;

import geoobj.GCircleWDR;
import geoobj.GGraph;
import geoobj.GPointWDC;
import geoobj.GTerm;
import geoobj.GeoObj;
import geoobj.GeoObjList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import terms.TermTree;

/**
 * <p>
 * Diese Klasse implementiert einen Dialog zum Anzeigen und ggf. &Auml;ndern der
 * Eigenschaften eines Terms.<br>
 * Angezeigt und ver&auml;ndert werden der Termstring sowie die Parameter f&uuml;r
 * die Anzeige (Term, Name, Format) nur bei Text-Objekten. 
 * Durch Auswahl des jeweiligen Modus
 * wird gesteuert, welcher Term zu bearbeiten ist.
 * </p>
 * <p>
 * Vor &Uuml;bernahme der eingetragenen Terme wird gepr&uuml;ft, ob die
 * eingetragenen Ausdr&uuml;cke korrekt sind. Mit &Ouml;ffnen des Dialogfensters
 * ist dieses modal und kann erst geschlossen werden, wenn die eingetragenen
 * Termlisten ordnungsgem&auml;&szlig; sind oder die &Auml;nderung durch
 * &quot;Abbruch&quot; zur&uuml;ckgesetzt wird.
 * </p>
 * 
 * 
 * @see GTerm
 * @see TermTree
 */

public class EditTermDialog extends JDialog implements
		PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	//-----------------------------------------------------
	/**
	 * Konstruktor mit Werten zum Initialisieren des Dialogfensters.
	 * 
	 * @param owner
	 *            Komponente, welche den Dialog <code>modal</code>
	 *            &uuml;berlagert.
	 * @param modus
	 *            Bearbeitungsmodus: <code>65</code> Kreisradius,
	 *            <code>67</code> Punktkoordinaten, <code>74</code>/<code>79</code>
	 *            Term mit Anzeigeoptionen, <code>76</code> Graph,
	 *            <code>42</code> zwei Terme.
	 * @param title
	 *            Titel des Dialogfensters.
	 * @param geoObj
	 *            Objekt, das bearbeitet wird
	 * @param drawing
	 *            Zeichnung, in der die Terme ausgewertet werden
	 */

	public EditTermDialog(Component owner, int modus, String title, GeoObj geoObj, GeoObjList drawing) {
		// Modal: setVisible(true) at the end blocks until clearAndHide hides the dialog. After
		// that, the caller reads getResult, getShowTerm and getShowName.
		super(JOptionPane.getFrameForComponent(owner), title, true);
		actMode = modus;
		actObj = geoObj;
		actDrawing = drawing;

		// The layout depends on the mode. cmd_EditCoords and cmd_PointWDC get a second field tf2,
		// and cmd_EditTerm and cmd_TermObj get checkboxes and format buttons. Every other mode
		// shows only tf, leaving the other fields null.
		JPanel win = new JPanel(new BorderLayout(3, 3));

		// wir zeigen immer mindestens das erste
		tf = new JTextField(getTermStringFromObj(0)); // wir speichern
		// keinen neuen Term,
		// wenn Esc gedrückt
		// wurde

		win.add(tf, BorderLayout.NORTH);
		// evtl auch noch Y-Term anzeigen ...
		if ((actMode != Controller.cmd_EditCoords) && (actMode != Controller.cmd_PointWDC)) {
			// The checkboxes and radio buttons exist only in these two modes. getShowFormat
			// dereferences rb1 and rb2, so it may be called only in them.
			if (actMode == Controller.cmd_EditTerm || actMode == Controller.cmd_TermObj) {
				JPanel jp = new JPanel(new BorderLayout());
				Box bx = new Box(BoxLayout.Y_AXIS);
				// Checkboxes: Rechnen, Namen zeigen
				if (actObj != null) {
					// In these modes a non-null object has to be a GTerm. With no object the
					// defaults apply: term and name shown, format 0.
					showTerm = ((GTerm) actObj).getShowsTerm();
				}
				cb = new JCheckBox(Messages.getString("EditTermDialog.cb_capt"), showTerm); //$NON-NLS-1$
				bx.add(Box.createVerticalGlue());
				bx.add(cb);
				if (actObj != null) {
					showName = ((GTerm) actObj).getShowsName();
				}
				cb2 = new JCheckBox(Messages.getString("EditTermDialog.cb2_capt"), showName); //$NON-NLS-1$
				bx.add(cb2);
				bx.add(Box.createVerticalGlue());
				jp.add(bx, BorderLayout.WEST);

				if (actObj != null) {
					showFormat = ((GTerm) actObj).getShowFormat();
				}
				rb0 = new JRadioButton(Messages.getString("EditTermDialog.rb0_capt")); //$NON-NLS-1$
				rb1 = new JRadioButton(Messages.getString("EditTermDialog.rb1_capt")); //$NON-NLS-1$
				rb2 = new JRadioButton(Messages.getString("EditTermDialog.rb2_capt")); //$NON-NLS-1$

				// Any unknown format value falls back to rb0, i.e. format 0.
				switch (showFormat) {
				case 1:
					rb1.setSelected(true);
					break;
				case 2:
					rb2.setSelected(true);
					break;
				default:
					rb0.setSelected(true);
				}

				// gruppieren
				ButtonGroup bg = new ButtonGroup();
				bg.add(rb0);
				bg.add(rb1);
				bg.add(rb2);
				bx = new Box(BoxLayout.Y_AXIS);
				bx.add(Box.createVerticalStrut(8));
				bx.add(new JLabel(Messages.getString("EditTermDialog.lbl_capt"), SwingConstants.RIGHT)); //$NON-NLS-1$
				bx.add(Box.createVerticalStrut(5));
				bx.add(rb0);
				bx.add(rb1);
				bx.add(rb2);
				jp.add(bx, BorderLayout.EAST);
				win.add(jp, BorderLayout.PAGE_END);

			} // end if modus textbox
		} else {
			// This is the second field, for the y term in cmd_EditCoords. In cmd_PointWDC,
			// getTermStringFromObj has no case and returns an empty string.
			tf2 = new JTextField(getTermStringFromObj(1)); // wir
			// speichern
			// keinen neuen
			// Term, wenn Esc
			// gedrückt wurde
			win.add(tf2, BorderLayout.PAGE_END);
		}

		// Create an array of the text and components to be displayed.
		Object[] options = {Messages.getString("EditTermDialog.okbtn_capt"), Messages.getString("EditTermDialog.cancelbtn_capt")}; //$NON-NLS-1$ //$NON-NLS-2$

		// Create the JOptionPane.
		optionPane = new JOptionPane(win, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options,
				options[0]);

		// Make this dialog display it.
		setContentPane(optionPane);
		// No window listener is added, so the close button does nothing. Only OK with valid terms
		// or Cancel ends the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		optionPane.addPropertyChangeListener(this);

		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	} // end EditTermDIalog-Konstruktor

	//-----------------------------------------------------
	/**
	 * Diese Methode je nachdem, welcher Button nun gedr&uuml;ckt wurde, bzw.
	 * ein Ereignis aus l&oumlste, Aktionen ausgef&uuml;hrt. Wenn OK, wird
	 * gepr&uuml;ft, ob alle Termlisten korrekt sind. Werden die Daten korrekt
	 * eingetragen, so wird sichtbare Fenster geschlossen.
	 * 
	 * @param e
	 *            das PropertyChangeEvent, welches den Dialog ausgel&uuml;st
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

			if (value.equals(Messages.getString("EditTermDialog.okbtn_capt"))) { //$NON-NLS-1$

				// eingetragene Terme korrekt?
				boolean b1 = allTermsAreValid();
				if (b1) {
					switch (actMode) {
					// With no circle, the radius term is returned through getResult instead of
					// being set.
					case Controller.cmd_EditRadius: // Kreisradius
						if (actObj != null) {
							((GCircleWDR) actObj).setRadiusTerm(tf.getText());
						} else { // ansonsten Ergebis
							// zurückgeben ...
							result = tf.getText();
						}
						break;
					// This needs a non-null GPointWDC and tf2; the cmd_EditCoords layout always
					// creates tf2.
					case Controller.cmd_EditCoords: // Punktkoordinaten
						((GPointWDC) actObj).setXTerm(tf.getText());
						((GPointWDC) actObj).setYTerm(tf2.getText());
						actObj.updateParams(null, 0, 0);
						break;
					case Controller.cmd_EditTerm: // Term-Objekt mit Anzeigeoptionen
						((GTerm) actObj).setTermStr(tf.getText());
						((GTerm) actObj).setShowsTerm(cb.isSelected());
						((GTerm) actObj).setShowsName(cb2.isSelected());
						((GTerm) actObj).setShowFormat(getShowFormat());
						break;
					case Controller.cmd_EditFunction: // Graph
						((GGraph) actObj).setTermString(tf.getText());
						break;
					// Nothing is written to an object here; the caller reads the text and flags
					// back.
					case Controller.cmd_TermObj: // Term mit Anzeigeoptionen als Ergebnis
						result = tf.getText();
						showTerm = cb.isSelected();
						showName = cb2.isSelected();
						showFormat = getShowFormat();
						break;
					// This branch is reached by cmd_PointWDC and any unlisted mode. The flags are
					// copied only where their checkboxes exist.
					default:
						result = tf.getText();
						if (tf2 != null) {
							result2 = tf2.getText();
						}
						if (cb != null) {
							showTerm = cb.isSelected();
						}
						if (cb2 != null) {
							showName = cb2.isSelected();
						}
						// Format gehört hier nicht hin ...
						break;
					} // end switch
					// The results above must be copied before clearAndHide clears tf.
					clearAndHide();
				} else {
					// Meldung, falls Termstring nicht korrekt eingetragen
					String error2, error3;
					error2 = Messages.getString("EditTermDialog.mess_01") + errorStr + Messages.getString("EditTermDialog.mess_02") //$NON-NLS-1$ //$NON-NLS-2$
							+ Messages.getString("EditTermDialog.mess_03"); //$NON-NLS-1$
					error3 = Messages.getString("EditTermDialog.mess_04"); //$NON-NLS-1$
					JOptionPane.showMessageDialog(this, error2, error3, JOptionPane.ERROR_MESSAGE);
					// The dialog stays open, and result stays empty until a later OK succeeds.
					result = ""; //$NON-NLS-1$
				} // end else
			} // end if ok
			else { // user closed dialog or clicked cancel
				// Cancel empties result only; result2 and the show flags keep their earlier
				// values.
				result = ""; //$NON-NLS-1$
				clearAndHide();
			}
		} // end if isvisible
	} // end propertyChange

	//-----------------------------------------------------
	/**
	 * Dialog unsichtbar machen.
	 */
	public void clearAndHide() {
		tf.setText(null);
		// The dialog is hidden, not disposed, so the getters keep working after the constructor
		// returns.
		setVisible(false);
	}

	//-----------------------------------------------------
	/**
	 * Zur Ermittlung des R&uuml;ckgabewertes der editierten GeoObj.
	 * 
	 * @param n
	 *            <code>2</code> f&uuml;r den zweiten Term, sonst der erste
	 *            Term.
	 * 
	 * @return R&uuml;ckgabetext der Textbox bzw. R&uuml;ckgabewert des
	 *         editierten term-Wertes als <code>String</code>.
	 */
	public String getResult(int n) {
		if (n == 2) {
			return (result2);
		} else {
			return (result);
		}
	}

	//-----------------------------------------------------
	/**
	 * Zur Ermittlung, ob das berechnete Ergebnis angezeigt werden soll
	 * 
	 * @return Flag, <code>true</code>, wenn das Ergebnis d. Term-Berechnung
	 *         angezeigt wird.
	 */
	public boolean getShowTerm() {
		return (showTerm);
	}

	//-----------------------------------------------------
	/**
	 * Zur Ermittlung, ob der GeoObj-Name angezeigt werden soll
	 * 
	 * @return Flag, <code>true</code>, wenn der Name d. GeoObjs angezeigt wird.
	 */
	public boolean getShowName() {
		return (showName);
	}

	//-----------------------------------------------------
	/**
	 * Zur Ermittlung, wie das berechnete Ergebnis angezeigt werden soll
	 * 
	 * @return Format d. Ergebnisses, standard ist <code>0</code>, <code>1</code> für
	 *         runden, <code>2</code> für abschneiden,
	 */
	public int getShowFormat() {
		// This also updates the showFormat field as a side effect.
		if (rb1.isSelected()) {
			showFormat = 1; //runden
		} else if (rb2.isSelected()) {
			showFormat = 2; // abschneiden
		} else {
			showFormat = 0;
		}
		return (showFormat);
	}

	//-----------------------------------------------------
	//
	// private Variablen der Klasse
	//
	//-----------------------------------------------------

	// aktueller Modus, analog &Ouml;ffnen des Dialogfensters
	private int actMode = 0;

	// aktuelles Objekt
	private GeoObj actObj = null;

	// aktuelle Zeichnung
	private GeoObjList actDrawing = null;

	// Hauptfensterpaneel
	private JOptionPane optionPane = null;

	// Terme (x) und y
	private JTextField tf = null, tf2 = null;
	private JCheckBox cb = null, cb2 = null;
	private JRadioButton rb0 = null, rb1 = null, rb2 = null;

	// Dialog
	private boolean showTerm = true;

	private boolean showName = true;

	private int showFormat = 0;

	private String errorStr = ""; //$NON-NLS-1$

	private String result = ""; // der Term

	private String result2 = ""; // der zweite Term

	//-----------------------------------------------------
	/**
	 * Diese methode liefert den Termstring des zu editierenden Objekts
	 * 
	 * @param n
	 *            <code>0</code> f&uuml;r Punkt-x-Koordinate, ansonsten
	 *            Punkt-y-Koordinate.
	 * 
	 * @return Termstring des Objekts, sonst ein leerer String.
	 */
	private String getTermStringFromObj(int n) {
		// Returns an empty string when there is no object, for cmd_TermObj, and for unlisted
		// modes. For cmd_EditCoords, any n other than 0 gives the y term.
		if (actObj != null) {
			switch (actMode) {
			case Controller.cmd_EditRadius:
				return (((GCircleWDR) actObj).getRadiusTerm());
			case Controller.cmd_EditTerm:
				return (((GTerm) actObj).getTermStr());
			case Controller.cmd_EditCoords: // x: n=0 | sonst y
				if (n == 0) {
					return (((GPointWDC) actObj).getXTerm());
				} else {
					return (((GPointWDC) actObj).getYTerm());
				}
			case Controller.cmd_EditFunction:
				return (((GGraph) actObj).getTermString());
			case Controller.cmd_TermObj:
			default:
			}
		}
		return ""; //$NON-NLS-1$
	}

	//-----------------------------------------------------
	// ueberprueft, ob der Eintrag korrekt ist
	private boolean isValidTermString(String termstr) {
		// Terms are parsed against the drawing passed to the constructor, not against the object's
		// own drawing.
		TermTree tb = new TermTree(termstr, 0, actDrawing, TermTree.isRadMode);
		// EvaluateTermTree erzeugen
		return tb.isOkay();
	}

	//-----------------------------------------------------
	// ueberprueft, ob alle eingetragenen Terme korrekt sind
	private boolean allTermsAreValid() {
		// Only the first failing term is reported; errorStr holds it for the error message.
		boolean b1 = isValidTermString(tf.getText());
		if (!b1) {
			errorStr = tf.getText();
			// auszuwechselnden Termstring markieren
			tf.selectAll();
			// ... und fokussieren
			tf.requestFocusInWindow();
			return false;
		}
		boolean b2;

		// Without a second field, only the first term is checked.
		b2 = tf2 == null || isValidTermString(tf2.getText());
		if (!b2) {
			errorStr = tf2.getText();
			// auszuwechselnden Termstring markieren
			tf2.selectAll();
			// ... und fokussieren
			tf2.requestFocusInWindow();
			return false;
		}
		return true;
	}
} // end EditTermDialog
