/*
 * A game object whose behaviour depends on kind. Kind 51 is never drawn and, at its end, releases
 * a projector slot chosen by loadState. Kind 66 removes itself after contact or any damage. Kinds
 * 65 and 68 spawn a kind-66 object when killed, and kinds 84 to 86 spawn effect 7. In onEnd,
 * action 1 handles contact with sceneState and action 6 counts the kill.
 */
package unnamed;

public class Monster2 extends GameObject2 {
	private int releaseId;
	private boolean releasePending;

	public Monster2(int kind, SpriteData data) {
		super(kind, data);
	}

	/**
	 * Kind 68 starts at worldY -69; every kind gets 5 health and a lifeSpan of 120, and lifeSpan
	 * also drives the drawing scale.
	 */
	public void reset() {
		super.reset();
		if (this.kind == 68)
			super.worldY = -69;
		health = 5;
		lifeSpan = 120;
		applyFlags( 0 );
	}

	/**
	 * Reads the release id from state[7] only for kind 51 with more than seven entries.
	 * releasePending is set for every kind but is checked only for kind 51. facing gets the top
	 * bit set when depth is below the projector's Y.
	 */
	public boolean loadState(int state[])
	{
		super.loadState(state);
		if(this.kind == 51 && state.length > 7)
			this.releaseId = state[7];
		this.releasePending = true;
		updateFrameData();
		this.facing = this.depth - GameObject.projector.getY() < 0 ? 0x80000000 : 0;
		setAction(1, facing);
		
		return true;
	}
	public void move() {}

	public void draw( PixelCanvas canvas ) {

		if(this.kind == 51)
			return;
		// While the delay counts down the sprite blinks
		if (delay != 0 && (--delay <= 0 || (delay & 1) == 0))
			return;
		active = true;
		screenPos = GameObject.projector.project( worldX , super.worldY , priority , GameObject.camera );
		if ( screenPos == null )
			return;

		// scale is a percentage. For example, with lifeSpan 120, camera depth 1000 and priority
		// minus valueC at 500, scale = 20 + 120*500/1000 = 80, so the offsets are multiplied by
		// 0.8.
		scale = 20 + (lifeSpan * (GameObject.camera.getDepth() - (priority - GameObject.camera.getValueC())) / GameObject.camera.getDepth()) ;
		// While tickTimer returns false the sprite is drawn with the tint, otherwise it is drawn
		// normally.
		if ( tickTimer() )
			sprite.paintParts( canvas , screenPos[0] + anchorX * scale / 100 , screenPos[1] + super.worldY * scale / 100 , flags , frame , layer , scale , scale );
		else
			sprite.paintPartsTinted( canvas , screenPos[0] + anchorX * scale / 100 , screenPos[1] + super.worldY * scale / 100 , flags , frame , layer , scale , scale , 0xfffffee0 );
	}

	/**
	 * Gives 1.5 times the damage, rounded down, when the flag is set; for example, damage 7
	 * becomes 21/2 = 10.
	 */
	private int scaledDamage(boolean flag) {
		return ((!flag) ? damage : ((damage * 3) / 2));
	}

