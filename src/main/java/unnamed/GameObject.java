package unnamed;

/**
 * Base class for objects in the game world.
 * <p>
 * Rendering data and collision boxes come from a shared {@link SpriteData}
 * instance. {@link #create} picks the subclass for an object kind.
 *
 * @see Fighter
 * @see BattleUnit
 * @see EnemyUnit
 * @see RacerSprite
 * @see BossUnit
 * @see TrapUnit
 */
public class GameObject extends Monster
{
	/** Set when the object is attached to a stage slot by {@link #attach}. */
	public boolean pending;

	/** Set to true by {@link #draw} whenever the object is not blinked out. */
	public boolean active;

	/** Object kind; selects the subclass in {@link #create}. */
	public int kind;

	/**
	 * Blink counter. While non-zero the object is drawn only on every other
	 * frame, counting down to zero.
	 */
	protected int delay;

	/**
	 * Sprite index and flip bits applied when rendering.
	 * See {@link #applyFlags(int)}.
	 */
	protected int flags;

	/** Set by {@link #advanceFrame()} when the animation has passed its last frame. */
	protected boolean ended;

	/**
	 * When {@code true} the animation restarts after the last frame;
	 * when {@code false} it holds the last frame.
	 */
	protected boolean looping;

	/** Current animation frame, advanced by {@link #advanceFrame()}. */
	protected int frame;

	/** Number of animation frames of the current sprite index. */
	protected short frameLimit;

	/** The top four bits of {@link #flags} ({@code flags & 0xf0000000}). */
	public int highFlags;

	/** Screen position from {@link RoadRenderer#computeOffset}, or {@code null}. */
	public int[] screenPos;

	/** Perspective scale in percent, set by {@link #draw}. */
	public int scale;

	/** Left edge of the collision box relative to the sprite draw point. */
	public int hitLeft;

	/** Right edge of the collision box. */
	public int hitRight;

	/** Top edge of the collision box. */
	public int hitTop;

	/** Bottom edge of the collision box. */
	public int hitBottom;

	/** Horizontal bound of the sprite; its sign follows the horizontal flip. */
	protected int originX;

	/** Horizontal bound counterpart to {@link #originX}. */
	protected int originY;

	/** Vertical bound of the sprite; its sign follows the vertical flip. */
	protected int padLeft;

	/** Vertical bound counterpart to {@link #padLeft}. */
	protected int padTop;

	/** Stage slot index, set by {@link #attach}. */
	public int slot;

	/** {@link #velX} before the last {@link #move()} call. */
	public int prevVelX;

	/** {@link #velY} before the last {@link #move()} call. */
	public int prevVelY;

	/** {@link #velRot} before the last {@link #move()} call. */
	public int prevVelRot;

	/** Horizontal velocity. */
	public int velX;

	/** Vertical velocity. */
	public int velY;

	/** Velocity along the depth axis. */
	public int velRot;

	/** Added to {@link #velX} every frame by {@link #move()}. */
	public int accX;

	/** Added to {@link #velY} every frame by {@link #move()}. */
	public int accY;

	/** Added to {@link #velRot} every frame by {@link #move()}. */
	public int accRot;

	/** Limit for the magnitude of {@link #velX} while accelerating. */
	public int maxVelX;

	/** Limit for the magnitude of {@link #velY} while accelerating. */
	public int maxVelY;

	/** Limit for the magnitude of {@link #velRot} while accelerating. */
	public int maxVelRot;

	/** Sprite index set by the last {@link #applyFlags} call. */
	public int spriteIndex;

	/** Depth relative to {@code StageScene.scrollDist}, set by {@link #loadState}. */
	public int zOrder;

	/** Sprite data used for rendering, collision and animation. */
	protected SpriteData sprite;

	/**
	 * Facing chosen by {@link #steerTowards}: {@code 0} or
	 * {@code Integer.MIN_VALUE}.
	 */
	public int facing;

	/** Shared reference to the player's {@link Fighter}. */
	public static Fighter sceneState;

