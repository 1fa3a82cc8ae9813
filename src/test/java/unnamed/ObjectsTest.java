/*
 * Checks the objects load builds from the map: a teleport's landing spot, gates that stop a light
 * ball and open for a heavy one, springs whose bounces grow, platforms that carry the ball, and
 * triggers that start them. Each test reloads its level through Game, which stops the clock so
 * frames run only when the test calls them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Teleports, gates, springs, moving platforms and triggers
public class ObjectsTest
{
    @Test
    public void aTeleportPutsTheBallBesideItsTarget()
    {
        Level level = Game.level(2);
        // Two frames moving right from column 24 land the ball at the left edge of column 2, 2 px
        // below row 2's top.
        Game.roll(24, 17, 54, 2);
        assertEquals(Level.tileLeft(2), level.ball.position_x);
        assertEquals(Level.tileTop(2) + 2, level.ball.position_y);
    }

    @Test
    public void aGateStopsALightBallAndOpensItsGroupForAHeavyOne()
    {
        Level level = Game.level(2);
        Ball ball = level.ball;
        Game.roll(9, 17, 54, 8);
        assertTrue("stopped before the gate", ball.position_x + 13 < Level.tileLeft(11));
        assertEquals("\u91cd\u91cf\u4e0d\u5920,\u7121\u6cd5\u901a\u904e", level.message);
        assertEquals(0x801, level.tiles[17][11]);
        ball.weight = 4;
        // With weight 4 the ball opens both gates; one more frame lets moveObjects clear their
        // tiles and set both stages to 2, which the & below checks together.
        Game.roll(10, 17, 54, 2);
        Game.frames(1);
        assertEquals(0, level.tiles[17][11] | level.tiles[17][20]);
        assertEquals(2, level.gates[0][7] & level.gates[1][7]);
    }

    @Test
    public void eachBounceOnASpringJumpsHigher()
    {
        Level level = Game.level(2);
        Ball ball = level.ball;
        Game.roll(14, 17, -1, 0);
        level.keyPressed(-1);
        Game.frames(2);
        assertEquals(32, level.springBoost);
        assertTrue("drawn pressed", level.springs[0][2] > 0);
        // the highest point of each bounce, by its boost
        int[] tops = {274, 274, 274};
        for(int frame = 0; frame < 70; frame++)
        {
            Game.frames(1);
            tops[level.springBoost / 32 - 1] = Math.min(tops[level.springBoost / 32 - 1], ball.position_y);
        }
        // Each bounce rises 32 px more than the last: 104, then 136.
        assertEquals(274 - 104, tops[0]);
        assertEquals(274 - 136, tops[1]);
    }

    @Test
    public void theBallRidesASidewaysPlatformAndJumpsOff()
    {
        Level level = Game.level(4);
        Ball ball = level.ball;
        level.triggers[0][3] = 1;
        ball.position_x = 186;
        ball.position_y = 200;
        // Five frames let the ball drop onto platform 0 with its trigger forced on; then it moves
        // 2 px a frame, 20 in ten frames, with the ball resting 14 px above its top.
        Game.frames(5);
        int x = ball.position_x;
        Game.frames(10);
        assertEquals("carried by dx", x + 20, ball.position_x);
        assertEquals(level.platforms[0][1] - 14, ball.position_y);
        level.keyPressed(-1);
        Game.frames(6);
        assertTrue("jumped off", ball.position_y < level.platforms[0][1] - 60);
    }

    @Test
    public void aPlatformWaitsForItsTrigger()
    {
        Level level = Game.level(4);
        Game.frames(20);
        assertEquals(Level.tileLeft(11), level.platforms[0][0]);
        assertTrue("without a trigger it moves", level.platforms[1][1] < Level.tileTop(16));
        // Rolling onto column 6 presses trigger 0, and the next frame moves platform 0.
        Game.roll(6, 17, 54, 6);
        assertEquals(1, level.triggers[0][3]);
        Game.frames(1);
        assertTrue(level.platforms[0][0] != Level.tileLeft(11));
    }
}
