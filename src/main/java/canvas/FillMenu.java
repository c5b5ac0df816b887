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

      // Items are shown in this order, but each command is an offset from cmd_SetNewFillStyle.
      // Vertical hatch is +3 and horizontal hatch is +2, so the offset matters, not the position.
      addItem("MenuFillSolid",    String.valueOf(Controller.cmd_SetNewFillStyle));
      addItem("MenuFillClear",    String.valueOf(Controller.cmd_SetNewFillStyle + 1));
      addItem("MenuFillVertHatch",String.valueOf(Controller.cmd_SetNewFillStyle + 3));
      addItem("MenuFillHorizHatch",String.valueOf(Controller.cmd_SetNewFillStyle + 2));
      addItem("MenuFillDiagFwd",  String.valueOf(Controller.cmd_SetNewFillStyle + 5));
      addItem("MenuFillDiagBck",  String.valueOf(Controller.cmd_SetNewFillStyle + 4));
      addItem("MenuFillCrossed",  String.valueOf(Controller.cmd_SetNewFillStyle + 6));
      addItem("MenuFillDiagCross",String.valueOf(Controller.cmd_SetNewFillStyle + 7));
      addItem("MenuFillUserDef",  String.valueOf(Controller.cmd_SetNewFillStyle + 8));
   }


///////////////////////////////////////////////////////////////////////////////
// private Methoden

   private static ImageIcon getIcon(String id)
   {
      // Icons come from the class path. A missing resource yields a null URL, which ImageIcon
      // cannot take.
      String path = "graphics/fill/" + id + ".png";
      URL url = FillMenu.class.getClassLoader().getResource(path);
      return new ImageIcon(url);
   }

   private void addItem(String id, String cmd)
   {
      ImageIcon icon = getIcon(id);
      JMenuItem item = new JMenuItem(icon);
      // All items report to the same controller. Only the command string tells them apart.
      item.addActionListener(brains);
      item.setActionCommand(cmd);
      add(item);
   }

}
