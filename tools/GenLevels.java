import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the level maps src/main/resources/0 .. 9 and the menu map src/main/resources/paper
 * (run from the repo root: java tools/GenLevels.java).
 *
 * File layout, big-endian, exactly as GameScreen reads it:
 *   readTileMap      u8 wExp, u8 hExp; then (1<<wExp)*(1<<hExp) s16 tiles, row-major
 *                    (index = row*W + col). /paper stops here.
 *   readLevelHeader  s32 spawnX, s32 spawnY       camera start (scrollX, cameraY), px
 *                    s32 originX, s32 originY     player offset in the view (playerX, playerY), px
 *                    objects : s8 n, n x {s8 len, len x s16}  fields 1..3 are tiles (x8 on
 *                              load); types 53,56,57,62,67 keep field 3 as written
 *                    hazards : s8 n, same rows, fields 1..3 are tiles
 *                    enemies : s8 n, same rows, fields 1..6 are tiles
 *                    mapObjects: s8 n, n x 5 s16 in px (kind, x, y1, y2|x2, objects row)
 *
 * Conventions used below (GameScreen.checkPlayerOverlap, checkFooting, isSolidBelow):
 *   the player's top is Y = cameraY + playerY, its feet Y + 55, its body box (x-12, Y+10, 22, 45);
 *   an enemy's top is its y, its feet y + 48. With a floor whose top tile row is R:
 *   camera y 8*(R-19) and originY 104 put the player's top at 8R-48 and its feet in row R;
 *   an enemy, exit or altar stands at tile row R-6; a pickup or switch sits at chest height R-3.
 */
public class GenLevels {
    /**
     * Relative to the working directory.
     */
    static final String OUT = "src/main/resources/";

    // ---- tile ids (value & 0x7fff; GameScreen.collisionState/tileAt, checkFooting, handleInput's climb search) ----
    static final short EMPTY = 0;    // 0..424: background, passable, not a floor
    static final short SOLID = 480;  // 480..511: floor for checkFooting/isSolidBelow, wall for
                                     // collisionState (469..511), head block for checkHeadBlocked
    static final short CLIMB = 453;  // 453..456: climb/ledge tiles (mode 21 climbing, mode 34 climb-jump)
    static final short GRAPPLE = 450;// grapple target (mode 28: 56..80 px ahead, 24..48 px above the player's top)
    static final short PAPER = 0;    // plain background tile of the menu map

    // ---- object types (GameScreen.updateObjects switch) ----
    static final int O_NONE = 0;       // no case anywhere: an inert row that only holds a position
    static final int O_BLOCK = 51;     // hanging block / platform on a rope (mapObjects row [8])
    static final int O_RELIC = 57;     // sacred item: shot -> state 1; taken by an altar in state 2
    static final int O_KILLMARK = 63;  // flame, frames 361..363; levels 1/2 move the LAST object row here on a kill
    static final int O_LIFT = 64;      // lift with chain, rises with the camera to a stop row
    static final int O_ALTAR = 65;     // level-7 altar (rows 20..23 are scripted)
    static final int O_PICKUP = 67;    // bonus pickup, sprite 351, taken when field 3 == 1
    static final int O_CHECKPOINT = 68;// saves progress once when touched
    static final int O_EXIT = 70;      // exit: canAdvance on levels 4/5, levelCleared on levels >= 10
    static final int O_CAMJUMP = 66;   // touched: camera to objects[[4]], that row to state 2, levelState 4
    static final int O_TIP = 69;       // one-time tip: touched in play on levels > 2 -> levelState 8 with /dt text [4]

    // ---- hazard types (GameScreen.updateTraps) ----
    static final int H_FALLING = 4;    // falling object: armed by the player below, drops 4 px/tick, -20 HP
    static final int H_SWITCH = 5;     // switch/waypoint: touching it (level >= 2) sets own [3]=1 and next row's [3]=0;
                                       // the pointer arrow (levels 10-12, level 7 gate open) aims at type 5 with [3]==0

    // ---- enemy types (GameScreen.enemyAnimTable rows) and first frames (enemyAnimTable[type][state][0]) ----
    static final int E_TARGET = 2, E_TARGET_ARMED = 3; // levels 0-2 shooting targets (immune to the sword)
    static final int E_SWORD = 5;      // ordinary sword fighter
    static final int E_BOSS = 6;       // boss (levels 8, 9); takes half damage
    static final int E_CREATURE = 7;   // scripted walker (level 9 rows 0..2); not damageable
    static final int F_IDLE = 68;      // enemyAnimTable[2|3|5|7][0][0]
    static final int F_BOSS_IDLE = 13; // enemyAnimTable[6][0][0]
    static final int F_DYING = 70;     // enemyAnimTable[5][8][0]
    static final int F_L3_BOSS = 76;   // level-3 boss scene frame (GameScreen.runLoop and drawBoss)

