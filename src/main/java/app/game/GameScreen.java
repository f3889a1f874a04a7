/*
 * Runs one level of a ball-chain shooter on a 360 by 580 unit field. loadLevel reads the level's
 * binary data into lanes, per-lane chains, scenery parts, the launcher, an optional missile and an
 * optional collapse area. Each frame, render clamps the delta and calls update, then draw. update
 * steps a state machine: 1 plays the intro sparkle along each lane, 2 pushes the chains in
 * quickly, 3 is play (with failure draining and a clearing blast), and pause sets 4. Touches go to
 * the open menu, the two dock buttons or the launcher, and menu and dock choices come back through
 * onSelected. pause, resumeGame and completeLevel share state, savedState, lastTime and playTime
 * to add up play time.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import game.ui.Assets;
import game.ui.BallGrid;
import game.ui.Font;
import game.ui.Game;
import game.ui.GameUtil;
import game.ui.LevelMapScreen;
import game.ui.SpriteSheet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The constructor registers the screen as the input processor, so every touch and key event for
 * the level arrives here, and menus report their choices back through onSelected.
 */
public class GameScreen implements InputProcessor, Screen, SelectionListener {

    /**
     * Distance a fired shot covers per second; moveShot multiplies it by delta, so at the clamped
     * maximum delta of 0.05 a shot moves 27 units in one frame.
     */
    private static final float FLOAT_UP_SPEED = 540.0f;
    /**
     * Minimum play seconds between two fired shots; touchUp compares elapsed - lastTapTime against
     * it.
     */
    private static final float MIN_HIT_TIME = 0.24f;
    /**
     * Static so other classes can reach it; the constructor creates it and dispose releases it.
     */
    public static SpriteSheet gameAtlas;
    /**
     * Shots fired in the current level; loadLevel resets it and touchUp counts each accepted shot.
     */
    public int turnCount;
    private SpriteSheet partAtlas;
    /**
     * One flag per ball type 0..4. updateLauncherColors refills it from the chains, and pickColor
     * draws only from the true entries.
     */
    private boolean[] usedColors = new boolean[5];
    private Ball2 ball;
    /**
     * One Trajectory per lane read from the level data; chains, flashArrows and lanes share the
     * same lane index.
     */
    private Trajectory[] lanes;
    private HomingMissile missile;
    /**
     * Head of a linked list of chain segments per lane, joined through next. refillChain can push
     * a new head in front, and updatePlay drops empty heads.
     */
    private BallChain[] chains;
    private ScoreBoard scoreBoard;
    private FlashArrow[] flashArrows;
    private Texture background;
    /**
     * Drawn in three layers: indices below partStart go under the chains, those from partStart up
     * to partEnd go between chain backs and fronts, and the rest go on top.
     */
    private Part[] parts;
    private int level;
    private int partStart;
    private int partEnd;
    /**
     * Play seconds, added only in state 3; it is the clock for the shot rate limit.
     */
    private float elapsed;
    private float blastTimer;
    private float introTimer;
    private float bonusTimer;
    private float lastTapTime;
    /**
     * Step counter shared by updateIntro (12 units per step) and updateClear (64 units per step);
     * loadLevel and completeLevel reset it.
     */
    private int step;
    /**
     * Total balls on all chains as of the last full updatePlay pass; touchUp uses it to decide
     * whether to recolour the launcher.
     */
    private int ballCount;
    /**
     * Debris from matches and collapse-area hits; update removes an entry once its update returns
     * true.
     */
    private List<Debris> items = new ArrayList<>();
    /**
     * Short-lived visual effects; an entry is dropped once its update returns true.
     */
    private List<Effect> particles = new ArrayList<>(32);
    /**
     * Shots in flight; failLevel and completeLevel clear it so no shot lands after the level ends.
     */
    private List<Ball> shots = new ArrayList<>();
    /**
     * Dock button currently highlighted, 4 or 21, or -1 for none.
     */
    private byte dockButton;
    /**
     * Holds 4 when no menu is up and -1 otherwise; handleDockTouch only responds while it is 4.
     */
    private byte menuState;
    private SpriteBatch batch;
    private Font smallFont;
    private Font largeFont;
    /**
     * Scratch buffer that Trajectory.pointAt fills with x, y and a third value that is passed on
     * to FlashArrow.
     */
    private float[] point = new float[3];
    /**
     * 1 intro, 2 chains filling in, 3 playing, 4 paused.
     */
    private int state = 1;
    private float speed;
    /**
     * Drawn while not null; fillChains clears it when every chain has arrived.
     */
    private String label;
    private Vector3 touch = new Vector3();
    private AtlasRegion selectRegion;
    /**
     * Sideways shift added to the label each frame; draw resets it to 0 while in state 1.
     */
    private float lineOffset;
    private Game game;
    private boolean levelComplete;
    private boolean failed;
    private boolean dragging;
    private OrthographicCamera camera;
    /**
     * Wall-clock milliseconds when the current play stretch began; each pause or completion adds
     * the stretch to playTime.
     */
    private long lastTime;
    /**
     * Rectangle in which a shot turns into debris instead of joining a chain; null when the level
     * defines none.
     */
    private BallGrid collapseArea;
    private long playTime;
    /**
     * State before pausing, which resumeGame restores.
     */
    private int savedState;
    private Menu menu;
    /**
     * Rating from completeLevel, passed to the result bar.
     */
    private int result;
    /**
     * Handles returned by loopSound, so each loop can be stopped when its phase ends.
     */
    private int introSound;
    private int collapseSound;

