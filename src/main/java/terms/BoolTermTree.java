/*
 * Parses a boolean condition into a tree of Knoten nodes and evaluates it against objects of a
 * GeoObjList. Parsing is recursive descent driven by the cursor nci: boolExpr handles or and xor,
 * orTerm handles and, andTerm an optional not, and then comes a constant, a geometric predicate, a
 * bracketed subexpression or a comparison of two TermTrees. And binds tighter than or and xor, and
 * chains group to the right. bbval walks the finished tree with x_val as the argument; the message
 * fields come from Messages, so Messages.init must run first.
 */
package terms;

import geoobj.GLine;
import geoobj.GPoint;
import geoobj.GeoObj;
import geoobj.GeoObjList;

public class BoolTermTree {
	/**
	 * A null or empty string leaves fBaum null, and getValue then retries the parse on fSourceStr;
	 * parsing itself uses TermTree.isRadMode, not fRad.
	 */
	public BoolTermTree(String s, GeoObjList list, boolean isRad) {
		drawing = list;
		if(s != null && s.length() > 0) {
			fSourceStr = s;
			buildTreeAndReturn(s);		
		}
		fRad = isRad;
		}

	/**
	 * Built with a null string so no parse runs, then the source text, the copyKnot result and the
	 * okay flag are carried over.
	 */
	public BoolTermTree createCopy() {
		BoolTermTree res = new BoolTermTree(null, drawing, fRad);
		res.fSourceStr = new String(fSourceStr);
		res.fBaum = Knoten.copyKnot(fBaum);
		res.fOkay = getOkay();
		return res;
	}

	/**
	 * Returns true only when the whole trimmed text was consumed. If text remains after the tree,
	 * fBaum stays set but fSourceStr is cut to the consumed prefix and false is returned: 'true
	 * xy' parses 'true', stops with nci at 5 and keeps 'true '.
	 */
	public boolean buildTreeAndReturn(String s) {
			boolean res = false;
	          if(fBaum != null) {
	                  fBaum = null;
	                  }
	          if(s.length() > 0) { s = s.trim(); }
	          nci = 0;
	        	fErrorMsg = "";
	          fOkay = true;
	          fBaum = boolExpr(s);
	          if(fBaum != null) {
	        	  int n = s.length();
	        	  if (nci < n) {
	        			StringBuilder sb = new StringBuilder(s);
	        		  sb.delete(nci, n);
	        		  fSourceStr = sb.toString();
	        	  }
	        	  else {
	        		  res = true;
	        	  }
	                  fOkay = true;
	                  }
          return res;
	}

	/**
	 * x goes into x_val first so every comparison node sees the same argument; a failed parse
	 * leaves fBaum null and the result false.
	 */
	public boolean getValue(double x) {
		boolean res = false;
		
		if(fBaum == null) {
			buildTreeAndReturn(fSourceStr);
		}
		
		if(fBaum != null) {
			fOkay = true;
			x_val = x;
			res = bbval(fBaum);
		}
		return res;
	}

	public String getSourceStr() { return fSourceStr; }
	public boolean getOkay() { return fOkay; }
	
	public void registerTermParentsIn(GeoObj owner) {
		regTP(fBaum, owner);
	}

	public void unregisterTermParentsIn(GeoObj owner) {
		unregTP(fBaum, owner);
	}

