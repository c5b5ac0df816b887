package branotec;

import canvas.CoordsCanvas;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import xml.Helpers;

/**
 * Druckbare ArrayList fuer 3D-Vektoren.
 * Undefinierte Punkte sind als
 * null-Werte in der ArrayList abgelegt.
 *
 * Achtung: Die Indizes beginnen mit Null!
 */
public class V3List
{
   /**
    * Entries may be null. Null marks a gap between curve pieces.
    */
   ArrayList<Vector3> data;

   /**
    * Es wird eine leere V3List angelegt.
    */
   public V3List()
   {
      data = new ArrayList<Vector3>();
   }

   /**
    * Es wird eine V3List mit
    * n Nullvektoren angelegt.
    *
    * @param n Die Laenge
    *          der Liste
    */
   public V3List(int n)
   {
      data = new ArrayList<Vector3>();
      for (int i=0; i<n; i++) data.add(new Vector3(0,0,0));
   }

   /**
    * Es wird eine Kopie
    * einer Liste angelegt.
    *
    * @param master Die Liste aus
    *          Vektoren 3D, die
    *          kopiert werden
    *          soll.
    */
   public V3List(V3List master)
   {
      data = new ArrayList<Vector3>(master.count());
      // Each vector is copied, so the copy shares no Vector3 objects with master. Gaps stay null.
      for (int i=0; i<master.count(); i++) data.add((master.get(i) != null) ? new Vector3(master.get(i)) : null);
   }
   
   /**
    * Die Liste wird aus einem
    * Ergebnis von toString()
    * gelesen; ungueltige Eintraege
    * werden uebergangen.
    *
    * @param s Durch Blanks getrennte
    *          Vektoren.
    */
   public V3List(String s)
   {
      // Der String muss vorher noch von allen newLine und carriageReturn-Zeichen befreit werden...
      String dataStr=Helpers.killAllBreaks(s);
      String sz[];
      // Consecutive blanks produce empty parts, which Vector3(String) leaves invalid. A part with
      // three fields that are not numbers throws NumberFormatException.
      sz=dataStr.split(" ");
      
      data = new ArrayList<Vector3>();

      for (int i=0; i<sz.length; i++)
      {
         Vector3 v=new Vector3(sz[i]);
         // Only valid vectors are added, so a list read back never contains null gaps.
         if (v.getValid()) add(v);
      }
   }
   
   /**
    * @return Die Anzahl der
    *         Eintraege der Liste.
    */
   public int count()
   {
      return data.size();
   }
   
   /**
    * @return Die Anzahl der
    *         gueltigen
    *         Eintraege der Liste.
    */
   public int validPtCount()
   {
      int res = 0;

      // Null entries and entries with tag -2 are not counted.
      for (int i=0; i<data.size(); i++) if ((get(i) != null) && (get(i).getValid())) res++;

      return res;
   }
   
   /**
    * Loescht alle Punkte.
    */
   public void clear()
   {
      data.clear();
   }

   /**
    * Die Liste wird mit
    * intCnt+1 Punkten neu
    * gebildet, deren z-Werte
    * gleichmaessig von first_z
    * bis last_z laufen. x und y
    * sind Null.
    * 
    * @param intCnt Anzahl der
    *       Intervalle.
    * @param first_z Wert, bei dem
    *       die Zaehlung beginnt.
    * @param last_z Wert, bei dem
    *       die Zaehlung endet.
    */
   public void reset2zList(int intCnt, double first_z, double last_z)
   {
      clear();

      double p = first_z;
      // Example: intCnt = 4 from 0 to 2 gives dp = 0.5 and the z values 0, 0.5, 1, 1.5, 2.
      double dp = (last_z - first_z) / intCnt;

      for (int i=0; i<=intCnt; i++)
      {
         insertAt(i, new Vector3(0, 0, p));
         p = p + dp;
      }
      get(intCnt).z = last_z;
   }

