package unnamed;

/**
 * Per-frame screen controller. bonus2 selects which screen is updated, currentState is a timed
 * sub-state, and commandCode together with the stack in audio holds the sub-menu back history.
 */
public final class GameScreen {
    public GameCanvas gameState;
    public short frameCounter;
    public byte bonus2;
    public byte cell;
    public byte level;
    public byte action;
    public byte[] slots = new byte[8];
    public byte stage;
    public short[][][][] resultSprites;
    public short bonus3;
    public byte currentState;
    public byte combo2;
    public MidiPlayer ammo = new MidiPlayer();
    public Player2 player = new Player2(this);
    public Board board = new Board(this);
    public byte counter = 0;
    public byte phase = 0;
    public byte subState;
    public boolean attacking;
    public byte attackTimer;
    public boolean paused;
    public byte hitCount2;
    public byte dialogTimer;
    public byte hintFlag = 0;
    public byte[] actionCounts = new byte[3];
    public boolean bonusGiven;
    public boolean blinking;
    public byte blinkTimer;
    public boolean charging;
    public byte chargeTimer;
    public final byte[][] ranges = {{0, 4}, {5, 10}, {11, 19}, {20, 27}, {28, 35}};
    public byte[] choiceFlags = new byte[3];
    public boolean barDone;
    public int barLimit;
    public int barProgress;
    public byte actionCode;
    public boolean isPaused;
    public boolean autoPlay = false;
    public byte action2;
    public IntStack audio;
    public byte speed = 4;
    private short[][] buttonRects = {{110, 185, 200, 250}, {240, 185, 300, 250}, {350, 185, 430, 250}};
    public boolean[] buttonEnabled = new boolean[3];
    public byte cursor2;
    public short commandCode;
    public byte focusIndex;
    public boolean confirmed;
    public byte index;
    public byte page;
    public byte tab;
    public byte option;
    public byte choice;
    public byte slot;
    public byte step;
    public byte frame;
    public byte bonusSlot;
    public int timer;
    public byte mode;
    public byte round;
    public byte branchOption;
    public byte wave;
    public byte reward;
    public byte cursorX;
    public byte damageDealt;
    public byte animFrame2;
    public byte[] enemyOrder;
    public short delay;
    public boolean advanced;
    public boolean bonusReady;
    public short chargeLevel2;
    public byte[] buffer;
    public byte extra;
    public boolean finished;
    private byte flashCounter;

    /**
     * The number of idle frames that a state above 6 lasts.
     */
    final short MAX_BONUS = 50;

    public final void setCurrentState(byte state) {

        // A request for state 11 is ignored unless slots[0] is 2. Every accepted change saves the
        // previous state in combo2 and restarts the bonus3 countdown.
        if (state != 11 || slots[0] == 2) {
            combo2 = currentState;
            currentState = state;

            bonus3 = 0;
        }

        // States share level slots. States 1 to 3 use index 0, state 4 uses indexes 2 and 3, and
        // states 5 and 6 use index 1. Entering a group raises its flags and zeroes its timers.
        // Returning to 0 lowers the flags of the group that combo2 came from.
        switch (state) {
            case 0:
                switch (combo2) {
                    case 1:
                    case 2:
                    case 3:
                        gameState.levelFlags[0] = 0;
                        gameState.levelTimers[0] = 0;
                        break;
                    case 4:

                        gameState.levelFlags[2] = 0;
                        gameState.levelTimers[2] = 0;

                        gameState.levelFlags[3] = 0;
                        gameState.levelTimers[3] = 0;

                        break;
                    case 5:
                    case 6:
                        if (currentState != 4) {
                            gameState.levelFlags[1] = 0;
                            gameState.levelTimers[1] = 0;
                        }
                        break;
                }
                break;
            case 1:
            case 2:
            case 3:

                gameState.levelFlags[0] = 1;
                gameState.levelTimers[0] = 0;

                break;
            case 4:

                gameState.levelFlags[2] = 1;
                gameState.levelTimers[2] = 0;

                gameState.levelFlags[3] = 1;
                gameState.levelTimers[3] = 0;

                break;
            case 5:
            case 6:

                gameState.levelFlags[1] = 1;
                gameState.levelTimers[1] = 0;

                break;
        }
    }

