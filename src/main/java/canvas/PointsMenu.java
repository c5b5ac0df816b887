/*
 * Builds a popup menu of ten icon-only entries for choosing how points are drawn. Each entry loads
 * its picture from the classpath, registers the Controller as its listener and carries a numeric
 * action command, so a click reaches the Controller as a style number.
 */
package canvas;

import applet.Controller;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *             canvas
 *        class PointsMenu
 *
 *  erweitert den PopupMenu um ein
 *  Icon und ein ActionCommand.
 *  Die Klasse regelt das Popup Menu,
 *  das sich nur auf die
 *  Zeichenart fuer die Punkte bezieht.
 */
public class PointsMenu extends JPopupMenu
{
   private static final long serialVersionUID = 1L;

   private Controller brains = null;

///////////////////////////////////////////////////////////////////////////////
// public Methoden

   /**
    * @param cpu Der Controller fuer das Applet.
    */
   public PointsMenu(Controller cpu)
   {
      super();
      // This must be set before the addItem calls, because each item registers it as its listener.
      brains = cpu;

      // The action commands are cmd_SetNewPointStyle plus offsets 30 to 39, added in menu order.
      addItem("MenuShapFCircle",    String.valueOf(Controller.cmd_SetNewPointStyle + 30));
      addItem("MenuShapFSquare",    String.valueOf(Controller.cmd_SetNewPointStyle + 31));
      addItem("MenuShapHCircle",    String.valueOf(Controller.cmd_SetNewPointStyle + 32));
      addItem("MenuShapHSquare",    String.valueOf(Controller.cmd_SetNewPointStyle + 33));
      addItem("MenuShapCross",      String.valueOf(Controller.cmd_SetNewPointStyle + 34));
      addItem("MenuShapDCross",     String.valueOf(Controller.cmd_SetNewPointStyle + 35));
      addItem("MenuShapHCircleThin",String.valueOf(Controller.cmd_SetNewPointStyle + 36));
      addItem("MenuShapHSquareThin",String.valueOf(Controller.cmd_SetNewPointStyle + 37));
      addItem("MenuShapCrossThin",  String.valueOf(Controller.cmd_SetNewPointStyle + 38));
      addItem("MenuShapDCrossThin", String.valueOf(Controller.cmd_SetNewPointStyle + 39));
   }

///////////////////////////////////////////////////////////////////////////////
// private Methoden

   private static ImageIcon getIcon(String id)
   {
      // The path is resolved from the classpath root. For example, the id "MenuShapCross" becomes
      // "graphics/points/MenuShapCross.png".
      String path = "graphics/points/" + id + ".png";
      URL url = LinesMenu.class.getClassLoader().getResource(path);
      return new ImageIcon(url);
   }

   private void addItem(String id, String cmd)
   {
      ImageIcon icon = getIcon(id);
      JMenuItem item = new JMenuItem(icon);
      item.addActionListener(brains);
      // The Controller reads this string to tell which point style was picked.
      item.setActionCommand(cmd);
      add(item);
   }

}
