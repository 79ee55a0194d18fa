import java.io.DataInputStream;

/*
 * GameScreen - gameplay state: level data loading and the collision tests
 * between the player, weapons, enemies and level objects.
 */
public class GameScreen
{
    /* Enemy animation states (enemy[7]) */
    private final static int ENEMY_HIT = 7;
    private final static int ENEMY_DEAD = 8;

    /* Player modes entered from findTeleportSpot */
    private final static int FIRE_CHARGE = 20;
    private final static int SLASH_FIRE_CHARGE = 23;

    public static short currentFrame;
    public static byte facing;
    public static byte[][] byteTable;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int playerY;
    public static int playerX;
    public static int scrollY;
    public static int counter;
    public static byte subMode;
    private static byte ammo6;                  //Number of enemies currently in state 2
    public static byte alertLevel;              //Damage dealt by a 287 hit
    public static byte cursor = 0;
    private static byte airborne = 0;
    private static int killCount;
    public static int frameIndex;
    private static int airTime;                 //Horizontal offset found by findTeleportSpot
    public static short[][] enemies;
    public static short[][] objects;
    public static SpriteSheet renderer;         //Responsible for images import
    public static ScorpionKingApp app;
    public static byte[][][] layers;            //All tile maps for current level section
    public static String[][] levelTexts;