    // ---- sprite ids used in object rows (/spr; 316..385 are level-object sprites) ----
    static final int S_BLOCK = 349, S_LIFT = 352, S_RELIC = 356, S_FLAME = 361;

    // ---- enemy row fields (16 shorts; [14],[15] are needed by type 1 and the level 4-6 rope lines) ----
    // [0] type  [1] x (tiles)  [2] y top (tiles)  [3] x offset  [4] y offset  [5] patrol width
    // (tiles, 0 = stand and wait)  [6] type-1 drop depth  [7] state (0 idle, 1 walk, 2 alert,
    // 3 chase, 4 attack, 8 dying, 9 gone, 11..14 scripted)  [8] frame (animations index)
    // [9] facing 0 right / 4 left  [10] HP  [11] passes before attacking  [12] frame step
    // [13] counter  [14],[15] saved offsets
    static short[] enemy(int type, int col, int row, int range, int state, int frame, int facing, int hp, int wait) {
        // Always 16 shorts; the fields not passed in start at 0.
        return new short[] {(short) type, (short) col, (short) row, 0, 0, (short) range, 0, (short) state,
                (short) frame, (short) facing, (short) hp, (short) wait, 0, 0, 0, 0};
    }
    /**
     * A 3-tile patrol, idle, 30 HP, 5 passes before attacking.
     */
    static short[] swordsman(int col, int row, int facing) { return enemy(E_SWORD, col, row, 3, 0, F_IDLE, facing, 30, 5); }
    /**
     * Targets start with 0 HP, a 2-tile patrol, facing right.
     */
    static short[] target(int type, int col, int row) { return enemy(type, col, row, 2, 0, F_IDLE, 0, 0, 0); }

    // ---- object rows (13 shorts: type 52 reads up to [12]; other code reads [0..2], [5], [6]) ----
    static short[] obj(int... f) {
        // Unset fields stay 0; more than 13 values throws ArrayIndexOutOfBoundsException.
        short[] r = new short[13];
        for (int i = 0; i < f.length; i++) r[i] = (short) f[i];
        return r;
    }
    /** [3] 1 = lying and collectable (field 3 kept as written), 0 = hidden until revealed. */
    static short[] pickup(int col, int row, int state) { return obj(O_PICKUP, col, row, state); }
    /** Touch box (x-24, y, 48, 64): stand it at R-6. */
    static short[] exit(int col, int row) { return obj(O_EXIT, col, row); }
    static short[] none(int col, int row) { return obj(O_NONE, col, row); }
    /** Touch box (x-16, y-16, 24, 24): put it at R-3. It fires again every frame it is within the
     *  update window (±176, ±208 px round the player), so keep it that far from every target view. */
    static short[] cameraJump(int col, int row, int target) { return obj(O_CAMJUMP, col, row, 0, target); }
    /** [3] 0 = not yet saved. Touch box (x-24, y-48, 48, 48): put it at the floor top row R. */
    static short[] checkpoint(int col, int row) { return obj(O_CHECKPOINT, col, row, 0); }
    /** [3] 0 = not yet shown, [4] /dt text. Touch box (x-24, y-48, 48, 48): put it at the floor top row R. */
    static short[] tip(int col, int row, int text) { return obj(O_TIP, col, row, 0, text); }
    /** [3] landing y (tiles; two rows above the floor it lands on), [4] sprite, [5] 0 hanging (1 falls when its rope is cut),
     *  [7] top y for a rise in px (not scaled), [8] mapObjects row of its rope. */
    static short[] block(int col, int row, int landRow, int rope) {
        // Field 7 is in px: row 20 gives 160.
        return obj(O_BLOCK, col, row, landRow, S_BLOCK, 0, 0, row * 8, rope);
    }
    /** [3] chain top (tiles), [4] sprite, [5] stop counter: the first ride goes to objects[[5]+1].y - 40,
     *  [6] last start allowed, [7] 0 idle / 1 rising. Stand it at R (its top on the floor top). */
    static short[] lift(int col, int row, int chainTopRow) { return obj(O_LIFT, col, row, chainTopRow, S_LIFT, 0, 0, 0); }
    /** [3] 0 lying, 1 hit by a shot, 2 waiting for an altar, 3 placed; [4] sprite. */
    static short[] relic(int col, int row) { return obj(O_RELIC, col, row, 0, S_RELIC); }
    /** [3] state 0 waiting for a relic, [4] sprite of the placed relic, [5] objects row of the
     *  relic it holds (set when taken), [6] countdown of the blink in states 2/3. */
    static short[] altar(int col, int row) { return obj(O_ALTAR, col, row, 0, S_RELIC, 0, 9); }
    /** Parked off the map (x -100 tiles) until levels 1/2 move it to a killed enemy (GameScreen.checkEnemyCollision). */
    static short[] killMark() { return obj(O_KILLMARK, -100, 0, 0, S_FLAME); }

