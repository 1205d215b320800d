package valrarix._engine20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathsTest
{
	private static void assertVec( Vector4 v, float x, float y, float z, float a )
	{
		assertEquals( x, v.x, 1e-4f );
		assertEquals( y, v.y, 1e-4f );
		assertEquals( z, v.z, 1e-4f );
		assertEquals( a, v.a, 1e-4f );
	}

	@Test
	public void inverseTimesMatrixIsIdentity()
	{
		Matrix4 m = new Matrix4();
		m.translate( 3, -2, 7 );
		m.rotate( 30, 0, 1, 1 );
		m.scale( 2, 3, 4 );
		Matrix4 inv = new Matrix4();
		assertTrue( Matrix4.invert( inv, m ) );
		// the destination is also an operand, as RenderManager.bindTransforms calls it
		Matrix4.matrixMultiply( inv, inv, m );
		for( int i = 0; i < 16; ++i )
			assertEquals( ( i % 5 == 0 ) ? 1.0f : 0.0f, inv._m[i], 1e-5f );
	}

	@Test
	public void translatePostMultipliesInColumnMajorOrder()
	{
		Matrix4 m = new Matrix4();
		m.scale( 2, 2, 2 );
		m.translate( 1, 0, 0 );
		// M = S * T: the translation is scaled too, and sits in the last column (_m[12..14])
		assertEquals( 2.0f, m._m[12], 1e-6f );
		Vector4 p = new Vector4();
		m.vec4Multiply( p, new Vector4( 1, 1, 1, 1 ) );
		// S * T on (1, 1, 1): T gives (2, 1, 1), then S gives (4, 2, 2).
		assertVec( p, 4, 2, 2, 1 );
	}

	@Test
	public void lookAtAndPerspectivePutPointsWhereExpected()
	{
		// The wallpaper's camera: from -Y toward the origin, Z up.
		Matrix4 cam = new Matrix4();
		cam.lookAt( 0, -25, 0, 0, 0, 0, 0, 0, 1 );
		Vector4 p = new Vector4();
		cam.vec4Multiply( p, new Vector4( 0, 0, 0, 1 ) );
		// From (0, -25, 0) the origin lies 25 units ahead, at view z -25. World Z becomes view Y,
		// so (1, 0, 2) maps to (1, 2, -25).
		assertVec( p, 0, 0, -25, 1 );
		cam.vec4Multiply( p, new Vector4( 1, 0, 2, 1 ) );
		assertVec( p, 1, 2, -25, 1 );

		Matrix4 proj = new Matrix4();
		proj.matrixPerspective( 90, 2.0f, 2, 500 );
		proj.vec4Multiply( p, new Vector4( 0, 0, -2, 1 ) );
		// The near plane 2 maps to depth -1, and the far plane 500 maps to 1.
		assertEquals( -1.0f, p.z / p.a, 1e-4f );
		proj.vec4Multiply( p, new Vector4( 0, 0, -500, 1 ) );
		assertEquals( 1.0f, p.z / p.a, 1e-4f );
		// 90 degrees vertically: y = -z is the top edge; x is squeezed by the aspect ratio
		proj.vec4Multiply( p, new Vector4( 10, 5, -5, 1 ) );
		// y / w = 5 / 5 = 1. With aspect 2, x / w = 10 / (2 * 5) = 1.
		assertEquals( 1.0f, p.y / p.a, 1e-4f );
		assertEquals( 1.0f, p.x / p.a, 1e-4f );
	}

	@Test
	public void percentageGraphInterpolatesClampsAndWraps()
	{
		float[] flare = { 1.25f, 0.75f, 0.25f, 0.125f, 0.0f, 0.0f, 0.0f, 0.0f };
		// faded to zero by the middle, as ThingBulletSparks' comment says
		assertEquals( 0.0f, Utility.floatFromPercentageGraph( 0.5f, flare, true ), 0 );
		// linear between a point and the next
		assertEquals( 1.0f, Utility.floatFromPercentageGraph( 0.0625f, flare, true ), 1e-6f );

		float[] ramp = { 0.0f, 1.0f };
		// past the last point: the next point is the last one when clamped, else the first
		assertEquals( 1.0f, Utility.floatFromPercentageGraph( 0.75f, ramp, true ), 1e-6f );
		// 0.75 * 2 = 1.5 lands on the last point. Unclamped, the next point is graph[0], so the
		// result is halfway from 1 to 0.
		assertEquals( 0.5f, Utility.floatFromPercentageGraph( 0.75f, ramp, false ), 1e-6f );
		// past the end of the graph: the last point when clamped
		assertEquals( 1.0f, Utility.floatFromPercentageGraph( 1.2f, ramp, true ), 1e-6f );
	}
}
