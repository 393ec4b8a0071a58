/*
 * Models one animated unit on a scrolling road and holds the position, motion, pose and timing
 * state that its subclasses build on. The static factory maps a numeric type to a subclass.
 * loadParams fills an instance from an int record through reset2, and setFlags picks a pose whose
 * bounds and frame count drive both drawing and hit tests. On each frame, advance turns target
 * directions and acceleration into movement, draw calls render and steps the animation, and
 * collidesWith compares screen boxes built from the scale that render last stored. The static
 * world, viewport and map are shared by every instance and must be set through setWorld before any
 * actor loads, moves, draws or collides.
 */
package unnamed;

public class Actor extends Monster
{
    public boolean attached;
    public int type;
    /**
     * Blink timer that render counts down; while it is nonzero the actor is drawn only on frames
     * where the decremented value is odd.
     */
    public int cooldown;
    /**
     * Pose word: the low 16 bits select the pose, bit 31 mirrors horizontally and bit 30
     * vertically; it is also passed to paintParts.
     */
    public int flags;

    /**
     * Set once the animation runs past its last frame, and cleared by every setFlags.
     */
    private boolean arrived;
    private boolean forward;
    public int frameIndex;
    public short frameCount;
    /**
     * Screen point from the last map.computeHitPoint call; reset2 clears it, and a failed lookup
     * stores null.
     */
    public int[] cellPos;
    /**
     * Percent scale computed by the last render and reused by collidesWith; it is 0 after reset2.
     */
    public int scale;

    /**
     * Pose bounds in unscaled pixels, which the mirror bits in setFlags may negate and swap.
     */
    public int left;
    public int right;
    public int top;
    public int bottom;

    public int slot;

    public int velocityX;
    public int velocityY;
    public int lastVelocityY;
    public int targetDirX;
    public int targetDirY;
    public int accelY;
    public int pendingX;
    public int pendingY;
    public int gravity;
    public int frameId;
    public int depth;

    public SpriteData frameSet;
    /**
     * Set by trackTarget to either 0 or Integer.MIN_VALUE; the second value equals the horizontal
     * mirror bit of flags.
     */
    public int facing;
    public static Player2 defaultSprite;

    public static GameStage world;
    public static Camera viewport;
    public static RoadScene map;
    public int recoil;
    /**
     * Divisor for the pose bounds in collidesWith and numerator of the depth scale in render;
     * reset2 sets it to 120.
     */
    public int scaleBase;
    public int zoom;

    public int layer;
    /**
     * Horizontal place as a percent of half the road width, measured from the scroll position;
     * posX is derived from it.
     */
    public int cellX;
    public int offsetX;

    /**
     * Current step of the two-state trackTarget routine.
     */
    private int stateIndex;
    private int life;
    /**
     * Identity plus change counter: the constructor gives each actor a block of a million values,
     * and setFlags bumps the value on every pose change.
     */
    private int uid;
    /**
     * Last uid of another actor that isNewerThan has seen.
     */
    private int lastUid;

    private static int nextUid = 0;

    public int width;
    public boolean active;


    public Actor(int type, SpriteData frameSet)
    {
        this.type = type;
        this.frameSet = frameSet;
        this.uid = nextUid;
        nextUid = nextUid + 1000000;
    }

    /**
     * Returns every motion, timer and pose field to its start value. Flags go to pose 0 through
     * setFlags, so frameSet must be non-null. The layer later given to paintParts depends only on
     * type.
     */
    public void reset2()
    {
        this.posX = 0;
        this.posY = 0;
        this.row = 0;

        this.lastVelocityY = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.accelY = 0;
        this.targetDirY = 0;
        this.targetDirX = 0;
        this.gravity = 0;
        this.pendingY = 0;
        this.pendingX = 0;
        this.cooldown = 0;
        zoom = 0;
        this.scaleBase = 120;
        this.active = true;
        this.forward = true;

        setFlags(0);

        int kind = type;
        if (
                kind == 11

                        || kind == 23

                        || kind == 19

                        || kind == 21
                        || type == 16)
        {
            this.layer = 1;
        }
        else if 
        (
           kind == 12 || kind == 24
        )
        {
            this.layer = 2;
        }
        else 
        if (
            kind == 13 
                
                || kind == 25
        )
        {
            this.layer = 3;
        }
        else {
            this.layer = 0;
        }

        this.offsetX = 0;
        this.life = 0;
        this.depth = 0;
        this.cellPos = (int[]) null;
        this.scale = 0;
    }

