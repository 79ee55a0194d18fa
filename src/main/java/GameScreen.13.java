import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Holds nearly all game state in static fields, and the instance methods drive the intro, dialogue
 * pages, menus and level loading. Many statics are read through "this.", but every instance still
 * shares one copy.
 */
public class GameScreen {
   public static short currentFrame;
   public static byte facing;
   public static short[][][] frameTable;
   public static byte[][][] animations;
   public static byte[][] dataRows;
   private static byte[][] auxSprites;
   public static int level;
   public static int mode = 0;
   public static int scrollX;
   public static int cameraY;
   public static byte levelState;
   public static int playerX;
   public static int offsetY;
   public static int spawnX;
   public static int spawnY;
   public static int defaultOriginX;
   public static int defaultOriginY;
   private static long lastFrameTime;
   public static int tileSize = 32;
   public static byte subState;
   public static byte phase;
   public static int hitCount;
   public static short energy;
   private static byte ammo6;
   public static byte ammo4;
   private static boolean busy;
   public static short timerValue;
   public static short score;
   private static byte animSpeed;
   private static byte stepIndex;
   private static boolean bossDefeated;
   public static boolean soundOn;
   private static byte cutsceneStep;
   public static byte health = 100;
   public static byte option;
   public static byte difficulty = 1;
   public static byte animFrame;
   private static boolean blockedFlag;
   private static boolean redraw;
   private static boolean ready;
   public static byte fade;
   public static byte[][] currentLevel;
   public static byte cursor = 0;
   public static byte cursorIndex = 0;
   private static byte airborne = 0;
   public static int columnCount = 4;
   public static int fadeOut = 4;
   public static Image screenImage;
   private static byte blinkPhase;
   public byte selectedAction;
   private static int currentSound = -1;
   private static Player musicPlayer;
   private static int difficultyLevel;
   private static long levelStartTime;
   private static long levelStartTime2;
   private static long startTime;
   private static long elapsedTime;
   public static int frameIndex;
   public static int tileX;
   public static int screenRows;
   private static int tickCount;
   public static Renderer renderer;
   public static ScorpionKingApp app;
   public static GameCanvas gameState;
   public static byte[][][] layers;
   public static int listScroll;
   public static String[] levelNames;
   public static int levelIndex;
   public static int currentLevel2;
   public static short lastTick;
   public static String[][] levelTexts;

   private void drawScrollableMenu() {
      // The last scroll position is length - visibleRows + 1, with 14 px per row. For example, a
      // 208 px high screen (screenRows 26) fits 14 rows, so a 20-line list stops at listScroll 7.
      if(this.flag6Set() && listScroll < this.currentLevel.length - (this.screenRows << 3) / 14 + 1) {
         ++listScroll;
      }

      if(this.flag1Set() && listScroll > 0) {
         --listScroll;
      }

      // Line 0 is a title pinned at y 16 and never scrolls. Only lines from 1 on move with
      // listScroll.
      drawPackedText(this.currentLevel[0], this.tileX << 2, 16, 5, 17);

      for(int row = 1; row < this.currentLevel.length; ++row) {
         // Row y is 12 + 14 * (row - listScroll). Rows outside 30 to height - 28 get the -20
         // sentinel and are skipped. That sentinel can never clash with a real position, because
         // the minimum is 30.
         if(this.checkInRange(12 + 14 * (row - listScroll), 30, (this.screenRows << 3) - 28) != -20) {
            drawPackedText(this.currentLevel[row], this.tileX << 2, this.checkInRange(12 + 14 * (row - listScroll), 30, (this.screenRows << 3) - 28), 5, 17);
         }
      }

      if(listScroll > 0) {
         // Frame 442 is drawn only when the list is scrolled down, so there is something above to
         // go back to.
         this.renderer.drawFrame(this.renderer.scrollX + (this.tileX << 2) - 3, this.renderer.scrollY + (this.screenRows << 3) - 14, 442, 5);
      }

      if(listScroll < this.currentLevel.length - (this.screenRows << 3) / 14 + 1) {
         // Frame 441 is drawn under the same limit used for scrolling at the top, so it vanishes
         // exactly when the list can't scroll further.
         this.renderer.drawFrame(this.renderer.scrollX + (this.tileX << 2) + 3, this.renderer.scrollY + (this.screenRows << 3) - 14, 441, 5);
      }

   }

