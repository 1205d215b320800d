/*
 * The engine's path to GLES 2.0: code that draws calls these methods on a GL20 object, such as
 * RenderManager's gl field that BaseRenderer and GL20Renderer use, instead of calling GLES20
 * directly. That lets the implementation change while callers stay the same. GL20SDK forwards each
 * call to GLES20, and its subclass GL20JNI replaces only the int-offset glVertexAttribPointer and
 * glDrawElements with native versions. As with any GLES call, these must run on the thread where
 * the GL context is current.
 */
package valrarix._engine20;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The GLES 2.0 calls the engine makes, with GLES20's names and signatures. GL20SDK forwards them to
 * android.opengl.GLES20; GL20JNI serves the int-offset forms older SDKs lack.
 */
public interface GL20
{
	// Constants the engine reads through this interface
	int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;
	/**
	 * Interface fields are implicitly public static final. Each one copies GLES20's value, so a
	 * GL20 constant and the GLES20 constant of the same name are equal, and either can be passed
	 * to these methods.
	 */
	int GL_UNSIGNED_BYTE = GLES20.GL_UNSIGNED_BYTE;
	int GL_UNSIGNED_SHORT = GLES20.GL_UNSIGNED_SHORT;
	int GL_DEPTH_COMPONENT = GLES20.GL_DEPTH_COMPONENT;
	int GL_CLAMP_TO_EDGE = GLES20.GL_CLAMP_TO_EDGE;
	int GL_LINEAR = GLES20.GL_LINEAR;
	int GL_TEXTURE_MAG_FILTER = GLES20.GL_TEXTURE_MAG_FILTER;
	int GL_TEXTURE_MIN_FILTER = GLES20.GL_TEXTURE_MIN_FILTER;
	int GL_TEXTURE_WRAP_S = GLES20.GL_TEXTURE_WRAP_S;
	int GL_TEXTURE_WRAP_T = GLES20.GL_TEXTURE_WRAP_T;
	/**
	 * Render-to-texture setup binds a framebuffer to GL_FRAMEBUFFER, then attaches a texture
	 * through glFramebufferTexture2D or a renderbuffer through glFramebufferRenderbuffer at one of
	 * these attachment points.
	 */
	int GL_FRAMEBUFFER = GLES20.GL_FRAMEBUFFER;
	int GL_RENDERBUFFER = GLES20.GL_RENDERBUFFER;
	int GL_COLOR_ATTACHMENT0 = GLES20.GL_COLOR_ATTACHMENT0;
	int GL_DEPTH_ATTACHMENT = GLES20.GL_DEPTH_ATTACHMENT;
	int GL_STENCIL_ATTACHMENT = GLES20.GL_STENCIL_ATTACHMENT;

	void glActiveTexture(int texture);
	void glAttachShader(int program, int shader);
	void glBindBuffer(int target, int buffer);
	void glBindFramebuffer(int target, int framebuffer);
	void glBindRenderbuffer(int target, int renderbuffer);
	void glBindTexture(int target, int texture);
	void glBlendFunc(int sfactor, int dfactor);
	/**
	 * size is in bytes, not elements: 100 floats need a size of 400.
	 */
	void glBufferData(int target, int size, Buffer data, int usage);
	void glClear(int mask);
	void glClearColor(float red, float green, float blue, float alpha);
	void glCompileShader(int shader);
	void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data);
	int glCreateProgram();
	int glCreateShader(int type);
	void glCullFace(int mode);
	/**
	 * The glDelete and glGen calls read or write n names in the IntBuffer, starting at its
	 * position.
	 */
	void glDeleteBuffers(int n, IntBuffer buffers);
	void glDeleteFramebuffers(int n, IntBuffer framebuffers);
	void glDeleteProgram(int program);
	void glDeleteRenderbuffers(int n, IntBuffer renderbuffers);
	void glDeleteShader(int shader);
	void glDeleteTextures(int n, IntBuffer textures);
	void glDepthMask(boolean flag);
	void glDetachShader(int program, int shader);
	void glDisable(int cap);
	void glDrawArrays(int mode, int first, int count);
	/**
	 * offset is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER. For GL_UNSIGNED_SHORT
	 * indices, starting at index 6 means an offset of 12.
	 */
	void glDrawElements(int mode, int count, int type, int offset);
	void glEnable(int cap);
	void glEnableVertexAttribArray(int index);
	void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer);
	void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level);
	void glGenBuffers(int n, IntBuffer buffers);
	void glGenFramebuffers(int n, IntBuffer framebuffers);
	void glGenRenderbuffers(int n, IntBuffer renderbuffers);
	void glGenTextures(int n, IntBuffer textures);
	/**
	 * Returns -1 when the linked program has no active attribute with that name.
	 */
	int glGetAttribLocation(int program, String name);
	void glGetIntegerv(int pname, IntBuffer params);
	void glGetProgramiv(int program, int pname, IntBuffer params);
	/**
	 * Gives the text explaining a failed link; glGetShaderInfoLog does the same for a failed
	 * compile.
	 */
	String glGetProgramInfoLog(int program);
	void glGetShaderiv(int shader, int pname, IntBuffer params);
	String glGetShaderInfoLog(int shader);
	/**
	 * Returns -1 for a name that isn't an active uniform; GL ignores uniform calls made with -1.
	 */
	int glGetUniformLocation(int program, String name);
	void glLinkProgram(int program);
	void glRenderbufferStorage(int target, int internalformat, int width, int height);
	void glShaderSource(int shader, String string);
	void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels);
	void glTexParameteri(int target, int pname, int param);
	void glUniform1f(int location, float x);
	void glUniform1fv(int location, int count, FloatBuffer v);
	void glUniform1i(int location, int x);
	void glUniform2fv(int location, int count, FloatBuffer v);
	void glUniform3f(int location, float x, float y, float z);
	void glUniform3fv(int location, int count, FloatBuffer v);
	void glUniform4f(int location, float x, float y, float z, float w);
	void glUniform4fv(int location, int count, FloatBuffer v);
	/**
	 * GLES 2.0 only accepts transpose false, so matrices must already be column-major, as
	 * Matrix4._m is.
	 */
	void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value);
	void glUseProgram(int program);
	/**
	 * offset is a byte offset into the bound GL_ARRAY_BUFFER. GL20JNI overrides this form.
	 */
	void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset);
	/**
	 * The Buffer form reads vertex data from client memory when the draw call runs, so the buffer
	 * has to stay unchanged until then.
	 */
	void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr);
	void glViewport(int x, int y, int width, int height);
}
