/*
 * Runs the scripted parts of each level as one shared state machine. These are enemy waves and
 * boss fights fought with two reusable Monster slots, camera pans that glide out to a group of map
 * objects, change them and glide back, and puzzle or lock screens with fade transitions.
 * checkTriggers starts a sequence by calling setMode and swapping the slots into
 * GameCanvas.activeMonsters; update() then advances it one tick per call and render() draws the
 * matching frame, both chosen by GameCanvas.stage and mode. Progress lives in step, phase,
 * puzzleStep, spawned and the fade counters, and every sequence clears GameCanvas.subState and its
 * own pendingEvents entry when it ends. In checkTriggers and in every exit the event index equals
 * the mode number, so each pendingEvents row handled by update is one entry longer than its
 * level's highest mode, and entry 0 is never cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Per-level control of the scripted camera pans, puzzle transitions and
 * enemy waves.
 */
public final class LevelController {

    /**
     * Selects the sequence within the current level; update() and render() both switch on it under
     * GameCanvas.stage. Only setMode writes it, and reset() leaves it as it is, so it keeps the
     * last sequence's number until the next setMode call.
     */
    private int mode = 0;
    /** Per-level flags; an entry stays true until its scripted event has been played. */
    private boolean[][] pendingEvents = {
        new boolean[0],
        { true, true, true },
        { true, true, true, true, true },
        { true, true, true, true },
        { true, true, true, true },
        { true, true, true, true, true, true, true },
        { true, true, true, true },
        new boolean[0],
        { true, true, true, true, true, true, true, true, true },
        { true, true, true, true, true, true },
        { true, true, true, true, true, true },
        { true, true, true, true, true },
        { true, true, true }
    };
    /**
     * Sub-step inside a wave or boss sequence. Most sequences use only 1, but level 3 mode 1, the
     * boss sequences and runLevel11Fight move it to 2 or 4 and must set it back to 1 when they
     * finish.
     */
    private int phase = 1;
    /**
     * Number of enemies started in the current wave, raised by each refill of a slot, not by
     * kills. A wave ends only once this reaches its total (1, 4, 5, 6 or 8 depending on the wave)
     * and the slots it tests are done. Every exit sets it back to 0 so the next wave counts from
     * zero.
     */
    private int spawned = 0;
    /**
     * The two Monster objects that every wave and boss fight reuses. With two slots, a six-enemy
     * wave never has more than two enemies alive at once: a finished slot is initialised again by
     * EnemyLoader.initEnemy until spawned reaches the wave's total. While a fight runs,
     * GameCanvas.activeMonsters points at this same array.
     */
    private Monster[] slots = new Monster[2];
    /**
     * Camera x saved at step 0 of a pan. map.scrollTo restores it when the pan ends, so the camera
     * lands back exactly where it started whatever the scroll steps did.
     */
    private int savedX;
    /**
     * Camera y, saved and restored together with savedX.
     */
    private int savedY;
    /**
     * Tick counter shared by all camera pans, including the pans that follow each puzzle. Each pan
     * saves the camera at step 0, scrolls out over a range of steps, changes map objects on one
     * step, waits on the next, scrolls back over a range of the same length, and sets step back to
     * 0 on its final tick. A pan therefore starts from 0 only if the previous one ran to its end;
     * the level 6 boss exit also sets it to 0.
     */
    private int step;
    /**
     * Step of the puzzle sequences: 0 opens the puzzle, 1 waits until it is finished, 2 runs the
     * pan that follows it. render() reads the same value to choose the fade frames.
     */
    private int puzzleStep = 0;
    /**
     * The single shared controller. The constructor is private, so the step, phase, slot and fade
     * state below exist only once and are read through this field.
     */
    public static final LevelController instance = new LevelController();
    /**
     * Frame counter, 0 to 3, for the fades around the level 5 mode 4 puzzle. render() raises it by
     * one on each fade frame it draws and stops at 3. update() sets it to 0 when the puzzle
     * finishes, so the fade-out starts at its first frame, and again when the pan ends, so the
     * next fade-in does too.
     */
    private int firstPuzzleFade;
    /**
     * The same four-frame fade counter as firstPuzzleFade, used by the level 8 mode 3 puzzle
     * (runLevel8Puzzle).
     */
    private int secondPuzzleFade;
    /**
     * Fade counter for the level 6 mode 2 lock screen, reset and advanced in the same places as
     * firstPuzzleFade.
     */
    private int firstLockFade;
    /**
     * Fade counter for the level 8 mode 2 lock screen, reset and advanced in the same places as
     * firstPuzzleFade.
     */
    private int secondLockFade;
    /**
     * Set back to true each time a puzzle fade-out is drawn, and by reset(). While it is false,
     * the hint box is not drawn over a puzzle.
     */
    public static boolean showHint = true;
    /**
     * Keeps a reference to the boss enemy started by level 6 mode 3 (index 0) and level 10 mode 5
     * (index 1). Its slot is replaced with a new Monster when the fight ends, but these
     * entries keep the old one.
     */
    public static Monster[] bosses = new Monster[2];
    /**
     * Chooses which of the two forms runToggleSequence plays. The true form plays the longer pan
     * and sets this to false at its end; the false form plays the shorter one and sets it back to
     * true, so successive runs alternate between them.
     */
    public static boolean toggleState = true;
    /**
     * Counts the ticks runLevel11Fight waits in phase 4 before handing control back. It is set
     * back to 0 on exit.
     */
    private int waitTimer = 0;

