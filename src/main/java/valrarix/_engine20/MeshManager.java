package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads meshes from raw resources by name and caches them for the current GL context. A file
 * starting with "BMDL" is read as binary, anything else as text.
 */
public final class MeshManager
{
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();
	private final Context context;

	public MeshManager( Context aContext )
	{
		context = aContext;
	}

	public Mesh createMeshFromFile( GL20 gl, String name )
	{
		return createMeshFromFile( gl, name, false );
	}

	/**
	 * Returns the cached mesh when the name was loaded before.
	 */
	public Mesh createMeshFromFile( GL20 gl, String name, boolean generateTangents )
	{
		// The cache is keyed by name only: a later call with another generateTangents gets the
		// mesh as it was first made.
		Mesh mesh = meshes.get( name );
		if( mesh != null )
			return mesh;
		Log.v( "KF Engine", "MeshManager reading " + name );
		mesh = new Mesh();
		try
		{
			// The whole file is read first: Mesh's text reader takes available() bytes in one
			// read, and the header can be peeked.
			Resources res = context.getResources();
			// An unknown name gives id 0, and openRawResource then throws
			// Resources.NotFoundException, which is not caught here.
			InputStream is = res.openRawResource( res.getIdentifier( name, "raw", context.getPackageName() ) );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream.
			while( ( n = is.read( buf ) ) > 0 )
				out.write( buf, 0, n );
			is.close();
			byte[] data = out.toByteArray();
			InputStream in = new ByteArrayInputStream( data );
			// A file shorter than 4 bytes goes to the text reader.
			if( data.length >= 4 && data[0] == 'B' && data[1] == 'M' && data[2] == 'D' && data[3] == 'L' )
				mesh.createFromBinaryFile( gl, in, name, generateTangents );
			else
				mesh.createFromTextFile( gl, in, name, generateTangents );
		}
		catch( IOException e )
		{
			Log.v( "KF Engine", "ERROR: couldn't read mesh: " + name );
			e.printStackTrace();
		}
		// The mesh is cached even when reading failed, so that name is not read again until
		// unload.
		meshes.put( name, mesh );
		return mesh;
	}

	/**
	 * Loads the mesh on first use.
	 */
	public Mesh getMeshByName( GL20 gl, String name )
	{
		return createMeshFromFile( gl, name, false );
	}

	public void unload( GL20 gl )
	{
		// Frees each mesh's GL objects and empties the cache, so later requests read the files
		// again.
		for( Mesh mesh : meshes.values() )
			mesh.unload( gl );
		meshes.clear();
	}
}
