package cn.norbedor.npk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
