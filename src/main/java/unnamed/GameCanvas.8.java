package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
	public static boolean hasSave = false;

	/** Current screen/state constant */
	private static int currentScreen = 1;

	/** Reset to 0 when a soft key is pressed */
	private static int actionCooldown = 0;

	/** MIDlet reference */
	public static MIDlet midlet2;

	public static int screenHeight;
	public static int screenWidth;

	private static int lineHeight;

	private final Font font;

	/** Player-selected sound toggle state (0=on, 1=off) */
	private static int choice;

	/**
	 * Sound enabled flag.
	 */
	public static boolean isSoundOn;

	public static Player2 player = null;

	private int deathTimer;

	private boolean completed = false;

	private static Image loadBackground = null;

	private Image backgroundImage = null;

	private Image frameImage = null;

	/** Extra frames each text stays fully visible in the sequence */
	private int holdFrames = 20;

	private static Image barFrame = null;

	private static int anchorY;

	private int barTarget = -185;

	private boolean confirmed = false;

	private boolean scrollUpEnabled;

	private boolean scrollDownEnabled;

	private boolean bonusPending = false;

	private String[] lines = null;

	private int saveIndex = 0;

	private ByteArrayOutputStream buffer = null;

	private DataOutputStream output = null;

	private String saveFileKey = "RMSHW_F";

	private boolean hasFlagSave = false;

	/**
	 * Plays the ending sequence one frame per call: fade-out, fading texts,
	 * then the scrolling text.
	 */
	private void paintAnimation(Graphics arg1) {
		if (deathTimer == 0) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, 0);
			++deathTimer;
		} else if (deathTimer == 1) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, 570425344);
			++deathTimer;
		} else if (deathTimer == 2) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, 1140850688);
			++deathTimer;
		} else if (deathTimer == 3) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, 1711276032);
			++deathTimer;
		} else if (deathTimer == 4) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, -2013265920);
			++deathTimer;
		} else if (deathTimer == 5) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, -1442840576);
			++deathTimer;
		} else if (deathTimer == 6) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, -872415232);
			++deathTimer;
		} else if (deathTimer == 7) {
			drawResultScreen(arg1, Monster.defeats, Player2.tick,
					6 * (player.speedLevel - 1) + player.offset, anchorY,
					computePercent());
			fillQuad(arg1, 0, 0, screenWidth, screenHeight, -301989888);
			++deathTimer;
		} else if (deathTimer >= 8 && deathTimer <= 22) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			++deathTimer;
		} else if (deathTimer == 23) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 1638400, 4144941);
			++deathTimer;
		} else if (deathTimer == 24) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 3276800, 8289882);
			++deathTimer;
		} else if (deathTimer == 25) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 4915200, 12434823);
			++deathTimer;
		} else if (deathTimer >= 26 && deathTimer <= 35 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 6553600, 16579764);
			++deathTimer;
		} else if (deathTimer == 36 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 4915200, 12434823);
			++deathTimer;
		} else if (deathTimer == 37 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 3276800, 8289882);
			++deathTimer;
		} else if (deathTimer == 38 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 94, screenWidth, screenHeight, 95, 9,
					lineHeight, dialogTexts[35], arg1, 1638400, 4144941);
			++deathTimer;
		} else if (deathTimer >= 39 + holdFrames && deathTimer <= 48 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			++deathTimer;
		} else if (deathTimer == 49 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 1638400, 4144941);
			++deathTimer;
		} else if (deathTimer == 50 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 3276800, 8289882);
			++deathTimer;
		} else if (deathTimer == 51 + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 4915200, 12434823);
			++deathTimer;
		} else if (deathTimer >= 52 + holdFrames
				&& deathTimer <= 61 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 6553600, 16579764);
			++deathTimer;
		} else if (deathTimer == 62 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 4915200, 12434823);
			++deathTimer;
		} else if (deathTimer == 63 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 3276800, 8289882);
			++deathTimer;
		} else if (deathTimer == 64 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawShadowedText(32, 114, screenWidth, screenHeight, 115, 9,
					lineHeight, dialogTexts[36], arg1, 1638400, 4144941);
			++deathTimer;
		} else if (deathTimer >= 65 + holdFrames + holdFrames
				&& deathTimer <= 74 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			++deathTimer;
		} else if (deathTimer == 75 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(1638400);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(4144941);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer == 76 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(3276800);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(8289882);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer == 77 + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(4915200);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(12434823);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer >= 78 + holdFrames + holdFrames
				&& deathTimer <= 87 + holdFrames + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(6553600);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(16579764);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer == 88 + holdFrames + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(4915200);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(12434823);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer == 89 + holdFrames + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(3276800);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(8289882);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer == 90 + holdFrames + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			arg1.setColor(1638400);
			arg1.drawString(dialogTexts[37], 1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], -1 + (screenWidth >> 1),
					screenHeight >> 1, 65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, 1 + (screenHeight >> 1),
					65);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, -1 + (screenHeight >> 1),
					65);
			arg1.setColor(4144941);
			arg1.drawString(dialogTexts[37], screenWidth >> 1, screenHeight >> 1, 65);
			++deathTimer;
		} else if (deathTimer == 91 + holdFrames + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawWaterEffect(arg1);
			drawScrollingText(arg1, dialogTexts[31], 5);
			SoundManager.instance.playTrack(1, false);
			++deathTimer;
		} else if (deathTimer >= 92 + holdFrames + holdFrames + holdFrames) {
			arg1.setColor(0);
			arg1.fillRect(0, 0, screenWidth, screenHeight);
			drawWaterEffect(arg1);
			drawScrollingText(arg1, dialogTexts[31], 5);
			++deathTimer;
		}
		drawBackButton(arg1);
	}

	/**
	 * Draws word-wrapped text that scrolls up by itself; once it has scrolled
	 * out, stores the completion flag and switches to screen 5.
	 */
	private void drawScrollingText(Graphics g, String text, int nextState) {
		bonusPending = true;
		int lineStride = font.getHeight();
		barTarget -= 2;
		int visibleWidth = screenWidth;
		int visibleHeight = screenHeight - 55;
		int centerX = screenWidth >> 1;
		int baseY = barTarget + 60;
		switch (saveIndex) {
		case 0:
			// wrap the text into lines once
			String fullText = text;
			Font textFont = font;
			int cursor = 0;
			int lineStart = 0;
			int lineWidth = 0;
			int textLength = fullText.length();
			int maxLineWidth = 170;
			int avgLineLength = textFont.stringWidth(fullText)
					/ maxLineWidth;
			Vector textBuffer = new Vector(avgLineLength, 4);
			while (cursor < textLength) {
				char pendingChar = '\u0000';
				while (cursor < textLength) {
					char nextChar = fullText.charAt(cursor);
					if (nextChar == '\n') {
						break;
					}
					int charWidth = textFont.charWidth(nextChar);
					if (lineWidth + charWidth > maxLineWidth) {
						break;
					}
					lineWidth += charWidth;
					cursor++;
				}

				boolean carryChar = false;
				if (cursor < textLength) {
					switch (fullText.charAt(cursor)) {
					case '\n':
					case 32:
						break;
					default:
						carryChar = true;
						pendingChar = fullText.charAt(cursor);
					}
				}

				String line = cursor > lineStart ? fullText.substring(
						lineStart, cursor) : "";
				textBuffer.addElement(line);
				cursor++;
				lineStart = cursor;
				if (carryChar) {
					// the char that did not fit starts the next line
					lineStart--;
					lineWidth = textFont.charWidth(pendingChar);
				} else {
					lineWidth = 0;
				}
			}

			String[] lines = new String[textBuffer.size()];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = (String) textBuffer.elementAt(i);
			}

			this.lines = lines;
			saveIndex++;
			break;
		default:
			break;
		}

		g.setClip(0, 30, visibleWidth, visibleHeight);
		int lineCount = this.lines.length;
		for (int i = 0; i < lineCount; i++) {
			int y = baseY + (lineStride * i);
			if (y > visibleHeight + 30 - lineStride) {
				g.setColor(14776954);
			} else {
				if (y < (visibleHeight + 30 - lineStride) + 1
						&& y > visibleHeight + 30 - (lineStride * 2)) {
					g.setColor(13942719);
				} else {
					if (y < (visibleHeight + 30 - (lineStride * 2)) + 1) {
						g.setColor(16777215);
					}
				}
			}
			g.drawString(this.lines[i], centerX, y, 65);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		if (baseY + (lineStride * lineCount) < 30 - lineStride) {
			SoundManager.instance.stopTrack(1);
			bonusPending = false;
			currentScreen = 5;
			completed = true;
			saveState();
			if (isSoundOn) {
				SoundManager.instance.playTrack(2, true);
			}
			this.lines = null;
			saveIndex = 0;
		}
	}

	/**
	 * Renders text in chunks of 9 characters per line with an outline.
	 */
	private static void drawShadowedText(int x, int clipY, int clipWidth,
			int clipHeight, int startY, int charsPerLine, int lineSpacing,
			String text, Graphics g, int shadowColor, int textColor) {
		g.setClip(32, clipY, clipWidth, clipHeight);
		int textLength = text.length();
		int lineCount = textLength / 9;
		if (textLength % 9 != 0) {
			lineCount++;
		}

		for (int i = 0; i < lineCount; i++) {
			if (text.length() >= (i + 1) * 9) {
				g.setColor(shadowColor);
				g.drawString(text.substring(i * 9, (i + 1)
						* 9), 33, startY + (i * lineSpacing), 20);
				g.drawString(text.substring(i * 9, (i + 1)
						* 9), 31, startY + (i * lineSpacing), 20);
				g.drawString(text.substring(i * 9, (i + 1)
						* 9), 32, (startY + (i * lineSpacing)) + 1,
						20);
				g.drawString(text.substring(i * 9, (i + 1)
						* 9), 32, startY + (i * lineSpacing) - 1, 20);
				g.setColor(textColor);
				g.drawString(text.substring(i * 9, (i + 1)
						* 9), 32, startY + (i * lineSpacing), 20);
			} else {
				g.setColor(shadowColor);
				g.drawString(text.substring(i * 9, text.length()),
						33, startY + (i * lineSpacing), 20);
				g.drawString(text.substring(i * 9, text.length()),
						31, startY + (i * lineSpacing), 20);
				g.drawString(text.substring(i * 9, text.length()),
						32, (startY + (i * lineSpacing)) + 1, 20);
				g.drawString(text.substring(i * 9, text.length()),
						32, startY + (i * lineSpacing) - 1, 20);
				g.setColor(textColor);
				g.drawString(text.substring(i * 9, text.length()),
						32, startY + (i * lineSpacing), 20);
				break;
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Saves the completion flag under the save key.
	 */
	private void saveState() {
		hasFlagSave = true;
		try {
			buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
			output.writeBoolean(completed);
			output.flush();
			GameUtil.saveRecord(saveFileKey, buffer.toByteArray());
			output.close();
			buffer.close();
		} catch (IOException arg4) {
		}

	}

	/**
	 * Draws the background image into four quadrants, mirrored and flipped.
	 */
	private static void drawLogo(Graphics g) {
		g.drawImage(loadBackground, 0, 0, 20);
		GameUtil.drawImageDirect(g, loadBackground, screenWidth / 2, 0, 20,
				GameUtil.TRANS_MIRROR);
		GameUtil.drawImageDirect(g, loadBackground, 0,
				loadBackground.getHeight(), 20, GameUtil.TRANS_FLIP_V);
		GameUtil.drawImageDirect(g, loadBackground, screenWidth / 2,
				loadBackground.getHeight(), 20, GameUtil.TRANS_ROT180);
	}

	/**
	 * Sets current game state/screen.
	 */
	public static void setStep(int state) {
		currentScreen = state;
	}

	/**
	 * Checks key -6; resets the cooldown when it is pressed.
	 */
	public static boolean canScrollDown() {
		if (isKeyDown(-6)) {
			actionCooldown = 0;
			return true;
		}
		return false;
	}

	/**
	 * Checks key -7; resets the cooldown when it is pressed.
	 */
	public static boolean canScrollUp() {
		if (isKeyDown(-7)) {
			actionCooldown = 0;
			return true;
		}
		return false;
	}

	/**
	 * Enables sound effects.
	 */
	public static void enableSound() {
		choice = 0;
		isSoundOn = true;
	}

	/**
	 * Disables sound effects.
	 */
	public static void disableSound() {
		choice = 1;
		isSoundOn = false;
	}
}
