package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Caches compiled shaders by resource name and linked programs by program name. Both caches belong
 * to the current GL context.
 */
public final class ShaderManager 
{
	private String lastName = null;
	private ShaderProgram lastProgram = null;
	private HashMap<String, ShaderProgram> programList = new HashMap<String, ShaderProgram>();
	private HashMap<String, Integer> shaderIDs = new HashMap<String, Integer>();
	
	private Context context;
	
	public ShaderManager( Context aContext )
	{
		context = aContext;
	}
	
	public ShaderProgram createProgram( GL20 gl, String name, String vs_path, String ps_path )
	{
		ShaderProgram sp = null;
		// A name looked up before it was made may have cached null.
		lastName = null;
		lastProgram = null;
		// Check for redundant calls
		if (programList.containsKey(name))
		{
			// A repeated name returns the existing program even if different shader paths are
			// passed.
			Log.v( "KF Engine", "CreateProgram: Already have a program with name: "+name );
			sp = programList.get(name);
		}	
		else
		{
			try
			{
				Log.v( "KF Engine", "ShaderManager reading "+vs_path+", "+ps_path );
				int vsID = FindShader(gl, GLES20.GL_VERTEX_SHADER, vs_path); 
				int psID = FindShader(gl, GLES20.GL_FRAGMENT_SHADER, ps_path);
				sp = new ShaderProgram(gl, vsID, psID);
				programList.put(name, sp);
			}
			catch (Exception e)
			{
				Log.v( "KF Engine", "CreateProgram: Error creating new ShaderProgram!");
				e.printStackTrace();
				// fall back to a default program under the same name
				Log.v( "KF Engine", "CreateProgram: Creating default from simple_vs and default_ps!");
				// On any failure the name is bound to the simple_vs / default_ps program. An error
				// in that fallback propagates to the caller.
				int vsID = FindShader( gl, GLES20.GL_VERTEX_SHADER, "simple_vs" ); 
				int psID = FindShader( gl, GLES20.GL_FRAGMENT_SHADER, "default_ps" );
				sp = new ShaderProgram(gl, vsID, psID);
				programList.put(name, sp);
			}
		}	
		return sp;
	}
	
	public ShaderProgram getProgram(String name)
	{
		ShaderProgram sp = null;
		// Compares references, not contents, so only the identical String object hits the
		// one-entry cache. A name that is not found caches null.
		if (name==lastName)
			sp = lastProgram;
		else
		{
			try
			{
				sp = programList.get(name);
				lastProgram = sp;
				lastName = name;
			}
			catch (Exception e)
			{
				Log.v( "KF Engine", "ERROR: couldn't find ShaderProgram: "+name );
			}
		}
		return sp;
	}

	public void unload( GL20 gl )
	{
		for( ShaderProgram prog : programList.values() )
			prog.unload( gl );
		// Clearing both maps and the lookup cache forces the next lookup to recompile in the new
		// context.
		programList.clear();
		lastName = null;
		lastProgram = null;
		for( int id : shaderIDs.values() )
			gl.glDeleteShader( id );
		shaderIDs.clear();
	}

	/**
	 * Finds a shader by resource path. If it's not there, load and compile it
	 * @return GL shader id
	 * @throws RuntimeException
	 */
	private int FindShader( GL20 gl, int vs_or_ps, String path ) throws RuntimeException
	{
		// Shaders are shared by path, so programs that use the same file reuse one shader object.
		Integer id = shaderIDs.get( path );
		if( id == null )
		{
			// make it
			String ShaderCode = LoadTextFile( path );
			id = CompileShader( gl, vs_or_ps, ShaderCode );
			shaderIDs.put( path, id );
		}
		return id;
	}

	private int CompileShader( GL20 gl, int vs_or_ps, String ShaderCode )
	{
		// make a new shader of the right type
		int id = gl.glCreateShader( vs_or_ps );

		if (id == 0)
		{
			throw new RuntimeException( "creating the shader didn't work" );
		}

		// copy the shader code to the new shader object
		gl.glShaderSource(id, ShaderCode);

		// request that the shader be compiled
		gl.glCompileShader(id);

		// check to see if compile succeeded.  If it didn't, get a message.
		ByteBuffer resultBufferBytes = ByteBuffer.allocateDirect(4);
		resultBufferBytes.order(ByteOrder.nativeOrder());
		IntBuffer resultBuffer = resultBufferBytes.asIntBuffer();
		gl.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, resultBuffer);
		// A status of 0 means the compile failed. The info log is written out, the shader
		// deleted and then an exception is thrown.
		if( resultBuffer.get( 0 ) == 0 )
		{
			// the shader didn't compile successfully
			// get the error message
			String Message = gl.glGetShaderInfoLog(id);
			Log.d("GL2", "shader info: " + Message);
			gl.glDeleteShader(id);

			// barf on the error
			throw new RuntimeException( "compiling the shader didn't work" );
		}

		return id;
	}


	private String LoadTextFile( String path )
	{
        Resources res = context.getResources();
        // Paths are raw resource names without an extension. A missing resource yields an empty
        // string, and compiling that is expected to fail.
        int resourceId = res.getIdentifier(path, "raw", context.getPackageName());
        String ShaderData="";
        if (resourceId==0)
        	Log.v("KF Engine","ERROR: Shader file doesn't exist: "+path);
        else
        {
	        InputStream is = res.openRawResource(resourceId);
	        BufferedReader rd = new BufferedReader(new InputStreamReader(is), 4096);
	        String line;
	        try
			{
				while ((line = rd.readLine()) != null)
					ShaderData += line + "\n";
				rd.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
		
        return ShaderData;
	}
}