   // Returns -20 when the value lies outside [min, max], otherwise the value itself.
   private int checkInRange(int value, int min, int max) {
      return value < min?-20:(value > max?-20:value);
   }

   /**
    * Copies source[from] up to but not including source[to]. from == to gives an empty array, and
    * to < from throws NegativeArraySizeException.
    */
   public static byte[] copyBytes(byte[] source, int from, int to) {
      byte[] result = new byte[to - from];

      for(int index = 0; index < result.length; ++index) {
         result[index] = source[from + index];
      }

      return result;
   }

   private void drawTextPage() {
      if(this.selectedAction == 1 && airborne != 17) {
         fade = 1;
         this.loadLevel();
      }

      drawPackedText(this.currentLevel[0], this.tileX << 2, 57, 5, 17);
      drawPackedText(this.currentLevel[1], this.tileX << 2, 72, 5, 17);

      // Paging rule: lastTick is kept a multiple of the page size, so the final page shows length
      // % 6 lines. Text is centred on tileX << 2 at 9 px per glyph, since tileX << 3 is used as
      // the right edge elsewhere.
      for(int line = 0; line < (this.levelNames.length - (int)lastTick < 6?this.levelNames.length % 6:6); ++line) {
         drawTextLimited(this.levelNames[lastTick + line], (this.tileX << 2) + 8 - (this.levelNames[lastTick + line].length() * 9 >> 1), 92 + 10 * line, 5, this.levelNames[lastTick + line].length());
      }

   }

   private void advanceIntroScene() {
      this.renderer.clearScreen();
      drawPackedText(this.currentLevel[0], this.tileX << 2, (this.screenRows << 2) - 32, 5, 17);

      // Parts are drawn from last to first, so part 0 lands on top. When facing >> 1 is 1 (facing
      // 2 or 3), the x offsets are multiplied by 0 and dropped.
      for(int part = this.frameTable[currentFrame].length - 1; part >= 0; --part) {
         this.renderer.drawSprite(100 + (1 - (facing >> 1)) * this.frameTable[currentFrame][part][1] + (1 - (facing >> 1)) * this.renderer.tileHeaders[this.frameTable[currentFrame][part][0]][2], (this.screenRows << 2) - 8 + this.frameTable[currentFrame][part][2] + this.renderer.tileHeaders[this.frameTable[currentFrame][part][0]][3], this.frameTable[currentFrame][part][0], 1, facing);
      }

      // These values are set after the draw above, so they only affect the next call's frame.
      mode = (byte)1;
      facing = (byte)0;
      short[] frameSequence = new short[]{(short)3, (short)3, (short)3, (short)4, (short)4, (short)5, (short)5, (short)5, (short)6, (short)6};
      // The walk cycle holds each pose for two or three calls. Once the index reaches 10 it is
      // reset to 0.
      if(this.frameIndex < frameSequence.length) {
         currentFrame = frameSequence[this.frameIndex];
         ++this.frameIndex;
      } else {
         this.frameIndex = 0;
         currentFrame = frameSequence[this.frameIndex];
      }

      // soundOn acts here as the intro-finished flag. Until it is set, frameCounter picks the
      // scene: 0-137 is scene 1, 138-260 is scene 2, 261-315 is scene 3 and 316-385 is scene 4.
      if(!soundOn) {
         if(gameState.frameCounter >= 0 && gameState.frameCounter <= 137) {
            this.renderer.drawIntroFrame(gameState.frameCounter, 1);
         } else if(gameState.frameCounter > 137 && gameState.frameCounter <= 260) {
            this.renderer.drawIntroFrame(gameState.frameCounter, 2);
         } else if(gameState.frameCounter > 260 && gameState.frameCounter <= 297) {
            this.renderer.drawIntroFrame(gameState.frameCounter, 3);
         } else if(gameState.frameCounter > 297 && gameState.frameCounter <= 315) {
            this.renderer.drawIntroFrame(gameState.frameCounter, 3);
         } else if(gameState.frameCounter > 315 && gameState.frameCounter <= 385) {
            this.renderer.drawIntroFrame(gameState.frameCounter, 4);
         }

         // At the last intro frame the HUD images are loaded. If loading fails, the old images are
         // kept and the intro still ends.
         if(gameState.frameCounter == 385) {
            try {
               GameCanvas.footerImage = Image.createImage("/HUD.png");
               GameCanvas.arrowImage = Image.createImage("/HUDicons.png");
            } catch (IOException ignored) {
               ;
            }

            soundOn = true;
         }

         ++gameState.frameCounter;
      } else {
         // After the intro, this switches to menu layer 24 and the soft-key state where
         // columnCount 0 and fadeOut 1 pick the labels.
         cursor = 24;
         airborne = 0;
         currentLevel = layers[cursor];
         columnCount = 0;
         fadeOut = 1;
      }

      this.app.delayFrame(1L);
   }

