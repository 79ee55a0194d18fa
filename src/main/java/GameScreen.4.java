import com.nokia.mid.sound.Sound;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All level state lives in static fields shared across instances.
 */
public class GameScreen {
	public static short bonus2;
	public static byte facing;
	public static short[][][] frameTable;
	public static byte[][] hitboxes;
	public static byte[][][] animations;
	public static byte[][] objects2;
	private static byte[][] auxSprites;
	public static byte facing2;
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
	private static byte flashTimer;
	private static byte lastPlayerState;
	private static long elapsedTime2;
	private static Random random;
	public static int ammo2;
	public static byte entryTick;
	public static short energy;
	private static short highScore = 323;
	private static boolean paused;
	public static short bonus;
	public static short bgScroll;
	public static byte actionType;
	public static byte alertLevel;
	private static byte animTick;
	private static byte bonusFlag;
	public static byte energy2 = 100;
	public static byte difficulty = 1;
	public static byte combo;
	private static boolean blockedFlag;
	public static byte cursor = 0;
	private static byte airborne = 0;
	private static final byte[] tileIds = {14,14,17,17,17,15,16,36,18};
	public static Sound[] sounds;
	private static long[] highScoreValues = {5000L,4000L,3000L,2000L,1000L};
	private static long startTime;
	public static int frameIndex;
	private static int entryIndex;
	private static int airTime;
	public static int tileX;
	public static int screenRows;
	public static short[][] enemies;
	private static int[][] paletteData;
	private static byte[] effectData;
	private static int frameCounter;
	private static int freeTail;
	public static short[][] objects;
	public static short[][] hazards;
	private static int gravityStep;
	private static int mapHeight;
	public static SpriteSheet renderer;
	public static GameCanvas gameState;
	public static String[] levelNames;
	public static int levelIndex;
	public static int currentLevel2;
	public static short lastTick;
	public static String[][] levelTexts;

	/**
	 * Indices into gameState.keyStates.
	 */
	public static final int KEY_LEFT = 1;
	public static final int KEY_RIGHT = 2;
	public static final int KEY_RMNUM = 3;
	public static final int KEY_UP = 5;
	public static final int KEY_DOWN = 6;
	public static final int KEY_FIRE = 8;
	public static final int KEY_SELECT = 10;
	public static final int KEY_START = 13;
	public static final int THRESHOLD = 480;

	/**
	 * By precedence this is FIRE alone on screen 3, and FIRE or START on any other screen.
	 */
	private boolean isTransition() {
		return (gameState.screen == 3 ? gameState.keyStates[KEY_FIRE] : gameState.keyStates[KEY_FIRE]
				|| gameState.keyStates[KEY_START]);
	}
    
    // Empties all eight slots and refills the ring of free slot indices.
    private static void clearSlots() {
        for (int i = 0; i < 8; i++) {
            int[] entry = paletteData[i];
            entry[0] = 0;
            effectData[freeTail++ & 7] = (byte)i;
            entry[1] = 0;
            entry[2] = 0;
            entry[3] = 0;
            entry[4] = 0;
            entry[5] = 0;
            entry[6] = 0;
        }
        frameCounter = 0;
        // The loop wrote the ring starting at the old freeTail, so its order may be rotated, but
        // all eight positions hold distinct slot numbers; zeroing both counters then marks all
        // eight as free.
        freeTail = 0;
    }
    
    public static void spawnSlot(int type, int direction, int startX, int startY, int speedX, int speedY) {
        // frameCounter counts allocations and freeTail counts releases since the last clearSlots,
        // so their difference is the number of live slots; spawning is refused once eight are
        // live. Both counters only grow, and only their low three bits index the ring.
        if (frameCounter < freeTail + 8) {
            facing2 = 1;
            int[] entry = paletteData[effectData[frameCounter++ & 7]];
            entry[0] = type;
            entry[1] = direction;
            entry[2] = startX;
            entry[3] = startY;
            entry[4] = speedX;
            entry[5] = speedY;
            entry[6] = 0;
        }
    }
    
