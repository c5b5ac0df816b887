package geoobj;

import canvas.CoordsCanvas;

import branotec.V3List;

/**Objekte, die eine Ortslinie oder Animation steuern koennen: gebundene Punkte und Zahlen*/
public interface LocLineController {

	/**setzt die Position auf dem Traeger; false, wenn das nicht geht*/
	boolean setLinePosition(double p);

	/**liefert die Position auf dem Traeger*/
	double getLinePosition();

	/**bereitet eine Animation vor*/
	void startAnimation();

	/**fuellt ptList mit den Parametern, die die Ortslinie durchlaufen soll*/
	void resetOLCPList(CoordsCanvas canvas, V3List ptList);
}
