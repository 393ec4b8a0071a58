/*
 * Adds action, animation-table and timer state to GameObject and turns actions into state values
 * passed to applyFlags. setAction maps an action id to a state number according to kind,
 * isCharacter and isTrap. setStateFlag then adds the facing as the sign bit and skips applyFlags
 * when that state is already current. updateFrameData copies collision, frame and damage values
 * from the first matching CraftData.ruleTable row. The spawn methods take pooled objects from the
 * shared game and aim them from a start point toward a target.
 */
package unnamed;

public abstract class GameObject2 extends GameObject
{
	public int moveState;
	public int actionId;
	public int animFrame;
	public int animSpeed;
	public int frameCount;
	public int collisionX;
	public int collisionY;
	public int damage;
	public int lastParam;
	private int timer2;

	public GameObject2(int i, SpriteData baseSprite)
	{
		super(i, baseSprite);
	}

	public void reset()
	{
		super.reset();
		this.setTimer2(0);
	}

	/**
	 * Runs move and then the onEnd hook, which does nothing here, on every update.
	 */
	public void update()
	{
		this.move();
		this.onEnd();
	}

	public void move()
	{
		super.move();
	}

	public void onEnd()
	{
	}

	public void updateFrameData()
	{
		// first row whose kind matches and whose sprite index is 0 (any) or equal to ours
		for (int i = 0; i < CraftData.ruleTable.length; i += 1)
		{
			if (this.kind == CraftData.ruleTable[i][1] && (CraftData.ruleTable[i][2] == 0 || (CraftData.ruleTable[i][2] != 0 && this.spriteIndex == CraftData.ruleTable[i][2])))
			{
				// Columns 3 to 7 set collisionX, collisionY, both animFrame and health, frameCount
				// and damage; with no matching row these fields keep their previous values.
				this.collisionX = CraftData.ruleTable[i][3];
				this.collisionY = CraftData.ruleTable[i][4];
				this.health = (this.animFrame = CraftData.ruleTable[i][5]);
				this.frameCount = CraftData.ruleTable[i][6];
				this.damage = CraftData.ruleTable[i][7];
				break;
			}
		}
	}

	public void setLastParam(int i)
	{
		this.lastParam = i;
	}

