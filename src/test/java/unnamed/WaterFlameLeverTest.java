/*
 * Drives the level engine through JUnit: each test loads a numbered level with Game.level, moves
 * the ball with Game.roll, Game.frames and Level key events, then asserts on fields of the Level
 * and its Ball. A later Game.level call rebinds the local level, so the asserts after it read the
 * newly loaded level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Pools, flames and levers
public class WaterFlameLeverTest
{
    @Test
    public void aLightBallFloatsWithAMessageAHeavyOneSinks()
    {
        Level level = Game.level(3);
        Game.roll(9, 15, 54, 4);
        Game.frames(20);
        // The expected y comes from Level.tileBottom rather than a fixed pixel count, so it
        // follows the tile geometry.
        assertEquals("floats on the top row", Level.tileBottom(16) - 14, level.ball.position_y);
        assertEquals("\u91cd\u91cf\u4e0d\u5920,\u7121\u6cd5\u4e0b\u6c89", level.message);
        // From here level and level.ball refer to level 8, not level 3.
        level = Game.level(8);
        Game.roll(5, 15, 54, 4);
        Game.frames(60);
        assertEquals("sunk to the bottom", 18, Level.tileRow(level.ball.position_y));
    }

    @Test
    public void aSunkBallSwimsSidewaysAndLeavesFromTheTopRow()
    {
        Level level = Game.level(8);
        Ball ball = level.ball;
        Game.roll(5, 15, 54, 4);
        Game.frames(60);
        int x = ball.position_x;
        // Swimming up takes what lies above each side once: an item on the left, a weight-up on the right
        level.tiles[17][6] |= 0x1900;
        level.tiles[17][7] |= 0x200;
        // The key is held for four frames and then released; the two asserts below check what was
        // collected while swimming up.
        level.keyPressed(-1);
        Game.frames(4);
        level.keyReleased(-1);
        assertEquals(2, ball.itemFlags);
        assertEquals(4, ball.weight);
        Game.roll(Level.tileColumn(x), 18, 52, 3);
        assertTrue("swims left", ball.position_x < x);
        level.keyPressed(-1);
        // Capped at 60 frames so a ball that never rises above row 16 ends the loop instead of
        // hanging, and the asserts below then fail.
        for(int frame = 0; frame < 60 && ball.position_y > Level.tileTop(16); frame++)
            Game.frames(1);
        level.keyPressed(-3);
        Game.frames(20);
        level.keyReleased(-1);
        level.keyReleased(-3);
        Game.frames(30);
        assertEquals("out on the floor", Level.tileTop(15) + 2, ball.position_y);
        assertTrue(ball.position_x < Level.tileLeft(6));
    }

    @Test
    public void aFlameHurtsWhileItBurnsNotWhilePausedOrShut()
    {
        Level level = Game.level(5);
        Ball ball = level.ball;
        Game.frames(30);
        // The same flame reads 112 after 30 frames but 0 after 45 on a fresh load, and fuel drops
        // by one only in the first case.
        assertEquals(112, level.flameLengths[2][0]);
        Game.roll(24, 17, 54, 1);
        assertEquals(4, ball.fuel);
        level = Game.level(5);
        Game.frames(45);
        assertEquals(0, level.flameLengths[2][0]);
        Game.roll(24, 17, 54, 1);
        assertEquals(5, level.ball.fuel);
        // Setting this entry to 1 keeps the length at 0 for 40 frames, and fuel stays at 5.
        level.flames[2][6] = 1;
        Game.frames(40);
        assertEquals(0, level.flameLengths[2][0]);
        assertEquals(5, level.ball.fuel);
    }

    @Test
    public void leversDoTheirLevelsWork()
    {
        Level level = Game.level(3);
        Game.roll(28, 15, 54, 6);
        assertEquals(0x1000, level.tiles[15][30] & 0x1000);
        assertEquals(0, level.levers[0][2]);
        assertEquals("\u6a5f\u95dc\u88ab\u60a8\u89f8\u767c,\u6c34\u6c60\u4e2d\u7684\u6c34\u5df2\u7d93\u88ab\u6392\u7a7a", level.message);
        // The signed shift keeps the top four bits, so 0 here means bits 28 to 31 are clear.
        assertEquals(0, level.tiles[16][10] >> 28);
        Game.roll(9, 15, 54, 12);
        Game.frames(20);
        assertEquals("rolls into the drained pool", 18, Level.tileRow(level.ball.position_y));
        Game.roll(15, 18, 52, 8);
        assertEquals(4, level.ball.itemFlags & 4);
        level = Game.level(5);
        Game.roll(4, 17, 54, 4);
        Game.frames(100);
        // The AND equals 1 only when both entries have bit 0 set and share no other set bit.
        assertEquals(1, level.flames[0][6] & level.flames[1][6]);
        assertTrue(level.flameLengths[0][0] == 0 && level.flameLengths[1][0] == 0 && level.flames[2][6] == 0);
        level = Game.level(6);
        Game.roll(3, 17, 54, 4);
        assertEquals(3, level.flames[0][6] + level.flames[1][6] + level.flames[2][6]);
        level = Game.level(8);
        Game.roll(13, 15, 54, 4);
        assertEquals(0, level.tiles[16][20] >> 28);
        assertEquals(7, level.tiles[16][6] >> 28);
    }
}
