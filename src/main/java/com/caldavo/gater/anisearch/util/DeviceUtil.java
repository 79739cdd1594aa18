/*
 * Collects device and app information for the rest of the app: package version and label, Wi-Fi
 * MAC address, a device identifier, connectivity, and screen size and density. It also offers
 * helpers for bitmap resizing, EXIF-based rotation and the soft keyboard. The public static fields
 * act as a process-wide cache: getAppVersion and getAppVersionName fill APP_VERSION,
 * APP_VERSION_CODE and APP_NANE, and getWifiMacAddress fills wifiMacAddress, so these fields keep
 * their defaults until one of those methods has run. getOptimalBitmapFile chains the helpers
 * together: it sizes the decode against getDeviceWidth and getDeviceHeight, turns the EXIF tag
 * into degrees with exifOrientationToDegrees, rotates with rotate, and writes the result back over
 * the source file.
 */
package com.caldavo.gater.anisearch.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 단말기 관련 정보를 가져오는 유틸 클래스, 단말기 해상도/버전/디바이스ID 등 단말기 정보 관련 정리
 */

public abstract class DeviceUtil {

    /**
     * Once this holds a non-empty value, getWifiMacAddress returns it without touching Wi-Fi
     * again.
     */
    public static String wifiMacAddress = null;
    public static String APP_VERSION = "NONE";
    public static int APP_VERSION_CODE = 0;
    public static String APP_NANE = "NONE";
    public static String APP_PUSH_KEY = "";

    /**
     * 클라우드 메시지 키를 반환한다.
     *
     * @return 클라우드메시지키값
     */
    public static String getAppPushKey(Application application) {
        // The application argument is not read. The value is whatever APP_PUSH_KEY last held,
        // which is the field's initial value until something assigns it.
        return APP_PUSH_KEY;
    }

