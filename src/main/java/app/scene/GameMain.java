/*
 * Runs the game's top-level scene: it builds every sub-state (main menu, map, loading, script
 * runner, menus, shop, opening, world map), keeps one of them as currentState, and routes pointer
 * and key input to it. onUpdate handles dialog paging, choice selection and credits skipping, runs
 * the script runner when nothing blocks it, then calls updateState to tick the current state
 * unless a modal message, a transition or the loading screen is active. paintContent draws the
 * current state and then layers overlays on top in a fixed order: shake, loading screen, letterbox
 * bars, queued messages, flash, transitions, dialog, prompts, choices, credits, tutorial prompts
 * and the shop page. setGameState swaps states and arms a transition. saveGame and loadGame keep
 * purchase and unlock flags in one record store record, and the shop confirm and cancel handlers
 * apply a purchase before unloading the shop page and resuming music.
 */
package app.scene;

import audio.MidiPlayer;
import app.dialog.MessageBox;
import app.effect.EffectSprite;
import app.menu.MainMenu;
import app.script.GameActions;
import app.script.DefaultVariables;
import app.script.ScriptRunner;
import game.settings.Setting;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import storage.SaveManager;
import app.ui.GameMenu;
import app.ui.ItemShop;
import app.ui.MapManager;
import app.ui.OpeningScene;
import app.ui.WorldMap;
import app.util.Area;
import app.util.ErrorLog;
import app.util.GraphicsUtil;
import app.util.RandomUtil;
import app.util.TextRenderer;
import battle.ActorRef;
import battle.Hero;
import battle.Weapon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores the one instance in the static field instance, which static callers and
 * the shop handlers use to reach this scene.
 */
public final class GameMain extends BaseScene {
   /**
    * Frame counter for drawEffectSprite: the sprite is drawn while it is positive, and each call
    * lowers it by one.
    */
   public static int spriteTimer;
   /**
    * While positive, onUpdate skips script ticks, dialog input and state ticks, and lowers the
    * count by one per update.
    */
   public static int pauseTicks;
   public static int flashCounter;
   /**
    * Frames of screen shake left. paintContent lowers it once per frame and moves the canvas
    * origin while it is positive.
    */
   public static int shakeTicks;
   /**
    * With value 1 the shake keeps shakeOffsetY between about -shakeAmplitude and 0 and mirrors it
    * into shakeOffsetX, so the screen moves diagonally. Any other value swings only Y between
    * -shakeAmplitude and +shakeAmplitude.
    */
   public static byte shakeMode;
   /**
    * Frames of full-screen flash left. drawFlash uses its parity to pick flashColorA or
    * flashColorB.
    */
   public static int flashTicks;
   public static int flashColorA;
   public static int flashColorB;
   /**
    * Width in pixels of each blind strip in drawBlindsTransition. It is reset to 0 at the end of
    * each phase.
    */
   public static int fadeStep;
   /**
    * Value that saveProgress climbs toward, 2 per frame, while the loading screen is shown.
    */
   public static int saveProgressTarget;
   /**
    * Number of dialog characters revealed so far. Both text drawers add one per draw and stop once
    * that many characters are on screen. onUpdate sets it to the full page length to finish a
    * page, or to 0 to start the next page.
    */
   public static int lineCharCount;
   public static GameMain instance;
   public static SaveManager saveManager;
   public static Sprite hintSprite;
   /**
    * offsets[0] places the dialog text relative to the screen centre. offsets[1] gives the speaker
    * name box (x, y, width), and the name is centred inside it.
    */
   public static AnchorPoint[] offsets;
   /**
    * One entry per tutorial action: 0 means not yet done and its prompt is shown, 1 means its key
    * has been held for less than 200 ms, and 2 means done. onKeyReleased turns 1 back into 0.
    */
   public static int[] actionStates = new int[10];
   static int tempCounter = 0;
   /**
    * Drawn at the centre of the design area by drawEffectSprite while spriteTimer is positive.
    */
   public static Sprite effectSprite = new Sprite("/n97/rpg/sprite/suduxian");
   /**
    * Phase flag of the blinds transition: false while the strips grow to cover the screen, true
    * while they shrink to uncover it.
    */
   public static boolean fadeInDone = false;
   /**
    * While below 100, paintContent shows the loading screen or nothing, and updateState does not
    * tick the current state. At 100 or more, normal drawing and ticking resume.
    */
   public static int saveProgress = 100;
   /**
    * Loading-screen tips. The one at index GameState.scale is wrapped to the screen width and
    * drawn in the middle.
    */
   public static String[] tipTexts = new String[]{
      "能力需要消耗能量来学习", "背包内有补给品的情况下可以自动回复", "提升自身属性与能力可以使游戏更轻松", "购买或者杀怪可以获得能量", "每种武器都有对应的特殊技能",
      "随身商店可以购买药品和手雷", "升级杀伤力可以增加武器的招式", "给武器注入基因可以提高角色各项属性", "养成保存游戏的好习惯让游戏更轻松"
   };
   /**
    * Number of text lines per dialog page. drawOptionsMenu widens it for one draw and then sets it
    * back to 2.
    */
   private static int lineMax = 2;
   public static int textMarginY = 5;
   /**
    * Height of the bottom prompt block: two lines plus top and bottom margins, e.g. 16 * 2 + 5 * 2
    * = 42 for a 16-pixel font. It is computed once when the class loads, so later changes to
    * textMarginY do not alter it.
    */
   public static int textBlockHeight = GameState.fontHeight * GameMain.lineMax + GameMain.textMarginY * 2;
   /**
    * Shared text position. The dialog branch of paintContent overwrites both margins each frame,
    * and narration and prompt drawing read whatever values were left there.
    */
   public static int textMarginX = 25;
   public SceneView previousState;
   /**
    * Target of the left and top letterbox edges. drawLetterbox moves shiftX and shiftY one pixel
    * per call toward these targets.
    */
   public int targetShiftX;
   public int targetShiftY;
   public int shiftX;
   public int shiftY;
   /**
    * Current shake displacement applied with graphics.translate. X is changed only in shake mode
    * 1.
    */
   public int shakeOffsetY;
   public int shakeOffsetX;
   public int shakeAmplitude;
   /**
    * Counts frames modulo scrollInterval. The credits move up by scrollStep each time it wraps to
    * 0.
    */
   private int scrollTimer;
   /**
    * Index in GameState.textLines of the first line on the current dialog page. It goes up by
    * lineMax per page and returns to 0 when the dialog closes.
    */
   private int lineStart;
   private GameHost host;
   /**
    * Set by onShow and cleared by onHide or by the next pointer press. While it is set, onUpdate
    * does nothing and pointer presses only resume the game.
    */
   private boolean initPending;
   /**
    * Height of the black bars shown while the shop is open. It grows by one pixel per frame up to
    * letterboxMax and shrinks back once the shop closes.
    */
   public int letterboxHeight;
   public Sprite overlaySprite;
   /**
    * While set and GameState.mapOpen is true, the current state is not drawn and subtitleLines
    * fade in one by one over a black screen.
    */
   private boolean hasSubtitle;
   /**
    * Tiles of a screenshot that fly apart in transition type 3. Each Area holds a tile's position
    * and velocity.
    */
   private Area[][] particles;
   private Image particleImage;
   private boolean transitionActive;
   /**
    * Side length of the black squares in transition 0, shrinking from 40.
    */
   private int fadeAlpha;
   /**
    * Sector angle in degrees for transitions 1 and 100, between 0 and 72. Five sectors of 72 cover
    * the full circle.
    */
   private int circleRadius;
   private int transitionType;
   public MidiPlayer music;
   public MessageBox effectLayer;
   /**
    * Set on the first key press while tutorial prompts are active and cleared on release, so
    * lastActionTime records the start of a hold and is not reset by repeated presses.
    */
   public boolean statePending;
   public String[] subtitleLines;
   public Vector listeners = new Vector();
   public ShopPage shopPage = null;
   private int unusedTimer = 0;
   public Sprite[] effectSprites = new Sprite[10];
   public boolean effectsActive = false;
   // tutorial steps that are currently being shown
   public boolean[] skillUnlocked = new boolean[7];
   /**
    * Time of the first press of the current hold. updateActionState compares it against 200 ms.
    */
   public long lastActionTime = 0L;
   /**
    * Used as the RGB colour of the subtitle line that is fading in. It starts black and is reset
    * to black for each new line.
    */
   private int[] hpLevels = new int[3];
   /**
    * Amount added to each colour channel per frame during a subtitle fade: 0, 20, ... 240, then
    * 260 clamps to 255 on the 13th frame.
    */
   private int[] barMaxValues = new int[]{20, 20, 20};
   /**
    * Target and current right and bottom letterbox edges. They start at the screen size, which
    * leaves no bar on those sides.
    */
   public int targetCamX = GameState.screenWidth;
   public int targetCamY = GameState.screenHeight;
   public int camX = GameState.screenWidth;
   public int camY = GameState.screenHeight;
   public boolean shakeRising = true;
   public boolean shakeDirection = true;
   public final byte frameSkip;
   /**
    * Full height in pixels of each shop letterbox bar.
    */
   public int letterboxMax;
   /**
    * Side in pixels of each screenshot tile in transition 3.
    */
   private int tileSize;
   /**
    * The credits move up scrollStep pixels every scrollInterval frames, which is 1 pixel every 2
    * frames by default. onUpdate raises the step to 2 while a key is held.
    */
   private int scrollStep;
   private int scrollInterval;
   /**
    * Upper cutoff of the credits: lines at or above this y are not drawn, and the credits close
    * once the last line's bottom passes above it.
    */
   public int scrollMin;
   public MainMenu mainMenuState;
   public MapManager gameState;
   public SceneData loadingState;
   public ScriptRunner scriptRunner;
   public GameMenu gameMenuState;
   public ItemShop shopState;
   public OpeningScene openingState;
   public WorldMap worldMapState;
   public SceneView currentState;
   private TextRenderer textRenderer;

