/*
 * Draws one static image texture on a quad through a BasicTextureProgram. The drawable loaded is
 * chosen by useNormal, and the quad's vertex handles are taken from the program at construction.
 */
package render.ball;

import android.content.Context;
import android.opengl.Matrix;

import app.util2.CountTable;
import app.util2.TextureUtils;
import app.quamezo.gl.BasicTextureProgram;
import com.huawei.quamezo.R$drawable;
import com.huawei.quamezo.R$raw;

public class IdleImageRenderer {

    public static final float[] VERTICES = {-1.0f, 1.0f, -1.0f, 0.0f, 0.0f, 1.0f, 1.0f, -1.0f, 1.0f, 0.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f, 0.0f, 1.0f};

    public ImageModel imageModel;

    public BasicTextureProgram program;

    public int[] textureIds;

    public IdleImageRenderer(Context context, boolean useNormal, CountTable percent) {
        this.program = new BasicTextureProgram(context, R$raw.image_vert, R$raw.image_frag_static, percent);
        this.textureIds = TextureUtils.loadTextures(context, new int[]{useNormal ? R$drawable.idle_yoyo : R$drawable.idle});
        this.imageModel = new ImageModel(VERTICES);
        this.imageModel.bindLocations(this.program);
    }

    public void draw(float[] mvpMatrix, float alpha) {
        this.program.useProgram();
        // Without textures, the program is still used and the quad drawn, but the program's draw
        // call is skipped.
        if (this.textureIds != null) {
            // scaleM edits the caller's matrix in place, shrinking x and y to 85 percent; calling
            // again with the same array shrinks it further.
            Matrix.scaleM(mvpMatrix, 0, 0.85f, 0.85f, 1.0f);
            this.program.draw(mvpMatrix, this.textureIds[0], alpha);
        }
        this.imageModel.draw();
    }
}
