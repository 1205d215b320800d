package valrarix._engine20;

import android.os.Handler;

/**
 * Calls tick() about frequency times per second. A Handler timer wakes the loop after each delay,
 * so the thread that constructs it needs a Looper.
 */
public abstract class ScheduledThread extends Thread
{
	// Members
	private boolean finished = false;
	private boolean paused = false;
	private float frequency; // Hz
	private final Handler handler = new Handler();
    private final Timer timer = new Timer();
    private final Object lock = new Object();
    private boolean pending = false;
    // activity
    abstract public void tick();
    // wakes the thread loop once the scheduled delay has elapsed
    private class Timer implements Runnable
    {
    	public void run()
    	{
    		synchronized( lock )
    		{
				// Clearing pending before notifying keeps the loop from waiting again for this
				// period.
				pending = false;
				lock.notifyAll();
    		}
    	}
    }
    // life cycle
    public ScheduledThread( String name, float frequencyHz )
    {
    	super( name );
    	setFrequency( frequencyHz );
    }
    // pause
    public void pause( boolean state )
    {
    	if( state != paused )
    	{
	    	synchronized( lock )
	    	{
	    		paused = state;
	    		if( state )
	    		{
	    			// Removing the timer while paused stops further wakeups. Resuming posts it at
	    			// once so that the waiting loop restarts.
	    			handler.removeCallbacks( timer );
	    		}
	    		else
	    		{
	    			handler.post( timer );
	    		}
	    	}
    	}
    }
    // tick rate
    public void setFrequency( float frequencyHz )
    {
    	frequency = frequencyHz;
    }
    public float getFrequency()
    { return frequency; }
    // thread loop
    @Override
	public final void run() 
    {
    	while( !finished )
    	{
    		if( !paused )
    		{
    			// The delay is taken from the frequency each pass, so setFrequency applies on the
    			// next tick. Example: 30 Hz gives 33 ms.
    			float delayS = 1.0f / frequency;
    			int delayMS = (int) ( 1000.0f * delayS );
            	// pending is set before the timer is posted and before tick(), so a timer that
            	// fires during tick() is not missed.
            	pending = true;
            	handler.postDelayed( timer, delayMS );
            	tick();
    		}
        	try
        	{
        		synchronized( lock )
        		{
        			// Waits if the timer has not fired yet. A paused loop keeps waiting, even when
        			// its timer fired during the last tick, until pause(false) or finish() notifies it.
        			if( pending || ( paused && !finished ) )
        				lock.wait();
        		}
        	}
        	catch( InterruptedException ie )
        	{
        	}
    	}
	}
    // end of life cycle
    public void finish()
    {
    	// Sets the flags, wakes the loop, then blocks until the thread exits. It must not be
    	// called from this thread.
    	paused = true;
    	finished = true;
    	synchronized( lock )
    	{
    		pending = false;
    		lock.notifyAll();
    	}
    	try{
    		join();
    	}
    	catch( InterruptedException ie ){}
    }
}
