/*
 * Collects quads in a float array, six vertices of eight floats each, and sends them to GL in one
 * glDrawArrays when flushed. A flush happens when a draw uses a different ImageRegion, when the
 * array is full, when the blend function changes, or at end(). Per frame, call prepare, then begin
 * to bind the program and projection, then draw, then end. setColor's tint is copied into each
 * vertex rather than kept as GL state.
 */
package render;

import android.opengl.GLES20;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import scene.ScreenInfo;

/**
 * Draws tinted, scaled and turned quads through GLES20, batched until the texture or blending
 * changes. Each vertex is x, y, u, v, then the tint's red, green, blue and alpha.
 */
public class SpriteRenderer {
    /**
     * 256 quads of 6 vertices of 8 floats gives 12288 floats.
     */
    private static final int VERTEX_SIZE = 8, MAX_SPRITES = 256;
    /** The two triangles of a quad, by corner: lower left, lower right, upper right, upper left. */
    private static final int[] CORNERS = {0, 1, 2, 2, 3, 0};
    private static final String VERTEX_SHADER = "uniform mat4 u_projection;"
            + "attribute vec4 a_position; attribute vec2 a_texCoord; attribute vec4 a_color;"
            + "varying vec2 v_texCoord; varying vec4 v_color;"
            + "void main() { v_texCoord = a_texCoord; v_color = a_color; gl_Position = u_projection * a_position; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform sampler2D u_texture;"
            + "varying vec2 v_texCoord; varying vec4 v_color;"
            + "void main() { gl_FragColor = v_color * texture2D(u_texture, v_texCoord); }";

    private final float[] vertices = new float[MAX_SPRITES * CORNERS.length * VERTEX_SIZE];
    /**
     * A direct buffer in native order, because glVertexAttribPointer reads it from client memory;
     * 4 bytes per float.
     */
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final float[] color = {1, 1, 1, 1};
    private final Matrix4 projection = new Matrix4();
    /**
     * Created in a field initializer, so a renderer can only be built while a GL context is
     * current.
     */
    private final int program = GLES20.glCreateProgram(), projectionUniform;
    private int count;
    private ImageRegion texture;

    public SpriteRenderer() {
        attachShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        attachShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        // The locations are fixed before linking; flush relies on 0, 1 and 2 here, at float
        // offsets 0, 2 and 4 in each vertex.
        GLES20.glBindAttribLocation(program, 0, "a_position");
        GLES20.glBindAttribLocation(program, 1, "a_texCoord");
        GLES20.glBindAttribLocation(program, 2, "a_color");
        GLES20.glLinkProgram(program);
        projectionUniform = GLES20.glGetUniformLocation(program, "u_projection");
    }

    private void attachShader(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
    }

    /** Readies GL for a frame: the viewport covers the surface, and blending is on. */
    public void prepare() {
        GLES20.glViewport(0, 0, ScreenInfo.getDisplayWidth(), ScreenInfo.getDisplayHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    public void begin() {
        GLES20.glUseProgram(program);
        // Uploads the matrix last given to setProjectionMatrix; a later change reaches GL only at
        // the next begin.
        GLES20.glUniformMatrix4fv(projectionUniform, 1, false, projection.val, 0);
    }

    public void end() {
        flush();
    }

    public void setProjectionMatrix(Matrix4 projection) {
        this.projection.set(projection);
    }

    /** The tint of the draws that follow. */
    public void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public void setBlendFunction(int source, int destination) {
        // Flushes first, so quads already batched are drawn with the old blend function.
        flush();
        GLES20.glBlendFunc(source, destination);
    }

    /**
     * Draws the region as a quad whose lower-left corner is at x, y, scaled and turned (degrees)
     * about x + originX, y + originY.
     */
    public void draw(ImageRegion region, float x, float y, float originX, float originY, float width,
            float height, float scaleX, float scaleY, float rotation) {
        // Each draw adds exactly 48 floats and the length is a multiple of 48, so count reaches
        // the length exactly when the array is full.
        if (region != texture || count == vertices.length) flush();
        texture = region;
        final float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        for (int corner : CORNERS) {
            // Corner 0 gives right 0, top 0; corner 1 gives 1, 0; corner 2 gives 1, 1; corner 3
            // gives 0, 1.
            final int right = corner == 1 || corner == 2 ? 1 : 0, top = corner / 2;
            // Offset from the origin, then scaled. For example, originX 5, width 10, scaleX 2 at
            // corner 0 gives -10.
            final float localX = (right * width - originX) * scaleX, localY = (top * height - originY) * scaleY;
            // The offset is turned by the rotation and added back at the origin point x + originX,
            // y + originY.
            vertices[count++] = x + originX + localX * cos - localY * sin;
            vertices[count++] = y + originY + localX * sin + localY * cos;
            vertices[count++] = right;
            // The top corners get v 0, so the bitmap's first row, uploaded at t 0, shows at the
            // top.
            vertices[count++] = 1 - top;
            System.arraycopy(color, 0, vertices, count, 4);
            count += 4;
        }
    }

    private void flush() {
        if (count == 0) return;
        buffer.clear();
        buffer.put(vertices, 0, count);
        // The texture bound is the region of all the quads batched so far.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
        for (int attribute = 0; attribute < 3; attribute++) {
            buffer.position(attribute * 2);
            // Colour takes 4 floats, position and texCoord take 2; the stride is 32 bytes.
            GLES20.glVertexAttribPointer(attribute, attribute == 2 ? 4 : 2, GLES20.GL_FLOAT, false, VERTEX_SIZE * 4, buffer);
            GLES20.glEnableVertexAttribArray(attribute);
        }
        // count / 8 vertices; one quad is 48 floats, which makes 6 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count / VERTEX_SIZE);
        count = 0;
    }
}
