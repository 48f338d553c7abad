/*
 * Runs one pooled battlefield object. spawn resets it from an object definition and a pixel
 * position, update advances it each frame, and draw blits its current frame. Each update steps the
 * actor's bytecode script, advances its animation, fires its timed spawn slots, follows a parent
 * or the camera, and moves it with terrain checks. Positions are kept in sixteenths of a pixel
 * relative to the screen centre, and headings and phases are angles in 0..127 that index pairs of
 * RotationTable entries. Firing a slot takes an inactive actor from GameConfig.world and calls its
 * spawn, so actors create one another. The many static fields are scratch values overwritten on
 * every call, so they mean something only within the call that set them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Represents a single actor in the battle field.
 * Manages actor movement, animation, collision detection, and event triggers.
 */
final class Actor
{
    /** Whether this actor is currently active */
    byte active;
    /** Type index for sprite and properties */
    byte typeIndex;
    /** Unique serial number for tracking */
    int serial;
    /** Current movement direction */
    byte direction;
    /** X/Y position coordinates */
    int[] position = new int[2];
    /** Current heading angle */
    byte heading;
    /** Current phase/rotation angle */
    byte phase;
    /** Movement speed */
    int speed;
    /** Current animation index */
    private byte animIndex;
    /** Current frame index within animation */
    byte frameIndex;
    /** Frame delay counter */
    private byte frameTimer;
    /** Whether actor is finished/dead */
    private boolean done = false;
    /** Trigger enable flags (one per slot) */
    byte[] triggerEnabled = new byte[GameConfig.slotsPerObject];
    /** Timers for trigger delays */
    private byte[] triggerTimer = new byte[GameConfig.slotsPerObject];
    /** Collision radius */
    byte radius;
    /** Whether this actor is attached to a parent */
    byte attached;
    /** Parent actor row/column if attached */
    private byte parentRow;
    /**
     * Filled from the pCol argument of spawn. Actors fired by runTriggers pass the spawner's
     * direction here and its definition kind as the row, and units[parentRow][parentCol] is where
     * update looks for the parent.
     */
    byte parentCol;
    /** Serial number of parent if attached */
    int parentSerial;
    /** Offset from parent when attached */
    private int[] attachOffset = new int[2];
    /** Whether the actor collides with map terrain */
    private byte clipToMap;
    /** Whether actor follows camera */
    byte followCamera;
    /** Camera anchor position */
    int[] cameraAnchor = new int[2];
    /** Script index for script execution */
    private int groupIndex;
    /** Script execution stack */
    SlotTable scriptStack = new SlotTable();
    /** Movement direction flags */
    int moveDir;
    /** Half width of the sprite */
    private short halfWidth;
    /** Half height of the sprite */
    private short halfHeight;

    /** Temporary quadrant mask within a tile */
    private static int tileMask = 0;
    /** Terrain results for X and Y movement */
    private static int lastCollisionX;
    /**
     * Both hold the 0, 1 or 2 that getTerrainType returned for the X-only and Y-only probes of the
     * current update, and they are read only after both probes have run.
     */
    private static int lastCollisionY;
    /** Temporary position storage */
    private static int[] savedPosition = new int[2];
    /** Temporary trigger index */
    private static int triggerIndex;
    /** Temporary object index */
    private static int defIndex;
    /** Temporary tile index */
    private static int tileIndex;
    /** Temporary tile properties */
    private static int tileFlags;
    /** Temporary trigger type */
    private static int triggerType;
    /** Temporary flags */
    private static int flagBits;
    /** Temporary mask for bit operations */
    private static int maskBits;
    /** Temporary resource ID */
    private static int resourceId;
    /** Temporary angle */
    private static int angleTemp;
    /** Temporary actor reference for effects */
    private static Actor effect;
    /** Index reported by the last free unit lookup */
    private static byte paletteIndex;
    /** Temporary spawn angle */
    private static byte effectZ;
    /** Temporary mirror flag */
    private static int mirror;
    /** Temporary animation kind */
    private static int animKind;
    /** Temporary X scroll offset in tiles */
    private static int tileX;
    /** Temporary column index */
    private static int tileColumn;
    /** Temporary column subdivision */
    private static int colSub;
    /** Temporary Y scroll offset in tiles */
    private static int tileY;
    /** Temporary row index */
    private static int rowIndex;
    /** Temporary row subdivision */
    private static int rowSub;
    /** Temporary trigger delay */
    private static int frameDelay;

    /** Constructor */
    public Actor()
    {
        // A new actor is an idle pool slot and stays inactive until spawn sets active to 1.
        this.active = 0;
    }

