/*
 * Wraps an AndEngine sprite particle system that emits from a fixed point and turns its spawning
 * on and off in random bursts. The constructor stores every setting and then builds the emitter,
 * system, initializers and modifiers once in initParticleSystem. The centre, rate, particle cap,
 * texture and scale values therefore only count if given before construction, and their setters
 * change fields alone. controlBubble has to be called repeatedly: it draws a random emitting span
 * and pause, then flips spawning by comparing wall-clock milliseconds with the start of the cycle.
 */
package com.sytevio.llk.bean;

import android.opengl.GLES20;

import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

//漂浮效果
public class BubbleParticleSystem {
    //粒子的发射中心点
    private float centerX;
    private float centerY;
    //粒子的发射时间间隔比率
    private float minRate;
    private float maxRate;
    //粒子持续发射时间的范围
    private int fromTime1;
    private int toTime1;
    //控制间隔时间
    private int fromTime2;
    private int toTime2;
    /**
     * Upper limit on live particles, passed to the particle system only when it is built.
     */
    private int maxParticles;
    //粒子系统
    private SpriteParticleSystem particleSystem;
    private ITextureRegion pTextureRegion;
    //控制气泡的缩放范围
    private float fromScale;
    private float toScale;
    /**
     * True when controlBubble must draw a new gapTime1; set again as soon as spawning is switched
     * off.
     */
    private boolean canGenerateRandom1;
    /**
     * True when a new cycle must start, so controlBubble draws gapTime2 and resets preTime; set
     * again when spawning is switched back on.
     */
    private boolean canGenerateRandom2;
    /**
     * Milliseconds after preTime at which spawning is switched off.
     */
    private long gapTime1;
    /**
     * Milliseconds after preTime at which spawning is switched back on; when drawn it is gapTime1
     * plus a second random span.
     */
    private long gapTime2;
    /**
     * Replacing this through setPpe does not change the emitter the particle system was built
     * with.
     */
    private PointParticleEmitter ppe;
    /**
     * Wall-clock time in milliseconds at which the current cycle began.
     */
    private long preTime;

    public int getFromTime1() {
        return fromTime1;
    }

    public void setFromTime1(int fromTime1) {
        this.fromTime1 = fromTime1;
    }

    public int getToTime1() {
        return toTime1;
    }

    public void setToTime1(int toTime1) {
        this.toTime1 = toTime1;
    }

    public int getFromTime2() {
        return fromTime2;
    }

    public void setFromTime2(int fromTime2) {
        this.fromTime2 = fromTime2;
    }

    public int getToTime2() {
        return toTime2;
    }

    public void setToTime2(int toTime2) {
        this.toTime2 = toTime2;
    }

    public PointParticleEmitter getPpe() {
        return ppe;
    }

    public void setPpe(PointParticleEmitter ppe) {
        this.ppe = ppe;
    }

    public BubbleParticleSystem(float centerX, float centerY, float minRate,
                                float maxRate, int maxParticles, int fromTime1,
                                int toTime1, int fromTime2, int toTime2, float fromScale, float toScale, ITextureRegion pTextureRegion, VertexBufferObjectManager vbm) {
        super();
        this.centerX = centerX;
        this.centerY = centerY;
        this.minRate = minRate;
        this.maxRate = maxRate;
        this.fromTime1 = fromTime1;
        this.toTime1 = toTime1;
        this.fromTime2 = fromTime2;
        this.toTime2 = toTime2;
        this.maxParticles = maxParticles;
        this.pTextureRegion = pTextureRegion;
        this.fromScale = fromScale;
        this.toScale = toScale;
        canGenerateRandom1 = true;
        canGenerateRandom2 = true;
        // Must come last, because it reads the fields assigned above.
        initParticleSystem(vbm);
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getMinRate() {
        return minRate;
    }

    public void setMinRate(float minRate) {
        this.minRate = minRate;
    }

    public float getMaxRate() {
        return maxRate;
    }

    public void setMarxRate(float maxRate) {
        this.maxRate = maxRate;
    }

    public float getMaxParticles() {
        return maxParticles;
    }

    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public SpriteParticleSystem getParticleSystem() {
        return particleSystem;
    }

    private void initParticleSystem(VertexBufferObjectManager vbm){
        //发射粒子设置
        ppe = new PointParticleEmitter(centerX, centerY);
        // minRate and maxRate bound the spawn rate, and maxParticles caps how many particles exist
        // at once.
        particleSystem = new SpriteParticleSystem(ppe, minRate, maxRate, maxParticles, pTextureRegion, vbm);
        //initializer
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // x velocity is random between -8 and 8, and y velocity is random between -10 and -20; the
        // acceleration below points the same y way, so the vertical speed keeps growing.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-8,8,-10,-20));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, -8));
        particleSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(9, 9));
        //modifier
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 7, fromScale, toScale));
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 6, 0.9f, 0.4f));
    }
    /**
     * 控制粒子系统的状态
     */
    public void controlBubble(){
        // Example: a range of 2000..4000 may give gapTime1 3000, and 1000..2000 may add 1500, so
        // gapTime2 is 4500. Spawning then stays as it is until 3000 ms after preTime, goes off
        // there and comes back on at 4500 ms.
        if(canGenerateRandom1){
            gapTime1 = MathUtils.random(fromTime1,toTime1);
            canGenerateRandom1 = false;
        }
        if(canGenerateRandom2){
            // Uses the gapTime1 drawn for this cycle, which the block above ensures by running
            // first; resetting preTime makes both spans count from here.
            gapTime2 = gapTime1 + MathUtils.random(fromTime2, toTime2);
            canGenerateRandom2 = false;
            preTime = System.currentTimeMillis();
        }
        // Once the pause has begun, canGenerateRandom1 is true again, so later calls may redraw
        // gapTime1; gapTime2 is not redrawn until spawning resumes, so it alone ends the pause.
        if((System.currentTimeMillis() - preTime) >= gapTime1){
            particleSystem.setParticlesSpawnEnabled(false);
            canGenerateRandom1 = true;
        }
        // If one call finds both spans already passed, spawning is switched off and straight back
        // on, so a long gap between calls skips the pause.
        if((System.currentTimeMillis() - preTime) >= gapTime2){
            particleSystem.setParticlesSpawnEnabled(true);
            canGenerateRandom2 = true;
        }
    }

    /**
     * 释放资源
     */
    public void releaseParticleSystem(){
        // particleSystem itself stays assigned, so a later controlBubble call can switch spawning
        // on again while the system is hidden.
        if(particleSystem != null){
            particleSystem.setParticlesSpawnEnabled(false);
            particleSystem.setVisible(false);
            ppe = null;
        }
    }
}
