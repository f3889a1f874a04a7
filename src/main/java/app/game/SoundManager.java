/*
 * Keeps all game audio in static state: loadSounds fills a fixed table of short sound effects once
 * and reads the saved sound setting, while one Music object at a time streams a looping track
 * chosen by number. Effects are played or stopped by their table index, and currentSound remembers
 * the last index played so it can be stopped without passing it again. soundEnabled gates every
 * play call, and toggleSound flips it, saves it and starts or pauses the music to match.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {

    /**
     * -1 means no track is loaded; disposeMusic resets it to -1, so toggleSound then falls back to
     * track 3.
     */
    private static int musicTrack = -1;
    private static int currentSound = -1;

    private static Music music;
    private static Sound[] sounds;

    public static boolean soundEnabled;

    /**
     * Starts the sound and sets that playback instance to loop, then returns the same index it was
     * given. It also records the index as currentSound so stopCurrentSound can end the loop.
     */
    public static int loopSound(int sound, int inc) {
        if (soundEnabled) {
            try {
                currentSound = sound;
                long soundId = sounds[sound].play();
                sounds[sound].setLooping(soundId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sound;
    }

    private static Sound loadSound(String path) {
        return Gdx.audio.newSound(Gdx.files.internal(path));
    }

    public static void loadSounds() {
        soundEnabled = SaveData.isSoundEnabled();
        // Effects load only while the table is null, so a repeat call just refreshes soundEnabled
        // from the saved setting. If a load throws, the slots after it stay null and a later call
        // does not load them again.
        if (sounds == null) {
            try {
                sounds = new Sound[16];
                sounds[0] = loadSound("sounds/fire.ogg");
                sounds[1] = loadSound("sounds/rolling.ogg");
                sounds[2] = loadSound("sounds/ballclick.ogg");
                sounds[3] = loadSound("sounds/d1.ogg");
                sounds[4] = loadSound("sounds/d2.ogg");
                sounds[5] = loadSound("sounds/d3.ogg");
                sounds[6] = loadSound("sounds/d4.ogg");
                sounds[7] = loadSound("sounds/d5.ogg");
                sounds[8] = loadSound("sounds/chime.ogg");
                sounds[9] = loadSound("sounds/flashing.ogg");
                sounds[10] = loadSound("sounds/fail.ogg");
                sounds[11] = loadSound("sounds/ufo.ogg");
                sounds[12] = loadSound("sounds/ding.ogg");
                sounds[13] = loadSound("sounds/swap.ogg");
                sounds[14] = loadSound("sounds/btn.mp3");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void changeMusic(int track) {
        // Asking for the track already loaded leaves it playing without interruption. Otherwise
        // the old track is disposed and the file name is built from the number, e.g. 2 gives
        // sounds/music2.ogg. Loading does not start playback.
        if (track == musicTrack && music != null) return;
        disposeMusic();
        musicTrack = track;
        music = Gdx.audio.newMusic(Gdx.files.internal("sounds/music" + track + ".ogg"));
        music.setLooping(true);
    }

    public static void pauseMusic() {
        if (music != null) {
            try {
                music.pause();
            } catch (Exception e) {

            }
        }
    }

    public static void startMusic(int track) {
        changeMusic(track);
        if (soundEnabled && music != null) {
            music.play();
        }
    }

    public static void playMusic() {
        if (soundEnabled && music != null) {
            try {
                music.play();
            } catch (Exception e) {

            }
        }
    }

    public static void playSound(int sound) {
        if (soundEnabled) {
            try {
                currentSound = sound;
                sounds[sound].play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void disposeMusic() {
        musicTrack = -1;
        if (music != null) {
            try {
                music.dispose();
            } catch (Exception e) {

            }
            music = null;
        }
    }

    public static void stopSound(int sound) {
        // Clears currentSound whatever the argument is; a negative index only clears it.
        currentSound = -1;
        if (sound >= 0) {
            try {
                sounds[sound].stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void toggleSound() {
        soundEnabled = !soundEnabled;
        SaveData.setSoundEnabled(soundEnabled);
        try {
            if (soundEnabled) {
                // Resumes the last track, or track 3 when none is loaded.
                startMusic(musicTrack >= 0 ? musicTrack : 3);
            } else {
                pauseMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopCurrentSound() {
        try {
            if (currentSound >= 0) {
                sounds[currentSound].stop();
                currentSound = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike stopCurrentSound, this keeps currentSound set, so the same effect can still be
     * stopped later.
     */
    public static void pauseCurrentSound() {
        try {
            if (currentSound >= 0) {
                sounds[currentSound].stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void prepare() {
    }
}
