package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public final class GameState extends Canvas implements Runnable {
   public GameLogic state;
   public Graphics graphics;
   public Camera player;
   public SpriteRenderer renderer;
   public int frameCounter;
   private Image background;
   private Image[] iconImages;
   private Image[] buttonImages2;
   private Image[] panelImages;
   private Image frameImage;
   private short[][] spriteRects;
   public Image mapImage;
   private short[][] actorPositions;
   private Image[] buttonImages3;
   private short[][] collisionData;
   private short[][][] actorFrames;
   public int textHeight;
   public byte dialogState;
   public String[][][] optionTexts;
   public String[][] missionTexts;
   public String[][] itemInfo;
   private Image[] images;
   private String[] dialogueLines;
   public int hitCount;
   public int killCount;
   public int scrollOffset;
   private static String[] integrityValues;
   private static byte[] data;
   private int cursorPos;
   private long endTime;
   private static long hashOffset;
   private static MIDlet appMidlet;
   private Image cachedImage;
   private byte magicByte = 2;
   private final byte[] buffer256 = new byte[256];
   private int bufHead;
   private int bufTail;
   private int sha1H0;
   private int sha1H1;
   private int sha1H2;
   private int sha1H3;
   private int sha1H4;
   private long sha1BitCount;
   private int blockIndex;
   private byte[] blockBuffer;
   private int[] blockOffsets;
   private static int moby;
   private static int expectedHash0 = 19526;
   private static int expectedHash2 = -380046988;
   private static long expectedHash11 = 995417835;

   private void drawFooterPanel() {
      this.graphics.setColor(0);
      switch(this.state.phase) {
      case 0:
      case 3:
      case 5:
         this.renderer.drawImage(this.buttonImages2[0], 120, 320, 0, 33);
         // The clip limits text to a 37-pixel band. Each killCount step scrolls two 19-pixel
         // lines, so killCount 1 shifts the text up 38 pixels.
         this.graphics.setClip(0, 320 - this.scrollOffset + 10, 240, 37);
         this.hitCount = this.drawColoredText(this.dialogueLines[this.state.phase], 10, 320 - this.scrollOffset + 10 - this.killCount * 2 * 19, 220, 0, 255, 16711680);
         this.graphics.setClip(0, 0, 240, 320);
         this.drawCharacterFrame(5, 120, 320 - this.scrollOffset);
         break;
      case 4:
         this.renderer.drawImage(this.buttonImages2[1], 120, 160, 0, 33);
         this.graphics.setClip(0, 160 - this.scrollOffset + 10, 240, 37);
         this.hitCount = this.drawColoredText(this.dialogueLines[this.state.phase], 20, 160 - this.scrollOffset + 10 - this.killCount * 2 * 19, 200, 0, 255, 16711680);
         this.graphics.setClip(0, 0, 240, 320);
         this.drawCharacterFrame(0, 120, 160 - this.scrollOffset);
         break;
      default:
         break;
      }

      // The full 240x320 clip is restored for later drawing whatever the phase.
      this.graphics.setClip(0, 0, 240, 320);
   }

   private void drawTownScene(int offsetY) {
      switch(this.state.phase) {
      case 6:
         this.renderer.drawImage(this.mapImage, 0, 0 - offsetY, 0, 0);

         int part;
         for(int actor = 0; actor < this.state.speed; ++actor) {
            // Unselected actors get the frame-15 body and, while player.canAct, a marker for each
            // board.busy entry naming them. The selected actor gets frame 13 (actor 0) or 14 plus
            // its own parts.
            if (this.state.cursor2 != actor) {
               this.renderer.drawTransformed(this.buttonImages3[0], this.collisionData[this.actorFrames[15][0][0]][1], this.collisionData[this.actorFrames[15][0][0]][2], this.collisionData[this.actorFrames[15][0][0]][3], this.collisionData[this.actorFrames[15][0][0]][4], 0, this.actorPositions[actor][0] + this.actorFrames[15][0][2], this.actorPositions[actor][1] + this.actorFrames[15][0][3] - offsetY);
               if (this.state.player.canAct) {
                  part = 0;

                  while(true) {
                     if (part >= this.state.board.busy.length) {
                        break;
                     }

                     if (this.state.board.busy[part][0] == actor && !this.state.confirmed) {
                        this.state.board.drawMarker(this.renderer, this.actorPositions[this.state.board.busy[part][0]][0] + this.actorFrames[15][0][2] + 15, this.actorPositions[this.state.board.busy[part][0]][1] + this.actorFrames[15][0][3] + (this.state.mode % 4 < 2 ? 1 : 0) - offsetY, 33);
                     }

                     ++part;
                  }
               }
            } else {
               if (actor != 0) {
                  this.renderer.drawTransformed(this.buttonImages3[0], this.collisionData[this.actorFrames[14][0][0]][1], this.collisionData[this.actorFrames[14][0][0]][2], this.collisionData[this.actorFrames[14][0][0]][3], this.collisionData[this.actorFrames[14][0][0]][4], 0, this.actorPositions[actor][0] + this.actorFrames[14][0][2], this.actorPositions[actor][1] + this.actorFrames[14][0][3] - offsetY);
               } else {
                  this.renderer.drawTransformed(this.buttonImages3[0], this.collisionData[this.actorFrames[13][0][0]][1], this.collisionData[this.actorFrames[13][0][0]][2], this.collisionData[this.actorFrames[13][0][0]][3], this.collisionData[this.actorFrames[13][0][0]][4], 0, this.actorPositions[actor][0] + this.actorFrames[13][0][2], this.actorPositions[actor][1] + this.actorFrames[13][0][3] - offsetY);
               }

               part = 0;

               while(true) {
                  if (part >= this.actorFrames[actor].length) {
                     break;
                  }

                  // The selected actor bobs one pixel, two mode steps up and two down.
                  this.renderer.drawTransformed(this.buttonImages3[0], this.collisionData[this.actorFrames[actor][part][0]][1], this.collisionData[this.actorFrames[actor][part][0]][2], this.collisionData[this.actorFrames[actor][part][0]][3], this.collisionData[this.actorFrames[actor][part][0]][4], 0, this.actorPositions[actor][0] + this.actorFrames[actor][part][2], this.actorPositions[actor][1] + this.actorFrames[actor][part][3] - (this.state.mode % 4 < 2 ? 1 : 0) - offsetY);
                  ++part;
               }
            }
         }

         this.graphics.setColor(0);
         this.renderer.drawImage(this.buttonImages2[0], 120, 320, 0, 33);
         this.graphics.drawString("２、８键移动", 120, 320 - this.scrollOffset + 7, 17);
         this.graphics.drawString("５键进入", 120, 320 - this.scrollOffset + 18 + 7, 17);
         if (this.state.subState != 0) {
            this.renderer.drawImage(this.buttonImages2[0], 120, 160, 0, 33);
            this.drawColoredText(this.dialogueLines[this.state.phase], 20, 160 - this.scrollOffset + 10 - this.killCount * 2 * 19, 220, 0, 255, 16711680);
         }
         break;
      default:
         break;
      }

   }

   private void drawPageScreen() {
      switch(this.state.phase) {
      case 1:
         this.graphics.setColor(16775366);
         this.graphics.fillRect(0, 0, 240, 320);
         this.drawBackground(14);
         this.graphics.setColor(0);
         this.renderer.drawImage(this.iconImages[1], 10, 31, 0, 20);
         this.graphics.setColor(16503953);
         // This shades the remaining combo slots, 13 pixels each. For combo 1 that is x=129 with
         // width 39, covering three cells.
         this.graphics.fillRect(103 + 13 * (this.state.combo + 1), 60, 13 * (4 - this.state.combo), 13);
         this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[21][1], this.spriteRects[21][2], this.spriteRects[21][3], this.spriteRects[21][4], 0, 40, 100 + this.state.branchOption * 22 - 1);
         this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[20][1], this.spriteRects[20][2], this.spriteRects[20][3], this.spriteRects[20][4], 0, 65, 100 + this.state.branchOption * 22 - 1);

         for(int line = 0; line < this.dialogState; ++line) {
            // Cell value 2 draws green, 1 draws black, and anything else draws red.
            if (this.state.cells[this.state.levelBounds[this.state.combo][0] + line + this.state.blinkStep - this.state.branchOption] == 2) {
               this.graphics.setColor(32768);
            } else if (this.state.cells[this.state.levelBounds[this.state.combo][0] + line + this.state.blinkStep - this.state.branchOption] == 1) {
               this.graphics.setColor(0);
            } else {
               this.graphics.setColor(16711680);
            }

            this.graphics.drawString(this.optionTexts[this.state.player.barProgress][this.state.combo][line + this.state.blinkStep - this.state.branchOption], 70, 100 + line * 22, 0);
            // The list stops after the last option even if dialogState allows more lines.
            if (line == this.optionTexts[this.state.player.barProgress][this.state.combo].length - 1) {
               break;
            }
         }

         if (this.state.subState != 0) {
            this.graphics.setColor(0);
            switch(this.state.subState) {
            case 1:
               this.renderer.drawImage(this.buttonImages2[1], 120, 160, 0, 33);
               this.drawColoredText(this.dialogueLines[this.state.phase], 20, 160 - this.scrollOffset + 10 - this.killCount * 2 * 19, 220, 0, 255, 16711680);
               break;
            case 2:
               this.drawPanelFrame(106);
               this.graphics.setColor(0);
               this.graphics.drawString("请接受任务援助土地", 120, 121, 17);
               break;
            default:
               break;
            }
         }
         break;
      case 2:
         this.graphics.setColor(16775366);
         this.graphics.fillRect(0, 0, 240, 320);
         this.drawBackground(10);
         this.graphics.setColor(0);
         switch(this.state.chargeLevel) {
         case 0:
            this.graphics.setClip(0, 30, 240, 230);
            this.textHeight = this.drawColoredText(this.missionTexts[this.state.player.barProgress][this.state.bgmId], 16, 30 + this.state.money, 208, 0, 255, 16711680);
            this.graphics.setClip(0, 0, 240, 320);
            this.graphics.setColor(16711680);
            this.graphics.drawString("２／８滚动，４／６翻页", 120, 280, 33);
            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 7, 230 - this.state.mode % 2, 178);
            break;
         case 1:
            this.graphics.setColor(0);
            this.graphics.drawString("任务奖励", 120, 32, 17);
            int rewardOffset = 0;
            this.graphics.drawString("经验  " + this.state.enemyTable[1][this.state.bgmId][2] + "", 94, 77, 0);
            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[2][1], this.spriteRects[2][2], this.spriteRects[2][3], this.spriteRects[2][4], 0, 60, 130 - this.spriteRects[2][4]);
            this.graphics.drawString("元宝  " + this.state.enemyTable[1][this.state.bgmId][1] + "", 94, 112, 0);
            // Index 2 is experience and index 1 is currency. Entries from index 3 must come in
            // complete id/amount pairs, or entry + 1 reads past the row.
            if (this.state.enemyTable[1][this.state.bgmId].length > 3) {
               // Item rows continue the 35-pixel spacing after the two fixed rows.
               byte row = 2;

               // remaining entries come in pairs: item id, then amount
               for(int entry = 3; entry < this.state.enemyTable[1][this.state.bgmId].length; ++entry) {
                  this.drawCharacter((byte)this.state.enemyTable[1][this.state.bgmId][entry], 76, 86 + 35 * row);
                  this.graphics.drawString(this.itemInfo[this.state.enemyTable[1][this.state.bgmId][entry]][0] + "*" + "" + this.state.enemyTable[1][this.state.bgmId][entry + 1] + "", 94, 77 + 35 * row, 0);
                  ++entry;
                  ++row;
               }
            }

            this.graphics.setColor(16711680);
            this.graphics.drawString("４／６翻页", 120, 280, 33);
            this.renderer.drawTransformed(this.panelImages[0], this.spriteRects[19][1], this.spriteRects[19][2], this.spriteRects[19][3], this.spriteRects[19][4], 4, 10 + this.state.mode % 2, 160);
            break;
         default:
            break;
         }

         if (this.state.subState != 0) {
            this.graphics.setColor(0);
            switch(this.state.subState) {
            case 1:
               this.renderer.drawImage(this.buttonImages2[1], 120, 160, 0, 33);
               this.drawColoredText(this.dialogueLines[this.state.phase], 20, 160 - this.scrollOffset + 10 - this.killCount * 2 * 19, 220, 0, 255, 16711680);
               break;
            case 2:
               this.drawPanelFrame(106);
               this.graphics.setColor(0);
               this.graphics.drawString("按5键开始任务", 120, 121, 17);
               break;
            case 3:
               this.drawPanelFrame(106);
               this.graphics.setColor(0);
               this.graphics.drawString("任务接受成功", 120, 121, 17);
               break;
            default:
               break;
            }
         }
         break;
      default:
         break;
      }

      this.drawDigits(this.state.gold, countDigits(this.state.gold), 95, 290, 10, 15, this.frameImage, 6, 20);
   }

   // RC4 key schedule
   private void rc4Init(byte[] key) {
      for(int i = 0; i < 256; ++i) {
         this.buffer256[i] = (byte)i;
      }

      int j = 0;

      for(int i = 0; i < 256; ++i) {
         // Masking the sum with 255 keeps j in 0..255 even though bytes are signed. An empty key
         // makes the modulo throw.
         j = j + this.buffer256[i] + key[i % key.length] & 255;
         byte swap = this.buffer256[i];
         this.buffer256[i] = this.buffer256[j];
         this.buffer256[j] = swap;
      }

      this.bufHead = 0;
      this.bufTail = 0;
   }

   /**
    * Bytes are hashed last to first, and each signed byte is sign-extended before the XOR. An
    * empty string hashes to 147. "A" (65) gives 147*147 = 21609, and 21609 ^ 65 = 21544. The
    * result depends on the platform default encoding.
    */
   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int length = bytes.length;

         while(length > 0) {
            --length;
            hash = hash * 147 ^ bytes[length];
         }

         return hash;
      } catch (Exception ex) {
         return hash;
      }
   }

   public static long nowMillis() {
      // The time, resource and displayable accessors return 0 or null until activate has raised
      // moby to at least 1.
      return moby >= 1 ? System.currentTimeMillis() : 0L;
   }

   public static InputStream openResource(Class type, String name) {
      if (moby >= 1) {
         if (type != null) {
            return type.getResourceAsStream(name);
         } else {
            // Without a leading slash, a relative name would resolve against the String class's
            // package.
            if (!name.startsWith("/")) {
               name = "/" + name;
            }

            return "".getClass().getResourceAsStream(name);
         }
      } else {
         return null;
      }
   }

   private String xorDecode(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int mask = 0;

      for(int i = 0; i < chars.length; ++i) {
         // Subtraction binds tighter than XOR, so each char becomes (c - 1) ^ index. For example,
         // 'c' (99) at index 2 becomes 98 ^ 2 = 96.
         chars[i] = (char)(chars[i] - 1 ^ mask++);
      }

      return new String(chars);
   }

   /**
    * The i/j state is kept in bufHead/bufTail, so back-to-back calls continue one keystream
    * instead of restarting it.
    */
   private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      int i = this.bufHead;
      int j = this.bufTail;

      for(int n = 0; n < length; ++n) {
         i = i + 1 & 255;
         j = j + this.buffer256[i] & 255;
         byte swap = this.buffer256[i];
         this.buffer256[i] = this.buffer256[j];
         this.buffer256[j] = swap;
         // Signed byte values still give the right index mod 256 once masked.
         output[outputOffset + n] = (byte)(input[inputOffset + n] ^ this.buffer256[this.buffer256[i] + this.buffer256[j] & 255]);
      }

      this.bufHead = i;
      this.bufTail = j;
   }

   /**
    * blockBuffer and blockOffsets are allocated here because sha1Finish nulls them. Every digest
    * needs a fresh reset first, or sha1Update fails on a null buffer.
    */
   private final void sha1Reset() {
      this.sha1H0 = 1732584193;
      this.sha1H1 = -271733879;
      this.sha1H2 = -1732584194;
      this.sha1H3 = 271733878;
      this.sha1H4 = 0;
      this.sha1BitCount = 0L;
      this.blockIndex = 0;
      // This later assignment is the one in effect: -1009589776 is 0xC3D2E1F0, the standard SHA-1
      // start value for H4.
      this.sha1H4 = -1009589776;
      this.blockBuffer = new byte[64];
      this.blockOffsets = new int[80];
   }

   private static void writeIntBE(byte[] target, int offset, int value) {
      target[offset] = (byte)(value >>> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   // SHA-1 compression of one 64-byte block
   private void sha1Block(byte[] input, int offset) {
      int[] words = this.blockOffsets;
      int index = 0;

      while(index < 16) {
         words[index] = input[offset] << 24 | (input[offset + 1] & 255) << 16 | (input[offset + 2] & 255) << 8 | input[offset + 3] & 255;
         ++index;
         offset += 4;
      }

      for(int t = 16; t < 80; ++t) {
         int mixed = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
         words[t] = mixed << 1 | mixed >>> 31;
      }

      int a = this.sha1H0;
      int b = this.sha1H1;
      int c = this.sha1H2;
      int d = this.sha1H3;
      int e = this.sha1H4;

      int round;
      int temp;
      for(round = 0; round < 20; ++round) {
         temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      while(round < 40) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      while(round < 60) {
         temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      while(round < 80) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         ++round;
      }

      this.sha1H0 += a;
      this.sha1H1 += b;
      this.sha1H2 += c;
      this.sha1H3 += d;
      this.sha1H4 += e;
      // This counts every compressed block, including padding blocks. sha1Finish reads it before
      // adding those.
      this.sha1BitCount += 512L;
   }

   private final void sha1Finish(byte[] output, int offset) {
      byte[] buffer = this.blockBuffer;
      if (buffer != null) {
         int position = this.blockIndex;
         // The message length is taken before padding. The sha1BitCount growth from the padding
         // blocks must not count toward it.
         long bitLength = this.sha1BitCount + (position << 3);
         buffer[position++] = -128;
         // After the 0x80 byte, eight bytes must still be free for the length. Past offset 56 the
         // padding spills into one extra block.
         if (position > 56) {
            while(position < 64) {
               buffer[position++] = 0;
            }

            this.sha1Block(buffer, 0);
            position = 0;
         }

         while(position < 56) {
            buffer[position++] = 0;
         }

         writeIntBE(buffer, 56, (int)(bitLength >> 32));
         writeIntBE(buffer, 60, (int)bitLength);
         this.sha1Block(buffer, 0);
         // A second call skips the padding and only rewrites the stored H values.
         this.blockBuffer = null;
         this.blockOffsets = null;
      }

      writeIntBE(output, offset, this.sha1H0);
      writeIntBE(output, offset + 4, this.sha1H1);
      writeIntBE(output, offset + 8, this.sha1H2);
      writeIntBE(output, offset + 12, this.sha1H3);
      writeIntBE(output, offset + 16, this.sha1H4);
   }

   private final byte[] sha1Digest() {
      byte[] digest = new byte[20];
      this.sha1Finish(digest, 0);
      return digest;
   }

   private final void sha1Update(byte[] input, int offset, int length) {
      // A partial block is filled and compressed only when the input can complete it. Otherwise
      // the input is simply appended below.
      if (this.blockIndex > 0) {
         int free = 64 - this.blockIndex;
         if (length >= free) {
            System.arraycopy(input, offset, this.blockBuffer, this.blockIndex, free);
            this.sha1Block(this.blockBuffer, 0);
            this.blockIndex = 0;
            offset += free;
            length -= free;
         }
      }

      while(length >= 64) {
         this.sha1Block(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.blockBuffer, this.blockIndex, length);
      this.blockIndex += length;
   }

   public static Displayable currentDisplayable() {
      return Display.getDisplay(appMidlet).getCurrent() == null ? null : (moby < 1 ? null : Display.getDisplay(appMidlet).getCurrent());
   }

   private void activate() {
      ++moby;
   }

   private static int readIntBE(byte[] source, int offset) {
      return (source[offset] & 255) << 24 | (source[offset + 1] & 255) << 16 | (source[offset + 2] & 255) << 8 | source[offset + 3] & 255;
   }

   // decrypts a packed blob with RC4 and checks its SHA-1 trailer
   private byte[] decryptData(byte[] key, byte[] packed) {
      int length = packed.length;
      if (length >= 36 && packed[0] == this.magicByte) {
         this.sha1Reset();
         this.sha1Update(packed, 1, 7);
         this.sha1Update(key, 0, key.length);
         // The RC4 key is SHA-1 of packed[1..8) followed by the caller's key. Changing either one
         // changes the whole keystream.
         this.rc4Init(this.sha1Digest());
         byte[] plain = new byte[length - 8];
         this.rc4Crypt(packed, 8, plain, 0, length - 8);
         this.sha1Reset();
         // The check digest covers the clear 8-byte header and the decrypted body, so tampering
         // with either part fails the comparison below.
         this.sha1Update(packed, 0, 8);
         this.sha1Update(plain, 0, length - 28);
         byte[] digest = this.sha1Digest();

         for(int i = 0; i < 20; ++i) {
            if (digest[i] != plain[length - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readIntBE(plain, 0);
         int marker = readIntBE(plain, 4);
         // The header size sets the result length. If it is below length-36 the arraycopy throws.
         // If it is larger, the extra bytes stay zero.
         byte[] result = new byte[size];
         if (marker != -1) {
            throw new IllegalArgumentException();
         } else {
            System.arraycopy(plain, 8, result, 0, length - 36);
            return result;
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] loadPackedData() {
      try {
         byte[] key = new byte[16];
         // Each decoded string must yield at least 8 bytes or arraycopy throws. Any failure here
         // or in decryptData returns null.
         System.arraycopy(this.xorDecode("b85;82@6").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.xorDecode("f3711b7e").getBytes(), 0, key, 8, 8);
         return this.decryptData(key, data);
      } catch (Exception ex) {
         return null;
      }
   }

   private void loadResources() {
      try {
         data = this.loadPackedData();
         int offset = 0;

         for(int i = 0; i < integrityValues.length; ++i) {
            // The first integrityValues.length big-endian ints of the payload become decimal
            // strings. Image bytes start at offset 80, so at most 20 ints fit ahead of them.
            integrityValues[i] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
            offset += 4;
         }

         this.cachedImage = Image.createImage(data, 80, data.length - 80);
         // The static payload is released once the image is built.
         data = null;
         if (this.cachedImage == null) {
            appMidlet.notifyDestroyed();
         }
      } catch (Exception ex) {
         data = null;
         appMidlet.notifyDestroyed();
      }

   }

   /**
    * The four black copies offset by one pixel form an outline. The white copy must be drawn last
    * to sit on top.
    */
   private static final void DrawEffect(Graphics g, String text, int x, int y) {
      g.setColor(0);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(16777215);
      g.drawString(text, x, y, 20);
   }

   public void restartGame() throws Exception {
      ((GameMIDlet)appMidlet).beginRestart();
      ((GameMIDlet)appMidlet).finishRestart();
   }

   private void prepareCanvas() {
   }

   public GameState(MIDlet midlet, int variant) {
      // appMidlet must be set before loadResources, because its failure path calls notifyDestroyed
      // on it.
      this.cursorPos = 64;
      this.endTime = 2048L;
      hashOffset = 0L;
      appMidlet = midlet;
      this.loadResources();
      Display.getDisplay(appMidlet).setCurrent(this);
   }

   public void startThread2() {
      (new Thread(this)).start();
   }

   /**
    * This returns true on a mismatch. It needs loadResources to have filled integrityValues, and
    * hashOffset is zeroed by the constructor.
    */
   public static boolean checkIntegrity2() {
      return expectedHash2 != hashString(integrityValues[2]) - hashOffset;
   }

   public static boolean checkIntegrity11() {
      return expectedHash11 != hashString(integrityValues[11]) - hashOffset;
   }

   public static boolean checkIntegrity0() {
      return expectedHash0 != hashString(integrityValues[0]) - hashOffset;
   }
}
