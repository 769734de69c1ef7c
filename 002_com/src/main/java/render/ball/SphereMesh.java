/*
 * Builds a sphere of radius 0.4 as a flat list of triangles and uploads positions, texture
 * coordinates and normals into three GL array buffers once, in the constructor. It then draws the
 * sphere with premultiplied alpha blending. The constructor calls GL, so it needs a current
 * context. bindShader must run before draw so that the attribute locations match the program in
 * use.
 */
package render.ball;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import app.graphics.NativeFloatBuffer;
import app.quamezo.gl.QuameZoProgram;

public class SphereMesh {
    /**
     * GL buffer names, in this order: positions, texture coordinates, normals.
     */
    public int[] buffers = new int[3];
    /**
     * Counts floats, not vertices; draw divides it by 3.
     */
    public int vertexCount = 0;

    public int vertexLocation;
    public int texCoordLocation;
    public int normalLocation;

    public SphereMesh() {
        float radius = 0.4F;
        List<Float> temp = new ArrayList<>(0);

        // two triangles per 10 degree step of latitude and longitude
        for (int angle = 90; angle > -90; angle -= 10) {
            // Latitude runs from 90 down to -80, which is 18 bands, and longitude from 270 down to
            // 10, which is 27 columns. Each cell emits 6 vertices, so the list ends with 18*27*18
            // = 8748 floats.
            for (int turn = 270; turn > 0; turn -= 10) {
                // The first vertex, at latitude 90 and longitude 270, is (0, 0.4, 0) because cos
                // 90 is 0: the top pole.
                temp.add((float) (radius * Math.cos(Math.toRadians(angle)) * Math.cos(Math.toRadians(turn))));
                temp.add((float) (radius * Math.sin(Math.toRadians(angle))));
                temp.add((float) (radius * Math.cos(Math.toRadians(angle)) * Math.sin(Math.toRadians(turn))));

                temp.add((float) (radius * Math.cos(Math.toRadians(angle)) * Math.cos(Math.toRadians(turn - 10))));
                temp.add((float) (radius * Math.sin(Math.toRadians(angle))));
                temp.add((float) (radius * Math.cos(Math.toRadians(angle)) * Math.sin(Math.toRadians(turn - 10))));

                temp.add((float) (radius * Math.cos(Math.toRadians(angle - 10)) * Math.cos(Math.toRadians(turn))));
                temp.add((float) (radius * Math.sin(Math.toRadians(angle - 10))));
                temp.add((float) (radius * Math.cos(Math.toRadians(angle - 10)) * Math.sin(Math.toRadians(turn))));

                // The second triangle repeats the (angle-10, turn) and (angle, turn-10) corners,
                // so both triangles share that diagonal and together cover the cell.
                temp.add((float) (radius * Math.cos(Math.toRadians(angle - 10)) * Math.cos(Math.toRadians(turn))));
                temp.add((float) (radius * Math.sin(Math.toRadians(angle - 10))));
                temp.add((float) (radius * Math.cos(Math.toRadians(angle - 10)) * Math.sin(Math.toRadians(turn))));

                temp.add((float) (radius * Math.cos(Math.toRadians(angle)) * Math.cos(Math.toRadians(turn - 10))));
                temp.add((float) (radius * Math.sin(Math.toRadians(angle))));
                temp.add((float) (radius * Math.cos(Math.toRadians(angle)) * Math.sin(Math.toRadians(turn - 10))));

                temp.add((float) (radius * Math.cos(Math.toRadians(angle - 10)) * Math.cos(Math.toRadians(turn - 10))));
                temp.add((float) (radius * Math.sin(Math.toRadians(angle - 10))));
                temp.add((float) (radius * Math.cos(Math.toRadians(angle - 10)) * Math.sin(Math.toRadians(turn - 10))));
            }
        }

        float[] vertices = new float[temp.size()];
        this.vertexCount = temp.size();

        for (int i = 0; i < this.vertexCount; i++) {
            vertices[i] = temp.get(i);
        }
        // 27 columns and 18 bands match the loop counts, so the grid yields 27*18*6 = 2916
        // coordinate pairs, one for each vertex (8748 / 3).
        int slices = 27;
        int stacks = 18;
        float[] textures = generateGridVertices(slices, stacks);
        this.uploadBuffers(vertices, textures);
    }

