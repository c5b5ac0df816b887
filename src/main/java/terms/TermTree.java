package terms;

import geoobj.GeoObj;
import geoobj.GeoObjList;

import java.math.BigDecimal;

import branotec.MyMath;

/**
 * Termbaum fuer die Terme, die der Benutzer eingibt (Radius, Winkel, Funktion,
 * Koordinaten, Term-Objekte).
 * <p>
 * Erlaubt sind Zahlen mit Punkt oder Komma, die Variable x, + - * / ^, das
 * Vorzeichen -, Klammern () [] {}, pi, die Funktionen in f_name (Argument in
 * Klammern; im Gradmass rechnen die Winkelfunktionen in Grad), Namen von
 * Objekten der Zeichnung (deren getValue(0)) sowie x(P) und y(P).
 * <p>
 * Token: 1 Zahl, 2 Variable x, 3 pi, 4 Objektwert, 5 x(P), 6 y(P) (value ist
 * jeweils die Objekt-Id), 10 + 11 - 12 * 13 / 14 ^, 15 Vorzeichen -,
 * 20 Klammer (value 0 rund, 1 eckig, 2 geschweift), ab 30 Funktionen.
 */
public class TermTree {
	public static final boolean isRadMode = true, isDegMode = false;

	public TermTree(String s, double x, GeoObjList list, boolean isRad) {
		drawing = list;
		fRad = isRad;
		buildTermTree(s, x);
	}

	/** liest den laengsten Term am Anfang von s; used[0] = Anzahl gelesener Zeichen */
	public TermTree(String s, GeoObjList list, boolean isRad, int[] used) {
		drawing = list;
		fRad = isRad;
		fSourceStr = s;
		fBaum = parse(s, used);
		fOkay = fBaum != null;
	}

	/**
	 * baut den Baum neu auf; ein Term ohne Variable wird an der Stelle x
	 * ausgewertet, so dass isOkay() auch Rechenfehler meldet.
	 */
	public void buildTermTree(String s, double x) {
		fSourceStr = s;
		fBaum = parse(s, null);
		fOkay = fBaum != null;
		if (fOkay && !fVarUsed)
			getValue(x);
	}

	public double getValue(double x) {
		fOkay = fBaum != null;
		if (!fOkay)
			return 0.0;
		x_val = x;
		return eval(fBaum);
	}

	/** Ableitung (numerisch, zentraler Differenzenquotient) */
	public double getDiffValue(double x) {
		double h = 1e-6 * Math.max(1.0, Math.abs(x));
		double y1 = getValue(x - h);
		boolean ok = fOkay;
		double res = (getValue(x + h) - y1) / (2.0 * h);
		fOkay = fOkay && ok;
		return res;
	}

	public boolean isOkay() {
		return fOkay;
	}

	public String getTermString() {
		return (fBaum != null) ? print(fBaum) : fSourceStr;
	}

	public boolean hasSameDataAs(TermTree t) {
		return t != null && getTermString().equals(t.getTermString());
	}

	/** owner wird Kind aller Objekte, die im Term vorkommen */
	public void registerTermParentsIn(GeoObj owner) {
		regTP(fBaum, owner, true);
	}

	public void unregisterTermParentsIn(GeoObj owner) {
		regTP(fBaum, owner, false);
	}

	private void regTP(Knoten k, GeoObj owner, boolean reg) {
		if (k == null)
			return;
		if (k.token >= 4 && k.token <= 6) {
			GeoObj go = drawing.getObjectById((int) k.value);
			if (go != null && go != owner && !owner.isAncestorOf(go)) { // keine Zyklen
				if (reg)
					owner.becomesChildOf(go);
				else
					owner.stopsToBeChildOf(go);
			}
		}
		regTP(k.getLeftCh(), owner, reg);
		regTP(k.getRightCh(), owner, reg);
	}

	// ______________________ Auswertung ______________________

	private double eval(Knoten k) {
		double a = (k.leftCh != null) ? eval(k.getLeftCh()) : 0.0;
		double b = (k.rightCh != null) ? eval(k.getRightCh()) : 0.0;
		double res;
		switch (k.token) {
		case 1: res = k.value; break;
		case 2: res = x_val; break;
		case 3: res = Math.PI; break;
		case 4:
		case 5:
		case 6:
			GeoObj go = drawing.getObjectById((int) k.value);
			if (go == null || !go.isValid()) {
				fOkay = false;
				return 0.0;
			}
			res = go.getValue(k.token - 4);
			break;
		case 10: res = a + b; break;
		case 11: res = a - b; break;
		case 12: res = a * b; break;
		case 13: res = a / b; break;
		case 14: res = Math.pow(a, b); break;
		case 15: res = -a; break;
		case 20: res = a; break;
		default: res = func(k.token - 30, a);
		}
		if (Double.isNaN(res) || Double.isInfinite(res)) // Division durch 0, Definitionsbereich
			fOkay = false;
		return res;
	}

	private double func(int i, double a) {
		double w = fRad ? a : MyMath.deg2rad(a);
		double f = fRad ? 1.0 : MyMath.degPerRad;
		switch (i) {
		case 0: return Math.sin(w);
		case 1: return Math.cos(w);
		case 2: return Math.tan(w);
		case 3: return Math.asin(a) * f;
		case 4: return Math.acos(a) * f;
		case 5: return Math.atan(a) * f;
		case 6: return Math.sqrt(a);
		case 7: return a * a;
		case 8: return Math.abs(a);
		case 9: return Math.signum(a);
		case 10: return Math.exp(a);
		case 11: return Math.log(a);
		case 12: return Math.log10(a);
		case 13: return Math.floor(a);
		default: return MyMath.frac(a);
		}
	}

