/*
 * Accepts only an 11-digit mobile number starting with 1 and then a digit from 3 to 9, matching
 * the whole string.
 */
package com.telvadex.app.ecosnapp.utils;

public class DataVerify {
    /**
     * 大陆手机号：11位，以1开头，第二位为3-9
     */
    public static boolean varifyPhoneNumber(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }
}
