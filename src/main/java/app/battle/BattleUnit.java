/*
 * Defines a combat actor with per-type stat tables indexed by enemy type, tile checks around the
 * hero's ladder position, and hit resolution. resolveBattle walks every actor on the map and, only
 * on the configured hit frame of this unit's animation, tests anchor hurtboxes against every other
 * BattleUnit. A target in mode 3 takes damage worked out from the hero's stats and reacts by its
 * enemy type; any other target makes this unit's attack come off the hero's HP. setAction changes
 * the action and turns the unit toward its parent, and each reaction goes through it. buffer[0]
 * counts up to cooldownLimit + 1 and is zeroed whenever this unit hurts the hero.
 */
package app.battle;

import battle.Hero;
import battle.RotationTables;
import battle.TurretEnemy;
import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import app.geom.Direction;
import app.map.GameMap;
import app.sprite2.Actor;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import app.util.Point;
import app.util.RandomUtil;

import java.util.Vector;

/**
 * Implementing BattleTables makes its arrays reachable here without qualification.
 */
public class BattleUnit extends Actor implements BattleTables,
RotationTables
{
	public int defense;
	public int level;
	public int scoreValue;
	public int evasion;
	public int attackRange;
	/**
	 * qteRanges: entries 0 to 4 are {0, 50}, entries 5 to 13 are {0, 40}, and entries 14 to 20 are
	 * empty, so reading an element only works for indices 0 to 13.
	 */
	public TurretEnemy target;
	public boolean isHit;
	public boolean hasHit;
	/**
	 * baseHp, attackPowers, defensePowers, scoreValues, qteRanges and stepCosts each hold
	 * 21 entries, so an index valid in one is valid in all.
	 */
	public static final int[] baseHp =
	{
	            15000, 50000, 80000, 150000, 500000, 2000, 3000, 1800, 1600, 2200,
	            2200, 2800, 4000, 2500, 20000, 50000, 50000, 40000, 100000, 40000, 100000
	};
	public static final int[] attackPowers =
	{
	            100, 300, 500, 800, 1200, 25, 40, 40, 45, 40, 90, 50, 70, 70, 200, 800, 400, 1200, 2000, 1200, 2000
	};

	public static final int[] defensePowers =
	{
	            50, 80, 80, 100, 200, 10, 20, 20, 10, 20, 40, 15, 20, 25, 50, 400, 800, 1000, 2000, 1000, 2000
	};
	public static final int[] scoreValues =
	{
	            500, 800, 600, 1200, 1500, 5, 5, 5, 5, 5, 10, 10, 10, 10, 500, 800, 600, 1200, 2000, 1200, 2000
	};
	public static final int[][] qteRanges =
	{
	            {
	                        0, 0x32
	            },
	            {
	                        0, 0x32
	            },
	            {
	                        0, 0x32
	            },
	            {
	                        0, 0x32
	            },
	            {
	                        0, 0x32
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {
	                        0, 0x28
	            },
	            {},
	            {},
	            {},
	            {},
	            {},
	            {},
	            {}
	};
	
	 
     public int fullHp;
	private Vector pathNodes = new Vector();
	public int moveDirection = 0;
	public int moveStep = 1;
	public int enemyType;
	/**
	 * Ten thresholds that never decrease and stop at 50.
	 */
	int[] levelThresholds =
	{
	            5, 25, 39, 48, 50, 50, 50, 50, 50, 50
	};
	/**
	 * buffer[0] stops growing at this value plus one, so with 12 it holds at 13 until this unit
	 * hurts the hero again.
	 */
	int cooldownLimit = 12;
	/**
	 * Set during resolveBattle to the target's y minus the y of a type-4 anchor in the target's
	 * current frame.
	 */
	int stunOffset = 0;
	public int hp;
	/**
	 * Written on the target by the attacker, in both directions of a hit, and never below zero on
	 * the hero-attack path.
	 */
	int lastDamage = 0;
	public int lastState;
	public int pathStepY;
	public int attack;
	public int turnCount;
	public boolean isDead = false;
	public boolean isSkilling = false;
	public boolean isRevived = false;
	public int baseSpeed = 5;
	public int baseRange = 8;
	public int baseStep = 2;
	public int idleCounter;
	public int idleLimit;
	/**
	 * resolveBattle compares idleCounter against this for equality, and the counter grows by one
	 * from zero, so it always meets the limit exactly.
	 */
	public int idleLimit2 = 12;
	public int waitCount;
	public boolean isRanged = false;
	public int[] offset = new int[2];
    public static final int[] stepCosts ={20,20,20,20,20,20,10,20,20,20,20,20,20,20,20,20,20,20,20,20,20};
	public int hitCount;
	public int action;
	public boolean isHurt=false;


    public BattleUnit(int id, Actor parent, Direction direction, GameMap map)
    {
        super(id, parent, direction,map);
    }


    /**
     * True only when rectX - 5 < x < rectX + rectW and rectY < y < rectY + rectH, with every bound
     * exclusive; with a rect of (100, 200, 32, 16), x = 96 passes because 101 > 100, and y must be
     * 201 to 215.
     */
    public final boolean standsOn(int rectX, int rectY, int rectW,
        int rectH)
    {
        return ((this.x + 5) <= rectX) || (this.x >= (rectX + rectW))
                    || (rectY >= this.y) || ((rectY + rectH) <= this.y)
                ? false : true;
    }

    /**
     * Checks the hero's tile, not this unit's: the row above must be neither type 30 nor type 3
     * and the hero must be climbing up; the hero's tileY must be at least 1 for the row lookup to
     * stay in range.
     */
    public static boolean canLeaveLadderTop(GameMap map)
    {
        return
        		map.tileTypes[GameState.hero.tileY - 1][GameState.hero.tileX] != 30
                && map.tileTypes[GameState.hero.tileY - 1][GameState.hero.tileX] != 3 && GameState.hero.climbUp;
    }

    /**
     * Mirror of canLeaveLadderTop for the row below the hero and a downward climb; tileY + 1 must
     * be a valid row.
     */
    public static boolean canLeaveLadderBottom(GameMap map)
    {
        return
        		map.tileTypes[GameState.hero.tileY + 1][GameState.hero.tileX] != 30
                && map.tileTypes[GameState.hero.tileY + 1][GameState.hero.tileX] != 3 && GameState.hero.climbDown;
    }

    /**
     * True unless the tile the hero stands on is type 2.
     */
    public static boolean isOpenTile(GameMap map)
    {
        return
        		map.tileTypes[GameState.hero.tileY][GameState.hero.tileX] != 2;
    }

    /**
     * Writes straight into the first two inherited counters, leaving x and y untouched.
     */
    public final void setPosition2(int newX, int newY)
    {
        this.counters[0] = newX;
        this.counters[1] = newY;
    }
    
    
	/**
	 * Empty hook; resolveBattle calls it on the target after forcing action 6 or 19, so subclasses
	 * that override it react to those endings.
	 */
	public void onAttackEnd() {
	}

	public static int[] cooldowns = new int[4];
	
	/**
	 * Returns at once without a sprite, and in that case the cooldown step at the end is skipped
	 * too.
	 */
	public final void resolveBattle(GameMap map)
    {
        if (sprite == null) return;
       

        for (Actor actor=map.actorList.head;actor!=null;actor=actor.next)
        {
            if (actor instanceof BattleUnit)
            {
	            BattleUnit enemy = (BattleUnit) actor;
	           
	            // Damage is only dealt on the single animation frame equal to Config.hitFrame, so
	            // each attack animation resolves at most one hit per target.
	            if (sprite.elapsed == Config.hitFrame)
	            {
	                
	                // Skips this unit itself, hidden units, units in the same mode as this one,
	                // and any side in mode 2, and needs both current frames before anchors can be
	                // read.
	                if (!enemy.equals(this) && enemy.isVisible() && enemy.mode !=mode && enemy.mode!=2 && enemy.sprite!= null  && enemy.sprite.getCurrentFrame() != null && this.sprite.getCurrentFrame()!=null && this.mode!=2&& enemy != null && enemy!=null) {
	                    if (Sprite.hitsHurtboxes(this.sprite.getCurrentFrame().getAnchors(),
	                    	getX(), this.getBottom(), this.facing,
	                    	enemy.sprite.getCurrentFrame().getAnchors(), enemy.getX(),
	                    	enemy.getBottom(), enemy.facing))
	                    {
	                       
                            this.hasHit = true;
	                        int roll = RandomUtil.between(5,10);
	
	                        // mode 3: the hit lands on that unit; otherwise this unit's attack hurts the player
	                        if (enemy.mode == 3)
	                        {
                                    
	                        	GameState.hero.onLink(enemy);
	
	                           
	                        	if (Hero.attacking)
	                            {
	                                // Hero attacking: roll + attack + attack * defense stat / 100
	                                // - target defense, multiplying before the integer divide;
	                                // roll 7, attack 100, stat 20, defense 50 gives 7 + 100 + 20 -
	                                // 50 = 77.
	                                enemy.lastDamage = roll +  GameState.hero.getTotalAttack(
	                                        Hero.weaponIndex) + GameState.hero
	                                        .getTotalAttack(Hero.weaponIndex) * GameState.hero
	                                        .getTotalDefense(Hero.weaponIndex) / 100 - enemy.defense;
	                            }
	                            else
	                            {
	                            	// In boss form the attack counts twice: roll 7, attack 100,
	                            	// defense 50 gives 7 + 200 - 50 = 157.
	                            	if(GameState.hero.inBossForm)
                                    {
                                        enemy.lastDamage =roll + GameState.hero.getTotalAttack(
                                            Hero.weaponIndex)*2 - enemy.defense;
                                    }else{
                                        enemy.lastDamage =roll + GameState.hero.getTotalAttack(
                                            Hero.weaponIndex) - enemy.defense;
                                    }
	                                
	                            }
	                            
	                            // A defense above the attack and roll blocks the hit; it never heals.
	                            if (enemy.lastDamage < 0)
	                            {
	                                enemy.lastDamage = 0;
	                            }
	                            // HP is not clamped here and can go below zero; the type 5 to 13
	                            // branch reads hp <= 0 to choose action 9.
	                            enemy.hp = enemy.hp - enemy.lastDamage;
	

                                    System.out.println(
                                            "  主角 ：       " + enemy.hp + " 血量 ："
                                                    + GameState.hero.getHp() + " 体力：" + GameState.hero
                                            .getMp() + " 杀伤力：" + GameState.hero
                                            .getTotalAttack(
                                                    Hero.weaponIndex) + " 特殊攻击：" + GameState.hero
                                            .getDefense(Hero.weaponIndex)
                                                    + " 暴击 : " + GameState.hero
                                            .getSpeed(Hero.weaponIndex));
	
	                            AnchorPoint[] hitFrameData =
	                            		enemy.sprite.getCurrentFrame().getAnchors();
	
	                            // If several type-4 anchors exist, the last one in the array sets
	                            // stunOffset.
	                            for (int i = 0; i < hitFrameData.length; i++)
	                            {
	                                AnchorPoint element = hitFrameData[i];
	
	                                if (element.type == 4)
	                                {
	                                    enemy.stunOffset = (enemy.y - element.y);
	                                }
	
	                            }
	
	                            enemy.buffer[1] = 0;
	                            
	                            enemy.buffer[2] = 1;


                                // lastState belongs to this attacker and records the type of the
                                // unit it last hit in mode 3.
                                lastState = enemy.enemyType;
	                            switch (enemy.enemyType)
	                            {
	                                case 0:
	                                case 1:
	                                case 2:
	                                case 3:
	                                case 4:
	                                {
	                                    // Hero state 0x33 (51) forces action 6 at once and
	                                    // bypasses the idle counter.
	                                    if (GameState.hero.state == 0x33)
	                                    {
	                                    	enemy.setAction(6);
	                                    	enemy.onLink(GameState.hero);
	                                        break;
	                                    }
	
	                                    if (enemy.action != 9)
	                                    {
	                                        // The counter belongs to this attacker, not the
	                                        // target, so it counts hits this unit lands on any
	                                        // type 0 to 4 target whose action is not 9.
	                                        idleCounter++;
	
	                                        if (idleCounter == idleLimit2)
	                                        {
	                                            enemy.setAction(6);
	                                            enemy.onAttackEnd();
	                                            idleCounter = 0;
	                                        }
	
	                                        enemy.onLink(GameState.hero);
	                                    }
	                                    break;
	                                }
	                                    case 5:
	                                case 6:
	                                case 7:
	                                case 8:
	                                case 9:
	                                case 10:
	                                case 11:
	                                case 12:
	                                case 13:
	                                {
	                                    	// During hero state 52 on sprite frame 3, a target at
	                                    	// or below zero HP takes action 9, and any other takes
	                                    	// action 19 plus the onAttackEnd hook.
	                                    	if (GameState.hero.state == 52 && GameState.hero.sprite.frame == 3) {
											if (enemy.hp <= 0) {
												enemy.setAction(9);
											} else {
												enemy.setAction(19);
												enemy.onAttackEnd();
											}
										}

	                                    	// Extra hit, chosen when the roll from
	                                    	// RandomUtil.between(0, 100) is below the hero's speed
	                                    	// stat and the animation is 22 or 23; it also sets
	                                    	// hero state 52, which the check above reads on later
	                                    	// hits.
	                                    	if((GameState.hero.animationId==22 ||GameState.hero.animationId==23) && RandomUtil.between(0, 100) < GameState.hero .getSpeed(Hero.weaponIndex)) {
	                                    		GameMain.instance.gameState.currentMap.critSprite =  new Sprite("/n97/rpg/sprite/BJ");
	                                    		GameMain.instance.gameState.currentMap.critSpriteAlt =  new Sprite("/n97/rpg/sprite/BJ");
	                                    				System.out.println("  暴击    ");
	                                    				GameState.hero.setState( 52);
	                                    				// Defense is not subtracted and speed / 100 is an
	                                    				// integer divide, so speed 30 with attack 150 takes
	                                    				// 150 * (0 + 1) = 150, and only speed of 100 or more
	                                    				// doubles it.
	                                    				enemy.hp = enemy.hp -   (GameState.hero .getTotalAttack(Hero.weaponIndex) * (GameState.hero
				                                            .getSpeed(Hero.weaponIndex)/100+1));
	                                    	}
	                                        enemy.onLink(GameState.hero);
					                    	
	                                    	break;
	                                }
	
	                            }
	                        }
	                        else
	                        {
	                            	
	                            // Zeroing buffer[0] restarts this unit's count, which then climbs
	                            // again at the end of each call.
	                            this.buffer[0]=0; 
	                            // The target's defense plays no part: attack 40 with roll 8 takes
	                            // 48 from the hero, stored on the target's lastDamage.
	                            enemy.lastDamage = attack+ RandomUtil.between(5,10);
	                            
	                            if (!Config.godMode)
                                {
								   GameState.hero.recoverHp(-enemy.lastDamage);
                                }
								
                                System.out.println(
                                        "  敌人：" + enemy.lastDamage + " 敌人ID ： " + this.enemyType + " 攻击力 ："
                                            + attack + " 血量 ： " + hp + " 防御： "
                                            + defense );

	                            enemy.buffer[1] = 0;
	                            enemy.buffer[2] = 1; 
	                            // At zero or less the hero's HP is pinned to 0 and state 41 is
	                            // set, and no hit reaction follows.
	                            if (GameState.hero.getHp() <= 0)
	                            {
	                            	GameState.hero.curHp = 0;
	                            	GameState.hero.setState( 41);
	                                System.out.println("   =============死亡=========");
	
	                            }
	                            else
	                            {
	                                System.out.println(
	                                    "    霸体======================================"
	                                                + GameState.hero.busy);	                                
	                                if (!Config.godMode)
	                                {
	                                    if (!GameState.hero.busy)
	                                    {
	                                        // setAction(11) first turns the target toward its
	                                        // parent, and the facing set just after overrides
	                                        // that, so the target faces this attacker: 3 when it
	                                        // stands left of it, else 2.
	                                        if (this.isRanged && !GameState.hero.inBossForm)
	                                        {
	                                        	enemy.setAction(11);
	
	                                            if (enemy.x < this.x)
	                                            {
	                                            	enemy.facing = 3;
	                                            }else{
	                                            	enemy.facing = 2;
	                                            }
	                                        }
	                                        else
	                                        {
	                                        	enemy.setAction(10);
	                                        }
	                                    }
	                                }
	                            }
	
	                        }
	                    }
	                }
				}
            }
        }

		// Runs on every call that has a sprite, whatever frame is playing, so buffer[0] rises by
		// one per call until it reaches cooldownLimit + 1.
		if (buffer[0] < (cooldownLimit + 1))
        {
            buffer[0]++;
        }
    }


	
	
	// Looks for a type-4 tile within reach above this unit and snaps onto it
	public final boolean seekNearbyPoint(GameMap map)
	{
		boolean found = false;
	
		// Gives up when the hero is in state 7 or this unit lies within the map margins tested
		// here.
		if (GameState.hero.state == 7 || this.tileX <= 1 || this.tileY <= 2|| this.tileX >=(map.widthTiles-1)|| this.tileY >= (map.tileTypes.length))
		{
			return found;
		}
	
		// The list is rebuilt on every call, scanning column by column, so the leftmost, then
		// topmost, type-4 tile is tried first.
		pathNodes.removeAllElements();
		for (int i = 0; i < map.widthTiles; i++)
		{
			for (int j = 0; j < map.heightTiles; j++)
			{
				if (map.tileTypes[j][i] == 4)
				{
					pathNodes.add(new Point(i, j));
				}
			}
		}
	
		for (int i = 0; i < pathNodes.size(); i++)
		{
			
			Point point = (Point) pathNodes.elementAt(i);
	
			for (int j = 0; j < 4; j++)
			{
				// Matches when tileX is p.x or p.x + 1 and some row 0 to 3 above the unit is p.y -
				// 1 or p.y; unit (10, 8) against point (9, 6) fails j = 0 and 1 and matches at j =
				// 2.
				if ((this.tileX >= point.x) && (this.tileX <= (point.x + 1)) && ((this.tileY - j) >= (point.y - 1))&&((this.tileY - j) <= point.y))
				{
					 System.out.println("   i    >>>>>>>>>>>>>>>>>>>>>>>>> " + i);
		                System.out.println("   j    >>>>>>>>>>>>>>>>>>>>>>>>> " + j);
		                System.out.println("*************************");

		                System.out.println(this.tileX + " | " + this.tileY);
		                System.out.println(point.x + " | " + point.y);
		                System.out.println("*************************");
					
					// Only the column snaps; tileY keeps its value, and the matched row goes to
					// pathStepY, which is 6 in the example above.
					this.tileX = point.x;
					this.pathStepY = this.tileY - j;
				

					return true;
				}
			}
		}
	
		return found;
	}

	
	
	public final void setState(int state)
	{
		setAction(state);
	}

	/**
	 * Setting the same action again does not restart the animation or call resetMove, but the
	 * facing update below still runs on every call.
	 */
	public void setAction(int action)
    {
        if (this.action != action)
        {
            this.action = action;
            
            if (this.sprite != null)
            {
                this.sprite.resetFrame();
            }
            this.resetMove();
        }
        // Actions 19, 17 and 12 keep their current facing; any other faces the parent: 2 when the
        // parent is to the left, 3 otherwise.
        if ((action != 19 && action != 17) && action != 12)
        {
            if (this.parent.x < this.x)
            {
                this.facing = 2;
            }
            else
            {
                this.facing = 3;
            }
        }
    }

}