	/**
	 * Tokens 101 to 113 are operators and constants, 200 a numeric comparison, 141 to 144
	 * geometric predicates; an unknown token clears fOkay and yields false. And and or
	 * short-circuit, so the right child may go unevaluated.
	 */
	protected boolean bbval(Knoten k) {
		fOkay = true;

		switch(k.token) {
		case 110:	/* not */
			return !bbval(k.getLeftCh());
		case 109:	/* and */
			if (bbval(k.getLeftCh()) && bbval(k.getRightCh())) { return true; }
			else { return false; }
		case 107:	/* or */
			if (bbval(k.getLeftCh()) || bbval(k.getRightCh())) { return true; }
			else { return false; }
		case 108:	/* xor */
		case 106:	/* <> */
			return bbval(k.getLeftCh()) ^ bbval(k.getRightCh());
		case 101:	/* = */
			if (bbval(k.getLeftCh()) == bbval(k.getRightCh())) { return true; }
			else { return false; }
		case 112:	/* false */
			return false;
		case 111:	/* true */
			return true;
		case 113:	/* brackets */
			return bbval(k.getLeftCh());
		// The comparison code sits in k.value. Equality uses a 1e-12 band, so 0.1+0.2 = 0.3 is
		// true although the doubles differ by about 5.6e-17; <= and >= include that band and <>
		// excludes it.
		case 200:	/* compRTerm */
			TermTree lt = (TermTree)k.leftCh;
			TermTree rt = (TermTree)k.rightCh;
			double ls = lt.getValue(x_val);
			double rs = rt.getValue(x_val);
			if(lt.isOkay() && rt.isOkay()) {
				int n = (int)k.value;
				switch (n) {
				case 101:	/* = */
					if (Math.abs(ls - rs) < 1.0E-12) { return true; }
					else { return false; }
				case 102:	/* < */
					if (ls < rs) { return true; }
					else { return false; }
				case 103:	/* <= */
					if (ls < rs || Math.abs(ls - rs) < 1.0E-12) { return true; }
					else { return false; }
				case 104:	/* > */
					if (ls > rs) { return true; }
					else { return false; }
				case 105:	/* >= */
					if (ls > rs || Math.abs(ls - rs) < 1.0E-12) { return true; }
					else { return false; }
				case 106:	/* <> */
					if (Math.abs(ls - rs) > 1.0E-12) { return true; }
					else { return false; }
				default:
					fOkay = false;
					return false;
				}
			}
			else {
				fOkay = false;
				return false;
			}
		case 141:	/* parall */
			return isParallel(k);
		case 142:	/* ortho */
			return isOrthogonal(k);
		case 143:	/* incid */
			return isIncident(k);
		case 144:	/* valid */
			return isValid(k);
		}
		fOkay = false;
		return false;
	}

	/**
	 * Skips spaces only, leaving nci on the returned character, or returns '\0' at the end.
	 */
	protected char getNextChar(String s) {
		while(nci < s.length() && s.charAt(nci) == ' ') { nci++;	}
		if(nci < s.length()) {
			return s.charAt(nci);
		}
		else {
			return '\0';
		}
	}

	/**
	 * Resets nci to 0 because it parses both the full text and substrings. The guard needs at
	 * least three characters left: anything there but or or xor fails the whole parse, while a
	 * shorter tail is left for buildTreeAndReturn to find.
	 */
	protected Knoten boolExpr(String s) {
		nci = 0;
		Knoten kn1 = orTerm(s);
		if (kn1 != null && nci < s.length()-2) {
			getNextChar(s);	// to eat blanks
			String t = s.substring(nci);
			t = t.toLowerCase();
			if (t.startsWith(BoolTermTree.op_name[6])) { // or
				nci += 2;
				getNextChar(s);
				int old_nci = nci;
				// The right operand is parsed from a substring, which resets nci; adding old_nci
				// turns the offset back into a position in s.
				Knoten kn2 = boolExpr(s.substring(nci));
				if (kn2 != null) {
					kn1 = new Knoten(107, 0.0, kn1, kn2);
				}
				else {
					kn1 = null;
					fErrorMsg = this.bbmsg04;
				}
				nci += old_nci;
			}
			else if (t.startsWith(BoolTermTree.op_name[7])) { // xor
				nci += 3;
				getNextChar(s);
				int old_nci = nci;
				Knoten kn2 = boolExpr(s.substring(nci));
				if (kn2 != null) {
					kn1 = new Knoten(108, 0.0, kn1, kn2);
				}
				else {
					kn1 = null;
					fErrorMsg = this.bbmsg04;
				}
				nci += old_nci; 
			}
			else {
				kn1 = null;
				fErrorMsg = this.bbmsg01;
			}
		}
		return kn1;
	}
	
