/*
 * Decodes an asset into a bitmap, uploads it as a 2D GL texture, and sets its min and mag filters.
 * It must be built on the thread whose GL context is current, after Services.files has been set.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import core.Services;

/** A GL texture made from an image in the app's assets, drawn whole. */
public class ImageRegion {
    public final int textureId;
    /** GL_LINEAR when smooth, GL_NEAREST when not */
    public int filter;

    public ImageRegion(String asset) {
        final Bitmap bitmap;
        try (InputStream in = Services.files.open(asset)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Any failure to open or read the asset surfaces as an unchecked exception.
            throw new UncheckedIOException(e);
        }
        final int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        this.textureId = id[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in the texture, so the bitmap's memory is released at once.
        bitmap.recycle();
        setSmooth(true);
    }

    /**
     * Binds the texture itself, so it may be called at any time on the GL thread.
     */
    public void setSmooth(boolean smooth) {
        filter = smooth ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
    }
}