    /**
     * Rebuilds the actor from a placement record: index 1 is cellX, 2 is posY, 3 is row, the low 6
     * bits of 4 are the pose, and a value of 1 at index 5 or 6 adds the horizontal or vertical
     * mirror bit. For example, with scroll 500, roadWidth 200 and params[1] 50, posX becomes 500 +
     * 50*100/100 = 550. Always returns true.
     */
    public boolean loadParams(int[] params) {
        reset2();
        posX = map.getScrollPosition() + (params[1] * (map.roadWidth / 2)) / 100;
        cellX = params[1];
        posY = params[2];
        row = params[3];

        // depth is the row relative to the stage's scroll offset at the moment of loading.
        depth = row - GameStage.scrollOffset;

        int flags = params[4] & 63;
        if (params[5] == 1) {
            flags |= Integer.MIN_VALUE;
        }
        if (params[6] == 1) {
            flags |= 1073741824;
        }
        setFlags(flags);
        velocityY = 0;
        velocityX = 0;
        targetDirY = 0;
        targetDirX = 0;
        pendingY = 0;
        pendingX = 0;
        cooldown = 0;
        forward = true;
        return true;
    }

    /**
     * Maps a type code to the subclass that handles it; any code not listed gets a plain Actor.
     * The predicates below test these same codes, independently of the class chosen here.
     */
    public static final Actor create(int type, SpriteData frameSet)
    {

        int _type = type;

        switch (_type)
        {
            case 0:
                return new Player2(type, frameSet);

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 61:
            case 72:
            case 93:
                return new Soldier(type, frameSet);

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 64:
            case 67:
                return new NpcActor(type, frameSet);

            case 29:
            case 53:
            case 62:
                return new Shot(type, frameSet);

            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 69:
            case 88:
                return new BossUnit(type, frameSet);

            case 51:
            case 65:
            case 66:
            case 68:
            case 77:
            case 78:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                return new Enemy2(type, frameSet);
        }

        return new Actor(type, frameSet);
    }

    public final void setFlags(int newFlags)
    {
        this.flags = newFlags;
        int idx;
        // An index outside 0..getPoseCount() stores the flags but keeps the bounds, frame count
        // and animation state of the previous pose.
        if ((idx = this.flags & 65535) < 0 || idx > this.frameSet.getPoseCount()) {
            return;
        }
        // High bits mirror the pose bounds horizontally and vertically
        if ((this.flags & Integer.MIN_VALUE) == 0)
        {
            this.left = this.frameSet.poseMinX[idx];
            this.right = this.frameSet.poseMinY[idx];
        }
        else
        {
            // Negating and swapping keeps the pair ordered; bounds of -10 and 6 mirror to -6 and
            // 10.
            this.left = -this.frameSet.poseMinY[idx];
            this.right = -this.frameSet.poseMinX[idx];
        }
        if ((this.flags & 1073741824) == 0)
        {
            this.top = this.frameSet.poseMaxX[idx];
            this.bottom = this.frameSet.poseMaxY[idx];
        }
        else
        {
            this.top = -this.frameSet.poseMaxY[idx];
            this.bottom = -this.frameSet.poseMaxX[idx];
        }
        // A new pose restarts its animation and bumps uid, so isNewerThan in other actors sees the
        // change.
        this.frameCount = this.frameSet.getPoseFrame(idx);
        this.frameIndex = 0;
        this.arrived = false;
        this.frameId = idx;
        Actor self = this;
        self.uid ++;
    }

