package terms;

/**
 * Knoten eines Termbaums (TermTree) bzw. eines logischen Baums (BoolTermTree).
 * Die Kinder sind meist Knoten; BoolTermTree legt beim Token 200 zwei TermTrees
 * und bei den Objekt-Funktionen (141..144) eine Liste von Objekt-Ids ab.
 */
public class Knoten {

	public Knoten(int iToken, double iValue, Knoten iLeft, Knoten iRight) {
		token = iToken;
		value = iValue;
		leftCh = iLeft;
		rightCh = iRight;
	}

	/** Knoten mit (hoechstens vier) Objekt-Ids */
	public Knoten(int iToken, Double iValue, int[] data) {
		token = iToken;
		if (iValue != null)
			value = iValue;
		leftCh = data;
	}

	/** Vergleich zweier Terme, value ist das Vergleichs-Token */
	public Knoten(int iToken, TermTree lt, TermTree rt, int op) {
		token = iToken;
		value = op;
		leftCh = lt;
		rightCh = rt;
	}

	public Knoten getLeftCh() {
		return (leftCh instanceof Knoten) ? (Knoten) leftCh : null;
	}

	public Knoten getRightCh() {
		return (rightCh instanceof Knoten) ? (Knoten) rightCh : null;
	}

	public boolean has4int() {
		return leftCh instanceof int[];
	}

	public int[] read4int() {
		return (int[]) leftCh;
	}

	/** tiefe Kopie; andere Kinder als Knoten werden mitbenutzt */
	public static Knoten copyKnot(Knoten k) {
		if (k == null)
			return null;
		Knoten res = new Knoten(k.token, k.value, null, null);
		res.leftCh = (k.leftCh instanceof Knoten) ? copyKnot((Knoten) k.leftCh) : k.leftCh;
		res.rightCh = (k.rightCh instanceof Knoten) ? copyKnot((Knoten) k.rightCh) : k.rightCh;
		return res;
	}

	public int token;
	public double value;
	public Object leftCh, rightCh;
}