   private void updateDialog() {
      try {
         this.drawPageDecorations(levelIndex);
         int linesPerPage = 5;
         int textY;
         // Pages 7 and 8 put three lines at y 160. This matches drawPageDecorations, which moves
         // those pages' portraits to y 160 as well.
         if(levelIndex == 7 || levelIndex == 8) {
            linesPerPage = 3;
            textY = 160;
         } else if(levelState == 5 && animFrame != 5) {
            textY = 88;
         } else {
            textY = 6;
         }

         for(int line = 0; line < (this.levelNames.length - (int)lastTick < linesPerPage?this.levelNames.length % linesPerPage:linesPerPage); ++line) {
            drawTextLimited(this.levelNames[lastTick + line], (this.tileX << 2) + 8 - (this.levelNames[lastTick + line].length() * 9 >> 1), textY + 12 * line, 5, this.levelNames[lastTick + line].length());
         }

         if(this.isTransition()) {
            // Clearing key 8 consumes the press, so one press advances only one page.
            GameCanvas.keyStates[8] = false;
            // Order of advancing: next page of this text, then the next text block up to
            // currentLevel2, then the end-of-dialogue actions.
            if(lastTick < this.levelNames.length - linesPerPage) {
               lastTick = (short)(lastTick + linesPerPage);
            } else if(levelIndex < this.currentLevel2) {
               lastTick = 0;
               ++levelIndex;
               this.levelNames = this.levelTexts[levelIndex];
            } else if(levelIndex == this.currentLevel2) {
               if(levelState == 3 || levelState == 7 || levelState == 8 || levelState == 13) {
                  blockedFlag = true;
               }

               if(levelState == 11) {
                  mode = (byte)19;
                  this.frameIndex = 3;
                  currentFrame = (short)glyphIndexTable[mode][this.frameIndex];
               }
            }
         }
      } catch (Exception ignored) {
         return;
      }

   }

