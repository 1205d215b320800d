package valrarix._engine20;

import java.nio.IntBuffer;

/**
 * Wraps one GL framebuffer object with optional color, depth and stencil attachments. All calls
 * must run on the thread owning the GL context, and destroy must be called explicitly because GL
 * objects are not garbage collected.
 */
public final class FrameBuffer
{	
	// === Private class members
	// =======================================================
	
	private int width,height;
	private int fbo;
	private Buffer color;
	private Buffer depth;
	private Buffer stencil;
	
	// === Constructors & finalization methods. These handle creation
	// and destruction of the FBO.
	// =======================================================
	
	/**
	 * Create a new frame buffer. If a mode flag is zero, that signals to skip
	 * creating the buffer that is specified. At least one mode must be created
	 * in addition to a color buffer to fully use this class.
	 *
	 * @param width The GL width of the FBO.
	 * @param height The GL height of the FBO.
	 * @param colorBufferMode If specified, create a color buffer.
	 * @param colorBufferFormat If specified, use this color buffer format.
	 */
	public FrameBuffer(GL20 gl, int width, int height, int colorBufferMode,
			int colorBufferFormat)
	{
		create(gl, width, height, colorBufferMode, colorBufferFormat, 0, 0, 0);
	}
	
	/**
	 * Create a new frame buffer. If a mode flag is zero, that signals to skip
	 * creating the buffer that is specified. At least one mode must be created
	 * in addition to a color buffer to fully use this class.
	 *
	 * @param width The GL width of the FBO.
	 * @param height The GL height of the FBO.
	 * @param colorBufferMode If specified, create a color buffer.
	 * @param colorBufferFormat If specified, use this color buffer format.
	 * @param depthBufferMode If specified, create a depth buffer.
	 * @param depthBufferFormat If specified, use this depth buffer format.
	 * @param stencilBufferFormat If specified, use this stencil buffer format.
	 */
	public FrameBuffer(GL20 gl, int width, int height, int colorBufferMode,
			int colorBufferFormat, int depthBufferMode,
			int depthBufferFormat, int stencilBufferFormat)
	{
		create(gl, width, height, colorBufferMode, colorBufferFormat, depthBufferMode,
				depthBufferFormat, stencilBufferFormat);
	}
	
	// === Public methods.
	// =======================================================
	
