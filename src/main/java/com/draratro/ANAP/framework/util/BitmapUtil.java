/*
 * Decodes bitmaps from files, HTTP URLs and Base64 text, shrinking them at decode time to fit a
 * requested pixel size, and scales or tints bitmaps already in memory. The decode paths share one
 * pattern: a bounds-only pass fills outWidth and outHeight in BitmapFactory.Options,
 * getRequestSampleSize turns those into a power-of-two inSampleSize, and a second pass decodes the
 * pixels. Failures are logged or swallowed, and the methods return null rather than throw.
 */
package com.draratro.ANAP.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bitmapの生成に関するUtility
 * <p/>
 *
 */
public class BitmapUtil {
    /**
     * Bitmap生成用パラメータを取得
     *
     * @param path
     */
    public static void getBitmapInfo(String path, BitmapFactory.Options opt) {
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills opt.outWidth
        // and opt.outHeight; getImageFile relies on those values.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
    }

    /**
     * リクエストのインメモリストアするBitmapのサイズを設定するための計算値
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static int getRequestSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        // When the image already fits both requested sides, the sample size stays 1 and the image
        // decodes at full size.
        if (height > reqHeight || width > reqWidth) {

            // Requests below 1000 pixels halve the source dimensions before the loop, so the
            // result can be about half the size a plain fit would give.
            int heightRatio = (reqHeight < 1000 ? height / 2 : height);
            int widthRatio = (reqWidth < 1000 ? width / 2 : width);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                // Worked example: a 2000×2000 image with a request of 300 gives ratios of 1000;
                // 1000 > 300 makes 2, 500 > 300 makes 4, and 250 stops the loop, so the decode is
                // 500×500.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap resize(Bitmap bm, int maxSize) {
        int height = bm.getHeight();
        int width = bm.getWidth();

        DevLog.d("bitmap max size : " + maxSize);
        DevLog.d("bitmap height   : " + height);
        DevLog.d("bitmap width    : " + width);
        DevLog.d("bitmap row bytes: " + bm.getRowBytes());
        DevLog.d("bitmap all bytes: " + bm.getRowBytes() * bm.getHeight());

        // The longer side sets the scale. Worked example: 1000 wide, 500 high and maxSize 400
        // takes the width branch, giving 0.4 and a 400×200 result.
        if (height > maxSize || width > maxSize) {
            float scale = 0;
            if (height > maxSize && height > width) {
                scale = (float) maxSize / height;
            }
            else {
                scale = (float) maxSize / width;
            }
            DevLog.d("scale : " + scale);
            // scale is zero only when maxSize is 0, and then the bitmap is returned unchanged.
            if (scale != 0) {
                // 画像のサイズを変更する
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // Returns a new bitmap and does not recycle the input; when no scaling happens,
                // the input object itself is returned.
                bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

                DevLog.d("bitmap resize height   : " + bm.getHeight());
                DevLog.d("bitmap resize width    : " + bm.getWidth());
                DevLog.d("bitmap resize row bytes: " + bm.getRowBytes());
                DevLog.d("bitmap resize all bytes: " + bm.getRowBytes() * bm.getHeight());
            }
        }
        return bm;
    }

    /**
     * ローカルのファイルからリクエストの解像度に合ったサイズのBitmapを生成
     *
     * @param context
     * @param path
     * @param maxReqPixel
     * @return
     */
    public static Bitmap getImageFile(Context context, String path, int maxReqPixel, BitmapFactory.Options opt) {
        Bitmap img = null;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // inDensity is set to the display density, which tells the decoder what density the file
        // should be treated as having.
        opt.inDensity = metrics.densityDpi;
        opt.inSampleSize = getRequestSampleSize(opt, maxReqPixel, maxReqPixel);
        opt.inJustDecodeBounds = false;

        img = BitmapFactory.decodeFile(path, opt);
        return img;
    }

    /**
     * URLより画像を取得する
     *
     * @param urlPath
     * @return
     */
    public static Bitmap getImageUrl(String urlPath, int maxSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads outWidth/outHeight first so the sample size can be computed.
        opt.inJustDecodeBounds = true;
        getImageUrl(urlPath, false, opt);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = getRequestSampleSize(opt, maxSize, maxSize);
        return getImageUrl(urlPath, false, opt);
    }

    public static Bitmap getImageUrl(String urlPath, int maxSize, boolean isUseProxy) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        getImageUrl(urlPath, isUseProxy, opt);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = getRequestSampleSize(opt, maxSize, maxSize);
        return getImageUrl(urlPath, isUseProxy, opt);
    }

    /**
     * Makes at most two attempts. The loop breaks once connect and getInputStream succeed, even if
     * the decode returned null or hit OutOfMemoryError, so only errors up to and including
     * getInputStream cause a retry.
     */
    public static Bitmap getImageUrl(String urlPath, boolean isUseProxy, BitmapFactory.Options opt) {
        Bitmap bm = null;
        for (int i = 0; i < 2; i++) {
            try {
                URL url = new URL(urlPath);
                HttpURLConnection con = null;
                if (isUseProxy) {
                    con = (HttpURLConnection) url.openConnection();
                }
                else {
                    // Proxy.NO_PROXY sends the request directly and ignores any system proxy
                    // setting.
                    con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                }
                // Each of the two timeouts is 10 seconds, so one attempt can block the calling
                // thread for about 20 seconds.
                con.setReadTimeout(10000);
                con.setConnectTimeout(10000);
                con.connect();
                InputStream is = con.getInputStream();
                try {
                    // !MEMO! OutOfMemoryErrorをcatchするのは場当たり的な対応
                    // 根本的な解決の方向に修正する必要あり
                    bm = BitmapFactory.decodeStream(is, new Rect(), opt);
                } catch (OutOfMemoryError e) {
                    DevLog.e("OutOfMemoryError : inSampleSize : " + opt.inSampleSize);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DevLog.e("エラー1: " + e.getCause() + ", path: " + urlPath);
                    }
                }
                break;
            } catch (Exception e) {
                DevLog.e("エラー2: " + e.getCause() + ", path: " + urlPath);
            }
        }
        return bm;
    }

    /**
     * Base64形式でエンコードされた画像情報をBitmap型に変換する
     *
     * @param coverart
     *            画像情報（Base64形式でエンコードされた画像情報）
     * @return Bitmap
     */
    public static Bitmap getImageFromBase64(String coverart, int maxReqPixel) {
        Bitmap bitmap = null;

        try {
            // The greedy pattern removes everything up to the last comma on the first line, such
            // as a data-URI header, and leaves the Base64 payload.
            Pattern pattern = Pattern.compile(".*,");
            Matcher matcher = pattern.matcher(coverart);
            String encoded = matcher.replaceFirst("");
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads the bounds first so the sample size can be computed.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = getRequestSampleSize(options, maxReqPixel, maxReqPixel);
            // A null input, bad Base64, an undecodable image or OutOfMemoryError all end in the
            // catches below and return null.
            bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }

        return bitmap;
    }

    public static Bitmap addGradient(Bitmap originalBitmap, int color) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // The copy is always ARGB_8888 whatever the source config, so it can take more memory than
        // the original, which is left untouched.
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The vertical gradient runs from the caller's color at the top to the fixed color
        // 0x77F5F5F5 at the bottom, and CLAMP holds the end colors beyond the range.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, color, 0x77F5F5F5, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setDither(true);
        // SRC_OVER blends the gradient over the drawn image, so the result depends on the alpha of
        // the colors passed in.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(0, 0, width, height, paint);

        return updatedBitmap;
    }
}
