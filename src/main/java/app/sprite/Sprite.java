/*
 * Plays the animations of a sheet shared between sprites: load registers one SoundPlayer per path
 * in three parallel static vectors with a use count, and release lowers the count and unloads the
 * sheet when the last user leaves. play is meant to be called once per tick; it adds
 * Config.frameTime to the frame's elapsed time, steps frames when their durations run out, and
 * counts passes until it stops. Drawing either asks the current frame to draw its parts or, with
 * useImageCache on, blits images built by cacheFrameImages, which are also stored on the shared
 * frames for other sprites to reuse. The static helpers test box lists against each other, against
 * a rectangle, against scene boxes or against a horizontal distance range.
 */
package app.sprite;

import app.scene.Config;
import app.map.GameMap;
import app.util.Area;
import app.util.RandomUtil;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	// Shared sheets: names, loaded sheets and their use counts share one index.
	public static Vector loadedNames = new Vector();

	public static Vector loadedSheets = new Vector();

	public static Vector loadCounts = new Vector();

	/**
	 * The shared sheet this sprite draws from; load sets it and release leaves the reference in
	 * place.
	 */
	public SoundPlayer resource;

	/**
	 * Index into the current animation's frames; the draw methods draw nothing once it is past the
	 * last frame.
	 */
	public int frame;

	/**
	 * Time already spent on the current frame, compared with that frame's entry in durations.
	 */
	public int elapsed;

	public int animation;

	public boolean playing = false;

	public boolean finished = false;

	/**
	 * Passes still to play; it drops by one at the end of each pass and stops playback when it
	 * reaches 0.
	 */
	public int repeatsLeft = 0;

	public boolean useImageCache = false;

	/**
	 * With the cache on, one image per frame of the current animation, indexed like frame, with
	 * offsetX and offsetY giving each image's top-left offset from the draw origin.
	 */
	public Image[] images;

	public int[] offsetX;

	public int[] offsetY;

	public int[][] buffers = new int[10][11];

	public Sprite[] children = new Sprite[10];

	public Sprite(String resourcePath) { this(resourcePath, (byte) 0); }
	
	/**
	 * The owner's hold on its sheet is released first, so when both use the same path the count
	 * drops and rises again, and when the owner was the last user the sheet is unloaded and loaded
	 * anew.
	 */
	public Sprite(Sprite owner, String resourcePath) {
		if (owner != null) owner.release();
		this.load(resourcePath);
	}

	private Sprite(String resourcePath, byte spriteIndex) {
		this.load(resourcePath);
	}

	// LOAD/RELEASE
	private void load(String resourcePath) {
		// The suffix is added before the lookup, so hero and hero.bin share one entry.
		if (resourcePath.endsWith(".bin") == false) {
			resourcePath += ".bin";
		}
		int index = loadedNames.indexOf(resourcePath);
		if (index != -1) {
			SoundPlayer resource = (SoundPlayer) loadedSheets.elementAt(index);
			int count = ((Integer) loadCounts.elementAt(index)).intValue();
			// Integer is immutable, so the slot is replaced with a new object holding the raised
			// count.
			loadCounts.setElementAt(new Integer(count + 1), index);
			this.resource = resource;
		} else {
			System.out.println(resourcePath);
			this.resource = new SoundPlayer(resourcePath);
			loadedNames.addElement(resourcePath);
			loadedSheets.addElement(this.resource);
			loadCounts.addElement(new Integer(1));
		}

		// Every load registers this sprite with the sheet, and release always undoes it with
		// removeUser.
		this.resource.addUser(this);
	}

	public final void release() {
		// If the sheet's path is not in loadedNames, the counts are left alone and only removeUser
		// runs.
		int index = loadedNames.indexOf(this.resource.path);
		if (index != -1) {
			int count = ((Integer) loadCounts.elementAt(index)).intValue();
			// With a count of 3 it becomes 2 and the sheet stays; at 1 the entry leaves all three
			// vectors and the sheet is unloaded.
			if (count > 1) {
				loadCounts.setElementAt(new Integer(--count), index);
				// Cached images sit on the shared frame objects, so clearing them makes the next
				// cacheFrameImages of any sprite rebuild them.
				if (this.useImageCache) {
					if (this.resource.animations.length > 0) {
						if (this.resource.animations[this.animation] != null) {
							for (int t = 0; t < this.resource.animations[this.animation].frames.length; t++) {
								this.resource.animations[this.animation].frames[t].cachedImage = null;
							}
						}
					}
				}
			} else {
				// All three vectors drop the same index, which keeps names, sheets and counts
				// aligned.
				loadedNames.removeElementAt(index);
				loadedSheets.removeElementAt(index);
				this.resource.unload();
				loadCounts.removeElementAt(index);
			}
		}
		this.resource.removeUser(this);
	}

	// RENDER
	public final void draw(Graphics g, int x, int y) {
		if (this.resource.animations[this.animation].frames.length > this.frame) {
			if (this.useImageCache) {
				// The offsets are the frame's bounds origin, so the cached image covers the same
				// area the frame's parts would.
				g.drawImage(this.images[this.frame],
						x + this.offsetX[this.frame],
						y + this.offsetY[this.frame], Graphics.TOP | Graphics.LEFT);
			} else {
				this.resource.animations[this.animation].frames[this.frame].draw(g, x, y);
			}
		}
	}

	// Mirrored about the origin's vertical line, as drawRightAligned is: transform 2 mirrors the
	// cached image, and its right edge stands at x minus the frame's left offset.
	public final void drawCached(Graphics g, int x, int y) {
		if (this.resource.animations[this.animation].frames.length > this.frame) {
			if (this.useImageCache) {
				g.drawRegion(this.images[this.frame], 0, 0,
						this.images[this.frame].getWidth(),
						this.images[this.frame].getHeight(), 2,
						x - this.offsetX[this.frame],
						y + this.offsetY[this.frame], Graphics.TOP
								| Graphics.RIGHT);
			} else {
				this.resource.animations[this.animation].frames[this.frame].drawRightAligned(g, x, y);
			}
		}
	}

	public final void drawParts(Graphics g, int x, int y) {
		if (this.resource.animations[this.animation].frames.length > this.frame) {
			this.resource.animations[this.animation].frames[this.frame].drawParts(g, x, y);
		}
	}

	// ANIMATION CONTROL
	public final void play(int animation, int repeat) {
		// An animation index beyond the sheet stops playback and changes nothing else.
		if (animation >= this.resource.animations.length) {
			this.playing = false;
			return;
		} else if (this.resource.animations[this.animation].frames.length <= this.frame) {
			this.playing = false;
			return;
		} else if (this.animation == animation && !this.playing && this.finished && this.repeatsLeft == 0
				&& this.elapsed > 0) {
			// Its passes are done, so it stays stopped on the last frame until another animation,
			// setAnimation or resetFrame. Time still passes, so the frame's first tick, which the
			// hit checks look for, does not come round again.
			this.elapsed += Config.frameTime;
			return;
		} else {
			// Switching drops the cached images the new animation does not reuse, builds its own,
			// and starts it at frame 0 with no time spent.
			if (this.animation != animation) {
				if (this.useImageCache) {
					// drop cached images of frames the new animation does not share
					for (int t = 0; t < this.resource.animations[this.animation].frames.length; t++) {
						boolean flag = false;
						for (int z = 0; z < this.resource.animations[animation].frames.length; z++) {
							// A frame that equals one in the new animation keeps its cachedImage,
							// so cacheFrameImages reuses it rather than redrawing it.
							if (this.resource.animations[this.animation].frames[t]
									.equals(this.resource.animations[animation].frames[z])) {
								flag = true;
								break;
							}
						}
						if (flag == false) {
							this.resource.animations[this.animation].frames[t].cachedImage = null;
						}
					}
					if (this.images != null) {
						for (int i = 0; i < this.images.length; i++) {
							this.images[i] = null;
						}
						this.images = null;
					}
					this.cacheFrameImages(animation);
				}
				this.frame = 0;
				this.elapsed = 0;
			} else if (this.images == null && this.useImageCache) {
				this.cacheFrameImages(animation);
			}
			// Set only after the drop loop and the cache rebuild, because both read the old value
			// to find the frames to drop.
			this.animation = animation;
			this.playing = true;
			// The count is taken only when none is left, so calls made every tick do not reset it.
			// With 2 the animation stops after two passes and stays stopped. With 0 or less the
			// count goes negative, never reaches 0, and the animation loops.
			if (this.repeatsLeft <= 0) {
				this.repeatsLeft = repeat;
			}
		}

		if (this.playing) {
			// If frameTime were 50, a frame lasting 100 is seen after two calls: elapsed goes 0,
			// 50, 100, and the third call steps on.
			if (this.elapsed >= this.resource.animations[this.animation].durations[this.frame]) {
				this.elapsed = 0;
				if (this.frame < this.resource.animations[this.animation].frames.length - 1) {
					this.frame += 1;
					this.finished = false;
				} else {
					// finished stays true after wrapping to frame 0 and clears only when the next
					// frame is reached, so looping animations report it briefly too.
					this.finished = true;
					this.repeatsLeft--;
					if (this.repeatsLeft == 0) {
						this.playing = false;
					} else {
						this.frame = 0;
					}
				}
			}
			// Added even on the call that steps, so a new frame starts with one frameTime already
			// counted.
			this.elapsed += Config.frameTime;
		}
	}

	/**
	 * The next play finds a count above 0 and ignores its repeat argument, so the animation stops
	 * at the end of the current pass.
	 */
	public final void playOnce() {
		this.repeatsLeft = 1;
	}

	/**
	 * Passes the remaining count, which play keeps because it is not 0 or less; after the last
	 * pass, play's stopped branch only adds time.
	 */
	public final void restart() {
		this.play(this.animation, this.repeatsLeft);
	}

	/**
	 * True from the end of a pass until the next frame is reached.
	 */
	public final boolean isFinished() {
		return this.finished;
	}

	public final boolean isStopped() {
		return !this.playing;
	}

	/**
	 * Unlike play, this leaves the playing flag alone. With the image cache on, a new animation gets
	 * its own images here, since play then sees no switch.
	 */
	public final void setAnimation(int animation) {
		if (this.useImageCache && this.animation != animation) {
			this.cacheFrameImages(animation);
		}
		// repeatsLeft is kept, so a count still running carries into the new animation.
		this.animation = animation;
		this.frame = 0;
		this.elapsed = 0;
		this.finished = false;
	}

	/**
	 * With elapsed back at 0, play's stopped branch no longer holds, so the next play runs again;
	 * finished and repeatsLeft are kept.
	 */
	public final void resetFrame() {
		this.frame = 0;
		this.elapsed = 0;
	}

	// DATA RETRIEVAL
	public final int getAnimationCount() {
		return this.resource.animations.length;
	}

	public final BattleStats getPart(int part) {
		return this.resource.parts[part];
	}

	public final BattleStats getCurrentFrame() {
		return this.resource.animations[this.animation].frames[this.frame];
	}

	public final Animation getAnimation(int animation) {
		return this.resource.animations[animation];
	}

	// COL LOGIC
	public final boolean hasFirstTrigger(int anim) {
		Animation animation = this.resource.animations[anim];
		for (int i = 0; i < animation.frames.length; i++) {
			BattleStats part = animation.frames[i];
			for (int e = 0; e < part.boxes.length; e++) {
				if (part.boxes[e].type == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean hasSecondTrigger(int anim) {
		Animation animation = this.resource.animations[anim];
		for (int i = 0; i < animation.frames.length; i++) {
			BattleStats part = animation.frames[i];
			for (int e = 0; e < part.boxes.length; e++) {
				if (part.boxes[e].type == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests each type 1 box of the first list against each type 0 box of the second, each placed
	 * at its own start, and returns true on the first overlap.
	 */
	public static boolean hitsHurtboxes(AnchorPoint[] hitboxes,
			int hstartx, int hstarty, int hdir, AnchorPoint[] hurtboxes,
			int startx, int starty, int dir) {
		for (int i = 0; i < hitboxes.length; i++) {
			AnchorPoint hitbox = hitboxes[i];
			if (hitbox.type == 1) {
				int hitboxX = 0;
				// Facing 3 mirrors a box about the origin: x -20 with width 10 becomes 20 - 10 =
				// 10, spanning 10 to 20 instead of -20 to -10.
				if (hdir == 3) {
					hitboxX = Math.abs(hitbox.x);
					hitboxX -= hitbox.width;
				} else {
					hitboxX = hitbox.x;
				}

				for (int e = 0; e < hurtboxes.length; e++) {
					AnchorPoint hurtbox = hurtboxes[e];

					int bhitboxX = 0;
					if (dir == 3) {
						bhitboxX = Math.abs(hurtbox.x);
						bhitboxX -= hurtbox.width;
					} else {
						bhitboxX = hurtbox.x;
					}

					if (hurtbox.type == 0) {
						if (RandomUtil.intersects(hitboxX + hstartx, hitbox.y
								+ hstarty, hitbox.width, hitbox.height, bhitboxX + startx,
								hurtbox.y + starty, hurtbox.width, hurtbox.height)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike hitsHurtboxes, box types and facing are ignored: any overlapping pair counts.
	 */
	public static boolean anyOverlap(AnchorPoint[] r1boxes, int r1startx,
			int r1starty, AnchorPoint[] r2boxes, int r2startx, int r2starty) {
		for (int i = 0; i < r1boxes.length; i++) {
			AnchorPoint a = r1boxes[i];
			for (int e = 0; e < r2boxes.length; e++) {
				AnchorPoint b = r2boxes[e];

				if (RandomUtil.intersects(a.x + r1startx, a.y + r1starty, a.width,
						a.height, b.x + r2startx, b.y + r2starty, b.width, b.height)) {
					return true;
				}
			}
		}
		return false;

	}

	// The rectangle is given by its bottom edge; both sides are shifted by the origin.
	public static boolean overlapsRect(AnchorPoint[] boxes, int x, int y,
			int originX, int originY, int rectX, int rectBottom,
			int rectWidth, int rectHeight) {
		for (int i = 0; i < boxes.length; i++) {
			AnchorPoint box = boxes[i];
			// The rectangle's top is its bottom minus its height, so bottom 100 with height 30
			// starts at 70.
			if (RandomUtil.intersects(box.x + x - originX, box.y + y - originY,
					box.width, box.height, rectX - originX,
					rectBottom - rectHeight - originY, rectWidth, rectHeight)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only x is compared: facing 3 measures first box minus second, any other facing second minus
	 * first, and a gap inside range[0] to range[1] inclusive is a match; a at 50, b at 20, facing
	 * 3 gives 30, inside 0 to 40.
	 */
	public final static boolean withinRange(AnchorPoint[] least,
			int leaststartx, AnchorPoint[] most, int moststartx,
			int[] range, int dir) {
		for (int i = 0; i < least.length; i++) {
			AnchorPoint a = least[i];
			for (int e = 0; e < most.length; e++) {
				AnchorPoint b = most[e];

				if (dir == 3) {
					if (a.x + leaststartx - (b.x + moststartx) >= range[0]
							&& a.x + leaststartx - (b.x + moststartx) <= range[1]) {
						return true;
					}
				} else {
					if (b.x + moststartx - (a.x + leaststartx) >= range[0]
							& b.x + moststartx - (a.x + leaststartx) <= range[1]) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Uses frame 0 of the current animation, whatever frame is showing.
	 */
	public final Area getBounds() {
		return this.resource.animations[this.animation].frames[0].getBounds();
	}

	/**
	 * Only type 1 scene boxes count. They are placed at start, in the same map space as the
	 * sprite's boxes, and YReduced moves them up.
	 */
	public final static boolean collidesWithScene(GameMap map,
			AnchorPoint[] boxes, int sprX, int sprY,
			AnchorPoint[] collisions, int startx, int starty,
			int YReduced) {
		for (int i = 0; i < collisions.length; i++) {
			AnchorPoint collision = collisions[i];

			if (collision.type == 1) {
				for (int e = 0; e < boxes.length; e++) {
					AnchorPoint a = boxes[e];
					// A scene box at y 40 with YReduced 10 and starty 100 is tested at y 130.
					if (RandomUtil.intersects(a.x + sprX,
							a.y + sprY, a.width, a.height,
							collision.x
									+ startx, (collision.y
									- YReduced)
									+ starty, collision.width,
							collision.height)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// IMAGE CACHE
	private void cacheFrameImages(int animation) {
		int frames = this.resource.animations[animation].frames.length;
		this.images = new Image[frames];
		this.offsetX = new int[frames];
		this.offsetY = new int[frames];

		for (int i = 0; i < frames; i++) {
			BattleStats part = this.resource.animations[animation].frames[i];
			Area bounds = part.getBounds();

			if (part.cachedImage == null) {
				Image[] images = this.images;
				int width = bounds.width;
				int height = bounds.height;
				// The frame is drawn at minus its bounds origin, so bounds at -12,-30 sized 24 by
				// 30 draw at 12,30 and fill the image exactly.
				int startx = -bounds.x;
				int starty = -bounds.y;
				int[] rgbData = new int[width * height];

				// magenta background marks the pixels made transparent below
				Image image = Image.createImage(width, height);
				Graphics timage = image.getGraphics();
				timage.setColor(-65281);
				timage.fillRect(0, 0, width, height);
				if (this.resource.animations[animation].frames.length > i) {
					this.resource.animations[animation].frames[i].draw(timage, startx,
							starty);
				}

				image.getGraphics()
						.drawRGB(rgbData, 0, width, 0, 0, width, height,
								true);
				// Pixels still holding the fill colour become 0, fully transparent, before the
				// image is rebuilt with alpha.
				image.getRGB(rgbData, 0, width, 0, 0, width, height);
				for (int y = 0; y < rgbData.length; y++) {
					if (rgbData[y] == -65281) {
						rgbData[y] &= 0x00000000;
					}
				}

				images[i] = Image.createRGBImage(rgbData, width, height, true);
				// Stored on the shared frame, so other sprites on the same sheet reuse this image.
				part.cachedImage = this.images[i];
				offsetX[i] = bounds.x;
				offsetY[i] = bounds.y;
			} else {
				this.images[i] = part.cachedImage;
				offsetX[i] = bounds.x;
				offsetY[i] = bounds.y;
			}
		}
	}

}
