package cn.norbedor.utils;

import android.os.Environment;

public class SDCardTools {
    /**
     * 判断是否有SDCard
     * @return true 有 false 没有
     */
    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