    ////
    private static int checkEnemyCollision(int left, int top, int entityTile, int entityAnchor, int otherLeft, int otherTop, int otherTile, int otherAnchor)
    {
        int rect2Width;
        byte rect2Height;
        // An otherLeft of exactly 0 always selects the player's body box, even when a real
        // rectangle starts at x 0.
        if(otherLeft==0)
        {
            //No second rectangle given: use the player's body box
            otherLeft = scrollX + playerX - 9;
            otherTop = playerY + scrollY + 13;
            rect2Width = 22;
            rect2Height = 42;
        }
        else
        {
            rect2Width = renderer.tileHeaders[otherAnchor == otherAnchor ? otherTile : otherTile][0];
            rect2Height = renderer.tileHeaders[otherTile][1];
        }

        byte entityW = renderer.tileHeaders[entityTile][0];
        byte entityH = renderer.tileHeaders[entityTile][1];
        // Tile 287 narrows to a 2-pixel strip, centred when the anchor is 0. Example: width 30
        // gives left + 15, width 2.
        if(entityTile == 287)
        {
            left += entityAnchor == 0 ? (entityW/2) : 0;
            entityW = 2;
        }
        if(otherTile == 287)
        {
            otherLeft += otherAnchor == 0 ? (entityW/2) : 0;
            rect2Width = 2;
        }
        if(otherTile == 310)
            rect2Width/=2;

        // A direct overlap returns 1 at once, so enemies and objects are not tested for that call.
        if(otherLeft + rect2Width > left && left + entityW > otherLeft && otherTop + rect2Height > top && top + entityH > otherTop)
            return 1;

        //Enemy collision
        for(int index = enemies.length;--index>=0;)
        {
            short[] enemy = enemies[index];
            if(level>=0&&level<=2&&enemy[7]!=9)
            {
                if(enemy[7]!=ENEMY_DEAD)
                {
                    // This 10-pixel kill test runs before the 40-pixel alert test, so a close 316
                    // hit kills instead of alerting.
                    if( otherTile == 316 && otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 10
                            && (enemy[1] + Math.abs(enemy[3]) + 10) > otherLeft && otherTop + rect2Height > enemy[2]
                            && (enemy[2]+8) > otherTop)
                    {
                        // ammo6 counts enemies in state 2, so it is decremented whenever one
                        // leaves that state and never goes below 0.
                        if(enemy[7]==2&&ammo6>0)
                            ammo6--;
                        enemy[7]=ENEMY_DEAD;
                        enemy[12] = 0;
                        enemy[13] = 0;
                        enemy[10] = 0;
                        enemy[8] = (short)animationTable[enemy[0]][enemy[7]][0];
                        killCount++;
                        enqueueEvent(11,0,enemy[1] + Math.abs(enemy[3]), enemy[2],index,0);

                        if(level==1||level==2)
                        {
                            //Move the last object to the enemy's position
                            objects[objects.length-1][1]=(short)(enemy[1] + Math.abs(enemy[3]));
                            objects[objects.length-1][2]=(short)(enemy[2] + Math.abs(enemy[4])+32);
                        }

                        return 2;
                    }

                    if(enemy[7]!=2&&otherTile==316&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 40
                            && enemy[1] + Math.abs(enemy[3]) + 40 > otherLeft
                            && otherTop + rect2Height > enemy[2] - renderer.tileHeaders[enemy[8]][3]
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 30 > otherTop)
                    {
                        enemy[7]=2;
                        // Folds the offset into enemy[1] and resets it, moving the centre by 4
                        // pixels when enemy[3] was at least 8. Example: 100 and -20 (centre 120)
                        // become 112 and 12 (centre 124).
                        enemy[1]=(short)(enemy[1] + Math.abs(enemy[3])-8);
                        enemy[3]=12;
                        enemy[9] = 0;
                        ammo6++;
                        enemy[13] = 1;
                        enemy[10] = 8;
                        enemy[12] = 0;
                        enemy[8] = (short)animationTable[enemy[0]][enemy[7]][0];
                        return 2;
                    }

                    if(enemy[7]!=2&&otherTile==340&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 88
                            && enemy[1] + Math.abs(enemy[3]) + 88 > otherLeft
                            && otherTop + rect2Height > enemy[2] - renderer.tileHeaders[enemy[8]][3]
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 50 > otherTop)
                    {
                        enemy[7]=2;
                        enemy[1]=(short)(enemy[1] + Math.abs(enemy[3])-8);
                        enemy[3]=12;
                        enemy[9] = 0;
                        ammo6++;
                        enemy[13] = 1;
                        enemy[10] = 8;
                        enemy[12] = 0;
                        enemy[8] = (short)animationTable[enemy[0]][enemy[7]][0];
                        return 2;
                    }

                    if(otherTile==310&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 12
                            && enemy[1] + Math.abs(enemy[3]) + 12 > otherLeft
                            && otherTop + rect2Height > enemy[2] + renderer.tileHeaders[enemy[8]][3]
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 46 > otherTop)
                    {
                        if(enemy[7]==2&&ammo6>0)
                            ammo6--;
                        killCount++;
                        enemy[7]=ENEMY_DEAD;
                        enemy[12] = 0;
                        enemy[13] = 0;
                        enemy[8] = (short)animationTable[enemy[0]][enemy[7]][0];
                        return 2;
                    }

                    //Wider range on the side given by enemy[9]; no early return
                    if(enemy[7]!=2&&otherTile==310&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - (enemy[9]==0?0:100)
                            && enemy[1] + Math.abs(enemy[3]) + (enemy[9]==0?100:0) > otherLeft
                            && otherTop + rect2Height > enemy[2] + renderer.tileHeaders[enemy[8]][3] - 20
                            && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 56 > otherTop)
                    {
                        enemy[7]=2;
                        ammo6++;
                        enemy[1]=(short)(enemy[1] + Math.abs(enemy[3])-8);
                        enemy[3]=8;
                        enemy[9] = 0;
                        enemy[13] = 1;
                        enemy[10] = 8;
                        enemy[12] = 0;
                        enemy[8] = (short)animationTable[enemy[0]][enemy[7]][0];
                    }
                    continue;
                }

                // Dead enemies in levels 0 to 2 react only to tile 310. enemy[4] steps from 0 to
                // -1 once, but the hit is reported every time.
                if(otherTile==310&&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 8
                        && enemy[1] + Math.abs(enemy[3]) + 8 > otherLeft
                        && otherTop + rect2Height > enemy[2] + renderer.tileHeaders[enemy[8]][3] + 24
                        && enemy[2] + renderer.tileHeaders[enemy[8]][3] + 40 > otherTop)
                {
                    if(enemy[4]==0)
                    {
                        enemy[4]--;
                        enemy[13] = -1;
                    }
                    return 2;
                }
                continue;
            }

            // Only types 4, 5, 6 and 8 take damage here, and only when not in state 5, 7, 8 or 9
            // and facing differently from the player. Everything else falls to the type 1 test.
            if(     enemy[0]!=8&&(enemy[0]<4||enemy[0]>6)||
                    enemy[7]==5||enemy[7]==ENEMY_HIT||enemy[7]==ENEMY_DEAD||enemy[7]==9||enemy[9]==facing||
                    otherLeft + rect2Width <= enemy[1] + Math.abs(enemy[3]) - 8 || enemy[1] + Math.abs(enemy[3]) + 8 <= otherLeft ||
                    otherTop + rect2Height <= enemy[2]-renderer.tileHeaders[enemy[8]][3] + 8 || enemy[2]-renderer.tileHeaders[enemy[8]][3] + 46 <= otherTop)
            {
                if(enemy[0]==1&&enemy[7]<7&&enemy[9]!=facing
                        &&otherLeft + rect2Width > enemy[1] + Math.abs(enemy[3]) - 13 && enemy[1] + Math.abs(enemy[3]) + 9 > otherLeft
                        &&otherTop + rect2Height > enemy[2] + enemy[4] && enemy[2] + enemy[4] + 48 > otherTop)
                {
                    // While mode is 37 and frameIndex is below 16, hits are ignored and report no
                    // collision.
                    if(mode==37&&frameIndex<16)
                        return 0;
                    // alertLevel stays at 50 after the first hit, since it is static.
                    if(alertLevel==20)
                        alertLevel=50;
                    if(enemy[7]!=ENEMY_HIT||enemy[7]!=ENEMY_DEAD)
                        enemy[10]-=(otherTile==287)?alertLevel:10;

                    if(enemy[10]<=0)
                    {
                        enemy[7]=ENEMY_DEAD;
                        enemy[12]=0;
                        enemy[13]=0;
                        enemy[10]=0;
                        enemy[8]=(short)animationTable[enemy[0]][enemy[7]][0];
                        killCount++;
                    }
                    else
                    {
                        enemy[7]=ENEMY_HIT;
                        enemy[12]=0;
                        enemy[8]=(short)animationTable[enemy[0]][enemy[7]][0];
                    }
                    return 2;
                }
                continue;
            }

            if(mode==37&&frameIndex<16)
                return 0;
            if(alertLevel==20 && (enemy[0]==4||enemy[0]==5))
                alertLevel=50;
            // Type 6 takes half damage: 25 from a 287 hit once alertLevel is 50, and 5 from
            // anything else.
            if(enemy[0]==6)
                enemy[10]-=(otherTile==287)?(alertLevel/2):5;
            else
                enemy[10]-=(otherTile==287)?alertLevel:10;
            enemy[13]=0;

            // enemy[10] is the remaining health; it is clamped to 0 on death.
            if(enemy[10]>0)
            {
                enemy[7]=ENEMY_HIT;
                enemy[12]=0;
            }
            else
            {
                enemy[7]=ENEMY_DEAD;
                enemy[12]=0;
                enemy[13]=0;
                enemy[10]=0;
                killCount++;
            }
            // Must follow the state change, since it picks the first frame of the new state's
            // animation.
            enemy[8]=(short)animationTable[enemy[0]][enemy[7]][0];
            return 2;
        }

        //Objects check: only 287 and 310 interact with level objects
        for(int index = objects.length;--index>=0;)
        {
            short[] obj = objects[index];
            if(otherTile!=287&&otherTile!=310)
                continue;

            // obj[3] becomes 1, so this fires once per object.
            if(obj[0]==57&&obj[3]==0&&otherLeft + rect2Width > obj[1] - 10 && obj[1] + 20 > otherLeft &&
                    otherTop + rect2Height > obj[2] - 18 && obj[2] + 18 > otherTop)
            {
                playSound(3);
                enqueueEffect(4,357,obj[1],obj[2]);
                obj[3]=1;
                return 2;
            }

            // Two hits are needed when obj[6] is 20: the first sets obj[6] to 10, and the next
            // takes the else branch and sets state 2. That branch does not return, so later tests
            // still run.
            if(obj[0]==56&&obj[3]!=2&&otherLeft + rect2Width > obj[1] + obj[7] - 12 && obj[1] + obj[7] + 12 > otherLeft &&
                    otherTop + rect2Height > obj[2] + obj[8] - 12 && obj[2] + obj[8] + 12 > otherTop)
            {
                if(alertLevel!=20&&obj[6]!=10)
                {
                    if(obj[6]==20&&obj[3]<2)
                    {
                        enqueueEffect(3,342,obj[1] + obj[7],obj[2] + obj[8]);
                        obj[3]=5;
                        obj[6]=10;
                        return 2;
                    }
                }
                else
                {
                    obj[6]=0;
                    enqueueEffect(3,342,obj[1] + obj[7],obj[2] + obj[8]);
                    enqueueEvent(1,341,obj[1] + obj[7],obj[2] + obj[8],obj[5],obj[2] + obj[8]);
                    obj[3]=2;
                }
            }

            //Also marks the following object
            if(obj[0]==53&&obj[3]==0&&otherLeft + rect2Width > obj[1] - 12 && obj[1] + 10 > otherLeft &&
                    otherTop + rect2Height > obj[2] && obj[2] + 32 > otherTop)
            {
                obj[3]=1;
                // The entry after a type 53 is marked as well, so a 53 must not be the last
                // object.
                objects[index+1][3]=1;
                return 2;
            }

            // Type 50 reports 3 on every overlap, with no state kept; only tile 287 also spawns
            // event 6.
            if(obj[0]==50&&otherLeft + rect2Width > obj[1] - 16 && obj[1] + 16 > otherLeft &&
                    otherTop + rect2Height > obj[2] + 8 && obj[2] + 32 > otherTop)
            {
                if(otherTile==287)
                    enqueueEvent(6,289,otherLeft,otherTop,entityAnchor,otherTop);
                return 3;
            }
        }

        return 0;
    }