	/**
	 * Builds and-chains right-recursively, 'a and b and c' becoming and(a, and(b, c)); it stays on
	 * the same string, so nci needs no offset.
	 */
	protected Knoten orTerm(String s) {
		Knoten kn1 = andTerm(s);
		if (kn1 != null && s.length() >= nci+3) {
			getNextChar(s);
			String t = s.substring(nci);
			t = t.toLowerCase();
			if (t.startsWith(BoolTermTree.op_name[8])) { // and 
				nci += 3;
				Knoten kn2 = orTerm(s);
				if (kn2 != null) {
					kn1 = new Knoten(109, 0.0, kn1, kn2);
				}
				else {
					kn1 = null;
				fErrorMsg = this.bbmsg04;
				}
			}
		}
		return kn1;
	}
	
	/**
	 * The length check is on the whole string, not what remains after nci; a not prefix wraps the
	 * operand in a 110 node with no right child.
	 */
	protected Knoten andTerm(String s) {
		boolean f_not = false;
		if (s.length() >= 3) {
			getNextChar(s);
			String t = s.substring(nci);
			t = t.toLowerCase();
			if (t.startsWith(BoolTermTree.op_name[9])) { // not 
				f_not = true;
				nci += 3;
			}
		}
		// read
		Knoten kn1 = boolConst(s);
		if (kn1 == null) {
			kn1 = boolFunc(s);
		}
		if (kn1 != null) {
			if (f_not) {
				kn1 = new Knoten(110, 0.0, kn1, null);
			}
		}
		else {
			fErrorMsg = this.bbmsg02;
		}
		return kn1;
	}
	
	protected Knoten boolConst(String s) {
		Knoten k1 = null;
		getNextChar(s);
		String t = s.substring(nci).toLowerCase();
		if (t.startsWith(BoolTermTree.c_name[0])) { // true
			nci += 4;
			k1 = new Knoten(111, 0.0, null, null);
		}
		else if (t.startsWith(BoolTermTree.c_name[1])) { // false
			nci += 5;
			k1 = new Knoten(112, 0.0, null, null);
		}
		return k1;
	}

	/**
	 * Returns the f_name index of the predicate name at nci, or 0, moving nci past it; the four
	 * names share no prefix, so at most one matches.
	 */
	protected int getBoolFuncIndex(String s) {
		int res = 0;
		String ws = s.substring(nci).toLowerCase();
		for (int i=1; i <= 4; i++) {
			if(ws.startsWith(BoolTermTree.f_name[i])) {
				res = i;
				nci += BoolTermTree.f_name[i].length();
			}
		}
		return res;
	}
	
	/**
	 * Skips to the first bracket, takes the text up to its matching closing bracket and resolves
	 * up to four semicolon-separated names. E.g. '(P; g)' stores two ids and leaves the other
	 * slots 0; an unknown name stores -1 and gives false, as do extra names, an empty list or no
	 * closing bracket.
	 */
	protected boolean readGeoObjIdsFrom(String s, int[] pList) {
		boolean res = false;	// success?
		char nc = '\0';
		do {	// gobble up to bracket
			nc = getNextChar(s);
		} while ((BoolTermTree.brackets.indexOf(nc) == -1) && (++nci < s.length()));
		int mbi = getMatchingClosingBracket(nci, s);
		if (mbi > nci) {
			String data = s.substring(nci+1, mbi);
			nci = mbi + 1;	// hinter die schliessende Klammer
			if (data.length() > 0 ) {
				String[] dl = data.split(";");	// list identifiers separated by semicolon
				res = dl.length <= pList.length;	// at most four identifiers
				for (int i=0; i<dl.length && i<pList.length; i++) {
					dl[i] = dl[i].trim();
					GeoObj GO = drawing.getObjectByName(dl[i]);
					if (GO != null) {
						pList[i] = GO.getId();
					}
					else {
						pList[i] = -1;
						res = false;	// user error
					}
				}
			}			
		}
		return res;
	}
	
