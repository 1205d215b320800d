package valrarix._engine20;

/**
 * GL20SDK for SDKs below 9, whose GLES20 lacks the int-offset forms of glVertexAttribPointer and
 * glDrawElements that buffer objects need: those two go through the small native library built
 * from src/main/jni.
 */
public class GL20JNI extends GL20SDK
{
	static
	{
		// Runs once, on the class's first use; without the library that use throws
		// UnsatisfiedLinkError.
		System.loadLibrary( "gl20jni" );
	}

	@Override
	public native void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset);

	@Override
	public native void glDrawElements(int mode, int count, int type, int offset);
}
