package branotec;

/**
 * Enthaelt ein 3D-Element mit
 * einer Zustandsvariablen (tag),
 * die seine Gueltigkeit angibt.
 * Ein tag von -2 kennzeichnet
 * einen ungueltigen Punkt.
 */
public class Vector3
{
   public double x;
   public double y;
   public double z;
   /**
    * -2 means invalid. Every greater tag counts as valid in getValid().
    */
   public int tag;

   /**
    * Ein gueltiger Nullvektor.
    */
   public Vector3()
   {
      x = 0;
      y = 0;
      z = 0;
      tag = 0; // Default
   }

   /**
    * Der Vektor wird
    * gueltig gesetzt.
    * 
    * @param ix X
    * @param iy Y
    * @param iz Z
    */
   public Vector3(double ix, double iy, double iz)
   {
      x = ix;
      y = iy;
      z = iz;
      tag = 0; // Default
   }

   /**
    * @param ix X
    * @param iy Y
    * @param iz Z
    * @param itag Zustand
    */
   public Vector3(double ix, double iy, double iz, int itag)
   {
      x = ix;
      y = iy;
      z = iz;
      tag = itag;
   }

   /**
    * Kopie eines anderen Vektors.
    *
    * @param ov Der zu kopierende
    *          Vektor.
    */
   public Vector3(Vector3 ov)
   {
      x = ov.x;
      y = ov.y;
      z = ov.z;
      tag = ov.tag;
   }

   /**
    * Liest ein Ergebnis von
    * toString(); ohne drei
    * Komponenten bleibt der
    * Vektor ungueltig.
    */
   public Vector3(String s)
   {
      // The vector stays invalid unless exactly three fields are found. split drops trailing empty
      // fields, so "1;2;" has two.
      tag=-2;
      String c[] = s.split(";");

      if (c.length==3)
      {
         // A field that is not a number throws NumberFormatException, and the vector is then never
         // created.
         x = Double.parseDouble(c[0]);
         y = Double.parseDouble(c[1]);
         z = Double.parseDouble(c[2]);
         tag = 0;
      }
   }

   public void assign(Vector3 v)
   {
      x = v.x;
      y = v.y;
      z = v.z;
      tag = v.tag;
   }

   public void assign(double ix, double iy, double iz)
   {
      x = ix;
      y = iy;
      z = iz;
      tag = 0;
   }

   public void assign(double ix, double iy, double iz, int itag)
   {
      x = ix;
      y = iy;
      z = iz;
      tag = itag;
   }

   /**
    * The tag is kept, so an invalid vector stays invalid.
    */
   public void multBy(double fac)
   {
      x *= fac;
      y *= fac;
      z *= fac;
   }

   public void divBy(double den)
   {
      // A near-zero divisor leaves x, y and z unchanged and marks the vector invalid.
      if (Math.abs(den) > 1e-12)
      {
         x /= den;
         y /= den;
         z /= den;
      }
      else setValid(false);
   }

   /**
    * @param newVal Punkt gueltig = true
    */
   public void setValid(boolean newVal)
   {
      if (newVal) tag=0; // Gueltig
      else tag=-2; // Undefiniert
   }

   /**
    * @return Ob der Punkt gueltig ist?
    */
   public boolean getValid()
   {
      if (tag > -2) return true;
      else return false;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder("");

      // Same x;y;z format that Vector3(String) reads. The tag is not written, so a read-back
      // vector has tag 0.
      sb.append(x);
      sb.append(";");
      sb.append(y);
      sb.append(";");
      sb.append(z);

      return sb.toString();
   }
}