	/**
	 * Tries a predicate name, then a bracketed subexpression, then a comparison; on failure nci
	 * goes back to its starting value, so nothing is partly consumed.
	 */
	protected Knoten boolFunc(String s) {
		Knoten kn = null;
		int old_nci = nci;
		int bfi = getBoolFuncIndex(s);
		if (bfi > 0) {
			switch(bfi) {
			case 1: // parall
			case 2:	// ortho
			case 3: // incid
			case 4: // valid
				int[] pList = new int[4];
				if (readGeoObjIdsFrom(s, pList)) {
					kn = new Knoten( 140 + bfi, null, pList );
				}
				else {
					nci = old_nci;
					fErrorMsg = this.bbmsg05;	// user input error for read GeoObj identifiers
				}
				break;
			default:
				nci = old_nci;
				fErrorMsg = this.bbmsg04;
				break;
			}
		}
		else {
			char c = getNextChar(s);
			int bli = BoolTermTree.brackets.indexOf(c);
			// Even indices in brackets hold opening characters.
			if(bli >= 0 && bli % 2 == 0) {
				int obi = nci;
				int cbi = getMatchingClosingBracket(obi, s);
				if (cbi < s.length() && cbi > obi) {
					kn = boolExpr(s.substring(obi+1, cbi));
					if (kn != null) {
						kn = new Knoten(113, obi, kn, null);
						nci = cbi + 1;
						getNextChar(s);	// move out to next non-blank char
					}
					else {
						fErrorMsg = this.bbmsg04;
						nci = old_nci;
					}
				}
				else {	// user error (missing or excess closing bracket)
					fErrorMsg = BoolTermTree.brackets.charAt(bli+1) + this.bbmsg03;	// e.g. ")" + mess_03
					nci = old_nci;
				}
			}
			else {
				kn = compRTerm(s);
				if (kn == null) {
					fErrorMsg = this.bbmsg04;
					nci = old_nci;
				}
			}
		}
		return kn;
	}
	
	/**
	 * Counts only the bracket kind found at obi. For '(a(b)c)' with obi 0 the count goes 1, 2, 1,
	 * 0 and 6 is returned; -1 means no bracket at obi or no match.
	 */
	protected int getMatchingClosingBracket(int obi, String s) {
		int res = -1;
		int bli = (obi < s.length()) ? BoolTermTree.brackets.indexOf(s.charAt(obi)) : -1;
		if (bli >= 0) {
			int bc = 1;
			int i = obi + 1;
			while(bc > 0 && i < s.length()) {
				char c = s.charAt(i);
				int bic = BoolTermTree.brackets.indexOf(c);
				if(bic == bli) {
					bc++;
				}
				else if(bic == bli+1) {
					bc--;
				}
				i++;
			}
			if(bc == 0 && i <= s.length()) {
				res = i-1;
			}
		}
		return res;
	}
	
	/**
	 * With no valid operator no node results; after building the right TermTree, nci advances by
	 * the value held in loc_nci.
	 */
	protected Knoten compRTerm(String s) {
		Knoten kn1 = null;

		String[] ws = getWorkStrings(s);
		if (ws != null) {
			TermTree ls = new TermTree(ws[0], 0.0, drawing, TermTree.isRadMode);
			int token = getToken(ws[1]);
			int[] loc_nci = {ws[2].length()};
			TermTree rs = new TermTree(ws[2], drawing, TermTree.isRadMode, loc_nci);
			nci += loc_nci[0];
			if (token > 0) {	// a comparison operator is needed
				kn1 = new Knoten(200, ls, rs, token);
			}
		}
		return kn1;
	}

