/*
 * Runs one actor's per-tick behaviour. updateState is the tick: it advances the attack-chain
 * timer, up to four projectile players, the animation step, the one queued action and the
 * knockdown and defeat handling, then the inherited hit-box and finish steps. Requests arrive
 * through queueAction, which accepts at most one action between calls of applyQueuedAction, and
 * that call turns it into startAction or startAttackPhase. stepAnimation reads frameTable for
 * sprite frames and per-frame movement, or runs a ballistic arc after setArcParams. When an action
 * runs out of frames, it picks the next one from input, the aiPlanner queues, combo rules or
 * actionParams. The owner screen and its player are shared state: this class writes their attack
 * table, hit effect, camera offset and screen state, and the static Party stage values.
 */
package unnamed;

/**
 * Drives a character's animation state, queued actions, attack phases and knockback.
 */
public final class ActionController
        extends ActorBase {
    /**
     * Used only for unitType above 1: planMove while walking, and its command and action queues
     * when an action ends. The constructor leaves it null, so it must be assigned before such an
     * actor is updated.
     */
    public ActionPlanner aiPlanner;
    /**
     * The screen whose player, camera, hit effect, task and stage state this actor reads and
     * writes.
     */
    public GameScreen owner;
    /**
     * Replaced by a new player each time an attack row names a launch mode. updateState advances
     * each non-null projectile every tick, and the AI path waits for this one to stop running
     * before advancing its action queue.
     */
    public AnimationPlayer mainProjectile;
    /**
     * The second to fourth players are only recreated for launch modes 4 and 6. Other modes leave
     * them holding whatever they had.
     */
    public AnimationPlayer secondProjectile;
    public AnimationPlayer thirdProjectile;
    public AnimationPlayer fourthProjectile;
    public boolean isFlipped;
    /**
     * Ticks left, once the knockdown has ended, before defeatFinished is set. updateDefeat lowers
     * it by one per tick.
     */
    public short defeatDelay;
    public boolean defeatFinished;
    public boolean lootDropped;
    /**
     * Set to 20 on entering action 9 and lowered by one per update while that action lasts.
     */
    public short knockdownTimer;
    /**
     * Compared in stepAnimation, so the follow-ups to actions 17 and 19 are queued only when the
     * previously finished action differs.
     */
    public byte lastAction;
    /**
     * Row into frameTable and actionParams. startAction is the only method here that assigns it.
     */
    public byte currentAction;
    /**
     * Chooses most of the special cases below. Types 0 and 1 read keys and statusFlags. Types
     * above 1 use aiPlanner, show a health bar and report kills.
     */
    public byte unitType;
    public byte variant;
    public byte unitLevel;
    public int expReward;
    public int spriteOffsetX;
    public int spriteOffsetY;
    public int spriteWidth;
    public int spriteHeight;
    public int maxHitPoints;
    public int maxMana;
    public byte jumpLevel;
    public int hitPoints;
    public int mana;
    /**
     * -1 when nothing is pending. Its initial 0 means the first applyQueuedAction may issue an
     * idle.
     */
    private byte queuedAction;
    /**
     * False until the first applyQueuedAction, so queueAction drops earlier requests. Once a
     * request is taken it stays closed until the next apply, so the first request in a tick wins.
     */
    private boolean actionQueueOpen;
    /**
     * Indexed [action][frame]. Entry 0 is the sprite frame, and entries 1 and 2, when present, are
     * the x and y steps that stepAnimation applies. A row's length is the action's frame count.
     */
    public byte[][][] frameTable;
    /**
     * One row per action: the next action, then 1 if it loops and 1 if it can be cancelled. These
     * are passed to startAction when the action ends.
     */
    public byte[][] actionParams;
    /**
     * Row of attackTable[unitType] for the current attack. Column 1 gives the collision type and
     * column 2 the launch mode.
     */
    private byte attackPhase;
    /**
     * Position in the basic attack chain. Values 0 to 3 pick actions 2, 16, 17 and 19, and higher
     * values start nothing.
     */
    public byte attackStage;
    public byte comboCount;
    /**
     * Ticks spent idle or walking since the last attack request, capped at 7. Other non-chain
     * actions set it to 10.
     */
    public byte idleTimer;
    public boolean isCharging;
    public boolean isHoldingPose;
    /**
     * For unitType 0, picks which attackTable rows carry collision type 6 or 1. It also enables
     * the action 17 follow-up and its camera shake.
     */
    public byte comboLevel;
    public boolean isAirborne;
    /**
     * Cleared by every startAction. The end-of-action key check and the 19/20 chain in
     * stepAnimation need it true.
     */
    public boolean isGrounded;
    public boolean isFrameAdvancing;
    /**
     * Read from column 1 of the attack row. The value -1 triggers the heal for types 3, 7, 8 and
     * 9.
     */
    public byte collisionType;
    public byte hitState;
    /**
     * Counts follow-ups started from action 7 before the actor switches to an attack phase. It is
     * reset to 0 after the second one.
     */
    public byte repeatAttackCount;
    public boolean isDashing;
    /**
     * While true, stepAnimation runs the arc physics instead of frame movement. Landing clears it.
     */
    public boolean isSteppingArc;
    /**
     * Horizontal arc speed, applied in the facing direction and decayed on each arc step.
     */
    public int lateralSpeed;
    public int gravity;
    /**
     * Added to posY on each arc step, then reduced by gravity, so positive values rise.
     */
    public int verticalSpeed;

    /**
     * Only the owner is set. frameTable, actionParams, unit stats and, for unitType above 1,
     * aiPlanner are public and must be filled in before updateState dereferences them.
     */
    public ActionController(GameScreen ownerScreen) {
        this.owner = ownerScreen;
    }

    /**
     * Stores the rows in the inherited table field. startAttackPhase passes that field to each
     * AnimationPlayer it creates.
     */
    public final void setModuleRects(short[][] moduleRows) {
        this.table = moduleRows;
    }


    /**
     * Stores the rows in the inherited parts field, which every projectile player made in
     * startAttackPhase receives along with images.
     */
    public final void setFrameParts(short[][][] frameRows) {
        this.parts = frameRows;
    }

    /**
     * A request made while the gate is closed is dropped, not deferred.
     */
    public final void queueAction(byte requestedAction) {
        if (this.actionQueueOpen) {
            this.queuedAction = requestedAction;
            this.actionQueueOpen = false;
        }
    }

    /**
     * Reopens the gate first, so a request made later in this tick or the next is accepted. It
     * then maps queuedAction to an action and clears it. Any value outside 0, 1, 2, 10, 11, 12 and
     * 14, including -1, starts nothing.
     */
    public final void applyQueuedAction() {
        this.actionQueueOpen = true;
        switch (this.queuedAction) {
            case 0:
                // Idle restarts only when the actor is not already idle, so a repeated idle
                // request does not reset frameIndex.
                if (this.currentAction != 0) {
                    startAction((byte) 0, false, true);
                }
                break;
            case 1:
                startAction((byte) 1, false, true);
                break;
            case 2:
                // attackStage 0 to 3 gives action 2 on row 0, 16 on row 1, 17 on row 2 and 19 on
                // row 3. For example, the third request in a chain sees attackStage 2 and starts
                // action 17.
                switch (this.attackStage) {
                    case 0:
                        startAttackPhase((byte) 2, 0);
                        break;
                    case 1:
                        startAttackPhase((byte) 16, 1);
                        break;
                    case 2:
                        startAttackPhase((byte) 17, 2);
                        break;
                    case 3:
                        startAttackPhase((byte) 19, 3);
                }
                // Each attack request moves the chain on; idle or another action resets it.
                this.attackStage = ((byte) (this.attackStage + 1));
                this.idleTimer = 0;
                // With isHoldingPose cleared, the next idle start resets attackStage.
                this.isCharging = true;
                this.isHoldingPose = false;
                break;
            case 10:
                // unitType 0, 6 and 11 play action 10 as a plain action without reading
                // attackTable. Other types run it as attack row 4.
                if ((this.unitType != 6) && (this.unitType != 11) && (this.unitType != 0)) {
                    startAttackPhase((byte) 10, 4);
                } else {
                    startAction((byte) 10, false, true);
                }
                break;
            case 11:
                startAction((byte) 11, false, true);
                break;
            case 12:
                // unitType 0 plays action 12 plainly, and every other type runs it as attack row
                // 5.
                if (this.unitType == 0) {
                    startAction((byte) 12, false, true);
                } else {
                    startAttackPhase((byte) 12, 5);
                }
                break;
            case 14:
                startAttackPhase((byte) 14, 6);
                break;
            default:
                break;
        }
        // Clearing to -1 keeps the same request from running again on the next tick.
        this.queuedAction = -1;
    }

    /**
     * The request is skipped while already walking, because startAction would restart the walk
     * cycle at frame 0.
     */
    public final void queueWalk() {
        if (this.currentAction != 1) {
            queueAction((byte) 1);
        }
    }

    /**
     * stepAnimation adds these on each walking frame that has no step of its own.
     */
    private void setMoveDelta(byte deltaX, byte deltaY) {
        this.moveDeltaX = deltaX;
        this.moveDeltaY = deltaY;
    }

    /**
     * Every start resets frameIndex to 0, clears isGrounded, and at the end sets spriteFrame to
     * the new action's first frame. Cases 0, 1, 8 and 9 add side effects, and any other id only
     * becomes currentAction.
     */
    public final void startAction(byte actionId, boolean looped, boolean canCancel) {
        this.looping = looped;
        this.cancelable = canCancel;
        this.frameIndex = 0;
        this.isGrounded = false;
        this.isFrameAdvancing = true;
        switch (actionId) {
            case 1:
                this.isAirborne = false;
                this.currentAction = actionId;
                // Outside screenState 11, walking snaps posY to the unit's ground height: 20 for
                // unitType 6 and 11, 0 otherwise.
                if (this.owner.screenState != 11) {
                    if ((this.unitType == 6) || (this.unitType == 11)) {
                        this.posY = 20;
                    } else {
                        this.posY = 0;
                    }
                }


                break;
            case 0:
                // With screenState at 11, idle only sets currentAction and keeps position, speeds and
                // attackStage.
                if (this.owner.screenState != 11) {
                    this.lateralSpeed = 0;
                    this.gravity = 0;
                    // gravity is zeroed first, so verticalSpeed also ends at 0.
                    this.verticalSpeed = -this.gravity;
                    this.isAirborne = false;
                    if ((this.unitType == 6) || (this.unitType == 11)) {
                        this.posY = 20;
                    } else {
                        this.posY = 0;
                    }
                    // isHoldingPose keeps attackStage, so the chain can resume after an idle
                    // start.
                    if (!this.isHoldingPose) {
                        this.attackStage = 0;
                    }
                    setMoveDelta((byte) 0, (byte) 0);
                }
                this.currentAction = 0;
                break;
            case 8:
                // For unitType above 6, being launched holds the screen's hit effect for a
                // duration of 10 and records this type as the player's focusedUnit. Action 9
                // releases it only for the same type.
                if (this.unitType > 6) {
                    this.owner.hitEffect.active = true;
                    this.owner.hitEffect.duration = 10;
                    this.owner.hitEffect.timer = 0;
                    this.owner.hitEffect.held = true;
                    this.owner.player.focusedUnit = this.unitType;
                }
                this.currentAction = actionId;
                break;
            case 9:
                if ((this.unitType > 6) && (this.unitType == this.owner.player.focusedUnit) && (this.owner.hitEffect.held)) {
                    this.owner.player.focusedUnit = -1;
                    this.owner.hitEffect.held = false;
                    this.owner.hitEffect.active = false;
                    this.owner.hitEffect.duration = 0;
                    this.owner.hitEffect.timer = 0;
                }
                // Entering the knockdown starts its count: 10 ticks down, then the kill and the blink.
                if (this.currentAction != 9) this.knockdownTimer = 20;
                this.currentAction = actionId;
                break;
            default:
                this.currentAction = actionId;
                break;
        }
        // Math.abs makes a negative action id read the row of its positive value.
        this.spriteFrame = this.frameTable[Math.abs(this.currentAction)][this.frameIndex][0];
    }

    /**
     * Attack phases always loop. The phase number is the row of attackTable[unitType] used
     * below.
     */
    private void startAttackPhase(byte attackAction, int phaseRow) {
        startAction(attackAction, true, true);
        this.attackPhase = ((byte) phaseRow);
        // For unitType 0, comboLevel and comboCount decide which rows get a collision type
        // before it is read.
        if (this.unitType == 0) {
            // These writes change the shared attackTable in place, so they last into later phases
            // until rewritten. comboLevel 1 gives row 1 type 6, and comboLevel 2 moves it to row
            // 2. comboLevel 3 uses comboCount to put it on row 3, or to mark row 7 or row 8 with
            // 1.
            switch (this.comboLevel) {
                case 1:
                    this.owner.player.attackTable[this.unitType][1][1] = 6;
                    break;
                case 2:
                    this.owner.player.attackTable[this.unitType][1][1] = 0;
                    this.owner.player.attackTable[this.unitType][2][1] = 6;
                    break;
                case 3:
                    switch (this.comboCount) {
                        case 0:
                            this.owner.player.attackTable[this.unitType][1][1] = 0;
                            this.owner.player.attackTable[this.unitType][2][1] = 0;
                            this.owner.player.attackTable[this.unitType][3][1] = 6;
                            break;
                        case 1:
                            this.owner.player.attackTable[this.unitType][1][1] = 0;
                            this.owner.player.attackTable[this.unitType][2][1] = 0;
                            this.owner.player.attackTable[this.unitType][3][1] = 0;
                            this.owner.player.attackTable[this.unitType][7][1] = 1;
                            break;
                        case 2:
                            this.owner.player.attackTable[this.unitType][1][1] = 0;
                            this.owner.player.attackTable[this.unitType][2][1] = 0;
                            this.owner.player.attackTable[this.unitType][3][1] = 0;
                            this.owner.player.attackTable[this.unitType][7][1] = 0;
                            this.owner.player.attackTable[this.unitType][8][1] = 1;
                    }

                    break;
                default:
                    break;
            }
        }
        // The column-1 rewrites above must come before this read, because for unitType 0 they
        // choose which collisionType this phase picks up.
        this.collisionType = ((byte) this.owner.player.attackTable[this.unitType][this.attackPhase][1]);
        if ((this.unitType == 3) && (this.collisionType == -1)) {
            // The product is taken before dividing, so small values still gain something. With
            // maxHitPoints 15 the gain is 45/10 = 4. With maxHitPoints 100 and hitPoints 80, the sum
            // of 110 is clamped to 100.
            this.hitPoints += this.maxHitPoints * 3 / 10;
            if (this.hitPoints >= this.maxHitPoints) {
                this.hitPoints = this.maxHitPoints;
            }
        } else if (((this.unitType == 7) || (this.unitType == 8) || (this.unitType == 9)) && (this.collisionType == -1)) {
            // Types 7, 8 and 9 heal a fifth instead. For example, maxHitPoints 50 gives 100/10 =
            // 10, again clamped at the maximum.
            this.hitPoints += this.maxHitPoints * 2 / 10;
            if (this.hitPoints >= this.maxHitPoints) {
                this.hitPoints = this.maxHitPoints;
            }
        }
        byte launchMode;
        // Column 2 of the attack row picks the projectile mode, and -1 spawns nothing. Modes 4
        // and 6 also start secondProjectile, thirdProjectile and fourthProjectile.
        if ((launchMode = ((byte) this.owner.player.attackTable[this.unitType][this.attackPhase][2])) > -1) {
            // Each launch builds a fresh player from this actor's parts, images and table, which
            // replaces the previous mainProjectile.
            this.mainProjectile = new AnimationPlayer(this.parts, this.images, this.owner.player, this.table);
            if ((launchMode == 4) || (launchMode == 6)) {
                this.secondProjectile = new AnimationPlayer(this.parts, this.images, this.owner.player, this.table);
                this.thirdProjectile = new AnimationPlayer(this.parts, this.images, this.owner.player, this.table);
                this.fourthProjectile = new AnimationPlayer(this.parts, this.images, this.owner.player, this.table);
            }
            // Mode 0 mirrors the projectile against facing and sets remaining. placeId 13 gives
            // 20, then skillLevels[1] of 1, 2 or 3 overrides it with 15, 20 or 25. It then spawns
            // an effect into every slot not yet used, numbering the slots from 1.
            if (launchMode == 0) {
                this.mainProjectile.mirrored = (!this.facingRight);
                if (this.owner.placeId == 13) {
                    this.mainProjectile.remaining = 20;
                }
                if (this.owner.player.skillLevels[1] == 1) {
                    this.mainProjectile.remaining = 15;
                } else if (this.owner.player.skillLevels[1] == 2) {
                    this.mainProjectile.remaining = 20;
                } else if (this.owner.player.skillLevels[1] == 3) {
                    this.mainProjectile.remaining = 25;
                }
                for (int i = 0; i < this.mainProjectile.slotUsed.length; i++) {
                    if (!this.mainProjectile.slotUsed[i]) {
                        this.mainProjectile.spawnEffect(i + 1, this.owner.camera);
                    }
                }
                this.mainProjectile.enabled = true;
                this.mainProjectile.rainActive = true;
            } else if (launchMode == 1) {
                // Modes 1 and 5 start at the x and z of owner.player.player at height 0, not at
                // this actor.
                this.mainProjectile.start(this.mainProjectile.modeStarts[launchMode][0], this.unitType, this.attackPhase, this.owner.player.player.posX, 0, this.owner.player.player.posZ, !this.facingRight, this.owner.player.attackTable);
            } else if (launchMode == 2) {
                // Modes 2 and 3 start ahead of the actor. modeStarts[mode][1] is added when facing
                // right and subtracted otherwise, so posX 100 with an offset of 30 gives 130 or
                // 70. modeStarts[mode][2] raises y, and z is posZ + 1.
                this.mainProjectile.start(this.mainProjectile.modeStarts[launchMode][0], this.unitType, this.attackPhase, this.facingRight ? this.posX + this.mainProjectile.modeStarts[launchMode][1] : this.posX - this.mainProjectile.modeStarts[launchMode][1], this.posY + this.mainProjectile.modeStarts[launchMode][2], this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
            } else if (launchMode == 3) {
                this.mainProjectile.start(this.mainProjectile.modeStarts[launchMode][0], this.unitType, this.attackPhase, this.facingRight ? this.posX + this.mainProjectile.modeStarts[launchMode][1] : this.posX - this.mainProjectile.modeStarts[launchMode][1], this.posY + this.mainProjectile.modeStarts[launchMode][2], this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
            } else if (launchMode == 4) {
                // Mode 4 places mainProjectile at posZ - 1 and the fixed ids 12, 13 and 14 at posZ
                // + 1, all from the same offset point.
                this.mainProjectile.start(this.mainProjectile.modeStarts[launchMode][0], this.unitType, this.attackPhase, this.facingRight ? this.posX + this.mainProjectile.modeStarts[launchMode][1] : this.posX - this.mainProjectile.modeStarts[launchMode][1], this.posY + this.mainProjectile.modeStarts[launchMode][2], this.posZ - 1, !this.facingRight, this.owner.player.attackTable);
                this.secondProjectile.start(12, this.unitType, this.attackPhase, this.facingRight ? this.posX + this.mainProjectile.modeStarts[launchMode][1] : this.posX - this.mainProjectile.modeStarts[launchMode][1], this.posY + this.mainProjectile.modeStarts[launchMode][2], this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
                this.thirdProjectile.start(13, this.unitType, this.attackPhase, this.facingRight ? this.posX + this.mainProjectile.modeStarts[launchMode][1] : this.posX - this.mainProjectile.modeStarts[launchMode][1], this.posY + this.mainProjectile.modeStarts[launchMode][2], this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
                this.fourthProjectile.start(14, this.unitType, this.attackPhase, this.facingRight ? this.posX + this.mainProjectile.modeStarts[launchMode][1] : this.posX - this.mainProjectile.modeStarts[launchMode][1], this.posY + this.mainProjectile.modeStarts[launchMode][2], this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
            } else if (launchMode == 5) {
                this.mainProjectile.start(this.mainProjectile.modeStarts[launchMode][0], this.unitType, this.attackPhase, this.owner.player.player.posX, 0, this.owner.player.player.posZ, !this.facingRight, this.owner.player.attackTable);
            } else if (launchMode == 6) {
                // Mode 6 starts ids 8 to 11 at the actor's own position, the first two at posZ + 1
                // and the other two at posZ.
                this.mainProjectile.start(8, this.unitType, this.attackPhase, this.posX, this.posY, this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
                this.secondProjectile.start(9, this.unitType, this.attackPhase, this.posX, this.posY, this.posZ + 1, !this.facingRight, this.owner.player.attackTable);
                this.thirdProjectile.start(10, this.unitType, this.attackPhase, this.posX, this.posY, this.posZ, !this.facingRight, this.owner.player.attackTable);
                this.fourthProjectile.start(11, this.unitType, this.attackPhase, this.posX, this.posY, this.posZ, !this.facingRight, this.owner.player.attackTable);
            }
        }
    }


    /**
     * Arms the arc for stepAnimation, which runs it until posY falls to 0 or below.
     */
    public final void setArcParams(int lateral, int gravityStep, int upSpeed) {
        this.isSteppingArc = true;
        this.lateralSpeed = lateral;
        this.gravity = gravityStep;
        this.verticalSpeed = upSpeed;
    }

    /**
     * Makes one step per call, in one of three branches: the arc, a frame still inside the action,
     * or the end of the action. The end branch picks the next action and usually calls itself
     * once, so the new action's first frame shows in the same tick.
     */
    public final void stepAnimation() {
        if (this.isSteppingArc) {
            // A single-frame action holds that frame for the whole arc. Longer ones play through
            // and, once out of frames, hand over to the actionParams follow-up while the arc
            // continues.
            if (this.frameTable[this.currentAction].length == 1) {
                this.spriteFrame = this.frameTable[this.currentAction][0][0];
            } else if (this.frameIndex < this.frameTable[this.currentAction].length) {
                this.spriteFrame = this.frameTable[this.currentAction][this.frameIndex][0];
                this.frameIndex++;
            } else {
                startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
            }
            // Speed drops by 4 while above 4, then by 1. A start of 10 moves 10, 6, 2 and 1, then
            // stops.
            if (this.facingRight) {
                this.posX += this.lateralSpeed;
                if (this.lateralSpeed > 4) {
                    this.lateralSpeed -= 4;
                } else if (this.lateralSpeed > 0) {
                    this.lateralSpeed -= 1;
                } else {
                    this.lateralSpeed = 0;
                }
            } else {
                this.posX -= this.lateralSpeed;
                if (this.lateralSpeed > 4) {
                    this.lateralSpeed -= 4;
                } else if (this.lateralSpeed > 0) {
                    this.lateralSpeed -= 1;
                } else {
                    this.lateralSpeed = 0;
                }
            }
            // verticalSpeed 12 with gravity 4 from posY 0 gives posY 12, 20, 24, 24, 20, 12 and
            // then 0, so the arc lands on the seventh step.
            this.posY += this.verticalSpeed;
            this.verticalSpeed -= this.gravity;
            // Landing sets the player's landed flag and restarts its landTimer, stops the arc with
            // all speeds at 0, and starts the actionParams follow-up.
            if (this.posY <= 0) {
                this.owner.player.landed = true;
                this.owner.player.landTimer = 0;
                this.isSteppingArc = false;
                this.posY = 0;
                this.lateralSpeed = 0;
                this.gravity = 0;
                this.verticalSpeed = (-this.gravity);
                startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                return;
            }
        } else if (this.frameIndex < this.frameTable[this.currentAction].length) {
            // Frames with extra entries move the actor by them. The x step is mirrored and is
            // subtracted when facing right.
            if (this.frameTable[this.currentAction][this.frameIndex].length > 1) {
                if (this.facingRight) {
                    this.posX -= this.frameTable[this.currentAction][this.frameIndex][1];
                } else {
                    this.posX += this.frameTable[this.currentAction][this.frameIndex][1];
                }
                this.posY += this.frameTable[this.currentAction][this.frameIndex][2];
            } else {
                // Frames without steps move the actor only while walking, by moveDelta.
                switch (this.currentAction) {
                    case 1:
                        if (this.unitType < 2) {
                            if (this.owner.player.statusFlags[1]) {
                                // With statusFlags[1] set, types 0 and 1 walk at half speed using
                                // integer division, so a delta of 3 moves 1.
                                this.posX += this.moveDeltaX / 2;
                                this.posZ += this.moveDeltaY / 2;
                            } else {
                                this.posX += this.moveDeltaX;
                                this.posZ += this.moveDeltaY;
                            }
                        } else {
                            this.posX += this.moveDeltaX;
                            this.posZ += this.moveDeltaY;
                            // Other types re-plan with aiPlanner on each walking frame, except in
                            // screenState 11.
                            if (this.owner.screenState != 11) {
                                this.aiPlanner.planMove(this.owner.player.player, this);
                            }
                        }
                }
            }
            this.spriteFrame = this.frameTable[this.currentAction][this.frameIndex][0];
            // The camera offset is chosen from frameIndex before it advances, so frame 1 of action
            // 17 sets the first offset.
            if (this.unitType == 1) {
                if (this.currentAction == 17) {
                    if (this.frameIndex == 1) {
                        this.owner.camera.setOffset(0, 3);
                    } else if (this.frameIndex == 2) {
                        this.owner.camera.setOffset(0, -2);
                    } else if (this.frameIndex == 3) {
                        this.owner.camera.setOffset(0, 0);
                    }
                }
            } else if ((this.unitType == 0) && (this.comboLevel == 2) && (this.currentAction == 17)) {
                if (this.frameIndex == 1) {
                    this.owner.camera.setOffset(0, 2);
                } else if (this.frameIndex == 2) {
                    this.owner.camera.setOffset(0, 0);
                } else if (this.frameIndex == 3) {
                    this.owner.camera.setOffset(0, 2);
                } else if (this.frameIndex == 4) {
                    this.owner.camera.setOffset(0, 0);
                }
            }
            this.frameIndex++;
            // With screenState at 11, these actions wrap to frame 0 and never reach the end-of-action
            // branch below.
            if (this.owner.screenState == 11) {
                switch (this.currentAction) {
                    case 0:
                    case 1:
                    case 9:
                    case 12:
                    case 13:
                        if (this.frameIndex >= this.frameTable[this.currentAction].length) {
                            this.frameIndex = 0;
                        }
                        break;
                }

            }
        } else {
            // A grounded unitType 0 or 1 with the attack key held or just pressed queues the next
            // chain step. Actions 2 and 16 request another attack. Action 17 requests 10 once for
            // unitType 0 with comboLevel 2. Action 19 requests 12 once with comboCount 0.
            if ((this.unitType < 2) && (this.isGrounded) && ((this.keys.isHeld(262176)) || (this.keys.wasPressed(262176)))) {
                switch (this.currentAction) {
                    case 2:
                    case 16:
                        queueAction((byte) 2);
                        break;
                    case 17:
                        if ((this.lastAction != 17) && (this.comboLevel == 2) && (this.unitType == 0)) {
                            this.lastAction = this.currentAction;
                            queueAction((byte) 10);
                        } else {
                            queueAction((byte) 2);
                        }
                        break;
                    case 19:
                        if ((this.lastAction != 19) && (this.comboCount == 0) && (this.unitType == 0)) {
                            queueAction((byte) 12);
                        }
                        break;
                }
            }
            // Any actor other than a grounded unitType 0 ends up here. That grounded case falls
            // to the 19/20 chain further down.
            if ((!this.isGrounded) || (this.unitType != 0)) {
                this.lastAction = this.currentAction;
                if (this.unitType > 1) {
                    if ((this.unitType == 12) && (this.currentAction == 14) && (this.owner.player.eventState == 0)) {
                        this.owner.player.eventState = 1;
                    }
                    // For unitType above 1, pending aiPlanner commands run first and pending
                    // actions second. These paths return without the trailing stepAnimation.
                    if (this.aiPlanner.commandQueue[1] != -1) {
                        this.aiPlanner.advanceCommands(this.owner.player.player, this);
                        return;
                    } else {
                        this.aiPlanner.commandQueue[0] = -1;
                        if (this.aiPlanner.actionQueue[1] != -1) {
                            if (this.mainProjectile != null) {
                                // While the projectile still runs, advanceActions is skipped, but
                                // the method still returns with frameIndex past the end. The next
                                // tick comes back here and tries again.
                                if (!this.mainProjectile.running) {
                                    this.aiPlanner.advanceActions(this.owner.player.player, this);
                                }
                            } else {
                                this.aiPlanner.advanceActions(this.owner.player.player, this);
                            }
                            return;
                        } else {
                            this.aiPlanner.actionQueue[0] = -1;
                            // Finishing action 9, 3, 7, 2 or 8 with no AI queue pending starts its
                            // actionParams follow-up and steps into it at once.
                            if ((this.currentAction == 9) || (this.currentAction == 3) || (this.currentAction == 7) || (this.currentAction == 2) || (this.currentAction == 8)) {
                                // Types above 6, and variant 3 of types above 1, restart action
                                // 7's follow-up while repeatAttackCount is 0 or 1. At 2 the count
                                // resets and an attack phase starts instead.
                                if (((this.unitType > 6) || ((this.unitType > 1) && (this.variant == 3))) && (this.currentAction == 7)) {
                                    if (this.repeatAttackCount < 2) {
                                        this.repeatAttackCount = ((byte) (this.repeatAttackCount + 1));
                                        startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                                        stepAnimation();
                                        return;
                                    }
                                    this.repeatAttackCount = 0;
                                    // unitType 10 and 11 attack with action 12 on row 5. Every
                                    // other type uses action 2 on row 0.
                                    switch (this.unitType) {
                                        case 10:
                                        case 11:
                                            startAttackPhase((byte) 12, 5);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        default:
                                            startAttackPhase((byte) 2, 0);
                                            break;
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 12:
                                        case 13:
                                            startAttackPhase((byte) 2, 0);
                                            this.repeatAttackCount = 0;
                                    }


                                    stepAnimation();
                                    return;
                                }
                                startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                                stepAnimation();
                                return;
                            }
                            // unitType 6 follows actionParams, and every other type drops back
                            // to idle.
                            if (this.unitType != 6) {
                                startAction((byte) 0, false, true);
                            } else {
                                startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                            }
                            return;
                        }
                    }
                } else {
                    // For unitType 0 and 1, statusFlags[0] overrides actionParams and starts
                    // action 11.
                    if (this.owner.player.statusFlags[0]) {
                        startAction((byte) 11, false, true);
                    } else {
                        startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                    }
                }
            } else if (this.currentAction == 19) {
                // A grounded unitType 0 chains 19 to 20 to 21 while comboCount exceeds 0 and
                // then 1. These returns skip the immediate frame step.
                if (this.comboCount > 0) {
                    startAttackPhase((byte) 20, 7);
                    return;
                } else {
                    this.lastAction = this.currentAction;
                    startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                }
            } else if (this.currentAction == 20) {
                if (this.comboCount > 1) {
                    startAttackPhase((byte) 21, 8);
                    return;
                } else {
                    this.lastAction = this.currentAction;
                    startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
                }
            } else {
                this.lastAction = this.currentAction;
                startAction(this.actionParams[this.currentAction][0], this.actionParams[this.currentAction][1] == 1, this.actionParams[this.currentAction][2] == 1);
            }
            // Steps once into the action just started, which begins at frame 0.
            stepAnimation();
        }
    }

    /**
     * This is the per-tick entry point, and its order matters. stepAnimation may queue a chain
     * request, which applyQueuedAction then takes in the same tick. Defeat handling runs after
     * both, so it sees the action they left.
     */
    public final void updateState() {
        if ((this.currentAction == 0) || (this.currentAction == 1)) {
            // After an attack the chain stays open through 7 idle or walking ticks: idleTimer
            // climbs from 0 to 7, and the next tick clears attackStage and isCharging.
            if (this.idleTimer < 7) {
                this.idleTimer = ((byte) (this.idleTimer + 1));
            } else {
                this.attackStage = 0;
                this.isCharging = false;
            }
        } else if ((this.currentAction != 2) && (this.currentAction != 16) && (this.currentAction != 17) && (this.currentAction != 19)) {
            this.idleTimer = 10;
            this.attackStage = 0;
            this.isCharging = false;
        }
        if (this.mainProjectile != null) {
            this.mainProjectile.advance();
        }
        if (this.secondProjectile != null) {
            this.secondProjectile.advance();
        }
        if (this.thirdProjectile != null) {
            this.thirdProjectile.advance();
        }
        if (this.fourthProjectile != null) {
            this.fourthProjectile.advance();
        }
        stepAnimation();
        applyQueuedAction();
        updateDefeat();
        updateHitBox(this.unitType);
        finishUpdate();
    }

    /**
     * Nothing is drawn while visible is false, which is how the knockdown blink and the defeat
     * hiding take effect.
     */
    public final void draw(Camera viewCamera) {
        if (this.visible) {
            // The health bar and label show only for types above 1 that are not being knocked
            // down. The bar is hidden when screenState is 11.
            if ((this.unitType > 1) && (this.currentAction != 9)) {
                if (this.owner.screenState != 11) {
                    this.owner.player.drawHealthBar(this.posX, this.hitTop, this.hitPoints, this.maxHitPoints);
                }


                drawNameLabel();
            }
            render(viewCamera);
        }
    }

    private void updateDefeat() {
        // While action 9 is current this runs every update. knockdownTimer counts down first, and
        // once it is 0 the defeat handling repeats each tick. defeatDelay counts those ticks
        // before defeatFinished is set.
        if (this.currentAction == 9) {
            this.hitState = -1;
            this.isAirborne = false;
            this.cancelable = false;
            if (this.knockdownTimer > 0) {
                if (this.unitType > 1) {
                    // The result, kill and effect fire once, on the tick knockdownTimer equals 10.
                    if ((this.knockdownTimer == 10) && (this.unitType != 3)) {
                        this.owner.updateTaskProgress((byte) 0, new short[]{this.unitType, this.variant, 1});
                        this.owner.player.recordKill();
                        this.owner.player.gainKillExp(this.unitLevel, this.expReward);
                    } else if ((this.unitType == 3) && (this.knockdownTimer == 10)) {
                        this.owner.updateTaskProgress((byte) 0, new short[]{this.unitType, this.variant, 1});
                        this.owner.player.recordKill();
                        this.owner.player.gainKillExp(this.unitLevel, this.expReward);
                    }
                }
                // blink while the knockdown runs out
                if ((this.knockdownTimer % 2 < 1) && (this.unitType != 3) && (this.knockdownTimer <= 10)) {
                    this.visible = false;
                } else {
                    this.visible = true;
                }
                this.knockdownTimer = ((short) (this.knockdownTimer - 1));
            } else if (this.unitType > 1) {
                // Outside place 13 area 2, the defeat is reported to the player and loot drops
                // unless lootDropped is set, then the actor hides.
                if ((this.owner.placeId != 13) || (this.owner.areaIndex != 2)) {
                    this.owner.player.onUnitDefeated(this.unitType, this.variant);
                    if (!this.lootDropped) {
                        this.owner.player.itemManager.dropLoot(this, this.posX, this.posY, this.posZ);
                    }
                    this.visible = false;
                    // If the task is incomplete, the player is in specialMode, taskGoal[0] is 2
                    // with taskGoal[3] above 0 and areaIndex matches taskProgress[2], the defeat
                    // finishes at once without waiting on defeatDelay.
                    if ((!this.owner.taskComplete) && (this.owner.player.specialMode) && (this.owner.taskGoal[0] == 2) && (this.owner.taskGoal[3] > 0) && (this.owner.areaIndex == this.owner.taskProgress[2])) {
                        this.defeatDelay = 0;
                        this.defeatFinished = true;
                    } else if (this.defeatDelay > 0) {
                        this.defeatDelay = ((short) (this.defeatDelay - 1));
                    } else {
                        this.defeatFinished = true;
                    }
                } else if (this.unitType == 5) {
                    this.owner.loadRoute = 10;
                    this.owner.setState((byte) 10);
                } else {
                    this.visible = false;
                    if (!this.lootDropped) {
                        this.owner.player.itemManager.dropLoot(this, this.posX, this.posY, this.posZ);
                    }
                }
                // When a type above 6 falls and hasAliveUnit reports none left, unlockCleared is
                // cleared.
                if (this.unitType > 6) {
                    if (!this.owner.hasAliveUnit()) {
                        this.owner.hud.unlockCleared = false;
                    }
                }
                if ((this.owner.taskComplete) && (this.owner.player.remainingEnemies == 0)) {
                    // Each stage only raises Party.maxStage and never lowers it. taskIndex 5 activates
                    // the owner instead of unlocking.
                    if ((this.owner.taskIndex == 0) && (Party.maxStage < 6) && (this.owner.slots[0] != 2)) {
                        Party.maxStage = 6;
                        Party.stage = 6;
                    } else if ((this.owner.taskIndex == 1) && (Party.maxStage < 8)) {
                        Party.maxStage = 8;
                        Party.stage = 8;
                    } else if ((this.owner.taskIndex == 2) && (Party.maxStage < 11)) {
                        Party.maxStage = 11;
                        Party.stage = 11;
                    } else if ((this.owner.taskIndex == 3) && (Party.maxStage < 13)) {
                        Party.maxStage = 13;
                        Party.stage = 13;
                    } else if ((this.owner.taskIndex == 4) && (Party.maxStage < 16)) {
                        Party.maxStage = 16;
                        Party.stage = 16;
                    } else if ((this.owner.taskIndex == 5) && (!this.owner.active)) {
                        this.owner.active = true;
                        this.owner.storyId = 2;
                    } else if ((this.owner.taskIndex == 6) && (Party.maxStage < 21)) {
                        Party.maxStage = 21;
                        Party.stage = 21;
                    } else if ((this.owner.taskIndex == 7) && (Party.maxStage < 25)) {
                        Party.maxStage = 25;
                        Party.stage = 25;
                    }
                    // When Party.stage is -1 and taskIndex is not 5, the owner's state is left
                    // unchanged.
                    if ((Party.stage == -1) && (this.owner.taskIndex != 5)) {
                        this.owner.hud.unlockCleared = false;
                        return;
                    }
                    // This runs whether or not a stage was raised: the screen marks the unlock as
                    // cleared and moves to state 10 by loadRoute 11.
                    this.owner.hud.unlockCleared = true;
                    this.owner.loadRoute = 11;
                    this.owner.advanced = false;
                    this.owner.setState((byte) 10);
                }
            } else {
                // An actor of unitType 0 or 1 reaching the end of its knockdown ends the game:
                // the game-over transition (transitionKind 3) runs while the board animates.
                this.owner.board.inTransition = true;
                this.owner.transitionKind = 3;
                this.owner.hud.unlockCleared = false;
            }
        }
    }

    public final void launchDefeated(int liftBy, int launchLateral, int launchGravity, int launchUpSpeed, boolean launchCancelable) {
        // Hits are ignored while hitPoints is above 0 or hitState is 2.
        if ((this.hitPoints > 0) || (this.hitState == 2)) {
            return;
        }
        // Action 8 holds the hit effect for types above 6. Those types are also lifted by liftBy
        // plus 20 before the arc starts, and the arc is set last.
        startAction((byte) 8, false, launchCancelable);
        if (this.unitType > 6) {
            this.posY += liftBy + 20;
        }
        setArcParams(launchLateral, launchGravity, launchUpSpeed);
    }

    /**
     * Draws unitNames[unitType][variant] at the actor's screen x, 5 units above the screen
     * position of screenY.
     */
    private void drawNameLabel() {
        if (this.unitType != 6) {
            // Variant 3 gets a different last colour argument, except for unitType 6, which
            // always uses the same one as the other variants.
            if (this.variant == 3) {
                this.owner.camera.drawText(this.owner.player.unitNames[this.unitType][this.variant], this.owner.camera.toScreenX(this.posX), this.owner.camera.toScreenY(this.screenY) - 5, 33, 16777215, 16711680);
            } else {
                this.owner.camera.drawText(this.owner.player.unitNames[this.unitType][this.variant], this.owner.camera.toScreenX(this.posX), this.owner.camera.toScreenY(this.screenY) - 5, 33, 16777215, 255);
            }
        } else {
            this.owner.camera.drawText(this.owner.player.unitNames[this.unitType][this.variant], this.owner.camera.toScreenX(this.posX), this.owner.camera.toScreenY(this.screenY) - 5, 33, 16777215, 255);
        }
    }
}
