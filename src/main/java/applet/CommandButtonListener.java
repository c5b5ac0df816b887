package applet;

/**
 * Schnittstelle fuer den Empfaenger der Kommandoknoepfe (der Controller).
 */
public interface CommandButtonListener {

	/** setzt den Kommandomodus newMode; liefert false, wenn er nicht gesetzt werden konnte */
	boolean setModus(int newMode);

	/** fuehrt das Kommando cmdId sofort aus */
	void startExecution(int cmdId);

	/** beendet das laufende Kommando und kehrt in den Zugmodus zurueck */
	void resetModus();
}
