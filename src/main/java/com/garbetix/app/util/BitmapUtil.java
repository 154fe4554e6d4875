/*
 * Bitmap helpers for cropping to a square, finding a MediaStore file path, writing JPEGs,
 * downsampling image files and encoding JPEG byte arrays. The file-based helpers first read only
 * the image bounds, derive an integer inSampleSize from the longer side, then decode again at that
 * reduced size. Several helpers recycle a bitmap they receive, so a caller must not use it after
 * saveBitmapToDir, after saveBitmapToFile with isRecycle true, or after cropToSquare returns a new
 * bitmap.
 */
package com.garbetix.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * 将图片按照某个尺寸裁剪为 正方形 长宽相等
     *
     * @param bmp     原始图片
     * @param width   尺寸
     * @param gravity 裁剪方式
     * @return 裁剪后的图片，原始图片为null时返回null
     */
    public static Bitmap cropToSquare(final Bitmap bmp, final int width, final int gravity) {
        Bitmap back = null;
        if (null != bmp) {
            float bmpHeight = bmp.getHeight();
            float bmpWidth = bmp.getWidth();

            float scale = 1;
            int s = 0;
            // The shorter side sets both the crop size s and the scale. Example: 400x300 with
            // width 150 gives scale 0.5, s 300, offX 100 and offY 0; the default case crops from x
            // 50, y 0 to a 150x150 result.
            if (bmpWidth < bmpHeight) {
                scale = width / bmpWidth;
                s = (int) bmpWidth;
            } else {
                scale = width / bmpHeight;
                s = (int) bmpHeight;
            }
            Matrix mat = new Matrix();
            mat.setScale(scale, scale);

            int offX = (int) (bmpWidth - s);
            int offY = (int) (bmpHeight - s);

            int x = 0;
            int y = 0;

            // Only the exact constants TOP, BOTTOM, LEFT and RIGHT match; any other value,
            // including combinations such as TOP|LEFT, centres the crop.
            switch (gravity) {
                case Gravity.TOP:
                    x = offX / 2;
                    y = 0;
                    break;
                case Gravity.BOTTOM:
                    x = offX / 2;
                    y = offY;
                    break;
                case Gravity.LEFT:
                    x = 0;
                    y = offY / 2;
                    break;
                case Gravity.RIGHT:
                    x = offX;
                    y = offY / 2;
                    break;
                default:
                    x = offX / 2;
                    y = offY / 2;
            }
            back = Bitmap.createBitmap(bmp, x, y, s, s, mat, true);
            // Example: an immutable 150x150 source with width 150 gives scale 1 and the full
            // region, so createBitmap returns bmp itself and it is not recycled.
            if (!bmp.equals(back)) {
                bmp.recycle();//只回收被变换后的bmp，未变换的不要回收
            }
        }
        return back;
    }
    /**
     * 根据 Uri 获取 真实的 文件路径
     * @param context
     * @param contentUri 图像文件
     * @return 文件绝对路径
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        if (contentUri != null) {
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                // A null cursor, a missing DATA column or an empty result each throws in the lines
                // below, ends in the catch and yields null; the finally closes any cursor that was
                // opened.
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                cursor.moveToFirst();
                String columnName = proj[0];
                return cursor.getString(cursor.getColumnIndex(columnName));
            } catch (Exception e) {
                LogUtil.logError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 存储bitmap.
     * @param bitmap
     * @param dir 保存的目录
     * @return 返回文件路径，如果保存发生错误，则返回null
     */
    public static String saveBitmapToDir(Bitmap bitmap, String dir) {

        if (null != bitmap) {
            try {
                // Names are unique only to the millisecond, so two saves into one directory in the
                // same millisecond write the same file.
                String name = String.valueOf(System.currentTimeMillis()) + ".jpg";
                File fdir = new File(dir);
                if (!fdir.exists()) {
                    // If the directory cannot be created, opening the stream throws and the method
                    // returns null.
                    fdir.mkdirs();
                }
                File tmpFile = new File(dir, name);

                DataOutputStream dos = new DataOutputStream(
                        new FileOutputStream(tmpFile));

                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, dos);
                dos.flush();
                dos.close();
                // Reached only after a successful write; when an exception occurs first, the
                // bitmap is not recycled.
                bitmap.recycle();

                return tmpFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Writes bitmap as a JPEG at quality 70 to path, replacing any file there. A null or already
     * recycled bitmap returns false without opening the file, and recycling happens only when
     * isRecycle is true and the write succeeded.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path, boolean isRecycle) {
        if (null != bitmap && !bitmap.isRecycled()) {
            try {
                File tmpFile = new File(path);
                DataOutputStream dos = new DataOutputStream(
                        new FileOutputStream(tmpFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, dos);
                dos.flush();
                dos.close();
                if (isRecycle) {
                    bitmap.recycle();
                }
                return true;
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
        return false;
    }

    /**
     * inSampleSize is the longer side divided by its requested bound, raised to at least 1.
     * Example: 4000x3000 with reqWidth 800 gives 5, which the decoder rounds down to the power of
     * two 4, giving 1000x750 before the JPEG write.
     */
    public static boolean compressImageFile(String srcPath, String toPath, final int reqWidth, final int reqHeight) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(srcPath)) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds only outWidth and outHeight are filled. An unreadable
                // file sets them to -1, giving a sample size of 0 that is raised to 1; the second
                // decode then returns null, and saveBitmapToFile reports false.
                BitmapFactory.decodeFile(srcPath, options);
                int width = options.outWidth;
                int height = options.outHeight;
                if (width > height) {
                    options.inSampleSize = width / reqWidth;
                } else {
                    options.inSampleSize = height / reqHeight;
                }
                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(srcPath, options);
                bRet = saveBitmapToFile(bmp, toPath, true);
            } catch (Exception e) {
                LogUtil.logError(e);
            } catch (OutOfMemoryError e) {
                LogUtil.logError(e);
            }
        }
        return bRet;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            return baos.toByteArray();
        }
    }

    /**
     * Tries qualities 100, 90 and so on down to 10, returning the first encoding strictly below
     * byteLimit, or null when even quality 10 is too large. Example: with byteLimit 50000, sizes
     * of 120000 at 100 and 48000 at 90 return the quality-90 bytes after two passes.
     */
    public static byte[] bitmapToBytesUnderLimit(Bitmap bitmap, int byteLimit) {
        if (bitmap != null) {
            int i = 0;
            while (true) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 100 - (i * 10);
                if (quality <= 0) {
                    return null;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                byte[] bytes = baos.toByteArray();
                if (bytes.length < byteLimit) {
                    return bytes;
                }
                i++;
            }
        }
        return null;
    }

    /**
     * The image at path, scaled down as compressImageFile does and encoded as saveBitmapToFile
     * does (JPEG 70); null when it cannot be read.
     */
    public static byte[] compressBitmapToArr(String path, int reqWidth, int reqHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, options.outWidth > options.outHeight
                    ? options.outWidth / reqWidth : options.outHeight / reqHeight);
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            byte[] bytes = bitmapToBytes(bmp, 70);
            // bitmapToBytes already returns null for a null bitmap, so an unreadable path yields
            // null; this check only guards the recycle.
            if (bmp != null) {
                bmp.recycle();
            }
            return bytes;
        } catch (OutOfMemoryError e) {
            LogUtil.logError(e);
        }
        return null;
    }
}
