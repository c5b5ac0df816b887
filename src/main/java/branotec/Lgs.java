package branotec;

/**
 * Die Klasse erzeugt und loest
 * ein lineares Gleichungssystem
 * mit dem Gauss-Jordan-Verfahren.
 */
public class Lgs
{

///////////////////////////////////////////////////////////////////////////////
// Definitions

   /**
    * Die Koeffizienten-Matrix mit
    * den Zeilen 1..iEquaCount und
    * den Spalten 1..iVarCount.
    * Die Konstanten sind in
    * der Spalte 0.
    * Im Feld (0,0) wird der
    * Exit-Code abgespeichert:
    * 1 eindeutig loesbar,
    * 0 Widerspruch, 2 keine
    * eindeutige Loesung,
    * -1 noch nicht geloest.
    * Die Zeile 0 enthaelt die
    * Loesungen.
    */
   private double ko[][];

   /**
    * Schranke, unter der Werte
    * als Null gelten.
    */
   private final static double epsilon = 1.0e-12;

///////////////////////////////////////////////////////////////////////////////
// Private Methoden

   /**
    * Subtraktion, die bei
    * Ausloeschung Null liefert.
    */
   private double safeSub(double b,double c)
   {
      // Sums below epsilon count as zero, which also keeps the division below from dividing by
      // zero.
      double sum_bc = Math.abs(b) + Math.abs(c);
      if (sum_bc <= epsilon) return 0.0;
      // A difference that is tiny compared with both operands counts as cancellation. For example,
      // b = 1 and c = 1 + 1e-13 give about 5e-14, which is below 1e-12, so 0 is returned.
      if (Math.abs(b-c) / sum_bc < epsilon) return 0.0;
      return (b-c);
   }


   /**
    * Die Anzahl der Gleichungen
    * ist die Anzahl der Zeilen
    * der Koeffizienten-Matrix
    * ohne die Zeile 0.
    *
    * @return        Anzahl der
    *                Gleichungen.
    */
   private int equaCount()
   {
      // Row 0 holds the solutions and the exit code, so it is not an equation.
      return (ko.length - 1);
   }

   /**
    * Die Anzahl der Variablen
    * ist die Anzahl der Spalten
    * der Koeffizienten-Matrix
    * ohne die Spalte 0 mit den
    * Konstanten.
    *
    * @return        Anzahl der
    *                Variablen.
    */
   private int varCount()
   {
      // A matrix without rows has no column count to read.
      if (ko.length > 0)
         return (ko[0].length - 1);
      else
         return 0;
   }

   /**
    * Summe der gerundeten
    * Diagonalelemente ab (1,1).
    *
    * @return        Die ganzzahlige
    *                Spur der Matrix.
    */
   private int intSpur()
   {
      int n = 0;

      // The diagonal exists only up to the smaller of the two dimensions.
      for (int i=1; i<=equaCount() && i<=varCount(); i++)
      {
         // After diagonalize every used pivot is 1, and a skipped one stays near 0, so rounding
         // counts the pivots. With 3 variables and one missing pivot the sum is 2.
         n += (int)Math.round(ko[i][i]);
      }

      return n;
   }

   /**
    * Es gibt einen Widerspruch
    * im Gleichungssystem, wenn
    * alle Koeffizienten einer
    * Gleichung null sind,
    * waehrend die zugehoerige
    * Konstante ungleich Null
    * ist.
    * 
    * @return Widerspruch oder
    *         Keiner.
    */
   private boolean contradiction()
   {
      for (int i=1; i<=equaCount(); i++)
      {
         double sk = 0.0;
         for (int j=1; j<=varCount(); j++) sk += Math.abs(ko[i][j]);
         // Zero coefficients with a nonzero constant read as 0 = c.
         if ((sk<epsilon) && (Math.abs(ko[i][0])>epsilon))
            return true;
      }

      return false;
   }

   /**
    * Die Matrix wird neu angelegt
    * und mit Null gefuellt.
    *
    * @param iEquaCount     Anzahl der Gleichungen
    * @param iVarCount      Anzahl der Variablen
    */
   private void redim(int iEquaCount,int iVarCount)
   {
      ko = new double[iEquaCount + 1][iVarCount + 1];

      for (int i=0; i<=iEquaCount; i++)
      {
         for (int j=0; j<=iVarCount; j++)
         {
            ko[i][j]=0.0;
         }
      }

      // -1 marks the system as not yet solved until diagonalize writes a code.
      ko[0][0] = -1;
   }

   /**
    * Tauscht zwei Zeilen der
    * Koeffizienten-Matrix.
    *
    * @param n1                    Gleichung1 (1 .. equaCount)
    * @param n2                    Gleichung2 (1 .. equaCount)
    */
   private void exchangeEquations(int n1,int n2)
   {
      if (n1 == n2) return;

      // Column 0 is swapped too, so each constant stays with its equation.
      for (int i=0; i<=varCount(); i++)
      {
         double pu = ko[n1][i];
         ko[n1][i] = ko[n2][i];
         ko[n2][i] = pu;
      }
   }

   /**
    * Dividiert die gesamte
    * Gleichung nr durch
    * factor.
    *
    * @param nr     Die betreffende Zeile
    *               in der Koeffizienten-
    *               Matrix
    * @param factor Der Divisor.
    *               Darf nicht null sein.
    */
   private void divideEquation(int nr,double factor)
   {
      // Column 0 is included, so the constant is scaled with the coefficients. A factor of 0
      // yields infinities or NaN.
      for (int i=0; i<=varCount(); i++)
      {
         ko[nr][i] /= factor;
      }
   }

