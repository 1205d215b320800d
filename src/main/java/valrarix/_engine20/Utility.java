package valrarix._engine20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Buffer helpers for GL calls, and reading values off a graph of evenly spaced points.
 */
public final class Utility
{
	// Direct and in native order, as GL reads and writes it through native pointers.
	public static FloatBuffer newFloatBuffer( int floats )
	{
		return ByteBuffer.allocateDirect( floats * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
	}

	public static IntBuffer newIntBuffer( int ints )
	{
		return ByteBuffer.allocateDirect( ints * 4 ).order( ByteOrder.nativeOrder() ).asIntBuffer();
	}

	// Copies length floats from src[offset] to the start of dest and leaves dest's position at 0.
	public static void putFloatArrayToFloatBuffer( float[] src, int offset, FloatBuffer dest, int length )
	{
		( (Buffer) dest ).position( 0 );
		dest.put( src, offset, length );
		( (Buffer) dest ).position( 0 );
	}

	/**
	 * Reads the graph at val, from 0 to 1 across its points: position val * graph.length, linear
	 * between a point and the next. Past the last point the next point is the last one when clamp,
	 * else graph[0]; a position past the end is the last point when clamp, else it wraps.
	 */
	public static float floatFromPercentageGraph( float val, float[] graph, boolean clamp )
	{
		// graph needs at least one point, and val must not be negative.
		int last = graph.length - 1;
		// E.g. with 8 points, val 0.0625 gives pos 0.5 and i 0, halfway from graph[0] to graph[1].
		// Unclamped, val 1.2 on {0, 1} gives pos 2.4, which wraps to i 0 and returns 0.4.
		float pos = val * graph.length;
		int i = (int) pos;
		float frac = pos - i;
		if( i > last )
		{
			if( clamp )
				return graph[ last ];
			i = i % graph.length;
		}
		float next = ( i < last ) ? graph[ i + 1 ] : ( clamp ? graph[ last ] : graph[ 0 ] );
		return graph[ i ] + ( next - graph[ i ] ) * frac;
	}
}