    public GameScreen(Game game) {
        this.smallFont = new Font("data/font6.fnt");
        this.largeFont = new Font("data/font7.fnt");
        this.selectRegion = Assets.commonAtlas.findRegion("sel");
        this.game = game;
        // Scales the 580 unit field to fit the screen height minus the reserved strip. With an 800
        // pixel screen and reservedHeight 80, this gives 800 * 580 / 720, about 644 world units,
        // so the field leaves about 64 units spare at the top.
        float viewHeight = Gdx.graphics.getHeight() * 580 * 1.0F / (Gdx.graphics.getHeight() - GameUtil.reservedHeight);
        this.camera = new OrthographicCamera(360.0f, viewHeight);
        // Centering the camera at half width and half height puts world x from 0 to 360 and y
        // starting at 0 at the bottom.
        this.camera.position.set(180.0f, viewHeight / 2.0f, 0.0f);
        this.batch = new SpriteBatch();
        // Value 4 marks "no menu", which enables the dock buttons.
        this.setUiState((byte) 4);
        gameAtlas = new SpriteSheet("data/ta/game");
        // The score board must exist before loadLevel, which resets it and sets its level.
        this.scoreBoard = new ScoreBoard(this);
        this.loadLevel();
        // Catching BACK stops it from closing the app, so keyUp can open the pause menu instead.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Picks one of the indices whose flag is true and returns 0 when none is set. For flags
     * {F,T,F,T,F}: count is 2, and if the random target is 1 the second scan passes index 1 (seen
     * becomes 1) and returns index 3.
     */
    private byte pickColor(boolean[] colors) {
        byte count = 0;
        int seen = 0;

        for (int i = 0; i < this.usedColors.length; ++i) {
            if (colors[i]) {
                ++count;
            }
        }

        if (count > 0) {
            int target = GameUtil.randomIndex(count);

            for (byte i = 0; i < colors.length; ++i) {
                if (colors[i]) {
                    if (seen == target) {
                        return i;
                    }

                    ++seen;
                }
            }
        }

        return 0;
    }

    /**
     * Makes the next ball to feed into a chain. When a random draw bounded by level + 96 comes out
     * below 12, it reuses the type at index 0 of the chain; otherwise it picks a type from 5.
     */
    private Ball randomBall(BallChain chain) {
        byte type;
        if (chain != null
            && chain.size() > 0
            && GameUtil.randomIndex(level + 96) < 12) {
            type = (byte) chain.typeAt(0);
        } else {
            type = (byte) GameUtil.randomInt(5);
        }

        return new Ball(type);
    }

    /**
     * Only 4 is stored as given; any other value becomes -1, which disables the dock.
     */
    private void setUiState(byte uiState) {
        this.menuState = (byte) (uiState == 4 ? uiState : -1);
    }

    /**
     * Builds a yes/no confirmation with menu id 5, and each answer id goes to onSelected. A back
     * press while it is open returns to the pause menu through case 6.
     */
    private void showConfirm(String title, int yesId, int noId) {
        this.menu = new Menu(Assets.menuSheet, 36, 393, 287, 206, this.smallFont,
                this.largeFont, title, null, 5);
        this.menu.setFooterItems(new String[] {"Are you sure?",
                "You will need to restart", "this level."});
        this.menu.setItems(new String[] {"yes", "no"},
                new int[] {yesId, noId});
        this.menu.setListener(this);
        this.menu.setBottomPadding(-9);
        this.menu.setTitleOffset(-20);
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#keyDown(int)
     */
    @Override
    public boolean keyDown(int keyCode) {
        // BACK is consumed on press so that its action runs once, on release, in keyUp.
        return keyCode == Keys.BACK;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#keyUp(int)
     */
    @Override
    public boolean keyUp(int keyCode) {
        // BACK release acts like a back action: it pauses the game or steps back out of the open
        // menu.
        if (keyCode == Keys.BACK) {
            this.onBackPressed();
            return true;
        }

        return false;
    }

    // Handles the two buttons in the bottom-right corner; returns true when one is hit.
    private boolean handleDockTouch(float x, float y, boolean release) {
        // dockButton ends as the button under the finger and is drawn as a highlight in draw().
        // A release fires the button and clears the highlight. The ids 4 and 21 are handled in
        // onSelected.
        byte button = -1;
        boolean handled = false;
        // The dock sits in the bottom 29 units, with one button at x 289..322 and the other at
        // 325..358; it is live only when no menu is shown.
        if (y < 29.0f && this.menuState == 4) {
            if (x > 289.0f && x < 322.0f) {
                button = 4;
            } else if (x > 325.0f && x < 358.0f) {
                button = 21;
            }
        }

        // Assigned even when nothing is hit, so sliding the finger off a button clears its
        // highlight.
        dockButton = button;
        if (button > 0) {
            if (release) {
                onSelected(button);
                this.dockButton = -1;
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Cross-shaped test: inside the rectangle's width with 16 extra units above and below, or
     * inside its height with 16 extra units left and right; the corners are left out. For left
     * 100, width 50, top 200, height 40: (120, 190) is inside, but (95, 195) is not, since y 195
     * lies outside 200..240.
     */
    private boolean hitsCollapseArea(BallGrid rect, Ball ball) {
        float x = ball.getX();
        float y = ball.getY();
        boolean contains = false;
        if (x > rect.left && x < rect.left + rect.width) {
            contains = y > rect.top - 16 && y < rect.top + rect.height + 16;
        } else if (y > rect.top && y < rect.top + rect.height
            && x > rect.left - 16 && x < rect.left + rect.width + 16) {
            contains = true;
        }

        return contains;
    }

    // Moves a shot in steps of 4 units; returns true once it has left the screen or hit something.
    private boolean moveShot(Ball ball, float delta) {
        float dist = FLOAT_UP_SPEED * delta;
        boolean done = false;
        int j = (int) (dist / 4);
        float k = dist - (float) (j * 4);
        int c = 0;

        while (true) {
            ball.move(k);
            float x = ball.getX();
            float y = ball.getY();
            // Leaves the shot once it is more than 16 units outside the 360 by 580 field.
            if (x < -16.0f || y < -16.0f || x > 376.0f || y > 596.0f) {
                done = true;
                break;
            }

            // The missile is tested before the chains, so a shot touching both is spent on the
            // missile.
            if (missile != null && missile.tryHit(x, y)) {
                done = true;
                break;
            }

            if (this.hitBall(ball)) {
                done = true;
                break;
            }

            ++c;
            if (c > j) {
                break;
            }

            k = 4.0f;
        }

        return done;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#dispose()
     */
    @Override
    public void dispose() {
        // partAtlas is nulled so that a later loadLevel would rebuild it rather than use a
        // disposed sheet.
        gameAtlas.dispose();
        if (partAtlas != null) {
            partAtlas.dispose();
            partAtlas = null;
        }

        if (background != null) {
            this.background.dispose();
        }

        Assets.disposeAll();
        this.batch.dispose();
        this.smallFont.dispose();
        this.largeFont.dispose();
    }

    @Override
    public void hide() {
    }

    /**
     * Used after failure. Every segment gets head and target speed 720 so the chains race to the
     * lane end; the game over menu appears once no non-empty segment is still short of the lane
     * length plus 32.
     */
    private void drainChains(float delta) {
        boolean clearing = true;

        for (int lane = 0; lane < this.lanes.length; ++lane) {
            BallChain chain = this.chains[lane];

            do {
                chain.setHead(720.0f);
                chain.setTarget(720.0f);
                // Empty segments never hold back the game over.
                if (chain.size() > 0 && chain.getOffset() < this.lanes[lane].length + 32.0F) {
                    clearing = false;
                }

                chain = chain.next;
            } while (chain != null);

            this.chains[lane].advanceChain(null, delta);
        }

        if (clearing) {
            this.showGameOver();
        }
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#pause()
     */
    @Override
    public void pause() {
        // Returns early when already paused, so savedState is never overwritten with 4.
        if (this.state != 4) {
            if (this.state == 3) {
                // Adds the running play stretch now, since resumeGame restarts lastTime.
                this.playTime += System.currentTimeMillis() - this.lastTime;
            }

            this.savedState = this.state;
            this.state = 4;
            SoundManager.pauseMusic();
            SoundManager.pauseCurrentSound();
            // An open menu, such as a confirmation or result, is kept instead of being replaced by
            // the pause menu.
            if (this.menu == null) {
                this.showPauseMenu();
            }

        }
    }

    /**
     * Keeps balls queued behind the start of a lane during play. It finds the first non-empty
     * segment; if that segment has moved more than 16 units in, a fresh empty head at offset 0 is
     * pushed so new balls form their own segment.
     */
    private void refillChain(int lane) {
        BallChain chain = this.chains[lane];

        while (chain.size() == 0 && chain.next != null) {
            chain = chain.next;
        }

        if (chain.size() > 0 && chain.getOffset() > 16.0f) {
            chain = new BallChain(this.lanes[lane], 0.0F);
            chain.next = this.chains[lane];
            this.chains[lane] = chain;
        }

        BallChain chainBack = chain;
        float limit;

        // limit is -32, or 32 behind the next non-empty segment if that is lower, so new balls
        // never overlap the segment ahead.
        while (true) {
            if (chainBack.next == null) {
                limit = -32.0f;
                break;
            }

            chainBack = chainBack.next;
            if (chainBack.size() > 0) {
                limit = Math.min(-32.0f, chainBack.getOffset() - 32.0f);
                break;
            }
        }

        // If the segment's far end, offset plus 32 per ball, is short of limit, the segment is
        // moved up to it. For 3 balls at offset -200 the end is -104, below -32, so the offset
        // becomes -128.
        if (chain.getOffset() + (float) (chain.size() * 32) < limit) {
            chain.setOffset(limit - (float) (chain.size() * 32));
        }

        // Prepends balls until the offset is at or below -64, so a queue always waits before the
        // lane start.
        while (chain.getOffset() > -64.0f) {
            chain.prepend(this.randomBall(chain));
        }

    }

    /**
     * Closes any menu and restores the paused state. It is also reached with no menu through
     * onSelected case 6, so the state is only restored when it really is 4.
     */
    private void resumeGame() {
        this.scoreBoard.setFrozen(false);
        this.menu = null;
        this.setUiState((byte) 4);
        if (this.state == 4) {
            this.state = this.savedState;
            if (SoundManager.soundEnabled) {
                SoundManager.playMusic();
            }
        }

        if (SoundManager.soundEnabled) {
            SoundManager.prepare();
        }

        // Starts a new play stretch, since pause already added the previous one to playTime.
        if (this.state == 3) {
            this.lastTime = System.currentTimeMillis();
        }

    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#resume()
     */
    @Override
    public void resume() {
    }

    /**
     * State 2 entry pace: it preloads each lane to offset -512, then drives every segment toward a
     * goal distance with a speed that falls as the head nears it.
     */
    private void fillChains(float delta) {
        int done = 0;

        for (int i = 0; i < this.chains.length; ++i) {
            BallChain chain = this.chains[i];

            while (chain.getOffset() > -512.0F) {
                chain.prepend(randomBall(chain));
            }

            float head = chain.maxLength();
            int slot = SaveData.getSlot();
            // The goal base is capped at 4/7 of the shortest lane. Level 10, slot 1, one lane of
            // 1400: m = 826 is capped to 800, and f = 15 + 20 + 800 = 835.
            float m = level + 800 + slot * 16;

            for (int j = 0; j < this.lanes.length; ++j) {
                if (m > this.lanes[j].length * 4.0f / 7.0f) {
                    m = this.lanes[j].length * 4.0f / 7.0f;
                }
            }

            float f = level * 1.5f + slot * 20 + m;
            if (this.lanes.length > 1) {
                f -= 160.0f;
            }

            float gap = f - head;
            float target;
            boolean arrived;
            // A head already past f counts the lane as done. Within 100 units the speed is gap * 4
            // plus normal, so a 75 unit gap gives speed + 300; farther away it is speed + 400.
            if (gap < 0.0F) {
                target = this.speed;
                ++done;
                arrived = true;
            } else if (gap < 100.0F) {
                target = gap * 4.0f + this.speed;
                arrived = false;
            } else {
                target = this.speed + 400.0f;
                arrived = false;
            }

            do {
                if (arrived) {
                    chain.setTarget(this.speed);
                    chain.setState((byte) 2);
                }

                chain.setHead(target);
                chain.setTarget(target);
                chain = chain.next;
            } while (chain != null);

            this.chains[i].advanceChain(null, delta);
        }

        // Play starts only when every lane finishes in the same frame. Head segments then keep
        // normal speed, trailing segments stop, and the play clock starts.
        if (done == this.chains.length) {
            for (int i = 0; i < this.chains.length; ++i) {
                for (BallChain link = this.chains[i]; link != null; link = link.next) {
                    link.setTarget(link == this.chains[i] ? this.speed : 0.0F);
                }
            }

            this.label = null;
            this.ball.setHolding(true);
            this.state = 3;
            this.lastTime = System.currentTimeMillis();
            this.playTime = 0L;
            SoundManager.stopSound(this.collapseSound);
        }
    }

    // Keeps the launcher's colours limited to those still present on the board.
    private void updateLauncherColors() {
        Arrays.fill(this.usedColors, false);

        for (int i = 0; i < this.chains.length; ++i) {
            BallChain chain = this.chains[i];

            do {
                // markTypes sets the flag of each type found in the segment.
                chain.markTypes(this.usedColors);
                chain = chain.next;
            } while (chain != null);
        }

        int color = this.ball.getColor();
        int colorIndex = this.ball.getColorIndex();
        // A launcher colour is redrawn only when it has vanished from the board; the range check
        // skips values outside 0..4.
        if (color >= 0 && color < this.usedColors.length && !this.usedColors[color]) {
            this.ball.setColor(pickColor(this.usedColors));
        }

        if (colorIndex >= 0 && colorIndex < this.usedColors.length && !this.usedColors[colorIndex]) {
            this.ball.setColorIndex(pickColor(this.usedColors));
        }

    }

    /**
     * Advances in fixed 0.02 s steps and carries the remainder: a delta of 0.05 gives 2 steps and
     * leaves 0.01. Each step moves 12 units along every lane and sparkles there, and the phase
     * ends after a frame in which no lane had any distance left.
     */
    private void updateIntro(float delta) {
        this.introTimer += delta;
        int steps = (int) (this.introTimer / 0.02F);
        if (steps > 0) {
            this.introTimer -= 0.02F * steps;
            boolean finished = true;

            for (int i = 0; i < steps; ++i) {
                // Uses step before incrementing, so a 600 unit lane sparkles at 0, 12, ... 588,
                // and step 50 (600) places nothing.
                float distance = this.step++ * 12;

                for (int j = 0; j < this.lanes.length; ++j) {
                    if (distance < this.lanes[j].length) {
                        this.lanes[j].pointAt(distance, this.point);
                        AtlasRegion region = Assets.getAtlas().findRegion("flicker");
                        this.particles.add(new BlinkEffect(region, this.point[0], this.point[1]));
                        finished = false;
                    }
                }
            }

            if (finished) {
                SoundManager.stopSound(this.introSound);
                // The loop sound for the filling phase starts as the intro loop stops; fillChains
                // stops it when play begins.
                this.collapseSound = SoundManager.loopSound(1, 32);
                this.state = 2;
            }
        }
    }

    /**
     * Resets per-level state and parses the level record in a fixed order: header bytes, lanes,
     * parts, launcher path, missile and collapse areas. Every y value is stored from the top and
     * is flipped with 580 - y.
     */
    private void loadLevel() {
        this.playTime = 0L;
        this.turnCount = 0;
        this.shots.clear();
        this.particles.clear();
        this.items.clear();
        this.scoreBoard.reset();
        this.lanes = null;
        this.chains = null;
        this.flashArrows = null;
        this.failed = false;
        this.levelComplete = false;
        this.introTimer = 0.0F;
        this.step = 0;
        this.level = SaveData.currentLevel;
        this.missile = null;
        if (this.background != null) {
            this.background.dispose();
            this.background = null;
        }

        try {
            byte[] data = new LevelReader().read(SaveData.levelSet, this.level);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            // Two header fields are read and dropped so that the lane count follows.
            stream.read();
            stream.readShort();
            byte laneCount = stream.readByte();
            this.lanes = new Trajectory[laneCount];
            this.chains = new BallChain[laneCount];
            this.background = Assets.loadTexture("maps/s" + this.level + ".jpg");
            this.background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            this.flashArrows = new FlashArrow[laneCount];
            float lastX = 0.0F;
            float lastY = 0.0F;

            for (int lane = 0; lane < laneCount; ++lane) {
                // y coordinates are stored from the top of the 580 unit high map
                int[] coords = new int[stream.readShort() * 2];
                for (int j = 0; j < coords.length; j += 2) {
                    coords[j] = stream.readShort();
                    coords[j + 1] = 580 - stream.readShort();
                }

                this.lanes[lane] = new Trajectory(coords, this.level, laneCount);
                this.chains[lane] = new BallChain(this.lanes[lane], 0.0F);
                // An arrow is placed at a lane's end unless GameUtil.isClose finds it within 24 of
                // the previous lane's end, so lanes ending together share one arrow.
                this.lanes[lane].pointAt(this.lanes[lane].length, this.point);
                if (lane == 0 || !GameUtil.isClose(lastX, lastY, this.point[0], this.point[1], 24)) {
                    this.flashArrows[lane] = new FlashArrow(this.point[0], this.point[1], this.point[2]);
                }

                lastX = this.point[0];
                lastY = this.point[1];
                // Count byte of range pairs, then a type byte, then the shorts themselves.
                short[] segments = new short[stream.read() * 2];
                int segmentType = stream.read();
                for (int j = 0; j < segments.length; ++j) {
                    segments[j] = stream.readShort();
                }

                this.lanes[lane].setRanges(segments, segmentType);
            }

            // Base chain speed rises with slot and level; at level 36, slot 0 gives 12, slot 1
            // gives 22.4 and slot 2 gives 31.6.
            int slot = SaveData.getSlot();
            if (slot == 0) {
                this.speed = 10.0F + this.level / 18.0F;
            } else if (slot == 1) {
                this.speed = 20.0F + this.level / 15.0F;
            } else {
                this.speed = 28.0F + this.level / 10.0F;
            }

            this.scoreBoard.setLevel(this.level);
            this.parts = new Part[stream.read()];
            this.partStart = stream.read();
            this.partEnd = stream.read();
            // The part sheet is loaded once, only for levels with parts, and kept for later
            // levels.
            if (this.parts.length > 0 && this.partAtlas == null) {
                this.partAtlas = new SpriteSheet("data/ta/part");
            }

            for (int j = 0; j < this.parts.length; ++j) {
                short regionIndex = stream.readShort();
                TextureRegion region = this.partAtlas.findRegion(regionIndex);
                short x = stream.readShort();
                // After the flip, the region height is subtracted to get the bottom-left corner. A
                // stored y of 100 with a 40-high region gives 480, and the part is placed at 440.
                int y = 580 - stream.readShort();
                float height = region.getRegionHeight();
                this.parts[j] = new Part(region, x, y - height);
            }

            int launcherType = stream.read();
            int[] launcherPath = new int[stream.read() * 2];
            for (int j = 0; j < launcherPath.length; j += 2) {
                launcherPath[j] = stream.readShort();
                launcherPath[j + 1] = 580 - stream.readShort();
            }

            // The launcher object is reused across levels and only gets a new path.
            if (this.ball == null) {
                this.ball = new Ball2();
            }

            this.ball.setHolding(false);
            this.ball.setPath(launcherPath, launcherType);
            int missilePoints = stream.read();
            // A count of zero means no missile. Only the first two points set its path, and a
            // missile level also calls setMaxScore and resets each lane.
            if (missilePoints > 0) {
                this.missile = new HomingMissile(this.ball);
                int[] bounds = new int[missilePoints * 2];
                for (int j = 0; j < bounds.length; j += 2) {
                    bounds[j] = stream.readShort();
                    bounds[j + 1] = 580 - stream.readShort();
                }

                this.missile.setPath(bounds[0], bounds[1], bounds[2], bounds[3]);
                this.scoreBoard.setMaxScore();
                for (int j = 0; j < this.lanes.length; ++j) {
                    this.lanes[j].reset();
                }
            }

            this.collapseArea = null;
            // Each area read replaces the previous one, so only the last counts.
            int areaCount = stream.read();
            for (int j = 0; j < areaCount; ++j) {
                short x = stream.readShort();
                int y = 580 - stream.readShort();
                this.collapseArea = new BallGrid(x, y, stream.readShort(), stream.readShort());
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.label = "level " + this.level;
        // Music track by level band: below 6 is 0, below 14 is 1, below 24 is 2, below 36 is 3,
        // below 50 is 4, otherwise 5, so level 20 plays track 2.
        SoundManager.startMusic(this.level < 6 ? 0 : this.level < 14 ? 1 : this.level < 24 ? 2
                : this.level < 36 ? 3 : this.level < 50 ? 4 : 5);
        this.state = 1;
        this.introSound = SoundManager.loopSound(9, 32);
    }

    /**
     * Called by moveShot after each sub-step. A shot in the collapse area turns into debris;
     * otherwise each lane's segments are offered the shot in order until one accepts it. Returns
     * true when the shot is used up.
     */
    public boolean hitBall(Ball shot) {
        if (this.collapseArea == null || !this.hitsCollapseArea(this.collapseArea, shot)) {
            for (int i = 0; i < this.chains.length; ++i) {
                BallChain chain = this.chains[i];

                do {
                    if (chain.tryInsert(shot)) {
                        SoundManager.playSound(2);
                        return true;
                    }

                    chain = chain.next;
                } while (chain != null);
            }

            return false;
        }

        this.items.add(new Debris(shot.getX(), shot.getY(), shot.getType()));
        SoundManager.playSound(2);
        return true;
    }

    /**
     * After the missile dies, it emits one blast per 0.4 s accumulated, at -30 plus a multiple of
     * 5 from its position on each axis, until its update returns true and it is dropped.
     */
    private void updateMissile(float delta) {
        if (this.missile != null) {
            if (this.missile.isDead()) {
                this.bonusTimer += delta;

                while (this.bonusTimer > 0.4f) {
                    this.bonusTimer -= 0.4f;
                    int x = this.missile.getX();
                    int y = this.missile.getY();
                    x = x - 30 + GameUtil.randomIntInRange(0, 12) * 5;
                    y = y - 30 + GameUtil.randomIntInRange(0, 12) * 5;
                    this.particles.add(new BlastEffect(x, y));
                    SoundManager.playSound(3);
                }
            }

            if (this.missile.update(delta)) {
                this.missile = null;
            }
        }

    }

    // Blows up the remaining path of each lane after the level is cleared.
    private void updateClear(float delta) {
        this.blastTimer += delta;
        boolean finished = false;

        while (!finished && this.blastTimer > 0.072F) {
            this.blastTimer -= 0.072F;
            boolean exploded = false;

            for (int i = 0; i < this.lanes.length; ++i) {
                float distance = this.lanes[i].startOffset + this.step * 64;
                if (distance < this.lanes[i].length) {
                    this.lanes[i].pointAt(distance, this.point);
                    this.particles.add(new BlastEffect(this.point[0], this.point[1]));
                    this.scoreBoard.addBonus(100, this.point[0], this.point[1] - 20.0F);
                    exploded = true;
                }
            }

            if (exploded) {
                SoundManager.playSound(3);
            } else {
                finished = true;
            }

            ++this.step;
        }

        // The result menu waits until all effects are gone; once it is up, update stops because a
        // menu is open, so it appears only once.
        if (finished && this.particles.size() == 0) {
            this.scoreBoard.saveScore();
            this.showLevelResult();
        }
    }

    /**
     * Ends the level as lost; update then routes state 3 to drainChains, which leads to game over.
     */
    private void failLevel() {
        this.failed = true;
        this.scoreBoard.clearLastHit();
        this.ball.release();
        if (this.missile != null) {
            this.missile.stopTracking();
        }

        SoundManager.playSound(10);
        this.shots.clear();
        this.ball.setHolding(false);
    }

    /**
     * Pause menu with id 4; its entries report 100..103, and setUiState 6 turns the dock off while
     * it is shown.
     */
    private void showPauseMenu() {
        this.scoreBoard.setFrozen(true);
        this.menu = new Menu(Assets.menuSheet, 36, 453, 287, 326, this.smallFont,
                this.largeFont, "level " + level, null, 4);
        this.menu.setHeaders(new String[]{"RESUME", "MAIN MENU",
                        "SOUND " + (SoundManager.soundEnabled ? "ON" : "OFF"), "QUIT"},
                new int[]{100, 101, 102, 103});
        this.menu.setListener(this);
        this.menu.setBottomPadding(39);
        this.setUiState((byte) 6);
        SoundManager.pauseCurrentSound();
    }

    /**
     * Menu id 13; its single entry reports 14, which reloads the level, and a back press goes to
     * the level map.
     */
    private void showGameOver() {
        this.menu = new Menu(Assets.menuSheet, 36, 393, 287, 206, this.smallFont,
                this.largeFont, "level " + level, null, 13);
        this.menu.setFooterItems(new String[]{"Game over."});
        this.menu.setItems(new String[]{"try again"}, new int[]{14});
        this.menu.setListener(this);
        this.setUiState((byte) 6);
    }

    /**
     * Stores a new best score before it is shown. Levels below 72 offer next (12); the last level
     * offers quit (10) to the map.
     */
    private void showLevelResult() {
        int highScore = SaveData.getBest(level);
        if (this.scoreBoard.points > highScore) {
            highScore = this.scoreBoard.points;
            SaveData.saveBest(level, highScore);
        }

        this.setUiState((byte) 6);
        this.menu = new CounterBar(Assets.menuSheet, 36, 453, 287, 326, this.smallFont,
                this.largeFont, "level " + level, null, 11, this.result);
        this.menu.setListener(this);
        if (level < 72) {
            this.menu.setItems(new String[]{"again", "next"}, new int[]{14, 12});
        } else {
            this.menu.setItems(new String[]{"again", "quit"}, new int[]{14, 10});
        }

        this.menu.setFooterItems(
                new String[]{"Score : " + this.scoreBoard.points, "Best Score : " + highScore,
                        "Max Combo : " + this.scoreBoard.maxCombo,
                        "Max Chain : " + this.scoreBoard.maxHit});
    }

    /**
     * One play frame for every lane: refill the queue until the goal is reached, drop empty head
     * segments, advance the head, then gather matches and count balls on every segment.
     */
    private void updatePlay(float delta) {
        boolean hadHit = false;
        int ballCount = 0;

        for (int i = 0; i < this.chains.length; ++i) {
            if (!this.scoreBoard.isGoalReached()) {
                this.refillChain(i);
            }

            BallChain chain = this.chains[i];

            while (chain.size() == 0 && chain.next != null) {
                chain = chain.next;
                this.chains[i] = chain;
            }

            // The head slows to 3/5 speed within 64 units of the lane end: with length 1000 and
            // speed 20 it drops to 12 once maxLength passes 936.
            chain.setTarget(
                    chain.maxLength() > this.lanes[i].length - 64.0F ? this.speed * 3.0F / 5.0F
                            : this.speed);
            chain.advanceChain(null, delta);

            do {
                // Uses |= rather than ||, so collectMatches runs on every segment even after an
                // earlier hit.
                hadHit |= chain.collectMatches(this.items, this.scoreBoard);
                ballCount += chain.size();
                chain = chain.next;
            } while (chain != null);

            // Returns at once on loss, so ballCount keeps its previous value.
            if (this.chains[i].maxLength() > this.lanes[i].length + 8.0F) {
                this.failLevel();
                return;
            }
        }

        this.ballCount = ballCount;
        if (ballCount == 0 && this.scoreBoard.isGoalReached()) {
            this.completeLevel();
        } else if (hadHit && ballCount > 0 && ballCount < 12) {
            this.updateLauncherColors();
        }

    }

    /**
     * Marks the level won. It closes the play clock, resets blastTimer and step for updateClear,
     * and stores the rating for the result bar.
     */
    private void completeLevel() {
        this.scoreBoard.clearLastHit();
        SaveData.unlockUpTo(this.level + 1);
        if (this.missile != null) {
            this.missile.stopTracking();
        }

        this.blastTimer = 0.0F;
        this.step = 0;
        this.levelComplete = true;
        this.ball.setHolding(false);
        this.shots.clear();
        this.playTime += System.currentTimeMillis() - this.lastTime;
        this.result = this.scoreBoard.getRating();
        SaveData.updateStars(this.level, this.result);
    }

    @Override
    public void onSelected(int id) {
        // Ids come from the dock (4, 21), the menus (8..14, 100..103) and back actions (6).
        switch (id) {
            case 4:
                this.showPauseMenu();
                break;
            // Back action: from a confirmation it returns to the pause menu, from the pause menu
            // it resumes, and from any other menu it goes to the level map; with no menu it
            // resumes.
            case 6:
                if (menu != null) {
                    int menuId = this.menu.getId();
                    if (menuId == 5) {
                        this.showPauseMenu();
                        break;
                    }

                    if (menuId == 4) {
                        this.resumeGame();
                        break;
                    }

                    SoundManager.stopCurrentSound();
                    this.game.setScreen(new LevelMapScreen(this.game));
                    break;
                }

                this.resumeGame();
                break;
            case 8:
                SoundManager.pauseMusic();
                System.exit(0);
                break;
            case 9:
                if (this.state == 3) {
                    this.playTime += System.currentTimeMillis() - this.lastTime;
                }

                this.showPauseMenu();
                break;
            case 10:
                SoundManager.stopCurrentSound();
                this.game.setScreen(new LevelMapScreen(this.game));
                break;
            case 12:
                // Next level, capped at 72, the last level offered.
                SaveData.currentLevel = Math.min(level + 1, 72);
                this.menu = null;
                this.setUiState((byte) 4);
                this.loadLevel();
                break;
            case 14:
                this.menu = null;
                this.setUiState((byte) 4);
                this.loadLevel();
                break;
            case 21:
                SoundManager.toggleSound();
                break;
            case 100:
                this.resumeGame();
                break;
            case 101:
                this.showConfirm("main menu?", 10, 9);
                break;
            case 102:
                SoundManager.toggleSound();
                // Relabels the entry so it shows the new sound setting.
                this.menu.setHeaderLabel(id, "SOUND " + (SoundManager.soundEnabled ? "ON" : "OFF"));
                break;
            case 103:
                this.showConfirm("quit game?", 8, 9);
                break;
            default:
                break;
        }

    }

    /**
     * Without a menu it closes the current play stretch and pauses; with one it acts as a back
     * action.
     */
    public void onBackPressed() {
        if (this.menu == null) {
            if (this.state == 3) {
                this.playTime += System.currentTimeMillis() - this.lastTime;
            }

            this.showPauseMenu();
        } else {
            this.onSelected(6);
        }
    }

    /**
     * Draw order sets layering. The background is drawn opaque with blending off, then lanes,
     * lower parts, arrows and chain backs, middle parts, chain fronts, upper parts, moving pieces,
     * score, effects, label, menu and dock highlight.
     */
    public void draw() {
        GL20 gl = Gdx.gl;
        gl.glClearColor(1.0F, 1.0F, 0.0f, 1.0F);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.camera.update();
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.disableBlending();
        this.batch.begin();
        this.batch.draw(this.background, 0.0F, 0.0F, 360.0F, 580.0F);
        this.batch.end();
        this.batch.enableBlending();
        this.batch.begin();

        int c;
        for (c = 0; c < this.lanes.length; ++c) {
            this.lanes[c].draw(this.batch);
        }

        for (c = 0; c < this.partStart; ++c) {
            this.parts[c].draw(this.batch);
        }

        for (c = 0; c < this.chains.length; ++c) {
            BallChain chain = this.chains[c];
            if (this.flashArrows[c] != null) {
                // The arrow receives the distance still left between the chain head and the lane
                // end.
                this.flashArrows[c].render(this.batch,
                        this.lanes[c].length - chain.maxLength());
            }

            while (true) {
                chain.drawBack(this.batch);
                chain = chain.next;
                if (chain == null) {
                    break;
                }
            }
        }

        for (c = this.partStart; c < this.partEnd; ++c) {
            this.parts[c].draw(this.batch);
        }

        for (c = 0; c < this.chains.length; ++c) {
            for (BallChain chain = this.chains[c]; chain != null; chain = chain.next) {
                chain.drawFront(this.batch);
            }
        }

        for (c = this.partEnd; c < this.parts.length; ++c) {
            this.parts[c].draw(this.batch);
        }

        if (this.missile != null) {
            this.missile.draw(this.batch);
        }

        for (c = 0; c < this.shots.size(); ++c) {
            this.shots.get(c).draw(this.batch);
        }

        this.ball.draw(this.batch);
        for (c = 0; c < this.items.size(); ++c) {
            Debris effect = this.items.get(c);
            effect.draw(this.batch);
        }

        this.scoreBoard.draw(this.batch);

        for (c = 0; c < this.particles.size(); ++c) {
            Effect effect = this.particles.get(c);
            effect.draw(this.batch);
        }

        if (this.label != null) {
            // Centres the label, then adds lineOffset, which grows by 12 each frame after state 1,
            // so the label slides to the right.
            float x = (360.0f - this.smallFont.measure(this.label, 0.0F)) / 2.0F;
            if (this.state == 1) {
                this.lineOffset = 0.0F;
            }

            x += this.lineOffset += 12.0F;
            this.smallFont.draw(this.batch, this.label, x, 348.0f, 0.0F);
        }

        if (this.menu != null) {
            this.menu.draw(this.batch);
        }

        // Highlight for the pressed dock button, drawn last so it sits above everything else.
        if (this.dockButton == 4) {
            this.batch.draw(this.selectRegion, 280.0f, -20.0f, 50.0f, 64.0F);
        } else if (this.dockButton == 21) {
            this.batch.draw(this.selectRegion, 312.0f, -20.0f, 50.0f, 64.0F);
        }

        this.batch.end();
    }

    public void update(float delta) {
        // Nothing advances while a menu is open, which freezes the level under any menu.
        if (this.menu == null) {
            for (int j = 0; j < this.particles.size(); ++j) {
                if (this.particles.get(j).update(delta)) {
                    this.particles.remove(j);
                    --j;
                }
            }

            this.scoreBoard.update(delta);
            switch (this.state) {
                case 1:
                    this.ball.update(delta);
                    this.ball.randomizeJitter();
                    this.updateIntro(delta);
                    return;
                case 2:
                    this.ball.update(delta);
                    this.fillChains(delta);
                    return;
                case 3:
                    this.elapsed += delta;
                    if (this.failed) {
                        this.ball.tick();
                        this.drainChains(delta);
                    } else if (this.levelComplete) {
                        this.updateClear(delta);
                    } else {
                        this.updatePlay(delta);
                        this.updateMissile(delta);
                        this.ball.update(delta);
                    }

                    // Shots and debris keep moving whether play, draining or clearing, so shots
                    // already in flight still land.
                    for (int i = 0; i < this.shots.size(); ++i) {
                        if (this.moveShot(this.shots.get(i), delta)) {
                            this.shots.remove(i);
                            --i;
                        }
                    }

                    // Walks backward so removing an entry does not skip the next one.
                    for (int j = this.items.size() - 1; j >= 0; --j) {
                        if (this.items.get(j).update(delta)) {
                            this.items.remove(j);
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#scrolled(float, float)
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void render(float delta) {
        // Caps the step at 0.05 s so a long frame cannot jump the simulation far ahead.
        if (delta > 0.05f) {
            delta = 0.05f;
        }

        this.update(delta);
        this.draw();
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#touchDown(int, int, int, int)
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // unproject turns screen pixels into world units with y up, matching the field
        // coordinates.
        this.camera.unproject(this.touch.set(x, y, 0.0F));
        if (this.menu != null) {
            this.handleDockTouch(this.touch.x, this.touch.y, false);
            this.menu.touchDown(this.touch.x, this.touch.y, pointer);
        } else if (this.state != 4) {
            if (!this.failed && !this.levelComplete) {
                // dragging records a press that began on the dock, so the drag and release that
                // follow are not aimed at the launcher.
                this.dragging = this.handleDockTouch(this.touch.x, this.touch.y, false);
                if (!this.dragging) {
                    this.ball.touchDown(this.touch.x, this.touch.y);
                }
            }
        }

        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        this.camera.unproject(this.touch.set(x, y, 0.0F));
        if (this.menu != null) {
            this.handleDockTouch(this.touch.x, this.touch.y, false);
            this.menu.touchMoved(this.touch.x, this.touch.y, pointer);
        } else if (this.state != 4 && !this.failed && !this.levelComplete && !this.dragging) {
            this.ball.touchDrag(this.touch.x, this.touch.y);
        }

        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // With a menu open, a release on a dock button fires it; otherwise the menu gets the
        // release.
        this.camera.unproject(this.touch.set(x, y, 0.0F));
        if (this.menu != null) {
            if (!this.handleDockTouch(this.touch.x, this.touch.y, true)) {
                this.menu.touchUp(this.touch.x, this.touch.y, pointer);
            }
        } else if (!this.dragging || !this.handleDockTouch(this.touch.x, this.touch.y, true)) {
            if (!this.failed && !this.levelComplete) {
                // Fires only in play and only if MIN_HIT_TIME has passed: elapsed 5.00 and
                // lastTapTime 4.80 give 0.20, so the tap is ignored.
                if (this.state == 3 && this.elapsed - this.lastTapTime > MIN_HIT_TIME) {
                    Ball shot = this.ball.tap(this.touch.x, this.touch.y);
                    if (shot != null) {
                        if (this.ballCount > 0 && this.ballCount < 12) {
                            this.updateLauncherColors();
                        }

                        ++this.turnCount;
                        SoundManager.playSound(0);
                        this.lastTapTime = this.elapsed;
                        this.shots.add(shot);
                    }
                }
            } else if (this.menu != null && this.menu.contains(this.touch.x, this.touch.y)) {
                this.menu = null;
                if (this.levelComplete) {
                    ++level;
                }

                this.loadLevel();
            }
        }

        // Reset on every release so the next press starts fresh.
        this.dragging = false;
        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#resize(int, int)
     */
    @Override
    public void resize(int width, int height) {
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#show()
     */
    @Override
    public void show() {
    }
}