   /**
    * Der Vektor wird nach z
    * aufsteigend einsortiert.
    * Liegt ein Punkt mit (fast)
    * gleichem z schon vor, wird
    * er nicht eingefuegt.
    *
    * @param v 3D-Vektor
    *
    * @return Index oder -1, wenn
    *         nicht eingefuegt wurde.
    */
   public int insert(Vector3 v)
   {
      // Assumes the list is sorted ascending by z and has no null entries, because get(0).z is
      // read.
      int s = -1;

      if (data.size() == 0)
      {
         data.add(v);
         s = 0;
      }
      else
      {
         if (v.z <= get(0).z)
         {
            // A z within 1e-6 below the first one counts as a duplicate, and -1 is returned.
            if (v.z <= get(0).z-1e-6)
            {
               data.add(0,v);
               s = 0;
            }
         }
         else
         {
            if (v.z >= get(data.size()-1).z)
            {
               // A z within 1e-6 above the last one counts as a duplicate.
               if (v.z >= get(data.size()-1).z+1e-6)
               {
                  data.add(v);
                  s = data.size()-1;
               }
            }
            else
            {
               // Binaere Suche der Einfuegestelle:
               s = insSpot(0, data.size()-1, v.z);
               // Inside the range only an exactly equal z is rejected. The 1e-6 tolerance applies
               // only at both ends.
               if (s>=0)
                  data.add(s,v);
            }
         }
      }
      
      return s;
   }

   /**
    * Der Vektor wird an der
    * Position n eingefuegt; liegt
    * n hinter dem Ende, wird er
    * angehaengt.
    *
    * @param n Die Position, an der
    *          der Vector eingefuegt
    *          wird.
    * @param v 3D-Vektor, darf null sein.
    *
    * @return Falsch, wenn ein negativer
    *         Index angesprochen wurde.
    */
   public boolean insertAt(int n, Vector3 v)
   {
      if (n<0) return false;

      // An index past the end appends, so no index holes arise.
      if (n<data.size()) data.add(n,v);
      else data.add(v);

      return true;
   }

   /**
    * Haengt v an das Ende
    * der Liste an.
    *
    * @param v  The Input. v may be null!
    */
   public boolean add(Vector3 v)
   {
      return data.add(v);
   }

   /**
    * Remove an element from the list at
    * position n, which must exist.
    *
    * @param n The 0..position of an
    *          element.
    *
    * @return The removed element or null.
    */
   public Vector3 remove(int n)
   {
      // Out of range gives null. Null can also be a stored gap.
      if ((n<0) || (n>=count())) return null;

      return data.remove(n);
   }

   /**
    * Der Eintrag an einer
    * Position wird geholt.
    * 
    * @param n Die gewuenschte
    *          Position im Array.
    * 
    * @return Der gefundene
    *         Eintrag oder null,
    *         wenn n ausserhalb
    *         der Liste liegt.
    */
   public Vector3 get(int n)
   {
      if ((n<0) || (n>=data.size())) return null;
      return data.get(n);
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder("");

      for (int i=0; i<count(); i++)
      {
         if (get(i) != null)
         {
            // Null gaps are not written, so reading the text back yields a list without gaps.
            if (sb.length()>0) sb.append(" "); // Eintraege durch ein Blank trennen, vor dem ersten kein Zwischenraum!
            sb.append(get(i).toString());
         }
      }

      return sb.toString();
   }

   /**
    * Der Index des
    * Eintrags, der z
    * am naechsten liegt,
    * wird geliefert.
    * 
    * @param z Der gesuchte
    *          z-Wert.
    * 
    * @return Der Index
    *         oder -1 bei
    *         leerer Liste.
    */
   public int getPtIndexNextToZ(double z)
   {
      int res;
      if (data.size() > 0)
      {
         res=0;
         double dist = 1e20;
         // If every entry is null, index 0 is returned.
         double oldDist = (get(0) != null) ? Math.abs(get(0).z - z) : 1e20;
         for (int i=1; i<data.size(); i++)
         {
            if (get(i) != null)
            {
                  dist = Math.abs(get(i).z - z);
               if (dist < oldDist)
               {
                  res = i;
                  oldDist = dist;
               }
            }
         }
      }
      else res=-1;

      return res;
   }

