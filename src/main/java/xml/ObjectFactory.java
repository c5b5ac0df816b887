package xml;

import geoobj.GeoObj;
import geoobj.GeoObjList;

import java.lang.reflect.Constructor;

import org.w3c.dom.Element;

public class ObjectFactory {
	
	public static GeoObj createObject(Element objElem, GeoObjList list) {
		/* Creates a new GeoObj object depending on objElem.getNodeName()
		 * 
		 * input parameters:
		 *  - objElem: DOM element containing the object type
		 *  - list: GeoObjList object containing all other GeoObj objects
		 */
		
		String nodeName = objElem.getNodeName();		// specifies class of object (class name without its initial 'G' letter)
		GeoObj obj;										// result object, to be instantiated
		
		// The element name picks the class: name "X" loads geoobj.GX. That class needs a public
		// (Element, GeoObjList) constructor, because getConstructor finds only public ones.
		try {
			// locate class in "geoobj" package
			@SuppressWarnings("rawtypes")
			Class klass = Class.forName("geoobj.G" + nodeName);
			
			// if class of object has not been found
			if(klass == null) {
				System.err.print("Unknown object type \"G" + nodeName + "\" in XML data.");
				return null;
			}
			
			// parameter types of the constructor to be used
			@SuppressWarnings("rawtypes")
			Class[] argsClass = { Element.class, GeoObjList.class };
			
			// finding the right constructor
			@SuppressWarnings("unchecked")
			Constructor<?> constructor = klass.getConstructor(argsClass);
			
			// creating the parameter list
			Object[] args = { objElem, list };
			
			// instantiate object
			obj = (GeoObj)constructor.newInstance(args);
		} catch (Exception e) {
			// reporting failure
			String msg = "";
			// Every failure ends here, including one thrown inside the constructor, and null is
			// returned, so callers must check for null. Constructor exceptions arrive wrapped and
			// often have no message of their own.
			if(e.getMessage() != null) msg = e.getMessage();
			System.err.println("Failed to instantiate G" + nodeName + " object. " + msg);
			return null;
		}
		
		return obj;
	}
	
}