	/** The active {@link StageScene}; set by {@link #bindGame}. */
	public static StageScene game;

	/** The active {@link Camera}; set by {@link #bindGame}. */
	public static Camera camera;

	/** The active {@link RoadRenderer}; set by {@link #bindGame}. */
	public static RoadRenderer projector;

	/** Hit points, reduced by {@link #takeDamage}. */
	public int health;

	/** Reference scale for collision and drawing; {@code 120} after {@link #reset()}. */
	public int baseScale;

	/** Group value; {@code 0} after {@link #reset()}. */
	public int group;

	/** Render layer chosen by {@link #getLayer(int)}. */
	public int layer;

	/**
	 * Horizontal position as a percentage of half the road renderer's
	 * {@code horizonY}, relative to its distance.
	 */
	public int worldX;

	/** Horizontal draw offset, scaled with the perspective. */
	public int anchorX;

	/** Step counter of {@link #steerTowards}. */
	public int state;

	/** Countdown used by {@link #isTimerExpired()}. */
	private int timer;

	/** Serial used by {@link #isNewSerialFor}. */
	private int serial;

	/** Last serial this object saw from a comparison partner. */
	private int lastSerial;

	/** Start of the serial block for the next new object. */
	private static int serialCounter = 0;

	/** Camera width cached by {@link #placeInCamera}. */
	protected int spriteWidth;

	/** Whether the object is enabled; see {@link #setEnabled}. */
	protected boolean enabled;

	/**
	 * Constructs a {@code GameObject} with the given kind and sprite and
	 * assigns its serial.
	 *
	 * @param kind   the object kind.
	 * @param sprite the sprite data used for rendering and collision.
	 */
	public GameObject(int kind, SpriteData sprite)
	{
		this.kind = kind;
		this.sprite = sprite;
		this.assignSerial();
	}

	/**
	 * Resets position, velocity, acceleration and rendering fields to their
	 * defaults so the object can be reused.
	 */
	public void reset()
	{
		this.z = 0;
		this.elevation = 0;
		this.depth = 0;
		this.prevVelRot = 0;
		this.prevVelY = 0;
		this.prevVelX = 0;
		this.velRot = 0;
		this.velY = 0;
		this.velX = 0;
		this.accRot = 0;
		this.accY = 0;
		this.accX = 0;
		this.delay = 0;
		this.group = 0;
		this.baseScale = 120;
		this.enabled = true;
		this.looping = true;
		this.applyFlags(0);
		this.layer = this.getLayer(this.kind);
		this.anchorX = 0;
		this.timer = 0;
		this.zOrder = 0;
		this.screenPos = null;
		this.scale = 0;
	}

	/**
	 * Resets the object and places it from stage data.
	 *
	 * @param data {@code [1]} = {@link #worldX}, {@code [2]} = elevation,
	 *             {@code [3]} = depth, {@code [4]} = sprite index (low six bits),
	 *             {@code [5]} / {@code [6]} = 1 to set the horizontal / vertical flip.
	 * @return always {@code true}.
	 */
	public boolean loadState(int[] data)
	{
		this.reset();
		this.z = projector.getDistance() + data[1] * (projector.horizonY / 2) / 100;
		this.worldX = data[1];
		this.elevation = data[2];
		this.depth = data[3];
		this.zOrder = this.depth - StageScene.scrollDist;
		int newFlags = data[4] & 0x3f;
		if (data[5] == 1)
		{
			newFlags |= 0x80000000;
		}
		if (data[6] == 1)
		{
			newFlags |= 0x40000000;
		}
		this.applyFlags(newFlags);
		this.prevVelY = 0;
		this.prevVelX = 0;
		this.velY = 0;
		this.velX = 0;
		this.accY = 0;
		this.accX = 0;
		this.delay = 0;
		this.looping = true;
		return true;
	}

