/*
 * Models the player character in battle: per-weapon stats and MP costs, input handlers for
 * walking, dashing, jumping, climbing, combos, the weapon skill, grenades and the boss form, plus
 * the per-tick state machine and its drawing. Input methods mostly set state and flags. For action
 * states, canMoveTo then plays the state's animation each tick, applies per-frame motion from
 * ByteTables, and resolves gravity, landing, ladders, hazards, walls, elevator spots, slopes and
 * combo chaining, while refreshAnim plays idle, walking, ladder, falling and wall-cling states.
 * The static weaponIndex selects combo rows, sprites and every per-weapon table, so reloadWeapon
 * has to follow any change to it. The skill overlay is shared static state: castSkill creates
 * hitEffect and attackEffect, canMoveTo raises attacking in state 28, and draw advances attackStep
 * and tears the overlay down at step 12.
 */
package battle;

import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.ShopPage;
import app.geom.Direction;
import app.script.GameActions;
import app.script.ScriptRunner;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import app.util.RandomUtil;
import app.ui.MapManager;
import app.sprite2.Actor;
import app.map.GameMap;
import app.battle.BattleUnit;
import app.battle.ByteTables;

import cat.platform.j2me.MyGameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends BattleUnit implements RotationTables {
    /**
     * Loaded by every constructor call. draw puts it under the hero on tile types 10, 5 and 6, and
     * on type 1 only outside boss form.
     */
    public static Image shadowImage;
    /**
     * Created by castSkill. While attacking is up, draw plays it 20 pixels above the hero, then
     * releases it and sets it to null once its animation finishes.
     */
    public static Sprite hitEffect;
    /**
     * Created by castSkill and released and nulled by draw at attackStep 12. draw uses it from
     * step 2 on, so it has to exist whenever attacking is raised.
     */
    public static Sprite attackEffect;
    public static Sprite skillEffect;
    public static Sprite flashEffect;
    /**
     * attack raises it on every press and sets rapidPressed once it passes 2; attack never lowers
     * it. Like the other static flags here, it is shared by every Hero instance.
     */
    public static int pressCount;
    public static boolean rapidPressed;
    public static boolean keyPressed;
    public static boolean qteActive;
    /**
     * Raised by canMoveTo in states 28 and 29 while attackStep is below 12. draw then advances
     * attackStep once per draw call and lowers this flag at step 12.
     */
    public static boolean attacking;
    /**
     * Set when left or right is held while on a ladder; refreshAnim's ladder state then loops
     * animationId instead of the one-shot climb animation.
     */
    public static boolean hurtFlag;
    /**
     * Set by jump and dropDown while clinging to a wall; refreshAnim's state 8 then stops looping
     * the wall-cling animation and loops animationId.
     */
    public static boolean stunned;
    public static boolean invincible;

    public static final int[] directionSigns = {1, 1, -1, 1};

    /**
     * draw reads its parity: while blinking is set, the sprite is drawn only on even values, so
     * the hero flickers.
     */
    public int animFrame;

    /**
     * Counts ticks spent on ground in state 41. On the 16th tick canMoveTo resets it and hands
     * over to uiState 1.
     */
    public int chargeCount;

    /**
     * Records y when castSkill starts the skill.
     */
    public int savedY;

    public boolean qteReady;

    /**
     * Last animation id applied to the sprite. canMoveTo and refreshAnim compare it with
     * computeAnimId and reapply only on a change. For states below 4 and for 6, 7 and 8, canMoveTo
     * stores the raw state number here.
     */
    public int animationId;

    /**
     * Held true through the skill cast and combos, and cleared when they end and on idle; state 28
     * sets it on every tick of the cast.
     */
    public boolean busy;

    /**
     * Stored HP. getHp reports it doubled in boss form, while recoverHp clamps it against the
     * undoubled maxHp.
     */
    public int curHp;

    public int maxHp;

    public boolean inBossForm;

    /**
     * The dash, the skill and the boss summon spend it through recoverMp with a negative amount.
     * recoverMp clamps only at maxMp.
     */
    public int curMp;

    public int maxMp;

    /**
     * Added to every getTotalAttack result. resetStats sets it from baseStats[2], which is 50.
     */
    public int equipBonus;

    /**
     * Index into map.elevators of the spot the hero last landed on.
     */
    public int platformIndex;

    /**
     * Set by refreshAnim to the current tile row whenever the hero idles outside boss form.
     */
    public int groundRow;

    /**
     * True while airborne from a jump. Held left or right input sets leftHeld or rightHeld only
     * while it is true, and every landing path clears it.
     */
    public boolean jumping;

    public boolean fallen;

    /**
     * True while on a ladder (state 6). It gates the ladder jump markers in draw and makes held
     * input set hurtFlag.
     */
    public boolean onLadder;

    /**
     * True while clinging to a wall tile in state 8. jump and dropDown then move the hero 4 pixels
     * up or down instead of jumping.
     */
    public boolean climbing;

    /**
     * Trained attack per weapon 0, 1 and 2. getTotalAttack uses these only when purchase 0 is
     * owned. resetStats seeds them from hpTable, and addAttack raises them.
     */
    public int attackLv0;

    public int attackLv1;

    public int attackLv2;

    /**
     * Trained defense per weapon. getTotalDefense uses these only with purchase 0. resetStats
     * seeds them from mpCost, and addStat raises them.
     */
    public int defenseLv0;

    public int defenseLv1;

    public int defenseLv2;

    /**
     * Trained speed per weapon. getSpeed uses these only with purchase 0. resetStats seeds them
     * from statBonus, and addSpeed raises them.
     */
    public int speedLv0;

    public int speedLv1;

    public int speedLv2;

    /**
     * Tile of the last take-off from a sideways jump or a dash. Landing on a hazard tile of type
     * 14 puts the hero back here.
     */
    public int landCol;

    public int landRow;

    /**
     * Weapon levels choose the sprite in updateSpriteByWeapon: weapon 0 reads swordLevel, 1 reads
     * bladeLevel and 2 reads spearLevel.
     */
    public int swordLevel;

    public int bladeLevel;

    public int spearLevel;

    public boolean climbDown;

    public boolean climbUp;

    public boolean falling;

    /**
     * Set on landing on an elevator spot. While set, the elevator test is skipped, and a finished
     * combo can return to state 0 even off a ground tile.
     */
    public boolean onPlatform;

    public boolean frozen;

    /**
     * Slope flags kept by handleSlope. slipLeft moves the hero one tile up the slope ahead, and
     * slipRight moves it one tile down or off the slope.
     */
    public boolean slipLeft;

    public boolean slipRight;

    /**
     * Ladder jump prompts. While on a ladder, draw shows a marker four tiles above. jumpLeft and
     * jumpRight accept a jump from any state while their prompt is set, then clear it.
     */
    public boolean jumpRightReady;

    public boolean jumpLeftReady;

    public boolean wasHit;

    public int hitStunTimer;

    public boolean passThrough;

    /**
     * Makes state 10 loop its animation instead of playing it once. State 41 clears it on
     * GameState.hero.
     */
    public boolean reverse;

    public boolean ducking;

    /**
     * Raised by state 52 at a weapon-specific frame. canMoveTo never lowers it.
     */
    public boolean specialReady;

    public boolean qteSuccess;

    /**
     * Selects bossQteAnims over enemyQteAnims for state 30. It is cleared when that QTE animation
     * finishes.
     */
    public boolean bossQte;

    /**
     * Set when the hero returns from a hazard tile. draw then skips the sprite on odd animFrame
     * values.
     */
    public boolean blinking;

    /**
     * Air drift requests. In states 4, 5, 15 or 19, when nothing else applies, canMoveTo shifts
     * the hero 10 pixels in the facing direction if either flag is set and canStepTo allows it.
     */
    public boolean leftHeld;

    public boolean rightHeld;

    /**
     * Action state that drives computeAnimId, canMoveTo and refreshAnim. By the code: 0 idle, 1
     * walking, 4 and 5 jump, 6 ladder, 7 fall toward a point, 8 wall cling, 14 dash, 15 airborne
     * check, 22 combo, 28 skill, 32 grenade throw, 41 drop then handover, 49 and 50 landing, 55
     * boss transformation.
     */
    public int state;

    /**
     * resetStats reads the starting attack for each weapon from here: the row is the weapon and
     * the column is that weapon's level. Row 2 has only two levels.
     */
    public int[][] hpTable;

    /**
     * resetStats reads the starting defense for each weapon from here, indexed by weapon and level
     * in the same way as hpTable.
     */
    public int[][] mpCost;

    /**
     * resetStats reads the starting speed for each weapon from here, indexed by weapon and level.
     */
    public int[][] statBonus;

    /**
     * Starting HP (1000), MP (500) and equipBonus (50) for resetStats. setMaxHp and setMaxMp add
     * their amount to the first two entries.
     */
    public int[] baseStats;

    public int[][] skillIds;

    /**
     * MP costs. Entries 0 to 2 are castSkill's cost for each weapon, entry 3 is the dash (50) and
     * entry 4 the boss summon (100).
     */
    public int[] skillCosts;

    /**
     * Static current weapon, from 0 to maxWeaponIndex. It indexes combo rows, skill costs, the
     * sprite choice and every per-weapon animation and motion table, so any change needs
     * reloadWeapon to keep comboTable and the sprite in step.
     */
    public static int weaponIndex;

    public int[] qteCombos;

    public int[] skillCombos;

    public String[][] weaponNames;

    /**
     * Fallback attack, defense and speed for each weapon. The stat getters use these columns when
     * purchase 0 is not owned.
     */
    public int[][] statTable;

    /**
     * Holds the three weapon levels as they stand when the constructor reaches it. Later level
     * changes do not reach this int array, and resetStats indexes the stat tables with it.
     */
    public int[] levels;

    /**
     * switchWeapon wraps back to weapon 0 once weaponIndex reaches this value.
     */
    public int maxWeaponIndex;

    /**
     * Frame counter of draw's skill overlay. draw advances it. canMoveTo zeroes it each tick in
     * state 10, when state 28 passes frame 2 or finishes, and when state 29 stops.
     */
    public static int attackStep;

    /**
     * Combo row that quickAttack starts for each weapon.
     */
    public int[] bossCombos;

    /**
     * Combo row that attack starts for each weapon when the basic combo applies. It is added to
     * bonusCombo.
     */
    public int[] basicCombos;

    public int comboCount;

    public int comboTotal;

    public int comboBonus;

    /**
     * Per-weapon row offset added to basicCombos in attack. It starts as all zeros.
     */
    public int[] bonusCombo;

    public int comboStep;

    /**
     * comboIndex is the comboTable row in use, comboFrame is the entry within that row, and
     * attackFrame is the animation id of that entry, which computeAnimId returns for state 22.
     */
    public int comboIndex, comboFrame, attackFrame;

    public boolean comboPending;

    /**
     * Opened by attack. While it is set, canMoveTo counts counterTimer down from 15 and closes it
     * at 0. While it is open and animationId is 22, direction and jump input become counter moves.
     */
    public boolean counterReady;

    public boolean guardFlag;

    public boolean needMp;

    public int counterTimer;

    int bounceCount;

    /**
     * Per-direction speed ramps for held input. refreshAnim resets both to 0 when the hero idles
     * outside boss form.
     */
    private int rightMoveCount;

    private int leftMoveCount;

    /**
     * Extra speed added on each held tick beyond 1, so the ramp grows by 2 per call.
     */
    private int moveAccel;

    private boolean moveFlag;

    public boolean cooldownA;

    public boolean cooldownB;

    int stepsA;

    int stepsB;

    int offsetA;

    int jumpVelocity;

    int offsetB;

    /**
     * Sets every flag and table, builds the weapon sprite through init (which reads the static
     * weaponIndex), then loads that weapon's combo table and the shared shadow and effect
     * resources. hitEffect and attackEffect are not created here; castSkill creates them.
     */
    public Hero(int id, Direction direction, GameMap map) {
        super(id, null, direction, map);
        this.qteReady = false;
        this.busy = false;
        this.inBossForm = false;
        this.jumping = false;
        this.fallen = false;
        this.onLadder = false;
        this.climbing = false;
        this.climbDown = false;
        this.climbUp = false;
        this.falling = false;
        this.onPlatform = false;
        this.frozen = false;
        this.slipLeft = false;
        this.slipRight = false;
        this.jumpRightReady = false;
        this.jumpLeftReady = false;
        this.wasHit = false;
        this.reverse = false;
        this.ducking = false;
        this.specialReady = false;
        this.qteSuccess = false;
        this.bossQte = false;
        this.blinking = false;
        this.leftHeld = false;
        this.rightHeld = false;
        this.state = 0;
        this.hpTable = new int[][]{{65, 130, 260}, {75, 150, 300}, {180, 360}};

        this.mpCost = new int[][]{{5, 7, 10}, {7, 18, 30}, {25, 50}};

        this.statBonus = new int[][]{{0, 1, 2}, {1, 2, 3}, {3, 5}};

        this.baseStats = new int[]{1000, 500, 50};

        this.skillIds = new int[][]{{118, 119, 120}, {177, 121, 122}, {176, 123}};

        this.skillCosts = new int[]{300, 300, 400, 50, 100};

        this.qteCombos = new int[]{8, 11, 11};

        this.skillCombos = new int[]{5, 5, 10};

        this.weaponNames = new String[][]{{"军用匕首", "瑞士军刀", "撕裂者"}, {"日本军刀", "日本太刀", "刺杀者"}, {"军用电锯", "收割者"}};


        this.statTable = new int[][]{{205, 58, 4}, {245, 79, 5}, {425, 119, 8}};

        this.levels = new int[]{this.swordLevel, this.bladeLevel, this.spearLevel};

        this.maxWeaponIndex = 2;

        this.bossCombos = new int[]{13, 10, 9};

        this.basicCombos = new int[]{9, 6, 5};
        this.comboCount = 0;
        this.comboTotal = 0;
        this.comboBonus = 0;

        this.bonusCombo = new int[3];

        this.comboStep = 0;

        this.counterReady = false;

        this.guardFlag = false;
        this.needMp = false;
        this.counterTimer = 15;

        this.bounceCount = 0;

        this.rightMoveCount = 0;

        this.leftMoveCount = 0;

        this.moveAccel = 1;

        this.moveFlag = false;

        this.cooldownA = false;

        this.cooldownB = false;

        this.stepsA = 36;

        this.stepsB = 4;

        this.offsetA = 0;

        this.jumpVelocity = -24;

        this.offsetB = 0;

        // init needs weaponIndex to be valid. It runs before comboTable is loaded, so no combo can
        // start until the next line has run.
        init();

        this.comboTable = Weapon.loadWeapons(0, 0, weaponIndex);

        shadowImage = RandomUtil.loadImage("/n97/rpg/sprite/tt.png");

        flashEffect = new Sprite("/n97/rpg/sprite/BJ");

        skillEffect = new Sprite("/n97/rpg/sprite/BJ");
    }

    /**
     * Sets maxHp to the base plus amount; for example, amount 200 gives 1200. curHp is left as it
     * is, so it may end up above or below the new maximum.
     */
    public final void setMaxHp(int amount) {
        this.maxHp = this.baseStats[0] + amount;
    }

    /**
     * Sets maxMp to the base plus amount, for example 500 + 100 = 600. curMp is not touched.
     */
    public final void setMaxMp(int amount) {
        this.maxMp = this.baseStats[1] + amount;
    }

    /**
     * Adds amount to the defense of the weapon given by index 0, 1 or 2. Any other index changes
     * nothing.
     */
    public final void addStat(int amount, int index) {
        System.out.println("    sp =============================== " + amount);
        if (index != 0) {

            if (index != 1) {

                if (index == 2) {
                    this.defenseLv2 += amount;
                }
            } else this.defenseLv1 += amount;
        } else {
            this.defenseLv0 += amount;
        }
    }

    @Override
    public final void onLink(Actor actor) {
        if (actor.weapon != null) {
            if (actor.weapon.cameraOffset != 0) {
                GameActions.shakeScreen(5, actor.weapon.cameraOffset);
            }
            if (actor.weapon.scriptIndex != 0) {
                GameActions.pauseUpdates(actor.weapon.scriptIndex);
            }
            if (actor.weapon.viewportMode == 1) {
                GameActions.flashScreen(1, 0, 6636321);
            } else if (actor.weapon.viewportMode == 2) {
                GameActions.flashScreen(1, 16777215, 16711680);
            }
            if (actor.weapon.sceneState != 0) {
                GameActions.showEffectSprite(actor.weapon.sceneState);
            }
        }
    }

    @Override
    public final void draw(Graphics g, int offsetX, int offsetY) {
        if (this.sprite != null) {
            // && binds tighter than ||, so boss form suppresses the shadow only on type 1, and
            // types 10, 5 and 6 always get it. The shadow is centred on x, at the top of the
            // hero's tile row.
            if (!this.inBossForm && GameMain.instance.gameState.currentMap.tileTypes[this.tileY][this.tileX] == 1 || GameMain.instance.gameState.currentMap.tileTypes[this.tileY][this.tileX] == 10 || GameMain.instance.gameState.currentMap.tileTypes[this.tileY][this.tileX] == 5 || GameMain.instance.gameState.currentMap.tileTypes[this.tileY][this.tileX] == 6) {
                g.drawImage(shadowImage, this.x - shadowImage.getWidth() / 2 - offsetX, this.tileY * 16 - shadowImage.getHeight() / 2 - offsetY, Graphics.TOP | Graphics.LEFT);
            }
            if (!this.blinking || this.animFrame % 2 == 0) {
                super.draw(g, offsetX, offsetY);
            }
            // The bounds keep tileY - 1 inside the map for the two-row scan. Each listed tile type
            // (21, 22, 23, 24, 26 or 28) in the hero's cell or the cell above picks an overlay
            // animation, which is drawn at the hero's cell in both cases.
            if (this.tileX > 1 && this.tileY > 4 && this.tileX <= GameMain.instance.gameState.currentMap.widthTiles - 1 && this.tileY <= GameMain.instance.gameState.currentMap.heightTiles - 1) {
                for (int row = 0; row < 2; row++) {
                    if (GameMain.instance.gameState.currentMap.tileTypes[this.tileY - row][this.tileX] == 21) {
                        GameMain.instance.gameState.currentMap.tileEffect.play(10, -1);
                        GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, this.tileY * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                    } else if (GameMain.instance.gameState.currentMap.tileTypes[this.tileY - row][this.tileX] == 22) {
                        GameMain.instance.gameState.currentMap.tileEffect.play(11, -1);
                        GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, this.tileY * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                    } else if (GameMain.instance.gameState.currentMap.tileTypes[this.tileY - row][this.tileX] == 23) {
                        GameMain.instance.gameState.currentMap.tileEffect.play(12, -1);
                        GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, this.tileY * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                    } else if (GameMain.instance.gameState.currentMap.tileTypes[this.tileY - row][this.tileX] == 24) {
                        GameMain.instance.gameState.currentMap.tileEffect.play(13, -1);
                        GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, this.tileY * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                    } else if (GameMain.instance.gameState.currentMap.tileTypes[this.tileY - row][this.tileX] == 26) {
                        GameMain.instance.gameState.currentMap.tileEffect.play(14, -1);
                        GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, this.tileY * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                    } else if (GameMain.instance.gameState.currentMap.tileTypes[this.tileY - row][this.tileX] == 28) {
                        GameMain.instance.gameState.currentMap.tileEffect.play(11, -1);
                        GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, this.tileY * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                    }
                }
            }
            // Reads the prompts of GameState.hero rather than this instance and draws them four
            // tiles above the hero's cell.
            if (GameState.hero.onLadder) {
                if (GameState.hero.jumpRightReady) {
                    GameMain.instance.gameState.currentMap.tileEffect.play(12, -1);
                    GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, (this.tileY - 4) * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                }
                if (GameState.hero.jumpLeftReady) {
                    GameMain.instance.gameState.currentMap.tileEffect.play(10, -1);
                    GameMain.instance.gameState.currentMap.tileEffect.draw(g, this.tileX * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollX, (this.tileY - 4) * GameMap.TILE_SIZE - GameMain.instance.gameState.currentMap.scrollY);
                }
            }
            // Overlay timeline by attackStep: step 1 shakes the screen, 2 plays the opening
            // animation, 3 draws nothing, and 4 to 11 play the loop. Black bars close in at 9 and
            // 10 until, at 11, a single 90-pixel band covers y 40 to 130. Step 12 ends the
            // sequence.
            if (attacking) {
                if (hitEffect != null) {
                    hitEffect.play(0, 1);
                    hitEffect.draw(g, this.x - offsetX, this.y - offsetY - 20);
                }
                attackStep++;
                if (attackStep == 1) {
                    GameActions.shakeScreen(2, 0);
                } else if (attackStep == 2) {
                    attackEffect.play(0, 1);
                    attackEffect.draw(g, 0, 120);
                } else if (attackStep >= 4 && attackStep <= 11) {
                    attackEffect.play(1, 1);
                    attackEffect.draw(g, 0, 120);
                    if (attackStep == 9) {
                        g.setColor(0);
                        g.fillRect(0, 40, GameState.screenWidth, 20);
                        g.fillRect(0, 110, GameState.screenWidth, 20);
                    } else if (attackStep == 10) {
                        g.setColor(0);
                        g.fillRect(0, 50, GameState.screenWidth, 20);
                        g.fillRect(0, 100, GameState.screenWidth, 20);
                    } else if (attackStep == 11) {
                        g.setColor(0);
                        g.fillRect(0, 40, GameState.screenWidth, 90);
                    }
                } else if (attackStep == 12) {
                    // attackEffect is nulled here, so it must be recreated (castSkill does this)
                    // before attacking is raised again, or steps 2 to 11 dereference null.
                    attacking = false;
                    attackEffect.release();
                    attackEffect = null;
                }
                if (hitEffect != null && hitEffect.isFinished()) {
                    hitEffect.release();
                    hitEffect = null;
                }
            }
        }
    }

    @Override
    public final void init() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        if (!this.inBossForm) {
            updateSpriteByWeapon();
        } else {
            // this.sprite is null at this point, because the block above released and cleared it.
            this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/BOSS5");
        }
        this.mode = 1;
        this.hitCount = this.mode;
        updateBounds();
    }

    /**
     * Adds amount to the attack of the weapon given by index 0, 1 or 2. Any other index changes
     * nothing.
     */
    public final void addAttack(int amount, int index) {
        if (index != 0) {

            if (index != 1) {

                if (index == 2) {
                    this.attackLv2 += amount;
                }
            } else this.attackLv1 += amount;
        } else {
            this.attackLv0 += amount;
        }
    }

    /**
     * Moves horizontally by distance in step-sized pieces; the distance is negated when facing
     * left (2). Both callers pass the same value twice, so it is one move: leftMoveCount 6, for
     * example, moves 6 pixels left once. A refused step still moves when the hero is inside the
     * map border and the neighbouring tile that way is neither 1 nor 10, and it then sets state 15
     * so canMoveTo's fall check takes over.
     */
    private void slideMove(GameMap map, int distance, int step) {
        if (this.facing == 2) {
            distance = -distance;
        }
        if (distance > 0) {
            while (distance > 0) {
                if (map.canWalkTo(this, (this.x + step) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                    this.x += step;
                } else if (this.tileX > 0 && this.tileY > 0 && this.tileX < map.tileTypes[0].length - 1 && this.tileY <= map.tileTypes.length) {
                    if (map.tileTypes[this.tileY][this.tileX + 1] != 1 && map.tileTypes[this.tileY][this.tileX + 1] != 10) {
                        this.x += step;
                        this.state = 15;
                    }
                }
                // distance shrinks even when nothing moved, so the loop always ends.
                distance -= step;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                if (map.canWalkTo(this, (this.x - step) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                    this.x -= step;
                } else if (this.tileX > 0 && this.tileY > 0 && this.tileX < map.tileTypes[0].length - 1 && this.tileY <= map.tileTypes.length) {
                    if (map.tileTypes[this.tileY][this.tileX - 1] != 1 && map.tileTypes[this.tileY][this.tileX - 1] != 10) {
                        this.x -= step;
                        this.state = 15;
                    }
                }
                distance += step;
            }
        }
        // Only the selected record sets map.cameraDirty. The map's draw order is invalidated after
        // every move, because x has changed.
        if (GameState.selectedRecord == this.spriteId) {
            map.cameraDirty = true;
        }
        updateTile();
        map.invalidateSort();
    }

    /**
     * GameState.gold serves as the grenade count: throwGrenade needs it above 0, and the throw
     * spends one with addGold(-1). It is clamped at 99 on the way up, has no lower clamp, and is
     * copied into menu item slot 6.
     */
    public static void addGold(int amount) {
        if ((GameState.gold += amount) > 99) {
            GameState.gold = 99;
        }
        GameMain.instance.gameMenuState.itemCounts[6] = GameState.gold;
    }

    /**
     * Moves one 10-pixel step in the facing direction when that tile is walkable; otherwise the
     * hero stays put. distance only picks the direction, and facing left forces it to -10. Each
     * loop runs at most once, because it sets distance to 0.
     */
    private void stepMove(GameMap map, int distance) {
        if (this.facing == 2) {
            distance = -10;
        }
        if (distance > 0) {
            while (distance > 0 && map.canWalkTo(this, (this.x + 10) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                this.x += 10;
                distance = 0;
            }
        } else {
            while (distance < 0 && map.canWalkTo(this, (this.x - 10) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                this.x -= 10;
                distance = 0;
            }
        }


        if (GameState.selectedRecord == this.spriteId) {
            map.cameraDirty = true;
        }
        updateTile();
        map.invalidateSort();
    }

    /**
     * True at addGold's cap of 99.
     */
    public static boolean isFullPower() {
        return (GameState.gold >= 99);
    }

    /**
     * Score is kept in GameState.exp. resetStats zeroes it.
     */
    public static int getScore() {
        return GameState.exp;
    }

    public static void addScore(int amount) {
        GameState.exp += amount;
    }

    /**
     * Moves the hero one tile diagonally on slope tiles (type 5), then updates slipLeft and
     * slipRight from the tiles around the hero. With facing 3 it looks at the column to the right,
     * otherwise the column to the left. It reads neighbours one row and column away on each side,
     * so the hero must be at least one tile inside the map. tileX and tileY are not refreshed
     * here, so the flag checks read the tiles around the cell from before the move.
     */
    private void handleSlope(GameMap map) {
        if (this.facing == 3) {
            if (this.slipLeft && map.tileTypes[this.tileY - 1][this.tileX + 1] == 5) {
                this.x += 16;
                this.y -= 16;
            }
            if (this.slipRight && map.tileTypes[this.tileY + 1][this.tileX + 1] == 5) {
                this.y += 16;
                this.x += 16;
            }
            // When ahead there is neither ground (1) nor slope below, nor slope above, the hero
            // steps off diagonally and state 15 starts the fall.
            if (this.slipRight && map.tileTypes[this.tileY + 1][this.tileX + 1] != 1 && map.tileTypes[this.tileY + 1][this.tileX + 1] != 5 && map.tileTypes[this.tileY - 1][this.tileX + 1] != 5) {
                this.x += 16;
                this.y += 16;
                this.state = 15;
            }
        } else {
            if (this.slipLeft && map.tileTypes[this.tileY - 1][this.tileX - 1] == 5) {
                this.x -= 16;
                this.y -= 16;
            }
            if (this.slipRight && map.tileTypes[this.tileY + 1][this.tileX - 1] == 5) {
                this.y += 16;
                this.x -= 16;
            }
            if (this.slipRight && map.tileTypes[this.tileY + 1][this.tileX - 1] != 1 && map.tileTypes[this.tileY + 1][this.tileX - 1] != 5 && map.tileTypes[this.tileY - 1][this.tileX - 1] != 5) {
                this.x -= 16;
                this.y += 16;
                this.state = 15;
            }
        }
        if (this.facing == 3) {
            if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY - 1][this.tileX + 1] != 5)
                this.slipLeft = false;
            // slipLeft is set when the hero stands on a slope that continues one tile up ahead and
            // the tile straight ahead is empty (type 0).
            if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY - 1][this.tileX + 1] == 5 && map.tileTypes[this.tileY][this.tileX + 1] == 0) {
                this.slipLeft = true;
                this.slipRight = false;
            }
            if (map.tileTypes[this.tileY + 1][this.tileX + 1] == 5) {
                this.slipRight = true;
                this.slipLeft = false;
            }
            if (!this.slipLeft && map.tileTypes[this.tileY + 1][this.tileX + 1] != 5 && map.tileTypes[this.tileY][this.tileX] == 5) {
                this.slipRight = true;
                this.slipLeft = false;
            }
        } else {
            if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY - 1][this.tileX - 1] != 5)
                this.slipLeft = false;
            if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY - 1][this.tileX - 1] == 5 && map.tileTypes[this.tileY][this.tileX - 1] == 0) {
                this.slipLeft = true;
                this.slipRight = false;
            }
            if (map.tileTypes[this.tileY + 1][this.tileX - 1] == 5) {
                this.slipRight = true;
                this.slipLeft = false;
            }
            if (!this.slipLeft && map.tileTypes[this.tileY + 1][this.tileX - 1] != 5 && map.tileTypes[this.tileY][this.tileX] == 5) {
                this.slipRight = true;
                this.slipLeft = false;
            }
        }
        // Standing on type 1 ground clears both flags, whatever the checks above decided.
        if (map.tileTypes[this.tileY][this.tileX] == 1) {
            this.slipLeft = false;
            this.slipRight = false;
        }
    }

    /**
     * A third press without a reset sets rapidPressed. During a combo (state 22) a press sets
     * comboStep to 3. onMoved counts it down, and update chains the next combo frame only while
     * it is above 0. From states 0 to 2 a new combo starts, e.g. weapon 0 with no bonus uses row
     * 9.
     */
    public final void attack() {
        keyPressed = true;
        if (++pressCount > 2) {
            rapidPressed = true;
        }
        if (this.state == 22) {
            this.comboStep = 3;
        } else if (this.state <= 2) {
            // The basic row plus bonusCombo is used when purchase 4 is not owned and sfxEnabled is
            // off; in every other case the combo starts at row 0.
            if (!ShopPage.purchased[4] && !GameState.sfxEnabled) {
                startCombo(this.basicCombos[weaponIndex] + this.bonusCombo[weaponIndex]);
            } else {
                startCombo(0);
            }
            this.state = 22;
        }
        this.counterReady = true;
    }

    /**
     * Answers whether the current state allows walking. It rules out a list of action states, and
     * it stops at a type 7 tile directly ahead. The wall test is skipped near the left and right
     * edges (tileX of 1 or less, or widthTiles - 1 or more), where only the state decides.
     */
    private boolean canMoveOn(GameMap map) {
        if (this.state != 50 && this.state != 11 && this.state != 19 && this.state != 49 && this.state != 16 && this.state != 17 && this.state != 4 && this.state != 5 && this.state != 14 && this.state != 8 && this.state != 15 && this.state != 29 && this.state != 28) {
            // A tile of type 7 right in front of the hero stops walking
            boolean wallAhead;
            if (this.tileX > 1 && this.tileX < map.widthTiles - 1) {
                if (this.facing == 3) {
                    if (this.state == 11) {
                        wallAhead = false;
                    } else {
                        wallAhead = map.tileTypes[this.tileY][this.tileX + 1] == 7;
                    }
                } else if (this.state == 11) {
                    wallAhead = false;
                } else {
                    wallAhead = map.tileTypes[this.tileY][this.tileX - 1] == 7;
                }
            } else {
                wallAhead = false;
            }
            // A second list of states (10, 51, 52, 12, 53, 30, 54, 7, 20, 32 and 41) also blocks
            // walking, so at least one of the two lists rules out every attack, skill, QTE and
            // landing state.
            if (!wallAhead && this.state != 10 && this.state != 51 && this.state != 52 && this.state != 12 && this.state != 53 && this.state != 30 && this.state != 54 && this.state != 7 && this.state != 20 && this.state != 32 && this.state != 41) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads entry 0 of a comboTable row: weapon becomes that entry, and attackFrame becomes its
     * frameId. It does not set state; callers set 22, 16 or 28 themselves, and canMoveTo advances
     * comboFrame each time a combo animation finishes in state 22.
     */
    public final void startCombo(int comboIndex) {

        this.comboIndex = comboIndex;
        this.comboFrame = 0;


        this.weapon = this.comboTable[this.comboIndex][this.comboFrame];
        this.attackFrame = this.weapon.frameId;
        this.comboPending = false;
        System.out.println("lianjiIndex =11111= " + this.comboFrame);
    }

    /**
     * Same chaining rule as attack(), but a fresh combo starts from bossCombos, e.g. row 13 for
     * weapon 0.
     */
    public final void quickAttack() {
        if (this.state == 22) {
            this.comboStep = 3;
        } else if (this.state <= 2) {
            startCombo(this.bossCombos[weaponIndex]);
            this.state = 22;
        }
    }

    @Override
    public final void setAction(int state) {
        this.state = state;
    }

    @Override
    public final void onMoved() {
        this.comboStep--;
        if (this.comboStep < 0) {
            this.comboStep = 0;
        }
    }

    /**
     * Attack for weapon index 0 to 2: the trained attackLv with purchase 0, otherwise statTable
     * column 0, plus equipBonus and the menu level. Example without purchase 0 for weapon 1 after
     * resetStats: 245 + 50 + level. With purchase 0, an index outside 0 to 2 gives only the
     * bonuses; without it, statTable throws ArrayIndexOutOfBoundsException.
     */
    public final int getTotalAttack(int index) {
        int value = 0;
        int bonus = this.equipBonus;
        if (ShopPage.purchased[0]) {
            if (index != 0) {

                if (index != 1) {

                    if (index == 2) value = this.attackLv2;
                } else {
                    value = this.attackLv1;
                }
            } else {
                value = this.attackLv0;
            }
        } else {
            value = this.statTable[index][0];
        }
        return value + bonus + GameMain.instance.gameMenuState.getLevel(index);
    }

    /**
     * Same choice as getTotalAttack, using defenseLv or statTable column 1, but without equipBonus
     * or the menu level.
     */
    public final int getTotalDefense(int index) {
        int value = 0;
        if (ShopPage.purchased[0]) {
            if (index != 0) {

                if (index != 1) {

                    if (index == 2) value = this.defenseLv2;
                } else {
                    value = this.defenseLv1;
                }
            } else {
                value = this.defenseLv0;
            }
        } else {
            value = this.statTable[index][1];
        }
        return value;
    }

    /**
     * Base defense from getTotalDefense plus the menu's skill bonus for the same weapon.
     */
    public final int getDefense(int index) {
        return getTotalDefense(index) + GameMain.instance.gameMenuState.getSkillBonus(index);
    }

    /**
     * Speed for a weapon: speedLv with purchase 0, otherwise statTable column 2 (4, 5 or 8). It
     * adds no bonus.
     */
    public final int getSpeed(int index) {
        int value = 0;
        if (ShopPage.purchased[0]) {
            if (index != 0) {

                if (index != 1) {

                    if (index == 2) value = this.speedLv2;
                } else {
                    value = this.speedLv1;
                }
            } else {
                value = this.speedLv0;
            }
        } else {
            value = this.statTable[index][2];
        }
        return value;
    }

    /**
     * Boss form only doubles the reported values. The stored curHp and maxHp stay the same, and
     * recoverHp keeps working on those.
     */
    public final int getMaxHp() {
        return this.inBossForm ? (this.maxHp * 2) : this.maxHp;
    }

    public final int getHp() {
        return this.inBossForm ? (this.curHp * 2) : this.curHp;
    }

    /**
     * Adds amount and clamps at maxHp. A negative amount drains with no floor: curHp 300 with
     * recoverHp(-500) gives -200.
     */
    public final void recoverHp(int amount) {
        this.curHp += amount;
        if (this.curHp >= this.maxHp) {
            this.curHp = this.maxHp;
        }
    }

    /**
     * Adds amount and clamps at maxMp. Costs are paid by passing a negative amount, which has no
     * floor, so castSkill's deduction of 300 from 120 leaves -180.
     */
    public final void recoverMp(int amount) {
        this.curMp += amount;
        if (this.curMp >= this.maxMp) {
            this.curMp = this.maxMp;
        }
    }

    public final int getMaxMp() {
        return this.maxMp;
    }

    public final int getMp() {
        return this.curMp;
    }

    /**
     * A single-step walk: it faces left and enters state 1. It goes up the slope through
     * handleSlope when standing on type 5 with no type 1 tile to the left, and otherwise steps 10
     * pixels. refreshAnim returns state 1 to 0 when the unit did not move.
     */
    public final void walkLeft(GameMap map) {
        this.facing = 2;
        this.state = 1;
        if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY][this.tileX - 1] != 1) {
            handleSlope(map);
        } else {
            stepMove(map, 10);
        }
    }

    /**
     * Mirror of walkLeft for facing right (3): the slope check looks at the tile to the right.
     */
    public final void walkRight(GameMap map) {
        this.facing = 3;
        this.state = 1;
        if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY][this.tileX + 1] != 1) {
            handleSlope(map);
        } else {
            stepMove(map, 10);
        }
    }

    /**
     * Handles held left input each tick. It turns left unless an action state is running, then
     * either spends the input on the counter window, or walks with a growing speed, dashing on a
     * double tap when enough MP is left.
     */
    public final void onLeftHeld(GameMap map) {
        // Clearing the opposite direction's release flag means only a repeated left press can
        // satisfy the dash test below.
        MyGameCanvas.ReleaRight = false;
        if (!this.climbing && this.state != 14 && this.state != 28 && this.state != 19 && this.state != 50 && this.state != 11 && this.state != 10 && this.state != 51 && this.state != 16 && this.state != 17 && this.state != 52 && this.state != 12 && this.state != 53 && this.state != 30 && this.state != 54&&this.state != 32&&this.state != 41) {
            this.facing = 2;
        }
        // animationId is written from computeAnimId() or, in update's fallback,
        // from state. The input is consumed here even when purchase 4 is missing, so no walking
        // happens during the counter window.
        if (this.counterReady && this.facing == 2 && this.animationId == 22) {
            if (ShopPage.purchased[4]) {
                startCombo(1);
                this.counterReady = false;
            }
            return;
        }
        // On a ladder the held input switches refreshAnim's ladder state to the looping animation.
        if (this.onLadder)
            hurtFlag = true;
        // While airborne, leftHeld asks canMoveTo for a 10-pixel drift each tick.
        if (this.jumping)
            this.leftHeld = true;
        if (canMoveOn(map)) {
            // A quick double tap dashes when there is enough MP
            if (MyGameCanvas.ReleaLeft && !this.onLadder) {
                if (this.curMp >= this.skillCosts[3]) {
                    MyGameCanvas.TimeLeft[0] = 0L;
                    MyGameCanvas.TimeLeft[1] = 0L;
                    this.state = 14;
                    this.landCol = this.tileX;
                    this.landRow = this.tileY;
                    recoverMp(-this.skillCosts[3]);
                } else {
                    // Without enough MP the dash becomes a walk. Outside challenge mode it also
                    // sets GameState.bossAlive and sets selectedItem to 0.
                    if (!GameState.challengeMode) {
                        GameState.bossAlive = true;
                        GameState.selectedItem = 0;
                    }
                    this.state = 1;
                }
            } else if (!this.climbing && !this.onLadder) {
                this.state = 1;
            }
            // Speed builds by 1 + moveAccel (2) per held call up to getStepSize(). For example,
            // with a cap of 8 the distances are 2, 4, 6, 8, 8. tick resets it to 0 in state 0.
            if (this.leftMoveCount >= getStepSize()) {
                this.leftMoveCount = getStepSize();
            } else {
                this.leftMoveCount += 1 + this.moveAccel;
            }
            // A slope under the hero, with neither type 1 nor type 10 to the left, goes through
            // handleSlope; otherwise slideMove moves leftMoveCount pixels.
            if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY][this.tileX - 1] != 1 && map.tileTypes[this.tileY][this.tileX - 1] != 10) {
                handleSlope(map);
            } else {
                slideMove(map, this.leftMoveCount, this.leftMoveCount);
            }
        }
    }

    /**
     * Mirror of onLeftHeld for facing 3. It has its own speed ramp in rightMoveCount, uses the
     * right-hand release flag and timestamps, and clears the left release flag.
     */
    public final void onRightHeld(GameMap map) {
        MyGameCanvas.ReleaLeft = false;
        if (!this.climbing && this.state != 14 && this.state != 28 && this.state != 19 && this.state != 50 && this.state != 11 && this.state != 10 && this.state != 51 && this.state != 16 && this.state != 17 && this.state != 52 && this.state != 12 && this.state != 53 && this.state != 30 && this.state != 54&&this.state != 32&&this.state != 41) {
            this.facing = 3;
        }
        if (this.counterReady && this.facing == 3 && this.animationId == 22) {
            if (ShopPage.purchased[4]) {
                startCombo(1);
                this.counterReady = false;
            }
            return;
        }
        if (this.onLadder)
            hurtFlag = true;
        if (this.jumping)
            this.rightHeld = true;
        if (canMoveOn(map)) {
            // A quick double tap dashes when there is enough MP
            if (MyGameCanvas.ReleaRight && !this.onLadder) {
                if (this.curMp >= this.skillCosts[3]) {
                    MyGameCanvas.TimeRight[0] = 0L;
                    MyGameCanvas.TimeRight[1] = 0L;
                    this.state = 14;
                    this.landCol = this.tileX;
                    this.landRow = this.tileY;
                    recoverMp(-this.skillCosts[3]);
                } else {
                    if (!GameState.challengeMode) {
                        GameState.bossAlive = true;
                        GameState.selectedItem = 0;
                    }
                    this.state = 1;
                }
            } else if (!this.climbing && !this.onLadder) {
                this.state = 1;
            }
            if (this.rightMoveCount >= getStepSize()) {
                this.rightMoveCount = getStepSize();
            } else {
                this.rightMoveCount += 1 + this.moveAccel;
            }
            if (map.tileTypes[this.tileY][this.tileX] == 5 && map.tileTypes[this.tileY][this.tileX + 1] != 1 && map.tileTypes[this.tileY][this.tileX + 1] != 10) {
                handleSlope(map);
            } else {
                slideMove(map, this.rightMoveCount, this.rightMoveCount);
            }
        }
    }

    /**
     * With the counter window open and animationId 22, jump becomes the counter move: combo 4 in
     * state 16, then combo 3 in state 17, then idle. Without purchase 4 the press does nothing
     * here. When clinging to a wall (climbing), the press climbs 4 pixels instead.
     */
    public final void jump() {
        if (this.counterReady && this.animationId == 22) {
            if (ShopPage.purchased[4]) {
                startCombo(4);
                this.state = 16;
                GameState.clearBit();
            }
        } else if (this.climbing) {
            this.y -= 4;
            this.climbDown = false;
            this.climbUp = true;
            stunned = true;
        } else if (this.state == 0 || this.state == 1 || this.state == 2) {
            this.state = 4;
            this.jumping = true;
            MyGameCanvas.isJumpLong = true;
            this.rightHeld = false;
            this.leftHeld = false;
            GameState.clearBit();
        }
    }

    /**
     * Acts only while clinging: it moves 4 pixels down, marks the climb as downward and sets
     * stunned, so refreshAnim stops the cling loop.
     */
    public final void dropDown() {
        if (this.climbing) {
            this.y += 4;
            this.jumping = false;
            this.climbDown = true;
            this.climbUp = false;
            stunned = true;
        }
    }

    /**
     * A sideways jump, allowed from the ground states, while falling toward a point (state 7), or
     * while the left ladder prompt is set. It faces left, sets leftHeld for air drift, records the
     * take-off tile for hazard returns and consumes the prompt.
     */
    public final void jumpLeft() {
        if (this.state == 0 || this.state == 1 || this.state == 2 || this.jumpLeftReady || this.state == 7) {
            this.state = 4;
            GameState.clearBit();
            this.facing = 2;
            this.leftHeld = true;
            MyGameCanvas.isJumpLong = true;
            this.jumping = true;
            this.landCol = this.tileX;
            this.landRow = this.tileY;
            this.jumpLeftReady = false;
        }
    }

    /**
     * Mirror of jumpLeft for facing 3, consuming the right ladder prompt.
     */
    public final void jumpRight() {
        if (this.state == 0 || this.state == 1 || this.state == 2 || this.jumpRightReady || this.state == 7) {
            this.state = 4;
            GameState.clearBit();
            this.facing = 3;
            this.rightHeld = true;
            MyGameCanvas.isJumpLong = true;
            this.jumping = true;
            this.landCol = this.tileX;
            this.landRow = this.tileY;
            this.jumpRightReady = false;
        }
    }

    /**
     * Cycles weaponIndex 0, 1, 2, 0 from the ground states only, then reloads. Weapon 2 is skipped
     * when sfxEnabled is off, purchase 0 is owned and purchase 6 is not; in that case a switch
     * from 1 lands on 0.
     */
    public final void switchWeapon() {
        if (this.state == 0 || this.state == 1 || this.state == 2) {
            if (weaponIndex >= this.maxWeaponIndex) {
                weaponIndex = 0;
                System.out.println("   *************武器ID清除*************** ");
            } else {
                weaponIndex++;
            }
            if (!GameState.sfxEnabled && ShopPage.purchased[0] && !ShopPage.purchased[6] && weaponIndex == 2) {
                weaponIndex = 0;
            }
            reloadWeapon();
        }
    }

    /**
     * Brings comboTable and the sprite in line with weaponIndex and returns to idle (state 0). The
     * old sprite is released first, so updateSpriteByWeapon builds a new one.
     */
    public final void reloadWeapon() {
        this.comboTable = Weapon.loadWeapons(0, 0, weaponIndex);
        this.state = 0;
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        updateSpriteByWeapon();
        getTotalAttack(weaponIndex);
        getDefense(weaponIndex);
        getSpeed(weaponIndex);
        GameState.clearBit();
    }

    /**
     * Same reload as reloadWeapon, but it enters state 15, so canMoveTo's fall and landing checks
     * run before the hero idles.
     */
    public final void resetToIdle() {
        this.comboTable = Weapon.loadWeapons(0, 0, weaponIndex);
        this.state = 15;
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        updateSpriteByWeapon();
        getTotalAttack(weaponIndex);
        getDefense(weaponIndex);
        getSpeed(weaponIndex);
        GameState.clearBit();
    }

    /**
     * Picks the sprite from weaponIndex and that weapon's level. Level 0 uses the path from
     * GameState.recordDefs, and higher levels use fixed resources. Levels with no case (2 or more
     * for weapon 2, 3 or more otherwise) leave the sprite unchanged, which is null right after
     * reloadWeapon, resetToIdle or init.
     */
    private void updateSpriteByWeapon() {
        switch (weaponIndex) {

            case 0:
                switch (this.swordLevel) {

                    case 0:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/" + GameState.recordDefs[weaponIndex].path);
                        break;
                    case 1:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/HERO_DAO1");
                        break;
                    case 2:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/HERO_DAO2");
                        break;
                }
                break;


            case 1:
                switch (this.bladeLevel) {
                    case 0:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/" + GameState.recordDefs[weaponIndex].path);
                        break;
                    case 1:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/HERO_JIAN1");
                        break;
                    case 2:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/HERO_JIAN2");
                        break;
                }
                break;

            case 2:
                switch (this.spearLevel) {
                    case 0:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/" + GameState.recordDefs[weaponIndex].path);
                        break;
                    case 1:
                        this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/HERO_DJ1");
                        break;
                }
                break;
        }
    }

    /**
     * Starts the boss transformation: state 55, the boss sprite and animation 4. Without purchase
     * 2 it costs skillCosts[4] (100 MP); short of that, it sets inBossForm and two GameState flags
     * instead and leaves the sprite alone. With purchase 2 it costs nothing.
     */
    public final void summonBoss() {
        if (!ShopPage.purchased[2]) {
            if (this.curMp >= this.skillCosts[4]) {
                this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/BOSS5");
                this.comboTable = Weapon.loadWeapons(0, 0, weaponIndex);
                this.state = 55;
                this.sprite.setAnimation(4);
                recoverMp(-this.skillCosts[4]);
            } else {
                this.inBossForm = true;
                GameState.bossAlive = true;
                GameState.selectedItem = 0;
            }
        } else {
            this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/BOSS5");
            this.comboTable = Weapon.loadWeapons(0, 0, weaponIndex);
            this.state = 55;
            this.sprite.setAnimation(4);
        }
        getTotalAttack(weaponIndex);
        getDefense(weaponIndex);
        getSpeed(weaponIndex);
        GameState.clearBit();
    }

    /**
     * Starts a throw (state 32) when not in boss form, at least one grenade is held in
     * GameState.gold, the hero is in a ground state and MapManager.scriptEnabled is off. The
     * release at frame 3 turns scriptEnabled on, which blocks further throws until it is cleared.
     * With none left and sfxEnabled off, key 3 is passed to GameMain.
     */
    public final void throwGrenade() {
        if (!GameState.hero.inBossForm) {
            if (GameState.gold > 0) {
                if ((this.state == 0 || this.state == 1 || this.state == 2) && !MapManager.scriptEnabled) {
                    this.state = 32;
                    GameState.clearBit();
                }
            } else if (!GameState.sfxEnabled) {
                GameMain.instance.handleKey(3);
            }
        } else {
            GameActions.addMessage("变异状态下不能扔手雷", false);
        }
    }

    /**
     * Switches between forms. The flag toggled is the one on GameState.hero, not this
     * instance.
     */
    public final void updateMode(GameMap map) {
        if (!this.inBossForm) {
            summonBoss();
        } else {
            // On leaving boss form, purchase 2 leaves cooldown1Active off; without it the cooldown
            // is switched on.
            if (ShopPage.purchased[2]) {
                map.game.cooldown1Active = false;
            } else {
                map.game.cooldown1Active = true;
            }
            reloadWeapon();
        }
        GameState.hero.inBossForm = !GameState.hero.inBossForm;
    }

    /**
     * Many states map to the animation of the same number. State 22 uses the current combo frame,
     * and most special states use the per-weapon animation tables. States 0 and any unlisted state
     * give animation 0.
     */
    private int computeAnimId() {
        int animId = 0;
        switch (this.state) {
            case 1:
                animId = 1;
                break;

            case 2:
                animId = 2;
                break;

            case 4:
                animId = 4;
                break;

            case 5:
                animId = 5;
                break;

            case 6:
                animId = 6;
                break;
            case 7:
                animId = 7;
                break;

            case 8:
                animId = 8;
                break;

            case 10:
                animId = 10;
                break;

            case 11:
                animId = 11;
                break;

            case 12:
                animId = 12;
                break;

            case 14:
                animId = 14;
                break;

            case 15:
                animId = 15;
                break;

            case 16:
                animId = 16;
                break;

            case 17:
                animId = 17;
                break;

            case 18:
                animId = 18;
                break;

            case 19:
                animId = 19;
                break;

            case 20:
                animId = 20;
                break;

            case 22:
                animId = this.attackFrame;
                break;

            // These per-weapon tables map the state to the current weapon's own animation id.
            case 28:
                animId = this.state28Anims[weaponIndex];
                break;

            case 29:
                animId = this.state29Anims[weaponIndex];
                break;

            case 30:
                if (this.bossQte) {
                    System.out.println("  BOSS   QTE");
                    animId = this.bossQteAnims[weaponIndex];
                    break;
                }
                System.out.println("  ENEMY   QTE ========" + this.lastState);
                animId = this.enemyQteAnims[weaponIndex];
                break;

            case 32:
                animId = this.state32Anims[weaponIndex];
                break;
            case 41:
                if (!this.inBossForm) {
                    animId = this.state41Anims[weaponIndex];
                    break;
                }
                animId = 11;
                break;
            case 49:
                animId = this.state49Anims[weaponIndex];
                break;
            case 50:
                animId = this.state50Anims[weaponIndex];
                break;
            case 51:
                animId = 51;
                break;
            case 52:
                animId = this.state52Anims[weaponIndex];
                break;
            case 53:
                animId = this.state53Anims[weaponIndex];
                break;
            case 54:
                animId = this.state53Anims[weaponIndex];
                break;
            // The boss transformation uses animation 9 whatever the weapon.
            case 55:
                animId = 9;
                break;
            case 56:
                animId = this.state56Anims[weaponIndex];
                break;

        }
        return animId;
    }

    /**
     * Recomputes animationId and applies it to the sprite. With no sprite it only logs, but
     * animationId is still updated.
     */
    public final void updateAnimId() {
        this.animationId = computeAnimId();
        if (this.sprite == null) {
            System.out.println("主角动画为空");
        } else {
            this.sprite.setAnimation(this.animationId);
        }
    }

    @Override
    public final boolean canMoveTo(GameMap map) {
        boolean handled = false;
        if (this.sprite == null) {
            System.out.println("主角动画为空-----");
        } else {
            if (this.state >= 4 && this.state != 6 && this.state != 7 && this.state != 8) {
                if (this.animationId != computeAnimId()) {
                    updateAnimId();
                }
                switch (this.state) {
                    // Jump take-off. When it finishes, state 15 lets the fall check decide where
                    // to land, and the ladder and falling flags are cleared.
                    case 4:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 15;
                            this.sprite.setAnimation(15);
                            this.onLadder = false;
                            this.falling = false;
                            break;
                        }
                        break;

                    case 5:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 15;
                            this.sprite.setAnimation(15);
                            this.onLadder = false;
                            this.falling = false;
                        }
                        break;

                    // With reverse set the animation loops and the state stays 10; otherwise the
                    // state returns to 0 when the animation is done. attackStep is zeroed on every
                    // tick here.
                    case 10:
                        if (this.reverse)
                            this.sprite.play(this.animationId, -1);
                        else {
                            this.sprite.play(this.animationId, 1);
                            if (this.sprite.isFinished())
                                this.state = 0;
                        }
                        attackStep = 0;
                        break;
                    // When it finishes, a cell whose type is not 1, 6, 10 or 5 gives state 0, and
                    // a cell of one of those types gives state 15.
                    case 11:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            if (map.tileTypes[this.tileY][this.tileX] != 1 && map.tileTypes[this.tileY][this.tileX] != 6 && map.tileTypes[this.tileY][this.tileX] != 10 && map.tileTypes[this.tileY][this.tileX] != 5) {
                                this.state = 0;
                                break;
                            }
                            this.state = 15;
                        }

                        break;

                    // Loops until something else changes the state.
                    case 12:
                        this.sprite.play(this.animationId, -1);
                        break;

                    case 14:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                        }
                        break;
                    case 15:
                        this.sprite.play(this.animationId, 1);
                        break;
                    // First part of the counter move. Its end starts combo row 3 and sets
                    // animation 17 before switching to state 17.
                    case 16:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            startCombo(3);
                            this.sprite.setAnimation(17);
                            this.state = 17;
                        }
                        break;

                    // End of the counter move. It also sets counterTimer back to 15.
                    case 17:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                            this.counterTimer = 15;
                        }
                        break;

                    case 19:
                        this.sprite.play(this.animationId, 1);
                        break;

                    // Plays animation 20 directly rather than animationId. When it is done, the
                    // hero goes back to state 15 and the air drift flags are cleared.
                    case 20:
                        this.sprite.play(20, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 15;
                            this.rightHeld = false;
                            this.leftHeld = false;
                            this.jumping = false;
                        }
                        break;

                    // The skill cast. Frame 2 raises attacking, when attackStep is below 12, to
                    // start draw's overlay, and later frames zero attackStep. busy holds until the
                    // animation ends; then the cell type picks idle (1, 10 or 6) or the fall check
                    // (15).
                    case 28:
                        this.sprite.play(this.animationId, 1);
                        this.busy = true;


                        if (this.sprite.frame == 2) {
                            if (attackStep < 12) {
                                attacking = true;
                            }
                        } else if (this.sprite.frame > 2) {

                            attackStep = 0;
                        }
                        if (this.sprite.isFinished()) {
                            attackStep = 0;
                            this.busy = false;
                            if (map.tileTypes[this.tileY][this.tileX] != 1 && map.tileTypes[this.tileY][this.tileX] != 10 && map.tileTypes[this.tileY][this.tileX] != 6) {
                                this.state = 15;
                                break;
                            }
                            this.state = 0;
                        }

                        break;

                    // Plays the weapon's table entry directly and ends on isStopped rather than
                    // isFinished. Frame 0 raises attacking.
                    case 29:
                        this.sprite.play(this.state29Anims[weaponIndex], 1);


                        if (this.sprite.frame == 0 && attackStep < 12) {
                            attacking = true;
                        }

                        if (this.sprite.isStopped()) {
                            attackStep = 0;
                            this.state = 15;
                            this.rightHeld = false;
                            this.leftHeld = false;
                            this.busy = false;
                        }
                        break;

                    // The QTE finishes: qteSuccess is recorded, and qteReady, busy and bossQte are
                    // cleared.
                    case 30:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                            this.qteSuccess = true;
                            this.qteReady = false;
                            this.busy = false;

                            this.bossQte = false;
                        }
                        break;

                    case 32:
                        this.sprite.play(this.animationId, 1);
                        // Release the grenade on the fourth frame of the throw
                        if (this.sprite.frame == 3) {
                            // Spends one grenade, refreshes the menu's item list and blocks new
                            // throws. A new BouncingSprite then replaces any earlier projectile,
                            // and its drift, timers, state and facing are set after it is built.
                            addGold(-1);
                            GameMain.instance.gameMenuState.rebuildOwnedItems();
                            MapManager.scriptEnabled = true;
                            GameMain.instance.gameState.projectile = new BouncingSprite(this, map);
                            BouncingSprite projectile = GameMain.instance.gameState.projectile;
                            projectile.drift = 12;
                            projectile.fallTimer = 0;
                            projectile.velocity = 0;
                            projectile.setVisible(true);
                            projectile.setState(0);
                            projectile.facing = this.facing;
                        }
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                        }
                        break;
                    // Loops the fall animation (11 in boss form) and drops baseRange * 2 pixels
                    // per tick until the cell is ground (1, 6, 10 or 5). On ground, y snaps to the
                    // tile and chargeCount counts ticks. On the 16th it resets, switches uiState
                    // to 1, resets the script runner and loads a map effect.
                    case 41:
                        if (!this.inBossForm) {
                            this.sprite.play(this.animationId, -1);
                        } else {
                            this.sprite.play(11, -1);
                        }
                        // Clears the reverse and QTE flags of GameState.hero on every tick of this
                        // state.
                        GameState.hero.reverse = false;
                        GameState.hero.qteReady = false;

                        if (map.tileTypes[this.tileY][this.tileX] == 1 || map.tileTypes[this.tileY][this.tileX] == 6 || map.tileTypes[this.tileY][this.tileX] == 10 || map.tileTypes[this.tileY][this.tileX] == 5) {
                            this.jumping = false;
                            this.y = this.tileY * 16;
                            this.chargeCount++;
                            if (this.chargeCount > 15) {
                                this.chargeCount = 0;
                                GameMain.instance.gameState.uiState = 1;
                                ScriptRunner.reset();
                                ScriptRunner.clear();
                                map.effect = new Sprite("/n97/rpg/sprite/texiao");
                            }
                        } else {
                            this.y += baseRange * 2;
                        }
                        break;
                    case 49:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished())
                            this.state = 0;
                        break;
                    case 50:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished())
                            this.state = 0;
                        break;
                    case 51:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.busy = false;
                            this.state = 0;
                        }
                        break;
                    // specialReady goes up at frame 3 for weapon 0 and at frame 4 for the others.
                    // Nothing here lowers it again.
                    case 52:
                        this.sprite.play(this.animationId, 1);
                        if (weaponIndex == 0) {
                            if (this.sprite.frame == 3)
                                this.specialReady = true;
                        } else if (this.sprite.frame == 4) {
                            this.specialReady = true;
                        }
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                        }
                        break;
                    // States 53 and 54 loop until something else changes the state.
                    case 53:
                        this.sprite.play(this.animationId, -1);
                        break;
                    case 54:
                        this.sprite.play(this.animationId, -1);
                        break;

                    case 55:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                        }
                        break;
                    case 56:
                        this.sprite.play(this.animationId, 1);
                        if (this.sprite.isFinished()) {
                            this.state = 0;
                        }
                        break;
                    default:
                        this.sprite.play(this.animationId, 1);
                        break;
                }

                // The frame's position data comes from ByteTables: section 4 in boss form,
                // otherwise the current weapon's group. It is indexed by animation, then by entry
                // [0] or [1], then by frame.
                if (this.inBossForm) {
                    setPosition2(ByteTables.sectionTables[4][this.sprite.animation][0][this.sprite.frame], ByteTables.sectionTables[4][this.sprite.animation][1][this.sprite.frame]);
                } else {
                    setPosition2(ByteTables.groupTables[weaponIndex][this.sprite.animation][0][this.sprite.frame], ByteTables.groupTables[weaponIndex][this.sprite.animation][1][this.sprite.frame]);
                }


                // velocity[0] is mirrored: its sign is flipped when facing 3. It is applied in
                // chunks of getStepSize() while passable, then any remainder once, stopping at the
                // first refusal. Example: dx 20 with step 8 moves 8, 8, then 4.
                if (this.sprite.elapsed == Config.triggerFrame) {
                    int dx = this.counters[0];
                    if (this.facing == 3) {
                        dx = -dx;
                    }
                    int step = getStepSize();
                    while (dx > 0) {
                        if (dx >= step && map.isPassable((this.x + step) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                            this.x += step;
                            dx -= step;
                            continue;
                        }
                        if (dx > 0 && map.isPassable((this.x + dx) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                            this.x += dx;
                        }
                        break;
                    }
                    while (dx < 0) {
                        if (dx <= -step && map.isPassable((this.x - step) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                            this.x -= step;
                            dx += step;
                            continue;
                        }
                        if (dx < 0 && map.isPassable((this.x + dx) / GameMap.TILE_SIZE, getBottom() / GameMap.TILE_SIZE)) {
                            this.x += dx;
                        }
                        break;
                    }
                    if (GameState.selectedRecord == this.spriteId) {
                        map.cameraDirty = true;
                    }
                    updateTile();
                    // Vertical motion moves in whole getRunStep pieces through isJumpable cells. A
                    // refusal sets state 15, but the count still shrinks, so the loop ends. Whole
                    // pieces can go past the value: dy 10 with a run step of 4 moves 4, 4, then 4,
                    // which is 12 pixels.
                    int dy = this.counters[1];
                    if (dy > 0) {
                        while (dy > 0) {
                            if (map.isJumpable(this.x / GameMap.TILE_SIZE, (getBottom() + getRunStep()) / GameMap.TILE_SIZE)) {
                                this.y += getRunStep();
                            } else {
                                this.state = 15;
                            }
                            dy -= getRunStep();
                        }
                    } else if (dy < 0) {
                        while (dy < 0) {
                            if (map.isJumpable(this.x / GameMap.TILE_SIZE, (getBottom() - getRunStep()) / GameMap.TILE_SIZE)) {
                                this.y -= getRunStep();
                            } else {
                                this.state = 15;
                            }
                            dy += getRunStep();
                        }
                    }
                    if (GameState.selectedRecord == this.spriteId) {
                        map.cameraDirty = true;
                    }
                    updateTile();
                    map.invalidateSort();
                }
                if (this.counterReady) {
                    this.counterTimer--;
                    if (this.counterTimer <= 0) {
                        this.counterTimer = 15;
                        this.counterReady = false;
                    }
                }
                // A long jump moves to its airborne part at frame 3: state 5 plays the rest, and
                // isJumpLong is cleared.
                if (this.state == 4 && MyGameCanvas.isJumpLong && this.sprite.frame > 1) {
                    this.jumping = true;
                    if (this.sprite.frame == 3) {
                        MyGameCanvas.isJumpLong = false;
                        this.state = 5;
                    }
                }

                // States 10 and 11 in the air fall baseRange * 2 pixels per tick. On a ground cell
                // they land, with y snapped to the tile and the weapon's landing animation in
                // state 49.
                if ((this.state == 10 || this.state == 11) && this.jumping) {
                    if (map.tileTypes[this.tileY][this.tileX] == 1 || map.tileTypes[this.tileY][this.tileX] == 6 || map.tileTypes[this.tileY][this.tileX] == 10 || map.tileTypes[this.tileY][this.tileX] == 5) {
                        this.jumping = false;
                        this.y = this.tileY * 16;
                        this.sprite.setAnimation(this.state49Anims[weaponIndex]);
                        this.state = 49;
                    } else {
                        this.y += baseRange * 2;
                    }

                }

                // Airborne states take the first match: a ladder tile two rows up, a hazard under
                // the hero, a wall to cling to, a nearby point to fall to, an elevator spot, a
                // slope, a type 10 tile four rows up, or else drift from held input.
                if (this.state == 4 || this.state == 5 || this.state == 15 || this.state == 19) {
                    boolean ladderAbove = false;
                    // tileY > 2 keeps tileY - 2 inside the map.
                    if (this.tileX > 1 && this.tileY > 2 && this.tileX < map.widthTiles - 1 && this.tileY < map.tileTypes.length)
                        if (map.tileTypes[this.tileY - 2][this.tileX] == 2)
                            ladderAbove = true;
                    if (ladderAbove) {
                        this.jumping = false;
                        this.onLadder = true;
                        this.y = (this.tileY - 2) * 16;
                        this.state = 6;
                    } else if (map.tileTypes[this.tileY][this.tileX] == 14) {
                        // Fell into a hazard: return to the last take-off point and lose half the HP
                        this.x = this.landCol * GameMap.TILE_SIZE;
                        this.y = this.landRow * GameMap.TILE_SIZE;

                        // The return tile decides the state that follows: a ladder (type 2)
                        // resumes climbing; a type 4 tile at or left of it, or one row below,
                        // falls through state 7; anything else idles. Half the HP is integer half,
                        // so curHp 301 loses 150.
                        if (map.tileTypes[this.landRow][this.landCol] == 2) {
                            this.state = 6;
                            this.onLadder = true;
                        } else if (map.tileTypes[this.landRow][this.landCol] == 4 || map.tileTypes[this.landRow][this.landCol - 1] == 4 || (this.landRow + 1 < map.tileTypes.length && map.tileTypes[this.landRow + 1][this.landCol] == 4) || (this.landRow + 1 < map.tileTypes.length && map.tileTypes[this.landRow + 1][this.landCol - 1] == 4)) {
                            this.state = 7;
                            this.jumping = false;
                            this.falling = true;
                        } else {
                            this.state = 0;
                        }
                        recoverHp(-this.curHp / 2);
                        this.blinking = true;
                    } else if (map.tileTypes[this.tileY][this.tileX] == 3) {
                        if (this.facing == 3) {
                            this.climbing = true;
                            this.state = 8;
                        }
                    } else if (map.tileTypes[this.tileY][this.tileX] == 30) {
                        if (this.facing == 2) {
                            this.climbing = true;
                            this.state = 8;
                        }
                    } else if (seekNearbyPoint(map)) {
                        this.y = this.pathStepY * 16;
                        this.jumping = false;
                        this.falling = true;
                        this.state = 7;
                    } else {
                        boolean onHotspot;
                        int index;
                        // onPlatform suppresses this platform test until the hero leaves it
                        // through the final else branch. A hit needs an anchor point of type 0
                        // whose horizontal centre lies inside the spot and whose bottom is within
                        // 6 pixels above or below it.
                        if (!this.onPlatform && map.elevators != null) {
                            index = 0;
                            onHotspot = false;
                            while (index < map.elevators.length) {
                                int scrollX = map.scrollX;
                                int scrollY = map.scrollY;
                                int spotX = map.elevators[index].x;
                                int spotY = map.elevators[index].y;
                                int spotWidth = map.elevators[index].width;
                                int spotHeight = map.elevators[index].height;
                                AnchorPoint[] anchorPoints = this.sprite.getCurrentFrame().getAnchors();
                                for (int p = 0; p < anchorPoints.length; p++) {
                                    int pointX = anchorPoints[p].x;
                                    int pointY = anchorPoints[p].y;
                                    int pointWidth = anchorPoints[p].width;
                                    int pointHeight = anchorPoints[p].height;
                                    if (anchorPoints[p].type == 0 && this.x + pointX - scrollX + pointWidth / 2 > spotX - scrollX && pointX + this.x - scrollX + pointWidth / 2 < spotX - scrollX + spotWidth && this.y + pointY - scrollY + pointHeight > spotY - scrollY - 6 && this.y + pointY - scrollY + pointHeight < spotY - scrollY + spotHeight + 6) {
                                        onHotspot = true;
                                        break;
                                    }
                                }
                                if (!onHotspot) {
                                    index++;
                                    continue;
                                }
                                // The hero is placed at the vertical middle of the spot, and its
                                // index is kept in platformIndex.
                                this.y = map.elevators[index].y + map.elevators[index].height / 2;
                                this.platformIndex = index;
                                break;
                            }
                        } else {
                            onHotspot = false;
                        }
                        if (onHotspot) {
                            this.onPlatform = true;
                            this.state = 49;
                        } else {
                            boolean onSlope = false;

                            // Only state 15 snaps to a nearby slope tile, and the position written
                            // is that of GameState.hero.
                            if (this.state == 15 && this.tileX > 0 && this.tileY > 0 && this.tileX <= map.tileTypes[0].length - 2 && this.tileY <= map.tileTypes.length) {
                                if (map.tileTypes[this.tileY][this.tileX] != 1) {
                                    if (map.tileTypes[this.tileY][this.tileX] == 5) {
                                        System.out.println("      1---1    ");
                                        GameState.hero.y = this.tileY * 16;
                                        onSlope = true;
                                    } else if (map.tileTypes[this.tileY][this.tileX + 1] == 5) {
                                        System.out.println("      2---2    ");
                                        GameState.hero.x = (this.tileX + 1) * 16;
                                        GameState.hero.y = this.tileY * 16;
                                        onSlope = true;
                                    } else if (map.tileTypes[this.tileY + 1][this.tileX] == 5) {
                                        System.out.println("      3---3    ");
                                        GameState.hero.y = (this.tileY + 1) * 16;
                                        onSlope = true;
                                    } else if (map.tileTypes[this.tileY][this.tileX - 1] == 5) {
                                        System.out.println("      5---5    ");
                                        GameState.hero.x = (this.tileX - 1) * 16;
                                        GameState.hero.y = this.tileY * 16;
                                        onSlope = true;
                                    } else if (map.tileTypes[this.tileY - 1][this.tileX] == 5) {
                                        System.out.println("      4---4    ");
                                        GameState.hero.y = (this.tileY - 1) * 16;
                                        onSlope = true;
                                    }
                                }
                            }
                            if (onSlope) {
                                this.slipRight = false;
                                this.slipLeft = false;
                                if (this.inBossForm) {
                                    this.state = 0;
                                } else {
                                    this.sprite.setAnimation(this.state49Anims[weaponIndex]);
                                    this.state = 49;
                                }
                            } else if (this.tileX > 1 && this.tileY > 3 && this.tileX < map.widthTiles - 1 && this.tileY < map.tileTypes.length && map.tileTypes[this.tileY - 4][this.tileX] == 10) {
                                this.state = 15;
                            } else {

                                // No support was found. onPlatform is dropped, so the elevator
                                // test can fire again, and the held direction drifts 10 pixels
                                // when canStepTo allows.
                                this.onPlatform = false;
                                if (this.rightHeld || this.leftHeld) {
                                    switch (this.facing) {

                                        case 2:
                                            if (map.canStepTo(this.tileX, this.tileY, this.facing)) {
                                                this.x -= 10;
                                            }
                                            break;

                                        case 3:
                                            if (map.canStepTo(this.tileX, this.tileY, this.facing)) {
                                                this.x += 10;
                                            }
                                            break;
                                    }

                                }
                            }

                        }
                    }

                }
                // Falling and the state-19 drop check for ground: type 1 in the cell or in any of
                // the three cells below it, type 6 in the cell or directly below, and type 10 or 5
                // directly below. Without ground the hero falls baseRange * 2 pixels. With ground,
                // y snaps to the top of this tile (on 1 or 6) or of the next one, and the landing
                // plays: state 50 after 19, otherwise 49.
                if (this.state == 15 || this.state == 19) {
                    boolean grounded;
                    int belowRow = this.tileY + 1;
                    int rightCol = this.tileX + 1;
                    int leftCol = this.tileX - 1;
                    int rows = map.tileTypes.length;
                    if (map.tileTypes[this.tileY][this.tileX] == 1 || (belowRow < rows && rightCol < map.tileTypes[belowRow].length && map.tileTypes[belowRow][rightCol] == 1) || (belowRow < rows && leftCol >= 0 && map.tileTypes[belowRow][leftCol] == 1) || (belowRow < rows && map.tileTypes[belowRow][this.tileX] == 1) || (belowRow < rows && map.tileTypes[belowRow][this.tileX] == 6) || (belowRow < rows && map.tileTypes[this.tileY][this.tileX] == 6) || (belowRow < rows && map.tileTypes[belowRow][this.tileX] == 10) || (belowRow < rows && map.tileTypes[belowRow][this.tileX] == 5)) {
                        grounded = true;
                    } else {
                        grounded = false;
                    }
                    if (!grounded) {
                        this.y += baseRange * 2;
                    } else {
                        this.jumping = false;
                        if (map.tileTypes[this.tileY][this.tileX] == 1 || map.tileTypes[this.tileY][this.tileX] == 6) {
                            this.y = this.tileY * 16;
                        } else {
                            this.y = (this.tileY + 1) * 16;
                        }

                        if (this.state == 19) {
                            this.sprite.setAnimation(this.state50Anims[weaponIndex]);
                            this.state = 50;
                        } else {
                            this.sprite.setAnimation(this.state49Anims[weaponIndex]);
                            this.state = 49;
                        }
                    }
                }
                // Combo chaining when a combo animation ends. A comboStep of 0 ends the combo;
                // otherwise comboFrame advances, and running past the row's end also ends it.
                // Ending clears weapon and busy, and picks state 0 on ground (1, 6 or 10) or on a
                // platform, otherwise 15.
                if (this.sprite.isFinished() && this.state == 22) {
                    if (this.state == 22 && this.comboStep == 0) {
                        this.weapon = null;
                        this.busy = false;
                        if (map.tileTypes[this.tileY][this.tileX] == 1 || map.tileTypes[this.tileY][this.tileX] == 6 || map.tileTypes[this.tileY][this.tileX] == 10 || this.onPlatform) {
                            this.state = 0;
                        } else {
                            this.state = 15;
                        }
                    } else {
                        this.comboFrame++;
                        if (this.comboFrame >= this.comboTable[this.comboIndex].length) {
                            this.weapon = null;
                            this.busy = false;
                            if (map.tileTypes[this.tileY][this.tileX] == 1 || map.tileTypes[this.tileY][this.tileX] == 6 || map.tileTypes[this.tileY][this.tileX] == 10 || this.onPlatform) {
                                this.state = 0;
                            } else {
                                this.state = 15;
                            }
                            System.out.println("lianjiIndex =22222== " + this.comboFrame);
                        } else {

                            // Off ground and off a platform, the state becomes 15 before the next
                            // entry is loaded, so the fall logic runs on the next tick with that
                            // entry set as weapon.
                            if (map.tileTypes[this.tileY][this.tileX] != 1 && map.tileTypes[this.tileY][this.tileX] != 6 && map.tileTypes[this.tileY][this.tileX] != 10 && !this.onPlatform)
                                this.state = 15;
                            this.weapon = this.comboTable[this.comboIndex][this.comboFrame];
                            this.attackFrame = this.weapon.frameId;
                            this.sprite.setAnimation(this.attackFrame);
                            this.comboPending = false;
                            System.out.println("lianjiIndex =33333= " + this.comboFrame);
                        }
                    }
                }
                handled = true;
            } else {
                this.animationId = this.state;
            }
        }
        return handled;
    }

    @Override
    public final void refreshAnim(GameMap map) {
        if (this.sprite != null) {
            if (GameState.selectedRecord == this.spriteId) {
                map.cameraDirty = true;
            }
            if (this.animating) {
                this.sprite.restart();
                if (this.sprite.isStopped()) {
                    endHook();
                }
            } else {
                map.invalidateSort();
                if (!this.isDead) {
                    resolveBattle(map);
                    if (this.animationId != computeAnimId()) {
                        updateAnimId();
                    }
                    switch (this.state) {
                        // Idle clears the air drift flags, the held-move speed ramps and busy, and
                        // records groundRow. Boss form loops animation 4 instead and skips those
                        // resets.
                        case 0:
                            if (!this.inBossForm) {
                                this.sprite.play(this.animationId, -1);
                                this.jumping = false;
                                this.leftHeld = false;
                                this.rightHeld = false;
                                this.groundRow = this.tileY;
                                this.rightMoveCount = 0;
                                this.leftMoveCount = 0;
                                this.busy = false;
                                return;
                            }
                            this.sprite.play(4, -1);
                            return;

                        // Walking loops, using animation 6 in boss form. When moved is false, it
                        // drops back to idle.
                        case 1:
                            if (!this.inBossForm) {
                                this.sprite.play(this.animationId, -1);
                                if (!this.moved) {
                                    this.state = 0;
                                }
                                return;
                            }
                            this.sprite.play(6, -1);
                            if (!this.moved) {
                                this.state = 0;
                            }
                            return;
                        // State 2 plays its animation once and then idles.
                        case 2:
                            this.sprite.play(this.animationId, 1);
                            if (this.sprite.isFinished()) {
                                this.state = 0;
                            }
                            return;

                        case 6:
                            // On a ladder, hurtFlag switches from the one-shot climb animation to
                            // looping animationId.
                            if (!hurtFlag) {
                                this.sprite.play(this.climbAnims[weaponIndex], 1);
                                return;
                            }
                            break;

                        // State 7 always loops animationId.
                        case 7:
                            break;

                        // Wall cling loops the weapon's cling animation until a jump or drop sets
                        // stunned.
                        case 8:
                            if (!stunned) {
                                this.sprite.play(this.wallClingAnims[weaponIndex], -1);
                                return;
                            }
                            break;

                        default:
                            return;
                    }
                    this.sprite.play(this.animationId, -1);
                }
            }
        }
    }

    /**
     * Adds amount to the speed of the weapon given by index 0, 1 or 2. Any other index changes
     * nothing.
     */
    public final void addSpeed(int amount, int index) {
        if (index != 0) {

            if (index != 1) {

                if (index == 2) {
                    this.speedLv2 += amount;
                }
            } else this.speedLv1 += amount;
        } else {
            this.speedLv0 += amount;
        }
    }

    /**
     * Restores the new-game stats: HP 1000 and MP 500, both full, equipBonus 50, and each weapon's
     * attack, defense and speed from the three tables at levels. With all levels at 0, weapon 0
     * gets attack 65, defense 5 and speed 0. It also zeroes exp and grants 10 each of menu items
     * 2, 5 and 6. levels[2] must be 0 or 1, because row 2 has two columns.
     */
    public final void resetStats() {
        this.curHp = this.baseStats[0];
        this.maxHp = this.curHp;
        this.curMp = this.baseStats[1];
        this.maxMp = this.curMp;
        this.equipBonus = this.baseStats[2];
        this.attackLv0 = this.hpTable[0][this.levels[0]];
        this.attackLv1 = this.hpTable[1][this.levels[1]];
        this.attackLv2 = this.hpTable[2][this.levels[2]];
        this.defenseLv0 = this.mpCost[0][this.levels[0]];
        this.defenseLv1 = this.mpCost[1][this.levels[1]];
        this.defenseLv2 = this.mpCost[2][this.levels[2]];
        this.speedLv0 = this.statBonus[0][this.levels[0]];
        this.speedLv1 = this.statBonus[1][this.levels[1]];
        this.speedLv2 = this.statBonus[2][this.levels[2]];
        GameState.exp = 0;
        GameMain.instance.gameMenuState.rebuildOwnedItems();
        GameMain.instance.gameMenuState.addItemCount(2, 10);
        GameMain.instance.gameMenuState.addItemCount(5, 10);
        GameMain.instance.gameMenuState.addItemCount(6, 10);
    }

    /**
     * Starts the weapon skill only when standing on ground tile type 1, 10 or 6 and map.isBlocked
     * agrees. The combo index comes from skillCombos (5, 5, 10) and the cost from skillCosts (300,
     * 300, 400) by weapon. The cost is taken whatever curMp holds, because recoverMp clamps only
     * the top.
     */
    public final void castSkill(GameMap map) {
        if (map.tileTypes[this.tileY][this.tileX] == 1 || map.tileTypes[this.tileY][this.tileX] == 10 || map.tileTypes[this.tileY][this.tileX] == 6) {
            if (map.isHeadroomClear(this.tileX, this.tileY)) {
                startCombo(this.skillCombos[weaponIndex]);
                this.state = 28;
                this.busy = true;
                // savedY keeps the height the hero had at cast time.
                this.savedY = this.y;
                recoverMp(-this.skillCosts[weaponIndex]);
                // cooldown2Active is switched on only when the skill actually started.
                GameMain.instance.gameState.cooldown2Active = true;
            }
        }
        // Both effect sprites are rebuilt on every call, whether or not the skill started. This
        // keeps attackEffect non-null for the next render sequence; the previous ones are released.
        if (hitEffect != null) {
            hitEffect.release();
        }
        if (attackEffect != null) {
            attackEffect.release();
        }
        hitEffect = new Sprite("/n97/rpg/sprite/JNTX");
        attackEffect = new Sprite("/n97/rpg/sprite/BF");
        GameState.clearBit();
    }
}
