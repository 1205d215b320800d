package valrarix._engine20;

import android.opengl.Matrix;

/**
 * A 4x4 float matrix in column-major order, as glUniformMatrix4fv takes it untransposed. The work
 * is done by android.opengl.Matrix; translate, rotate and scale post-multiply (M = M * T), like the
 * fixed-function pipeline.
 */
public class Matrix4
{
	public final float[] _m = new float[16];
	// scratch for products whose destination is also an operand
	private static final float[] _temp = new float[16];

	public Matrix4()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		Matrix.setIdentityM( _m, 0 );
	}

	public void set( Matrix4 src )
	{
		System.arraycopy( src._m, 0, _m, 0, 16 );
	}

	public void translate( float x, float y, float z )
	{
		Matrix.translateM( _m, 0, x, y, z );
	}

	// Rotation by degrees around the axis (ax, ay, az), which must not be zero.
	public void rotate( float degrees, float ax, float ay, float az )
	{
		Matrix.rotateM( _m, 0, degrees, ax, ay, az );
	}

	public void scale( float x, float y, float z )
	{
		Matrix.scaleM( _m, 0, x, y, z );
	}

	// Multiplies this by a camera transform looking from the eye at the centre, with up as given.
	public void lookAt( float eyeX, float eyeY, float eyeZ,
			float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ )
	{
		Matrix4 view = new Matrix4();
		Matrix.setLookAtM( view._m, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ );
		// Post-multiplies: vertices pass through the view transform before what this already held.
		matrixMultiply( this, this, view );
	}

	// Replaces this with a perspective projection; fov is the vertical field of view in degrees.
	public void matrixPerspective( float fovDegrees, float aspect, float near, float far )
	{
		// Overwrites everything this held, including earlier translations.
		Matrix.perspectiveM( _m, 0, fovDegrees, aspect, near, far );
	}

	// dest = this * vIn
	public void vec4Multiply( Vector4 dest, Vector4 vIn )
	{
		// vIn.a is the w component.
		float[] v = { vIn.x, vIn.y, vIn.z, vIn.a };
		float[] r = new float[4];
		// The copies in v and r let dest be the same object as vIn.
		Matrix.multiplyMV( r, 0, _m, 0, v, 0 );
		dest.set( r[0], r[1], r[2], r[3] );
	}

	// Returns false, leaving dest unchanged, when src is singular.
	public static boolean invert( Matrix4 dest, Matrix4 src )
	{
		return Matrix.invertM( dest._m, 0, src._m, 0 );
	}

	// dest = a * b; dest may be a or b.
	public static void matrixMultiply( Matrix4 dest, Matrix4 a, Matrix4 b )
	{
		// _temp is shared by all matrices, so the lock stops two threads from mixing products;
		// multiplyMM must not write over an operand.
		synchronized( _temp )
		{
			Matrix.multiplyMM( _temp, 0, a._m, 0, b._m, 0 );
			System.arraycopy( _temp, 0, dest._m, 0, 16 );
		}
	}
}