    private static int checkPlayerOverlap(int left, int top, int width, int height)
    {
        int bboxX=scrollX + playerX - 12;
        // Modes 2 and 3 use a shorter box starting lower; both end at playerY + 55.
        int bboxY=scrollY + playerY + (mode!=2&&mode!=3   ?10:20);//Different deltas for Y in modes 2 and 3
        int bboxW=22;
        int bboxH=(mode!=2&&mode!=3   ?45:35);

        int left1 =  left;
        int top1 =   top;
        int width1 = width;
        int height1 = height;
        if(bboxX + bboxW > left1 && left1 + width1 > bboxX && bboxY + bboxH > top1 && top1 + height1 > bboxY)
            return 1;
        return 0;

    }
    private static int checkBossLine(int left, int top, int width, int height)
    {
        // Levels 0 to 2 never report this collision.
        if(level>=0&&level<=2)
            return 0;
        int bboxX=scrollX + playerX - 12;
        // This line is the bottom edge of the player's box in checkPlayerOverlap. Strict tests
        // mean a line on the rectangle's top or bottom edge does not count.
        int bboxY=scrollY + playerY + 55;
        int bboxW=22;

        int left1 =  left;
        int top1 =   top;
        int width1 = width;
        int height1 = height;
        //Horizontal overlap and the line at bboxY inside the rectangle's height
        if(bboxX + bboxW > left1 && left1 + width1 > bboxX && bboxY > top1 && bboxY < top1 + height1)
            return 1;
        return 0 ;

    }
    public static int rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
    {
        // Strict tests: touching edges do not overlap, and a zero width or height never does.
        return (bx + bw > ax && ax + aw > bx && by + bh > ay && ay + ah > by) ? 1 : 0;
    }
    private int findTeleportSpot(int tileIndex,int x)
    {
        // facing 0 gives dirX 1 and a probe shift of 0; facing 4 gives dirX -1 and a probe shift
        // of 8.
        int dirX = 1 - (facing >> 1);
        for(int i = tileIndex; i<=x; i+=2)
        {
            for (int n = 0; n <= 16; n += 4)
            {
                int t0 = tileAt(dirX * (i + (facing << 1)), 12 + n);
                int t1 = tileAt(dirX * (24 + (i + (facing << 1))) ,-4 + n);
                if (t0>=453 && t0<=456 && t1>=453 && t1<=456)
                {
                    //Snap the player to the tile grid
                    int y = ((scrollY + playerY) / 8 * renderer.mapTilesWide + (playerX + scrollX + dirX * i) / 8) % renderer.mapTilesWide * 8 - playerX + dirX * 8 - scrollX;
                    // Both branches reduce to y + 8 * dirX, the distance from the player's world x
                    // to the found column. Example: world x 100, dirX 1, i 20: column 15, y = 120
                    // - 100 + 8 = 28, airTime 36.
                    airTime = dirX * (dirX > 0 ? y + 8 : -(y - 8));

                    // Drops to the 8-pixel row, then lifts 6. Example: playerY 37, n 4: 41 rounds
                    // to 40, result 34.
                    playerY = ((playerY + n) >> 3 << 3)-6;

                    // Levels 4 to 6 spawn four 331 events around the landing spot, two rows 28
                    // pixels apart.
                    if(level>=4&&level<=6)
                    {
                        enqueueEvent(5,331,scrollX + playerX - 8 + airTime,playerY + scrollY + 28,0,0);
                        enqueueEvent(5,331,scrollX + playerX + 8 + airTime,playerY + scrollY + 28,4,0);
                        enqueueEvent(5,331,scrollX + playerX - 4 + airTime,playerY + scrollY + 56,3,0);
                        enqueueEvent(5,331,scrollX + playerX + 4 + airTime,playerY + scrollY + 56,1,0);
                    }

                    frameIndex = 0;
                    mode = FIRE_CHARGE;
                    currentFrame = (short)glyphIndexTable[mode][frameIndex];
                    return 1;
                }
                // Second probe moved to the same row as t0, 16 pixels lower than the first test
                // used.
                t1=tileAt(dirX * (24 + (i + (facing << 1))) ,12+n);

                if (    (t0==467&&t1==467) ||
                        ((t0==468&&t1==468)))
                {
                    int y = ((scrollY + playerY) / 8 * renderer.mapTilesWide + (playerX + scrollX + dirX * i) / 8) % renderer.mapTilesWide * 8 - playerX + dirX * 8 - scrollX;
                    airTime = dirX * (dirX > 0 ? y + 8 : -(y - 8));

                    // Same row rounding as the first branch, but 12 lower instead of 6 higher.
                    playerY = ((playerY + n) >> 3 << 3)+12;

                    if(level>=4&&level<=6)
                    {
                        enqueueEvent(5,331,scrollX + playerX - 8 + airTime,playerY + scrollY + 28,0,0);
                        enqueueEvent(5,331,scrollX + playerX + 8 + airTime,playerY + scrollY + 28,4,0);
                        enqueueEvent(5,331,scrollX + playerX - 4 + airTime,playerY + scrollY + 56,3,0);
                        enqueueEvent(5,331,scrollX + playerX + 4 + airTime,playerY + scrollY + 56,1,0);
                    }
                    frameIndex = 0;
                    mode = SLASH_FIRE_CHARGE;
                    return 1;

                }
            }
        }
        return 0;
    }