   /**
    * Der Index des
    * gueltigen Eintrags, der
    * x,y am naechsten liegt,
    * wird geliefert.
    * 
    * @param mx Die x-
    *          Koordinate.
    * @param my Die y-
    *          Koordinate.
    * 
    * @return Der Index
    *         oder -1 bei
    *         leerer Liste.
    */
   public int getPtIndexNextToXY(double mx, double my)
   {
      int res;
      if (data.size() > 0)
      {
         res=0;
         double dist = 1e20;
         double oldDist = 1e20;
         for (int i=0; i<data.size(); i++)
         {
            if ((get(i) != null) && (get(i).getValid()))
            {
               // Only valid points are compared. With none, index 0 is returned.
               dist = MyMath.hypot(get(i).x - mx, get(i).y - my);
               if (dist < oldDist)
               {
                  res = i;
                  oldDist = dist;
               }
            }
         }
      }
      else res=-1;

      return res;
   }

   /**
    * @return  true, wenn die Liste
    *          keine Luecke hat und
    *          erster und letzter Punkt
    *          in x,y zusammenfallen.
    */
   public boolean isClosed()
   {
      boolean res=false;
      // The null test comes first, so get(0) and the last entry are non-null. Only x and y are
      // compared, within 1e-6.
      res = ((data.size() > 0) && (!data.contains(null)) && (MyMath.hypot(get(0).x-get(data.size()-1).x,get(0).y-get(data.size()-1).y) < 1e-6));
      return res;
   }

   /**
    * Die Punkte werden als
    * Bezier-Kurve in Bildschirm-
    * Koordinaten geliefert.
    * null-Eintraege unterbrechen
    * die Kurve.
    *
    * @param canvas1   Die Zeichenflaeche
    *                  fuer die Umrechnung
    *                  in Bildschirm-
    *                  Koordinaten.
    *
    * @return    Eine Bezier-Kurve in
    *            Bildschirm-Koordinaten
    *            oder null.
    */
   public GeneralPath getBezierCurve(CoordsCanvas canvas1)
   {
      GeneralPath curve=null;

      // Two points or fewer give null rather than a path.
      if (data.size()>2)
      {
         curve=new GeneralPath();
         Point2D.Double spt=new Point2D.Double();
         V3List buf=new V3List();
         int n=0;

         for (int i=0; i<data.size(); i++)
         {
            if (get(i) != null)
            {
               // Points the canvas cannot map are dropped without leaving a gap.
               if (canvas1.knowsPt(get(i).x, get(i).y))
               {
                  canvas1.getScreenPtCoords(get(i).x, get(i).y, spt);
                  // Screen points within 0.5 pixel in summed |dx| + |dy| of the last kept point
                  // are skipped. A step of (0.3, 0.1) sums to 0.4 and is dropped.
                  if ((n==0) || (buf.get(n-1)==null) || ((Math.abs(buf.get(n-1).x-spt.x)+Math.abs(buf.get(n-1).y-spt.y)) > 0.5))
                  {
                     buf.insertAt(n, new Vector3(spt.x, spt.y, get(i).z));
                     n++;
                  }
               }
            }
            else if (n > 0)
            {
               // Die Luecke wird uebernommen, vor dem ersten Punkt nicht.
               buf.insertAt(n, null);
               n++;
            }
         }

         // After dropping points, fewer than three screen points also give null.
         if (buf.count() < 3) return null;
         // The last index of the first piece before a gap or the end.
         int indexLastPIR = buf.getIndexOfLPIR(0);

         // Die laufenden Kontroll-Punkte in Bildschirm-Koordinaten:
         // -------------------------------------------------------------------------------------
         Vector3 cp0 = new Vector3(0, 0, 0);
         Vector3 cp1 = new Vector3(0, 0, 0);
         Vector3 cp2 = new Vector3(0, 0, 0);
         Vector3 cpz = new Vector3(0, 0, 0);

         // Tests this list, not buf. In a closed curve the last point equals the first, so the
         // tangent at the start uses the point before it.
         if (isClosed())
         {
            // Der erste Kontroll-Punkt kommt vom letzten Punkt:
            getBezierCtrlPts(buf.get(indexLastPIR-1), buf.get(0), buf.get(1), cpz, cp0);
         }
         else
         {
            cp0.assign(buf.get(0));
            cpz.assign(buf.get(indexLastPIR));
         }

         int i = 0;
         while (i < (buf.count()-1))
         {
            curve.moveTo((float) buf.get(i).x, (float) buf.get(i).y);
            i++;

            // Inner points take control points from their neighbours. The end of a piece uses cpz.
            for (; i<indexLastPIR; i++)
            {
               // False when the neighbours coincide in x and y. A straight line is drawn instead.
               if (getBezierCtrlPts(buf.get(i-1), buf.get(i), buf.get(i+1), cp1, cp2))
               {
                  curve.curveTo((float) cp0.x,  (float) cp0.y,
                                (float) cp1.x,  (float) cp1.y,
                                (float) buf.get(i).x, (float) buf.get(i).y);
                  // cp2 continues on the same tangent, so the pieces join smoothly.
                  cp0.assign(cp2); // erster Kontroll-Punkt des naechsten Abschnitts
               }
               else
               {
                  curve.lineTo((float) buf.get(i).x, (float) buf.get(i).y);
                  cp0.assign(buf.get(i));
               }
            }

            // Der letzte Punkt
            // -------------------
            if (buf.get(i) != null)
               curve.curveTo((float) cp0.x,  (float) cp0.y,
                             (float) cpz.x,  (float) cpz.y,
                             (float) buf.get(i).x, (float) buf.get(i).y);
            // Skips the end point of the piece and the gap that follows it.
            i = indexLastPIR + 2;

            // Das war's oder es geht noch weiter mit dem naechsten Stueck
            // -----------------------------------------------------------
            while ((i<buf.count()) && (buf.get(i)==null)) i++;

            if (i<buf.count())
            {
               // Laedt die Kontroll-Punkte fuer das naechste Stueck
               // -------------------------------------------------------------------------------
               indexLastPIR = buf.getIndexOfLPIR(i);
               cp0.assign(buf.get(i));
               cpz.assign(buf.get(indexLastPIR));
            }
         }
      }

      return curve;
   }

