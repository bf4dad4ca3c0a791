package nuzar.zek.musicplayer;

public class Const {
    /** Ads are requested when on; the ads stand-in never fills one. */
    public static boolean isActive_adMob = true;
}
