package app.game;

// Gives the character for a character code.
public interface CharSource {
	char charAt(int i);
}