	public void onEnd() {
		if (kind == 51) {
			if(releasePending)
			{
				// Runs at most once, because releasePending is cleared right after.
				GameObject.projector.release(priority, releaseId);
				releasePending = false;
			}
			return;
		}
		switch ( actionId ) {
		case 1: // '\001'
			if ( kind == 66 && spriteIndex == 1 && isEnded() ) {
				frame = frameLimit - 1;
				unregister();
			}

			// Contact effects apply only when this object overlaps sceneState and sceneState is
			// still alive.
			if ( !collidesWith( sceneState ) || !sceneState.isAlive() )
				break;
			velRot = 5;

			if ( sceneState.isAttacking() ) {
				Sprites.shake( 5, 8 );
			}
			else {
				Sprites.shake( 5, 3 );
			}
			if ( worldX < sceneState.worldX ) {
				spawnArrow( 62 , 4 , sceneState.worldX , ( (Monster) sceneState ).worldY - 40 , sceneState.priority , 0 , sceneState.velRot , 0 );
			}
			else {
				// This value is 4 with the top bit set, the same bit that loadState uses for
				// facing.
				spawnArrow( 62 , -2147483644 , sceneState.worldX , ( (Monster) sceneState ).worldY - 40 , sceneState.priority , 0 , sceneState.velRot , 0 );
			}
			sceneState.takeDamage( scaledDamage( sceneState.isAttacking() ) , 1 , this , 4 , 0 );
			boolean hadHealth = health > 0;
			// Passes its own full health as damage to itself. Because takeDamage subtracts
			// animSpeed and adds skill bonuses first, the hit is not guaranteed to be lethal.
			takeDamage( health , 1 , sceneState , 4 , 0 );
			if ( kind == 66 && !hadHealth ) {
				spawnArrow( 62 , 5 , worldX , super.worldY , priority - 1 , 0 , velRot , 0 );
				unregister();
			}
			break;
		// Falls through into default, which only returns.
		case 6: // '\006'
			if ( isEnded() ) {
				Sprites.killTotal++;
				// A negative class means the kill adds to killTotal but not to the per-class count
				// or the score.
				if ( GameActionHandler.unitClassOf( kind ) >= 0 ) {
					Sprites.kills[GameActionHandler.unitClassOf( kind )]++;
					Player.score++;
				}

				velRot = 0;
				setAction(7, facing);
				if ( kind == 84 || kind == 86 || kind == 85 ) {
					spawnArrow( 62 , 7 , worldX , super.worldY , priority - 1 , 0 , velRot , 0 );
				}
			}
		default:
			return;
		}
	}

	public void update() {
		move();
	}

	/**
	 * Damage is reduced by animSpeed, then increased by the XP of skill 0 or skill 1, whichever
	 * has a level equal to collisionY, and never drops below 1. For example, 10 - 4 + 3 gives 9,
	 * while 3 - 5 gives -2 and becomes 1.
	 */
	public void takeDamage( int damage , int type , GameObject sceneState , int j , int k ) {
		if ( health <= 0 )
			return;
		
		damage = damage - animSpeed;
		if ( Player.getSkillLevel( 0 ) == collisionY ) {
			damage += Player.getSkillXp( 0 );
		}
		else if ( Player.getSkillLevel( 1 ) == collisionY ) {
			damage += Player.getSkillXp( 1 );
		}
		if ( damage <= 0 ) {
			damage = 1;
		}
		health -= damage;
		if ( kind == 66 ) {
			spawnArrow( 62 , 5 , worldX , super.worldY - 10 , priority , 0 , velRot , 0 );
			unregister();
		}
		else if ( health <= 0 ) {
			if ( kind == 84 || kind == 86 || kind == 85 ) {
				spawnArrow( 62 , 7 , worldX , super.worldY , priority - 1 , 0 , velRot , 0 );
			}
			else if ( kind == 65 || kind == 68 ) {
				// A null result means no object was available, and the spawn is skipped.
				Monster2 spawned = (Monster2) GameObject.game.obtain( 66 , -1 );
				if ( spawned != null ) {
					spawned.reset();
					spawned.actionId = 1;
					spawned.worldX = worldX;
					if ( kind == 68 )
						;
					spawned.worldY = super.worldY;
					spawned.priority = priority - 1;
					spawned.zOrder = spawned.priority - Sprites.scrollDist;
					spawned.applyFlags(1);
				}
			}
			setAction(6, facing);
			Sprites.deathCount++;
		}
		else if ( type == 0 ) {
			// Type 0 always restarts timer2 at 2; type 1 sets it to 1 only when it is negative.
			setTimer2( 2 );
		}
		else if ( type == 1 ) {
			if ( getTimer2() < 0 )
				setTimer2( 1 );
		}
	}
}
