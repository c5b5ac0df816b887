package applet;

/**
 * Wird geworfen, wenn ein Parameter einen unzulaessigen Wert hat.
 */
public class BadParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param param Name des Parameters
	 * @param reason Grund der Ablehnung
	 */
	public BadParameterException(String param, String reason) {
		super("Bad parameter " + param + ": " + reason);
	}
}