    private static void updateSlots() {
        int slotCount = paletteData.length;
        for (int index = 0; index < slotCount; index++) {
            int[] entry = paletteData[index];
            if (entry[0] != 0) {
                switch (entry[0]) {
                    // No break: type 2 raises alertLevel and then runs the same code as type 1.
                    case 2:
                    	alertLevel = 20;
                    	                  
                    case 1:
                        if (level >= 0 && level <= 2) 
                        {
                            // On levels 0 to 2, entry[6] is the tick count and scripts the path:
                            // ticks 1 to 6 nudge the position, tick 7 tests for a hit or a solid
                            // tile, and tick 8 always frees the slot.
                            switch (entry[6]) {
                                case 1:
                                    entry[2] -= 25;
                                    entry[3] -= 10;
                                    break;
                                case 2:
                                    entry[2] -= 10;
                                    entry[3] -= 5;
                                    break;
                                case 3:
                                    entry[2] -= 10;
                                    entry[3] -= 5;
                                    break;
                                case 4:
                                    entry[2] -= 10;
                                    entry[3] += 5;
                                    break;
                                case 5:
                                    entry[2] -= 5;
                                    entry[3] += 5;
                                    break;
                                case 6:
                                    entry[2] -= 10;
                                    break;
                                case 7:
                                    if (checkEnemyCollision(0, 0, 0, 0, entry[2] + 10, entry[3] + 20, 310, 0) == 2) {
                                        frameIndex = 0;
                                        freeSlot(index);
                                    }
                                    if (checkSolid(entry[2] + 10, entry[3] + 20, 310) == 1) {
                                        freeSlot(index);
                                    }
                                    break;
                                case 8:
                                    freeSlot(index);
                                    break;
                                default:
                                    break;
                            }
                            // Frames 304 to 311 follow the tick; facing2 is 1 for ticks 1 to 3 and
                            // 0 afterwards.
                            if (entry[6] > 0) {
                                if (entry[6] < 4) {
                                    facing2 = 1;
                                } else {
                                    facing2 = 0;
                                }
                                renderer.addDraw(entry[2] - 10, entry[3], 303 + entry[6], 3, 0);
                            }
                        }
                        else
                        {
                        	renderer.addDraw(entry[2], entry[3], 287, 3, entry[1]);
                            						        	                             	
                        	if (mode != 5) 
                            {
                                int hitCheck = checkEnemyCollision(entry[2] - 8, entry[3], 287, entry[1], 0, 0, 0, 0);
                                if (hitCheck == 1) 
                                { 		
                                    // A hit while mode is 2, 3, 16, 25 or 35 switches to 35, from
                                    // any other mode to 4. Each hit costs 10 of energy2, so from
                                    // 100 ten hits reach 0.
                                    mode = mode == 2 || mode == 3 || mode == 16 || mode == 25 || mode == 35 ? 35 : 4;
                                    energy2 -= 10;
                                						                                	
                                    frameIndex = 0;
            		                gameState.keyStates[8] = false;
            		                actionType = 0;
            		                
                                    freeSlot(index);
                                }
                            }
                            int hitResult = checkEnemyCollision(0, 0, 0, 0, entry[2], entry[3], 287, entry[1]);
                            if (hitResult == 2 || hitResult == 3) {
                                // The first enemy hit only raises alertLevel to 10 and the slot
                                // keeps going; once alertLevel is 10, on a result of 3, or on
                                // level 8, the slot is freed.
                                if (hitResult != 3 && alertLevel != 10 && level != 8) {
                                    alertLevel = 10;
                                } else {
                                    freeSlot(index);
                                }
                            }
                           
                            // Slots moving in a nonzero direction test 16 px behind their x. Level
                            // 8 skips this test, so slots there pass through solid tiles.
                            if (level != 8 && checkSolid(entry[2] + ((entry[1] == 0) ? 0 : -16), entry[3], 287) == 1) {
                                freeSlot(index);
                            } 
                        
	                        int tope = tileValueAt(entry[2], entry[3]);
	                        int bottom = tileValueAt(entry[2] + 4, entry[3]);
	                        // Tile values 469 to 511 under the slot or 4 px to its right end it
	                        // with event 6.
	                        if (tope >= 469 && tope < 512 || bottom >= 469 && bottom < 512) {
			                	 enqueueEvent(6, 289, entry[2], entry[3], entry[1], entry[3]);
	                        	 freeSlot(index);
	                        }
	                        
                            if (level == 9 && enemies[3][7] == 5) {
								// The hurt box is 32 by 72 px, starting 24 px left of the enemy x
								// plus the size of field 3 and 24 px above its y; the test runs
								// once per objects2 row whose kind is 28.
								int left = enemies[3][1] + Math.abs(enemies[3][3]) - 24;
								int top = enemies[3][2] - 24;
								int wd = 32;
								int ht = 72;
								int hz = objects2.length;
								for (int hi = 0; hi < hz; hi++) {
									if (objects2[hi][0] == 28) {
										int hb = rectsOverlap(left, top, wd, ht, entry[2] + ((entry[1] == 0)? 12 : -24), entry[3], 12,4);
										if (hb == 1) {
											enqueueEvent(6, 289, entry[2],entry[3], entry[1], entry[3]);
						                    freeSlot(index);
						                    
											enemies[3][13] += 5;
											// Each hit adds 5 to field 13. The state changes only
											// while the player overlaps a 94 by 32 px area near
											// the enemy, which also resets field 12 and reloads
											// field 8 for the new state.
											if (mode != 37 && checkPlayerOverlap(enemies[3][1] + Math.abs(enemies[3][3]) - 50,
											enemies[3][2] + Math.abs(enemies[3][4]), 94, 32) == 1) {				
												enemies[3][7] = 4;
												enemies[3][12] = (short) 0;
												enemies[3][8] = enemyFrames[enemies[3][0]][enemies[3][7]][enemies[3][12]];
												enemies[3][13] = 0;
												break;
											}
										}
									}
								}
	                        } else if (level == 8 && enemies[0][7] == 5) {
								int left = enemies[0][1] + Math.abs(enemies[0][3]) - 24;
								int top = enemies[0][2] - 24;
								int wd = 32;
								int ht = 72;
								int hz = objects2.length;
								for (int hi = 0; hi < hz; hi++) {
									if (objects2[hi][0] == 28) {
										int hb = rectsOverlap(left, top, wd, ht, entry[2] + ((entry[1] == 0)? 12 : -24), entry[3], 12, 4);
										if (hb == 1) {
											enqueueEvent(6, 289, entry[2],
													entry[3], entry[1], entry[3]);
						                    freeSlot(index);
						                    
						                    if (checkPlayerOverlap(enemies[0][1] + Math.abs(enemies[0][3]) - 50,
											enemies[0][2] + Math.abs(enemies[0][4]), 94, 32) == 1) {				
												enemies[0][7] = 14;
												enemies[0][12] = (short) 0;
												enemies[0][8] = enemyFrames[enemies[0][0]][enemies[0][7]][enemies[0][12]];
												enemies[0][13] = 0;
											}
										}
									}
								}
	                        }
                        }
                        break;
                    default:
                        break;
                    
                }
                // Direction 0 moves right; every other direction, including 3 and 5, subtracts
                // speedX.
                if (entry[1] == 0) {
                    entry[2] += entry[4];
                } else {
                    entry[2] -= entry[4];
                }
                entry[3] += entry[5];
                entry[6] = entry[6] + 1;
                
                if (levelState == 11) {
                    // In levelState 11 a slot crossing the right screen edge sets ammo2 to 64 and
                    // bonusFlag.
                    if (entry[2] > GameScreen.scrollX + (tileX << 3)) {
                        ammo2 = 64;
                        bonusFlag = (byte) (0x1);
                    }
                }

                // Slots leave the pool past the screen edge matching their direction: 8 px beyond
                // the right edge for 0, the left edge for 4, the bottom row for 5 and 35 px below
                // the view top for 3. tileX and screenRows give the screen size in 8 px tiles.
                if (entry[2] >= renderer.scrollX + (tileX << 3) + 8 && entry[1] == 0) {
                    freeSlot(index);
                } else if (entry[2] <= renderer.scrollX && entry[1] == 4) {
                    freeSlot(index);
                } else if (entry[3] >= cameraY + (screenRows << 3) && entry[1] == 5) {
                    freeSlot(index);
                } else if (entry[3] <= cameraY + 35 && entry[1] == 3) {
                    freeSlot(index);
                }
                
            }
        }
    }
    
