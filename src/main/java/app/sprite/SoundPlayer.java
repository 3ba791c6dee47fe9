package app.sprite;

import app.util.ErrorLog;
import app.util.RandomUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet, shared by every Sprite that loads the same path. It reads <path>.bin, a
 * big-endian DataInputStream (UTF = 2-byte length + modified UTF-8):
 *
 *   short imageCount
 *   imageCount x UTF fileName                  PNG in the folder of the .bin, e.g. "UI.png"
 *   short partCount                            the frame pool, index = Sprite.getPart(i)
 *   partCount x {
 *     short pieceCount
 *     pieceCount x { byte image; short sx; short sy; short w; short h;   source region
 *                    short dx; short dy;                                 top left, from the origin
 *                    byte transform }                                    MIDP Sprite.TRANS_* 0..7
 *     short boxCount
 *     boxCount x { byte type; short x; short y; short w; short h }      AnchorPoint, from the origin
 *   }
 *   short animationCount
 *   animationCount x {
 *     short length
 *     length x { short part; short duration }    pool index; duration in ms
 *   }
 *
 * Actor frames are drawn with the origin at the feet, UI frames at the screen centre. Box x must
 * be 0 or less, so that Sprite.hitsHurtboxes mirrors it right.
 */
public final class SoundPlayer {
	public String path;

	public Image[] images;

	public BattleStats[] parts;

	public Animation[] animations;

	public Vector users = new Vector();

	public SoundPlayer(String path) {
		this.path = path;
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		try {
			DataInputStream in = RandomUtil.openStream(path);
			this.images = new Image[in.readShort()];
			for (int i = 0; i < this.images.length; i++) {
				this.images[i] = RandomUtil.loadImage(folder + in.readUTF());
			}
			this.parts = new BattleStats[in.readShort()];
			for (int p = 0; p < this.parts.length; p++) {
				this.parts[p] = this.readPart(in);
			}
			this.animations = new Animation[in.readShort()];
			for (int a = 0; a < this.animations.length; a++) {
				Animation animation = new Animation();
				int length = in.readShort();
				animation.frames = new BattleStats[length];
				animation.durations = new int[length];
				for (int f = 0; f < length; f++) {
					animation.frames[f] = this.parts[in.readShort()];
					animation.durations[f] = in.readShort();
				}
				this.animations[a] = animation;
			}
			in.close();
		} catch (IOException e) {
			ErrorLog.log(e);
		}
	}

	private BattleStats readPart(DataInputStream in) throws IOException {
		BattleStats part = new BattleStats();
		part.images = this.images;
		int count = in.readShort();
		part.pieceImage = new int[count];
		part.sourceX = new int[count];
		part.sourceY = new int[count];
		part.pieceWidth = new int[count];
		part.pieceHeight = new int[count];
		part.offsetX = new int[count];
		part.offsetY = new int[count];
		part.transform = new int[count];
		for (int i = 0; i < count; i++) {
			part.pieceImage[i] = in.readByte();
			part.sourceX[i] = in.readShort();
			part.sourceY[i] = in.readShort();
			part.pieceWidth[i] = in.readShort();
			part.pieceHeight[i] = in.readShort();
			part.offsetX[i] = in.readShort();
			part.offsetY[i] = in.readShort();
			part.transform[i] = in.readByte();
		}
		part.boxes = new AnchorPoint[in.readShort()];
		for (int b = 0; b < part.boxes.length; b++) {
			AnchorPoint box = new AnchorPoint();
			box.type = in.readByte();
			box.x = in.readShort();
			box.y = in.readShort();
			box.width = in.readShort();
			box.height = in.readShort();
			part.boxes[b] = box;
		}
		return part;
	}

	public void addUser(Sprite user) {
		this.users.addElement(user);
	}

	public void removeUser(Sprite user) {
		this.users.removeElement(user);
	}

	// Called when the last holder releases the sheet; the images stay for any stale holder.
	public void unload() {
		for (int p = 0; p < this.parts.length; p++) {
			this.parts[p].cachedImage = null;
		}
	}
}
