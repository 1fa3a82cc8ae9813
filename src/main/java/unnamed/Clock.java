/*
 * Runs frames on its own thread: each pass counts a tick, advances the level, requests a repaint,
 * then sleeps what is left of 30 ms.
 */
package unnamed;

// The frame loop: about 30 ms a frame, counting ticks
public final class Clock implements Runnable
{
    public Clock(Level level)
    {
        this.level = level;
    }

    public final void start()
    {
        thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        thread = null;
    }

    public final void run()
    {
        Thread self = Thread.currentThread();
        // Ends after the current pass once stop clears thread or a newer start replaces it.
        while(thread == self)
        {
            long begin = System.currentTimeMillis();
            ticks++;
            level.frame();
            level.repaint();
            // A 12 ms frame sleeps 18 ms; a frame of 30 ms or more skips sleeping.
            long rest = 30 - (System.currentTimeMillis() - begin);
            if(rest > 0)
                try
                {
                    Thread.sleep(rest);
                }
                catch(InterruptedException e)
                {
                }
        }
    }

    private Level level;
    private Thread thread;
    public int ticks;
}