    /**
     * Pushes the slot number back onto the free ring, so it belongs once to each spawnSlot
     * allocation; entry[0] = 0 is what updateSlots treats as an empty slot.
     */
    private static void freeSlot(int slot) {
        paletteData[slot][0] = 0;
        effectData[(freeTail++) & 7] = (byte) slot;
        paletteData[slot][1] = 0;
        paletteData[slot][2] = 0;
        paletteData[slot][3] = 0;
        paletteData[slot][4] = 0;
        paletteData[slot][5] = 0;
        paletteData[slot][6] = 0;
    }
    
    private int tileKind(int dx) {
        // 1 - (facing >> 1) gives +1 for facing 0 or 1, 0 for 2 or 3, and -1 for 4 or 5; probe
        // offsets are multiplied by it to look ahead.
        int dirSign = 1 - (facing >> 1);
        int tileType = tileAt(dirSign * dx, 0);
        if (tileType == 451 || tileType == 452) 
            return 1;
        if (tileType == 450) 
            return 2;
        return 0;

    }
    
    /**
     * Probes four tiles 55 px down at 0, 2, 8 and 10 px ahead. Support needs a tile below
     * THRESHOLD other than 449 in both the near pair and the far pair; combo is then returned as
     * it is.
     */
    private int checkBlocked2() {
    	int direction = 1 - (facing >> 1);
    	int footTile1 = tileAt(0, 55);
        int footTile2 = tileAt(direction * 2, 55);
        int footTile3 = tileAt(direction * 8, 55);
        int footTile4 = tileAt(direction * 10, 55);
      
        if ((footTile4 < THRESHOLD && footTile4 != 449
        	|| footTile3 < THRESHOLD && footTile3 != 449)
        	&& (footTile1 < THRESHOLD && footTile1 != 449 
        	|| footTile2 < THRESHOLD && footTile2 != 449)) {
            return combo;
        }
                                
        // On levels 3 to 8 an unsupported position first snaps cameraY down to a multiple of 8,
        // e.g. 103 to 96.
        if (level > 2 && level <= 8) {
            cameraY = (cameraY >> 3) << 3;
        }     
                             
        return 1;
    }
    
