/*
 * Draws one unrotated, unscaled quad of the given image at its location, sized to its bounds and
 * tinted with its own colour.
 */
package snowflake;

import render.ImageRegion;
import render.SpriteRenderer;
import scene.Entity;

/** Fills its bounds with the theme's background colour. */
public class Backdrop extends Entity {
    public Backdrop(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public void draw(SpriteRenderer batch, ImageRegion region) {
        batch.setColor(color[0], color[1], color[2], color[3]);
        batch.draw(region, location.x, location.y, 0, 0, bounds.width, bounds.height, 1, 1, 0);
    }
}