    /**
     * Gets terrain type at actor's current position
     * @return Terrain type (0=normal, 1=blocked, 2=special)
     */
    private int getTerrainType()
    {
        // Only positions within half a view of the centre are sampled. -viewWidth << 3 shifts the
        // negated width, so the bounds are plus or minus viewWidth * 8 position units, which is
        // viewWidth / 2 pixels. Anything outside returns 0, the same as open ground.
        if (this.position[0] >= -GameConfig.canvas.viewWidth << 3
                && this.position[0] < GameConfig.canvas.viewWidth << 3)
        {
            if (this.position[1] >= -GameConfig.canvas.viewHeight << 3
                    && this.position[1] < GameConfig.canvas.viewHeight << 3)
            {
                Actor act = this;
                // The viewport position is converted to steps of 16 and clamped at 0, so together
                // with the range check above, rowIndex and tileColumn are never negative.
                tileX = GameConfig.canvas.viewport.position[0] / 16;
                tileY = GameConfig.canvas.viewport.position[1] / 16;
                tileMask = 0;
                if (tileX < 0)
                {
                    tileX = 0;
                }
                if (tileY < 0)
                {
                    tileY = 0;
                }
                // Adding half the view in position units makes the value count from the screen
                // edge instead of the centre, and tileY << 4 adds the clamped scroll rounded down
                // to a multiple of 16. The sum divided by 16 gives the index used both for the map
                // row and for the half-cell choice below.
                rowIndex = (
                        act.position[1] + (GameConfig.canvas.viewHeight << 3)
                                + (tileY << 4)) / 16;
                tileColumn = (act.position[0]
                        + (GameConfig.canvas.viewWidth << 3) + (tileX << 4))
                        / 16;
                // The low bits give the place inside a map cell, and dividing by half the cell
                // picks its first or second half, which needs tileSize to be a power of two. With
                // a tileSize of 8, a column of 13 gives 13 & 7 = 5 and 5 / 4 = 1, the right half
                // of cell 1.
                colSub = (tileColumn & GameConfig.canvas.tileSize - 1)
                        / (GameConfig.canvas.tileSize / 2);
                rowSub = (rowIndex & GameConfig.canvas.tileSize - 1)
                        / (GameConfig.canvas.tileSize / 2);
                // The quadrant number 0..3 (column half plus twice the row half) becomes a single
                // bit, 1, 2, 4 or 8, so it can be tested against the four low bits of the tile's
                // flags. For example, bottom-right is 1 + 2 = 3, which becomes bit 8.
                tileMask = colSub + (rowSub << 1);
                if (tileMask == 0)
                {
                    tileMask = 1;
                }
                else if (tileMask == 1)
                {
                    tileMask = 2;
                }
                else if (tileMask == 2)
                {
                    tileMask = 4;
                }
                else if (tileMask == 3)
                {
                    tileMask = 8;
                }

                // map is indexed row first, and the cell's tile number then selects its flag word
                // in tileInfo.
                tileIndex = GameConfig.canvas.map[rowIndex
                        / GameConfig.canvas.tileSize][tileColumn
                        / GameConfig.canvas.tileSize];
                tileFlags = GameConfig.canvas.tileInfo[tileIndex];

                // A clear quadrant bit means this part of the tile is open (0). A set bit means
                // blocked (1) when the flag word is below 16, and the special result 2 otherwise:
                // flags 19 tested with the top-left bit 1 give 2.
                triggerType = tileFlags & tileMask;

                if (triggerType == 0)
                {
                    return 0;
                }
                else if (triggerType != 0 && tileFlags < 16)
                {
                    return 1;
                }
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Moves the actor along one axis
     * @param axis Axis to move (0=both, 1=X only, 2=Y only)
     */
    private void moveAxis(int axis)
    {
        // Angles are 0..127 but stored in bytes, so a sum past 127 wraps negative. Adding 128
        // restores the same angle modulo 128: 100 + 40 wraps to -116 and becomes 12, which is 140
        // - 128.
        if (this.heading < 0)
        {
            this.heading += 128;
        }
        if (this.phase < 0)
        {
            this.phase += 128;
        }

        // Axis 0 moves both coordinates. Each step is the table entry for the heading times speed,
        // divided by 16 with truncation toward zero. moveDir 1 negates X, 2 negates Y and 3
        // negates both, which mirrors the path.
        if (axis == 0)
        {
            if (this.moveDir != 1 && this.moveDir != 3)
            {
                this.position[0] += RotationTable.rotationTable[this.heading
                        << 1] * this.speed / 16;
            }
            else
            {
                this.position[0] -= RotationTable.rotationTable[this.heading
                        << 1] * this.speed / 16;
            }
            if (this.moveDir != 2 && this.moveDir != 3)
            {
                this.position[1] += RotationTable.rotationTable[(this.heading
                        << 1) + 1] * this.speed / 16;
            }
            else
            {
                this.position[1] -= RotationTable.rotationTable[(this.heading
                        << 1) + 1] * this.speed / 16;
            }

            // After a full move, definitions of size class 1 or 2 are deactivated once the sprite
            // is wholly outside the view plus a margin of 8 or 12 pixels; other size classes are
            // not culled here. With viewWidth 240, halfWidth 10 and class 1, the actor goes
            // inactive when its X pixel drops below -120 - 18 = -138.
            if (GameConfig.world.objectDefs[this.typeIndex].sizeClass == 1)
            {
                if (this.position[0] / 16 + (this.halfWidth + 8)
                        < -GameConfig.canvas.viewWidth / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[0] / 16 - (this.halfWidth + 8) > GameConfig.canvas.viewWidth
                        / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[1] / 16 + (this.halfHeight + 8)
                        < -GameConfig.canvas.viewHeight / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[1] / 16 - (this.halfHeight + 8) > GameConfig.canvas.viewHeight
                        / 2)
                {
                    this.active = 0;
                    return;
                }
            }
            else if (GameConfig.world.objectDefs[this.typeIndex].sizeClass == 2)
            {
                if (this.position[0] / 16 + (this.halfWidth + 12)
                        < -GameConfig.canvas.viewWidth / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[0] / 16 - (this.halfWidth + 12) > GameConfig.canvas.viewWidth
                        / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[1] / 16 + (this.halfHeight + 12)
                        < -GameConfig.canvas.viewHeight / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[1] / 16 - (this.halfHeight + 12) > GameConfig.canvas.viewHeight
                        / 2)
                {
                    this.active = 0;
                    return;
                }
            }
        }
        else
        {
            // Axis 1 or 2 moves only that coordinate, using entry 2*heading for X or 2*heading+1
            // for Y. The sign flips when moveDir equals the axis number or is 3, matching the
            // both-axes case; update uses these single-axis moves as probes.
            if (this.moveDir != axis && this.moveDir != 3)
            {
                this.position[axis - 1] += RotationTable.rotationTable[(this.heading
                        << 1) + (axis - 1)] * this.speed / 16;
            }
            else
            {
                this.position[axis - 1] -= RotationTable.rotationTable[(this.heading
                        << 1) + (axis - 1)] * this.speed / 16;
            }
            // The probe's axis picks the sprite extent and the view size it is culled against.
            int half = axis == 1 ? this.halfWidth : this.halfHeight;
            int view = axis == 1 ? GameConfig.canvas.viewWidth : GameConfig.canvas.viewHeight;
            // The same off-view culling runs on a single-axis probe, so a probe alone can clear
            // active even though update later restores the position from savedPosition.
            if (GameConfig.world.objectDefs[this.typeIndex].sizeClass == 1)
            {
                if (this.position[axis - 1] / 16 + (half + 8) < -view / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[axis - 1] / 16 - (half + 8) > view / 2)
                {
                    this.active = 0;
                    return;
                }
            }
            else if (GameConfig.world.objectDefs[this.typeIndex].sizeClass == 2)
            {
                if (this.position[axis - 1] / 16 + (half + 12) < -view / 2)
                {
                    this.active = 0;
                    return;
                }
                if (this.position[axis - 1] / 16 - (half + 12) > view / 2)
                {
                    this.active = 0;
                    return;
                }
            }
        }
    }

    /**
     * Executes triggers for a specific event
     * @param event Event type to trigger
     */
    public final void runTriggers(int event)
    {
        // Only the first five slots are scanned, the same five slot indices that spawn and script
        // opcodes 12, 13 and 27 address.
        for (int trigIdx = 0; trigIdx < 5; trigIdx++)
        {
            // Each slot's type is compared with the event, and slots whose enable flag is not 1
            // are skipped.
            triggerType = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].triggerType;
            if (triggerType == event && this.triggerEnabled[trigIdx] == 1)
            {
                frameDelay = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].delay;
                flagBits = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].flags;

                // Flag bit 2 makes the slot honour rapid fire: with rapidFire set, a delay of 10
                // becomes 5; otherwise the definition's delay stands.
                if ((flagBits & 2) == 2)
                {
                    if (GameConfig.rapidFire == 1)
                    {
                        frameDelay = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].delay / 2;
                    }
                    else
                    {
                        frameDelay = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].delay;
                    }
                }

                // The timer counts calls. Events 1 and 2 fire only once it reaches the delay,
                // while every other event fires on each matching call, so a type-1 slot with delay
                // 3 fires on every third update. The timer is reset before the free-actor lookup,
                // so a shot is used up even when nothing can be spawned.
                this.triggerTimer[trigIdx]++;

                if (this.triggerTimer[trigIdx] >= frameDelay || event != 1
                        && event != 2)
                {
                    this.triggerTimer[trigIdx] = 0;
                    // Type-6 slots disable themselves on firing, so each fires once until script
                    // opcode 12 or a new spawn enables it again.
                    if (triggerType == 6)
                    {
                        this.triggerEnabled[trigIdx] = 0;
                    }

                    // The slot names the definition of the object to create, and that definition's
                    // kind is what findFreeUnit is asked for; nothing is spawned when it returns
                    // null.
                    defIndex = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].defIndex;
                    resourceId = GameConfig.world.objectDefs[defIndex].kind;
                    effect = GameConfig.world.findFreeUnit(resourceId);
                    if (effect != null)
                    {
                        // lastFreeIndex is read straight after the lookup and handed to the child,
                        // which stores it as its direction.
                        paletteIndex = GameConfig.world.lastFreeIndex;

                        // The launch angle starts from the slot's angleOffset. With flag bit 8 it
                        // adds the phase, or, for a kind-5 animation, the frame's distance from
                        // the animation start times its angle step (frame 12, start 10, step 16
                        // adds 32). Without bit 8 it adds the heading; byte sums wrap and are
                        // normalised later by moveAxis.
                        effectZ = GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].angleOffset;
                        maskBits = flagBits & 8;
                        if (maskBits == 8)
                        {
                            if (GameConfig.world.objectDefs[this.typeIndex].animKinds[this.animIndex]
                                    == 5)
                            {
                                effectZ += (this.frameIndex - GameConfig.world.objectDefs[this.typeIndex].animStarts[this.animIndex])
                                        * GameConfig.world.objectDefs[this.typeIndex].animSteps[this.animIndex];
                            }
                            else
                            {
                                effectZ += this.phase;
                            }
                        }
                        else
                        {
                            effectZ += this.heading;
                        }

                        maskBits = flagBits & 16;
                        // Flag bit 16 replaces the computed angle with the one computeDirection
                        // derives from the positions of units[0][0] and this actor, plus
                        // angleOffset again.
                        if (maskBits == 16)
                        {
                            effectZ = (byte)(angleTemp = RotationTable.computeDirection(
                                    GameConfig.world.units[0][0].position[0],
                                    GameConfig.world.units[0][0].position[1],
                                    this.position[0], this.position[1]));

                            effectZ += GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].angleOffset;
                        }

