package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts fun.Midlet once in the headless MicroEmulator and hands out its Level, clock stopped
final class Game
{
    /**
     * All tests share one Level; load resets it, so no test sees another's state.
     */
    static Level level(int number)
    {
        if(level == null)
        {
            Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "fun.Midlet"});
            // startApp runs on the emulator's own thread
            for(int wait = 0; wait < 500 && level == null; wait++)
            {
                Thread.yield();
                if(MIDletBridge.getCurrentMIDlet() != null)
                    level = (Level)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                if(level == null)
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch(InterruptedException e)
                    {
                    }
            }
        }
        // With the clock stopped, frames advance only through frames().
        level.clock.stop();
        level.load(number);
        return level;
    }

    static void frames(int count)
    {
        for(int frame = 0; frame < count; frame++)
            level.frame();
    }

    // Puts the ball on a tile and holds a key for count frames
    static void roll(int column, int row, int key, int count)
    {
        level.ball.position_x = Level.tileLeft(column) + 1;
        level.ball.position_y = Level.tileTop(row) + 2;
        // Starting from rest makes each roll independent of the one before.
        level.ball.horizontalSpeed = 0;
        level.keyPressed(key);
        frames(count);
        level.keyReleased(key);
    }

    private static Level level;
}