    public void loadLevelData(int levelIndex)
    {
        // Any read or format error ends loading silently; fields assigned before the failure keep
        // their new values.
        try
        {// Load map and text data into memory

            short[] fp = new short[ScorpionKingApp.levels.length];

            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/m"));

            //Offset table: one entry per level
            for(int i=0;i<ScorpionKingApp.levels.length;i++){
                fp[i]=dis.readShort();
            }

            // Offsets count from the byte after the table.
            dis.skipBytes(fp[levelIndex]);
            // Layer, row and column counts are unsigned bytes, so each is at most 255.
            layers= new byte[dis.readUnsignedByte()][][];               // layer array
            for(int l=0;l<layers.length;l++)
            {
                layers[l] = new byte[dis.readUnsignedByte()][];       // row   array

                for(int r=0;r<layers[l].length;r++)
                {
                    dis.readFully(layers[l][r] =
                            new byte[dis.readUnsignedByte()]);        // column array

                }
            }
            dis.close();
            dis = null;

            dis = new DataInputStream(getClass().getResourceAsStream("/dt"));
            // The /dt table has five entries and reuses the first five slots of fp.
            for(int i=0;i<5;i++){
                fp[i]=dis.readShort();
            }

            dis.skipBytes(fp[levelIndex]);

            // Counts here are signed bytes, unlike the map counts.
            levelTexts = new String[dis.readByte()][];

            for(int i = 0; i < levelTexts.length; i++)
            {
                levelTexts[i] = new String[dis.readByte()];

                for(int j = 0; j < levelTexts[i].length; j++)
                {
                    // readUTF expects a 2-byte length and modified UTF-8 bytes.
                    levelTexts[i][j] = dis.readUTF();

                }
            }
            dis.close();
            dis = null;
        }catch(Exception e){
        }
    }


}
