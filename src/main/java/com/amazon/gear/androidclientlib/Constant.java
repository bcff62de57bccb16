package com.amazon.gear.androidclientlib;

public class Constant {

    /**
     * This enumeration values offer options so you can specify if a mobile phone
     * contains the right MShop app. It is important to take special note of
     * the way MShop is identified on different phone.
     * 
     * For example, the value for Android is
     * com.amazon.mShop.android.shopping, which is different from the common
     * name of Amazon Shopping.
     * 
     */
    public enum MShopInstallationStatus {
        /**
         * The MShop is installed.
         */
        YES(1, "Yes"),

        /**
         * The MShop is not installed.
         */
        NO(0, "No");

        /**
         * mCode is the numeric form of the status: 1 when the app is installed, 0 when it is not.
         */
        private int mCode;
        /**
         * mMessage is a readable label, "Yes" or "No", kept beside the code.
         */
        private String mMessage;

        private MShopInstallationStatus(int code, String message) {
            mCode = code;
            mMessage = message;
        }
    }

}