   /**
    * Chooses a portrait by text index. Tile indices from animations are offset by 138 into
    * tileHeaders, while frameTable entries are used as absolute indices.
    */
   private void drawPageDecorations(int page) {
      int index;
      switch(page) {
      case 0:
      case 2:
      case 13:
      case 16:
      case 17:
      case 49:
      case 51:
      case 56:
      case 58:
         this.renderer.drawSprite(this.renderer.scrollX - 20 + animations[93][0][1] + this.renderer.tileHeaders[animations[93][0][0] + 138][2], this.renderer.scrollY + 8 + animations[93][0][2] + this.renderer.tileHeaders[animations[93][0][0] + 138][3], animations[93][0][0] + 138, 2, 0);
         break;
      case 1:
      case 3:
      case 7:
      case 22:
      case 48:
      case 50:
      case 57:
      case 59:
         for(index = this.frameTable[114].length - 1; index >= 0; --index) {
            this.renderer.drawSprite(-25 + this.renderer.scrollX + 16 + this.frameTable[114][index][1] + this.renderer.tileHeaders[this.frameTable[114][index][0]][2], this.renderer.scrollY + (levelIndex == 7?160:4) + this.frameTable[114][index][2] + this.renderer.tileHeaders[this.frameTable[114][index][0]][3], this.frameTable[114][index][0], 1, 0);
         }
         break;
      case 5:
      case 6:
         index = animations[88].length;

         while(true) {
            --index;
            if(index < 0) {
               break;
            }

            this.renderer.drawSprite(this.renderer.scrollX - 8 + animations[88][index][1] + this.renderer.tileHeaders[animations[88][index][0] + 138][2], this.renderer.scrollY + 4 + animations[88][index][2] + this.renderer.tileHeaders[animations[88][index][0] + 138][3], animations[88][index][0] + 138, 2, 0);
         }
         break;
      case 8:
      case 12:
      case 14:
      case 52:
      case 54:
         index = animations[89].length;

         while(true) {
            --index;
            if(index < 0) {
               break;
            }

            this.renderer.drawSprite(this.renderer.scrollX - 16 + animations[89][index][1] + this.renderer.tileHeaders[animations[89][index][0] + 138][2], this.renderer.scrollY + (levelIndex == 8?160:8) + animations[89][index][2] + this.renderer.tileHeaders[animations[89][index][0] + 138][3], animations[89][index][0] + 138, 2, 0);
         }
         break;
      case 53:
      case 55:
         index = animations[86].length;

         while(true) {
            --index;
            if(index < 0) {
               // This runs after the animation parts, so the auxSprites[0] overlay is drawn on
               // top. Its row holds the tile in [1] and the offsets in [2] and [3].
               this.renderer.drawSprite(this.renderer.scrollX - 8 + this.auxSprites[0][2] + this.renderer.tileHeaders[this.auxSprites[0][1] + 138][2], this.renderer.scrollY + 4 + this.auxSprites[0][3] + this.renderer.tileHeaders[this.auxSprites[0][1] + 138][3], this.auxSprites[0][1] + 138, 2, 0);
               break;
            }

            this.renderer.drawSprite(this.renderer.scrollX - 8 + animations[86][index][1] + this.renderer.tileHeaders[animations[86][index][0] + 138][2], this.renderer.scrollY + 4 + animations[86][index][2] + this.renderer.tileHeaders[animations[86][index][0] + 138][3], animations[86][index][0] + 138, 2, 0);
         }
      }

   }

