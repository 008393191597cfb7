package app.game;

// The default character source: the character of the code itself.
public final class CharMap implements CharSource {
	public char charAt(int i) {
		return (char) i;
	}
}
