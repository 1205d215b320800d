package stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GPU: a Robolectric shadow of android.opengl.GLES20 that answers what the
 * engine reads back and nothing else. It hands out fresh names, keeps each shader's source and
 * each program's shaders, fails to compile an empty source, gives a location only where an
 * attached shader declares that attribute or uniform, reports ETC1 as the one compressed texture
 * format and counts draw calls. Every other GLES20 call stays Robolectric's no-op.
 */
@Implements(GLES20.class)
public class ShadowGLES20Device
{
	private static final int ETC1_RGB8_OES = 0x8D64;
	private static int lastName = 0;
	private static int draws = 0;
	private static final Map<Integer, String> sources = new HashMap<Integer, String>();
	private static final Map<Integer, List<Integer>> programShaders = new HashMap<Integer, List<Integer>>();

	// Draw calls (glDrawElements and glDrawArrays) so far.
	public static synchronized int draws()
	{
		return draws;
	}

	private static synchronized void genNames(int n, IntBuffer names)
	{
		for (int i = 0; i < n; i++)
			names.put(names.position() + i, ++lastName);
	}

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer buffers)
	{
		genNames(n, buffers);
	}

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures)
	{
		genNames(n, textures);
	}

	@Implementation
	protected static void glGenFramebuffers(int n, IntBuffer framebuffers)
	{
		genNames(n, framebuffers);
	}

	@Implementation
	protected static void glGenRenderbuffers(int n, IntBuffer renderbuffers)
	{
		genNames(n, renderbuffers);
	}

	@Implementation
	protected static synchronized int glCreateShader(int type)
	{
		sources.put(++lastName, "");
		return lastName;
	}

	@Implementation
	protected static synchronized int glCreateProgram()
	{
		programShaders.put(++lastName, new ArrayList<Integer>());
		return lastName;
	}

	@Implementation
	protected static synchronized void glShaderSource(int shader, String string)
	{
		sources.put(shader, string);
	}

	@Implementation
	protected static synchronized void glAttachShader(int program, int shader)
	{
		programShaders.get(program).add(shader);
	}

	@Implementation
	protected static synchronized void glGetShaderiv(int shader, int pname, IntBuffer params)
	{
		String source = sources.get(shader);
		boolean compiled = source != null && source.trim().length() > 0;
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS && compiled ? 1 : 0);
	}

	@Implementation
	protected static synchronized void glGetProgramiv(int program, int pname, IntBuffer params)
	{
		// Links every created program, even one whose shader failed to compile, where real GL
		// reports a link failure.
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS && programShaders.containsKey(program) ? 1 : 0);
	}

	@Implementation
	protected static String glGetShaderInfoLog(int shader)
	{
		return "";
	}

	@Implementation
	protected static String glGetProgramInfoLog(int program)
	{
		return "";
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name)
	{
		return location(program, "attribute", name);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name)
	{
		return location(program, "uniform", name);
	}

	// The index of the declaration among the program's shaders, or -1 where none declares it.
	private static synchronized int location(int program, String qualifier, String name)
	{
		List<Integer> shaders = programShaders.get(program);
		if (shaders == null)
			return -1;
		// Counts every declaration, even one the shader never uses, which real GL drops as
		// inactive with -1.
		Pattern declaration = Pattern.compile("\\b" + qualifier + "\\s+\\w+\\s+(\\w+)\\s*;");
		int index = 0;
		for (int shader : shaders)
		{
			Matcher m = declaration.matcher(sources.get(shader));
			while (m.find())
			{
				if (m.group(1).equals(name))
					return index;
				index++;
			}
		}
		return -1;
	}

	@Implementation
	protected static void glGetIntegerv(int pname, IntBuffer params)
	{
		if (pname == GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS)
			params.put(params.position(), 1);
		else if (pname == GLES20.GL_COMPRESSED_TEXTURE_FORMATS)
			params.put(params.position(), ETC1_RGB8_OES);
	}

	@Implementation
	protected static synchronized void glDrawElements(int mode, int count, int type, int offset)
	{
		draws++;
	}

	@Implementation
	protected static synchronized void glDrawArrays(int mode, int first, int count)
	{
		draws++;
	}
}
