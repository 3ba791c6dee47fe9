/*
 * Draws a message as a black box with a white frame, three quarters of the screen wide and centred
 * on the line a quarter of the way down the screen. The text is wrapped once and then reused.
 * showNow makes this box GameState's current message, and paint only calls draw.
 */
package app.dialog;

import app.scene.GameState;
import app.util.RandomUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A message in a framed box near the top of the screen, its text wrapped to the box. A modal one
 * holds the game until it is confirmed.
 */
public final class MessageBox {
    private String text;
    public boolean modal;
    private String[] lines;

    public MessageBox(String text) {
        this(text, false);
    }

    public MessageBox(String text, boolean modal) {
        this.text = text;
        this.modal = modal;
    }

    public final void showNow() {
        GameState.currentMessage = this;
    }

    public final void paint(Graphics g) {
        draw(g);
    }

    public final void draw(Graphics g) {
        Font font = GameState.smallFont;
        // Example: a screen 240 wide gives a box 180 wide with x = 30, and text wrapped to 164,
        // leaving 8 px of padding on each side.
        int width = GameState.screenWidth * 3 / 4;
        // The lines are wrapped on the first draw and kept afterwards, so later changes to the
        // screen size do not rewrap them.
        if (this.lines == null) {
            this.lines = RandomUtil.wrapText(font, this.text, width - 16);
        }
        int lineHeight = font.getHeight();
        int height = this.lines.length * lineHeight + 16;
        int x = (GameState.screenWidth - width) / 2;
        // Example: a screen 320 high with 3 lines of 16 px gives a height of 64, so y = 80 - 32 =
        // 48.
        int y = GameState.screenHeight / 4 - height / 2;
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        // drawRect covers width + 1 pixels, so subtracting 1 keeps the frame on the filled area.
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(font);
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], GameState.screenWidth / 2, y + 8 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
