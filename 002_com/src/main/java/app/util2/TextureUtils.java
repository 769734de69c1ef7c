/*
 * Loads images into OpenGL ES 2.0 textures and sets up a render-target texture. loadTexturesOfType
 * generates one handle per resource id. For each id it takes the bitmap from QuameZoResources by
 * type or decodes it unscaled, uploads it and builds mipmaps; if any bitmap is missing it discards
 * every handle. loadCachedTextures and loadCachedAltTextures sit in front of it with a
 * SparseIntArray mapping resource id to handle. They reuse handles only when every id is present;
 * otherwise they reload the whole set and write each handle back. All GL calls need a current GL
 * context on the calling thread.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.SparseIntArray;

import app.quamezo.QuameZoResources;

import java.util.Arrays;
import java.util.Optional;

public class TextureUtils {
    /**
     * Types 1 and 2 go to two separate QuameZoResources lookups. Any other type logs and yields
     * empty, which makes the caller decode the image from resources.
     */
    public static Optional<Bitmap> decodeBitmapOfType(int type, final int resId) {
        if (type == 1) {
            return QuameZoResources.getIdleBitmap(resId);
        }
        if (type == 2) {
            return QuameZoResources.getListeningBitmap(resId);
        }
        Log.d("TextureUtil", "unknown type");
        return Optional.empty();
    }

    /**
     * glTexParameterf acts on the currently bound texture, so call this after glBindTexture.
     */
    public static void setTextureParams() {
        GLES20.glTexParameterf(3553, 10241, 9987.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
    }

    public static void createFramebufferTexture(int width, int height, final int[] textures) {
        if (textures == null || textures.length < 1) {
            return;
        }
        // Deletes every handle in the array, but only index 0 is regenerated.
        GLES20.glDeleteTextures(textures.length, textures, 0);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(3553, textures[0]);
        // Allocates width by height storage with no pixel data, to be filled by rendering.
        GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 5121, null);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        // Attaches the texture to whichever framebuffer is currently bound, so the caller must
        // bind the framebuffer first.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textures[0], 0);
        GLES20.glBindTexture(3553, 0);
    }

    public static int[] loadTexturesOfType(Context context, final int[] resIds, int type) {
        if (context == null || resIds == null || resIds.length == 0) {
            return new int[0];
        }
        int[] handles = new int[resIds.length];
        GLES20.glGenTextures(resIds.length, handles, 0);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Decodes at the image's own pixel size rather than scaling it for screen density.
        bitmapOptions.inScaled = false;
        for (int i = 0; i < resIds.length; i++) {
            Bitmap bitmap = null;
            boolean needRecycle = false;
            Optional<Bitmap> bitmapOptional = decodeBitmapOfType(type, resIds[i]);
            if (bitmapOptional.isPresent()) {
                bitmap = bitmapOptional.get();
            }
            // Bitmaps from QuameZoResources are shared and left alone. Only bitmaps decoded here
            // are recycled, and only after upload.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resIds[i], bitmapOptions);
                needRecycle = true;
            } else if (bitmap.isRecycled()) {
                LogUtil.warn("TextureUtil", "isRecycle ");
                bitmap = BitmapFactory.decodeResource(context.getResources(), resIds[i], bitmapOptions);
                needRecycle = true;
            }
            if (bitmap == null) {
                LogUtil.warn("TextureUtil", "bitmap is null");
                // A failure for any one id deletes all the handles generated above, so callers get
                // either a full set or an empty array.
                GLES20.glDeleteTextures(handles.length, handles, 0);
                return new int[0];
            }
            if (bitmap.isRecycled()) {
                LogUtil.warn("TextureUtil", "bitmap is Recycled");
                GLES20.glDeleteTextures(handles.length, handles, 0);
                return new int[0];
            }
            GLES20.glBindTexture(3553, handles[i]);
            setTextureParams();
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            if (needRecycle) {
                // texImage2D has already copied the pixels into the texture, so glGenerateMipmap
                // below does not need the bitmap.
                bitmap.recycle();
            }
            GLES20.glGenerateMipmap(3553);
            GLES20.glBindTexture(3553, 0);
        }
        return handles;
    }

    public static int[] loadCachedTextures(Context context, int[] textureRess, SparseIntArray textureCache) {
        if (textureCache == null) {
            // Without a cache nothing is loaded, and the result is all zeros, one per id.
            return new int[textureRess.length];
        }
        if (allCached(textureCache, textureRess)) {
            int[] cachedTextures = new int[textureRess.length];
            for (int i = 0; i < textureRess.length; i++) {
                cachedTextures[i] = textureCache.get(textureRess[i]);
            }
            return cachedTextures;
        }
        // A single missing id reloads every id, replacing the cached handles for the others too.
        // If loading fails, the empty result leaves the cache untouched.
        int[] freshTextures = loadTextures(context, textureRess);
        for (int i = 0; i < freshTextures.length; i++) {
            textureCache.put(textureRess[i], freshTextures[i]);
        }
        return freshTextures;
    }

    public static int[] loadCachedAltTextures(Context context, int[] textureRess, SparseIntArray textureCache) {
        if (allCached(textureCache, textureRess)) {
            int[] cachedTextures = new int[textureRess.length];
            for (int i = 0; i < textureRess.length; i++) {
                cachedTextures[i] = textureCache.get(textureRess[i]);
            }
            return cachedTextures;
        }
        int[] freshTextures = loadAltTextures(context, textureRess);
        for (int i = 0; i < freshTextures.length; i++) {
            textureCache.put(textureRess[i], freshTextures[i]);
        }
        return freshTextures;
    }

    public static boolean allCached(SparseIntArray sparseIntArray, final int[] iArr) {
        // Returns true for an empty array, in which case the cache path returns an empty array.
        return Arrays.stream(iArr, 0, iArr.length).noneMatch(i -> sparseIntArray.indexOfKey(i) < 0);
    }

    public static int[] loadTextures(Context context, final int[] textureRess) {
        return loadTexturesOfType(context, textureRess, 1);
    }

    public static int[] loadAltTextures(Context context, final int[] textureRess) {
        return loadTexturesOfType(context, textureRess, 2);
    }
}
