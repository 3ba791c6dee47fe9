/*
 * Drives one enemy on the battle map through a numeric action state machine keyed by enemy type.
 * The constructor folds the spawn type into the table range and calls init, which loads the sprite
 * and scales attack, defense and hp by the map level. Each refreshAnim(GameMap) call culls by
 * screen, advances aiTick, picks the next action, syncs the animation and applies end-of-animation
 * transitions, including death rewards and scripts. canMoveTo applies per-action movement,
 * projectile hits and launch physics, onLink reacts to a blow with knockback, launches and QTE
 * windows, and draw paints effects and the health bar. Much of the coordination runs through
 * GameState.hero and other GameState statics.
 */
package battle;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.ShopPage;
import app.geom.Direction;
import app.resource.ResourceInfo;
import app.script.GameActions;
import app.script.ScriptRunner;
import app.sprite.Sprite;
import app.util.RandomUtil;
import app.sprite2.Actor;
import app.map.GameMap;
import app.battle.BattleUnit;
import app.battle.ByteTables;
import app.enemy.data.EnemyMapLoader;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy unit on the battle map. enemyType is the enemy type (0 to 13), and action holds the
 * current action number, so most behaviour is a switch on the pair (action, type). Types 0 to 4
 * (isEarlyType) run their own AI inside update; all other types go through updateAi.
 */
public final class EnemySprite extends BattleUnit {
    public static final int[] DIRECTION_SIGNS = {1, 1, -1, 1};

    /**
     * aiTick is advanced modulo this value, so it cycles 0 to 29. The many aiTick > 25 gates
     * therefore pass on only 4 of every 30 calls (26 to 29), which paces how often an attack can
     * be chosen.
     */
    protected int aiPeriod = 30;

    /**
     * Animation index last applied by refreshAnim(). refreshAnim(GameMap) compares it with a fresh
     * computeAnimCode() result and only sets the sprite animation again when they differ, so a
     * running animation is not restarted on every call.
     */
    public int animCode;

    /**
     * Remaining rise of a launch in pixels. onLink loads it from the weapon's moveDistance, and
     * canMoveTo subtracts bounceOffsets[Hero.weaponIndex] per rising step and ends the rise at 0.
     * With moveDistance 40 and weapon 0 the values run 40, 32, 24, 16, 8, 0, a 40-pixel rise over
     * five steps.
     */
    public int moveCount = 0;
    /**
     * Horizontal push accumulated during the current launch, 4 or 6 per step depending on the hero
     * weapon. The push stops once it reaches the absolute value of turnCount, and a landing resets
     * it to 0.
     */
    public int chargeDist;

    /**
     * Tile row read only by draw, which places the ground shadow at tileRow * 16 plus one and a
     * half shadow heights rather than at y.
     */
    public int tileRow;

    int hitDelay = 0;

    /**
     * Ticks left in the wander action 27. Both AI paths decrement it each tick and, on reaching 0,
     * reset it to 20 and return to idle, so one wander lasts 20 ticks.
     */
    public int stepCounter = 20;

    /**
     * Launch phase flag read by canMoveTo: false while rising, true once moveCount is used up or a
     * blocked ceiling is met at moveCount 35 or less. After that the unit falls until it lands on
     * a floor tile, which clears the flag.
     */
    public boolean pathBlocked = false;

    /**
     * While true, draw plays dashEffect at the unit and clears the flag once the effect finishes.
     * onLink sets it on every hit, after making sure dashEffect exists.
     */
    public boolean showDash;

    /**
     * Second-life flag for types 7 and 13. The first time a hit reaction ends with hp at or below
     * 0 it is set, hp goes back to 1 and action 16 plays; the next death goes ahead and the death
     * handler clears it. It also selects animations 6 and 7 in computeAnimCode.
     */
    public boolean enraged = false;

    /**
     * Second phase of type 5, switched on when action 5 runs in updateAi. It selects other
     * animations in computeAnimCode, allows the grab action 21, and decides between sprite
     * animations 1 and 0 when actions 4 and 17 finish.
     */
    public boolean hardMode = false;

    /**
     * Tick count of the hold action 24. At 40 it deals 40 hp damage, resets to 0 and releases the
     * hero.
     */
    int holdCounter;

    /**
     * Hit spark sprite, created on the first onLink and rewound with setAnimation(0) on later hits
     * so one instance is reused.
     */
    public Sprite dashEffect;

    /**
     * Effect created or rewound by onLink only while action is 9. draw plays it during action 9,
     * or while GameState.hero.specialReady is set, then releases it and nulls the field when it
     * finishes, so a later onLink in action 9 creates a new one.
     */
    public Sprite pxEffect;

    Vector effects = new Vector<>();

    // Flash colours used when the screen flash buffer is active
    int[] palette = {15527148, 16777215, 15527148, 13619151, 11184810};

    /**
     * Map given to the constructor. AI movement, the level lookup in init, the game's
     * specialActive flag, HUD icons and the end-of-stage checks go through it, while canMoveTo and
     * refreshAnim(GameMap) also receive a map argument.
     */
    public GameMap mapRef;

    /**
     * Spawn record: type becomes enemyType, caption names the sprite resource under the sprite
     * folder, and category names the script run on death, where the string "0" means none. init
     * does nothing while this is null.
     */
    public ResourceInfo spawnData;

    /**
     * True for enemy types 0 to 4. These types run the AI written inline in refreshAnim(GameMap),
     * take level-multiplied stats in init, react with action 6 instead of 17 or 19 on heavy hits,
     * and use the bossQte windows in onLink.
     */
    private boolean isEarlyType() {
        return enemyType == 0 || enemyType == 1 || enemyType == 2 || enemyType == 3
                || enemyType == 4;
    }

    /**
     * Order matters here: spawnData and mapRef must be set before init, which reads both, and
     * enemyType must be folded before init indexes the per-type tables with it.
     */
    public EnemySprite(Actor parent, Direction direction, GameMap map, ResourceInfo info) {
        super(-1, parent, direction, map);
        this.spawnData = info;
        this.mapRef = map;
        this.enemyType = info.type;
        // Spawn types 14 to 27 share the tables of types 0 to 13, so 19 becomes 5. Only one
        // subtraction is made, so a spawn type of 28 or more stays at 14 or more.
        if (enemyType >= 14) {
            enemyType -= 14;
        }
        System.out.println("\u751f\u6210\u602a\u7269" + enemyType);
        init();

        // Per-type combo data, loaded after init has set spriteId-dependent state; the third
        // argument is the weapon index slot that the hero's own calls fill with Hero.weaponIndex.
        this.comboTable = Weapon.loadWeapons(spriteId, enemyType, 0);
        // Same per-type value that init stores in offset[1], the walking speed the AI copies into
        // offset[0] while walking or wandering.
        this.step = stepSizes[enemyType];
        // Chained assignment sets both to 3. mode == 3 is what lets the death handler in
        // refreshAnim(GameMap) hide the unit, run its script and award score.
        this.hitCount = this.mode = 3;
    }

    /**
     * Shifts x by step only when map.isGroundSafe accepts the tile under the unit's column and
     * bottom row for its facing; otherwise x stays. The test uses the current tile and facing, not
     * the sign of step, so each caller picks the sign from facing itself.
     */
    private void nudgeX(GameMap map, int step) {
        int delta;
        // Integer division turns the pixel x and the bottom edge into the tile column and row that
        // the ground test checks.
        if (map.isGroundSafe(x / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE, facing)) {
            delta = step;
        } else {
            delta = 0;
        }
        x += delta;
        System.out.println("  p_x ==============   " + delta + " ============= " + x);
    }

    /**
     * Decision clock shared by both AI paths, reset to 0 when an action 4 or 5 animation finishes.
     * After a reset it needs 26 more calls before aiTick > 25 holds again, which leaves a gap
     * between attacks.
     */
    public int aiTick;

