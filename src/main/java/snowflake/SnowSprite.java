/*
 * A sprite with two linear tweens, one for scale and one for alpha. Each update call advances its
 * tween by delta, and a looping tween swaps its start and end when it finishes. Both tweens share
 * one loop flag, so whichever setter runs last decides whether both loop. draw uses currentScale
 * as the colour alpha and alpha as the scale factors. randomize gives the sprite a downward
 * velocity and acceleration and restarts the scale tween.
 */
package snowflake;

import java.util.Random;

import geom.Vec2;
import render.ImageRegion;
import render.SpriteRenderer;
import scene.Entity;

public class SnowSprite extends Entity {

	public float scale = 1;
	public boolean loop = false;
	//SCALE
	public float currentScale = 1;
	public float scaleStart = 1;
	public float scaleEnd = 1;
	public float scaleDelta = 0;
	public float scaleDuration = 0;
	public float scaleElapsed = 0;
	public float scaleProgress = 0;
	//ALPHA
	public float alpha = 1;
	public float alphaStart = 1;
	public float alphaEnd = 1;
	public float alphaDelta = 0;
	public float alphaDuration = 0;
	public float alphaElapsed = 0;
	public float alphaProgress = 0;

	
    public Random rng;
    public final Vec2 position;
    public SnowSprite(float x, float y, float width, float height) {
        super(x, y, width, height);
    	rng = new Random();
        // Holds the start point in its own Vec2; draw uses the Entity location instead.
        this.position = new Vec2(x, y);
    }
    
    public void draw(SpriteRenderer batch, ImageRegion texture)
    {
    	batch.setColor(1, 1, 1, currentScale);
    	batch.draw(texture, this.location.x, this.location.y, bounds.width/2f, bounds.height/2f, bounds.width, bounds.height, alpha, alpha, 0f);
    }
    public void randomize()
    {
    	// Downward speed from 120 to 200, growing by a downward acceleration from 0.01 to 2.01.
    	velocity.set(0,-(120+80*rng.nextFloat()));
    	acceleration.set(0, -(0.01f+2*rng.nextFloat()));
        // Starts the scale tween part-way at a random value from 0.2 to 0.6 and resets its elapsed
        // time.
        this.currentScale = 0.2f+0.4f*rng.nextFloat();
        this.scaleElapsed = 0;
        this.scale = 1+rng.nextFloat()*4;
    }
    
	public void setScaleTween(float start, float end, float duration)
	{
		this.currentScale = start;
		this.scaleStart = start;
		this.scaleEnd = end;
		// The change is stored once so each update needs only one multiply.
		this.scaleDelta = end - start;
		this.scaleElapsed = 0;
		this.scaleDuration = duration;
	}
	public void setScaleTweenLooping(float start, float end, float duration, boolean loop)
	{
		this.setScaleTween(start, end, duration);
		// Sets the single loop flag that both tweens read.
		this.loop = loop;
	}
	
	public void setAlphaTween(float start, float end, float duration)
	{
		this.alpha = start;
		this.alphaStart = start;
		this.alphaEnd = end;
		this.alphaDelta = end - start;
		this.alphaElapsed = 0;
		this.alphaDuration = duration;
	}
	public void setAlphaTweenLooping(float start, float end, float duration, boolean loop)
	{
		this.setAlphaTween(start, end, duration);
		this.loop = loop;
	}
	
	
	public void updateScale(float delta)
	{
		this.scaleElapsed+=delta;
		// With a duration of 0 the finished branch is taken at once, so this quotient is never
		// used.
		this.scaleProgress = this.scaleElapsed / this.scaleDuration;
		if(this.scaleElapsed >= this.scaleDuration)
		{
			// Snaps to the end value, so a large delta never carries the value past it.
			this.currentScale = this.scaleEnd;
			if(this.loop)
			{
				// Ping-pong: e.g. 0 to 0.8 restarts as 0.8 to 0 with elapsed reset to 0; time
				// beyond the end is dropped.
				this.setScaleTween(this.scaleEnd, this.scaleStart, this.scaleDuration);
			}
		}
		else
		{
			// Linear interpolation, e.g. start 0, end 0.8, duration 1 and elapsed 0.25 give 0.2.
			this.currentScale = this.scaleStart + this.scaleDelta*this.scaleProgress;
		}
	}
	
	public void updateAlpha(float delta)
	{
		this.alphaElapsed+=delta;
		this.alphaProgress = this.alphaElapsed / this.alphaDuration;
		if(this.alphaElapsed >= this.alphaDuration)
		{
			this.alpha = this.alphaEnd;
			if(this.loop)
			{
				// Same swap as the scale tween, using the shared loop flag.
				this.setAlphaTween(this.alphaEnd, this.alphaStart, this.alphaDuration);
			}
		}
		else
		{
			this.alpha = this.alphaStart + this.alphaDelta*this.alphaProgress;
		}
	}
}
