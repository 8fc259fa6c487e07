package unnamed;

/**
 * Screen state for the menu screens. update3 handles one frame of input for whichever screen
 * commandCode selects.
 */
public final class GameScreen {

   public GameState gameState;
   public Camera canvas;
   
   /**
    * Party and Display receive this during field initialization, before the fields below are
    * assigned. Their constructors therefore see slots, cells, candidates, currentId and checksum
    * still null or 0.
    */
   public Party player = new Party(this);
   public Display board = new Display(this);
   public IntStack audio;
   
   public byte bonus2;
   
   public byte cell;
   public byte depth;
   public byte action;
   public byte[] slots = new byte[8];
   public byte[] cells = new byte[36];
   public boolean active;
   public boolean paused;
   public int[] frames;
   public boolean charging;
   public short[][][][] resultSprites;
   public byte[] choiceFlags = new byte[3];
   public short bonus3;
   public int barProgress;
   public byte actionCode;
   public short commandCode; 
   public byte enemyHp;
   public byte enemyAtk; 
   public byte enemyDef;
   public byte cursorMode; 
   public byte animFrame; 
   public byte bonus;
   public byte coins; 
   public byte chargeLevel; 
   public int money;
   public byte energy; 
   public byte offset; 
   public byte escapeCount; 
   private short frameCount; 
   public int gold; 
   public byte hitRate; 
   public byte actionStep;
   public byte actionType;
   public int hitCount; 
   public boolean shaking;
   public byte animFrame2;
   public byte animTotal;
   public int index2;
   public short[] candidates = new short[1]; 
   public short canAct = 0;
   public short idleTimer; 
   public byte currentId = 1; 
   /**
    * Field initializers run in textual order, so currentId is already 1 when levelIndex runs here.
    * Moving this line above currentId would pass 0 instead. Every later change of currentId
    * recomputes checksum the same way.
    */
   public byte checksum = levelIndex((short)currentId);
   public byte[] enemyOrder;
   public short cellIndex = 0; 
   public boolean confirmed; 
   public byte extra;
   
