/*
 * Checks that a ScheduledThread paused just after its timer fired in the middle of a slow tick
 * goes on to wait once that tick ends, and that finish then ends the thread.
 */
package valrarix._engine20;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ScheduledThreadTest
{
	@Test
	public void pausedLoopWaitsWhenItsTimerFiredDuringATick() throws InterruptedException
	{
		final CountDownLatch inTick = new CountDownLatch( 1 );
		final CountDownLatch release = new CountDownLatch( 1 );
		final CountDownLatch ticked = new CountDownLatch( 1 );
		ScheduledThread thread = new ScheduledThread( "test", 20 )
		{
			@Override
			public void tick()
			{
				inTick.countDown();
				try
				{
					release.await();
				}
				catch( InterruptedException e )
				{
				}
				ticked.countDown();
			}
		};
		thread.start();
		inTick.await();
		// a slow frame: the timer fires during the tick, then the wallpaper is hidden
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 50 ) );
		thread.pause( true );
		release.countDown();
		ticked.await();
		// Polls for at most 100 × 10 ms = 1 s, because the thread only settles after ticked counts
		// down.
		for( int i = 0; i < 100 && thread.getState() != Thread.State.WAITING; i++ )
			Thread.sleep( 10 );
		assertEquals( Thread.State.WAITING, thread.getState() );
		thread.finish();
		// The test expects finish to return only after the thread has ended.
		assertEquals( Thread.State.TERMINATED, thread.getState() );
	}
}
