import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * GameScreen keeps the player's animation and movement state in static fields, so every instance
 * shares it. advanceFrame steps that state once per call.
 */
public class GameScreen {
    public static int mode = 0;
    public static short currentFrame;
    private static byte cutsceneStep = 0;
    private static byte chooser;
    public static byte facing;
    private static byte attackFlag;
    public static byte attackFlag2;
    public static byte keyHeld;
    private static byte spareByte;
    private static int gravityStep;
    private static Random random;
    public static int scrollX, cameraY, navIndex;
    public static int tileX, screenRows, offsetY, playerX;
    private static int airTime;
    private static boolean blockedFlag;
    public static byte levelState;
    public static int frameIndex;
    private static int entryIndex;
    public static byte aimAngle, energy2 = 100, difficulty = 1, cursor2;
    private static int verbIndex;
    private static byte chapter;
    private static byte animSpeed;
    public static byte[][] objects;
    private static byte[][] auxSprites;
    public static Image spriteSheet;
    private static boolean blockedFlag2;
    private static byte frameOffset;
    public static int ammo2;
    public static byte ammo5;
    public static short bonus2,
                        boundsHeight;
    public static int hitCount, tileSize = 32, fadeLevel, level;
    public static short healthFrameIndex, energyFrameIndex;
    public static int ammo3;
    public static short bonus;
    public static byte actionType;
    public static short[][] enemies;
    public static GameCanvas gameState;

//going through frames, two separate counters for true frame and array
private void advanceFrame() {
    // Each case plays the row glyphIndexTable[mode]. frameIndex is the position in that row and
    // currentFrame is the glyph id read from it. Horizontal steps are summed into airTime and
    // applied after the switch; vertical steps go straight to cameraY or offsetY. A case that
    // changes mode resets frameIndex and usually reloads currentFrame, so the new row is drawn in
    // the same tick. Any frameIndex++ that still runs afterwards makes the new mode start at frame
    // 1.
    switch (mode) {
        case 0:
            case 2:
            case 23:

                // frameIndex advances once every 10 calls. entryIndex runs 1 to 10, and the call
                // that finds 10 resets it and moves to the next frame.
                if (entryIndex == 10) {
                    entryIndex = 0;
                    frameIndex++;
                }
                entryIndex++;
                
                // For modes 0 and 2 the last frame is left out of the loop unless the four low
                // random bits are all zero, so it shows on about 1 pass in 16. Mode 23 always
                // plays its full row. The random draw is made on every tick. On reaching the limit
                // frameIndex wraps to 0, but currentFrame keeps the previous glyph for that tick.
                if (frameIndex < glyphIndexTable[mode].length - (((mode == 0 || mode == 2) && (random.nextInt() & 15) != 0) ? 1 : 0)) {
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                } else{
                    frameIndex = 0;
                }
                
                break;

            case 1:
            case 3:
             
                // A nonzero collisionState(5) ends the walk at once and drops to the matching idle
                // mode: 3 to 2, 1 to 0.
                if (collisionState(5) != 0) { // go check level collision
                    mode = (mode == 3) ? 2 : 0;
                    frameIndex = 0;
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                } else {
                    if ((frameIndex < glyphIndexTable[mode].length)) {
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    } else { // back to start
                        
                        // When the row ends, mode 3 falls back to 2 if the flag for the facing
                        // direction is no longer set: flag2Set for facing 4, flag5Set for facing
                        // 0.
                        if ((mode == 3) && ((!flag2Set() && facing == 4) || (!flag5Set() && facing == 0))) {
                           
                           mode = 2;
                        }
                        
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    // Only mode 2 reached through the fallback above gets here; its frames 0 and 1
                    // add no step. All other frames move 5 px per tick.
                    if (((frameIndex == 0 || frameIndex == 1) && mode == 2) != true)
                        airTime += (1 - (facing >> 1)) * 5;

                    // keyHeld counts ticks, so frameIndex advances every second call.
                    keyHeld++;

                    if (keyHeld > 1) {
                        frameIndex++;
                        keyHeld = 0;
                    }
                }
                 
                // Mode 1 checks the same direction flags on every tick, not only at the end of the
                // row.
                if ((mode == 1) && ((!flag2Set() && facing == 4) || (!flag5Set() && facing == 0))) {
                   
                        mode = 0;
                    
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                }
                 
            break;

        case 4:
        case 35: 

            // frameIndex is advanced before the read, so these rows start at their second entry
            // unless frameIndex was set elsewhere. At the end mode 4 returns to 0 and mode 35 to
            // 2.
            frameIndex++;

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else {
               mode = (mode == 4) ? 0 : 2;
               frameIndex = 0;
            }

            break;

        case 5:
            
            // Nothing in this case leaves mode 5. It keeps clearing keyStates[8] and actionType
            // while frameIndex runs past the row; mode 29 enters it at frame 8.
            GameCanvas.keyStates[8] = false;

            frameIndex++;

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                
                 GameCanvas.keyStates[8] = false;

                actionType = 0;
            }

            if (frameIndex == 4) {
               
                // At frame 4 two events start 16 px to each side and 56 px down, with opposite
                // direction values 4 and 0.
                enqueueEvent(5, 331, scrollX + playerX - 16, cameraY + offsetY + 56, 4, 4);
                enqueueEvent(5, 331, scrollX + playerX + 16, cameraY + offsetY + 56, 0, 4);
            }

            break;

        case 6:
 
            int moveX = 0;

            switch (frameIndex) {
                // Frame 0 clears keyStates[1] and falls through to the handling shared by frames 1
                // to 10.
                case 0:
                    
                    GameCanvas.keyStates[1] = false;

                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:

                    // attackFlag latches a press seen at any of these frames. Frame 11 reads it
                    // and then clears it.
                    if (flag1Set())
                        attackFlag = 1;

                    // The frameIndex++ below still runs after this switch, so mode 8 starts at
                    // frame 1. glyphIndexTable[8] needs at least two entries for the read that
                    // follows.
                    if (flag6Set()) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    frameIndex++;

                    break;

                case 5:

                    // Frame 5 loops while the player is on ground with no attack latched or
                    // pressed, returning to frame 0 on 7 ticks in 8. Math.abs(Integer.MIN_VALUE)
                    // stays negative, but its remainder by 8 is 0, so that draw leaves the loop.
                    if (checkGround() != 0 && attackFlag != 1) {
                        if (!flag1Set()) {
                            if ((Math.abs(random.nextInt()) % 8) != 0) {
                                frameIndex = 0;
                                break;
                            }
                        }
                    }

                    frameIndex++;

                    break;

                case 11:

                    // On ground a latched attack turns the player round into mode 9. flag6 is
                    // checked second, so mode 8 wins when both hold.
                    if (checkGround() == 1) {
                        frameIndex = 0;

                        if (attackFlag == 1) {
                            mode = 9;
                            facing = (facing == 0) ? (byte) 4 : (byte) 0;
                            frameIndex = 0;
                            currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        }

                        if (flag6Set()) {
                            mode = 8;
                            frameIndex = 0;
                            currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        }

                    } else {
                        frameIndex++;
                    }

                    attackFlag = 0;

                    break;

                // Frames 12 to 14 rise by 8, 16 and 16 px through the vertical step below, so
                // moveX holds a vertical amount in this case. Frames 13 and 14 also move 16 px
                // sideways.
                case 12:

                    moveX = -8;

                    frameIndex++;

                    break;

                case 13:
                    moveX = -16;

                    airTime += (1 - (facing >> 1)) * 16;
                    frameIndex++;

                    break;

                case 14:
                    moveX = -16;

                    airTime += (1 - (facing >> 1)) * 16;
                    frameIndex++;

                    break;

                // Frame 15 has no frameIndex++, so mode 0 starts at frame 0.
                case 15:
                    mode = 0;
                    frameIndex = 0;

            }

            // A vertical step goes to offsetY while it is below screenRows * 4 and cameraY is
            // positive. It goes to cameraY once offsetY reaches that row, and to offsetY again
            // when cameraY is 0 or less and offsetY is above 0. A blocked check skips it.
            if (checkBlocked() == 0) {
                if (((offsetY < ((screenRows << 2)) && cameraY > 0))) {
                    offsetY += moveX;
                } else if (offsetY >= ((screenRows << 2)) && cameraY > 0) {
                    cameraY += moveX;
                } else if (offsetY > 0 && cameraY <= 0) {
                    offsetY += moveX;
                }
            }

            currentFrame = (short) glyphIndexTable[mode][frameIndex];

            break;

        case 7:
            
            moveX = 0;

            switch (frameIndex) {
                // Frames 1 and 2 step sideways by 2 << frameIndex, 4 and 8 px, and rise by 4 <<
                // frameIndex, 8 and 16 px.
                case 1:
                case 2:
                    airTime += (1 - (facing >> 1)) * (2 << frameIndex);
                    moveX = (4 << frameIndex);
                    break;

                case 3:
                    airTime = 0;
                    moveX = 8;
                    break;

                case 4:
                    airTime += (1 - (facing >> 1)) * 12;
                    moveX = (checkBlockedState() == 0) ? -16 : 0;
                    break;

                case 5:
                    airTime += (1 - (facing >> 1)) * 8;
                    moveX = (checkBlockedState() == 0) ? -8 : 0;
                    break;

                case 6:
                    airTime += (1 - (facing >> 1)) * 8;
                    moveX = (checkBlockedState() == 0) ? -8 : 0;
                    break;

                case 7:
                    if (checkBlockedState() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                    }
            }

            // ammo2 drops by the signed horizontal step gathered this tick.
            ammo2 -= airTime;

            currentFrame = (short) glyphIndexTable[mode][frameIndex];
            frameIndex++;

            // Landing switches to mode 6 and a nonzero tileKind(4) switches to mode 10; both leave
            // before the vertical step.
            if (snapToGround() == 1) {
                mode = 6;
                frameIndex = 0;
                break;
            }

            if (tileKind(4) != 0) {
                mode = 10;
                frameIndex = 0;
                break;
            }

            // frameIndex is already advanced, so only frames 0 to 2 apply their rise. A blocked
            // rise ends the jump in mode 0 with both steps cleared.
            if (frameIndex < 4) {

                if (checkBlocked() == 0) {
                    // Rising moves the camera while offsetY is at most screenRows * 4 + 4 and
                    // cameraY is positive; otherwise the player moves on screen.
                    if (((offsetY) <= ((screenRows << 2) + 4)) && cameraY > 0) {
                        cameraY -= moveX;
                    } else
                        offsetY -= moveX;
                } else {
                    mode = 0;
                    airTime = moveX = 0;
                    frameIndex = 0;
                }
            }

            break;

        case 8:

            currentFrame = (short) glyphIndexTable[mode][frameIndex];

            switch (frameIndex) {
                case 0:

                    if (checkBlockedState() == 1) {
                        ammo5 = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    // Mode 8 counts the fall in ammo5, 8 per tick from 0. Frame 0 advances at 56
                    // and resets. Frame 1 stops at 40 without resetting, so frame 2 starts from 40
                    // and advances at 104. Landing in frames 0 to 2 costs nothing. Landing in
                    // frame 3 takes ammo5, 104, from energy2, so 100 becomes -4.
                    ammo5 += 8;

                    if (ammo5 > 48) {
                        frameIndex++;
                        ammo5 = 0;
                    }

                    break;

                case 1:

                    if (checkBlockedState() == 1) {
                        ammo5 = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    ammo5 += 8;

                    if (ammo5 > 32)
                        frameIndex++;

                    break;

                case 2:
                     
                    if (checkBlockedState() == 1) {
                        ammo5 = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    ammo5 += 8;

                    if (ammo5 > 100) {
                        frameIndex++;
                    }

                    break;

                case 3:

                    if (checkBlockedState() == 1) {
                        energy2 -= ammo5;
                        ammo5 = 0;
                        frameIndex = 0;
                        mode = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    scrollView();
                    
                    break;
            }

            // The fall drifts sideways by checkCeiling(8) in the facing direction. The byte cast
            // applies to the sign only.
            airTime = ((byte) (1 - (facing >> 1))) * checkCeiling(8);

            break;

        case 9:

            // After landing the switch below runs with frameIndex 0 and does nothing, and the
            // frameIndex++ at the end leaves mode 6 at frame 1.
            if (snapToGround() == 1) {
                mode = 6;
                frameIndex = 0;
            }

            switch (frameIndex) {
                case 2:

                    // Frame 2 rises 16 px and frames 3 to 8 rise 4 px each, 40 px in all, while
                    // moving 8 px sideways. Being blocked switches to mode 8, which starts at
                    // frame 1 because of the frameIndex++ below.
                    if (checkBlocked() == 0) {
                        cameraY -= 16;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 3:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 4:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 5:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 6:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 7:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 8:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        cameraY -= 4;
                    } else {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }
                    break;

                case 9:

                    airTime += (1 - (facing >> 1)) * 8;

                    break;

                case 10:

                    airTime += (1 - (facing >> 1)) * 8;

                    break;

                case 11:

                    if (snapToGround() == 1) {
                        mode = 6;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    mode = 8;
                    frameIndex = 0;
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    break;
            }

            currentFrame = (short) glyphIndexTable[mode][frameIndex];

            frameIndex++;

            break;

        case 10:

        case 12:

            // Modes 10 and 12 hold their first glyph. Below level 1 difficulty is forced back to
            // 1.
            if (level < 1) {
                difficulty = 1;
            }

            currentFrame = (short) glyphIndexTable[mode][0];

            break;

        case 11:

            // Sideways steps per frame are 2, 2, 4, 4, 6, 6, then 4 for frames 6 to 11. ammo2
            // drops by the same signed amount.
            switch (frameIndex) {
                case 0:
                case 1:
                    airTime += ((1 - (facing >> 1)) << 1);
                    ammo2 -= ((1 - (facing >> 1)) << 1);
                    break;

                case 2:
                case 3:
                    airTime += ((1 - (facing >> 1)) << 2);
                    ammo2 -= ((1 - (facing >> 1)) << 2);
                    break;

                case 4:
                case 5:
                    airTime += ((1 - (facing >> 1)) * 6);
                    ammo2 -= ((1 - (facing >> 1)) * 6);
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    airTime += ((1 - (facing >> 1)) << 2);
                    ammo2 -= ((1 - (facing >> 1)) << 2);
                    break;
            }

            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
               mode = 10;
            }

            frameIndex++;

            // This check runs even after the row ended and mode became 10. The mode is kept only
            // while tileKind(4) is nonzero and the step is free. airTime times the sign is the
            // step as a positive distance.
            if (tileKind(4) != 0 && (collisionState((byte) (airTime * (1 - (facing >> 1)))) == 0)) {
                break;
            } else {
                mode = 8;
                frameIndex = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                break;
            }

        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
             
            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
               // Modes 13 to 15 return to mode 0, and modes 16 and 17 return to mode 2.
               mode = (mode <= 15) ? 0 : 2;
            }

            frameIndex++;

            break;

        case 18:

            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
                // Mode 18 hands over to the last frame of mode 38. The frameIndex++ below moves
                // past that row, so mode 38 keeps that glyph.
                mode = 38;
                frameIndex = glyphIndexTable[mode].length - 1;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            }

            frameIndex++;

            break;

        // Modes 19 and 25 share one attack. In mode 25 every spawn point is 10 px lower; at the
        // end 19 returns to 0 and 25 to 2.
        case 19:
        case 25:

            /*
             * action codes: 0, 1-9, 10 and 11 each take their own branch below
             */

            if (actionType == 0) {
                if (frameIndex < glyphIndexTable[mode].length)
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                else {
                    frameIndex = 0;
                    mode = (mode == 19) ? 0 : 2;
                }

                // The shot is released at frame 3. Levels 0 to 2 always spawn at tileX << 3 minus
                // 32, row 90, whatever the facing. Elsewhere a collisionState(16) of 1 outside
                // level 9 queues event 6 instead. The spawn x is 13 px ahead for facing 0 and 30
                // px back for facing 4.
                if (frameIndex == 3) {
                    if ((level >= 0) && (level <= 2)) {
                        spawnSlot(1, 3, scrollX + (tileX << 3) - 32, cameraY + (0) + 90,
                                0, 0);
                        playSound(12);
                    }

                    else if (frameIndex == 3 && (level != 0 && level != 1 && level != 2)) {

                        // go check collision
                        if (collisionState((byte) 16) == 1 && level != 9) {
                            enqueueEvent(6, 289, 
                                    scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + offsetY + 25 + ((mode == 25) ? 10 : 0), facing,
                                    cameraY + offsetY + 25 + ((mode == 25) ? 10 : 0));
                        } else {
                            spawnSlot(1, facing, scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + offsetY + 25 + ((mode == 25) ? 10 : 0),
                                    ((levelState == 11)) ? 4 : 12, 0);
                            playSound(12);
                            
                             // In level 9, enemy row 3 reacts when its column 9 differs from
                             // facing and its column 7 is not 8 or 9. Column 7 is set to 5 and
                             // column 8 is reloaded from animationTable. The height test compares
                             // column 2 plus |column 4 + 48| with the player's y plus 55.
                             if (level == 9 && enemies[3][7] != 8 && enemies[3][7] != 9 && (enemies[3][2] + Math.abs(enemies[3][4] + 48)) <= cameraY + offsetY + 55 && facing != enemies[3][9]) {
                                enemies[3][7] = 5;
                                enemies[3][13] = 0;
                                enemies[3][12] = 0;
                                enemies[3][8] =
                                        (short) animationTable[enemies[3][0]][enemies[3][7]][0];
                            }
                            
                             // In level 8, row 0 reacts the same way without the height test; here
                             // the test only picks animation start 0 or 7.
                             if (level == 8 && enemies[0][7] != 8 && enemies[0][7] != 9 && facing != enemies[0][9]) {
                                enemies[0][7] = 5;
                                enemies[0][13] = 0;

                                if ((enemies[0][2] + Math.abs(enemies[0][4] + 48)) <= cameraY + offsetY + 55) {
                                    enemies[0][12] = 0;

                                } else {

                                    enemies[0][12] = 7;
                                }

                                enemies[0][8] =
                                        (short) animationTable[enemies[0][0]][enemies[0][7]][enemies[0][12]];
                            }
                            
                        }
                    }

                 }

                frameIndex++;

            } else if (actionType > 0 && actionType < 10) {
                // actionType 1 to 9 hold the row on its first two frames; frameIndex stops at 2.
                if (frameIndex < 2) {
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    frameIndex++;
                }

            } else if (actionType == 10) {
                // actionType 10 jumps to frame 3 without drawing. Frame 3 is where actionType 11
                // fires.
                frameIndex = 3;

            } else if (actionType == 11) {
                if (frameIndex < glyphIndexTable[mode].length) {
                    if (frameIndex == 3) {
                        // go check collision
                        if (collisionState((byte) 16) == 1) {
                            enqueueEvent(6, 289, 
                                    scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + offsetY + 25 + ((mode == 25) ? 10 : 0), facing,
                                    cameraY + offsetY + 25 + ((mode == 25) ? 10 : 0));
                        } else {
                            // Before spawning with slot type 2, event 10 is queued at tileX << 1
                            // and offsetY.
                            enqueueEvent(10, 0, tileX << 1, offsetY, facing, offsetY);
                            spawnSlot(2, facing, scrollX + playerX + ((facing == 0) ? 13 : -30),
                                    cameraY + offsetY + 25 + ((mode == 25) ? 10 : 0), 12, 0);
                            playSound(12);
                        }
                    }

                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    frameIndex++;
                } else {
                     
                    frameIndex = 0;
                     mode = (mode == 19) ? 0 : 2;
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    // actionType 11 is cleared only here, once its row has finished.
                    actionType = 0;
                }
            }
            break;

        case 20:

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else {
                frameIndex = 0;
            }

            frameIndex++;

            break;

        case 21:

            // Unless levelState is 9, mode 21 waits for attackFlag2 to reach 3. With frameIndex 0
            // it grows by 1 a tick, so the move starts on the third tick. It is cleared after each
            // step.
            if (levelState == 9 || attackFlag2 >= 3) {

                currentFrame = (short) glyphIndexTable[mode][frameIndex];

                int tileBelowChar =
                        tileAt(
                                ((1 - (facing >> 1)) * -12),
                                (((chapter != 0) && (chapter != 2)) ? 56 : -8));
                // The tile is probed 12 px against the facing direction, 56 px down when chapter
                // is 1 and 8 px up otherwise. Ids 453 to 456 let the move go on.
                boolean checkIceWrapBelow =
                        ((tileBelowChar >= 453) && (tileBelowChar <= 456)) ? true : false;

                // chapter 2 is resolved on first use: a matching tile sets 0, and anything else
                // sets 1 and lets the move go on.
                if (chapter == 2) {
                    if (checkIceWrapBelow == true) {
                        chapter = 0;
                    } else {
                        checkIceWrapBelow = true;
                        chapter = 1;
                    }
                }

                switch (frameIndex) {
                    case 0:

                        if (checkIceWrapBelow == true) {
                            if ((offsetY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                                // While the camera moves, tileSize changes by the opposite of
                                // cameraY's change, so cameraY + tileSize stays the same; the
                                // offsetY-only branch leaves tileSize alone. Chapter 0 shifts up
                                // 12 px, chapter 1 down 4 px.
                                cameraY -= ((chapter == 0) ? 12 : -4);
                                offsetY -= ((chapter == 0) ? 4 : 0);
                                tileSize += ((chapter == 0) ? 12 : -4);
                            } else
                                offsetY -= ((chapter == 0) ? 12 : -4);
                            break;
                        } else {
                            // Without a matching tile, chapter 0 goes to mode 40 below level 10
                            // and to mode 20 otherwise; chapter 1 goes to mode 29.
                            mode = ((chapter == 0)) ? ((level < 10 ? 40 : 20)) : 29;
                            frameIndex = 0;
                            currentFrame = (short) glyphIndexTable[mode][frameIndex];
                            moveX = 1;
                            break;
                        }

                    case 1:

                        if ((offsetY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                            cameraY -= ((chapter == 0) ? 4 : -12);
                            offsetY += ((chapter == 0) ? 4 : 0);
                            tileSize += ((chapter == 0) ? 4 : -12);

                        } else
                            offsetY -= ((chapter == 0) ? 4 : -12);
                }

                frameIndex++;

                attackFlag2 = 0;
            } else {
                if (attackFlag2 < 3) {
                    attackFlag2 += frameIndex + 1;
                }
            }

            // After frames 0 and 1 the player turns round and goes to mode 20.
            if (frameIndex == 2) {
                mode = 20;
                facing = (byte) ((facing == 0) ? 4 : 0);
                frameIndex = 0;
            }

            break;

        case 22:
            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else {
                // frameIndex++ follows the set to 3, so mode 30 is entered at frame 4.
                frameIndex = 3;
                mode = 30;
            }

            frameIndex++;

            break;

        case 24:

            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 23;
            }

            int sign = 1 - (facing >> 1);

            // This reduces to: at frame 0, if the tile 16 px ahead is neither 467 nor 468, switch
            // to mode 32. The frameIndex != 0 term cannot change the result, and ±16 fits in a
            // byte.
            if ((tileAt((byte) (sign * 16), 0) != 467 && tileAt((byte) (sign * 16), 0) != 468 || frameIndex != 0)
                    && frameIndex == 0) {
                mode = 32;
                frameIndex = 0;
            }

            // Frames 0 and 1 add no step; later frames move 4 px per tick.
            if (frameIndex != 0 && frameIndex != 1) {
                airTime += (1 - (facing >> 1)) * 4;
            }

            frameIndex++;

            break;

        case 26:

            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 23;
            }

            frameIndex++;

            break;

        case 27:

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else {
               frameIndex = 0;
                mode = 10;
            }

            frameIndex++;

            break;

        case 28:

            final int BOMB_RANGE = 56,
                      BOMB_DEPTH = 24;
            byte floatPointer = 0;
            int direction = 1 - (facing >> 1);

            // The search probes 25 columns, from 80 down to 56 px ahead, and 7 rows, from 24 to 48
            // px up, for tile 450. A hit leaves only the inner loop, so later, nearer columns
            // overwrite the target and the nearest hit wins. With no hit frameIndex stays 23, and
            // the frame 23 case turns that into mode 8 or 0.
            if (frameIndex == 0) { // search for the target tile 450
                frameIndex = 23;
                for (floatPointer = (byte) (BOMB_DEPTH + 1); (--floatPointer) >= 0; ) {
                    for (int i = 0; i <= BOMB_DEPTH; i += 4) {
                        if (tileAt(
                                        (byte) (direction * (BOMB_RANGE + floatPointer)),
                                        (byte) (-BOMB_DEPTH - i))
                                == 450) {
                            // The guard keeps the first saved difficulty when several hits in the
                            // same search each set it to 3.
                            if (difficulty != 3)
                                cursor2 = difficulty; // keep the previous value, restored on frame 7
                            difficulty = 3;

                            // The target x is snapped to the middle of its 8 px cell. + binds
                            // before >>, so a sum of 203 gives 200 + 4 = 204.
                            bonus2 = (short) ((direction * (BOMB_RANGE + floatPointer) + scrollX + playerX >> 3 << 3) + 4);
                            // verbIndex is (56 + floatPointer) / 4: 14 for the nearest column and
                            // 20 for the farthest. Frames 10 to 19 step airTime by it.
                            verbIndex = (BOMB_RANGE + floatPointer) * 2 / 8;

                            boundsHeight = (short) ((-BOMB_DEPTH - i) + cameraY + (offsetY));

                            frameIndex = 0;
                            break;
                        }
                    }
                }
            }

            if (frameIndex == 7) {
                difficulty = cursor2;
            }

            switch (frameIndex) {

                // Frame 8 plays the sound and falls through to share frame 9's values.
                case 8:
                    playSound(4);
                     
                case 9:

                    healthFrameIndex = (short) (facing == 0 ? 43 : 7);
                    energyFrameIndex = 9;

                    break;

                case 10:

                    airTime += (((1 - (facing >> 1)) * verbIndex));

                    healthFrameIndex = (short) ((facing == 0 ? 43 : 7) - airTime);
                    energyFrameIndex = 9;

                    break;

                case 11:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    // Frames 11 to 19 move cameraY by +16, +8, +8, +4, then -8, -8, -12, -4, -4.
                    // Both halves total 36, so the arc ends at the height it started.
                    cameraY += 16;

                    healthFrameIndex = (short) ((facing == 0 ? 32 : 18) - airTime);
                    energyFrameIndex = (byte) -6;

                    break;

                case 12:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY += 8;

                    healthFrameIndex = (short) ((facing == 0 ? 28 : 22) - airTime);
                    energyFrameIndex = (byte) -7;

                    break;

                case 13:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY += 8;

                    healthFrameIndex = (short) ((28) - airTime);
                    energyFrameIndex = (byte) -7;

                    break;

                case 14:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY += 4;

                    healthFrameIndex = (short) ((28) - airTime);
                    energyFrameIndex = (byte) -2;

                    break;

                case 15:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY -= 8;

                    healthFrameIndex = (short) ((28) - airTime);
                    energyFrameIndex = (byte) 10;

                    break;

                case 16:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY -= 8;

                    healthFrameIndex = (short) ((27) - airTime);
                    energyFrameIndex = (byte) 9;

                    break;

                case 17:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY -= 12;

                    healthFrameIndex = (short) ((27) - airTime);
                    energyFrameIndex = (byte) 13;

                    break;

                case 18:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY -= 4;

                    healthFrameIndex = (short) ((26) - airTime);
                    energyFrameIndex = (byte) 5;

                    break;

                case 19:

                    airTime += (((1 - (facing >> 1)) * verbIndex));
                    cameraY -= 4;

                    healthFrameIndex = (short) ((26) - airTime);
                    energyFrameIndex = (byte) 5;

                    break;

                case 20:

                    // Frames 20 to 23 end the arc: in the air it goes on as mode 8, on ground as
                    // mode 0. The shared advance below then moves the new mode to frame 1.
                    if (checkBlockedState() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    healthFrameIndex = (short) ((26) + ((facing == 0) ? -30 : 30));
                    energyFrameIndex = (byte) 15;

                    break;

                case 21:

                    if (checkBlockedState() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    healthFrameIndex = (short) ((26) + ((facing == 0) ? -40 : 40));
                    energyFrameIndex = (byte) 25;

                    break;

                case 22:

                    if (checkBlockedState() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    healthFrameIndex = 0;
                    energyFrameIndex = 0;

                    break;

                case 23:

                    if (checkBlockedState() == 0) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    } else {
                        mode = 0;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    healthFrameIndex = 0;
                    energyFrameIndex = 0;

                    break;
            }

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                frameIndex++;
            } else {
               frameIndex = 0;
                mode = 0;
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            }

            break;

        case 29:

            // In levels 4 to 6 and 10 to 12, a fall with energy left, no hit, at frame 2 and more
            // than 16 counted may end through findTeleportSpot. When it returns 1, the rest of
            // this tick is skipped.
            if ((energy2 > 0) && (hitCount == 0) && (frameIndex == 2) && (ammo5 > 16)
                    && ((level >= 4 && level <= 6) || (level >= 10 && level <= 12))) {
                if (findTeleportSpot(-16, 12) == 1)
                    break;
            }

            currentFrame = (short) glyphIndexTable[mode][frameIndex];

            switch (frameIndex) {
                case 0:

                    // Levels 4 to 6 queue four events around the player on each of frames 0 to 2.
                    if (level >= 4 && level <= 6) {
                        enqueueEvent(5, 331, 
                                scrollX + playerX - 16, cameraY + offsetY + 28, 0, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX + 16, cameraY + offsetY + 28, 4, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX - 8, cameraY + offsetY + 60, 3, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX + 8, cameraY + offsetY + 60, 1, 0);
                    }

                    if (checkBlockedState() == 1) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    frameIndex = 1;

                    break;

                case 1:

                    if (level >= 4 && level <= 6) {
                        enqueueEvent(5, 331, 
                                scrollX + playerX - 20, cameraY + offsetY + 24, 0, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX + 20, cameraY + offsetY + 24, 4, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX - 4, cameraY + offsetY + 64, 3, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX + 4, cameraY + offsetY + 64, 1, 0);
                    }

                    if (checkBlockedState() == 1) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    scrollView();

                    frameIndex = 2;
                    // ammo5 counts from 0 in frame 2.
                    ammo5 = 0;

                    break;

                case 2:

                    if (level >= 4 && level <= 6) {
                        enqueueEvent(5, 331, 
                                scrollX + playerX - 16, cameraY + offsetY + 28, 0, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX + 16, cameraY + offsetY + 28, 4, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX - 8, cameraY + offsetY + 56, 0, 0);
                        enqueueEvent(5, 331, 
                                scrollX + playerX + 8, cameraY + offsetY + 56, 4, 0);
                    }
                    if (checkBlockedState() == 0) {
                        scrollView();

                        ammo5 += 8;

                        // Frame 2 lasts until ammo5 passes 96, twelve ticks of 8. Landing here
                        // goes to mode 8.
                        if (ammo5 > 96) {
                            frameIndex++;
                            ammo5 = 0;
                        }
                    } else if (checkBlockedState() == 1) {
                        mode = 8;
                        frameIndex = 0;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    break;

                case 3:

                    // Frame 3 advances on every free tick, so it lasts one tick. Landing in frame
                    // 3 or 4 goes to mode 33.
                    if (checkBlockedState() == 0) {
                        scrollView();

                        frameIndex++;
                        ammo5 += 8;

                        if (ammo5 > 48) {
                            frameIndex++;
                            ammo5 = 0;
                        }
                    } else if (checkBlockedState() == 1) {
                        frameIndex = 0;
                        mode = 33;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    }

                    break;

                case 4:

                    if (checkBlockedState() == 1) {
                        frameIndex = 0;
                        mode = 33;
                        currentFrame = (short) glyphIndexTable[mode][frameIndex];
                        break;
                    }

                    offsetY += 8;

                    ammo5 += 8;

                    // In frame 4 the player drops 8 px a tick on screen. Once ammo5 passes
                    // screenRows * 4 - 40, energy2 is set to 0 and mode 5 starts at frame 8.
                    if (ammo5 > ((screenRows << 2)) - 40) {
                        energy2 = 0;
                        mode = 5;
                        frameIndex = 8;
                    }

                    break;
            }

            break;

        case 30:

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];

                frameIndex++;

            } else {
                // Mode 30 loops from frame 3, so its first three entries are not replayed.
                frameIndex = 3;
                mode = 30;
            }

            break;

        case 31:
            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 20;
            }

            frameIndex++;

            break;

        case 32:

            if ((level >= 4 && level <= 6) || (level >= 10 && level <= 12)) {
                if (findTeleportSpot(-8, 8) == 1)
                    break;
            }

            moveX = 0;

            // Frame 2 rises 16 px and frames 3 to 8 rise 4 px, and frames 3 to 10 move 8 px
            // sideways. A blocked rise falls back to mode 29. Frame 11 goes to mode 29 in levels 4
            // to 6 and to mode 8 elsewhere.
            switch (frameIndex) {
                case 2:

                    if (checkBlocked() == 0) {
                        moveX = 16;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 3:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        moveX = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 4:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        moveX = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 5:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        moveX = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 6:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        moveX = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 7:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        moveX = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 8:

                    airTime += (1 - (facing >> 1)) * 8;

                    if (checkBlocked() == 0) {
                        moveX = 4;
                    } else {
                        mode = 29;
                        frameIndex = 0;
                        break;
                    }
                    break;

                case 9:

                    airTime += (1 - (facing >> 1)) * 8;

                    break;

                case 10:

                    airTime += (1 - (facing >> 1)) * 8;

                    break;

                case 11: // determine next mode in cycle

                    mode = (level >= 4 && level <= 6) ? 29 : 8;
                    frameIndex = 0;

                    break;
            }

            if (offsetY <= ((screenRows << 2)) + 4 && cameraY > 0) {
                cameraY -= moveX;
            } else {
                offsetY -= moveX;
            }

            currentFrame = (short) glyphIndexTable[mode][frameIndex];

            frameIndex++;

            break;

        case 33:

            frameIndex++;

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            }

            // Mode 33 queues the same pair of events as mode 5, at frame 3.
            if (frameIndex == 3) {
              
                enqueueEvent(5, 331, 
                        scrollX + playerX - 16, cameraY + offsetY + 56, 4, 4);
                enqueueEvent(5, 331, 
                        scrollX + playerX + 16, cameraY + offsetY + 56, 0, 4);
            }

            break;

        case 34:

            // aimAngle gains 8 a tick and the row advances when it passes 8, so each frame lasts
            // two ticks. After the row, cameraY moves up by fadeLevel and the player falls in mode
            // 29 unless a teleport spot is found.
            aimAngle += 8;

            if (aimAngle > 8) {
                if (frameIndex < glyphIndexTable[mode].length) {
                    currentFrame = (short) glyphIndexTable[mode][frameIndex];
                    frameIndex++;
                    aimAngle = 0;
                } else {
                    cameraY -= fadeLevel;

                    if ((level >= 4 && level <= 6) || (level >= 10 && level <= 12)) {
                        if (findTeleportSpot(-24, 16) == 1)
                            break;
                    }

                    mode = 29;
                    frameIndex = 0;
                }
            }

            break;

        case 36:

            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 20;
            }

            frameIndex++;

            // Mode 36 repeats the mode 21 step on frames 3 and 4 without the attackFlag2 delay,
            // and at frame 5 turns round into mode 30.
            if (frameIndex > 2) {

                int tileCharAbove =
                        tileAt(
                                ((1 - (facing >> 1)) * -12),
                                (((chapter != 0) && (chapter != 2)) ? 56 : -8));
                boolean checkIceWrapAbove =
                        ((tileCharAbove >= 453) && (tileCharAbove <= 456)) ? true : false;

                if (chapter == 2) {
                    if (checkIceWrapAbove == true) {
                        chapter = 0;
                    } else {
                        checkIceWrapAbove = true;
                        chapter = 1;
                    }
                }

                switch (frameIndex) {
                    case 3:

                        if (checkIceWrapAbove == true) {
                            if ((offsetY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                                cameraY -= ((chapter == 0) ? 12 : -4);
                                offsetY -= ((chapter == 0) ? 4 : 0);
                                tileSize += ((chapter == 0) ? 12 : -4);
                            } else
                                offsetY -= ((chapter == 0) ? 12 : -4);
                            break;
                        } else {
                            mode = ((chapter == 0)) ? 20 : 29;
                            frameIndex = 0;
                            currentFrame = (short) glyphIndexTable[mode][frameIndex];
                            moveX = 1;
                            break;
                        }

                    case 4:

                        if ((offsetY <= ((screenRows << 2) + 4) && cameraY > 0)) {
                            cameraY -= ((chapter == 0) ? 4 : -12);
                            offsetY += ((chapter == 0) ? 4 : 0);
                            tileSize += ((chapter == 0) ? 4 : -12);

                        } else
                            offsetY -= ((chapter == 0) ? 4 : -12);
                }

                if (frameIndex == 5) {
                    mode = 30;
                    facing = (byte) ((facing == 0) ? 4 : 0);
                    frameIndex = 0;
                }
            }

            break;

        case 37:

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            } else {
               frameIndex = 0;
                mode = 0;
                // keyStates[8] is cleared only when the row ends.
                GameCanvas.keyStates[8] = false;
            }

            frameIndex++;

            break;

        case 38:

            if (frameIndex < glyphIndexTable[mode].length) {
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
                frameIndex++;
            }

            break;
            
              case 39:

            if (frameIndex < glyphIndexTable[mode].length)
                currentFrame = (short) glyphIndexTable[mode][frameIndex];
            else {
               frameIndex = 0;
                mode = 10;
            }

            frameIndex++;

            break;

        case 40:

            // Mode 40 turns round and rises 12 px at frame 1, then turns back and drops 12 px at
            // frame 4. Facing and height end where they started before mode 20.
            if (frameIndex == 1) {
                facing = (byte) ((facing == 0) ? 4 : 0);
                if (((offsetY <= ((screenRows << 2) + 4) && cameraY > 0))) {

                    cameraY -= 12;
                    tileSize += 12;
                } else
                    offsetY -= 12;
            } else if (frameIndex == 4) {
                facing = (byte) ((facing == 0) ? 4 : 0);
                if (((offsetY <= ((screenRows << 2) + 4) && cameraY > 0))) {
                    cameraY += 12;
                    tileSize -= 12;
                } else
                    offsetY += 12;

                frameIndex = 0;
                mode = 20;
            }

            currentFrame = (short) glyphIndexTable[mode][frameIndex];

            frameIndex++;

            break;
    }

    // apply the horizontal movement to the player or to the camera
    if (level > 2 || levelState == 9 || levelState == 10) {
        // airTime is applied only when level is above 2 or levelState is 9 or 10, and it is
        // cleared only inside this block. collisionState gets the step as a positive distance for
        // either facing.
        if (facing == 0 && collisionState((byte) airTime) == 0) { // go right
            // levelState 10 moves the player directly and never scrolls.
            if (levelState != 10) {

                // check if player should move or camera
                if ((playerX < GameCanvas.canvasWidth / 2 && scrollX + GameCanvas.canvasWidth < (gravityStep << 3))
                        || ((playerX >= GameCanvas.canvasWidth / 2) &&
                                (scrollX + GameCanvas.canvasWidth)
                                        < (gravityStep << 3))) {
                    // The outer test reduces to scrollX + canvasWidth < gravityStep << 3. Inside
                    // it the player walks up to mid-screen and then the view scrolls.
                    if (playerX < GameCanvas.canvasWidth / 2 &&
                            scrollX + GameCanvas.canvasWidth < (gravityStep << 3))
                        playerX += airTime;
                    else
                        scrollX += airTime;

                } else if (playerX < GameCanvas.canvasWidth
                        - ((level >= 4 && level <= 6) || (level >= 9) ? ((mode == 7 || mode == 9) ? 40 : 24) : 0)
                        && scrollX + GameCanvas.canvasWidth >= (gravityStep << (3))) {
                    // At the right scroll limit the player walks on to canvasWidth minus a margin:
                    // 24 px in levels 4 to 6 and 9 and up, 40 px there in modes 7 and 9, and none
                    // elsewhere.
                    playerX += airTime;
                }

            } else
                playerX += airTime;
            airTime = 0;
        } else if (facing == 4 && collisionState((byte) ( -airTime)) == 0) { // go left
            if (levelState != 10) {
                // Moving left: right of mid-screen with scrollX above 0, the player walks back
                // toward the middle. At or left of it the view scrolls until scrollX is 0. After
                // that the player walks while playerX is above 16, or above 0 outside levels 4 to
                // 6 and 9 and up.
                if (!(playerX > GameCanvas.canvasWidth / 2 && scrollX > 0)) {
                    if (playerX <= GameCanvas.canvasWidth / 2 && scrollX > 0)
                        scrollX += airTime;
                    else if (playerX > ((level >= 4 && level <= 6) || (level >= 9) ? 16 : 0))
                        playerX += airTime;
                } else
                    playerX += airTime;
            } else
                playerX += airTime;
            airTime = 0;
        } else {
            // A blocked step, or a facing other than 0 or 4, just discards airTime.
            airTime = 0;
        }
    }
}
}
