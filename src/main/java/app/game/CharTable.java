package app.game;

// Maps character codes through the active character source.
public final class CharTable {
	/**
	 * Replacing charSource changes what every later charAt call returns.
	 */
	public static CharSource charSource = new CharMap();

	public static char charAt(int i) {
		return charSource.charAt(i);
	}
}
