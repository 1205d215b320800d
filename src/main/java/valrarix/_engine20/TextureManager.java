package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Loads textures by name and caches their GL ids for the current GL context. Where the context
 * supports ETC1 and a raw resource name_etc1 (a PKM file) exists it is used, else drawable name.
 * Every texture gets linear filtering and repeat wrapping.
 */
public final class TextureManager
{
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	private final Context context;

	public TextureManager( Context aContext )
	{
		context = aContext;
	}

	public void loadTextureFromPath( GL20 gl, String name )
	{
		// Each name loads once per context. unload clears the cache.
		if( textures.containsKey( name ) )
			return;
		IntBuffer idBuffer = Utility.newIntBuffer( 1 );
		gl.glGenTextures( 1, idBuffer );
		int id = idBuffer.get( 0 );
		// The texture is bound before the upload so the image and the parameters below go to this
		// id.
		gl.glBindTexture( GLES20.GL_TEXTURE_2D, id );
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int etc1ID = 0;
		if( RenderManager.isTextureFormatSupported( ETC1.ETC1_RGB8_OES ) )
			etc1ID = res.getIdentifier( name + "_etc1", "raw", pkg );
		try
		{
			if( etc1ID != 0 )
				loadETC1( gl, res.openRawResource( etc1ID ) );
			else
			{
				// Read as a stream so the bitmap is not rescaled for the screen density.
				InputStream is = res.openRawResource( res.getIdentifier( name, "drawable", pkg ) );
				Bitmap bitmap = BitmapFactory.decodeStream( is );
				is.close();
				GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 );
				// GL keeps its own copy after texImage2D, so the bitmap can be freed.
				bitmap.recycle();
			}
		}
		catch( Exception e )
		{
			Log.v( "KF Engine", "ERROR: couldn't load texture: " + name );
			e.printStackTrace();
		}
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );
		// The id is cached even when loading failed, so a failing name is not retried until
		// unload.
		textures.put( name, id );
	}

	/**
	 * The 16-byte PKM header: "PKM 10", the format, the extended (multiple of 4) width and height,
	 * then the original width and height, all big-endian shorts. The data that follows is one
	 * 8-byte block per 4x4 pixels of the extended size.
	 */
	private static void loadETC1( GL20 gl, InputStream is ) throws Exception
	{
		DataInputStream in = new DataInputStream( is );
		byte[] header = new byte[16];
		in.readFully( header );
		ByteBuffer hb = ByteBuffer.wrap( header );
		// getShort is signed, so & 0xffff keeps sizes up to 65535. E.g. a 256 by 128 extended size
		// gives 64 * 32 * 8 = 16384 bytes.
		int size = ( ( hb.getShort( 8 ) & 0xffff ) / 4 ) * ( ( hb.getShort( 10 ) & 0xffff ) / 4 ) * 8;
		byte[] data = new byte[size];
		in.readFully( data );
		in.close();
		// GL reads native memory, so the data goes into a direct buffer, rewound to 0.
		ByteBuffer buffer = ByteBuffer.allocateDirect( size );
		buffer.put( data );
		( (Buffer) buffer ).position( 0 );
		gl.glCompressedTexImage2D( GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES,
				hb.getShort( 12 ) & 0xffff, hb.getShort( 14 ) & 0xffff, 0, size, buffer );
	}

	public void bindTextureID( GL20 gl, String name )
	{
		// The name must already be loaded. Otherwise get returns null and unboxing it throws.
		gl.glBindTexture( GLES20.GL_TEXTURE_2D, textures.get( name ) );
	}

	public void unload( GL20 gl )
	{
		IntBuffer idBuffer = Utility.newIntBuffer( 1 );
		for( int id : textures.values() )
		{
			idBuffer.put( 0, id );
			gl.glDeleteTextures( 1, idBuffer );
		}
		// The cache is cleared so loads after a new context generate fresh ids.
		textures.clear();
	}
}