   // Key masks: 4100 up, 8448 down, 16400 left, 32832 right, 327712 fire, 131072 back, -1 any key.
   private void update3() {
        // No input is handled and no menu state changes while GameState.isBusy() is true.
        if(GameState.isBusy()) return;
        // commandCode selects the screen. Entering a sub-screen pushes the current code on audio,
        // and back pops it, so audio acts as a return stack. A popped negative value means leaving
        // to another state through setState.
        screen: switch (this.commandCode) {
            case 3: {
                switch (this.escapeCount) {
                    case 0:
                        // Main menu cursor: animFrame stays in 0..5 and bonus in 0..3, both moving
                        // together. On a wrap they snap together: up from 0/0 gives 5/3, and down
                        // from 5/3 gives 0/0.
                        if (KeyState.wasHeld(4100)) {
                            if (this.bonus > 0) {
                                this.bonus--;

                            }
                            if (this.animFrame > 0) {
                                this.animFrame--;

                                break screen;

                            }
                            this.animFrame = 5;
                            this.bonus = 3;

                            break screen;

                        }

                        if (KeyState.wasHeld(8448)) {
                            if (this.bonus < 3) {
                                this.bonus++;

                            }
                            if (this.animFrame < 5) {
                                this.animFrame++;

                                break screen;

                            }
                            this.animFrame = 0;
                            this.bonus = 0;

                            break screen;

                        }

                        // Every entry except 0 pushes this screen first, so back returns here.
                        // Entries 2 and 3 also start their list at the top with idleTimer 18, and
                        // entry 3 fills candidates before switching.
                        if (KeyState.wasHeld(327712)) {
                            switch (this.animFrame) {
                                case 1:
                                    this.audio.push(this.commandCode);
                                    this.commandCode = 4;
                                    break;
                                case 2:
                                    this.audio.push(this.commandCode);
                                    this.commandCode = 5;
                                    this.idleTimer = 18;
                                    this.energy = 0;
                                    this.coins = 0;
                                    this.offset = 0;
                                    break;
                                case 3:
                                    this.audio.push(this.commandCode);
                                    this.collectCandidates((byte) 0);
                                    this.commandCode = 7;
                                    this.idleTimer = 18;
                                    break;
                                case 4:
                                    this.audio.push(this.commandCode);
                                    this.commandCode = 13;
                                    break;
                                case 5:
                                    this.audio.push(this.commandCode);
                                    this.board.resetView();
                                    this.commandCode = 12;
                                    break;
                                case 0:
                                    this.escapeCount = 0;

                                    // Entry 0 only opens while player.ready is set. Otherwise it
                                    // shows message state 1, with frameCount reset so the delay
                                    // starts over.
                                    if (this.player.ready) {
                                        this.audio.push(this.commandCode);
                                        this.commandCode = 10;
                                        this.chargeLevel = 0;

                                    } else {
                                        this.escapeCount = 1;
                                        this.frameCount = 0;

                                    }

                            }

                            break screen;

                        }

                        // Back resets the cursor and returns to the pushed screen. The popped
                        // codes -1, -2 and -3 map to states 1, 5 and 8. Any other value simply
                        // becomes the active screen on the next update.
                        if (!KeyState.wasHeld(131072)) {
                            break screen;
                        }
                        this.animFrame = 0;
                        this.bonus = 0;
                        this.commandCode = (short) this.audio.pop();
                        switch (this.commandCode) {
                            case -1:
                                this.setState((byte) 1);
                                break;
                            case -2:
                                this.setState((byte) 5);
                                break;
                            case -3:
                                this.setState((byte) 8);
                                break;
                        }

                        break;
                    case 1:
                        // Message states require frameCount above 5 before any key closes them.
                        // Each entry into such a state resets frameCount to 0.
                        if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                            this.escapeCount = 0;
                            this.frameCount = 0;

                        }
                }
            }

            break;
            // Back pops the previous screen, then falls through to the shared break. Screens 6, 8,
            // 9 and unknown codes ignore input here.
            case 4:
                if (KeyState.wasHeld(131072)) {
                    this.commandCode = (short) this.audio.pop();

                }
            case 6:
            case 8:
            case 9:
            default:

                break;
            // Item screen. enemyAtk is the step: 0 list, 1 option prompt per cursorMode, 2 use
            // message, 3 quantity picker, 4 removal message, 5 purchase.
            case 5: {
                switch (this.enemyAtk) {
                    case 0:
                        // Scrolling list rule, shared by the roster, candidate and recipe lists:
                        // energy is the selected index, coins is the row inside a 4-row window
                        // (0..3), and offset always equals coins - energy, so it is 0 or negative.
                        // Example: with roster.count 7, up at the top wraps to energy 6, coins 3,
                        // offset -3; down at the bottom wraps to all 0.
                        if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                            if (this.energy > 0) {
                                this.energy--;

                                // Move the highlight up inside the window while it can. Otherwise
                                // keep it on row 0 and scroll, raising offset so that offset ==
                                // coins - energy still holds.
                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.offset++;

                                }
                            } else {
                                this.energy = (byte) (this.player.roster.count - 1);

                                if (this.player.roster.count > 4) {
                                    this.coins = 3;
                                    this.offset = (byte) (this.coins - this.energy);

                                } else {
                                    this.coins = this.energy;
                                    this.offset = 0;

                                }
                            }
                            this.idleTimer = 0;

                            break screen;

                        }
                        if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                            if (this.energy < this.player.roster.count - 1) {
                                this.energy++;

                                // Mirror of the up case: once the highlight sits on row 3,
                                // scrolling lowers offset instead.
                                if (this.coins < 3) {
                                    this.coins++;

                                } else {
                                    this.offset--;

                                }
                            } else {
                                this.energy = 0;
                                this.coins = 0;
                                this.offset = 0;

                            }
                            this.idleTimer = 0;

                            break screen;

                        }

