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
      brains = cpu;

      addItem("MenuLineSolidThin", String.valueOf(1010));
      addItem("MenuLineSolidMid",  String.valueOf(1011));
      addItem("MenuLineSolidFat",  String.valueOf(1012));
      addItem("MenuLineDashed",    String.valueOf(1013));
      addItem("MenuLineDotted",    String.valueOf(1014));
      addItem("MenuLineDashDot",   String.valueOf(1015));

   }

///////////////////////////////////////////////////////////////////////////////
// private Methoden

   private static ImageIcon getIcon(String id)
   {
      String path = "graphics/lines/" + id + ".png";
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