    /**
     * Fills both slots with fresh Monster objects, so the wave code can call isDone and updateAi
     * on them from its first tick without a null check.
     */
    private LevelController() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Monster();
        }
    }

    /**
     * Returns the controller to its initial state ahead of a level (re)run.
     */
    public final void reset() {
        // Marks every scripted event of every level as not yet played. Only the values change;
        // each row keeps its length, which matches the number of modes of that level plus the
        // unused entry 0.
        for (int i = 0; i < this.pendingEvents.length; i++) {
            for (int j = 0; j < this.pendingEvents[i].length; j++) {
                this.pendingEvents[i][j] = true;
            }
        }
        // Gives each slot a new Monster, dropping whatever enemy or boss it held. A boss kept in
        // bosses is not touched by this loop.
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = null;
            this.slots[i] = new Monster();
        }
        // Counters go back to rest: spawned 0 means no wave count, step 0 means no pan in
        // progress, phase 1 is the entry phase of every wave and boss sequence, and puzzleStep 0
        // means the next puzzle sequence opens its screen first.
        this.spawned = 0;
        this.phase = 1;
        // All four fade counters go to 0, so every fade-in and fade-out of the next run starts
        // from its first frame.
        this.firstPuzzleFade = 0;
        this.secondPuzzleFade = 0;
        this.firstLockFade = 0;
        this.secondLockFade = 0;
        this.puzzleStep = 0;
        this.step = 0;
        showHint = true;
        // The entries cleared here are the ones the boss sequences (level 6 mode 3, level 10 mode
        // 5) check before calling setPendingEvent. Clearing them lets those follow-up scenes trigger
        // again.
        GameCanvas.hintsSeen[4] = 0;
        GameCanvas.hintsSeen[5] = 0;
        // Clears the GameCanvas flags and timer named for the two bosses' flight, together with
        // the hint entries cleared above.
        GameCanvas.firstBossFled = false;
        GameCanvas.secondBossFled = false;
        GameCanvas.fleeTimer = 0;
    }

    /**
     * Main per-tick update: dispatches to the level-specific sub-routine that
     * currently drives the active cutscene / puzzle sequence.
     */
    public final void update() {
        // Dispatches on the level, then on mode. Levels without a case, such as 7, and modes
        // without a case do nothing. Levels 1 to 6 and some level 8 modes are written inline, and
        // the other modes call private methods; all of them follow one of three shapes, the slot
        // wave, the camera pan or the puzzle with its pan.
        switch (GameCanvas.stage) {
            case 1: {
                switch (this.mode) {
                    case 1: {
                        // Only phase 1 exists for this wave, so the whole fight runs in it and
                        // phase is never changed here.
                        switch (this.phase) {
                            case 1: {
                                // checkTriggers starts only mode 2 on level 1, so this wave is set
                                // up by a setMode call made elsewhere and puts the slots into
                                // activeMonsters itself on its first tick. On later ticks useSlots
                                // finds activeMonsters already equal to the slots and does
                                // nothing.
                                useSlots();
                                // Auto-turn stays on for the whole fight and is turned off again
                                // on the exit path below.
                                GameCanvas.player.setAutoTurn(true);
                                MapView mapView = GameCanvas.mapView;
                                // Sets the map bounds to 880 .. 880 + screenWidth on every tick of
                                // the fight, which keeps them in place for as long as the wave
                                // lasts; resetBounds on the exit path lifts them.
                                mapView.map.setBounds(880, 880 + GameCanvas.screenWidth);
                                // prepareFrame comes before updatePlayer, the same order every
                                // fight in this class uses before it touches the enemies.
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                // Each slot takes one of three paths per tick. A live slot runs
                                // its AI against the player. A done slot ends the wave when six
                                // enemies have been started and both slots are done; otherwise,
                                // while fewer than six have started, it is refilled with a new
                                // enemy. With spawned at 6 and the other slot still alive, a done
                                // slot simply waits until that one finishes too.
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 6 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        // This branch is the wave's only exit, and the break at
                                        // its end stops the loop so the other slot is not handled
                                        // on the exit tick. subState 0 hands control back from
                                        // sub-state 2, which setMode entered.
                                        GameCanvas.subState = 0;
                                        // Marks event 1 of this level as played, so nothing that
                                        // checks the flag starts the wave again.
                                        this.pendingEvents[GameCanvas.stage][1] = false;
                                        // Gives the level its normal enemy list back, which the
                                        // fight's first tick saved in savedMonsters.
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        mapView = GameCanvas.mapView;
                                        mapView.map.resetBounds();
                                        // snapToFloor runs after auto-turn is off and the bounds
                                        // are lifted, the same order as every exit in this class.
                                        GameCanvas.player.snapToFloor();
                                        // Zero so the next wave counts its enemies from the start.
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 6) {
                                        // The type is 5 when randomInt(2) gives an even number and
                                        // 4 otherwise.
                                        int type = 4;
                                        if (GameUtil.randomInt(2) % 2 == 0) {
                                            type = 5;
                                        }
                                        // The x is (55 + 4k) shifted left by 4, that is times 16,
                                        // because + binds tighter than <<: slot 0 starts at x 880
                                        // and slot 1 at 944, both at y 704.
                                        EnemyLoader.initEnemy(this.slots[k], 55 + (k << 2) << 4, 704, type, 256);
                                        // Entry state 20 goes with type 4 and 21 with type 5, the
                                        // pairing used in every mixed wave except runLevel11Wave.
                                        if (type == 4) {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        } else {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 21);
                                        }
                                        // Counted as soon as the enemy is set up, so the wave's
                                        // total is reached by refills and not by kills.
                                        ++this.spawned;
                                    }
                                }
                                mapView = GameCanvas.mapView;
                                // Runs after all slot updates on every tick, the exit tick
                                // included, and keeps the player's x between 880 and 1104 and
                                // inside the camera window.
                                clampToBounds(880, 1104, GameCanvas.player, mapView.map);
                                // Shows hint 9 once: the first time slot 0 is idle, hint 9 is
                                // chosen and gameMode 3 shows it.
                                if (GameCanvas.hintsSeen[9] == 0 && this.slots[0].isIdle()) {
                                    GameCanvas.setPendingEvent(9);
                                    GameCanvas.gameMode = 3;
                                }
                                break;
                            }
                        }
                        return;
                    }
                    case 2: {
                        switch (this.phase) {
                            // The same wave shape as mode 1 with four enemies. checkTriggers
                            // starts it and has already swapped the slots in, so no useSlots call
                            // is needed here.
                            case 1: {
                                GameCanvas.player.setAutoTurn(true);
                                MapView mapView = GameCanvas.mapView;
                                // Bounds 352 .. 352 + screenWidth, set every tick and lifted on
                                // exit.
                                mapView.map.setBounds(352, 352 + GameCanvas.screenWidth);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 4 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        // The exit marks event 2, the flag checkTriggers tests for
                                        // this level's only area, so the area stops starting the
                                        // wave once it has been won.
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][2] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        mapView = GameCanvas.mapView;
                                        mapView.map.resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 4) {
                                        int type = 4;
                                        if (GameUtil.randomInt(2) % 2 == 0) {
                                            type = 5;
                                        }
                                        // x = (24 + 4k) * 16: 384 for slot 0 and 448 for slot 1,
                                        // both at y 224.
                                        EnemyLoader.initEnemy(this.slots[k], 24 + (k << 2) << 4, 224, type, 288);
                                        if (type == 4) {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        } else {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 21);
                                        }
                                        ++this.spawned;
                                    }
                                }
                                mapView = GameCanvas.mapView;
                                // Keeps the player between x 352 and 560.
                                clampToBounds(352, 560, GameCanvas.player, mapView.map);
                                // Tests the same hintsSeen[9] entry and queues the same hint 9 as
                                // mode 1.
                                if (GameCanvas.hintsSeen[9] == 0 && this.slots[0].isIdle()) {
                                    GameCanvas.setPendingEvent(9);
                                    GameCanvas.gameMode = 3;
                                }
                                break;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (this.mode) {
                    case 1: {
                        switch (this.phase) {
                            case 1: {
                                // Five-enemy wave started by the first level 2 area in
                                // checkTriggers.
                                GameCanvas.player.setAutoTurn(true);
                                MapView mapView = GameCanvas.mapView;
                                // Here the bounds end at 576: the range is 576 - screenWidth ..
                                // 576, one screen ending at that x rather than starting at it.
                                mapView.map.setBounds(576 - GameCanvas.screenWidth, 576);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 5 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        // With an odd total of five, after the fifth start the
                                        // other slot stays idle once it is done; the wave waits
                                        // until the fifth enemy is done too before this branch
                                        // runs.
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][1] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        mapView = GameCanvas.mapView;
                                        mapView.map.resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 5) {
                                        int type = 4;
                                        if (GameUtil.randomInt(2) % 2 == 0) {
                                            type = 5;
                                        }
                                        // x = (29 + 4k) * 16: 464 for slot 0 and 528 for slot 1,
                                        // both at y 592.
                                        EnemyLoader.initEnemy(this.slots[k], 29 + (k << 2) << 4, 592, type, 224);
                                        if (type == 4) {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        } else {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 21);
                                        }
                                        ++this.spawned;
                                    }
                                }
                                mapView = GameCanvas.mapView;
                                // Keeps the player between x 416 and 560; this wave shows no hint.
                                clampToBounds(416, 560, GameCanvas.player, mapView.map);
                                break;
                            }
                        }
                        return;
                    }
                    case 2: {
                        switch (this.phase) {
                            case 1: {
                                // Six-enemy wave started by the second level 2 area; it ends by
                                // marking event 2.
                                GameCanvas.player.setAutoTurn(true);
                                MapView mapView = GameCanvas.mapView;
                                mapView.map.setBounds(496, 496 + GameCanvas.screenWidth);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 6 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][2] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        mapView = GameCanvas.mapView;
                                        mapView.map.resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 6) {
                                        int type = 4;
                                        if (GameUtil.randomInt(2) % 2 == 0) {
                                            type = 5;
                                        }
                                        // x = (38 + 4k) * 16: 608 for slot 0 and 672 for slot 1,
                                        // both at y 112.
                                        EnemyLoader.initEnemy(this.slots[k], 38 + (k << 2) << 4, 112, type, 272);
                                        if (type == 4) {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        } else {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 21);
                                        }
                                        ++this.spawned;
                                    }
                                }
                                mapView = GameCanvas.mapView;
                                // Keeps the player between x 496 and 720.
                                clampToBounds(496, 720, GameCanvas.player, mapView.map);
                                break;
                            }
                        }
                        return;
                    }
                    case 3: {
                        // Camera-pan template, used in the same form by many levels. The camera is
                        // frozen on step 0, glides to a point of interest, the object rows are
                        // changed, the code waits for their animation to settle, the camera glides
                        // back, and finally it is snapped to the saved position.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.map;
                        // The player and the level's monsters still get their screen positions
                        // refreshed each tick, but the monsters' AI does not run, so they stand
                        // still while the camera moves around them.
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        // Step 0 only saves the camera; the glide starts on the next tick.
                        if (this.step == 0) {
                            this.savedX = map.cameraX;
                            this.savedY = map.cameraY;
                            ++this.step;
                            return;
                        }
                        // Steps 1 to 24 each move the camera by (-8, 5), 24 times in all, for a
                        // total of (-192, 120).
                        if (this.step <= 24) {
                            scrollCamera(-8, 5);
                            ++this.step;
                            return;
                        }
                        if (this.step == 25) {
                            // Starts the change on object rows 84 to 89. Object mode -1 begins their
                            // animation, and step 26 then polls row 84 alone to see when it ends.
                            for (int row = 84; row <= 89; row++) {
                                LevelMap.setObjectMode(row, -1);
                            }
                            ++this.step;
                            return;
                        }
                        // Step 26 repeats every tick until row 84 reports mode 1; step is not
                        // advanced meanwhile, so the pan can wait any number of ticks here.
                        if (this.step == 26) {
                            if (LevelMap.getObjectMode(84) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        // Steps 27 to 50 move by (8, -5), again 24 times, which undoes the (-192,
                        // 120) of the outward glide.
                        if (this.step <= 50) {
                            scrollCamera(8, -5);
                            ++this.step;
                            return;
                        }
                        // Step 51 ends the pan: step goes back to 0 for the next pan and the saved
                        // position is restored exactly.
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        // Once the pan is marked played, GameCanvas.subState is cleared and the sequence
                        // cannot run again.
                        this.pendingEvents[GameCanvas.stage][3] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 4: {
                        switch (this.phase) {
                            case 1: {
                                // Five-enemy wave started by the third level 2 area, the one that
                                // returns at once after triggering.
                                GameCanvas.player.setAutoTurn(true);
                                MapView mapView = GameCanvas.mapView;
                                // Bounds 1120 - screenWidth .. 1120, one screen ending at x 1120.
                                mapView.map.setBounds(1120 - GameCanvas.screenWidth, 1120);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 5 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][4] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        mapView = GameCanvas.mapView;
                                        mapView.map.resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 5) {
                                        int type = 4;
                                        if (GameUtil.randomInt(2) % 2 == 0) {
                                            type = 5;
                                        }
                                        // x = (59 + 4k) * 16: 944 for slot 0 and 1008 for slot 1,
                                        // both at y 256.
                                        EnemyLoader.initEnemy(this.slots[k], 59 + (k << 2) << 4, 256, type, 224);
                                        if (type == 4) {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        } else {
                                            EnemyLoader.setEntryState(this.slots[k], (byte) 21);
                                        }
                                        ++this.spawned;
                                    }
                                }
                                mapView = GameCanvas.mapView;
                                // Keeps the player between x 928 and 1104.
                                clampToBounds(928, 1104, GameCanvas.player, mapView.map);
                                break;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 3: {
                switch (this.mode) {
                    case 1: {
                        switch (this.phase) {
                            // Phase 1 runs on the wave's first tick only: it sets auto-turn and
                            // the bounds, does one round of slot updates and refills, then moves
                            // to phase 2 at the end of the tick. Phase 2 does not set auto-turn or
                            // the bounds again, so the settings made here stay in effect for the
                            // rest of the fight.
                            case 1: {
                                GameCanvas.player.setAutoTurn(true);
                                MapView mapView = GameCanvas.mapView;
                                // Bounds 768 - screenWidth .. 768, one screen ending at x 768.
                                mapView.map.setBounds(768 - GameCanvas.screenWidth, 768);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 4 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        this.phase = 1;
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][1] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        mapView = GameCanvas.mapView;
                                        mapView.map.resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 4) {
                                        // Even slots spawn on the left at x 592 and odd slots on
                                        // the right at 768, both at y 320 with type 9. Phase 2
                                        // uses 576 and 752 for the same split.
                                        if (k % 2 == 0) {
                                            EnemyLoader.initEnemy(this.slots[k], 592, 320, 9, 120);
                                        } else {
                                            EnemyLoader.initEnemy(this.slots[k], 768, 320, 9, 120);
                                        }
                                        ++this.spawned;
                                    }
                                }
                                mapView = GameCanvas.mapView;
                                clampToBounds(592, 816, GameCanvas.player, mapView.map);
                                this.phase = 2;
                                return;
                            }
                            // Phase 2 handles every later tick of the wave until four enemies have
                            // been started and both slots are done.
                            case 2: {
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 4 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        // The exit sets phase back to 1 because phase is shared by
                                        // all wave and boss sequences, and each of them begins
                                        // with its phase 1 branch.
                                        this.phase = 1;
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][1] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        GameCanvas.mapView.map.resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 4) {
                                        if (k % 2 == 0) {
                                            EnemyLoader.initEnemy(this.slots[k], 576, 320, 9, 120);
                                        } else {
                                            EnemyLoader.initEnemy(this.slots[k], 752, 320, 9, 120);
                                        }
                                        ++this.spawned;
                                    }
                                }
                                // The clamp range here is 576 .. 752, narrower than the 592 .. 816
                                // used on the wave's first tick.
                                clampToBounds(576, 752, GameCanvas.player, GameCanvas.mapView.getMap());
                                return;
                            }
                        }
                        return;
                    }
                    case 2: {
                        // A short pan on the same template as level 2 mode 3, reading the camera
                        // through getMap, getCameraX and getCameraY instead of the fields. Steps 1
                        // to 5 move right by 8 each, 40 pixels in all.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 5) {
                            scrollCamera(8, 0);
                            ++this.step;
                            return;
                        }
                        if (this.step == 6) {
                            // Step 6 starts rows 3, 5 and 10 together; step 7 then waits on row 3
                            // alone.
                            LevelMap.setObjectMode(3, -1);
                            LevelMap.setObjectMode(5, -1);
                            LevelMap.setObjectMode(10, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 7) {
                            if (LevelMap.getObjectMode(3) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        // Steps 8 to 12 move back left by the same 40 pixels; step 13 restores the
                        // camera and marks event 2.
                        if (this.step <= 12) {
                            scrollCamera(-8, 0);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][2] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 3: {
                        switch (this.phase) {
                            // One-enemy fight started by the second level 3 area.
                            case 1: {
                                GameCanvas.player.setAutoTurn(true);
                                // Bounds 448 .. 448 + screenWidth, set every tick and lifted on
                                // exit.
                                GameCanvas.mapView.getMap().setBounds(448, 448 + GameCanvas.screenWidth);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 1 && this.slots[0].isDone()) {
                                        // This exit needs spawned equal to 1 and slot 0 done; slot
                                        // 1 is not tested.
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][3] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        GameCanvas.mapView.getMap().resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 1) {
                                        // Type 0 enemy at (576, 176). The spawned < 1 test lets
                                        // this refill run only once per fight.
                                        EnemyLoader.initEnemy(this.slots[k], 576, 176, 0, 288);
                                        ++this.spawned;
                                    }
                                }
                                // Keeps the player between x 448 and 720.
                                clampToBounds(448, 720, GameCanvas.player, GameCanvas.mapView.getMap());
                                // Shows hint 10 once: the first time slot 0 is idle, hint 10 is
                                // chosen and gameMode 3 shows it.
                                if (GameCanvas.hintsSeen[10] == 0 && this.slots[0].isIdle()) {
                                    GameCanvas.setPendingEvent(10);
                                    GameCanvas.gameMode = 3;
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 4: {
                switch (this.mode) {
                    case 1: {
                        // Pan on the template: steps 1 to 24 move left by 8 each, 192 pixels, step
                        // 25 starts row 36 and step 26 waits for it. No area in checkTriggers
                        // starts this mode.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 24) {
                            scrollCamera(-8, 0);
                            ++this.step;
                            return;
                        }
                        if (this.step == 25) {
                            LevelMap.setObjectMode(36, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 26) {
                            if (LevelMap.getObjectMode(36) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        // Steps 27 to 50 move right by the same 192 pixels; step 51 restores the
                        // camera and marks event 1.
                        if (this.step <= 50) {
                            scrollCamera(8, 0);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][1] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 2: {
                        // Vertical pan: steps 1 to 24 move down by 8, 192 pixels, step 25 starts
                        // row 89, step 26 waits on it, and steps 27 to 50 move back up. No area in
                        // checkTriggers starts it.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 24) {
                            scrollCamera(0, 8);
                            ++this.step;
                            return;
                        }
                        if (this.step == 25) {
                            LevelMap.setObjectMode(89, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 26) {
                            if (LevelMap.getObjectMode(89) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 50) {
                            scrollCamera(0, -8);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][2] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 3: {
                        switch (this.phase) {
                            case 1: {
                                // One-enemy fight from the level 4 area: a type 0 enemy at (944,
                                // 656), bounds 864 .. 864 + screenWidth, and the player kept
                                // between x 864 and 1088. The exit tests spawned and slot 0 only.
                                GameCanvas.player.setAutoTurn(true);
                                GameCanvas.mapView.getMap().setBounds(864, 864 + GameCanvas.screenWidth);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 1 && this.slots[0].isDone()) {
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][3] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        GameCanvas.mapView.getMap().resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 1) {
                                        EnemyLoader.initEnemy(this.slots[k], 944, 656, 0, 192);
                                        ++this.spawned;
                                    }
                                }
                                clampToBounds(864, 1088, GameCanvas.player, GameCanvas.mapView.getMap());
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 5: {
                switch (this.mode) {
                    case 1: {
                        // Diagonal pan: steps 1 to 20 move by (-8, 8), 160 pixels each way, step
                        // 21 starts row 54, step 22 waits, and steps 23 to 42 move back by (8, -8)
                        // before step 43 marks event 1.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 20) {
                            scrollCamera(-8, 8);
                            ++this.step;
                            return;
                        }
                        if (this.step == 21) {
                            LevelMap.setObjectMode(54, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 22) {
                            if (LevelMap.getObjectMode(54) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 42) {
                            scrollCamera(8, -8);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][1] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 2: {
                        // Long pan at 16 pixels a step: steps 1 to 42 move left 672 pixels, step
                        // 43 starts row 0, step 44 waits, and steps 45 to 86 move back over the
                        // same 42 steps.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 42) {
                            scrollCamera(-16, 0);
                            ++this.step;
                            return;
                        }
                        if (this.step == 43) {
                            LevelMap.setObjectMode(0, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 44) {
                            if (LevelMap.getObjectMode(0) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 86) {
                            scrollCamera(16, 0);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][2] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 3: {
                        // The same long pan to the right: steps 1 to 43 move right by 16, 688
                        // pixels, step 44 starts row 22, step 45 waits, and steps 46 to 88 return
                        // before step 89 marks event 3.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 43) {
                            scrollCamera(16, 0);
                            ++this.step;
                            return;
                        }
                        if (this.step == 44) {
                            LevelMap.setObjectMode(22, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 45) {
                            if (LevelMap.getObjectMode(22) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 88) {
                            scrollCamera(-16, 0);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][3] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 4: {
                        // Puzzle sequence in three stages on puzzleStep; render() reads the same
                        // value to draw the matching screen and fades. No area in checkTriggers
                        // starts it.
                        switch (this.puzzleStep) {
                            case 0: {
                                // Opening tick: clears keys, resets the puzzle and sets
                                // puzzleShown[0], then breaks, so nothing else is updated on this
                                // tick.
                                GameCanvas.clearKey();
                                PuzzleScreen.instance.reset();
                                this.puzzleStep = 1;
                                GameCanvas.puzzleShown[0] = true;
                                break;
                            }
                            case 1: {
                                // While the puzzle is open, update does nothing but poll
                                // isFinished: the map, the player and the monsters are not
                                // updated, and render draws the puzzle in place of the scene.
                                if (!PuzzleScreen.instance.isFinished()) {
                                    return;
                                }
                                // The fade counter goes back to 0 so render's fade-out, drawn
                                // while puzzleStep is 2, starts at its first frame.
                                this.firstPuzzleFade = 0;
                                this.puzzleStep = 2;
                                break;
                            }
                            // After the puzzle comes a pan that does not move the camera. Unlike
                            // the other pans, the level's monsters run their AI on each of its
                            // ticks.
                            case 2: {
                                GameCanvas.clearKey();
                                TileMap map = GameCanvas.mapView.getMap();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                    }
                                }
                                if (this.step == 0) {
                                    this.savedX = map.getCameraX();
                                    this.savedY = map.getCameraY();
                                    ++this.step;
                                    return;
                                }
                                // scrollCamera(0, 0) leaves the camera where it is and only
                                // refreshes the player's screen position, so steps 1 and 2, and
                                // later 5 and 6, hold the view still for two ticks each.
                                if (this.step <= 2) {
                                    scrollCamera(0, 0);
                                    ++this.step;
                                    return;
                                }
                                if (this.step == 3) {
                                    // Row 76 is set to -1 and row 83 to -2 on the same tick, and
                                    // step 4 waits on row 76 only. The full run is: step 0 saves,
                                    // steps 1 and 2 hold, step 3 changes the rows, step 4 waits,
                                    // steps 5 and 6 hold, and step 7 ends the sequence.
                                    LevelMap.setObjectMode(76, -1);
                                    LevelMap.setObjectMode(83, -2);
                                    ++this.step;
                                    return;
                                }
                                if (this.step == 4) {
                                    if (LevelMap.getObjectMode(76) == 1) {
                                        ++this.step;
                                    }
                                    return;
                                }
                                if (this.step <= 6) {
                                    scrollCamera(0, 0);
                                    ++this.step;
                                    return;
                                }
                                // puzzleStep must go back to 0 so that a later trigger of this mode
                                // reopens the puzzle.
                                this.puzzleStep = 0;
                                this.step = 0;
                                map.scrollTo(this.savedX, this.savedY);
                                this.pendingEvents[GameCanvas.stage][4] = false;
                                GameCanvas.subState = 0;
                                // Zero again so the next fade-in, when puzzleStep returns to 1,
                                // starts at its first frame; by now render will usually have left
                                // the counter at 3.
                                this.firstPuzzleFade = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 5: {
                        switch (this.phase) {
                            case 1: {
                                // One-enemy fight from the level 5 area: a type 3 enemy at (752,
                                // 368) with entry state 20, bounds 880 - screenWidth .. 880, and
                                // the player kept between x 608 and 880.
                                GameCanvas.player.setAutoTurn(true);
                                GameCanvas.mapView.getMap().setBounds(880 - GameCanvas.screenWidth, 880);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 1 && this.slots[0].isDone() && this.slots[1].isDone()) {
                                        // The exit needs one enemy started and both slots done,
                                        // and marks event 5, the flag of the level 5 area.
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][5] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        GameCanvas.mapView.getMap().resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 1) {
                                        EnemyLoader.initEnemy(this.slots[k], 752, 368, 3, 304);
                                        EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        ++this.spawned;
                                    }
                                }
                                clampToBounds(608, 880, GameCanvas.player, GameCanvas.mapView.getMap());
                                break;
                            }
                        }
                        return;
                    }
                    case 6: {
                        // Pan of steps 1 to 40 by (16, -3), 640 right and 120 up, then step 41
                        // starts row 17, step 42 waits, and steps 43 to 82 return before step 83
                        // marks event 6.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 40) {
                            scrollCamera(16, -3);
                            ++this.step;
                            return;
                        }
                        if (this.step == 41) {
                            LevelMap.setObjectMode(17, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 42) {
                            if (LevelMap.getObjectMode(17) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 82) {
                            scrollCamera(-16, 3);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][6] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                }
                return;
            }
            case 6: {
                switch (this.mode) {
                    case 1: {
                        // Same step plan as the template, but only step 0 refreshes screen
                        // positions; steps 1 to 62 run the monsters' AI on every tick while the
                        // camera moves, and clear keys on each of them.
                        if (this.step == 0) {
                            GameCanvas.clearKey();
                            TileMap map = GameCanvas.mapView.getMap();
                            LevelMap.instance.updatePlayer(GameCanvas.player);
                            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                if (!GameCanvas.activeMonsters[i].isDone()) {
                                    GameCanvas.activeMonsters[i].updateScreenPos();
                                }
                            }
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 30) {
                            GameCanvas.clearKey();
                            LevelMap.instance.updatePlayer(GameCanvas.player);
                            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                if (!GameCanvas.activeMonsters[i].isDone()) {
                                    GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                }
                            }
                            // Steps 1 to 30 move by (8, 1): 240 pixels right and 30 down.
                            scrollCamera(8, 1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 31) {
                            GameCanvas.clearKey();
                            LevelMap.instance.updatePlayer(GameCanvas.player);
                            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                if (!GameCanvas.activeMonsters[i].isDone()) {
                                    GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                }
                            }
                            // Step 31 starts row 21 and step 32 waits for it to reach mode 1.
                            LevelMap.setObjectMode(21, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 32) {
                            GameCanvas.clearKey();
                            LevelMap.instance.updatePlayer(GameCanvas.player);
                            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                if (!GameCanvas.activeMonsters[i].isDone()) {
                                    GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                }
                            }
                            if (LevelMap.getObjectMode(21) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 62) {
                            GameCanvas.clearKey();
                            LevelMap.instance.updatePlayer(GameCanvas.player);
                            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                if (!GameCanvas.activeMonsters[i].isDone()) {
                                    GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                }
                            }
                            // Steps 33 to 62 move back by (-8, -1); step 63 restores the camera
                            // and marks event 1.
                            scrollCamera(-8, -1);
                            ++this.step;
                            return;
                        }
                        TileMap map = GameCanvas.mapView.getMap();
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][1] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 2: {
                        switch (this.puzzleStep) {
                            case 0: {
                                // The same puzzle pattern as level 5 mode 4, but with the
                                // combination lock. The fade counter it uses is firstLockFade.
                                ComboLockView.INSTANCE.init();
                                this.puzzleStep = 1;
                                GameCanvas.puzzleShown[1] = true;
                                break;
                            }
                            case 1: {
                                if (!ComboLockView.INSTANCE.isFinished()) {
                                    return;
                                }
                                this.firstLockFade = 0;
                                this.puzzleStep = 2;
                                break;
                            }
                            // Same held pan as the level 5 puzzle: steps 1 and 2 and 5 and 6 hold
                            // the camera, step 3 sets row 31 to -1 and row 36 to -2, and step 4
                            // polls row 31.
                            case 2: {
                                GameCanvas.clearKey();
                                TileMap map = GameCanvas.mapView.getMap();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                    }
                                }
                                if (this.step == 0) {
                                    this.savedX = map.getCameraX();
                                    this.savedY = map.getCameraY();
                                    ++this.step;
                                    return;
                                }
                                if (this.step <= 2) {
                                    scrollCamera(0, 0);
                                    ++this.step;
                                    return;
                                }
                                if (this.step == 3) {
                                    LevelMap.setObjectMode(31, -1);
                                    LevelMap.setObjectMode(36, -2);
                                    ++this.step;
                                    return;
                                }
                                if (this.step == 4) {
                                    if (LevelMap.getObjectMode(31) == 1) {
                                        ++this.step;
                                    }
                                    return;
                                }
                                if (this.step <= 6) {
                                    scrollCamera(0, 0);
                                    ++this.step;
                                    return;
                                }
                                this.puzzleStep = 0;
                                this.step = 0;
                                map.scrollTo(this.savedX, this.savedY);
                                this.pendingEvents[GameCanvas.stage][2] = false;
                                GameCanvas.subState = 0;
                                this.firstLockFade = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 3: {
                        switch (this.phase) {
                            case 1: {
                                // Boss set-up, done in one tick. It updates positions, initialises
                                // slot 0 as the boss with template 12, and records it in
                                // bosses.
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < GameCanvas.activeMonsters.length; k++) {
                                    if (!GameCanvas.activeMonsters[k].isDone()) {
                                        GameCanvas.activeMonsters[k].updateScreenPos();
                                    }
                                }
                                EnemyLoader.initEnemy(this.slots[0], 416, 288, 12, 416);
                                this.phase = 2;
                                LevelController.bosses[0] = this.slots[0];
                                return;
                            }
                            case 2: {
                                // Fight ticks: the bounds 240 .. 240 + screenWidth are set every
                                // tick, and only slot 0 runs its AI, so slot 1 is neither updated
                                // nor tested.
                                GameCanvas.player.setAutoTurn(true);
                                GameCanvas.mapView.getMap().setBounds(240, 240 + GameCanvas.screenWidth);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                this.slots[0].updateAi(GameCanvas.player);
                                // The fight ends when the boss's hit points (getHp) fall to half
                                // its maximum (getMaxHp) or below. The end is decided by this health
                                // test, not by isDone().
                                if (this.slots[0].getHp() <= this.slots[0].getMaxHp() / 2) {
                                    GameCanvas.subState = 0;
                                    this.pendingEvents[GameCanvas.stage][3] = false;
                                    GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                    GameCanvas.player.setAutoTurn(false);
                                    GameCanvas.mapView.getMap().resetBounds();
                                    GameCanvas.player.snapToFloor();
                                    // Besides the usual exit steps, step is set to 0 and phase
                                    // back to 1, so whichever sequence runs next starts from rest.
                                    this.spawned = 0;
                                    this.step = 0;
                                    // Frees the slot with a new Monster. The defeated boss is
                                    // still referenced by bosses[0].
                                    this.slots[0] = new Monster();
                                    this.phase = 1;
                                    GameCanvas.clearKey();
                                    // Keys are cleared on the exit tick; hint 4 is queued, and
                                    // gameMode set to 3 to show it, only while hintsSeen[4] is 0.
                                    if (GameCanvas.hintsSeen[4] == 0) {
                                        GameCanvas.setPendingEvent(4);
                                        GameCanvas.gameMode = 3;
                                    }
                                }
                                // The clamp runs on every tick, the exit tick included, and keeps
                                // the player between x 240 and 512.
                                clampToBounds(240, 512, GameCanvas.player, GameCanvas.mapView.getMap());
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 8: {
                switch (this.mode) {
                    case 1: {
                        switch (this.phase) {
                            case 1: {
                                // One-enemy fight from the first level 8 area: type 3 at (704,
                                // 656) with entry state 20, bounds 832 - screenWidth .. 832, and
                                // the player kept between x 608 and 832. The exit tests slot 0
                                // only.
                                GameCanvas.player.setAutoTurn(true);
                                GameCanvas.mapView.getMap().setBounds(832 - GameCanvas.screenWidth, 832);
                                GameCanvas.player.prepareFrame();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].updateAi(GameCanvas.player);
                                    } else if (this.spawned == 1 && this.slots[0].isDone() && this.slots[0].isDone()) {
                                        GameCanvas.subState = 0;
                                        this.pendingEvents[GameCanvas.stage][1] = false;
                                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                                        GameCanvas.player.setAutoTurn(false);
                                        GameCanvas.mapView.getMap().resetBounds();
                                        GameCanvas.player.snapToFloor();
                                        this.spawned = 0;
                                        break;
                                    } else if (this.spawned < 1) {
                                        EnemyLoader.initEnemy(this.slots[k], 704, 656, 3, 304);
                                        EnemyLoader.setEntryState(this.slots[k], (byte) 20);
                                        ++this.spawned;
                                    }
                                }
                                clampToBounds(608, 832, GameCanvas.player, GameCanvas.mapView.getMap());
                                break;
                            }
                        }
                        return;
                    }
                    case 2: {
                        switch (this.puzzleStep) {
                            case 0: {
                                // Lock sequence with the same three stages as level 6 mode 2,
                                // counted by secondLockFade. No area in checkTriggers starts it.
                                ComboLockView.INSTANCE.init();
                                this.puzzleStep = 1;
                                // Marks the level 8 lock as shown (entry 2), so that a hint closing
                                // over it hides the hint box.
                                GameCanvas.puzzleShown[2] = true;
                                break;
                            }
                            case 1: {
                                if (!ComboLockView.INSTANCE.isFinished()) {
                                    return;
                                }
                                this.puzzleStep = 2;
                                this.secondLockFade = 0;
                                break;
                            }
                            case 2: {
                                GameCanvas.clearKey();
                                TileMap map = GameCanvas.mapView.getMap();
                                LevelMap.instance.updatePlayer(GameCanvas.player);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                                    }
                                }
                                if (this.step == 0) {
                                    this.savedX = map.getCameraX();
                                    this.savedY = map.getCameraY();
                                    ++this.step;
                                    return;
                                }
                                if (this.step <= 2) {
                                    scrollCamera(0, 0);
                                    ++this.step;
                                    return;
                                }
                                if (this.step == 3) {
                                    // Rows 2 and 14 get -1 and -2 on the same tick; step 4 polls
                                    // row 2 only.
                                    LevelMap.setObjectMode(2, -1);
                                    LevelMap.setObjectMode(14, -2);
                                    ++this.step;
                                    return;
                                }
                                if (this.step == 4) {
                                    if (LevelMap.getObjectMode(2) == 1) {
                                        ++this.step;
                                    }
                                    return;
                                }
                                if (this.step <= 6) {
                                    scrollCamera(0, 0);
                                    ++this.step;
                                    return;
                                }
                                this.puzzleStep = 0;
                                this.step = 0;
                                map.scrollTo(this.savedX, this.savedY);
                                this.pendingEvents[GameCanvas.stage][2] = false;
                                GameCanvas.subState = 0;
                                this.secondLockFade = 0;
                                return;
                            }
                        }
                        return;
                    }
                    case 3: {
                        // Modes 3, 4, 6, 7 and 8 run in private methods that keep the same step,
                        // phase and puzzleStep rules as the inline sequences.
                        this.runLevel8Puzzle();
                        break;
                    }
                    case 4: {
                        this.runLevel8Wave();
                        break;
                    }
                    case 5: {
                        // Pan of steps 1 to 60 by (-8, 1), 480 pixels left and 60 down; step 61
                        // starts row 90, step 62 waits, steps 63 to 122 return, and step 123 marks
                        // event 5.
                        GameCanvas.clearKey();
                        TileMap map = GameCanvas.mapView.getMap();
                        LevelMap.instance.updatePlayer(GameCanvas.player);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].updateScreenPos();
                            }
                        }
                        if (this.step == 0) {
                            this.savedX = map.getCameraX();
                            this.savedY = map.getCameraY();
                            ++this.step;
                            return;
                        }
                        if (this.step <= 60) {
                            scrollCamera(-8, 1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 61) {
                            LevelMap.setObjectMode(90, -1);
                            ++this.step;
                            return;
                        }
                        if (this.step == 62) {
                            if (LevelMap.getObjectMode(90) == 1) {
                                ++this.step;
                            }
                            return;
                        }
                        if (this.step <= 122) {
                            scrollCamera(8, -1);
                            ++this.step;
                            return;
                        }
                        this.step = 0;
                        map.scrollTo(this.savedX, this.savedY);
                        this.pendingEvents[GameCanvas.stage][5] = false;
                        GameCanvas.subState = 0;
                        return;
                    }
                    case 6: {
                        this.runLevel8PanA();
                        break;
                    }
                    case 7: {
                        this.runLevel8PanB();
                        break;
                    }
                    case 8: {
                        this.runLevel8PanC();
                        break;
                    }
                }
                return;
            }
            // On level 9 checkTriggers starts modes 1 and 5; modes 2, 3 and 4 are set by setMode
            // calls made elsewhere.
            case 9: {
                switch (this.mode) {
                    case 1: {
                        this.runLevel9Fight();
                        break;
                    }
                    case 2: {
                        this.runLevel9Pan();
                        break;
                    }
                    case 3: {
                        this.runToggleSequence();
                        break;
                    }
                    case 4: {
                        this.runCurtainSequence();
                        break;
                    }
                    case 5: {
                        this.runLevel9Wave();
                        break;
                    }
                }
                return;
            }
            // checkTriggers returns at once on level 10, so every mode here is set elsewhere, and
            // the boss sequence swaps the slots in itself with useSlots.
            case 10: {
                switch (this.mode) {
                    case 1: {
                        this.runLevel10PanA();
                        break;
                    }
                    case 2: {
                        this.runLevel10PanB();
                        break;
                    }
                    case 3: {
                        this.runLevel10PanC();
                        break;
                    }
                    case 4: {
                        this.runLevel10PanD();
                        break;
                    }
                    case 5: {
                        this.runLevel10Boss();
                        break;
                    }
                }
                return;
            }
            // On level 11 checkTriggers starts only mode 4; the mode 1 wave swaps the slots in
            // itself with useSlots.
            case 11: {
                switch (this.mode) {
                    case 1: {
                        this.runLevel11Wave();
                        break;
                    }
                    case 2: {
                        this.runLevel11PanA();
                        break;
                    }
                    case 3: {
                        this.runLevel11PanB();
                        break;
                    }
                    case 4: {
                        this.runLevel11Fight();
                        break;
                    }
                }
                return;
            }
            // Both level 12 waves are started by the two level 12 areas in checkTriggers.
            case 12: {
                switch (this.mode) {
                    case 1: {
                        this.runLevel12WaveA();
                        break;
                    }
                    case 2: {
                        this.runLevel12WaveB();
                        break;
                    }
                }
                return;
            }
            default: {}
        }
    }

    /**
     * Draws the frame for the active sequence. Each case paints only what that sequence shows: the
     * map, map objects, the enemy effects of either slots or activeMonsters, and then the player
     * last, so the player is always on top.
     */
    public final void render(final Graphics g) {
        // Dispatches on the same level and mode as update, so each sequence's frame matches its
        // logic. Levels and modes without a case draw nothing here.
        switch (GameCanvas.stage) {
            case 1: {
                switch (this.mode) {
                    case 1:
                    case 2: {
                        // Drawing order is the map, then the map objects, then the effects of live
                        // slots, then the player.
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (this.mode) {
                    case 1:
                    case 2:
                    case 4: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    // The pan draws no monsters; during it update only refreshes their screen
                    // positions.
                    case 3: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 3: {
                switch (this.mode) {
                    case 1: {
                        // Phase 1 paints no slots. update moves to phase 2 at the end of the
                        // wave's first tick, and phase 2 paints the live slots.
                        switch (this.phase) {
                            case 1: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                break;
                            }
                            case 2: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                for (int i = 0; i < this.slots.length; i++) {
                                    if (!this.slots[i].isDone()) {
                                        this.slots[i].paintEffects(g);
                                    }
                                }
                                break;
                            }
                            default:
                                return;
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 2: {
                        // This pan paints activeMonsters, the level's own list; most other pans
                        // paint no monsters at all.
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 3: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 4: {
                switch (this.mode) {
                    case 1:
                    case 2: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 3: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 5: {
                switch (this.mode) {
                    case 1:
                    case 2:
                    case 3:
                    case 6: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 4: {
                        // puzzleStep 0 draws the normal scene with the level's own monsters.
                        switch (this.puzzleStep) {
                            case 0: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].paintEffects(g);
                                    }
                                }
                                GameCanvas.player.paint(g);
                                return;
                            }
                            case 1: {
                                // Fade-in, one frame per render call: frame 0 is the scene under
                                // the overlay, 1 is a black screen, 2 is the puzzle with its hint
                                // under the overlay, and 3 is the plain puzzle with its hint. The
                                // counter stops at 3, which is drawn for as long as the puzzle
                                // stays open.
                                switch (this.firstPuzzleFade) {
                                    case 0: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstPuzzleFade;
                                        return;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.firstPuzzleFade;
                                        return;
                                    }
                                    case 2: {
                                        PuzzleScreen.instance.draw(g, 0);
                                        // Called on every puzzle frame. setPendingEvent is called again
                                        // each time, so it must tolerate being repeated.
                                        GameCanvas.setPendingEvent(6);
                                        if (LevelController.showHint) {
                                            // The hint text is looked up at
                                            // GameCanvas.pendingEvent right after
                                            // setPendingEvent(6), and drawn only while showHint is
                                            // true.
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstPuzzleFade;
                                        return;
                                    }
                                    case 3: {
                                        PuzzleScreen.instance.draw(g, 0);
                                        GameCanvas.setPendingEvent(6);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            case 2: {
                                // Fade-out, the reverse order: frame 0 is the puzzle under the
                                // overlay, 1 is black, 2 is the scene under the overlay, and 3 is
                                // the plain scene, which stays while the pan after the puzzle
                                // runs. The counter stops at 3.
                                switch (this.firstPuzzleFade) {
                                    case 0: {
                                        PuzzleScreen.instance.draw(g, 0);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstPuzzleFade;
                                        break;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.firstPuzzleFade;
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstPuzzleFade;
                                        break;
                                    }
                                    case 3: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        break;
                                    }
                                }
                                // Runs on every fade-out frame, not only the last one. This keeps
                                // the hint on for the next puzzle and clears the puzzleShown flag while
                                // the pan plays.
                                LevelController.showHint = true;
                                GameCanvas.puzzleShown[0] = false;
                                return;
                            }
                        }
                        return;
                    }
                    // Mode 5 is the one-enemy fight, so it paints the live slots.
                    case 5: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 6: {
                switch (this.mode) {
                    case 1: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 2: {
                        // The same four-frame fades as the level 5 puzzle, counted by
                        // firstLockFade and drawn with ComboLockView.paint and hint event 7.
                        switch (this.puzzleStep) {
                            case 0: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].paintEffects(g);
                                    }
                                }
                                GameCanvas.player.paint(g);
                                return;
                            }
                            case 1: {
                                switch (this.firstLockFade) {
                                    case 0: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstLockFade;
                                        return;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.firstLockFade;
                                        return;
                                    }
                                    case 2: {
                                        ComboLockView.INSTANCE.paint(g);
                                        GameCanvas.setPendingEvent(7);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstLockFade;
                                        return;
                                    }
                                    case 3: {
                                        ComboLockView.INSTANCE.paint(g);
                                        GameCanvas.setPendingEvent(7);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            case 2: {
                                switch (this.firstLockFade) {
                                    case 0: {
                                        ComboLockView.INSTANCE.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstLockFade;
                                        break;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.firstLockFade;
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.firstLockFade;
                                        break;
                                    }
                                    case 3: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        break;
                                    }
                                }
                                LevelController.showHint = true;
                                GameCanvas.puzzleShown[1] = false;
                                return;
                            }
                        }
                        return;
                    }
                    case 3: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 8: {
                switch (this.mode) {
                    case 1: {
                        GameCanvas.mapView.draw(g);
                        // When checkTriggers started this fight it made activeMonsters the slots
                        // array, so painting that list shows the same enemy update drives.
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                GameCanvas.activeMonsters[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 2: {
                        // Lock fades for level 8, counted by secondLockFade, with the same frames
                        // as level 6.
                        switch (this.puzzleStep) {
                            case 0: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].paintEffects(g);
                                    }
                                }
                                GameCanvas.player.paint(g);
                                return;
                            }
                            case 1: {
                                switch (this.secondLockFade) {
                                    case 0: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondLockFade;
                                        return;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.secondLockFade;
                                        return;
                                    }
                                    case 2: {
                                        ComboLockView.INSTANCE.paint(g);
                                        GameCanvas.setPendingEvent(7);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondLockFade;
                                        return;
                                    }
                                    case 3: {
                                        ComboLockView.INSTANCE.paint(g);
                                        GameCanvas.setPendingEvent(7);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            case 2: {
                                switch (this.secondLockFade) {
                                    case 0: {
                                        ComboLockView.INSTANCE.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondLockFade;
                                        break;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.secondLockFade;
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondLockFade;
                                        break;
                                    }
                                    case 3: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        break;
                                    }
                                }
                                LevelController.showHint = true;
                                GameCanvas.puzzleShown[2] = false;
                                return;
                            }
                        }
                        return;
                    }
                    case 3: {
                        // Puzzle fades for level 8, counted by secondPuzzleFade. The puzzle is
                        // drawn with argument 1 where level 5 passes 0, and puzzleShown entry 3 is
                        // cleared on fade-out.
                        switch (this.puzzleStep) {
                            case 0: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                    if (!GameCanvas.activeMonsters[i].isDone()) {
                                        GameCanvas.activeMonsters[i].paintEffects(g);
                                    }
                                }
                                GameCanvas.player.paint(g);
                                return;
                            }
                            case 1: {
                                switch (this.secondPuzzleFade) {
                                    case 0: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondPuzzleFade;
                                        return;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.secondPuzzleFade;
                                        return;
                                    }
                                    case 2: {
                                        PuzzleScreen.instance.draw(g, 1);
                                        GameCanvas.setPendingEvent(6);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondPuzzleFade;
                                        return;
                                    }
                                    case 3: {
                                        PuzzleScreen.instance.draw(g, 1);
                                        GameCanvas.setPendingEvent(6);
                                        if (LevelController.showHint) {
                                            GameCanvas.drawMessageBox(g, GameCanvas.hintTexts[GameCanvas.pendingEvent]);
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            case 2: {
                                switch (this.secondPuzzleFade) {
                                    case 0: {
                                        PuzzleScreen.instance.draw(g, 1);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondPuzzleFade;
                                        break;
                                    }
                                    case 1: {
                                        g.setColor(0);
                                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        ++this.secondPuzzleFade;
                                        break;
                                    }
                                    case 2: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        GameCanvas.drawOverlay(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -2013265920);
                                        ++this.secondPuzzleFade;
                                        break;
                                    }
                                    case 3: {
                                        GameCanvas.mapView.draw(g);
                                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                                            if (!GameCanvas.activeMonsters[i].isDone()) {
                                                GameCanvas.activeMonsters[i].paintEffects(g);
                                            }
                                        }
                                        GameCanvas.player.paint(g);
                                        break;
                                    }
                                }
                                LevelController.showHint = true;
                                GameCanvas.puzzleShown[3] = false;
                                return;
                            }
                        }
                        return;
                    }
                    case 4: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 8: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 9: {
                switch (this.mode) {
                    // The two level 9 fights paint the live slots; the pans and the toggle
                    // sequence below paint no monsters.
                    case 1:
                    case 5: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 10: {
                switch (this.mode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 5: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            case 11: {
                switch (this.mode) {
                    // Mode 3 is a pan, yet it paints the live slots in the same way as the wave in
                    // mode 1.
                    case 1:
                    case 3: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 2: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        GameCanvas.player.paint(g);
                        return;
                    }
                    case 4: {
                        // Phases 1 and 2 of the fight paint the live slots.
                        switch (this.phase) {
                            case 1:
                            case 2: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                for (int k = 0; k < this.slots.length; k++) {
                                    if (!this.slots[k].isDone()) {
                                        this.slots[k].paintEffects(g);
                                    }
                                }
                                GameCanvas.player.paint(g);
                                return;
                            }
                            // Phase 4 is runLevel11Fight's wait after the kill. It draws the
                            // defeated enemy with renderIdle instead of its normal effects.
                            case 4: {
                                GameCanvas.mapView.draw(g);
                                LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                                this.slots[0].renderIdle(g);
                                GameCanvas.player.paint(g);
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 12: {
                switch (this.mode) {
                    case 1:
                    case 2: {
                        GameCanvas.mapView.draw(g);
                        LevelMap.instance.drawObjects(g, GameCanvas.mapView.map);
                        for (int i = 0; i < this.slots.length; i++) {
                            if (!this.slots[i].isDone()) {
                                this.slots[i].paintEffects(g);
                            }
                        }
                        GameCanvas.player.paint(g);
                        return;
                    }
                }
                return;
            }
            default: {}
        }
    }

    /**
     * Changing the mode also moves the game to sub-state 2, so the controller takes over update and
     * rendering from the next tick.
     */
    public final void setMode(final int mode) {
        this.mode = mode;
        // mode is stored first and then sub-state 2 is entered; checkTriggers calls this before it
        // swaps the monster lists.
        GameCanvas.setSubState(2);
    }

    /**
     * Starts the level's scripted sequence when the player stands inside one of
     * its trigger areas and that sequence has not been played yet.
     */
    public final void checkTriggers(Player2 player) {
        // Each area combines tile ranges on x and y with the pendingEvents flag of the mode it
        // starts, and in every area the flag index equals the mode number. On a match it calls
        // setMode, saves the level's monster list and puts the slots in its place. Some areas
        // return at once and others fall through, so a later area of the same level is still
        // tested in the same call.
        switch (GameCanvas.stage) {
            case 1:
                // Areas are tested in whole tiles: toTile and toTileIndex both give the tile that
                // holds the player's point.
                if (GameUtil.toTile(player.getX()) >= 25 && GameUtil.toTile(player.getX()) <= 32 && GameUtil.toTile(player.getY()) >= 4 && GameUtil.toTileIndex(player.getY()) <= 13 && this.pendingEvents[GameCanvas.stage][2]) {
                    setMode(2);
                    // The order matters here. The level's monster list is saved before slots
                    // replaces it, and every wave's exit restores it from savedMonsters.
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 2:
                // A column one tile wide: x tile 33, y tiles 29 to 36.
                if (GameUtil.toTile(player.getX()) == 33 && GameUtil.toTile(player.getY()) >= 29 && GameUtil.toTileIndex(player.getY()) <= 36 && this.pendingEvents[GameCanvas.stage][1]) {
                    setMode(1);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                // A column at x tile 34, y tiles 0 to 6.
                if (GameUtil.toTile(player.getX()) == 34 && GameUtil.toTile(player.getY()) >= 0 && GameUtil.toTileIndex(player.getY()) <= 6 && this.pendingEvents[GameCanvas.stage][2]) {
                    setMode(2);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                // x tiles 57 to 66 on y tile 15 only.
                if (GameUtil.toTile(player.getX()) >= 57 && GameUtil.toTile(player.getX()) <= 66 && GameUtil.toTileIndex(player.getY()) == 15 && this.pendingEvents[GameCanvas.stage][4]) {
                    setMode(4);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 3:
                // x tiles 36 to 44, y tiles 19 to 20.
                if (GameUtil.toTile(player.getX()) >= 36 && GameUtil.toTile(player.getX()) <= 44 && GameUtil.toTile(player.getY()) >= 19 && GameUtil.toTileIndex(player.getY()) <= 20 && this.pendingEvents[GameCanvas.stage][1]) {
                    setMode(1);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                // x tiles 32 to 45, y tiles 4 to 10; starts the one-enemy fight.
                if (GameUtil.toTile(player.getX()) >= 32 && GameUtil.toTile(player.getX()) <= 45 && GameUtil.toTile(player.getY()) >= 4 && GameUtil.toTileIndex(player.getY()) <= 10 && this.pendingEvents[GameCanvas.stage][3]) {
                    setMode(3);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 4:
                // x tiles 57 to 69, y tiles 34 to 40.
                if (GameUtil.toTile(player.getX()) >= 57 && GameUtil.toTile(player.getX()) <= 69 && GameUtil.toTile(player.getY()) >= 34 && GameUtil.toTileIndex(player.getY()) <= 40 && this.pendingEvents[GameCanvas.stage][3]) {
                    setMode(3);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 5:
                // x tiles 38 to 51, y tiles 14 to 22.
                if (GameUtil.toTile(player.getX()) >= 38 && GameUtil.toTile(player.getX()) <= 51 && GameUtil.toTile(player.getY()) >= 14 && GameUtil.toTileIndex(player.getY()) <= 22 && this.pendingEvents[GameCanvas.stage][5]) {
                    setMode(5);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 6:
                // A column at x tile 18, y tiles 12 to 19; starts the level 6 boss.
                if (GameUtil.toTile(player.getX()) == 18 && GameUtil.toTile(player.getY()) >= 12 && GameUtil.toTileIndex(player.getY()) <= 19 && this.pendingEvents[GameCanvas.stage][3]) {
                    setMode(3);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 8:
                // x tiles 38 to 48, y tiles 34 to 40.
                if (GameUtil.toTile(player.getX()) >= 38 && GameUtil.toTile(player.getX()) <= 48 && GameUtil.toTile(player.getY()) >= 34 && GameUtil.toTileIndex(player.getY()) <= 40 && this.pendingEvents[GameCanvas.stage][1]) {
                    setMode(1);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                // x tiles 23 to 34, y tiles 9 to 14; starts runLevel8Wave.
                if (GameUtil.toTile(player.getX()) >= 23 && GameUtil.toTile(player.getX()) <= 34 && GameUtil.toTile(player.getY()) >= 9 && GameUtil.toTileIndex(player.getY()) <= 14 && this.pendingEvents[GameCanvas.stage][4]) {
                    setMode(4);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 9:
                // x tiles 13 to 20, y tiles 34 to 39; starts runLevel9Fight.
                if (GameUtil.toTile(player.getX()) >= 13 && GameUtil.toTile(player.getX()) <= 20 && GameUtil.toTile(player.getY()) >= 34 && GameUtil.toTileIndex(player.getY()) <= 39 && this.pendingEvents[GameCanvas.stage][1]) {
                    setMode(1);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                // x tiles 71 to 83, y tiles 9 to 12; starts runLevel9Wave.
                if (GameUtil.toTile(player.getX()) >= 71 && GameUtil.toTile(player.getX()) <= 83 && GameUtil.toTile(player.getY()) >= 9 && GameUtil.toTileIndex(player.getY()) <= 12 && this.pendingEvents[GameCanvas.stage][5]) {
                    setMode(5);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 10:
                // Level 10 has no areas.
                return;
            case 11:
                // x tiles 72 to 86, y tiles 12 to 19; starts runLevel11Fight.
                if (GameUtil.toTile(player.getX()) >= 72 && GameUtil.toTile(player.getX()) <= 86 && GameUtil.toTile(player.getY()) >= 12 && GameUtil.toTileIndex(player.getY()) <= 19 && this.pendingEvents[GameCanvas.stage][4]) {
                    setMode(4);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                    return;
                }
                break;
            case 12:
                // Here the y bound is an upper one and the exact-match test is on the same tile
                // row, so the player must be on row 11.
                if (GameUtil.toTile(player.getX()) >= 27 && GameUtil.toTile(player.getX()) <= 38 && GameUtil.toTile(player.getY()) <= 39 && GameUtil.toTileIndex(player.getY()) == 11 && this.pendingEvents[GameCanvas.stage][1]) {
                    setMode(1);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                if (GameUtil.toTile(player.getX()) >= 38 && GameUtil.toTile(player.getX()) <= 46 && GameUtil.toTile(player.getY()) <= 45 && GameUtil.toTileIndex(player.getY()) == 22 && this.pendingEvents[GameCanvas.stage][2]) {
                    setMode(2);
                    GameCanvas.savedMonsters = GameCanvas.activeMonsters;
                    GameCanvas.activeMonsters = this.slots;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Level 8 mode 3 puzzle. It has the same stages as the level 5 puzzle but uses secondPuzzleFade and
     * puzzleShown entry 3.
     */
    private void runLevel8Puzzle() {
        switch (this.puzzleStep) {
            case 0: {
                // Unlike the level 5 opening, keys are not cleared on this tick.
                PuzzleScreen.instance.reset();
                this.puzzleStep = 1;
                GameCanvas.puzzleShown[3] = true;
                return;
            }
            case 1: {
                if (PuzzleScreen.instance.isFinished()) {
                    this.puzzleStep = 2;
                    this.secondPuzzleFade = 0;
                    return;
                }
                break;
            }
            case 2: {
                GameCanvas.clearKey();
                TileMap map = GameCanvas.mapView.map;
                LevelMap.instance.updatePlayer(GameCanvas.player);
                for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                    if (!GameCanvas.activeMonsters[i].isDone()) {
                        GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                    }
                }
                if (this.step == 0) {
                    this.savedX = map.cameraX;
                    this.savedY = map.cameraY;
                    ++this.step;
                    return;
                }
                if (this.step <= 2) {
                    scrollCamera(0, 0);
                    ++this.step;
                    return;
                }
                if (this.step == 3) {
                    // Rows 84 and 98 get -1 and -2 on the same tick; step 4 polls row 84 only.
                    LevelMap.setObjectMode(84, -1);
                    LevelMap.setObjectMode(98, -2);
                    ++this.step;
                    return;
                }
                if (this.step == 4) {
                    if (LevelMap.getObjectMode(84) == 1) {
                        ++this.step;
                        return;
                    }
                    break;
                }
                if (this.step <= 6) {
                    scrollCamera(0, 0);
                    ++this.step;
                    return;
                }
                this.puzzleStep = 0;
                this.step = 0;
                map.scrollTo(this.savedX, this.savedY);
                // Ends by marking event 3, the flag of this mode.
                this.pendingEvents[GameCanvas.stage][3] = false;
                GameCanvas.subState = 0;
                this.secondPuzzleFade = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Six-enemy wave for level 8 mode 4, started by the second level 8 area. The bounds are 608 -
     * screenWidth .. 608, slots spawn at x (29 + 4i) * 16, that is 464 and 528, at y 240, the
     * player is kept between 384 and 608, and the exit marks event 4.
     */
    private void runLevel8Wave() {
        switch (this.phase) {
            case 1: {
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(608 - GameCanvas.screenWidth, 608);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                for (int i = 0; i < this.slots.length; i++) {
                    if (!this.slots[i].isDone()) {
                        this.slots[i].updateAi(GameCanvas.player);
                    } else if (this.spawned == 6 && this.slots[0].isDone() && this.slots[1].isDone()) {
                        GameCanvas.subState = 0;
                        this.pendingEvents[GameCanvas.stage][4] = false;
                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                        GameCanvas.player.setAutoTurn(false);
                        mapView = GameCanvas.mapView;
                        mapView.map.resetBounds();
                        GameCanvas.player.snapToFloor();
                        this.spawned = 0;
                        break;
                    } else if (this.spawned < 6) {
                        int type = 4;
                        if (GameUtil.randomInt(2) % 2 == 0) {
                            type = 5;
                        }
                        EnemyLoader.initEnemy(this.slots[i], 29 + (i << 2) << 4, 240, type, 304);
                        if (type == 4) {
                            EnemyLoader.setEntryState(this.slots[i], (byte)20);
                        } else {
                            EnemyLoader.setEntryState(this.slots[i], (byte)21);
                        }
                        ++this.spawned;
                    }
                }
                mapView = GameCanvas.mapView;
                clampToBounds(384, 608, GameCanvas.player, mapView.map);
            }
        }
    }

    /**
     * Pan for level 8 mode 6: steps 1 to 48 move right by 8, 384 pixels, step 49 starts row 86,
     * step 50 waits on it, steps 51 to 98 move back, and step 99 restores the camera and marks
     * event 6. The step != 50 test puts the wait branch last but keeps the template's order of
     * steps.
     */
    private void runLevel8PanA() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 48) {
            scrollCamera(8, 0);
            ++this.step;
            return;
        }
        if (this.step == 49) {
            LevelMap.setObjectMode(86, -1);
            ++this.step;
            return;
        }
        if (this.step != 50) {
            if (this.step <= 98) {
                scrollCamera(-8, 0);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][6] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(86) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 8 mode 7: 24 steps of 8 to the right, 192 pixels, row 74 on step 25, the wait on step
     * 26, 24 steps back, and event 7 marked on step 51.
     */
    private void runLevel8PanB() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 24) {
            scrollCamera(8, 0);
            ++this.step;
            return;
        }
        if (this.step == 25) {
            LevelMap.setObjectMode(74, -1);
            ++this.step;
            return;
        }
        if (this.step != 26) {
            if (this.step <= 50) {
                scrollCamera(-8, 0);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][7] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(74) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 8 mode 8: 20 steps of (-3, 4), 60 left and 80 down, row 30 on step 21, the wait on
     * step 22, 20 steps back, and event 8 marked on step 43.
     */
    private void runLevel8PanC() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 20) {
            scrollCamera(-3, 4);
            ++this.step;
            return;
        }
        if (this.step == 21) {
            LevelMap.setObjectMode(30, -1);
            ++this.step;
            return;
        }
        if (this.step != 22) {
            if (this.step <= 42) {
                scrollCamera(3, -4);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][8] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(30) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * One-enemy fight for level 9 mode 1: a type 0 enemy at (288, 624), bounds 384 - screenWidth
     * .. 384, and the player kept between 208 and 384. The exit needs spawned 1 and both slots
     * done, and marks event 1.
     */
    private void runLevel9Fight() {
        switch (this.phase) {
            case 1: {
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(384 - GameCanvas.screenWidth, 384);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                for (int i = 0; i < this.slots.length; i++) {
                    if (!this.slots[i].isDone()) {
                        this.slots[i].updateAi(GameCanvas.player);
                    } else if (this.spawned == 1 && this.slots[0].isDone() && this.slots[1].isDone()) {
                        GameCanvas.subState = 0;
                        this.pendingEvents[GameCanvas.stage][1] = false;
                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                        GameCanvas.player.setAutoTurn(false);
                        mapView = GameCanvas.mapView;
                        mapView.map.resetBounds();
                        GameCanvas.player.snapToFloor();
                        this.spawned = 0;
                        break;
                    } else if (this.spawned < 1) {
                        EnemyLoader.initEnemy(this.slots[i], 288, 624, 0, 304);
                        ++this.spawned;
                    }
                }
                mapView = GameCanvas.mapView;
                clampToBounds(208, 384, GameCanvas.player, mapView.map);
            }
        }
    }

    /**
     * Level 9 mode 2: 20 steps of 4 to the left, 80 pixels, then step 21 starts rows 56 to 62,
     * step 22 waits on row 56 alone, 20 steps return, and step 43 marks event 2.
     */
    private void runLevel9Pan() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 20) {
            scrollCamera(-4, 0);
            ++this.step;
            return;
        }
        if (this.step == 21) {
            for (int j = 56; j <= 62; j++) {
                LevelMap.setObjectMode(j, -1);
            }
            ++this.step;
            return;
        }
        if (this.step != 22) {
            if (this.step <= 42) {
                scrollCamera(4, 0);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][2] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(56) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 9 mode 3, played in one of two forms chosen by toggleState. Both glide by (-8, 1) per
     * step, set rows 109 to 111 and row 103 to -1, wait, glide back by (8, -1) and mark event 3;
     * no area in checkTriggers reads that flag.
     */
    private void runToggleSequence() {
        if (toggleState) {
            GameCanvas.clearKey();
            TileMap map = GameCanvas.mapView.map;
            LevelMap.instance.updatePlayer(GameCanvas.player);
            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                if (!GameCanvas.activeMonsters[i].isDone()) {
                    GameCanvas.activeMonsters[i].updateScreenPos();
                }
            }
            if (this.step == 0) {
                this.savedX = map.cameraX;
                this.savedY = map.cameraY;
                ++this.step;
                return;
            }
            // True form: steps 1 to 72 move 576 pixels left and 72 down.
            if (this.step <= 72) {
                scrollCamera(-8, 1);
                ++this.step;
                return;
            }
            if (this.step == 73) {
                for (int j = 109; j <= 111; j++) {
                    LevelMap.setObjectMode(j, -1);
                }
                LevelMap.setObjectMode(103, -1);
                ++this.step;
                return;
            }
            if (this.step != 74) {
                // Steps 75 to 146 return; step 147 restores the camera and flips toggleState to
                // false.
                if (this.step <= 146) {
                    scrollCamera(8, -1);
                    ++this.step;
                    return;
                }
                this.step = 0;
                map.scrollTo(this.savedX, this.savedY);
                this.pendingEvents[GameCanvas.stage][3] = false;
                toggleState = false;
                GameCanvas.subState = 0;
                return;
            }
            else {
                // Step 74 waits for row 103 to reach mode 1 while row 109 is at 0.
                if (LevelMap.getObjectMode(103) == 1 && LevelMap.getObjectMode(109) == 0) {
                    ++this.step;
                    return;
                }
                return;
            }
        }
        else {
            // False form: the monsters' AI runs during the pan, and the glide is 70 steps, 560
            // pixels left and 70 down.
            GameCanvas.clearKey();
            TileMap map = GameCanvas.mapView.map;
            LevelMap.instance.updatePlayer(GameCanvas.player);
            for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
                if (!GameCanvas.activeMonsters[i].isDone()) {
                    GameCanvas.activeMonsters[i].updateAi(GameCanvas.player);
                }
            }
            if (this.step == 0) {
                this.savedX = map.cameraX;
                this.savedY = map.cameraY;
                ++this.step;
                return;
            }
            if (this.step <= 70) {
                scrollCamera(-8, 1);
                ++this.step;
                return;
            }
            if (this.step == 71) {
                for (int j = 109; j <= 111; j++) {
                    LevelMap.setObjectMode(j, -1);
                }
                LevelMap.setObjectMode(103, -1);
                ++this.step;
                return;
            }
            if (this.step != 72) {
                // Steps 73 to 142 return; step 143 restores the camera and flips toggleState back
                // to true.
                if (this.step <= 142) {
                    scrollCamera(8, -1);
                    ++this.step;
                    return;
                }
                this.step = 0;
                map.scrollTo(this.savedX, this.savedY);
                this.pendingEvents[GameCanvas.stage][3] = false;
                toggleState = true;
                GameCanvas.subState = 0;
                return;
            }
            else {
                // Step 72 waits for the opposite pair of values: row 103 at 0 and row 109 at 1.
                if (LevelMap.getObjectMode(103) == 0 && LevelMap.getObjectMode(109) == 1) {
                    ++this.step;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Level 9 mode 4: 18 steps of 8 down, 144 pixels, then step 19 starts rows 130 to 135, step 20
     * waits on row 130, 18 steps move back up, and step 39 marks event 4.
     */
    private void runCurtainSequence() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 18) {
            scrollCamera(0, 8);
            ++this.step;
            return;
        }
        if (this.step == 19) {
            for (int j = 130; j <= 135; j++) {
                LevelMap.setObjectMode(j, -1);
            }
            ++this.step;
            return;
        }
        if (this.step != 20) {
            if (this.step <= 38) {
                scrollCamera(0, -8);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][4] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(130) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Four-enemy wave for level 9 mode 5. Type 9 enemies alternate between x 1088 for even slots
     * and 1280 for odd ones, at y 208; the bounds are 1088 .. 1088 + screenWidth, the player is
     * kept between 1088 and 1312, and the exit marks event 5.
     */
    private void runLevel9Wave() {
        switch (this.phase) {
            case 1: {
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(1088, 1088 + GameCanvas.screenWidth);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                for (int i = 0; i < this.slots.length; i++) {
                    if (!this.slots[i].isDone()) {
                        this.slots[i].updateAi(GameCanvas.player);
                    } else if (this.spawned == 4 && this.slots[0].isDone() && this.slots[1].isDone()) {
                        GameCanvas.subState = 0;
                        this.pendingEvents[GameCanvas.stage][5] = false;
                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                        GameCanvas.player.setAutoTurn(false);
                        mapView = GameCanvas.mapView;
                        mapView.map.resetBounds();
                        GameCanvas.player.snapToFloor();
                        this.spawned = 0;
                        break;
                    } else if (this.spawned < 4) {
                        if (i % 2 == 0) {
                            EnemyLoader.initEnemy(this.slots[i], 1088, 208, 9, 304);
                        } else {
                            EnemyLoader.initEnemy(this.slots[i], 1280, 208, 9, 304);
                        }
                        ++this.spawned;
                    }
                }
                mapView = GameCanvas.mapView;
                clampToBounds(1088, 1312, GameCanvas.player, mapView.map);
            }
        }
    }

    /**
     * Level 10 mode 1: 21 steps of (-9, 8), 189 left and 168 down, row 85 on step 22, the wait on
     * step 23, 21 steps back, and event 1 marked on step 45.
     */
    private void runLevel10PanA() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 21) {
            scrollCamera(-9, 8);
            ++this.step;
            return;
        }
        if (this.step == 22) {
            LevelMap.setObjectMode(85, -1);
            ++this.step;
            return;
        }
        if (this.step != 23) {
            if (this.step <= 44) {
                scrollCamera(9, -8);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][1] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(85) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 10 mode 2: 60 steps of (-8, 2), 480 left and 120 down, row 97 on step 61, the wait on
     * step 62, 60 steps back, and event 2 marked on step 123.
     */
    private void runLevel10PanB() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 60) {
            scrollCamera(-8, 2);
            ++this.step;
            return;
        }
        if (this.step == 61) {
            LevelMap.setObjectMode(97, -1);
            ++this.step;
            return;
        }
        if (this.step != 62) {
            if (this.step <= 122) {
                scrollCamera(8, -2);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][2] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(97) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 10 mode 3: 62 steps of (9, -4), 558 right and 248 up, rows 63 to 65 on step 63, step
     * 64 waiting on row 63, 62 steps back, and event 3 marked on step 127.
     */
    private void runLevel10PanC() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 62) {
            scrollCamera(9, -4);
            ++this.step;
            return;
        }
        if (this.step == 63) {
            for (int j = 63; j <= 65; j++) {
                LevelMap.setObjectMode(j, -1);
            }
            ++this.step;
            return;
        }
        if (this.step != 64) {
            if (this.step <= 126) {
                scrollCamera(-9, 4);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][3] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(63) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 10 mode 4: 10 steps of 8 down, 80 pixels, row 153 on step 11, the wait on step 12, 10
     * steps back up, and event 4 marked on step 23.
     */
    private void runLevel10PanD() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 10) {
            scrollCamera(0, 8);
            ++this.step;
            return;
        }
        if (this.step == 11) {
            LevelMap.setObjectMode(153, -1);
            ++this.step;
            return;
        }
        if (this.step != 12) {
            if (this.step <= 22) {
                scrollCamera(0, -8);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][4] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(153) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * A lever or a push starts some fights, so their first tick puts the slots in place of the
     * level's monster list, as checkTriggers does for the others.
     */
    private void useSlots() {
        // The reference test makes repeated calls harmless: once the slots are active, later calls
        // leave savedMonsters alone, so it keeps the level's list instead of being overwritten
        // with the slots array, which would leave the exit nothing to restore.
        if (GameCanvas.activeMonsters != this.slots) {
            GameCanvas.savedMonsters = GameCanvas.activeMonsters;
            GameCanvas.activeMonsters = this.slots;
        }
    }

    /**
     * Level 10 boss fight. Phase 1 runs for one tick: it swaps in the slots, sets auto-turn and
     * the bounds 752 .. 752 + screenWidth, starts a type 12 boss at (896, 1216) in slot 0, records
     * it in bosses[1] and moves to phase 2. Phase 2 updates only slot 0 and keeps the player in
     * the same range.
     */
    private void runLevel10Boss() {
        switch (this.phase) {
            case 1: {
                useSlots();
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(752, 752 + GameCanvas.screenWidth);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                EnemyLoader.initEnemy(this.slots[0], 896, 1216, 12, 464);
                LevelController.bosses[1] = this.slots[0];
                mapView = GameCanvas.mapView;
                clampToBounds(752, 752 + GameCanvas.screenWidth, GameCanvas.player, mapView.map);
                this.phase = 2;
                return;
            }
            case 2: {
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                this.slots[0].updateAi(GameCanvas.player);
                MapView mapView = GameCanvas.mapView;
                clampToBounds(752, 752 + GameCanvas.screenWidth, GameCanvas.player, mapView.map);
                // The same half-health end test as the level 6 boss, applied to the boss in
                // slot 0.
                if (this.slots[0].hp <= this.slots[0].maxHp / 2) {
                    GameCanvas.subState = 0;
                    this.pendingEvents[GameCanvas.stage][5] = false;
                    GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                    GameCanvas.player.setAutoTurn(false);
                    mapView = GameCanvas.mapView;
                    mapView.map.resetBounds();
                    GameCanvas.player.snapToFloor();
                    this.spawned = 0;
                    this.slots[0] = new Monster();
                    GameCanvas.clearKey();
                    // Hint 5 is queued, and gameMode set to 3 to show it, only while hintsSeen[5]
                    // is 0.
                    if (GameCanvas.hintsSeen[5] == 0) {
                        this.phase = 1;
                        GameCanvas.setPendingEvent(5);
                        GameCanvas.gameMode = 3;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Five-enemy mixed wave for level 11 mode 1. Its bounds and clamp range reach 90 pixels
     * further right than one screen: 1184 .. 1184 + screenWidth + 90 for the bounds, and 1152 to
     * the same right edge for the player.
     */
    private void runLevel11Wave() {
        switch (this.phase) {
            case 1: {
                useSlots();
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(1184, 1184 + GameCanvas.screenWidth + 90);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                for (int i = 0; i < this.slots.length; i++) {
                    if (!this.slots[i].isDone()) {
                        this.slots[i].updateAi(GameCanvas.player);
                    } else if (this.spawned == 5 && this.slots[0].isDone() && this.slots[1].isDone()) {
                        GameCanvas.subState = 0;
                        this.pendingEvents[GameCanvas.stage][1] = false;
                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                        GameCanvas.player.setAutoTurn(false);
                        mapView = GameCanvas.mapView;
                        mapView.map.resetBounds();
                        GameCanvas.player.snapToFloor();
                        this.spawned = 0;
                        break;
                    } else if (this.spawned < 5) {
                        // Types 9, 4 and 5 are picked from this table. << 1 >>> 1 clears the sign
                        // bit before % 3, so the index is 0 to 2 even for a negative value: -1
                        // becomes 2147483647, whose remainder by 3 is 1, while any value from 0 to
                        // 2^30 - 1 is unchanged.
                        final int[] types = { 9, 4, 5 };
                        int type = types[(GameUtil.randomInt(3) << 1 >>> 1) % 3];
                        // When randomInt(2) gives an even number the type is picked a second time,
                        // and the second pick stands.
                        if (GameUtil.randomInt(2) % 2 == 0) {
                            type = types[(GameUtil.randomInt(3) << 1 >>> 1) % 3];
                        }
                        // Type 9 always starts at x 1120; types 4 and 5 start at (74 + 4i) * 16,
                        // that is 1184 for slot 0 and 1248 for slot 1, all at y 816.
                        if (type == 9) {
                            EnemyLoader.initEnemy(this.slots[i], 1120, 816, type, 304);
                        } else {
                            EnemyLoader.initEnemy(this.slots[i], 74 + (i << 2) << 4, 816, type, 304);
                        }
                        // Here both types 4 and 5 get entry state 20, and type 9 gets none.
                        if (type == 4 || type == 5) {
                            EnemyLoader.setEntryState(this.slots[i], (byte)20);
                        }
                        ++this.spawned;
                    }
                }
                mapView = GameCanvas.mapView;
                clampToBounds(1152, 1184 + GameCanvas.screenWidth + 90, GameCanvas.player, mapView.map);
            }
        }
    }

    /**
     * Level 11 mode 2: 52 steps of 8 to the left, 416 pixels, row 29 on step 53, the wait on step
     * 54, 52 steps back, and event 2 marked on step 107.
     */
    private void runLevel11PanA() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 52) {
            scrollCamera(-8, 0);
            ++this.step;
            return;
        }
        if (this.step == 53) {
            LevelMap.setObjectMode(29, -1);
            ++this.step;
            return;
        }
        if (this.step != 54) {
            if (this.step <= 106) {
                scrollCamera(8, 0);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][2] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(29) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 11 mode 3: 80 steps of (8, -1), 640 right and 80 up, row 18 on step 81, the wait on
     * step 82, 80 steps back, and event 3 marked on step 163.
     */
    private void runLevel11PanB() {
        GameCanvas.clearKey();
        TileMap map = GameCanvas.mapView.map;
        LevelMap.instance.updatePlayer(GameCanvas.player);
        for (int i = 0; i < GameCanvas.activeMonsters.length; i++) {
            if (!GameCanvas.activeMonsters[i].isDone()) {
                GameCanvas.activeMonsters[i].updateScreenPos();
            }
        }
        if (this.step == 0) {
            this.savedX = map.cameraX;
            this.savedY = map.cameraY;
            ++this.step;
            return;
        }
        if (this.step <= 80) {
            scrollCamera(8, -1);
            ++this.step;
            return;
        }
        if (this.step == 81) {
            LevelMap.setObjectMode(18, -1);
            ++this.step;
            return;
        }
        if (this.step != 82) {
            if (this.step <= 162) {
                scrollCamera(-8, 1);
                ++this.step;
                return;
            }
            this.step = 0;
            map.scrollTo(this.savedX, this.savedY);
            this.pendingEvents[GameCanvas.stage][3] = false;
            GameCanvas.subState = 0;
            return;
        }
        else {
            if (LevelMap.getObjectMode(18) == 1) {
                ++this.step;
                return;
            }
            return;
        }
    }

    /**
     * Level 11 mode 4, a one-enemy fight whose end is taken from isDone rather than from the boss
     * fights' health test. Phase 1 is a one-tick set-up: bounds 1088 .. 1088 + screenWidth, a type
     * 1 enemy at (1216, 320) in slot 0, and the player kept between 1088 and 1376.
     */
    private void runLevel11Fight() {
        switch (this.phase) {
            case 1: {
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(1088, 1088 + GameCanvas.screenWidth);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                EnemyLoader.initEnemy(this.slots[0], 1216, 320, 1, 304);
                mapView = GameCanvas.mapView;
                clampToBounds(1088, 1376, GameCanvas.player, mapView.map);
                this.phase = 2;
                return;
            }
            case 2: {
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                this.slots[0].updateAi(GameCanvas.player);
                clampToBounds(1088, 1376, GameCanvas.player, GameCanvas.mapView.map);
                // Once the enemy is done, phase 4 takes over; phase 3 is not used.
                if (this.slots[0].isDone()) {
                    this.phase = 4;
                    return;
                }
                break;
            }
            // In phase 4 only the timer moves: the player and the slot are not updated, and render
            // draws the enemy with renderIdle.
            case 4: {
                ++this.waitTimer;
                // The exit comes on the tick the counter reaches 15: ticks 1 to 14 bring it to 14,
                // which is not above 14, and the fifteenth tick brings it to 15.
                if (this.waitTimer > 14) {
                    this.phase = 1;
                    GameCanvas.subState = 0;
                    this.pendingEvents[GameCanvas.stage][4] = false;
                    GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                    GameCanvas.player.setAutoTurn(false);
                    GameCanvas.mapView.map.resetBounds();
                    GameCanvas.player.snapToFloor();
                    this.spawned = 0;
                    this.waitTimer = 0;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Eight-enemy wave for level 12 mode 1, all type 4 with entry state 20. Slots spawn at x (33 +
     * 4i) * 16, that is 528 and 592, at y 192; the bounds are 672 - screenWidth .. 672, the player
     * is kept between 432 and 672, and the exit marks event 1.
     */
    private void runLevel12WaveA() {
        switch (this.phase) {
            case 1: {
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(672 - GameCanvas.screenWidth, 672);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                for (int i = 0; i < this.slots.length; i++) {
                    if (!this.slots[i].isDone()) {
                        this.slots[i].updateAi(GameCanvas.player);
                    } else if (this.spawned == 8 && this.slots[0].isDone() && this.slots[1].isDone()) {
                        GameCanvas.subState = 0;
                        this.pendingEvents[GameCanvas.stage][1] = false;
                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                        GameCanvas.player.setAutoTurn(false);
                        mapView = GameCanvas.mapView;
                        mapView.map.resetBounds();
                        GameCanvas.player.snapToFloor();
                        this.spawned = 0;
                        break;
                    } else if (this.spawned < 8) {
                        EnemyLoader.initEnemy(this.slots[i], 33 + (i << 2) << 4, 192, 4, 304);
                        EnemyLoader.setEntryState(this.slots[i], (byte)20);
                        ++this.spawned;
                    }
                }
                mapView = GameCanvas.mapView;
                clampToBounds(432, 672, GameCanvas.player, mapView.map);
            }
        }
    }

    /**
     * Level 12 mode 2 uses slot 0 alone: six type 3 enemies at (592, 368) come one at a time, each
     * spawned on the tick the previous one is found done. The bounds and the clamp range are both
     * 544 .. 544 + screenWidth.
     */
    private void runLevel12WaveB() {
        switch (this.phase) {
            case 1: {
                GameCanvas.player.setAutoTurn(true);
                MapView mapView = GameCanvas.mapView;
                mapView.map.setBounds(544, 544 + GameCanvas.screenWidth);
                GameCanvas.player.prepareFrame();
                LevelMap.instance.updatePlayer(GameCanvas.player);
                if (!this.slots[0].isDone()) {
                    this.slots[0].updateAi(GameCanvas.player);
                } else {
                    if (this.spawned == 6 && this.slots[0].isDone()) {
                        GameCanvas.subState = 0;
                        this.pendingEvents[GameCanvas.stage][2] = false;
                        GameCanvas.activeMonsters = GameCanvas.savedMonsters;
                        GameCanvas.player.setAutoTurn(false);
                        mapView = GameCanvas.mapView;
                        mapView.map.resetBounds();
                        GameCanvas.player.snapToFloor();
                        this.spawned = 0;
                        // Returns on the exit tick, so the clamp below is skipped once the bounds
                        // are reset.
                        return;
                    }
                    if (this.spawned < 6) {
                        EnemyLoader.initEnemy(this.slots[0], 592, 368, 3, 304);
                        EnemyLoader.setEntryState(this.slots[0], (byte)20);
                        ++this.spawned;
                    }
                }
                mapView = GameCanvas.mapView;
                clampToBounds(544, 544 + GameCanvas.screenWidth, GameCanvas.player, mapView.map);
            }
        }
    }

    /**
     * Moves the map view by (dx, dy) and then refreshes the player's screen position, so the
     * player is drawn where the moved camera puts it. Each pan step calls this once; (0, 0) only
     * does the refresh.
     */
    private static void scrollCamera(final int dx, final int dy) {
        GameCanvas.mapView.scrollBy(dx, dy);
        GameCanvas.player.updateScreenPos();
    }

    /** Keeps the player inside [min, max] and inside the camera's view window. */
    private static void clampToBounds(final int min, final int max, final Player2 player, final TileMap map) {
        // Works out the visible window [left, right] from the camera, then narrows it to [min,
        // max]. For example, with cameraX 800, viewWidth 240, min 880 and max 1104, the window
        // first becomes 880..1120, and since 1104 <= 1120 it becomes 864..1104.
        int left = map.cameraX;
        int right = map.cameraX + map.viewWidth;
        // x is read once, before either edge changes, so both edge tests below use the player's
        // original position.
        final int x = player.getX();
        // If min is at or right of the camera's left edge, the window is moved to start at min.
        if (min >= left) {
            left = min;
            right = min + map.viewWidth;
        }
        // If max is at or left of the window's right edge, the window is moved to end at max; this
        // test runs second, so it wins when both apply. With cameraX 1000, viewWidth 240, min 880
        // and max 1104, only this test applies and the window becomes 864 .. 1104, so a player at
        // 1200 is put at 1104.
        if (max <= right) {
            right = max;
            left = max - map.viewWidth;
        }
        // An x at or past an edge is set to that edge; an x exactly on an edge is written with the
        // same value.
        if (x <= left) {
            player.setCurrentX(left);
        }
        if (x >= right) {
            player.setCurrentX(right);
        }
        // Every call in this class passes GameCanvas.player, so this refreshes the screen position
        // of the player that was just moved.
        GameCanvas.player.updateScreenPos();
    }
}
