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
      brains = cpu;

      addItem("MenuShapFCircle",    String.valueOf(1080));
      addItem("MenuShapFSquare",    String.valueOf(1081));
      addItem("MenuShapHCircle",    String.valueOf(1082));
      addItem("MenuShapHSquare",    String.valueOf(1083));
      addItem("MenuShapCross",      String.valueOf(1084));
      addItem("MenuShapDCross",     String.valueOf(1085));
      addItem("MenuShapHCircleThin",String.valueOf(1086));
      addItem("MenuShapHSquareThin",String.valueOf(1087));
      addItem("MenuShapCrossThin",  String.valueOf(1088));
      addItem("MenuShapDCrossThin", String.valueOf(1089));
   }

///////////////////////////////////////////////////////////////////////////////
// private Methoden

   private static ImageIcon getIcon(String id)
   {
      String path = "graphics/points/" + id + ".png";
      URL url = LinesMenu.class.getClassLoader().getResource(path);
      ImageIcon newImage = new ImageIcon(url);
      return newImage;
   }

   private void addItem(String id, String cmd)
   {
      ImageIcon icon = getIcon(id);
      JMenuItem item = new JMenuItem(icon);
      item.addActionListener(brains);
      item.setActionCommand(cmd);
      add(item);
   }

}
