/*
 * Monster drives one enemy on a tile map. A setup method fills in its kind, its animation-state
 * indices, its ranges and its flags, init places it, and updateAi moves it on once per tick
 * through a state machine chosen by behaviour. In most branches the state field also serves as the
 * index of the frame sequence that is drawn. push and receiveHit lower hp and switch state;
 * updateMove then applies knockback and, for bosses, starts the -22 stun, which ends on a timeout
 * or when inputState, set outside this class, reaches the final grab step. paintEffects draws the
 * body, the attack effect and, when showsBossBar is set, a boss health bar from the static images
 * that loadAssets loads.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Sprite whose per-kind numbers are all plain fields, so one class covers every enemy type. kind
 * picks kind-specific hit boxes, shadows and death effects, while behaviour picks the whole update
 * and draw logic.
 */
public final class Monster extends Sprite 
{
   /**
    * Starts at -2, so an unconfigured monster matches no kind-specific case in updateAi or
    * paintEffects; each setup method overwrites it.
    */
   private int kind = -2;
   /**
    * Shared by all monsters. The death and grab branches add one on each update in which their end
    * test passes.
    */
   public static int defeats;
   /**
    * 0 is the ground state machine, 2 the hovering one set by setupTypeSix and 4 the boss one set
    * by setupAlt; updateAi and paintEffects both switch on it.
    */
   private int behaviour;
   /**
    * Selects how many health icons the boss bar in paintEffects draws; only 0, 2 and 4 draw
    * anything.
    */
   private int barSize;
   private int attackPower;
   /**
    * Only setupTypeFive sets this, and every switch to dodgeState requires it.
    */
   private boolean canRetreat;
   /**
    * When false, a spotted player never starts a walk from the idle branch.
    */
   private boolean canCharge;
   /**
    * Enables the second reach test in canAttackTarget, which picks the three-frame secondary
    * attack that uses attackRanges.
    */
   private boolean hasSecondaryAttack;
   /**
    * Horizontal reaches for frames 3, 4 and 5 of the secondary attack, in that order.
    */
   private int[] attackRanges;
   /**
    * Only knockback depends on this: push sets moveOffset only for aggressive monsters.
    */
   private boolean isAggressive;
   /**
    * Outside behaviour 4, a boss whose hurt animation ends at 120 hp or less is stunned into state
    * -22.
    */
   private boolean isBoss;
   /**
    * Horizontal reach of the primary attack in pixels; both canAttackTarget and the primary damage
    * window test against it.
    */
   private byte attackRange;
   private byte moveSpeed;
   /**
    * Ticks between attack chances: an attack can only start while stateTimer equals this value.
    */
   private byte attackDelay;
   /**
    * firstHitFrame and lastHitFrame bound the inclusive frame window in which the primary attack
    * deals damage.
    */
   private byte firstHitFrame;
   private byte lastHitFrame;
   /**
    * The fields from attackState to dodgeState are sequence indices used as state values. A
    * negative value has no sequence of its own, so any branch that enters it must draw some other
    * sequence, as behaviour 2 does for walkState.
    */
   private byte attackState;
   private byte idleState;
   private byte walkState;
   private byte hurtState;
   private byte deathState;
   private byte chaseState;
   private byte dodgeState;
   /**
    * The sequence that render draws; receiveHit ignores hits while the state equals it.
    */
   private byte specialHitAnim;
   /**
    * Kind 2 waits in this state for the player, while other kinds play its sequence once and then
    * go idle.
    */
   byte entryState;
   /**
    * The dodge roll passes when GameUtil.randomInt(dodgeOdds) returns 0.
    */
   private byte dodgeOdds;
   private byte secondaryAttackAnim;
   private byte grabFirstAnim;
   private byte grabSecondAnim;
   private byte grabFinalAnim;
   private byte grabWaitSecondAnim;
   /**
    * True until a setup method clears it; isDone reports it, and the death and grab branches set
    * it again.
    */
   private boolean isFinished = true;
   /**
    * Number of ticks the -22 stun waits at inputState -2 before the monster goes back to idle.
    */
   private byte stunTimeout;
   byte grabStartState;
   /**
    * Idle ticks since the last charge; a charge needs at least 4.
    */
   private int chargeCount;
   /**
    * Detection distance passed to init; used for spotting by ground monsters and for the waits of
    * kind 2 and kind 6.
    */
   private int attackReach;
   /**
    * Key codes drawn as prompts during the -22 stun: index 0 while waiting, 1 at grabWaitFirst and
    * 2 at grabWaitSecond. They are MIDP Canvas key codes, such as 42 for KEY_STAR and 35 for
    * KEY_POUND.
    */
   int[] promptKeys;
   /**
    * Target x of a walk; -1 means none, and flipDirection and the attack start both set that. For
    * kind 6 it is the home x that the return flight aims for.
    */
   private int targetX;
   /**
    * Grab step of the -22 stun. stun sets -2, and the Arena constants it is compared with mark the
    * later steps.
    */
   byte inputState;
   /**
    * Counts ticks spent at inputState -2; cleared when the stun times out or resetState runs.
    */
   private byte stunTimer;
   /**
    * Current frame of the button-prompt animation; see the keyed drawFrame.
    */
   private int frameCounter;
   /**
    * Static button-prompt graphics shared by all monsters; drawFrame reads them, but nothing in
    * this class loads them.
    */
   protected static short[] buttonParts;
   protected static short[][] buttonFrames;
   protected static short[][] buttonSequences;
   protected static Image buttonImage;
   /**
    * effectFrame, effectX, effectY and showEffect play the secondary attack's effect once, at the
    * spot where frame 3 fired, whatever the monster does afterwards.
    */
   private int effectFrame;
   private int effectX;
   private int effectY;
   private boolean showEffect;
   /**
    * Counts up toward attackDelay; at the end of each behaviour 0 and 4 update it wraps to 0 once
    * it has passed attackDelay.
    */
   private int stateTimer;
   /**
    * Chosen by canAttackTarget at each attack start; it selects the secondary frames in updateAi
    * and the secondaryAttackAnim sequence in paintEffects.
    */
   private boolean useSecondaryAttack;
   /**
    * In behaviour 4 this is both the attack variant, 1 to 4, and the sequence index that is timed
    * and drawn for it.
    */
   private int attackVariant;
   /**
    * Home height of kind 6, copied from y in setupTypeSix; the return flight aims here.
    */
   private int homeY;
   /**
    * Turns on the boss health bar in paintEffects.
    */
   private boolean showsBossBar;
   private static Image healthBarImage;
   private static short[] barParts;
   private static short[][] barFrames;
   private static short[][] barSequences;
   private static Image healthIcon;
   /**
    * Static; drawn under ground monsters of some kinds, but nothing in this class loads it.
    */
   protected static Image shadowImage;
   /**
    * Knockback target x from push, or 0 when there is none.
    */
   private int pendingX;
   /**
    * Per-frame x shift used by the hurt and dodge branches; cleared when either animation ends.
    */
   private int moveOffset;
   