    public final boolean isArrived()
    {

        return this.arrived;
    }

    /**
     * Avoids restarting the animation when the same pose word is set again.
     */
    public final void setFlagsIfChanged(int newFlags)
    {

        if (this.flags != newFlags)
        {
            setFlags(newFlags);
        }
        return;
    }

    /**
     * An index at or past frameCount is ignored and the current frame stays.
     */
    public final void setFrameIndex(int frameIndex)
    {

        if (frameIndex >= this.frameCount)
        {
            return;
        }

        if (this.frameIndex != frameIndex)
        {
            this.frameIndex = frameIndex;
        }
    }

    public final boolean isIdle()
    {
        switch (this.type)
        {
            case 0:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for block, guard, strike and special codes; isInteracting uses the same set without the
     * guard codes.
     */
    public final boolean isAttacking()
    {
        if (
                isStrike() || isBlock()

                        || isGuard()

                        || isSpecial()
        )
        {
            return true;
        }

        return false;
    }

    public final boolean isInteracting()
    {
        if (

                isStrike()

                        || isBlock()
                        || isSpecial()
        )
        {
            return true;
        }

        return false;
    }

    /**
     * These codes match the BossUnit set in create, except for 35.
     */
    public final boolean isProjectile()
    {
        switch (this.type)
        {
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 88:
            case 69:
                return true;
            default:
                return false;
        }
    }

    public final boolean isStrike()
    {
        switch (this.type)
        {
            case 19:
            case 21:
            case 20:
            case 22:
            case 24:
            case 26:
            case 18:
            case 17:
            case 25:
            case 23:
                return true;
            default:
                return false;
        }
    }

    /**
     * A subset of the isStrike codes.
     */
    public final boolean isHeavyStrike()
    {
        switch (this.type)
        {
            case 24:
            case 22:
            case 23:
            case 25:
                return true;
            default:
                return false;
        }
    }

    public final boolean isSpecial()
    {
        switch (this.type)
        {
            case 64:
            case 67:
                return true;
            default:
                return false;
        }
    }

    public final boolean isBlock()
    {

        switch (this.type)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    public final boolean isGuard()
    {
        switch (this.type)
        {
            case 15:
            case 16:
            case 27:
            case 28:
                return true;
            default:
                return false;
        }
    }

    /**
     * These codes match the Enemy2 set in create, except for 51.
     */
    public final boolean isEffect()
    {
        switch (this.type)
        {
            case 77:
            case 78:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 65:
            case 66:
            case 68:
                return true;
            default:
                return false;
        }
    }

    /**
     * Type 93 is always tangible, and type 61 only in poses 3 to 5, checked through frameId, which
     * setFlags keeps equal to the pose index.
     */
    public final boolean isTangible()
    {
        if (
                isAttacking()
                || isProjectile()
                || isEffect()
        )
        {
            return true;
        }
        int _type = this.type;
        switch (_type)
        {
            case 93:
                return true;
            case 61:
                return this.frameId == 4 || this.frameId == 5 || this.frameId == 3;
            default:
                return false;
        }
    }

    /**
     * Moves the actor one step. The velocities take the target directions, the vertical step
     * applied to row is accelY before gravity, and gravity can pull accelY back to zero but never
     * past it. For example, accelY -20 with gravity 5 gives row steps of -20, -15, -10, -5 and
     * then 0.
     */
    public void advance()
    {
        this.velocityX = this.targetDirX;
        this.velocityY = this.targetDirY;
        this.lastVelocityY = this.accelY;

        this.targetDirX = this.targetDirX;
        this.targetDirY = this.targetDirY;
        this.accelY += this.gravity;

        if (this.gravity > 0 && this.accelY > 0)
        {
            this.accelY = 0;
        }
        if (this.gravity < 0 && this.accelY < 0)
        {
            this.accelY = 0;
        }
        int screenCenterX = map.getScrollPosition();
        // posX is rebuilt from cellX on each step, so scrolling carries the actor along; with
        // scroll 500, roadWidth 200 and cellX 50 it is 550.
        this.posX = screenCenterX + this.cellX * (this.map.roadWidth / 2) / 100;


        this.posX += this.velocityX;

        // Horizontal motion is written back into cellX so that it survives the next rebuild; 550
        // plus a velocityX of 10 gives cellX (60*100)/100 = 60.
        if (this.velocityX != 0)
        {
            int relativeX = this.posX - map.getScrollPosition();
            this.cellX = (relativeX * 100) / (this.map.roadWidth / 2);
        }
        this.posY += this.velocityY;
        this.row += this.lastVelocityY;
    }

    /**
     * Only damage is used in this class, and it lowers recoil.
     */
    public void applyRecoil(int damage, int hitType, Actor source, int element1, int element2)
    {
        this.recoil -= damage;
    }

    /**
     * Tests whether the two actors' screen boxes overlap. Each pose bound is scaled by
     * scale/scaleBase and then shifted by the map's screen point plus offsetX and posY taken as a
     * percent of scale. Both actors' cellPos fields are refreshed along the way, and edges that
     * only touch count as overlap.
     */
    public final boolean collidesWith(Actor otherActor)
    {
        int hitPointX = 0;
        int hitPointY = 0;
        int hitPoint2X = 0;
        int hitPoint2Y = 0;

        // scale comes from the last render; while it is 0 the box collapses to a point and the
        // method returns false.
        int actualScale = this.scale;
        this.cellPos = map.computeHitPoint(this.cellX, this.posY, this.row, viewport);
        if (this.cellPos == null)
        {
            return false;
        }

        hitPointX = (this.left * actualScale) / this.scaleBase;
        hitPoint2X = (this.right * actualScale) / this.scaleBase;
        hitPointY = (this.top * actualScale) / this.scaleBase;
        hitPoint2Y = (this.bottom * actualScale) / this.scaleBase;

        int scr_p1X = this.cellPos[0];

        hitPointX += scr_p1X + ((this.offsetX * this.scale) / 100);
        hitPoint2X += scr_p1X + ((this.offsetX * this.scale) / 100);

        int scr_p1Y = this.cellPos[1];

        hitPointY += scr_p1Y + ((this.posY * this.scale) / 100);
        hitPoint2Y += scr_p1Y + ((this.posY * this.scale) / 100);


        
        if (
            hitPointX == hitPoint2X || hitPointY == hitPoint2Y
        )
        {
            return false;
        }

        int c1_btm = hitPoint2Y;
        int c1_rht = hitPoint2X;
        int c1_top = hitPointY;
        int c1_lft = hitPointX;

        Actor a2 = otherActor;
        
        // This degenerate test runs on the other actor's unscaled bounds, before its scale is
        // applied.
        if (
            a2.left == a2.right || a2.top == a2.bottom
        )
        {
            return false;
        }

        int a2scale = a2.scale;

        int a2lft = a2.left;
        int a2rht = a2.right;
        int a2top = a2.top;
        int a2btm = a2.bottom;
        
        a2.cellPos = map.computeHitPoint(a2.cellX, a2.posY, a2.row, viewport);

        if (a2.cellPos == null)
        {
            return false;
        }

        a2lft = (a2lft * a2scale) / a2.scaleBase;
        a2rht = (a2rht * a2scale) / a2.scaleBase;
        a2top = (a2top * a2scale) / a2.scaleBase;
        a2btm = (a2btm * a2scale) / a2.scaleBase;

        int scr_p2X = a2.cellPos[0];

        a2lft += scr_p2X + ((a2.offsetX * a2.scale) / 100);
        a2rht += scr_p2X + ((a2.offsetX * a2.scale) / 100);
        
        int scr_p2Y = a2.cellPos[1];




        a2top += scr_p2Y + ((a2.posY * a2.scale) / 100);
        a2btm += scr_p2Y + ((a2.posY * a2.scale) / 100);

        if ((c1_rht >= a2lft) && (c1_lft <= a2rht) && (c1_btm >= a2top) && (c1_top <= a2btm))
        {
            return true;
        }

        return false;

    }

    public void reset() 
    {
        advance();
    }

    public void update()
    {
        
        return;
    }

    /**
     * Draws nothing for type 51, on blink frames that are skipped, or at points the map cannot
     * place. Otherwise it stores cellPos and a depth-based scale, then paints the pose on its
     * layer.
     */
    public void render(RgbCanvas g)
    {
        if (this.type == 51)
        {
            return;
        }
        // While the cooldown runs the actor blinks
        if (this.cooldown != 0
        && (--this.cooldown <= 0 || (this.cooldown & 1) == 0))
        {
            // cooldown is decremented before the test, so from 4 the actor shows at 3 and at 1,
            // hides at 2 and at 0, and then draws normally once the count is 0.
            return;
        }
        int[] point = map.computeHitPoint(this.cellX, this.posY, this.row, viewport);

        this.cellPos = point;

        if (point == null)
        {
            return;
        }

        int cam_z = viewport.getPosZ();
        int screenHalfHeight = viewport.getScreenDepth();

        int relativeZ = this.row - cam_z;

        // Scale shrinks linearly with distance from the camera, plus 20; scaleBase 120, depth 100
        // and a relative row of 50 give 120*50/100 + 20 = 80.
        int yScale = scaleBase * (screenHalfHeight - relativeZ) / screenHalfHeight + 20;

        this.scale = yScale;

        frameSet.paintParts( g, point[0] + this.offsetX * yScale / 100, point[1] + this.posY * yScale / 100, this.flags, this.frameIndex, this.layer, yScale, yScale );
    }

    /**
     * Renders, then advances the frame unless the world is paused or a dialog is open. Past the
     * last frame, a forward animation loops to 0 and any other steps back one; either way arrived
     * becomes true and stays so until the next setFlags.
     */
    public final void draw(RgbCanvas g)
    {
        render( g );

        if( !world.paused && !world.dialogOpen)
        {
            Actor self = this;
            self.frameIndex += 1;
            
            if (self.frameIndex >= self.frameCount)
            {
                if (self.forward)
                {
                    self.frameIndex = 0;
                }
                else
                {
                    self.frameIndex = self.frameIndex - 1;
                } 
                self.arrived = true;
            }

        }
    }

    /**
     * Records the world slot that playSound and stopSound act on.
     */
    public final Actor attachTo(GameStage world, int slot)
    {

      this.slot = slot;
      this.attached = true;

      return this;
    }

    /**
     * Two-step steering toward a target, meant to be called repeatedly. State 0 sets facing, a
     * horizontal step of 10 toward targetX and a vertical accelY of 20 toward targetZ, then moves
     * to state 1. State 1 zeroes each axis once it is within 10 cells or 20 rows; when both are
     * within range it returns to state 0 and returns true, and every other call returns false.
     */
    public boolean trackTarget(int targetX, int targetY, int targetZ)
    {

        int x = 0;
        switch (this.stateIndex)
        {
            case 0:
                if (targetX < this.cellX)
                {
                    x = 0;
                }
                else
                {
                    x = Integer.MIN_VALUE;
                }

                 this.facing = x;

                if (x == 0)
                {
                    this.targetDirX = -10;
                }
                else
                {
                    this.targetDirX = 10;
                }

                if (targetZ < this.row)
                {
                    this.accelY = 3 * -20 / 3;
                }
                else
                {
                    this.accelY = 3 * 20 / 3;
                }

                this.stateIndex += 1;
                return false;

            case 1:
                if (Math.abs(targetX - this.cellX) < 11)
                {
                    this.targetDirX = 0;
                }

                if (Math.abs(targetZ - this.row) < 21)
                {
                    this.accelY = 0;
                }

                if (Math.abs(targetX - this.cellX) < 11 && Math.abs(targetZ - this.row) < 21)
                {
                    this.stateIndex = 0;
                    return true;
                }
            default:
                return false;
        }
    }

    public final void playSound()
    {

        world.removeUnit(this.slot);
        return;
    }

    public final void stopSound()
    {

        world.blockAndRemove(this.slot);
        return;
    }

    public final void setLife(int life)
    {
        this.life = life;
    }

    /**
     * Counts life down by one per call, so with life 3 the third call returns true, and a life of
     * 0 or less expires on the first call.
     */
    public final boolean isExpired()
    {
        if (--this.life <= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final int getLife()
    {
        return this.life;
    }

    /**
     * Returns true once for each new uid of the other actor, that is after it is created or
     * changes pose, and false on repeated calls until then. Only one lastUid is kept, so
     * alternating between two actors returns true every time.
     */
    public final boolean isNewerThan(Actor otherActor)
    {

        int candidate = otherActor.uid;
        
        if (candidate != this.lastUid)
        {
            this.lastUid = candidate;
            return true;
        }

        return false;
    }

    /**
     * Points the camera at this actor. posX is clamped to half a screen width on either side of
     * the scroll position, the camera x is the left edge of that view, and y puts the actor four
     * fifths down the screen. With width 240 and scroll 500, posX 700 clamps to 620 and the camera
     * x becomes 500.
     */
    public final void drawWith(Camera camera)
    {

        this.width = camera.getScreenWidth();
        int scrolledX = this.map.getScrollPosition();
        
        int clampedX = 0;
        if ((clampedX = this.posX) < scrolledX - (this.width / 2))
        {
            clampedX = scrolledX - (this.width / 2);
        }
        else if (clampedX > scrolledX + (this.width / 2))
        {
            clampedX = scrolledX + (this.width / 2);
        }

        int screenHeight = camera.getScreenHeight();

        int finalX = clampedX - (this.width / 2);
        int finalY = this.posY - (((screenHeight * 4) / 5));
        int finalZ = this.row - camera.screenX;

        camera.setPosition(finalX, finalY, finalZ);
        camera.scale = this.accelY;
    }

    /**
     * Deactivating zeroes target and pending motion, gravity and accelY, so the next advance moves
     * the actor nowhere relative to the scroll; returns the new state.
     */
    public boolean setActive(boolean active)
    {
        this.active = active;
        if (!this.active)
        {
            this.pendingX = 0;
            this.targetDirX = 0;
            this.pendingY = 0;
            this.targetDirY = 0;
            this.gravity = 0;
            this.accelY = 0;
        }
        return this.active;
    }

    /**
     * Must run before any actor loads, moves, draws or collides, because those steps read the
     * static map and viewport taken here.
     */
    public static void setWorld(GameStage world)
    {

        Actor.world = world;
        viewport = Actor.world.getCamera();
        map = Actor.world.getScheduler();
        return;
    }

    /**
     * Asks the world for a new unit of childType and, when one comes back, resets and places it;
     * returns null when none comes back. If the unit is not a Shot, the cast throws
     * ClassCastException.
     */
    public final Shot spawnChild(int childType, int flags, int cellX, int posY, int row, int offsetX , int targetDirY, int targetDirX)
    {
        Shot child;
        
        if ((child = (Shot) world.spawnUnit(childType, -1)) != null)
        {
            // reset2 runs first because it zeroes the fields set below, and setFlags comes after
            // it so the pose flags survive; the targetDirY argument goes into accelY and
            // targetDirX into spawnDelay.
            child.reset2();
            child.cellX = cellX;
            child.posY = posY;
            child.row = row;
            child.accelY = targetDirY;
            child.offsetX = offsetX;
            child.setFlags(flags);
            child.spawnDelay = targetDirX;
        }

        return child;
    }
}
