package app.game;

// One row of the records table.
public final class Record {
	public int rank;
	public String code, name;
	public long score;
}