                        // The submenu depends on the selected id. 87 opens mode 3 and 85 or 86
                        // open mode 1; both start on option 0. Any other id of 85 or more, or any
                        // id between 55 and 84, opens mode 2 with enemyDef 1. Ids up to 54 open
                        // mode 2 too, unless the id is currentId with a count of exactly 1; then
                        // mode 6 shows a message instead.
                        if (KeyState.wasHeld(327712)) {
                            if (this.player.roster.ids[this.energy] >= 85) {
                                if (this.player.roster.ids[this.energy] == 87) {
                                    this.enemyAtk = 1;
                                    this.cursorMode = 3;
                                    this.enemyDef = 0;

                                } else if ((this.player.roster.ids[this.energy] == 85) || (this.player.roster.ids[this.energy] == 86)) {
                                    this.enemyAtk = 1;
                                    this.cursorMode = 1;
                                    this.enemyDef = 0;

                                } else {
                                    this.enemyAtk = 1;
                                    this.cursorMode = 2;
                                    this.enemyDef = 1;

                                }
                            } else if (this.player.roster.ids[this.energy] <= 54) {
                                if (this.currentId == this.player.roster.ids[this.energy]) {
                                    if (this.player.roster.countOf(this.currentId) != 1) {
                                        this.enemyAtk = 1;
                                        this.cursorMode = 2;
                                        this.enemyDef = 1;

                                    } else {
                                        this.enemyAtk = 1;
                                        this.cursorMode = 6;
                                        this.frameCount = 0;

                                    }
                                } else {
                                    this.enemyAtk = 1;
                                    this.cursorMode = 2;
                                    this.enemyDef = 1;

                                }
                            } else {
                                this.enemyAtk = 1;
                                this.cursorMode = 2;
                                this.enemyDef = 1;

                            }

                            break screen;

                        }

                        if (!KeyState.wasHeld(131072)) {
                            break screen;
                        }
                        // Back from the item list. Only -1 and -3 are routed to setState here.
                        this.energy = 0;
                        this.offset = 0;
                        this.coins = 0;
                        this.commandCode = (short) this.audio.pop();
                        switch (this.commandCode) {
                            case -1:
                                this.setState((byte) 1);
                                break;
                            case -3:
                                this.setState((byte) 8);
                                break;
                        }

