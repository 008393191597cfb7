package app.game;

public final class Cleaner {
	// Frees what the ended screen left
	public final static void clean() {
		System.gc();
	}
}
