/*
 * This code drives the menu screens of a full-screen game canvas: a scrolling help page, a sound
 * on/off settings page and a pause menu, plus a helper that wraps and scrolls text. The static
 * currentScreen picks the active screen. Each screen method both draws and reads keys in the same
 * call, so it runs once per frame and switches screens by assigning currentScreen. State carries
 * between screens through shared fields such as choice, isSoundOn, cursorPos and menuGroup, and
 * every handled key resets actionCooldown to 0. menuGroup holds the screen the pause menu was
 * opened from, so continue and back can return to it.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
	public static boolean hasSave;
	/**
	 * 存储空间的名字
	 */
	public static final String[] recordNames = { "RMSHW_0", "RMSHW_1", "RMSHW_2", "RMSHW_3", "RMSHW_4", "RMSHW_5",
			"RMSHW_6", "RMSHW_7", "RMSHW_8", "RMSHW_9", "RMSHW_10" };
	/**
	 * 当前的系统字体
	 */
	private final Font font;
	/**
	 * 游戏的像素宽
	 */
	public static int screenWidth;
	/**
	 * 游戏的像素高
	 */
	public static int screenHeight;
	/**
	 * 当前的子游戏状态，游戏状态开始值为 1
	 */
	public static int currentScreen = 1;
	public static int chapter2 = 6;
	/**
	 * 子状态
	 */
	protected static int subState = 0;
	public static Enemy[] items = null;
	/**
	 * 行与行之间的间隔高度
	 */
	private static int lineHeight;
	private long lastTime;
	/**
	 * 按键冷却计数
	 */
	private static int actionCooldown = 0;
	private int counter;
	private boolean finished = false;
	private Image backgroundImage = null;
	private String[] hintTexts2 = null;
	private int scrollIndex = 0;
	public static int gameMode = 0;
	private static boolean drawBackground = false;
	private Image backIcon = null;
	private Image frameImage = null;
	private Image arrowImage = null;
	/**
	 * Only levelData[1].length is read here; it is copied into frameIndex2 whenever the help or
	 * settings screen exits.
	 */
	private short[][] levelData;
	private int frameIndex2;
	private int menuChoice;
	/**
	 * Scroll offset used by handleScrollInput; each up or down press moves it by lineHeight from
	 * its start of 64.
	 */
	private int maxSpeed = 64;
	/**
	 * 能否向下翻动滚动条
	 */
	private boolean canScrollDown;
	private boolean canScrollUp;
	/**
	 * Set on an up-scroll to draw the highlighted frame of the top arrow, while isDialogShown does
	 * the same for the bottom arrow; drawHelpPage clears both each frame.
	 */
	private boolean downBlink;
	private boolean isDialogShown;
	/**
	 * Help page scroll offset in pixels: 0 is the top, and negative values move the text up.
	 */
	private int cursorPos;
	public static boolean isSoundOn;
	/**
	 * 设置选项，0表示开启音效，1表示关闭音效
	 */
	private static int choice;
	/**
	 * 进入菜单前的游戏状态
	 */
	private int menuGroup;
	/**
	 * Selected pause menu row, 0 to 3, indexing menuLabels; row 0 can only be reached when
	 * menuGroup is 0, 3, 23, 18 or 7.
	 */
	private int menuIndex2;
	private String[] menuLabels = { "继续游戏", "游戏帮助", "游戏设置", "回主菜单" };
	/**
	 * When true and the menu was opened from screen 23, resuming plays track 1.
	 */
	private boolean bonusPending = false;
	public static boolean extendedSave = false;
	private boolean completed = false;

	/**
	 * 绘制自动换行的文字
	 * 
	 * @param x             绘制的x坐标
	 * @param y             开始绘制的y坐标
	 * @param width         所占的宽度
	 * @param height        所占的高度
	 * @param textY         文字的起始Y
	 * @param charsPerLine  每行包含的文字
	 * @param lineHeight    行高
	 * @param text          文字
	 * @param graphics 画笔
	 */
	private void drawWrappedText(int x, int y, int width, int height, int textY, int charsPerLine, int lineHeight,
			String text, Graphics graphics) {
		// scrollIndex works as a one-time flag: text is split only while it is 0, and later calls
		// reuse hintTexts2 even if text changes, so it must be reset to 0 before new text is
		// split.
		switch (scrollIndex) {
		/*
		 * 只在第一次调用时拆分文字
		 */
		case 0:
			int totalChars = text.length();
			int lineCount = totalChars / charsPerLine;
			// The array is sized before the remainder check. For 25 chars at 10 per line this
			// gives 3 slots and 3 lines (0-10, 10-20, 20-25). For exactly 20 chars slot 2 stays
			// null and is drawn as an empty string. A charsPerLine of 0 throws on the division.
			hintTexts2 = new String[lineCount + 1];
			int remainder = totalChars % charsPerLine;
			if (remainder != 0) {
				lineCount += 1;
			}
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
				if (totalChars >= (lineIndex + 1) * charsPerLine) {
					hintTexts2[lineIndex] = text.substring(lineIndex * charsPerLine, (lineIndex + 1) * charsPerLine);
				} else {
					hintTexts2[lineIndex] = text.substring(lineIndex * charsPerLine, text.length());
				}
			}
			scrollIndex++;
			break;
		default:
			break;
		}
		graphics.setClip(x, y, width, height);
		if (hintTexts2 == null) {
			return;
		}
		for (int index = 0; index < hintTexts2.length; index++) {
			/*
			 * 只绘制处于指定范围内的行
			 */
			if (textY + lineHeight * index > y - lineHeight && textY + lineHeight * index < y + height + lineHeight) {
				if (hintTexts2[index] == null) {
					hintTexts2[index] = "";
				}
				graphics.setColor(16579764);
				graphics.drawString(hintTexts2[index], x, textY + lineHeight * index, 20);
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// 是否显示上下滚动箭头
		if (textY + lineHeight * (hintTexts2.length - 1) > y + height - lineHeight) {
			this.canScrollDown = true;
		} else {
			this.canScrollDown = false;
		}
		if (textY < y) {
			this.canScrollUp = true;
		} else {
			this.canScrollUp = false;
		}
	}

	/**
	 * 用户关于游戏提示绘制后按键处理
	 */
	private void handleScrollInput() {
		// -7 is FullCanvas's right soft key; it leaves for screen 9. Each branch returns, so at
		// most one action is taken per call.
		if (isKeyDown(-7)) {
			currentScreen = 9;
			actionCooldown = 0;
			return;
		}
		if (isUpPressed() && canScrollUp) {
			downBlink = true;
			// Up raises the offset so the text moves down by one line; down lowers it.
			maxSpeed += lineHeight;
			actionCooldown = 0;
			return;
		}
		if (isRightPressed() && canScrollDown) {
			isDialogShown = true;
			maxSpeed -= lineHeight;
			actionCooldown = 0;
		}
	}

	/**
	 * 绘制帮助界面
	 * 
	 * @param graphics
	 */
	private void drawHelpPage(Graphics graphics) {
		// 重置滚动箭头的高亮
		downBlink = false;
		isDialogShown = false;
		// The right soft key exits to screen 5, restarting looping track 2 when sound is on. The
		// scroll flags read here still hold the values from the previous frame, because they are
		// recomputed below.
		if (isKeyDown(-7)) {
			this.frameIndex2 = this.levelData[1].length;
			currentScreen = 5;
			if (isSoundOn) {
				SoundManager.instance.playTrack(2, true);
			}
			actionCooldown = 0;
		} else if (isUpPressed() && canScrollUp) {
			downBlink = true;
			cursorPos += lineHeight;
			actionCooldown = 0;
		} else if (isRightPressed() && canScrollDown) {
			isDialogShown = true;
			cursorPos -= lineHeight;
			actionCooldown = 0;
		}
		// 是否显示上下滚动箭头
		if (cursorPos < 0) {
			this.canScrollUp = true;
		} else {
			this.canScrollUp = false;
		}
		// Scrolling stops at a fixed ten lines whatever the text length; with lineHeight 20 the
		// lowest offset is -200.
		if (cursorPos > -lineHeight * 10) {
			this.canScrollDown = true;
		} else {
			this.canScrollDown = false;
		}
		drawLogo(graphics);
		drawRightIcon(graphics, screenWidth - 18, screenHeight - 21);
		drawHighlightText(graphics, dialogTexts[4], screenWidth >> 1, 33, 17);
		if (this.canScrollDown) {
			// Arrow frames are 11x9 cells of arrowImage. Frame 0 is drawn first and frame 11 is
			// drawn over it as the highlight. The x offset of a quarter of the image width centres
			// one of the two side-by-side frames.
			GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, graphics,
					arrowImage, 20, GameUtil.TRANS_FLIP_V);
			if (isDialogShown) {
				GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 267, graphics,
						arrowImage, 20, GameUtil.TRANS_FLIP_V);
			}
		}
		if (this.canScrollUp) {
			GameUtil.drawClipped(0, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, graphics,
					arrowImage, 20, 0);
			if (downBlink) {
				GameUtil.drawClipped(11, 0, 11, 9, (screenWidth >> 1) - (arrowImage.getWidth() >> 2) - 1, 52, graphics,
						arrowImage, 20, 0);
			}
		}
		// Text is confined to the band from y 64 to 261, and anchor 17 is TOP|HCENTER.
		graphics.setClip(0, 64, screenWidth, 197);
		for (int index = 0; index < aboutTexts.length; index++) {
			graphics.setColor(16579764);
			graphics.drawString(aboutTexts[index], screenWidth >> 1, 64 + index * lineHeight + cursorPos, 17);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 绘制菜单设置栏
	 * 
	 * @param graphics
	 */
	private void drawSettingsScreen(Graphics graphics) {
		drawLogo(graphics);
		drawHighlightText(graphics, dialogTexts[3], screenWidth >> 1, 33, 17);
		drawHighlightText(graphics, dialogTexts[9], (screenWidth >> 1) - 15, (screenHeight >> 1) + 6, 65);
		// choice 0 highlights dialogTexts[10] and 1 highlights dialogTexts[11]; anchor 65 is
		// BOTTOM|HCENTER.
		switch (choice) {
		case 0:
			drawHighlightText(graphics, dialogTexts[10], (screenWidth >> 1) + 15,
					(screenHeight >> 1) - 25 + 20 - 5, 65);
			drawShadowText(graphics, dialogTexts[11], (screenWidth >> 1) + 15, (screenHeight >> 1) + 20 + 5, 65);
			break;
		case 1:
			drawShadowText(graphics, dialogTexts[10], (screenWidth >> 1) + 15,
					(screenHeight >> 1) - 25 + 20 - 5, 65);
			drawHighlightText(graphics, dialogTexts[11], (screenWidth >> 1) + 15, (screenHeight >> 1) + 20 + 5, 65);
			break;
		default:
			break;
		}
		drawLeftIcon(graphics, 4, screenHeight - 21);
		drawRightIcon(graphics, screenWidth - 18, screenHeight - 21);
		// Back drops an unconfirmed selection by setting choice again from isSoundOn. A menuGroup
		// of 5 returns to screen 5 and starts or stops track 2; any other value returns to the
		// pause menu, screen 7.
		if (isKeyDown(-7)) {
			this.frameIndex2 = this.levelData[1].length;
			// 当点回退后，选项退到上一次的选项
			if (isSoundOn) {
				choice = 0;
				SoundManager.enabled = true;
			} else {
				choice = 1;
			}
			if (this.menuGroup == 5) {
				currentScreen = 5;
				if (isSoundOn) {
					SoundManager.instance.playTrack(2, true);
				} else {
					SoundManager.instance.stopTrack(2);
				}
			} else {
				currentScreen = 7;
			}
			actionCooldown = 0;
			return;
		}
		if (isUpPressed()) {
			// With two options, stepping past either end wraps: up from 0 gives 1 and down from 1
			// gives 0.
			if (--choice < 0) {
				choice = 1;
			}
			actionCooldown = 0;
			return;
		}
		if (isRightPressed()) {
			if (++choice > 1) {
				choice = 0;
			}
			actionCooldown = 0;
			return;
		}
		// The left soft key (-6) or select applies the choice, then leaves by the same route as
		// back.
		if (isKeyDown(-6) || isSelectPressed()) {
			switch (choice) {
			case 0:// 确定音效
				SoundManager.enabled = true;
				isSoundOn = true;
				break;
			case 1:// 取消音效
				isSoundOn = false;
				break;
			default:
				break;
			}
			this.frameIndex2 = this.levelData[1].length;
			if (isSoundOn) {
				SoundManager.enabled = true;
				choice = 0;
			} else {
				choice = 1;
			}
			if (this.menuGroup == 5) {
				currentScreen = 5;
				if (isSoundOn) {
					SoundManager.instance.playTrack(2, true);
				} else {
					SoundManager.instance.stopTrack(2);
				}
			} else {
				currentScreen = 7;
			}
			actionCooldown = 0;
		}
	}

	/**
	 * Draws the 21x17 frame at x 42 of backIcon in the bottom-left corner, then checks for its
	 * key.
	 */
	private void drawBackButton(Graphics graphics) {
		int y = screenHeight - 14;
		int iconX = 4;
		GameUtil.drawClipped(42, 0, 21, 17, iconX, y, graphics, backIcon, 20, 0);
		checkBackPressed();
	}

	/**
	 * The current screen is saved in menuGroup before switching to the pause menu, which also
	 * resets the selection to row 0 and stops all audio.
	 */
	private void checkBackPressed() {
		if (isKeyDown(-6)) {
			drawBackground = false;
			// 把游戏模式保存为上一个游戏模式
			this.menuGroup = currentScreen;
			this.menuIndex2 = 0;
			// 停止当前播放的音乐，进入菜单屏
			currentScreen = 7;
			SoundManager.instance.stopAll();
			actionCooldown = 0;
		}
	}

	/**
	 * 绘制主菜单
	 * 
	 * @param graphics
	 */
	private void drawMainMenu(Graphics graphics) {
		drawBackground = false;
		drawLogo(graphics);
		int top = screenHeight / 3;
		// The continue row appears only for these origin screens or when subState is 9; the
		// selected row is then drawn highlighted over its shadow text, 20 pixels per row.
		if (this.menuGroup == 0 || this.menuGroup == 3 || this.menuGroup == 23 || this.menuGroup == 18
				|| this.menuGroup == 7 || subState == 9) {
			drawShadowText(graphics, "继续游戏", screenWidth >> 1, top, 65);
		}
		drawShadowText(graphics, "游戏帮助", screenWidth >> 1, top + 20, 65);
		drawShadowText(graphics, "游戏设置", screenWidth >> 1, top + 40, 65);
		drawShadowText(graphics, "回主菜单", screenWidth >> 1, top + 60, 65);
		drawHighlightText(graphics, menuLabels[this.menuIndex2], screenWidth >> 1, top + this.menuIndex2 * 20, 65);
		drawLeftIcon(graphics, 4, screenHeight - 21);
		drawRightIcon(graphics, screenWidth - 18, screenHeight - 21);
		// The right soft key resumes the remembered screen. Screen 1 is handled here but has no
		// continue row, and an unlisted menuGroup leaves currentScreen at 7.
		if (isKeyDown(-7)) {
			if (this.menuGroup == 18) {
				currentScreen = 18;
			} else if (this.menuGroup == 0) {
				currentScreen = 0;
				this.counter = 4;
				if (gameMode == 0) {
					drawBackground = true;
				}
			} else if (this.menuGroup == 1) {
				currentScreen = 1;
			} else if (this.menuGroup == 3) {
				currentScreen = 3;
			} else if (this.menuGroup == 23) {
				currentScreen = 23;
			} else if (this.menuGroup == 7) {
				currentScreen = 7;
			}
			// Track 0 restarts only in gameMode 1 with subState 0, and never when returning to
			// screen 23.
			if (subState == 0 && gameMode == 1 && isSoundOn && this.menuGroup != 23) {
				SoundManager.instance.playTrack(0, false);
			}
			if (this.menuGroup == 23 && isSoundOn && this.bonusPending) {
				SoundManager.instance.playTrack(1, false);
			}
			actionCooldown = 0;
		}
		if (isUpPressed()) {
			// Without a continue row the range is 1 to 3, so up from 1 gives 0, which is below 1,
			// and wraps to 3.
			this.menuIndex2--;
			if (this.menuGroup == 0 || this.menuGroup == 3 || this.menuGroup == 23 || this.menuGroup == 18
					|| this.menuGroup == 7) {
				if (this.menuIndex2 < 0) {
					this.menuIndex2 = 3;
				}
			} else if (this.menuIndex2 < 1) {
				this.menuIndex2 = 3;
			}
			actionCooldown = 0;
		}
		if (isRightPressed()) {
			this.menuIndex2++;
			if (this.menuGroup == 0 || this.menuGroup == 3 || this.menuGroup == 23 || this.menuGroup == 18
					|| this.menuGroup == 7) {
				if (this.menuIndex2 > 3) {
					this.menuIndex2 = 0;
				}
			} else if (this.menuIndex2 > 3) {
				this.menuIndex2 = 1;
			}
			actionCooldown = 0;
		}
		if (isKeyDown(-6) || isSelectPressed()) {
			switch (this.menuIndex2) {
			case 0:
				if (this.menuGroup == 0) {
					currentScreen = 0;
					this.counter = 4;
					if (gameMode == 0) {
						drawBackground = true;
					}
				} else if (this.menuGroup == 3) {
					currentScreen = 3;
				} else if (this.menuGroup == 23) {
					currentScreen = 23;
				} else if (this.menuGroup == 18) {
					currentScreen = 18;
				} else if (this.menuGroup == 7) {
					currentScreen = 7;
				}
				if (subState == 0 && gameMode == 1 && isSoundOn && this.menuGroup != 23) {
					SoundManager.instance.playTrack(0, false);
				}
				if (this.menuGroup == 23 && isSoundOn && this.bonusPending) {
					SoundManager.instance.playTrack(1, false);
				}
				break;
			case 1:// 游戏帮助
				currentScreen = 9;
				this.menuChoice = 0;
				break;
			case 2:// 游戏设置
				currentScreen = 10;
				break;
			// Returning to the main menu sets extendedSave and goes to screen 5. If the menu came
			// from screen 23, completed is set before saveState runs.
			case 3:// 返回主菜单
				extendedSave = true;
				currentScreen = 5;
				if (isSoundOn) {
					SoundManager.instance.playTrack(2, true);
				}
				if (this.menuGroup == 23) {
					this.completed = true;
					saveState();
				}
				break;
			default:
				break;
			}
			actionCooldown = 0;
		}
	}
}