    /**
     * 이 앱의 버전을 반환한다.
     *
     * @return 버전값
     */
    public static int getAppVersion(Application application) {
        // Besides returning the version code, this refreshes all three cached app fields. If the
        // package is not found it returns -1 and leaves the fields at their previous values.
        try {
            PackageInfo packInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            APP_VERSION = packInfo.versionName;
            APP_VERSION_CODE = packInfo.versionCode;

            APP_NANE = packInfo.applicationInfo.loadLabel(application.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return APP_VERSION_CODE;
    }

    /**
     * Does the same lookup as getAppVersion, but on failure it returns the previously cached name,
     * or "NONE" if nothing was cached, instead of an error value.
     */
    public static String getAppVersionName(Application application) {
        try {
            PackageInfo packInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            APP_VERSION = packInfo.versionName;
            APP_VERSION_CODE = packInfo.versionCode;
            APP_NANE = packInfo.applicationInfo.loadLabel(application.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return APP_VERSION;
    }

    /**
     * Shared across calls. getWifiMacAddress resets it to 0 before each polling loop.
     */
    static int retryCount = 0;

    /**
     * '와이파이 맥어드레스'를 받아온다.
     *
     * @param context
     * @return
     */
    public static String getWifiMacAddress(Context context) {
        // result stays null on every early exit, so callers get null whenever the address could
        // not be read.
        String result = null;
        if (StringUtil.isNotEmpty(wifiMacAddress)) {
            result = wifiMacAddress;
        } else {
            try {

                WifiManager wifiman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                boolean isWifiOff = false;

                // If Wi-Fi is off it is switched on, and isWifiOff remembers this so Wi-Fi can be
                // switched back off once polling ends.
                if (wifiman.isWifiEnabled() == false) {
                    wifiman.setWifiEnabled(true);
                    isWifiOff = true;
                }
                retryCount = 0;
                // Polls at most three times and sleeps 500 ms before each read, so the calling
                // thread can block for about 1.5 s. The loop ends early as soon as a non-null
                // address arrives. If all three reads return null, wifiMacAddress stays null and
                // the next call tries again.
                while (wifiMacAddress == null) {
                    retryCount++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return result;
                    }
                    WifiInfo wifiinfo = wifiman.getConnectionInfo();
                    wifiMacAddress = wifiinfo.getMacAddress();
                    if (retryCount >= 3)
                        break;
                }
                if (isWifiOff) {
                    wifiman.setWifiEnabled(false);
                }

                Log.v("wifiMacAddress", "" + wifiMacAddress);

            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            result = wifiMacAddress;

        }
        return result;
    }

    /**
     * 단말기의 ID를 반환한다.
     *
     * @return 단말기의 ID
     */
    public static String getDeviceId(Context context) {

        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Falls back to Settings.Secure.ANDROID_ID when the telephony ID is null or empty, and
            // also when the telephony lookup throws.
            deviceId = tm.getDeviceId();
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * Network 사용 가능 여부를 조사한다
     *
     * @param context
     * @return
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. No active network (null) counts as
        // offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * 단말기의 가로 해상도 값을 반화한다.
     *
     * @param context
     * @return
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 단말기의 세로 해상도 값을 반화한다.
     *
     * @param context
     * @return
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 단말기의 픽셀당 dpi 값을 반화한다.
     *
     * @param context
     * @return
     */
    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 비트맵을 주어진 값에 맞게 리사이즈 한다.
     *
     * @param context
     * @param bitmap
     * @param maxWidth_dp
     * @param maxHeight_dp
     * @return
     */
    public static Bitmap getDeviceOptimalResizedBitmap(Context context, Bitmap bitmap, int maxWidth_dp, int maxHeight_dp) {

        // Both limits are converted from dp to pixels first, with the fraction truncated by
        // dpToPx.
        int maxWidth_px = dpToPx(context, maxWidth_dp);
        int maxHeight_px = dpToPx(context, maxHeight_dp);

        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        int resizedWidth;
        int resizedHeight;

        float scaleFactor;

        // Only one side is fitted: a landscape image (width > height) gets exactly the max height,
        // and a portrait or square one gets exactly the max width. The other side follows the
        // aspect ratio, so it can exceed its own limit, and small images are scaled up. For
        // example, 100 dp at density 2.0 is 200 px, so an 800x400 bitmap gets scale 0.5 and
        // becomes 400x200.
        if (originWidth > originHeight) {
            scaleFactor = (float) maxHeight_px / (float) originHeight;
            resizedWidth = (int) (originWidth * scaleFactor);
            resizedHeight = maxHeight_px;
        } else {
            scaleFactor = (float) maxWidth_px / (float) originWidth;
            resizedHeight = (int) (originHeight * scaleFactor);
            resizedWidth = maxWidth_px;
        }

        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
    }

    public static Bitmap getOptimalBitmapFile(Context context, String sourceFilePath, boolean isRotate) {

        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888, so any transparency
        // in the file is lost.
        bitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
        // This first decode only reads the header into outWidth and outHeight without allocating
        // pixels, and those sizes drive the sample size chosen below.
        bitmapOption.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(sourceFilePath, bitmapOption);

        float scale;
        // integer division: scale is truncated to whole steps
        float scaleWidth = bitmapOption.outWidth / getDeviceWidth(context);
        // For example, a 3000x4000 image on a 1080x1920 screen gives 3000/1080 = 2 and 4000/1920 =
        // 2, so scale is 2 and inSampleSize becomes 2. An image smaller than the screen gives 0
        // and is decoded at full size.
        float scaleHeight = bitmapOption.outHeight / getDeviceHeight(context);
        if (scaleWidth > scaleHeight) {
            scale = scaleWidth;
        } else {
            scale = scaleHeight;
        }
        // Picks the largest of 8, 6, 4 or 2 that is not above scale, or 1 otherwise.
        if (scale >= 8) {
            bitmapOption.inSampleSize = 8;
        } else if (scale >= 6) {
            bitmapOption.inSampleSize = 6;
        } else if (scale >= 4) {
            bitmapOption.inSampleSize = 4;
        } else if (scale >= 2) {
            bitmapOption.inSampleSize = 2;
        } else {
            bitmapOption.inSampleSize = 1;
        }
        // This flag must be reset before the real decode, or the second call would again return
        // only the bounds.
        bitmapOption.inJustDecodeBounds = false;
        Log.d("KIDSTIME_DEBUG", "[before] inSampleSize : " + bitmapOption.inSampleSize + " , outWidth : " + bitmapOption.outWidth + " , outHeight : " + bitmapOption.outHeight + " , scale : " + scale);

        Bitmap bitmap = BitmapFactory.decodeFile(sourceFilePath, bitmapOption);
        // A file that is no image decodes to null; it is left as it is.
        if (bitmap == null) {
            return null;
        }

        Log.d("KIDSTIME_DEBUG", "[after] inSampleSize : " + bitmapOption.inSampleSize + " , outWidth : " + bitmapOption.outWidth + " , outHeight : " + bitmapOption.outHeight + " , scale : " + scale);

        try {

            // EXIF is read before the file is overwritten
            if (isRotate == true) {
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(sourceFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Unreadable EXIF counts as normal orientation.
                int exifOrientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int exifDegree = exifOrientationToDegrees(exifOrientation);

                bitmap = rotate(bitmap, exifDegree);
            }

            // Overwrites the source file with the possibly rotated bitmap as JPEG at quality 100.
            // The written file carries no EXIF orientation, so a later call with isRotate reads
            // normal orientation and does not rotate it again.
            FileOutputStream fileOut = new FileOutputStream(sourceFilePath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
            fileOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The decoded, possibly rotated bitmap is returned even when writing the file failed,
        // since that IOException is only printed.
        return bitmap;
    }

    /**
     * Only the three pure rotation tags map to degrees. Normal, undefined, mirrored and transposed
     * tags all give 0, which rotate treats as no change.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();

            // Rotates about the bitmap center. createBitmap sizes the output to the rotated
            // bounds, so 90 and 270 swap the width and height.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap may return the same instance. The input is recycled only when a new
                // bitmap was made, so the returned bitmap is never a recycled one, but after a
                // real rotation the caller's original reference is recycled and must not be used.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            }
        }
        return bitmap;
    }

    /**
     * 소프트 키보드를 보여준다.
     *
     * @param context
     * @param view    ( Input text view )
     */
    public static void showVirtualKeyboard(Context context, View view) {
        // A null context does nothing. Focus is cleared first; the keyboard is requested and focus
        // set again only if the view is currently shown, so a hidden view ends up without focus.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            view.clearFocus();
            if (view.isShown()) {
                imm.showSoftInput(view, 0);
                view.requestFocus();
            }
        }
    }

    /**
     * DP -> PX값으로 변환하는 메소드
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The float result is truncated: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4
        // (from 4.5).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
