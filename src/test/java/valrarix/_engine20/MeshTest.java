/*
 * Tests mesh loading through MeshManager and Mesh, using GL20SDK calls. The first test loads a
 * text mesh by name, checks its tags and frame count, and checks that a second load returns the
 * cached instance. The second counts buffer ids to show that unload deletes every buffer a mesh
 * generated. The third builds a binary BMDL stream byte by byte and checks the element, index,
 * frame and tag data parsed from it.
 */
package valrarix._engine20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeshTest
{
	private final GL20 gl = new GL20SDK();
	private final MeshManager meshes = new MeshManager( RuntimeEnvironment.getApplication() );

	@Test
	public void textMeshWithTagsAndFramesLoadsOnFirstUse()
	{
		// The mesh is loaded the first time its name is asked for.
		Mesh shield = meshes.getMeshByName( gl, "shield" );
		String[] names = shield.getTagNames();
		Arrays.sort( names );
		assertArrayEquals( new String[] { "tag_bullet1", "tag_bullet2", "tag_bullet3", "tag_bullet4", "tag_bullet5", "tag_center" }, names );
		Vector3 pos = shield.getTag( "tag_bullet1" ).getPosition();
		assertEquals( -3.0f, pos.x, 0 );
		assertEquals( -0.5f, pos.y, 0 );
		assertEquals( 2.0f, pos.z, 0 );
		assertEquals( 6, shield.numIndices );
		// cached: the same mesh again
		assertSame( shield, meshes.createMeshFromFile( gl, "shield" ) );

		// ThingBulletSparks plays frames 0 to 19 of the ricochet
		assertEquals( 19, meshes.getMeshByName( gl, "ricochet" ).getLastFrame() );
	}

	@Test
	public void unloadDeletesEveryBufferTheMeshMade()
	{
		final Set<Integer> live = new HashSet<Integer>();
		// Records each generated buffer id and removes each deleted one, so an empty set after
		// unload means every id was deleted. Ids are read from the buffer's current position
		// onward.
		GL20 gl = new GL20SDK()
		{
			@Override
			public void glGenBuffers( int n, IntBuffer buffers )
			{
				super.glGenBuffers( n, buffers );
				for( int i = 0; i < n; i++ )
					live.add( buffers.get( buffers.position() + i ) );
			}

			@Override
			public void glDeleteBuffers( int n, IntBuffer buffers )
			{
				for( int i = 0; i < n; i++ )
					live.remove( buffers.get( buffers.position() + i ) );
			}
		};
		// the renderer loads the shield with tangents, and a new context unloads every mesh
		meshes.createMeshFromFile( gl, "shield", true );
		meshes.unload( gl );
		assertEquals( Collections.emptySet(), live );
	}

	@Test
	public void binaryMeshReadsChunksScaledVerticesAndTags() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bytes );
		out.writeBytes( "BMDL" );
		out.writeInt( 5 );			// version: short vertices, byte normals, tags
		out.writeInt( 3 );			// elements
		out.writeInt( 2 );			// frames
		// The header is 16 bytes of magic, version, element count and frame count, then 12 padding
		// bytes.
		out.write( new byte[12] );
		// Each chunk starts with an int, a four-letter tag, a count and 8 more bytes. WIND holds
		// one triangle: three short indices, 0, 1 and 2, which give the 3 indices checked below.
		out.writeInt( 0 ); out.writeBytes( "WIND" ); out.writeInt( 1 ); out.write( new byte[8] );
		out.writeShort( 0 ); out.writeShort( 1 ); out.writeShort( 2 );
		// TEXT holds six floats, a u and v for each of the three elements.
		out.writeInt( 0 ); out.writeBytes( "TEXT" ); out.writeInt( 3 ); out.write( new byte[8] );
		for( int i = 0; i < 6; ++i )
			out.writeFloat( i );
		out.writeInt( 0 ); out.writeBytes( "VERT" ); out.writeInt( 3 ); out.writeInt( 0 ); out.write( new byte[4] );
		// 18 shorts is 3 elements times 3 components times 2 frames.
		for( int i = 0; i < 18; ++i )
			out.writeShort( 256 );
		out.writeInt( 0 ); out.writeBytes( "NORM" ); out.writeInt( 3 ); out.write( new byte[8] );
		// The normals use one byte per component, 18 in all.
		for( int i = 0; i < 18; ++i )
			out.writeByte( 127 );
		out.writeInt( 0 ); out.writeBytes( "TAGS" ); out.writeInt( 1 ); out.write( new byte[8] );
		// Each tag begins with a 16-byte name field, then per frame three floats of position and
		// three of normal.
		out.write( Arrays.copyOf( "tag_muzzle".getBytes(), 16 ) );
		for( int frame = 0; frame < 2; ++frame )
		{
			// The position x equals the frame number, so frame 1's x is 1, as checked below.
			out.writeFloat( frame ); out.writeFloat( 2 ); out.writeFloat( 3 );
			out.writeFloat( 0 ); out.writeFloat( 0 ); out.writeFloat( 1 );
		}

		Mesh mesh = new Mesh();
		mesh.createFromBinaryFile( gl, new ByteArrayInputStream( bytes.toByteArray() ), "gun", false );
		// Two frames give a last frame of 1.
		assertEquals( 1, mesh.getLastFrame() );
		assertEquals( 3, mesh.numIndices );
		assertEquals( 3, mesh.numElements );
		// the name is zero padded to 16 bytes and trimmed
		assertEquals( "tag_muzzle", mesh.getTagNames()[0] );
		assertEquals( 1.0f, mesh.getTag( "tag_muzzle" ).getPosition( 1 ).x, 0 );
		assertEquals( 1.0f, mesh.getTag( "tag_muzzle" ).getNormal( 1 ).z, 0 );
	}
}