	/**
	 * Records the action and picks a state. Characters use state 6 for actions 1 and 4 while
	 * moveState is 4. Actions 2 and 3 apply states 1 and 2 directly with no facing bit, and
	 * unlisted actions only record actionId.
	 */
	public final void setAction(int action, int param)
	{
		this.actionId = action;
		switch (action)
		{
		case 0:
		case 9:

			if (this.kind == 0)
			{
				this.setStateFlag(0, this.facing);
			}
			else if (this.isCharacter())
			{
				this.setStateFlag(0, this.facing);
			}
			else if (this.kind == 26)
			{
				this.setStateFlag(0, this.facing);
			}

			break;
		case 1:
			if (this.isCharacter())
			{
				if (this.moveState == 4)
				{
					this.setStateFlag(6, this.facing);
				}
				else
				{
					this.setStateFlag(1, this.facing);
				}
			}
			else if (this.isTrap())
			{
				this.setStateFlag(0, this.facing);
			}

			break;
		case 2:
			this.applyFlags(1);
			break;
		case 3:
			this.applyFlags(2);
			break;
		case 4:
			if (this.isCharacter())
			{
				if (this.moveState == 4)
				{
					this.setStateFlag(6, this.facing);
				}
				else
				{
					this.setStateFlag(2, this.facing);
				}
			}

			break;
		case 6:
		case 12:
			if (this.kind == 64 && this.spriteIndex < 2)
			{
				this.setStateFlag(2, this.facing);
			}
			else if (this.kind == 67)
			{
				this.setStateFlag(4, this.facing);
			}
			else if (this.isCharacter())
			{
				if (this.kind == 14)
				{
					this.setStateFlag(4, this.facing);
				}
				else if (this.kind != 16 && this.kind != 15)
				{
					this.setStateFlag(3, this.facing);
				}
				else
				{
					this.setStateFlag(2, this.facing);
				}
			}
			else if (this.isTrap())
			{
				this.setStateFlag(1, this.facing);
			}

			break;
		case 7:
			if (this.isCharacter())
			{
				this.setStateFlag(4, this.facing);
			}
			else if (this.kind == 64)
			{
				this.setStateFlag(2, this.facing);
			}
			else if (this.kind == 67)
			{
				this.setStateFlag(4, this.facing);
			}
			else if (this.isTrap())
			{
				this.setStateFlag(2, this.facing);
			}
			else if (this.kind == 0)
			{
				this.setStateFlag(0, this.facing);
			}
			else if (this.kind == 0)
			{
				this.setStateFlag(0, this.facing);
			}
			else if (this.kind >= 30 && this.kind <= 32)
			{
				this.setStateFlag(6, this.facing);
			}
			else if (this.kind >= 52 && this.kind <= 56)
			{
				this.setStateFlag(2, this.facing);
			}
			else if (this.kind == 34)
			{
				this.setStateFlag(3, this.facing);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A nonzero param stores flag with Integer.MIN_VALUE set, so the sign bit carries the facing.
	 * applyFlags is called only when that value differs from the current flags, so repeating the
	 * same state makes no call.
	 */
	public void setStateFlag(int flag, int param)
	{ // 设置或切换状态标志位
		if (param == 0)
		{
			if (this.flags != flag)
			{
				this.applyFlags(flag);
			}
		}
		else if (this.flags != (flag | Integer.MIN_VALUE))
		{
			this.applyFlags(flag | Integer.MIN_VALUE);
		}
	}

	/**
	 * Takes a pooled object of the given type, and nothing is spawned when acquire yields null.
	 * zOrder is priority minus the current StageScene.scrollDist.
	 */
	public void spawnEffect(int type, int flags, int worldX, int posY, int priority, int anchorX, int velRot)
	{ // 生成特效对象
		RacerSprite effect = (RacerSprite) GameObject.game.acquire(type, -1);

		if (effect != null)
		{
			effect.reset();
			effect.worldX = worldX;
			effect.posY = posY;
			effect.priority = priority;
			effect.zOrder = priority - StageScene.scrollDist;
			effect.anchorX = anchorX;
			effect.velRot = velRot;
			effect.applyFlags(flags); // 应用标志位
		}
	}

	public void spawnProjectile(int worldX, int posY, int priority, int flags, int anchorX, int targetX, int endPriority, int attackId)
	{
		// 生成投掷物
		BattleUnit unit = (BattleUnit) GameObject.game.acquire(61, -1);
		if (unit != null)
		{
			unit.worldX = worldX;
			unit.reset();
			// Maps worldX as a percentage of half the projector width from its base x; with width
			// 240, base 120 and worldX 50 the result is 180.
			unit.screenX = GameObject.projector.getBaseX() + worldX * (GameObject.projector.getWidth() / 2) / 100;//屏幕坐标转换
			unit.posY = posY;
			unit.priority = priority;
			unit.zOrder = priority - StageScene.scrollDist;
			unit.velRot = -20;
			unit.anchorX = anchorX;
			int wholeDistance = priority - endPriority;
			// Number of steps for the flight: priority 300, endPriority 100 and a game stepSize of
			// 20 give 10. When it is not positive, velX and velY are not set here.
			int stepSize = wholeDistance / GameObject.game.stepSize;
			if (stepSize > 0)
			{
				// Spreads the horizontal gap over the steps, so going from 180 to target 80 in 10
				// steps gives velX -10. velY covers posY in half as many steps, so posY -60 gives
				// 12.
				unit.velX = -(unit.screenX - targetX) / stepSize;
				unit.velY = -unit.posY / stepSize * 2;
			}

			// Backs the start position off by one step of velocity, and subtracting the negative
			// velRot raises priority by 20.
			unit.screenX -= unit.velX;
			unit.posY -= unit.velY;
			unit.priority -= unit.velRot;
			unit.lockedTarget = this;
			unit.applyFlags(flags);
			unit.attackId = attackId;
		}
	}

	/**
	 * Same setup as spawnProjectile, but with velRot -10 and a vertical speed of -posY divided by
	 * steps minus 5.
	 */
	public void spawnArrow(int worldX, int posY, int priority, int flags, int anchorX, int targetX, int endPriority, int attackId)
	{
		BattleUnit unit = (BattleUnit) GameObject.game.acquire(61, -1);
		if (unit != null)
		{
			unit.worldX = worldX;
			unit.reset();
			unit.screenX = GameObject.projector.getBaseX() + worldX * (GameObject.projector.getWidth() / 2) / 100;
			unit.posY = posY;
			unit.priority = priority;
			unit.zOrder = priority - StageScene.scrollDist;
			unit.velRot = -10;
			unit.anchorX = anchorX;
			int wholeDistance = priority - endPriority;
			int stepSize = wholeDistance / GameObject.game.stepSize;
			if (stepSize > 0)
			{
				unit.velX = -(unit.screenX - targetX) / stepSize;
				if (stepSize > 5)
				{
					unit.velY = -unit.posY / (stepSize - 5);
				}
			}

			unit.screenX -= unit.velX;
			unit.posY -= unit.velY;
			unit.priority -= unit.velRot;
			unit.lockedTarget = this;
			unit.applyFlags(flags);
			unit.attackId = attackId;
		}
	}

	public void setTimer2(int value)
	{
		this.timer2 = value;
	}

	public boolean isTimerActive()
	{
		return this.timer2 > 0;
	}

	public int getTimer2()
	{
		return this.timer2;
	}

	/**
	 * Decrements first and reports true once the timer reaches zero or below; further calls keep
	 * counting below zero.
	 */
	public boolean tickTimer()
	{
		return --this.timer2 <= 0;
	}
}