    private void tickCurrentState() {

        if (counter == 0) {
            if (currentState > 6 && !board.isBusy) {

                // A state above 6 lasts MAX_BONUS idle frames: bonus3 counts from 0 to 50, and the
                // next tick returns to state 0. Frames where the board is busy do not count.
                if (bonus3 < MAX_BONUS) {
                    bonus3++;
                } else {
                    setCurrentState((byte) 0);
                }

            }

            if (slots[0] == 2 && bonus2 == 8 && player.actor.surfaceType == 0 && player.actor.airTime >= player.actor.pendingDamage) {
                // This check keeps state 6 from being re-entered every frame, which would keep
                // resetting bonus3 and the level timer at index 1.
                if (currentState != 6) {
                    setCurrentState((byte) 6);
                }
            }
        }
    }

    public final void update() {

        // Input is polled before the transitioning check, so it is read even during a transition.
        pollInput();

        if (!gameState.transitioning) {
            switch (bonus2) {
                case 0:
                    break;
                case 1:
                    if (!board.isBusy) {
                        if (!player.holding) {
                            if (player.actionCount == 0) {
                                updateHub();
                                if (enemyOrder != null && enemyOrder[0] == 1) {
                                    // Item ids sit at the odd positions. The loop steps by 2, so
                                    // the even positions after index 0 are not read.
                                    for (int i = 1; i < enemyOrder.length; i += 2) {
                                        postEvent((byte) 1, new short[]{(short) enemyOrder[i], (short) player.items.getItemCount(enemyOrder[i])});
                                    }
                                }
                            }
                        } else {
                            player.releaseHold();
                        }
                    } else {
                        gameState.redraw();
                    }

                    if (advanced) {
                        // The advanced flag lasts 11 frames: the counter runs from 0 to 10, and
                        // the frame after that clears both.
                        if (frameCounter < 10) {
                            frameCounter++;
                        } else {
                            advanced = false;
                            frameCounter = 0;
                        }
                    }

                    player.tickMotion();

                    if (finished && !board.isBusy) {
                        // Only idle-board frames count toward the 10-frame finish flash.
                        if (flashCounter < 10) {
                            flashCounter++;
                        } else {
                            finished = false;
                            flashCounter = 0;
                        }
                    }

                    // dialogTimer stops at 10 and is not reset here.
                    if (bonusGiven && !board.isBusy && dialogTimer < 10) {
                        dialogTimer++;
                    }

                    if (blinking && !board.isBusy) {
                        // A blink runs for 16 idle frames: 15 increments, then one frame that
                        // clears it.
                        if (blinkTimer < 15) {
                            blinkTimer++;
                        } else {
                            blinking = false;
                            blinkTimer = 0;
                        }
                    }

                    tickCurrentState();

                    break;
                case 2:
                    updateReady();
                    break;
                case 3:
                    // When counter is 1, the first-result handler runs instead of the regular one.
                    if (counter == 1) {
                        updateFirstResult();
                    } else {
                        updateResult();
                    }
                    break;
                case 4:
                    updateStatistics();
                    break;
                case 5:
                    if (paused) {
                        // A pause runs for 21 frames: 20 increments, then one frame that clears
                        // it.
                        if (hitCount2 < 20) {
                            hitCount2++;
                        } else {
                            paused = false;
                            hitCount2 = 0;
                        }
                    }

                    if (extra == 0) {
                        updateItemPick();
                    } else {
                        updateItemEffect();
                    }

                    break;
                case 7:
                    updateOverlay();
                    break;
                case 8:
                    // While the player is paused, locked or advanced, only effects, the two timers
                    // and the state countdown run. Gameplay, event posting and motion are skipped
                    // for the frame.
                    if (player.pauseFlag || player.lockFlag || advanced) {
                        if (player.effectTable != null) {
                            player.tickEffects();
                        }

                        if (!board.isBusy && attacking) {
                            // The attack window counts to 40 on idle-board frames, then closes.
                            if (attackTimer < 40) {
                                attackTimer++;
                            } else {
                                attackTimer = 0;
                                attacking = false;
                            }
                        }
                        if (!board.isBusy && charging && chargeTimer < 10) {
                            chargeTimer++;
                        }

                        tickCurrentState();

                        break;
                    }

                    // When bonusReady is set and the charge has reached 80, this branch only
                    // redraws, and gameplay and motion do not advance.
                    if (bonusReady && chargeLevel2 >= 80) {
                        if (bonusReady && chargeLevel2 >= 80) {
                            gameState.redraw();
                        }
                    } else {
                        if (!board.isBusy) {
                            if (!player.holding) {
                                // Pending command 1 holds back the other player ticks while
                                // pendingCounter counts up to 10.
                                if (player.pendingCommand == 1) {
                                    if (player.pendingCounter < 10) {
                                        player.pendingCounter++;
                                    }
                                } else if (player.actionCount == 0) {
                                    // The charge rises by one per idle frame, and only while
                                    // bonusReady is set.
                                    if (bonusReady && chargeLevel2 < 80) {
                                        chargeLevel2++;
                                    }
                                    player.tickCharge();
                                    player.tickRecovery();
                                    player.tickTimers();
                                }
                            } else {
                                player.releaseHold();
                            }

                            updateGameplay();
                            if (enemyOrder != null) {
                                // enemyOrder[0] selects what is posted. A value of 2 posts cell
                                // and action. A value of 1 posts each item id found at the odd
                                // positions together with the player's current count of that item.
                                if (enemyOrder[0] == 2) {
                                    postEvent((byte) 2, new short[]{(short) cell, (short) action});
                                } else if (enemyOrder[0] == 1) {
                                    for (int i = 1; i < enemyOrder.length; i += 2) {
                                        postEvent((byte) 1, new short[]{(short) enemyOrder[i], (short) player.items.getItemCount(enemyOrder[i])});
                                    }
                                }
                            }
                        } else {
                            gameState.redraw();
                        }

                        player.tickMotion();
                    }

                    if (player.effectTable != null) {
                        player.tickEffects();
                    }

                    if (!board.isBusy && attacking) {
                        if (attackTimer < 40) {
                            attackTimer++;
                        } else {
                            attackTimer = 0;
                            attacking = false;
                        }
                    }
                    if (!board.isBusy && charging && chargeTimer < 10) {
                        chargeTimer++;
                    }

                    tickCurrentState();

                    break;
                case 9:
                    updatePause();

                    break;
                case 10:
                    updateTransition();
                    break;
                case 11:
                    // All player updates run between pauseAll and resumeAll. Any new step added to
                    // this state belongs inside that pair.
                    Halter.pauseAll();
                    player.updateBurst();
                    player.updateBars();
                    player.updateStats();
                    player.updateCooldowns();
                    Player2.resetPlayers();
                    player.updateAura();
                    player.updateTrail();
                    Halter.resumeAll();

                    break;
                case 12:
                    showLogo();
                    break;
                case 13:
                    hideLogo();
                    break;
                case 15:
                    loadStep();
                    break;
                case 16:
                    updateBar();
                    break;
                case 21:
                    updateIntro();
                    break;
            }
        }
    }