   /**
    * Loads the boss bar graphics into static fields. The bar image and the frame data load only
    * while they are still null, so repeated calls reuse them. The health icon is taken from
    * Player2.hpBar, and a package image is loaded only when that is null.
    */
   public static void loadAssets() {
        healthIcon = Player2.hpBar;
        if (healthIcon == null)
            healthIcon = GameUtil.loadImage("e.pkg", "hp.png");
        if (healthBarImage == null)
            healthBarImage = GameUtil.loadImage("e.pkg", "bb.png");
        // barParts guards all three bar data arrays, so they load together or not at all.
        if (barParts == null) {
            barParts = GameUtil.readPicFile("/bb.pdat");
            barFrames = GameUtil.readFdatFile("/bb.fdat");
            barSequences = GameUtil.readMdatFile("/bb.mdat");
        }
    }
   
    
    /**
     * Sets up the behaviour 4 boss. The isBoss argument only matters to updateMove's 120 hp test,
     * which behaviour 4 skips; this boss is stunned at 160 hp instead. barSize 4 gives the
     * three-icon bar.
     */
    final void setupAlt(boolean isBoss) {
        kind = 1;
        specialHitAnim = 10;
        attackPower = 120;
        barSize = 4;
        showsBossBar = true;
        isFinished = false;
        canRetreat = false;
        facing = 2;
        attackRange = 40;
        moveSpeed = 8;

        attackDelay = 9;
        chaseState = 0;
        // State 0 is also idleState, walkState and chaseState here, so the monster starts idle.
        // Behaviour 4 only reads the idle, hurt, attack, -22 and death states.
        super.state = 0;
        attackState = 1;
        idleState = 0;
        walkState = 0;
        hurtState = 5;
        deathState = -1;
        dodgeState = -2;
        secondaryAttackAnim = 3;
        firstHitFrame = 9;
        lastHitFrame = 10;
        frameIndex = 0;
        entryState = -1;
        dodgeOdds = 5;
       
        stunTimeout = 40;
        grabFirstAnim = 6;
        grabSecondAnim = 7;
        grabFinalAnim = 9;
        grabStartState = 44;
        grabWaitSecondAnim = 8;
        
        this.isBoss = isBoss;
        canCharge = true;
        isAggressive = true;
        hasSecondaryAttack = false;
        // Zeros, because attackRanges is only read by the secondary attack, which canAttackTarget
        // never picks while hasSecondaryAttack is false.
        attackRanges = new int[]{0, 0, 0};
        resetFrame();
        useSecondaryAttack = false;
        // Prompts KEY_STAR, KEY_NUM3 and KEY_NUM7, in grab order.
        promptKeys = new int[]{42, 51, 55};
        behaviour = 4;
    }
    
    /**
     * Sets up kind 2, a stationary ground monster: moveSpeed 0 keeps walkAhead from moving it, and
     * canCharge false keeps it from walking toward the player. It starts in its entry state and
     * jumps into chaseState, whose frames 3 and 4 hit the player, once the player stands level
     * with it within attackReach.
     */
    final void setupTypeTwo() {
        kind = 2;
        attackPower = 120;
        showsBossBar = false;
        isFinished = false;
        canRetreat = false;
        facing = 2;
        attackRange = 40;
        moveSpeed = 0;
        attackDelay = 9;
        specialHitAnim = 8;
        chaseState = 0;
        attackState = 2;
        idleState = 1;
        walkState = 1;
        hurtState = 4;
        deathState = 6;
        dodgeState = -2;
        secondaryAttackAnim = 3;
        firstHitFrame = 9;
        lastHitFrame = 10;
        entryState = -1;
        // -1 equals entryState, so the first updates run the kind 2 wait in updateAi's entry
        // branch.
        super.state = -1;
        // This setup doesn't call resetFrame, so this assignment is the only frame reset it does.
        frameIndex = 0;
        dodgeOdds = 5;
        // Prompts KEY_NUM0, KEY_NUM1 and KEY_POUND; KEY_NUM0 has no case in the keyed drawFrame
        // and is shown with row 0.
        promptKeys = new int[]{48, 49, 35};
        
        stunTimeout = 40;
        grabFirstAnim = 8;
        grabSecondAnim = 9;
        grabFinalAnim = 10;
        grabStartState = 44;
        grabWaitSecondAnim = 6;
        
        isBoss = false;
        canCharge = false;
        // The only setup that clears isAggressive, so push never gives kind 2 knockback.
        isAggressive = false;
        hasSecondaryAttack = true;
        // Reaches 40, 104 and 119 for frames 3, 4 and 5 of the secondary attack.
        attackRanges = new int[]{40, 104, 119};
        behaviour = 0;
        
    }
   
   
    /**
     * Sets up the common ground monster. When isBoss is true it is kind 0 with 120 attack power
     * and a one-icon boss bar; otherwise it is kind 9 with 45 attack power and no bar. Both
     * variants have a primary and a secondary attack.
     */
    final void setup(boolean isBoss) {
        kind = isBoss ? 0 : 9;
        attackPower = isBoss ? 120 : 45;
        barSize = 0;
        this.showsBossBar = isBoss;
        this.isFinished = false;
        this.canRetreat = false;
        this.facing = 2;
        // 49 is above the first secondary reach of 40, so canAttackTarget picks the primary attack
        // at 49 pixels or less and the secondary one from 50 to 119.
        this.attackRange = 49;
        this.moveSpeed = 8;
        
  
        this.attackDelay = 20;
        this.specialHitAnim = 12;
        // Nothing in this class moves kind 0 or 9 into chaseState, and it starts in idleState 0.
        this.chaseState = -2;
        this.attackState = 3;
        this.idleState = 0;
        super.state = 0;
        this.walkState = 1;
        this.hurtState = 6;
        this.deathState = 7;
        // canRetreat is false, so this kind never takes the dodge.
        this.dodgeState = -4;
        this.secondaryAttackAnim = 4;
        this.firstHitFrame = 9;
        this.lastHitFrame = 10;
        this.entryState = -1;
        this.frameIndex = 0;
        this.dodgeOdds = 5;
        this.promptKeys = new int[]{42, 49, 51};
        
        this.stunTimeout = 40;
        this.grabFirstAnim = 8;
        this.grabSecondAnim = 9;
        this.grabFinalAnim = 10;
        this.grabStartState = 44;
        this.grabWaitSecondAnim = 6;
        
        this.isBoss = isBoss;
        this.isAggressive = true;
        this.canCharge = true;
         
        this.hasSecondaryAttack = true;
        this.attackRanges = new int[]{40, 104, 119};
        resetFrame();
    
        this.useSecondaryAttack = false;
        this.behaviour = 0;
    }
   