   private void handlePageAdvance() {
      try {
         this.drawPageDecorations(levelIndex);
         int textY;
         // Pages 4, 11 and 18 show every line on one page, centred vertically. For example,
         // screenRows 26 with 6 lines gives 104 - 36, so text starts at y 68.
         if(levelIndex == 11 || levelIndex == 4 || levelIndex == 18) {
            textY = (this.screenRows << 2) - 12 * (this.levelNames.length >> 1);
         } else {
            textY = 8;
         }

         int linesPerPage;
         if(levelIndex == 11 || levelIndex == 18 || levelIndex == 4) {
            linesPerPage = this.levelNames.length;
         } else {
            linesPerPage = 3;
         }

         for(int line = 0; line < (this.levelNames.length - (int)lastTick < linesPerPage?this.levelNames.length % linesPerPage:linesPerPage); ++line) {
            drawTextLimited(this.levelNames[lastTick + line], (this.tileX << 2) + 8 - (this.levelNames[lastTick + line].length() * 9 >> 1), textY + 12 * line, 5, this.levelNames[lastTick + line].length());
         }

         // Skip: jumps straight to the last page of the last text block. This check must stay
         // before the isTransition check below, which clears key 8 again.
         if(this.isRunning()) {
            stopMusic();
            GameCanvas.animStep = 127;
            GameCanvas.keyStates[13] = false;
            levelIndex = this.currentLevel2;
            // For pages that show all lines at once, linesPerPage equals the length, so this
            // becomes 0.
            lastTick = (short)(this.levelNames.length - linesPerPage);
            GameCanvas.keyStates[8] = true;
         }

         if(this.isTransition()) {
            GameCanvas.keyStates[8] = false;
            if(levelIndex == 15) {
               GameCanvas.animStep = 31;
            } else if(levelIndex == 16) {
               GameCanvas.animStep = 97;
            }

            if(levelIndex == 18) {
               animFrame = (byte)2;
            }

            if(lastTick < this.levelNames.length - linesPerPage) {
               lastTick = (short)(lastTick + linesPerPage);
            } else if(levelIndex < this.currentLevel2) {
               lastTick = 0;
               ++levelIndex;
               this.levelNames = this.levelTexts[levelIndex];
            } else if(levelIndex == this.currentLevel2) {
               // currentLevel2 holds the last levelTexts index of the running dialogue. Reaching
               // it with levelState 6 hands over to the follow-up for the current level.
               if(levelState == 6) {
                  stopMusic();

                  try {
                     // If loading a resource fails, the IOException is ignored and the fields it
                     // would set keep their values.
                     DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/paper"));
                     readMapHeader(stream);
                     stream.close();
                  } catch (IOException ignored) {
                     ;
                  }

                  switch(level) {
                  case 0:
                     try {
                        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/0"));
                        readMapHeader(stream);
                        readLevelHeader(stream);
                        stream.close();
                     } catch (IOException ignored) {
                        ;
                     }

                     scrollX = 48;
                     cameraY = spawnY;
                     playerX = 32;
                     offsetY = defaultOriginY;
                     levelState = (byte)10;
                     cutsceneStep = (byte)0;
                     gameState.frameCounter = 0;
                     levelIndex = 47;
                     // Adding 0 makes this dialogue a single text block.
                     this.currentLevel2 = levelIndex + 0;
                     this.levelNames = this.levelTexts[levelIndex];
                     lastTick = 0;
                     gameState.screen = 3;
                     facing = 0;
                     mode = 0;
                     this.frameIndex = 0;
                     currentFrame = (short)glyphIndexTable[mode][this.frameIndex];
                     this.renderer.setCamera(scrollX, cameraY);
                     break;
                  case 1:
                  case 2:
                  case 5:
                  case 6:
                  case 7:
                  default:
                     break;
                  case 3:
                     animFrame = 0;
                     levelIndex = 25;
                     this.currentLevel2 = levelIndex + 0;
                     levelState = 0;
                     fadeOut = 4;
                     cursor = 25;
                     currentLevel = layers[cursor];
                     this.levelNames = this.levelTexts[levelIndex];
                     lastTick = 0;
                     gameState.screen = 2;
                     columnCount = 0;
                     fadeOut = 4;
                     this.renderer.setCamera(40, 24);
                     break;
                  case 4:
                     // When animFrame is 100, map "/9" is loaded with a four-block dialogue (56 to
                     // 59). Otherwise the game goes to menu layer 25 with text 24.
                     if(animFrame == 100) {
                        try {
                           DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/9"));
                           readMapHeader(stream);
                           readLevelHeader(stream);
                           stream.close();
                        } catch (IOException ignored) {
                           ;
                        }

                        scrollX = 8;
                        cameraY = 32;
                        playerX = 64;
                        offsetY = 104;
                        GameCanvas.curtainBottom = 0;
                        GameCanvas.curtainTop = 0;
                        levelIndex = 56;
                        this.currentLevel2 = levelIndex + 3;
                        this.levelNames = this.levelTexts[levelIndex];
                        lastTick = 0;
                        levelState = (byte)13;
                        gameState.screen = 3;
                        mode = 0;
                        this.frameIndex = 0;
                        currentFrame = (short)glyphIndexTable[mode][this.frameIndex];
                        facing = 0;
                        this.renderer.setCamera(scrollX, cameraY);
                     } else {
                        levelIndex = 24;
                        this.currentLevel2 = levelIndex + 0;
                        this.levelNames = this.levelTexts[levelIndex];
                        lastTick = 0;
                        levelState = 0;
                        fadeOut = 4;
                        cursor = 25;
                        currentLevel = layers[cursor];
                        gameState.screen = 2;
                        columnCount = 0;
                        fadeOut = 4;
                        this.renderer.setCamera(40, 24);
                     }
                     break;
                  case 8:
                     gameState.screen = 2;
                     levelIndex = 27;
                     this.currentLevel2 = levelIndex + 0;
                     cursor = 25;
                     currentLevel = layers[cursor];
                     this.levelNames = this.levelTexts[levelIndex];
                     lastTick = 0;
                     levelState = 0;
                     columnCount = 0;
                     fadeOut = 4;
                     this.renderer.setCamera(40, 24);
                     break;
                  case 9:
                     // After level 9, level is set back to 3. difficultyLevel only ever grows, and
                     // it is stored by saveHighScores.
                     cursor = 14;
                     level = (byte)3;
                     if(difficultyLevel < level) {
                        difficultyLevel = level;
                     }

                     this.saveHighScores();
                     columnCount = 0;
                     fadeOut = 4;
                     cursorIndex = 0;

                     try {
                        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/paper"));
                        readMapHeader(stream);
                        stream.close();
                     } catch (IOException ignored) {
                        ;
                     }

                     currentLevel = layers[cursor];
                     scrollX = 0;
                     cameraY = 0;
                     levelState = 0;
                     gameState.screen = 2;
                     levelStartTime = System.currentTimeMillis();
                     this.computeBonus();
                     this.renderer.setCamera(40, 24);
                     break;
                  }
               } else if(levelState == 5) {
                  cursor = 14;
                  stopMusic();
                  columnCount = 0;
                  fadeOut = 4;
                  cursorIndex = 0;
                  levelState = 0;

                  try {
                     DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/paper"));
                     readMapHeader(stream);
                     stream.close();
                  } catch (IOException ignored) {
                     ;
                  }

                  currentLevel = layers[cursor];
                  scrollX = 0;
                  cameraY = 0;
                  gameState.screen = 2;
                  levelState = 0;
                  this.renderer.setCamera(scrollX, cameraY);
               }
            }
         }
      } catch (Exception ignored) {
         return;
      }

   }