	/**
	 * Splits at the first run of =, < or > characters: 'x+1 <= 3' gives 'x+1', '<=' and '3', with
	 * nci left on the '3'.
	 */
	protected String[] getWorkStrings(String s) {
		String ops = "=<>";
		String[] res = new String[3];
		char c;
		int st = nci;
		do {
			c = getNextChar(s);
			nci++;
		} while((nci < s.length()) && (ops.indexOf(c) < 0));
		nci--;
		res[0] = s.substring(st, nci).trim();
		int i = nci;
		do {
			c = getNextChar(s);
			nci++;
		} while((nci < s.length()) && (ops.indexOf(c) >= 0));
		nci--;
		res[1] = s.substring(i, nci).trim();
		res[2] = s.substring(nci).trim();
		return res;
	}

	/**
	 * Maps the six comparison spellings in op_name order to codes 101 to 106, e.g. '<=' to 103;
	 * anything else gives 0.
	 */
	protected int getToken(String ts) {
		int i=0;
		for (i=0; i < 6; i++) {
			if (ts.equalsIgnoreCase(BoolTermTree.op_name[i])) {
				break;
			}
		}
		if (i < 6) {
			return 101+i;
		}
		return 0;
	}

	/**
	 * Only comparison nodes own TermTrees to register; predicate nodes hold ids, not children, so
	 * they are not descended.
	 */
	private void regTP(Knoten knot, GeoObj owner) {
		 if(knot != null) {
			switch(knot.token) {
			case 200:	// compRTerm
			((TermTree)knot.leftCh).registerTermParentsIn(owner);
				((TermTree)knot.rightCh).registerTermParentsIn(owner);
				break;
			case 141:	// parall
			case 142:	// ortho
			case 143:	// incid
			case 144:	// valid
				break;
			default:
				regTP(knot.getLeftCh(), owner);
				regTP(knot.getRightCh(), owner);
				break;
			}
		}
	}

	private void unregTP(Knoten knot, GeoObj owner) {
		if(knot != null) {
			switch(knot.token) {
			case 200:	// compRTerm
				((TermTree)knot.leftCh).unregisterTermParentsIn(owner);
				((TermTree)knot.rightCh).unregisterTermParentsIn(owner);
				break;
			case 141:	// parall
			case 142:	// ortho
			case 143:	// incid
			case 144:	// valid
				break;
			default:
				unregTP(knot.getLeftCh(), owner);
				unregTP(knot.getRightCh(), owner);
				break;
			}
		}
	}

