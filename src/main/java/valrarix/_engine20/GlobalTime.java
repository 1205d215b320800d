package valrarix._engine20;

import android.os.SystemClock;

/**
 * Frame time from SystemClock's uptime: updateTime once a frame, then read the current time and the
 * seconds since the previous frame.
 */
public class GlobalTime
{
	public long msTimeCurrent = 0;
	public float sTimeDelta = 0;
	private boolean started = false;

	// The first update gives a delta of 0.
	public void updateTime()
	{
		// uptimeMillis stops while the device sleeps, so a sleep does not show up as one long
		// delta.
		long now = SystemClock.uptimeMillis();
		// Example: frames at 1000 ms and 1016 ms give a delta of 0.016 s.
		sTimeDelta = started ? ( now - msTimeCurrent ) / 1000.0f : 0;
		msTimeCurrent = now;
		started = true;
	}
}
