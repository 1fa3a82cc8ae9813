/*
 * Drives whole levels through the Game helper, which reloads a level with its clock stopped,
 * places the ball on a tile and holds a key for a set number of frames. Each test then checks
 * Level and Ball fields or painted pixels. They cover item collection and the exit, result scoring
 * by time or by fuel, wrap-around after level 8, pick-ups, spikes, breakable targets, game over
 * and the layout every level file must keep.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Items, exit and result, pick-ups, hazards, game over, levels 1 to 8
public class FlowTest
{
    @Test
    public void exitRefusedUntilAllItemsThenResultByTimeAndNextLevel()
    {
        Level level = Game.level(1);
        Ball ball = level.ball;
        // Rolls right from column 32 for 20 frames, over item 0 at column 34, whose tile is
        // cleared, and into the exit at column 39, which pushes the ball back while items are
        // missing.
        Game.roll(32, 17, -4, 20);
        assertEquals("item 0 taken", 1, ball.itemFlags);
        assertEquals(0, level.tiles[17][34]);
        assertTrue("pushed back by the exit", ball.position_x + 13 < Level.tileLeft(39));
        assertEquals(0, level.state);
        Image screen = Image.createImage(240, 320);
        level.paint(screen.getGraphics());
        int[] box = new int[1];
        // Pixel (169, 8) lies inside the first item box (x 164 to 174), filled with item 0's
        // colour once its flag is set.
        screen.getRGB(box, 0, 1, 169, 8, 1, 1);
        assertEquals("held on the status line", 0xff4040, box[0] & 0xffffff);
        ball.itemFlags = 31;
        // With the 20 frames already run this makes 2000, so elapsedTime is 2000 * 30 / 1000 = 60.
        Game.frames(2000 - 20);
        assertEquals(60, level.elapsedTime);
        Game.roll(37, 17, -4, 8);
        assertEquals(13, level.state);
        assertEquals(150, level.resultScore);
        assertEquals("a clear within a minute rates five", 5, level.resultRating);
        int x = ball.position_x;
        // State 13 stops frame from moving anything, so the ball stays put.
        Game.frames(10);
        assertEquals("play stopped", x, ball.position_x);
        // Any key after a result loads level 2 with a fresh ball.
        level.keyPressed(-4);
        assertEquals(2, level.levelNumber);
        assertEquals(0, level.state);
        assertEquals(0, level.ball.itemFlags);
    }

    @Test
    public void resultByFuelLeftOnAFuelLevel()
    {
        // Level 6 rates by fuel left: 3 fuel earns three stars, 7 earns five and 0 earns one.
        int[] fuels = {3, 7, 0};
        int[] ratings = {3, 5, 1};
        for(int index = 0; index < fuels.length; index++)
        {
            Level level = Game.level(6);
            level.ball.itemFlags = 31;
            level.ball.fuel = fuels[index];
            Game.roll(37, 17, -4, 8);
            assertEquals(13, level.state);
            assertEquals(ratings[index], level.resultRating);
        }
    }

    @Test
    public void levelAfterEightIsOne()
    {
        Level level = Game.level(8);
        level.ball.itemFlags = 31;
        Game.roll(37, 15, -4, 8);
        assertEquals(13, level.state);
        // Key 50 is not an arrow, showing that any key continues; 8 % 8 + 1 is 1.
        level.keyPressed(50);
        assertEquals(1, level.levelNumber);
    }

    @Test
    public void pickUpsRaiseFuelStrengthAndWeightAndGo()
    {
        Level level = Game.level(1);
        Ball ball = level.ball;
        // Each 3-frame roll passes over one pick-up tile, and all three tiles end empty.
        Game.roll(3, 17, 54, 3);
        assertEquals(6, ball.fuel);
        Game.roll(11, 17, 54, 3);
        assertEquals(5, ball.strength);
        Game.roll(19, 17, 54, 3);
        assertEquals(4, ball.weight);
        assertEquals(0, level.tiles[17][4] | level.tiles[17][12] | level.tiles[17][20]);
    }

    @Test
    public void spikeHurtsOnceWhileBlinking()
    {
        Level level = Game.level(1);
        Ball ball = level.ball;
        Game.roll(6, 17, -4, 4);
        assertEquals(4, ball.fuel);
        assertTrue(ball.invincible);
        // Rolling back over the spike while invincible costs nothing.
        Game.roll(8, 17, -3, 4);
        assertEquals("no second hit while blinking", 4, ball.fuel);
        Image screen = Image.createImage(240, 320);
        // Only paint runs here, yet invincibility ends within 51 paints, so its blinking is
        // counted in drawing.
        for(int frame = 0; frame < 51; frame++)
            level.paint(screen.getGraphics());
        assertFalse(ball.invincible);
        Game.roll(6, 17, -4, 4);
        assertEquals(3, ball.fuel);
    }

    @Test
    public void targetsBreakWhenHitFastAndHurtWhenSlow()
    {
        Level level = Game.level(3);
        Ball ball = level.ball;
        // A 12-frame run-up hits target 1 fast enough to break it without losing fuel; after a
        // reload a 4-frame roll hits it too slowly, costing one fuel.
        Game.roll(16, 15, -4, 12);
        assertEquals("broken sideways", 2, level.breakables[1][2]);
        assertEquals(5, ball.fuel);
        Game.roll(25, 15, -1, 8);
        assertEquals("broken from below", 2, level.breakables[0][2]);
        level = Game.level(3);
        Game.roll(19, 15, -4, 4);
        assertEquals(0, level.breakables[1][2]);
        assertEquals(4, level.ball.fuel);
    }

    @Test
    public void gameOverBelowZeroFuelThenAKeyRestartsTheLevel()
    {
        Level level = Game.level(1);
        // With 0 fuel one spike hit drops fuel to -1, which frame turns into state 14.
        level.ball.fuel = 0;
        level.ball.itemFlags = 3;
        Game.roll(6, 17, -4, 4);
        assertEquals(14, level.state);
        level.keyPressed(-4);
        assertEquals(1, level.levelNumber);
        assertEquals(0, level.state);
        assertEquals(5, level.ball.fuel);
        assertEquals(0, level.ball.itemFlags);
    }

    @Test
    public void everyLevelIsWalledWithFiveItemsAndAnExit()
    {
        for(int number = 1; number <= 8; number++)
        {
            int[][] tiles = Game.level(number).tiles;
            int items = 0;
            int exits = 0;
            for(int row = 0; row < tiles.length; row++)
                for(int column = 0; column < tiles[row].length; column++)
                {
                    int kind = tiles[row][column] >> 8 & 0xf;
                    // Border tiles must be solid or the exit; each kind 9 tile sets its item bit,
                    // so 31 means all five items 0 to 4 are present.
                    if(row == 0 || column == 0 || row == tiles.length - 1 || column == tiles[row].length - 1)
                        assertTrue("level " + number + " closed", (tiles[row][column] & 0xff) > 0 || kind == 6);
                    if(kind == 9)
                        items |= 1 << (tiles[row][column] >> 12 & 0xf);
                    if(kind == 6)
                        exits++;
                }

            assertEquals("level " + number, 31, items);
            assertEquals(1, exits);
        }
    }
}