    private void updateBar() {
        if (!barDone) {
            // Progress grows by 2 per frame up to barLimit * 19. For a barLimit of 10 the target
            // is 190, reached after 95 frames, and barDone is set on the frame after that. A
            // barLimit of 0 or less finishes on the first call.
            if (barProgress < barLimit * 19) {
                barProgress += 2;
            } else {
                barDone = true;
            }
        }
    }

    private void showLogo() {
        // The counter is tested before it is incremented, so the switch happens on the call where
        // it already holds 35.
        if (frameCounter >= 35) {
            gameState.setMode(0);
            gameState.splashImage = Assets.loadImage("/logo3.png");
            setState((byte) 13);
        }

        frameCounter++;
    }

    private void hideLogo() {
        frameCounter++;

        // Here the counter is incremented first, so the check sees the new value.
        if (frameCounter >= 20) {
            gameState.splashImage = null;
            Assets.releaseAll();

            setState((byte) 14);
        }
    }

    // loads one part of the game per frame, then moves on to state 21
    private void loadStep() {
        // The counter values run from 1 to 20, with empty frames between most steps. Order
        // matters: the stack must exist before any menu pushes to it, and the board is prepared,
        // shuffled and filled in that order.
        if (frameCounter < 20) {
            frameCounter++;

            switch (frameCounter) {
                case 1:
                    audio = new IntStack(50);
                    break;
                case 2:
                    startLevel();
                    break;
                case 4:
                    player.items.load();
                    break;
                case 6:
                    player.resetPose();
                    gameState.loadMenu();
                    break;
                case 8:
                    board.prepare();
                    break;
                case 9:
                    board.shuffle();
                    break;
                case 11:
                    board.fill();
                    break;
                case 13:
                    player.spawnHit();
                    break;
                case 15:
                    player.clearHit();
                    break;
                case 17:
                    gameState.startSplash();
                    break;
                case 19:
                    gameState.endSplash();
                    break;
            }

        } else {
            setState((byte) 21);
        }
    }

