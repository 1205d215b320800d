/*
 * Links a vertex and a fragment shader into a GL program. It then looks up the GL location of each
 * of 41 fixed attribute, sampler and uniform names, so callers can address them by the ARG_
 * constants instead of by string. The constructor links first and then fills the location table.
 * Each setter maps an ARG_ index to a location and uses getAttributeSize to pick the GL call by
 * component count. All setters except setSample do nothing when that location is -1, and the
 * fixed-size setters throw when the value they pass does not match the slot's size. unload
 * detaches both shaders, deletes the program and sets the ID to -2.
 */
package valrarix._engine20;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ShaderProgram
{
	/**
	 * Equals the -1 that glGetAttribLocation and glGetUniformLocation return for a name the linked
	 * program does not actively use, so a slot holding it means the shader lacks that input.
	 */
	public static final int ARG_ATTRIB_NONE = -1;
	public static final int ARG_ATTRIB_POSITION = 0;
	public static final int ARG_ATTRIB_NORMAL = 1;
	public static final int ARG_ATTRIB_TANGENT = 2;
	public static final int ARG_ATTRIB_TEXCOORD0 = 3;
	public static final int ARG_ATTRIB_TEXCOORD1 = 4;
	public static final int ARG_ATTRIB_POSITION_BLEND = 5;
	public static final int ARG_ATTRIB_NORMAL_BLEND = 6;
	public static final int ARG_ATTRIB_TANGENT_BLEND = 7;
	public static final int ARG_ATTRIB_INSTANCE_INDEX = 8;
	public static final int ARG_ATTRIB_VEC2_POSITION = 9;
	public static final int ARG_ATTRIB_FLOAT_POSITION = 10;
	
	public static final int ARG_SAMPLE_DIFFUSE = 11;
	public static final int ARG_SAMPLE_NORMALS = 12;
	public static final int ARG_SAMPLE_FLUID = 13;
	public static final int ARG_SAMPLE_INTENSITY = 14;
	public static final int ARG_SAMPLE_REFLECT = 15;
	public static final int ARG_SAMPLE_DETAIL = 16;
	public static final int ARG_SAMPLE_EX1 = 17;
	public static final int ARG_SAMPLE_EX2 = 18;
	
	public static final int ARG_UNIFORM_MATRIX_VIEW = 19;
	public static final int ARG_UNIFORM_MATRIX_MODELVIEW = 20;
	public static final int ARG_UNIFORM_MATRIX_PROJECTION = 21;
	public static final int ARG_UNIFORM_MATRIX_MODELVIEWPROJ = 22;
	public static final int ARG_UNIFORM_MATRIX_MODEL_INVERSE = 23;
	public static final int ARG_UNIFORM_MATRIX_MODELVIEW_INVERSE = 24;
	
	public static final int ARG_UNIFORM_FLOAT_BLENDAMOUNT = 25;
	public static final int ARG_UNIFORM_VEC3_TRANSLATION = 26;
	public static final int ARG_UNIFORM_VEC3_OFFSET = 27;
	public static final int ARG_UNIFORM_VEC3_SCALE = 28;
	public static final int ARG_UNIFORM_FLOAT_ANGLE = 29;
	public static final int ARG_UNIFORM_FLOAT_DECAY = 30;
	public static final int ARG_UNIFORM_FLOAT_SIZE = 31;
	public static final int ARG_UNIFORM_FLOAT_SPEED = 32;
	public static final int ARG_UNIFORM_FLOAT_TIMEOFFSET = 33;
	public static final int ARG_UNIFORM_FLOAT_GLOSS = 34;
	
	public static final int ARG_UNIFORM_GRAVITY = 35;
	
	public static final int ARG_UNIFORM_COLOR0 = 36;
	public static final int ARG_UNIFORM_COLOR1 = 37;
	public static final int ARG_UNIFORM_COLOR2 = 38;
	public static final int ARG_UNIFORM_VEC3_TEXELSIZE = 39;
	public static final int ARG_UNIFORM_VEC3_WIND = 40;

	/**
	 * Table length; it must stay one above the largest ARG_ constant (40), or a new constant
	 * indexes past the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static final int _NUM_ARGUMENTS = 41;
	
	/**
	 * Index n maps to GL_TEXTUREn, so setSample accepts units 0 to 9; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] _textureUnits = {
		GLES20.GL_TEXTURE0,
		GLES20.GL_TEXTURE1,
		GLES20.GL_TEXTURE2,
		GLES20.GL_TEXTURE3,
		GLES20.GL_TEXTURE4,
		GLES20.GL_TEXTURE5,
		GLES20.GL_TEXTURE6,
		GLES20.GL_TEXTURE7,
		GLES20.GL_TEXTURE8,
		GLES20.GL_TEXTURE9};
	
	/**
	 * Indexed by the ARG_ constants and holding GL locations, or -1 where the program lacks that
	 * input; fillAttributeArray writes every slot from 0 to 40.
	 */
	private int[] _attributeArray = new int[_NUM_ARGUMENTS];
	private int _programID = -1;
	private final int _vsID;
	private final int _psID;
	
	/**
	 * Order matters: fillAttributeArray reads _programID, so linking must finish first, and a
	 * failed link throws before any lookup runs. The shader IDs are kept so unload can detach
	 * them.
	 */
	public ShaderProgram(GL20 gl, int vsID, int psID)
	{
		_programID = linkProgram(gl, vsID, psID);
		fillAttributeArray(gl);
		_vsID = vsID;
		_psID = psID;
	}
	
	public int getID()
	{
		return _programID;
	}
	
	/**
	 * argID must be 0 to 40; passing ARG_ATTRIB_NONE itself throws ArrayIndexOutOfBoundsException.
	 */
	public boolean hasArgument(int argID)
	{
		return _attributeArray[argID] != ARG_ATTRIB_NONE;
	}

	public int getArgumentID(int arg)
	{
		return _attributeArray[arg];
	}
	
	/**
	 * Points the attribute at a client-side float array; stride 0 means tightly packed values of
	 * getAttributeSize components each, so ARG_ATTRIB_TEXCOORD0 reads 2 floats per vertex. An
	 * attribute the shader lacks is skipped without error.
	 */
	public void setAttribute(GL20 gl, int attributeID, FloatBuffer buffer)
	{
		int glID = _attributeArray[attributeID];
		if (glID != ARG_ATTRIB_NONE)
		{
			int size = getAttributeSize(attributeID);
			gl.glVertexAttribPointer(glID, size, GLES20.GL_FLOAT, false, 0, buffer);
			gl.glEnableVertexAttribArray(glID);
		}
	}

	/**
	 * Same as the FloatBuffer form but reads from buffer object vboID at byte offset 0;
	 * GL_ARRAY_BUFFER is left bound to vboID afterwards.
	 */
	public void setAttribute(GL20 gl, int attributeID, int vboID)
	{
		int glID = _attributeArray[attributeID];
		if (glID != ARG_ATTRIB_NONE)
		{
			int size = getAttributeSize(attributeID);
			gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboID);
			gl.glVertexAttribPointer(glID, size, GLES20.GL_FLOAT, false, 0, 0);
			gl.glEnableVertexAttribArray(glID);
		}
	}
	
	/**
	 * count is the number of elements, not floats: for a size-16 matrix slot with count 3,
	 * glUniformMatrix4fv reads 48 floats. The switch covers every size getAttributeSize can
	 * return. Like every uniform setter here it acts on the program currently in use, and this
	 * class never calls glUseProgram itself.
	 */
	public void setUniformArray(GL20 gl, int argumentID, FloatBuffer buffer, int count)
	{
		int glID = _attributeArray[argumentID];
		
		if (glID != ARG_ATTRIB_NONE)
		{
			int size = getAttributeSize(argumentID);	
			switch (size)
			{
			case 1: gl.glUniform1fv(glID, count, buffer); break;
			case 2: gl.glUniform2fv(glID, count, buffer); break;
			case 3: gl.glUniform3fv(glID, count, buffer); break;
			case 4: gl.glUniform4fv(glID, count, buffer); break;
			case 16: gl.glUniformMatrix4fv(glID, count, false, buffer); break;
			}
		}
	}
	
	/**
	 * Single-element form of setUniformArray; matrices are passed untransposed, so the buffer must
	 * hold them in the column-major order GL expects.
	 */
	public void setUniform(GL20 gl, int argumentID, FloatBuffer buffer)
	{
		int glID = _attributeArray[argumentID];
		
		if (glID != ARG_ATTRIB_NONE)
		{
			int size = getAttributeSize(argumentID);	
			switch (size)
			{
			case 1: gl.glUniform1fv(glID, 1, buffer); break;
			case 2: gl.glUniform2fv(glID, 1, buffer); break;
			case 3: gl.glUniform3fv(glID, 1, buffer); break;
			case 4: gl.glUniform4fv(glID, 1, buffer); break;
			case 16: gl.glUniformMatrix4fv(glID, 1, false, buffer); break;
			}
		}
	}
	
	/**
	 * Needs a 3-component slot such as ARG_UNIFORM_VEC3_WIND or ARG_UNIFORM_GRAVITY;
	 * ARG_UNIFORM_COLOR0 has size 4 and throws. The absence check runs before the size check, so a
	 * mismatch only surfaces once the shader uses that uniform.
	 */
	public void setUniform(GL20 gl, int argumentID, Vector3 value)
	{
		int glID = _attributeArray[argumentID];

		if (glID != ARG_ATTRIB_NONE)
		{
			if (3 == getAttributeSize(argumentID))
			{
				gl.glUniform3f(glID, value.x, value.y, value.z);
			}
			else
			{
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
		}
	}

	/**
	 * Component form of the Vector3 overload, with the same size check and the same skip for
	 * absent uniforms.
	 */
	public void setUniform(GL20 gl, int argumentID, float x, float y, float z)
	{
		int glID = _attributeArray[argumentID];

		if (glID != ARG_ATTRIB_NONE)
		{
			if (3 == getAttributeSize(argumentID))
			{
				gl.glUniform3f(glID, x, y, z);
			}
			else
			{
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
		}
	}

	/**
	 * Needs a 4-component slot such as one of the three colours; any other slot the shader has
	 * throws.
	 */
	public void setUniform(GL20 gl, int argumentID, float x, float y, float z, float a)
	{
		int glID = _attributeArray[argumentID];

		if (glID != ARG_ATTRIB_NONE)
		{
			if (4 == getAttributeSize(argumentID))
			{
				gl.glUniform4f(glID, x, y, z, a);
			}
			else
			{
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
		}
	}

	/**
	 * Vector4 form of the four-float overload, with a as the fourth component.
	 */
	public void setUniform(GL20 gl, int argumentID, Vector4 value)
	{
		int glID = _attributeArray[argumentID];

		if (glID != ARG_ATTRIB_NONE)
		{
			if (4 == getAttributeSize(argumentID))
			{
				gl.glUniform4f(glID, value.x, value.y, value.z, value.a);
			}
			else
			{
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
		}
	}

	/**
	 * Needs a size-1 slot such as ARG_UNIFORM_FLOAT_GLOSS; ARG_UNIFORM_VEC3_SCALE has size 3 and
	 * would throw here.
	 */
	public void setUniform(GL20 gl, int argumentID, float value)
	{
		int glID = _attributeArray[argumentID];

		if (glID != ARG_ATTRIB_NONE)
		{
			if (1 == getAttributeSize(argumentID))
			{
				gl.glUniform1f(glID, value);
			}
			else
			{
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
		}
	}
	
	/**
	 * Selects texture unit textureUnit, so a glBindTexture made after this call lands on that
	 * unit, and points the sampler at the unit by its number. Absent samplers are not skipped; GL
	 * ignores glUniform1i at location -1, so then only the active unit changes.
	 */
	public void setSample(GL20 gl, int samplerID, int textureUnit)
	{
		gl.glActiveTexture(_textureUnits[textureUnit]);
		gl.glUniform1i(_attributeArray[samplerID], textureUnit);
	}
	
	/**
	 * The shaders are detached but not deleted here, and the location table keeps its values.
	 */
	public void unload(GL20 gl)
	{
		// first detach shaders
		gl.glDetachShader(_programID, _vsID);
		gl.glDetachShader(_programID, _psID);
		
		// next delete program
		gl.glDeleteProgram(_programID);
		
		_programID = -2;
	}

	/**
	 * Each GLSL name is fixed; renaming a shader variable without changing it here leaves that
	 * slot at -1 and its setters then do nothing.
	 */
	private void fillAttributeArray(GL20 gl)
	{
		// first, the attributes
		int prog = _programID;
		_attributeArray[ARG_ATTRIB_POSITION] = gl.glGetAttribLocation(prog, "a_position");
		_attributeArray[ARG_ATTRIB_VEC2_POSITION] = gl.glGetAttribLocation(prog, "a_vec2_position");
		_attributeArray[ARG_ATTRIB_FLOAT_POSITION] = gl.glGetAttribLocation(prog, "a_float_position");
		_attributeArray[ARG_ATTRIB_TEXCOORD0] = gl.glGetAttribLocation(prog, "a_texcoord_0");
		_attributeArray[ARG_ATTRIB_TEXCOORD1] = gl.glGetAttribLocation(prog, "a_texcoord_1");
		_attributeArray[ARG_ATTRIB_NORMAL] = gl.glGetAttribLocation(prog, "a_normal");
		_attributeArray[ARG_ATTRIB_TANGENT] = gl.glGetAttribLocation(prog, "a_tangent");
		_attributeArray[ARG_ATTRIB_POSITION_BLEND] = gl.glGetAttribLocation(prog, "a_position_blend");
		_attributeArray[ARG_ATTRIB_NORMAL_BLEND] = gl.glGetAttribLocation(prog, "a_normal_blend");
		_attributeArray[ARG_ATTRIB_TANGENT_BLEND] = gl.glGetAttribLocation(prog, "a_tangent_blend");
		_attributeArray[ARG_ATTRIB_INSTANCE_INDEX] = gl.glGetAttribLocation(prog, "a_index");

		// next samplers
		_attributeArray[ARG_SAMPLE_DIFFUSE] = gl.glGetUniformLocation(prog, "s_diffuse");
		_attributeArray[ARG_SAMPLE_NORMALS] = gl.glGetUniformLocation(prog, "s_normals");
		_attributeArray[ARG_SAMPLE_FLUID] = gl.glGetUniformLocation(prog, "s_fluid");
		_attributeArray[ARG_SAMPLE_INTENSITY] = gl.glGetUniformLocation(prog, "s_intensity");
		_attributeArray[ARG_SAMPLE_REFLECT] = gl.glGetUniformLocation(prog, "s_reflect");
		_attributeArray[ARG_SAMPLE_DETAIL] = gl.glGetUniformLocation(prog, "s_detail");
		_attributeArray[ARG_SAMPLE_EX1] = gl.glGetUniformLocation(prog, "s_ex1");
		_attributeArray[ARG_SAMPLE_EX2] = gl.glGetUniformLocation(prog, "s_ex2");
		
		// Next basic matrices
		_attributeArray[ARG_UNIFORM_MATRIX_VIEW] = gl.glGetUniformLocation(prog, "u_mtx_view");
		_attributeArray[ARG_UNIFORM_MATRIX_MODELVIEW] = gl.glGetUniformLocation(prog, "u_mtx_modelview");
		_attributeArray[ARG_UNIFORM_MATRIX_PROJECTION] = gl.glGetUniformLocation(prog, "u_mtx_proj");
		_attributeArray[ARG_UNIFORM_MATRIX_MODELVIEWPROJ] = gl.glGetUniformLocation(prog, "u_mtx_modelviewproj");
		_attributeArray[ARG_UNIFORM_MATRIX_MODEL_INVERSE] = gl.glGetUniformLocation(prog, "u_mtx_model_inverse");
		_attributeArray[ARG_UNIFORM_MATRIX_MODELVIEW_INVERSE] = gl.glGetUniformLocation(prog, "u_mtx_modelview_inverse");
		
		// float and vec3 uniform attributes
		_attributeArray[ARG_UNIFORM_FLOAT_BLENDAMOUNT] = gl.glGetUniformLocation(prog, "u_float_blendamount");
		_attributeArray[ARG_UNIFORM_VEC3_TRANSLATION] = gl.glGetUniformLocation(prog, "u_vec3_translation");
		_attributeArray[ARG_UNIFORM_VEC3_OFFSET] = gl.glGetUniformLocation(prog, "u_vec3_offset");
		_attributeArray[ARG_UNIFORM_VEC3_SCALE] = gl.glGetUniformLocation(prog, "u_vec3_scale");
		_attributeArray[ARG_UNIFORM_FLOAT_ANGLE] = gl.glGetUniformLocation(prog, "u_float_angle");
		_attributeArray[ARG_UNIFORM_FLOAT_SIZE] = gl.glGetUniformLocation(prog, "u_float_size");
		_attributeArray[ARG_UNIFORM_FLOAT_SPEED] = gl.glGetUniformLocation(prog, "u_float_speed");
		_attributeArray[ARG_UNIFORM_FLOAT_TIMEOFFSET] = gl.glGetUniformLocation(prog, "u_float_timeoffset");
		_attributeArray[ARG_UNIFORM_FLOAT_GLOSS] = gl.glGetUniformLocation(prog, "u_float_gloss");
		_attributeArray[ARG_UNIFORM_FLOAT_DECAY] = gl.glGetUniformLocation(prog, "u_float_decay");
		
		// vector uniform attributes
		_attributeArray[ARG_UNIFORM_GRAVITY] = gl.glGetUniformLocation(prog, "u_gravity");
		_attributeArray[ARG_UNIFORM_COLOR0] = gl.glGetUniformLocation(prog, "u_color_0");
		_attributeArray[ARG_UNIFORM_COLOR1] = gl.glGetUniformLocation(prog, "u_color_1");
		_attributeArray[ARG_UNIFORM_COLOR2] = gl.glGetUniformLocation(prog, "u_color_2");
		_attributeArray[ARG_UNIFORM_VEC3_TEXELSIZE] = gl.glGetUniformLocation(prog, "u_vec3_texelsize");
		_attributeArray[ARG_UNIFORM_VEC3_WIND] = gl.glGetUniformLocation(prog, "u_vec3_wind");
	}
	
	/**
	 * Any slot not listed, such as position, normal, the position and normal blends, gravity,
	 * translation, offset, scale, texel size and wind, keeps the default 3. For example,
	 * ARG_UNIFORM_MATRIX_MODELVIEWPROJ gives 16, so setUniform uses glUniformMatrix4fv, while
	 * ARG_ATTRIB_NORMAL falls through to 3.
	 */
	private int getAttributeSize(int attributeID)
	{
		int size = 3;
		
		switch (attributeID)
		{
		case ARG_ATTRIB_TEXCOORD0:
		case ARG_ATTRIB_TEXCOORD1:
		case ARG_ATTRIB_VEC2_POSITION:
			{
				size = 2;
			} break;
		case ARG_ATTRIB_TANGENT:
		case ARG_ATTRIB_TANGENT_BLEND:
		case ARG_UNIFORM_COLOR0:
		case ARG_UNIFORM_COLOR1:
		case ARG_UNIFORM_COLOR2:
			{
				size = 4;
			} break;
		case ARG_ATTRIB_INSTANCE_INDEX:
		case ARG_ATTRIB_FLOAT_POSITION:
		case ARG_UNIFORM_FLOAT_BLENDAMOUNT:
		case ARG_UNIFORM_FLOAT_ANGLE:
		case ARG_UNIFORM_FLOAT_SIZE:
		case ARG_UNIFORM_FLOAT_SPEED:
		case ARG_UNIFORM_FLOAT_TIMEOFFSET:
		case ARG_UNIFORM_FLOAT_GLOSS:
		case ARG_UNIFORM_FLOAT_DECAY:
			{
				size = 1;
			} break;
		case ARG_UNIFORM_MATRIX_VIEW:
		case ARG_UNIFORM_MATRIX_MODELVIEW:
		case ARG_UNIFORM_MATRIX_PROJECTION:
		case ARG_UNIFORM_MATRIX_MODELVIEWPROJ:
		case ARG_UNIFORM_MATRIX_MODEL_INVERSE:
		case ARG_UNIFORM_MATRIX_MODELVIEW_INVERSE:
			{
				size = 16;
			} break;
		}
		
		return size;
	}
	
	/**
	 * Throws RuntimeException both when the program object cannot be created and when linking
	 * fails, so a returned ID is always a linked program.
	 */
	private int linkProgram(GL20 gl, int vsID, int psID)
	{
		// Create the program
		int programID = gl.glCreateProgram();
		// glCreateProgram returns 0 when it cannot create a program object.
		if (programID != 0)
		{
			// first, attach both shaders
			gl.glAttachShader(programID, vsID);
			gl.glAttachShader(programID, psID);
			
			// next, link the program.
			gl.glLinkProgram(programID);
		}
		else
		{
			throw new RuntimeException("Creating program didn't work");
		}
		
		// One direct, native-order int slot receives each glGetProgramiv result and is reused for
		// both queries.
		ByteBuffer resultBufferBytes = ByteBuffer.allocateDirect(4);
		resultBufferBytes.order(ByteOrder.nativeOrder());
		IntBuffer resultBuffer = resultBufferBytes.asIntBuffer();

		// did it link correctly?
		gl.glGetProgramiv(programID, GLES20.GL_LINK_STATUS, resultBuffer);
		// A link status of 0 means the link failed. The program object is deleted before
		// throwing.
		if (resultBuffer.get(0) == 0)
		{
			// Get more error information
			gl.glGetProgramiv(programID, GLES20.GL_INFO_LOG_LENGTH, resultBuffer);
			int error = resultBuffer.get(0);
			// The info log length counts the terminating null, so a length of 0 or 1 means an
			// empty log and nothing is printed.
			if (error > 1)
			{
				String progInfo = gl.glGetProgramInfoLog(programID);
				Log.d("KF Engine", "ERROR: Couldn't link program: " + progInfo);
			}
			gl.glDeleteProgram(programID);
			
			throw new RuntimeException("Creating program didn't work");
		}
		
		return programID;
	}
}
