/*
 * Tests engine parts under Robolectric: that ThingManager stops updating a thing once it deletes
 * itself, how many draw calls a particle burst makes over its life (counted by
 * ShadowGLES20Device), when TextureManager uploads a compressed texture and when it does not, and
 * which pixel types FrameBuffer allocates its textures with.
 */
package valrarix._engine20;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.opengl.GLES20;

import disney.captainamericalw.ParticleBulletHit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ShadowGLES20Device;

@RunWith(RobolectricTestRunner.class)
public class SceneTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a RenderManager with no renderer and creates its GL context, so its shader and
	 * texture managers and gl are ready for the particle test.
	 */
	private RenderManager contextMadeRenderManager()
	{
		RenderManager rm = new RenderManager( (BaseRenderer) null, context );
		rm.createGLContext();
		return rm;
	}

	private static class CountedThing extends Thing
	{
		int updates = 0;

		@Override
		public void update( float timeDelta )
		{
			super.update( timeDelta );
			// The thing deletes itself on its second update, so the manager's four updates should
			// reach it only twice.
			if( ++updates == 2 )
				delete();
		}
	}

	@Test
	public void thingManagerDropsDeletedThings()
	{
		ThingManager things = new ThingManager();
		CountedThing thing = new CountedThing();
		things.add( thing );
		for( int i = 0; i < 4; i++ )
			things.update( 0.1f );
		assertEquals( 2, thing.updates );
		// Only the two updates that reached the thing add time: 0.1 + 0.1 = 0.2 s.
		assertEquals( 0.2f, thing.sTimeElapsed, 1e-6f );
	}

	@Test
	public void particleBurstIsDrawnUntilItExpires()
	{
		RenderManager rm = contextMadeRenderManager();
		rm.shaderManager.createProgram( rm.gl, "p_basic", "particle_basic_vs", "particle_basic_ps" );
		rm.texManager.loadTextureFromPath( rm.gl, "spark" );
		ParticleBulletHit sparks = new ParticleBulletHit();
		// The first render follows 0.05 s of life, well inside the 0.7 s life of each spark.
		sparks.update( 0.05f );
		int before = ShadowGLES20Device.draws();
		sparks.render( rm, 0, 0, 0 );
		// Seven draw calls while the burst lives.
		assertEquals( 7, ShadowGLES20Device.draws() - before );
		// no new burst, and each spark lives 0.7 s
		sparks.update( 0.6f );
		before = ShadowGLES20Device.draws();
		sparks.render( rm, 0, 0, 0 );
		assertEquals( 7, ShadowGLES20Device.draws() - before );
		// The total is now 0.05 + 0.6 + 0.1 = 0.75 s, past 0.7 s, so the next render should draw
		// nothing.
		sparks.update( 0.1f );
		before = ShadowGLES20Device.draws();
		sparks.render( rm, 0, 0, 0 );
		assertEquals( 0, ShadowGLES20Device.draws() - before );
	}

	@Test
	public void texturesAreEtc1WhereSupportedElseDrawables()
	{
		contextMadeRenderManager();
		final int[] compressed = { 0 };
		GL20 gl = new GL20SDK()
		{
			@Override
			public void glCompressedTexImage2D( int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data )
			{
				compressed[0]++;
				// Each compressed upload must pass an image size of 8.
				assertEquals( 8, imageSize );
			}
		};
		TextureManager textures = new TextureManager( context );
		textures.loadTextureFromPath( gl, "cloud" );
		assertEquals( 1, compressed[0] );
		// smoke is only a drawable
		textures.loadTextureFromPath( gl, "smoke" );
		assertEquals( 1, compressed[0] );
		// Binding the texture loaded only as a drawable must complete without throwing; there is
		// nothing else to assert.
		textures.bindTextureID( gl, "smoke" );
	}

	@Test
	public void depthTextureIsAllocatedWithADepthPixelType()
	{
		final List<Integer> types = new ArrayList<Integer>();
		GL20 gl = new GL20SDK()
		{
			@Override
			public void glTexImage2D( int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels )
			{
				types.add( type );
			}
		};
		// The overridden glTexImage2D records the type of each allocation, colour first and depth
		// second.
		new FrameBuffer( gl, 64, 64, GL20.GL_TEXTURE_2D, GLES20.GL_RGBA, GL20.GL_TEXTURE_2D, GLES20.GL_DEPTH_COMPONENT, 0 );
		// colour in bytes; depth textures take unsigned shorts or ints, never bytes
		assertEquals( Arrays.asList( GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_SHORT ), types );
	}
}
