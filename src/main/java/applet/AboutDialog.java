package applet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Der Info-Dialog: Logo, Version und die laufende Liste der Autoren.
 */
public class AboutDialog {

	/** zeigt den Dialog modal ueber dem Applet */
	public static void showAboutDlg(DynaGeoJ applet) {
		JPanel head = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		head.add(new Logo("logo_about"));
		head.add(new JLabel("DynaGeoJ " + Messages.getString("AboutDialog.version") + " " + Options.versionStr));
		JPanel win = new JPanel(new BorderLayout(10, 10));
		win.add(head, BorderLayout.NORTH);
		ScrollableTextWin stw = new ScrollableTextWin(260, 160);
		win.add(stw, BorderLayout.CENTER);
		JOptionPane.showMessageDialog(applet, win, Messages.getString("AboutDialog.title"), JOptionPane.PLAIN_MESSAGE);
		// haelt den Laufschrift-Timer an
		stw.setVisible(false);
	}
}
