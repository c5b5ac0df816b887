/*
 * Shows a modal dialog with one checkbox for each static visibility group of a GeoObjList, each
 * checkbox starting at its group's current visibility. The content is a JOptionPane with localized
 * OK and Cancel captions, and the dialog listens to the pane's value property. On OK it copies
 * each checkbox state back to its group and disposes; Cancel disposes without changes. Because the
 * dialog is modal and shown at the end of the constructor, the constructor returns only after the
 * dialog closes.
 */
package applet;

import geoobj.GeoObjList;
import geoobj.VisGroup;
import geoobj.VisGroupList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditVisibilityDialog extends JDialog implements ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private JOptionPane optionPane;
	
	protected GeoObjList objList = null;
	protected VisGroupList visGroups = null;
	protected JCheckBox[] visCheckBoxes = null;
	
	public EditVisibilityDialog(Component owner, GeoObjList iObjList) {
		super(JOptionPane.getFrameForComponent(owner), 
				Messages.getString("EditVisibilityDialog.title"), true);
		objList = iObjList;
		setSize(200,200);
		
		Box cbs = new Box(BoxLayout.Y_AXIS);
		visGroups = objList.getVisGroups();
		
		int svg_cnt = visGroups.getStaticCount();
		// The array is sized by the static-group count and filled in list order, so index n counts
		// only static groups and skips the others.
		visCheckBoxes = new JCheckBox[svg_cnt];
		int n = 0;
		if ( svg_cnt > 0 ) {
			for ( int i=0; i<visGroups.getCount(); i++) {
				VisGroup vg = visGroups.get(i);
				if ( vg.isStatic() ) {
					visCheckBoxes[n] = new JCheckBox(vg.getComment(), vg.isVisible());
					cbs.add(visCheckBoxes[n]);
					n++;
				}
			}
		}
	    
		JPanel win = new JPanel();		
		win.add(cbs);
	    
		Object [] options = {Messages.getString("EditVisibilityDialog.okbtn_capt"), 
				Messages.getString("EditVisibilityDialog.cancelbtn_capt")};
    
		optionPane = new JOptionPane(win, 
				JOptionPane.PLAIN_MESSAGE, 
				JOptionPane.OK_CANCEL_OPTION,
				null,
				options,
				options[0]);		
     
		optionPane.addPropertyChangeListener(this);
     
		setContentPane(optionPane);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);	
		pack();
		
		setLocationRelativeTo(owner);
	
		setVisible(true);
		
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible() && e.getSource() == optionPane && JOptionPane.VALUE_PROPERTY.equals(prop)) {
			Object value = optionPane.getValue();
			// The reset below fires a second value change carrying UNINITIALIZED_VALUE, and this
			// return ignores it.
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			// Resetting the value lets the same button fire a change again if it is pressed later.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			
			// The option values are the caption strings themselves, so the choice is found by
			// comparing against the same localized captions.
			if ((value.equals(Messages.getString("EditVisibilityDialog.cancelbtn_capt"))) ) {
				dispose();
			} else { 
				if (value.equals(Messages.getString("EditVisibilityDialog.okbtn_capt")) ) {
					for ( int i=0; i<visCheckBoxes.length; i++ ) {
						JCheckBox actCB = visCheckBoxes[i];
						// Groups are looked up by the checkbox label, which was set from the
						// group's comment. A null match leaves that box's group unchanged.
						VisGroup vg = visGroups.getVGbyName(actCB.getText());
						if ( vg != null ) {
							vg.setVisible(actCB.isSelected());
						}
					}
					dispose();
				} else {
					return;
				}
			}
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// Setting the value to the OK caption fires propertyChange, which applies the checkboxes
		// as if OK were pressed.
		optionPane.setValue(Messages.getString("EditVisibilityDialog.okbtn_capt"));
		
	}

}
