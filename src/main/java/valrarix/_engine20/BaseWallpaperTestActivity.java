package valrarix._engine20;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Subclasses supply the renderer and may supply a settings activity; the five home buttons feed
 * fixed x offsets to the renderer so wallpaper scrolling can be previewed without a launcher.
 */
public abstract class BaseWallpaperTestActivity extends Activity
{
	// === Private member fields. These are objects that we need to
	// hold on to in the Activity class.
	// =======================================================
	
	private BaseWallpaperRenderer renderer;
	
	// === Methods implemented from the Activity class. These are the
	// methods that define the behavior of an Android Activity object.
	// =======================================================
	
	/**
	 * The onCreate() method is called on start-up. Use this method to create
	 * the basic layout elements of the activity.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testactivitylayout);
        
        // Set up listeners for the various buttons.
        
        ButtonHomeSimListener homeSimListener = new ButtonHomeSimListener();
        ButtonSettingsListener settingsListener = new ButtonSettingsListener();
        
        Button homeButton1 = (Button)findViewById(R.id.button_1);
        homeButton1.setOnClickListener(homeSimListener);
        
        Button homeButton2 = (Button)findViewById(R.id.button_2);
        homeButton2.setOnClickListener(homeSimListener);
        
        Button homeButton3 = (Button)findViewById(R.id.button_3);
        homeButton3.setOnClickListener(homeSimListener);
        
        Button homeButton4 = (Button)findViewById(R.id.button_4);
        homeButton4.setOnClickListener(homeSimListener);
        
        Button homeButton5 = (Button)findViewById(R.id.button_5);
        homeButton5.setOnClickListener(homeSimListener);
        
        Button settingsButton = (Button)findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(settingsListener);
        
        // Create the GL view and renderer, and add the GL view to the layout.
        GL20SurfaceView view = new GL20SurfaceView(this);
        // The renderer must exist before setRenderer and before any lifecycle callback, since
        // onPause, onResume and onDestroy dereference it without a null check.
        renderer = createRenderer();
        view.setRenderer(renderer);
        
        LinearLayout gamelayout = (LinearLayout)findViewById(R.id.gamesurfaceview);
        gamelayout.addView(view);
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Called after super.onDestroy, so the renderer is torn down last.
		renderer.onDestroy();
	}
    
	@Override
    public void onPause()
    {
    	super.onPause();
    	
    	renderer.onPause();
    }
    
	@Override
    public void onResume()
    {
    	super.onResume();
    	
    	renderer.onResume();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) 
    {
    	switch (keyCode) 
    	{
	    	case KeyEvent.KEYCODE_BACK:
	    	{
	    		Log.v("KF Engine", "Test activity exiting!");
	    		this.finish();
	    		break;
	    	}
	    	default:
	    	{
	    		super.onKeyDown(keyCode, ev);
	    	}
    	}
    	// Returning true claims every key event, even those passed to the superclass, whose result
    	// is discarded.
    	return true;
    }
	
	// === Class methods.
	// =======================================================
	
	/**
	 * Return the class to spawn if the settings button is pressed.
	 */
	protected Class<?> getSettingsClass()
	{
		// A null result makes the settings button do nothing; subclasses override to enable it.
		return null;
	}
	
	/**
	 * Return the wallpaper renderer object to be used by this test activity.
	 */
	protected abstract BaseWallpaperRenderer createRenderer();
	
	/**
	 * Handle state changes from simulated home screens by pushing notifications to
	 * the renderer. This lets us get an idea of what the wallpaper will look like
	 * without having to move to the home screen and launch the actual wallpaper
	 * to see what it looks like. Of course, this is only a best-guess of the
	 * implementation, but it gives you a good idea of what the home screen will see.
	 */
	private class ButtonHomeSimListener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				case R.id.button_1:
				{
					// Offsets run from 0 to 1 across five evenly spaced screens: 0.05, 0.275, 0.5,
					// 0.725, 0.95, a step of 0.225 between neighbours. The y offset is always 0.
					renderer.onOffsetsChanged(0.05f, 0);
					break;
				}
				case R.id.button_2:
				{
					renderer.onOffsetsChanged(0.275f, 0);
					break;
				}
				case R.id.button_3:
				{
					renderer.onOffsetsChanged(0.5f, 0);
					break;
				}
				case R.id.button_4:
				{
					renderer.onOffsetsChanged(0.725f, 0);
					break;
				}
				case R.id.button_5:
				{
					renderer.onOffsetsChanged(0.95f, 0);
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}
	
	/**
	 * Handle test activity messages to spawn the wallpaper settings activity.
	 */
	private class ButtonSettingsListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Class<?> cls = getSettingsClass();
			if (cls != null)
			{
				Intent intent = new Intent(BaseWallpaperTestActivity.this, cls);
		    	startActivity(intent);
			}
		}
	}
}
