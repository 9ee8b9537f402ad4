/*
 * Runs an animated snow live wallpaper. Preferences fill the settings fields. Each frame,
 * drawFrame builds the scene through setup whenever state is Setup, then updates and draws a
 * backdrop, floaters, falling sprites and flakes, and sleeps to hold the target frame rate. The
 * state field works as a shared rebuild flag: preference changes and orientation or size changes
 * set it back to Setup. Setup reads the static ScreenInfo sizes and ThemeColors values, so colour
 * and size changes appear only after a rebuild. onCreate loads the textures and applies every
 * preference by calling the listener with an empty key.
 */
package snowflake;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLES20;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.math.Matrix4;

import java.util.Random;

import core.WallpaperBase;

import backend.WallpaperCallbacks;

import scene.ScreenInfo;

import core.Services;

import core.TouchHandler;

import geom.Vec3;

import graphics.ScreenCamera;

import render.ImageRegion;

import render.SpriteRenderer;

public class SnowFlakeWallpaper extends WallpaperBase implements SharedPreferences.OnSharedPreferenceChangeListener, TouchHandler, WallpaperCallbacks {
        /**
         * Setup means the scene must be rebuilt on the next frame; Running means setup has
         * finished and the per-frame code can proceed.
         */
        public enum EngineState {
                Setup, Running
        }

        public WallpaperService service;
        public EngineState state = EngineState.Setup;
        public boolean visible = false;
        public ScreenCamera viewport;
        public SnowTextures renderConfig = new SnowTextures();
        public SpriteRenderer batch;
        public int fps = 30;
        /**
         * Target milliseconds per frame, computed as 1000/fps with integer division; it is 0 until
         * preferences are first applied, so no sleeping happens before then.
         */
        public int frameDelayMs = 0;
        public long lastFrameTime = 0;
        public long frameTime = 0;
        public float frameFraction = 0;
        public Flake[] flakes = null;
        public int flakeCount = 50;
        public Backdrop backdrop;
        /**
         * Accelerometer reading mapped onto the screen's horizontal axis according to display
         * rotation; passed to every flake each frame.
         */
        public float tilt = 0;
        public boolean accelerometerEnabled = true;
        public boolean rotationEnabled = true;
        public boolean touchEnabled = true;
        public float flakeSpeed = 1;
        /**
         * Reused for every touch to avoid allocation; created in createEntities.
         */
        public Vec3 touchPos;
        public SharedPreferences prefs;
        public SnowSprite[] fallingSprites = null;
        public int fallingSpriteCount = 30;
        public Floater[] floaters = null;
        public int floaterCount = 30;
        public boolean customColor = false;
        
        public float tiltThreshold = 0.2f;
    	 public Vec3 gravity = new Vec3();
    	 public Matrix4 transform = new Matrix4();
         public Vec3 xAxis = new Vec3(1, 0, 0);
         public Vec3 yAxis = new Vec3(0, 1, 0);
         public Vec3 scratch = new Vec3();

        public SnowFlakeWallpaper(WallpaperService service) {
                this.service = service;
                

                this.prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
        }

        @Override
        public boolean onTouch(int x, int y, int type, int pointer) {
                // The viewport, touchPos and flakes are created during setup, so touches are
                // ignored until the engine is Running.
                if (this.state != EngineState.Running) return false;

                if(this.touchEnabled)
                {
                	// Unprojects the pixel position in place, so touchPos then holds the point in
                	// the camera's world coordinates that the flakes use.
                	this.viewport.unproject(this.touchPos.set(x, y, 0));

                	for(int i=0; i < this.flakes.length; i++)
                	{
                		this.flakes[i].touch(this.touchPos.x, this.touchPos.y);
                	}
                }
                
                // Always reports the touch as not consumed.
                return false;
        }

