/*
 * Draws one colored ball in two passes per frame: a masked idle layer built from three textures of
 * one color plus its circle animator, then a textured sphere turned about a fixed axis by an angle
 * that grows each frame. The constructor picks the texture set from the color and builds both
 * shader programs from one CountTable. resize must reach both programs, and draw issues GL calls,
 * so it needs a current GL context.
 */
package render.ball;

import android.content.Context;
import android.opengl.Matrix;

import com.huawei.voiceball.R;
import com.huawei.voiceball.util.ShaderUtil;

import app.graphics.DefaultBufferHolder;
import app.graphics.FloatBufferHolder;
import app.util2.CountTable;
import app.util2.TextureUtils;
import app.quamezo.gl.MaskedIdleProgram;
import app.quamezo.gl.QuameZoProgram;

public class BallRenderer {
    /**
     * Rotation in degrees; each draw uses it first and then adds focusRate.
     */
    public float angle = -180.0F;

    public MaskedIdleProgram idleShader;
    public QuameZoProgram ballShader;

    public FloatBufferHolder camera;
    public DefaultBufferHolder transform;

    /**
     * Stays null for any color other than BLUE, PURPLE or YELLOW, and then draw does nothing.
     */
    public int[] textures;
    public ShaderUtil.BallColor color;
    public SphereMesh sphere;
    public float[] axis = new float[]{0, 0, 0};
    public Context context;

    public int[] cyanTextures = new int[]{
            R.drawable.idle_cyan_souce_circle,
            R.drawable.idle_cyan_mask,
            R.drawable.idle_cyan_c,
    };

    public int[] purpleTextures = new int[]{
            R.drawable.idle_purple_souce_circle,
            R.drawable.idle_purple_mask,
            R.drawable.idle_purple_c,
    };

    public int[] yellowTextures = new int[]{
            R.drawable.idle_yellow_souce_circle,
            R.drawable.idle_yellow_mask,
            R.drawable.idle_yellow_c,
    };

    public IdleCircleRenderer animator;

    public BallRenderer(Context context, ShaderUtil.BallColor color, float[] eyes, float[] xyz, CountTable table) {
        this.context = context;
        this.camera = new FloatBufferHolder(eyes);
        this.transform = new DefaultBufferHolder();
        this.ballShader = new QuameZoProgram(context, R.raw.ball_vertex, R.raw.ball_fragment, table);
        this.color = color;
        this.sphere = new SphereMesh();
        // Replaces the zero default; the caller's array itself is kept, so later changes to it
        // change the rotation axis.
        this.axis = xyz;
        switch (this.color) {
            case BLUE: {
                this.textures = TextureUtils.loadCachedTextures(context, cyanTextures, table.getSingles());
                break;
            }
            case PURPLE: {
                this.textures = TextureUtils.loadCachedTextures(context, purpleTextures, table.getSingles());
                break;
            }
            case YELLOW: {
                this.textures = TextureUtils.loadCachedTextures(context, yellowTextures, table.getSingles());
                break;
            }
            default:
                break;
        }
        this.animator = new IdleCircleRenderer(color);
        this.idleShader = new MaskedIdleProgram(this.context, R.raw.idel_vert, R.raw.idle_frag, table);
    }

    public void resize(int width, int height) {
        this.idleShader.setScreenSize(width, height);
        this.ballShader.setScreenSize(width, height);
    }

    public void draw(float[] projMatrix, float colorAlpha, float focusRate) {
        if (this.textures == null) {
            return;
        }

        this.idleShader.useProgram();
        this.idleShader.draw(projMatrix, this.textures, colorAlpha);
        // Attribute locations are taken from the idle program while it is in use, before the
        // animator draws.
        this.animator.bindLocations(this.idleShader);
        this.animator.draw();

        float[] sphereMatrix = new float[16];
        Matrix.setIdentityM(sphereMatrix, 0);
        Matrix.rotateM(sphereMatrix, 0, this.angle, this.axis[0], this.axis[1], this.axis[2]);
        this.angle += focusRate;

        float[] overlayMatrix;
        overlayMatrix = new float[16];
        Matrix.multiplyMM(overlayMatrix, 0, projMatrix, 0, sphereMatrix, 0);
        this.ballShader.useProgram();
        // Index 2 is the third drawable of the chosen color set, used as the sphere texture.
        this.ballShader.draw(overlayMatrix, this.transform.getBuffer().getFloatBuffer(), this.camera.getBuffer().getFloatBuffer(), this.textures[2]);
        // alpha pulses between 0.6 and 1.0 with the rotation angle
        float ballAlpha = (float) Math.abs(Math.cos(Math.toRadians(this.angle) / 2.0D)) * 0.39999998F + 0.6F;
        this.ballShader.setAlphaAndBlur(ballAlpha * colorAlpha, colorAlpha);
        // The sphere must take its attribute locations from the ball program just before it is
        // drawn.
        this.sphere.bindShader(this.ballShader);
        this.sphere.draw();
    }
}
