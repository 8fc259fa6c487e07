/*
 * Schedules a computer-controlled unit's actions from lookup tables and also reacts directly to
 * its distance from the hero. Planning happens only when both queue heads are -1 and one extra
 * idle tick has passed. At that point transitionTable and thresholdTable turn the unit's state,
 * the distance, the hero's current action and the stage into an actionTable row. advanceActions
 * and advanceCommands each shift their queue forward one slot and act on the new head. planMove
 * works only after a plan exists; it clears both queues and writes a fixed command list into
 * commandQueue, so tick plans again only after that list drains.
 */
package unnamed;

/**
 * Table-driven planner. tick picks a plan from the per-level tables into actionQueue. Each plan
 * entry expands through actionSequences into commandQueue, and the head of commandQueue is applied
 * to the planner's own unit.
 */
public final class ActionPlanner {
    /**
     * Set by planAction and cleared by reset. planMove does nothing while it is false, so it can
     * make at most one response per plan that tick makes.
     */
    private boolean planned;

    /**
     * Rows for lookupAction, laid out as described there. Both tables come from GameScreen's AI tables at index
     * ownerType - 2, so ownerType must be at least 2.
     */
    public final short[][] transitionTable;
    /**
     * Rows are indexed by the result of lookupAction, so each result id in transitionTable must be
     * a row index here. Otherwise planAction throws, and tick swallows the exception.
     */
    public final short[][] thresholdTable;
    /**
     * Plans indexed by the result of lookupNext. Each entry is a row index into actionSequences;
     * every value here lies in 0 to 14, inside its 16 rows. No plan is longer than 5, so a plan
     * always fits in actionQueue.
     */
    public final short[][] actionTable = {
        {8}, {9}, {10}, {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {11}, {12}, {13}, {14},
        {1, 2, 0}, {1, 3, 0}, {0, 2, 1}, {0, 3, 1}, {2, 8}, {3, 8}, {2, 2, 2, 2}, {3, 3, 3, 3},
        {1, 1}, {0, 0}, {1, 6}, {1, 7}, {0, 5}, {0, 4}, {6, 1}, {7, 1}, {4, 0}, {5, 0},
        {5, 1}, {7, 0}, {4, 1}, {6, 0}, {2, 5}, {2, 7}, {3, 4}, {3, 6}, {2, 11}, {3, 11},
        {2, 12}, {3, 12}, {1, 2, 0, 8}, {1, 3, 0, 8}, {0, 2, 1, 8}, {0, 3, 1, 8}, {1, 2, 0, 12}, {1, 3, 0, 12},
        {0, 2, 1, 12}, {0, 3, 1, 12}, {1, 2, 0, 11}, {1, 3, 0, 11}, {0, 2, 1, 11}, {0, 3, 1, 11}, {11, 2, 2, 2},
        {11, 3, 3, 3}, {11, 1, 1, 1}, {11, 0, 0, 0}, {11, 1, 6, 1}, {11, 1, 7, 1}, {11, 0, 5, 0}, {11, 0, 4, 0},
        {11, 6, 1, 6}, {11, 7, 1, 7}, {11, 4, 0, 4}, {11, 5, 0, 5}, {11, 5, 1, 5}, {11, 7, 0, 7}, {11, 4, 1, 4},
        {11, 6, 0, 6}, {11, 2, 5, 2, 1}, {11, 2, 7, 2, 0}, {11, 3, 4, 3, 0}, {11, 3, 6, 3, 1}, {11, 1, 2, 0},
        {11, 1, 3, 0}, {11, 0, 2, 1}, {11, 0, 3, 1}, {10}, {12, 12}, {8, 11}, {9, 11}, {1, 2}, {2, 1},
        {1, 3}, {3, 1}, {0, 2}, {2, 0}, {0, 3}, {3, 0}
    };

    /**
     * Pending actionTable entries, head first, with -1 meaning empty. Slot 6 is only ever written
     * by reset, so it stays -1 and refills the tail each time advanceActions shifts.
     */
    public short[] actionQueue = {-1, -1, -1, -1, -1, -1, -1};
    /**
     * Pending command codes, head first. Codes below -1 are movement codes and -1 means empty; any
     * other code is an action id handed to queueAction.
     */
    public int[] commandQueue = {-1, -1, -1, -1, -1, -1, -1};
    /**
     * Counts tick calls made while both queues are empty. Planning waits until it reaches 1, and
     * planAction sets it back to 0, so every plan follows at least one idle tick.
     */
    public short tickCounter;
    
    /**
     * Indexed by actionQueue entries, and each row is copied over the front of commandQueue. Rows
     * 0 to 7 hold one movement code each, from -9 to -2. Row 9 ({2, 2}) queues action 2 now and
     * again after one advanceCommands.
     */
    public int[][] actionSequences = {
        {-9}, {-2}, {-3}, {-4}, {-5}, {-6}, {-7}, {-8},
        {2}, {2, 2}, {2, 2, 2}, {10}, {12}, {14}, {11}, {0}
    };

    public ActionPlanner(byte ownerType, byte ownerRank, GameScreen tables) {
        transitionTable = tables.conditionSprites[ownerType - 2][ownerRank];
        thresholdTable = tables.resultSprites[ownerType - 2][ownerRank];
    }

    public final void tick(byte stage, ActionController heroActor, int unitAction, int dist, ActionController aiUnit) {
        try {
            // A nonempty head on either queue means a plan or response is still playing out, so no
            // new plan is made until both heads are -1.
            if (commandQueue[0] != -1 || actionQueue[0] != -1) return;
            if (tickCounter < 1) {
                tickCounter++;
                return;
            }
            // The hero's currentAction is the value matched against the accepted-action columns of
            // transitionTable.
            planAction(unitAction, dist, heroActor.currentAction, stage, heroActor, aiUnit);
        } catch (Exception ex) {}
    }

    // Row layout: min anim state, min distance, accepted current actions..., resulting action id
    private short lookupAction(int unitAction, int dist, int playerAction) {
        int i;
        for (i = 0; i < transitionTable.length; i++) {
            // Rows are tried in order and the first full match wins. A row whose two thresholds
            // pass but whose list lacks playerAction is skipped, and the search continues.
            // Example: row {3, 40, 5, 6, 17} with unitAction 4, dist 50 and playerAction 6 returns
            // 17, while playerAction 7 moves on to the next row.
            if (unitAction >= transitionTable[i][0] && dist >= transitionTable[i][1]) {
                int j = 2;
                // The last column is the result, so the accepted actions run from index 2 to
                // length - 2. A row of three entries has no accepted actions and never matches.
                while (j <= transitionTable[i].length - 2) {
                    if (transitionTable[i][j] == playerAction) {
                        return transitionTable[i][transitionTable[i].length - 1];
                    }
                    j++;
                }
            }
        }
        // On -1, planAction returns at once and leaves both queues untouched.
        return -1;
    }

    /**
     * Row resultRow holds (limit, next plan) pairs, and the first pair whose limit is at least
     * stage wins. Example: with row {1, 20, 3, 21}, stage 2 gives 21, and stage 4 matches nothing
     * and returns -1.
     */
    private short lookupNext(int resultRow, int stage) {
        for (int i = 0; i < thresholdTable[resultRow].length; i += 2) {
            if (thresholdTable[resultRow][i] >= stage) {
                return thresholdTable[resultRow][i + 1];
            }
        }
        return -1;
    }

    private void planAction(int unitAction, int dist, int playerAction, int stage, ActionController heroActor, ActionController aiUnit) {
        short resultRow = lookupAction(unitAction, dist, playerAction);
        if (resultRow == -1) return;
        short planIndex = lookupNext(resultRow, stage);
        if (planIndex == -1) return;
        
        // Example: plan 15 ({1, 2, 0}) puts 1, 2 and 0 at the front of actionQueue. Then
        // actionSequences[1] = {-2} becomes the head of commandQueue, so aiUnit queues action 1
        // with moveDeltaY 4.
        for (int i = 0; i < actionTable[planIndex].length; i++) {
            actionQueue[i] = actionTable[planIndex][i];
        }
        try {
            // Only the plan's first entry is expanded now; the remaining entries wait for
            // advanceActions.
            dispatchCommands(actionSequences[actionQueue[0]], heroActor, aiUnit);
        } catch (Exception ex) {}
        // These run even if the dispatch above threw, so a plan counts as made once its entries
        // are copied.
        tickCounter = 0;
        planned = true;
    }

    public final void advanceCommands(ActionController heroActor, ActionController aiUnit) {
        // The loop stops at length - 2, so entries 1 to 5 move forward one slot while slots 5 and
        // 6 keep their values.
        for (int i = 0; i < commandQueue.length - 2; i++) {
            commandQueue[i] = commandQueue[i + 1];
        }
        try {
            // Passing commandQueue as the source makes the copy in applyCommands change nothing,
            // so this call only acts on the new head.
            applyCommands(commandQueue, aiUnit);
        } catch (Exception ex) {}
    }

    public final void advanceActions(ActionController heroActor, ActionController aiUnit) {
        // Walks over all seven slots; slot 6 is copied into slot 5 and itself stays as it was.
        for (int i = 0; i < 6; i++) {
            actionQueue[i] = actionQueue[i + 1];
        }
        try {
            // Once the queue has drained, the head is -1 and the actionSequences lookup throws.
            // The catch absorbs it, so commandQueue is left as it was.
            dispatchCommands(actionSequences[actionQueue[0]], heroActor, aiUnit);
        } catch (Exception ex) {}
    }

    private void dispatchCommands(int[] cmds, ActionController heroActor, ActionController aiUnit) {
        applyCommands(cmds, aiUnit);
    }

    /**
     * Overwrites only the first cmds.length slots of commandQueue, then acts on the head alone. A
     * movement code queues action 1 and sets only the components listed, so -4 leaves moveDeltaY at
     * its previous value; -8 gives moveDeltaY 3 and moveDeltaX 3. Codes below -9 queue action 1 with no
     * motion, and -1 queues action 0.
     */
    private void applyCommands(int[] cmds, ActionController actor) {
        // cmds may hold at most 7 entries; a longer list makes arraycopy throw.
        System.arraycopy(cmds, 0, commandQueue, 0, cmds.length);
        if (commandQueue[0] < -1) {
            actor.queueAction((byte) 1);
            switch (commandQueue[0]) {
                case -9: actor.moveDeltaY = -4; break;
                case -8: actor.moveDeltaY = 3; actor.moveDeltaX = 3; break;
                case -7: actor.moveDeltaY = 3; actor.moveDeltaX = -3; break;
                case -6: actor.moveDeltaY = -3; actor.moveDeltaX = 3; break;
                case -5: actor.moveDeltaY = -3; actor.moveDeltaX = -3; break;
                case -4: actor.moveDeltaX = 5; break;
                case -3: actor.moveDeltaX = -5; break;
                case -2: actor.moveDeltaY = 4; break;
                default: break;
            }
        } else if (commandQueue[0] > -1) {
            // Any code of 0 or above is passed on as the action id, for example 10 from planMove
            // or 14 from actionSequences row 13.
            actor.queueAction((byte) commandQueue[0]);
        } else {
            actor.queueAction((byte) 0);
        }
    }

    /**
     * Emptying actionQueue discards the rest of the running plan, so advanceActions has nothing
     * left to dispatch after a response.
     */
    private void reset() {
        planned = false;
        
        for (int i = 0; i < commandQueue.length; i++) {
            commandQueue[i] = -1;
        }
        for (int i = 0; i < actionQueue.length; i++) {
            actionQueue[i] = -1;
        }
    }

    /**
     * Reacts to aiUnit's unitType and its distance from heroActor. A near test (|dy| under 10 or 20, |dx|
     * under a per-type limit) takes precedence over the far test (|dx| over 120), and each
     * response is gated by a randomInt(100) comparison. A variant not listed does nothing. Each
     * response replaces the running plan via reset, and only its head acts now; the rest plays out
     * through advanceCommands.
     */
    public final void planMove(ActionController heroActor, ActionController aiUnit) {
        if (GameState.checkIntegrity11() || !planned) {
            return;
        }
        
        switch (aiUnit.unitType) {
            case 2:
            case 4:
                // Example: aiUnit at (200, 100) with the hero at (170, 95) gives |dy| 5 and |dx|
                // 30, so the near test passes. A variant-2 unit then queues action 2 now, and
                // again after advanceCommands, if the roll is below 50.
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 50) {
                    // Every branch of this switch returns, so once the near test passes the far
                    // test below is skipped, even when the roll fails or the variant is unlisted.
                    switch (aiUnit.variant) {
                        case 0:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 1:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 2:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 3:
                            if (Assets.randomInt(100) < 60) {
                                reset();
                                applyCommands(new int[]{2, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        default:
                            return;
                    }
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    // The lists are mirrored: when aiUnit is left of heroActor they use
                    // -4, -6 and -8, otherwise -3, -5 and -7.
                    if (aiUnit.posX < heroActor.posX) {
                        // Left of the hero, the head -4 queues action 1 with moveDeltaX 5 now.
                        // advanceCommands then brings a diagonal step (-6 or -8: moveDeltaX 3 with
                        // moveDeltaY -3 or 3), and then -4 again.
                        applyCommands(new int[]{-4, Assets.randomInt(2) == 0 ? -6 : -8, -4, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, Assets.randomInt(2) == 0 ? -5 : -7, -3, -1, -1, -1}, aiUnit);
                }
                return;
            case 3:
                // Near the hero, type 3 takes the opposite horizontal step from its far response.
                // Left of heroActor it starts with -3 (moveDeltaX -5) instead of -4, then queues
                // action 2 or 10.
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 60) {
                    if (Assets.randomInt(100) < 60) {
                        reset();
                        if (aiUnit.posX < heroActor.posX) {
                            applyCommands(new int[]{-3, Assets.randomInt(2) == 0 ? 2 : 10, -1, -1, -1, -1}, aiUnit);
                            return;
                        }
                        applyCommands(new int[]{-4, Assets.randomInt(2) == 0 ? 2 : 10, -1, -1, -1, -1}, aiUnit);
                    }
                    return;
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        applyCommands(new int[]{-4, Assets.randomInt(2) == 0 ? -6 : -8, -1, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, Assets.randomInt(2) == 0 ? -5 : -7, -1, -1, -1, -1}, aiUnit);
                }
                return;
            case 5:
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 60) {
                    switch (aiUnit.variant) {
                        case 0:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 1:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 2:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 3:
                            if (Assets.randomInt(100) < 50) {
                                reset();
                                applyCommands(new int[]{2, 10, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        default:
                            return;
                    }
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        // Type 5 uses two straight horizontal steps and no diagonal.
                        applyCommands(new int[]{-4, -4, -1, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, -3, -1, -1, -1, -1}, aiUnit);
                }
                return;
            case 6:
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 40) {
                    // Variants 0 and 1 respond on rolls below 30, and variants 2 to 4 on rolls
                    // below 40.
                    switch (aiUnit.variant) {
                        case 0:
                            if (Assets.randomInt(100) < 30) {
                                reset();
                                // These seven-entry lists fill all of commandQueue. Action 11 is
                                // queued now, then 0 and 2 on the next two advanceCommands calls.
                                applyCommands(new int[]{11, 0, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 1:
                            if (Assets.randomInt(100) < 30) {
                                reset();
                                applyCommands(new int[]{11, 0, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 2:
                            if (Assets.randomInt(100) < 40) {
                                reset();
                                applyCommands(new int[]{11, 0, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 3:
                            if (Assets.randomInt(100) < 40) {
                                reset();
                                applyCommands(new int[]{11, 0, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        case 4:
                            if (Assets.randomInt(100) < 40) {
                                reset();
                                applyCommands(new int[]{11, 0, 2, -1, -1, -1, -1}, aiUnit);
                            }
                            return;
                        default:
                            return;
                    }
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        applyCommands(new int[]{-4, Assets.randomInt(2) == 0 ? -6 : -8, -4, 11, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, Assets.randomInt(2) == 0 ? -5 : -7, -3, 11, -1, -1}, aiUnit);
                }
                return;
            case 7:
            case 8:
            case 9:
                // Types 7 to 9 use a wider vertical window of 20 and respond on rolls below 60.
                if (Math.abs(aiUnit.posY - heroActor.posY) < 20 && Math.abs(aiUnit.posX - heroActor.posX) < 40) {
                    if (Assets.randomInt(100) < 60) {
                        reset();
                        applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                    }
                    return;
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        // The second command is action 10 instead of the diagonal only when
                        // randomInt(5) returns 0.
                        applyCommands(new int[]{-4, Assets.randomInt(5) == 0 ? 10 : -8, -1, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, Assets.randomInt(5) == 0 ? 10 : -7, -1, -1, -1, -1}, aiUnit);
                }
                return;
            case 10:
            case 13:
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 80) {
                    // Type 10 responds on rolls below 50 and picks action 2 only when randomInt(3)
                    // is 0. Type 13 responds on rolls below 70 and picks 2 or 10 from
                    // randomInt(2).
                    if (aiUnit.unitType == 10) {
                        if (Assets.randomInt(100) < 50) {
                            reset();
                            applyCommands(new int[]{Assets.randomInt(3) == 0 ? 2 : 10, -1, -1, -1, -1, -1}, aiUnit);
                        }
                    } else if (Assets.randomInt(100) < 70) {
                        reset();
                        applyCommands(new int[]{Assets.randomInt(2) == 0 ? 2 : 10, -1, -1, -1, -1, -1}, aiUnit);
                    }
                    return;
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        // When randomInt(3) returns 0, the second command is action 12 instead of
                        // a diagonal step.
                        applyCommands(new int[]{-4, Assets.randomInt(3) == 0 ? 12 : -8, -1, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, Assets.randomInt(3) == 0 ? 12 : -7, -1, -1, -1, -1}, aiUnit);
                }
                return;
            case 11:
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 50) {
                    if (Assets.randomInt(100) < 70) {
                        reset();
                        applyCommands(new int[]{2, -1, -1, -1, -1, -1}, aiUnit);
                    }
                    return;
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        // Type 11 always follows its straight step and diagonal with action 11.
                        applyCommands(new int[]{-4, -8, 11, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{-3, -7, 11, -1, -1, -1}, aiUnit);
                }
                return;
            case 12:
                if (Math.abs(aiUnit.posY - heroActor.posY) < 10 && Math.abs(aiUnit.posX - heroActor.posX) < 60) {
                    if (Assets.randomInt(100) < 50) {
                        reset();
                        applyCommands(new int[]{10, -1, -1, -1, -1, -1}, aiUnit);
                    }
                    return;
                }
                if (Math.abs(aiUnit.posX - heroActor.posX) > 120 && Assets.randomInt(100) < 50) {
                    reset();
                    if (aiUnit.posX < heroActor.posX) {
                        // Type 12 checks |dy| again here: within 20, the single command is action
                        // 2 rather than a movement code.
                        applyCommands(new int[]{Math.abs(aiUnit.posY - heroActor.posY) < 20 ? 2 : -4, -1, -1, -1, -1, -1}, aiUnit);
                        return;
                    }
                    applyCommands(new int[]{Math.abs(aiUnit.posY - heroActor.posY) < 20 ? 2 : -3, -1, -1, -1, -1, -1}, aiUnit);
                }
                return;
            // Unlisted unit types make no response, and planned stays set.
            default:
        }
    }
}