   public GameMain() {
      this.frameSkip = 2;
      this.letterboxMax = 30;
      this.tileSize = 24;
      this.scrollStep = 1;
      this.scrollInterval = 2;
      this.scrollMin = 0;
      // Each sub-state receives this scene so it can call back into setGameState and the shared
      // fields.
      this.mainMenuState = new MainMenu(this);
      this.gameState = new MapManager(this);
      saveManager = new SaveManager(this);
      this.loadingState = new SceneData(this);
      this.scriptRunner = new ScriptRunner(this);
      this.gameMenuState = new GameMenu(this);
      this.shopState = new ItemShop(this);
      this.openingState = new OpeningScene(this);
      this.worldMapState = new WorldMap(this);
      // gameState and loadingState receive this scene's events. The shared saveManager notifies
      // gameState only.
      this.listeners.addElement(this.gameState);
      this.listeners.addElement(this.loadingState);
      saveManager.listeners.addElement(this.gameState);
      // The main menu is the first state and is entered at once, before any setGameState call.
      this.currentState = this.mainMenuState;
      this.currentState.enter();
      // Set only after every sub-state exists, so static code that reads instance sees a complete
      // scene.
      instance = this;
      this.textRenderer = new TextRenderer();
      this.scriptRunner.addListener(new ActorRef(this));
      this.shopPage = new ShopPage();
   }

   /**
    * Typewriter draw of the current dialog page. Each call reveals one more character and draws at
    * most lineMax lines from lineStart, moving down one font height per line. It returns as soon
    * as lineCharCount characters are drawn. Example: with lines "ab" and "cde" and lineCharCount
    * at 4 after the increment, it draws "ab" and then "cd" on the second line.
    */
   private void drawTextLines(Graphics graphics, int x, int y) {
      ++lineCharCount;
      graphics.setColor(16777215);
      int drawn = 0;
      int lineHeight = graphics.getFont().getHeight();

      for (int i = 0; i < this.lineStart; i++) {
         GameState.textLines[i].length();
      }

      for (int line = this.lineStart; line < GameState.textLines.length && line < this.lineStart + lineMax; line++) {
         int charX = x;

         for (int i = 0; i < GameState.textLines[line].length(); i++) {
            char c = GameState.textLines[line].charAt(i);
            // Anchor 20 is TOP | LEFT, so x and y are the top-left corner of each glyph.
            graphics.drawChar(c, charX, y, 20);
            charX += graphics.getFont().charWidth(c);
            if (++drawn == lineCharCount) {
               return;
            }
         }

         y += lineHeight;
      }
   }

   /**
    * Shows the subtitle lines centred around the middle of the screen, 20 pixels apart: line y =
    * screenHeight / 2 + (line - count / 2) * 20, so three lines sit at -20, 0 and +20. Lines
    * before GameState.subtitleLine are white. The current line fades in from black, holds, and
    * then hands over to the next line.
    */
   private void drawFadingLines(Graphics graphics, String[] lines, int count) {
      for (int line = 0; line < lines.length; line++) {
         if (GameState.subtitleLine < count && GameState.subtitleLine == line) {
            graphics.setColor(this.hpLevels[0], this.hpLevels[1], this.hpLevels[2]);
            int[] color = this.hpLevels;
            int[] step = this.barMaxValues;
            // Phase 0 raises every channel by its step. Once any channel passes 255 it is clamped
            // and the line moves to phase 1. The colour is set before this increase, so each frame
            // shows the previous frame's colour.
            if (GameState.subtitlePhase == 0) {
               for (int i = 0; i < color.length; i++) {
                  color[i] += step[i];
                  if (color[i] > 255) {
                     color[i] = 255;
                     GameState.subtitlePhase = 1;
                  }
               }
            } else if (GameState.subtitlePhase == 1) {
               // Phase 1 holds the line for 9 frames (subtitleDelay counts 1 to 9). Then it moves
               // to the next line and resets the colour to black for its fade.
               if (++GameState.subtitleDelay > 8) {
                  GameState.subtitleDelay = 0;
                  GameState.subtitleLine++;
                  GameState.subtitlePhase = 0;

                  for (int i = 0; i < this.hpLevels.length; i++) {
                     this.hpLevels[i] = 0;
                  }
               }
            }
         } else if (GameState.subtitleLine >= line) {
            graphics.setColor(16777215);
         }

         graphics.drawString(lines[line], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + (line - count / 2) * 20, 17);
      }
   }

   /**
    * Typewriter draw like drawTextLines, with coloured runs. GameState.colorStarts holds ascending
    * character offsets counted across all of textLines, and textColors[k] starts at
    * colorStarts[k]. First the offset of the page's first character is found by adding up the
    * lengths of the earlier lines.
    */
   private void drawGradientText(Graphics graphics, int x, int y) {
      ++lineCharCount;
      graphics.setColor(16777215);
      int lineHeight = graphics.getFont().getHeight();
      int charIndex = 0;

      for (int i = 0; i < this.lineStart; i++) {
         charIndex += GameState.textLines[i].length();
      }

      // Picks the colour in effect at the page's first character. Example: colorStarts {0, 10} and
      // a page starting at offset 4 gives textColors[0]. An offset past the last start uses the
      // last colour.
      if (charIndex <= GameState.colorStarts[GameState.colorStarts.length - 1]) {
         for (int i = 0; i < GameState.colorStarts.length; i++) {
            if (charIndex < GameState.colorStarts[i]) {
               graphics.setColor(GameState.textColors[i - 1]);
               break;
            }
         }
      } else {
         graphics.setColor(GameState.textColors[GameState.colorStarts.length - 1]);
      }

      int drawn = 0;

      for (int line = this.lineStart; line < GameState.textLines.length && line < this.lineStart + lineMax; line++) {
         int charX = x;

         for (int i = 0; i < GameState.textLines[line].length(); i++) {
            // Switches colour when the running offset reaches the start of a new run, including
            // runs that begin in the middle of the page.
            for (int k = 0; k < GameState.colorStarts.length; k++) {
               if (charIndex == GameState.colorStarts[k]) {
                  graphics.setColor(GameState.textColors[k]);
                  break;
               }
            }

            char c = GameState.textLines[line].charAt(i);
            graphics.drawChar(c, charX, y, 20);
            charX += graphics.getFont().charWidth(c);
            charIndex++;
            if (++drawn == lineCharCount) {
               return;
            }
         }

         y += lineHeight;
      }
   }

   /**
    * Alternates the two flash colours by frame parity. Example: flashTicks 4 draws A, then B, A,
    * B, and paintContent stops calling it at 0.
    */
   public static void drawFlash(Graphics graphics) {
      if (flashTicks % 2 == 0) {
         graphics.setColor(flashColorA);
      } else {
         graphics.setColor(flashColorB);
      }

      graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      flashTicks--;
   }

   /**
    * When the timer is not positive it is set to 0 and then lowered, so it rests at -1 until
    * someone sets it again.
    */
   public static void drawEffectSprite(Graphics graphics) {
      if (spriteTimer > 0) {
         effectSprite.getPart(0).draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
      } else {
         spriteTimer = 0;
      }

      spriteTimer--;
   }