	/**
	 * Returns a new object of the subclass that handles the given kind.
	 *
	 * @param objKind the object kind.
	 * @param sprite the {@link SpriteData} for the new object.
	 * @return a newly constructed instance.
	 */
	public static final GameObject create(int objKind, SpriteData sprite)
	{
		switch(objKind)
		{
			case 0:
				return new Fighter(objKind, sprite);
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 61:
			case 72:
			case 93:
				return new BattleUnit(objKind, sprite);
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
				return new EnemyUnit(objKind, sprite);
			case 29:
			case 53:
			case 62:
				return new RacerSprite(objKind, sprite);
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
				return new BossUnit(objKind, sprite);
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
				return new TrapUnit(objKind, sprite);
			default:
				return new GameObject(objKind, sprite);
		}
	}

	/**
	 * Applies the given flag word and, for a valid sprite index, refreshes the
	 * collision box and restarts the animation.
	 * <p>
	 * The low word ({@code newFlags & 0xffff}) is the sprite index. Bit 31
	 * flips horizontally and bit 30 vertically; a flip negates and swaps the
	 * matching collision edges and bounds.
	 *
	 * @param newFlags bit-flag word.
	 */
	public final void applyFlags(int newFlags)
	{
		this.flags = newFlags;
		int index = newFlags & 0xffff;
		if (index >= 0 && index <= this.sprite.getPointCount())
		{
			if ((this.flags & 0x80000000) == 0)
			{
				this.hitLeft = this.sprite.pointX[index];
				this.hitRight = this.sprite.pointY[index];
				this.originX = -this.sprite.boundY;
				this.originY = -this.sprite.boundX;
			}
			else
			{
				this.hitLeft = -this.sprite.pointY[index];
				this.hitRight = -this.sprite.pointX[index];
				this.originX = this.sprite.boundX;
				this.originY = this.sprite.boundY;
			}
			if ((this.flags & 0x40000000) == 0)
			{
				this.hitTop = this.sprite.pointW[index];
				this.hitBottom = this.sprite.pointH[index];
				this.padLeft = -this.sprite.boundH;
				this.padTop = -this.sprite.boundW;
			}
			else
			{
				this.hitTop = -this.sprite.pointH[index];
				this.hitBottom = -this.sprite.pointW[index];
				this.padLeft = this.sprite.boundW;
				this.padTop = this.sprite.boundH;
			}
			this.frameLimit = this.sprite.getPointSlot(index);
			this.frame = 0;
			this.ended = false;
			this.spriteIndex = index;
			this.highFlags = this.flags & 0xf0000000;
			this.bumpSerial();
		}
	}

	/**
	 * Advances to the next animation frame. Past the last frame,
	 * {@link #ended} is set and the frame either restarts at zero (looping)
	 * or stays on the last frame.
	 */
	public final void advanceFrame()
	{
		this.frame++;
		if (this.frame >= this.frameLimit)
		{
			if (this.looping)
			{
				this.frame = 0;
			}
			else
			{
				this.frame--;
			}
			this.ended = true;
		}
	}

	/**
	 * @return {@code true} once the animation has passed its last frame.
	 */
	public final boolean isEnded()
	{
		return this.ended;
	}

	/**
	 * Applies a new flag word only if it differs from the current one.
	 *
	 * @param newFlags the desired flag value.
	 */
	public void setFlags(int newFlags)
	{
		if (this.flags != newFlags)
		{
			this.applyFlags(newFlags);
		}
	}

	/**
	 * Sets the animation frame directly. Ignored when {@code index} is not
	 * below {@link #frameLimit}.
	 *
	 * @param index frame index to display.
	 */
	public void setFrame(int index)
	{
		if (index >= this.frameLimit)
		{
			return;
		}
		if (this.frame != index)
		{
			this.frame = index;
		}
	}

