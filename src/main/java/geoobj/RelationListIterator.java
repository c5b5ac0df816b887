/*
 * Wraps a list iterator so callers can step through the objects of a RelationList.
 */
package geoobj;

import java.util.Iterator;

/**Iterator ueber eine RelationList*/
public class RelationListIterator {

	private Iterator<GeoObj> it;

	public RelationListIterator(Iterator<GeoObj> iIt) { it = iIt; }

	public boolean hasNext() { return it.hasNext(); }

	public GeoObj next() { return it.next(); }
}
