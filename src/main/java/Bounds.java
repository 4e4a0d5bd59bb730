/**
 * Plain rectangle: top-left x and y, width and height as ints.
 */
public class Bounds {
	
	public int x;
	public int y;
	public int width;
	public int height;
	
}