    // ---- hazard rows (8 shorts: [0] type, [1] x, [2] y, [3] state (x8 on load), [4] frame/counter,
    // [5] phase/start y, [6] drop offset, [7] timer) ----
    /** Zone (x-104, y, 208, 104) below it arms it: put it 8 rows above the floor top. */
    static short[] falling(int col, int row) { return new short[] {H_FALLING, (short) col, (short) row, 0, 0, 0, 0, 0}; }
    /** Touch box (x-16, y-16, 32, 32): put it at R-3. [3] 0 = active (pointer target), 1 = done. */
    static short[] waypoint(int col, int row, boolean active) {
        // An active waypoint (the pointer target) writes 0, a done one 1.
        return new short[] {H_SWITCH, (short) col, (short) row, (short) (active ? 0 : 1), 0, 0, 0, 0};
    }

    // ---- map object rows, px: [0] kind (0/1 vertical rope, 2 waterfall, 3 horizontal beam),
    // [1] x, [2] y1, [3] y2 (x2 for a beam), [4] objects row it holds ----
    static short[] mapObj(int kind, int x, int y1, int y2, int objRow) {
        // Exactly 5 fields: bytes() rejects any other length, since these rows have no length
        // byte.
        return new short[] {(short) kind, (short) x, (short) y1, (short) y2, (short) objRow};
    }
    /** Three segments that refer to one another as the code expects: kind 1 at i uses i+1, i+2;
     *  kind 0 at i+1 uses i, i+2; kind 3 at i+2 uses i+1, i (SpriteSheet.paint, GameScreen.checkSolid). */
    static void ropeGroup(Level l, int x, int y1, int y2, int objRow) {
        // Appended in this order so the references by index hold. On map 0, x 560 gives ropes at
        // 560 and 564 and a beam from 552 to 572.
        l.mapObjects.add(mapObj(1, x, y1, y2, objRow));
        l.mapObjects.add(mapObj(0, x + 4, y1, y2, objRow));
        l.mapObjects.add(mapObj(3, x - 8, y1, x + 12, objRow));
    }
    /** Three blocks, each on two ropes: mapObjects rows i and i+3 (i = 0..2) hold block i. When a
     *  type-6 enemy first reaches x >= 508 and its state-13 animation ends, GameScreen.updateEnemies sets
     *  [3] = [2] (rope gone) on rows 0..5 and field 5 = 1 (falling) on objects[mapObjects[3..5][4]].
     *  The ropes are kind 1; on levels 3-9 a kind-1 rope has no neighbour rule (that is levels 0-2
     *  and 10-12 only), and a sword cut also drops its block (SpriteSheet.paint). */
    static void bossRopes(Level l, int[] cols, int hangRow, int landRow) {
        // Taken before adding, so block and rope rows can name each other by index.
        int first = l.objects.size(), firstRope = l.mapObjects.size();
        // Each block's rope field names its left rope, mapObjects row firstRope + i.
        for (int i = 0; i < cols.length; i++) l.objects.add(block(cols[i], hangRow, landRow, firstRope + i));
        for (int side = 0; side < 2; side++)
            for (int i = 0; i < cols.length; i++)
                l.mapObjects.add(mapObj(1, cols[i] * 8 - 6 + 12 * side, 0, hangRow * 8, first + i));
    }

    /**
     * One map file; each list keeps rows in file order, and those indexes are what other rows
     * refer to.
     */
    static class Level {
        final String name;
        final int wExp, hExp, w, h;
        final short[] map;
        boolean mapOnly;
        int spawnX, spawnY, originX, originY;
        final List<short[]> objects = new ArrayList<>(), hazards = new ArrayList<>(),
                enemies = new ArrayList<>(), mapObjects = new ArrayList<>();