   /**
    * Resets player stats before the map load, so a level always starts at full health with no ammo
    * or energy.
    */
   private void loadLevel2() {
      health = 100;
      hitCount = 0;
      energy = 0;
      ammo6 = (byte)0;
      ammo4 = (byte)0;
      animSpeed = (byte)0;
      bossDefeated = false;
      GameCanvas.curtainBottom = 0;
      GameCanvas.curtainTop = 0;

      try {
         // The resource name is "/" followed by the level number, for example "/3".
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(level).toString()));
         readMapHeader(stream);
         readLevelHeader(stream);
         stream.close();
      } catch (IOException ignored) {
         ;
      }

      // These fields come from the headers just read. After a failed read they hold whatever
      // values they had before.
      playerX = defaultOriginX;
      offsetY = defaultOriginY;
      scrollX = spawnX;
      cameraY = spawnY;
      // Levels 0 to 2 use difficulty 2, and every other level uses 1.
      if(level >= 0 && level <= 2) {
         difficulty = 2;
      } else {
         difficulty = 1;
      }

      if(level == 5) {
         mode = 20;
      } else {
         mode = (byte)0;
      }

      facing = 0;
      this.frameIndex = 0;
      currentFrame = (short)glyphIndexTable[mode][this.frameIndex];
      if(level == 0) {
         GameCanvas.keyStates[13] = false;
         GameCanvas.keyStates[8] = false;
         GameCanvas.transitionStep = 8;
         GameCanvas.menuFlag = 1;
         // Level 0 starts at scrollX 320 instead of its spawn point and opens with intro dialogue
         // 33.
         scrollX = 320;
         levelState = (byte)9;
         GameCanvas.energy2 = 0;
         levelIndex = 33;
         this.currentLevel2 = levelIndex + 0;
         startTime = System.currentTimeMillis();
         this.currentLevel2 = levelIndex + 0;
         this.levelNames = this.levelTexts[levelIndex];
         lastTick = 0;
      } else if(level == 8) {
         health = 100;
         hitCount = 0;
         levelState = 7;
         startTime = System.currentTimeMillis();
         animFrame = 0;
         GameCanvas.curtainBottom = 0;
         GameCanvas.curtainTop = 0;
         levelIndex = 7;
         this.currentLevel2 = levelIndex + 1;
         this.levelNames = this.levelTexts[levelIndex];
         lastTick = 0;
         tileSize = 32;
         scrollX = spawnX;
         cameraY = spawnY;
         playerX = defaultOriginX;
         offsetY = defaultOriginY;
         this.renderer.setCamera(scrollX, cameraY);
      } else {
         levelState = 0;
         // The dialogue becomes a single block at whatever levelIndex already holds.
         this.currentLevel2 = levelIndex + 0;
      }

      // Progress and counters are cleared only for levels 0, 3, 4 and 7 to 10. Other levels keep
      // them.
      if(level != 1 && level != 2 && level != 5 && level != 6 && level < 11) {
         this.resetProgress(blinkPhase);
         this.resetCounters(blinkPhase);
      }

      animFrame = 0;
      this.levelNames = this.levelTexts[levelIndex];
      lastTick = 0;
      levelStartTime2 = System.currentTimeMillis();
      elapsedTime = 0L;
      gameState.screen = 3;
      // Saving runs after the resets, so slot blinkPhase stores the fresh state.
      saveProgress(blinkPhase);
      saveCounters(blinkPhase);
      saveGame(blinkPhase);
      this.renderer.setCamera(scrollX, cameraY);
   }

   // Draws the left and right soft key labels at the bottom of the screen.
   private void drawSoftKeyLabels() {
      String leftLabel = "";
      String rightLabel = "";
      // columnCount picks the left label and fadeOut picks the right one. Any other value leaves
      // the empty string, so nothing is drawn.
      if(columnCount == 0) {
         leftLabel = decodeCzechText(this.layers[27][0]);
      }

      if(columnCount == 2) {
         leftLabel = decodeCzechText(this.layers[27][2]);
      }

      if(columnCount == 5) {
         leftLabel = decodeCzechText(this.layers[27][3]);
      }

      if(fadeOut == 1) {
         rightLabel = decodeCzechText(this.layers[27][1]);
      }

      if(fadeOut == 6) {
         rightLabel = decodeCzechText(this.layers[27][4]);
      }

      drawTextLimited(leftLabel, 8, (this.screenRows << 3) - 10, 5, leftLabel.length());
      // The right label is right-aligned at 9 px per glyph. For example, with tileX 30 a 4-letter
      // label starts at x 240 - 36 = 204.
      drawTextLimited(rightLabel, (this.tileX << 3) - rightLabel.length() * 9, (this.screenRows << 3) - 10, 5, rightLabel.length());
   }

   // Maps the single-byte codes 0x80-0x88 to Czech accented letters.
   public static String decodeCzechText(byte[] bytes) {
      StringBuffer buffer = new StringBuffer();
      byte[] data = bytes;
      int count = bytes.length;

      for(int index = 0; index < count; ++index) {
         byte value = data[index];
         // Masking with 255 maps negative bytes to 128-255 so the case labels can match. Codes
         // outside 128-136 pass through as that value.
         char character = (char)(value & 255);
         switch(character) {
         case 128:
                character = 283;
            break;
         case 129:
                character = 353;
            break;
         case 130:
                character = 382;
            break;
         case 131:
                character = 345;
            break;
         case 132:
                character = 328;
            break;
         case 133:
             character = 269;
             break;
         case 134:
            character = 268;
            break;
         case 135:
            character = 367;
            break;
         case 136:
            character = 344;
            break;
         }

         buffer.append(character);
      }

      return buffer.toString();
   }

   public void quitGame() {
      // The display is cleared first. destroyApp exceptions are ignored so that notifyDestroyed
      // always runs, because the platform does not call destroyApp after notifyDestroyed.
      this.app.display.setCurrent(null);

      try {
         this.app.destroyApp(true);
      } catch (Exception ignored) {
         ;
      }

      this.app.notifyDestroyed();
   }
}