   /**
    * Die Punkte werden als
    * Polygonzug in Bildschirm-
    * Koordinaten geliefert.
    * null-Eintraege und ungueltige
    * Punkte unterbrechen den Zug.
    *
    * @param canvas1   Die Zeichenflaeche
    *                  fuer die Umrechnung
    *                  in Bildschirm-
    *                  Koordinaten.
    *
    * @return    Ein Polygonzug in
    *            Bildschirm-Koordinaten
    *            oder null.
    */
   public GeneralPath getSegmentedCurve(CoordsCanvas canvas1)
   {
      GeneralPath curve = null;

      if (data.size() > 2)
      {
         curve = new GeneralPath();
         Point2D.Double lspt = new Point2D.Double();
         Point2D.Double aspt = new Point2D.Double();
         boolean penDown = false;

         int i = 0;
         while (i < data.size())
         {
            // A tag of -2 interrupts the line just like null.
            if ((get(i) == null) || (get(i).tag == -2) )
            {
               penDown = false;
               do
               {
                  i++;
               }
               while ((i < data.size()) && ((get(i) == null) || (get(i).tag == -2) ));
            }

            if (i < data.size() && get(i).tag >= -1 && !penDown)
            {
               canvas1.getScreenPtCoords(get(i).x, get(i).y, lspt);
               curve.moveTo((float) lspt.x, (float) lspt.y);
               penDown = true;
               i++;
            }

            while (i < data.size() && get(i) != null && get(i).tag >= -1)
            {
               canvas1.getScreenPtCoords(get(i).x, get(i).y, aspt);
               // Screen steps of 0.5 pixel or less in |dx| + |dy| are not drawn. lspt stays at the
               // last drawn point.
               if ((Math.abs(lspt.x - aspt.x) + Math.abs(lspt.y - aspt.y)) > 0.5)
               {
                  curve.lineTo((float) aspt.x, (float) aspt.y);
                  lspt.setLocation(aspt);
               }
               i++;
            }
         }
      }

      return curve;
   }

