package branotec;

import java.util.ArrayList;

/**
 * Ein einfacher Stapel fuer
 * Objekte und einfache Werte.
 */
public class MyStack
{

   private ArrayList<Object> fList = new ArrayList<Object>();
   /**
    * sp always equals fList.size() - 1, and it is -1 when the stack is empty.
    */
   private int sp;

   /**
    * Konstruktor ohne weitere Parameter:
    * Ein leerer Stack wird angelegt.
    */
   public MyStack()
   {
      sp = -1; // leer
   }

   /**
    * Die Funktion zeigt an,
    * ob der Stapel leer ist.
    *
    * @return Ob der Stack leer ist?
    */
   public boolean isEmpty()
   {
      if (sp < 0) return true;
      else return false;
   }

   /**
    * Die uebergebene
    * Zahl wird auf den Stapel gelegt.
    *
    * @param n Die zu legende Zahl
    */
   public void pushInt(int n)
   {
      Integer no = Integer.valueOf(n);
      pushObj(no);
   }

   /**
    * @return Die zuletzt gelegte Zahl
    *         integer.
    */
   public int popInt()
   {
      // On an empty stack the unboxing of null throws NullPointerException. A top of another type
      // throws ClassCastException.
      Integer no = (Integer)popObj();
      return no.intValue();
   }
   
   /**
    * Die uebergebene
    * Zahl wird auf den Stapel gelegt.
    *
    * @param m Die zu legende Zahl
    */
   public void pushLong(long m)
   {
      Long lo = Long.valueOf(m);
      pushObj(lo);
   }

   /**
    * @return Die zuletzt gelegte Zahl
    *         long.
    */
   public long popLong()
   {
      // The same rules apply as for popInt: null throws, and another type fails the cast.
      Long lo = (Long) popObj();
      return lo.longValue();
   }
   
   /**
    * Die uebergebene
    * Zahl wird auf den Stapel gelegt.
    *
    * @param r Die zu legende Zahl
    */
   public void pushFloat(float r)
   {
      Float ro = Float.valueOf(r);
      pushObj(ro);
   }

   /**
    * @return Die zuletzt gelegte Zahl
    *         float.
    */
   public float popFloat()
   {
      Float ro = (Float) popObj();
      return ro.floatValue();
   }

   /**
    * Die uebergebene
    * Zahl wird auf den Stapel gelegt.
    *
    * @param r Die zu legende Zahl
    */
   public void pushDouble(double r)
   {
      Double ro = Double.valueOf(r);
     pushObj(ro);
   }

   /**
    * @return Die zuletzt gelegte Zahl
    *         double.
    */
   public double popDouble()
   {
      Double ro = (Double) popObj();
      return ro.doubleValue();
   }

   /**
    * Der uebergebene Wahrheitswert
    * wird auf den Stapel gelegt.
    *
    * @param b Das zu legende Bool
    */
   public void pushBool(boolean b)
   {
     Boolean bo = Boolean.valueOf(b);
     pushObj(bo);
   }

   /**
    * @return Das zuletzt gelegte Bool.
    */
   public boolean popBool()
   {
     Boolean bo = (Boolean)popObj();
     return bo.booleanValue();
   }

   /**
    * Eine Kopie des uebergebenen
    * Strings wird auf den Stapel gelegt.
    *
    * @param s Die zu legende
    *          Zeichenkette.
    */
   public void pushString(String s)
   {
      // The stack keeps its own String instance. A null s throws NullPointerException.
      String sb = new String(s);
      pushObj(sb);
   }

   /**
    * @return Die zuletzt gelegte Zeichen-
    *         kette oder null.
    */
   public String popString()
   {
      // Returns null for an empty stack. Another type on top throws ClassCastException.
      return (String)popObj();
   }

   /**
    * Das uebergebene
    * Objekt wird auf den Stapel gelegt.
    *
    * @param obj Das zu legende Objekt
    */
   public void pushObj(Object obj)
   {
      sp++;
      // sp equals the old size here, so the object is appended at the end.
      fList.add(sp, obj);
   }

   /**
    * Das oberste Objekt wird
    * vom Stapel genommen.
    *
    * @return Das zuletzt gelegte Objekt
    *         oder null, wenn der
    *         Stapel leer ist.
    */
   public Object popObj()
   {
      if(!isEmpty())
      {
         Object p = fList.remove(sp);
         sp--;
         return p;
      }
      // No exception is thrown and no line break is printed. Callers get null back.
      System.out.print("Stack error: pop on an empty stack!");
      return null;
   }

   /**
    * Der Inhalt des Stapels wird
    * geloescht.
    *
    * @return Die Anzahl der geloeschten
    *         Eintraege.
    */
   public int clear()
   {
      int res = 0;
      while (!isEmpty())
      {
          // Each pop is counted, so the result is the former size.
          popObj();
          res++;
      }

      return res;
   }
   
}
