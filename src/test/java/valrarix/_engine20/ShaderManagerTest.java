/*
 * Tests ShaderManager: a program is found under the name it was created with, it reports the
 * attributes and uniforms its shaders declare, unload clears the names, and a program that fails
 * to compile is replaced by a default program under the same name.
 */
package valrarix._engine20;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderManagerTest
{
	private final GL20 gl = new GL20SDK();
	private final ShaderManager shaders = new ShaderManager( RuntimeEnvironment.getApplication() );

	@Test
	public void programKnowsTheArgumentsItsShadersDeclare()
	{
		ShaderProgram tint = shaders.createProgram( gl, "tint", "simple_vs", "tint_ps" );
		assertSame( tint, shaders.getProgram( "tint" ) );
		assertTrue( tint.hasArgument( ShaderProgram.ARG_ATTRIB_POSITION ) );
		assertTrue( tint.hasArgument( ShaderProgram.ARG_UNIFORM_COLOR0 ) );
		// The tint shaders declare no translation uniform, so that argument must be absent.
		assertFalse( tint.hasArgument( ShaderProgram.ARG_UNIFORM_VEC3_TRANSLATION ) );
	}

	@Test
	public void programsMadeAgainForANewContextAreTheOnesFound()
	{
		ShaderProgram old = shaders.createProgram( gl, "tint", "simple_vs", "tint_ps" );
		assertSame( old, shaders.getProgram( "tint" ) );
		// a new context unloads every program, and the renderer makes them again
		shaders.unload( gl );
		// After unload the name is gone, so a lookup returns null until the program is made again.
		assertNull( shaders.getProgram( "tint" ) );
		ShaderProgram made = shaders.createProgram( gl, "tint", "simple_vs", "tint_ps" );
		// The lookup must return the newly made program and not the one from before unload.
		assertSame( made, shaders.getProgram( "tint" ) );
	}

	@Test
	public void failedProgramFallsBackToDefaultUnderTheSameName()
	{
		// a missing file is an empty source, which fails to compile
		ShaderProgram broken = shaders.createProgram( gl, "broken", "simple_vs", "no_such_ps" );
		assertSame( broken, shaders.getProgram( "broken" ) );
		// default_ps samples nothing, unlike every real pixel shader here
		assertTrue( broken.hasArgument( ShaderProgram.ARG_ATTRIB_POSITION ) );
		assertFalse( broken.hasArgument( ShaderProgram.ARG_SAMPLE_DIFFUSE ) );
		// A colour uniform is also absent, so the program found is the fallback and not tint_ps.
		assertFalse( broken.hasArgument( ShaderProgram.ARG_UNIFORM_COLOR0 ) );
	}
}