    public boolean movingLeft;
    public boolean animating;
    public int cursorDelay = 10;
    public int introFrame;

    private void handleMenuInput() {

        // While the hint prompt is open, confirm leaves through state 10 and cancel only closes
        // the prompt.
        if (isPaused) {
            if (KeyState.wasHeld(327712)) {
                animFrame2 = (byte) 0;
                isPaused = false;
                setState((byte) 10);
            } else if (KeyState.wasHeld(131072)) {
                isPaused = false;
            }
        } else {
            // Left and right are ignored while the slide animation runs. Setting cursorDelay to -1
            // restarts the animation, which lasts until cursorDelay reaches gameState.scrollMax.
            if (KeyState.wasHeld(16400) && !animating) {
                actionCode--;
                cursorDelay = -1;
                movingLeft = true;
            }

            if (KeyState.wasHeld(32832) && !animating) {
                actionCode++;
                cursorDelay = -1;
                movingLeft = false;
            }

            if (cursorDelay < gameState.scrollMax) {
                cursorDelay++;

                animating = true;
            } else {
                animating = false;
            }

            if (KeyState.wasHeld(327712)) {
                switch (actionCode) {
                    case 0:
                        if (hintFlag == 0) {
                            animFrame2 = (byte) 0;
                            setState((byte) 10);
                        } else {
                            isPaused = true;
                        }
                        break;
                    case 1:
                        // The current commandCode is pushed before it changes so that the back key
                        // in the sub-menu can pop it and return here.
                        audio.push(commandCode);
                        commandCode = 2;
                        setState((byte) 6);
                        break;
                    case 2:
                        audio.push(commandCode);
                        commandCode = 1;
                        setState((byte) 6);
                        break;
                    case 3:
                        audio.push(commandCode);
                        commandCode = 18;
                        setState((byte) 6);
                        break;
                    case 4:
                        ammo.close();
                        gameState.showLinks();
                        break;
                    case 5:
                        animFrame2 = (byte) 5;
                        setState((byte) 10);
                        break;
                }
            }
        }

        // the last menu entry is only reachable when hintFlag is 1
        if (hintFlag == 1) {
            // The length is added before the modulo so that a decrement from 0 still gives a
            // non-negative index, since Java's % keeps the sign of the left operand.
            actionCode = (byte) ((actionCode + gameState.menuItems.length) % gameState.menuItems.length);
        } else {
            // With hintFlag 0 the wrap uses one entry fewer. With 6 menu items, 5 wraps to 0 and
            // -1 wraps to 4, so entry 5 is skipped in both directions.
            actionCode = (byte) ((actionCode + gameState.menuItems.length - 1) % (gameState.menuItems.length - 1));
        }
    }

