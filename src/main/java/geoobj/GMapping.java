package geoobj;

import canvas.CoordsCanvas;

import branotec.Vector3;

import org.w3c.dom.Element;

/**Grundklasse der Abbildungen; sie hat keine Gestalt und liefert die Bilder
 * von Punkten und Kreisen. parent.get(0) ist das Zentrum bzw. das
 * definierende Objekt.*/
public abstract class GMapping extends GeoObj {

	public GMapping(GeoObjList list, int iType) {
		super(list);
		mapType = iType;
	}

	public GMapping(Element objElem, GeoObjList list) {
		super(objElem, list);
	}

	/**1 Achsenspiegelung, 2 Punktspiegelung, 3 Verschiebung, 4 Drehung,
	 * 7 zentrische Streckung, 20 Kreisspiegelung*/
	public int getMapType() { return mapType; }

	/**liefert true, wenn die Abbildung den Umlaufsinn umkehrt*/
	public boolean isReversing() { return mapType == 1 || mapType == 20; }

	/**liefert das Bild des Punkts (px|py) oder null, wenn es keins gibt*/
	public abstract double[] mapPoint(double px, double py);

	/**liefert das Bild der Linie src als Kreisdaten (x, y, r)
	 * oder null, wenn das Bild kein Kreis ist*/
	public abstract Vector3 mapCircle(GLineObj src);

	public void afterLoading(CoordsCanvas canvas) {
		updateParams(null, 0.0, 0.0);
	}

	/**gleiche Klasse, gleiche Eltern in gleicher Reihenfolge und gleicher Typ*/
	public boolean hasSameDataAs(GeoObj o) {
		return super.hasSameDataAs(o) && ((GMapping) o).mapType == mapType;
	}

	protected String defName() { return "A"; }

	protected int mapType;
}
