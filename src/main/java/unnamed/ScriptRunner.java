/*
 * Loads a per-stage script of byte commands and a string table from resources, then steps through
 * the commands to drive scripted scenes: camera moves and pans, text boxes, actor moves,
 * animations, effects, markers and actor swaps. loadStage reads both tables and calls
 * skipToNextMarker to find the first marker whose key byte matches GameScreen.lastKey. execute
 * runs commands from commandIndex while running is true. Most commands set up work in Party, the
 * camera or GameState and then halt, so the loop stops with commandIndex still on that command.
 * advance moves to the next command and sets running again, and execute must then be called for it
 * to run; stepPan calls advance itself when a pan ends. All state is static, so one script is
 * active at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import main.GameMIDlet;

public final class ScriptRunner {

    /**
     * Number of entries in strings, read as one unsigned byte, so 0 to 255.
     */
    private static int stringCount;
    /**
     * String table for the current stage; opcode 2 indexes it with its second data byte.
     */
    private static String[] strings;

    /**
     * Text most recently picked by an opcode 2 command, also passed to GameState.loadText.
     */
    public static String currentString = "";

    /**
     * Read as one unsigned byte, so a script holds at most 255 commands.
     */
    private static int commandCount;
    /**
     * One byte array per command: byte 0 is the opcode and the remaining bytes are operands whose
     * layout depends on the opcode. Each entry's length comes from the resource, so the lengths
     * vary.
     */
    private static byte[][] commands;
    /**
     * Set to -1 by loadCommands, so the first scan in skipToNextMarker starts at entry 0.
     */
    private static int commandIndex;

    /**
     * Gate for the execute loop: advance sets it and halt clears it.
     */
    private static boolean running;
    /**
     * Kind byte of the marker (opcode 0) last handled by execute or skipToNextMarker; loadCommands
     * sets it back to -1.
     */
    private static byte markerKind = -1;

    /**
     * Frames left in the current camera pan. stepPan acts only while this is above zero, and
     * -1 means no pan is set up.
     */
    private static byte panFramesLeft = -1;
    /**
     * Pixels added to the camera on each stepPan call, fixed when the pan starts.
     */
    private static int panStepX = 0;
    private static int panStepY = 0;

    /**
     * Moves to the next command and re-arms the loop but runs nothing itself, so execute must be
     * called afterwards for that command to take effect.
     */
    public static void advance() {
        commandIndex++;
        running = true;
    }

    /**
     * Stops execute after the current command and leaves commandIndex on it, so a later execute
     * call does nothing until advance is called.
     */
    private static void halt() {
        running = false;
    }

    // Runs script commands until one of them pauses the script.
    public static void execute() {
        // Cases that end with break fall through to halt() at the bottom. The zero-frame camera
        // move advances and keeps looping. Matching markers and timerless moves return early
        // instead.
        while (running) {
            switch (commands[commandIndex][0]) {
                case 0:
                    // A marker splits the script into sections keyed by a byte that is compared
                    // against GameScreen.lastKey.
                    markerKind = commands[commandIndex][1];
                    switch (markerKind) {
                        // Kind 0 sets loadRoute and state 10 and halts, so execute stops with
                        // commandIndex on this marker.
                        case 0:
                            GameMIDlet.instance.game.loadRoute = 10;
                            GameMIDlet.instance.game.setState((byte)10);
                            halt();
                            return;
                        case 1:
                            // Kind 1 runs its section only when its key matches lastKey. The
                            // camera is placed at the stored point minus 120 and 160, without
                            // clamping. Example: bytes 0x01 0x2C and 0x00 0xC8 give 300 and 200,
                            // so the camera goes to 180, 40.
                            if (commands[commandIndex][2] == GameScreen.lastKey) {
                                GameMIDlet.instance.camera.setPosition(
                                        combineBytes(commands[commandIndex][3], commands[commandIndex][4]) - 120,
                                        combineBytes(commands[commandIndex][5], commands[commandIndex][6]) - 160);
                            } else {
                                // A non-matching marker hands control to the next marker, which
                                // sets the camera and state itself.
                                skipToNextMarker();
                                return;
                            }
                            GameMIDlet.instance.game.setState((byte)11);
                            // advance leaves running true, but the return ends this call, so the
                            // section's first command waits for the next execute call.
                            advance();
                            return;
                        case 2:
                            // Kind 2 also needs a matching key. On a match lastKey is incremented,
                            // so the next marker of either kind must carry the new value to run.
                            if (commands[commandIndex][2] != GameScreen.lastKey) {
                                skipToNextMarker();
                                return;
                            }
                            GameScreen.lastKey++;
                            GameMIDlet.instance.game.player.loadSection(commands[commandIndex][3]);
                            // Stage 1 gets fixed setup after the section loads. After the first
                            // match (lastKey now 0), the first layout slot and the equipped card
                            // become 27, stats are reapplied, and hit points and mana are
                            // refilled. After the second match, the player is reset and placed at
                            // 180, 0, 284.
                            if (Party.stage == 1) {
                                if (GameScreen.lastKey == 0) {
                                    GameMIDlet.instance.game.player.layout.ids[0] = 27;
                                    GameMIDlet.instance.game.equippedCard = 27;
                                    GameMIDlet.instance.game.equippedBand = GameScreen.levelIndex(GameMIDlet.instance.game.equippedCard);
                                    GameMIDlet.instance.game.player.applyStats(GameMIDlet.instance.game.cardStats);
                                    GameMIDlet.instance.game.player.player.hitPoints = GameMIDlet.instance.game.player.player.maxHitPoints;
                                    GameMIDlet.instance.game.player.player.mana = GameMIDlet.instance.game.player.player.maxMana;
                                    GameMIDlet.instance.game.player.player.facingRight = true;
                                } else if (GameScreen.lastKey == 1) {
                                    GameMIDlet.instance.game.player.reset();
                                    GameMIDlet.instance.game.player.player.facingRight = true;
                                    GameMIDlet.instance.game.player.player.setPosition(180, 0, 284);
                                }
                            }
                            // The loop halts here with commandIndex still on the marker, so
                            // advance must be called before execute continues past it.
                            GameMIDlet.instance.game.pageCode = -3;
                            GameMIDlet.instance.game.setState((byte)8);
                            halt();
                            return;
                    }
                    continue;
                case 1:
                    // Opcode 1 moves the camera to a clamped point 120 and 160 less than the
                    // coordinates in bytes 1-4; byte 5 is the frame count.
                    int tx = Camera.clampX(combineBytes(commands[commandIndex][1], commands[commandIndex][2]) - 120);
                    int ty = Camera.clampY(combineBytes(commands[commandIndex][3], commands[commandIndex][4]) - 160);
                    byte moveFrames = commands[commandIndex][5];
                    // Zero frames jumps at once, advances and keeps looping, so several instant
                    // moves in a row run in one execute call.
                    if (moveFrames == 0) {
                        GameMIDlet.instance.camera.setPosition(tx, ty);
                        advance();
                        continue;
                    }
                    // The per-frame step truncates. A 100-pixel pan over 3 frames moves 33 per
                    // frame and stops 1 short. The script then halts until stepPan finishes
                    // the pan and calls advance().
                    startPan((tx - GameMIDlet.instance.camera.viewX) / moveFrames, (ty - GameMIDlet.instance.camera.viewY) / moveFrames, moveFrames);
                    break;
                case 2:
                    // Byte 2 indexes the string table, and byte 1 is passed to GameState.loadText
                    // along with the text.
                    switch (commands[commandIndex][1]) {
                        case -2:
                            currentString = strings[commands[commandIndex][2]];
                            break;
                        case -1:
                            currentString = strings[commands[commandIndex][2]];
                            break;
                        case 0:
                            currentString = strings[commands[commandIndex][2]];
                            break;
                        default:
                            currentString = strings[commands[commandIndex][2]];
                            break;
                    }
                    GameState.loadText(currentString, commands[commandIndex][1]);
                    // The command then falls through to halt, so the next command waits for
                    // advance.
                    GameState.awaitingTextClose = true;
                    break;
                case 4:
                    // Opcode 4 sets state 8 and clears the text flag, then halts like the others.
                    GameMIDlet.instance.game.setState((byte)8);
                    GameState.awaitingTextClose = false;
                    break;
                case 6:
                    // Layout: 1 leader type, 2-4 follower types, 5-10 target x/y/z, 11 action
                    // (negative keeps the current one), 12 facing (0 mirrors: facingRight false), 13 frames,
                    // 14 camera mode. Only the first actor with the leader type is used.
                    for (int i = 0; i < GameMIDlet.instance.game.player.actors.length; i++) {
                        if (GameMIDlet.instance.game.player.actors[i].unitType != commands[commandIndex][1]) {
                            continue;
                        }
                        GameMIDlet.instance.game.player.actors[i].facingRight = commands[commandIndex][12] != 0;
                        if (commands[commandIndex][11] >= 0) {
                            GameMIDlet.instance.game.player.actors[i].startAction(commands[commandIndex][11], false, false);
                        }
                        // Every actor is checked against all three follower types, so one actor
                        // can fill more than one slot when types repeat. A slot whose type matches
                        // no actor keeps its earlier index. Followers copy the leader's facing,
                        // and type 1 followers always get action 0.
                        for (int j = 0; j < GameMIDlet.instance.game.player.actors.length; j++) {
                            if (GameMIDlet.instance.game.player.actors[j].unitType == commands[commandIndex][2]) {
                                Party.followerIndices[0] = (byte) j;
                                GameMIDlet.instance.game.player.actors[j].facingRight = GameMIDlet.instance.game.player.actors[i].facingRight;
                                if (GameMIDlet.instance.game.player.actors[j].unitType == 1) {
                                    GameMIDlet.instance.game.player.actors[j].startAction((byte) 0, false, false);
                                } else {
                                    GameMIDlet.instance.game.player.actors[j].startAction(commands[commandIndex][11], false, false);
                                }
                            }
                            if (GameMIDlet.instance.game.player.actors[j].unitType == commands[commandIndex][3]) {
                                Party.followerIndices[1] = (byte) j;
                                GameMIDlet.instance.game.player.actors[j].facingRight = GameMIDlet.instance.game.player.actors[i].facingRight;
                                if (GameMIDlet.instance.game.player.actors[j].unitType == 1) {
                                    GameMIDlet.instance.game.player.actors[j].startAction((byte) 0, false, false);
                                } else {
                                    GameMIDlet.instance.game.player.actors[j].startAction(commands[commandIndex][11], false, false);
                                }
                            }
                            if (GameMIDlet.instance.game.player.actors[j].unitType == commands[commandIndex][4]) {
                                Party.followerIndices[2] = (byte) j;
                                GameMIDlet.instance.game.player.actors[j].facingRight = GameMIDlet.instance.game.player.actors[i].facingRight;
                                if (GameMIDlet.instance.game.player.actors[j].unitType == 1) {
                                    GameMIDlet.instance.game.player.actors[j].startAction((byte) 0, false, false);
                                } else {
                                    GameMIDlet.instance.game.player.actors[j].startAction(commands[commandIndex][11], false, false);
                                }
                            }
                        }
                        // Byte 13 is the frame count. Zero or less places the leader at the target
                        // at once, and camera mode 0 then centres the camera on it using screenY
                        // rather than posY.
                        Party.actionTimer = commands[commandIndex][13];
                        Party.cameraMode = commands[commandIndex][14];
                        if (Party.actionTimer <= 0) {
                            GameMIDlet.instance.game.player.actors[i].setPosition(combineBytes(commands[commandIndex][5], commands[commandIndex][6]), combineBytes(commands[commandIndex][7], commands[commandIndex][8]), combineBytes(commands[commandIndex][9], commands[commandIndex][10]));
                            if (Party.cameraMode == 0) {
                                GameMIDlet.instance.camera.setPosition(GameMIDlet.instance.game.player.actors[i].posX - 120, GameMIDlet.instance.game.player.actors[i].screenY - 160);
                            }
                            GameMIDlet.instance.game.player.actors[i].visible = true;
                            // advance plus return ends this call, with the next command pending
                            // for the next execute call.
                            advance();
                            return;
                        }
                        // Otherwise per-frame steps are found by integer division and stored in
                        // Party with moving set. Example: going from posX 100 to 200 over 3 frames
                        // gives stepX 33, which ends 1 short of the target.
                        Party.actorIndex = (byte) i;
                        Party.stepX = (short) ((combineBytes(commands[commandIndex][5], commands[commandIndex][6]) - GameMIDlet.instance.game.player.actors[i].posX) / Party.actionTimer);
                        Party.stepY = (short) ((combineBytes(commands[commandIndex][7], commands[commandIndex][8]) - GameMIDlet.instance.game.player.actors[i].posY) / Party.actionTimer);
                        Party.stepZ = (short) ((combineBytes(commands[commandIndex][9], commands[commandIndex][10]) - GameMIDlet.instance.game.player.actors[i].posZ) / Party.actionTimer);
                        Party.moving = true;
                        // If no actor has the leader type, nothing is set and the loop still halts
                        // on this command.
                        break;
                    }
                    break;
                case 9:
                    // Opcode 9 restarts an animation on the first actor of type byte 1. Byte 2 is
                    // the action (negative keeps the current one), byte 3 is the facing and byte 4
                    // is the camera mode.
                    for (int i = 0; i < GameMIDlet.instance.game.player.actors.length; i++) {
                        if (GameMIDlet.instance.game.player.actors[i].unitType != commands[commandIndex][1]) {
                            continue;
                        }
                        if (commands[commandIndex][2] >= 0) {
                            // Actions 10, 12 and 14 are queued with queueAction instead of being
                            // started at once.
                            if (commands[commandIndex][2] != 10 && commands[commandIndex][2] != 12 && commands[commandIndex][2] != 14) {
                                GameMIDlet.instance.game.player.actors[i].startAction(commands[commandIndex][2], false, false);
                            } else {
                                GameMIDlet.instance.game.player.actors[i].queueAction(commands[commandIndex][2]);
                            }
                        }
                        GameMIDlet.instance.game.player.actors[i].facingRight = commands[commandIndex][3] != 0;
                        Party.cameraMode = commands[commandIndex][4];
                        GameMIDlet.instance.game.player.actors[i].visible = true;
                        Party.actorIndex = (byte) i;
                        // actionTimer is fixed at 1 here, unlike the move opcodes, which take it
                        // from the script.
                        Party.actionTimer = 1;
                        Party.animating = true;
                        break;
                    }
                    break;
                case 10:
                    // Opcode 10 moves one actor with no followers. Layout: 1 type, 2-7 target
                    // x/y/z, 8 action (negative keeps it), 9 facing, 10 frames, 11 camera mode.
                    // Timing works as in opcode 6.
                    for (int i = 0; i < GameMIDlet.instance.game.player.actors.length; i++) {
                        if (GameMIDlet.instance.game.player.actors[i].unitType != commands[commandIndex][1]) {
                            continue;
                        }
                        GameMIDlet.instance.game.player.actors[i].facingRight = commands[commandIndex][9] != 0;
                        if (commands[commandIndex][8] >= 0) {
                            GameMIDlet.instance.game.player.actors[i].startAction(commands[commandIndex][8], false, false);
                        }
                        Party.actionTimer = commands[commandIndex][10];
                        Party.cameraMode = commands[commandIndex][11];
                        if (Party.actionTimer <= 0) {
                            GameMIDlet.instance.game.player.actors[i].setPosition(combineBytes(commands[commandIndex][2], commands[commandIndex][3]), combineBytes(commands[commandIndex][4], commands[commandIndex][5]), combineBytes(commands[commandIndex][6], commands[commandIndex][7]));
                            if (Party.cameraMode == 0) {
                                GameMIDlet.instance.camera.setPosition(GameMIDlet.instance.game.player.actors[i].posX - 120, GameMIDlet.instance.game.player.actors[i].screenY - 160);
                            }
                            GameMIDlet.instance.game.player.actors[i].visible = true;
                            advance();
                            return;
                        }
                        Party.actorIndex = (byte) i;
                        Party.stepX = (short) ((combineBytes(commands[commandIndex][2], commands[commandIndex][3]) - GameMIDlet.instance.game.player.actors[i].posX) / Party.actionTimer);
                        Party.stepY = (short) ((combineBytes(commands[commandIndex][4], commands[commandIndex][5]) - GameMIDlet.instance.game.player.actors[i].posY) / Party.actionTimer);
                        Party.stepZ = (short) ((combineBytes(commands[commandIndex][6], commands[commandIndex][7]) - GameMIDlet.instance.game.player.actors[i].posZ) / Party.actionTimer);
                        Party.moving = true;
                        break;
                    }
                    break;
                case 12:
                    // Opcode 12 starts an effect on the first actor of type byte 1. A byte 2 of 0
                    // sets effectReversed, and byte 3 is the frame count.
                    for (int i = 0; i < GameMIDlet.instance.game.player.actors.length; i++) {
                        if (GameMIDlet.instance.game.player.actors[i].unitType != commands[commandIndex][1]) {
                            continue;
                        }
                        Party.effectReversed = commands[commandIndex][2] == 0;
                        Party.actionTimer = commands[commandIndex][3];
                        // effectActive is set even when the frame count is zero or less. In that
                        // case the script moves on at once without storing actorIndex.
                        Party.effectActive = true;
                        if (Party.actionTimer <= 0) {
                            advance();
                            return;
                        }
                        Party.actorIndex = (byte) i;
                        break;
                    }
                    break;
                case 13:
                    // Opcode 13 shows a marker of type byte 2 above the first actor of type byte
                    // 1, with actionTimer set to 10.
                    for (int i = 0; i < GameMIDlet.instance.game.player.actors.length; i++) {
                        if (GameMIDlet.instance.game.player.actors[i].unitType != commands[commandIndex][1]) {
                            continue;
                        }
                        Party.markerX = (short) GameMIDlet.instance.game.player.actors[i].posX;
                        // Y is the actor's screenY less its hitbox height less 10. Example:
                        // screenY 200, hitTop 10 and hitBottom 50 give 200 - 40 - 10 = 150.
                        Party.markerY = (short) (GameMIDlet.instance.game.player.actors[i].screenY - (GameMIDlet.instance.game.player.actors[i].hitBottom - GameMIDlet.instance.game.player.actors[i].hitTop) - 10);
                        Party.markerType = commands[commandIndex][2];
                        Party.markerVisible = true;
                        Party.actionTimer = 10;
                        break;
                    }
                    break;
                case 16:
                    // Opcode 16 swaps actors. The first actor of type byte 1 is turned by byte 2
                    // and hidden. The first actor of type byte 3 takes its position, facing and
                    // visibility and starts action byte 5.
                    for (int i = 0; i < GameMIDlet.instance.game.player.actors.length; i++) {
                        if (GameMIDlet.instance.game.player.actors[i].unitType != commands[commandIndex][1]) {
                            continue;
                        }
                        GameMIDlet.instance.game.player.actors[i].facingRight = commands[commandIndex][2] != 0;
                        for (int j = 0; j < GameMIDlet.instance.game.player.actors.length; j++) {
                            if (GameMIDlet.instance.game.player.actors[j].unitType != commands[commandIndex][3]) {
                                continue;
                            }
                            GameMIDlet.instance.game.player.actors[j].setPosition(GameMIDlet.instance.game.player.actors[i].posX, GameMIDlet.instance.game.player.actors[i].posY, GameMIDlet.instance.game.player.actors[i].posZ);
                            GameMIDlet.instance.game.player.actors[j].facingRight = GameMIDlet.instance.game.player.actors[i].facingRight;
                            GameMIDlet.instance.game.player.actors[j].startAction(commands[commandIndex][5], false, false);
                            GameMIDlet.instance.game.player.actors[i].visible = false;
                            GameMIDlet.instance.game.player.actors[j].visible = true;
                            Party.swapIndices[0] = (byte) j;
                            Party.swapping = true;
                            // swapIndices[1] records the first actor of type byte 4 and is left
                            // unchanged if no actor has that type. If type byte 3 is missing,
                            // nothing is set at all.
                            for (int k = 0; k < GameMIDlet.instance.game.player.actors.length; k++) {
                                if (GameMIDlet.instance.game.player.actors[k].unitType != commands[commandIndex][4]) {
                                    continue;
                                }
                                Party.swapIndices[1] = (byte) k;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                default:
                    continue;
            }
            // Reached after every case that breaks, which pauses the script on the current
            // command.
            halt();
        }
    }

    /**
     * Only stores the pan; the camera moves in stepPan.
     */
    private static void startPan(int dx, int dy, byte frames) {
        panStepX = dx;
        panStepY = dy;
        panFramesLeft = frames;
    }

    /**
     * Each call moves the camera one step and counts down. On the last frame it calls advance, so
     * the next execute call resumes after the opcode 1 command. Once the count reaches 0, further
     * calls do nothing until a new pan starts. Example: 3 frames of 33 move the camera 99 pixels
     * over three calls.
     */
    public static void stepPan() {
        if (panFramesLeft > 0) {
            GameMIDlet.instance.camera.setPosition(GameMIDlet.instance.camera.viewX + panStepX, GameMIDlet.instance.camera.viewY + panStepY);
            panFramesLeft--;
            if (panFramesLeft <= 0) {
                advance();
            }
        }
    }

    // Big-endian 16-bit value from two script bytes.
    private static int combineBytes(byte high, byte low) {
        // Example: 0x01, 0x2C give 300, while 0xFF, 0xFE give 0xFFFE, which the short cast turns
        // into -2, so coordinates are signed 16-bit.
        return (short) ((toUnsigned(high) << 8) | toUnsigned(low));
    }

    /**
     * Masks off sign extension, so byte -1 becomes 255.
     */
    private static short toUnsigned(byte value) {
        return (short) (value & 0xFF);
    }

    /**
     * Scans forward from the entry after commandIndex for the next opcode 0 entry and handles it
     * like execute does, except that kind 2 neither increments lastKey nor runs the stage 1 setup.
     * A non-matching kind 1 or 2 marker sets commandIndex to itself and recurses, so each skipped
     * marker adds one call level. Markers of any other kind are passed over. If the scan reaches
     * the end, commandIndex becomes -1.
     */
    public static void skipToNextMarker() {
        for (int i = commandIndex + 1; i < commandCount; i++) {
            if (commands[i][0] != 0) {
                continue;
            }
            markerKind = commands[i][1];
            switch (markerKind) {
                // Kind 0 returns without changing commandIndex.
                case 0:
                    return;
                case 1:
                    if (commands[i][2] == GameScreen.lastKey) {
                        GameMIDlet.instance.camera.setPosition(combineBytes(commands[i][3], commands[i][4]) - 120, combineBytes(commands[i][5], commands[i][6]) - 160);
                        commandIndex = i;
                    } else {
                        commandIndex = i;
                        skipToNextMarker();
                        return;
                    }
                    // A matching kind 1 marker leaves commandIndex on the entry after it, ready
                    // for execute.
                    GameMIDlet.instance.game.setState((byte)11);
                    advance();
                    return;
                case 2:
                    if (commands[i][2] == GameScreen.lastKey) {
                        commandIndex = i;
                        GameMIDlet.instance.game.player.loadSection(commands[i][3]);
                        // A matching kind 2 marker halts with commandIndex on the marker itself.
                        GameMIDlet.instance.game.setState((byte)8);
                        halt();
                        return;
                    }
                    commandIndex = i;
                    skipToNextMarker();
                    return;
            }
        }
        commandIndex = -1;
    }

    /**
     * Resets lastKey to -1, so the first selected marker is one whose key byte is -1. It then
     * loads the string and command tables named from Party.stage. The scan starts at entry 0
     * because loadCommands sets commandIndex to -1.
     */
    public static void loadStage() {
        GameScreen.lastKey = -1;
        loadStrings(new StringBuffer().append("/script/d").append(Party.stage).toString());
        loadCommands(new StringBuffer().append("/script/e").append(Party.stage).toString());
        skipToNextMarker();
    }

    private static void loadCommands(String resourcePath) {
        // Reset before reading, so skipToNextMarker starts at entry 0 even if the read fails.
        commandIndex = -1;
        markerKind = -1;
        try {
            // resourcePath.getClass() is String.class, and the leading slash makes the lookup
            // absolute from the classpath root; the file name gets a .thumb suffix.
            DataInputStream input = new DataInputStream(resourcePath.getClass().getResourceAsStream(new StringBuffer().append(resourcePath).append(".thumb").toString()));
            // Format: a count byte, then for each command a length byte followed by that many raw
            // bytes.
            commandCount = input.readUnsignedByte();
            commands = new byte[commandCount][];
            for (int i = 0; i < commandCount; i++) {
                int length = input.readUnsignedByte();
                commands[i] = new byte[length];
                for (int j = 0; j < length; j++) {
                    commands[i][j] = input.readByte();
                }
            }
            input.close();
            System.gc();
        } catch (IOException e) {
        }
    }

    /**
     * Uses the same container as loadCommands: a count byte, then that many strings in
     * DataInputStream's modified UTF-8 form, each with its own two-byte length prefix.
     */
    private static void loadStrings(String resourcePath) {
        try {
            DataInputStream input = new DataInputStream(resourcePath.getClass().getResourceAsStream(new StringBuffer().append(resourcePath).append(".thumb").toString()));
            stringCount = input.readUnsignedByte();
            strings = new String[stringCount];
            for (int i = 0; i < stringCount; i++) {
                strings[i] = input.readUTF();
            }
            input.close();
            System.gc();
        } catch (IOException e) {
        }
    }
}
