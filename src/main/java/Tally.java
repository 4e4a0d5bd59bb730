/**
 * Plain data holder. Each array has six slots, all starting at zero.
 */
public class Tally {
	
	public boolean finished;
	public int mode;
	public int level;
	public int attempts;
	public int[] sizes = new int[6];
	public int[] counts = new int[6];
	public int[] times = new int[6];
	
}
