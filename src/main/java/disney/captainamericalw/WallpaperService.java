/*
 * Live wallpaper service that pairs an IsolatedRenderer with a new engine for each onCreateEngine
 * call. Each engine reports page views to an analytics tracker over its lifetime. It forwards
 * scroll offsets to the renderer except in preview, and passes the position of each initial touch
 * to the renderer.
 */
package disney.captainamericalw;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class WallpaperService
    extends valrarix._engine20.BaseWallpaperService<IsolatedRenderer>
{
    @Override
    protected IsolatedRenderer createRenderer()
    {
        return new IsolatedRenderer(this);
    }
    @Override
    public WallpaperService.Engine onCreateEngine()
    {
        return new WallpaperEngine();
    }
    private final class WallpaperEngine
        extends valrarix._engine20.BaseWallpaperService<IsolatedRenderer>.BaseWallpaperEngine
    {
        /**
         * The tracker field below is already assigned when this body runs, since Java runs field
         * initializers ahead of constructor bodies.
         */
        WallpaperEngine()
        {
            // Start the tracker with periodic dispatch
            tracker.start(VersionDefinition.ANALYTICS_ID, VersionDefinition.ANALYTICS_DISPATCH_INTERVAL,
                getBaseContext());
        }

        GoogleAnalyticsTracker tracker = 
            GoogleAnalyticsTracker.getInstance();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // Without this the engine receives no onTouchEvent calls, so renderer.onTouch is never
            // reached.
            setTouchEventsEnabled(true);

            // Pass in "/PageName" for page tracking

            if(isPreview())
            {
                tracker.trackPageView("/WallpaperPreview");
            }
            else
            {
                tracker.trackPageView("/WallpaperCreated");
            }
        }
        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Stops the tracker started in the constructor.
            tracker.stop();
        }
        @Override
        public void onOffsetsChanged(float xOffset,
            float yOffset,
            float xOffsetStep,
            float yOffsetStep,
            int xPixelOffset,
            int yPixelOffset)
        {
            // Only the normalized offsets are forwarded; step sizes and pixel offsets are dropped.
            if(isPreview() == false)
            {
                renderer.onOffsetsChanged(xOffset, yOffset);
            }
        }
        @Override
        public void onTouchEvent (MotionEvent event)
        {
            super.onTouchEvent(event);
            
            if(event != null)
            {
                switch(event.getAction())
                {
                default:
                break;
                // Only a first-finger press reaches the renderer; moves, releases and other
                // actions fall through the default branch.
                case MotionEvent.ACTION_DOWN:
                {
                    renderer.onTouch(event.getX(), event.getY());
                }
                break;
                }
            }
        }
        
        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            
            // Logs a page view on every change to visible; hiding logs nothing.
            if(visible)
                tracker.trackPageView("/WallpaperResumed");
        }
    };
 }
