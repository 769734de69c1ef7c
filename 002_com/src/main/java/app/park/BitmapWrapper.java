/*
 * Decodes an image file into a bitmap sized for a target box. decodeBitmapFromPath first reads
 * only the image bounds, picks a subsample factor, decodes again through decodeBitmapFromFile,
 * then hands the result to clipBitmap. clipBitmap cuts a region with the target aspect ratio from
 * the decoded bitmap and shrinks it to the target width, never enlarging it. An invalid path, a
 * zero target side or a decode error gives null rather than an exception.
 */
package app.park;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Optional;

public final class BitmapWrapper {
    /**
     * Trace for a 1000x800 source and a 400x400 target: 2.5 is not below 2.0, so the else branch
     * keeps height 800, crops the width to 800 starting at x 100, and scales by 0.5 to 400x400.
     */
    private static Bitmap clipBitmap(Bitmap bitmap, int width, int height, boolean isClipTop) {
        if (bitmap == null) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth == 0 || srcHeight == 0 || (srcWidth == width && srcHeight == height)) {
            return bitmap;
        }
        DraleRiaLog.info("BitmapWrapper ", "clipBitmap before height: " + srcWidth + ", height: " + srcHeight);
        int targetWidth = srcWidth;
        int targetHeight = srcHeight;
        int x = 0;
        int y = 0;
        // Crop to the requested aspect ratio, then scale down to the requested width
        if (((float) srcWidth) / ((float) width) < ((float) srcHeight) / ((float) height)) {
            // possibleWidth holds the cropped height: the source width times the target
            // height-to-width ratio, capped at the source height.
            long possibleWidth = (long) (((float) srcWidth) / ((float) width) * ((float) height));
            if (possibleWidth > ((long) srcHeight)) {
                possibleWidth = (long) srcHeight;
            }
            targetHeight = (int) possibleWidth;
            if (isClipTop) {
                // The crop is vertically centered only when isClipTop is true; otherwise y stays 0
                // and the region starts at the top row.
                y = (int) ((((long) srcHeight) - possibleWidth) / 2);
            }
        } else {
            long possibleHeight = (long) (((float) srcHeight) / ((float) height) * ((float) width));
            if (possibleHeight > ((long) srcWidth)) {
                possibleHeight = (long) srcWidth;
            }
            targetWidth = (int) possibleHeight;
            // Horizontal crops are centered regardless of isClipTop.
            x = (int) ((((long) srcWidth) - possibleHeight) / 2);
        }
        // Capping at 1.0 means a crop narrower than the target width keeps its size; a
        // 300-pixel-wide crop for a 400-pixel target is not enlarged.
        float scale = Math.min(((float) width) / targetWidth, 1.0F);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap clipedBitmap = Bitmap.createBitmap(bitmap, x, y, targetWidth, targetHeight, matrix, false);
        if (clipedBitmap != null) {
            DraleRiaLog.info("BitmapWrapper ", "clipBitmap after width: " + clipedBitmap.getWidth() + ", height: " + clipedBitmap.getHeight());
        }
        return clipedBitmap;
    }

    private static Bitmap decodeBitmapFromFile(File file, BitmapFactory.Options option) {
        long current = System.currentTimeMillis();
        Bitmap bitmap = null;
        // try-with-resources closes the stream on every path; an IllegalArgumentException or
        // IOException is logged and leaves bitmap null.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(inputStream, null, option);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("BitmapWrapper ", " decodeStream IllegalArgumentException.");
        } catch (IOException e) {
            DraleRiaLog.error("BitmapWrapper ", " decodeStream IOException.");
        }
        DraleRiaLog.info("BitmapWrapper ", " decodeBitmapFromFileWithOptions cost : " + (System.currentTimeMillis() - current));
        return bitmap;
    }

    public static Bitmap decodeBitmapFromPath(String path, int width, int height, boolean isClipTop) {
        Optional<File> optionalFile = LocalFileUtils.getSafeFile(path);
        if (!optionalFile.isPresent()) {
            DraleRiaLog.warn("BitmapWrapper ", " decodeBitmapFromPath, file path invalid.");
            return null;
        } else if (width == 0 || height == 0) {
            return null;
        } else {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and
            // returns no pixels, so the return value of this first call is ignored.
            option.inJustDecodeBounds = true;
            decodeBitmapFromFile(optionalFile.get(), option);
            int imageHeight = option.outHeight;
            int imageWidth = option.outWidth;
            DraleRiaLog.info("BitmapWrapper ", " decodeFile height: " + imageHeight + ", width:" + imageWidth);
            // The factor is the smaller side ratio, rounded: a 4000x3000 image for a 400x400
            // target gives min(10, 7.5) = 7.5, rounded to 8, which BitmapFactory may lower further
            // to a power of two.
            option.inSampleSize = Math.round(Math.min(((float) imageWidth) / ((float) width), ((float) imageHeight) / ((float) height)));
            option.inJustDecodeBounds = false;
            Bitmap bitmap = decodeBitmapFromFile(optionalFile.get(), option);
            if (bitmap == null) {
                return bitmap;
            }
            return clipBitmap(bitmap, width, height, isClipTop);
        }
    }
}
