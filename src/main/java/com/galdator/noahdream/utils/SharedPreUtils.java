/*
 * Keeps the signed-in user's details and notification switches in one private SharedPreferences
 * file, each value under its own key constant. Every setter takes a fresh editor, writes one key
 * and commits synchronously, returning whether the write was stored. Every getter reads the same
 * file and falls back to a fixed default when the key is absent. setUserPsd stores a SHA-256 hex
 * digest rather than the text it receives, so getUserPSD returns that digest and any comparison
 * must hash the candidate the same way first.
 */
package com.galdator.noahdream.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SharedPreferences 工具类
 *
 */
public class SharedPreUtils {
    /**
     * shared preference 名称
     */
    public final static String SP_NAME = "com.galdator.noah";

    /**
     * Key strings are public and are what lands in the file, so changing one orphans any value
     * already saved under the old string.
     */
    public static final String USER_NAME = "user_name";

    public static final String USER_ID = "user_id";

    public static final String USER_PSD = "user_psd";

    public static final String IS_LOGIN = "is_login";

    public static final String USER_AVATAR_PATH = "user_avatar_path";

    public static final String IS_RECEIVE_MSG = "is_receive_msg";

    public static final String IS_OPEN_VOICE = "is_open_voice";

    public static final String IS_OPEN_VIBRATOR = "is_open_vibrator";

    public static final String USER_ADDRESS = "user_address";

    /**
     * Saved under the string first_path, which differs from the constant's name, and changing that
     * string loses previously stored values.
     */
    public static final String USER_FIRST_AVATAR = "first_path";



    /**
     * 获取SharedPreferences
     *
     * @param context
     * @return
     */
    private static SharedPreferences getPreferences(Context context) {
        // Every call asks for the same file name in MODE_PRIVATE, so all getters and setters share
        // one store that is private to this app.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取SharedPreferences.Editor
     *
     * @param context
     * @return
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        // Each call hands out a new editor, so every setter commits its own single change and
        // nothing is batched across setters.
        return getPreferences(context).edit();
    }

    /**
     * 保存用户名。
     *
     * @param context
     * @param userName，可根据实际需要修改。
     * @return
     */
    public static boolean setUserName(Context context, String userName) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(USER_NAME, userName);
        // commit writes synchronously on the calling thread and returns false if the write failed.
        return editor.commit();
    }

    public static String getUserName(Context context) {
        // A missing name reads back as an empty string, not null.
        return getPreferences(context).getString(USER_NAME, "");
    }

    public static boolean setUserId(Context context, String id) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(USER_ID, id);
        return editor.commit();
    }

    public static String getUserId(Context context) {
        return getPreferences(context).getString(USER_ID, "");
    }

    /**
     * 保存密码：只存其 SHA-256 摘要（十六进制），不存明文。
     */
    public static boolean setUserPsd(Context context, String userPsd) {
        SharedPreferences.Editor editor = getEditor(context);
        try {
            // A null password throws NullPointerException here, before anything is written.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userPsd.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 32 digest bytes as a non-negative number. %064x
            // then pads with leading zeros to a fixed 64 hex characters, so a digest whose first
            // byte is 0x00 still prints 64 characters rather than 62.
            editor.putString(USER_PSD, String.format("%064x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this branch turns the
            // checked exception into an unchecked one instead of returning false.
            throw new IllegalStateException(e);
        }
        return editor.commit();
    }

    public static String getUserPSD(Context context) {
        // Returns the stored hex digest, or an empty string if none was saved, not the original
        // password.
        return getPreferences(context).getString(USER_PSD, "");
    }


    public static boolean setIsLogin(Context context, boolean isLogin) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(IS_LOGIN, isLogin);
        return editor.commit();
    }

    public static boolean getIsLogin(Context context) {
        // Reads as logged out when the flag was never saved.
        return getPreferences(context).getBoolean(IS_LOGIN, false);
    }

    public static boolean setUserAvatarPath(Context context, String avatarPath) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(USER_AVATAR_PATH, avatarPath);
        return editor.commit();
    }

    public static String getUserAvatarPath(Context context) {
        return getPreferences(context).getString(USER_AVATAR_PATH, "");
    }

    public static boolean setIsReceiveMsg(Context context, boolean isReceiveMsg) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(IS_RECEIVE_MSG, isReceiveMsg);
        return editor.commit();
    }

    public static boolean getIsReceiveMsg(Context context) {
        // Message receipt defaults to on until a false is saved.
        return getPreferences(context).getBoolean(IS_RECEIVE_MSG, true);
    }


    public static boolean setIsOpenVoice(Context context, boolean isOpenVoice) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(IS_OPEN_VOICE, isOpenVoice);
        return editor.commit();
    }

    public static boolean getIsOpenVoice(Context context) {
        // Voice alerts default to on, like the other two notification switches.
        return getPreferences(context).getBoolean(IS_OPEN_VOICE, true);
    }


    public static boolean setIsOpenVibrator(Context context, boolean isOpenVibrator) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(IS_OPEN_VIBRATOR, isOpenVibrator);
        return editor.commit();
    }

    public static boolean getIsOpenVibrator(Context context) {
        // Vibration defaults to on when the key is missing.
        return getPreferences(context).getBoolean(IS_OPEN_VIBRATOR, true);
    }

    public static boolean setUserAddress(Context context, String userAddress) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(USER_ADDRESS, userAddress);
        return editor.commit();
    }

    public static String getUserAddress(Context context) {
        // An unsaved address reads back as an empty string.
        return getPreferences(context).getString(USER_ADDRESS, "");
    }

    public static boolean setUserFirstPath(Context context, String firstPath) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(USER_FIRST_AVATAR, firstPath);
        return editor.commit();
    }

    public static String getUserFirstPath(Context context) {
        // Uses the first_path key, so it returns an empty string until setUserFirstPath has
        // committed a value.
        return getPreferences(context).getString(USER_FIRST_AVATAR, "");
    }

}