	// ______________________ Ausgabe ______________________

	private String print(Knoten k) {
		switch (k.token) {
		case 1: return BigDecimal.valueOf(k.value).stripTrailingZeros().toPlainString();
		case 2: return "x";
		case 3: return "pi";
		case 4:
		case 5:
		case 6:
			GeoObj go = drawing.getObjectById((int) k.value);
			String n = (go != null) ? go.getName() : "?";
			return (k.token == 4) ? n : ((k.token == 5) ? "x(" : "y(") + n + ")";
		case 15: return "-" + print(k.getLeftCh());
		case 20:
			int b = 2 * (int) k.value;
			return brackets.charAt(b) + print(k.getLeftCh()) + brackets.charAt(b + 1);
		default:
			if (k.token >= 30)
				return f_name[k.token - 30] + print(k.getLeftCh());
			return print(k.getLeftCh()) + "+-*/^".charAt(k.token - 10) + print(k.getRightCh());
		}
	}

	// ______________________ Parser ______________________

	/** liefert den Baum oder null; ohne used muss der ganze Text ein Term sein */
	private Knoten parse(String s, int[] used) {
		src = (s != null) ? s : "";
		nci = 0;
		fVarUsed = false;
		Knoten k = expr();
		if (used != null)
			used[0] = (k != null) ? nci : 0;
		else if (getNextChar() != '\0')
			k = null;
		return k;
	}

	private char getNextChar() {
		while (nci < src.length() && Character.isWhitespace(src.charAt(nci)))
			nci++;
		return (nci < src.length()) ? src.charAt(nci) : '\0';
	}

	// Summe / Differenz
	private Knoten expr() {
		Knoten k = term();
		for (char c = getNextChar(); k != null && (c == '+' || c == '-'); c = getNextChar()) {
			nci++;
			Knoten r = term();
			k = (r != null) ? new Knoten((c == '+') ? 10 : 11, 0.0, k, r) : null;
		}
		return k;
	}

	// Produkt / Quotient
	private Knoten term() {
		Knoten k = factor();
		for (char c = getNextChar(); k != null && (c == '*' || c == '/'); c = getNextChar()) {
			nci++;
			Knoten r = factor();
			k = (r != null) ? new Knoten((c == '*') ? 12 : 13, 0.0, k, r) : null;
		}
		return k;
	}

	// Vorzeichen und Potenz (rechtsassoziativ, -x^2 = -(x^2))
	private Knoten factor() {
		char c = getNextChar();
		if (c == '-' || c == '+') {
			nci++;
			Knoten k = factor();
			return (k != null && c == '-') ? new Knoten(15, 0.0, k, null) : k;
		}
		Knoten k = atom();
		if (k != null && getNextChar() == '^') {
			nci++;
			Knoten r = factor();
			k = (r != null) ? new Knoten(14, 0.0, k, r) : null;
		}
		return k;
	}

	// Zahl, Klammer, Funktion, Konstante, Variable, Objektname
	private Knoten atom() {
		char c = getNextChar();
		int bi = brackets.indexOf(c);
		if (bi >= 0) {
			if (bi % 2 == 1)
				return null;
			nci++;
			Knoten k = expr();
			if (k == null || getNextChar() != brackets.charAt(bi + 1))
				return null;
			nci++;
			return new Knoten(20, bi / 2, k, null);
		}
		int start = nci;
		if (Character.isDigit(c) || c == '.' || c == ',') {
			while (nci < src.length() && (Character.isDigit(src.charAt(nci)) || src.charAt(nci) == '.' || src.charAt(nci) == ','))
				nci++;
			try {
				return new Knoten(1, Double.parseDouble(src.substring(start, nci).replace(',', '.')), null, null);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (!Character.isLetter(c))
			return null;
		while (nci < src.length() && (Character.isLetterOrDigit(src.charAt(nci)) || "_'#".indexOf(src.charAt(nci)) >= 0))
			nci++;
		String id = src.substring(start, nci);
		int end = nci;
		bi = brackets.indexOf(getNextChar());
		if (bi >= 0 && bi % 2 == 0) { // Funktion oder x(P), y(P)
			for (int i = 0; i < f_name.length; i++) {
				if (f_name[i].equalsIgnoreCase(id)) {
					Knoten arg = atom();
					return (arg != null) ? new Knoten(30 + i, 0.0, arg, null) : null;
				}
			}
			if (id.equals("x") || id.equals("y")) {
				Knoten arg = atom();
				if (arg == null || arg.getLeftCh().token != 4)
					return null;
				return new Knoten(id.equals("x") ? 5 : 6, arg.getLeftCh().value, null, null);
			}
		}
		nci = end;
		if (id.equals("x")) {
			fVarUsed = true;
			return new Knoten(2, 0.0, null, null);
		}
		if (id.equalsIgnoreCase("pi"))
			return new Knoten(3, 0.0, null, null);
		GeoObj go = drawing.getObjectByName(id);
		return (go != null) ? new Knoten(4, go.getId(), null, null) : null;
	}

	// ______________________ Instanzvariablen ______________________

	protected GeoObjList drawing = null;
	protected boolean fRad = true;
	protected boolean fOkay = false;
	protected String fSourceStr = null;
	protected Knoten fBaum = null;

	private String src = "";
	private int nci = 0; // naechstes zu lesendes Zeichen
	private boolean fVarUsed = false; // kommt die Variable x vor?
	private double x_val = 0.0;

	private static final String brackets = "()[]{}";
	private static final String[] f_name = { "sin", "cos", "tan", "arcsin", "arccos", "arctan", "sqrt", "sqr",
			"abs", "sgn", "exp", "ln", "log", "int", "frac" };
}