    private void handleConfirmInput() {
        if (KeyState.wasHeld(65536)) {
            setState((byte) 0);
        } else if (KeyState.wasHeld(131072)) {
            gameState.showDialog();
            setState((byte) 24);
        }
    }

    private void handleMoreGamesInput() {
        Object result = null;
        // Keys are ignored while a dialog is shown.
        if (GameCanvas.hasDialog()) {
            return;
        }

        if (KeyState.wasHeld(65536)) {
            gameState.openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
        } else if (KeyState.wasHeld(131072)) {
            ammo.close();
            gameState.showLinks();
        }
    }

    private void updateIntro() {
        // introFrame stops at 17.
        if (introFrame < 17) {
            introFrame++;
        }
    }

    private void handleHubInput() {
        player.applyInput();


        // A refill is possible only below the maximum height. Item 85 is used before item 86. Item
        // 85 adds 20% of maxHeight and item 86 adds 50%, using integer division, so a maxHeight of
        // 90 gives 18 or 45. With neither item, actionCount is set to 1 instead. The result is
        // then capped at maxHeight.
        if (KeyState.wasHeld(128) && player.actor.currentHeight < player.actor.maxHeight) {
            // This ends states 1 to 3, which lowers the flag at level slot 0.
            if (currentState < 4) {
                setCurrentState((byte) 0);
            }
            if (player.items.hasItem(85)) {
                player.spawnHitbox((byte) 85, player.actor.posX, player.actor.hitTop, 0, player.actor.maxHeight * 20 / 100);
                player.actor.currentHeight += player.actor.maxHeight * 20 / 100;
                player.items.removeItem(85);
            } else if (player.items.hasItem(86)) {
                player.spawnHitbox((byte) 86, player.actor.posX, player.actor.hitTop, 0, player.actor.maxHeight * 50 / 100);
                player.actor.currentHeight += player.actor.maxHeight * 50 / 100;
                player.items.removeItem(86);
            } else {
                player.actionCount = 1;
            }

            if (player.actor.currentHeight >= player.actor.maxHeight) {
                player.actor.currentHeight = player.actor.maxHeight;
            }
        }

        // Action 1 falls back to action 0 when none of the four checked keys is held.
        if (player.actor.currentAction == 1 && !KeyState.isHeld(16400) && !KeyState.isHeld(32832)
                && !KeyState.isHeld(4100) && !KeyState.isHeld(8448)) {
            if (player.actor.currentAction == 1) {
                player.actor.queueAction((byte) 0);
            }
        }

        if (KeyState.wasHeld(65536)) {
            audio.push(commandCode);
            commandCode = 0;
            setState((byte) 6);
        } else if (KeyState.wasHeld(131072)) {
            audio.push(commandCode);

            commandCode = 3;
            setState((byte) 7);
        } else if (KeyState.wasHeld(1)) {
            audio.push(commandCode);

            board.clearLine();

            commandCode = 12;
            setState((byte) 7);
        }

        // Each enabled button works in two presses. The first press turns autoPlay on and stores a
        // prompt in action2; the second commits and turns it off. Button 0 instead starts directly
        // when extra and phase are both 0.
        if (KeyState.wasHeld(262176)) {
            if (buttonEnabled[0]) {
                if (extra == 0 && phase == 0) {
                    counter = 1;
                    autoPlay = true;
                    subState = 0;
                    gameState.lost = 0;
                    phase = 0;
                    player.actor.queueAction((byte) 0);
                } else if (autoPlay) {
                    if (extra == 1) {
                        audio.push(commandCode);
                        commandCode = 13;
                        // branchOption is 1 only when the choice is confirmed and slot 1 is
                        // selected.
                        if (confirmed && player.selectedSlot == 1) {
                            branchOption = 1;
                        } else {
                            branchOption = 0;
                        }

                        setState((byte) 3);
                    }

                    autoPlay = !autoPlay;
                } else {
                    if (extra == 0) {
                        action2 = 5;
                    } else if (choiceFlags[0] == 1) {
                        action2 = 4;
                    } else {
                        action2 = 0;
                    }

                    autoPlay = !autoPlay;
                }
            }

            if (buttonEnabled[1]) {
                if (autoPlay) {
                    audio.push(commandCode);
                    if (choiceFlags[0] == 1) {
                        commandCode = 15;
                        // bonusSlot is 3 only when the choice is confirmed and slot 0 is selected.
                        if (confirmed && player.selectedSlot == 0) {
                            bonusSlot = 3;
                        } else {
                            bonusSlot = 0;
                        }
                    } else {
                        commandCode = 13;
                        bonusSlot = 0;
                    }
                    setState((byte) 2);

                    autoPlay = !autoPlay;
                } else {
                    autoPlay = !autoPlay;
                    if (choiceFlags[0] == 1) {
                        action2 = 1;
                    } else {
                        action2 = 2;
                    }
                }
            }

            if (buttonEnabled[2]) {
                if (autoPlay) {
                    audio.push(commandCode);
                    commandCode = 19;
                    cursorX = 0;
                    damageDealt = 0;
                    setState((byte) 4);

                    autoPlay = !autoPlay;
                } else {
                    autoPlay = !autoPlay;
                    action2 = 3;
                }
            }
        } else if (KeyState.wasHeld(-1) && autoPlay) {
            autoPlay = false;
        }
    }

