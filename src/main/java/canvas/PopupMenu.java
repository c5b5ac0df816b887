package canvas;

import applet.Controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *            canvas
 *        class Popup Menu
 *
 * Die Klasse regelt das Popup Menu in
 * Abhaengigkeit der aktuellen Umgebung.
 * Die Eintraege werden in einer Liste
 * gesammelt und beim Anzeigen eingefuegt.
 */
public class PopupMenu extends JPopupMenu
{
   private static final long serialVersionUID = 1L;

///////////////////////////////////////////////////////////////////////
// public interface

   /**
    * @param cpu  Der Controller, der die
    *             Aktionen der Eintraege
    *             empfaengt.
    */
   public PopupMenu(Controller cpu)
   {
      // The list field is initialized before this body runs, even though it is declared further
      // down.
      brains = cpu;
   }

   /**
    * Das Popup Menu wird mit den
    * Eintraegen der Liste neu
    * aufgebaut und an der
    * Stelle x und y angezeigt.
    *
    * @param x Die waagerechte
    *          Koordinate in Pixel.
    * @param y Die vertikale Koordinate
    *          in Pixel.
    */
   @Override
   public void show(Component invoker, int x, int y)
   {
      // The menu is emptied first, so repeated calls to show do not duplicate items.
      removeAll();
      Iterator<JMenuItem> i = list.iterator();
      if (i.hasNext()) addItems(list.iterator());
      super.show(invoker, x, y);
   }

   /**
    * Ein Objekt und seine
    * Aktions-Id wird der
    * Liste hinzugefuegt.
    * Null steht fuer eine Trennlinie.
    *
    * @param mi  Menue-Eintrag.
    * @param mo  Aktions-Id.
    */
   public void add2List(JMenuItem mi, int mo)
   {
      if (mi != null)
      {
         // An item added twice gets the controller twice and fires two actions per click.
         mi.addActionListener(brains);
         mi.setActionCommand(Integer.toString(mo));
      }

      // Null is stored as well and later becomes a separator.
      list.add(mi);
   }

   /**
    * Liste und Menue werden geleert.
    */
   public void reset()
   {
      // The items keep their listeners after removal.
      list.clear();
      removeAll();
   }

///////////////////////////////////////////////////////////////////////
// private interface

   /**
    * Die Liste der JMenuItems
    */
   private final ArrayList<JMenuItem> list = new ArrayList<JMenuItem>();
   private Controller brains;

   /**
    * Alle JMenuItems in der Liste
    * werden der Reihe nach in das
    * JPopupMenu eingereiht.
    * Null Eintraege werden als eine Trennlinie betrachtet.
    *
    * @param i Der Iterator ueber
    *          die Liste.
    */
   private void addItems(Iterator<JMenuItem> i)
   {
      while(i.hasNext())
      {
         JMenuItem mi = i.next();
         // A null entry stands for a separator line.
         if (mi == null) addSeparator();
         else add(mi);
      }
   }

}