   /**
    * Sets up kind 3. It is always a boss, whatever the caller wants, and it shows the two-icon
    * bar. Its sequences start at 13, and it begins in chaseState, which plays once before idle.
    */
   final void setupTypeThree() {
        kind = 3;
        specialHitAnim = 25;
        attackPower = 120;
        barSize = 2;
        showsBossBar = true;
        isFinished = false;
        canRetreat = false;
        facing = 2;
        attackRange = 55;
        moveSpeed = 8;
        
        attackDelay = 9;
        // chaseState and the starting state are both 13, so the chase branch plays sequence 13 to
        // its end and then switches to idle.
        chaseState = 13;
        super.state = 13;
        attackState = 16;
        idleState = 14;
        walkState = 15;
        hurtState = 18;
        deathState = 17;
        dodgeState = -2;
        secondaryAttackAnim = 0;
        // The primary attack damages on frames 5 and 6 of sequence 16.
        firstHitFrame = 5;
        lastHitFrame = 6;
        entryState = -1;
        frameIndex = 0;
        dodgeOdds = 5;
        promptKeys = new int[]{42, 55, 51};
        
        stunTimeout = 40;
        grabFirstAnim = 22;
        grabSecondAnim = 23;
        grabFinalAnim = 19;
        grabStartState = 44;
        grabWaitSecondAnim = 24;
        
        this.isBoss = true;
        isAggressive = true;
        canCharge = true;
        hasSecondaryAttack = false;
        attackRanges = new int[]{0, 0, 0};
        resetFrame();
        useSecondaryAttack = false;
        behaviour = 0;
        
    }
   
    /**
     * Sets up kind 4, a small ground monster with 45 attack power and moveSpeed 4, half the speed
     * of the kinds that use 8. It starts by playing chase sequence 0, and with attackDelay 4 an
     * attack chance comes at most every 5 ticks.
     */
    final void setupTypeFour() {
        kind = 4;
        specialHitAnim = 25;
        attackPower = 45;
        isFinished = false;
        showsBossBar = false;
        canRetreat = false;
        facing = 2;
        attackRange = 40;
        moveSpeed = 4;
        
        attackDelay = 4;
        chaseState = 0;
        super.state = 0;
        attackState = 3;
        idleState = 1;
        walkState = 2;
        hurtState = 4;
        deathState = 5;
        dodgeState = -2;
        secondaryAttackAnim = 0;
        firstHitFrame = 2;
        lastHitFrame = 3;
        entryState = -1;
        frameIndex = 0;
        dodgeOdds = 5;
        promptKeys = new int[]{42, 55, 51};
        
        stunTimeout = 40;
        grabFirstAnim = 22;
        grabSecondAnim = 23;
        grabFinalAnim = 19;
        grabStartState = 44;
        grabWaitSecondAnim = 24;
        
        this.isBoss = false;
        isAggressive = true;
        canCharge = true;
        hasSecondaryAttack = false;
        attackRanges = new int[]{0, 0, 0};
        resetFrame();
        useSecondaryAttack = false;
        behaviour = 0;
        
    }
    
    /**
     * Sets up kind 5. It is like kind 4 but has its own sequences, 6 to 12, and it is the only
     * setup with canRetreat, so it may dodge while the player strikes.
     */
    final void setupTypeFive() {
        kind = 5;
        specialHitAnim = 25;
        attackPower = 45;
        isFinished = false;
        showsBossBar = false;
        canRetreat = true;
        facing = 2;
        attackRange = 40;
        moveSpeed = 4;
        
        attackDelay = 4;
        chaseState = 6;
        super.state = 6;
        attackState = 9;
        idleState = 7;
        walkState = 8;
        hurtState = 10;
        deathState = 11;
        // dodgeState 12 names a real sequence, which the dodge branch plays while shifting by
        // moveOffset.
        dodgeState = 12;
        secondaryAttackAnim = 0;
        firstHitFrame = 2;
        lastHitFrame = 3;
        entryState = -1;
        frameIndex = 0;
        dodgeOdds = 5;
        promptKeys = new int[]{48, 49, 50};
       
        stunTimeout = 40;
        grabFirstAnim = 22;
        grabSecondAnim = 23;
        grabFinalAnim = 19;
        grabStartState = 44;
        grabWaitSecondAnim = 24;
        
        this.isBoss = false;
        isAggressive = true;
        canCharge = true;
        hasSecondaryAttack = false;
        attackRanges = new int[]{0, 0, 0};
        resetFrame();
        useSecondaryAttack = false;
        behaviour = 0;
        
    }
    
    /**
     * Sets up kind 6 for the hovering behaviour 2. It reads the current x and y as its home, so it
     * must run after the monster has its position; a later init call resets targetX to 0 and so
     * changes that home x. It waits in chaseState until the player is level with it, then dives
     * again and again, flying home between dives.
     */
    final void setupTypeSix() {
        kind = 6;
        attackPower = 30;
        showsBossBar = false;
        targetX = super.x;
        homeY = super.y;
        isFinished = false;
        canRetreat = false;
        facing = 2;
        // The ranges and moveSpeed are zero because behaviour 2 moves in fixed 6-pixel steps and
        // hits through its own contact boxes.
        attackRange = 0;
        moveSpeed = 0;
        
        attackDelay = 0;
        specialHitAnim = 6;
        chaseState = -10;
        super.state = -10;
        attackState = 4;
        idleState = 5;
        // walkState -2 is the return flight; paintEffects draws it with the attackState sequence.
        walkState = -2;
        hurtState = 2;
        deathState = 3;
        dodgeState = -9;
        secondaryAttackAnim = -9;
        firstHitFrame = 5;
        lastHitFrame = 6;
        entryState = -4;
        frameIndex = 0;
        dodgeOdds = 5;
        promptKeys = new int[]{48, 49, 50}; 
       
        stunTimeout = 40;
        grabFirstAnim = 22;
        grabSecondAnim = 23;
        grabFinalAnim = 19;
        grabStartState = 44;
        grabWaitSecondAnim = 24;
        
        this.isBoss = false;
        isAggressive = true;
        canCharge = false;
        hasSecondaryAttack = false;
        attackRanges = new int[]{0, 0, 0};
        resetFrame();
        useSecondaryAttack = false;
        // Behaviour 2 picks the hover state machine in updateAi and its drawing in paintEffects.
        behaviour = 2;
        
    }
    
    /**
     * Damage is ignored while the monster is hurt, dying or in its entry state. Kinds 0, 1 and 3
     * also shrug off hits during their attack. A monster that is dodging keeps its health and
     * state, but still has its frame reset and its knockback recomputed.
     */
    public final void push(int knockbackX, int damage) {
        // In these three states the whole call does nothing, not even the frame reset.
        if (super.state != hurtState 
                && super.state != deathState 
                && super.state != entryState) {
            // For kinds 0, 1 and 3 an attack can't be interrupted: the hit is dropped and the
            // attack keeps playing.
            if((kind != 3 && kind != 0 && kind != 1 ) || super.state != attackState) {
                // A dodging monster keeps its state and hp, but the rest of the method still runs.
                if (super.state != dodgeState) {
                    super.state = hurtState;
                  
                     // In behaviour 4, health (hp) only drops while it is above 160. The rest is
                     // handled by updateMove, which sends the monster into state -22 once health
                     // reaches 160 or less.
                     if (behaviour == 4)
                        {    
                            if  (hp > 160)
                               hp -= damage;
                        }
                    else hp -= damage;  
                }
        
                // Restarts the hurt animation, or the dodge, which then replays from frame 0.
                resetFrame();
                // This is also checked for a dodging monster, so one whose hp is already 0 or less
                // is switched to its death state here.
                if (hp <= 0) {
                    super.state = deathState;
                } else if (isAggressive && knockbackX != 0) {
                    pendingX = knockbackX;
                    // The knockback offset is half the distance to knockbackX per qualifying
                    // frame. For example, a knockbackX of 200 and a monster at 100 gives 50 per
                    // frame.
                    moveOffset = (pendingX - super.x) / 2;
                } else {
                    // Clears any knockback left over from an earlier hit.
                    pendingX = 0;
                    moveOffset = 0;
                }
            }
        }
    }
    