	private boolean flag1Set() {
        return gameState.keyStates[KEY_LEFT];
    }
    private boolean flag5Set() {
        return gameState.keyStates[KEY_UP];
    }
    private boolean flag6Set() {
        return gameState.keyStates[KEY_DOWN];
    }
    private boolean flag2Set() {
        return gameState.keyStates[KEY_RIGHT];
    }
    private boolean flag14Set() {
        return gameState.keyStates[14];
    }
    private boolean flag3Set() {
        return gameState.keyStates[KEY_RMNUM];
    }
    private boolean flag10Set() {
        return gameState.keyStates[KEY_SELECT];
    }
    /**
     * START counts only in the listed level states.
     */
    private boolean isRunning() {
        if (levelState == 3 || levelState == 6 || levelState == 7 || levelState == 9 
        	|| levelState == 10 || levelState == 11 || levelState == 12 || levelState == 13) {
            return (gameState.keyStates[KEY_START]);
        }
        return false;
        
    }

	/**
	 * Each of the 474 /spr entries is a width byte, a height byte and w*h+58 data bytes, stored
	 * after the two size bytes. /pal holds seven 780-byte blocks. Any exception is printed and
	 * swallowed, leaving the later resources unloaded and the open stream unclosed.
	 */
	public void loadResources() {
		int i, sl;
		DataInputStream frameStream, grandStream, specialStream;
		try {
			renderer.tileImage = Image.createImage("/til.png");
            grandStream = new DataInputStream(this.getClass().getResourceAsStream("/spr"));
            renderer.tileHeaders = new byte[474][];
            for (i = 0; i < 474; i++) {
            	final int w = grandStream.readUnsignedByte();
                final int h = grandStream.readUnsignedByte();
                renderer.tileHeaders[i] = new byte[w * h + 60];
                renderer.tileHeaders[i][0] = (byte) w;
                renderer.tileHeaders[i][1] = (byte) h;
                grandStream.readFully(renderer.tileHeaders[i], 2, w * h + 58);
            }
            grandStream.close();
            specialStream = new DataInputStream(this.getClass().getResourceAsStream("/pal"));
            renderer.tileData = new byte[7][];
            sl = 780; 
            for (i = 0; i < 7; i++) {
            	renderer.tileData[i] = readBytes(specialStream, sl);
            }
            specialStream.close();
            frameStream = new DataInputStream(this.getClass().getResourceAsStream("/frames"));
            readSpriteData(frameStream);
            frameStream.close();
            
            gameState.splashImage = Image.createImage("/universal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static byte[] readBytes(DataInputStream loc9, int count) throws IOException {
		byte[] pnge = new byte[count];
		loc9.readFully(pnge);
		return pnge;
	}
	
	private static short[] readShorts(DataInputStream loc10, int count) throws IOException {
		int i;
		short[] ints = new short[count];
		for (i = 0; i < count; i++) {
			ints[i] = loc10.readShort();
		}
		return ints;
	}
	
	private static void readLevelHeader(DataInputStream loc23) throws IOException {
		int i;
		byte i10, i11;
		spawnX = loc23.readInt();
		spawnY = loc23.readInt();
		defaultOriginX = loc23.readInt();
		defaultOriginY = loc23.readInt();
		i10 = loc23.readByte();
		// Counts are read as signed bytes, so a count above 127 gives a negative array size.
		objects = new short[i10][];
		for (i = 0; i < i10; i++) {
			i11 = loc23.readByte();
			objects[i] = new short[i11];
			for (byte j = 0; j < i11; j++) {
				// Fields 1 to 3 come in tiles and are scaled to pixels by 8; the short cast keeps
				// this correct only for values below 4096.
				if (j == 0x1 || j == 0x2 || j == 0x3) {
					objects[i][j] = (short) (loc23.readShort() << 3);
				} else {
					objects[i][j] = loc23.readShort();
				}
			}
			// These kinds keep field 3 in file units: 5 becomes 40 and back to 5.
			if (objects[i][0] == 56 || objects[i][0] == 53 || objects[i][0] == 67 || objects[i][0] == 57 || objects[i][0] == 62) {
				objects[i][3] >>= 3;
			}
		}
		i10 = loc23.readByte();
		hazards = new short[i10][];
		for (i = 0; i < i10; i++) {
			i11 = loc23.readByte();
			hazards[i] = new short[i11];
			for (byte j = 0; j < i11; j++) {
				if (j == 0x1 || j == 0x2 || j == 0x3) {
					hazards[i][j] = (short) (loc23.readShort() << 3);
				} else {
					hazards[i][j] = loc23.readShort();
				}
			}
		}
		i10 = loc23.readByte();
		enemies = new short[i10][];
		for (i = 0; i < i10; i++) {
			i11 = loc23.readByte();
			enemies[i] = new short[i11];
			for (byte j = 0; j < i11; j++) {
				// Enemies scale fields 1 to 6 instead of 1 to 3.
				if (j == 0x1 || j == 0x2 || j == 0x3 || j == 0x4 || j == 0x5 || j == 0x6) {
					enemies[i][j] = (short) (loc23.readShort() << 3);
				} else {
					enemies[i][j] = loc23.readShort();					
				}
			}
		}
		i10 = loc23.readByte();
		// Each map object is exactly five shorts.
		renderer.mapObjects = new short[i10][5];
		for (i = 0; i < i10; i++) {
			renderer.mapObjects[i][0] = loc23.readShort();
			renderer.mapObjects[i][1] = loc23.readShort();
			renderer.mapObjects[i][2] = loc23.readShort();
			renderer.mapObjects[i][3] = loc23.readShort();
			renderer.mapObjects[i][4] = loc23.readShort();
		}
	}

	/**
	 * Sections are read in a fixed order: frame table, hitboxes, animations, objects2, auxSprites.
	 * The outer counts for hitboxes and objects2 are shorts, the others signed bytes.
	 */
	private static void readSpriteData(DataInputStream loc7) throws IOException {
		int i;
		short i10;
		
		byte i11;
		i10 = (short) loc7.readByte();
		frameTable = new short[i10][][];
		for (i = 0; i < i10; i++) {
			i11 = loc7.readByte();
			frameTable[i] = new short[i11][3];
			for (int j = 0; j < i11; j++) {
				frameTable[i][j][0] = loc7.readShort();
				frameTable[i][j][1] = loc7.readShort();
				frameTable[i][j][2] = loc7.readShort();
			}
		}
		i10 = loc7.readShort();
		hitboxes = new byte[i10][];
		for (i = 0; i < i10; i++) {
			i11 = loc7.readByte();
			hitboxes[i] = new byte[i11];
			for (int j = 0; j < i11; j++) {
				hitboxes[i][j] = loc7.readByte();				
			}
		}
		i10 = (short) loc7.readByte(); 
		animations = new byte[i10][][];
		for (i = 0; i < i10; i++) {
			i11 = loc7.readByte();
			animations[i] = new byte[i11][3];
			for (int j = 0; j < i11; j++) {
				animations[i][j][0] = loc7.readByte();
				animations[i][j][1] = loc7.readByte();
				animations[i][j][2] = loc7.readByte();
			}
		}		
		i10 = loc7.readShort(); 
		objects2 = new byte[i10][];
		for (i = 0; i < i10; i++) {
			i11 = loc7.readByte();
			objects2[i] = new byte[i11];
			for (int j = 0; j < i11; j++) {
				objects2[i][j] = loc7.readByte();
			}
		}		
		i10 = (short) loc7.readByte(); 
		auxSprites = new byte[i10][];
		for (i = 0; i < i10; i++) {
			i11 = loc7.readByte();
			auxSprites[i] = new byte[i11];
			for (int j = 0; j < i11; j++) {
				auxSprites[i][j] = loc7.readByte();
			}
		}
	}
	
	private void readMapHeader(DataInputStream loc8) throws IOException {
		// The field stops holding the old map before the new array is read.
		renderer.tileMap = null;
		// Dimensions are stored as powers of two: a byte of 6 gives 64 tiles, 512 px. gravityStep
		// receives the width in tiles and mapHeight the height.
		gravityStep = (short) (0x1 << loc8.readUnsignedByte());
		mapHeight = (short) (0x1 << loc8.readUnsignedByte());
		renderer.mapTilesWide = gravityStep;
		renderer.spareCount = mapHeight;
		renderer.mapWidth = gravityStep << 3;
		renderer.mapHeight = mapHeight << 3;
		// Read as width * height shorts; snapToGround indexes it as row * mapTilesWide + column.
		renderer.tileMap = readShorts(loc8, gravityStep * mapHeight);
	}

	/**
	 * Stores into statics, so creating another instance replaces the canvas and renderer for all
	 * code.
	 */
	public GameScreen(GameCanvas base, SpriteSheet drawer) {
		gameState = base;
		renderer = drawer;
	}
	
	/**
	 * Moves 8 px per call: offsetY grows to half the screen, then cameraY scrolls until the map
	 * bottom is in view, then offsetY grows again up to the full screen height.
	 */
	private void scrollView() {
		if (offsetY < gameState.screenHeight / 2 && cameraY + gameState.screenHeight < mapHeight << 3) {
            offsetY += 8;
        } else if (offsetY >= gameState.screenHeight / 2 && cameraY + gameState.screenHeight < mapHeight << 3) {
            cameraY += 8;
        } else if (offsetY < gameState.screenHeight && (cameraY + gameState.screenHeight) >= (mapHeight << 3)) {
            offsetY += 8;
        }
	}

	/**
	 * Scans 25 columns 56 to 80 px ahead and rows 24 to 48 px up, only on even entryIndex. Bit 0
	 * of elapsedTime2 makes the switch to levelState 8 with text 46 happen once, while the arrow
	 * and "9" are drawn for each matching probe.
	 */
	public void paintMarker(Graphics page) {
		int i, j, nextTile;
		int i10 = 1 - (facing >> 1);
		
		i = 25;
		while (--i >= 0) {
			for (j = 0; j <= 24; j += 4) {
				if ((entryIndex & 0x1) == 0) {
					nextTile = tileAt(i10 * (56 + i), -24 - j);
					if (nextTile == 450) {
						if ((elapsedTime2 & 1) == 0x0) {
							levelState = 8;
							currentLevel2 = levelIndex = 46;
							levelNames = levelTexts[46];
							renderer.spareByte = 1;
							lastTick = 0;
							elapsedTime2 |= 1;
							lastPlayerState = levelState;
							startTime = System.currentTimeMillis();
						}
						page.setClip(tileX << 2, (screenRows >> 2) + 40 + 20, 19, 19);
						page.drawImage(
						gameState.arrowImage,
						tileX << 2, (screenRows >> 2) + 40 + 20, 20);
						// Restores the full-screen clip after the 19 by 19 arrow; anchor 20 is TOP
						// | LEFT.
						page.setClip(0, 0, tileX << 3, screenRows << 3);
						page.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
						page.drawString("9", (tileX << 2) - 8, (screenRows >> 2) + 60, 20);
					}
				}
			}
		}
	}
	private static final int GND_TILE2 = 448;
	private static final int GND_TILE3 = 449;
	private int snapToGround() {
        int i, j, nx;
        int i10 = 1 - (facing >> 1);
        
        // Probes 6 to 16 px ahead and 4 to 16 px down in 2 px steps; the tile compared with 448
        // lies 24 px further back.
        for (i = 6; i <= 16; i += 2) {
            for (j = 4; j <= 16; j += 2) {
            	nx = tileAt(i10 * (i + (facing << 1)), j);
				int tile = tileAt(i10 * (i + (facing << 1) - 24), j);
                // a ledge tile ahead with free space behind it
                if (tile < GND_TILE2 && (nx == GND_TILE2 || nx == GND_TILE3 || nx == 469 
                		|| nx == 477 || nx == 470 || nx == 473 )) {
                   if(levelState == 0 && difficulty != 1) difficulty = 1;
                    
                    // The modulo by the map width keeps only the tile column. With width 64, row
                    // 10 and column 37 it gives 37, so nx is 296 minus scrollX and playerX: the
                    // ledge column relative to the player.
                    nx = ((cameraY + j + offsetY)/8 * renderer.mapTilesWide + 
                    		(scrollX + playerX + i10 * (i))
                            /8) % renderer.mapTilesWide * 8 - scrollX - playerX;
                    // When facing forward this shifts scrollX by nx - 8, when facing back (i10 =
                    // -1) by nx + 14; with i10 = 0 scrollX stays.
                    scrollX += i10 * ((i10 > 0) ? (nx - 8) :
                        -(nx + 14));
                    // Aligns cameraY to the tile row at the probe, then lifts it 6 px: cameraY 100
                    // with j 8 gives 104, then 98.
                    cameraY = ((cameraY + j - 4) >> 3) << 3;
                    cameraY -= 6;
                    airTime = 0;
                    return 1;
                }
            }
        }
        return 0;
    }
	
}