        Level(String name, int wExp, int hExp, short fillTile) {
            this.name = name; this.wExp = wExp; this.hExp = hExp;
            // Sizes are powers of two: wExp 7 gives 128 columns.
            w = 1 << wExp; h = 1 << hExp;
            map = new short[w * h];
            java.util.Arrays.fill(map, fillTile);
        }
        /** Fills columns c0..c1 and rows r0..r1 (inclusive). */
        Level fill(int c0, int c1, int r0, int r1, short t) {
            // Columns must stay in 0..w-1: a larger one lands in the next row without error; only
            // an index past the map throws.
            for (int r = r0; r <= r1; r++) for (int c = c0; c <= c1; c++) map[r * w + c] = t;
            return this;
        }
        /** A floor whose top tile row is row, solid down to the bottom of the map. */
        Level ground(int c0, int c1, int row) { return fill(c0, c1, row, h - 1, SOLID); }
        /** A two-row ledge or platform. */
        Level ledge(int c0, int c1, int row) { return fill(c0, c1, row, row + 1, SOLID); }
        /** Camera start (px) so that the player (originY 104) stands on a floor at tile row R. */
        Level start(int cameraX, int floorRow, int originX) {
            // Floor row 45 gives camera y 208: top 208 + 104 = 312 = 8*45 - 48, feet 312 + 55 =
            // 367, inside row 45 (360..367).
            return startAt(cameraX, 8 * (floorRow - 19), originX, 104);
        }
        Level startAt(int cameraX, int cameraY, int originX, int originY) {
            spawnX = cameraX; spawnY = cameraY; this.originX = originX; this.originY = originY;
            return this;
        }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            // Field order and widths match the reader; any change shifts every later field.
            d.writeByte(wExp);
            d.writeByte(hExp);
            for (short t : map) d.writeShort(t);
            // The menu map ends after the tiles.
            if (!mapOnly) {
                d.writeInt(spawnX);
                d.writeInt(spawnY);
                d.writeInt(originX);
                d.writeInt(originY);
                rows(d, objects);
                rows(d, hazards);
                rows(d, enemies);
                // Map objects have a count but no per-row length, unlike the three lists above.
                count(d, mapObjects.size());
                for (short[] m : mapObjects) {
                    if (m.length != 5) throw new IllegalStateException(name + ": map object needs 5 fields");
                    for (short v : m) d.writeShort(v);
                }
            }
            d.flush();
            return b.toByteArray();
        }
        void rows(DataOutputStream d, List<short[]> list) throws IOException {
            count(d, list.size());
            for (short[] r : list) {
                count(d, r.length);
                for (short v : r) d.writeShort(v);
            }
        }
        void count(DataOutputStream d, int n) throws IOException {
            // 127 caps every list count and row length.
            if (n > 127) throw new IllegalStateException(name + ": counts are signed bytes, " + n + " > 127");
            d.writeByte(n);
        }
    }

    public static void main(String[] args) throws IOException {
        new File(OUT).mkdirs();
        Level[] all = {paper(), map0(), map1(), map2(), map3(), map4(), map5(), map6(), map7(), map8(), map9()};
        for (Level l : all) {
            byte[] b = l.bytes();
            try (FileOutputStream f = new FileOutputStream(OUT + l.name)) { f.write(b); }
            System.out.println(l.name + ": " + l.w + "x" + l.h + " tiles, " + b.length + " bytes");
        }
    }

    /** Menu, text-page and story background: the menus scroll it to (40,24) or (0,0) with a
     *  176x208 view (a 192x224 tile buffer), so 32x32 tiles (256x256 px) is enough. Map only. */
    static Level paper() {
        // Exponents 5, 5 give 32x32 tiles.
        Level l = new Level("paper", 5, 5, PAPER);
        l.mapOnly = true;
        return l;
    }

    /**
     * Map /0: level 0 (shooting gallery) and level 10 (its finale; GameScreen.handleMenu and the
     * level change in runLoop keep this map). 128x64 tiles.
     * Main floor top row 45: the level-0 walk-in scene (handlePageAdvance: camera 48/spawnY,
     * player 32) and its companions drawn at y 312 (runLoop) stand on it.
     * Platform rows 31-32, cols 60-100: the level-10 finale spot (runLoop: camera 442,90 +
     * 86,104 = feet 249) and the 105 px forced walk of state 9 (runLoop). The skip spot
     * (runLoop: 630,314, feet 369) is inside the thick main floor.
     */
    static Level map0() {
        Level l = new Level("0", 7, 6, EMPTY);
        l.ground(0, 127, 45);
        l.ledge(60, 100, 31);                  // finale platform (level 10 alertMeter >= 400)
        l.ledge(20, 40, 20);                   // ledge of the second target
        l.start(0, 45, 40);                    // camera 0,208; player 40,312 (state 9 intro uses scrollX 320)
        // objects
        l.objects.add(pickup(50, 42, 1));      // 0 pickup (collectable on level 10)
        // Landing row 29 is two rows above the platform top 31; rope 0 is the first ropeGroup row.
        l.objects.add(block(70, 20, 29, 0));   // 1 block on the rope group below (levels 0-2: shoot the rope)
        l.objects.add(exit(120, 39));          // 2 exit: level 10 -> levelCleared (updateObjects, runLoop)
        // hazards: 8 rows. [3] and [5] are read by the level-0 intro script (runLoop);
        // rows len-3..len-1 (5,6,7) are reset whenever cameraY > 200 on the ground (runLoop)
        l.hazards.add(falling(30, 37));        // 0 trap over the main floor
        l.hazards.add(waypoint(24, 42, true)); // 1 switch: touching it activates row 2
        l.hazards.add(waypoint(40, 42, false));// 2
        l.hazards.add(waypoint(56, 42, true)); // 3 level-0 intro: walk until x >= 448 (y 336 >= player top 312)
        l.hazards.add(waypoint(84, 42, false));// 4
        l.hazards.add(waypoint(116, 42, false));// 5 by the exit: the active one while on the main floor
        l.hazards.add(waypoint(64, 28, false));// 6 on the finale platform
        l.hazards.add(waypoint(96, 28, false));// 7 on the finale platform
        // enemies: >= 2, since levels 0-2 end when defeatedCount >= enemies.length - 1 (runLoop).
        // enemies[0][2] = 200 is the row of the finale line-up (runLoop) = platform top row 31.
        l.enemies.add(target(E_TARGET, 70, 25));       // 0 on the finale platform
        l.enemies.add(target(E_TARGET_ARMED, 30, 14)); // 1 on the upper ledge
        // x 560 = col 70 * 8, the block's column; y2 160 = its hang row 20 * 8; objRow 1 is that
        // block.
        ropeGroup(l, 560, 0, 160, 1);          // holds object 1, over enemy 0
        return l;
    }

    /**
     * Map /1: levels 1 and 11. 128x64. Main floor top row 52 (skip spot, runLoop: 662,258 +
     * 88,104 = feet 417). Finale platform rows 21-22 cols 76-100 (runLoop: 557,10 + 88,104 =
     * feet 169), then a step at row 36 so no drop exceeds 128 px.
     */
    static Level map1() {
        Level l = new Level("1", 7, 6, EMPTY);
        l.ground(0, 127, 52);
        l.ledge(76, 100, 21);                  // finale platform
        l.ledge(101, 110, 36);                 // step down from it
        l.ledge(20, 40, 30);                   // ledge of the second target
        l.start(0, 52, 40);                    // camera 0,264
        l.objects.add(pickup(50, 49, 1));      // 0
        // Landing row 19 = platform top 21 - 2.
        l.objects.add(block(90, 8, 19, 0));    // 1 hangs over enemy 0 on the platform
        l.objects.add(exit(120, 46));          // 2 level 11 exit
        l.objects.add(killMark());             // 3 LAST row: moved to each killed target (checkEnemyCollision)
        l.hazards.add(falling(30, 44));
        l.hazards.add(waypoint(24, 49, true));
        l.hazards.add(waypoint(40, 49, false));
        l.hazards.add(waypoint(60, 49, false));
        l.hazards.add(waypoint(84, 49, false));
        l.hazards.add(waypoint(116, 49, false)); // 5 = len-3, by the exit
        l.hazards.add(waypoint(80, 18, false));
        l.hazards.add(waypoint(96, 18, false));
        // enemies[0][2] - 8 = 120 is the finale line-up row (runLoop) = platform top row 21
        l.enemies.add(target(E_TARGET, 90, 16));
        l.enemies.add(target(E_TARGET_ARMED, 30, 24));
        // x 720 = col 90 * 8 and y2 64 = row 8 * 8, the block above.
        ropeGroup(l, 720, 0, 64, 1);
        return l;
    }

    /**
     * Map /2: levels 2 and 12. 128x64. Main floor top row 54 (skip spot, runLoop: 364,274 +
     * 88,104 = feet 433). Finale platform rows 24-25 cols 36-60 (runLoop: 241,34 + 88,104 =
     * feet 193), step at row 39.
     */
    static Level map2() {
        Level l = new Level("2", 7, 6, EMPTY);
        l.ground(0, 127, 54);
        l.ledge(36, 60, 24);                   // finale platform
        l.ledge(61, 70, 39);                   // step down from it
        l.ledge(80, 100, 32);                  // ledge of the second target
        l.start(0, 54, 40);                    // camera 0,280
        l.objects.add(pickup(30, 51, 1));
        // Landing row 22 = platform top 24 - 2.
        l.objects.add(block(50, 10, 22, 0));   // 1 hangs over enemy 0 on the platform
        l.objects.add(exit(120, 48));
        l.objects.add(killMark());             // LAST row (checkEnemyCollision)
        l.hazards.add(falling(40, 46));
        l.hazards.add(waypoint(20, 51, true));
        l.hazards.add(waypoint(45, 51, false));
        l.hazards.add(waypoint(75, 51, false));
        l.hazards.add(waypoint(95, 51, false));
        l.hazards.add(waypoint(116, 51, false)); // 5 = len-3, by the exit
        l.hazards.add(waypoint(40, 21, false));
        l.hazards.add(waypoint(56, 21, false));
        // enemies[0][2] - 8 = 144 = platform top row 24 minus 6 rows
        l.enemies.add(target(E_TARGET, 50, 19));
        l.enemies.add(target(E_TARGET_ARMED, 90, 26));
        // x 400 = col 50 * 8 and y2 80 = row 10 * 8.
        ropeGroup(l, 400, 0, 80, 1);
        return l;
    }

    /**
     * Map /3: level 3. 128x128: GameScreen.drawBoss needs scrollX >= 700 and cameraY >= 700.
     * Route: floor row 107 (camera y 704) from the start to the boss at x 880; lower floor row
     * 120 (cols 100-127) where enemy 1 is put after the scene (960+24, 912: feet 960, runLoop);
     * platform row 72 (cols 56-95) for the state-12 scene (camera 448,424; enemy 1 at 528,528,
     * runLoop). The level ends when enemies[1] reaches state 9 (runLoop).
     */
    static Level map3() {
        Level l = new Level("3", 7, 7, EMPTY);
        // Only cols 0..116, so the route ends and drops onto the lower floor.
        l.fill(0, 116, 107, 108, SOLID);       // main route
        l.ground(100, 127, 120);               // lower floor (drop of 97 px from the route's end)
        l.ledge(56, 95, 72);                   // scene platform
        // Camera y 8*(107-19) = 704, past the 700 drawBoss needs.
        l.start(0, 107, 40);                   // camera 0,704
        l.objects.add(pickup(30, 104, 1));
        l.objects.add(tip(14, 107, 9));        // "press 0 to switch" a few steps from the start
        l.hazards.add(falling(70, 99));
        l.hazards.add(waypoint(20, 104, true));
        l.hazards.add(waypoint(90, 104, false));
        // enemies[0]: the boss of the scene. Skipped by updateEnemies on level 3; drawn by
        // drawBoss and the state-3 scene in runLoop. Type 7 cannot be hurt.
        l.enemies.add(enemy(E_CREATURE, 110, 101, 0, 0, F_L3_BOSS, 4, 100, 0));
        // enemies[1]: the enemy whose death ends the level; [5] = 3 tiles is the state-12 walk
        // that GameCanvas.paint and GameScreen.runLoop wait for.
        l.enemies.add(swordsman(66, 66, 4));
        // enemies[2]: the ordinary enemy on the route, facing the player
        l.enemies.add(swordsman(50, 101, 4));
        return l;
    }

    /**
     * Map /4: level 4 (exit 70 -> canAdvance, GameScreen.updateObjects). 128x64. Floor top row 55. A lift
     * (type 64) at col 60 rides up to the ledge at row 43 (cols 64-90).
     */
    static Level map4() {
        Level l = new Level("4", 7, 6, EMPTY);
        l.ground(0, 127, 55);
        l.ledge(64, 90, 43);                   // upper ledge reached by the lift
        // Col 40, row 45 is x 320, y 360: 56..80 px ahead of x 240..264, and 32 px above the
        // player's top 392 (8*55 - 48), inside 24..48.
        l.fill(40, 40, 45, 45, GRAPPLE);       // grapple target: caught from x 240..264 facing right
        l.start(0, 55, 40);                    // camera 0,288
        l.objects.add(pickup(30, 52, 1));      // 0
        l.objects.add(none(60, 48));           // 1 lift stop: lift stops at y 384 - 40 = 344 = ledge top
        // Chain top row 40 is y 320.
        l.objects.add(lift(60, 55, 40));       // 2 lift, [5]=0 -> first ride targets objects[1]
        l.objects.add(pickup(80, 40, 1));      // 3 reward on the ledge (also objects[3] = stop 4 target)
        l.objects.add(exit(120, 49));          // 4 exit
        l.objects.add(tip(14, 55, 41));        // 5 ledge tip a few steps from the start
        l.hazards.add(falling(100, 47));
        l.hazards.add(waypoint(20, 52, true));
        l.hazards.add(waypoint(110, 52, false));
        // Row 49 = floor top 55 - 6.
        l.enemies.add(swordsman(100, 49, 4));
        return l;
    }

    /**
     * Map /5: level 5 (exit 70). 128x32. Floor top row 23. beginLevel starts level 5 in mode 20,
     * hanging: the player starts 16 px above the floor beside a climb column
     * (col 3 = x - 12, probed by mode 21 in advanceFrame); DOWN climbs down and drops.
     */
    static Level map5() {
        Level l = new Level("5", 7, 5, EMPTY);
        l.ground(0, 127, 23);
        // Rows 10..22 end just above the floor top 23.
        l.fill(3, 3, 10, 22, CLIMB);           // climb column
        l.startAt(0, 32, 40, 88);              // player top 120, feet 175 (row 21): hanging
        l.objects.add(pickup(30, 20, 1));
        l.objects.add(exit(120, 17));
        l.hazards.add(falling(90, 15));
        l.hazards.add(waypoint(20, 20, true));
        l.hazards.add(waypoint(100, 20, false));
        l.enemies.add(swordsman(80, 17, 4));
        return l;
    }

    /**
     * Map /6: level 6. 64x64. The level has no exit object: the spot scrollX 168..200,
     * cameraY 340..348, facing left (GameScreen.runLoop) moves the camera to 320,0 with playerY 80,
     * and the level ends at scrollX <= 8 and cameraY <= 0 (runLoop).
     * Lower floor top row 62 (camera 240,344: walk left 8 steps into the spot); upper floor top row
     * 16 (feet 135 after the move), walked left to the map's left edge.
     */
    static Level map6() {
        Level l = new Level("6", 6, 6, EMPTY);
        l.ground(0, 63, 62);
        l.ledge(0, 63, 16);
        l.startAt(240, 344, 88, 104);          // player 328,448, feet 503 (row 62)
        l.objects.add(pickup(38, 59, 1));
        l.objects.add(pickup(40, 13, 1));
        l.hazards.add(falling(15, 8));
        l.hazards.add(waypoint(45, 13, true));
        l.hazards.add(waypoint(10, 13, false));
        l.enemies.add(swordsman(25, 10, 0));   // on the upper floor, facing the player who comes from the right
        return l;
    }

    /**
     * Map /7: level 7. 128x128. Floor A top row 49 (camera y 240: the gate zone scrollX 776..840,
     * cameraY 232..248, mode 0, facing left, GameScreen.runLoop); steps down to floor E top row
     * 112, where cameraY 744 >= 740 (altar row 22 trigger, updateObjects). The level ends with
     * exitReached, set by altar row 23 in state 5 (updateObjects): the trigger row 6 sets altar 20
     * blinking, and each altar's sparkle, when updateEffects ends it, hands over to the next.
     */
    static Level map7() {
        Level l = new Level("7", 7, 7, EMPTY);
        l.fill(40, 127, 49, 50, SOLID);        // A
        l.ledge(28, 39, 63);                   // B
        l.ledge(16, 27, 77);                   // C
        l.ledge(4, 15, 91);                    // D
        l.ledge(0, 9, 104);                    // G (8 rows over E, so the head clears G after the drop)
        l.ground(0, 127, 112);                 // E
        l.ledge(92, 120, 77);                  // the guards' platform, shown by the gate pan (runLoop)
        // Camera y 8*(49-19) = 240, inside the gate zone's cameraY 232..248.
        l.start(848, 49, 88);                  // camera 848,240; player 936,344
        // objects: rows 20..23 are the scripted altars (updateObjects), row 26 is revealed by them
        l.objects.add(pickup(70, 46, 1));      // 0 (also the default [5] target of an altar)
        l.objects.add(relic(100, 46));         // 1..4 relics for the altars
        l.objects.add(relic(33, 60));
        l.objects.add(relic(20, 74));
        l.objects.add(relic(90, 109));
        l.objects.add(checkpoint(45, 112));    // 5 save point on floor E (touch box is the 48 px above y)
        // 6 starts the altar round on floor E: altar 20 blinks (state 2), its sparkle ends in state
        // 5, which hands over to 21, 22 and 23; 23 sets exitReached (updateObjects)
        l.objects.add(cameraJump(12, 109, 20));
        // Fillers keep the altars at rows 20..23, the indexes updateObjects uses.
        for (int i = 7; i < 20; i++) l.objects.add(none(0, 0)); // 7..19 unused rows
        l.objects.add(altar(56, 43));          // 20 sets gateState -> gate scene (dialog 6), enemy 0 to 432,324
        l.objects.add(altar(40, 106));         // 21
        l.objects.add(altar(70, 106));         // 22 in state 1 with cameraY >= 740 -> dialog 29
        l.objects.add(altar(100, 106));        // 23 last: state 5 sets exitReached
        l.objects.add(none(0, 0));             // 24
        l.objects.add(none(0, 0));             // 25
        l.objects.add(pickup(120, 109, 0));    // 26 hidden reward, set to 1 by every altar in state 4
        // hazards: >= 8 rows; [7] is cleared when the gate opens (runLoop); rows 5..7 are the
        // last three that the cameraY > 200 reset rewrites (runLoop)
        l.hazards.add(falling(70, 41));        // 0
        l.hazards.add(waypoint(100, 46, true));// 1
        l.hazards.add(waypoint(60, 46, false));// 2
        l.hazards.add(waypoint(34, 60, false));// 3
        l.hazards.add(waypoint(10, 88, false));// 4
        l.hazards.add(waypoint(40, 109, false));// 5
        l.hazards.add(waypoint(70, 109, false));// 6
        l.hazards.add(waypoint(100, 109, false));// 7 gate pointer target
        // enemies: >= 8 rows (rows 4..7 are set to state 2 when the gate opens, runLoop)
        // 0 guide: skipped on level 7 (updateEnemies, checkEnemyOverlap); drawn only by the
        // state-3 scene (runLoop), moved to 432,324 by altar 20 (updateObjects). State 8 keeps it
        // out of the collision tests.
        l.enemies.add(enemy(E_CREATURE, 125, 43, 0, 8, F_BOSS_IDLE, 4, 0, 0));
        l.enemies.add(swordsman(80, 43, 0));   // 1 ordinary enemy on A, facing the player
        l.enemies.add(swordsman(20, 71, 0));   // 2 on C
        l.enemies.add(swordsman(60, 106, 4));  // 3 on E
        // Cols 96, 102, 108, 114 on the guards' platform: row 71 = 77 - 6; range 0 keeps them
        // standing.
        for (int c = 96; c <= 114; c += 6)     // 4..7 gate guards, standing ([5] = 0)
            l.enemies.add(enemy(E_SWORD, c, 71, 0, 0, F_IDLE, 4, 30, 5));
        return l;
    }

    /**
     * Map /8: level 8. 128x32, floor top row 23. GameScreen.beginLevel opens it in levelState 7;
     * at its end enemies[0] goes to state 2 and chases (runLoop). The level ends when enemies[0]
     * (the boss) reaches state 9 (runLoop). East of x 508 three blocks hang on mapObjects 0..5
     * for the type-6 state-13 script (updateEnemies).
     */
    static Level map8() {
        Level l = new Level("8", 7, 5, EMPTY);
        l.ground(0, 127, 23);
        l.start(0, 23, 120);                   // camera 0,32; player 120,136
        l.objects.add(pickup(30, 20, 1));      // 0
        // Cols 68, 72, 76 put the ropes at 538..614 px, east of 508; landing row 21 = floor top 23
        // - 2.
        bossRopes(l, new int[] {68, 72, 76}, 5, 21); // objects 1..3, mapObjects 0..5
        l.hazards.add(falling(45, 15));
        l.hazards.add(waypoint(10, 20, true));
        l.hazards.add(waypoint(55, 20, false));
        // enemies[0]: the boss (type 6; arrows stagger it: updateShots, advanceFrame), right of
        // the player and facing it: type 6 attacks only a player on its left (updateEnemies)
        l.enemies.add(enemy(E_BOSS, 40, 17, 4, 0, F_BOSS_IDLE, 4, 100, 5));
        l.enemies.add(swordsman(100, 17, 4));  // 1 ordinary enemy
        return l;
    }

    /**
     * Map /9: level 9, and the level-4 intro scene (levelState 13 at camera 8,32 with the player at
     * 64,104: GameScreen.handleMenu, handlePageAdvance). 128x32, floor top row 23 (player feet 191).
     * Blocks on mapObjects 0..5 east of x 508 as on map 8 (boss row 3 is type 6).
     * Level 9 ends when enemies[0..2][13] >= 120 (runLoop); the intro (levelState 11) ends when
     * an enemy finishes its state-8 animation: then rows 0..2 go to state 12 and row 3 to state 11
     * unless enemies[4] is in state 11 (updateEnemies).
     */
    static Level map9() {
        Level l = new Level("9", 7, 5, EMPTY);
        l.ground(0, 127, 23);
        // Player top 32 + 104 = 136, feet 191, inside floor row 23 (184..191).
        l.startAt(8, 32, 64, 104);             // same spot as the level-4 intro
        l.objects.add(pickup(14, 20, 1));      // 0
        // Cols 66, 70, 74 put the ropes at 522..598 px, east of 508.
        bossRopes(l, new int[] {66, 70, 74}, 5, 21); // objects 1..3, mapObjects 0..5
        l.hazards.add(falling(45, 15));
        l.hazards.add(waypoint(12, 20, true));
        l.hazards.add(waypoint(55, 20, false));
        l.enemies.add(enemy(E_CREATURE, 18, 17, 0, 0, F_IDLE, 0, 0, 0)); // 0..2 walk in state 12
        l.enemies.add(enemy(E_CREATURE, 22, 17, 0, 0, F_IDLE, 0, 0, 0));
        l.enemies.add(enemy(E_CREATURE, 26, 17, 0, 0, F_IDLE, 0, 0, 0));
        l.enemies.add(enemy(E_BOSS, 36, 17, 4, 0, F_BOSS_IDLE, 4, 100, 5)); // 3 boss (updateShots, advanceFrame)
        // Starts dying: state 8, the dying frame, 0 HP.
        l.enemies.add(enemy(E_SWORD, 30, 17, 0, 8, F_DYING, 4, 0, 0));      // 4 guard dying in the intro
        l.enemies.add(swordsman(50, 17, 4));   // 5 ordinary enemy
        return l;
    }
}
