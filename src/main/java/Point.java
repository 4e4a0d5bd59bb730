/**
 * Plain pair of int coordinates; EnemySprite.paint passes one to projectPoint and then reads it.
 */
public class Point {

	public int x;
	public int y;
	
}