    /**
     * Sets the enemy level from the loader entry whose mapBase plus ".map"
     * equals this map's name. If several entries match, the last one wins. If none match,
     * level keeps its previous value. Types outside 0 to 13 are left unchanged.
     */
    private void applyMapLevel(GameMap map) {
        for (int i = 0; i < EnemyMapLoader.enemyEntries.length; i++) {
            // Only the map name decides the match: an entry with mapBase "cave" applies on a map
            // named "cave.map".
            if (map.mapName.equals(EnemyMapLoader.enemyEntries[i].mapBase + ".map")) {
                switch (this.enemyType) {
                    case 0:
                        level = EnemyMapLoader.enemyEntries[i].level0;
                        break;
                    case 1:
                        level = EnemyMapLoader.enemyEntries[i].level1;
                        break;
                    case 2:
                        level = EnemyMapLoader.enemyEntries[i].level2;
                        break;
                    case 3:
                        level = EnemyMapLoader.enemyEntries[i].level3;
                        break;
                    case 4:
                        level = EnemyMapLoader.enemyEntries[i].level4;
                        break;
                    case 5:
                        level = EnemyMapLoader.enemyEntries[i].level5;
                        break;
                    case 6:
                        level = EnemyMapLoader.enemyEntries[i].level6;
                        break;
                    case 7:
                        level = EnemyMapLoader.enemyEntries[i].level7;
                        break;
                    case 8:
                        level = EnemyMapLoader.enemyEntries[i].level8;
                        break;
                    case 9:
                        level = EnemyMapLoader.enemyEntries[i].level9;
                        break;
                    case 10:
                        level = EnemyMapLoader.enemyEntries[i].level10;
                        break;
                    case 11:
                        level = EnemyMapLoader.enemyEntries[i].level11;
                        break;
                    case 12:
                        level = EnemyMapLoader.enemyEntries[i].level12;
                        break;
                    case 13:
                        level = EnemyMapLoader.enemyEntries[i].level13;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static, so one image serves every enemy; each init loads it again from the same path before
     * the unit's own sprite.
     */
    public static Image shadow;

    /**
     * Maps the current action and enemy type to an animation index of the loaded sprite. Any
     * unlisted pair falls back to animation 0, so a new action needs an entry here or it shows the
     * idle animation. The animSpeeds and animOffsets lookups require enemyType to be a valid
     * index.
     */
    private int computeAnimCode() {
        // Actions 1 and 27 share a row because both move the unit at walking speed, and 6 and 28
        // share another. Worked case: action 4 with type 7 gives 7 when enraged and 4 otherwise,
        // while with type 3 it gives 2.
        switch (action) {
            case 0:
                switch (enemyType) {
                    case 4:
                        return 4;
                    case 5:
                        if (hardMode) {
                            return 1;
                        }
                        return 0;
                    default:
                        return 0;
                }
            case 1:
            case 27:
                switch (enemyType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return 1;
                    case 4:
                        return 5;
                    case 5:
                        if (hardMode) {
                            return 3;
                        }
                        return 2;
                    case 6:
                    case 12:
                        return 1;
                    case 7:
                    case 13:
                        if (enraged) {
                            return 6;
                        }
                        return 1;
                    case 8:
                    case 10:
                        return 1;
                    default:
                        return 0;
                }
            case 2:
                switch (enemyType) {
                    case 0:
                    case 1:
                    case 2:
                        return 2;
                    case 4:
                        return 6;
                    default:
                        return 0;
                }
            case 3:
                switch (enemyType) {
                    case 0:
                    case 1:
                    case 2:
                        return 3;
                    case 4:
                        return 8;
                    default:
                        return 0;
                }
            case 4:
                switch (enemyType) {
                    case 0:
                    case 1:
                        return 4;
                    case 2:
                        return 4;
                    case 3:
                        return 2;
                    case 4:
                        return 7;
                    case 5:
                        if (hardMode) {
                            return 6;
                        }
                        return 4;
                    case 6:
                    case 12:
                        return 5;
                    case 7:
                    case 13:
                        if (enraged) {
                            return 7;
                        }
                        return 4;
                    case 8:
                    case 10:
                        return 3;
                    case 9:
                    case 11:
                        return 4;
                    default:
                        return 0;
                }
            case 5:
                switch (enemyType) {
                    case 0:
                        return 5;
                    case 1:
                        return 7;
                    case 3:
                        return 3;
                    case 5:
                        return 5;
                    case 6:
                    case 12:
                        return 4;
                    case 8:
                    case 10:
                        return 3;
                    case 9:
                    case 11:
                        return 4;
                    default:
                        return 0;
                }
            case 6:
            case 28:
                switch (enemyType) {
                    case 0:
                        return 6;
                    case 1:
                        return 8;
                    case 2:
                        return 5;
                    case 3:
                        return 4;
                    case 4:
                        return 10;
                    case 5:
                        if (hardMode) {
                            return 8;
                        }
                        return 7;
                    case 6:
                    case 12:
                        return 2;
                    case 7:
                    case 13:
                        return 2;
                    case 8:
                    case 10:
                        return 2;
                    case 9:
                    case 11:
                        return 1;
                    default:
                        return 0;
                }
            case 8:
                switch (enemyType) {
                    case 5:
                        return 9;
                    case 6:
                    case 12:
                        return 3;
                    case 7:
                    case 13:
                        return 9;
                    case 8:
                    case 10:
                        return 10;
                    case 9:
                    case 11:
                        return 9;
                    default:
                        // Types 0 to 4 take their QTE-window animation from the animSpeeds table
                        // rather than from a literal.
                        return animSpeeds[enemyType];
                }
            case 9:
                switch (enemyType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Types 0 to 4 read the animation for action 9, which ends in the death
                        // handler, from animOffsets; the same table serves action 26 below.
                        return animOffsets[enemyType];
                    case 5:
                        return 28;
                    case 6:
                    case 12:
                        return 9;
                    case 7:
                    case 13:
                        return 10;
                    case 8:
                    case 10:
                        return 6;
                    case 9:
                    case 11:
                        return 7;
                    default:
                        return 0;
                }
            case 10:
                switch (enemyType) {
                    case 0:
                        return 11;
                    default:
                        return 0;
                }
            case 11:
                switch (enemyType) {
                    case 0:
                        return 12;
                    default:
                        return 0;
                }
            case 12:
                switch (enemyType) {
                    case 0:
                        return 12;
                    case 5:
                        return 13;
                    default:
                        return 0;
                }
            case 13:
                switch (enemyType) {
                    case 1:
                        return 2;
                    default:
                        return 0;
                }
            case 15:
                switch (enemyType) {
                    case 1:
                        return 9;
                    default:
                        return 0;
                }
            case 16:
                switch (enemyType) {
                    case 7:
                    case 13:
                        return 5;
                    default:
                        return 0;
                }
            case 17:
                switch (enemyType) {
                    case 5:
                        return 19;
                    case 6:
                    case 12:
                        return 15;
                    case 7:
                        return 11;
                    default:
                        return 0;
                }
            case 18:
                switch (enemyType) {
                    case 1:
                        return 3;
                    default:
                        return 0;
                }
            case 19:
                switch (enemyType) {
                    case 5:
                        return 18;
                    case 6:
                    case 12:
                        return 11;
                    case 7:
                    case 13:
                        return 13;
                    case 8:
                    case 10:
                        return 4;
                    case 9:
                    case 11:
                        return 8;
                    default:
                        return 0;
                }
            case 20:
                switch (enemyType) {
                    case 5:
                        return 20;
                    default:
                        return 0;
                }
            case 21:
                switch (enemyType) {
                    case 5:
                        return 12;
                    default:
                        return 0;
                }
            // Actions 22, 23 and 24 map to one fixed code whatever the type.
            case 22:
                return 5;
            case 23:
                return 6;
            case 24:
                return 10;
            case 26:
                switch (enemyType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        return animOffsets[enemyType];
                    case 5:
                        return 10;
                    case 6:
                    case 12:
                        return 6;
                    case 7:
                    case 13:
                        return 3;
                    case 8:
                    case 10:
                        return 6;
                    case 9:
                    case 11:
                        return 3;
                    default:
                        return 0;
                }
            case 29:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Per-tick AI for types 5 to 13, run from refreshAnim(GameMap) while the hero is not in state
     * 28 and the action is neither 6 nor 20. Idle (0) and walk (1) compare the unit with parent
     * through RandomUtil.checkTileContact at pieceSizes[enemyType][0], [1] and [2] with mode
     * arguments 0, 4 and 5, and mostly require parent.tileY to equal tileY + 1. The other cases
     * keep a chosen action running: hold a strike on the hero, count down a QTE window, keep a
     * grab in place or wander.
     */
    private void updateAi() {
        switch (action) {
            case 0:
                // Idle clears the current speed; walk and wander copy offset[1] back in.
                offset[0] = 0;
                // First band: contact at pieceSizes[type][0] but not at [1], with parent one tile
                // row below. Type 5 in normal mode may open action 5, which turns on hardMode, and
                // types 6 and 8 to 12 may pick a random action from frameExtras; otherwise they
                // walk.
                if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 0)
                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)) {
                    switch (enemyType) {
                        case 5:
                            if (!hardMode) {
                                // Needs the cooldown window and a roll of exactly 3 from
                                // randomInt(0, 30).
                                if (aiTick > 25 && RandomUtil.randomInt(0, 30) == 3) {
                                    setAction(5);
                                    isRanged = true;
                                } else {
                                    setAction(1);
                                }
                            } else {
                                setAction(1);
                            }
                            break;
                        case 6:
                        case 12:
                            if (aiTick > 25 && RandomUtil.randomInt(0, 3) == 3) {
                                // The index is randomInt(0, length - 1), so a table of three
                                // actions yields index 0, 1 or 2.
                                setAction(frameExtras[enemyType][
                                        RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                                // isRanged is set only when the roll matches stepCosts[enemyType],
                                // so a value outside 0 to 10 never matches. It is cleared again
                                // when action 4 or 5 finishes.
                                if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                    isRanged = true;
                                }
                            } else {
                                setAction(1);
                            }
                            break;
                        case 7:
                        case 13:
                            setAction(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            if (aiTick > 25 && RandomUtil.randomInt(0, 3) == 3) {
                                setAction(frameExtras[enemyType][
                                        RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                            } else {
                                setAction(1);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)
                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][2], 0)) {
                    // Second band: contact at [1] but not at [2]. After the cooldown the unit
                    // picks from frameLayouts, except that a hardMode type 5 may grab with action
                    // 21 when the hero is not vibrating, not reversed, not in boss form and not in
                    // state 41. Before the cooldown it stays idle.
                    switch (enemyType) {
                        case 5:
                            if (aiTick > 25) {
                                if (RandomUtil.randomInt(0, 30) == 5 && !GameState.vibrate
                                        && !GameState.hero.reverse
                                        && !GameState.hero.inBossForm
                                        && GameState.hero.state != 41 && hardMode) {
                                    setAction(21);
                                } else {
                                    setAction(frameLayouts[enemyType][
                                            RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                    if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                        isRanged = true;
                                    }
                                }
                            } else {
                                switch (enemyType) {
                                    case 5:
                                        setAction(0);
                                        break;
                                    default:
                                        setAction(0);
                                        break;
                                }
                            }
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            if (aiTick > 25) {
                                setAction(frameLayouts[enemyType][
                                        RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                            } else {
                                setAction(0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 4)) {
                    // Mode-4 contact at [0]: the listed types start walking, while 8 and 10 stay
                    // idle.
                    switch (enemyType) {
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                            setAction(1);
                            break;
                        default:
                            break;
                    }
                } else if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 5)) {
                    // Mode-5 contact at [0] starts the 20-tick wander.
                    setAction(27);
                } else if (parent.tileY == tileY + 1 && aiTick > 25) {
                    switch (enemyType) {
                        case 5:
                            if (RandomUtil.randomInt(0, 30) == 5 && !GameState.vibrate
                                    && !GameState.hero.reverse
                                    && !GameState.hero.inBossForm
                                    && GameState.hero.state != 41 && hardMode) {
                                setAction(21);
                            } else {
                                setAction(frameLayouts[enemyType][
                                        RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                    isRanged = true;
                                }
                            }
                            break;
                        default:
                            setAction(frameLayouts[enemyType][
                                    RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                            if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                isRanged = true;
                            }
                            break;
                    }
                } else {
                    // Nothing matched: a roll of 5 on randomInt(0, 20) starts a wander, otherwise
                    // the unit stays idle.
                    if (action != 6 && action != 20) {
                        if (RandomUtil.randomInt(0, 20) == 5) {
                            setAction(27);
                        } else {
                            setAction(0);
                        }
                    }
                }
                break;
            // Walking uses the per-type speed from offset[1] and moves by facing, 3 through
            // tryMoveRight and 2 through tryMoveLeft; any other facing does not move. It then runs
            // the same band tests as idle, but before the cooldown and out of reach it drops back
            // to idle rather than walking on.
            case 1:
                offset[0] = offset[1];
                if (facing == 3) {
                    tryMoveRight(mapRef);
                } else if (facing == 2) {
                    tryMoveLeft(mapRef);
                }
                if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 0)
                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)) {
                    switch (enemyType) {
                        case 5:
                            if (!hardMode) {
                                if (aiTick > 25 && RandomUtil.randomInt(0, 30) == 3) {
                                    setAction(5);
                                    isRanged = true;
                                } else {
                                    setAction(1);
                                }
                            } else {
                                setAction(1);
                            }
                            break;
                        case 6:
                        case 12:
                            if (aiTick > 25 && RandomUtil.randomInt(0, 3) == 3) {
                                setAction(frameExtras[enemyType][
                                        RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                                if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                    isRanged = true;
                                }
                            } else {
                                setAction(1);
                            }
                            break;
                        case 7:
                        case 13:
                            setAction(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            if (aiTick > 25 && RandomUtil.randomInt(0, 3) == 3) {
                                setAction(frameExtras[enemyType][
                                        RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                            } else {
                                setAction(1);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)
                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][2], 0)) {
                    switch (enemyType) {
                        case 5:
                            if (aiTick > 25) {
                                if (RandomUtil.randomInt(0, 30) == 5 && !GameState.vibrate
                                        && !GameState.hero.reverse
                                        && !GameState.hero.inBossForm
                                        && GameState.hero.state != 41 && hardMode) {
                                    setAction(21);
                                } else {
                                    setAction(frameLayouts[enemyType][
                                            RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                    if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                        isRanged = true;
                                    }
                                }
                            } else {
                                setAction(0);
                            }
                            break;
                        case 6:
                        case 12:
                            if (aiTick > 25) {
                                setAction(frameLayouts[enemyType][
                                        RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                    isRanged = true;
                                }
                            } else {
                                setAction(0);
                            }
                            break;
                        // Types 7 and 13 attack in this band only on a 3 from randomInt(0, 3)
                        // after the cooldown.
                        case 7:
                        case 13:
                            if (aiTick > 25 && RandomUtil.randomInt(0, 3) == 3) {
                                setAction(frameLayouts[enemyType][
                                        RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                            } else {
                                setAction(0);
                            }
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            if (aiTick > 25 && RandomUtil.randomInt(0, 3) == 3) {
                                setAction(frameExtras[enemyType][
                                        RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                            } else {
                                setAction(0);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (parent.tileY == tileY + 1
                        && RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 5)) {
                    setAction(27);
                } else if (parent.tileY == tileY + 1 && aiTick > 25) {
                    switch (enemyType) {
                        case 5:
                            if (RandomUtil.randomInt(0, 30) == 5 && !GameState.vibrate
                                    && !GameState.hero.reverse
                                    && !GameState.hero.inBossForm
                                    && GameState.hero.state != 41 && hardMode) {
                                setAction(21);
                            } else {
                                setAction(frameLayouts[enemyType][
                                        RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                if (RandomUtil.randomInt(0, 10) == stepCosts[enemyType]) {
                                    isRanged = true;
                                }
                            }
                            break;
                        default:
                            setAction(frameLayouts[enemyType][
                                    RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                            // The walking fallback rolls isRanged on randomInt(0, 20), twice the
                            // range idle uses.
                            if (RandomUtil.randomInt(0, 20) == stepCosts[enemyType]) {
                                isRanged = true;
                            }
                            break;
                    }
                } else {
                    switch (enemyType) {
                        case 5:
                            if (RandomUtil.randomInt(0, 20) == 5) {
                                setAction(27);
                            } else {
                                setAction(0);
                            }
                            break;
                        default:
                            if (RandomUtil.randomInt(0, 20) == 5) {
                                setAction(27);
                            } else {
                                setAction(0);
                            }
                            break;
                    }
                }
                break;
            // Strike hold: the unit stops, and each tick while the action lasts the hero's onLink
            // and resolveBattle run against this unit. The finish handler returns it to idle and
            // resets aiTick.
            case 4:
                offset[0] = 0;
                GameState.hero.onLink(this);
                resolveBattle(mapRef);
                break;
            // Type 5 entering action 5 switches to hardMode and rewrites its [1] and [2] reach
            // values to 32 and 8 before falling through to stop like 9 and 11; nothing here
            // restores them. Types 6 and 12 keep offset[0] at 5, which canMoveTo turns into a move
            // by -5 each tick when not knocked back.
            case 5:
                switch (enemyType) {
                    case 5:
                        hardMode = true;
                        pieceSizes[enemyType][1] = 32;
                        pieceSizes[enemyType][2] = 8;
                        // falls through
                    case 9:
                    case 11:
                        offset[0] = 0;
                        break;
                    case 6:
                    case 12:
                        offset[0] = 5;
                        break;
                    case 8:
                    case 10:
                        offset[0] = 0;
                        break;
                    default:
                        break;
                }
                GameState.hero.onLink(this);
                resolveBattle(mapRef);
                break;
            // Hit reactions 6 and 20 only stop the unit; the finish handler decides what follows.
            case 6:
            case 20:
                offset[0] = 0;
                break;
            // QTE window: attackRange counts ticks. While the unit is visible and the hero has not
            // pressed rapidly, hero.qteReady follows Sprite.withinRange with qteRanges[enemyType].
            // At 100 ticks the window closes, the unit goes idle and qteReady is cleared.
            case 8:
                offset[0] = 0;
                attackRange++;
                if (isVisible() && !Hero.rapidPressed) {
                    if (Sprite.withinRange(sprite.getCurrentFrame().getAnchors(), getX(),
                            GameState.hero.sprite.getCurrentFrame().getAnchors(), GameState.hero.getX(),
                            qteRanges[enemyType], GameState.hero.facing)) {
                        GameState.hero.qteReady = true;
                        System.out.println("   xiaoguai 88888888888888888888888888888888888 ");
                    } else {
                        GameState.hero.qteReady = false;
                    }
                } else {
                    GameState.hero.qteReady = false;
                }
                if (attackRange >= 100) {
                    attackRange = 0;
                    setAction(0);
                    GameState.hero.qteReady = false;
                }
                break;
            // Forces hp to exactly 0 while the death animation plays, so hp reads 0 rather than a
            // negative leftover.
            case 9:
                offset[0] = 0;
                hp = 0;
                break;
            // Grab hold after action 21: the hero is pinned to this unit's x and given the
            // opposite facing, 2 when this unit faces 3 and 3 otherwise. Once hero.reverse is
            // cleared the unit returns to idle.
            case 12:
                offset[0] = 0;
                GameState.hero.x = x;
                GameState.hero.onLink(this);
                if (facing == 3) {
                    GameState.hero.facing = 2;
                } else {
                    GameState.hero.facing = 3;
                }
                if (!GameState.hero.reverse) {
                    setAction(0);
                }
                resolveBattle(mapRef);
                break;
            case 16:
                offset[0] = 0;
                break;
            case 17:
            case 19:
                offset[0] = 0;
                break;
            // Grab start for hardMode type 5: puts the hero into state 12 with reverse and busy
            // set, moves it onto this unit's x and gives it the opposite facing. The finish
            // handler moves 21 on to 12.
            case 21:
                offset[0] = 0;
                GameState.hero.setState(12);
                GameState.hero.reverse = true;
                GameState.hero.busy = true;
                GameState.hero.x = x;
                GameState.hero.onLink(this);
                if (facing == 3) {
                    GameState.hero.facing = 2;
                } else {
                    GameState.hero.facing = 3;
                }
                break;
            // Wander: walk speed, tryMoveRight when parent.x is less than x and tryMoveLeft
            // otherwise, for the 20 ticks counted by stepCounter.
            case 27:
                offset[0] = offset[1];
                if (parent.x < x) {
                    tryMoveRight(mapRef);
                } else {
                    tryMoveLeft(mapRef);
                }
                stepCounter--;
                if (stepCounter <= 0) {
                    stepCounter = 20;
                    setAction(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the unit from spawnData: releases any previous sprite, loads the shared shadow and
     * this unit's sprite, starts animation 0, sets the map level, walk speed and score value, then
     * derives the stats. It can run again on an existing unit because the old sprite is released
     * first, and isRevived makes refreshAnim(GameMap) treat the unit as alive and eligible to
     * show.
     */
    @Override
    public final void init() {
        if (spawnData != null) {
            System.out.println("load enemy /n97/rpg/sprite/" + spawnData.caption);
            if (sprite != null) {
                sprite.release();
                sprite = null;
            }
            shadow = RandomUtil.loadImage("/n97/rpg/sprite/tt.png");
            this.sprite = new Sprite(("/n97/rpg/sprite/" + spawnData.caption));
            this.sprite.play(0, -1);
            updateBounds();

            applyMapLevel(mapRef);
            this.offset[1] = stepSizes[enemyType];
            this.isRevived = true;
            this.scoreValue = scoreValues[enemyType];
            switch (enemyType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Types 0 to 4 multiply by level: base attack 20 at level 3 gives 60. Defense
                    // uses level - 1, so level 1 has 0 defense, and level 0 would leave attack and
                    // hp at 0.
                    attack = attackPowers[enemyType] * level;
                    defense = defensePowers[enemyType] * (level - 1);
                    hp = baseHp[enemyType] * level;
                    System.out.println("enemy_blood ====== " + hp);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // Types 5 to 9 add per level: level 2 gives base attack + 20, defense + 5 and
                    // hp + 400.
                    attack = attackPowers[enemyType] + level * 10;
                    defense = defensePowers[enemyType] + (level - 1) * 5;
                    hp = baseHp[enemyType] + level * 200;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    // Types 10 to 13 add more per level: level 2 gives attack + 30, defense + 10
                    // and hp + 600.
                    attack = attackPowers[enemyType] + level * 15;
                    defense = defensePowers[enemyType] + (level - 1) * 10;
                    hp = baseHp[enemyType] + level * 300;
                    break;
                default:
                    break;
            }
            // Without shop purchase 0, hp is cut to three quarters with integer math: 1000 becomes
            // 750 and 5 becomes 3.
            if (!ShopPage.purchased[0]) {
                hp = hp * 3 / 4;
            }
            // fullHp is taken after the reduction, so the health bar starts full. It is the
            // denominator of the bar width in paint.
            fullHp = hp;
        }
    }

    /**
     * Stores computeAnimCode() in animCode and applies it to the sprite; onLink also calls it so a
     * heavy hit's pose shows in the same tick. The null check covers a unit whose init built no
     * sprite.
     */
    public final void refreshAnim() {
        animCode = computeAnimCode();
        if (sprite != null) {
            sprite.setAnimation(animCode);
        }
    }

    /**
     * Returns the folded type, which is 0 to 13 for spawn types below 28.
     */
    @Override
    public final int getId() {
        return enemyType;
    }

    /**
     * Per-tick positioning; a true result means the action-driven branch ran (action 3 or above
     * other than 27), false covers idle, walk, charge and wander. Before that it ticks a spawned
     * target, lets the game's projectile hit this unit and lets a weapon-0 hero in state 28 start
     * a grab combo on contact. In the action branch the unit follows per-frame offsets from
     * ByteTables, then either runs launch physics while isSkilling or moves by knockback or
     * offset[0].
     */
    @Override
    public final boolean canMoveTo(GameMap map) {
        boolean isAction;
        // isHit with a target keeps the spawned TurretEnemy updating while it is visible; with no
        // target the flag is cleared.
        if (isHit) {
            if (target != null) {
                if (target.isVisible()) {
                    target.update();
                }
            } else {
                isHit = false;
                target = null;
            }
        }

        // Script-runner interaction only happens while the runner has not finished.
        if (map.game.projectile != null && !map.game.projectile.isFinished()) {
            // On overlap the projectile's groundY is zeroed and it enters state 1; the state-1
            // collision test below then passes that groundY.
            if (Sprite.overlapsRect(sprite.getCurrentFrame().getAnchors(), getX(),
                    getBottom(), map.scrollX, map.scrollY,
                    map.game.projectile.x, map.game.projectile.y,
                    map.game.projectile.image.getWidth(), map.game.projectile.groundY)) {
                map.game.projectile.groundY = 0;
                map.game.projectile.setState(1);
            }
            if (map.game.projectile.state == 1) {
                if (Sprite.collidesWithScene(map, sprite.getCurrentFrame().getAnchors(),
                        getX(), getBottom(),
                        map.game.projectile.sprite.getCurrentFrame().getAnchors(),
                        map.game.projectile.getX(),
                        map.game.projectile.getBottom(), map.game.projectile.groundY)) {
                    // Projectile hit: a fixed 3000 damage. A kill clears the hero's QTE prompt and
                    // starts action 9; otherwise early types react with 6 unless a QTE window (8)
                    // is open, and later types turn to the opposite of the hero's facing and play
                    // 19. onLink then applies the usual hit handling with the hero as actor.
                    hp -= 3000;
                    if (hp <= 0) {
                        GameState.hero.qteReady = false;
                        setAction(9);
                    } else {
                        if (isEarlyType()) {
                            if (action != 8) {
                                setAction(6);
                            }
                        } else {
                            if (GameState.hero.facing == 3) {
                                facing = 2;
                            } else {
                                facing = 3;
                            }
                            setAction(19);
                        }
                        onLink(GameState.hero);
                    }
                }
            }
        }
        // Weapon-0 grab: once hero state 28 is past frame 2, body overlap or the hurtbox test
        // starts the combo. The unit reacts with 6, the hero gets combo 6 and state 51, its y
        // returns to savedY and it is placed 40 pixels away, at x - 40 when the hero faces 3 and x
        // + 40 otherwise.
        if (Hero.weaponIndex == 0) {
            if (GameState.hero.state == 28
                    && GameState.hero.sprite.frame > 2) {
                if (Sprite.anyOverlap(sprite.getCurrentFrame().getAnchors(), getX(),
                        getBottom(), GameState.hero.sprite.getCurrentFrame()
                                .getAnchors(), GameState.hero.getX(),
                        GameState.hero.getBottom())
                        || Sprite.hitsHurtboxes(parent.sprite.getCurrentFrame()
                        .getAnchors(), GameState.hero.getX(),
                        GameState.hero.getBottom(), GameState.hero.facing,
                        sprite.getCurrentFrame().getAnchors(), getX(), getBottom(), facing)) {

                    System.out
                            .println("     Frame ======================= "
                                    + GameState.hero.sprite.frame);
                    setAction(6);
                    GameState.hero.startCombo(6);
                    GameState.hero.y = GameState.hero.savedY;
                    if (GameState.hero.facing == 3) {
                        GameState.hero.x = x - 40;
                    } else {
                        GameState.hero.x = x + 40;
                    }
                    GameState.hero.setState(51);
                    Hero.attackStep = 0;
                }
            }
        }
        // Actions 3 and up, except the wander, take per-frame x and y values from
        // ByteTables.sectionTables[type][animation][0 or 1][frame]; every animation and frame such
        // actions reach needs an entry there.
        if (action >= 3 && action != 27) {
            this.setPosition2(
                    ByteTables.sectionTables[enemyType][sprite.animation][0][sprite.frame],
                    ByteTables.sectionTables[enemyType][sprite.animation][1][sprite.frame]);
            // Launch physics, active while isSkilling, which onLink sets for later types when the
            // weapon has a moveDistance. The probe tile is one baseSpeed ahead of x at the bottom
            // row.
            if (isSkilling) {
                int probeX = (x + baseSpeed) / GameMap.TILE_SIZE;
                int probeY = getBottom() / GameMap.TILE_SIZE;
                // While the hero is in state 17 or animation 25 and its hurtboxes reach this unit
                // over safe ground, the unit is carried further where headroom is clear: up 9 and
                // sideways 3 with weapon 1, up 3 and sideways 2 otherwise, negative sideways when
                // facing 3.
                if (GameState.hero.state == 17
                        || GameState.hero.animationId == 25) {
                    if (Sprite.hitsHurtboxes(parent.sprite.getCurrentFrame()
                            .getAnchors(), parent.getX(), parent.getBottom(), parent.facing,
                            sprite.getCurrentFrame().getAnchors(), getX(),
                            getBottom(), facing)
                            && map.isGroundSafe(probeX, probeY, facing)) {
                        if (Hero.weaponIndex == 1) {
                            if (map.isHeadroomClear(probeX, probeY)) {
                                y -= 9;

                                if (facing == 3)
                                    nudgeX(map, -3);
                                else
                                    nudgeX(map, 3);
                            }
                        } else if (map.isHeadroomClear(probeX, probeY)) {
                            y -= 3;

                            if (facing == 3)
                                nudgeX(map, -2);
                            else
                                nudgeX(map, 2);
                        }
                    }
                }
                if (!pathBlocked) {
                    // Horizontal launch push: 4 px per tick with weapon 0 and 6 px with weapons 1
                    // and 2. It continues until chargeDist reaches the absolute value of
                    // turnCount, which onLink sets from the hitting tile.
                    if (map.isGroundSafe(probeX, probeY, facing) && chargeDist < Math.abs(turnCount)) {
                        if (Hero.weaponIndex == 0) {
                            if (facing == 3) {
                                nudgeX(map, -4);
                            } else {
                                nudgeX(map, 4);
                            }

                            chargeDist += 4;
                        } else if (Hero.weaponIndex == 1
                                || Hero.weaponIndex == 2) {
                            if (facing == 3) {
                                nudgeX(map, -6);
                            } else {
                                nudgeX(map, 6);
                            }

                            chargeDist += 6;
                        }
                    }
                    // Rising step: y drops by bounceOffsets[weaponIndex] and moveCount by the same
                    // amount. A blocked ceiling ends the rise only once moveCount is 35 or less.
                    if (map.isHeadroomClear(probeX, probeY)) {
                        y -= bounceOffsets[Hero.weaponIndex];
                        moveCount -= bounceOffsets[Hero.weaponIndex];
                    } else {
                        if (moveCount <= 35) {
                            moveCount = 0;
                            pathBlocked = true;
                        }
                    }
                    // Also ends the rise when moveCount reaches 0 or overshoots, clamping a case
                    // such as 5 - 8 = -3 back to 0.
                    if (moveCount <= 0) {
                        moveCount = 0;
                        pathBlocked = true;
                    }
                } else {
                    // Falling phase, skipped while the hero still carries the unit (state 17 or
                    // animation 25) and during actions 9 and 26. It checks the unit's tile and the
                    // one below for floor types 1, 5, 6 and 10; type 14 at either starts death
                    // instead.
                    if (GameState.hero.state != 17
                            && action != 9
                            && action != 26
                            && GameState.hero.animationId != 25) {

                        int tileX1 = tileX;
                        int tileY1 = tileY;
                        int offsetTile = -1;
                        // The row below is read directly, so tileY + 1 must be a valid row of
                        // tileTypes.
                        if (map.tileTypes[tileY1][tileX1] == 1
                                || map.tileTypes[tileY1][tileX1] == 6
                                || map.tileTypes[tileY1][tileX1] == 10
                                || map.tileTypes[tileY1][tileX1] == 5) {
                            offsetTile = tileY1;
                        } else if (
                                map.tileTypes[tileY1][tileX1] == 14
                                        || map.tileTypes[tileY1 + 1][tileX1] == 14) {
                            setAction(9);
                        } else if (
                                map.tileTypes[tileY1 + 1][tileX1] == 1
                                        || map.tileTypes[tileY1 + 1][tileX1] == 6
                                        || map.tileTypes[tileY1 + 1][tileX1] == 10
                                        || map.tileTypes[tileY1 + 1][tileX1] == 5) {
                            offsetTile = tileY1 + 1;
                        }

                        // Landing snaps y to 8 pixels above the floor row's top edge with 16-pixel
                        // rows: floor row 7 gives y = 104. The launch state is cleared and action
                        // 17 plays the recovery.
                        if (offsetTile != -1) {
                            y = offsetTile * 16 - 8;
                            isSkilling = false;
                            pathBlocked = false;
                            stopped = false;
                            chargeDist = 0;
                            setAction(17);
                        } else {
                            // No floor yet: fall by three times baseRange and drift 6 pixels over
                            // safe ground. With weapon 2 the fall is held while the hero is in
                            // state 16.
                            if (Hero.weaponIndex == 2) {
                                if (GameState.hero.state != 16) {
                                    y += baseRange * 3;
                                    if (map.isGroundSafe(probeX, probeY, facing)) {
                                        if (facing == 3)
                                            nudgeX(map, -6);
                                        else
                                            nudgeX(map, 6);
                                    }
                                }
                            } else {
                                y += baseRange * 3;
                                if (map.isGroundSafe(probeX, probeY, facing)) {
                                    if (facing == 3)
                                        nudgeX(map, -6);
                                    else
                                        nudgeX(map, 6);
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a launch, a stopped unit walks by the knockback turnCount; otherwise it
                // walks by -offset[0].
                if (facing == 3) {
                    // onLink stores the negated weapon turnValue here, so a turnValue of 6 passes
                    // -6.
                    if (stopped) {
                        moveForward(map, turnCount);
                    } else {
                        moveForward(map, -offset[0]);
                    }
                } else {
                    if (stopped) {
                        moveBackward(map, turnCount);
                    } else {
                        moveBackward(map, -offset[0]);
                    }
                }
            }
            // Reports whether the action branch above ran.
            isAction = true;
        } else {
            isAction = false;
        }

        return isAction;
    }

    /**
     * Hit reaction for a blow from actor; the projectile branch of canMoveTo passes the hero. It
     * starts the hit effects, sets GameState.paused and muted, raises sceneId unless the hero is
     * reversed, picks a reaction action for later types, then applies the actor's weapon data:
     * screen effects, heavy knock-down, launch, knockback and hero lock. Last, it may open a QTE
     * window (action 8) from hp thresholds.
     */
    @Override
    public final void onLink(Actor actor) {
        boolean triggerQte = true;
        // Action 9 also gets the second effect, created once and rewound on later hits while it
        // exists.
        if (action == 9) {
            if (pxEffect == null) {
                pxEffect = new Sprite("/n97/rpg/sprite/PX");
            } else {
                pxEffect.setAnimation(0);
            }
        }
        if (dashEffect == null) {
            dashEffect = new Sprite("/n97/rpg/sprite/dajitexiao");
        } else {
            dashEffect.setAnimation(0);
        }
        if (!GameState.hero.reverse) {
            GameState.sceneId++;
        }
        GameState.paused = true;
        GameState.muted = true;

        showDash = true;
        GameState.dragThreshold = 150;
        // Later types: a hero in state 30 during an open QTE window triggers action 26, which the
        // finish handler treats like death 9. Other hits choose 9 when hp is gone and 6 otherwise,
        // and a hit with the hero in state 30 outside a window leaves the action as it is.
        if (!isEarlyType()) {
            if (GameState.hero.state == 30) {
                if (action == 8) {
                    setAction(26);
                }
            } else {
                if (hp <= 0) {
                    GameState.hero.qteReady = false;
                    setAction(9);
                } else {
                    setAction(6);
                }
            }
        }

        // Each non-zero weapon field triggers its effect: cameraOffset as the strength for
        // shakeScreen(2, …), scriptIndex for pauseUpdates and sceneState for showEffectSprite,
        // while viewportMode 1 and 2 choose between two flashScreen colour pairs.
        if (actor.weapon != null) {
            if (actor.weapon.cameraOffset != 0) {
                GameActions.shakeScreen(2, actor.weapon.cameraOffset);
            }
            if (actor.weapon.scriptIndex != 0) {
                GameActions.pauseUpdates(actor.weapon.scriptIndex);
            }
            if (actor.weapon.sceneState != 0) {
                GameActions.showEffectSprite(actor.weapon.sceneState);
            }
            if (actor.weapon.viewportMode == 1) {
                GameActions.flashScreen(1, 0, 16777215);
            } else if (actor.weapon.viewportMode == 2) {
                GameActions.flashScreen(1, 16777215, 16711680);
            }
            // heavyHit is set on the last combo frame of state 51, frame 28 of state 28 with
            // weapon 1, action 18 with a random chance, or the matching frame of state 52 per
            // weapon. The animation is refreshed immediately so the knock-down pose shows this
            // tick.
            boolean heavyHit = false;
            if (GameState.hero.state == 51
                    && GameState.hero.sprite.frame == 25) {
                heavyHit = true;
            } else if (Hero.weaponIndex == 1
                    && GameState.hero.state == 28
                    && GameState.hero.sprite.frame == 28) {
                heavyHit = true;
            } else if (GameState.hero.animationId == 18
                    && RandomUtil.randomInt(0, 10) <= 2) {
                heavyHit = true;
            } else {
                if (GameState.hero.state == 52) {
                    if (Hero.weaponIndex == 0) {
                        if (GameState.hero.sprite.frame == 3) {
                            heavyHit = true;
                        }
                    } else {
                        if (GameState.hero.sprite.frame == 4) {
                            heavyHit = true;
                        }
                    }
                }
            }
            // A heavy hit forces the knock-down action, 6 for early types and 19 for later ones.
            if (heavyHit) {
                if (isEarlyType()) {
                    setAction(6);
                } else {
                    setAction(19);
                }
                refreshAnim();
            }
            // Weapon 1 with hero animation 26 sends later types into action 17, the same recovery
            // used after a landing, and early types into 6.
            if (Hero.weaponIndex == 1) {
                if (GameState.hero.animationId == 26) {
                    if (isEarlyType()) {
                        setAction(6);
                    } else {
                        setAction(17);
                    }
                }
            }
            // Launch, never during an open QTE window. Every type gets moveCount, but only later
            // types set isSkilling, so early types never run the launch physics; waitCount records
            // the bottom edge at launch time.
            if (actor.weapon.moveDistance > 0) {
                if (action != 8) {
                    moveCount = actor.weapon.moveDistance;
                    if (!isEarlyType()) {
                        isSkilling = true;
                        waitCount = getBottom();
                    }
                }
            }

            // Knockback, also skipped during a QTE window: sets stopped and stores the negated
            // turnValue, 6 becoming -6, for an actor facing 2 or 3; other facings keep the
            // previous turnCount. canMoveTo and the early-type walk consume it.
            if (actor.weapon.turnValue > 0) {
                if (action != 8) {
                    stopped = true;
                    switch (actor.facing) {
                        case 2:
                            turnCount = -actor.weapon.turnValue;
                            break;
                        case 3:
                            turnCount = -actor.weapon.turnValue;
                            break;
                        default:
                            break;
                    }
                }
            }

            // stopFlag keeps the hero busy after the blow.
            if (actor.weapon.stopFlag) {
                GameState.hero.busy = true;
            }
        }

        // QTE gate: triggerQte starts true and each path that should not open a window sets it
        // false, so a path that breaks out early keeps it true. Hits that already start death (9)
        // or action 26 never open one.
        if (action != 9 && action != 26) {
            switch (enemyType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    System.out
                            .println("   map.mm.lengQueQte ================== "
                                    + mapRef.game.specialActive);
                    if (!mapRef.game.specialActive && action != 9) {
                        // Early types open a boss QTE when hp falls strictly inside 60% to 70%, or
                        // 20% to 30%, of the baseHp value, not of the level-scaled hp.
                        // With base 1000 that is hp 601 to 699 or 201 to 299. Once specialActive
                        // is set on the game, no further window opens.
                        if (hp > baseHp[enemyType] * 60 / 100
                                && hp < baseHp[enemyType] * 70 / 100) {
                            GameState.hero.bossQte = true;
                            break;
                        }
                        if (hp > baseHp[enemyType] * 20 / 100
                                && hp < baseHp[enemyType] * 30 / 100) {
                            GameState.hero.bossQte = true;
                            break;
                        }
                    }
                    triggerQte = false;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    // Later types open a window only when not launched and 0 < hp < base - 80% of
                    // base, below a fifth of baseHp: base 5000 opens for hp 1 to 999.
                    if (!isSkilling
                            && hp < baseHp[enemyType] - baseHp[enemyType] * 8 / 10
                            && hp > 0) {
                        break;
                    }
                    triggerQte = false;
                    break;
                default:
                    triggerQte = false;
                    break;
            }
            // Opening a window resets the hero's rapid-press state so the QTE count starts fresh.
            if (triggerQte) {
                setAction(8);
                Hero.rapidPressed = false;
                Hero.pressCount = 0;
            }
        }
    }

    /**
     * Per-call update that does nothing unless GameState.bgmEnabled. It sets visibility, advances
     * aiTick, runs one AI step, syncs and plays the animation, and when a visible unit's animation
     * finishes applies the transition for the current action. That transition table is where hit
     * reactions, deaths, rewards and grab releases are resolved.
     */
    @Override
    public final void refreshAnim(GameMap map) {
        if (GameState.bgmEnabled) {
            int scrollX = map.scrollX;
            int scrollY = map.scrollY;
            if (isRevived) {
                // Types 0 to 5 are culled to a padded view: x from scrollX - 40 to scrollX +
                // designWidth + 25 and y from scrollY - 25 to scrollY + designHeight + 70. With
                // scrollX 100 and width 240, x from 60 to 365 is visible. Later types stay visible
                // while alive, and a unit that is not revived is always hidden.
                if (enemyType <= 5) {
                    if (x >= scrollX - 20 - 20
                            && x <= scrollX + GameState.designWidth + 5 + 20
                            && y >= scrollY - 5 - 20
                            && y <= scrollY + GameState.designHeight
                            + 20 + 50) {
                        setVisible(true);
                    } else {
                        setVisible(false);
                    }
                } else {
                    setVisible(true);
                }
            } else {
                setVisible(false);
            }
            aiTick = (aiTick + 1) % aiPeriod;
            // No AI step while the hero is in state 28, the state the weapon-0 grab in canMoveTo
            // watches, nor during hit reactions 6 and 20.
            if (GameState.hero.state != 28) {
                if (action != 20 && action != 6) {
                    // Early-type AI, written inline. Unlike updateAi, the band tests here do not
                    // require parent to be one row below; that check moves inside the cases that
                    // attack.
                    if (isEarlyType()) {
                        switch (action) {
                            case 0:
                                // Band 1 ([0] but not [1]): after the cooldown and with parent on
                                // the row below, type 0 attacks with 5, type 1 with 13 and type 3
                                // picks from frameExtras; otherwise they walk.
                                if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 0)
                                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)) {
                                    switch (enemyType) {
                                        case 0:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                setAction(5);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 1:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                setAction(13);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 2:
                                            if (RandomUtil.randomInt(0, 10) == 5) {
                                                setAction(1);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 3:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                setAction(frameExtras[enemyType][RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 4:
                                            setAction(1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)
                                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][2], 0)) {
                                    // Band 2 ([1] but not [2]): after the cooldown on the row
                                    // below, type 0 may grab with 10 on a 5 from randomInt(0, 20)
                                    // when the hero is not in boss form or state 41, type 1 may
                                    // grab with 22, and otherwise they pick from frameLayouts;
                                    // before that they stay idle.
                                    switch (enemyType) {
                                        case 0:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                if (RandomUtil.randomInt(0, 20) == 5 && !GameState.hero.inBossForm && GameState.hero.state != 41) {
                                                    setAction(10);
                                                    break;
                                                }
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        case 1:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                if (RandomUtil.randomInt(0, 20) == 5) {
                                                    setAction(22);
                                                    break;
                                                }
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 4)) {
                                    switch (enemyType) {
                                        case 0:
                                        case 2:
                                        case 4:
                                            setAction(2);
                                            break;
                                        case 1:
                                        case 3:
                                            setAction(1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (aiTick > 25 && parent.tileY == tileY + 1) {
                                    switch (enemyType) {
                                        case 0:
                                            if (RandomUtil.randomInt(0, 20) == 5 && !GameState.hero.inBossForm && GameState.hero.state != 41) {
                                                setAction(10);
                                                break;
                                            }
                                            setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                            break;
                                        case 1:
                                            if (RandomUtil.randomInt(0, 20) == 5) {
                                                setAction(22);
                                                break;
                                            }
                                            setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (action != 6) {
                                    // No band: a roll of 5 on randomInt(0, 20) starts a wander,
                                    // otherwise idle.
                                    if (RandomUtil.randomInt(0, 20) == 5) {
                                        setAction(27);
                                        break;
                                    }
                                    setAction(0);
                                    break;
                                }
                                break;
                            // Early walk: a knocked-back unit (stopped) keeps moving by turnCount
                            // through moveForward or moveBackward, otherwise it steps at the walk
                            // speed. The band tests follow, with an extra randomInt(0, 10) < 5
                            // roll before types 0, 1 and 3 attack.
                            case 1:
                                offset[0] = offset[1];
                                if (facing == 3) {
                                    if (stopped) {
                                        moveForward(mapRef, turnCount);
                                    } else {
                                        tryMoveRight(mapRef);
                                    }
                                } else if (facing == 2) {
                                    if (stopped) {
                                        moveBackward(mapRef, turnCount);
                                    } else {
                                        tryMoveLeft(mapRef);
                                    }
                                }
                                if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 0)
                                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)) {
                                    switch (enemyType) {
                                        case 0:
                                            if (aiTick > 25 && parent.tileY == tileY + 1 && RandomUtil.randomInt(0, 10) < 5) {
                                                setAction(5);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 1:
                                            if (aiTick > 25 && parent.tileY == tileY + 1 && RandomUtil.randomInt(0, 10) < 5) {
                                                setAction(frameExtras[enemyType][RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 2:
                                            if (RandomUtil.randomInt(0, 5) == 2) {
                                                setAction(1);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 3:
                                            if (aiTick > 25 && parent.tileY == tileY + 1 && RandomUtil.randomInt(0, 10) < 5) {
                                                setAction(frameExtras[enemyType][RandomUtil.randomInt(0, frameExtras[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        case 4:
                                            if (RandomUtil.randomInt(0, 5) == 2) {
                                                setAction(1);
                                                break;
                                            }
                                            setAction(1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)
                                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][2], 0)) {
                                    switch (enemyType) {
                                        case 0:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                if (RandomUtil.randomInt(0, 20) == 5 && !GameState.hero.inBossForm && GameState.hero.state != 41) {
                                                    setAction(10);
                                                    break;
                                                }
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        case 1:
                                            if (aiTick > 25 && parent.tileY == tileY + 1) {
                                                if (RandomUtil.randomInt(0, 20) == 5) {
                                                    setAction(22);
                                                    break;
                                                }
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (aiTick > 25 && parent.tileY == tileY + 1 && RandomUtil.randomInt(0, 10) < 5) {
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            } else if (RandomUtil.randomInt(0, 20) == 5) {
                                                setAction(27);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][0], 4)) {
                                    switch (enemyType) {
                                        case 0:
                                        case 2:
                                        case 4:
                                            setAction(2);
                                            break;
                                        case 3:
                                            setAction(1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (aiTick > 25 && parent.tileY == tileY + 1) {
                                    switch (enemyType) {
                                        case 0:
                                            if (RandomUtil.randomInt(0, 20) == 5 && !GameState.hero.inBossForm && GameState.hero.state != 41) {
                                                setAction(10);
                                                break;
                                            }
                                            setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                            break;
                                        case 1:
                                            if (aiTick > 25) {
                                                if (RandomUtil.randomInt(0, 20) == 5) {
                                                    setAction(22);
                                                    break;
                                                }
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            } else if (RandomUtil.randomInt(0, 20) == 5) {
                                                setAction(27);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (aiTick > 25 && parent.tileY == tileY + 1 && RandomUtil.randomInt(0, 10) < 5) {
                                                setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                                break;
                                            } else if (RandomUtil.randomInt(0, 20) == 5) {
                                                setAction(27);
                                                break;
                                            }
                                            setAction(0);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (action != 6) {
                                    if (RandomUtil.randomInt(0, 20) == 5) {
                                        setAction(27);
                                        break;
                                    }
                                    setAction(0);
                                    break;
                                }
                                break;
                            // Charge: type 4 runs at 5, others at walk speed. On reaching band 2,
                            // type 0 strikes with 3 and types 2 and 4 pick from frameLayouts;
                            // otherwise the charge continues.
                            case 2:
                                if (enemyType == 4) {
                                    offset[0] = 5;
                                } else {
                                    offset[0] = offset[1];
                                }
                                if (facing == 3) {
                                    tryMoveRight(mapRef);
                                } else if (facing == 2) {
                                    tryMoveLeft(mapRef);
                                }
                                if (RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][1], 0)
                                        && !RandomUtil.checkTileContact(parent.x, parent.y, x, y, pieceSizes[enemyType][2], 0)) {
                                    switch (enemyType) {
                                        case 0:
                                            setAction(3);
                                            break;
                                        case 2:
                                            setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                            break;
                                        case 4:
                                            setAction(frameLayouts[enemyType][RandomUtil.randomInt(0, frameLayouts[enemyType].length - 1)]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            // Actions 3 and 4 clear hasHit each tick before the hero's onLink and
                            // resolveBattle run against this unit. Type 1 keeps offset[0] at 20
                            // during action 4.
                            case 3:
                                offset[0] = 0;
                                hasHit = false;
                                GameState.hero.onLink(this);
                                resolveBattle(mapRef);
                                break;
                            case 4:
                                switch (enemyType) {
                                    case 1:
                                        offset[0] = 20;
                                        break;
                                    default:
                                        offset[0] = 0;
                                        break;
                                }
                                hasHit = false;
                                GameState.hero.onLink(this);
                                resolveBattle(mapRef);
                                break;
                            // Action 5 for early types: type 1 keeps offset[0] at 6, types 0 and 3
                            // stop, and the others keep their current offset.
                            case 5:
                                switch (enemyType) {
                                    case 0:
                                        offset[0] = 0;
                                        break;
                                    case 1:
                                        offset[0] = 6;
                                        break;
                                    case 3:
                                        offset[0] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                GameState.hero.onLink(this);
                                resolveBattle(mapRef);
                                break;
                            case 6:
                                offset[0] = 0;
                                break;
                            case 8:
                                offset[0] = 0;
                                attackRange++;
                                // A completed QTE marks the game's special as used, so onLink
                                // opens no further windows for early types. Type 0 goes to action
                                // 29, others to idle.
                                if (GameState.hero.qteSuccess) {
                                    mapRef.game.specialActive = true;
                                    GameState.hero.qteReady = false;
                                    GameState.hero.qteSuccess = false;
                                    switch (enemyType) {
                                        case 0:
                                            setAction(29);
                                            break;
                                        default:
                                            setAction(0);
                                            break;
                                    }
                                    break;
                                }
                                // Same range-driven prompt as updateAi's action 8, also suppressed
                                // once qteSuccess is set.
                                if (isVisible() && !Hero.rapidPressed && !GameState.hero.qteSuccess) {
                                    if (Sprite.withinRange(sprite.getCurrentFrame().getAnchors(), getX(),
                                            GameState.hero.sprite.getCurrentFrame().getAnchors(),
                                            GameState.hero.getX(), qteRanges[enemyType],
                                            GameState.hero.facing)) {
                                        System.out.println("   boss 88888888888888888888888888888888888 ");
                                        GameState.hero.qteReady = true;
                                    } else {
                                        GameState.hero.qteReady = false;
                                    }
                                } else {
                                    GameState.hero.qteReady = false;
                                }
                                // A timed-out window also sets specialActive, so a missed QTE
                                // closes the remaining hp windows in onLink just as a success
                                // does.
                                if (attackRange >= 100) {
                                    attackRange = 0;
                                    setAction(0);
                                    GameState.hero.qteReady = false;
                                    mapRef.game.specialActive = true;
                                    GameState.hero.qteSuccess = false;
                                }
                                break;
                            // Dying clears the boss QTE prompt that onLink set.
                            case 9:
                                offset[0] = 0;
                                GameState.hero.bossQte = false;
                                break;
                            // Type 0 grab: the hero goes to state 12 with reverse and busy and
                            // keeps the same facing as this unit, and the unit moves onto the
                            // hero's x, the other way round from action 21. When the animation
                            // ends, type 0 goes on to action 12 and type 3 goes idle.
                            case 10:
                                switch (enemyType) {
                                    case 0:
                                        GameState.hero.setState(12);
                                        GameState.hero.reverse = true;
                                        GameState.hero.busy = true;
                                        if (facing == 3) {
                                            GameState.hero.facing = 3;
                                        } else {
                                            GameState.hero.facing = 2;
                                        }
                                        x = GameState.hero.x;
                                        break;
                                    case 3:
                                        offset[0] = 20;
                                        break;
                                    default:
                                        break;
                                }
                                resolveBattle(mapRef);
                                break;
                            case 11:
                                offset[0] = 1;
                                GameState.hero.onLink(this);
                                resolveBattle(mapRef);
                                break;
                            // Type 0 keeps holding while the hero is reversed and not in state 41,
                            // otherwise it goes idle. Other types stay in 12 here.
                            case 12:
                                offset[0] = 0;
                                switch (enemyType) {
                                    case 0:
                                        if (GameState.hero.reverse && GameState.hero.state != 41) {
                                            break;
                                        }
                                        setAction(0);
                                        break;
                                    default:
                                        break;
                                }
                                resolveBattle(mapRef);
                                break;
                            case 13:
                                offset[0] = 0;
                                break;
                            case 15:
                                offset[0] = 0;
                                break;
                            case 18:
                                offset[0] = 0;
                                GameState.hero.onLink(this);
                                resolveBattle(mapRef);
                                break;
                            // Type 1 grab: hero state 10 with reverse and busy and the opposite
                            // facing. The finish handler moves 22 to 23, which goes idle once
                            // hero.reverse is cleared.
                            case 22:
                                offset[0] = 0;
                                GameState.hero.setState(10);
                                GameState.hero.reverse = true;
                                GameState.hero.busy = true;
                                if (facing == 3) {
                                    GameState.hero.facing = 2;
                                } else {
                                    GameState.hero.facing = 3;
                                }
                                resolveBattle(mapRef);
                                break;
                            case 23:
                                offset[0] = 0;
                                if (!GameState.hero.reverse) {
                                    setAction(0);
                                }
                                resolveBattle(mapRef);
                                break;
                            // After 40 ticks the hold deals 40 damage (the counter's value), goes
                            // idle and frees the hero with state 0 and busy false.
                            case 24:
                                holdCounter++;
                                if (holdCounter == 40) {
                                    hp -= holdCounter;
                                    holdCounter = 0;
                                    setAction(0);
                                    GameState.hero.setState(0);
                                    GameState.hero.busy = false;
                                }
                                break;
                            case 27:
                                offset[0] = offset[1];
                                if (parent.x < x) {
                                    tryMoveRight(mapRef);
                                } else {
                                    tryMoveLeft(mapRef);
                                }
                                stepCounter--;
                                if (stepCounter <= 0) {
                                    stepCounter = 20;
                                    setAction(0);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        updateAi();
                    }
                }
            }
            if (animCode != computeAnimCode()) {
                refreshAnim();
            }
            // Actions 0, 1, 2, 12, 23, 24 and 27 play with -1 and all others with 1; the
            // end-of-animation handling below keys on sprite.isFinished().
            switch (action) {
                case 0:
                case 1:
                case 2:
                case 12:
                case 23:
                case 24:
                case 27:
                    if (sprite != null) {
                        sprite.play(animCode, -1);
                    }
                    break;
                default:
                    if (sprite != null) {
                        sprite.play(animCode, 1);
                    }
                    break;
            }
            // Finish transitions, only for a visible unit. Cases that return stop here; actions 1
            // and 10 leave with break and reach the type check after the switch, where type 0
            // moves to 12 and type 3 to 0.
            if (isVisible() && sprite != null && sprite.isFinished()) {
                switch (action) {
                    case 0:
                        switch (enemyType) {
                            case 1:
                                setAction(0);
                                return;
                            default:
                                return;
                        }
                    case 1:
                        switch (enemyType) {
                            case 2:
                                setAction(1);
                                break;
                            case 5:
                                setAction(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (enemyType) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                                setAction(0);
                                return;
                            default:
                                return;
                        }
                    case 4:
                        switch (enemyType) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                                setAction(0);
                                break;
                            case 2:
                                setAction(0);
                                GameActions.addSpriteToMap(mapRef.game, 5, tileX, tileY);
                                break;
                            case 5:
                                if (hardMode) {
                                    sprite.setAnimation(1);
                                } else {
                                    sprite.setAnimation(0);
                                }
                                setAction(0);
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 10:
                            case 12:
                            case 13:
                                isRanged = false;
                                sprite.setAnimation(0);
                                setAction(0);
                                break;
                            default:
                                break;
                        }
                        // Resetting here makes the next attack wait for the cooldown.
                        aiTick = 0;
                        return;
                    case 5:
                        switch (enemyType) {
                            case 0:
                            case 1:
                            case 3:
                                setAction(0);
                                break;
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                isRanged = false;
                                setAction(0);
                                break;
                            default:
                                break;
                        }
                        aiTick = 0;
                        return;
                    // Hit reaction over: death if hp is gone, with types 7 and 13 taking their
                    // second life once. A launched unit replays 6 until a landing switches it to
                    // 17, and early types draw a new idleLimit of 10 to 15 before going idle.
                    case 6:
                    case 20:
                        System.out.println("    enemy_blood =================================== " + hp);
                        if (hp <= 0) {
                            // types 7 and 13 come back once with 1 hp before dying
                            if ((enemyType != 13 && enemyType != 7) || enraged) {
                                setAction(9);
                                GameState.hero.qteReady = false;
                                return;
                            }
                            enraged = true;
                            hp = 1;
                            setAction(16);
                            refreshAnim();
                            return;
                        }
                        if (isSkilling) {
                            setAction(6);
                            return;
                        }
                        switch (enemyType) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                idleLimit = RandomUtil.randomInt(10, 15);
                                System.out.println("  boss  \u83b7\u53d6  \u6328\u6253 \u53d7\u4f24*************************"
                                        + idleLimit);
                                setAction(0);
                                return;
                            default:
                                setAction(0);
                                return;
                        }
                    // End of death or action 26. With mode 3 the unit is hidden and marked not
                    // revived, so the culling above keeps it hidden and the isVisible() gate skips
                    // it later; this block and the stageLevel decrement then run once per death.
                    case 9:
                    case 26:
                        Hero.qteActive = false;
                        if (mode == 3) {
                            if (enemyType == 7 || enemyType == 13) {
                                enraged = false;
                            }
                            // Resets the flash palette index that draw reads.
                            buffer[3] = 0;
                            setVisible(false);
                            isRevived = false;
                            GameMain.instance.gameState.blinking = true;
                            GameActions.shakeScreen(2, 2);
                            // A category of "0" means no death script; otherwise the script of
                            // that name runs with this unit.
                            if (!spawnData.category.equals("0")) {
                                ScriptRunner.run(ScriptRunner.load("/n97/rpg/script/" + spawnData.category, this, false));
                            }

                            // When sfxEnabled is off, a TurretEnemy is spawned at the unit's
                            // position; isHit makes canMoveTo update it and draw paint it.
                            if (!GameState.sfxEnabled) {
                                isHit = true;
                                target = new TurretEnemy(spriteId, parent, game, mapRef);
                                target.spawnAt(x, y);
                            }

                            // Types 0 to 3 each grant a hero weapon once, guarded by their own
                            // GameState flag: type 0 sword level 1 and type 1 level 2 on weapon 0,
                            // type 2 blade level 1 and type 3 level 2 on weapon 1. Each swap
                            // releases the hero sprite, loads the new one and its combo table,
                            // zeroes that weapon's level bonuses and then adds the stat rows for
                            // the new level.
                            switch (enemyType) {
                                case 0:
                                    if (!GameState.soundReady) {
                                        if (GameState.hero.sprite != null) {
                                            GameState.hero.sprite.release();
                                            GameState.hero.sprite = null;
                                        }
                                        // levels[0] and swordLevel are set together so the stat
                                        // lookups below read the new level.
                                        GameState.hero.levels[0] = (GameState.hero.swordLevel = 1);
                                        GameState.hero.sprite = new Sprite(null, "/n97/rpg/sprite/HERO_DAO1");
                                        GameState.hero.setState(0);
                                        Hero.weaponIndex = 0;
                                        GameState.hero.inBossForm = false;
                                        GameState.hero.comboTable = Weapon.loadWeapons(0, 0, Hero.weaponIndex);
                                        GameActions.addMessage("\u83b7\u5f97\u745e\u58eb\u519b\u5200", true);
                                        GameState.soundReady = true;
                                        GameState.hero.attackLv0 = 0;
                                        GameState.hero.defenseLv0 = 0;
                                        GameState.hero.speedLv0 = 0;
                                        GameState.hero.addAttack(
                                                GameState.hero.hpTable[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 0);
                                        GameState.hero.addStat(
                                                GameState.hero.mpCost[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 0);
                                        GameState.hero.addSpeed(
                                                GameState.hero.statBonus[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 0);
                                    }
                                    break;
                                case 1:
                                    if (!GameState.resumed) {
                                        if (GameState.hero.sprite != null) {
                                            GameState.hero.sprite.release();
                                            GameState.hero.sprite = null;
                                        }
                                        GameState.hero.levels[0] = (GameState.hero.swordLevel = 2);
                                        GameState.hero.sprite = new Sprite(null, "/n97/rpg/sprite/HERO_DAO2");
                                        GameState.hero.setState(0);
                                        Hero.weaponIndex = 0;
                                        GameState.hero.inBossForm = false;
                                        GameState.hero.comboTable = Weapon.loadWeapons(0, 0, Hero.weaponIndex);
                                        GameActions.addMessage("\u83b7\u5f97\u6495\u88c2\u8005", true);
                                        GameState.resumed = true;
                                        GameState.hero.attackLv0 = 0;
                                        GameState.hero.defenseLv0 = 0;
                                        GameState.hero.speedLv0 = 0;
                                        GameState.hero.addAttack(
                                                GameState.hero.hpTable[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 0);
                                        GameState.hero.addStat(
                                                GameState.hero.mpCost[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 0);
                                        GameState.hero.addSpeed(
                                                GameState.hero.statBonus[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 0);
                                    }
                                    break;
                                case 2:
                                    if (!GameState.loadedAll) {
                                        if (GameState.hero.sprite != null) {
                                            GameState.hero.sprite.release();
                                            GameState.hero.sprite = null;
                                        }
                                        GameState.hero.levels[1] = (GameState.hero.bladeLevel = 1);
                                        GameState.hero.sprite = new Sprite(null, "/n97/rpg/sprite/HERO_JIAN1");
                                        GameState.hero.setState(0);
                                        Hero.weaponIndex = 1;
                                        GameState.hero.inBossForm = false;
                                        GameState.hero.comboTable = Weapon.loadWeapons(0, 0, Hero.weaponIndex);
                                        GameActions.addMessage("\u83b7\u5f97\u65e5\u672c\u592a\u5200", true);
                                        GameState.loadedAll = true;
                                        GameState.hero.attackLv1 = 0;
                                        GameState.hero.defenseLv1 = 0;
                                        GameState.hero.speedLv1 = 0;
                                        GameState.hero.addAttack(
                                                GameState.hero.hpTable[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 1);
                                        GameState.hero.addStat(
                                                GameState.hero.mpCost[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 1);
                                        GameState.hero.addSpeed(
                                                GameState.hero.statBonus[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 1);
                                    }
                                    break;
                                case 3:
                                    if (!GameState.showHud) {
                                        if (GameState.hero.sprite != null) {
                                            GameState.hero.sprite.release();
                                            GameState.hero.sprite = null;
                                        }
                                        GameState.hero.levels[1] = (GameState.hero.bladeLevel = 2);
                                        GameState.hero.sprite = new Sprite(null, "/n97/rpg/sprite/HERO_JIAN2");
                                        GameState.hero.setState(0);
                                        Hero.weaponIndex = 1;
                                        GameState.hero.inBossForm = false;
                                        GameState.hero.comboTable = Weapon.loadWeapons(0, 0, Hero.weaponIndex);
                                        GameActions.addMessage("\u83b7\u5f97\u523a\u6740\u8005", true);
                                        GameState.showHud = true;
                                        GameState.hero.attackLv1 = 0;
                                        GameState.hero.defenseLv1 = 0;
                                        GameState.hero.speedLv1 = 0;
                                        GameState.hero.addAttack(
                                                GameState.hero.hpTable[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 1);
                                        GameState.hero.addStat(
                                                GameState.hero.mpCost[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 1);
                                        GameState.hero.addSpeed(
                                                GameState.hero.statBonus[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 1);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Score: scoreValues plus 5 per level above 1, or 10 per level for
                            // types 10 to 13, plus the menu attack bonus. scoreValue 50 at level 3
                            // with bonus 0 gives 60, or 70 for type 12.
                            if (!GameState.sfxEnabled) {
                                if (enemyType != 11 && enemyType != 10 && enemyType != 13 && enemyType != 12) {
                                    Hero.addScore(scoreValues[enemyType] + (level - 1) * 5
                                            + GameMain.instance.gameMenuState.getAttackBonus(Hero.weaponIndex));
                                    System.out.println("ccccccccccccccccccccenemyId  " + enemyType + "enemy_level " + level
                                            + "   " + GameMain.instance.gameMenuState.getAttackBonus(Hero.weaponIndex));
                                } else {
                                    Hero.addScore(scoreValues[enemyType] + (level - 1) * 10
                                            + GameMain.instance.gameMenuState.getAttackBonus(Hero.weaponIndex));
                                }
                            }
                        }
                        // stageLevel counts down with each finished death. Reaching 0 runs the
                        // map-type 6 script once, after which debugMode is set, or the map-type 38
                        // script.
                        GameState.stageLevel--;
                        if (!GameState.debugMode) {
                            System.out.println("    Global.enemyNum =============================   "
                                    + GameState.stageLevel);
                            if (GameState.stageLevel == 0 && mapRef.mapType == 6) {
                                ScriptRunner.run(ScriptRunner.load("/n97/rpg/script/chengshiwuding3_1",
                                        this, false));
                                GameState.debugMode = true;
                            }
                        }
                        if (mapRef.mapType == 38 && GameState.stageLevel == 0) {
                            ScriptRunner.run(ScriptRunner.load("/n97/rpg/script/pingmingquboss1",
                                    this, false));
                        }
                        return;
                    case 10:
                        break;
                    case 11:
                        return;
                    case 13:
                        switch (enemyType) {
                            case 1:
                                setAction(18);
                                return;
                            default:
                                return;
                        }
                    // After the second-life animation 16 the unit walks again.
                    case 16:
                        setAction(1);
                        return;
                    // Recovery after a landing restores sprite animation 1 in hardMode and 0
                    // otherwise, then idles.
                    case 17:
                        if (hardMode) {
                            sprite.setAnimation(1);
                        } else {
                            sprite.setAnimation(0);
                        }
                        setAction(0);
                        return;
                    case 18:
                        switch (enemyType) {
                            case 1:
                                setAction(0);
                                return;
                            default:
                                return;
                        }
                    case 19:
                        setAction(0);
                        return;
                    // Grab chains: 21 goes on to the hold 12, and 22 to 23.
                    case 21:
                        setAction(12);
                        return;
                    case 22:
                        setAction(23);
                        return;
                    case 29:
                        setAction(0);
                        return;
                    default:
                        return;
                }
                switch (enemyType) {
                    case 0:
                        setAction(12);
                        break;
                    case 3:
                        setAction(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws in order the ground shadow, a full-screen flash, the unit through BattleUnit.draw, the
     * hit and action-9 effects, the QTE icon, any spawned target and the health bar. Screen
     * positions subtract offsetX and offsetY from map coordinates, except the QTE icon, which uses
     * mapRef's scroll.
     */
    @Override
    public final void draw(Graphics g, int offsetX, int offsetY) {
        // The ground shadow is drawn only for non-early types other than 9 and 11, and only when
        // the HUD panel tile under the unit is type 1.
        if (!isEarlyType() && isVisible() && enemyType != 9 && enemyType != 11
                && GameMain.instance.gameState.currentMap.tileTypes[tileY][tileX] == 1) {
            // x is centred on the unit with a 5-pixel shift, and y comes from tileRow rather than
            // from y.
            g.drawImage(shadow, (x - width / 2) + 5 - offsetX, (tileRow * 16) + shadow.getHeight() + (shadow.getHeight() / 2) - offsetY, Graphics.TOP | Graphics.LEFT);
        }
        // With buffer[4] at 1 the whole design area is filled with palette[buffer[3]], so
        // buffer[3] must stay 0 to 4.
        if (buffer[4] == 1) {
            g.setColor(palette[buffer[3]]);
            g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
        }
        super.draw(g, offsetX, offsetY);
        // showDash is only set in onLink after dashEffect exists, so the effect is never null
        // here.
        if (showDash) {
            dashEffect.play(0, 1);
            dashEffect.draw(g, x - offsetX, y - height / 2 - offsetY);
            if (dashEffect.isFinished()) {
                showDash = false;
            }
        }
        // During action 9 the effect plays once and is then released; outside action 9 it plays
        // only while hero.specialReady is set, and its end clears specialReady and sets
        // hero.ducking. drawCached is used when facing 3.
        if (pxEffect != null) {
            if (action == 9) {
                pxEffect.play(0, 1);
                if (facing == 3) {
                    pxEffect.drawCached(g, x - offsetX, y - offsetY);
                } else {
                    pxEffect.draw(g, x - offsetX, y - offsetY);
                }
                if (pxEffect.isFinished()) {
                    pxEffect.release();
                    pxEffect = null;
                }
            } else if (GameState.hero.specialReady) {
                pxEffect.play(0, 1);
                if (facing == 3) {
                    pxEffect.drawCached(g, x - offsetX, y - offsetY);
                } else {
                    pxEffect.draw(g, x - offsetX, y - offsetY);
                }
                if (pxEffect.isFinished()) {
                    GameState.hero.specialReady = false;
                    pxEffect.release();
                    pxEffect = null;
                    GameState.hero.ducking = true;
                }
            }
        }
        // HUD icon animation 5 marks an open QTE window, 10 pixels below the unit, until
        // Hero.qteActive is set.
        if (action == 8 && !Hero.qteActive) {
            mapRef.hudIcons.play(5, -1);
            mapRef.hudIcons.draw(g, x - mapRef.scrollX, (y - mapRef.scrollY) + 10);
        }
        if (isHit && target != null && target.isVisible()) {
            target.draw(g, offsetX, offsetY);
        }
        // The bar is skipped for a dying unit and while fullHp is 0: a 30 by 4 outline 15 pixels
        // left of x and 10 below y, with the fill one pixel inside it.
        if (action != 9 && visible && fullHp != 0) {
            int renderX = (x - offsetX) - 15;
            int renderY = (y - offsetY) + 10;
            g.setColor(-16777216);
            g.drawRect(renderX, renderY, 30, 4);
            g.setColor(-65536);
            // The fill is 28 px at full health: hp 750 of 1000 gives 21 px. At or below 0 hp the
            // width is 0 or less and MIDP draws nothing. The fullHp check avoids a division by
            // zero.
            g.fillRect(renderX + 1, renderY + 1, ((hp * 28) / fullHp), 2);
        }
    }

    /**
     * Rise per launch step for hero weapons 0, 1 and 2, indexed by Hero.weaponIndex, which must
     * stay within 0 to 2.
     */
    private int[] bounceOffsets = {8, 9, 8};
    private int bounceSpeed = 4;

}
