package valrarix._engine20;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an EGL config whose color bits match exactly and whose depth and stencil bits are at least
 * those requested. Defaults are RGB 5-6-5, no alpha, 16-bit depth, no stencil.
 */
public class GL20ConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	// === Private members
	// =======================================================
	
	private int redSize = 5;
	private int greenSize = 6;
	private int blueSize = 5;
	private int alphaSize = 0;
	private int depthSize = 16;
	private int stencilSize = 0;
	private final int[] value = new int[1];
	
	// === Public methods. These methods are used for creation and EGL
	// set-up when GL20SurfaceView is spawning the GLSurfaceView object.
	// =======================================================
	
	/**
	 * Most basic constructor.
	 */
	public GL20ConfigChooser() {}
	
	/**
	 * Most basic constructor, but with some extra options.
	 */
	public GL20ConfigChooser(boolean useDepthBuffer)
	{
		// Other channel sizes keep their 5-6-5, no-alpha, no-stencil defaults.
		this.depthSize = useDepthBuffer ? 16 : 0;
	}
	
	/**
	 * Create a new configuration with the full set of custom properties.
	 *
	 * @param redSize The number of red bits.
	 * @param greenSize The number of green bits.
	 * @param blueSize The number of blue bits.
	 * @param alphaSize The number of alpha bits.
	 * @param depthSize The number of depth bits.
	 * @param stencilSize The number of stencil bits.
	 */
	public GL20ConfigChooser(int redSize, int greenSize, int blueSize,	int alphaSize,
			int depthSize, int stencilSize)
	{
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}
	
	/**
	 * Choose a configuration to use for the renderer's context.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		// The renderable-type value restricts matches to configs that can host a GLES 2.0 context.
		// EGL_NONE must stay last to end the list.
		int[] attribs = new int[]
		{
			EGL10.EGL_RED_SIZE, redSize,
			EGL10.EGL_GREEN_SIZE, greenSize,
			EGL10.EGL_BLUE_SIZE, blueSize,
			EGL10.EGL_ALPHA_SIZE, alphaSize,
			EGL10.EGL_DEPTH_SIZE, this.depthSize,
			EGL10.EGL_STENCIL_SIZE, this.stencilSize,
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};
		
		// See how many configurations are available for the given attribs.
		int[] configCounts = new int[1];
		// The first call passes a null array only to get the match count, which sizes the second
		// call.
		if (!egl.eglChooseConfig(display, attribs, null, 0, configCounts))
		{
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		
		// Retrieve the available configurations.
		int configCount = configCounts[0];
		if (configCount <= 0)
		{
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[configCount];
		if (!egl.eglChooseConfig(display, attribs, configs, configCount, configCounts))
		{
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}
		
		// Find the best configuration for our purposes.
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null)
		{
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}
	
	/**
	 * Check the last EGL error and throw a RuntimeException, prefixed with
	 * the prompt, if it isn't EGL_SUCCESS.
	 */
	public static void checkEGLError(EGL10 egl, String prompt)
	{
		int error = egl.eglGetError();
		String errorStr;
		switch (error)
		{ 
			case EGL10.EGL_SUCCESS:
			{ 
				errorStr = "EGL_SUCCESS"; 
				break; 
			}
			case EGL10.EGL_NOT_INITIALIZED:
			{ 
				errorStr = "EGL_NOT_INITIALIZED"; 
				break; 
			}
			case EGL10.EGL_BAD_ACCESS:
			{ 
				errorStr = "EGL_BAD_ACCESS"; 
				break; 
			}
			case EGL10.EGL_BAD_ALLOC:
			{ 
				errorStr = "EGL_BAD_ALLOC"; 
				break; 
			}
			case EGL10.EGL_BAD_ATTRIBUTE:
			{ 
				errorStr = "EGL_BAD_ATTRIBUTE"; 
				break; 
			}
			case EGL10.EGL_BAD_CONFIG:
			{ 
				errorStr = "EGL_BAD_CONFIG"; 
				break; 
			}
			case EGL10.EGL_BAD_CONTEXT:
			{ 
				errorStr = "EGL_BAD_CONTEXT"; 
				break; 
			}
			case EGL10.EGL_BAD_CURRENT_SURFACE:
			{ 
				errorStr = "EGL_BAD_CURRENT_SURFACE"; 
				break; 
			}
			case EGL10.EGL_BAD_DISPLAY:
			{ 
				errorStr = "EGL_BAD_DISPLAY"; 
				break; 
			}
			case EGL10.EGL_BAD_MATCH:
			{ 
				errorStr = "EGL_BAD_MATCH"; 
				break; 
			}
			case EGL10.EGL_BAD_NATIVE_PIXMAP:
			{ 
				errorStr = "EGL_BAD_NATIVE_PIXMAP"; 
				break; 
			}
			case EGL10.EGL_BAD_NATIVE_WINDOW:
			{ 
				errorStr = "EGL_BAD_NATIVE_WINDOW"; 
				break; 
			}
			case EGL10.EGL_BAD_PARAMETER:
			{ 
				errorStr = "EGL_BAD_PARAMETER"; 
				break; 
			}
			case EGL10.EGL_BAD_SURFACE:
			{ 
				errorStr = "EGL_BAD_SURFACE"; 
				break; 
			}
			default:
			{ 
				errorStr = String.format("Unknown (%x)", error); 
				break; 
			}
		}
		errorStr = prompt + ": " + errorStr;
		// The message is built even on success, but the exception is thrown only for a non-success
		// code.
		if (EGL10.EGL_SUCCESS != error)
		{
			throw new RuntimeException(errorStr);
		}
	}
	
	// === Private methods. These are utility methods for choosing
	// the best match from a list of available configurations.
	// =======================================================
	
	/**
	 * Choose the best configuration match for the specified settings.
	 */
	private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
	{
		// Configs are tried in EGL's returned order and the first acceptable one wins. EGL treats
		// the sizes as minimums, so a deeper-color config can be returned and then rejected here
		// by the exact color test.
		for (EGLConfig config : configs)
		{ 
			int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if ((d >= this.depthSize) && (s >= this.stencilSize)) 
			{
				int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
				int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
				int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
				int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
				if ((r == redSize) && (g == greenSize) && (b == blueSize)
						&& (a == alphaSize))
				{ 
					return config; 
				} 
			} 
		}
		return null; 
	}
	
	/**
	 * Retrieve a configuration attribute from EGL.
	 */
	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
			int attribute)
	{
		// A failed query reports 0, which fails any nonzero requirement. The shared array makes
		// this method unsafe for concurrent use.
		if (egl.eglGetConfigAttrib(display, config, attribute, this.value))
		{
			return value[0]; 
		}
		return 0; 
	}
}