   /**
    * Die drei Indizes werden
    * auf die naechsten gueltigen
    * Punkte weitergeschoben.
    * 
    * @param nr Drei
    *       aufsteigende
    *       Indizes.
    * @return TRUE, wenn
    * ein weiteres Tripel
    * gefunden wurde.
    */
   public boolean getNextTriangle(int nr[])
   {
      // Each index moves to the next valid point after its old value, bounded by the higher index.
      // With all points valid, {0, 1, 2} becomes {1, 2, 3}.
      do
      {
         nr[2]++;
      } while (nr[2] < count() && (get(nr[2]) == null || !get(nr[2]).getValid()));
      do
      {
         nr[1]++;
      } while (nr[1] < nr[2] && (get(nr[1]) == null || !get(nr[1]).getValid()));
      do
      {
         nr[0]++;
      } while (nr[0] < nr[1] && (get(nr[0]) == null || !get(nr[0]).getValid()));

      // Succeeds only with three distinct ascending indices inside the list.
      if ((nr[2] < count())  && (nr[0] < nr[1]) && (nr[1] < nr[2])) return true;
      else return false;
   }

   /**
    * Die Kontrollpunkte um v2 liegen
    * auf der Parallelen zu v1-v3.
    *
    * @param v1  Punkt 1
    * @param v2  Punkt 2
    * @param v3  Punkt 3
    * @param cp1  Kontrollpunkt 1
    * @param cp2  Kontrollpunkt 2
    *
    * @return TRUE, wenn die Kontrollpunkte
    *         berechnet wurden, und FALSE,
    *         wenn v1 und v3 zusammenfallen.
    */
   private boolean getBezierCtrlPts(Vector3 v1, Vector3 v2, Vector3 v3, Vector3 cp1, Vector3 cp2)
   {
      // Die Richtung von v1 nach v3:
      double dir[] = {v3.x-v1.x, v3.y-v1.y};
      // Deren Laenge:
      double len13 = MyMath.hypot(dir[0],dir[1]);

      // When v1 and v3 are closer than 1e-6 there is no tangent direction.
      if (Math.abs(len13) > 1.0e-6)
      {
         double len12 = MyMath.hypot(v2.x-v1.x, v2.y-v1.y);
         double len23 = MyMath.hypot(v3.x-v2.x, v3.y-v2.y);

         // The control points lie on the line through v2 parallel to v1-v3, at 0.35 of each
         // adjacent chord. v1 = (0,0), v2 = (1,1), v3 = (2,0) give cp1 = (0.505, 1) and cp2 =
         // (1.495, 1).
         cp1.x = v2.x - 0.35 * len12 / len13 * dir[0];
         cp1.y = v2.y - 0.35 * len12 / len13 * dir[1];
         cp2.x = v2.x + 0.35 * len23 / len13 * dir[0];
         cp2.y = v2.y + 0.35 * len23 / len13 * dir[1];

         return true;
      }

      return false;
   }

   /**
    * Index des letzten Punktes
    * vor der naechsten Luecke.
    *
    * @param  start Null oder der Anfang
    *               des Stuecks.
    * @return         Ein Index.
    */
   private int getIndexOfLPIR(int start)
   {
      // The start itself is not tested. For [a, b, null, c] and start 0 the result is 1.
      int i = start + 1;
    while ((i < data.size()) && (get(i) != null)) i++;
    return --i;
   }

   /**
    * Binaere Suche der Einfuegestelle
    * fuer den z-Wert sk.
    * 
    * @param lo      Die untere Grenze
    * @param hi      Die obere Grenze
    * @param sk      Der gesuchte z-Wert
    * 
    * @return Der Index, an dem der neue
    *         Wert eingefuegt werden soll,
    *         oder -1.
    */
   private int insSpot(int lo, int hi, double sk)
   {
      // Assumes z(lo) < sk. Adjacent bounds leave hi as the only candidate.
      if (lo >= (hi-1))
      {
         if (sk < get(hi).z) return hi;
         else return -1;
      }

      // Example: z = 0, 1, 2, 3 and sk = 1.5 narrow to (1, 2), and 2 is returned.
      int mi = (lo+hi) / 2;
      if (sk <= get(mi).z) return insSpot(lo, mi, sk);
      else return insSpot(mi, hi, sk);
   }

}
