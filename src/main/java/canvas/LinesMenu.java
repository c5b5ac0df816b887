package canvas;

import applet.Controller;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *             canvas
 *        class LinesMenu
 *
 *  erweitert den PopupMenu um ein
 *  Icon und ein ActionCommand.
 *  Die Klasse regelt das Popup Menu,
 *  das sich nur auf die
 *  Zeichenart fuer Linien bezieht.
 */
public class LinesMenu extends JPopupMenu
{
   private static final long serialVersionUID = 1L;

   private Controller brains = null;

///////////////////////////////////////////////////////////////////////////////
// public Methoden

   /**
    * @param cpu Der Controller fuer das Applet.
    */
   public LinesMenu(Controller cpu)
   {
      super();
      // brains must be set before the items are built, because addItem registers it as listener.
      brains = cpu;

      // The commands are cmd_SetNewLineStyle plus 10 to 15, in the same order as the items.
      addItem("MenuLineSolidThin", String.valueOf(Controller.cmd_SetNewLineStyle + 10));
      addItem("MenuLineSolidMid",  String.valueOf(Controller.cmd_SetNewLineStyle + 11));
      addItem("MenuLineSolidFat",  String.valueOf(Controller.cmd_SetNewLineStyle + 12));
      addItem("MenuLineDashed",    String.valueOf(Controller.cmd_SetNewLineStyle + 13));
      addItem("MenuLineDotted",    String.valueOf(Controller.cmd_SetNewLineStyle + 14));
      addItem("MenuLineDashDot",   String.valueOf(Controller.cmd_SetNewLineStyle + 15));

   }

///////////////////////////////////////////////////////////////////////////////
// private Methoden

   private static ImageIcon getIcon(String id)
   {
      // Each id names a PNG file under graphics/lines on the class path. A missing file leaves the
      // URL null.
      String path = "graphics/lines/" + id + ".png";
      URL url = LinesMenu.class.getClassLoader().getResource(path);
      return new ImageIcon(url);
   }

   private void addItem(String id, String cmd)
   {
      ImageIcon icon = getIcon(id);
      JMenuItem item = new JMenuItem(icon);
      // Every item shares the controller as listener and is told apart by its command string.
      item.addActionListener(brains);
      item.setActionCommand(cmd);
      add(item);
   }

}