    private void updateButtonHits() {
        for (int i = 0; i < buttonRects.length; i++) {
            // The rows of buttonRects are left, top, right and bottom, in the same order as the
            // actor's hit box. The last pair of arguments is posY and the rectangle's bottom edge,
            // each widened by 10 on either side. The result is recomputed every frame.
            if (Assets.overlaps(player.actor.hitLeft, player.actor.hitTop, player.actor.hitRight, player.actor.hitBottom, player.actor.posY - 10, player.actor.posY + 10, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3], buttonRects[i][3] - 10, buttonRects[i][3] + 10)) {
                buttonEnabled[i] = true;
            } else {
                buttonEnabled[i] = false;
            }
        }
    }

    private void updateHub() {

        // Buttons are updated before the actor state and the hit test.
        for (int i = 0; i < 3; i++) {
            gameState.updateButton(i);
        }

        player.actor.updateState();

        updateButtonHits();

        // The board settles once extra is 1 or phase passes 5.
        if (extra == 1 || phase > 5) {
            board.settle();
        }
    }

    private void handleCursorInput() {
        if (KeyState.wasHeld(20500)) {
            cursor2--;
        } else if (KeyState.wasHeld(41280)) {
            cursor2++;
        } else if (KeyState.wasHeld(262176)) {
            animFrame2 = (byte) 2;
            setState((byte) 10);
        } else if (KeyState.wasHeld(65536)) {
            audio.push(commandCode);
            commandCode = 0;
            setState((byte) 6);
        } else if (KeyState.wasHeld(131072)) {
            audio.push(commandCode);

            commandCode = 3;
            setState((byte) 7);
        }

        // This wraps cursor2 into the range 0 to speed - 1, so with speed 4 a value of -1 becomes
        // 3. The else-if chain handles at most one key per frame.
        cursor2 = (byte) ((cursor2 + speed) % speed);
    }

    private void handleSubMenuInput() {
        // commandCode selects the sub-menu page. The back key pops the previous code from the
        // stack. The codes -1, -2 and -3 lead to states 1, 5 and 8, and -4 leads to state 0.
        switch (commandCode) {
            case 0:
                if (KeyState.wasHeld(4100)) {
                    focusIndex--;
                } else if (KeyState.wasHeld(8448)) {
                    focusIndex++;
                } else if (KeyState.wasHeld(327712)) {
                    switch (focusIndex) {
                        case 0:
                            commandCode = (short) audio.pop();

                            switch (commandCode) {
                                case -1:
                                    setState((byte) 1);
                                    break;
                                case -2:
                                    setState((byte) 5);
                                    break;
                                case -3:
                                    setState((byte) 8);
                                    break;
                            }

                            break;
                        case 1:
                            audio.push(commandCode);
                            commandCode = 1;
                            break;
                        case 2:
                            audio.push(commandCode);
                            commandCode = 2;
                            break;
                        case 3:
                            // Clearing the stack drops the whole back history before leaving
                            // through state 10.
                            audio.clear();
                            animFrame2 = (byte) 3;
                            setState((byte) 10);
                            break;
                    }
                } else if (KeyState.wasHeld(131072)) {
                    commandCode = (short) audio.pop();

                    switch (commandCode) {
                        case -1:
                            setState((byte) 1);
                            break;
                        case -2:
                            setState((byte) 5);
                            break;
                        case -3:
                            setState((byte) 8);
                            break;
                    }

                }

                // focusIndex wraps over four entries.
                focusIndex = (byte) ((focusIndex + 4) % 4);
                break;
            case 1:
                if (KeyState.wasHeld(4100)) {
                    gameState.rowIndex--;
                } else if (KeyState.wasHeld(8448)) {
                    gameState.rowIndex++;
                } else if (KeyState.wasHeld(16400)) {
                    gameState.colIndex--;

                    // Changing the column restarts at row 0.
                    gameState.rowIndex = 0;
                } else if (KeyState.wasHeld(32832)) {
                    gameState.colIndex++;

                    gameState.rowIndex = 0;
                } else if (KeyState.wasHeld(131072)) {
                    commandCode = (short) audio.pop();

                    if (commandCode == -4) {
                        setState((byte) 0);
                    }

                    gameState.colIndex = 0;
                    gameState.rowIndex = 0;

                }

                gameState.colIndex = (byte) ((gameState.colIndex + gameState.menuLayout.length) % gameState.menuLayout.length);

                // The column is wrapped first because the row is wrapped against the length of the
                // new column. A row index from a longer column would otherwise point past the end.
                gameState.rowIndex = (byte) ((gameState.rowIndex + gameState.menuLayout[gameState.colIndex].length) % gameState.menuLayout[gameState.colIndex].length);
                break;
            case 2:
                // The volume stays within 0 to 4, and at 0 the player is closed. applyVolume runs
                // every frame while this page is open.
                if (ammo.volume <= 0) {
                    ammo.close();
                }

                if (KeyState.wasHeld(16400)) {
                    if (ammo.volume > 0) {
                        ammo.volume--;
                    }
                    previewVolume();
                } else if (KeyState.wasHeld(32832)) {
                    if (ammo.volume < 4) {
                        ammo.volume++;
                    }
                    previewVolume();
                } else if (KeyState.wasHeld(131072)) {
                    commandCode = (short) audio.pop();

                    if (commandCode == -4) {
                        setState((byte) 0);
                    }
                }

                ammo.applyVolume();
                break;
            case 18:
                if (KeyState.wasHeld(131072)) {
                    commandCode = (short) audio.pop();

                    if (commandCode == -4) {
                        setState((byte) 0);
                    }
                }
                break;
        }


    }
}
