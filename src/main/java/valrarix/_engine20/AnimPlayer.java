package valrarix._engine20;

/**
 * Plays the frames firstFrame to lastFrame of a mesh over durationSeconds, once or looping. Between
 * two frames it gives the frame, the next one and how far toward it, for Mesh.renderFrameBlend.
 */
public class AnimPlayer
{
	private final int firstFrame;
	private final int lastFrame;
	private final float duration;
	private final boolean loop;
	private float time = 0;
	private int currentFrame;
	private int blendFrame;
	private float blendAmount = 0;

	public AnimPlayer( int firstFrame, int lastFrame, float durationSeconds, boolean loop )
	{
		this.firstFrame = firstFrame;
		this.lastFrame = lastFrame;
		this.duration = durationSeconds;
		this.loop = loop;
		// Sets the frame fields at time 0 so the getters hold valid frames before the first
		// update.
		update( 0 );
	}

	// A looping player wraps back to the first frame; one that does not loop stops on the last.
	public void update( float timeDelta )
	{
		time += timeDelta;
		if( loop )
			time %= duration;
		else if( time > duration )
			time = duration;
		// Example: frames 0 to 10 over 2 s at time 0.5 give pos 2.5, so frame 2, blending halfway
		// toward frame 3.
		float pos = time / duration * ( lastFrame - firstFrame );
		currentFrame = firstFrame + (int) pos;
		blendAmount = pos - (int) pos;
		// A player that does not loop ends with current and blend frame both at lastFrame and an
		// amount of 0.
		if( currentFrame < lastFrame )
			blendFrame = currentFrame + 1;
		else
			blendFrame = loop ? firstFrame : lastFrame;
	}

	public int getCurrentFrame()
	{
		return currentFrame;
	}

	public int getBlendFrame()
	{
		return blendFrame;
	}

	public float getBlendFrameAmount()
	{
		return blendAmount;
	}
}
