package canvas;

import applet.Controller;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *             canvas
 *        class FillMenu
 *
 *  erweitert den PopupMenu um ein
 *  Icon und ein ActionCommand.
 *  Die Klasse regelt das Popup Menu,
 *  das sich nur auf die
 *  Zeichenart fuer das Fuellen von
 *  Objekten bezieht.
 */
public class FillMenu extends JPopupMenu
{
   private static final long serialVersionUID = 1L;

///////////////////////////////////////////////////////////////////////////////
// private Variablen

   private Controller brains = null;

///////////////////////////////////////////////////////////////////////////////
// public Methoden

   /**
    * @param cpu Der Controller fuer das Applet.
    */
   public FillMenu(Controller cpu)
   {
      brains = cpu;

      addItem("MenuFillSolid",    String.valueOf(1100));
      addItem("MenuFillClear",    String.valueOf(1101));
      addItem("MenuFillVertHatch",String.valueOf(1103));
      addItem("MenuFillHorizHatch",String.valueOf(1102));
      addItem("MenuFillDiagFwd",  String.valueOf(1105));
      addItem("MenuFillDiagBck",  String.valueOf(1104));
      addItem("MenuFillCrossed",  String.valueOf(1106));
      addItem("MenuFillDiagCross",String.valueOf(1107));
      addItem("MenuFillUserDef",  String.valueOf(1108));
   }


///////////////////////////////////////////////////////////////////////////////
// private Methoden

   private static ImageIcon getIcon(String id)
   {
      String path = "graphics/fill/" + id + ".png";
      URL url = FillMenu.class.getClassLoader().getResource(path);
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