	/**
	 * Clears all four slots, then resolves ids up to the first one that is not positive: ids 5, 7,
	 * 0, 0 fill two slots and give true.
	 */
	private boolean getGeoObjsFrom(Knoten k, GeoObj[] GOs) {
		if(k.has4int()) {
			int[] data = k.read4int();
			for (int n=0; n<4; n++) {
				GOs[n] = null;
			}
			int i;
			for (i=0; i<4 && data[i] > 0; i++) {
				GOs[i] = drawing.getObjectById(data[i]);
			}
			if (i > 0)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	private boolean isValid(Knoten k) {
		GeoObj[] GOs = new GeoObj[4];
		if (getGeoObjsFrom(k, GOs))
			return GOs[0] != null && GOs[0].isValid();	// null: the object was deleted
		else
			return false;
	}

	/**
	 * Needs a point first and a line second; the point counts as on the line when the distance is
	 * below 1e-6.
	 */
	private boolean isIncident(Knoten k) {
		GeoObj[] GOs = new GeoObj[4];
		if (getGeoObjsFrom(k, GOs)) {
			if (GOs[0] instanceof GPoint && GOs[1] instanceof GLine) {
				double d = ((GLine)GOs[1]).dist(GOs[0].getx(0), GOs[0].gety(0));
				if (d < 1.0E-6)
					return true;
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Accepts line and line, a line with two points, two points with a line, or four points; any
	 * other mix gives false.
	 */
	private boolean isOrthogonal(Knoten k) {
		GeoObj[] GOs = new GeoObj[4];
		if (getGeoObjsFrom(k, GOs)) {
			if (GOs[0] instanceof GLine) {
				if (GOs[1] instanceof GLine)
					return ((GLine)GOs[0]).isOrthogonal((GLine)GOs[1]);
				else
					return GOs[1] instanceof GPoint && GOs[2] instanceof GPoint
							&& ((GLine)GOs[0]).isOrthogonal((GPoint)GOs[1], (GPoint)GOs[2]);
			}
			else {
				if (GOs[2] instanceof GLine)
					return GOs[0] instanceof GPoint && GOs[1] instanceof GPoint
							&& ((GLine)GOs[2]).isOrthogonal((GPoint)GOs[0], (GPoint)GOs[1]);
				else
					return GOs[0] instanceof GPoint && GOs[1] instanceof GPoint && GOs[2] instanceof GPoint && GOs[3] instanceof GPoint
							&& isOrthogonalPointPairs((GPoint)GOs[0], (GPoint)GOs[1], (GPoint)GOs[2], (GPoint)GOs[3]);
			}
		}
		else
			return false;
	}

	private boolean isParallel(Knoten k) {
		// parallel check is not implemented
		return false;
	}

	/**
	 * Normalises both direction vectors, taking components 1 and 2 of getValue, and tests the dot
	 * product against 1e-6. E.g. (0,0) to (2,0) and (1,1) to (1,5) give vectors (1,0) and (0,1)
	 * with dot product 0, so true; coinciding points leave a zero vector, which also gives 0.
	 */
	private boolean isOrthogonalPointPairs(GPoint p1, GPoint p2, GPoint p3, GPoint p4)	{
		double dxa = p2.getValue(1) - p1.getValue(1);
		double dya = p2.getValue(2) - p1.getValue(2);
		double dda = Math.hypot(dxa, dya);
		if (dda > 1e-12) {
			dxa /= dda;
			dya /= dda;
		}
		double dxb = p4.getValue(1) - p3.getValue(1);
		double dyb = p4.getValue(2) - p3.getValue(2);
		double ddb = Math.hypot(dxb, dyb);
		if (ddb > 1e-12) {
			dxb /= ddb;
			dyb /= ddb;
		}
		double d = dxa*dxb + dya*dyb;
		if (Math.abs(d) < 1.0E-6)
			return true;
		else
			return false;
	}

	protected GeoObjList drawing = null;
	protected boolean fRad = true;
	/**
	 * bbval sets this true at each node it visits and clears it when a token or comparison cannot
	 * be evaluated.
	 */
	protected boolean fOkay = true;
	protected String fSourceStr = "";
	protected String fErrorMsg = null;
	protected Knoten fBaum = null;

	protected int nci = -1;
	protected double x_val = 0.0;	// current argument value

	/**
	 * Entries 0 to 5 are the comparisons that getToken maps to 101 to 106; 6 to 9 are keywords
	 * matched by prefix.
	 */
	private static String[] op_name = { // comparison and boolean operators
		"=", "<", "<=", ">", ">=", "<>",
		"or", "xor", "and", "not"};
	private static String[] c_name = {
		"true", "false"
	};
	/**
	 * A closing bracket sits at the index right after its opening one.
	 */
	private static String brackets = "()[]{}";

	/**
	 * The empty entry makes each index equal the node token minus 140.
	 */
	private static String[] f_name = { "", // offset 0
		"parall", "ortho", "incid", "valid" };

	private String bbmsg01 = Messages.getString("BoolTermTree.mess_01");
    private String bbmsg02 = Messages.getString("BoolTermTree.mess_02");
    private String bbmsg03 = Messages.getString("BoolTermTree.mess_03");
    private String bbmsg04 = Messages.getString("BoolTermTree.mess_04");
    private String bbmsg05 = Messages.getString("BoolTermTree.mess_05");
}
