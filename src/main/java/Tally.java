/**
 * Plain record of mode, difficulty and win count, with six-slot wins, losses and unlocked arrays.
 */
public class Tally {
	
	public boolean finished;
	public int mode;
	public int difficulty;
	public int winCount;
	public int[] wins = new int[6];
	public int[] losses = new int[6];
	public int[] unlocked = new int[6];
	
}
