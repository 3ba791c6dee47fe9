/*
 * Runs a two-stage scripted intro in which draw moves positions every frame and tick reads fire
 * presses to change speeds and flags. State 0 is the first stage and state 1 the second, while
 * states 2 and 3 restart a failed stage on the next tick. In each stage, four presses before
 * waitTimer runs out count as success. Stage 0 then ends with a striped wipe that either hands off
 * through game.handleKey(0) or moves to state 1. Stage 1 then blacks out the screen, enters the
 * map and releases its sprites. enter must run before draw, because draw uses introSprite and
 * alertSprite without a null check, and leave releases every sprite again.
 */
package app.ui;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.scene.ShopPage;
import app.sprite.Sprite;
import storage.RecordWriter;
import app.util.Point;
import app.util.RandomUtil;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class OpeningScene implements SceneView {
    /**
     * Takes the values 0 and 1 for the two stages, and 2 and 3 for a single-tick restart of stage
     * 0 or 1.
     */
    public int state;
    /**
     * Number of pixels added to moveY on each drawn frame. tick sets it to 2 while alerted, to 1
     * after arrival and to 30 on failure, and resetState restores 5.
     */
    public int moveSpeed = 5;

    public int heroSpeed = 2;

    /**
     * Step applied on each frame to skyOffsetY and groundOffsetY. It drops to 0 when the stage-0
     * pause ends and returns to 80 once triggered.
     */
    public int bgSpeed = 80;

    /**
     * Amount subtracted from heroOffsetY on each frame. After arrival tick sets it to -10, so the
     * offset grows by 10 instead.
     */
    public int spriteSpeed = 3;

    public boolean active = false;
    GameMain game;
    public boolean alerted = false;
    public boolean fadingOut = false;

    public boolean heroArrived = false;

    /**
     * Starts one design height below skyOffsetY, so the two stacked copies of the same image
     * scroll as one strip.
     */
    public int groundOffsetY = GameState.designHeight;

    public Sprite introSprite;

    public Sprite daoSprite;

    public int skyOffsetY;

    public int heroOffsetY;

    public int heroX;

    /**
     * Number of alerted ticks left to press fire. When it goes below 0, the stage fails.
     */
    public int waitTimer = 10;

    /**
     * Counts fire presses during the alert. The red bar is drawn 6 px wide per hit.
     */
    public int hitCount;

    public Sprite alertSprite;

    public Sprite dashSprite;

    public int pauseTimer;

    /**
     * Sprites drawn at a fixed place use screenWidth - rightMargin as their x.
     */
    public int rightMargin = 415;

    /**
     * In stage 1 the alert starts once moveY reaches this value.
     */
    public int triggerY = 100;

    public int wipeWidth;

    public int scrollY;

    public int altScrollSpeed = 5;

    public int scrollSpeed = 10;

    public boolean[] keyStates = new boolean[11];

    public boolean triggered = false;

    public int[] frameSequence = {
        2, 4, 8, 6, 10, 12, 16, 14, 21, 29, 
        27
    };

    public Sprite heroSprite;

    public Sprite idleSprite;

    public int mapTimer;

    public int moveY;

    public OpeningScene(GameMain game) {
        this.game = game;
        state = 0;
    }

    @Override
    public final void onPress(int x, int y) {
        // A tap inside the first rectangle of the map's objectsB is forwarded as key code -5.
        if (RandomUtil.contains(new Point(x, y), 
                                game.gameState.currentMap.objectsB[0]))
            game.onKeyPressed(-5);
    }

    @Override
    public final void onDrag(int x, int y) {
    }

    @Override
    public final void enter() {
        // The null checks let enter run again without reloading. heroSprite, dashSprite and
        // idleSprite are three separate loads from the same path, so leave releases each one.
        if (introSprite == null)
            introSprite = new Sprite("/n97/rpg/sprite/xialuoguochang");
        if (daoSprite == null)
            daoSprite = new Sprite("/n97/rpg/sprite/HERO_DAO");
        if (heroSprite == null)
            heroSprite = new Sprite("/n97/rpg/sprite/HERO_N");
        if (alertSprite == null)
            alertSprite = new Sprite("/n97/rpg/sprite/AJ");
        if (dashSprite == null)
            dashSprite = new Sprite("/n97/rpg/sprite/HERO_N");
        if (idleSprite == null)
            idleSprite = new Sprite("/n97/rpg/sprite/HERO_N");
    }

    private void drawOverlay(Graphics g) {
        // Plays animation 12 centred on the screen. draw calls this whenever it is neither wiping
        // nor blacked out.
        game.gameState.currentMap.tileEffect.play(12, -1);
        game.gameState.currentMap.tileEffect.draw(g, GameState.designWidth / 2, 
                                               GameState.designHeight / 2);
    }

    @Override
    public final void draw(Graphics g) {
        switch (state) {
            case 0: 
                game.gameState.currentMap.uiIcons.getPart(0).draw(g, 
                                                              GameState.designWidth / 
                                                                2, 
                                                              GameState.designHeight / 
                                                                2);
                if (!fadingOut) {
                    // moveY climbs by moveSpeed until it reaches twice the screen height, then
                    // jumps back to 300. The whole update block is skipped while fadingOut is
                    // true, which freezes the scene during the pause.
                    moveY = moveY < GameState.screenHeight * 2 
                              ? moveY + moveSpeed 
                              : 300;
                    // Each background offset steps up by bgSpeed and wraps back to designHeight
                    // once it falls below -designHeight/2. For example, with designHeight 640 and
                    // bgSpeed 80, the sky goes 0, -80, …, -320, -400 and then 640.
                    skyOffsetY = skyOffsetY < -GameState.designHeight / 2 
                                   ? GameState.designHeight 
                                   : skyOffsetY - bgSpeed;
                    groundOffsetY = groundOffsetY < 
                                      -GameState.designHeight / 2 
                                      ? GameState.designHeight
                                      : groundOffsetY - bgSpeed;
                    // heroOffsetY falls by spriteSpeed down to a floor of -2 × screenHeight. Once
                    // heroSprite is nulled after triggering, the offset stays frozen.
                    heroOffsetY = heroSprite != null ? (heroOffsetY > -GameState.screenHeight * 2
                                                          ? heroOffsetY - spriteSpeed
                                                          : -GameState.screenHeight * 2)
                                                     : heroOffsetY;
                }
                // This update runs even during the pause, moving heroX right by heroSpeed until it
                // stops 30 px from the right edge.
                heroX = heroX < GameState.screenWidth - 30 ? heroX + heroSpeed
                                                          : GameState.screenWidth -
                                                            30;
                introSprite.getPart(0).draw(g, GameState.designWidth / 2, 
                                            (GameState.designHeight / 2) + 
                                              skyOffsetY);
                introSprite.getPart(0).draw(g, GameState.designWidth / 2, 
                                            (GameState.designHeight / 2) + 
                                              groundOffsetY);
                // Before arrival the dao frame follows heroX. After arrival animation 36 plays at
                // the fixed x.
                if (heroArrived) {
                    if (daoSprite != null) {
                        daoSprite.play(36, -1);
                        daoSprite.draw(g, GameState.screenWidth - rightMargin, 
                                       moveY - 80);
                    }
                } else if (daoSprite != null)
                    daoSprite.getPart(25).drawRightAligned(g, heroX + 32, 
                                                     moveY - 80);
                if (heroSprite != null) {
                    heroSprite.getPart(26).drawRightAligned(g, 
                                                      GameState.screenWidth -
                                                        rightMargin - 10, 
                                                      GameState.screenHeight +
                                                        40 + heroOffsetY);
                }
                // The alert begins when the dao's y (moveY - 80) gets within 90 px of the bottom
                // edge. Setting alerted here is what starts the countdown in tick. The yellow box
                // is 20×6 and the red bar grows inside it.
                if (!heroArrived && moveY - 80 >= GameState.screenHeight - 90) {
                    alerted = true;
                    alertSprite.play(5, -1);
                    alertSprite.draw(g, heroX + 32, moveY - 80);
                    g.setColor(16773120);
                    g.drawRect(heroX + 32 - 10, moveY - 80 - 70, 20, 6);
                    g.setColor(16711680);
                    g.fillRect(heroX + 32 - 10 + 1, moveY - 80 - 69, 
                               6 * hitCount, 4);
                }
                // triggered is set when the dao's y and the hero's y differ by 1 to 19 px, and an
                // exact match does not count. resetState does not clear triggered; only show does.
                if (heroArrived && 
                      Math.abs(moveY - 80 - 
                                 (GameState.screenHeight + 40 + heroOffsetY)) > 
                      0 && 
                      Math.abs(moveY - 80 - 
                                 (GameState.screenHeight + 40 + heroOffsetY)) < 
                      20)
                    triggered = true;
                // wipeWidth grows by 1 on each frame, so the wipe ends on the 21st frame. If
                // purchased[0] is false, it leaves through handleKey(0); otherwise it enters stage
                // 1. resetState then puts the stage variables back to their starting values.
                if (triggered) {
                    dashSprite.play(13, -1);
                    dashSprite.draw(g, GameState.screenWidth - rightMargin, 
                                    GameState.screenHeight + 40 + heroOffsetY);
                    g.setColor(0);
                    // widening black stripes cover the screen before moving on
                    wipeWidth++;
                    if (wipeWidth > 20) {
                        wipeWidth = GameState.designWidth / 10;
                        if (!ShopPage.purchased[0]) {
                            GameState.endingOpen = false;
                            game.handleKey(0);
                        } else
                            state = 1;
                        resetState();
                    }
                    // Draws 40 black stripes spaced 16 px apart across x = 0 to 639, each widening
                    // as wipeWidth grows.
                    for (int i = 0; i < 40; i++)
                        g.fillRect(i * 16, 0, wipeWidth, GameState.screenHeight);
                } else
                    drawOverlay(g);
                break;
            case 1: 
                // scrollY stops at screenHeight + 70. Part 0 slides up and off the screen while
                // part 1, placed one screen lower, follows it.
                scrollY = scrollY < GameState.screenHeight + 70 
                            ? scrollY + scrollSpeed
                            : GameState.screenHeight + 70;
                moveY = moveY < GameState.screenHeight + 70 
                          ? moveY + moveSpeed : 300;
                game.gameState.currentMap.uiIcons.getPart(0).draw(g, 
                                                              GameState.designWidth / 
                                                                2, 
                                                              GameState.designHeight / 
                                                                2);
                introSprite.getPart(0).draw(g, GameState.screenWidth / 2, 
                                            GameState.screenHeight / 2 - 
                                              scrollY);
                introSprite.getPart(1).draw(g, GameState.screenWidth / 2, 
                                            GameState.screenHeight / 2 + 
                                              GameState.screenHeight - scrollY);
                // The dash sprite falls with moveY until the stage ends.
                if (!heroArrived) {
                    dashSprite.play(13, -1);
                    dashSprite.draw(g, GameState.screenWidth - rightMargin, 
                                    moveY);
                    // From this point the alert and its bar sit at the dash sprite's fixed x
                    // rather than following heroX.
                    if (moveY >= triggerY) {
                        alerted = true;
                        alertSprite.play(5, -1);
                        alertSprite.draw(g, GameState.screenWidth - rightMargin, 
                                         moveY + 20);
                        g.setColor(16773120);
                        g.drawRect(GameState.screenWidth - rightMargin - 10, 
                                   moveY - 50, 20, 6);
                        g.setColor(16711680);
                        g.fillRect(GameState.screenWidth - rightMargin - 10 + 
                                     1, moveY - 49, 6 * hitCount, 4);
                    }
                }
                // After success the screen stays black until tick enters the map 16 ticks later.
                if (heroArrived) {
                    g.setColor(0);
                    g.fillRect(0, 0, GameState.screenWidth, 
                               GameState.screenHeight);
                } else
                    drawOverlay(g);
                break;
        }
    }

    @Override
    public final void tick() {
        switch (state) {
            case 0: 
                // Each isFireHeld press refills the window to 5 and adds a hit. From the initial 10
                // the first window lasts 11 alerted ticks; after a press, the run restarts on the
                // fifth tick with no press.
                if (alerted) {
                    // The scene slows while waiting for presses.
                    moveSpeed = 2;
                    if (GameState.isFireHeld()) {
                        waitTimer = 5;
                        hitCount++;
                        // The fourth press ends the alert and starts the five-tick pause through
                        // fadingOut.
                        if (hitCount >= 4) {
                            hitCount = 4;
                            fadingOut = true;
                            alerted = false;
                            heroArrived = true;
                        }
                    }
                    --waitTimer;
                    // On timeout the state becomes 2, and the next tick restarts stage 0 through
                    // resetState.
                    if (waitTimer < 0) {
                        moveSpeed = 30;
                        state = 2;
                    }
                }
                // After five ticks the pause sets moveSpeed to 0. The heroArrived block below runs
                // in the same tick and raises it to 1, so moveSpeed ends at 1 while the background
                // stops.
                if (fadingOut) {
                    pauseTimer++;
                    if (pauseTimer >= 5) {
                        pauseTimer = 0;
                        moveSpeed = 0;
                        bgSpeed = 0;
                        fadingOut = false;
                    }
                }
                // With spriteSpeed at -10 the hero moves down 10 px per frame toward the dao's y,
                // which is what eventually sets triggered in draw.
                if (heroArrived) {
                    moveSpeed = 1;
                    spriteSpeed = -10;
                }
                // This runs after the heroArrived block, so spriteSpeed ends at 0. Nulling the two
                // sprites stops them from drawing.
                if (triggered) {
                    bgSpeed = 80;
                    alerted = false;
                    heroSprite = null;
                    daoSprite = null;
                    spriteSpeed = 0;
                }
                return;
            case 1: 
                // In stage 1 moveSpeed does not slow while alerted. The fourth press clamps
                // hitCount to 3, which gives an 18 px bar.
                if (alerted) {
                    if (GameState.isFireHeld()) {
                        waitTimer = 5;
                        hitCount++;
                        if (hitCount >= 4) {
                            hitCount = 3;
                            moveSpeed = 2;
                            heroArrived = true;
                        }
                    }
                    // Once the hero has arrived, the countdown stops, so a late timeout cannot
                    // fail a completed stage.
                    if (!heroArrived) {
                        --waitTimer;
                        if (waitTimer < 0) {
                            moveSpeed = 30;
                            alerted = false;
                            state = 3;
                        }
                    }
                }
                // mapTimer passes 15 on the 16th tick after arrival. The scene then enters the
                // map, shows the map message and releases its sprites, while state stays 1.
                if (heroArrived) {
                    mapTimer++;
                    if (mapTimer > 15) {
                        mapTimer = 0;
                        game.gameState.enterMap();
                        game.gameState.showMessage("xialuojifeidian.map");
                        leave();
                    }
                }
                return;
            // states 2 and 3 restart stage 0 or 1 from its initial values
            case 2: 
                state = 0;
                resetState();
                return;
            case 3: 
                state = 1;
                resetState();
                return;
        }
    }

    @Override
    public final void saveState(RecordWriter writer) {
    }

    @Override
    public final void dispose() {
        // Clears every held-key flag, then clears GameState's bit through clearBit.
        for (int i = 0; i < keyStates.length; i++)
            keyStates[i] = false;
        GameState.clearBit();
    }

    @Override
    public final void leave() {
        // Each sprite is released and then nulled, so a later enter reloads it.
        if (introSprite != null) {
            introSprite.release();
            introSprite = null;
        }
        if (daoSprite != null) {
            daoSprite.release();
            daoSprite = null;
        }
        if (heroSprite != null) {
            heroSprite.release();
            heroSprite = null;
        }
        if (alertSprite != null) {
            alertSprite.release();
            alertSprite = null;
        }
        if (dashSprite != null) {
            dashSprite.release();
            dashSprite = null;
        }
        if (idleSprite != null) {
            idleSprite.release();
            idleSprite = null;
        }
    }

    @Override
    public final void loadState(DataInputStream stream) {
    }

    /**
     * Unlike resetState, also returns to stage 0 and clears triggered and mapTimer.
     */
    public final void show() {
        state = 0;
        triggered = false;
        mapTimer = 0;
        resetState();
    }

    /**
     * Restores speeds, flags, offsets and counters to their starting values. It leaves state,
     * triggered, mapTimer and the sprites unchanged.
     */
    public final void resetState() {
        moveSpeed = 5;
        heroSpeed = 2;
        bgSpeed = 80;
        spriteSpeed = 3;
        alerted = false;
        fadingOut = false;
        heroArrived = false;
        skyOffsetY = 0;
        groundOffsetY = GameState.designHeight;
        heroOffsetY = 0;
        moveY = 0;
        heroX = 0;
        waitTimer = 10;
        hitCount = 0;
        pauseTimer = 0;
        wipeWidth = 0;
        scrollY = 0;
        altScrollSpeed = 5;
        scrollSpeed = 10;
    }
}