    /**
     * Hits are ignored while the state equals specialHitAnim. Otherwise the state jumps straight to
     * idle or death, with no hurt animation.
     */
    public final void receiveHit(int damage) {
        if (super.state != specialHitAnim) {
            // In behaviour 4, health is clamped at 160 instead of falling through. This keeps the
            // boss alive for the -22 sequence.
            if (behaviour == 4 && (hp - damage) <= 160)
                hp = 160;
            else hp -= damage;
            // For non-negative damage in behaviour 4, hp stays at 160 or more here, so this test
            // can only end monsters of the other behaviours.
            if (hp <= 0) {
                super.state = deathState;
            } else {
                // Going straight to idleState skips updateMove, so no knockback or stun check
                // follows this kind of hit.
                super.state = idleState;
            }
        }
    }
    
    /**
     * behaviour picks the state machine: 0 for ground monsters, 2 for the hovering kind 6 and 4 for
     * the alt boss. Any other behaviour does nothing, and the draw offsets are not updated either.
     */
    public final void updateAi(Player2 player) {
        // Each case ends by recomputing the draw offsets, after any movement made in that tick.
        switch (behaviour) {
            case 0: 
                // chaseState plays its sequence once and then returns to idle; every kind except 2
                // only animates here.
                if (super.state == chaseState) {
                    advanceFrame();
                    
                    if (kind == 2)
                    {
                        // Kind 2 tests one box per frame: at frame 3 a box from x-10, y-29 sized
                        // 20 by 29, and at frame 4 a taller one from x-15, y-72 sized 29 by 72.
                        // The damage is a fixed 50 through takeHit rather than attackPower.
                        if (getFrameIndex() == 3)
                        {
                            int[][] hitboxes = player.getHitboxes();
                            if (GameUtil.rectsOverlap(x - 10, y - 29, 20, 29, hitboxes[0][0], hitboxes[0][1], hitboxes[1][0], hitboxes[1][1])) {
                                player.takeHit(50);
                            }                              
                        }
                        else if (getFrameIndex() == 4)
                        {
                            int[][] hitboxes = player.getHitboxes();
                            if (GameUtil.rectsOverlap(x - 15, y - 72, 29, 72, hitboxes[0][0], hitboxes[0][1], hitboxes[1][0], hitboxes[1][1])) {
                                player.takeHit(50);
                            }                              
                        }
                
                    }
                    
                    // A frame index at or past the sequence length marks its end; tests like this
                    // end every one-shot animation in updateAi.
                    if (getFrameIndex() >= sequences[chaseState].length) {
                        super.state = idleState;
                        resetFrame();
                    }
                } else if (super.state == walkState) {
                    // An attack can only start when stateTimer equals attackDelay exactly. The
                    // timer wraps to 0 after it passes attackDelay (see the end of case 0), so
                    // attacks are spaced at least attackDelay+1 ticks apart.
                    if (stateTimer == attackDelay && canAttackTarget(player)) {
                        targetX = -1;
                        stateTimer = 0;
                        setState(attackState);
                    } else if (Math.abs(targetX - super.x) > 29 
                            && targetX != -1 
                            && player.canAct()) {
                        if (player.isStriking() 
                                && GameUtil.randomInt(dodgeOdds) == 0 
                                && canRetreat) {
                            setState(dodgeState);
                        } else {
                            // walkAhead moves in the facing direction rather than toward targetX
                            // and turns the monster round when it is blocked. The walk also ends
                            // when its sequence runs out.
                            walkAhead();
                        }
                    } else {
                        targetX = -1;
                        setState(idleState);
                    }
                    stateTimer++;
                } else if (super.state == idleState) {
                    advanceFrame();
                    // canAttackTarget runs before the timer test, so it may turn the monster
                    // toward the player even on ticks when no attack can start.
                    if (canAttackTarget(player) && stateTimer == attackDelay) { 
                        stateTimer = 0;
                        setState(attackState);
                    } else {
                        boolean targetSpotted;
                        // Spotting uses the wider attackReach and may also turn the monster; the
                        // player's x is saved as the walk target.
                        if (isInAttackRange(player, attackReach, true) && player.canAct()) {
                            targetX = player.x;
                            targetSpotted = true;
                        } else {
                            targetSpotted = false;
                        }

                        // chargeCount grows once per idle tick after this test, so, starting from
                        // 0, a charge is first possible on the fifth idle tick.
                        if (targetSpotted && canCharge && chargeCount >= 4) {
                            setState(walkState);
                            chargeCount = 0;
                        } else if (player.isStriking() 
                                && GameUtil.randomInt(dodgeOdds) == 0 
                                && canRetreat) {
                            setState(dodgeState);
                        }
                    }
            
                    chargeCount++;
        
                    stateTimer++;
                } else if (super.state == attackState) {
                    advanceFrame();
                    // The secondary attack hits at most once on each of frames 3, 4 and 5, each
                    // with a wider reach. Frame 3 also starts the effect at the current position.
                    if (useSecondaryAttack) {
                        if (getFrameIndex() == 3) {
                            if (isInAttackRange(player, attackRanges[0], false)) {
                                player.applyDamage(attackPower, facing);
                            }
                            effectX = super.x;
                            effectY = super.y;
                            effectFrame = 0;
                            showEffect = true;
                        } else if (getFrameIndex() == 4 
                                && isInAttackRange(player, attackRanges[1], false)) {
                            player.applyDamage(attackPower, facing);
                        } else if (getFrameIndex() == 5 
                                && isInAttackRange(player, attackRanges[2], false)) {
                            player.applyDamage(attackPower, facing);
                        }
                        // The secondary attack ends on the length of the secondaryAttackAnim
                        // sequence, not on that of attackState. The two lengths must match the
                        // frames checked above.
                        if (getFrameIndex() >= sequences[secondaryAttackAnim].length) {
                            setState(idleState);
                        }
                    } else {
                        // The primary attack hurts on every frame from firstHitFrame to
                        // lastHitFrame while the player is in range. Damage can therefore repeat
                        // across those frames.
                        if (getFrameIndex() >= firstHitFrame 
                                && getFrameIndex() <= lastHitFrame 
                                && isInAttackRange(player, attackRange, false)) {
                            player.applyDamage(attackPower, facing);
                        }
                        if (getFrameIndex() >= sequences[attackState].length) {
                            setState(idleState);
                        }
                    }
                } else if (super.state == hurtState) {
                    // updateMove applies the knockback, ends the hurt animation and may start the
                    // -22 stun.
                    updateMove();
                } else if (super.state == deathState) {

                    advanceFrame();
            
                    // Kinds 0, 2 and 3 release a burst at frame 2 and, like kinds 4, 5 and 9, call
                    // releaseEnergyPickups at frame 4; kind 1 and any other kind release nothing
                    // here.
                    switch (kind) 
                    {                         
                        case 0:
                        case 2:  
                        case 3:
                            if (getFrameIndex() == 2) {
                                int deltaX = player.x - super.x;
                                // The +9 keeps radius above zero. shrink is a tenth
                                // of it, with a floor of 2. For example, a distance of 31 gives 40
                                // and a shrink of 4.
                                int radius = Math.abs(deltaX) + 9;
                                int shrink = radius / 10;
                                int angleStep = -15;

                                // angleStep is -15 when the player is to the left or level, and
                                // 195 when to the right. The three effects go out 45 degrees
                                // apart, with the radius growing by 2 each time.
                                if (player.x - super.x > 0) {
                                    angleStep = 195;
                                }

                                if (shrink == 0) {
                                    shrink = 2;
                                }

                                Player2.addEffect(angleStep, radius, 1, shrink);
                                Player2.addEffect(angleStep + 45, radius + 2, 1, shrink);
                                Player2.addEffect(angleStep + 90, radius + 4, 1, shrink);
                            }
                            if (getFrameIndex() == 4) {
                                releaseEnergyPickups(player, 2);
                            }
                            break;
                        case 4:
                        case 5:
                        case 9:
                            if (getFrameIndex() == 4) {
                                releaseEnergyPickups(player, 2);
                            }
                            break;
                        default:
                            break;
                        
                    }
                 
                    // defeats grows on every update in which this test passes, so each monster
                    // counts once only if it stops being updated after isDone returns true.
                    if (getFrameIndex() >= sequences[deathState].length) {
                        isFinished = true;
                        defeats++;
                    }
                } else if (super.state == dodgeState) {
                    // From frame 2 on, the dodge shifts by moveOffset wherever the spot at y-16 is
                    // free. Only push sets moveOffset, so the dodge moves only if a hit lands
                    // during it.
                    if (LevelMap.instance.isFree(super.x + moveOffset, super.y - 16) 
                            && getFrameIndex() >= 2) {
                        super.x += moveOffset;
                    }
                    advanceFrame();
                    if (getFrameIndex() >= sequences[dodgeState].length) {
                        moveOffset = 0;
                        setState(idleState);
                    }
                    stateTimer++;
                } else if (super.state == -22) {
                    // updateGrabbable holds the stun logic and its end for both behaviour 0 and
                    // behaviour 4.
                    updateGrabbable();
                } else if (super.state == entryState) {
                    switch (kind) {
                        case 2: {
                            // Kind 2 in its entry state waits until the player is on its exact y
                            // and within attackReach. It then faces the player and enters
                            // chaseState.
                            if(super.y == player.y)
                            {
                                if(GameUtil.inRange(player.getX(), x, x  + attackReach))
                                {
                                    facing = 2;
                                    super.state = chaseState;
                                }
                                else if (GameUtil.inRange(player.getX(), x - attackReach, x))
                                {
                                    facing = 1;
                                    super.state = chaseState;
                                }
                            }
                            break;
                        }
                        default: {
                            // Other kinds play their entry sequence once and then go idle.
                            advanceFrame();
                            if (getFrameIndex() >= sequences[entryState].length) 
                            {
                                setState(idleState);
                            }
                            break;
                        }   
                    }
                }
                // Wrapping here, after every branch, is what makes stateTimer cycle from 0 to
                // attackDelay.
                if (stateTimer > attackDelay) {
                    stateTimer = 0;
                }
                updateScreenPos();
                return;
            
            // Behaviour 2: wait in chaseState, play idleState once, dive in attackState, fly home
            // in walkState, and repeat. It doesn't use stateTimer, so the idle sequence is the
            // only pause between dives.
            case 2:  
                if(super.state == chaseState)
                {
                    // The same wait as kind 2's entry, except that it moves on to idleState.
                    if(super.y == player.y)
                    {
                        if(GameUtil.inRange(player.getX(), x, x  + attackReach))
                        {
                            facing = 2;
                            super.state = idleState;
                        }
                        else if (GameUtil.inRange(player.getX(), x - attackReach, x))
                        {
                            facing = 1;
                            super.state = idleState;
                        }
                    }
                }
                else if(super.state == idleState)
                {
                    // The idle sequence plays once and is followed by a dive from frame 0.
                    advanceFrame();
                    if (getFrameIndex() >= sequences[idleState].length) 
                    {
                        resetFrame();
                        super.state = attackState;
                    }
                }
                else if(super.state == attackState)
                {
                    advanceFrame();
                    // The vertical chase steps one pixel per tick toward the player.
                    if(super.y != player.y)
                    {
                        if(super.y > player.getY())
                        {
                            super.y--;
                        }
                        else if (super.y < player.getY())
                        {
                            super.y++;
                        }
                            
                    }
                    // Horizontal pursuit is 6 pixels per tick, six times the vertical rate, and it
                    // keeps facing pointed at the player.
                    if(super.x > player.getX())
                    {
                        super.x -= 6;
                        facing = 1;
                    }
                    else if (super.x < player.getX())
                    {
                        facing = 2;
                        super.x +=6;
                    }  
                    player.getHitboxes();
                    // The contact box reaches 17 pixels ahead and 4 behind, up to 49 pixels above
                    // y, and is tested against a point 32 pixels above the player's y. A hit, or a
                    // player on another tile row, sends the monster home.
                    if (facing == 1)
                    {
                        if(GameUtil.withinBounds(player.x, player.y - 32, new int[][]{{super.x - 17, super.y - 49}, {super.x + 4, super.y}}))
                        {
                            player.applyDamage(attackPower, facing);
                            super.state = walkState;
                        }
                        else if(GameUtil.toTileIndex(player.y) != GameUtil.toTileIndex(super.y))
                        {
                            super.state = walkState;
                        }
                    }
                    else if(GameUtil.withinBounds(player.x, player.y - 32,  new int[][]{{super.x - 4, super.y - 49}, {super.x + 17, super.y}}))
                    {
                        player.applyDamage(attackPower, facing);
                        super.state = walkState;
                    }
                    else if(GameUtil.toTileIndex(player.y) != GameUtil.toTileIndex(super.y))
                    {
                        super.state = walkState;
                    }
                }
                else if(super.state == walkState)
                {
                    // The flight home moves up to 6 pixels per tick on each axis and may
                    // overshoot; the 16 by 16 box below is loose enough to catch it. For example,
                    // a y 2 above homeY steps to homeY+4, which is inside.
                    advanceFrame();
                    if(super.y > homeY)
                    {
                        super.y -= 6;
                    }
                    else if (super.y < homeY)
                    {
                        super.y += 6;
                    }
                    if(super.x > targetX)
                    {
                        super.x -= 6;
                        facing = 1;
                    }
                    else if (super.x < targetX)
                    {
                        facing = 2;
                        super.x +=6;
                    }
                    if(GameUtil.withinBounds(super.x, super.y, new int[][]{{targetX, homeY}, {targetX + 16, homeY + 16}}))
                        super.state = attackState;
                    
                }
                else if(super.state == hurtState)
                {
                    // Knockback is 15 pixels per tick in the player's facing direction, with no
                    // map check, until the hurt sequence ends; the monster then dives again.
                    advanceFrame();
                    if (player.facing == 1)
                        super.x -= 15;
                    else
                        super.x += 15;
                    if (getFrameIndex() >= sequences[hurtState].length) {
                        super.state = attackState;
                        resetFrame();
                    }
                }
                else if(super.state == deathState)
                {
                    advanceFrame();
                    if (getFrameIndex() >= sequences[deathState].length) {
                        // Unlike behaviour 0, the pickups are released only at the very end,
                        // together with isFinished.
                        releaseEnergyPickups(player, 2);
                        isFinished = true;
                        defeats++;
                    }
                }
                updateScreenPos();
                return;   
            case 4:
                // When stateTimer equals attackDelay, the boss picks one of three attacks by
                // distance: first a body box overlapping the player (variant 1), then a reach of
                // 69 (variant 2), then anything within 120 (variant 3, a charge).
                if (super.state == idleState) {
                    advanceFrame();
                    int[][] hitboxes2 = player.getHitboxes();
                    // The box spans from x to the right, whatever the facing.
                    if (GameUtil.rectsOverlap(super.x, super.y - 63, 63, 71, hitboxes2[0][0], hitboxes2[0][1], hitboxes2[1][0], hitboxes2[1][1]) 
                                && stateTimer == attackDelay) {
                        super.state = attackState;
                        attackVariant = 1;
                        resetFrame();
                    } else if (isInAttackRange(player, 69, true) 
                            && stateTimer == attackDelay) {
                        super.state = attackState;
                        attackVariant = 2;
                        resetFrame();
                    } else {
                        int deltaX = super.x - player.getX();
                        int minRange = 120;
                        // Within 120 pixels the boss turns toward the player on every idle tick,
                        // even when no attack starts.
                        if (Math.abs(deltaX) <= minRange) {
                            if (deltaX > 0 && facing == 2) {
                                flipDirection();
                            } else if (deltaX < 0 && facing == 1) {
                                flipDirection();
                            }
                        
                        }
                        if (Math.abs(deltaX) <= minRange 
                                && stateTimer == attackDelay) {
                            targetX = player.x;
                            super.state = attackState;
                            attackVariant = 3;
                            resetFrame();
                        }
                    }
                    stateTimer++;
                } else if (super.state == hurtState) {
                    updateMove();
                    // updateMove also increments stateTimer, so the timer moves by two on each
                    // hurt tick.
                    stateTimer++;
                } else if (super.state == attackState) {
                    switch (attackVariant) {
                        case 1:
                            advanceFrame();
                            if (getFrameIndex() >= 7 
                                    && getFrameIndex() <= 9) {
                                int[][] hitboxes = player.getHitboxes();
                                if (GameUtil.rectsOverlap(super.x, super.y - 63, 63, 71, hitboxes[0][0], hitboxes[0][1], hitboxes[1][0], hitboxes[1][1])) {
                                    player.applyDamage(attackPower, facing);
                                }
                            }
                            break;
                        case 2:
                            advanceFrame();
                            if (getFrameIndex() >= 9 
                                    && getFrameIndex() <= 13 
                                    && isInAttackRange(player, 70, false)) {
                                // Variant 2 deals half of attackPower on each of frames 9 to 13.
                                player.applyDamage(attackPower / 2, facing);
                            }
                            break;
                        case 3:
                            // The charge walks at moveSpeed until the 41 by 59 body box touches
                            // the player, then switches to variant 4 from frame 0. walkAhead can
                            // also end it by going idle when the walk sequence runs out.
                            walkAhead();
                            int[][] hitboxes = player.getHitboxes();
                            if (GameUtil.rectsOverlap(super.x, super.y - 59, 41, 59, hitboxes[0][0], hitboxes[0][1], hitboxes[1][0], hitboxes[1][1])) {
                                player.applyDamage(attackPower, facing);
                                attackVariant = 4;
                                resetFrame();
                            }
                            break;
                        case 4:
                            // Variant 4 has two damage windows, frames 2 to 4 and frames 11 to 15.
                            advanceFrame();
                            if (getFrameIndex() >= 2 
                                    && getFrameIndex() <= 4 
                                    && isInAttackRange(player, 70, false)) {
                                player.applyDamage(attackPower, facing);
                            } else if (getFrameIndex() >= 11 
                                    && getFrameIndex() <= 15 
                                    && isInAttackRange(player, 70, false)) {
                                player.applyDamage(attackPower, facing);
                            }
                            break;
                    }
                    // attackVariant is also the sequence index, so each variant ends when its own
                    // sequence does.
                    if (getFrameIndex() >= sequences[attackVariant].length) {
                        setState(idleState);
                    
                    }
                } else if (super.state == -22) {
                    updateGrabbable();
                } else if (super.state == deathState) {
                    advanceFrame();
                    if (getFrameIndex() >= sequences[deathState].length) {
                        isFinished = true;
                        defeats++;
                    }
                }
                if (stateTimer > attackDelay) {
                    stateTimer = 0;
                }
                updateScreenPos();    
                return;
        }
    }
     