	/**
	 * @return {@code true} for kind 0.
	 */
	public boolean isPlayer()
	{
		switch(this.kind)
		{
			case 0:
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for projectiles, characters, effects and pickups.
	 */
	public boolean isHostile()
	{
		return this.isProjectile() || this.isCharacter() || this.isEffect() || this.isPickup();
	}

	/**
	 * @return {@code true} for projectiles, characters and pickups.
	 */
	public boolean isCollidable()
	{
		return this.isProjectile() || this.isCharacter() || this.isPickup();
	}

	/**
	 * @return {@code true} for ground object kinds.
	 */
	public boolean isGround()
	{
		switch(this.kind)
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
			case 69:
			case 88:
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for kinds 17 to 26.
	 */
	public boolean isProjectile()
	{
		switch(this.kind)
		{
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
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for kinds 22 to 25.
	 */
	public boolean isExplosion()
	{
		switch(this.kind)
		{
			case 22:
			case 23:
			case 24:
			case 25:
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for kinds 64 and 67.
	 */
	public boolean isPickup()
	{
		switch(this.kind)
		{
			case 64:
			case 67:
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for kinds 10 to 14.
	 */
	public boolean isCharacter()
	{
		switch(this.kind)
		{
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for kinds 15, 16, 27 and 28.
	 */
	public boolean isEffect()
	{
		switch(this.kind)
		{
			case 15:
			case 16:
			case 27:
			case 28:
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for trap kinds.
	 */
	public boolean isTrap()
	{
		switch(this.kind)
		{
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
				return true;
		}
		return false;
	}

	/**
	 * @return {@code true} for kind 93.
	 */
	public boolean isDoor()
	{
		switch(this.kind)
		{
			case 93:
				return true;
		}
		return false;
	}

	/**
	 * Returns {@code true} for hostile, ground, trap and door objects, and for
	 * kind 61 while its sprite index is 3, 4 or 5.
	 *
	 * @return {@code true} if the object counts as solid.
	 */
	public boolean isSolid()
	{
		return this.isHostile()
				|| this.isGround()
				|| this.isTrap()
				|| this.isDoor()
				|| (this.kind == 61 && (this.spriteIndex == 4 || this.spriteIndex == 5 || this.spriteIndex == 3));
	}

	/**
	 * Runs one physics step.
	 * <p>
	 * The velocities are saved into {@link #prevVelX}, {@link #prevVelY} and
	 * {@link #prevVelRot}, then accelerated and clamped while accelerating.
	 * The previous velocities move the object: {@link #z} is recomputed from
	 * {@link #worldX} and the renderer's distance, and {@link #worldX},
	 * elevation and depth follow.
	 */
	public void move()
	{
		this.prevVelX = this.velX;
		this.prevVelY = this.velY;
		this.prevVelRot = this.velRot;
		this.velX += this.accX;
		if (this.accX > 0 && this.velX > this.maxVelX)
		{
			this.velX = this.maxVelX;
		}
		if (this.accX < 0 && this.velX < -this.maxVelX)
		{
			this.velX = -this.maxVelX;
		}
		this.velY += this.accY;
		if (this.accY > 0 && this.velY > this.maxVelY)
		{
			this.velY = this.maxVelY;
		}
		if (this.accY < 0 && this.velY < -this.maxVelY)
		{
			this.velY = -this.maxVelY;
		}
		this.velRot += this.accRot;
		if (this.accRot > 0 && this.velRot > this.maxVelRot)
		{
			this.velRot = this.maxVelRot;
		}
		if (this.accRot < 0 && this.velRot < -this.maxVelRot)
		{
			this.velRot = -this.maxVelRot;
		}
		this.z = projector.getDistance() + this.worldX * (projector.horizonY / 2) / 100;
		this.z += this.prevVelX;
		if (this.prevVelX != 0)
		{
			this.worldX = (this.z - projector.getDistance()) * 100 / (projector.horizonY / 2);
		}
		this.elevation += this.prevVelY;
		this.depth += this.prevVelRot;
	}

	/**
	 * Tests whether this object's collision box overlaps the given screen
	 * rectangle. The box is scaled by {@link #scale} relative to
	 * {@link #baseScale}.
	 *
	 * @param left   left edge of the test rectangle in screen pixels.
	 * @param top    top edge in screen pixels.
	 * @param right  right edge in screen pixels.
	 * @param bottom bottom edge in screen pixels.
	 * @return {@code true} if the two rectangles overlap.
	 */
	public final boolean hitTest(int left, int top, int right, int bottom)
	{
		if (this.hitLeft == this.hitRight || this.hitTop == this.hitBottom || left == right || top == bottom)
		{
			return false;
		}
		int scale = this.scale;
		int hl = this.hitLeft;
		int hr = this.hitRight;
		int ht = this.hitTop;
		int hb = this.hitBottom;
		this.screenPos = projector.computeOffset(this.worldX, this.elevation, this.depth, camera);
		if (this.screenPos == null)
		{
			return false;
		}
		int hlm = hl * scale / this.baseScale;
		int hrm = hr * scale / this.baseScale;
		int htm = ht * scale / this.baseScale;
		int hbm = hb * scale / this.baseScale;
		hl = this.screenPos[0] + this.anchorX * scale / 100 + hlm;
		hr = this.screenPos[0] + this.anchorX * scale / 100 + hrm;
		ht = this.screenPos[1] + this.elevation * scale / 100 + htm;
		hb = this.screenPos[1] + this.elevation * scale / 100 + hbm;
		return hr >= left && hl <= right && hb >= top && ht <= bottom;
	}

	/**
	 * Deals {@code amount} damage to this object. The base class only
	 * subtracts it from {@link #health}.
	 *
	 * @param amount        damage to apply.
	 * @param fx            impact effect kind.
	 * @param attacker      the attacking object.
	 * @param sourceHitRect index of the source collision rectangle.
	 * @param attackerVy    attacker's vertical velocity.
	 */
	public void takeDamage(int amount, int fx, GameObject attacker, int sourceHitRect, int attackerVy)
	{
		this.health -= amount;
	}

	/**
	 * Projects this object's collision box to the screen and tests it
	 * against {@code o} with {@link #hitTest}.
	 *
	 * @return {@code true} if the two collision boxes overlap.
	 */
	protected final boolean collidesWith(GameObject o)
	{
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		int boxLeft = this.hitLeft;
		int boxRight = this.hitRight;
		int boxTop = this.hitTop;
		int boxBottom = this.hitBottom;
		int scale = this.scale;
		this.screenPos = projector.computeOffset(this.worldX, this.elevation, this.depth, camera);
		if (this.screenPos == null)
		{
			return false;
		}
		int scaledLeft = this.hitLeft * scale / this.baseScale;
		int scaledRight = this.hitRight * scale / this.baseScale;
		int scaledTop = this.hitTop * scale / this.baseScale;
		int scaledBottom = this.hitBottom * scale / this.baseScale;
		boxLeft = scaledLeft + (this.screenPos[0] + this.anchorX * scale / 100);
		boxRight = scaledRight + (this.screenPos[0] + this.anchorX * scale / 100);
		boxTop = scaledTop + (this.screenPos[1] + this.elevation * scale / 100);
		boxBottom = scaledBottom + (this.screenPos[1] + this.elevation * scale / 100);
		if (boxLeft == boxRight || boxTop == boxBottom)
		{
			return false;
		}
		return o.hitTest(boxLeft, boxTop, boxRight, boxBottom);
	}

	/**
	 * Called once per game frame; the base implementation calls
	 * {@link #move()}.
	 */
	public void update()
	{
		this.move();
	}

	/**
	 * Hook for subclasses; the base implementation does nothing.
	 */
	public void onEnd()
	{
	}

	/**
	 * Projects the object to the screen, computes the perspective scale from
	 * the camera and draws the sprite. Kind 51 is never drawn. While
	 * {@link #delay} is non-zero the object is drawn only every other frame.
	 *
	 * @param g the canvas to draw onto.
	 */
	public void draw(PixelCanvas g)
	{
		if (this.kind == 51)
			return;

		if (this.delay == 0 || --this.delay > 0 && (this.delay & 1) != 0)
		{
			this.active = true;
			this.screenPos = projector.computeOffset(this.worldX, this.elevation, this.depth, camera);
			if (this.screenPos != null)
			{
				this.scale = 20 + this.baseScale * (camera.getRange() - (this.depth - camera.getPositionZ())) / camera.getRange();
				this.sprite.paintParts(g, this.screenPos[0] + this.anchorX * this.scale / 100, this.screenPos[1] + this.elevation * this.scale / 100, this.flags, this.frame, this.layer, this.scale, this.scale);
			}
		}
	}

	/**
	 * Draws the object and advances its animation unless the stage's
	 * {@code paused} or {@code frozen} flag is set.
	 *
	 * @param g the canvas to draw onto.
	 */
	public void drawAndAdvance(PixelCanvas g)
	{
		this.draw(g);
		if (!game.paused && !game.frozen)
		{
			this.advanceFrame();
		}
	}

	/**
	 * Stores the slot index, marks the object pending and returns
	 * {@code this}.
	 *
	 * @param stage the stage.
	 * @param slot  slot index.
	 * @return {@code this}.
	 */
	public final GameObject attach(StageScene stage, int slot)
	{
		this.slot = slot;
		this.pending = true;
		return this;
	}

	/**
	 * Two-step steering:
	 * <ol>
	 *   <li>State 0 — picks the facing and the velocities that move toward
	 *       {@code targetX} (compared with {@link #worldX}) and
	 *       {@code targetF} (compared with the depth).</li>
	 *   <li>State 1 — stops each axis once it is close enough (within 10 on
	 *       {@code worldX}, within 20 on depth) and returns {@code true}
	 *       when both are.</li>
	 * </ol>
	 *
	 * @param targetX target {@link #worldX}.
	 * @param target2 not used.
	 * @param targetF target depth.
	 * @return {@code true} when the target has been reached.
	 */
	public boolean steerTowards(int targetX, int target2, int targetF)
	{
		switch(this.state)
		{
			case 0:
				if (targetX < this.worldX)
				{
					this.facing = 0;
				}
				else
				{
					this.facing = Integer.MIN_VALUE;
				}
				if (this.facing == 0)
				{
					this.velX = -10;
				}
				else
				{
					this.velX = 10;
				}
				if (targetF < this.depth)
				{
					this.velRot = -20;
				}
				else
				{
					this.velRot = 20;
				}
				this.state++;
				break;

			case 1:
				if (Math.abs(targetX - this.worldX) < 11)
					this.velX = 0;
				if (Math.abs(targetF - this.depth) < 21)
					this.velRot = 0;
				if (!(Math.abs(targetX - this.worldX) < 11) || !(Math.abs(targetF - this.depth) < 21))
					break;
				this.state = 0;
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Removes this object's slot from the stage via
	 * {@link StageScene#deactivate(int)}.
	 */
	public final void unregister()
	{
		game.deactivate(this.slot);
	}

	/**
	 * Registers this object's slot with the stage via
	 * {@link StageScene#activate(int)}.
	 */
	public final void register()
	{
		game.activate(this.slot);
	}

	/**
	 * Sets the timer to {@code timerTicks}.
	 *
	 * @param timerTicks number of ticks.
	 */
	public void setTimer(int timerTicks)
	{
		this.timer = timerTicks;
	}

	/**
	 * Decrements the timer by one tick.
	 *
	 * @return {@code true} when the timer is zero or below.
	 */
	public boolean isTimerExpired()
	{
		--this.timer;
		return this.timer <= 0;
	}

	/**
	 * @return current timer value (may be negative after expiry).
	 */
	public int getTimer()
	{
		return this.timer;
	}

	/**
	 * Gives this object the next block of 1,000,000 serial numbers.
	 */
	private final void assignSerial()
	{
		this.serial = serialCounter;
		serialCounter += 1000000;
	}

	/**
	 * Increments the serial; called by {@link #applyFlags}.
	 */
	private final void bumpSerial()
	{
		this.serial++;
	}

	/**
	 * @return the serial value.
	 */
	private final int getSerial()
	{
		return this.serial;
	}

	/**
	 * Returns {@code true} once for each new serial of {@code o}; the serial
	 * changes whenever {@code o} applies new flags.
	 *
	 * @param o the other object.
	 * @return {@code true} if {@code o}'s serial differs from the last one seen.
	 */
	protected final boolean isNewSerialFor(GameObject o)
	{
		int otherSerial = o.getSerial();
		if (otherSerial != this.lastSerial)
		{
			this.lastSerial = otherSerial;
			return true;
		}
		return false;
	}

	/**
	 * Positions the camera on this object. The horizontal position is kept
	 * within half the camera width of the renderer's distance; the vertical
	 * position sits 4/5 of the camera height above the object.
	 *
	 * @param camera the camera to drive.
	 */
	public void placeInCamera(Camera camera)
	{
		this.spriteWidth = camera.getWidth();
		int distance = projector.getDistance();
		int centerX = distance + this.worldX * (projector.getHorizonY() / 2) / 100;
		int x = this.z;
		if (x < distance - this.spriteWidth / 2)
		{
			x = distance - this.spriteWidth / 2;
		}
		else if (x > distance + this.spriteWidth / 2)
		{
			x = distance + this.spriteWidth / 2;
		}
		camera.setPosition(x - this.spriteWidth / 2, this.elevation - camera.getHeight() * 4 / 5, this.depth - Camera.followDistance);
		camera.velX = this.velX;
		camera.velY = this.velY;
		camera.velZ = this.velRot;
	}

	/**
	 * Enables or disables this object, zeroing all acceleration and velocity
	 * fields when disabled.
	 *
	 * @param enabled {@code true} to enable, {@code false} to disable.
	 * @return the new enabled state.
	 */
	public boolean setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if (!this.enabled)
		{
			this.accX = 0;
			this.velX = 0;
			this.accY = 0;
			this.velY = 0;
			this.accRot = 0;
			this.velRot = 0;
		}
		return this.enabled;
	}

	/**
	 * Binds the static references ({@link #game}, {@link #camera},
	 * {@link #projector}) to the given stage.
	 *
	 * @param game the stage scene instance to bind.
	 */
	public static void bindGame(StageScene game)
	{
		GameObject.game = game;
		camera = GameObject.game.getCamera();
		projector = GameObject.game.getRoadRenderer();
	}

	/**
	 * Chooses the render layer from this object's kind and {@code objKind}.
	 *
	 * @param objKind the kind to check.
	 * @return the layer index (0–3).
	 */
	public int getLayer(int objKind)
	{
		if (this.kind == 11 || this.kind == 16 || this.kind == 19 || this.kind == 21 || objKind == 23)
		{
			return 1;
		}
		if (this.kind == 12 || objKind == 24)
		{
			return 2;
		}
		if (this.kind == 13 || objKind == 25)
		{
			return 3;
		}
		return 0;
	}

	/**
	 * Takes a {@link RacerSprite} from the stage and initialises it.
	 *
	 * @param objKind   kind of the new object.
	 * @param newFlags  flags passed to {@link #applyFlags(int)}.
	 * @param worldX    horizontal position.
	 * @param elevation vertical position.
	 * @param depth     depth position.
	 * @param anchorX   horizontal draw offset.
	 * @param velRot    depth velocity.
	 * @param velocity  initial velocity.
	 * @return the initialised {@code RacerSprite}, or {@code null} if the
	 *         stage returned none.
	 */
	public RacerSprite spawn(int objKind, int newFlags, int worldX, int elevation, int depth, int anchorX, int velRot, int velocity)
	{
		RacerSprite racer = (RacerSprite) game.obtainObject(objKind, -1);
		if (racer != null)
		{
			racer.reset();
			racer.worldX = worldX;
			racer.elevation = elevation;
			racer.depth = depth;
			racer.velRot = velRot;
			racer.anchorX = anchorX;
			racer.applyFlags(newFlags);
			racer.velocity = velocity;
		}
		return racer;
	}
}
