/*
 * Represents a map character: a pixel position with a tile cell derived from it, a facing of 0 to
 * 3, queued pixel offsets and an optional packed tile path, all drawn through a Sprite.
 * tryMoveLeft and tryMoveRight turn the actor first and, on a later call, queue one step into
 * pendingDx after asking the map about the tile being entered. update then drains pendingDx and
 * pendingDy by one step size per call, records trail positions and refreshes animation and tile.
 * moveForward and moveBackward instead shift x at once, chunk by chunk, while the map reports
 * passable tiles. Step sizes come from mode and the shared Hero.weaponIndex.
 */
package app.sprite2;

import app.scene.Config;
import app.scene.GameState;
import app.geom.Direction;
import app.sprite.Sprite;
import app.util.Area;
import app.util.RandomUtil;
import app.map.GameMap;
import battle.Hero;
import battle.Weapon;
import app.battle.BattleTables;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor extends BaseSprite {
    /**
     * Pixels queued by each accepted tryMoveLeft or tryMoveRight; setType sets it either to the
     * walk speed or to a whole tile.
     */
    public int step;
    protected int cellPadX = 4;
    protected int cellPadY = 4;
    public boolean stopped = false;
    public int speed = 10;
    /**
     * Set by updateTile to whether the last call moved the actor into a different tile cell; it
     * starts true.
     */
    public boolean tileChanged = true;
    public int tileX;
    public int tileY;
    protected boolean moving;
    /**
     * Pixels still to move on each axis, where positive means right or down; update consumes them,
     * and resetMove and clearTrail zero them.
     */
    public int pendingDx;
    public int pendingDy;
    protected int moveX;
    protected int moveY;

    protected int maxSteps = 32;
    /**
     * 0 faces down (growing y), 1 up, 2 left and 3 right, as isApproaching and isFacing read it;
     * actors start facing right.
     */
    public int facing = 3;
    public boolean shown = false;
    public String defaultAnim = "C1S1";
    public int stat1Value = 0;
    public int stat2Value = 0;
    public int stat3Value = 50;

    public Sprite sprite;
    public Sprite effectSprite;
    public Sprite overlaySprite;
    public short[] buffer = new short[10];
    public int effectFrame;
    public int overlayIndex;
    public int[] counters = new int[2];
    public boolean moved;
    public boolean overlayActive;

    private int turnMargin;
    private boolean canAct = true;
    /**
     * Both tables are indexed by Hero.weaponIndex, so that index must stay between 0 and 2; the
     * constructor fills them.
     */
    private int[] walkSpeeds;
    private int[] runSpeeds;

    private GameMap map;
    public int stat2;
    public int stat1;
    public int rangeX;
    public int rangeY;
    public int tile;
    public Direction game;
    public Weapon[][] comboTable;
    public Weapon weapon;
    /**
     * Mode 3 takes step sizes from BattleTables.stepSizes by id instead of from the speed tables.
     */
    public int mode = 2;
    /**
     * Packed tile cells; hasPath stays true while pathIndex is below its length.
     */
    public int[] path;
    public int pathIndex;
    public String name;
    public boolean trailing;
    public boolean blocked;
    public int stat3;
    /**
     * Set by setType; setParent reads the value 4 to give the parent a trail.
     */
    private int kind;
    public Actor prev;
    public Actor next;
    public Actor parent;
    /**
     * Parallel lists of Integer x and y positions, created on a parent by a kind 4 child;
     * setPosition resets them to a single entry.
     */
    public Vector trailX;
    public Vector trailY;
    public byte moveState;

    /**
     * Needs both the visibility flag and the act flag, so hiding the actor blocks action without
     * changing the flag.
     */
    public final boolean canAct() {
        return isVisible() && this.canAct;
    }

    public final void setCanAct(boolean canAct) {
        this.canAct = canAct;
    }

    /**
     * Empties the trail and the pending offsets but keeps the path, unlike resetMove, which drops
     * the path and keeps the trail. trailY is taken to exist whenever trailX does.
     */
    public final void clearTrail() {
        if (this.trailX != null) {
            this.trailX.removeAllElements();
            this.trailY.removeAllElements();
        }
        this.pendingDy = 0;
        this.pendingDx = 0;
    }

    public final void resetMove() {
        this.pendingDx = 0;
        this.pendingDy = 0;
        this.path = null;
        this.pathIndex = 0;
    }

    /**
     * Distance that the next step plus turnMargin reaches from the current offset inside a tile:
     * with step 10 and margin 4, left gives -14, right gives 14, and any other direction gives 0.
     */
    private int directionOffset(int dir) {
        switch (dir) {
            case 2:
                return -this.step - this.turnMargin;
            case 3:
                return this.step + this.turnMargin;
            default:
                return 0;
        }
    }

    private void setMoveTarget(int sx, int sy) {
        this.moveX = sx;
        this.moveY = sy;
    }

    public static boolean debugDraw = false;
    public static boolean debugPath = false;

    /**
     * The speed tables, map and spriteId are all set before init, because init loads the sprite
     * for spriteId and passes map to refreshAnim. setParent runs while kind is still 0, so it
     * never creates a trail here.
     */
    public Actor(int spriteId, Actor parent, Direction gc, GameMap map) {
        this.walkSpeeds = new int[]{10, 10, 10};
        this.runSpeeds = new int[]{10, 8, 7};
        this.turnMargin = 4;
        this.setParent(parent);
        this.game = gc;
        this.map = map;
        this.spriteId = spriteId;
        init();
    }

    public void onStart() {
    }

    public final boolean isIdle() {
        return this.pendingDx == 0 && this.pendingDy == 0;
    }

    /**
     * Example: mode 2 with Hero.weaponIndex 1 gives walkSpeeds[1] = 10, while getRunStep gives
     * runSpeeds[1] = 8.
     */
    public final int getStepSize() {
        return this.mode == 3 ? BattleTables.stepSizes[getId()] : this.walkSpeeds[Hero.weaponIndex];
    }

    public final int getRunStep() {
        return this.mode == 3 ? BattleTables.stepSizes[getId()] : this.runSpeeds[Hero.weaponIndex];
    }

    public int getId() {
        return this.spriteId;
    }

    /**
     * Rebuilds the sprite through init when it is missing, then replays the current animation with
     * repeat -1.
     */
    public void refreshAnim(GameMap map) {
        if (this.sprite == null) {
            init();
        }
        this.sprite.play(this.sprite.animation, -1);
    }

    /**
     * Integer division maps pixels to a cell, so with 16-pixel tiles x 37 gives column 2.
     * tileChanged is true only for the call that changes the cell.
     */
    protected final void updateTile() {
        int tx = this.x / GameMap.TILE_SIZE;
        int ty = this.y / GameMap.TILE_SIZE;
        if (this.tileX != tx || this.tileY != ty) {
            this.tileChanged = true;
            this.tileX = tx;
            this.tileY = ty;
            return;
        }
        this.tileChanged = false;
    }

    /**
     * Faces right, then moves right in whole step sizes while the tile at the new x on the foot
     * row is passable, and finally tries the remainder as one move. Example with size 10 and 25
     * pixels: 10, 10, then 5, each only if its target is passable. A negative amount moves left in
     * the same way. Movement ends at the first blocked chunk, and stopped is cleared whenever the
     * amount is non-zero.
     */
    public final void moveForward(GameMap mapWorld, int pixels) {
        this.facing = 3;
        int size = getStepSize();
        if (pixels > 0) {
            while (pixels >= size && mapWorld.isPassable((this.x + size) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x += size;
                pixels -= size;
            }
            if (pixels > 0 && mapWorld.isPassable((this.x + pixels) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x += pixels;
            }
            this.stopped = false;
        } else if (pixels < 0) {
            while (pixels <= -size && mapWorld.isPassable((this.x - size) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x -= size;
                pixels += size;
            }
            if (pixels < 0 && mapWorld.isPassable((this.x + pixels) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x += pixels;
            }
            this.stopped = false;
        }
        // Only the actor whose spriteId equals GameState.selectedRecord marks the camera for
        // update.
        if (GameState.selectedRecord == this.spriteId) {
            mapWorld.cameraDirty = true;
        }
        this.updateTile();
    }

    /**
     * Mirror of moveForward that faces left: a positive amount moves left and a negative one moves
     * right, in the same step-size chunks with the same passability checks.
     */
    public final void moveBackward(GameMap mapWorld, int pixels) {
        this.facing = 2;
        int size = getStepSize();
        if (pixels > 0) {
            while (pixels >= size && mapWorld.isPassable((this.x - size) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x -= size;
                pixels -= size;
            }
            if (pixels > 0 && mapWorld.isPassable((this.x - pixels) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x -= pixels;
            }
            this.stopped = false;
        } else if (pixels < 0) {
            while (pixels <= -size && mapWorld.isPassable((this.x + size) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x += size;
                pixels += size;
            }
            if (pixels < 0 && mapWorld.isPassable((this.x - pixels) / GameMap.TILE_SIZE, (this.getBottom()) / GameMap.TILE_SIZE)) {
                this.x -= pixels;
            }
            this.stopped = false;
        }
        if (GameState.selectedRecord == this.spriteId) {
            mapWorld.cameraDirty = true;
        }
        this.updateTile();
    }

    public final boolean hasPath() {
        return this.path != null && this.pathIndex < this.path.length;
    }

    /**
     * Restores the animation saved by startHook and clears animating; called without a prior
     * startHook, it replays whatever savedFrame last held.
     */
    public final void endHook() {
        this.animating = false;
        this.sprite.play(this.savedFrame, -1);
    }

    public final void resetAnim() {
        this.sprite.animation = 1;
        this.sprite.frame = 0;
        this.sprite.play(this.sprite.animation, -1);
    }

    /**
     * When this returns true, update skips draining the pending offsets; the base version returns
     * false, so every update moves.
     */
    public boolean canMoveTo(GameMap map) {
        return false;
    }

    public void onLink(Actor other) {
    }

    // True when other lies in the facing direction and closer than 32 pixels
    public final boolean isApproaching(Actor other) {
        boolean inFront = true;
        switch (this.facing) {
            case 0:
                inFront = other.y > this.y;
                break;
            case 1:
                inFront = other.y < this.y;
                break;
            case 2:
                inFront = other.x < this.x;
                break;
            case 3:
                inFront = other.x > this.x;
                break;
            // A facing outside 0 to 3 never counts as approaching.
            default:
                inFront = false;
                break;
        }
        // The squared distance goes through RandomUtil.sqrt: an actor 20 pixels ahead on the same
        // line gives 20, which is under the limit.
        return !inFront ? false : RandomUtil.sqrt((this.x - other.x) * (this.x - other.x) + (this.y - other.y) * (this.y - other.y)) < 32;
    }

    public final int getFacing() {
        return this.facing;
    }

    /**
     * Swaps each pair of facing values: 0 gives 1, 1 gives 0, 2 gives 3 and 3 gives 2. Any other
     * facing also gives 1.
     */
    public final int getFacingIndex() {
        int value = 1;
        switch (this.facing) {
            case 1:
                value = 0;
                break;
            case 2:
                value = 3;
                break;
            case 3:
                value = 2;
                break;
        }
        return value;
    }

    /**
     * Does nothing for a negative spriteId. Otherwise it takes the name and sprite resource from
     * GameState.recordDefs, passes the old sprite to the new Sprite, plays the current animation
     * and copies the sprite bounds into width and height.
     */
    public void init() {
        if (this.spriteId >= 0) {
            this.name = GameState.recordDefs[this.spriteId].name;
            this.sprite = new Sprite(this.sprite, "/n97/rpg/sprite/" + GameState.recordDefs[this.spriteId].path);
            this.refreshAnim(this.map);
            this.updateBounds();
        }
    }

    @Override
    public final void release() {
        if (this.effectSprite != null) {
            this.effectSprite.release();
            this.effectSprite = null;
        }
        if (this.overlaySprite != null) {
            this.overlaySprite.release();
            this.overlaySprite = null;
        }
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /**
     * A kind 4 actor gives its parent new, empty trail lists and turns on the parent's trailing
     * flag, so update starts recording the parent's positions.
     */
    public final void setParent(Actor parent) {
        this.parent = parent;
        if (parent != null && this.kind == 4) {
            parent.trailX = new Vector();
            parent.trailY = new Vector();
            parent.trailing = true;
        }
    }

    @Override
    public final void reload() {
        this.init();
    }

    @Override
    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        this.updateTile();
        if (this.trailX != null) {
            this.trailX.removeAllElements();
            this.trailY.removeAllElements();
            this.trailX.addElement(new Integer(x));
            this.trailY.addElement(new Integer(y));
        }
        this.setMoveTarget(x, y);
    }

    @Override
    public final int getBottom() {
        return this.y + this.footer;
    }

    @Override
    public void draw(Graphics g, int dx, int dy) {
        int k = 0;
        if (this.facing == 3) {
            if (this.isVisible()) {
                this.sprite.drawCached(g, this.x - dx, this.getBottom() - dy);
                if (Config.debugOverlay) {
                    g.setColor(65280);
                    g.fillRect(this.tileX * GameMap.TILE_SIZE - dx - 2, this.tileY * GameMap.TILE_SIZE - dy - 2, GameMap.TILE_SIZE + 4, GameMap.TILE_SIZE + 4);
                }
                // An effectFrame of 0 means no effect; otherwise animation effectFrame - 1 plays,
                // so 1 plays animation 0. The effect sprite loads on first use.
                if (this.effectFrame != 0) {
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite("/n97/rpg/sprite/" + Config.effectSpriteName);
                    }
                    this.effectSprite.play(this.effectFrame - 1, -1);
                    this.effectSprite.draw(g, this.x - dx, this.getBottom() - dy - this.height);
                }
                if (this.overlayActive) {
                    if (this.overlaySprite == null) {
                        this.overlaySprite = new Sprite("/n97/rpg/sprite/" + Config.overlaySpriteName);
                    }
                    // The overlay plays once. When it stops, it is released and overlayActive is
                    // cleared, so each showOverlay gives a single run and the next one reloads the
                    // sprite.
                    this.overlaySprite.play(this.overlayIndex, 1);
                    this.overlaySprite.draw(g, this.x - dx, this.getBottom() - dy - this.height);
                    if (this.overlaySprite.isStopped()) {
                        this.overlayActive = false;
                        this.overlaySprite.release();
                        this.overlaySprite = null;
                    }
                }
                if (Config.debugOverlay && this.path != null) {
                    g.setColor(16711680);
                    // path entries pack the tile x in the low 16 bits and the tile y in the high 16 bits
                    while (k < this.path.length - 1) {
                        // Each segment joins the centres of two consecutive tiles, so a path of n
                        // entries draws n - 1 lines.
                        g.drawLine((this.path[k] & 65535) * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1) - dx, (this.path[k] >>> 16) * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1) - dy, (this.path[k + 1] & 65535) * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1) - dx, (this.path[k + 1] >>> 16) * GameMap.TILE_SIZE + (GameMap.TILE_SIZE >> 1) - dy);
                        ++k;
                    }
                }
            }
        } else if (this.isVisible()) {
            this.sprite.draw(g, this.x - dx, this.getBottom() - dy);
            if (Config.debugOverlay) {
                g.setColor(65280);
                g.fillRect(this.tileX * GameMap.TILE_SIZE - dx, this.tileY * GameMap.TILE_SIZE - dy, GameMap.TILE_SIZE, GameMap.TILE_SIZE);
            }
            if (this.overlayActive) {
                if (this.overlaySprite == null) {
                    this.overlaySprite = new Sprite("/n97/rpg/sprite/" + Config.overlaySpriteName);
                }
                this.overlaySprite.play(this.overlayIndex, 1);
                this.overlaySprite.draw(g, this.x - dx, this.getBottom() - dy - this.height);
                if (this.overlaySprite.isStopped()) {
                    this.overlayActive = false;
                    this.overlaySprite.release();
                    this.overlaySprite = null;
                }
            }
        }
    }

    /**
     * Moves startX by amount toward targetX (right when facing 3, otherwise left) and clamps it
     * there; reaching the target clears GameState.introShown. Example: startX 100, target 130 and
     * amount 20 give 120, then 140 clamped to 130. x follows startX on every call.
     */
    public final void slideX(int targetX, int amount) {
        if (this.facing == 3) {
            this.startX += amount;
            if (this.startX >= targetX) {
                this.startX = targetX;
                GameState.introShown = false;
            }
            this.x = this.startX;
        } else {
            this.startX -= amount;
            if (this.startX <= targetX) {
                this.startX = targetX;
                GameState.introShown = false;
            }
            this.x = this.startX;
        }
    }

    public boolean animating;
    private int savedFrame;

    /**
     * Saves the playing animation so endHook can restore it; while animating is set,
     * setFacingIfFree ignores turns.
     */
    public final void startHook(int frameId, int loop) {
        this.savedFrame = this.sprite.animation;
        this.animating = true;
        this.sprite.play(frameId, loop);
    }

    public void onMoved() {
    }

    public final void showOverlay(int frameId) {
        this.overlayActive = true;
        this.overlayIndex = frameId;
    }

    /**
     * Steps the given tile back against the facing and compares it with the actor's own tile, so
     * the result is true when (tx, ty) is the adjacent cell in front. Example: an actor facing 3
     * at tile (4, 2) faces (5, 2).
     */
    public final boolean isFacing(int tx, int ty) {
        boolean r = true;
        if (this.facing == 1) ++ty;
        else if (this.facing == 0) --ty;
        else if (this.facing == 2) ++tx;
        else if (this.facing == 3) --tx;
        if (this.tileX == tx && this.tileY == ty) {
            r = true;
        } else {
            r = false;
        }
        return r;
    }

    /**
     * Cancels queued movement first, then picks the step by type: 0 and 3 use the walk speed, and
     * 1, 2 and 5 use a whole tile. Type 1 also sets rangeX to 8 tiles, and type 2 sets rangeY to
     * one tile. Other types keep the current step, and the move target is reset to the current
     * position.
     */
    public final void setType(int type) {
        this.resetMove();
        this.kind = type;
        switch (type) {
            case 0:
            case 3:
                this.step = this.walkSpeeds[Hero.weaponIndex];
                break;
            case 1:
                this.step = GameMap.TILE_SIZE;
                this.rangeX = GameMap.TILE_SIZE * 8;
                break;
            case 2:
                this.step = GameMap.TILE_SIZE;
                this.rangeY = GameMap.TILE_SIZE;
                break;
            case 5:
                this.step = GameMap.TILE_SIZE;
                break;
        }
        this.setMoveTarget(this.x, this.y);
    }

    /**
     * Each call moves at most one step size on each axis, so a diagonal offset moves both axes in
     * the same call.
     */
    public final void update(GameMap map) {
        if (!this.canMoveTo(map)) {
            this.moving = false;
            this.moved = false;
            // A step never passes what is left, so a whole tile queued by setType 1, 2 or 5 ends
            // at zero with walk steps of 10: 16 moves 10, then 6.
            if (this.pendingDx > 0) {
                int size = Math.min(this.getStepSize(), this.pendingDx);
                this.x += size;
                this.pendingDx -= size;
                this.moved = true;
            } else if (this.pendingDx < 0) {
                int size = Math.min(this.getStepSize(), -this.pendingDx);
                this.x -= size;
                this.pendingDx += size;
                this.moved = true;
            }
            if (this.pendingDy > 0) {
                int size = Math.min(this.getStepSize(), this.pendingDy);
                this.y += size;
                // Only y changes call map.invalidateSort; x changes do not.
                map.invalidateSort();
                this.pendingDy -= size;
                this.moved = true;
            } else if (this.pendingDy < 0) {
                int size = Math.min(this.getStepSize(), -this.pendingDy);
                this.y -= size;
                map.invalidateSort();
                this.pendingDy += size;
                this.moved = true;
            }
            // moving stays true while any offset is left after this step, and it is false on the
            // call that finishes.
            if (!(this.pendingDx == 0 && this.pendingDy == 0)) {
                this.moving = true;
            }
            if (this.moved) {
                if (this.trailing) {
                    this.trailX.addElement(new Integer(this.x));
                    this.trailY.addElement(new Integer(this.y));
                    // keep roughly one tile worth of trail positions
                    if (this.trailX.size() > GameMap.TILE_SIZE / this.getStepSize()) {
                        // With 16-pixel tiles and step 10, the limit is 16 / 10 = 1, so after each
                        // trim only the newest position remains.
                        this.trailX.removeElementAt(0);
                        this.trailY.removeElementAt(0);
                    }
                }
                if (GameState.selectedRecord == this.spriteId) {
                    map.cameraDirty = true;
                }
            }
        }
        // Animation, tile and onMoved run on every call, including when canMoveTo held the actor
        // in place.
        this.refreshAnim(map);
        this.updateTile();
        this.onMoved();
    }

    /**
     * A facing of 4 or more is never changed here, so an actor with such a facing keeps it.
     */
    public final void turnTo(int dir) {
        if (this.facing < 4) {
            this.facing = dir;
        }
    }

    /**
     * The first call only turns the actor left. When it already faces left, the call queues one
     * step, and it checks the map only if step plus turnMargin would leave the current tile
     * column; world.canMoveTo then gets the column to the left and the row below the foot row. A
     * step that stays inside the tile is queued only when the column is above 0. Example with
     * 16-pixel tiles and step 10: x 37 has offset 5, and 5 - 14 < 0, so the check runs.
     */
    public final void tryMoveLeft(GameMap world) {
        if (this.facing != 2) {
            this.facing = 2;
        } else {
            int tx = this.x / GameMap.TILE_SIZE;
            int ty = this.getBottom() / GameMap.TILE_SIZE;
            int offset = this.x % GameMap.TILE_SIZE;
            if (tx >= 0) {
                if (offset + this.directionOffset(2) < 0) {
                    tx--;
                    ty++;
                    if (world.canMoveTo(this, tx, ty)) {
                        this.pendingDx -= this.step;
                    }
                } else if (tx > 0) {
                    this.pendingDx -= this.step;
                }
            }
        }
    }

    public final void setFacingIfFree(int dir) {
        if (!this.animating) {
            this.turnTo(dir);
        }
    }

    /**
     * Follows the same pattern to the right. A step whose reach, offset + step + turnMargin, fills
     * a whole tile asks world.canMoveTo about the next column and the row below the foot row, and
     * gives up if refused; shorter reaches queue without a check. Nothing is queued once the
     * column reaches the map width. Example with 16-pixel tiles: x 37 gives 5 + 14 = 19 ≥ 16, so
     * the check runs.
     */
    public final void tryMoveRight(GameMap world) {
        if (this.facing != 3) {
            this.facing = 3;
        } else {
            int tx = this.x / GameMap.TILE_SIZE;
            int ty = this.getBottom() / GameMap.TILE_SIZE;
            int offset = this.x % GameMap.TILE_SIZE;
            if (tx < world.getWidthTiles()) {
                if (offset + this.directionOffset(3) >= GameMap.TILE_SIZE) {
                    tx++;
                    ty++;
                    if (!world.canMoveTo(this, tx, ty)) {
                        return;
                    }
                }
                this.pendingDx += this.step;
            }
        }
    }

    public final void updateBounds() {
        Area bounds = this.sprite.getBounds();
        this.width = bounds.width;
        this.height = bounds.height;
    }
}
