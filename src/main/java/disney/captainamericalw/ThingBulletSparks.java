/*
 * Short-lived ricochet flash that fades its tint along flareGraph over one second. It spawns a
 * bullet-hit particle system once after 0.1 s and deletes itself when its lifetime runs out.
 */
package disney.captainamericalw;

import javax.microedition.khronos.opengles.GL10;

//////////////////////////////////////////////////////////////////////////////////////////
// ThingBulletSparks
//////////////////////////////////////////////////////////////////////////////////////////
public class ThingBulletSparks extends valrarix._engine20.Thing
{
    private static final float LIFETIME = 1.0f;
    private static final float[] flareGraph =
        new float[] { 1.25f, 0.75f, 0.25f, 0.125f, 0.0f, 0.0f, 0.0f, 0.0f };
    
    public ThingBulletSparks()
    {
        meshName = "ricochet";
        texName = "ricochet";
        shaderName = "tint";
        color = new valrarix._engine20.Vector4();
        
        scale.set(4.0f);
        
        this.anim = new valrarix._engine20.AnimPlayer(
            0, 19, .3f, false);
    }
    
    public void update(float timeDelta)
    {
        super.update(timeDelta);
        
        // delete() does not return, so the rest of this update still runs on the final frame.
        if(sTimeElapsed > LIFETIME)
            delete();
            
        // The null check makes the particles spawn only once, on the first update past 0.1 s.
        if(particleSystem == null && sTimeElapsed > 0.1f)
            particleSystem = new ParticleBulletHit();
        
        float intensity = valrarix._engine20.Utility.floatFromPercentageGraph(
            sTimeElapsed / LIFETIME,
            flareGraph,
            true);
        
        this.color.set(intensity, intensity, intensity, intensity);
    }
    public void renderAdditions( valrarix._engine20.RenderManager rm,
        valrarix._engine20.ShaderProgram sp)
    {
        // Source times destination plus destination, so the flash brightens what is already drawn
        // in proportion to its own tint.
        rm.gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
        sp.setUniform(rm.gl, valrarix._engine20.ShaderProgram.ARG_UNIFORM_COLOR0, color);
    }
}
