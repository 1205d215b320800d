/*
 * Half-second bullet impact flash drawn additively, with a random angle about the Y axis. Each
 * frame its tint and size both follow flareGraph over its lifetime, and then it deletes itself.
 */
package disney.captainamericalw;

import javax.microedition.khronos.opengles.GL10;

//////////////////////////////////////////////////////////////////////////////////////////
// ThingBulletStrike
//////////////////////////////////////////////////////////////////////////////////////////
public class ThingBulletStrike extends valrarix._engine20.Thing
{
    private static final float LIFETIME = 0.5f;
    /**
     * The two leading zeros keep the strike invisible and zero-sized at the start of its life,
     * before it peaks.
     */
    private static final float[] flareGraph = new float[] { 0.0f, 0.0f,
        1.0f, 0.75f, 0.25f, 0.0f };
    
    public ThingBulletStrike()
    {
        meshName = "bstrike";
        texName = "bstrike";
        shaderName = "tint";
        color = new valrarix._engine20.Vector4();
        
        float angle = valrarix._engine20.GlobalRand.floatRange(-180.0f, 180.0f);
        angles.set(0.0f, 1.0f, 0.0f, angle);
    }
    
    public void update(float timeDelta)
    {
        super.update(timeDelta);
        
        if(sTimeElapsed > LIFETIME)
            delete();
        
        float intensity = valrarix._engine20.Utility.floatFromPercentageGraph(
            sTimeElapsed / LIFETIME,
            flareGraph,
            true);
        
        this.color.set(intensity, intensity, intensity, intensity);
        scale.set(intensity);
    }
    public void renderAdditions( valrarix._engine20.RenderManager rm,
        valrarix._engine20.ShaderProgram sp)
    {
        // Adds the tinted texture straight onto the frame, so overlapping strikes stack brighter.
        rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
        sp.setUniform(rm.gl, valrarix._engine20.ShaderProgram.ARG_UNIFORM_COLOR0, color);
    }
}