    /**
     * Advances the frame and draws the specialHitAnim sequence whatever the state is; the state
     * itself is left unchanged.
     */
    final void render(Graphics g) {
        advanceFrame();
        drawFrame(g, specialHitAnim);
    }
    /**
     * Steps moveSpeed pixels in the facing direction, or turns round instead when the next spot
     * has no ground at y or is blocked at y-16. For example, moveSpeed 8 with facing 1 gives a
     * step of -8. The walk ends when the walkState sequence runs out, whichever state called this.
     */
    private void walkAhead() {
        advanceFrame();
        byte movement = moveSpeed;
        if (facing == 1) {
            movement = (byte) -moveSpeed;
        }
        if (LevelMap.instance.isLandable(super.x + movement, super.y) 
                && LevelMap.instance.isFree(super.x + movement, super.y - 16)) {
            super.x += movement;
        } else {
            flipDirection();
        }
        if (getFrameIndex() >= sequences[walkState].length) {
            setState(idleState);
            resetFrame();
        }
    }
    /**
     * Clearing targetX to -1 ends a walk in behaviour 0, which needs a target other than -1 to go
     * on.
     */
    private void flipDirection() {
        if (facing == 1) {
            facing = 2;
        } else {
            facing = 1;
        }
        targetX = -1;
    }
    /**
     * Draws the body for its behaviour and state at drawOffsetX and drawOffsetY, which
     * updateScreenPos sets, then the secondary effect and the boss bar.
     */
    public final void paintEffects(Graphics g) {
        
        switch (behaviour) {
            case 0: 
                switch (kind) {
                    case 0: 
                    case 3:
                    case 4:
                    case 5:
                    case 9:
                        // Kinds 0, 3, 4, 5 and 9 get a shadow 4 pixels above the draw position,
                        // except while stunned or dying.
                        if (super.state != -22 
                                && super.state != deathState) 
                        {
                            g.drawImage(shadowImage, drawOffsetX, drawOffsetY - 4, Graphics.HCENTER | Graphics.VCENTER);
                        }
                }
                if (super.state == -22 ) {
                    drawGrabbable(g);
                } else if (super.state == attackState && useSecondaryAttack) {
                    drawFrame(g, secondaryAttackAnim);
                }
                else if(super.state == entryState)
                {
                    // Kind 2 draws nothing in its entry state, so it stays invisible until it
                    // moves to chaseState.
                    switch (kind)  
                    {
                       
                        case 2:
                            break;
                        default:
                            drawFrame(g, super.state);
                            
                    }
                }
                else {
                    drawFrame(g, super.state);
                }
                // The effect always uses sequence 5 and is placed at the world position saved in
                // updateAi, minus the camera.
                if (showEffect) {
                    byte animType;
                    animType = 5;
                    switch (facing) {
                        case 1:
                            // facing 1 draws the effect mirrored and facing 2 draws it
                            // unmirrored. Any other facing skips the effect but still advances
                            // its frame.
                            GameUtil.drawSprites(image, g, frames[sequences[animType][effectFrame]], parts, effectX - stage.cameraX, effectY - stage.cameraY, 0, true);
                            break;
                        case 2:
                            GameUtil.drawSprites(image, g, frames[sequences[animType][effectFrame]], parts, effectX - stage.cameraX, effectY - stage.cameraY, 0, false);
                            break;
                    }
                    effectFrame++;
                    if (effectFrame >= sequences[animType].length) {
                        effectFrame = 0;
                        showEffect = false;
                    }
                }
                break;
            
            case 4:
                // During attacks behaviour 4 draws the sequence at attackVariant, since variants 1
                // to 4 are sequence indices.
                if (super.state == -22 ) {
                    drawGrabbable(g);
                } else if(super.state == attackState)
                    drawFrame(g, attackVariant);
                else {
                    drawFrame(g, super.state);
                }
                break;
            
            case 2:
                // chaseState is not in this list, so kind 6 isn't drawn while it waits for the
                // player.
                if (super.state == attackState
                        || super.state == hurtState
                        || super.state == idleState )
                {
                    drawFrame(g, super.state);
                }
                else if (super.state == walkState )
                {
                    drawFrame(g, attackState);
                }
                else if (super.state == deathState )
                {
                    drawFrame(g, deathState);
                }
                break;
        }
        
        // boss health bar, shown only while the boss is near the visible area
        if (showsBossBar) {
            // A 90-pixel margin keeps the bar up while the boss is just off screen to the left or
            // right; there is no vertical margin.
            if (super.x > Sprite.stage.cameraX  - 90 
                    && super.x < Sprite.stage.cameraX + Sprite.stage.viewWidth + 90 
                    && super.y > Sprite.stage.cameraY 
                    && super.y < Sprite.stage.cameraY + Sprite.stage.viewHeight) {
                // barSize picks how many 45-pixel health icons make up the bar: 0 gives one, 2
                // gives two and 4 gives three. Any other value draws nothing.
                switch (barSize) {
                    case 0:
                        GameUtil.drawSprites(healthBarImage, g, barFrames[barSequences[0][0]], barParts, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 0, false);
                        // Boss bar fill: the clip starts at the bar's right end minus 60 and keeps
                        // hp/maxHp of the 45-pixel icon. At full health the offset is 0 and
                        // the width 45; at half health (maxHp 200, hp 100) it starts 22
                        // pixels further right and is 22 wide. A zero maxHp would divide by zero
                        // here.
                        g.setClip(GameCanvas.screenWidth - 60 + (maxHp - hp) * 45 / maxHp, GameCanvas.screenHeight - 11, hp * 45 / maxHp, 3);
                        g.drawImage(healthIcon, GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        GameUtil.drawSprites(healthBarImage, g, barFrames[barSequences[0][1]], barParts, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 0, false);
                        // Two icons side by side give a 90-pixel bar, so the ratio is scaled by
                        // 2*45 and the start is moved 45 left. For example, hp 150 of maxHp
                        // 200 gives a width of 67.
                        g.setClip(GameCanvas.screenWidth - 60 + ((maxHp - hp) * 2 * 45) / maxHp - 45, GameCanvas.screenHeight - 11, (hp * 2 * 45) / maxHp, 3);
                        g.drawImage(healthIcon, GameCanvas.screenWidth - 60 - 45, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(healthIcon, GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        // Three icons make a 135-pixel bar. For example, hp 90 of maxHp 180 gives
                        // a width of 67 starting 83 pixels left of the right edge, so the fill
                        // stays right-aligned and shrinks from its left end.
                        GameUtil.drawSprites(healthBarImage, g, barFrames[barSequences[0][2]], barParts, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 0, false);
                        g.setClip(GameCanvas.screenWidth - 60 + ((maxHp - hp) * 3 * 45) / maxHp - 90, GameCanvas.screenHeight - 11, (hp * 3 * 45) / maxHp, 3);
                        g.drawImage(healthIcon, GameCanvas.screenWidth - 60 - 90, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(healthIcon, GameCanvas.screenWidth - 60 - 45, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(healthIcon, GameCanvas.screenWidth - 60, GameCanvas.screenHeight - 11, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
    /**
     * Returns whether an attack may start now and records which one in useSecondaryAttack. The
     * primary reach is tried first, then attackRanges[2], the widest secondary reach; either test
     * may turn the monster.
     */
    private boolean canAttackTarget(Player2 player) {
        
        if (!player.canAct()) {
            return false;
        }
        if (hasSecondaryAttack) {
            if (isInAttackRange(player, attackRange, true)) {
                useSecondaryAttack = false;
                return true;
            } else if (isInAttackRange(player, attackRanges[2], true)) {
                useSecondaryAttack = true;
                return true;
            } else {
                return false;
            }
        } else {
            useSecondaryAttack = false;
            return isInAttackRange(player, attackRange, true);
        }
    }
    /**
     * True only when the player is within range pixels horizontally, the monster's tile row is one
     * greater than the player's, and the player is in front. A player behind gives false and, with
     * autoTurn, a flip, so the next call can succeed. For example, facing 2 with the player 30
     * pixels to the left gives deltaX 30, false and a turn to facing 1.
     */
    private boolean isInAttackRange(Player2 player, int range, boolean autoTurn) {
        int deltaX = super.x - player.getX();
        if (Math.abs(deltaX) <= range 
                && GameUtil.toTileIndex(super.y) == (GameUtil.toTileIndex(player.getY())) + 1) {
            if (deltaX > 0 && facing == 2) {
                if (autoTurn) {
                    flipDirection();
                }
                return false;
            } else if (deltaX < 0 && facing == 1) {
                if (autoTurn) {
                    flipDirection();
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * State changes that must replay from frame 0 go through here; the direct writes to state
     * elsewhere keep the old frame index.
     */
    private void setState(byte newState) {
        super.state = newState;
        resetFrame();
    }

    /**
     * Converts the world position to screen coordinates, drawing 5 pixels higher than y.
     */
    public final void updateScreenPos() {
        drawOffsetX = super.x - Sprite.stage.cameraX;
        drawOffsetY = super.y - Sprite.stage.cameraY - 5;
    }
    /**
     * inputState -2 counts up to stunTimeout and then returns to idle. Only the grabFinal input
     * ends the monster after its grabFinalAnim sequence has played.
     */
    private void updateGrabbable() {
        // The timeout only runs while waiting at -2; once inputState moves to a grab step, the
        // count stops.
        if (inputState == -2) {
            advanceFrame();
            stunTimer++;
            if (stunTimer > stunTimeout) {
                setState(idleState);
                stunTimer = 0;
                return;
            }
        } else if (inputState != Arena.grabFirst
                && inputState != Arena.grabSecond
                && inputState == Arena.grabFinal
                && getFrameIndex() >= sequences[grabFinalAnim].length) {
            // Like the death branches, this counts a defeat on each update that meets the test.
            isFinished = true;
            defeats++;
        }
    }

    /**
     * Draws the stunned monster by grab step. Waiting steps show a button prompt 65 pixels above
     * the draw position over a pose, while grab steps play their own sequence. An inputState that
     * matches none of these draws nothing.
     */
    private void drawGrabbable(Graphics g) {
        if (inputState == -2) {
            drawFrame(g, promptKeys[0], drawOffsetX, drawOffsetY - 65);
            drawFrame(g, idleState);
            return;
        }
        if (inputState == Arena.grabFirst) {
            drawFrame(g, grabFirstAnim);
            return;
        }
        if (inputState == Arena.grabSecond) {
            drawFrame(g, grabSecondAnim);
            return;
        }
        if (inputState == Arena.grabWaitFirst) {
            drawFrame(g, promptKeys[1], drawOffsetX, drawOffsetY - 65);
            drawFrame(g, hurtState);
            return;
        }
        if (inputState == Arena.grabFinal) {
            drawFrame(g, grabFinalAnim);
            return;
        }
        if (inputState == Arena.grabWaitSecond) {
            drawFrame(g, promptKeys[2], drawOffsetX, drawOffsetY - 65);
            drawFrame(g, grabWaitSecondAnim);
        }
    }
    /**
     * Hurt update shared by behaviours 0 and 4. From frame 2 on, knockback moves x by moveOffset
     * on each tick where the new spot has ground at y and is free at y-16 and y-40. For example, a
     * moveOffset of 50 moves 50 pixels on every such frame, not 50 in all.
     */
    private void updateMove() {
        if (LevelMap.instance.isFree(super.x + moveOffset, super.y - 16) 
                && getFrameIndex() >= 2 
                && LevelMap.instance.isLandable(super.x + moveOffset, super.y) 
                && LevelMap.instance.isFree(super.x + moveOffset, super.y - 40)) {
            super.x += moveOffset;
        }
        advanceFrame();
        // The stun check runs only once the hurt sequence has finished, so hp is tested after all
        // the knockback.
        if (getFrameIndex() >= sequences[hurtState].length) {
            moveOffset = 0;
            // Bosses outside behaviour 4 enter state -22 once health is 120 or less. Behaviour 4
            // does so at 160 or less.
            if (isBoss && hp <= 120 && behaviour != 4) {
                stun((byte) -2);
            } else if (behaviour == 4 && hp <=  160) {
                stun((byte) -2);
            }  else {
                setState(idleState);
            }
        }
        stateTimer++;
    }
    
    
    
    /**
     * True exactly while the monster is in the -22 stun.
     */
    public final boolean isGrabbable() {
        if (super.state == -22) {
            return true;
        } else {
            return false;
        }
    }
    // state -22 waits for an arena event or for the stun timeout
    private void stun(byte inputType) {
        setState((byte) -22);
        // -2 is the waiting step that updateGrabbable times and drawGrabbable prompts for with
        // promptKeys[0].
        inputState = -2;
    }

   /**
    * Ends any stun at once by going idle and clearing the stun count.
    */
   final void resetState() {
        setState(idleState);
        stunTimer = 0;
    }
    /**
     * Maps a key code to its button row in buttonSequences. Other codes fall back to row 0. frameCounter
     * is shared across all calls, so several overlays drawn in one frame advance one counter.
     */
    private void drawFrame(Graphics g, int keyCode, int xPos, int yPos) {

        byte index = 0;

        // KEY_NUM0 and any other code fall back to row 0, the same row as KEY_NUM1.
        switch (keyCode) {
            case Canvas.KEY_POUND:
                index = 9;
                break;
            case Canvas.KEY_STAR:
                index = 10;
                break;
            case Canvas.KEY_NUM1:
                index = 0;
                break;
            case Canvas.KEY_NUM2:
                index = 1;
                break;
            case Canvas.KEY_NUM3:
                index = 2;
                break;
            case Canvas.KEY_NUM4:
                index = 3;
                break;
            case Canvas.KEY_NUM5:
                index = 4;
                break;
            case Canvas.KEY_NUM6:
                index = 5;
                break;
            case Canvas.KEY_NUM7:
                index = 6;
                break;
            case Canvas.KEY_NUM8:
                index = 7;
                break;
            case Canvas.KEY_NUM9:
                index = 8;
                break;
        }
        // The counter moves before drawing, so with a 3-entry row the frames shown run 1, 2, 0, 1.
        // A counter left high by a longer row wraps to 0 on the next call.
        frameCounter++;
        if (frameCounter >= buttonSequences[index].length) {
            frameCounter = 0;
        }
        GameUtil.drawSprites(buttonImage, g, buttonFrames[buttonSequences[index][frameCounter]], buttonParts, xPos, yPos, 0, false);
    }
    private void releaseEnergyPickups(Player2 player, int waveType) {
        // Here shrink is a tenth of the distance, with a floor of
        // 2, while the distance itself is passed as the radius.
        int radius = Math.abs(player.x - super.x);
        int shrink = radius / 10;
        // The angle is 0 or 180 with type 2, where the death burst uses -15 or 195 with type 1.
        // For example, a distance of 35 gives shrink 3 and radii 35, 37 and 39.
        int angle = 0;
        if (player.x - super.x > 0) {
            angle = 180;
        }
        if (shrink == 0) {
            shrink = 2;
        }
        Player2.addEffect(angle, radius, 2, shrink);
        Player2.addEffect(angle + 45, radius + 2, 2, shrink);
        Player2.addEffect(angle + 90, radius + 4, 2, shrink);
    }
    /**
     * Places the monster, sets attackReach and clears the per-life counters and the secondary
     * effect; it sets none of the kind fields that the setup methods fill. It ends with resetFrame
     * and updateScreenPos, so the first draw happens at the new spot.
     */
    public final void init(int posX, int posY, int reach, TileMap stage) {
        super.initialize(posX, posY, stage);
        attackReach = reach;
        targetX = 0;
        inputState = 0;
        stunTimer = 0;
        effectFrame = 0;
        effectX = 0;
        effectY = 0;
        showEffect = false;
        stateTimer = 0;
        useSecondaryAttack = false;
        // Variant 1 is only a starting value; behaviour 4 picks the real variant when an attack
        // starts.
        attackVariant = 1;
        chargeCount = 0;
        resetFrame();
        updateScreenPos();
    }
    /**
     * True once the death or final grab sequence has finished, and also before any setup method
     * has run.
     */
    public final boolean isDone() {
        return isFinished;
    }
    /**
     * Draws sequence 0 without advancing the frame.
     */
    public final void renderBaseFrame(Graphics g) {
        drawFrame(g, 0);
    }
    /**
     * Advances the frame and draws sequence 11, whatever the state.
     */
    public final void renderIdle(Graphics g) {
        advanceFrame();
        drawFrame(g, 11);
    }
    /**
     * True while the monster is in its idle state; in setups where several states share
     * idleState's index, those count as idle too.
     */
    public final boolean isIdle() {
        if (super.state == idleState) {
            return true;
        } else {
            return false;
        }
    }

}
