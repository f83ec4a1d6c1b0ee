/*
 * Loads ten sound effects into one shared SoundPool and plays them by index, gated on a load flag
 * and the "sound" preference. init builds the pool with game and sonification attributes,
 * registers a listener that sets loaded, then loads each raw resource and stores the sample id it
 * returns at the matching SOUND_* index. play maps an index through soundIds to a sample id.
 * release fills the ids with -1 and frees the pool, after which play returns early because the
 * pool is null.
 */
package kr.soltevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.preference.PreferenceManager;

import java.util.Arrays;

/**
 * All state is static. init must run before play, and one pool serves the whole app.
 */
public class SoundManager {
    private static final String TAG = "SdkSoundPool";
    private static SoundPool soundPool;
    /**
     * Set by the load-complete callback on its first call, whatever the status, and never cleared,
     * so it only means that some sample has finished loading.
     */
    private static boolean loaded;
    private static Context appContext;

    /**
     * These are indices into soundIds, not SoundPool sample ids; play maps them through the array.
     * They are public and non-final, and each must stay within 0 to 9 to fit the ten-slot array.
     */
    public static int SOUND_START = 0;
    public static int SOUND_FINISH = 1;
    public static int SOUND_ERASER = 2;
    public static int SOUND_HINT = 3;
    public static int SOUND_NUMBER_NORMAL = 4;
    public static int SOUND_NUMBER_INCORRECT = 5;
    public static int SOUND_NUMBER_PENCIL = 6;

    public static int SOUND_FINISH2 = 7;
    public static int SOUND_FINISH3 = 8;
    public static int SOUND_CLICK = 9;

    private static SharedPreferences preferences;
    /**
     * Holds the sample id that SoundPool.load returned for each SOUND_* index; release overwrites
     * every slot with -1.
     */
    private static int[] soundIds = new int[10];

    public static void init(Context appContext) {
        AppUtils.log(TAG, "init()");
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most five effects can sound at the same time from this pool.
        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(5).build();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        // load returns the sample id at once while decoding goes on in the background, which is
        // why play checks loaded first.
        soundIds[SOUND_START] = soundPool.load(appContext, R.raw.start, 1);
        soundIds[SOUND_FINISH] = soundPool.load(appContext, R.raw.finish, 1);
        soundIds[SOUND_ERASER] = soundPool.load(appContext, R.raw.eraser, 1);
        soundIds[SOUND_HINT] = soundPool.load(appContext, R.raw.hint, 1);
        soundIds[SOUND_NUMBER_NORMAL] = soundPool.load(appContext, R.raw.number01_normal, 1);
        soundIds[SOUND_NUMBER_INCORRECT] = soundPool.load(appContext, R.raw.number02_incorrect, 1);
        soundIds[SOUND_NUMBER_PENCIL] = soundPool.load(appContext, R.raw.number03_pencil, 1);

        soundIds[SOUND_FINISH2] = soundPool.load(appContext, R.raw.finish2, 1);
        soundIds[SOUND_FINISH3] = soundPool.load(appContext, R.raw.finish3, 1);
        soundIds[SOUND_CLICK] = soundPool.load(appContext, R.raw.click, 1);
    }

    /**
     * soundId is a SOUND_* index, not a pool sample id; an index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void play(int soundId) {
        if(!loaded) {
            return;
        }

        if(soundPool == null) {
            return;
        }

        // The "sound" preference defaults to true, so effects play until the setting is turned
        // off.
        boolean isSound = preferences.getBoolean("sound",true);
        if(!isSound) {
            return;
        }

        // Plays at full volume on both channels, with priority 0, no loop and normal rate 1.
        soundPool.play(soundIds[soundId], 1, 1, 0, 0, 1);
    }

    public static void release() {
        AppUtils.log(TAG, "release()");

        // loaded is left true here; a later play stops at the null pool check instead.
        Arrays.fill(soundIds, -1);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
