/*
 * Draws a 3D scene of a shield over terrain under a scrolling sky, with drifting dust and
 * touch-triggered impact effects, using BaseRenderer's render manager rm. onContextChanged loads
 * the shaders, meshes and textures the frame uses and builds the shield framebuffer. onDrawFrame
 * then composites the shield texture into that framebuffer once, positions the camera, draws the
 * opaque geometry and the sky, and finally draws particles and Things without depth testing. The
 * camera eases toward the launcher's horizontal page offset at a speed read from shared
 * preferences, which this object listens to from construction until onDestroy. Touches spawn spark
 * and strike Things at random tag positions found on the shield mesh.
 */
package disney.captainamericalw;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import valrarix._engine20.BaseRenderer;
import valrarix._engine20.FrameBuffer;
import valrarix._engine20.GlobalRand;
import valrarix._engine20.GlobalTime;
import valrarix._engine20.Mesh;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.Thing;
import valrarix._engine20.ThingManager;
import valrarix._engine20.Vector3;

public final class IsolatedRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final Context		_context;
	
	/**
	 * Off-screen 1024x1024 RGBA target that holds the composited shield texture; it is null until
	 * onContextChanged creates it, and renderShield samples its color texture every frame.
	 */
	private FrameBuffer			shieldFB;
	
	/**
	 * Half of the camera's orbit about the Z axis: an offset from 0 to 1 maps to -45 through +45
	 * degrees.
	 */
	private final static float			CAMERA_ARC_DEGREES = 45.0f;
	
	/**
	 * When true, onDrawFrame passes a zero time step, which freezes camera easing, sky scroll,
	 * particles and Things while the scene is still drawn.
	 */
	private boolean						isPaused = false;
	
	/**
	 * Horizontal cloud scroll offset, kept in [0, 1) by the modulo in renderSky.
	 */
	private float								skyOffsetAccum = 0;
	
	/**
	 * Value of _time.msTimeCurrent at the last accepted touch burst; spawnBulletHit uses it to
	 * enforce a 200 ms gap.
	 */
	private long								lastBulletSpawn = 0;
	/**
	 * Positions of the shield mesh's bullet tags; this stays null until initBulletPos finds at
	 * least one, and while it is null touches spawn nothing.
	 */
	private Vector3[]							bulletPos = null;
	
	private ParticleDust						particleDust = new ParticleDust();
	
    // Public constructor stores the context and listens for preference changes.
    public IsolatedRenderer(final Context context)
    {
        super(context);
        this._context = context;
        // shared Prefs
        SharedPreferences sharedPref = context.getSharedPreferences(
      		  VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        // Called once with an empty key so the camera speed is loaded before the first frame; the
        // handler ignores the key.
        this.onSharedPreferenceChanged(sharedPref, "");
    }
    
    @Override
    public void
    onSharedPreferenceChanged(
  		  SharedPreferences prefs,
  		  String key) {
        // Any change, whatever its key, re-reads the camera speed; the preference is stored as a
        // string, so a value Float.parseFloat cannot read throws NumberFormatException here.
        _cameraSpeed = Float.parseFloat(prefs.getString("pref_camera_speed",
      		  _context.getString(R.string.pref_camera_speed_def)));
    }
    
    @Override
    public void onDestroy()
    {
    	// shared Prefs
        SharedPreferences sharedPref = 
      	  this._context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Unregisters before super.onDestroy so that later preference changes are no longer
        // delivered to this renderer.
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        
    	super.onDestroy();
    }
    
    // Lifecycle pause.
    @Override
    public void onPause()
    {
        super.onPause();
    }

    // Lifecycle resume.
    @Override
    public void onResume()
    {
        super.onResume();
    }

	@Override
	public float getRenderFrequencyMax() {
		return 20.0f;
	}
	
	// Public callback for when the launcher moves between desktop panels.
	@Override
	public void onOffsetsChanged(final float percentHorizontal, final float percentVertical)
	{
		super.onOffsetsChanged(percentHorizontal, percentVertical);
        // Only the horizontal fraction is used; it becomes the easing target, and
        // updateCameraPosition moves _cameraOffset toward it each frame rather than jumping.
        _cameraOffsetDesired = percentHorizontal;
	}
	
    // Public callback handler for touch events.
    public void onTouch(final float screenXPos, final float screenYPos)
    {
        this.spawnBulletHit();
    }
    
    /**
     * Reused scratch vector for the camera position, rewritten each frame by updateCameraPosition.
     */
    private Vector3				_camVector = new Vector3();
    
    /**
     * Frame clock advanced at the start of onDrawFrame; its msTimeCurrent also times the touch
     * cooldown.
     */
    private final GlobalTime			_time = new GlobalTime();
    private final ThingManager			_thingManager = new ThingManager();
    
    /**
     * Current camera position along its arc, where 0.5 is centred; the target starts at the same
     * value so the camera begins at rest.
     */
    private float						_cameraOffset = 0.50f;
    private float						_cameraOffsetDesired = _cameraOffset;
    /**
     * Easing rate from preferences; it is multiplied by the frame step to give the fraction of the
     * remaining gap that is closed each frame.
     */
    private float						_cameraSpeed;
    
	// Main rendering call.
    @Override
    public void onDrawFrame()
    {

    	// The clock advances even while paused, so it stays current; only the step passed on to
    	// the scene is zeroed.
    	_time.updateTime();
	    float timeDelta = _time.sTimeDelta;
	    
    	if (this.isPaused) {
    		timeDelta = 0;
    	}
    		
    	// This must run before updateCameraPosition, because the composite pass resets the camera
    	// and projection matrices to identity.
    	this.renderShieldComp();
    	this.rm.matModel.setIdentity();
        this.updateCameraPosition(timeDelta);
    	// Opaque pass: the source replaces the destination, with depth writes on.
    	this.rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
    	this.rm.gl.glEnable(GL10.GL_DEPTH_TEST);
    	this.rm.gl.glDepthMask(true);
    	this.rm.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    	this.rm.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
    	this.renderShield(timeDelta);
    	this.renderTerrain(timeDelta);
    	this.renderFlats(timeDelta);
    	// The sky is drawn after the opaque geometry, and it leaves its cloud blend function set
    	// for whatever draws next.
    	this.renderSky(timeDelta);
    	// Depth testing is off for particles and Things, so they draw over the scene in submission
    	// order.
    	this.rm.gl.glDisable(GL10.GL_DEPTH_TEST);
    	
        // Manager render/update calls.
    	this.particleDust.update(timeDelta);
    	this.particleDust.render(this.rm, -50, 0, -25);
        _thingManager.update(timeDelta);
        _thingManager.render(rm);
    }
    
    /**
     * False whenever the framebuffer contents are stale; onContextChanged clears it after creating
     * a new framebuffer.
     */
    private boolean shieldFBCurrent = false;
    /**
     * Draws the diffuse and specular shield textures through shield_comp onto a plane inside
     * shieldFB, once per GL context. With all three matrices at identity, the plane's vertices are
     * left untransformed apart from the Y mirror set on the projection. Culling is off for this
     * draw so the plane's winding does not matter, and it is re-enabled afterwards.
     */
    private void renderShieldComp() {
    	if (this.shieldFBCurrent == false) {
    		this.rm.gl.glDisable(GL10.GL_CULL_FACE);
    		this.rm.matModel.setIdentity();
    		this.rm.matCamera.setIdentity();
    		this.rm.matProject.setIdentity();
    		this.rm.matProject.scale(1.0f, -1.0f, 1.0f);
    		this.rm.bindFrameBuffer(shieldFB);
	    	ShaderProgram sp = this.rm.shaderManager.getProgram("shield_comp");
	    	this.rm.bind(sp);
	    	// Diffuse
	    	sp.setSample(this.rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0);
	    	this.rm.texManager.bindTextureID(this.rm.gl, "shield_d");
	    	// Specular
	    	sp.setSample(this.rm.gl, ShaderProgram.ARG_SAMPLE_INTENSITY, 1);
	    	this.rm.texManager.bindTextureID(this.rm.gl, "shield_s");
	    	Mesh m = this.rm.meshManager.getMeshByName(this.rm.gl, "plane_rendertarget");
	    	this.rm.render(m);
	    	// Set flags so we only draw this once
	    	this.shieldFBCurrent = true;
	    	// Binding null returns drawing to the default target before the main scene is drawn.
	    	this.rm.bindFrameBuffer(null);
	    	this.rm.gl.glEnable(GL10.GL_CULL_FACE);
    	}
    }
    /**
     * Binds shieldFB's color texture to unit 0 by its GL id instead of going through the texture
     * manager, so this depends on onContextChanged having created shieldFB.
     */
    private void renderShield(float timeDelta) {
    	// Shield is textured with the composited framebuffer.
    	ShaderProgram sp = this.rm.shaderManager.getProgram("shield");
    	Mesh m = this.rm.meshManager.getMeshByName(this.rm.gl, "shield");
    	this.rm.bind(sp);
    	sp.setSample(this.rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0);
    	this.rm.gl.glBindTexture(GL10.GL_TEXTURE_2D, shieldFB.getColorTexture());
    	this.rm.render(m);
    }
	private void renderTerrain(float timeDelta) {
		ShaderProgram sp = this.rm.shaderManager.getProgram("simple");
		Mesh m = this.rm.meshManager.getMeshByName(this.rm.gl, "terrain");
		this.rm.bind(sp);
		sp.setSample(this.rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0);
		this.rm.texManager.bindTextureID(this.rm.gl, "terrain");
		this.rm.matModel.setIdentity();
		this.rm.render(m);
	}
    private void renderSky(float timeDelta) {
    	// Base
    	this.skyOffsetAccum = (this.skyOffsetAccum + (0.06f * timeDelta)) % 1.0f;
    	this.rm.matModel.setIdentity();
    	ShaderProgram sp = this.rm.shaderManager.getProgram("simple");
		Mesh m = this.rm.meshManager.getMeshByName(this.rm.gl, "skybase");
		this.rm.bind(sp);
		sp.setSample(this.rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0);
		this.rm.texManager.bindTextureID(this.rm.gl, "skybase");
		this.rm.render(m);
		// Scrolling layers
		this.rm.gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_SRC_COLOR);
		sp = this.rm.shaderManager.getProgram("scroll");
		this.rm.bind(sp);
		m = this.rm.meshManager.getMeshByName(this.rm.gl, "cloud");
		sp.setSample(this.rm.gl, ShaderProgram.ARG_SAMPLE_DIFFUSE, 0);
		this.rm.texManager.bindTextureID(this.rm.gl, "cloud");
		// The scroll offset goes to the scroll shader as the X of its translation uniform, with Y
		// and Z fixed at 1.
		sp.setUniform(this.rm.gl, ShaderProgram.ARG_UNIFORM_VEC3_TRANSLATION, 
        		skyOffsetAccum, 1.0f, 1.0f);
		this.rm.render(m);
    }
    private void renderFlats(float timeDelta) {
    	ShaderProgram sp = this.rm.shaderManager.getProgram("flats");
		Mesh m = this.rm.meshManager.getMeshByName(this.rm.gl, "flats");
		this.rm.bind(sp);
		this.rm.matModel.setIdentity();
		this.rm.render(m);
    }
    
    private void spawnBulletHit() {
    	// A touch is accepted only if 200 ms have passed since the last accepted one and tag
    	// positions exist. A touch at 1150 after a burst at 1000 is dropped, while one at 1200 is
    	// accepted.
    	if ((this._time.msTimeCurrent >= (this.lastBulletSpawn + 200)) &&
    			(bulletPos != null)) {
    		this.lastBulletSpawn = this._time.msTimeCurrent;
    		// Each burst picks a random impact count and, for each impact, a random tag, so one
    		// tag can be hit more than once in the same burst.
    		int numBullets = GlobalRand.intRange(1, 4);
    		for (int i = 0; i < numBullets; i++) {
    			int index = GlobalRand.intRange(0, this.bulletPos.length);
    			Vector3 pos = this.bulletPos[index];
	    		Thing t;
	    		// Sparks
	    		t = new ThingBulletSparks();
	    		t.origin.set(pos);
	    		this._thingManager.add(t);
	    		// Main flash
	    		t = new ThingBulletStrike();
    			t.origin.set(pos);
    			this._thingManager.add(t);
    		}
    	}
    }
    
    /**
     * Runs until the shield mesh has given its bullet tag positions; later context changes reuse
     * them. Other tags are no targets.
     */
    private void initBulletPos() {
    	// The array is sized to the full tag list, filled from the front with matches, and trimmed
    	// to the match count. For example, 5 tags with 3 matches yield a 3-element array; with no
    	// matches bulletPos stays null and the next context change tries again.
    	if (this.bulletPos == null) {
	    	Mesh m = this.rm.meshManager.getMeshByName(this.rm.gl, "shield");
	    	String[] names = m.getTagNames();
	    	if (names != null) {
	    		Vector3[] found = new Vector3[names.length];
	    		int numFound = 0;
	    		for (int i = 0; i < names.length; i++) {
	    			String name = names[i];
	    			// Matching is by substring, so any tag name that contains tag_bullet counts.
	    			if (name.contains("tag_bullet")) {
	    				Mesh.Tag tag = m.getTag(name);
	    				found[numFound++] = new Vector3(tag.getPosition());
	    			}
	    		}
	    		if (numFound > 0)
	    			this.bulletPos = Arrays.copyOf(found, numFound);
	    	}
    	}
    }
    
    /**
     * Eases the offset toward its target, then turns it into an orbit position: 0 gives -45
     * degrees and Z -12, 0.5 gives 0 degrees and Z -6, and 1 gives +45 degrees and Z 0. The start
     * point (0, -25, camZ) is rotated about Z and aimed at the origin with Z as up.
     */
    private void updateCameraPosition(float timeDelta) {
    	// Convert timeDelta into a lerp speed
    	float lerpSpeed = timeDelta * _cameraSpeed;
    	float delta = _cameraOffsetDesired - _cameraOffset;
    	delta *= lerpSpeed;
    	_cameraOffset += delta;
    	// Update our "vector from center on circle" from the offset
    	float degrees = -CAMERA_ARC_DEGREES + (_cameraOffset * CAMERA_ARC_DEGREES * 2);
    	// Lerp on Z
    	float camZ = -12 + (12 * _cameraOffset);
    	_camVector.set(0.0f, -25.0f, camZ);
    	_camVector.rotateAroundZ(degrees);
    	// Look at origin
    	this.rm.matCamera.setIdentity();
        this.rm.matCamera.lookAt(
                _camVector.x, _camVector.y, _camVector.z,
                0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f);
        
        // FOV of 65 degrees in landscape, 85 otherwise
        final float surfaceAspectRatio = this.surfaceAspectRatio();
        // An aspect ratio of exactly 1 counts as landscape; the near and far planes sit at 2 and
        // 500.
        final float FOV = (surfaceAspectRatio >= 1.0f) ? 65.0f : 85.0f;
        this.rm.matProject.matrixPerspective(
                FOV, surfaceAspectRatio, 2.0f, 500.0f);
    }
    
    // Callback that occurs when the GL surface view is ready to load.
    @Override
    public void onContextChanged()
    {
        // Rebuilds the GL resources each time a context is created; only the bullet positions
        // carry over from an earlier context.
        super.onContextChanged();
        
        this.rm.gl.glEnable(GL10.GL_BLEND);
    	this.rm.gl.glEnable(GL10.GL_DEPTH_TEST);
    	this.rm.gl.glEnable(GL10.GL_CULL_FACE);
    	this.rm.gl.glCullFace(GL10.GL_BACK);
    	
    	// Program names here must match the names the render methods fetch; several programs share
    	// vertex or pixel sources.
    	this.rm.shaderManager.createProgram(this.rm.gl, "simple", "simple_vs", "simple_ps");
        this.rm.shaderManager.createProgram(this.rm.gl, "flats", "simple_vs", "flats_ps");
        this.rm.shaderManager.createProgram(this.rm.gl, "tint", "simple_vs", "tint_ps");
        this.rm.shaderManager.createProgram(this.rm.gl, "scroll", "scroll_vs", "simple_ps");
        this.rm.shaderManager.createProgram(this.rm.gl, "shield", "shield_vs", "shield_ps");
        this.rm.shaderManager.createProgram(this.rm.gl, "shield_comp", "simple_vs", "shield_comp_ps");
        this.rm.shaderManager.createProgram(this.rm.gl, "p_basic", "particle_basic_vs", "particle_basic_ps");
        
        // The shield mesh must be loaded before initBulletPos reads its tags at the end of this
        // method.
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "shield", true);
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "plane_rendertarget");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "bstrike");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "cloud");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "terrain");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "skybase");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "ricochet");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "flats");
        this.rm.meshManager.createMeshFromFile(this.rm.gl, "smoke_1x1");
        
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "shield_d");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "shield_s");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "bstrike");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "spark");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "smoke");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "cloud");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "ricochet");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "terrain");
        this.rm.texManager.loadTextureFromPath(this.rm.gl, "skybase");
        
        // Clearing the flag makes the next frame composite the shield again into the new
        // framebuffer.
        this.shieldFBCurrent = false;
        this.shieldFB = new FrameBuffer(this.rm.gl,
        	1024, 1024,
    		GL10.GL_TEXTURE_2D, GL10.GL_RGBA);
        
        // Get bullet collision positions
        this.initBulletPos();
    }
    

}
