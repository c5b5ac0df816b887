package geoobj;

import java.util.ArrayList;

/**Liste von Objekten einer Zeichnung, z.B. die Eltern oder Kinder eines Objekts*/
public class RelationList {

	private ArrayList<GeoObj> list = new ArrayList<GeoObj>();

	public void add(GeoObj o) { list.add(o); }

	/**entfernt das erste Vorkommen von o*/
	public void remove(GeoObj o) { list.remove(o); }

	public GeoObj get(int i) {
		if (i < 0 || i >= list.size()) return null;
		return list.get(i);
	}

	public int size() { return list.size(); }

	public boolean isEmpty() { return list.isEmpty(); }

	public int indexOf(GeoObj o) { return list.indexOf(o); }

	public GeoObj first() { return get(0); }

	public GeoObj last() { return get(list.size() - 1); }

	public void clear() { list.clear(); }

	public RelationListIterator iterator() { return new RelationListIterator(list.iterator()); }

	/**die Ids der Objekte, durch ";" getrennt*/
	public String getIdStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) sb.append(';');
			sb.append(list.get(i).getId());
		}
		return sb.toString();
	}
}