   /**
    * Von der Gleichung dest wird die
    * mit dem Faktor factor multiplizierte
    * Gleichung source abgezogen.
    * ko[dest][j] -= factor * ko[source][j]
    *
    * @param dest   Ziel der Subtraktion.
    * @param factor Faktor vor
    *               der Gleichung der Quelle.
    * @param source Quelle der Subtraktion
    *               wird nicht selbst
    *               veraendert.
    */
   private void subtEquation(int dest,double factor,int source)
   {
      for (int i=0; i<=varCount(); i++)
      {
         // safeSub turns cancellation into exact zeros, which contradiction() and intSpur() rely
         // on.
         ko[dest][i] = safeSub(ko[dest][i], ko[source][i]*factor);
      }
   }

   /**
    * Die Gleichungen ab n werden
    * normiert und die Gleichung
    * mit dem betragsgroessten
    * Element in Spalte n wird
    * mit der Gleichung n getauscht.
    */
   private void pivotExchange(int n)
   {
      // For the last equation there is no row below to compare with, so nothing is normalized or
      // swapped.
      if (n >= equaCount()) return;

      // Normiere alle Gleichungen von n bis equaCount.
      for (int k=n; k<=equaCount(); k++)
      {
         double sf=0;
         // Squares are summed from column n up. For a row (3, 4) the length 5 makes the row (0.6,
         // 0.8).
         for (int i=n; i<=varCount(); i++)
            sf += ko[k][i] * ko[k][i];

         if (sf > 0)
         {
            sf = Math.sqrt(sf);
            for (int i=n; i<=varCount(); i++) ko[k][i] /= sf;
            // Column 0 lies outside the loop above and is scaled here, so the equation stays
            // equivalent.
            ko[k][0] /= sf;
         }
      }

      int i = n;
      for (int k=(n+1); k<=equaCount(); k++)
      {
         // Rows have unit length here, so magnitudes compare fairly. The strict test keeps the
         // first row on ties.
         if ( Math.abs(ko[k][n]) > Math.abs(ko[i][n]) )
         {
            i = k;
         }
      }

      // Die Gleichungen i und n werden untereinander vertauscht.
      exchangeEquations(n, i);
      return;
   }


///////////////////////////////////////////////////////////////////////////////////////////////
// Public Interface

   /**
    * Es werden m Gleichungen mit p Variablen
    * in m+1 Zeilen und p+1 Spalten dargestellt,
    * wobei die Spalte 0 die Konstanten der
    * Gleichungen enthaelt.
    *
    * @param iEquaCount    Die Anzahl der Gleichungen
    * @param iVarCount     Die Anzahl der Variablen
    */
   public Lgs(int iEquaCount,int iVarCount)
   {
      redim(iEquaCount,iVarCount);
   }


   /**
    * Die Funktion traegt
    * eine Gleichung in Form
    * einer Zeile der
    * Koeffizienten-Matrix ko
    * ein. Das Element 0 ist
    * die Konstante, die
    * Elemente 1..varCount
    * die Koeffizienten.
    *
    * @param nr       Die betreffende Zeile
    *                 in der Koeffizienten-
    *                 Matrix.
    * @param koeff    Die Koeffizienten
    *                 der Gleichung nr.
    */
   public void setEquation(int nr,double koeff[])
   {
      for (int i=0; i<=varCount(); i++)
      {
         ko[nr][i] = koeff[i];
      }
   }


   /**
    * Die Funktion liest
    * eine Zeile der
    * Koeffizienten-Matrix ko
    * aus und traegt sie in das
    * uebergebene Array ein.
    * Das Element 0 ist
    * die Konstante.
    *
    * @param nr       Die betreffende Zeile
    *                 in der Koeffizienten-
    *                 Matrix.
    * @param koeff    Ziel fuer die
    *                 Koeffizienten
    *                 der Gleichung nr.
    */
   public void getEquation(int nr,double koeff[])
   {
      for (int i=0; i<=varCount(); i++)
      {
         koeff[i] = ko[nr][i];
      }
   }


   /**
    * Die Koeffizienten-Matrix
    * wird diagonalisiert, um
    * das Gleichungssystem zu loesen.
    * Das Resultat steht im Element
    * ko[0][1..p] und der
    * Ergebnis-Code im ko[0][0].
    */
   public void diagonalize()
   {
      int m;
      // Only min(equations, variables) pivots can exist.
      if (equaCount() >= varCount())
      {
         m = varCount();
      }
      else
      {
         m = equaCount();
      }

      for (int k=1; k<=m; k++)
      {
         pivotExchange(k);
         // A zero pivot column is skipped. Its variable keeps no unit pivot, and intSpur then
         // falls short of varCount.
         if (ko[k][k] != 0.0)
         {
            divideEquation(k,ko[k][k]);
            for (int i=1; i<=equaCount(); i++)
               if (i != k)
               {
                  // Rows above and below are both cleared, so column k ends with a single 1 in row
                  // k.
                  subtEquation(i,ko[i][k],k);
               }
         }
      }

                               // Ergebnis:
                               // -----------------------
      int k = intSpur();
      // The system is unique only if every variable has a unit pivot and no row reads 0 = c.
      if (k == varCount() && !contradiction())
      {
         ko[0][0] = 1.0;
         for (int i=1; i<=varCount(); i++)
         {
            // Row i now reads x_i = ko[i][0].
            ko[0][i] = ko[i][0];
         }
      }
      else
      {
         // A contradiction takes precedence over a missing unique solution.
         if (contradiction()) ko[0][0] = 0.0;
         else
         {
                               // Keine eindeutige Loesung:
           ko[0][0] = 2.0;
         }
      }
   }

}
