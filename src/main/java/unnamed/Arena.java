package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Arena {

	/*
	* Player combat controller: the three-step attack combo (mode 0), the grab
	* sequence against a monster (mode 1), and the special-attack transition
	* with its particle burst and area damage.
	*/

	/** Current step of the attack combo (0-2). */
	byte phase = 0;
	/** Current combat mode: 0 = attack combo, 1 = grab sequence. */
	private byte mode;
	/** Reach of the first combo strike. */
	private byte rangeFirst = 50;
	/** Reach of the second combo strike. */
	private byte rangeSecond = 80;
	/** Reach of the later, one-sided part of the final strike. */
	private byte rangeThird = 82;
	/** Reach of the earlier, two-sided part of the final strike. */
	private byte rangeFourth = 74;
	/** Knockback of the first combo strike. */
	private byte pushFirst = 4;
	/** Knockback of the second combo strike. */
	private byte pushSecond = 4;
	/** Knockback of the two-sided part of the final strike. */
	private byte pushFourth = 9;
	/** Knockback of the later, one-sided part of the final strike. */
	private byte pushThird = 12;
	/** Animation sequence of the first combo step; its length also ends the second step. */
	private byte sequenceFirst = 14;
	/** Animation sequence drawn for the second combo step. */
	private byte sequenceSecond = 39;
	/** Animation sequence of the final combo step. */
	private byte sequenceFinal = 40;
	/** Frame window in which the first strike hits. */
	private byte spanStart = 2;
	/**
	 * Last frame of the first strike's window, inclusive; frames 2 and 3 both hit.
	 */
	private byte spanEnd = 3;
	/** Frame window in which the second strike hits. */
	private byte spanStartSecond = 2;
	/**
	 * Equal to spanStartSecond, so the second strike hits on frame 2 only.
	 */
	private byte spanEndSecond = 2;
	/** Frame window in which the later, one-sided part of the final strike hits. */
	private byte spanStartThird = 11;
	/**
	 * Equal to spanStartThird, so the later, one-sided part of the final strike hits on frame 11 only.
	 */
	private byte spanEndThird = 11;
	/** First frame of the two-sided part of the final strike; it lasts four frames. */
	private byte spanStartFourth = 4;
	/** Set when fire was pressed during the current combo step. */
	boolean triggered = false;
	/** Set when the current combo step struck a monster. */
	boolean hit = false;
	/** Grab sequence states, used as animation sequence indices. */
	static byte grabFirst = 44;
	static byte grabSecond = 46;
	static byte grabWaitFirst = 45;
	static byte grabFinal = 48;
	static byte grabWaitSecond = 47;
	/** Horizontal distance within which a monster can be grabbed. */
	private static byte grabReach = 40;
	/** Special-attack stage; 4 plays the release animation. */
	byte specialStage = (byte)1;
	/** Power level reached during the special attack (1-3); selects the damage dealt. */
	private byte level = (byte)1;
	/** Frame countdown of the special-attack transition. */
	private int timer = 60;
	/** Animation sequence currently played by the special attack. */
	private int animIndex = 30;
	/** Set when fire was pressed during the current special-attack animation. */
	private boolean firePressed = false;
	/** Monsters hit by the special attack. */
	Vector entities = new Vector(9);
	/** Frame of the overlay animation drawn during the special attack. */
	private int animFrame = 0;
	/**
	 * Monster held during the grab sequence; null outside mode 1.
	 */
	private Monster target = null;
	/**
	 * Key codes taken from the grabbed monster; entries 1 and 2 are the keys that continue the
	 * grab from grabWaitFirst and grabWaitSecond.
	 */
	private int[] targetKeys = null;
	/**
	 * Current grab state, one of the five grab values above, also passed to the monster as its
	 * inputState.
	 */
	private byte state;
	/**
	 * Sub-state restored once the special attack's release animation ends.
	 */
	int resumeSubState;
	/** Particle lines: angle, distance, length, color. */
	private int[][] particles = new int[40][4];
	
	/**
	 * Advances one frame of combat. A combo step only moves on when fire was pressed and a monster
	 * was struck during that step; otherwise the player returns to idle and the combo restarts at
	 * phase 0.
	 */
	final void updateFight(Monster[] enemies, Player2 player) {
		switch (this.mode) {
			case 0:
				if(this.phase == 0) {
					player.advanceFrame();
					if(GameCanvas.isSelectPressed()) {
						this.triggered = true;
					}

					if(applyStrike(enemies, player, this.rangeFirst, this.spanStart, this.spanEnd, this.pushFirst, false, (byte)50)) {
						this.hit = true;
					}

					// The second step also ends on the length of sequenceFirst, not sequenceSecond,
					// so both steps last as many frames as sequenceFirst.
					if(player.getFrameIndex() >= player.sequences[this.sequenceFirst].length) {
						if(this.triggered && this.hit) {
							SoundManager.instance.playTrack(5, false);
							this.phase = (byte)(this.phase + 1);
							player.resetFrame();
						} else {
							this.phase = (byte)0;
							player.goIdle();
						}

						// Both flags are cleared at every step boundary, so presses and hits never
						// carry into the next step.
						this.triggered = false;
						this.hit = false;
					}
				} else if(this.phase == 1) {
					player.advanceFrame();
					if(GameCanvas.isSelectPressed()) {
						this.triggered = true;
					}

					if(applyStrike(enemies, player, this.rangeSecond, this.spanStartSecond, this.spanEndSecond, this.pushSecond, false, (byte)50)) {
						this.hit = true;
					}

					if(player.getFrameIndex() >= player.sequences[this.sequenceFirst].length) {
						if(this.triggered && this.hit) {
							this.phase = (byte)(this.phase + 1);
							player.resetFrame();
						} else {
							this.phase = (byte)0;
							player.goIdle();
						}

						this.triggered = false;
						this.hit = false;
					}
				} else if(this.phase == 2) {
					player.advanceFrame();
					if(player.getFrameIndex() == 2) {
						SoundManager.instance.playTrack(6, false);
					} else if(player.getFrameIndex() == 9) {
						SoundManager.instance.playTrack(5, false);
					}

					// The two-sided strike covers frames spanStartFourth to spanStartFourth + 3,
					// which is frames 4-7 with the default of 4.
					if(applyStrike(enemies, player, this.rangeFourth, this.spanStartFourth, this.spanStartFourth + 3, this.pushFourth, true, (byte)50)) {
						this.hit = true;
					}

					if(applyStrike(enemies, player, this.rangeThird, this.spanStartThird, this.spanEndThird, this.pushThird, false, (byte)60)) {
						this.hit = true;
					}

					// shake the camera during the final strike
					if(player.getFrameIndex() >= 11 && player.getFrameIndex() <= 15) {
						TileMap map;
						// shakeStep cycles 0-4 and moves the camera by -2, +4, -3, +2, -1, a net
						// change of zero, so the camera is back where it started after five
						// frames.
						if((map = Sprite.stage).shakeStep == 0) {
							map.scrollTo(map.cameraX, map.cameraY - 2);
							++map.shakeStep;
						} else if(map.shakeStep == 1) {
							map.scrollTo(map.cameraX, map.cameraY + 4);
							++map.shakeStep;
						} else if(map.shakeStep == 2) {
							map.scrollTo(map.cameraX, map.cameraY - 3);
							++map.shakeStep;
						} else if(map.shakeStep == 3) {
							map.scrollTo(map.cameraX, map.cameraY + 2);
							++map.shakeStep;
						} else {
							map.scrollTo(map.cameraX, map.cameraY - 1);
							map.shakeStep = 0;
						}

						player.bounce();
					}

					if(player.getFrameIndex() >= player.sequences[this.sequenceFinal].length) {
						this.phase = (byte)0;
						this.triggered = false;
						this.hit = false;
						player.goIdle();
					}
				}
				break;
			case 1:
				// The first two grab states move the player and monster on fixed frames, then pass
				// to a waiting state that needs a key press to go on.
				if(this.state == grabFirst) {
					alignTarget(player, 0, this.target, 28);
					advanceActor(player, 17, 12);
					followCameraAt(player, 17, 12);
					player.advanceFrame();
					this.target.advanceFrame();
					// The grab index values are also used as animation sequence indices, so each
					// state's length comes from its own sequence.
					if(player.getFrameIndex() >= player.sequences[grabFirst].length) {
						this.state = grabWaitFirst;
						this.target.inputState = this.state;
						this.target.resetFrame();
						player.resetFrame();
					}
				} else if(this.state == grabSecond) {
					alignTarget(player, 16, this.target, 107);
					advanceActor(player, 16, 7);
					followCameraAt(player, 16, 7);
					player.advanceFrame();
					this.target.advanceFrame();
					if(player.getFrameIndex() >= player.sequences[grabSecond].length) {
						this.state = grabWaitSecond;
						this.target.inputState = this.state;
						player.resetFrame();
						this.target.resetFrame();
					}
				} else if(this.state == grabFinal) {
					// Only the frame-7 call moves the player; the followCameraAt calls fire on
					// frames 5-9 and ignore their distance argument.
					advanceActor(player, 7, 43);
					followCameraAt(player, 5, 8);
					followCameraAt(player, 6, 8);
					followCameraAt(player, 7, 8);
					followCameraAt(player, 8, 8);
					followCameraAt(player, 9, 11);
					player.advanceFrame();
					this.target.advanceFrame();
					if(player.getFrameIndex() >= player.sequences[grabFinal].length) {
						this.endFight(player);
						return;
					}
				} else if(this.state == grabWaitFirst) {
					player.advanceFrame();
					this.target.advanceFrame();
					// The key must be held before the wait animation ends; otherwise the grab ends
					// and the monster's state is reset.
					if(GameCanvas.isKeyDown(this.targetKeys[1])) {
						this.state = grabSecond;
						this.target.inputState = this.state;
						this.target.resetFrame();
						player.resetFrame();
						return;
					}

					if(player.getFrameIndex() >= player.sequences[grabWaitFirst].length) {
						this.endFight(player);
						return;
					}
				} else if(this.state == grabWaitSecond) {
					player.advanceFrame();
					this.target.advanceFrame();
					if(GameCanvas.isKeyDown(this.targetKeys[2])) {
						this.state = grabFinal;
						this.target.inputState = this.state;
						this.target.resetFrame();
						player.resetFrame();
						return;
					}

					if(player.getFrameIndex() >= player.sequences[grabWaitSecond].length) {
						this.endFight(player);
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	final void drawFight(Graphics g, Player2 player) {
		switch (this.mode) {
			case 0:
				if(this.phase == 0) {
					player.drawFrame(g, this.sequenceFirst);
				} else if(this.phase == 1) {
					player.drawFrame(g, this.sequenceSecond);
				} else if(this.phase == 2) {
					player.drawFrame(g, this.sequenceFinal);
				}
				break;
			case 1:
				// In grab mode the state value itself is the sequence to draw.
				player.drawFrame(g, this.state);
				break;
			default:
				break;
		}

	}

	/** Knocks back every active monster on the player's row within range while the player's frame is in the given window. */
	private static boolean applyStrike(Monster[] enemies, Player2 player, int range, int frameStart, int frameEnd, int push, boolean bothSides, byte strength) {
		// A monster is knocked back in the direction it lies from the player. The opposite side is
		// only checked when bothSides is true, and the near side extends 8 pixels behind the
		// player.
		boolean struck = false;

		// Every array entry must be non-null; finished monsters are skipped, and only those on the
		// player's tile row are tested.
		for(int i = 0; i < enemies.length; ++i) {
			if(!enemies[i].isDone() && GameUtil.toTileIndex(enemies[i].y) == GameUtil.toTileIndex(player.y)) {
				if(player.frameIndex >= frameStart && player.frameIndex <= frameEnd) {
					if(player.getFacing() == 1) {
						// Facing 1 looks toward smaller x. With range 50 and the player at x 100,
						// monsters from x 50 to 108 are hit.
						if(player.x - range <= enemies[i].x && player.x + 8 >= enemies[i].x) {
							enemies[i].push(enemies[i].x - push, strength);
							struck = true;
						} else if(bothSides && player.x + range >= enemies[i].x && player.x <= enemies[i].x) {
							enemies[i].push(enemies[i].x + push, strength);
							struck = true;
						}
					} else if(player.x + range >= enemies[i].x && player.x - 8 <= enemies[i].x) {
						enemies[i].push(enemies[i].x + push, strength);
						struck = true;
					} else if(bothSides && player.x - range <= enemies[i].x && player.x >= enemies[i].x) {
						enemies[i].push(enemies[i].x - push, strength);
						struck = true;
					}
				}
			}
		}

		return struck;
	}

	/**
	 * Places the target at a fixed offset in front of the player, but only on the given frame, so
	 * it is set once per sequence.
	 */
	private static void alignTarget(Player2 player, int frame, Monster target, int offset) {
		if(player.getFrameIndex() == frame) {
			if(player.getFacing() == 1) {
				target.x = player.x - offset;
			} else {
				target.x = player.x + offset;
			}
		}

	}

	private static void advanceActor(Player2 player, int frame, int distance) {
		int offset = 0;
		if(player.getFrameIndex() == frame) {
			if(player.getFacing() == 1) {
				offset = -distance;
			} else {
				offset = distance;
			}

			player.x += offset;
		}

	}

	/**
	 * The distance argument is unused; only the frame decides when the player follows the camera's
	 * current y.
	 */
	private static void followCameraAt(Player2 player, int frame, int distance) {
		if(player.getFrameIndex() == frame) {
			player.followCamera(Sprite.stage.cameraY);
		}

	}

	private void endFight(Player2 player) {
		// After the final grab state the monster keeps its state; after an early exit it is reset.
		if(this.state != grabFinal) {
			this.target.resetState();
		}

		player.goIdle();
		this.targetKeys = null;
		this.target = null;
		this.state = (byte)0;
		this.mode = (byte)0;
	}

	/**
	 * Counts the timer down by 3 from 60 to 30 while particles play, then runs the chained
	 * animations. On each chained step the timer drops by one, so the stage's value checks select
	 * the next animation.
	 */
	public final void updateTransition(Player2 player) {
		switch (this.specialStage) {
			case 1:
				// The countdown from 60 lands exactly on 30, because 30 is a multiple of 3; a
				// different step size would skip the == 30 branch.
				if(this.timer > 30) {
					this.timer -= 3;
				} else if(this.timer == 30) {
					this.finishPhase(31, false, player);
					this.level = (byte)1;
				}
				break;
			case 2:
				if(this.timer > 30) {
					this.timer -= 3;
				} else if(this.timer == 30) {
					this.finishPhase(32, true, player);
					this.level = (byte)1;
				} else if(this.timer == 29) {
					this.finishPhase(33, true, player);
				} else if(this.timer == 28) {
					this.finishPhase(34, true, player);
				} else if(this.timer == 27) {
					this.finishPhase(35, true, player);
				} else if(this.timer == 26) {
					this.finishPhase(36, true, player);
				} else if(this.timer == 25) {
					this.finishPhase(31, false, player);
					this.level = (byte)2;
				}
				break;
			case 3:
				if(this.timer > 30) {
					this.timer -= 3;
				} else if(this.timer == 30) {
					this.finishPhase(32, true, player);
					this.level = (byte)1;
				} else if(this.timer == 29) {
					this.finishPhase(33, true, player);
				} else if(this.timer == 28) {
					this.finishPhase(34, true, player);
				} else if(this.timer == 27) {
					this.finishPhase(35, true, player);
					this.level = (byte)2;
				} else if(this.timer == 26) {
					this.finishPhase(36, true, player);
				} else if(this.timer == 25) {
					this.finishPhase(37, false, player);
					this.level = (byte)3;
				}
				break;
			case 4:
				player.advanceFrame();
				if(player.getFrameIndex() >= player.sequences[this.animIndex].length) {
					player.resetFrame();
					this.animIndex = 30;
					this.timer = 60;
					// Damage by level: 200, 250 or 350. Every collected monster takes the same
					// amount once, then the list is emptied.
					int damage = 200;
					switch (this.level) {
						case 1:
							damage = 200;
							break;
						case 2:
							damage = 250;
							break;
						case 3:
							damage = 350;
							break;
						default:
							break;
					}

					int count = this.entities.size();

					for(int i = 0; i < count; ++i) {
						((Monster)this.entities.elementAt(i)).receiveHit(damage);
					}

					this.entities.removeAllElements();
					GameCanvas.setSubState(this.resumeSubState);
				}
				break;
			default:
				break;
		}

	}

	public final void render(Graphics g, Player2 player) {
		int index;
		int count;
		// A timer of 60 means the attack has not started counting down yet; the screen is cleared
		// to black behind the effects.
		if(this.timer == 60) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			index = 0;
			count = this.entities.size();

			while(index < count) {
				((Monster)this.entities.elementAt(index)).paintEffects(g);
				++index;
			}

			player.drawFrame(g, 0);
		} else if(this.timer > 30) {
			index = 0;
			count = this.entities.size();

			while(index < count) {
				((Monster)this.entities.elementAt(index)).paintEffects(g);
				++index;
			}

			g.setColor(16777215);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			for(int i = 0; i < this.particles.length; ++i) {
				// particle angle converted from degrees to fixed-point radians
				int angle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(this.particles[i][0]), FixedMath.PI), FixedMath.toFixed(180));
				int startX = FixedMath.toInt(this.particles[i][1] * FixedMath.cos(angle));
				int startY = FixedMath.toInt(this.particles[i][1] * FixedMath.sin(angle));
				int endX = FixedMath.toInt((this.particles[i][1] + this.particles[i][2]) * FixedMath.cos(angle));
				int endY = FixedMath.toInt((this.particles[i][1] + this.particles[i][2]) * FixedMath.sin(angle));
				g.setColor(this.particles[i][3]);
				// The lines radiate from a point 22 pixels above the player's draw origin.
				g.drawLine(player.drawOffsetX + startX, player.drawOffsetY + startY - 22, player.drawOffsetX + endX, player.drawOffsetY + endY - 22);
				// Particles move 4 pixels inward each frame and stop at the center.
				this.particles[i][1] -= 4;
				if(this.particles[i][1] <= 0) {
					this.particles[i][1] = 0;
				}
			}

			player.drawFrame(g, 0);
		} else {
			index = 0;
			count = this.entities.size();

			while(index < count) {
				((Monster)this.entities.elementAt(index)).render(g);
				++index;
			}

			player.drawFrame(g, this.animIndex);
			if(this.specialStage == 2 || this.specialStage == 3) {
				GameUtil.drawSprites(player.image, g, player.frames[player.sequences[50][this.animFrame]], player.parts, 19, 157, 0, false);
				++this.animFrame;
				if(this.animFrame >= player.sequences[50].length) {
					this.animFrame = 0;
				}
			}
		}

		player.drawHud(g);
	}

	/**
	 * Each particle gets an angle of 0-359, a distance of 40-68, a length of 12-31, and one of two
	 * colors.
	 */
	protected final void initParticles() {
		for(int i = 0; i < this.particles.length; ++i) {
			this.particles[i][0] = GameUtil.randomInt(360);
			this.particles[i][1] = 40 + GameUtil.randomInt(29);
			this.particles[i][2] = 12 + GameUtil.randomInt(20);
			if(GameUtil.randomInt(2) == 0) {
				this.particles[i][3] = 6014964;
			} else {
				this.particles[i][3] = 16777215;
			}
		}

	}

	/**
	 * Starts the grab sequence on the first grabbable monster on the player's row. The monster must be
	 * within grabReach in front of the player, and its first key must be held. Returns false if no
	 * monster qualifies.
	 */
	final boolean tryGrab(Monster[] enemies, Player2 player) {
		for(int i = 0; i < enemies.length; ++i) {
			if(GameUtil.toTileIndex(enemies[i].y) == GameUtil.toTileIndex(player.y)) {
				boolean inReach = false;
				if(player.getFacing() == 1) {
					if(player.x - grabReach <= enemies[i].x && player.x >= enemies[i].x) {
						inReach = true;
					}
				} else if(player.x + grabReach >= enemies[i].x && player.x <= enemies[i].x) {
					inReach = true;
				}

				if(enemies[i].isGrabbable() && inReach && GameCanvas.isKeyDown(enemies[i].promptKeys[0])) {
					Monster grabbed = enemies[i];
					this.target = grabbed;
					this.mode = 1;
					this.targetKeys = grabbed.promptKeys;
					this.state = grabbed.grabStartState;
					grabbed.inputState = this.state;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Plays the current special animation to its end, remembering any fire press. A press with
	 * chain set moves the timer down by one to pick the next animation; otherwise the stage goes
	 * to 4, the release.
	 */
	private void finishPhase(int nextAnim, boolean chain, Player2 player) {
		player.advanceFrame();
		if(GameCanvas.isSelectPressed()) {
			this.firePressed = true;
		}

		if(player.getFrameIndex() >= player.sequences[this.animIndex].length) {
			// Falls back to sequence 31 unless a chain or the stage-3 finisher replaces it.
			this.animIndex = 31;
			if(this.firePressed && chain) {
				--this.timer;
				this.animIndex = nextAnim;
			} else {
				if(this.specialStage == 3 && !chain && this.firePressed) {
					this.animIndex = nextAnim;
				}

				this.specialStage = 4;
			}

			player.resetFrame();
			this.firePressed = false;
		}

	}
}