                        break;
                    case 1:
                        if (this.cursorMode == 1) {
                            if (KeyState.wasHeld(16400)) {
                                this.enemyDef--;

                            } else if (KeyState.wasHeld(32832)) {
                                this.enemyDef++;

                            } else if (KeyState.wasHeld(327712)) {
                                if (this.enemyDef == 0) {
                                    if (this.player.roster.ids[this.energy] == 85) {
                                        // Integer percentage restore. Example: maxHp 95 adds 95 *
                                        // 20 / 100 = 19, or 95 * 50 / 100 = 47. hp is then clamped
                                        // to maxHp, and mp to maxMp as well.
                                        this.player.hero.hp += (this.player.hero.maxHp * 20 / 100);

                                    } else if (this.player.roster.ids[this.energy] == 86) {
                                        this.player.hero.hp += (this.player.hero.maxHp * 50 / 100);

                                    }
                                    if (this.player.hero.hp > this.player.hero.maxHp) {
                                        this.player.hero.hp = this.player.hero.maxHp;

                                    }
                                    if (this.player.hero.mp > this.player.hero.maxMp) {
                                        this.player.hero.mp = this.player.hero.maxMp;

                                    }
                                    this.enemyAtk = 2;

                                } else if (this.enemyDef == 1) {
                                    this.enemyAtk = 3;
                                    this.hitCount = 0;

                                }
                            } else if (KeyState.wasHeld(131072)) {
                                this.enemyAtk = 0;

                            }
                            // enemyDef changes by at most 1 per frame, so (x + 2) % 2 wraps it
                            // into 0..1: -1 becomes 1 and 2 becomes 0.
                            this.enemyDef = (byte) ((this.enemyDef + 2) % 2);

                        } else if (this.cursorMode == 2) {
                            if (KeyState.wasHeld(327712)) {
                                this.enemyAtk = 3;
                                this.hitCount = 0;

                            } else if (KeyState.wasHeld(131072)) {
                                this.enemyAtk = 0;

                            }
                        } else if (this.cursorMode == 3) {
                            if (KeyState.wasHeld(16400)) {
                                this.enemyDef--;

                            } else if (KeyState.wasHeld(32832)) {
                                this.enemyDef++;

                            } else if (KeyState.wasHeld(327712)) {
                                if (this.enemyDef == 0) {
                                    this.enemyAtk = 2;

                                } else if (this.enemyDef == 1) {
                                    this.enemyAtk = 3;
                                    this.hitCount = 0;

                                }
                            } else if (KeyState.wasHeld(131072)) {
                                this.enemyAtk = 0;

                            }
                            this.enemyDef = (byte) ((this.enemyDef + 2) % 2);

                        } else if (this.cursorMode == 4) {
                            if (KeyState.wasHeld(16400)) {
                                this.enemyDef--;

                            } else if (KeyState.wasHeld(32832)) {
                                this.enemyDef++;

                            } else if (KeyState.wasHeld(327712)) {
                                // Option 0 on currentId shows message mode 5, which then returns
                                // to mode 4. Any other id goes to purchase step 5.
                                if (this.enemyDef == 0) {
                                    if (this.currentId == this.player.roster.ids[this.energy]) {
                                        this.cursorMode = 5;
                                        this.frameCount = 0;

                                    } else {
                                        this.enemyAtk = 5;
                                        this.cursorMode = 0;

                                    }
                                } else if (this.enemyDef == 1) {
                                    this.enemyAtk = 3;
                                    this.hitCount = 0;

                                }
                            } else if (KeyState.wasHeld(131072)) {
                                this.enemyAtk = 0;

                            }
                            this.enemyDef = (byte) ((this.enemyDef + 2) % 2);

                        } else if (this.cursorMode == 5) {
                            if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                                this.cursorMode = 4;
                                this.frameCount = 0;

                            }
                        } else if ((this.cursorMode == 6)
                                && (this.frameCount > 5) && KeyState.wasHeld(-1)) {
                            this.enemyAtk = 0;
                            this.frameCount = 0;

                        }
                        break;
                    case 2:
                        // For id 87, the return stack is cleared and state 10 is set. The item is
                        // still removed and the cursor fixed on this same frame.
                        if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                            if (this.player.roster.ids[this.energy] == 87) {
                                this.animFrame2 = 6;
                                this.audio.clear();
                                this.setState((byte) 10);

                            }
                            this.player.roster.removeOne(this.player.roster.ids[this.energy]);

                            // If energy now equals roster.count it points one past the end.
                            // Stepping it back, with the same coins/offset rule as up, keeps it in
                            // range. A selection of 0 is left alone.
                            if ((this.energy == this.player.roster.count)
                                    && (this.energy > 0)) {
                                this.energy--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.offset++;

                                }
                            }
                            this.enemyAtk = 0;
                            this.frameCount = 0;

                        }
                        break;
                    case 3:
                        // Quantity picker: hitCount + 1 units are taken, and hitCount wraps with
                        // (h + n) % n. n is levels[energy], or levels[energy] - 1 when the entry
                        // is currentId, so at most levels - 1 units of that id can go. Example:
                        // levels 5 gives hitCount 0..4 (1..5 units), or 0..3 for currentId. Up
                        // from 4 gives (5 + 5) % 5 = 0, and down from 0 gives (-1 + 5) % 5 = 4.
                        if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                            this.hitCount++;

                            if (this.player.roster.ids[this.energy] == this.currentId) {
                                this.hitCount = (this.hitCount
                                        + this.player.roster.levels[this.energy] - 1) % (this.player.roster.levels[this.energy] - 1);

                            } else {
                                this.hitCount = (this.hitCount
                                        + this.player.roster.levels[this.energy]) % this.player.roster.levels[this.energy];

                            }
                        } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                            this.hitCount--;

                            if (this.player.roster.ids[this.energy] == this.currentId) {
                                this.hitCount = (this.hitCount
                                        + this.player.roster.levels[this.energy] - 1) % (this.player.roster.levels[this.energy] - 1);

                            } else {
                                this.hitCount = (this.hitCount
                                        + this.player.roster.levels[this.energy]) % this.player.roster.levels[this.energy];

                            }
                        } else if (KeyState.wasHeld(327712)) {
                            this.enemyAtk = 4;

                            for (byte i = 0; i < this.hitCount + 1; i = (byte) (i + 1)) {
                                this.player.roster.removeOne(this.player.roster.ids[this.energy]);

                            }
                            if ((this.energy == this.player.roster.count)
                                    && (this.energy > 0)) {
                                this.energy--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.offset++;

                                }
                            }
                        } else if (KeyState.wasHeld(131072)) {
                            this.enemyAtk = 1;
                            this.hitCount = 0;

                        }
                        break;
                    case 4:
                        if ((this.frameCount > 5) && KeyState.wasHeld(-1)) {
                            this.enemyAtk = 0;
                            this.frameCount = 0;

                        }
                        break;
                    case 5:
                        switch (this.cursorMode) {
                            case 0:
                                if (KeyState.wasHeld(327712)) {
                                    // Needs hero.gold of at least enemyStats[id][8]. On success,
                                    // currentId changes, so checksum is recomputed and
                                    // assignEnemies runs with it.
                                    if (this.player.hero.gold >= this.enemyStats[this.player.roster.ids[this.energy]][8]) {
                                        this.cursorMode = 2;
                                        this.currentId = (byte) this.player.roster.ids[this.energy];
                                        this.checksum = levelIndex((short) this.currentId);
                                        this.player.assignEnemies(this.enemyStats);

                                    } else {
                                        this.cursorMode = 1;

                                    }
                                    this.frameCount = 0;



                                } else if (KeyState.wasHeld(131072)) {
                                    this.enemyAtk = 1;
                                    this.cursorMode = 4;

                                }
                                break;
                            // Case 2 (purchase done) deliberately falls through to case 1 (not
                            // enough gold). Both wait for the delay and a key, then return to the
                            // list.
                            case 2:
                         
                            case 1:
                                if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                                    this.enemyAtk = 0;
                                    this.frameCount = 0;

                                }
                        }
                }

            }

                break;
            case 7:
                // Candidate list from collectCandidates. canAct is its length, and the window has
                // 3 rows (coins 0..2), so a wrap to the end only scrolls when canAct is above 3.
                switch (this.animTotal) {
                    case 0:
                        if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                            if (this.index2 > 0) {
                                this.index2--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.offset++;

                                }
                            } else {
                                this.index2 = (byte) (this.canAct - 1);

                                if (this.canAct > 3) {
                                    this.coins = 2;
                                    this.offset = (byte) (this.coins - this.index2);

                                } else {
                                    this.coins = (byte) this.index2;
                                    this.offset = 0;

                                }
                            }
                            this.idleTimer = 0;

                        } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                            if (this.index2 < this.canAct - 1) {
                                this.index2++;

                                if (this.coins < 2) {
                                    this.coins++;

                                } else {
                                    this.offset--;

                                }
                            } else {
                                this.index2 = 0;
                                this.coins = 0;
                                this.offset = 0;

                            }
                            this.idleTimer = 0;

                        } else if (KeyState.wasHeld(327712)) {
                            // Picking currentId itself does nothing. Other candidates need
                            // hero.gold of at least enemyStats[candidate][8] to reach the confirm
                            // step.
                            if (this.currentId != this.candidates[this.index2]) {
                                if (this.player.hero.gold >= this.enemyStats[this.candidates[this.index2]][8]) {
                                    this.animTotal = 1;

                                } else {
                                    this.animTotal = 3;
                                    this.frameCount = 0;

                                }
                            }
                        } else if (KeyState.wasHeld(131072)) {
                            // Unlike other screens, a popped negative code is not routed to
                            // setState here.
                            this.commandCode = (short) this.audio.pop();
                            this.index2 = 0;
                            this.coins = 0;
                            this.offset = 0;

                        }
                        break;
                    case 1:
                        if (KeyState.wasHeld(327712)) {
                            this.animTotal = 2;
                            this.currentId = (byte) this.candidates[this.index2];
                            this.checksum = levelIndex((short) this.currentId);
                            this.player.assignEnemies(this.enemyStats);

                        } else if (KeyState.wasHeld(131072)) {
                            this.animTotal = 0;

                        }
                        break;
                    case 2:
                        if (KeyState.wasHeld(458784)) {
                            this.animTotal = 0;

                        }
                        break;
                    case 3:
                        if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                            this.animTotal = 0;
                            this.frameCount = 0;

                        }
                }
                break;
            // Text page with two tabs, chargeLevel 0 and 1. money is the vertical scroll offset,
            // and only tab 0 scrolls.
            case 10:
                switch (this.escapeCount) {
                    case 0:
                        if (this.chargeLevel == 0) {
                            // Scroll the text page while it is longer than the visible area
                            if (KeyState.isHeld(4100)) {
                                if (this.money < 0) {
                                    this.money += 2;

                                }
                            } else if (KeyState.isHeld(8448)
                                    && (this.gameState.lineCount + 2) * 21 - 230 + this.money > 0) {
                                this.money -= 2;

                            }
                        }
                        // Switching tabs or leaving always resets the scroll to the top.
                        if (KeyState.wasHeld(16400) && this.chargeLevel == 1) {
                            this.chargeLevel--;
                            this.money = 0;

                        } else if (KeyState.wasHeld(32832) && this.chargeLevel == 0) {
                            this.chargeLevel++;
                            this.money = 0;

                        } else if (KeyState.wasHeld(131072)) {
                            this.chargeLevel = 0;
                            this.money = 0;
                            this.commandCode = (short) this.audio.pop();

                        } else if (KeyState.wasHeld(65536)) {
                            this.escapeCount = 1;

                        }
                        break;
                    case 1:
                        if (KeyState.wasHeld(327712)) {
                            if (this.extra != 1) {
                                this.escapeCount = 3;
                                this.frameCount = 0;

                            } else {
                                this.escapeCount = 2;
                                this.frameCount = 0;
                                // Clearing player.ready makes entry 0 of the main menu show its
                                // message instead, for as long as ready stays false.
                                this.player.ready = false;
                                this.confirmed = false;

                                // The board is switched off when enemyOrder[0] is 2, or when
                                // turnCount and cellIndex are both 0.
                                if (this.enemyOrder[0] == 2 || (this.player.turnCount == 0 && this.cellIndex == 0)) {
                                    this.board.enabled = false;

                                }
                            }
                        } else if (KeyState.wasHeld(131072)) {
                            this.escapeCount = 0;

                        }
                        break;
                    case 2:
                        if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                            this.chargeLevel = 0;
                            this.money = 0;
                            this.frameCount = 0;
                            this.escapeCount = 0;
                            this.commandCode = (short) this.audio.pop();

                        }
                        break;
                    case 3:
                        if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                            this.frameCount = 0;
                            this.escapeCount = 0;

                        }
                }
                break;
            case 12:
                // The view only accepts scrolling or exit while scrollX and scrollY equal maxX and
                // maxY and shaking is false.
                if (this.board.scrollX == this.board.maxX && this.board.scrollY == this.board.maxY) {
                    if (!shaking) {
                        if (KeyState.isHeld(32832)) {
                            // Each step moves by stepX + marginX and is clamped. Example: stepX
                            // 10, marginX 2 and boundX 300 give a step of 12 and keep scrollX
                            // within 80 - 288 = -208 up to 80. The Y axis follows the same rule
                            // around 135.
                            this.board.scrollX = ((this.board.scrollX - (this.board.stepX + this.board.marginX))
                                    < (80 - (this.board.boundX - (this.board.stepX + this.board.marginX)))
                                    ? (short) (80 - (this.board.boundX - (this.board.stepX + this.board.marginX))) : 
                                    (short) (this.board.scrollX - (this.board.stepX + this.board.marginX)));

                        } else if (KeyState.isHeld(16400)) {
                            this.board.scrollX = ((this.board.scrollX + (this.board.stepX + this.board.marginX))
                                    > 80 ? (short) 80 :
                                    (short) (this.board.scrollX + (this.board.stepX + this.board.marginX)));

                        }
                        if (KeyState.isHeld(8448)) {
                            this.board.scrollY = (short) ((this.board.scrollY - (this.board.stepY + this.board.marginY))
                                    < (135 - (this.board.boundY - (this.board.stepY + this.board.marginY))) ? (135 - (this.board.boundY - (this.board.stepY + this.board.marginY))) :
                                    (short) (this.board.scrollY - (this.board.stepY + this.board.marginY)));

                        } else if (KeyState.isHeld(4100)) {
                            this.board.scrollY = (short) ((this.board.scrollY + (this.board.stepY + this.board.marginY))
                                    > 135 ? 135
                                    : (short) (this.board.scrollY + (this.board.stepY + this.board.marginY)));

                        }
                        if (KeyState.wasHeld(196609)) {
                            this.commandCode = (short) this.audio.pop();
                            switch (this.commandCode) {
                                case -1:
                                    this.setState((byte) 1);
                                    break;
                                case -3:
                                    this.setState((byte) 8);
                                    break;
                            }
                        }
                    }
                }
                break;
            // Two-entry menu: hitRate 0 opens the recipe list (actionStep 0), and 1 opens the
            // roster list for selling (actionStep 5). Both start at the top of the list.
            case 13:
                if (KeyState.wasHeld(4100)) {
                    this.hitRate--;

                } else if (KeyState.wasHeld(8448)) {
                    this.hitRate++;

                } else if (KeyState.wasHeld(327712)) {
                    if (this.hitRate == 0) {
                        this.audio.push(this.commandCode);
                        this.commandCode = 11;
                        this.actionType = 0;
                        this.actionStep = 0;
                        this.energy = 0;
                        this.offset = 0;
                        this.coins = 0;
                        this.idleTimer = 0;

                    } else if (this.hitRate == 1) {
                        this.audio.push(this.commandCode);
                        this.commandCode = 11;
                        this.actionType = 1;
                        this.actionStep = 5;
                        this.energy = 0;
                        this.offset = 0;
                        this.coins = 0;
                        this.idleTimer = 0;

                    }
                } else if (KeyState.wasHeld(131072)) {
                    this.hitRate = 0;
                    this.commandCode = (short) this.audio.pop();

                }
                // Up and down change hitRate by 1, so (x + 2) % 2 keeps it in 0..1.
                this.hitRate = (byte) ((this.hitRate + 2) % 2);

                break;
              case 11:
                if (this.actionStep == 0) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        if (this.energy > 0) {
                            this.energy--;

                            if (this.coins > 0) {
                                this.coins--;

                            } else {
                                this.offset++;

                            }
                        } else {
                            this.energy = (byte) (this.player.roster.recipes.length - 1);

                            if (this.player.roster.recipes.length > 4) {
                                this.coins = 3;
                                this.offset = (byte) (this.coins - this.energy);

                            } else {
                                this.coins = this.energy;
                                this.offset = 0;

                            }
                        }
                        this.idleTimer = 0;

                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (this.energy < this.player.roster.recipes.length - 1) {
                            this.energy++;

                            if (this.coins < 3) {
                                this.coins++;

                            } else {
                                this.offset--;

                            }
                        } else {
                            this.energy = 0;
                            this.coins = 0;
                            this.offset = 0;

                        }
                        this.idleTimer = 0;

                    } else if (KeyState.wasHeld(327712)) {
                        // A full roster (count reaches ids.length) can only take ids it already
                        // holds. An id already at 999 or more goes to message step 9 instead of
                        // the quantity picker.
                        if (this.player.roster.ids.length <= this.player.roster.count && !(this.player.roster.contains(this.player.roster.recipes[this.energy][0]))) {
                            this.actionStep = 1;

                        } else if (this.player.roster.countOf(this.player.roster.recipes[this.energy][0]) >= 999) {
                            this.actionStep = 9;

                        } else {
                            this.actionStep = 2;


                        }
                        this.hitCount = 0;

                    } else if (KeyState.wasHeld(131072)) {
                        this.energy = 0;
                        this.offset = 0;
                        this.coins = 0;
                        this.hitCount = 0;
                        this.commandCode = (short) this.audio.pop();

                    }
                } else if (this.actionStep == 1) {
                    if (this.frameCount > 5 && KeyState.wasHeld(-1)) {
                        this.actionStep = 0;
                        this.frameCount = 0;

                    }
                } else if (this.actionStep == 2) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        this.hitCount++;

                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        this.hitCount--;

                    } else if (KeyState.wasHeld(327712)) {
                        // Buying only happens when the whole cost (hitCount + 1) *
                        // recipes[energy][1] fits, e.g. price 15 with hitCount 2 costs 45. Gold is
                        // deducted after the roster is updated.
                        if (this.gold >= (this.hitCount + 1) * this.player.roster.recipes[this.energy][1]) {
                            if (this.player.roster.contains(this.player.roster.recipes[this.energy][0])) {
                                this.player.roster.add(this.player.roster.recipes[this.energy][0], this.hitCount + 1);

                            } else {
                                this.player.roster.add(this.player.roster.recipes[this.energy][0]);
                                this.player.roster.add(this.player.roster.recipes[this.energy][0], this.hitCount);

                            }
                            this.gold -= ((this.hitCount + 1) * this.player.roster.recipes[this.energy][1]);
                            this.actionStep = 3;

                        } else {
                            this.actionStep = 4;

                        }
                    } else if (KeyState.wasHeld(131072)) {
                        this.actionStep = 0;

                    }
                    // This runs on every frame of step 2, after the key handling, and clamps the
                    // quantity. Above 900 owned, the range is 0..(998 - count), so the purchase
                    // cannot pass 999. Example: 990 owned gives modulus 9, so at most 9 units.
                    // Otherwise hitCount is 0..98, up to 99 units.
                    if (this.player.roster.countOf(this.player.roster.costs[this.energy][0]) > 900) {
                        this.hitCount = (this.hitCount + (999
                                - this.player.roster.countOf(this.player.roster.costs[this.energy][0]))) % (999 - this.player.roster.countOf(this.player.roster.costs[this.energy][0]));

                    } else {
                        this.hitCount = (this.hitCount + 99) % 99;

                    }
                } else if (this.actionStep == 3) {
                    if (KeyState.wasHeld(-1)) {
                        this.actionStep = 0;

                    }
                } else if (this.actionStep == 4) {
                    if (KeyState.wasHeld(-1)) {
                        this.actionStep = 0;

                    }
                } else if (this.actionStep == 5) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        if (this.energy > 0) {
                            this.energy--;

                            if (this.coins > 0) {
                                this.coins--;

                            } else {
                                this.offset++;

                            }
                        } else {
                            this.energy = (byte) (this.player.roster.count - 1);

                            if (this.player.roster.count > 4) {
                                this.coins = 3;
                                this.offset = (byte) (this.coins - this.energy);

                            } else {
                                this.coins = this.energy;
                                this.offset = 0;

                            }
                        }
                        this.idleTimer = 0;

                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        if (this.energy < this.player.roster.count - 1) {
                            this.energy++;

                            if (this.coins < 3) {
                                this.coins++;

                            } else {
                                this.offset--;

                            }
                        } else {
                            this.energy = 0;
                            this.coins = 0;
                            this.offset = 0;

                        }
                        this.idleTimer = 0;

                    } else if (KeyState.wasHeld(327712)) {
                        // Selling the last level of currentId is refused with message step 8.
                        // Otherwise step 6 picks a quantity with the same range rule as the
                        // removal picker.
                        if ((this.player.roster.ids[this.energy] == this.currentId)
                                && (this.player.roster.levels[this.energy] == 1)) {
                            this.actionStep = 8;


                        } else {
                            this.actionStep = 6;


                        }
                        this.hitCount = 0;

                    } else if (KeyState.wasHeld(131072)) {
                        this.energy = 0;
                        this.offset = 0;
                        this.coins = 0;
                        this.hitCount = 0;
                        this.commandCode = (short) this.audio.pop();

                    }
                } else if (this.actionStep == 6) {
                    if (KeyState.wasHeld(4100) || KeyState.isHeldFor(4100, 5)) {
                        this.hitCount++;

                        if (this.player.roster.ids[this.energy] == this.currentId) {
                            this.hitCount = (byte) ((this.hitCount
                                    + this.player.roster.levels[this.energy] - 1) % (this.player.roster.levels[this.energy] - 1));

                        } else {
                            this.hitCount = (byte) ((this.hitCount
                                    + this.player.roster.levels[this.energy]) % this.player.roster.levels[this.energy]);

                        }
                    } else if (KeyState.wasHeld(8448) || KeyState.isHeldFor(8448, 5)) {
                        this.hitCount--;

                        if (this.player.roster.ids[this.energy] == this.currentId) {
                            this.hitCount = (byte) ((this.hitCount
                                    + this.player.roster.levels[this.energy] - 1) % (this.player.roster.levels[this.energy] - 1));

                        } else {
                            this.hitCount = (byte) ((this.hitCount
                                    + this.player.roster.levels[this.energy]) % this.player.roster.levels[this.energy]);

                        }
                    } else if (KeyState.wasHeld(327712)) {
                        this.actionStep = 7;

                    } else if (KeyState.wasHeld(131072)) {
                        this.actionStep = 5;
                
                    }
                } else if ((this.actionStep == 7) || (this.actionStep == 8)) {
                    if (KeyState.wasHeld(-1)) {
                        if (this.actionStep == 7) {
                            // The reward is looked up by item id in rewards, not by list index.
                            // Example: rewards[id][1] = 8 with hitCount 2 adds 24 gold before the
                            // 3 units are removed.
                            this.gold += (this.player.roster.rewards[this.player.roster.ids[this.energy]][1] * (this.hitCount + 1));

                            for (int i = 0; i < this.hitCount + 1; i++) {
                                this.player.roster.removeOne(this.player.roster.ids[this.energy]);

                            }
                            if ((this.energy == this.player.roster.count)
                                    && (this.energy > 0)) {
                                this.energy--;

                                if (this.coins > 0) {
                                    this.coins--;

                                } else {
                                    this.offset++;

                                }
                            }
                        }
                        this.actionStep = 5;

                    }
                } else {
                    // Steps other than 0 to 9 ignore input.
                    if (this.actionStep != 9) {
                        break ;
                    }

                    if (KeyState.wasHeld(-1)) {
                        this.actionStep = 0;

                    }
                }
        }

    }

}
