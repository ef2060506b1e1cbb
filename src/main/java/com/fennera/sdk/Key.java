/*
 * The enums name the ad layouts and the events reported through the dialog callbacks; isMediation
 * is a mutable static flag that any class can change.
 */
package com.fennera.sdk;

/**
 * 광고 형태와 이벤트 상수
 */
public class Key {
    /**
     * true: ads are loaded through the MediationManager.
     */
    public static boolean isMediation = true;

    public enum ENDING_TYPE { FULL, SHORTCUT }

    public enum ENDING_KEYCODE { ADCLICK, CANCEL, CLOSE, BACKKEY_CLOSE }

    public enum INTERSTITIAL_TYPE { SMALL, NORMAL, FULL, SHORTCUT }

    public enum INTERSTITIAL_KEYCODE { ADCLICK, CLOSE }
}