	/**
	 * Bind this frame buffer object as the current render target.
	 *
	 * @param gl A GL20 render context.
	 */
	public void bind(GL20 gl)
	{
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, fbo);
	}
	
	/**
	 * Delete the FBO and any attached buffers, and free the OpenGL object.
	 * This must be called for proper garbage collection.
	 *
	 * @param gl A GL20 render context.
	 */
	public void destroy(GL20 gl)
	{
		// Attachments are cleared from the bound FBO before each buffer is deleted, and the
		// default framebuffer is rebound before the FBO itself is freed.
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, fbo);
		if (color != null)
		{
			gl.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER,
					GL20.GL_COLOR_ATTACHMENT0,
					GL20.GL_RENDERBUFFER, 0);
			color.delete(gl);
			color = null;
		}
		if (depth != null)
		{
			gl.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER,
					GL20.GL_DEPTH_ATTACHMENT,
					GL20.GL_RENDERBUFFER, 0);
			depth.delete(gl);
			depth = null;
		}
		if (stencil != null)
		{
			gl.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER,
					GL20.GL_STENCIL_ATTACHMENT,
					GL20.GL_RENDERBUFFER, 0);
			stencil.delete(gl);
			stencil = null;
		}
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
		IntBuffer idBuffer = Utility.newIntBuffer(1);
		// Relative put advances the position to 1, so it is reset to 0 before GL reads the ID.
		idBuffer.put(fbo); idBuffer.position(0);
		gl.glDeleteFramebuffers(1, idBuffer);
	}
	
	/**
	 * Set OpenGL texture parameters for textures attached to this FBO. You could
	 * also call glTexParameter* on these textures directly. This method provides
	 * a shortcut to specify the texture's wrap and filtering modes.
	 *
	 * @param gl A GL20 render context.
	 * @param filterMode The mag* and min* filter modes for the texture.
	 * @param wrapMode The s and t wrap modes for the texture.
	 */
	public void setColorTextureParams(GL20 gl, int filterMode, int wrapMode)
	{
		// Render buffers have no texture parameters, so the call is limited to texture-backed
		// color buffers.
		if ((color != null) && (color.isTextureBuffer()))
		{
			color.setTextureParams(gl, filterMode, wrapMode);
		}
	}
	
	/**
	 * Retrieve the GL width of this FBO.
	 *
	 * @return The GL width of this FBO.
	 */
	public int getWidth()
	{
		return width;
	}
	
	/**
	 * Retrieve the GL height of this FBO.
	 *
	 * @return The GL height of this FBO.
	 */
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Retrieve the texture ID of the color texture. If there is no color texture,
	 * this method will return zero.
	 *
	 * @return The texture ID, or zero.
	 */
	public int getColorTexture()
	{
		int textureID = 0;
		if (color != null)
		{
			if (color.isTextureBuffer())
			{
				textureID = color.getID();
			}
		}
		return textureID;
	}
	
	/**
	 * Retrieve the texture ID of the depth texture. If there is no depth texture,
	 * this method will return zero.
	 *
	 * @return The texture ID, or zero.
	 */
	public int getDepthTexture()
	{
		int textureID = 0;
		if (depth != null)
		{
			if (depth.isTextureBuffer())
			{
				textureID = depth.getID();
			}
		}
		return textureID;
	}
	
	// === Private class methods. These are used in the creation process.
	// =======================================================
	
	/**
	 * Internal constructor function.
	 */
	private void create(GL20 gl, int width, int height,
			int colorBufferMode, int colorBufferFormat,
			int depthBufferMode, int depthBufferFormat,
			int stencilBufferFormat)
	{
		// A nonzero fbo means create already ran; generating again would leak the first
		// framebuffer and its buffers.
		if (fbo > 0)
		{
			throw new RuntimeException("Called FrameBuffer.create() after already created.");
		}
		
		// Create the FBO.
		this.width = width;
		this.height = height;
		IntBuffer idBuffer = Utility.newIntBuffer(1);
		gl.glGenFramebuffers(1, idBuffer);
		fbo = idBuffer.get(0);
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, fbo);
		
		// Create the buffers.
		if ((colorBufferMode != 0) && (colorBufferFormat != 0))
		{
			color = new Buffer(gl, colorBufferMode, colorBufferFormat);
			attach(gl, GL20.GL_COLOR_ATTACHMENT0, color);
		}
		if ((depthBufferMode != 0) && (depthBufferFormat != 0))
		{
			depth = new Buffer(gl, depthBufferMode, depthBufferFormat);
			attach(gl, GL20.GL_DEPTH_ATTACHMENT, depth);
		}
		if (stencilBufferFormat != 0)
		{
			// Stencil is always a render buffer, so it can never be read back as a texture.
			stencil = new Buffer(gl, GL20.GL_RENDERBUFFER, stencilBufferFormat);
			attach(gl, GL20.GL_STENCIL_ATTACHMENT, stencil);
		}
		
		// Unbind the final FBO.
		gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
	}
	
	/**
	 * Generic buffer attach method. This will determine if the specified
	 * buffer is a texture or render buffer, and attach it appropriately.
	 *
	 * @param attachType The attach point that the buffer will be
	 * attached to.
	 * @param buffer The buffer wrapper object.
	 */
	private void attach(GL20 gl, int attachType, Buffer buffer)
	{
		// Attach texture.
		if (buffer.isTextureBuffer())
		{
			gl.glFramebufferTexture2D(GL20.GL_FRAMEBUFFER, attachType,
					GL20.GL_TEXTURE_2D, buffer.getID(), 0);
		}
		
		// Attach render buffer.
		else if (buffer.isRenderBuffer())
		{
			gl.glFramebufferRenderbuffer(GL20.GL_FRAMEBUFFER, attachType,
					GL20.GL_RENDERBUFFER, buffer.getID());
		}
	}
	
	// === Private classes. These are important for creating the correct
	// buffer types.
	// =======================================================
	
	/**
	 * The Buffer class is a very simple class that aids in the creation, initialization,
	 * and attachment of color, depth, and stencil buffers.
	 */
	private class Buffer
	{
		private final int type;
		private final int format;
		private final int id;
		
		/**
		 * Create a new buffer object. Creating it doesn't attach it to
		 * anything, it just allocates the texture or render buffer.
		 *
		 * @param type The buffer type (GL_TEXTURE_2D or GL_RENDERBUFFER).
		 * @param format The internal buffer format.
		 */
		public Buffer(GL20 gl, int type, int format)
		{
			// Store buffer parameters and create its GL object.
			this.type = type;
			this.format = format;
			if (isTextureBuffer())
			{
				this.id = newTextureBuffer(gl);
			}
			else if (isRenderBuffer())
			{
				this.id = newRenderBuffer(gl);
			}
			else
			{
				// An unrecognised type leaves id 0, so attach and delete do nothing for it.
				this.id = 0;
			}
		}
		
		/**
		 * Free a buffer object. If not called, then the buffer it holds
		 * won't be freed and a memory leak will result.
		 */
		public void delete(GL20 gl)
		{
			// Create a buffer with the "id" in it.
			IntBuffer idBuffer = Utility.newIntBuffer(1);
			// Absolute put leaves the position at 0, unlike the relative put in
			// FrameBuffer.destroy.
			idBuffer.put(0, id); idBuffer.position(0);
			
			// Free the buffer.
			if (isTextureBuffer())
			{
				gl.glDeleteTextures(1, idBuffer);
			}
			else if (isRenderBuffer())
			{
				gl.glDeleteRenderbuffers(1, idBuffer);
			}
		}
		
		/**
		 * Check if this buffer is a texture.
		 *
		 * @return Flag for if the buffer is a texture.
		 */
		public boolean isTextureBuffer()
		{
			return GL20.GL_TEXTURE_2D == type;
		}
		
		/**
		 * Check if the buffer is a render buffer.
		 *
		 * @return Flag for if the buffer is a render buffer.
		 */
		public boolean isRenderBuffer()
		{
			return GL20.GL_RENDERBUFFER == type;
		}
		
		/**
		 * Set texture parameters on this buffer. The buffer is bound as a
		 * texture, so callers should only use this on texture buffers.
		 */
		public void setTextureParams(GL20 gl, int filterMode, int wrapMode)
		{
			// Binding here changes the texture unit's current binding, and it is reset to 0
			// afterwards rather than restored.
			gl.glBindTexture(GL20.GL_TEXTURE_2D, id);
			
			gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, wrapMode);
			gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, wrapMode);
			gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, filterMode);
			gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, filterMode);
			
			gl.glBindTexture(GL20.GL_TEXTURE_2D, 0);
		}
		
		/**
		 * Retrieve the GL ID for this buffer.
		 *
		 * @return The buffer's ID.
		 */
		public int getID()
		{
			return id;
		}
		
		/**
		 * Create a new texture buffer.
		 */
		private int newTextureBuffer(GL20 gl)
		{
			// Create the GL texture.
			IntBuffer idBuffer = Utility.newIntBuffer(1);
			gl.glGenTextures(1, idBuffer);
			int id = idBuffer.get(0);
			gl.glBindTexture(GL20.GL_TEXTURE_2D, id);
			// Null data only allocates storage of width by height; the same format is passed as
			// both internal and pixel format. Depth is stored as unsigned shorts, which GL takes
			// for a depth texture, unlike bytes.
			gl.glTexImage2D(GL20.GL_TEXTURE_2D, 0, format, width, height, 0,
					format, format == GL20.GL_DEPTH_COMPONENT ? GL20.GL_UNSIGNED_SHORT : GL20.GL_UNSIGNED_BYTE, null);
			
			// Set default texture params.
			gl.glTexParameteri(GL20.GL_TEXTURE_2D,
					GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL20.GL_TEXTURE_2D,
					GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL20.GL_TEXTURE_2D,
					GL20.GL_TEXTURE_MIN_FILTER,	GL20.GL_LINEAR);
			gl.glTexParameteri(GL20.GL_TEXTURE_2D,
					GL20.GL_TEXTURE_MAG_FILTER,	GL20.GL_LINEAR);
			
			// Unbind the texture and return it.
			gl.glBindTexture(GL20.GL_TEXTURE_2D, 0);
			return id;
		}
		
		/**
		 * Create a new render buffer.
		 */
		private int newRenderBuffer(GL20 gl)
		{
			// Create the render buffer.
			IntBuffer idBuffer = Utility.newIntBuffer(1);
			gl.glGenRenderbuffers(1, idBuffer);
			int id = idBuffer.get(0);
			gl.glBindRenderbuffer(GL20.GL_RENDERBUFFER, id);
			gl.glRenderbufferStorage(GL20.GL_RENDERBUFFER, format,
					width, height);
			gl.glBindRenderbuffer(GL20.GL_RENDERBUFFER, 0);
			
			// Return the created render buffer ID.
			return id;
		}
	}
}
