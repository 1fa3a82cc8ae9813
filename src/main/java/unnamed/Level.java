/*
 * Builds a tile map and per-kind object tables from a text resource, advances them one frame at a
 * time and draws the visible part with a status line and result panels. load parses the file into
 * tiles, whose ints pack solidity, kind and an object index, and into small int arrays kept as
 * public fields that Ball is handed through this Level. The clock thread calls frame, which moves
 * flames, platforms, springs and gates before the ball and then recentres the camera. load, frame,
 * paint and both key handlers are synchronized on the Level, so a frame never interleaves with
 * drawing or a reload. The state field gates play: 0 runs, 13 shows the result panel and 14
 * follows fuel dropping below zero.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The playing field: loads a level from /levelN.txt, moves its objects and draws it
public final class Level extends Canvas
{
    /**
     * The clock is created before the first load; later loads replace the tables and the ball in
     * place, so restarting or advancing a level reuses this same Canvas.
     */
    public Level(int number)
    {
        setFullScreenMode(true);
        clock = new Clock(this);
        load(number);
    }

    // MicroEmulator's arrow and select key codes
    public static int gameActionOf(int keyCode)
    {
        // Any code outside -1 to -5 returns 0, which is none of the Canvas game-action constants.
        switch(keyCode)
        {
        case -1:
            return UP;

        case -2:
            return DOWN;

        case -3:
            return LEFT;

        case -4:
            return RIGHT;

        case -5:
            return FIRE;
        }
        return 0;
    }

    public static int tileColumn(int x)
    {
        // Tiles are 16 px square; integer division truncates toward zero, so x = -5 also gives
        // column 0 rather than -1.
        return x / 16;
    }

    public static int tileRow(int y)
    {
        return y / 16;
    }

    public static int tileLeft(int column)
    {
        return column * 16;
    }

    public static int tileRight(int column)
    {
        // The right edge is inclusive: column 2 spans pixels 32 to 47.
        return column * 16 + 15;
    }

    public static int tileTop(int row)
    {
        return row * 16;
    }

    public static int tileBottom(int row)
    {
        return row * 16 + 15;
    }

    // Starts level number afresh
    public final synchronized void load(int number)
    {
        // Every per-level counter is reset before parsing, because the same Level object is
        // reloaded for restarts and for the next level.
        levelNumber = number;
        state = 0;
        frames = 0;
        elapsedTime = 0;
        springBoost = 0;
        messageTimer = 0;
        Vector rows = new Vector();
        Hashtable data = new Hashtable();
        // The whole resource is read first and then split on newlines; trim also drops a trailing
        // carriage return.
        String text = read("/level" + number + ".txt");
        int start = 0;
        while(start < text.length())
        {
            int end = text.indexOf('\n', start);
            if(end < 0)
                end = text.length();
            String line = text.substring(start, end).trim();
            start = end + 1;
            // A map row has no spaces; a data line is a keyword and numbers
            if(line.indexOf(' ') > 0)
            {
                // Data lines are grouped by their first word in file order, so the n-th line of a
                // keyword belongs to the n-th object of that kind met in the row-major map scan
                // below.
                String key = line.substring(0, line.indexOf(' '));
                if(data.get(key) == null)
                    data.put(key, new Vector());
                ((Vector)data.get(key)).addElement(numbers(line));
            } else
            if(line.length() > 0)
            {
                rows.addElement(line);
            }
        }
        // The first number of the first scoring line; a level without one gets 0.
        scoringMode = attributes(data, "scoring", 0)[0];
        Vector breakableList = new Vector();
        Vector flameList = new Vector();
        Vector platformList = new Vector();
        Vector teleportList = new Vector();
        Vector gateList = new Vector();
        Vector triggerList = new Vector();
        Vector springList = new Vector();
        Vector leverList = new Vector();
        Vector poolList = new Vector();
        // The ball's start if the map holds no 'o'.
        int ballX = 16;
        int ballY = 16;
        // The first map row sets the width for every row.
        int width = ((String)rows.elementAt(0)).length();
        tiles = new int[rows.size()][width];
        for(int row = 0; row < tiles.length; row++)
        {
            String line = (String)rows.elementAt(row);
            for(int column = 0; column < width; column++)
            {
                // Characters missing past a shorter row's end become '#', so a ragged right edge
                // is still closed by wall.
                char symbol = column < line.length() ? line.charAt(column) : '#';
                int tile = 0;
                int[] values;
                // Tile layout: a nonzero low byte means solid, bits 8 to 11 hold the kind and bits
                // 12 to 15 an index into that kind's table or an item number; water instead sets
                // the top four bits to 7, the pool value from bit 20 and the depth in bits 16 to
                // 19.
                switch(symbol)
                {
                case '#':
                    tile = 1;
                    break;

                case '^':
                    tile = 0x100;
                    break;

                case 'U':
                    tile = 0x200;
                    break;

                case 'S':
                    tile = 0x300;
                    break;

                case 'F':
                    tile = 0x400;
                    break;

                case 'J':
                    // Shift binds tighter than |, so the second spring gives 0x500 | 1 << 12 =
                    // 0x1500; paintTile reads the index back with >> 12 & 0xf.
                    tile = 0x500 | springList.size() << 12;
                    springList.addElement(new int[] {column, row, 0, 0});
                    break;

                case 'E':
                    tile = 0x600;
                    break;

                case 'T':
                    tile = 0x700 | triggerList.size() << 12;
                    triggerList.addElement(new int[] {column, row, 0, 0});
                    break;

                case 'G':
                    values = attributes(data, "gate", gateList.size());
                    // A gate starts solid (low byte 1) until moveObjects clears its tile.
                    tile = 0x801 | gateList.size() << 12;
                    gateList.addElement(new int[] {column, row, 0, 0, 0, values[0], values[1], 0});
                    break;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                    // The subtraction happens before the shift: '3' gives 0x900 | 3 << 12 =
                    // 0x3900, item number 3.
                    tile = 0x900 | symbol - '0' << 12;
                    break;

                case 'P':
                    values = attributes(data, "teleport", teleportList.size());
                    tile = 0xa00 | teleportList.size() << 12;
                    teleportList.addElement(new int[] {column, row, 0, values[0], values[1]});
                    break;

                case 'L':
                    tile = 0xe00;
                    leverList.addElement(new int[] {column, row, 1});
                    break;

                case '~':
                case '=':
                    // Water: depth below the pool's top row, and the weight that sinks in it
                    int group = symbol == '~' ? 0 : 1;
                    // Rows are filled top-down, so the tile above is already set: three stacked
                    // '~' rows get depths 0, 1 and 2, and only depth 0 is painted in the lighter
                    // blue.
                    int depth = row > 0 && tiles[row - 1][column] >> 28 == 7 ? (tiles[row - 1][column] >> 16 & 0xf) + 1 : 0;
                    // '~' takes the first pool data line and '=' the second, whatever order the
                    // tiles appear in.
                    tile = 0x70000000 | attributes(data, "pool", group)[0] << 20 | depth << 16;
                    poolList.addElement(new int[] {column, row, group << 24});
                    break;

                case 'X':
                    values = attributes(data, "flame", flameList.size());
                    // The flame's source is a solid wall tile; its fire is a separate rectangle
                    // sized through flameLengths.
                    tile = 1;
                    // Stored as column, row, maximum length, direction, burn frames, pause frames
                    // and an off flag, reordered from the data line's direction, length, burn,
                    // pause.
                    flameList.addElement(new int[] {column, row, values[1], values[0], values[2], values[3], 0});
                    break;

                case 'M':
                    values = attributes(data, "platform", platformList.size());
                    // Pixel position, travel range minimum and maximum converted from tiles,
                    // trigger index, a zero, orientation, length in tiles and speed, taken from a
                    // data line ordered orientation, length, speed, minimum, maximum, trigger.
                    platformList.addElement(new int[] {tileLeft(column), tileTop(row), values[3] * 16, values[4] * 16, values[5], 0, values[0], values[1], values[2]});
                    break;

                case 'H':
                case 'V':
                    breakableList.addElement(new int[] {tileLeft(column), tileTop(row), symbol == 'H' ? 0 : 1});
                    break;

                case 'o':
                    ballX = tileLeft(column) + 1;
                    ballY = tileTop(row) + 2;
                    break;
                }
                // Platforms, breakables, the ball start and any unlisted symbol leave 0, an empty
                // tile; those objects live only in their tables.
                tiles[row][column] = tile;
            }
        }
        breakables = table(breakableList);
        flames = table(flameList);
        // Per flame, the drawn fire length and the frame counter of its cycle, both starting at 0.
        flameLengths = new int[flames.length][2];
        platforms = table(platformList);
        teleports = table(teleportList);
        gates = table(gateList);
        triggers = table(triggerList);
        springs = table(springList);
        levers = table(leverList);
        poolTiles = table(poolList);
        // A new Ball on every load, so fuel, items and the rest of the ball's state start fresh.
        ball = new Ball(this, ballX, ballY);
        // The camera depends on the ball's position, so it is placed only after the ball exists.
        moveCamera();
    }

    private String read(String name)
    {
        StringBuffer text = new StringBuffer();
        try
        {
            InputStream input = getClass().getResourceAsStream(name);
            // Each byte becomes one char, so the file is read as single-byte text.
            for(int value = input.read(); value >= 0; value = input.read())
                text.append((char)value);
            input.close();
        }
        catch(IOException e)
        {
            // An IOException becomes an unchecked error naming the resource.
            throw new RuntimeException("no level " + name);
        }
        return text.toString();
    }

    // The numbers after a data line's keyword
    private static int[] numbers(String line)
    {
        // Room for eight numbers; fewer leave the rest 0, so "gate 4 1" gives {4, 1, 0, 0, 0, 0,
        // 0, 0}.
        int[] values = new int[8];
        int count = 0;
        // Each space starts a number that runs to the next space or the line's end, so values are
        // separated by single spaces.
        for(int start = line.indexOf(' '); start >= 0; start = line.indexOf(' ', start + 1))
        {
            int end = line.indexOf(' ', start + 1);
            values[count++] = Integer.parseInt(line.substring(start + 1, end < 0 ? line.length() : end));
        }
        return values;
    }

    // The index-th data line of a keyword, zeros where there is none
    private static int[] attributes(Hashtable data, String key, int index)
    {
        Vector lines = (Vector)data.get(key);
        // A missing keyword or too few lines yields eight zeros, giving objects without data their
        // default values.
        return lines != null && index < lines.size() ? (int[])lines.elementAt(index) : new int[8];
    }

    private static int[][] table(Vector list)
    {
        int[][] rows = new int[list.size()][];
        list.copyInto(rows);
        return rows;
    }

    public final void showMessage(String text)
    {
        message = text;
        // The message is shown for 60 frames, and frame counts that down even while play is
        // stopped.
        messageTimer = 60;
    }

    // One frame of play; the clock calls it
    public final synchronized void frame()
    {
        // This runs before the state check, so a message still fades out over the result or
        // game-over panel.
        if(messageTimer > 0)
            messageTimer--;
        if(state != 0)
            return;
        // Objects move first so the ball meets this frame's platform, flame and gate positions.
        moveObjects();
        ball.update();
        // Fuel 0 still plays; only a value below zero, such as -1, sets state 14.
        if(ball.fuel < 0)
            state = 14;
        frames++;
        // Whole seconds at 30 ms a frame: 2000 frames give 2000 * 30 / 1000 = 60.
        elapsedTime = frames * 30 / 1000;
        moveCamera();
    }

    private void moveObjects()
    {
        for(int index = 0; index < flames.length; index++)
        {
            int[] flame = flames[index];
            // A nonzero off flag holds the fire at length 0 and freezes its counter.
            if(flame[6] != 0)
            {
                flameLengths[index][0] = 0;
                continue;
            }
            // Burns for flame[4] frames, growing to flame[2] px, then pauses for flame[5]
            int phase = flameLengths[index][1]++ % (flame[4] + flame[5]);
            // Fire grows 4 px a frame up to the maximum: with burn 10, pause 20 and length 24,
            // phases 0 to 4 give 4 to 20, phases 5 to 9 give 24, phases 10 to 29 give 0, then the
            // 30-frame cycle repeats.
            flameLengths[index][0] = phase < flame[4] ? Math.min(flame[2], (phase + 1) * 4) : 0;
        }
        for(int index = 0; index < platforms.length; index++)
        {
            int[] platform = platforms[index];
            // A platform with a trigger index of 0 or more stays put until that trigger's pressed
            // flag is nonzero; a negative index lets it move from the start.
            if(platform[4] >= 0 && triggers[platform[4]][3] == 0)
                continue;
            // Orientation 0 moves along y, any other value along x.
            int axis = platform[6] == 0 ? 1 : 0;
            // The next position is checked before moving, so speed flips at the range ends: with
            // range 176 to 240, at 238 and speed 4, 242 passes the maximum, speed becomes -4 and
            // the platform goes to 234.
            if(platform[axis] + platform[8] < platform[2] || platform[axis] + platform[8] > platform[3])
                platform[8] = -platform[8];
            platform[axis] += platform[8];
        }
        for(int index = 0; index < springs.length; index++)
            if(springs[index][3] == 1)
            {
                springs[index][3] = 0;
                springs[index][2] = 10;
            } else
            if(springs[index][2] > 0)
                springs[index][2]--;

        for(int index = 0; index < gates.length; index++)
            if(gates[index][7] == 1)
            {
                tiles[gates[index][1]][gates[index][0]] = 0;
                gates[index][7] = 2;
            }

    }

    // Keeps the ball in view inside the map
    private void moveCamera()
    {
        // Holds the ball 113 px from the left and 153 px from the top, clamped between 0 and the
        // map's far edge: a 40-column map (640 px) with the ball at x 300 gives max(-400, -187) =
        // -187, at x 50 the 63 is clamped to 0, and at x 600 the -487 is clamped to -400; a map
        // narrower than the screen always gets 0.
        offsetX = Math.min(0, Math.max(240 - tiles[0].length * 16, 113 - ball.position_x));
        offsetY = Math.min(0, Math.max(320 - tiles.length * 16, 153 - ball.position_y));
    }

    // A key after the result starts the next level, after game over the same one
    public final synchronized void keyPressed(int keyCode)
    {
        // levelNumber % 8 + 1 wraps after eight levels: 8 gives 1, and 3 gives 4.
        if(state == 13)
            load(levelNumber % 8 + 1);
        else
        if(state != 0)
            load(levelNumber);
        else
            ball.keyPressed(keyCode);
    }

    public final synchronized void keyReleased(int keyCode)
    {
        // Releases always reach the ball, even while play is stopped.
        ball.keyReleased(keyCode);
    }

    public final synchronized void paint(Graphics graphics)
    {
        // The screen is taken as 240 by 320 throughout: clip, background, camera and panels.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x203048);
        graphics.fillRect(0, 0, 240, 320);
        // Only tiles on screen are drawn: with offsetY -100 the first row is 100 / 16 = 6, whose
        // top lands at -4, and rows stop once their top reaches 320.
        for(int row = Math.max(0, tileRow(-offsetY)); row < tiles.length && tileTop(row) + offsetY < 320; row++)
            for(int column = Math.max(0, tileColumn(-offsetX)); column < tiles[row].length && tileLeft(column) + offsetX < 240; column++)
                paintTile(graphics, tiles[row][column], tileLeft(column) + offsetX, tileTop(row) + offsetY);

        for(int index = 0; index < breakables.length; index++)
            if(breakables[index][2] < 2)
            {
                int x = breakables[index][0] + offsetX;
                int y = breakables[index][1] + offsetY;
                graphics.setColor(0xc0c0c0);
                graphics.fillRect(x, y, 16, 16);
                graphics.setColor(0x802020);
                if(breakables[index][2] == 0)
                    graphics.fillRect(x + 6, y, 4, 16);
                else
                    graphics.fillRect(x, y + 6, 16, 4);
            }

        for(int index = 0; index < platforms.length; index++)
        {
            int[] platform = platforms[index];
            graphics.setColor(0xa0a0ff);
            // Orientation 0 is drawn 16 px wide and length tiles tall, any other orientation
            // length tiles wide and 16 px tall.
            if(platform[6] == 0)
                graphics.fillRect(platform[0] + offsetX, platform[1] + offsetY, 16, platform[7] * 16);
            else
                graphics.fillRect(platform[0] + offsetX, platform[1] + offsetY, platform[7] * 16, 16);
        }
        graphics.setColor(0xff8000);
        for(int index = 0; index < flames.length; index++)
        {
            int length = flameLengths[index][0];
            int x = tileLeft(flames[index][0]) + offsetX;
            int y = tileTop(flames[index][1]) + offsetY;
            // The direction picks the side of the source tile the fire extends from: 0 down, 1
            // left, 2 up, 3 right; a length of 0 draws nothing.
            switch(flames[index][3])
            {
            case 0:
                graphics.fillRect(x + 2, y + 16, 12, length);
                break;

            case 1:
                graphics.fillRect(x - length, y + 2, length, 12);
                break;

            case 2:
                graphics.fillRect(x + 2, y - length, 12, length);
                break;

            case 3:
                graphics.fillRect(x + 16, y + 2, length, 12);
                break;
            }
        }
        for(int index = 0; index < gates.length; index++)
            if(gates[index][7] != 0)
            {
                graphics.setColor(0x808080);
                graphics.drawRect(tileLeft(gates[index][0]) + offsetX, tileTop(gates[index][1]) + offsetY, 15, 15);
            }

        ball.paint(graphics);
        // The clip is reset so the status line and panels cover the whole screen whatever clip the
        // ball's drawing left.
        graphics.setClip(0, 0, 240, 320);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 16);
        graphics.setColor(0xffffff);
        // fuel, strength, weight and time, then the five items
        graphics.drawString("\u6cb9" + ball.fuel + " \u529b" + ball.strength + " \u91cd" + ball.weight + " \u6642" + elapsedTime, 2, 2, Graphics.TOP | Graphics.LEFT);
        // Five item boxes sit at x 164, 179, 194, 209 and 224; a set bit in itemFlags fills the
        // box, a clear bit draws only its outline.
        for(int item = 0; item < 5; item++)
        {
            graphics.setColor(ITEM_COLORS[item]);
            if((ball.itemFlags & 1 << item) != 0)
                graphics.fillRect(164 + item * 15, 3, 11, 11);
            else
                graphics.drawRect(164 + item * 15, 3, 10, 10);
        }
        if(messageTimer > 0)
            paintPanel(graphics, font, message, null, 40);
        // State 13 shows the level number, resultScore and five stars, the first resultRating of
        // them yellow.
        if(state == 13)
        {
            paintPanel(graphics, font, "\u7b2c" + levelNumber + "\u95dc\u904e\u95dc \u5206\u6578" + resultScore, "\u6309\u4efb\u610f\u9375\u7e7c\u7e8c", 120);
            for(int star = 0; star < 5; star++)
            {
                graphics.setColor(star < resultRating ? 0xffe000 : 0x606060);
                int x = 80 + star * 20;
                // Each star is an upward and a downward triangle overlapped, centred from x 80 to
                // 160 in 20 px steps.
                graphics.fillTriangle(x, 136, x - 7, 148, x + 7, 148);
                graphics.fillTriangle(x, 152, x - 7, 140, x + 7, 140);
            }
        } else
        if(state == 14)
            paintPanel(graphics, font, "\u904a\u6232\u7d50\u675f", "\u6309\u4efb\u610f\u9375\u91cd\u4f86", 120);
    }

    private void paintPanel(Graphics graphics, Font font, String first, String last, int y)
    {
        graphics.setColor(0);
        graphics.fillRect(8, y, 224, last == null ? 20 : 60);
        graphics.setColor(0xffffff);
        graphics.drawRect(8, y, 223, last == null ? 19 : 59);
        graphics.drawString(first, 120, y + 4, Graphics.TOP | Graphics.HCENTER);
        if(last != null)
            graphics.drawString(last, 120, y + 40, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintTile(Graphics graphics, int tile, int x, int y)
    {
        // Water is filled first as a background, lighter on a pool's top row; its kind bits and
        // low byte are 0, so nothing is drawn over it.
        if(tile >> 28 == 7)
        {
            graphics.setColor((tile >> 16 & 0xf) == 0 ? 0x60a0ff : 0x3060e0);
            graphics.fillRect(x, y, 16, 16);
        }
        // Bits 12 to 15 pick a spring or trigger entry, an item number or a lever's lean,
        // depending on the kind.
        int index = tile >> 12 & 0xf;
        switch(tile >> 8 & 0xf)
        {
        case 0:
            // Kind 0 with a nonzero low byte is wall and an empty tile draws nothing; a gate
            // (0x801) has kind 8, so it draws as bars rather than wall.
            if((tile & 0xff) > 0)
            {
                graphics.setColor(0x806040);
                graphics.fillRect(x, y, 16, 16);
                graphics.setColor(0x604020);
                graphics.drawRect(x, y, 15, 15);
            }
            break;

        case 1:
            graphics.setColor(0xe0e0e0);
            graphics.fillTriangle(x, y + 16, x + 4, y + 4, x + 8, y + 16);
            graphics.fillTriangle(x + 8, y + 16, x + 12, y + 4, x + 16, y + 16);
            break;

        case 2:
        case 3:
        case 4:
            // weight, strength and fuel up
            graphics.setColor(PICK_UP_COLORS[(tile >> 8 & 0xf) - 2]);
            graphics.fillArc(x + 3, y + 3, 10, 10, 0, 360);
            break;

        case 5:
            graphics.setColor(0x40ff40);
            // A spring in its pressed countdown is drawn 4 px tall instead of 10.
            if(springs[index][2] > 0)
                graphics.fillRect(x + 1, y + 12, 14, 4);
            else
                graphics.fillRect(x + 1, y + 6, 14, 10);
            break;

        case 6:
            graphics.setColor(0x00c000);
            graphics.fillRect(x + 2, y, 12, 16);
            graphics.setColor(0);
            graphics.fillRect(x + 10, y + 8, 2, 2);
            break;

        case 7:
            // A trigger with a nonzero pressed flag is drawn red.
            graphics.setColor(triggers[index][3] != 0 ? 0xff4040 : 0x808000);
            graphics.fillRect(x + 4, y + 10, 8, 6);
            break;

        case 8:
            graphics.setColor(0x808080);
            // Three bars, at x + 1, + 6 and + 11.
            for(int bar = 1; bar < 16; bar += 5)
                graphics.fillRect(x + bar, y, 3, 16);
            break;

        case 9:
            // Items take their colour by number from the same table as the status boxes.
            graphics.setColor(ITEM_COLORS[index]);
            graphics.fillTriangle(x + 8, y + 2, x + 2, y + 8, x + 14, y + 8);
            graphics.fillTriangle(x + 8, y + 14, x + 2, y + 8, x + 14, y + 8);
            break;

        case 10:
            graphics.setColor(0xff00ff);
            graphics.drawArc(x + 1, y + 1, 14, 14, 0, 360);
            graphics.drawArc(x + 4, y + 4, 8, 8, 0, 360);
            break;

        case 14:
            // A lever leans right until Ball pulls it
            graphics.setColor(0xc0c0c0);
            graphics.fillRect(x + 4, y + 13, 8, 3);
            // load writes index 0 for every lever, which leans right; any other index leans left.
            graphics.drawLine(x + 8, y + 13, index == 0 ? x + 13 : x + 3, y + 3);
            break;
        }
    }

    /**
     * Camera shift in pixels, 0 or negative, added to map coordinates when drawing.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Packed tile ints by row, then column, in the bit layout described in load.
     */
    public int[][] tiles;
    public int[][] breakables;
    public int[][] flames;
    public int[][] flameLengths;
    public int[][] platforms;
    public int[][] teleports;
    public int[][] gates;
    public int[][] triggers;
    public int[][] springs;
    public int[][] levers;
    public int[][] poolTiles;
    public int springBoost;
    public int levelNumber;
    /**
     * First number of the level's scoring line, 0 if there is none.
     */
    public int scoringMode;
    /**
     * 0 while playing, 13 after a clear, 14 after fuel drops below zero; frame moves nothing while
     * it is nonzero.
     */
    public int state;
    public int resultScore;
    public int resultRating;
    public int elapsedTime;
    public Clock clock;
    public Ball ball;
    private int frames;
    public String message;
    /**
     * Frames left to show message, counted down by frame.
     */
    private int messageTimer;
    private static final int[] ITEM_COLORS = {0xff4040, 0xffa000, 0xffff40, 0x40ff40, 0x40c0ff};
    private static final int[] PICK_UP_COLORS = {0x909090, 0xff2080, 0xffd000};
}
