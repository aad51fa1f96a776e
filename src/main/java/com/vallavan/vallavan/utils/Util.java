/*
 * Static helpers that convert between hex text and bytes, and that check or mask phone numbers and
 * push tags.
 */
package com.vallavan.vallavan.utils;

public class Util {
    //字节转大写十六进制，每字节两位
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // Masking with 0xFF stops a negative byte from sign-extending, so (byte)-1 becomes FF
            // rather than FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hex2byte(String hex) {
        // The length is halved and rounded down, so a trailing odd character is dropped. A pair
        // that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    //长度转两位十六进制
    public static String toHexString(int value) {
        // Values above 255 print with more than two digits, because %02X only pads short values.
        return String.format("%02X", value);
    }

    public static boolean isMobileNum(String mobiles) {
        // matches() must cover the whole string: a 1, then a digit from 3 to 9, then nine more
        // digits, eleven in all.
        return mobiles.matches("1[3-9]\\d{9}");
    }

    //极光推送的标签只能是字母、数字、汉字和_!@#$&*+=.|
    public static boolean isValidTagAndAlias(String s) {
        return s != null && s.matches("[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+");
    }

    //手机号中间四位打码
    public static String isXingHao(String phone) {
        // Every run of 3+4+4 digits is masked, so 13800000000 becomes 138****0000. Strings without
        // such a run come back unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
