/*
 * Plays level 1 through Game and checks what the screen and the ball report. The ball and status
 * line are drawn; holding a direction speeds the ball up to a cap, it rebounds off a ledge and
 * coasts to a stop; jumps reach a height set by strength, bounce once after a long fall and come
 * to rest on the floor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Level 1 opens, the ball rolls and jumps
public class PlayTest
{
    @Test
    public void opensOnLevelOneWithBallAndStatusLine()
    {
        Level level = Game.level(1);
        Image screen = Image.createImage(240, 320);
        level.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Ten px into the ball's box is its body colour.
        screen.getRGB(pixel, 0, 1, level.ball.position_x + 10, level.ball.position_y + 10, 1, 1);
        assertEquals(0xff6020, pixel[0] & 0xffffff);
        int[] status = new int[240 * 16];
        screen.getRGB(status, 0, 240, 0, 0, 240, 16);
        int white = 0;
        for(int index = 0; index < status.length; index++)
            if((status[index] & 0xffffff) == 0xffffff)
                white++;
        assertTrue("status text", white > 20);
        // The top-right pixel of the status band stays black.
        assertEquals(0, status[239] & 0xffffff);
    }

    @Test
    public void rollsSpeedingUpReboundsAndScrolls()
    {
        Level level = Game.level(1);
        Ball ball = level.ball;
        level.keyPressed(-4);
        Game.frames(3);
        assertEquals(3, ball.horizontalSpeed);
        Game.frames(13);
        // Speed grows 1 a frame and stops at 10, and the offset equals 113 - x, so neither camera
        // clamp is active.
        assertEquals(10, ball.horizontalSpeed);
        assertTrue("view scrolls", level.offsetX < 0 && level.offsetX == 113 - ball.position_x);
        Game.frames(2);
        assertEquals("rebounds off the ledge", -7, ball.horizontalSpeed);
        level.keyReleased(-4);
        level.keyPressed(52);
        Game.frames(10);
        level.keyReleased(52);
        int speed = ball.horizontalSpeed;
        Game.frames(2);
        assertTrue(speed < -5 && ball.horizontalSpeed > speed);
        Game.frames(20);
        assertEquals(0, ball.horizontalSpeed);
    }

    @Test
    public void jumpsByStrengthBouncesLandsAndSlipsOffLedges()
    {
        Level level = Game.level(1);
        Ball ball = level.ball;
        assertEquals(72, jump(level, -1));
        ball.strength = 5;
        assertEquals(88, jump(level, 50));
        // from the one-tile ledge to the floor
        ball.position_x = 161;
        ball.position_y = 258;
        level.keyPressed(54);
        Game.frames(9);
        assertEquals(274, ball.position_y);
        assertTrue(ball.verticalSpeed < 0);
    }

    // Jumps from the floor; checks the long fall's bounce and the landing, gives the height
    private static int jump(Level level, int key)
    {
        Ball ball = level.ball;
        int top = ball.position_y;
        boolean bounced = false;
        level.keyPressed(key);
        for(int frame = 0; frame < 40; frame++)
        {
            Game.frames(1);
            if(frame == 3)
                level.keyReleased(key);
            top = Math.min(top, ball.position_y);
            // A vertical speed of -8 marks the bounce after the long fall; the key is let go after
            // frame 3.
            bounced |= ball.verticalSpeed == -8;
        }
        assertTrue(bounced);
        assertEquals(274, ball.position_y);
        assertEquals(0, ball.verticalSpeed);
        return 274 - top;
    }
}
