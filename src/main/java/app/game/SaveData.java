/*
 * Every member is static, so one save state serves the whole app. init opens the preferences and
 * picks slot 0, and from then on the slot prefixes each key that the getters and setters build.
 * All writes go through writeInt or writeBoolean, which commit each value at once. Reads fall back
 * to defaults, so an empty slot reads as 0 stars, 0 best, 0 score and 3 unlocked levels.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps progress per save slot in the "record" preferences. Most keys are prefixed with the slot
 * number, so slot 1, level 5 stars is stored under "1star5". The "sound" key has no prefix and is
 * shared by all slots.
 */
public class SaveData {
    public static Context context;
    /**
     * selectedLevel is the level chosen on the map and currentLevel is the one being played.
     * Game.startLevel copies the first into the second.
     */
    public static int selectedLevel = 1;
    public static int currentLevel = 1;
    public static int levelSet;
    private static int slot;
    private static SharedPreferences prefs;

    public static int readInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    /**
     * context must be assigned before this call, and every read or write needs prefs set here
     * first.
     */
    public static void init() {
        prefs = context.getSharedPreferences("record", 0);
        setSlot(0);
    }

    public static void setSlot(int slot) {
        SaveData.slot = slot;
        // The slot's highest unlocked level, capped at 72, is the one selected at first.
        selectedLevel = Math.min(72, getUnlocked());
    }

    public static void updateStars(int level, int stars) {
        // Only a higher star count is written, so replaying a level never lowers the record.
        if (stars > getStars(level)) {
            // For example, if slot 1 has 2 stars stored for level 5, updateStars(5, 1) writes
            // nothing and updateStars(5, 3) stores 3 under "1star5".
            writeInt(slot + "star" + level, stars);
        }
    }

    public static void setSoundEnabled(boolean on) {
        writeBoolean("sound", on);
    }

    public static boolean readBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static int getSlot() {
        return slot;
    }

    public static int getStars(int level) {
        return readInt(slot + "star" + level, 0);
    }

    public static void saveBest(int level, int value) {
        // Unlike stars, the best value is written exactly as given, even when it is lower than the
        // stored one.
        writeInt(slot + "best" + level, value);
    }

    public static void writeInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void unlockUpTo(int level) {
        // Only raises the unlock mark and never stores a value above 72.
        if (level > getUnlocked() && level <= 72) {
            // For example, with 3 unlocked, unlockUpTo(5) stores 5 under "<slot>unlock", while
            // unlockUpTo(2) and unlockUpTo(73) store nothing.
            writeInt(slot + "unlock", Math.min(72, level));
        }
    }

    public static boolean isSoundEnabled() {
        // Sound counts as on until the key is first written.
        return readBoolean("sound", true);
    }

    public static int getUnlocked() {
        // A slot with nothing saved starts with 3 levels unlocked.
        return readInt(slot + "unlock", 3);
    }

    public static int getBest(int level) {
        return readInt(slot + "best" + level, 0);
    }

    public static int getScore() {
        return readInt(slot + "score", 0);
    }

    public static void saveScore(int score) {
        // The slot's score is replaced, not added to; any sum is worked out by the caller.
        writeInt(slot + "score", score);
    }
}