                        // Flag bit 64 passes 1 as the child's moveDir, so its X movement is
                        // negated.
                        mirror = 0;
                        maskBits = flagBits & 64;
                        if (maskBits == 64)
                        {
                            mirror = 1;
                        }

                        // The child is placed at this actor's pixel position plus the slot offset
                        // and gets the same angle as heading and phase. This actor's definition
                        // kind and direction go in as parent row and column, which the child uses
                        // only if its own definition is attachable.
                        effect.spawn(
                                this.position[0]
                                        / 16
                                        + GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].offset[0],
                                this.position[1]
                                        / 16
                                        + GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].offset[1],
                                effectZ,
                                effectZ,
                                GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].speed,
                                GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].defIndex,
                                GameConfig.world.objectDefs[this.typeIndex].triggers[trigIdx].groupIndex,
                                mirror,
                                GameConfig.world.objectDefs[this.typeIndex].kind,
                                this.direction,
                                paletteIndex);
                    }
                }
            }
        }
    }

    /**
     * Executes the actor's script (AI logic)
     * This method executes the script bytecode for this actor,
     * handling movement, rotation, triggers, and other actions.
     */
    public final void update()
    {
        // One ScriptObject per group holds the bytecode and scratch fields and is shared, while
        // each actor keeps its own progress in scriptStack; scr.target is pointed at this actor
        // before any instruction runs.
        ScriptObject scr = GameConfig.objectScripts.objectScripts[this.groupIndex];
        Actor target = this;

        // The interpreter resumes at timers[count], the saved address of the innermost open block.
        // It is skipped when the script is not loaded or that address equals codeLength.
        if (scr.loaded
                && target.scriptStack.timers[target.scriptStack.count] != scr.codeLength)
        {
            // finished is cleared each update, so a countdown that closed in an earlier update
            // does not stop this one early.
            scr.finished = false;
            int pc = target.scriptStack.timers[target.scriptStack.count];
            scr.target = target;

            while (pc != scr.codeLength)
            {
                // Every instruction is two bytes, an opcode and a byte operand. Each path below
                // either advances pc by 2, jumps back to a saved address or ends the update with
                // break.
                scr.opcode = scr.code[pc];
                scr.operand = scr.code[pc + 1];
                // Opcodes 0 to 4 and 26 open a block. A new stack level records the opcode, the
                // operand and the address of the block's first body instruction, which is where
                // execution resumes after any break inside it. If a countdown block has just
                // closed, the interpreter stops right after pushing, so the new block starts on
                // the next update.
                if (scr.opcode == 0 || scr.opcode == 1
                        || scr.opcode == 2 || scr.opcode == 3
                        || scr.opcode == 4 || scr.opcode == 26)
                {
                    pc += 2;
                    target.scriptStack.count++;
                    target.scriptStack.flags[target.scriptStack.count] = scr.opcode;
                    target.scriptStack.xs[target.scriptStack.count] = scr.operand;
                    target.scriptStack.timers[target.scriptStack.count] = pc;

                    if (scr.finished)
                    {
                        break;
                    }
                }
                else
                {
                    // Opcode 99 closes the innermost block. Every other opcode is a plain action
                    // followed by the pc += 2 at the end of this branch.
                    if (scr.opcode != 99)
                    {
                        // Opcodes 5 to 10 add to or set phase, heading and speed. Byte angle sums
                        // may go negative; they are normalised after the loop and in moveAxis.
                        if (scr.opcode == 5)
                        {
                            target.phase += scr.operand;
                        }
                        else if (scr.opcode == 6)
                        {
                            target.phase = scr.operand;
                        }
                        else if (scr.opcode == 7)
                        {
                            target.heading += scr.operand;
                        }
                        else if (scr.opcode == 8)
                        {
                            target.heading = scr.operand;
                        }
                        else if (scr.opcode == 9)
                        {
                            target.speed += scr.operand;
                        }
                        else if (scr.opcode == 10)
                        {
                            target.speed = scr.operand;
                        }
                        else if (scr.opcode == 11)
                        {
                            // Operand 8 removes the actor, and 9 first fires its type-3 slots, the
                            // ones update fires when terrain or a lost parent destroys it.
                            // Operands 10, 4 and 11 do nothing. The loop does not check active, so
                            // the script keeps running in this update.
                            if (scr.operand == 8)
                            {
                                target.active = 0;
                            }
                            else if (scr.operand == 9)
                            {
                                target.runTriggers(3);
                                target.active = 0;
                            }
                            else if (scr.operand == 10)
                            {
                            }
                            else if (scr.operand == 4)
                            {
                            }
                            else if (scr.operand == 11)
                            {
                            }
                        }
                        else if (scr.opcode == 12)
                        {
                            // Operands 5, 6 and 7 set the shared flags that opcode-4 blocks test,
                            // and 12 to 16 enable trigger slots 0 to 4 (operand minus 12).
                            if (scr.operand == 5)
                            {
                                GameConfig.loadedFlag = true;
                            }
                            else if (scr.operand == 6)
                            {
                                GameConfig.networkReady = true;
                            }
                            else if (scr.operand == 7)
                            {
                                GameConfig.sessionActive = true;
                            }
                            else if (scr.operand == 12)
                            {
                                target.triggerEnabled[0] = 1;
                            }
                            else if (scr.operand == 13)
                            {
                                target.triggerEnabled[1] = 1;
                            }
                            else if (scr.operand == 14)
                            {
                                target.triggerEnabled[2] = 1;
                            }
                            else if (scr.operand == 15)
                            {
                                target.triggerEnabled[3] = 1;
                            }
                            else if (scr.operand == 16)
                            {
                                target.triggerEnabled[4] = 1;
                            }
                        }
                        else if (scr.opcode == 13)
                        {
                            // Counterpart of opcode 12: the same operands clear the shared flag or
                            // disable the slot.
                            if (scr.operand == 5)
                            {
                                GameConfig.loadedFlag = false;
                            }
                            else if (scr.operand == 6)
                            {
                                GameConfig.networkReady = false;
                            }
                            else if (scr.operand == 7)
                            {
                                GameConfig.sessionActive = false;
                            }
                            else if (scr.operand == 12)
                            {
                                target.triggerEnabled[0] = 0;
                            }
                            else if (scr.operand == 13)
                            {
                                target.triggerEnabled[1] = 0;
                            }
                            else if (scr.operand == 14)
                            {
                                target.triggerEnabled[2] = 0;
                            }
                            else if (scr.operand == 15)
                            {
                                target.triggerEnabled[3] = 0;
                            }
                            else if (scr.operand == 16)
                            {
                                target.triggerEnabled[4] = 0;
                            }
                        }
                        else if (scr.opcode == 14)
                        {
                            // Opcodes 14 to 17 set or add to the position in raw sixteenth-pixel
                            // units, so an operand of 16 moves one pixel; opcodes 20 and 21 below
                            // work in whole pixels instead.
                            target.position[0] = scr.operand;
                        }
                        else if (scr.opcode == 15)
                        {
                            target.position[1] = scr.operand;
                        }
                        else if (scr.opcode == 16)
                        {
                            target.position[0] += scr.operand;
                        }
                        else if (scr.opcode == 17)
                        {
                            target.position[1] += scr.operand;
                        }
                        else if (scr.opcode == 18)
                        {
                            // Operand 17 stops camera following and 4 detaches from the parent. A
                            // detached actor keeps its absolute position, because the script runs
                            // before update subtracts the parent's position.
                            if (scr.operand == 17)
                            {
                                target.followCamera = 0;
                            }
                            else if (scr.operand == 4)
                            {
                                target.attached = 0;
                            }
                        }
                        else if (scr.opcode == 19)
                        {
                            // Anchoring to the current viewport first means later updates shift
                            // the actor only by scrolling that happens after this point.
                            if (scr.operand == 17)
                            {
                                target.cameraAnchor[0] = GameConfig.canvas.viewportX;
                                target.cameraAnchor[1] = GameConfig.canvas.viewportY;
                                target.followCamera = 1;
                            }
                        }
                        else if (scr.opcode == 20)
                        {
                            // Moves one pixel (16 units) toward the operand's pixel X each time it
                            // runs and stops when equal. For operand 5, a position of 112 becomes
                            // 96 and then 80, where it stays.
                            if (target.position[0] > scr.operand << 4)
                            {
                                target.position[0] -= 16;
                            }
                            else if (target.position[0] < scr.operand << 4)
                            {
                                target.position[0] += 16;
                            }
                        }
                        else if (scr.opcode == 21)
                        {
                            if (target.position[1] > scr.operand << 4)
                            {
                                target.position[1] -= 16;
                            }
                            else if (target.position[1] < scr.operand << 4)
                            {
                                target.position[1] += 16;
                            }
                        }
                        else if (scr.opcode == 23)
                        {
                            // Switching animation restarts it at its first frame with a fresh
                            // frame timer.
                            byte an = scr.operand;
                            Actor a = target;
                            a.done = false;
                            a.animIndex = an;
                            a.frameTimer = 0;
                            a.frameIndex = GameConfig.world.objectDefs[a.typeIndex].animStarts[an];
                        }
                        else if (scr.opcode == 24)
                        {
                            // Turns phase toward units[0][0]. Operand 19 snaps to
                            // computeDirection's result; any other operand is multiplied by the
                            // sign diffToSign gives for the wanted and current angles and added.
                            int iDirection = RotationTable.computeDirection(
                                    GameConfig.world.units[0][0].position[0],
                                    GameConfig.world.units[0][0].position[1],
                                    target.position[0], target.position[1]);
                            if (scr.operand == 19)
                            {
                                target.phase = (byte)iDirection;
                            }
                            else
                            {
                                byte dsign = ScriptObject.diffToSign(iDirection,
                                        target.phase);
                                target.phase += dsign * scr.operand;
                            }
                        }
                        else if (scr.opcode == 25)
                        {
                            // Before the heading is aimed, the mirror mode is folded into the
                            // heading and moveDir is cleared, so the table entries are used
                            // unnegated from now on. Each subtraction or negation is followed by
                            // +128 to keep the byte in 0..127.
                            if (target.moveDir == 1)
                            {
                                target.moveDir = 0;
                                target.heading = (byte)-target.heading;
                                if (target.heading < 0)
                                {
                                    target.heading += 128;
                                }
                            }
                            else if (target.moveDir == 2)
                            {
                                target.moveDir = 0;
                                target.heading -= 64;
                                if (target.heading < 0)
                                {
                                    target.heading += 128;
                                }
                                target.heading = (byte)-target.heading;
                                if (target.heading < 0)
                                {
                                    target.heading += 128;
                                }

                            }
                            else if (target.moveDir == 3)
                            {
                                target.moveDir = 0;
                                target.heading -= 64;
                                if (target.heading < 0)
                                {
                                    target.heading += 128;
                                }
                            }

                            // Aims the heading exactly as opcode 24 aims the phase.
                            int iDirection = RotationTable.computeDirection(
                                    GameConfig.world.units[0][0].position[0],
                                    GameConfig.world.units[0][0].position[1],
                                    target.position[0], target.position[1]);
                            if (scr.operand == 19)
                            {
                                target.heading = (byte)iDirection;
                            }
                            else
                            {
                                byte dsign = ScriptObject.diffToSign(iDirection,target.heading);
                                target.heading += dsign * scr.operand;
                            }
                        }
                        else if (scr.opcode == 27)
                        {
                            // Fires trigger slot operand - 12 at once (operand 12 is slot 0),
                            // whatever its type, enable flag or timer. Unlike runTriggers, flag
                            // bit 8 always adds the phase with no kind-5 frame case, and the
                            // slot's delay and rapid-fire bit play no part.
                            int trigIdx = scr.operand - 12;
                            Actor a = target;

                            triggerIndex = trigIdx;
                            defIndex = GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].defIndex;
                            resourceId = GameConfig.world.objectDefs[defIndex].kind;
                            effect = GameConfig.world.findFreeUnit(resourceId);
                            if (effect != null)
                            {
                                paletteIndex = GameConfig.world.lastFreeIndex;

                                effectZ = GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].angleOffset;
                                flagBits = GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].flags;
                                maskBits = flagBits & 8;
                                if (maskBits == 8)
                                {
                                    effectZ += a.phase;
                                }
                                else
                                {
                                    effectZ += a.heading;
                                }

                                maskBits = flagBits & 16;
                                if (maskBits == 16)
                                {
                                    effectZ = (byte)(angleTemp = RotationTable.computeDirection(
                                            GameConfig.world.units[0][0].position[0],
                                            GameConfig.world.units[0][0].position[1],
                                            a.position[0], a.position[1]));

                                    effectZ += GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].angleOffset;
                                }

                                mirror = 0;
                                maskBits = flagBits & 64;
                                if (maskBits == 64)
                                {
                                    mirror = 1;
                                }

                                effect.spawn(a.position[0]
                                        / 16
                                        + GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].offset[0],
                                        a.position[1]
                                                / 16
                                                + GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].offset[1],
                                        effectZ,
                                        effectZ,
                                        GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].speed,
                                        GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].defIndex,
                                        GameConfig.world.objectDefs[a.typeIndex].triggers[triggerIndex].groupIndex,
                                        mirror,
                                        GameConfig.world.objectDefs[a.typeIndex].kind,
                                        a.direction,
                                        paletteIndex);
                            }
                        }
                        // Shared advance for every plain action, so an opcode with no case here is
                        // stepped over.
                        pc += 2;
                    }
                    else
                    {
                        // What a close does depends on the opening opcode stored for the innermost
                        // level.
                        if (target.scriptStack.flags[target.scriptStack.count]
                                != 0)
                        {
                            if (target.scriptStack.flags[target.scriptStack.count]
                                    == 26)
                            {
                                // Opcode 26 repeats within the same update: operand 3 runs the
                                // body three times in one frame, then the level is popped and
                                // execution continues past the close.
                                target.scriptStack.xs[target.scriptStack.count]--;
                                if (target.scriptStack.xs[target.scriptStack.count]
                                        > 0)
                                {
                                    pc = target.scriptStack.timers[target.scriptStack.count];
                                    continue;
                                }
                                pc += 2;
                                target.scriptStack.count--;
                            }
                            else if (target.scriptStack.flags[target.scriptStack.count]
                                    == 22)
                            {
                                // A level of type 22 simply closes, and execution continues past
                                // it.
                                pc += 2;
                                target.scriptStack.count--;
                            }
                            else if (target.scriptStack.flags[target.scriptStack.count]
                                    == 1)
                            {
                                // Opcode-1 blocks wait: while checkCondition on the stored operand
                                // is false, the update ends and the body runs again from its start
                                // next frame. Once the condition is true, the level closes and
                                // execution moves on in the same frame.
                                if (scr.checkCondition(target.scriptStack.xs[target.scriptStack.count]))
                                {
                                    pc += 2;
                                    target.scriptStack.count--;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            else if (target.scriptStack.flags[target.scriptStack.count]
                                    == 4)
                            {
                                // Opcode-4 blocks wait the same way on shared flag 5, 6 or 7,
                                // which opcodes 12 and 13 change. Any other operand leaves flg
                                // false, so that block repeats every frame.
                                boolean flg = false;
                                int condIdx = target.scriptStack.xs[target.scriptStack.count];
                                if (condIdx == 5)
                                {
                                    flg = GameConfig.loadedFlag;
                                }
                                else if (condIdx == 6)
                                {
                                    flg = GameConfig.networkReady;
                                }
                                else if (condIdx == 7)
                                {
                                    flg = GameConfig.sessionActive;
                                }

                                if (flg)
                                {
                                    pc += 2;
                                    target.scriptStack.count--;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            else if (target.scriptStack.flags[target.scriptStack.count]
                                            == 2
                                    || target.scriptStack.flags[target.scriptStack.count]
                                            == 3)
                            {
                                // Opcodes 2 and 3 run the body once per update for operand
                                // updates: with operand 3 the body runs in three successive
                                // frames, and the close after the third pops the level. Setting
                                // finished makes the interpreter stop at the next block it opens,
                                // so that block waits for the next frame.
                                target.scriptStack.xs[target.scriptStack.count]--;
                                if (target.scriptStack.xs[target.scriptStack.count]
                                        <= 0)
                                {
                                    pc += 2;
                                    target.scriptStack.count--;
                                    scr.finished = true;
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // A type-0 level ends the update here. The next update re-runs the
                            // body from its saved start, so a type-0 block loops once per frame.
                            break;
                        }
                    }
                }
            }
        }

        // Normalised again because the script may have left negative angles, and the animation and
        // triggers below read them directly.
        if (this.heading < 0)
        {
            this.heading += 128;
        }
        if (this.phase < 0)
        {
            this.phase += 128;
        }

        Actor act = this;
        // Kinds 1, 2 and 3 advance one frame every animDelays updates. Past animEnds, kind 1 wraps
        // to animStarts, kind 2 holds the last frame, and kind 3 rewinds and then deactivates the
        // actor.
        animKind = GameConfig.world.objectDefs[act.typeIndex].animKinds[act.animIndex];
        if (animKind == 1 || animKind == 2 || animKind == 3)
        {
            act.frameTimer++;
            if (act.frameTimer >= GameConfig.world.objectDefs[act.typeIndex].animDelays[act.animIndex])
            {
                act.frameTimer = 0;
                act.frameIndex++;
                if (act.frameIndex > GameConfig.world.objectDefs[act.typeIndex].animEnds[act.animIndex])
                {
                    act.frameIndex = GameConfig.world.objectDefs[act.typeIndex].animStarts[act.animIndex];
                    if (animKind == 3)
                    {
                        act.active = 0;
                    }
                    else if (animKind == 2)
                    {
                        act.frameIndex = GameConfig.world.objectDefs[act.typeIndex].animEnds[act.animIndex];
                    }
                }
            }
        }
        else if (animKind == 5)
        {
            // Kind 5 ignores time and shows the frame matching the phase. The phase's distance
            // from animOffsets is wrapped into 0..127, divided by animSteps and added to
            // animStarts, then clamped to the range; start 10, offset 0, step 16 and phase 40
            // select frame 12.
            byte angStart = GameConfig.world.objectDefs[act.typeIndex].animOffsets[act.animIndex];
            byte maxang = GameConfig.world.objectDefs[act.typeIndex].animSteps[act.animIndex];

            act.frameIndex = GameConfig.world.objectDefs[act.typeIndex].animStarts[act.animIndex];
            int delta = act.phase - angStart;
            if (delta < 0)
            {
                delta += 128;
            }
            if (delta >= 128)
            {
                delta -= 128;
            }
            act.frameIndex += delta / maxang;

            if (act.frameIndex > GameConfig.world.objectDefs[act.typeIndex].animEnds[act.animIndex])
            {
                act.frameIndex = GameConfig.world.objectDefs[act.typeIndex].animEnds[act.animIndex];
            }
            if (act.frameIndex < GameConfig.world.objectDefs[act.typeIndex].animStarts[act.animIndex])
            {
                act.frameIndex = GameConfig.world.objectDefs[act.typeIndex].animStarts[act.animIndex];
            }
        }

        // Slot events each update: type 1 on every call (delay-limited), type 2 only while radius
        // is below 10, and type 6 once. spawn fires type 5, and destruction fires type 3.
        this.runTriggers(1);
        if (this.radius < 10)
        {
            this.runTriggers(2);
        }
        this.runTriggers(6);

        Actor act1 = this;
        if (act1.attached == 1)
        {
            // The serial check catches a parent slot reused by a newer spawn. If it no longer
            // matches, or the parent is inactive, this actor fires its type-3 slots and
            // disappears. Otherwise, subtracting the parent position stored last update turns the
            // position into an offset from the parent.
            if (GameConfig.world.units[act1.parentRow][act1.parentCol].serial == act1.parentSerial
                    && GameConfig.world.units[act1.parentRow][act1.parentCol].active != 0)
            {
                act1.position[0] -= act1.attachOffset[0];
                act1.position[1] -= act1.attachOffset[1];
            }
            else
            {
                act1.runTriggers(3);
                act1.attached = 0;
                act1.active = 0;
            }
        }

        Actor act2 = this;
        // Shifts the actor by the change in the viewport position since the last frame. The anchor
        // is updated each frame, so each change is applied only once.
        if (act2.followCamera == 1)
        {
            int dX = act2.cameraAnchor[0] - GameConfig.canvas.viewportX;
            act2.cameraAnchor[0] = GameConfig.canvas.viewportX;

            int dY = act2.cameraAnchor[1] - GameConfig.canvas.viewportY;
            act2.cameraAnchor[1] = GameConfig.canvas.viewportY;

            act2.position[0] += dX;
            act2.position[1] += dY;
        }

        Actor act3 = this;
        // The position before this frame's movement is kept so a blocked axis can be rolled back;
        // the probes below also restore from it.
        savedPosition[0] = act3.position[0];
        savedPosition[1] = act3.position[1];

        collision:
        if (act3.clipToMap == 1)
        {
            // A first check at the current position handles actors already inside terrain before
            // they move.
            lastCollisionX = act3.getTerrainType();
            if (lastCollisionX == 1)
            {
                // Kind 0 objects take a hit only when terrain is deadly and invulnerable is off:
                // type-3 slots fire, StageLoader.vibrate and playerSpawn.onHit(true) run. In both
                // cases the labelled break skips all movement this frame.
                if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
                {
                    if (GameConfig.terrainKills == 0 || GameConfig.invulnerable)
                    {
                        break collision;
                    }
                    act3.runTriggers(3);
                    StageLoader.vibrate();
                    GameConfig.playerSpawn.onHit(true);
                    break collision;
                }
                // A kind-1 object already in blocked terrain has its rollback position moved by
                // the viewport delta, so a rollback later in this update carries it along with the
                // scroll. Any other kind is destroyed with its type-3 slots.
                if (GameConfig.world.objectDefs[act3.typeIndex].kind == 1)
                {
                    savedPosition[0] = savedPosition[0] + GameConfig.canvas.viewport.delta[0];
                    savedPosition[1] = savedPosition[1] + GameConfig.canvas.viewport.delta[1];
                }
                else
                {
                    act3.runTriggers(3);
                    act3.active = 0;
                    break collision;
                }
            }
            else if (lastCollisionX == 2)
            {
                if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
                {
                    if (GameConfig.terrainKills == 0 || GameConfig.invulnerable)
                    {
                        break collision;
                    }
                    act3.runTriggers(3);
                    StageLoader.vibrate();
                    GameConfig.playerSpawn.onHit(true);
                    break collision;
                }
                // On special terrain, kinds 2 and 3 are unaffected, and other kinds besides 0 get
                // the same viewport shift of the rollback position.
                if (GameConfig.world.objectDefs[act3.typeIndex].kind != 2
                        && GameConfig.world.objectDefs[act3.typeIndex].kind != 3)
                {
                    savedPosition[0] += GameConfig.canvas.viewport.delta[0];
                    savedPosition[1] += GameConfig.canvas.viewport.delta[1];
                }
            }

            // X and Y are probed one at a time from the saved position, with kind 0 also pushed by
            // touchPosition. Each result is recorded before that axis is restored, so a blocked
            // move can still keep its free axis.
            act3.moveAxis(1);
            if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
            {
                act3.position[0] += GameConfig.touchPosition[0];
            }
            lastCollisionX = act3.getTerrainType();
            act3.position[0] = savedPosition[0];
            act3.moveAxis(2);
            if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
            {
                act3.position[1] += GameConfig.touchPosition[1];
            }
            lastCollisionY = act3.getTerrainType();
            // After both probes the position is back at savedPosition, so the real move starts
            // from the same point as the probes did.
            act3.position[1] = savedPosition[1];

            // The real move applies both axes and the touch offset together, and then the probe
            // results decide which axes to undo.
            act3.moveAxis(0);
            if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
            {
                act3.position[0] += GameConfig.touchPosition[0];
            }
            if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
            {
                act3.position[1] += GameConfig.touchPosition[1];
            }
            // On blocked terrain on either axis, kind 0 is hit and also deactivated here, unlike
            // in the pre-move check. Kind 1 reverts only the blocked axes, sliding along a wall
            // that blocks just X. Any other kind is destroyed with its type-3 slots.
            if (lastCollisionX == 1 || lastCollisionY == 1)
            {
                if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
                {
                    if (GameConfig.terrainKills == 0 || GameConfig.invulnerable)
                    {
                        break collision;
                    }
                    act3.runTriggers(3);
                    act3.active = 0;
                    StageLoader.vibrate();
                    GameConfig.playerSpawn.onHit(true);
                }
                else if (GameConfig.world.objectDefs[act3.typeIndex].kind == 1)
                {
                    if (lastCollisionX == 1)
                    {
                        act3.position[0] = savedPosition[0];
                    }
                    if (lastCollisionY == 1)
                    {
                        act3.position[1] = savedPosition[1];
                    }
                }
                else
                {
                    act3.runTriggers(3);
                    act3.active = 0;
                }
            }
            else if (lastCollisionX == 2 || lastCollisionY == 2)
            {
                // Special terrain on either axis hits kind 0 without deactivating it, reverts the
                // affected axes for kinds other than 2 and 3, and lets kinds 2 and 3 pass through.
                if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
                {
                    if (GameConfig.terrainKills == 0 || GameConfig.invulnerable)
                    {
                        break collision;
                    }
                    act3.runTriggers(3);
                    StageLoader.vibrate();
                    GameConfig.playerSpawn.onHit(true);
                }
                else if (GameConfig.world.objectDefs[act3.typeIndex].kind != 2
                        && GameConfig.world.objectDefs[act3.typeIndex].kind != 3)
                {
                    if (lastCollisionX == 2)
                    {
                        act3.position[0] = savedPosition[0];
                    }
                    if (lastCollisionY == 2)
                    {
                        act3.position[1] = savedPosition[1];
                    }
                }
            }
            else
            {
                if (lastCollisionX == 2)
                {
                    act3.position[0] = savedPosition[0];
                }
                if (lastCollisionY == 2)
                {
                    act3.position[1] = savedPosition[1];
                }
            }
        }
        else
        {
            // Without map clipping the actor simply moves on both axes, with kind 0 also pushed by
            // touchPosition.
            act3.moveAxis(0);
            if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
            {
                act3.position[0] += GameConfig.touchPosition[0];
            }
            if (GameConfig.world.objectDefs[act3.typeIndex].kind == 0)
            {
                act3.position[1] += GameConfig.touchPosition[1];
            }
        }

        Actor act4 = this;
        if (act4.attached == 1)
        {
            // The parent's current position is stored for the next update's subtraction and added
            // to the local offset, so the child follows its parent. A child at 208 with a parent
            // at 160 has offset 48, and after the parent moves to 200 the child is placed at 248.
            act4.attachOffset[0] = GameConfig.world.units[act4.parentRow][act4.parentCol].position[0];
            act4.attachOffset[1] = GameConfig.world.units[act4.parentRow][act4.parentCol].position[1];
            act4.position[0] += act4.attachOffset[0];
            act4.position[1] += act4.attachOffset[1];
        }
    }

    /**
     * Initializes the actor with default values
     * @param px X position
     * @param py Y position
     * @param head Initial heading angle
     * @param phs Initial phase angle
     * @param spd Movement speed
     * @param defIdx Object definition index
     * @param groupIdx Script group index
     * @param dirmove Movement direction flags
     * @param pRow Parent row (if attached)
     * @param pCol Parent column (if attached)
     * @param direct Movement direction
     */
    public final void spawn(int px, int py, byte head, byte phs, byte spd,
            byte defIdx, int groupIdx, int dirmove, byte pRow, byte pCol,
            byte direct)
    {
        // The script stack is reset before anything else, so a reused pool slot starts its script
        // from the beginning.
        this.direction = direct;
        this.groupIndex = groupIdx;
        this.moveDir = dirmove;
        this.scriptStack.reset();

        this.typeIndex = defIdx;
        // Pixel coordinates become sixteenth-pixel units: px 5 becomes 80, which draw turns back
        // into 5 pixels from the screen centre.
        this.position[0] = px << 4;
        this.position[1] = py << 4;
        this.heading = head;
        this.phase = phs;
        this.speed = spd;
        this.animIndex = 0;
        this.frameIndex = GameConfig.world.objectDefs[defIdx].animStarts[this.animIndex];
        this.frameTimer = 0;
        this.done = false;
        // radius comes from the definition's hitPoints, and update compares it with 10 to decide
        // whether type-2 slots run.
        this.radius = GameConfig.world.objectDefs[defIdx].hitPoints;
        this.attached = GameConfig.world.objectDefs[defIdx].attachable;

        this.followCamera = 0;
        this.clipToMap = 0;
        // Flag bit 4 turns on terrain checks. Flag bit 2 makes the actor follow the camera and
        // overrides attachment; otherwise it attaches only if the definition allows it and a
        // parent row other than -1 is given.
        if ((GameConfig.world.objectDefs[defIdx].flags & 4) == 4)
        {
            this.clipToMap = 1;
        }

        if ((GameConfig.world.objectDefs[defIdx].flags & 2) == 2)
        {
            this.cameraAnchor[0] = GameConfig.canvas.viewportX;
            this.cameraAnchor[1] = GameConfig.canvas.viewportY;
            this.followCamera = 1;
            this.attached = 0;
        }
        else if (this.attached == 1 && pRow != -1)
        {
            this.parentRow = pRow;
            this.parentCol = pCol;
            // The parent's position becomes the first value update subtracts, so the stored offset
            // is the spawn point minus the parent. The parent's serial is recorded to detect later
            // reuse of that slot.
            this.attachOffset[0] = GameConfig.world.units[pRow][pCol].position[0];
            this.attachOffset[1] = GameConfig.world.units[pRow][pCol].position[1];
            this.parentSerial = GameConfig.world.units[pRow][pCol].serial;
        }
        else
        {
            this.attached = 0;
        }

        // Serials come from a global counter that rises by one per spawn, so a slot respawned
        // later gets a different serial from the one its children stored.
        this.active = 1;
        this.serial = GameConfig.nextSerial;
        GameConfig.nextSerial++;

        // Both extents come from frame 0 of the definition's character set and are used only by
        // the off-view culling in moveAxis.
        this.halfWidth = (short)GameConfig.world.map.cells[GameConfig.world.objectDefs[defIdx].charSet][0].width;
        this.halfHeight = (short)GameConfig.world.map.cells[GameConfig.world.objectDefs[defIdx].charSet][0].height;

        // Each slot starts enabled unless its flag bit 32 is set, and a slot disabled this way can
        // be enabled by script opcode 12.
        for (int i = 0; i < 5; i++)
        {
            this.triggerTimer[i] = 0;
            if ((GameConfig.world.objectDefs[this.typeIndex].triggers[i].flags & 32) == 32)
            {
                this.triggerEnabled[i] = 0;
            }
            else
            {
                this.triggerEnabled[i] = 1;
            }
        }
        // Type-5 slots fire once each, after every slot's flag and timer are reset.
        this.runTriggers(5);
    }

    /**
     * Renders the actor on the screen
     * @param g Graphics context for drawing
     */
    public final void draw(Graphics g)
    {
        // Converts to screen pixels by dividing by 16 and adding half the view. Anchor 3 is
        // HCENTER | VCENTER in MIDP Graphics, so the frame image is centred on the actor.
        g.drawImage(
                GameConfig.world.map.cells[GameConfig.world.objectDefs[this.typeIndex].charSet][this.frameIndex].image,
                this.position[0] / 16 + GameConfig.canvas.viewWidth / 2,
                this.position[1] / 16 + GameConfig.canvas.viewHeight / 2, 3);
    }
}
