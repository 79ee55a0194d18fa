import javax.microedition.lcdui.Image;

public class GameScreen {
    static short health;
    public static byte facing;
    public static byte[][] objects2;
    public static int level;
    public static int mode = 0;
    public static int scrollX;
    public static int cameraY;
    public static byte levelState;
    public static int playerX;
    public static int offsetY;
    public static int defaultOriginX;
    public static short counter;
    private static byte airborne;
    public static byte animFrame;
    private static boolean blockedFlag;
    public static byte tickCount = 0;
    private static byte subState = 0;
    public static Image spriteSheet;
    private static final byte[] tileIds = new byte[]{14, 14, 17, 17, 17, 15, 16, 36, 18};
    public static int frameIndex;
    public static short[][] enemies;
    public static short[][] objects;
    public static SpriteSheet renderer;

    /**
     * Returns 0 when clear, 1 when a tile in 469..511 or a type 50/64 object is ahead, and 2 for
     * tile 512 or an overlapping enemy; tiles are checked first, so a tile hit wins over an enemy.
     */
    public int collisionState(int reach) {
        // At the left map edge, facing 4 counts as blocked before any tile is read.
        if (scrollX <= 0 && playerX <= 20 && facing == 4) {
            return 1;
        } else if (mode != 8 && levelState != 9 && (level < 0 || level > 2)) {
            if (mode == 28 && frameIndex < glyphIndexTable[mode].length - 7) {
                return 0;
            } else {
                // Maps facing 0/1 to +1, 2/3 to 0 and 4/5 to -1, the same step used by the other
                // probes.
                int direction = 1 - (facing >> 1);
                // Modes 2 and 3 start probing at dy 20, giving rows 20, 28, 36 and 44 instead of 0
                // to 40.
                int dy = mode != 2 && mode != 3 ? 0 : 20;
                while (dy < 48) {
                    // The probe runs from reach + 7 down to 0, so even reach 0 still checks eight
                    // columns.
                    int dx = reach + 8;

                    while (--dx >= 0) {
                        // The (facing << 1) shift moves probes 8 px further left when facing is 4:
                        // dx 3 probes -11.
                        int tile = tileAt(direction * dx - (facing << 1), dy);
                        if (tile >= 469 && tile < 512) {
                            return 1;
                        }

                        if (tile == 512) {
                            return 2;
                        }
                    }
                    dy += 8;
                }

                int index = enemies.length;
                while (--index >= 0) {
                    // Type 1 and states 8 and up are skipped; type 6 in state 5 gets a 100 px box
                    // starting 60 px left instead of 48 px.
                    if (enemies[index][0] != 1 && enemies[index][7] < 8 && rectsOverlap(enemies[index][1] + Math.abs(enemies[index][3])
                                    - (enemies[index][0] == 6 ? (enemies[index][7] == 5 ? 60 : 20) : 24),
                            enemies[index][2] + enemies[index][4],
                            enemies[index][0] == 6 && enemies[index][7] == 5 ? 100 : 48,
                            48,
                            scrollX + playerX + (1 - (facing >> 1)) * 12,
                            offsetY + cameraY + 10,
                            8,
                            40) == 1) {
                        if (level == 3 && animFrame > 25) {
                            return 0;
                        }

                        // Enemy contact in levelState 3 lifts animFrame to at least 5 before
                        // reporting the hit.
                        if (levelState == 3 && animFrame < 5) {
                            animFrame = 5;
                        }

                        return 2;
                    }
                }

                index = objects.length;
                while (--index >= 0) {
                    if (objects[index][0] == 50
                            && checkPlayerOverlap(objects[index][1] + (facing == 0 ? -16 : 8),
                            objects[index][2] + 12,
                            8,
                            12) == 1) {
                        return 1;
                    }

                    if (objects[index][0] == 64
                            && checkPlayerOverlap(objects[index][1] + (facing == 0 ? -40 : 32),
                            objects[index][2] + (renderer.tileHeaders[objects[index][4]][1] / 2) + 16,
                            16,
                            16) == 1) {
                        return 1;
                    }
                }
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Probes columns 1 to distance - 1 behind the facing side; distance 1 or less returns 0.
     */
    private int checkCeiling(int distance) {
        if (level >= 0 && level <= 2) {
            return 0;
        } else {
            int direction = 1 - (facing >> 1);

            int step = distance;
            while (--step > 0) {
                for (int dy = mode != 2 && mode != 3 ? 0 : 20; dy <= 40; dy += 8) {
                    if (tileAt(direction * -step, dy) >= 469) {
                        return 16;
                    }
                }
            }

            return 0;
        }
    }

    private int checkGround() {
        for (int dy = -6; dy < 6; dy += 2) {
            if (tileAt((1 - (facing >> 1)) * 16, dy) >= 469) {
                return 1;
            }
        }
        return 0;
    }

    private int checkBlocked() {
        int frontTile = tileAt((1 - (facing >> 1)) * 8, mode != 2 && mode != 3 ? 0 : 16);
        int backTile = tileAt((1 - (facing >> 1)) * -8, mode != 2 && mode != 3 ? 0 : 16);
        // A tile blocks when it is 425 or 480 and up, except 493 and 487..490.
        if ((frontTile != 493 && (frontTile < 487 || frontTile > 490) && (frontTile >= 480 || frontTile == 425))
                || (backTile != 493 && (backTile < 487 || backTile > 490) && (backTile >= 480 || backTile == 425))) {
            return 1;
        } else {
            int index = objects.length;

            while (--index >= 0) {
                if (level >= 3 && level <= 8
                        && objects[index][0] == 50
                        && objects[index][5] == 0
                        && rectsOverlap(objects[index][1] - renderer.tileHeaders[objects[index][4]][0] / 2,
                        objects[index][2] + renderer.tileHeaders[objects[index][4]][1],
                        renderer.tileHeaders[objects[index][4]][0],
                        8,
                        playerX + scrollX - 12 + (1 - (facing >> 1)) * 8,
                        offsetY + cameraY + (mode != 2 && mode != 3 ? 10 : 24),
                        16,
                        16) == 1) {
                    return 1;
                }
            }
            return 0;
        }
    }

    // Tile id at the given offset from the player's position in the map.
    private int tileAt(int dx, int dy) {
        // Each tile covers 8 x 8 px: world x 100, y 40 gives column 12, row 5. Masking with 32767
        // clears bit 15 of the entry. An x at or past the map width lands in the next row.
        return renderer.tileMap[((cameraY + offsetY + dy) / 8) * renderer.mapTilesWide + (scrollX + playerX + dx) / 8] & 32767;
    }

    private int isSolidBelow(int enemyIndex) {
        // Tile 449 counts as ground only here, beside 480 and up.
        return tileAtSprite(0, 48, enemyIndex) >= 480 || tileAtSprite(0, 48, enemyIndex) == 449 ? 1 : 0;
    }

    // Tile id at the given offset from the position of the enemy with the given index.
    private int tileAtSprite(int dx, int dy, int enemyIndex) {
        return renderer.tileMap[((enemies[enemyIndex][2] + Math.abs(enemies[enemyIndex][4]) + dy) / 8) * renderer.mapTilesWide + (dx + enemies[enemyIndex][1] + Math.abs(enemies[enemyIndex][3])) / 8] & 32767;
    }

    private int checkSpriteHit(int enemyIndex, int direction) {
        // Field 9 non-zero flips the scan side.
        int signedDirection = enemies[enemyIndex][9] == 0 ? direction : -direction;

        int limit;
        int dx = 0;

        int offsetX;
        for (limit = 32; dx < limit; dx += 4) {
            offsetX = dx * signedDirection;
            int dy = -8;
            while (dy < 32) {
                if (tileAtSprite(offsetX, dy, enemyIndex) >= 469) {
                    return 1;
                }

                dy += 4;
            }
        }

        int index = objects.length;
        while (--index >= 0) {
            if (objects[index][0] == 50
                    && rectsOverlap(objects[index][1] - renderer.tileHeaders[objects[index][4]][1] / 2,
                    objects[index][2] - 16,
                    renderer.tileHeaders[objects[index][4]][1],
                    8,
                    enemies[enemyIndex][1] + Math.abs(enemies[enemyIndex][3]) + direction * 24,
                    enemies[enemyIndex][2] + 8 + Math.abs(enemies[enemyIndex][4]),
                    40,
                    24) == 1) {
                return 1;
            }
        }

        return 0;
    }

    private int checkEnemyOverlap() {
        short[][] list = enemies;
        int count = list.length;

        // Levels 3 and 7 skip enemy 0.
        for (int index = level != 3 && level != 7 ? 0 : 1; index < count; ++index) {
            if (checkPlayerOverlap(enemies[index][1] + Math.abs(enemies[index][3]) - 64,
                    enemies[index][2] + 8 + Math.abs(enemies[index][4]),
                    128, 24) == 1
                    && enemies[index][7] != 8 && enemies[index][7] != 9
                    && enemies[index][10] == 10) {
                return 1;
            }
        }

        return 0;
    }

    private int checkBulletHit(int objectIndex, int width, int height) {
        short[] bullet = objects[objectIndex];
        // bullet[5] 0 to 3 subtracts the full tileHeaders width; 4 to 7 subtract none.
        int offset = (1 - (bullet[5] >> 2)) * renderer.tileHeaders[bullet[4]][2];
        int dy;
        int dx;
        if (bullet[5] == 0) {

            for (dx = width; --dx >= 0; ) {

                for (dy = -32; dy <= height - 8; dy += 2) {

                    if (tileValueAt(bullet[1] + bullet[7] - offset + dx, bullet[2] + dy) >= 469) {
                        return 1;
                    }
                }
            }
        } else {

            for (dx = -width; dx <= 0; ++dx) {

                for (dy = -32; dy <= height - 8; dy += 2) {
                    if (tileValueAt(bullet[1] + bullet[7] - offset + dx, bullet[2] + dy) >= 469) {
                        return 1;
                    }
                }
            }
        }

        int unused = 0;
        // Also returns 1 when the tile under the leading edge is below 469, so a missing floor
        // counts the same as a wall.
        if (tileValueAt(bullet[1] + bullet[7] - offset - (1 - (bullet[5] >> 2)) * width, bullet[2] + height) < 469) {
            return 1;
        }

        return 0;
    }

    // Tile id at the given absolute map position.
    private static int tileValueAt(int x, int y) {
        return renderer.tileMap[y / 8 * renderer.mapTilesWide + x / 8] & 32767;
    }
}
