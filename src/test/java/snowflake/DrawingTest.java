/*
 * Robolectric tests of the drawing path. They check the order and tints of a whole frame's draws
 * and blend changes through a recording renderer, the vertex values of a turned and scaled quad,
 * and that the smooth setting reaches every texture's filter.
 */
package snowflake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.opengl.GLES20;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import render.ImageRegion;
import render.SpriteRenderer;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    /** Records each draw as its image and tint, and each change of blending. */
    static class Recorder extends SpriteRenderer {
        final List<String> calls = new ArrayList<>();
        final SnowTextures textures;
        int tint;

        Recorder(SnowTextures textures) {
            this.textures = textures;
        }

        @Override
        public void setColor(float red, float green, float blue, float alpha) {
            // Records only red, green and blue as an rgb int, so expected values compare directly
            // with Color constants.
            tint = Color.rgb(red, green, blue);
            super.setColor(red, green, blue, alpha);
        }

        @Override
        public void setBlendFunction(int source, int destination) {
            calls.add("blend " + source + " " + destination);
            super.setBlendFunction(source, destination);
        }

        @Override
        public void draw(ImageRegion region, float x, float y, float originX, float originY, float width,
                float height, float scaleX, float scaleY, float rotation) {
            // Tells regions apart by reference against the loaded textures; any other region
            // counts as a flake.
            calls.add(drawn(region == textures.backdrop ? "backdrop" : region == textures.floater ? "floater"
                    : region == textures.sprite ? "sprite" : "flake", tint));
            super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        }
    }

    static String drawn(String image, int tint) {
        return image + " " + Integer.toHexString(tint);
    }

    @Test
    public void frameDrawsBackdropFloatersSpritesThenFlakesWithTheirTintsAndBlending() {
        // A custom theme with cyan flakes on a blue background and 12 flakes, so the flake draws
        // can be counted and their tint checked.
        Scenes.settings().edit().putBoolean("theme_custom_color", true).putInt("theme_custom_flake", Color.CYAN)
                .putInt("theme_custom_background", Color.BLUE).putString("flake_number", "12").commit();
        final SnowFlakeWallpaper wallpaper = Scenes.create(480, 800);
        final Recorder recorder = new Recorder(wallpaper.renderConfig);
        wallpaper.batch = recorder;
        Scenes.runBehindCheck(wallpaper);
        // Kept to check that drawFrame also moves the flakes and the floaters.
        final float flakeY = wallpaper.flakes[0].location.y, floaterY = wallpaper.floaters[0].location.y;

        wallpaper.drawFrame();

        final List<String> expected = new ArrayList<>();
        expected.add(drawn("backdrop", Color.BLUE));
        // 770 is GL_SRC_ALPHA and 1 is GL_ONE, additive blending for floaters, sprites and flakes;
        // 771, GL_ONE_MINUS_SRC_ALPHA, is set back at the end.
        expected.add("blend 770 1");
        // 30 floaters and 30 sprites, all white, whatever the flake number setting.
        expected.addAll(Collections.nCopies(30, drawn("floater", Color.WHITE)));
        expected.addAll(Collections.nCopies(30, drawn("sprite", Color.WHITE)));
        expected.addAll(Collections.nCopies(12, drawn("flake", Color.CYAN)));
        expected.add("blend 770 771");
        assertEquals(expected, recorder.calls);
        assertNotEquals(flakeY, wallpaper.flakes[0].location.y);
        assertNotEquals(floaterY, wallpaper.floaters[0].location.y);
    }

    @Test
    public void drawTurnsAndScalesTheQuadAboutItsOrigin() throws ReflectiveOperationException {
        final SpriteRenderer batch = new SpriteRenderer();
        batch.setColor(1, 0, 0, 0.5f);
        // The null region equals the renderer's initial texture and count is 0, so no flush runs
        // and the vertices stay in the array to read.
        batch.draw(null, 10, 20, 5, 10, 10, 20, 2, 1, 90);
        final Field field = SpriteRenderer.class.getDeclaredField("vertices");
        field.setAccessible(true);
        final float[] vertices = (float[]) field.get(batch);
        // lower left: (-10, -10) from the origin (15, 30), turned to (10, -10); then x, y, u, v, tint
        assertArrayEquals(new float[] {25, 20, 0, 1, 1, 0, 0, 0.5f}, Arrays.copyOf(vertices, 8), 1e-4f);
        // upper right: (10, 10) from the origin, turned to (-10, 10)
        assertArrayEquals(new float[] {5, 40, 1, 0}, Arrays.copyOfRange(vertices, 16, 20), 1e-4f);
    }

    @Test
    public void smoothSettingReachesEveryTextureFilterAtSetup() throws IllegalAccessException {
        final SnowFlakeWallpaper wallpaper = Scenes.create(480, 800);
        // false comes first, so each pass changes the filter away from the linear default of the
        // pass before it.
        for (boolean smooth : new boolean[] {false, true}) {
            Scenes.settings().edit().putBoolean("smooth", smooth).commit();
            wallpaper.setup();
            // getFields returns every public field of SnowTextures, so each loaded image is
            // checked.
            for (Field texture : SnowTextures.class.getFields()) {
                assertEquals(texture.getName(), smooth ? GLES20.GL_LINEAR : GLES20.GL_NEAREST,
                        ((ImageRegion) texture.get(wallpaper.renderConfig)).filter);
            }
        }
    }
}