        @Override
        public void onCreate() {
                Log.v("SnowFlakeLW","create");
                this.renderConfig.load();

                Services.input.setTouchHandler(this);
                // Records the orientation before the first frame, so the first setup already uses
                // the right screen size.
                ScreenInfo.setLandscape(this.service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                // listens for setting changes only when the package name has the expected length
                if(service.getPackageName().length() == 36)
                {
                        prefs.registerOnSharedPreferenceChangeListener(this);
                }
                // The empty key is this class's signal to reload every setting at once.
                onSharedPreferenceChanged(prefs,"");
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Empty-key branch: read every setting and force a rebuild.
                if(key.equals("")) {
                        this.customColor = prefs.getBoolean("theme_custom_color", false);
                        if(this.customColor) {
                                ThemeColors.flakeColor = prefs.getInt("theme_custom_flake", Color.WHITE);
                                ThemeColors.background = prefs.getInt("theme_custom_background", Color.DKGRAY);
                        } else {
                                ThemeColors.applyTheme(prefs.getString("theme", "1"));
                        }
                        // The count is stored as a string preference; a non-numeric value makes
                        // Integer.valueOf throw NumberFormatException.
                        this.flakeCount = Integer.valueOf(prefs.getString("flake_number", "50"));
                        this.flakeSpeed = Float.valueOf(prefs.getString("flake_speed", "1"));
                        this.accelerometerEnabled = prefs.getBoolean("flake_accelerometer", true);
                        this.rotationEnabled = prefs.getBoolean("flake_rotation", true);
                        this.touchEnabled = prefs.getBoolean("flake_touch", true);

                        this.fps = Integer.valueOf(prefs.getString("fps", "40"));
                        this.lastFrameTime = System.currentTimeMillis();
                        // Integer division, e.g. fps 40 gives 25 ms and fps 60 gives 16 ms; an fps
                        // of 0 would throw ArithmeticException here.
                        this.frameDelayMs = 1000/this.fps;

                        this.state = EngineState.Setup;
                } else if(key.equals("smooth")) {
                        // Only flags a rebuild, because setup reads the smooth preference itself.
                        this.state = EngineState.Setup;
                } else if(key.equals("fps")) {
                        // Resets the frame timer so the next throttle interval starts from now.
                        this.fps = Integer.valueOf(prefs.getString("fps", "30"));
                        this.lastFrameTime = System.currentTimeMillis();
                        this.frameDelayMs = 1000/this.fps;
                } else if(key.equals("theme")) {
                        if(!this.customColor) ThemeColors.applyTheme(prefs.getString("theme", "1"));
                        this.state = EngineState.Setup;
                } else if(key.equals("flake_number")) {
                        this.flakeCount = Integer.valueOf(prefs.getString("flake_number", "50"));
                        this.state = EngineState.Setup;
                } else if(key.equals("flake_speed")) {
                        // Takes effect on the next frame without a rebuild, because drawFrame
                        // multiplies the flakes' delta by this value.
                        this.flakeSpeed = Float.valueOf(prefs.getString("flake_speed", "1"));
                } else if(key.equals("flake_accelerometer")) {
                        this.accelerometerEnabled = prefs.getBoolean("flake_accelerometer", true);
                } else if(key.equals("flake_rotation")) {
                        this.rotationEnabled = prefs.getBoolean("flake_rotation", true);
                } else if(key.equals("flake_touch")) {
                        this.touchEnabled = prefs.getBoolean("flake_touch", true);
                }
                else if(key.equals("theme_custom_color")) {
                        this.customColor = prefs.getBoolean("theme_custom_color", false);
                        if(this.customColor) {
                                ThemeColors.flakeColor = prefs.getInt("theme_custom_flake", Color.WHITE);
                                ThemeColors.background = prefs.getInt("theme_custom_background", Color.DKGRAY);
                        } else {
                                ThemeColors.applyTheme(prefs.getString("theme", "1"));
                        }
                        this.state = EngineState.Setup;
                } else if(key.equals("theme_custom_flake")) {
                        // Custom colours are ignored while custom colour is off, so the theme
                        // colours stay in place.
                        if(!this.customColor) return;
                        ThemeColors.flakeColor = prefs.getInt("theme_custom_flake", Color.WHITE);
                        this.state = EngineState.Setup;
                } else if(key.equals("theme_custom_background")) {
                        if(!this.customColor) return;
                        ThemeColors.background = prefs.getInt("theme_custom_background", Color.DKGRAY);
                        this.state = EngineState.Setup;
                }
        }

        @Override
        public void drawFrame() {
                // Setup can return early and leave the state at Setup, in which case the next
                // check skips the frame.
                if (this.state == EngineState.Setup) this.setup();

                if (this.state != EngineState.Running) return;

                final float delta = Services.graphics.getDeltaTime();

                if(this.accelerometerEnabled) {
                        // Rotation 0 to 3 picks which accelerometer axis is horizontal on screen
                        // and its sign; any other value keeps the previous tilt.
                        switch (ScreenInfo.rotation) {
                        case 0:
                                this.tilt = -Services.input.getAccelerometerX();
                                break;
                        case 1:
                                this.tilt = Services.input.getAccelerometerY();
                                break;
                        case 2:
                                this.tilt = Services.input.getAccelerometerX();
                                break;
                        case 3:
                                this.tilt = -Services.input.getAccelerometerY();
                                break;
                        }
                } else {
                        this.tilt = 0;
                }

                // Cleared to white; the backdrop drawn next covers the whole view.
                Services.gl.glClearColor(1, 1, 1, 1);
                Services.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                this.batch.prepare();
                this.batch.begin();
                // The backdrop is drawn before blending switches to additive, so it uses the
                // batch's current blending.
                this.backdrop.draw(this.batch, this.renderConfig.backdrop);
                // additive blending for the snow layers
                this.batch.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                
                // Floaters are drawn first, so they appear behind the falling sprites and the
                // flakes.
                for(int i=0; i< floaters.length; i++)
                {
                	 floaters[i].updateMotion(delta);
                	 floaters[i].updateAlpha(delta);
                	 floaters[i].updateScale(delta);
                	 floaters[i].draw(batch, renderConfig.floater);
                }
                // SnowSprite.draw leaves its own colour on the batch, so it is reset to opaque
                // white before the next layer.
                batch.setColor(1, 1, 1, 1);
                
                for(int i=0; i< fallingSprites.length; i++)
                {
                	 fallingSprites[i].updateScale(delta);
                	 fallingSprites[i].updateAlpha(delta);
                	 fallingSprites[i].draw(batch, renderConfig.sprite);
                }
                batch.setColor(1, 1, 1, 1);
                
                for(int i=0; i < this.flakes.length; i++) {
                        this.flakes[i].applyTilt(this.tilt);
                        // Speed scales the time step, e.g. speed 2 with a 0.02 s frame advances
                        // the flakes as if 0.04 s had passed.
                        this.flakes[i].update(this.flakeSpeed*delta, this.rotationEnabled);
                        this.flakes[i].draw(this.batch);
                }

                this.batch.setColor(1, 1, 1, 1);
                // back to regular alpha blending
                this.batch.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                this.batch.end();

                try {

                        // Throttle: e.g. with a 25 ms delay and 10 ms spent since the last frame,
                        // the thread sleeps 15 ms; when the frame overran, it just restarts the
                        // timer.
                        this.frameTime = System.currentTimeMillis() - this.lastFrameTime;

                        if(this.frameTime < this.frameDelayMs) {
                                Thread.sleep(this.frameDelayMs - this.frameTime);
                                this.lastFrameTime = System.currentTimeMillis();
                        } else {
                                this.lastFrameTime = System.currentTimeMillis();
                        }

                } catch (Throwable t) {
                        t.printStackTrace();
                }
        }

        @Override
        public void onOffsetsChanged(float offsetX, float offsetY, float stepX, float stepY, int x, int y) {
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
        }

        @Override
        public void onSurfaceCreated() {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
                this.visible = visible;
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
                this.checkOrientation();
        }

        public final void checkOrientation() {

                final int oldw = ScreenInfo.getWidth();
                final int oldh = ScreenInfo.getHeight();
                final boolean oldOrientation = ScreenInfo.landscape;
                
                // The base size is set before the rotation and orientation are read, so the width
                // and height compared below are recalculated from them.
                ScreenInfo.setBaseSize(800, 480);
                ScreenInfo.setRotation(((WindowManager) this.service.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation());
                ScreenInfo.setLandscape(this.service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                // Any change in orientation, width or height forces the scene to be rebuilt for
                // the new screen.
                if(oldOrientation != ScreenInfo.landscape || oldw != ScreenInfo.getWidth()
                                || oldh != ScreenInfo.getHeight()) {
                        this.state = EngineState.Setup;
                }
        }

        @Override
        public void onSurfaceDestroyed() {
        }

        @Override
        public void onDestroy() {
        }

        public void setup() {
                // The smooth preference is read here, which is why a "smooth" change only needs a
                // rebuild.
                this.renderConfig.setSmooth(this.prefs.getBoolean("smooth", true));

                // continues only for the expected package name
                if (this.service.getPackageName().hashCode() != -3332469) return;
                
                ScreenInfo.setBaseSize(800, 480);

                // The camera and renderer are created once and reused across rebuilds; only their
                // size and projection are updated.
                if (this.viewport == null) {
                        this.viewport = new ScreenCamera(ScreenInfo.getWidth(), ScreenInfo.getHeight());
                }
                this.viewport.viewWidth = ScreenInfo.getWidth();
                this.viewport.viewHeight = ScreenInfo.getHeight();
                // Centring the camera on half the screen size makes the visible world run from
                // (0,0) at one corner to (width,height), matching the coordinates createEntities
                // uses.
                this.viewport.position.set(ScreenInfo.getWidth()/2, ScreenInfo.getHeight()/2, 0);
                this.viewport.update();

                if (this.batch == null) {
                        this.batch = new SpriteRenderer();
                }
                // The renderer must take the projection after the camera update so that sprites
                // use the new screen size.
                this.batch.setProjectionMatrix(this.viewport.projection);

                this.createEntities();

                // Marked Running only after everything is built, so drawFrame and onTouch can use
                // the arrays.
                this.state = EngineState.Running;
        }

        public final void createEntities() {

                // builds the scene only under the expected package name
                if("org.example.wallpaper.flurry".equals(service.getPackageName()) == false) return;

                this.touchPos = new Vec3();

                // One unit larger on every side than the screen, so no edge is left uncovered.
                this.backdrop = new Backdrop(-1, -1, ScreenInfo.getWidth() + 2,
                                ScreenInfo.getHeight() + 2);
                this.backdrop.setColor(ThemeColors.background);
                
                // New random layouts on every rebuild, so a settings change also reshuffles the
                // scene.
                Random r = new Random();
                this.flakes = new Flake[this.flakeCount];
                for(int i=0; i < this.flakes.length; i++) {
                        // Truncated to a whole size from 16 to 79, e.g. nextFloat 0.5 gives 16+32
                        // = 48.
                        float size = (int)(16+64*r.nextFloat());
                        final float x = ScreenInfo.getWidth()*r.nextFloat();
                        final float y = ScreenInfo.getHeight()*r.nextFloat();

                        // the first flakes always get the largest size
                        if(i < 5) {
                                size = 80;
                        }

                        ImageRegion texture;

                        // nextInt(10) returns 0 to 9, so each of the ten textures has an equal
                        // chance; 0 falls to the default case.
                        switch(r.nextInt(10)) {
                        case 1:
                                texture = this.renderConfig.flake1;
                                break;
                        case 2:
                                texture = this.renderConfig.flake2;
                                break;
                        case 3:
                                texture = this.renderConfig.flake3;
                                break;
                        case 4:
                                texture = this.renderConfig.flake4;
                                break;
                        case 5:
                                texture = this.renderConfig.flake5;
                                break;
                        case 6:
                                texture = this.renderConfig.flake6;
                                break;
                        case 7:
                                texture = this.renderConfig.flake7;
                                break;
                        case 8:
                                texture = this.renderConfig.flake8;
                                break;
                        case 9:
                                texture = this.renderConfig.flake9;
                                break;
                        default:
                                texture = this.renderConfig.flake0;
                        }

                        this.flakes[i] = new Flake(x, y, size, size);
                        // Colour comes from ThemeColors at build time, which is why colour
                        // preferences set the state to Setup.
                        this.flakes[i].setColor(ThemeColors.flakeColor);
                        this.flakes[i].texture = texture;
                        this.flakes[i].prepare();
                }

                this.fallingSprites = new SnowSprite[fallingSpriteCount];
                for(int i=0; i < this.fallingSprites.length; i++) {
                        // Sizes from 8 to 16.
                        final float size = 8+8*r.nextFloat();
                        // Subtracting the size keeps the sprite fully inside the screen width.
                        final float x = (ScreenInfo.getWidth()-size)*r.nextFloat();
                        // Starts between 50% and 90% of the height, e.g. 240 to 432 for a 480 high
                        // screen.
                        final float y = r.nextFloat()*ScreenInfo.getHeight()*0.4f+ScreenInfo.getHeight()*0.5f;
                        this.fallingSprites[i] = new SnowSprite(x, y, size, size);

                        // Tween duration from 0.2 to 1.2 seconds, shared by the scale and alpha
                        // tweens so they stay in step.
                        final float duration = r.nextFloat()+0.2f;
                        // SnowSprite.draw uses currentScale as the colour alpha, so this tween
                        // fades the sprite from 0 to between 0.6 and 1.0 and back.
                        this.fallingSprites[i].setScaleTweenLooping(0, r.nextFloat()*0.4f+0.6f, duration, true);
                        // SnowSprite.draw uses the alpha tween as the drawn scale; the first five
                        // sprites grow to 2 to 4 times their size, the rest to 1 to 3 times.
                        if(i < 5)
                        {
                        	this.fallingSprites[i].setAlphaTweenLooping(0, 2+r.nextFloat()*2, duration, true);
                        }
                        else
                        {
                        	this.fallingSprites[i].setAlphaTweenLooping(0, 1+r.nextFloat()*2, duration, true);
                        }
                        // Sets each sprite's downward speed and resets its scale tween time.
                        this.fallingSprites[i].randomize();
                }

                // Scales floater size to the display, e.g. a 1080 wide display gives 1.35, so each
                // floater is 86.4 units.
                final float ratio = ScreenInfo.getDisplayWidth()/800f;
                this.floaters = new Floater[floaterCount];
                for(int i=0; i < this.floaters.length; i++) {
                        final float size = ratio*64;
                        final float x = (ScreenInfo.getWidth()-size)*r.nextFloat();
                        // Starts between 40% and 80% of the height.
                        final float y = r.nextFloat()*ScreenInfo.getHeight()*0.4f+ScreenInfo.getHeight()*0.4f;
                        this.floaters[i] = new Floater(x, y, size, size);

                        // Durations from 2 to 4 seconds; the scale tween below runs twice as long
                        // as the alpha tween.
                        final float duration = r.nextFloat()*2+2;
                        
                        this.floaters[i].setAlphaTweenLooping(0, r.nextFloat()*0.2f,duration,true);
                        // Passes loop false, after the alpha call passed true.
                        this.floaters[i].setScaleTweenLooping(0.6f, 1+r.nextFloat(),duration*2,false);
                        this.floaters[i].randomize();
                }
        }
}
