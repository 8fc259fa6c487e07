/*
 * Plays a per-step sprite animation with a hit box, and runs a pool of five falling effects that
 * each turn into a short burst when they land. start picks a phase of animTable and places the
 * sprite; each advance first refreshes the box from the current part, then applies that step's
 * deltas and part, and draw renders the part's rows. spawnEffect fills effect slots while
 * remaining allows, updateEffects moves them with phase 0 of animTable and hands landed ones to
 * spawnBurst, and updateBursts plays each burst through phase 2. The burst of the effect spawned
 * as remaining reached zero ends the sequence.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimationPlayer extends ActorBase {
	/**
	 * Set by start from column 1 of the chosen attackRows row.
	 */
	public int hitType;
	/**
	 * Raised by start and dropped when a phase other than 0 runs out of steps.
	 */
	public boolean canHit;
	public boolean running = false;
	public boolean facingLeft;
	/**
	 * Index of the next row of animTable[phase] that advance applies.
	 */
	public int step;
	public int phase;
	/**
	 * Box edges are world coordinates set by updateBox; all four are 0 while no part is shown.
	 */
	public int boxLeft;
	public int boxTop;
	public int boxRight;
	public int boxBottom;
	/**
	 * 8 while a part is shown, 0 otherwise.
	 */
	public int boxSize;
	/**
	 * Told when a burst reaches its second step and when the last burst ends.
	 */
	public Party listener;
	// Each step: part index, then optional x, height and base-y deltas
	private byte[][][] animTable = 
			{
			{
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}, 
			{39, 15, 25}, 
			{40, 15, 25}, 
			{41, 15, 25}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{19}, 
			{20}, 
			{21}, 
			{22}, 
			{23}, 
			{19}, 
			{20}, 
			{21}, 
			{22}, 
			{23}, 
			{24}, 
			{25}, 
			{26}
			}, 
			{
			{34}, 
			{35}, 
			{36}, 
			{37}, 
			{38}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{14}, 
			{15, 10, 0}, 
			{15, 5, 0}, 
			{16, 5, 0}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{20, 16, 0}, 
			{20, 16, 0}, 
			{20, 16, 0}, 
			{20, 16, 0}, 
			{20, 16, 0}, 
			{20, 16, 0}, 
			{20, 16, 0}
			}, 
			{
			{-1, 0, 0, -20}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{30}, 
			{31}, 
			{32}, 
			{33}, 
			{34}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{26}, 
			{27}, 
			{28}, 
			{29}, 
			{28}, 
			{27}, 
			/*10*/{26}, 
			{30}, 
			{31}, 
			{32}, 
			{33}, 
			{34}
			}, 
			{
			{26}, 
			{27}, 
			{28}, 
			{29}, 
			{30}, 
			{31}, 
			{32}, 
			{33}, 
			{34}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{14, 5, 0}, 
			{14, 5, 0}, 
			{15, 5, 0}, 
			{15, 5, 0}, 
			{16, 5, 0}, 
			{16, 5, 0}, 
			{14, 5, 0}, 
			{14, 5, 0}, 
			{15, 5, 0}, 
			{15, 5, 0}, 
			{16, 5, 0}, 
			{16, 5, 0}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{14, -5, 0}, 
			{14, -5, 0}, 
			{15, -5, 0}, 
			{15, -5, 0}, 
			{16, -5, 0}, 
			{16, -5, 0}, 
			{14, -5, 0}, 
			{14, -5, 0}, 
			{15, -5, 0}, 
			{15, -5, 0}, 
			{16, -5, 0}, 
			{16, -5, 0}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{14, 0, 0, 2}, 
			{14, 0, 0, 2}, 
			{15, 0, 0, 2}, 
			{15, 0, 0, 2}, 
			{16, 0, 0, 2}, 
			{16, 0, 0, 2}, 
			{14, 0, 0, 2}, 
			{14, 0, 0, 2}, 
			{15, 0, 0, 2}, 
			{15, 0, 0, 2}, 
			{16, 0, 0, 2}, 
			{16, 0, 0, 2}
			}, 
			{
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{14, 0, 0, -2}, 
			{14, 0, 0, -2}, 
			{15, 0, 0, -2}, 
			{15, 0, 0, -2}, 
			{16, 0, 0, -2}, 
			{16, 0, 0, -2}, 
			{14, 0, 0, -2}, 
			{14, 0, 0, -2}, 
			{15, 0, 0, -2}, 
			{15, 0, 0, -2}, 
			{16, 0, 0, -2}, 
			{16, 0, 0, -2}
			}, 
			{
			{-1, -20, 0}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{30}, 
			{31}, 
			{32}, 
			{33}, 
			{34}
			}, 
			{
			{-1, 20, 0}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{30}, 
			{31}, 
			{32}, 
			{33}, 
			{34}
			}, 
			{
			{-1, 0, 0, 20}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{-1}, 
			{30}, 
			{31}, 
			{32}, 
			{33}, 
			{34}
			}
};
	public byte[][] modeStarts =
	{
		{0, 0, 0},
		{1, 0, 0},
		{3, 0, 0},
		{4, -35, 0},
		{5, 0, 0},
		{6, 0, 0},
		{8, 0, 0}
	};
	public boolean enabled;
	public boolean mirrored;
	/**
	 * Each effect row is {type 1 to 5 or 0 when free, x, height above y, y, step into
	 * animTable[0], 1 when it is the last effect}.
	 */
	public int[][] effects = new int[5][6];
	/**
	 * Each burst row is {1 when live, x, height, y, step into animTable[2], last flag copied from
	 * its effect}.
	 */
	public int[][] bursts = new int[5][6];
	/**
	 * Effects still to spawn; each spawnEffect that finds a free slot takes one.
	 */
	public byte remaining;
	/**
	 * Indexed by effect type less one; updateEffects respawns only types whose entry is false.
	 */
	public boolean[] slotUsed = new boolean[5];
	/**
	 * Shared by all slots: after a pass it holds the part of the last effect that took a step, as
	 * burstPart does for bursts.
	 */
	public int effectPart;
	public int burstPart;
	public boolean rainActive;

	/**
	 * running starts false, so draw shows nothing and advance plays no step until start is called.
	 */
	public AnimationPlayer(short[][][] parts, Image[] images, Party listener, short[][] table) {
		this.table = table;
		this.parts = parts;
		this.images = images;
		this.listener = listener;
	}

	/**
	 * Rows 0 and 1 of a part are skipped; row 1 is the box updateBox reads, and each later row is
	 * drawn with its last value added to drawY.
	 */
	public final void draw(Camera camera) {
		if (running) {
			drawX = posX;
			drawY = baseY - heightOffset;
			if (partIndex > -1)
				for (int r = 2; r < parts[partIndex].length; r++)
					drawPart(camera, parts[partIndex][r][0], parts[partIndex][r][1], drawX,
							parts[partIndex][r][2], drawY + parts[partIndex][r][3], !facingLeft);
		}
	}

	public final void advance() {
		// The box is refreshed before this call's step, so it matches the part and position left
		// by the previous advance or by start.
		updateBox();
		if (running) {
			if (step < animTable[phase].length) {
				// Rows of one entry change only the part. Facing left adds the x delta, otherwise
				// it is subtracted, so {15, 10, 0} at posX 100 gives 110 facing left and 90 facing
				// right.
				if (animTable[phase][step].length > 1) {
					if (facingLeft)
						posX += animTable[phase][step][1];
					else
						posX -= animTable[phase][step][1];

					// heightOffset falls by column 2, which adds the same amount to drawY; column
					// 3 comes off baseY, so phase 5's {-1, 0, 0, -20} adds 20 to baseY.
					heightOffset -= animTable[phase][step][2];
					if (animTable[phase][step].length > 3)
						baseY -= animTable[phase][step][3];
				}
				// A part of -1 hides the sprite and zeroes its box on the next advance.
				partIndex = animTable[phase][step][0];
				step++;
				return;
			}
			// Phase 0 chains into phase 2; every other phase ends by clearing running and canHit.
			switch (phase) {
				// Phase 2's five rows run next, the first applied on the following advance.
				case 0:
					phase = 2;
					step = 0;
					break;
				default:
					running = false;
					canHit = false;
					break;
			}
		}
	}

	private void updateBox() 
	{
		if (partIndex > -1) {
			// Row 1 of a part holds the box as left, top, right, bottom. Facing left mirrors it
			// about posX, so left -5 and right 10 at posX 100 give 95 to 110 facing right and 90
			// to 105 facing left. It follows the direction start stores, as draw does.
			if (!facingLeft) {
				boxLeft = posX + parts[partIndex][1][0];
				boxRight = posX + parts[partIndex][1][2];
			} else {
				boxLeft = posX - parts[partIndex][1][2];
				boxRight = posX - parts[partIndex][1][0];
			}
			boxTop = parts[partIndex][1][1] + baseY - heightOffset;
			boxBottom = parts[partIndex][1][3] + baseY - heightOffset;

			boxSize = 8;
		} else {
			boxTop = 0;
			boxBottom = 0;
			boxRight = 0;
			boxLeft = 0;
			boxSize = 0;
		}
	}

	public final void start(int newPhase, byte attackerType, byte attackerPhase, int startX, int heightOffset,
			int baseY, boolean startFacingLeft, short[][][] attackRows)
	{
		phase = newPhase;
		this.facingLeft = startFacingLeft;
		running = true;
		canHit = true;
		step = 0;
		posX = startX;
		this.heightOffset = heightOffset;
		this.baseY = baseY;
		// Shows step 0's part at once but leaves step at 0, so the first advance applies step 0
		// again, deltas included.
		partIndex = animTable[phase][0][0];
		hitType = attackRows[attackerType][attackerPhase][1];
	}

	public final void updateEffects(Camera camera, GameScreen game) {
		if (this.enabled) {
			for (int i = 0; i < effects.length; i++) {
				// Every phase 0 row moves x by 15 and height by 25, so the highest start, 490 from
				// type 5, lands on the 20th update, inside the 27 rows.
				if (effects[i][0] != 0 && effects[i][4] < animTable[0].length) {
					if (animTable[0][effects[i][4]].length > 1) {
						if (mirrored)
							effects[i][1] += animTable[0][effects[i][4]][1];
						else
							effects[i][1] -= animTable[0][effects[i][4]][1];

						effects[i][2] -= animTable[0][effects[i][4]][2];
					}

					// Landing frees both the slot and its type before the burst is spawned at the
					// landing point, so the respawn loop below can reuse them.
					if (effects[i][2] <= 0) {
						effects[i][2] = 0;
						slotUsed[effects[i][0] - 1] = false;
						effects[i][0] = 0;
						spawnBurst(effects[i][1], effects[i][2], effects[i][3], effects[i][5], game);

						if (remaining > 0) {

							// remaining is checked once, then each free type is spawned in type
							// order; one placed in a slot after i takes its first step in this
							// same pass.
							for (int j = 0; j < slotUsed.length; j++) {
								if (!slotUsed[j])
									spawnEffect(j + 1, camera);
							}
						}
					} else {
						// A landed effect takes no step, so one respawned into slot i starts on
						// step 0.
						effectPart = animTable[0][effects[i][4]][0];
						effects[i][4]++;
					}
				}
			}
		}
	}

	public final void updateBursts(Camera camera) {
		if (this.enabled) {
			for (int i = 0; i < bursts.length; i++) {
				if (bursts[i][0] != 0) {
					// A burst plays the five rows of animTable[2], one per update, and is cleared
					// on the update after its last row.
					if (bursts[i][4] < animTable[2].length) {
						burstPart = animTable[2][bursts[i][4]][0];

						// The first step passes (0, 2) to camera.setOffset; the second resets it
						// to (0, 0) and notifies the listener.
						if (bursts[i][4] == 0)
							camera.setOffset(0, 2);
						else if (bursts[i][4] == 1) {
							camera.setOffset(0, 0);
							listener.onBurstStep();
						}
						bursts[i][4]++;
					} else {
						bursts[i][0] = 0;
						// Only the last effect's burst stops the pool; clearing enabled makes both
						// update methods do nothing until it is set again.
						if (bursts[i][5] == 1) {
							this.enabled = false;
							rainActive = false;
							listener.onAnimationDone();
						}
					}
				}
			}
		}

	}

	/**
	 * Draws a given part at a given point with the pool's mirrored setting, skipping rows 0 and 1
	 * as draw does.
	 */
	public final void drawFrame(Camera camera, int shownPart, int x, int y) {
		for (int k = 2; k < parts[shownPart].length; k++)
			drawPart(camera, parts[shownPart][k][0], parts[shownPart][k][1], x,
					parts[shownPart][k][2], y + parts[shownPart][k][3], !mirrored);
	}

	/**
	 * Takes the first free slot; with none free it changes nothing, remaining included. Each type
	 * sets a y, a start height above it and an x past one edge of the view.
	 */
	public final void spawnEffect(int effectType, Camera camera) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == 0) {
				effects[i][0] = effectType;

				switch (effects[i][0]) {
				case 1:
					effects[i][3] = Assets.randomRange(260, 280);
					effects[i][2] = Assets.randomRange(effects[i][3], effects[i][3] + 60);
					// Places the effect off-screen by half its height less a random margin; height
					// 300 with margin 44 puts it 106 past the edge. When mirrored it starts left
					// of camera.viewX and moves right as it falls.
					if (mirrored)
						effects[i][1] = camera.viewX - ((effects[i][2] / 2) - Assets.randomRange(34, 54));
					else
						effects[i][1] = camera.viewX + camera.viewW
								+ ((effects[i][2] / 2) - Assets.randomRange(34, 54));
					break;
				case 2:
					// With y 270, height 330 and margin 132, an unmirrored type 2 starts at viewX
					// + viewW + 33, since 330 / 2 - 132 is 33.
					effects[i][3] = Assets.randomRange(260, 280);
					effects[i][2] = Assets.randomRange(effects[i][3] + 40, effects[i][3] + 80);
					if (mirrored)
						effects[i][1] = camera.viewX - ((effects[i][2] / 2) - Assets.randomRange(122, 142));
					else
						effects[i][1] = camera.viewX + camera.viewW
								+ ((effects[i][2] / 2) - Assets.randomRange(122, 142));
					break;
				case 3:
					effects[i][3] = Assets.randomRange(295, 315);
					effects[i][2] = Assets.randomRange(effects[i][3] + 60, effects[i][3] + 100);
					if (mirrored)
						effects[i][1] = camera.viewX - ((effects[i][2] / 2) - Assets.randomRange(78, 88));
					else
						effects[i][1] = camera.viewX + camera.viewW
								+ ((effects[i][2] / 2) - Assets.randomRange(78, 88));
					break;
				case 4:
					effects[i][3] = Assets.randomRange(330, 350);
					effects[i][2] = Assets.randomRange(effects[i][3] + 80, effects[i][3] + 120);
					if (mirrored)
						effects[i][1] = camera.viewX - ((effects[i][2] / 2) - Assets.randomRange(34, 54));
					else
						effects[i][1] = camera.viewX + camera.viewW
								+ ((effects[i][2] / 2) - Assets.randomRange(34, 54));
					break;
				case 5:
					effects[i][3] = Assets.randomRange(330, 350);
					effects[i][2] = Assets.randomRange(effects[i][3] + 100, effects[i][3] + 140);
					if (mirrored)
						effects[i][1] = camera.viewX - ((effects[i][2] / 2) - Assets.randomRange(122, 142));
					else
						effects[i][1] = camera.viewX + camera.viewW
								+ ((effects[i][2] / 2) - Assets.randomRange(122, 142));
					break;
				}
				// The effect spawned as remaining reaches zero is flagged last; its burst later
				// ends the pool.
				remaining--;

				if (remaining == 0)
					effects[i][5] = 1;
				else
					effects[i][5] = 0;
				effects[i][4] = 0;
				slotUsed[effects[i][0] - 1] = true;
				return;
			}
		}
	}

	/**
	 * Takes the first free burst slot and sets flashing and a footer line count of 1 on the game
	 * state; with all five busy the burst is dropped and neither is set.
	 */
	private void spawnBurst(int x, int height, int y, int lastFlag, GameScreen game) {
		for (int i = 0; i < bursts.length; i++) {
			if (bursts[i][0] == 0) {
				bursts[i][0] = 1;
				bursts[i][1] = x;
				bursts[i][2] = height;
				bursts[i][3] = y;
				bursts[i][4] = 0;
				bursts[i][5] = lastFlag;
				game.gameState.flashing = true;
				game.gameState.footerLineCount = 1;
				return;
			}
		}
	}
}
