package valrarix._engine20;

import java.util.ArrayList;

/**
 * Updates and draws the live things. add may be called from any thread (taps arrive on the main
 * thread); new things wait in a pending list until the render thread's next update.
 */
public final class ThingManager
{
	private final ArrayList<Thing> things = new ArrayList<Thing>();
	private final ArrayList<Thing> pending = new ArrayList<Thing>();

	public void add( Thing thing )
	{
		synchronized( pending )
		{
			pending.add( thing );
		}
	}

	/**
	 * Moves the pending things in, updates every thing, then drops those that called delete.
	 */
	public void update( float timeDelta )
	{
		synchronized( pending )
		{
			// things is touched only here and in render, both on the render thread, so only
			// pending needs the lock. A thing added during an update waits for the next one.
			things.addAll( pending );
			pending.clear();
		}
		int i = 0;
		while( i < things.size() )
		{
			Thing thing = things.get( i );
			thing.update( timeDelta );
			if( thing.deleted )
				things.remove( i );
			else
				++i;
		}
	}

	public void render( RenderManager rm )
	{
		// Things are drawn in the order they were added.
		for( int i = 0; i < things.size(); ++i )
			things.get( i ).render( rm );
	}
}