   /**
    * Draws the prompt animation of each unlocked tutorial step for its actions that are not yet
    * done. Step 0 draws only in state 0. The other steps also draw in state 1, while a key is held
    * but the hold is shorter than 200 ms. Every prompt except step 1's is centred on the design
    * area.
    */
   private void drawActiveSprites(Graphics graphics) {
      if (this.skillUnlocked[0]) {
         for (int i = 0; i < 2; i++) {
            switch (actionStates[i]) {
               case 0:
                  if (this.effectSprites[i] != null) {
                     this.effectSprites[i].play(35 + i, -1);
                     this.effectSprites[i].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
                  }
                  break;
               default:
                  break;
            }
         }
      }

      // Step 1's prompt follows the hero: world position minus the map's scroll gives its screen
      // position.
      if (this.skillUnlocked[1]) {
         switch (actionStates[2]) {
            case 0:
               if (this.effectSprites[2] != null) {
                  this.effectSprites[2].play(5, -1);
                  this.effectSprites[2]
                     .draw(
                        graphics,
                        GameState.hero.x - this.gameState.currentMap.scrollX,
                        GameState.hero.y - this.gameState.currentMap.scrollY
                     );
               }
               break;
            case 1:
               if (this.effectSprites[2] != null) {
                  this.effectSprites[2].play(5, -1);
                  this.effectSprites[2]
                     .draw(
                        graphics,
                        GameState.hero.x - this.gameState.currentMap.scrollX,
                        GameState.hero.y - this.gameState.currentMap.scrollY
                     );
               }
               break;
            default:
               break;
         }
      }

      if (this.skillUnlocked[2]) {
         switch (actionStates[3]) {
            case 0:
               if (this.effectSprites[3] != null) {
                  // The animation depends on the current weapon, e.g. weapon index 1 plays
                  // animation 44.
                  this.effectSprites[3].play(Hero.weaponIndex + 43, -1);
                  this.effectSprites[3].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            case 1:
               if (this.effectSprites[3] != null) {
                  this.effectSprites[3].play(Hero.weaponIndex + 43, -1);
                  this.effectSprites[3].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            default:
               break;
         }
      }

      if (this.skillUnlocked[3]) {
         // Actions 4 to 6 play animations 32, 33 and 34 (28 + i).
         for (int i = 4; i < 7; i++) {
            switch (actionStates[i]) {
               case 0:
                  if (this.effectSprites[i] != null) {
                     this.effectSprites[i].play(28 + i, -1);
                     this.effectSprites[i].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
                  }
                  break;
               case 1:
                  if (this.effectSprites[i] != null) {
                     this.effectSprites[i].play(28 + i, -1);
                     this.effectSprites[i].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
                  }
                  break;
               default:
                  break;
            }
         }
      }

      if (this.skillUnlocked[4]) {
         switch (actionStates[7]) {
            case 0:
               if (this.effectSprites[7] != null) {
                  // The animation is chosen per weapon with a stride of 2, e.g. weapon index 1
                  // plays 39.
                  this.effectSprites[7].play(Hero.weaponIndex * 2 + 37, -1);
                  this.effectSprites[7].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            case 1:
               if (this.effectSprites[7] != null) {
                  this.effectSprites[7].play(Hero.weaponIndex * 2 + 37, -1);
                  this.effectSprites[7].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            default:
               break;
         }
      }

      if (this.skillUnlocked[5]) {
         switch (actionStates[8]) {
            case 0:
               if (this.effectSprites[8] != null) {
                  this.effectSprites[8].play(41, -1);
                  this.effectSprites[8].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            case 1:
               if (this.effectSprites[8] != null) {
                  this.effectSprites[8].play(41, -1);
                  this.effectSprites[8].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            default:
               break;
         }
      }

      if (this.skillUnlocked[6]) {
         switch (actionStates[9]) {
            case 0:
               if (this.effectSprites[9] != null) {
                  this.effectSprites[9].play(40, -1);
                  this.effectSprites[9].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            case 1:
               if (this.effectSprites[9] != null) {
                  this.effectSprites[9].play(40, -1);
                  this.effectSprites[9].draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * A tutorial step is complete when its actions are all in state 2. Step 3 checks actions 4 and
    * 6 only, step 0 checks both 0 and 1, and an unknown step counts as complete.
    */
   private static boolean isSkillComplete(int step) {
      switch (step) {
         case 0:
            for (int i = 0; i < 2; i++) {
               if (actionStates[i] != 2) {
                  return false;
               }
            }
            break;
         case 1:
            if (actionStates[2] != 2) {
               return false;
            }
            break;
         case 2:
            if (actionStates[3] != 2) {
               return false;
            }
            break;
         case 3:
            if (actionStates[4] != 2 || actionStates[6] != 2) {
               return false;
            }
            break;
         case 4:
            if (actionStates[7] != 2) {
               return false;
            }
            break;
         case 5:
            if (actionStates[8] != 2) {
               return false;
            }
            break;
         case 6:
            if (actionStates[9] != 2) {
               return false;
            }
            break;
         default:
            break;
      }

      return true;
   }

   /**
    * Marks a held tutorial action. Once 200 ms have passed since lastActionTime (the start of the
    * hold) it becomes done. Before that it is 1, unless it is already done. Example: pressed at t,
    * it is 1 at t+150 ms and 2 at t+210 ms, while releasing at t+150 lets onKeyReleased turn it
    * back to 0. Only actions 0, 1, 4, 5 and 6 are handled.
    */
   private void updateActionState(int action) {
      switch (action) {
         case 0:
         case 1:
            if (System.currentTimeMillis() - this.lastActionTime >= 200L) {
               actionStates[action] = 2;
               break;
            } else if (System.currentTimeMillis() - this.lastActionTime < 200L && actionStates[action] != 2) {
               actionStates[action] = 1;
            }
            break;
         case 4:
         case 5:
         case 6:
            if (System.currentTimeMillis() - this.lastActionTime >= 200L) {
               actionStates[action] = 2;
               break;
            } else if (System.currentTimeMillis() - this.lastActionTime < 200L && actionStates[action] != 2) {
               actionStates[action] = 1;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Moves each letterbox edge one pixel toward its target and then paints up to four black bars:
    * top above shiftY, bottom below camY, and left and right strips between them. With the default
    * edges (0, 0, screen width, screen height) every bar has zero size and nothing is drawn.
    */
   private void drawLetterbox(Graphics graphics) {
      if (this.shiftX < this.targetShiftX) {
         this.shiftX++;
      } else if (this.shiftX > this.targetShiftX) {
         this.shiftX--;
      }

      if (this.camX > this.targetCamX) {
         this.camX--;
      } else if (this.camX < this.targetCamX) {
         this.camX++;
      }

      if (this.shiftY < this.targetShiftY) {
         this.shiftY++;
      } else if (this.shiftY > this.targetShiftY) {
         this.shiftY--;
      }

      if (this.camY > this.targetCamY) {
         this.camY--;
      } else if (this.camY < this.targetCamY) {
         this.camY++;
      }

      // setColor uses only the low 24 bits, so this value paints black.
      graphics.setColor(-16777216);
      if (this.shiftY > 0) {
         graphics.fillRect(0, 0, GameState.screenWidth, this.shiftY);
      }

      if (GameState.screenHeight - this.camY > 0) {
         graphics.fillRect(0, this.camY, GameState.screenWidth, GameState.screenHeight - this.camY);
      }

      if (this.camY - this.shiftY > 0) {
         graphics.fillRect(0, this.shiftY, this.shiftX, this.camY - this.shiftY);
      }

      if (this.camY - this.shiftY > 0 && GameState.screenWidth - this.camX > 0) {
         graphics.fillRect(this.camX, this.shiftY, GameState.screenWidth - this.camX, this.camY - this.shiftY);
      }
   }

   /**
    * Shows the oldest queued message, removes it from the queue and starts its display timer. With
    * an empty queue it only clears messageShowing. paintContent calls it when a message times out,
    * and updateState calls it when a modal message is confirmed.
    */
   public static void advanceMessageQueue() {
      if (GameState.eventQueue.size() != 0) {
         GameState.messageShowing = true;
         MessageBox message = (MessageBox)GameState.eventQueue.elementAt(0);
         message.showNow();
         GameState.eventQueue.removeElement(message);
         GameState.messageStartTime = System.currentTimeMillis();
      } else {
         GameState.messageShowing = false;
      }
   }

   /**
    * Ten vertical strips spaced 24 pixels apart. In the first phase each strip grows from the left
    * edge of its column. In the second phase it shrinks back, and at the end of that phase
    * blindsActive is cleared. Each phase lasts designWidth / 10 frames. With a design width of 240
    * that is 24 frames, and the strips then fill their columns exactly.
    */
   private static void drawBlindsTransition(Graphics graphics) {
      if (!fadeInDone) {
         graphics.setColor(0);
         if (++fadeStep >= GameState.designWidth / 10) {
            fadeStep = GameState.designWidth / 10;
            fadeStep = 0;
            fadeInDone = true;
         }

         for (int i = 0; i < 10; i++) {
            graphics.fillRect(i * 24, 0, fadeStep, GameState.designHeight);
         }
      } else {
         graphics.setColor(0);
         if (++fadeStep >= GameState.designWidth / 10) {
            fadeStep = GameState.designWidth / 10;
            GameState.blindsActive = false;
            fadeInDone = false;
            fadeStep = 0;
         }

         for (int i = 0; i < 10; i++) {
            graphics.fillRect(i * 24, 0, 24 - fadeStep, GameState.designHeight);
         }
      }
   }

   /**
    * Draws one frame of the active transition and clears transitionActive when it ends. While the
    * flag is set, updateState does not tick the current state.
    */
   private void drawTransition(Graphics graphics) {
      switch (this.transitionType) {
         case 0:
            if (this.fadeAlpha > 0) {
               this.fadeAlpha -= 2;
            } else {
               this.transitionActive = false;
            }

            graphics.setColor(-16777216);

            // Type 0 covers a grid of 40-pixel cells, each with a black square of side fadeAlpha
            // centred in it. The inset (40 - fadeAlpha) >> 1 is 5 when fadeAlpha is 30. The side
            // shrinks by 2 per frame, so it ends after 20 frames.
            for (int col = 0; col < GameState.screenWidth / 40 + 1; col++) {
               for (int row = 0; row < GameState.screenHeight / 40 + 1; row++) {
                  graphics.fillRect(col * 40 + (40 - this.fadeAlpha >> 1), row * 40 + (40 - this.fadeAlpha >> 1), this.fadeAlpha, this.fadeAlpha);
               }
            }
            break;
         case 1: {
            if (this.circleRadius > 0) {
               this.circleRadius -= 3;
            } else {
               this.transitionActive = false;
            }

            graphics.setColor(-16777216);
            // Type 1 draws five black sectors on a 640-pixel circle centred on the screen. Sector
            // i ends at 162 + 72 * i degrees and spans circleRadius degrees. That span shrinks by
            // 3 per frame from 72, so the picture opens over 24 frames.
            int arcX = GameState.screenWidth - 640 >> 1;
            int arcY = GameState.screenHeight - 640 >> 1;

            for (int i = 0; i < 5; i++) {
               graphics.fillArc(arcX, arcY, 640, 640, 162 - this.circleRadius + i * 72, this.circleRadius);
            }
            break;
         }
         case 3: {
            // Type 3: each tile is clipped to its own square and the screenshot is drawn shifted
            // so the tile shows the area it came from. Its downward speed grows by 1 per frame,
            // and the effect ends once even the highest tile is below the screen.
            int topY = Integer.MAX_VALUE;

            for (int col = 0; col < this.particles.length; col++) {
               for (int row = 0; row < this.particles[col].length; row++) {
                  Area particle = this.particles[col][row];
                  graphics.setClip(particle.x, particle.y, this.tileSize, this.tileSize);
                  graphics.drawImage(this.particleImage, this.particles[col][row].x - this.tileSize * col, this.particles[col][row].y - this.tileSize * row, 20);
                  particle.x += particle.dx;
                  particle.y += particle.dy;
                  particle.dy++;
                  topY = Math.min(particle.y, topY);
               }
            }

            if (topY > GameState.screenHeight) {
               this.transitionActive = false;
               this.particleImage = null;

               for (int col = 0; col < this.particles.length; col++) {
                  for (int row = 0; row < this.particles[col].length; row++) {
                     this.particles[col][row] = null;
                  }
               }
            }
            break;
         }
         case 100: {
            // Type 100 is the closing form of type 1: the sectors start at 90 + 72 * i and grow by
            // 3 degrees per frame from 0 to 72.
            if (this.circleRadius < 72) {
               this.circleRadius += 3;
            } else {
               this.transitionActive = false;
            }

            graphics.setColor(-16777216);
            int arcX = GameState.screenWidth - 640 >> 1;
            int arcY = GameState.screenHeight - 640 >> 1;

            for (int i = 0; i < 5; i++) {
               graphics.fillArc(arcX, arcY, 640, 640, i * 72 + 90, this.circleRadius);
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Draws a choice dialog as one block centred vertically: all text lines, then the option
    * labels, plus one spare row. Example: with 2 text lines, 3 labels and a 16-pixel font, the
    * block is 6 rows or 96 pixels high. The option whose index equals the setting named by
    * DefaultVariables.names[2] is drawn in red.
    */
   private void drawOptionsMenu(Graphics graphics) {
      int rows = GameState.textLines.length + GameState.menuLabels.length + 1;
      int blockHeight = GameState.fontHeight * rows;
      // lineMax is widened so every text line is drawn, then set back to the two lines that
      // dialog paging and its confirm count use.
      lineMax = GameState.textLines.length;
      int textX = (GameState.screenWidth >> 3) + textMarginX;
      int textY = (GameState.screenHeight - blockHeight >> 1) + textMarginY;
      this.drawGradientText(graphics, textX, textY);
      lineMax = 2;

      for (int i = 0; i < GameState.menuLabels.length; i++) {
         if (GameActions.findSymbolByKey(DefaultVariables.names[2]).getValue() == i) {
            graphics.setColor(16711680);
         } else {
            graphics.setColor(16777215);
         }

         GraphicsUtil.drawText(
            graphics, GameState.menuLabels[i], GameState.screenWidth >> 2, (GameState.screenHeight - blockHeight >> 1) + GameState.fontHeight / 2 + (GameState.textLines.length + i) * GameState.fontHeight, 20
         );
      }
   }

   /**
    * Scrolls the credits upward. A line is drawn only while its y is strictly between scrollMin
    * and the screen height. An optional overlay sprite is drawn at the centre, and the credits
    * close once the bottom of the last line passes above scrollMin.
    */
   private void drawCreditsScroll(Graphics graphics) {
      graphics.setColor(16777215);

      for (int i = 0; i < GameState.textLines.length; i++) {
         if (GameState.creditsY + graphics.getFont().getHeight() * i > this.scrollMin && GameState.creditsY + graphics.getFont().getHeight() * i < GameState.screenHeight) {
            GraphicsUtil.drawText(graphics, GameState.textLines[i], GameState.creditsX, GameState.creditsY + graphics.getFont().getHeight() * i, 20);
         }
      }

      if (this.overlaySprite != null) {
         this.overlaySprite.play(0, -1);
         this.overlaySprite.draw(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
      }

      this.scrollTimer = (this.scrollTimer + 1) % this.scrollInterval;
      if (this.scrollTimer == 0) {
         GameState.creditsY -= this.scrollStep;
      }

      if (GameState.creditsY + GameState.textLines.length * graphics.getFont().getHeight() < this.scrollMin) {
         this.closeOverlay();
      }

      graphics.setColor(16777215);
      // Anchor 40 is BOTTOM | RIGHT, which puts this label in the bottom-right corner.
      GraphicsUtil.drawText(graphics, "跳过", GameState.screenWidth, GameState.screenHeight, 40);
   }

   /**
    * Writes one record to the store named GameState.smsChannel: every ShopPage.purchased flag,
    * then every GameState.unlocked flag, one byte each. A new store gets record 1 added, and an
    * existing one has record 1 overwritten. Exceptions are printed and not passed on.
    */
   public static void saveGame() {
      try {
         RecordStore store = RecordStore.openRecordStore(GameState.smsChannel, true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         for (int i = 0; i < ShopPage.purchased.length; i++) {
            out.writeBoolean(ShopPage.purchased[i]);
         }

         for (int i = 0; i < GameState.unlocked.length; i++) {
            out.writeBoolean(GameState.unlocked[i]);
            System.out.println("  save   ============ i" + i + " , " + GameState.unlocked[i]);
         }

         byte[] data = bytes.toByteArray();
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         out.close();
         bytes.close();
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads record 1 back in the same order as saveGame, so both flag arrays must keep the lengths
    * they had when the record was written.
    */
   public static void loadGame() {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(GameState.smsChannel, true);
         // A missing or short record throws here or on a read. The exception is caught and the
         // store closed, and flags already read keep their new values while the rest stay as they
         // were.
         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);

         for (int i = 0; i < ShopPage.purchased.length; i++) {
            ShopPage.purchased[i] = in.readBoolean();
         }

         for (int i = 0; i < GameState.unlocked.length; i++) {
            GameState.unlocked[i] = in.readBoolean();
            System.out.println("  load   ============ i" + i + " , " + GameState.unlocked[i]);
         }

         for (int i = 0; i < GameState.unlocked.length; i++) {
            System.out.println("Global.kaiqiguanka[" + i + "] =load= " + GameState.unlocked[i]);
         }

         System.out.println("   sms_save =============================**********************  " + ShopPage.purchased[0]);
         if (Config.debug) {
            System.out.println("loadsms");
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception closeError) {
         }
      }
   }

   /**
    * Releases every tutorial prompt sprite and clears effectsActive, and paintContent then drops
    * effectLayer on the next frame. Any step that finishes clears all sprites, including those of
    * steps still unlocked.
    */
   private void clearEffectSprites() {
      this.effectsActive = false;

      for (int i = 0; i < this.effectSprites.length; i++) {
         if (this.effectSprites[i] != null) {
            this.effectSprites[i].release();
            this.effectSprites[i] = null;
         }
      }
   }

   /**
    * Cuts the screen into tileSize squares, e.g. 240 / 24 = 10 columns and 320 / 24 = 13 rows, and
    * gives each tile a start velocity of RandomUtil.next() % 10 - 5 on both axes. The screenshot
    * is painted by paintContent after setGameState has already switched currentState, so it shows
    * the new state.
    */
   private void initParticles() {
      int[] size = new int[]{GameState.screenWidth / this.tileSize, GameState.screenHeight / this.tileSize};
      this.particles = (Area[][])Array.newInstance(Area.class, size);

      for (int col = 0; col < this.particles.length; col++) {
         for (int row = 0; row < this.particles[col].length; row++) {
            this.particles[col][row] = new Area();
            this.particles[col][row].x = this.tileSize * col;
            this.particles[col][row].y = this.tileSize * row;
            this.particles[col][row].dx = RandomUtil.next() % 10 - 5;
            this.particles[col][row].dy = RandomUtil.next() % 10 - 5;
         }
      }

      this.particleImage = Image.createImage(GameState.screenWidth, GameState.screenHeight);
      this.paintContent(this.particleImage.getGraphics());
   }

   /**
    * Ends the credits and releases the overlay sprite, if there is one.
    */
   private void closeOverlay() {
      GameState.creditsOpen = false;
      if (this.overlaySprite != null) {
         this.overlaySprite.release();
         this.overlaySprite = null;
      }
   }

   /**
    * Restarts the track for the current state after the shop page closes, but only when
    * GameState.useCache is set.
    */
   private void resumeMusic() {
      if (GameState.useCache) {
         MidiPlayer.enableLooping();
         this.playMusic();
      }
   }

   @Override
   public final void onShow() {
      System.out.println(" 111    GameState.useCache ==================  " + GameState.useCache);
      if (GameState.useCache) {
         this.stopMusic();
      }

      // Holds the game: onUpdate idles until onHide or a pointer press clears this flag.
      this.initPending = true;
   }

   @Override
   public final void onPointerPressed(int x, int y) {
      if (this.initPending) {
         this.initPending = false;
         this.onHide();
      } else if (this.shopPage.loaded) {
         if (!GameState.endingOpen || GameState.hpMax <= 0 || x <= GameState.screenWidth / 2) {
            this.shopPage.onTouch(x, y);
         }
      } else {
         this.currentState.onPress(x, y);
         // When a dialog, prompt, choice or credits screen is open with GameActions.stateId 3 or
         // 5, a tap also counts as key code -5.
         if ((GameState.busy || GameState.choiceOpen || GameState.promptOpen || GameState.creditsOpen)
            && (GameActions.stateId == 5 || GameActions.stateId == 3)) {
            this.onKeyPressed(-5);
         }

         if (GameState.messageShowing && GameState.currentMessage != null && GameState.currentMessage.modal) {
            this.onKeyPressed(-5);
         }

         // While tutorial prompts are active, the map also receives the tap.
         if (this.effectsActive) {
            this.gameState.onPress(x, y);
         }
      }
   }

   @Override
   public final void setHost(GameHost host) {
      this.host = host;
   }

   /**
    * Replaces currentState. The old state is left only when clearPrevious is set, and the new one
    * is entered only when initNext is set. transition picks an effect and -1 means none. Type 3
    * snapshots the new state immediately, because currentState is already switched.
    */
   public final void setGameState(SceneView state, int transition, boolean clearPrevious, boolean initNext, boolean startMusic) {
      if (Config.debug) {
         System.out.print("====SimpleGame.setGameState from" + this.currentState + " ");
      }

      this.previousState = this.currentState;
      this.currentState = state;
      if (Config.debug) {
         System.out.println("====to " + this.currentState);
      }

      if (clearPrevious) {
         if (Config.debug) {
            System.out.println("====" + this.previousState + " clear");
         }

         this.previousState.leave();
      }

      if (initNext) {
         if (Config.debug) {
            System.out.println("====" + this.currentState + " init");
         }

         this.currentState.enter();
      }

      // Switching to the loading scene unpauses the map manager.
      if (state instanceof SceneData) {
         MapManager.paused = false;
      }

      if (transition != -1) {
         this.transitionType = transition;
         switch (transition) {
            case 0:
               this.fadeAlpha = 40;
               break;
            case 1:
               this.circleRadius = 72;
               break;
            case 3:
               this.initParticles();
               break;
            case 100:
               this.circleRadius = 0;
               break;
            default:
               break;
         }
         this.transitionActive = true;
      } else {
         this.transitionActive = false;
      }

      // playMusic picks the track from currentState, so it must run after the switch above.
      if (startMusic && GameState.useCache) {
         this.playMusic();
      }

      // Clears input so a key still held from the old state is not read by the new one.
      GameState.resetKeys();
   }

   public final void setSubtitleVisible(boolean visible) {
      this.hasSubtitle = visible;
   }

   @Override
   public final void onHide() {
      System.out.println(" 222    GameState.useCache ==================  " + GameState.useCache);
      if (GameState.useCache) {
         this.playMusic();
      }

      this.initPending = false;
   }

   @Override
   public final void onKeyPressed(int keyCode) {
      // Only the first press of a hold records the time. statePending blocks later presses until
      // onKeyReleased clears it.
      if (this.effectsActive && !this.statePending) {
         this.lastActionTime = System.currentTimeMillis();
         this.statePending = true;
      }

      super.onKeyPressed(keyCode);
   }

   @Override
   public final void onPointerDragged(int x, int y) {
      if (this.shopPage == null || !this.shopPage.loaded) {
         this.currentState.onDrag(x, y);
         if ((GameState.busy || GameState.choiceOpen || GameState.promptOpen || GameState.creditsOpen)
            && (GameActions.stateId == 5 || GameActions.stateId == 3)) {
            this.onKeyPressed(-5);
         }

         if (GameState.messageShowing && GameState.currentMessage != null && GameState.currentMessage.modal) {
            this.onKeyPressed(-5);
         }

         if (this.effectsActive) {
            this.gameState.onPress(x, y);
         }
      }
   }

   @Override
   public final void paintContent(Graphics graphics) {
      graphics.setFont(GameState.smallFont);
      // Clears the screen to black before any layer is drawn, so every layer below covers only
      // what comes before it.
      graphics.setColor(-16777216);
      graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      // Moves shakeOffsetY by 2 pixels per frame, reversing at the limits of its range, and moves
      // the canvas origin by the offsets for everything drawn afterwards in this frame. Each time
      // Y reaches its upper extreme, shakeDirection flips, so in mode 1 the diagonal alternates
      // between the two slopes.
      if (shakeTicks > 0) {
         shakeTicks--;
         if (this.shakeRising) {
            this.shakeOffsetY -= 2;
            if (this.shakeOffsetY < -this.shakeAmplitude) {
               this.shakeRising = false;
               this.shakeDirection = !this.shakeDirection;
            }
         } else {
            this.shakeOffsetY += 2;
            if (shakeMode == 1) {
               if (this.shakeOffsetY >= 0) {
                  this.shakeRising = true;
               }
            } else if (this.shakeOffsetY > this.shakeAmplitude) {
               this.shakeRising = true;
            }
         }

         if (shakeMode == 1) {
            if (this.shakeDirection) {
               this.shakeOffsetX = this.shakeRising ? this.shakeOffsetY : -this.shakeOffsetY;
            } else {
               this.shakeOffsetX = this.shakeRising ? -this.shakeOffsetY : this.shakeOffsetY;
            }
         }

         graphics.translate(this.shakeOffsetX, this.shakeOffsetY);
      }

      // Loading screen: while saveProgress is below its target it climbs by 2 per frame and shows
      // the title, optional auto-save text, RandomUtil's lines, a tip and two animations, then
      // returns without drawing the game. If saveProgress is below 100 but has reached its target,
      // nothing beyond the black fill is drawn.
      if (saveProgress < 100) {
         if (saveProgress < saveProgressTarget) {
            saveProgress += 2;
            graphics.setColor(16439945);
            GraphicsUtil.drawText(graphics, "僵尸大爆发", GameState.screenWidth >> 1, 20, 17);
            if (GameState.autoSaveState == 1) {
               GraphicsUtil.drawText(graphics, "自动存储完成！", GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
            }

            graphics.setColor(16777215);

            for (int i = 0; i < RandomUtil.lineCount; i++) {
               if (RandomUtil.lines[i] != null) {
                  graphics.drawString(RandomUtil.lines[i] + "", 15, GameState.fontHeight * i + 50, 0);
               }
            }

            // Tip line count is the tip's pixel width divided by the screen width, plus one.
            // Example: a 500-pixel tip on a 240-pixel screen gives 3 lines, 20 pixels apart.
            for (int i = 0; i < GameState.smallFont.stringWidth(tipTexts[GameState.scale]) / GameState.screenWidth + 1; i++) {
               graphics.drawString(RandomUtil.wrap(GameState.smallFont, tipTexts[GameState.scale], GameState.screenWidth)[i], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + i * 20, 17);
            }

            this.gameState.currentMap.uiSprite.play(65, -1);
            this.gameState.currentMap.uiSprite.draw(graphics, GameState.screenWidth >> 1, GameState.screenHeight - 20);
            this.gameState.currentMap.heroSprite.play(80, -1);
            this.gameState.currentMap.heroSprite.drawCached(graphics, 20, GameState.screenHeight - 5);
            // With even steps, e.g. 96 to 98 to 100, the target returns to 0 on the frame that
            // reaches 100.
            if (saveProgress == 100) {
               saveProgressTarget = 0;
            }

            return;
         }
      } else {
         if (!this.hasSubtitle) {
            this.currentState.draw(graphics);
         }

         // Map-only layers: the letterbox is updated and drawn twice per frame, so its edges move
         // 2 pixels per frame. Pending tasks are drawn as effect sprites.
         if (this.currentState instanceof MapManager) {
            this.drawLetterbox(graphics);
            this.drawLetterbox(graphics);
         }

         if (this.currentState instanceof MapManager) {
            for (int i = 0; i < GameState.pendingTasks.size(); i++) {
               ((EffectSprite)GameState.pendingTasks.elementAt(i)).draw(graphics);
            }
         }

         // Message queue: with no message showing, the next queued one starts. Once the shown
         // message is older than messageDuration, the next one replaces it or display stops.
         // Otherwise the current message is painted. A frame that advances the queue paints no
         // message.
         if (!GameState.messageShowing) {
            if (GameState.eventQueue.size() > 0) {
               advanceMessageQueue();
            }
         } else if (System.currentTimeMillis() - GameState.messageStartTime > GameState.messageDuration) {
            advanceMessageQueue();
         } else {
            GameState.currentMessage.paint(graphics);
         }

         if (flashTicks > 0) {
            drawFlash(graphics);
         }

         if (this.transitionActive) {
            this.drawTransition(graphics);
         }

         if (GameState.blindsActive) {
            drawBlindsTransition(graphics);
         }

         // Shop letterbox: the top bar is drawn from y = -letterboxMax + letterboxHeight, so
         // exactly letterboxHeight pixels of it are visible, and the bottom bar rises by the same
         // amount.
         if (GameState.shopOpen) {
            graphics.setColor(0);
            if (this.letterboxHeight < this.letterboxMax) {
               this.letterboxHeight++;
            } else {
               this.letterboxHeight = this.letterboxMax;
            }

            graphics.fillRect(0, -this.letterboxMax + this.letterboxHeight, GameState.screenWidth, this.letterboxMax);
            graphics.fillRect(0, GameState.screenHeight - this.letterboxHeight, GameState.screenWidth, this.letterboxMax);
         } else {
            graphics.setColor(0);
            if (this.letterboxHeight >= 0) {
               this.letterboxHeight--;
            } else {
               this.letterboxHeight = 0;
            }

            graphics.fillRect(0, -this.letterboxMax + this.letterboxHeight, GameState.screenWidth, this.letterboxMax);
            graphics.fillRect(0, GameState.screenHeight - this.letterboxHeight, GameState.screenWidth, this.letterboxMax);
         }

         if (GameState.narrationActive) {
            this.drawTextLines(graphics, textMarginX, textMarginY);
         }

         // The HUD is shown only on map-like states with map objects loaded, when the map is not
         // in ui state 1 and no shop is open.
         if (this.gameState.currentMap.objectsA != null && !this.currentState.equals(this.gameMenuState)
            && !this.currentState.equals(this.shopState)
            && !this.currentState.equals(this.mainMenuState)
            && !this.currentState.equals(this.worldMapState)
            && this.gameState.uiState != 1
            && !GameState.shopOpen) {
            this.gameState.drawHud(graphics);
         }

         if (this.effectsActive) {
            this.drawActiveSprites(graphics);
            if (this.effectLayer != null) {
               this.effectLayer.draw(graphics);
            }
         } else {
            this.effectLayer = null;
         }

         // Subtitles: the right soft key skips them at once. Otherwise, once the last line has
         // finished fading, 16 more frames pass (subtitleDelay above 15) before they close.
         // Closing resets the shared line and delay counters for the next subtitle.
         if (this.hasSubtitle && GameState.mapOpen) {
            this.drawFadingLines(graphics, this.subtitleLines, this.subtitleLines.length);
            if (GameState.isRightSoftHeld()) {
               this.subtitleLines = null;
               GameState.subtitleDelay = 0;
               GameState.subtitleLine = 0;
               this.hasSubtitle = false;
               GameState.mapOpen = false;
            } else {
               if (GameState.subtitleLine >= this.subtitleLines.length && ++GameState.subtitleDelay > 15) {
                  this.subtitleLines = null;
                  GameState.subtitleDelay = 0;
                  GameState.subtitleLine = 0;
                  this.hasSubtitle = false;
                  GameState.mapOpen = false;
               }

               graphics.setColor(16777215);
               graphics.drawString("跳过", GameState.screenWidth, GameState.screenHeight, 40);
            }
         }

         // Dialog: face 69 plays animation 33, face 65 plays 34, and any other face plays its own
         // number. For the speaker "AJ" with a face other than 3, 69 or 65, the sprite is placed
         // by the hero's position. Every other case is centred.
         if (GameState.busy) {
            if (hintSprite != null) {
               if (GameActions.faceId == 69) {
                  hintSprite.play(33, -1);
               } else if (GameActions.faceId == 65) {
                  hintSprite.play(34, -1);
               } else {
                  hintSprite.play(GameActions.faceId, -1);
               }

               if (GameActions.headName.equals("AJ")) {
                  if (GameActions.faceId != 3 && GameActions.faceId != 69 && GameActions.faceId != 65) {
                     hintSprite.draw(
                        graphics,
                        GameState.hero.x - GameState.designWidth / 2 - this.gameState.currentMap.scrollX,
                        GameState.hero.y
                     );
                  } else {
                     hintSprite.draw(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
                  }
               } else {
                  hintSprite.draw(graphics, GameState.screenWidth >> 1, GameState.screenHeight >> 1);
               }
            }

            // The text sits at screen centre plus offsets[0]. For speakers other than "AJ", the
            // name is centred in the offsets[1] box, e.g. an 80-pixel box and a 40-pixel name
            // gives x = centre + offsets[1].x + 20. For "AJ", the name is drawn at the text
            // position.
            textMarginX = (GameState.screenWidth >> 1) + offsets[0].x;
            textMarginY = (GameState.screenHeight >> 1) + offsets[0].y;
            this.drawGradientText(graphics, textMarginX, textMarginY);
            if (!GameActions.headName.equals("AJ")) {
               textMarginX = GameState.screenWidth / 2
                  + offsets[1].x
                  + (offsets[1].width - GameState.smallFont.stringWidth(GameState.recordDefs[GameState.talkNpcId].name)) / 2;
               textMarginY = (GameState.screenHeight >> 1) + offsets[1].y;
            }

            String speakerName = GameState.recordDefs[GameState.talkNpcId].name;
            int nameX = textMarginX;
            // The name is drawn 2 pixels above the chosen y, with anchor 0, which MIDP treats as
            // TOP | LEFT.
            int nameY = textMarginY - 2;
            graphics.setColor(16777215);
            graphics.drawString(speakerName, nameX, nameY, 0);
         } else if (GameState.promptOpen) {
            // Prompt: the text sits in the bottom block, with the left label anchored BOTTOM |
            // LEFT (36) and the right label anchored BOTTOM | RIGHT (40).
            this.drawGradientText(graphics, textMarginX, GameState.screenHeight - textBlockHeight + textMarginY);
            GraphicsUtil.drawText(graphics, GameState.promptLeftLabel, textMarginX, GameState.screenHeight - textMarginY, 36);
            GraphicsUtil.drawText(graphics, GameState.promptRightLabel, GameState.screenWidth - textMarginX, GameState.screenHeight - textMarginY, 40);
         } else if (GameState.choiceOpen) {
            this.drawOptionsMenu(graphics);
         } else if (GameState.creditsOpen) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            this.drawCreditsScroll(graphics);
         }

         // Shows the hero's tile position (pixels / 16, e.g. x 320 gives 20) and the map name. Any
         // exception is logged so a debug draw cannot stop the frame.
         if (Config.debugPos && this.gameState.getMainHero() != null) {
            try {
               graphics.setColor(255);
               GraphicsUtil.drawText(graphics, "Debug-On 坐标：" + this.gameState.getMainHero().x / 16 + "->>>" + this.gameState.getMainHero().y / 16, 0, 0, 20);
               GraphicsUtil.drawText(graphics, "地图：" + this.gameState.currentMap.mapName, 0, GameState.fontHeight, 20);
            } catch (Exception e) {
               ErrorLog.log(e);
            }
         }

         if (Config.debugMemory) {
            graphics.setColor(255);
            // Free and total heap in kilobytes.
            GraphicsUtil.drawText(
               graphics, Runtime.getRuntime().freeMemory() / 1024L + "/" + Runtime.getRuntime().totalMemory() / 1024L, 0, GameState.fontHeight * 2, 20
            );
         }

         if (Config.debugMemory && Config.debugLines != null) {
            graphics.setFont(GameState.smallFont);
            graphics.setColor(16777215);

            for (int i = 0; i < Config.debugLines.length; i++) {
               if (Config.debugLines[i] != null) {
                  graphics.drawString(Config.debugLines[i], 0, GameState.fontHeight * (i + 3), 20);
               }
            }
         }

         // The shop page is drawn last, over every other layer.
         if (this.shopPage.loaded) {
            this.shopPage.draw(graphics);
         }
      }
   }

   @Override
   public final void onUpdate() {
      boolean advance = true;
      // During the ending, hpMax counts down once per update and stops at 0. onPointerPressed uses
      // it to ignore right-half taps until it runs out.
      if (GameState.endingOpen && --GameState.hpMax < 0) {
         GameState.hpMax = 0;
      }

      if (!this.shopPage.loaded && !this.initPending) {
         if (pauseTicks > 0) {
            pauseTicks--;
         } else {
            // Scripts run only when no dialog, choice or credits screen is open and no modal
            // message is showing. Otherwise the open screen consumes this update's input.
            if (!GameState.busy && !GameState.choiceOpen && !GameState.creditsOpen) {
               if (!GameState.messageShowing || GameState.currentMessage == null || !GameState.currentMessage.modal) {
                  this.scriptRunner.tick();
               }
            } else {
               if (GameState.busy) {
                  // GameActions.stateId decides which key may advance the dialog. For 0, 1, 7 and
                  // 9, the pressed key's index must equal stateId. For 3 and 5, fire must be held.
                  // Any other value blocks advancing, although the right soft key is also checked
                  // only when advancing is allowed.
                  switch (GameActions.stateId) {
                     case 0:
                     case 1:
                     case 7:
                     case 9:
                        if (GameState.keyToIndex() != GameActions.stateId) {
                           advance = false;
                        }
                        break;
                     case 2:
                     case 4:
                     case 6:
                     case 8:
                     default:
                        advance = false;
                        break;
                     case 3:
                     case 5:
                        if (!GameState.isFireHeld()) {
                           advance = false;
                        }
                  }

                  if (advance) {
                     if (GameState.isFireHeld() || GameState.isKey3Held()) {
                        // The first press finishes the page, and the next one turns it or closes
                        // the dialog. Example: lines of 12 and 8 characters make a 20-character
                        // page. A press with 7 shown reveals all 20, and the next press moves
                        // lineStart on by lineMax, or closes the dialog when no line is left.
                        int pageLength = GameState.textLines[this.lineStart].length();
                        if (GameState.textLines.length > this.lineStart + 1) {
                           pageLength += GameState.textLines[this.lineStart + 1].length();
                        }

                        if (lineCharCount < pageLength) {
                           lineCharCount = pageLength;
                        } else if (this.lineStart + lineMax >= GameState.textLines.length) {
                           this.lineStart = 0;
                           if (hintSprite != null) {
                              hintSprite.release();
                              hintSprite = null;
                           }

                           GameState.busy = false;
                        } else {
                           lineCharCount = 0;
                           this.lineStart += lineMax;
                           if (Config.debug) {
                              System.out.println("nextLine maxline=" + lineMax + " start=" + this.lineStart);
                           }
                        }
                     } else if (GameState.isRightSoftHeld()) {
                        this.lineStart = 0;
                        if (hintSprite != null) {
                           hintSprite.release();
                           hintSprite = null;
                        }

                        GameState.busy = false;
                     }
                  }
               } else if (GameState.creditsOpen) {
                  if (GameState.isRightSoftHeld()) {
                     this.closeOverlay();
                  } else if (BaseScene.keyMask != 0) {
                     this.scrollStep = 2;
                  }
               } else if (GameState.choiceOpen) {
                  Setting option = GameActions.findSymbolByKey(DefaultVariables.names[2]);
                  if (GameState.isUpHeld()) {
                     // The choice wraps around: with 3 options, up from 0 gives (0 + 3 - 1) % 3 =
                     // 2 and down from 2 gives (2 + 3 + 1) % 3 = 0. Fire closes the choice with
                     // the current value kept in the setting.
                     option.setValue((option.getValue() + GameState.menuLabels.length - 1) % GameState.menuLabels.length);
                  } else if (GameState.isDownHeld()) {
                     option.setValue((option.getValue() + GameState.menuLabels.length + 1) % GameState.menuLabels.length);
                  } else if (GameState.isFireHeld()) {
                     GameState.choiceOpen = false;
                  }
               }

               // Input is cleared after the open screen handles it, so the same press is not read
               // again on the next update.
               GameState.resetKeys();
            }

            // Runs after input handling on every update that is not paused, including updates
            // where dialog input was handled.
            this.updateState();
         }
      }
   }

   @Override
   public final void onKeyReleased(int keyCode) {
      if (this.effectsActive) {
         this.statePending = false;

         // A hold released before 200 ms does not count: the action goes back to 0 and must be
         // held again.
         for (int i = 0; i < actionStates.length; i++) {
            if (actionStates[i] == 1) {
               actionStates[i] = 0;
            }
         }
      }

      super.onKeyReleased(keyCode);
   }

   @Override
   public final void onDestroy() {
      if (this.shopPage == null || !this.shopPage.loaded) {
         this.currentState.dispose();
      }
   }

   /**
    * Loads the shop page for the given item. handleMenuAction and handleMenuConfirm later act on
    * shopPage.state.
    */
   public final void handleKey(int item) {
      this.shopPage.load(item);
   }

   public final void handleInput() {
      // while a tutorial step is shown, keys that do not belong to it are blocked
      if (this.skillUnlocked[0]
         && (
            GameState.keyToIndex() == 0
               || GameState.keyToIndex() == 1
               || GameState.keyToIndex() == 2
               || GameState.keyToIndex() == 3
               || GameState.keyToIndex() == 7
               || GameState.keyToIndex() == 8
               || GameState.keyToIndex() == 9
               || GameState.isFireHeld()
               || GameState.keyToIndex() == 10
         )) {
         // The first unlocked step in this chain decides what is blocked, and earlier steps block
         // more keys than later ones.
         GameState.clearBit();
      } else if (this.skillUnlocked[1]
         && (
            GameState.keyToIndex() == 0
               || GameState.keyToIndex() == 1
               || GameState.keyToIndex() == 2
               || GameState.keyToIndex() == 3
               || GameState.keyToIndex() == 7
               || GameState.keyToIndex() == 8
               || GameState.keyToIndex() == 9
               || GameState.keyToIndex() == 10
         )) {
         GameState.clearBit();
      } else if (this.skillUnlocked[2]
         && (
            GameState.keyToIndex() == 0
               || GameState.keyToIndex() == 1
               || GameState.keyToIndex() == 2
               || GameState.keyToIndex() == 3
               || GameState.keyToIndex() == 7
               || GameState.keyToIndex() == 8
               || GameState.keyToIndex() == 10
         )) {
         GameState.clearBit();
      } else if (this.skillUnlocked[3] && (GameState.keyToIndex() == 0 || GameState.keyToIndex() == 7 || GameState.keyToIndex() == 8 || GameState.keyToIndex() == 10)) {
         GameState.clearBit();
      } else if (this.skillUnlocked[4] && (GameState.keyToIndex() == 0 || GameState.keyToIndex() == 8 || GameState.keyToIndex() == 10)) {
         GameState.clearBit();
      } else if (this.skillUnlocked[5] && (GameState.keyToIndex() == 0 || GameState.keyToIndex() == 8)) {
         GameState.clearBit();
      } else if (this.skillUnlocked[6] && GameState.keyToIndex() == 8) {
         GameState.clearBit();
      }

      // Finished steps are locked and every prompt sprite is released. This check runs before the
      // key checks below, so a step finished by this call is cleared on the next call.
      if (this.skillUnlocked[0] && isSkillComplete(0)) {
         this.skillUnlocked[0] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[1] && isSkillComplete(1)) {
         this.skillUnlocked[1] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[2] && isSkillComplete(2)) {
         this.skillUnlocked[2] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[3] && isSkillComplete(3)) {
         this.skillUnlocked[3] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[4] && isSkillComplete(4)) {
         this.skillUnlocked[4] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[5] && isSkillComplete(5)) {
         this.skillUnlocked[5] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[6] && isSkillComplete(6)) {
         this.skillUnlocked[6] = false;
         this.clearEffectSprites();
      }

      if (this.skillUnlocked[0]) {
         if (GameState.isLeftHeld()) {
            this.updateActionState(0);
         } else if (GameState.isRightHeld()) {
            this.updateActionState(1);
         }
      }

      if (this.skillUnlocked[1] && GameState.isFireHeld()) {
         actionStates[2] = 2;
      }

      // Key index 9 completes the weapon-switch step. If no weapon was chosen yet, weapon index 1
      // is set before switching.
      if (this.skillUnlocked[2] && GameState.keyToIndex() == 9) {
         actionStates[3] = 2;
         if (!GameState.weaponChosen) {
            Hero.weaponIndex = 1;
         }

         GameState.hero.switchWeapon();
      }

      // Key 1 jumps left and marks actions 4 and 5. Up, or key index 2, jumps in place and marks
      // 5. Otherwise key 3 jumps right and marks 6. Step 3 completes once 4 and 6 are both done.
      if (this.skillUnlocked[3]) {
         if (GameState.isKey1Held()) {
            GameState.hero.jumpLeft();
            actionStates[4] = 2;
            actionStates[5] = 2;
         } else if (GameState.keyToIndex() != 2 && !GameState.isUpHeld()) {
            if (GameState.isKey3Held()) {
               GameState.hero.jumpRight();
               actionStates[6] = 2;
            }
         } else {
            GameState.hero.jump();
            actionStates[5] = 2;
         }
      }

      // Steps 4 to 6 also write the flag record with saveGame before performing their action.
      if (this.skillUnlocked[4] && GameState.keyToIndex() == 7) {
         actionStates[7] = 2;
         saveGame();
         GameState.hero.castSkill(this.gameState.currentMap);
      }

      if (this.skillUnlocked[5] && GameState.keyToIndex() == 10) {
         actionStates[8] = 2;
         saveGame();
         this.gameState.heroes[this.gameState.mainHeroIndex].throwGrenade();
      }

      if (this.skillUnlocked[6] && GameState.keyToIndex() == 0) {
         actionStates[9] = 2;
         saveGame();
         GameState.hero.updateMode(this.gameState.currentMap);
      }
   }

   /**
    * Sets every letterbox edge straight to its no-bar position, with no easing and no bars drawn.
    */
   public final void resetCamera() {
      this.shiftY = 0;
      this.shiftX = 0;
      this.targetShiftY = 0;
      this.targetShiftX = 0;
      this.targetCamX = this.camX = GameState.screenWidth;
      this.targetCamY = this.camY = GameState.screenHeight;
   }

   public final void stopMusic() {
      if (this.music != null) {
         this.music.pause();
         this.music.release();
         this.music = null;
      }
   }

   /**
    * Releases any current player, then asks MidiPlayer.selectTrack for a track that fits
    * currentState. A null result leaves the scene silent.
    */
   public final void playMusic() {
      if (this.music != null) {
         this.music.pause();
         this.music.release();
         this.music = null;
      }

      this.music = MidiPlayer.selectTrack(this, this.currentState);
      if (this.music != null) {
         this.music.resume();
      }

      if (Config.debug) {
         System.out.println("play");
      }

      System.out.println("Global.sound = " + GameState.currentSound);
   }

   /**
    * Ticks the current state only after loading has finished and no transition is running. A modal
    * message blocks the state and waits for fire or the left soft key, which moves to the next
    * queued message.
    */
   public final void updateState() {
      if (saveProgress >= 100 && !this.transitionActive) {
         if (GameState.messageShowing && GameState.currentMessage != null && GameState.currentMessage.modal) {
            if (GameState.isFireOrLeftSoftHeld()) {
               advanceMessageQueue();
               GameState.resetKeys();
            }
         } else if (!this.transitionActive) {
            this.currentState.tick();
         }
      }
   }

   /**
    * setHost must have been called before this and repaintCanvas, because both use the stored
    * host.
    */
   public final void exitGame() {
      this.host.exit();
   }

   public final void repaintCanvas() {
      this.host.repaint();
      // serviceRepaints blocks until the queued repaint has finished.
      this.host.serviceRepaints();
   }

   /**
    * Cancel path of the shop page, chosen by shopPage.state. State 0 during the ending without
    * purchase 0 only ends the ending. Otherwise state 0 closes the shop and menu and returns to
    * the main menu, leaving the old state and entering the menu. State 3 keeps the shop mode while
    * the game menu is current.
    */
   public final void handleMenuAction() {
      switch (this.shopPage.state) {
         case 0:
            if (GameState.endingOpen && !ShopPage.purchased[0]) {
               GameState.endingOpen = false;
            } else {
               GameState.shopOpen = false;
               GameState.menuOpen = false;
               this.setGameState(this.mainMenuState, -1, true, true, false);
            }
            break;
         case 1:
            this.shopState.mode = 0;
            break;
         case 2:
            this.shopState.mode = 0;
            break;
         case 3:
            if (this.currentState != this.gameMenuState) {
               this.shopState.mode = 0;
            }
            break;
         case 4:
            this.shopState.mode = 0;
            break;
         case 5:
         default:
            break;
         case 6:
            this.shopState.mode = 0;
            GameState.clearBit();
      }

      // Every cancel ends the same way: the page is unloaded, music resumes and ShopPage is
      // reinitialised.
      this.shopPage.unload();
      instance.resumeMusic();
      ShopPage.init();
   }

   /**
    * Confirm path of the shop page: applies the bought item, marks it in ShopPage.purchased where
    * it is a one-off, and saves both the flag record and saveManager slot 0. Item 5 heals the hero
    * fully and adds 3 of item 2, and it does not write the flag record. Item 4 also switches to
    * the map state and runs a script.
    */
   public final void handleMenuConfirm() {
      int item = this.shopPage.state;
      switch (item) {
         case 0:
            ShopPage.purchased[item] = true;
            saveGame();
            saveManager.save(0);
            break;
         case 1:
            Hero.addScore(10000);
            this.shopState.mode = 0;
            saveGame();
            saveManager.save(0);
            break;
         case 2:
            this.shopState.mode = 0;
            ShopPage.purchased[item] = true;
            saveGame();
            saveManager.save(0);
            break;
         case 3:
            if (this.currentState != this.gameMenuState) {
               this.shopState.mode = 0;
            }

            this.gameMenuState.addItemCount(6, 30);
            this.gameState.uiState = 0;
            saveGame();
            saveManager.save(0);
            break;
         case 4:
            this.shopState.mode = 0;
            ShopPage.purchased[item] = true;
            saveGame();
            saveManager.save(0);
            this.setGameState(this.gameState, -1, true, true, false);
            ScriptRunner.run(ScriptRunner.load("/n97/rpg/script/jifeidian", GameState.hero, false));
            break;
         case 5:
            this.gameMenuState.addItemCount(2, 3);
            GameState.hero.reverse = false;
            Config.debugFlag = true;
            saveManager.save(0);
            GameState.hero.state = 0;
            GameState.hero.recoverHp(GameState.hero.getMaxHp());
            GameState.hero.recoverMp(GameState.hero.getMaxMp());
            this.gameState.uiState = 0;
            break;
         case 6:
            this.shopState.mode = 0;
            ShopPage.purchased[item] = true;
            saveGame();
            if (GameState.hero.sprite != null) {
               GameState.hero.sprite.release();
               GameState.hero.sprite = null;
            }

            // levels[2] and spearLevel both become 1, and weaponIndex becomes 2, so the stat
            // tables below are read at [2][1].
            GameState.hero.levels[2] = GameState.hero.spearLevel = 1;
            GameState.hero.sprite = new Sprite(GameState.hero.sprite, "/n97/rpg/sprite/HERO_DJ1");
            GameState.hero.setAction(0);
            Hero.weaponIndex = 2;
            GameState.hero.inBossForm = false;
            GameState.hero.comboTable = Weapon.loadWeapons(0, 0, Hero.weaponIndex);
            GameActions.addMessage("获得收割者", true);
            GameState.weaponUnlocked = true;
            // The three level-2 bonuses are cleared before the new weapon's table values are
            // applied, so the bonuses are replaced rather than added to old ones.
            GameState.hero.attackLv2 = 0;
            GameState.hero.defenseLv2 = 0;
            GameState.hero.speedLv2 = 0;
            GameState.hero.addAttack(GameState.hero.hpTable[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 2);
            GameState.hero.addStat(GameState.hero.mpCost[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 2);
            GameState.hero.addSpeed(GameState.hero.statBonus[Hero.weaponIndex][GameState.hero.levels[Hero.weaponIndex]], 2);
            // Removes the map's spawn point so it no longer shows.
            if (this.gameState.currentMap.spawnPoint != null) {
               this.gameState.currentMap.spawnPoint.visible = false;
               this.gameState.currentMap.spawnPoint = null;
            }

            saveManager.save(0);
            break;
         default:
            break;
      }

      // Every confirm unloads the page, queues a reminder message, resumes music and reinitialises
      // ShopPage.
      this.shopPage.unload();
      GameActions.addMessage("请及时保存游戏", true);
      instance.resumeMusic();
      ShopPage.init();
   }
}
