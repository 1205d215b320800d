package valrarix._engine20;

/**
 * A three-component float vector; the operations change this vector in place.
 */
public class Vector3
{
	public float x, y, z;

	public Vector3()
	{
	}

	public Vector3( float x, float y, float z )
	{
		set( x, y, z );
	}

	public Vector3( Vector3 v )
	{
		set( v );
	}

	public void set( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set( Vector3 v )
	{
		set( v.x, v.y, v.z );
	}

	// All three components take the same value, as for a uniform scale.
	public void set( float all )
	{
		set( all, all, all );
	}

	public void add( Vector3 v )
	{
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void subtract( Vector3 v )
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public void multiply( float s )
	{
		x *= s;
		y *= s;
		z *= s;
	}

	// A zero vector stays zero.
	public void normalize()
	{
		float len = (float) Math.sqrt( x * x + y * y + z * z );
		if( len > 0 )
			multiply( 1.0f / len );
	}

	public float dotProduct( Vector3 v )
	{
		return dotProduct( v.x, v.y, v.z );
	}

	public float dotProduct( float vx, float vy, float vz )
	{
		return x * vx + y * vy + z * vz;
	}

	// dest may be a or b.
	public static void crossProduct( Vector3 dest, Vector3 a, Vector3 b )
	{
		// All three values are computed before set writes any, which is what lets dest alias a or
		// b.
		dest.set( a.y * b.z - a.z * b.y,
				a.z * b.x - a.x * b.z,
				a.x * b.y - a.y * b.x );
	}

	// Counter-clockwise seen from +Z looking down.
	public void rotateAroundZ( float degrees )
	{
		// E.g. (1, 0, 0) by 90 degrees gives about (0, 1, 0), with z kept.
		double rad = Math.toRadians( degrees );
		float c = (float) Math.cos( rad );
		float s = (float) Math.sin( rad );
		set( x * c - y * s, x * s + y * c, z );
	}

	// dest = from + (to - from) * t
	public static void lerp( Vector3 dest, Vector3 from, Vector3 to, float t )
	{
		// As in crossProduct, dest may be from or to. A t outside 0..1 extrapolates.
		dest.set( from.x + ( to.x - from.x ) * t,
				from.y + ( to.y - from.y ) * t,
				from.z + ( to.z - from.z ) * t );
	}
}
