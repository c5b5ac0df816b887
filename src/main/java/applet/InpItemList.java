/*
 * Keeps an ordered list of expected inputs that are filled from front to back. The first item
 * whose go is null is the next open slot: getNextExpectedTypeMask reports its expType and
 * registerNextInputObj fills it.
 */
package applet;

import geoobj.GeoObj;

import java.util.ArrayList;
import java.util.List;

public class InpItemList {
	
	private List<InpItem> list;
	
	public InpItemList() {
		list = new ArrayList<InpItem>();
	}
	
	public void add(InpItem item) {
		list.add(item);
	}
	
	/**
	 * Out-of-range indexes return null instead of throwing.
	 */
	public InpItem get(int index) {
		if ( index >= 0 && index < size() )
			return list.get(index);
		else
			return null;
	}
	
	public int size() {
		return list.size();
	}
	
	public void clear() {
		list.clear();
	}
	
	public int getNextExpectedTypeMask() {
		
		int i=0;
		while ( i<size() && (get(i).go != null) ) {
			i++;
		}
		// Returns 0 when every slot is filled or the list is empty.
		if ( i < size() ) {
			return get(i).expType;
		} else
			return 0;
				
	}
	
	public boolean registerNextInputObj(GeoObj obj) {
		int i=0;
		while ( i<size() && (get(i).go != null) ) {
			i++;
		}
		if ( i < size() ) {
			get(i).go = obj;
			// Filling a slot also sets the object blinking. When no slot is free the method
			// returns false and sets nothing.
			obj.setBlinking(true);
			return true;
		}
		else
			return false;
		
	}
	
	public boolean objDoubleRegistered() {
		boolean res = false;
		if ( get(size()-1).go == get(0).go ) {
			res = true;
		}
		return res;
	}
	
	public boolean allInputObjCollected() {
		if ( size() > 0) { 
			// Since slots fill in order, a filled last slot means all are filled. An empty list
			// counts as complete.
			if ( get(size()-1).go != null ) {
				return true;
			} else
				return false;
		} else
			return true;
	}

}
