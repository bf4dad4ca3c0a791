/*
 * Holds one lazily created instance that gives app-wide access to a single image loader and a map
 * of favorite tracks keyed by id. Updates to the map are synchronized on that instance.
 */
package nuzar.zek.musicplayer;

import com.talrolia.state.hdvideoplayer.model.Track;
import com.talrolia.state.hdvideoplayer.utils.MyImageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide objects: the image loader and the favorite tracks by id.
 */
public class Common {
    private static Common sInstance;
    private final MyImageUtil mMyImageUtil = new MyImageUtil();
    private final Map<String, Track> mFavoriteMap = new HashMap<>();

    /**
     * Synchronized so that two threads cannot each create an instance on the first call.
     */
    public static synchronized Common getInstance() {
        if (sInstance == null)
            sInstance = new Common();
        return sInstance;
    }

    public MyImageUtil getMyImageUtil() {
        return mMyImageUtil;
    }

    public synchronized void addToFavoriteMap(Track track) {
        // A track whose id is already present replaces the earlier one.
        mFavoriteMap.put(track.getId(), track);
    }

    public synchronized void removeFromFavoriteMap(Track track) {
        removeFromFavoriteMap(track.getId());
    }

    public synchronized void removeFromFavoriteMap(String id) {
        mFavoriteMap.remove(id);
    }
}
