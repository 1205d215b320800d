package valrarix._engine20;

import java.util.Random;

/**
 * One shared random source for the engine and the scene.
 */
public final class GlobalRand
{
	private static final Random rand = new Random();

	public static float floatRange( float min, float max )
	{
		return min + rand.nextFloat() * ( max - min );
	}

	// max is exclusive, so a length can be passed to pick an index.
	public static int intRange( int min, int max )
	{
		// max must be greater than min, or nextInt throws IllegalArgumentException.
		return min + rand.nextInt( max - min );
	}

	/**
	 * The segment between two points; generate gives a random point on it.
	 */
	public static class DomainLine
	{
		private final Vector3 start;
		private final Vector3 end;

		public DomainLine( float x1, float y1, float z1, float x2, float y2, float z2 )
		{
			start = new Vector3( x1, y1, z1 );
			end = new Vector3( x2, y2, z2 );
		}

		public void generate( Vector3 dest )
		{
			// The factor is in [0, 1), so the point end itself is never returned.
			Vector3.lerp( dest, start, end, rand.nextFloat() );
		}
	}
}
