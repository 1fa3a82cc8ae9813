/*
 * Shows one Level, made at level 1 on the first startApp and kept across pauses, and drives it
 * through its clock: startApp starts it, pauseApp and destroyApp stop it. loadImage turns a
 * missing jar-root image into an unchecked error.
 */
package fun;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Level;

// The start: runs level 1 on a full-screen Level
public final class Midlet extends MIDlet
{
    protected final void startApp()
    {
        // Made only once, so resuming after a pause keeps the same level state.
        if(level == null)
            level = new Level(1);
        Display.getDisplay(this).setCurrent(level);
        level.clock.start();
    }

    protected final void pauseApp()
    {
        level.clock.stop();
    }

    protected final void destroyApp(boolean unconditional)
    {
        if(level != null)
            level.clock.stop();
    }

    // Loads an image that the jar holds at its root
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/" + name);
        }
        catch(IOException e)
        {
            throw new RuntimeException("no image " + name);
        }
    }

    private Level level;
}
