/*
 * Simulates and draws the player's 14 by 14 ball in a tile level. Key events only set or clear
 * bits in keyMask, so the ball moves only when update runs. Each update moves the ball and
 * resolves collisions against the shared level.tiles grid, moving platforms, breakable rows and
 * flames, then applies the effects of special tiles. update branches on mode (0 normal, 1 in a
 * pool, 2 riding a platform) and on moveState (0 resting, -1 rising, 1 falling or sinking, 2
 * floating), and several helpers both read and overwrite position, speed and these states. Tile
 * effects write back into Level arrays and result fields, so the ball and Level share that state,
 * and paint advances the invincibility timer per paint rather than per update.
 */
package unnamed;

import fun.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball
{
    /**
     * Starts with strength 4, weight 3 and fuel 5, so the first plain jump budget is strength * 16
     * = 64 px. Weight decides which pools the ball floats on and which gates let it through. The
     * sprite is loaded through Midlet.loadImage each time a ball is built.
     */
    public Ball(Level level, int position_x, int position_y)
    {
        blocked = false;
        bobOffset = 0;
        // bobDirection starts at -1, so the first surface bob moves the sprite up one pixel.
        bobDirection = -1;
        this.level = level;
        this.position_x = position_x;
        this.position_y = position_y;
        strength = 4;
        weight = 3;
        fuel = 5;
        itemFlags = 0;
        keyMask = 0;
        horizontalSpeed = 0;
        verticalSpeed = 0;
        platformIndex = 0;
        invincible = false;
        invincibleTimer = 0;
        moveState = 0;
        image = Midlet.loadImage("ball.png");
        mode = 0;
    }

    private void computeDrawX()
    {
        // Converts the level-space x into screen space by adding the level's scroll offset; paint
        // calls both converters before each draw.
        drawX = position_x + level.offsetX;
    }

    private void computeDrawY()
    {
        drawY = position_y + level.offsetY;
    }

    // Sets the flag of a held direction key
    private void pressKey(int key_command)
    {
        // Only the four single-bit codes are accepted, and any other value, including combined
        // bits, leaves keyMask unchanged. keyPressed sends only 1, 2 and 4, so bit 8 is never set
        // from there.
        if(key_command == 1 || key_command == 2 || key_command == 4 || key_command == 8)
            keyMask |= key_command;
    }

    public final void releaseKey(int key_command)
    {
        // Clears the same bit pressKey set, so a released key stops affecting movement from the
        // next update; other values are ignored.
        if(key_command == 1 || key_command == 2 || key_command == 4 || key_command == 8)
            keyMask &= ~key_command;
    }

    private void initRectangle()
    {
        // Recomputes the probe points from the top-left corner. The box spans offsets 0..13 on
        // each axis, so edges sit at +13 and middles at +7. It must be rerun after every position
        // change, which is why update calls it again after the horizontal move.
        topRightX = position_x + 13;
        topRightY = position_y;
        bottomLeftX = position_x;
        bottomLeftY = position_y + 13;
        bottomRightX = position_x + 13;
        bottomRightY = position_y + 13;
        bottomMiddleX = position_x + 7;
        bottomMiddleY = bottomRightY;
        topMiddleX = position_x + 7;
        topMiddleY = position_y;
        leftMiddleX = position_x;
        leftMiddleY = position_y + 7;
        rightMiddleX = bottomRightX;
        rightMiddleY = leftMiddleY;
    }

    // Key 4 / left, 6 / right and 2 / up
    public final void keyPressed(int keyCode)
    {
        // keyPressed maps through the static Level.gameActionOf while keyReleased uses
        // level.getGameAction, and both must agree for a held bit to be cleared. Math.abs lets a
        // negative key code with the same magnitude as a keypad constant match as well.
        int action = Level.gameActionOf(keyCode);
        int key = Math.abs(keyCode);
        // Because of the else, left wins over right. Up is tested on its own, so one code can set
        // both a horizontal bit and the up bit.
        if(action == Canvas.LEFT || key == Canvas.KEY_NUM4)
            pressKey(1);
        else
        if(action == Canvas.RIGHT || key == Canvas.KEY_NUM6)
            pressKey(2);
        if(action == Canvas.UP || key == Canvas.KEY_NUM2)
            pressKey(4);
    }

    public final void keyReleased(int keyCode)
    {
        int action = level.getGameAction(keyCode);
        int key = Math.abs(keyCode);
        // Mirrors keyPressed so that each bit set there is cleared here.
        if(action == Canvas.LEFT || key == Canvas.KEY_NUM4)
            releaseKey(1);
        else
        if(action == Canvas.RIGHT || key == Canvas.KEY_NUM6)
            releaseKey(2);
        if(action == Canvas.UP || key == Canvas.KEY_NUM2)
            releaseKey(4);
    }

    /**
     * Shared level whose tiles, offsets, object arrays and result fields this ball reads and
     * writes.
     */
    private Level level;
    /**
     * Vertical pixel offset added to the sprite while floating; it stays within -3..3 because
     * paint reverses direction at ±3.
     */
    private int bobOffset;
    /**
     * Step added to bobOffset on each floating paint, either -1 or 1.
     */
    private int bobDirection;
    // Sample points on the ball's bounding box
    private int bottomLeftX;
    private int bottomLeftY;
    private int topRightX;
    private int topRightY;
    private int bottomRightX;
    private int bottomRightY;
    private int bottomMiddleX;
    private int bottomMiddleY;
    private int topMiddleX;
    private int topMiddleY;
    private int leftMiddleX;
    private int leftMiddleY;
    private int rightMiddleX;
    private int rightMiddleY;

    // Marks the collected item by its type and clears it from the tile
    private void collectItem(int tile, byte column, byte row)
    {
        // The item type sits in bits 12-15 of the tile. Types 0 to 4 each set one of the five low
        // itemFlags bits, which the exit tile checks as 0x1f. Any other type sets no flag but is
        // still removed.
        switch(tile >> 12 & 0xf)
        {
        case 0:
            itemFlags |= 1;
            break;

        case 1:
            itemFlags |= 2;
            break;

        case 2:
            itemFlags |= 4;
            break;

        case 3:
            itemFlags |= 8;
            break;

        case 4:
            itemFlags |= 0x10;
            break;
        }
        // Masking with 0xffff00ff clears bits 8-15, the tile kind and its index, so the pickup
        // cannot fire again; the low blocking byte and the upper bits stay.
        level.tiles[row][column] = level.tiles[row][column] & 0xffff00ff;
    }

    // Ball is hit; loses one unless invincible
    private void takeHit()
    {
        // While invincible a hit is ignored, so one contact costs a single fuel and paint's timer
        // then gives a grace period. The decrement runs whenever fuel is 0 or more, so fuel can
        // reach -1.
        if(!invincible)
        {
            if(fuel >= 0)
                fuel--;
            invincible = true;
        }
    }

    // Floats the ball on a pool or lets it sink when it is heavy enough
    private void checkPoolBelow()
    {
        // Samples the tile under the ball's centre (+7, +7). A tile whose top four bits equal 7 is
        // a pool, and bits 20-23 hold the weight the ball needs to sink in it.
        byte column = (byte)Level.tileColumn(position_x + 7);
        byte row = (byte)Level.tileRow(position_y + 7);
        int tile;
        if((tile = level.tiles[row][column]) >> 28 == 7)
        {
            // Example: weight 3 in a pool needing 5 floats (moveState 2), while weight 5 or more
            // sinks (moveState 1). Floating sets position_y to Level.tileBottom(row) - 14 and
            // stops vertical motion.
            if(weight < (tile >> 20 & 0xf))
            {
                // The message appears only when the ball changes into floating, not on every frame
                // it stays afloat.
                if(moveState != 2)
                    level.showMessage("\u91cd\u91cf\u4e0d\u5920,\u7121\u6cd5\u4e0b\u6c89");
                moveState = 2;
                position_y = Level.tileBottom(row) - 14;
                verticalSpeed = 0;
            } else
            if(mode != 1)
            {
                moveState = 1;
                position_y = Level.tileBottom(row) - 14;
            }
            mode = 1;
        } else
        if((tile >> 28 != 7) && mode != 0 && mode != 2)
            mode = 0;
    }

    // Whether two rectangles overlap
    private static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2)
    {
        // Compares centre distances with half the summed sizes, halving with >> 1. The strict <
        // means boxes that only touch do not overlap. Example: a 14-wide box at x 0 and a 16-wide
        // box at x 10 have centres 7 and 18; the distance 11 is below 15, so they overlap on that
        // axis.
        return Math.abs((x1 + (width1 >> 1)) - (x2 + (width2 >> 1))) < Math.abs(width1 + width2 >> 1) && Math.abs((y1 + (height1 >> 1)) - (y2 + (height2 >> 1))) < Math.abs(height1 + height2 >> 1);
    }

    /**
     * Each breakables row holds x, y and a state, and only states 0 and 1 are examined. The ball
     * is a 14-px box at its position and each row is a 16-px box.
     */
    private void checkTargetHits()
    {
        for(int index = 0; index < level.breakables.length; index++)
        {
            if(level.breakables[index][2] > 1 || !intersects(position_x, position_y, 14, 14, level.breakables[index][0], level.breakables[index][1], 16, 16))
                continue;
            // State 0 breaks only if the ball's centre y lies 0..16 below the row's y and
            // |horizontalSpeed| is at least 5. State 1 needs the centre x within 0..16 and
            // |verticalSpeed| at least 6. Breaking sets state 2, and any other overlap calls
            // takeHit. Example: touching a state-0 row at speed 4 is a hit.
            switch(level.breakables[index][2])
            {
            case 0:
                if((position_y + 7 - level.breakables[index][1] < 0) || (position_y + 7 - level.breakables[index][1] > 16) || (Math.abs(horizontalSpeed) < 5))
                    takeHit();
                else
                    level.breakables[index][2] = 2;
                break;

            case 1:
                if((position_x + 7 - level.breakables[index][0] < 0) || (position_x + 7 - level.breakables[index][0] > 16) || (Math.abs(verticalSpeed) < 6))
                    takeHit();
                else
                    level.breakables[index][2] = 2;
                break;
            }
        }

    }

    // Active flames hurt the ball when they touch it
    private void checkFlameHits()
    {
        // A level without flames has a null array, and then nothing can burn.
        if(level.flames == null)
            return;
        // No flame is tested while invincible. Once one flame calls takeHit, takeHit's own check
        // ignores the rest in this pass.
        if(!invincible)
        {
            for(int index = 0; index < level.flames.length; index++)
            {
                // Column [6] non-zero marks a flame that deactivateFlame switched off. Column [3]
                // picks the side of the nozzle tile at columns [0] and [1] that the strip extends
                // from, and flameLengths gives the strip length in pixels.
                if(level.flames[index][6] != 0)
                    continue;
                switch(level.flames[index][3])
                {
                // Case 2 puts the strip above the nozzle tile, ending at its top and starting
                // flameLengths pixels higher. Cases 3, 0 and 1 put it to the right, below and to
                // the left in the same way.
                case 2:
                    if(intersects(position_x, position_y, 14, 14, Level.tileLeft(level.flames[index][0]), Level.tileTop(level.flames[index][1]) - level.flameLengths[index][0], 16, level.flameLengths[index][0]))
                        takeHit();
                    break;

                case 3:
                    if(intersects(position_x, position_y, 14, 14, Level.tileLeft(level.flames[index][0] + 1), Level.tileTop(level.flames[index][1]), level.flameLengths[index][0], 16))
                        takeHit();
                    break;

                case 0:
                    if(intersects(position_x, position_y, 14, 14, Level.tileLeft(level.flames[index][0]), Level.tileTop(level.flames[index][1] + 1), 16, level.flameLengths[index][0]))
                        takeHit();
                    break;

                case 1:
                    if(intersects(position_x, position_y, 14, 14, Level.tileLeft(level.flames[index][0]) - level.flameLengths[index][0], Level.tileTop(level.flames[index][1]), level.flameLengths[index][0], 16))
                        takeHit();
                    break;
                }
            }

        }
    }

    /**
     * Tests a single point against every platform, and the last platform containing it decides
     * position_y and platformIndex.
     */
    private boolean checkPlatformCollision(int pixel_x, int pixel_y)
    {
        if(level.platforms == null)
            return false;
        boolean inPlatform = false;
        for(int index = 0; index < level.platforms.length; index++)
        {
            // Column [6] selects the shape: 0 is 16 px wide and [7] * 16 px tall, any other value
            // is [7] * 16 px wide and 16 px tall. Both bounds are inclusive.
            if(level.platforms[index][6] == 0)
            {
                if(pixel_x >= level.platforms[index][0] && pixel_x <= level.platforms[index][0] + 16 && pixel_y >= level.platforms[index][1] && pixel_y <= level.platforms[index][1] + level.platforms[index][7] * 16)
                {
                    inPlatform = true;
                    // Moving up puts the ball one pixel below the platform. Moving down rests it
                    // on top, 14 px above, and records the index that mode 2 follows. With zero
                    // speed only the return value reports the overlap.
                    if(verticalSpeed < 0)
                        position_y = level.platforms[index][1] + level.platforms[index][7] * 16 + 1;
                    else if(verticalSpeed > 0)
                    {
                        platformIndex = index;
                        position_y = level.platforms[index][1] - 14;
                    }
                }
            } else
            if(pixel_x >= level.platforms[index][0] && pixel_x <= level.platforms[index][0] + level.platforms[index][7] * 16 && pixel_y >= level.platforms[index][1] && pixel_y <= level.platforms[index][1] + 16)
            {
                inPlatform = true;
                if(verticalSpeed < 0)
                    position_y = level.platforms[index][1] + 16 + 1;
                else if(verticalSpeed > 0)
                {
                    platformIndex = index;
                    position_y = level.platforms[index][1] - 14;
                }
            }
        }
        return inPlatform;
    }

    /**
     * Applies the effect of a tile the probes touched, whether or not that tile blocks; many
     * callers pass tiles that only lie beside or under a corner.
     */
    private void processTile(int tile, byte column, byte row)
    {
        // The kind is held in bits 8-11. For kinds 9, 7, 10, 8 and 5, bits 12-15 index an entry in
        // a Level array.
        switch(tile >> 8 & 0xf)
        {
        case 1:
            takeHit();
            break;

        case 6:
            // The exit works only when all five items are held, meaning the low five bits of
            // itemFlags are all set; otherwise the ball is pushed out of the exit tile.
            if((itemFlags & 0x1f) != 31)
            {
                // Outside level 7 the ball goes to y 16 on the top row, to x 16 on the left
                // column, and otherwise one column to the left. On level 7 it goes one column to
                // the right. Speed on the moved axis is zeroed.
                if(level.levelNumber != 7)
                {
                    if(row == 0)
                    {
                        position_y = 16;
                        verticalSpeed = 0;
                    } else
                    if(column == 0)
                    {
                        position_x = 16;
                        horizontalSpeed = 0;
                    } else
                    {
                        position_x = Level.tileLeft(column - 1);
                        horizontalSpeed = 0;
                    }
                } else
                {
                    position_x = Level.tileLeft(column + 1);
                    horizontalSpeed = 0;
                }
            } else
            {
                // Sets level.state to 13 and fills resultScore and resultRating from one of two
                // scoring rules.
                level.state = 13;
                // With a positive scoringMode the result is the fuel left, capped at 5 and raised
                // to 1 when fuel is 0. Example: fuel 3 gives score and rating 3, and fuel 7 gives
                // 5.
                if(level.scoringMode > 0)
                {
                    if(fuel >= 5)
                    {
                        level.resultRating = 5;
                        level.resultScore = 5;
                    } else
                    {
                        level.resultScore = fuel;
                        level.resultRating = fuel;
                    }
                    if(fuel == 0)
                    {
                        level.resultRating = 1;
                        level.resultScore = 1;
                    }
                } else
                {
                    // Otherwise the result depends on time: the score is 210 minus elapsedTime,
                    // and the rating is 5 at 60 or less and drops one step for each further 10,
                    // down to 1 past 90. Example: elapsedTime 65 gives score 145 and rating 4.
                    level.resultScore = 210 - level.elapsedTime;
                    if(level.elapsedTime <= 60)
                        level.resultRating = 5;
                    else
                    if(level.elapsedTime <= 70)
                        level.resultRating = 4;
                    else
                    if(level.elapsedTime <= 80)
                        level.resultRating = 3;
                    else
                    if(level.elapsedTime <= 90)
                        level.resultRating = 2;
                    else
                        level.resultRating = 1;
                }
                System.out.println("VVVVVVVVVVVVVV");
            }
            break;

        case 9:
            collectItem(tile, column, row);
            break;

        case 7:
            // Sets column [3] of the trigger indexed by bits 12-15. The tile is not cleared, so
            // passing over it again sets the column again.
            level.triggers[tile >> 12 & 0xf][3] = 1;
            break;

        case 2:
            // Weight grows by one only while it is 8 or less, so it tops out at 9. The mask then
            // removes the tile's kind and index bits.
            if(weight <= 8)
                weight++;
            level.tiles[row][column] = level.tiles[row][column] & 0xffff00ff;
            break;

        case 3:
            // Strength tops out at 9 in the same way, which caps the plain jump budget at 144 px.
            // Masking to 0xff drops every bit above the low blocking byte, including any pool
            // marker.
            if(strength <= 8)
                strength++;
            level.tiles[row][column] = level.tiles[row][column] & 0xff;
            break;

        case 4:
            // Fuel grows only while it is 6 or less, so pickups cannot raise it past 7.
            if(fuel <= 6)
                fuel++;
            level.tiles[row][column] = level.tiles[row][column] & 0xff;
            break;

        case 10:
            // The tile's index picks a teleport entry, and its column [3] names the destination
            // entry. The ball lands at that entry's column plus offset [4], 2 px below the top of
            // its row, with both speeds zeroed and moveState 0.
            byte target = (byte)level.teleports[tile >> 12 & 0xf][3];
            position_x = Level.tileLeft(level.teleports[target][0] + level.teleports[target][4]);
            position_y = Level.tileTop(level.teleports[target][1]) + 2;
            horizontalSpeed = 0;
            verticalSpeed = 0;
            moveState = 0;
            break;

        case 8:
            // Gates keep the weight they need in column [5]. A lighter ball is moved to the
            // adjacent column on the side given by the sign of horizontalSpeed (left if negative,
            // right if positive), stopped, and shown a message.
            if(weight < level.gates[tile >> 12 & 0xf][5])
            {
                if(horizontalSpeed < 0)
                    position_x = Level.tileLeft(column - 1);
                else
                if(horizontalSpeed > 0)
                    position_x = Level.tileLeft(column + 1);
                horizontalSpeed = 0;
                level.showMessage("\u91cd\u91cf\u4e0d\u5920,\u7121\u6cd5\u901a\u904e");
                break;
            }
            // A heavy enough ball sets column [7] to 1 on every gate of the same group (column
            // [6]) where it is still 0, this gate included.
            byte group = (byte)level.gates[tile >> 12 & 0xf][6];
            for(int gate = 0; gate < level.gates.length; gate++)
                if(level.gates[gate][7] == 0 && level.gates[gate][6] == group)
                    level.gates[gate][7] = 1;

            break;

        case 14:
            // A lever fires only while every tile bit from 12 upward is clear, and setting 0x1000
            // afterwards makes it one-shot. The effect then depends on levelNumber; on other
            // levels only the tile is marked and levers[0][2] cleared.
            if(tile >> 12 != 0)
                break;
            level.tiles[row][column] = level.tiles[row][column] | 0x1000;
            level.levers[0][2] = 0;
            switch(level.levelNumber)
            {
            case 3:
                clearTilesOfGroup(0);
                level.showMessage("\u6a5f\u95dc\u88ab\u60a8\u89f8\u767c,\u6c34\u6c60\u4e2d\u7684\u6c34\u5df2\u7d93\u88ab\u6392\u7a7a");
                break;

            case 5:
                deactivateFlame(1);
                deactivateFlame(0);
                level.showMessage("\u6a5f\u95dc\u88ab\u60a8\u89f8\u767c,1\u865f2\u865f\u5674\u706b\u5668\u88ab\u60a8\u95dc\u9589");
                break;

            case 6:
                level.showMessage("\u6a5f\u95dc\u88ab\u60a8\u89f8\u767c,\u6240\u6709\u5674\u706b\u5668\u88ab\u60a8\u95dc\u9589");
                for(int flame = 0; flame < level.flames.length; flame++)
                    deactivateFlame(flame);

                break;

            case 8:
                clearTilesOfGroup(1);
                level.showMessage("\u6a5f\u95dc\u88ab\u60a8\u89f8\u767c,1\u865f\u6c34\u6c60\u7684\u6c34\u5df2\u7d93\u6392\u7a7a");
                break;
            }
            break;
        }
        // Every tile visit ends with a pool check, so draining the pool under the ball's centre
        // takes it out of mode 1 at once.
        checkPoolBelow();
    }

    private void deactivateFlame(int index)
    {
        // The value 1 in column [6] is what checkFlameHits skips, so the flame stops hurting.
        level.flames[index][6] = 1;
    }

    // Empties the pool tiles of the given group
    private void clearTilesOfGroup(int group)
    {
        // The group comes from bit 24 of column [2], so only groups 0 and 1 can match.
        for(int index = 0; index < level.poolTiles.length; index++)
            if((level.poolTiles[index][2] & 0x1000000) >> 24 == group)
            {
                byte column = (byte)level.poolTiles[index][0];
                byte row = (byte)level.poolTiles[index][1];
                // Keeping only the low 16 bits removes the pool marker in the top nibble and the
                // weight in bits 20-23, while the blocking and kind bits stay.
                level.tiles[row][column] = level.tiles[row][column] & 0xffff;
            }

    }

    private void swimHorizontal()
    {
        // In mode 1, moveHorizontal uses a fixed speed of 2 either way instead of accelerating.
        moveHorizontal();
    }

    /**
     * Vertical step for mode 1, driven by moveState: 2 floats, 1 sinks and -1 swims up. It sets
     * verticalSpeed, which update then adds to y.
     */
    private void updateVerticalMotion()
    {
        // Pool state is refreshed first, so a pool that was drained or left since the last frame
        // is seen before moving.
        checkPoolBelow();
        if(moveState == 2)
        {
            // A floating ball leaves only when up is held and both tiles above its top corners
            // have no blocking bits; it is then launched with speed -16 as a rise.
            if((keyMask & 4) != 0)
            {
                byte leftColumn = (byte)Level.tileColumn(position_x);
                byte leftRow = (byte)(Level.tileRow(position_y) - 1);
                byte rightColumn = (byte)Level.tileColumn(topRightX);
                byte rightRow = (byte)(Level.tileRow(position_y) - 1);
                int leftTile = level.tiles[leftRow][leftColumn];
                int rightTile = level.tiles[rightRow][rightColumn];
                if((leftTile & 0xff) > 0 || (rightTile & 0xff) > 0)
                    return;
                verticalSpeed = -16;
                moveState = -1;
            }
            return;
        }
        if(moveState == 1)
        {
            // Sinking moves exactly 1 px per frame, and the probes look one pixel below the bottom
            // edge.
            verticalSpeed = 1;
            byte middleColumn = (byte)Level.tileColumn(bottomMiddleX);
            byte middleRow = (byte)Level.tileRow(bottomMiddleY + verticalSpeed);
            byte leftColumn = (byte)Level.tileColumn(bottomLeftX);
            byte leftRow = (byte)Level.tileRow(bottomLeftY + verticalSpeed);
            byte rightColumn = (byte)Level.tileColumn(bottomRightX);
            byte rightRow = (byte)Level.tileRow(bottomRightY + verticalSpeed);
            int middleTile = level.tiles[middleRow][middleColumn];
            int leftTile = level.tiles[leftRow][leftColumn];
            int rightTile = level.tiles[rightRow][rightColumn];
            if((middleTile & 0xff) > 0)
            {
                // A blocking tile under the centre stops the sinking, and y becomes the top of the
                // row above that tile plus 2.
                position_y = Level.tileTop(middleRow - 1) + 2;
            } else
            if((leftTile & 0xff) > 0)
            {
                // Only the left corner is supported. How far the ball's right edge extends past
                // that tile's right edge chooses the drop: 8, 9, 10 and 11-13 px put y at 1, 2, 3
                // and 4 px below tileTop - 14, and smaller values leave y alone. x then shifts one
                // pixel right so the ball rolls off. Example: 9 px gives y = tileTop(rightRow) -
                // 12.
                switch((byte)(bottomRightX - Level.tileRight(leftColumn)))
                {
                case 8:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 1;
                    break;

                case 9:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 2;
                    break;

                case 10:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 3;
                    break;

                case 11:
                case 12:
                case 13:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 4;
                    break;
                }
                position_x++;
            } else
            if((rightTile & 0xff) > 0)
            {
                // Mirror case for a supported right corner: the gap from the ball's left edge to
                // that tile's left edge selects the same offsets, and x shifts one pixel left.
                switch((byte)(Level.tileLeft(rightColumn) - bottomLeftX))
                {
                case 8:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 1;
                    break;

                case 9:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 2;
                    break;

                case 10:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 3;
                    break;

                case 11:
                case 12:
                case 13:
                    position_y = Level.tileTop(rightRow) - 13 - 1 + 4;
                    break;
                }
                position_x--;
            }
            // Holding up while sinking turns the ball into a rise within the pool.
            if((keyMask & 4) != 0)
            {
                moveState = -1;
                verticalSpeed = 0;
            }
            processTile(leftTile, leftColumn, leftRow);
            processTile(rightTile, rightColumn, rightRow);
        } else
        if(moveState == -1)
        {
            // Reads the tile one pixel below the centre to decide whether the ball sits at a pool
            // surface it may leave from.
            byte poolColumn = (byte)Level.tileColumn(position_x + 7);
            byte poolRow = (byte)Level.tileRow(position_y + 7 + 1);
            int poolTile = level.tiles[poolRow][poolColumn];
            if((keyMask & 4) != 0)
            {
                byte leftColumn = (byte)Level.tileColumn(position_x);
                byte leftRow = (byte)(Level.tileRow(position_y) - 1);
                byte rightColumn = (byte)Level.tileColumn(topRightX);
                byte rightRow = (byte)(Level.tileRow(position_y) - 1);
                int leftTile = level.tiles[leftRow][leftColumn];
                int rightTile = level.tiles[rightRow][rightColumn];
                // Swimming up moves 1 px per frame while up is held. Leaving the pool also needs
                // bits 16-19 of the tile under the centre to be 0, and then switches to mode 0
                // with a full -16 rise.
                verticalSpeed = -1;
                // Leaves the pool when the surface above is free
                if(poolTile >> 28 == 7 && (poolTile >> 16 & 0xf) == 0 && (leftTile & 0xff) == 0 && (rightTile & 0xff) == 0)
                {
                    mode = 0;
                    verticalSpeed = -16;
                    return;
                }
            } else
            {
                // Releasing up makes the ball sink again from the next frame.
                verticalSpeed = 0;
                moveState = 1;
            }
            byte middleColumn = (byte)Level.tileColumn(topMiddleX);
            byte middleRow = (byte)Level.tileRow(topMiddleY + verticalSpeed);
            byte leftColumn = (byte)Level.tileColumn(position_x);
            byte leftRow = (byte)Level.tileRow(position_y + verticalSpeed);
            byte rightColumn = (byte)Level.tileColumn(topRightX);
            byte rightRow = (byte)Level.tileRow(topRightY + verticalSpeed);
            int middleTile = level.tiles[middleRow][middleColumn];
            int leftTile = level.tiles[leftRow][leftColumn];
            int rightTile = level.tiles[rightRow][rightColumn];
            // A blocking tile above stops the rise; the ball is placed one pixel below that row
            // and starts sinking.
            if((middleTile & 0xff) > 0 || (leftTile & 0xff) > 0 || (rightTile & 0xff) > 0)
            {
                position_y = Level.tileBottom(middleRow) + 1;
                moveState = 1;
                verticalSpeed = 0;
                return;
            }
            processTile(leftTile, leftColumn, leftRow);
            processTile(rightTile, rightColumn, rightRow);
        }
    }

    /**
     * Adjusts horizontalSpeed from the keys, resolves a wall hit at the middle of the leading
     * edge, and processes the tile it reached.
     */
    private void moveHorizontal()
    {
        // In mode 0 each held frame adds 1 in the key's direction, clamped at 10 either way, and
        // holding both keys cancels out. In mode 1 the speed is fixed at 2, with right winning if
        // both are held.
        if((keyMask & 1) != 0)
            if(mode == 0)
            {
                horizontalSpeed = Math.abs(horizontalSpeed - 1) > 10 ? -10 : horizontalSpeed - 1;
            } else
            {
                if(mode == 1)
                    horizontalSpeed = -2;
            }
        if((keyMask & 2) != 0)
            if(mode == 0)
            {
                horizontalSpeed = Math.abs(horizontalSpeed + 1) > 10 ? 10 : horizontalSpeed + 1;
            } else
            {
                if(mode == 1)
                    horizontalSpeed = 2;
            }
        // With no horizontal key held, speed decays to 8/10 per frame with integer truncation: 10,
        // 8, 6, 4, 3, 2, 1, 0.
        if((keyMask & 3) == 0 && horizontalSpeed != 0)
            horizontalSpeed = (horizontalSpeed * 8) / 10;

        byte column;
        byte row;
        int tile;
        // Probes one middle-edge point at the next x. A blocking tile snaps the ball flush beside
        // it and sets blocked, so update skips adding the speed this frame.
        if(horizontalSpeed > 0)
        {
            column = (byte)Level.tileColumn(rightMiddleX + horizontalSpeed);
            row = (byte)Level.tileRow(rightMiddleY);
            if(((tile = level.tiles[row][column]) & 0xff) > 0)
            {
                position_x = (Level.tileLeft(column) - 1) - 13;
                blocked = true;
                // The bounce keeps 7/10 of the speed, reversed: 10 becomes -7, while 3 or less
                // stops. On the left side -10 becomes 7, -3 becomes 2 and -2 stops.
                horizontalSpeed = horizontalSpeed <= 3 ? 0 : -(horizontalSpeed * 7) / 10;
            }
        } else
        if(horizontalSpeed < 0)
        {
            column = (byte)Level.tileColumn(leftMiddleX + horizontalSpeed);
            row = (byte)Level.tileRow(leftMiddleY);
            if(((tile = level.tiles[row][column]) & 0xff) > 0)
            {
                position_x = Level.tileRight(column) + 1;
                blocked = true;
                horizontalSpeed = horizontalSpeed <= -3 ? -(horizontalSpeed * 7) / 10 : 0;
            }
        } else
        {
            // A ball with zero horizontal speed touches no tile sideways, so nothing is processed.
            return;
        }
        // The probed tile is processed whether or not it blocked, so pickups and hazards beside
        // the ball take effect as it reaches them.
        processTile(tile, column, row);
    }

    private void applyJumpAcceleration(int height)
    {
        // The ball rises at the full 16 while the remaining budget exceeds 56, then slows by 2 per
        // frame. Example with strength 4: a budget of 64 gives -16, then -14, -12 and so on down
        // to -2, a rise of 72 px before the speed reaches 0.
        verticalSpeed = height > 56 ? -16 : verticalSpeed + 2;
    }

    private void applyFallAcceleration(int distance)
    {
        // Falling gains 2 per frame until fallDistance passes 42 px, then jumps to the cap of 16.
        // From rest the speeds 2, 4, 6, 8, 10 and 12 cover 42 px, followed by 14 and then 16 from
        // then on.
        verticalSpeed = distance > 42 ? 16 : verticalSpeed + 2;
        if(verticalSpeed > 16)
            verticalSpeed = 16;
    }

    /**
     * State machine for mode 0 that chooses resting, falling, jumping or bouncing and sets
     * verticalSpeed and moveState; update applies the resulting vertical step afterwards.
     */
    private void updateMovementState()
    {
        if(mode == 0)
        {
            if(moveState == 0)
            {
                // A jump starts only from rest with zero vertical speed. Its budget is strength *
                // 16 plus any spring boost, and the actual rise begins on the next frame.
                if((keyMask & 4) != 0 && verticalSpeed == 0)
                {
                    byte column = (byte)Level.tileColumn(position_x + 7);
                    byte row = (byte)Level.tileRow(position_y + 7);
                    int tile;
                    // A spring adds to the jump each time it is used in a row
                    if(((tile = level.tiles[row][column]) >> 8 & 0xf) == 5)
                    {
                        level.springBoost += 32;
                        jumpHeight = strength * 16 + level.springBoost;
                        level.springs[tile >> 12 & 0xf][3] = 1;
                    } else
                    {
                        // Jumping from anything other than a spring resets the accumulated boost.
                        if(level.springBoost != 0)
                            level.springBoost = 0;
                        jumpHeight = strength * 16;
                    }
                    moveState = -1;
                    return;
                }
                // Probes one pixel below the bottom edge at the left, middle and right points.
                byte middleColumn = (byte)Level.tileColumn(bottomMiddleX);
                byte middleRow = (byte)Level.tileRow(bottomMiddleY + verticalSpeed + 1);
                byte leftColumn = (byte)Level.tileColumn(bottomLeftX);
                byte leftRow = (byte)Level.tileRow(bottomLeftY + verticalSpeed + 1);
                byte rightColumn = (byte)Level.tileColumn(bottomRightX);
                byte rightRow = (byte)Level.tileRow(bottomRightY + verticalSpeed + 1);
                int middleTile = level.tiles[middleRow][middleColumn];
                int leftTile = level.tiles[leftRow][leftColumn];
                int rightTile = level.tiles[rightRow][rightColumn];
                if((middleTile & 0xff) == 0)
                {
                    // With nothing under the ball at all it starts falling, and blocked makes
                    // update skip the vertical step this frame.
                    if((leftTile & 0xff) == 0 && (rightTile & 0xff) == 0)
                    {
                        moveState = 1;
                        fallDistance = 0;
                        blocked = true;
                        return;
                    }
                    if((leftTile & 0xff) == 0 && (rightTile & 0xff) > 0)
                    {
                        // Only the right corner is supported, and the gap from the ball's left
                        // edge to that tile's left edge is how far the ball hangs off. Gaps of 8
                        // to 10 px lower it 1 to 3 px. Gaps of 11 to 13 push it clear of the tile
                        // on the left, 4 px lower, and start a fall. Smaller gaps leave it
                        // resting.
                        switch((byte)(Level.tileLeft(rightColumn) - bottomLeftX))
                        {
                        case 8:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 1;
                            break;

                        case 9:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 2;
                            break;

                        case 10:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 3;
                            break;

                        case 11:
                        case 12:
                        case 13:
                            position_x = Level.tileLeft(rightColumn) - 13 - 1;
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 4;
                            moveState = 1;
                            fallDistance = 0;
                            break;
                        }
                        // The tile under the unsupported corner is still processed, so a hazard or
                        // pickup there counts.
                        processTile(leftTile, leftColumn, leftRow);
                        return;
                    }
                    if((leftTile & 0xff) > 0 && (rightTile & 0xff) == 0)
                    {
                        // Mirror case for a supported left corner, which pushes the ball clear to
                        // the right of that tile.
                        switch((byte)(bottomRightX - Level.tileRight(leftColumn)))
                        {
                        case 8:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 1;
                            break;

                        case 9:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 2;
                            break;

                        case 10:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 3;
                            break;

                        case 11:
                        case 12:
                        case 13:
                            position_x = Level.tileRight(leftColumn) + 1;
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 4;
                            moveState = 1;
                            fallDistance = 0;
                            break;
                        }
                        processTile(rightTile, rightColumn, rightRow);
                    }
                }
            } else
            if(moveState == -1)
            {
                // Probes just above the top edge at the height this frame's speed will reach.
                applyJumpAcceleration(jumpHeight);
                byte middleColumn = (byte)Level.tileColumn(topMiddleX);
                byte middleRow = (byte)Level.tileRow(topMiddleY + verticalSpeed);
                byte leftColumn = (byte)Level.tileColumn(position_x);
                byte leftRow = (byte)Level.tileRow(position_y + verticalSpeed);
                byte rightColumn = (byte)Level.tileColumn(topRightX);
                byte rightRow = (byte)Level.tileRow(topRightY + verticalSpeed);
                int middleTile = level.tiles[middleRow][middleColumn];
                int leftTile = level.tiles[leftRow][leftColumn];
                int rightTile = level.tiles[rightRow][rightColumn];
                // Hitting a ceiling reverses the speed, so the ball drops at the speed it was
                // rising. It also clears the budget and sets blocked, so update does not move the
                // ball this frame.
                if((middleTile & 0xff) > 0 || (leftTile & 0xff) > 0 || (rightTile & 0xff) > 0)
                {
                    position_y = Level.tileBottom(middleRow) + 1;
                    blocked = true;
                    verticalSpeed = -verticalSpeed;
                    moveState = 1;
                    jumpHeight = 0;
                    return;
                }
                // The top corners are also tested against platforms; with a negative speed,
                // checkPlatformCollision has already placed the ball below the platform.
                if(checkPlatformCollision(position_x, position_y + verticalSpeed) || checkPlatformCollision(topRightX, topRightY + verticalSpeed))
                {
                    blocked = true;
                    verticalSpeed = -verticalSpeed;
                    moveState = 1;
                    jumpHeight = 0;
                    return;
                }
                // During a rise only the middle tile above is processed.
                processTile(middleTile, middleColumn, middleRow);
                // The top of the arc is reached once the slowed speed is no longer negative.
                if(verticalSpeed >= 0)
                {
                    verticalSpeed = 0;
                    moveState = 1;
                    jumpHeight = 0;
                }
            } else
            {
                // A negative speed here hands control to the rising branch on the next frame.
                if(verticalSpeed < 0)
                {
                    moveState = -1;
                    return;
                }
                applyFallAcceleration(fallDistance);
                byte middleColumn = (byte)Level.tileColumn(bottomMiddleX);
                byte middleRow = (byte)Level.tileRow(bottomMiddleY + verticalSpeed);
                byte leftColumn = (byte)Level.tileColumn(bottomLeftX);
                byte leftRow = (byte)Level.tileRow(bottomLeftY + verticalSpeed);
                byte rightColumn = (byte)Level.tileColumn(bottomRightX);
                byte rightRow = (byte)Level.tileRow(bottomRightY + verticalSpeed);
                int middleTile = level.tiles[middleRow][middleColumn];
                int leftTile = level.tiles[leftRow][leftColumn];
                int rightTile = level.tiles[rightRow][rightColumn];
                if((middleTile & 0xff) > 0)
                {
                    // A short fall lands, a longer one bounces back
                    if(fallDistance + verticalSpeed <= 14)
                    {
                        // Here fallDistance plus this frame's speed is 14 px or less, for example
                        // 6 px fallen so far at speed 6 gives 12. A total up to 32 gives a small
                        // -4 bounce, and anything more gives -8.
                        moveState = 0;
                        verticalSpeed = 0;
                        checkPoolBelow();
                    } else
                    if(fallDistance + verticalSpeed <= 32)
                    {
                        moveState = -1;
                        verticalSpeed = -4;
                        blocked = true;
                    } else
                    {
                        moveState = -1;
                        verticalSpeed = -8;
                        blocked = true;
                    }
                    fallDistance = 0;
                    // The ball is set onto the tile's row whatever the outcome. A spring boost
                    // survives only while up is held, which lets bounce-jumps chain.
                    position_y = Level.tileTop(middleRow - 1) + 2;
                    if(level.springBoost != 0 && (keyMask & 4) == 0)
                        level.springBoost = 0;
                } else
                {
                    // Corner-only support while falling tips the ball as it does on the ground and
                    // nudges it one pixel off the edge, then applies the same land-or-bounce
                    // thresholds.
                    if((leftTile & 0xff) > 0)
                    {
                        switch((byte)(bottomRightX - Level.tileRight(leftColumn)))
                        {
                        case 8:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 1;
                            break;

                        case 9:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 2;
                            break;

                        case 10:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 3;
                            break;

                        case 11:
                        case 12:
                        case 13:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 4;
                            break;
                        }
                        position_x++;
                        if(fallDistance + verticalSpeed <= 14)
                        {
                            moveState = 0;
                            verticalSpeed = 0;
                        } else
                        if(fallDistance + verticalSpeed <= 32)
                        {
                            moveState = -1;
                            verticalSpeed = -4;
                            blocked = true;
                        } else
                        {
                            moveState = -1;
                            verticalSpeed = -8;
                            blocked = true;
                        }
                        fallDistance = 0;
                    } else
                    if((rightTile & 0xff) > 0)
                    {
                        switch((byte)(Level.tileLeft(rightColumn) - bottomLeftX))
                        {
                        case 8:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 1;
                            break;

                        case 9:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 2;
                            break;

                        case 10:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 3;
                            break;

                        case 11:
                        case 12:
                        case 13:
                            position_y = Level.tileTop(rightRow) - 13 - 1 + 4;
                            break;
                        }
                        position_x--;
                        if(fallDistance + verticalSpeed <= 14)
                        {
                            moveState = 0;
                            verticalSpeed = 0;
                        } else
                        if(fallDistance + verticalSpeed <= 32)
                        {
                            moveState = -1;
                            verticalSpeed = -4;
                            blocked = true;
                        } else
                        {
                            moveState = -1;
                            verticalSpeed = -8;
                            blocked = true;
                        }
                        fallDistance = 0;
                    }
                    // While falling without middle support, both bottom corner tiles are processed
                    // on every frame.
                    processTile(leftTile, leftColumn, leftRow);
                    processTile(rightTile, rightColumn, rightRow);
                    // A soft landing on a platform switches to mode 2 to ride it, and harder
                    // contact bounces as it does on tiles.
                    if(checkPlatformCollision(bottomLeftX, bottomLeftY + verticalSpeed) || checkPlatformCollision(bottomRightX, bottomRightY + verticalSpeed))
                    {
                        if(fallDistance + verticalSpeed <= 14)
                        {
                            moveState = 0;
                            verticalSpeed = 0;
                            mode = 2;
                            checkPoolBelow();
                        } else
                        if(fallDistance + verticalSpeed <= 32)
                        {
                            moveState = -1;
                            verticalSpeed = -4;
                            blocked = true;
                        } else
                        {
                            moveState = -1;
                            verticalSpeed = -8;
                            blocked = true;
                        }
                        fallDistance = 0;
                    }
                }
            }
            // Any speed whose magnitude exceeds 16 is replaced by +16.
            if(Math.abs(verticalSpeed) > 16 && (verticalSpeed > 0 || verticalSpeed < 0))
                verticalSpeed = 16;
        }
    }

    /**
     * One simulation step per frame, to be called after key events. The hazard and pool checks at
     * the end run only on frames that take no earlier return.
     */
    public final void update()
    {
        // Probe points are refreshed from the position the previous frame left before any
        // collision test.
        initRectangle();
        if(mode == 0)
        {
            moveHorizontal();
            // If moveHorizontal already snapped the ball against a wall, the speed step is skipped
            // this frame and the flag reset.
            if(blocked)
                blocked = false;
            else
                position_x += horizontalSpeed;
            // Recomputed because x may have changed, and updateMovementState probes from these
            // points.
            initRectangle();
            updateMovementState();
            if(moveState == -1)
            {
                // With moveState -1, blocked here comes from a landing bounce. The ball does not
                // move vertically this frame, but holding up relaunches it at once, and the spring
                // boost grows when the centre tile is a spring.
                if(blocked)
                {
                    blocked = false;
                    if((keyMask & 4) != 0)
                    {
                        byte column = (byte)Level.tileColumn(position_x + 7);
                        byte row = (byte)Level.tileRow(position_y + 7);
                        int tile;
                        if(((tile = level.tiles[row][column]) >> 8 & 0xf) == 5)
                        {
                            level.springBoost += 32;
                            jumpHeight = strength * 16 + level.springBoost;
                            level.springs[tile >> 12 & 0xf][3] = 1;
                        } else
                        {
                            if(level.springBoost != 0)
                                level.springBoost = 0;
                            jumpHeight = strength * 16;
                        }
                        applyJumpAcceleration(jumpHeight);
                        moveState = -1;
                        return;
                    }
                    // Both returns also skip the flame, target and pool checks at the end of
                    // update for this frame.
                    return;
                }
                // A free rise moves by the negative speed and shrinks the remaining budget by the
                // same amount, which applyJumpAcceleration reads next frame.
                position_y += verticalSpeed;
                jumpHeight += verticalSpeed;
            }
            if(moveState == 1)
            {
                // A fall that has just begun or just hit a ceiling waits one frame before moving,
                // which also skips the end-of-frame checks.
                if(blocked)
                {
                    blocked = false;
                    return;
                }
                position_y += verticalSpeed;
                // fallDistance grows with each step and drives both the acceleration cap and the
                // land-or-bounce thresholds.
                fallDistance += verticalSpeed;
            }
        } else
        if(mode == 2)
        {
            // Riding a moving platform
            if(moveState == 0)
            {
                // Acceleration matches mode 0, but the decay is 9/10, so coasting from 10 runs 9,
                // 8, 7 and on down to 0 over ten frames. No tile collision is checked while
                // riding.
                if((keyMask & 1) != 0)
                    horizontalSpeed = Math.abs(horizontalSpeed - 1) > 10 ? -10 : horizontalSpeed - 1;
                if((keyMask & 2) != 0)
                    horizontalSpeed = Math.abs(horizontalSpeed + 1) > 10 ? 10 : horizontalSpeed + 1;
                if((keyMask & 3) == 0 && horizontalSpeed != 0)
                    horizontalSpeed = (horizontalSpeed * 9) / 10;
                position_x += horizontalSpeed;
                // offset is the platform's left x minus the ball's x; a positive value means the
                // ball's left edge lies beyond the platform's left end.
                int offset = level.platforms[platformIndex][0] - position_x;
                if(level.platforms[platformIndex][6] == 0)
                {
                    // On a platform with [6] equal to 0, 14 - offset is the overlap used. Values 4
                    // to 7 sink the ball 3 to 1 px as it tips, and 3 or less drops it, moved 5 px
                    // further left, into mode 0 falling. Example: offset 9 gives 5, so y becomes
                    // the platform y - 12.
                    if(offset > 0 && 14 - offset <= 7)
                    {
                        switch(14 - offset)
                        {
                        case 4:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            break;

                        case 5:
                            position_y = (level.platforms[platformIndex][1] - 14) + 2;
                            break;

                        case 6:
                        case 7:
                            position_y = (level.platforms[platformIndex][1] - 14) + 1;
                            break;

                        default:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            position_x -= 5;
                            mode = 0;
                            moveState = 1;
                            break;
                        }
                    } else
                    if(offset < 0 && 14 - Math.abs(offset) <= 7)
                    {
                        switch(14 - Math.abs(offset))
                        {
                        case 4:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            break;

                        case 5:
                            position_y = (level.platforms[platformIndex][1] - 14) + 2;
                            break;

                        case 6:
                        case 7:
                            position_y = (level.platforms[platformIndex][1] - 14) + 1;
                            break;

                        default:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            position_x += 5;
                            mode = 0;
                            moveState = 1;
                            break;
                        }
                    } else
                    {
                        // Fully supported, so the ball rests exactly 14 px above the platform's y.
                        position_y = level.platforms[platformIndex][1] - 14;
                    }
                } else
                {
                    // Platforms with [6] non-zero are [7] * 16 px wide. Their left side uses the
                    // same rule, while the right side measures the platform's right end minus the
                    // ball's x, and a drop there moves the ball 4 px right.
                    if(offset > 0 && 14 - offset <= 7)
                    {
                        switch(14 - offset)
                        {
                        case 4:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            break;

                        case 5:
                            position_y = (level.platforms[platformIndex][1] - 14) + 2;
                            break;

                        case 6:
                        case 7:
                            position_y = (level.platforms[platformIndex][1] - 14) + 1;
                            break;

                        default:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            position_x -= 5;
                            mode = 0;
                            moveState = 1;
                            break;
                        }
                    } else
                    if(offset < 0 && (level.platforms[platformIndex][0] + level.platforms[platformIndex][7] * 16) - position_x <= 7)
                    {
                        switch((level.platforms[platformIndex][0] + level.platforms[platformIndex][7] * 16) - position_x)
                        {
                        case 4:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            break;

                        case 5:
                            position_y = (level.platforms[platformIndex][1] - 14) + 2;
                            break;

                        case 6:
                        case 7:
                            position_y = (level.platforms[platformIndex][1] - 14) + 1;
                            break;

                        default:
                            position_y = (level.platforms[platformIndex][1] - 14) + 3;
                            position_x += 4;
                            mode = 0;
                            moveState = 1;
                            break;
                        }
                    } else
                    {
                        position_y = level.platforms[platformIndex][1] - 14;
                    }
                    // These platforms carry the ball by their per-frame shift in column [8].
                    position_x += level.platforms[platformIndex][8];
                }
                // Jumping off a platform uses the plain strength budget with no spring boost and
                // returns to mode 0.
                if((keyMask & 4) != 0 && verticalSpeed == 0)
                {
                    moveState = -1;
                    jumpHeight = strength * 16;
                    mode = 0;
                }
            }
        } else
        {
            /*Under water*/
            swimHorizontal();
            // In a pool x moves by the speed even after a wall hit, because blocked is not
            // consulted in this mode.
            position_x += horizontalSpeed;
            // The vertical step follows the horizontal move, and y then moves by whatever speed
            // updateVerticalMotion left.
            updateVerticalMotion();
            position_y += verticalSpeed;
        }
        // Hazard and pool checks use the position after this frame's movement.
        checkFlameHits();
        checkTargetHits();
        checkPoolBelow();
    }

    /**
     * Draws the sprite at its screen position; the invincibility countdown also advances here.
     */
    public final void paint(Graphics graphics)
    {
        computeDrawX();
        computeDrawY();
        // Clips to a 240 by 320 area before drawing.
        graphics.setClip(0, 0, 240, 320);
        if(invincible)
        {
            // Blinks while invincible
            if(level.clock.ticks % 2 == 0)
                graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            // The timer advances 30 per paint and invincibility ends once it passes 1500, which is
            // on the 51st paint, so its length depends on paint calls, not updates.
            invincibleTimer += 30;
            if(1500 - invincibleTimer < 0)
            {
                invincibleTimer = 0;
                invincible = false;
            }
        } else
        if(moveState == 2)
        {
            // Bobs on the surface of a pool
            if(Math.abs(bobOffset) == 3)
                bobDirection = -bobDirection;
            graphics.drawImage(image, drawX, drawY + bobOffset, Graphics.TOP | Graphics.LEFT);
            bobOffset += bobDirection;
        } else
        {
            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public Image image;
    /**
     * Held-key bits: 1 left, 2 right, 4 up.
     */
    public int keyMask;
    /**
     * One bit per collected item type 0..4; the value 0x1f means all five are held.
     */
    public int itemFlags;
    /**
     * Jump budget factor, giving strength * 16 px; pickups raise it up to 9.
     */
    public int strength;
    /**
     * Compared with pool and gate requirements; pickups raise it up to 9.
     */
    public int weight;
    /**
     * Drops by one per hit, down to -1, rises with pickups up to 7, and becomes the result when
     * scoringMode is positive.
     */
    public int fuel;
    public boolean invincible;
    /**
     * Advanced by 30 on each paint while invincible and reset once it passes 1500.
     */
    public int invincibleTimer;
    /**
     * Top-left of the 14 by 14 box in level pixels; drawX and drawY add the level offset to it.
     */
    public int position_y;
    public int position_x;
    public int drawX;
    public int drawY;
    /**
     * Pixels per update, up to ±10 in mode 0 and ±2 in a pool.
     */
    public int horizontalSpeed;
    /**
     * Pixels per update, negative when moving up; mode 0 limits its magnitude to 16.
     */
    public int verticalSpeed;
    /**
     * Remaining rise budget, which starts at strength * 16 plus any spring boost and falls as the
     * ball rises.
     */
    private int jumpHeight;
    /**
     * Pixels fallen since the current fall began.
     */
    private int fallDistance;
    /**
     * Set when a collision has already placed the ball; update then skips one movement step and
     * clears it.
     */
    private boolean blocked;
    /**
     * 0 normal movement, 1 in a pool, 2 riding a platform.
     */
    private int mode;
    /**
     * 0 resting, -1 rising, 1 falling or sinking, 2 floating on a pool.
     */
    private int moveState;
    /**
     * Row of level.platforms the ball last landed on, which mode 2 follows.
     */
    private int platformIndex;
}
