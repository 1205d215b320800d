package valrarix._engine20;

/**
 * A four-component float vector: a colour (a is alpha), a homogeneous point, or an axis and angle.
 */
public class Vector4
{
	public float x, y, z, a;

	public Vector4()
	{
	}

	public Vector4( float x, float y, float z, float a )
	{
		set( x, y, z, a );
	}

	public void set( float x, float y, float z, float a )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
	}

	public void set( Vector4 v )
	{
		set( v.x, v.y, v.z, v.a );
	}

	// dest = from + (to - from) * t
	public static void lerp( Vector4 dest, Vector4 from, Vector4 to, float t )
	{
		// Every value is computed before set, so dest may be from or to. A t outside 0..1
		// extrapolates.
		dest.set( from.x + ( to.x - from.x ) * t,
				from.y + ( to.y - from.y ) * t,
				from.z + ( to.z - from.z ) * t,
				from.a + ( to.a - from.a ) * t );
	}
}
