/*
 * Static helpers that read telephony identifiers, check an 11-digit mobile number against a
 * pattern, pop up progress and message dialogs, classify the active network, and probe for an
 * on-screen navigation bar. Every method is stateless and uses its Context only to reach system
 * services or resources. The network checks each ask ConnectivityManager for the active network
 * afresh, and isNetConnected chains them so that any one match answers true. The navigation-bar
 * pair work independently: one infers a bar from missing hardware keys, the other reads the
 * platform's bar height.
 */
package com.galdator.noahdream.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

/**
 * 通用工具。
 *
 */
public class CommonUtils {

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public static String getLocaldeviceId(final Context context) {
        // The service is cast and used without a null check, and its answer goes straight back to
        // the caller unchecked.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getIMSIid(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM serial number that TelephonyManager reports.
        return tm.getSimSerialNumber();
    }

    /**
     * 判断手机号码是否正确
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNumber(String mobiles) {
        // Requires the whole string to be 11 digits: a 1, then 3 to 9, then nine more.
        // "13812345678" passes, "12812345678" fails on its second digit, and "+8613812345678"
        // fails because String.matches must fit the entire input.
        String telRegex = "[1][3-9]\\d{9}";
        // Null and empty input both give false here, so matches is never called on null.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    /**
     * <h3>Title：弹出进度条</h3> <h3>ContentTitle：弹出进度条</h3>
     *
     * @param context
     * @param msg     将会显示的的消息字符串
     * @return dialog
     */
    public static ProgressDialog showProgressDialog(final Context context,
                                                    final String msg) {
        ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(msg);
        // The dialog is shown before touch-outside cancelling is turned off, and the caller gets
        // the instance back and is responsible for dismissing it.
        progressdialog.show();
        progressdialog.setCanceledOnTouchOutside(false);
        return progressdialog;
    }

    /**
     * <h3>Title：弹出提示框</h3> <h3>ContentTitle：弹出提示框</h3>
     *
     * @param context
     * @param msg     将会显示的的消息字符串
     */
    public static AlertDialog.Builder showMsgDialog(Context context, String msg) {
        AlertDialog.Builder dia = new AlertDialog.Builder(context);
        // The message goes into the title, and no body text or buttons are set.
        dia.setTitle(msg);
        dia.create();
        dia.show();

        // The dialog is already on screen when the builder is returned.
        return dia;
    }

    /**
     * @param context
     * @return boolean 2G网络是否连接
     * @Title：is2GConnected
     * @ContentTitle：2G网络是否连接
     */
    public static boolean is2GConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Only the subtype is compared, against CDMA, EDGE and GPRS. With no active network the
        // null check gives false.
        return activeNetwork != null && (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA || activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS);
    }

    /**
     * @param context
     * @return boolean 3G网络是否连接
     * @Title：is3GConnected
     * @ContentTitle：3G网络是否连接
     */
    public static boolean is3GConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activNetwork = connectivityManager.getActiveNetworkInfo();
        // True for any mobile connection whatever its generation, so this also answers true on 2G
        // and 4G links.
        return activNetwork != null && activNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @param context
     * @return boolean wifi网络是否连接
     * @Title：isWifiConnected
     * @ContentTitle：wifi网络是否连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activNetwork = connectivityManager.getActiveNetworkInfo();
        return activNetwork != null && activNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @param context
     * @return 是否连接4G网络
     * @Title：is4GConnected
     * @ContentTitle：4G网络是否连接
     */
    public static boolean is4GConnected(Context context) {
        Class<?> cls = TelephonyManager.class;

        // check déjà que le téléphone supporte le LTE
        Field networkType = null;
        try {
            // The LTE constant is looked up by reflection, and if TelephonyManager lacks that
            // field the method returns false at once.
            networkType = cls.getField("NETWORK_TYPE_LTE");
        } catch (NoSuchFieldException e) {
            return false;
        }

        if (networkType == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            try {
                // The field is static, so the object passed to getInt is ignored. Any reflection
                // failure is swallowed and the method falls through to false.
                int value = networkType.getInt(cls);
                return info != null && networkType != null && info.getSubtype() == value;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * @param context
     * @return boolean 网络是否连接
     * @Title：isNetConnected
     * @ContentTitle：网络是否连接
     */
    public static boolean isNetConnected(Context context) {
        // Evaluates left to right and stops at the first match. Because is3GConnected accepts
        // every mobile link, is4GConnected only runs when the active network is not mobile.
        return is2GConnected(context) || is3GConnected(context) || is4GConnected(context) || isWifiConnected(context);
    }

    /**
     * 检查设备是否带底部虚拟导航栏。
     *
     * @param context
     * @return boolean 是否带底部虚拟导航栏。
     */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A bar is assumed only when the device has neither a permanent menu key nor a back key,
        // so either hardware key alone makes the answer false.
        if (!hasMenuKey && !hasBackKey) {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }

    // 获取虚拟导航栏高度。
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform's own dimen resource. If that id is not found it is 0, and
        // getDimensionPixelSize then throws Resources.NotFoundException. The height is returned
        // whether or not checkDeviceHasNavigationBar reports a bar.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