    public void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE, ONE_MINUS_SRC_ALPHA expects color already multiplied by alpha; depth writes are
        // turned off so the translucent sphere does not hide what is drawn after it.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDepthMask(false);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[0]);
        // Strides of 12 and 8 bytes mean 3 and 2 tightly packed floats per vertex.
        GLES20.glVertexAttribPointer(this.vertexLocation, 3, GLES20.GL_FLOAT, false, 12, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[1]);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[2]);
        GLES20.glVertexAttribPointer(this.normalLocation, 3, GLES20.GL_FLOAT, false, 12, 0);

        GLES20.glEnableVertexAttribArray(this.vertexLocation);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glEnableVertexAttribArray(this.normalLocation);

        // 8748 floats / 3 = 2916 vertices, which is 972 triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount / 3);

        GLES20.glDisableVertexAttribArray(this.vertexLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glDisableVertexAttribArray(this.normalLocation);

        // Unbinding lets later glVertexAttribPointer calls with client arrays work, since a bound
        // buffer would turn their pointer into an offset.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void bindShader(QuameZoProgram shader) {
        // A null shader keeps the previous locations, which start at 0.
        if (shader == null) {
            return;
        }
        this.vertexLocation = shader.getPositionHandle();
        this.texCoordLocation = shader.getTextureCoordHandle();
        this.normalLocation = shader.getNormalHandle();
    }

    public final void uploadBuffers(float[] vertices, float[] textures) {
        NativeFloatBuffer vertexHolder = new NativeFloatBuffer(vertices);
        NativeFloatBuffer textureHolder = new NativeFloatBuffer(textures);
        // Positions double as normals: on a sphere centered at the origin each point lies along
        // its outward normal, here with length 0.4, not 1.
        NativeFloatBuffer normalHolder = new NativeFloatBuffer(vertices);


        GLES20.glGenBuffers(3, this.buffers, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                vertexHolder.getFloatBuffer().capacity() * 4,
                vertexHolder.getFloatBuffer(),
                GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                textureHolder.getFloatBuffer().capacity() * 4,
                textureHolder.getFloatBuffer(),
                GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                normalHolder.getFloatBuffer().capacity() * 4,
                normalHolder.getFloatBuffer(),
                GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public final float[] generateGridVertices(int slices, int stacks) {
        float[] array = new float[slices * stacks * 6 * 2];

        // With 27 slices each column is 1/27 wide, so the last column spans u from 26/27 to 1.
        float textureUnitX = 1.0F / slices;
        float textureUnitY = 1.0F / stacks;

        int index = 0;

        for (int i = 0; i < stacks; i++) {

            // A float counter compared through an int cast; it steps 0, 1, ..., slices-1 as an int
            // would.
            for (float j = 0.0F; (int) j < slices; j++) {
                // Corners follow the mesh order: u grows as longitude falls and v grows as
                // latitude falls, so (0,0) maps to latitude 90, longitude 270.
                array[index++] = textureUnitX * j;
                array[index++] = textureUnitY * i;
                array[index++] = textureUnitX * j + textureUnitX;
                array[index++] = textureUnitY * i;
                array[index++] = textureUnitX * j;
                array[index++] = textureUnitY * i + textureUnitY;

                array[index++] = textureUnitX * j;
                array[index++] = textureUnitY * i + textureUnitY;
                array[index++] = textureUnitX * j + textureUnitX;
                array[index++] = textureUnitY * i;
                array[index++] = textureUnitX * j + textureUnitX;
                array[index++] = textureUnitY * i + textureUnitY;
            }
        }

        return array;
    }
}
