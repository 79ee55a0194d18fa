/*
 * Paints whichever screen the `screen` field selects and turns key events into the shared boolean
 * array keyStates. The -2 and 0 screens show the logo, with a loading bar and then a slide-in
 * intro on 0. Screen -1 hands painting to the application's language menu, 1 and 4 show a still
 * image, 2 draws menu pages through SpriteSheet, and 3 draws play, HUD, cut-scenes and fades. Many
 * animations keep their counters in static fields here and in GameScreen and advance them inside
 * paint, so they move one step per painted frame. initGame must run before screens 2 or 3 are
 * painted, since it creates the SpriteSheet and GameScreen they use.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

	private ScorpionKingApp app;
	private DirectGraphics dg;

	public GameCanvas(ScorpionKingApp app) {
		// Sixteen slots, though handleKey only writes indices below 15 and clearKeys only clears 0
		// to 14; index 14 is the right soft key.
		keyStates = new boolean[16]; // empty keypad state array
		canvasWidth = this.getWidth();
		// Clearing the low three bits rounds down, never up: a width of 182 becomes 176, while 176
		// stays 176.
		canvasWidth &= 0xFFFFFFF8; // mask off to nearest multiple of 8
		canvasHeight = this.getHeight();
		canvasHeight &= 0xFFFFFFF8; // mask off to nearest multiple of 8
		this.app = app;
	}

	public static int tileWidth = 16;

	public static int tileHeight = 16;

	/**
	 * Every fill, clip and centred image in this class uses these rounded sizes rather than
	 * getWidth and getHeight.
	 */
	public static int canvasWidth;

	public static int canvasHeight;

	public int gameAction; // for getGameAction

	public int lastKey; // last key pressed

	private SpriteSheet sprites;

	private GameScreen game;

	public static boolean[] keyStates; // array with keypad states

	/**
	 * Selects the paint case (-2 to 4); the key and visibility handlers treat any value above 0 as
	 * being inside the game.
	 */
	public int screen;

	/**
	 * Drives the loading bar on screen 0 and the progress bar on menu page 26; updateSplash raises
	 * it by one and resets it at 50.
	 */
	public int frameCounter = 0;

	public static Image logoImage;

	public static Image splashImage;

	public static Image barImage;

	public static Image iconImage;

	public static Image footerImage;

	public static Image arrowImage;

	public static Image commandImage;

	public static int spriteSetIndex;

	/**
	 * A byte, so the cut-scene caps it at 127 at most and it never wraps negative.
	 */
	public static byte animStep;

	public static int curtainTop;

	public static int curtainBottom;

	public static int[] polyX;

	public static int[] polyY;

	/**
	 * An ARGB colour for DirectGraphics whose alpha byte is stepped by 0x11000000, so fifteen
	 * steps go from 0 to 0xff000000 (0x11 times 15 is 0xFF).
	 */
	public static int fadeColor = 0;

	private static byte iconRightX;

	/**
	 * Closes the screen from both sides: each black band is canvasWidth * transitionStep / 32
	 * wide, so on a 176-pixel screen step 8 gives 44-pixel bands and step 16 closes it fully.
	 */
	static public byte transitionStep = 0;

	public static int gridUnit = 16; // cell width

	public static int barMaxWidth = 16;

	public static byte transitionOpening = 0;

	/**
	 * dg wraps the Graphics of this paint call, so it is fetched again on every paint before any
	 * case uses it.
	 */
	public synchronized void paint(Graphics g) {
		dg = DirectUtils.getDirectGraphics(g);
		switch (screen) {
		case -2:
			try {

				g.setColor(0xffffff);

				g.fillRect(0, 0, canvasWidth, canvasHeight);
				// Anchor 17 is HCENTER | TOP, so the logo is centred horizontally with its top 50
				// pixels above mid-height.
				g.drawImage(logoImage, canvasWidth / 2, (canvasHeight / 2) - 50, 17);

			} catch (Exception e) {
			}
			break;

		case -1:
			try {
				app.paintLanguageMenu(g);
			} catch (Exception e) {
			}
			break;

		case 0:
			try {

				g.setColor(0x000000);

				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.drawImage(logoImage, canvasWidth / 2, (canvasHeight / 2) - 50, 17);

				// The frameCounter > 0 test keeps 600 / frameCounter from dividing by zero. The
				// bar shows while 600 / frameCounter is at least 2, up to frameCounter 300; the
				// fill is 73 - 600 / frameCounter wide, so 20 gives 43 pixels and anything up to 8
				// gives a width of zero or less, which fills nothing.
				if (frameCounter > 0) {
					if (72 - 600 / frameCounter < 72 - 1) {
						g.setColor(0xffffff);
						g.drawRect((canvasWidth / 2) - 36, (canvasHeight / 2) + 30, 72, 8);
						g.setColor(0xff0000);
						g
								.fillRect(
										(canvasWidth / 2) - 35,
										(canvasHeight / 2) + 31,
										72
												+ 1
												- (600 / frameCounter),
										7);

					} else {
						// Every painted frame from here on moves GameScreen.scrollX forward by one.
						// Each slide-in piece reads the X position that the switches below set on
						// earlier frames.
						if (GameScreen.scrollX >= 0) {
							// Anchor 20 is TOP | LEFT; each piece sets a clip the size of its
							// image so drawing outside that window is cut away, then restores the
							// full clip.
							g.setClip(GameScreen.cameraY, 143, 55, 11);
							g.drawImage(barImage, GameScreen.cameraY, 143, 20);
							g.setClip(0, 0, canvasWidth, canvasHeight);

						}

						if (GameScreen.scrollX > 3) {
							g.setClip(GameScreen.playerX, 157, 33, 15);
							g.drawImage(iconImage, GameScreen.playerX, 157,
									20);
							g.setClip(0, 0, canvasWidth, canvasHeight);

						}

						if (GameScreen.scrollX > 9) {
							g.setClip(GameScreen.playerY, 143, 55, 11);
							// The image is drawn 55 pixels left of playerY, inside a 55-pixel clip
							// that starts at playerY, so only the right-hand part of barImage shows.
							g.drawImage(barImage, GameScreen.playerY - 55, 143, 20);
							g.setClip(0, 0, canvasWidth, canvasHeight);

						}

						if (GameScreen.scrollX > 14) {
							g.setClip(iconRightX, 157, 33, 15);
							// As with the second bar, the icon sits 33 pixels left of its clip, so
							// only its right-hand part shows.
							g.drawImage(iconImage, iconRightX - 33, 157, 20);
							g.setClip(0, 0, canvasWidth, canvasHeight);

						}

						// Slide-in positions for each intro step
						switch (GameScreen.scrollX) {

						// Positions change on scrollX 0 to 20 only; a value set on one frame is
						// first drawn on the next, e.g. playerX becomes 0 at step 3 and the icon
						// appears from step 4.
						case 0:
							GameScreen.cameraY = 16;
							break;
						case 1:
							GameScreen.cameraY = 32;
							break;
						case 2:
							GameScreen.cameraY = 48;
							break;

						}
						switch (GameScreen.scrollX) {

						case 3:
							GameScreen.playerX = 0;

							break;
						case 4:
							GameScreen.playerX = 23;
							break;
						case 5:
							GameScreen.playerX = 63;
							break;
						case 6:
							GameScreen.playerX = 103;
							break;
						case 7:
							GameScreen.playerX = 123;
							break;

						}
						switch (GameScreen.scrollX) {

						// playerY runs 164 down to 104 and back to 114, and iconRightX rises to
						// 122 and settles at 119, so both pieces overshoot before stopping.
						case 8:
							GameScreen.playerY = 164;
							break;
						case 9:
							GameScreen.playerY = 144;
							break;
						case 10:
							GameScreen.playerY = 124;
							break;
						case 11:
							GameScreen.playerY = 114;
							break;
						case 12:
							GameScreen.playerY = 104;
							break;
						case 13:
							GameScreen.playerY = 114;
							break;

						}

						switch (GameScreen.scrollX) {

						case 14:
							iconRightX = 0;

							break;
						case 15:
							iconRightX = 19;
							break;
						case 16:
							iconRightX = 49;
							break;
						case 17:
							iconRightX = 99;
							break;
						case 18:
							iconRightX = 119;
							break;
						case 19:
							iconRightX = 122;
							break;
						case 20:
							iconRightX = 119;
							break;

						}
						// scrollX keeps growing every frame; past 20 no case matches, so all four
						// pieces stay where they are.
						GameScreen.scrollX++;

					}
				}
			} catch (Exception e) {
				// Any exception in this case paints a red error label with the screen number
				// instead of the rest of the frame.
				g.setColor(0xFF0000);
				g.drawString("error->", 100, 100, 17);
				g.drawString("page->" + screen, 100, 120, 17);

			}
			break;

		case 1:
			try {

				g.setColor(43, 27, 16);

				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.drawImage(logoImage, canvasWidth / 2, (canvasHeight / 2), 1 | 2);

			} catch (Exception e) {
			}
			break;
		case 2:
			try {

				sprites.paint(g, 0, 0);
				// screenId picks extras over the menu page: 15 adds volume bars, 21 a name-entry
				// cursor, 25 a divider line, 26 a progress bar.
				if (GameScreen.screenId == 15) {
					drawVolumeBars(g);

				}
				if (GameScreen.screenId == 25) {
					g.setColor(0xffffff);
					g.drawLine(10, 80, 198, 80);
				}
				
				if (GameScreen.screenId == 21) {
					g.setColor(0xffffff);
					// The underline runs from x = width/2 - 44 + 8 * nameCursor to 9 pixels
					// further right, one 8-pixel character cell per cursor step; on a 176-pixel
					// screen cursor 2 spans 60 to 69.
					g.drawLine((canvasWidth / 2) - 44 + (GameScreen.nameCursor) * 8, (canvasHeight / 2) + 8,
							(canvasWidth / 2) - 40 + (GameScreen.nameCursor) * 8 + 5, (canvasHeight / 2) + 8);
				}
				
				
				if (GameScreen.screenId == 26) {

					g.setColor(0xffffff);
					g.drawRect((canvasWidth / 2) - 26, (canvasHeight / 2) + 24, 52, 5);
					g.setColor(0xff0000);
					// The fill is 51 * frameCounter / 385 wide, reaching the full 51 pixels at
					// frameCounter 385; at 100 it is 13.
					g.fillRect((canvasWidth / 2) - 25, (canvasHeight / 2) + 25, ((51 * (frameCounter)) / 385), 4);
				}

				if (GameScreen.leftSoftKey == 3) {
					drawOverlay(g, GameScreen.leftSoftKey, 3, canvasHeight - 4);
				}

			} catch (Exception e) {
			}
			break;
		case 3:
			// Draw the map sprites
			try {

				if (transitionStep > 0) {
					int width = ((canvasWidth * transitionStep) >> 5);

					g.setColor(0);
					g.fillRect(0, 0, width, canvasHeight);
					g.fillRect(canvasWidth - width, 0, width, canvasHeight);

					// setClip then clipRect leaves only the open middle strip, so sprites.paint
					// draws nothing under the black bands.
					g.setClip(width, 0, canvasWidth - (width * 2), canvasHeight);
					g.clipRect(0, 0, canvasWidth, canvasHeight);
				}

				sprites.paint(g, 0, 0);

				// The clip is reset before the HUD so the HUD is not cut by the transition strip.
				g.setClip(0, 0, canvasWidth, canvasHeight);
				// The HUD, health bar and overlay are skipped in these modes, during a transition,
				// and once alertMeter reaches 400.
				if (!(GameScreen.levelState == 6 || GameScreen.level == 9 || GameScreen.levelState == 1
						|| GameScreen.levelState == 3 || GameScreen.levelState == 5 || GameScreen.levelState == 7
						|| GameScreen.levelState == 9 || GameScreen.levelState == 10 || GameScreen.levelState == 12
						|| GameScreen.levelState == 13 || transitionStep > 0 || GameScreen.alertMeter >= 400)) {

					// Font.getFont(0, 1, 16) is the system face, bold, large size.
					g.setFont(Font.getFont(0, 1, 16));
					if (GameScreen.dialogIndex != 44) {
						game.drawGrappleHint(g);
					}

					// The grapple line runs from the hand point to the target while frameIndex is
					// 9 to 22; subtracting sprites.scrollX and scrollY turns world positions into
					// screen positions.
					if (GameScreen.mode == 28 && GameScreen.frameIndex > 8
							&& GameScreen.frameIndex < 23) {
						g.setColor(0xFFFF00);
						g.drawLine(GameScreen.playerX - 25 + GameScreen.scrollX - sprites.scrollX + GameScreen.grappleHandX, GameScreen.cameraY
								+ GameScreen.playerY + GameScreen.grappleHandY - sprites.scrollY, GameScreen.grappleTargetX - sprites.scrollX, GameScreen.grappleTargetY
								- sprites.scrollY);
					}

					g.setColor(0, 0, 0);
					// A black 65-pixel backing so the part of the life bar not filled shows as
					// empty.
					g.fillRect(95, canvasHeight - 24, 65, 8);
					g.setColor(0xFF0000);
					// The 65-pixel bar is full at lifePoints 100, since 100 * 13 / 20 = 65.
					g.fillRect(95, canvasHeight - 24, (GameScreen.lifePoints * 13) / 20, 8);
					g.drawImage(footerImage, 0, 168, 20);

					// The charge meter fill is chargeLevel * 2 wide, with 11 drawn one pixel
					// shorter, so levels 10 and 11 both give 20 and exactly fill the 20-pixel
					// green frame; facing << 4 moves the meter 16 pixels per facing unit.
					if (GameScreen.chargeLevel > 0) {
						g.setColor(0, 0, 0);
						g
								.fillRect(GameScreen.playerX + GameScreen.scrollX - sprites.scrollX - (GameScreen.facing << 4) + 20,
										GameScreen.cameraY + GameScreen.playerY - sprites.scrollY + 16, 20, 3);

						g.setColor(0, 135, 225);
						g
								.fillRect(GameScreen.playerX
										+ GameScreen.scrollX
										- sprites.scrollX
										- (GameScreen.facing << 4)
										+ 20, GameScreen.cameraY
										+ GameScreen.playerY - sprites.scrollY
										+ 16, (GameScreen.chargeLevel * 2) + (GameScreen.chargeLevel == 11 ? -1 : 0), 3);

						g.setColor(0, 255, 0);

						g
								.drawRect(GameScreen.playerX
										+ GameScreen.scrollX
										- sprites.scrollX
										- (GameScreen.facing << 4)
										+ 20,
										GameScreen.cameraY
												+ GameScreen.playerY
												- sprites.scrollY
												+ 16, 20,
										3);

					}

					g.setClip(0, canvasHeight - 30, 17, 18 + 1);
					// arrowImage is a strip of weapon icons 19 pixels apart; shifting it left by
					// weapon * 19 under the 17-pixel clip shows one icon, e.g. weapon 2 shows the
					// strip from x = 38.
					g.drawImage(arrowImage, 0 - (GameScreen.weapon * 19), canvasHeight - 30, 20);
					g.setClip(0, 0, canvasWidth, canvasHeight);
					g.setColor(0xffffff);
					if (GameScreen.level > 2) {
						game.drawHealthBars(g);
					}

					drawOverlay(g, 3, canvasWidth - 24, canvasHeight - 4);

				} else if ((GameScreen.levelState == 5 && GameScreen.sceneStep == 5) || GameScreen.levelState == 6) {

					try {
						// Drawing the cut-scene background
						if (GameScreen.dialogIndex >= 18 && GameScreen.dialogIndex <= 20 || GameScreen.dialogIndex == 60
								|| (GameScreen.dialogIndex == 11 && fadeColor == 0xff000000) || GameScreen.dialogIndex == 4) {
							;
						} else {
							g.drawImage(GameScreen.backgroundImage, canvasWidth >> 1, canvasHeight >> 1, 1 | 2);
						}
					} catch (Exception e) {

					}

					if (GameScreen.sceneStep == 4) {
						// animStep stops at 95 for every dialog but 17, which counts on to 127, so
						// only dialog 17 reaches the steps above 96.
						if (animStep < 95 && GameScreen.dialogIndex != 17) {
							animStep++;
						} else if (animStep < 127 && GameScreen.dialogIndex == 17) {
							animStep++;
						}

						// Once animStep reaches 60, none of these branches match, so the last
						// currentFrame and sprite set stay in use.
						if (animStep > 30 && animStep < 36) {
							GameScreen.currentFrame = 0;
							spriteSetIndex = 14;
						} else if (animStep < 42) {
							GameScreen.currentFrame = 1;
							spriteSetIndex = 15;
						} else if (animStep < 48) {
							GameScreen.currentFrame = 28;
							spriteSetIndex = 16;
						} else if (animStep < 54) {
							GameScreen.currentFrame = 29;
							spriteSetIndex = 61;
						} else if (animStep < 60) {
							GameScreen.currentFrame = 30;
							spriteSetIndex = 17;
						}

						// From step 31 to 95 the dialog is forced to 16 and its text reloaded each
						// frame.
						if (animStep > 30 && animStep < 96) {
							GameScreen.dialogIndex = 16;
							GameScreen.dialogLines = GameScreen.dialogTexts[GameScreen.dialogIndex];

							try {
								if (animStep > 30 && animStep < 48) {
									// Tile 287 moves one pixel left per step, from x = 69 at step
									// 31 to x = 53 at step 47.
									dg.drawImage(tileImage(3, 287), 100 - animStep, 90, 20, DirectGraphics.FLIP_HORIZONTAL);
								}

								// Drawing animation
								for (int i = GameScreen.frameTable[GameScreen.currentFrame].length - 1; i >= 0; i--) {
									dg
											.drawImage(tileImage(1, GameScreen.frameTable[GameScreen.currentFrame][i][0]),
													60 + (GameScreen.currentFrame == 30 ? -16 : 0) - GameScreen.frameTable[GameScreen.currentFrame][i][1]
															- sprites.tileHeaders[GameScreen.frameTable[GameScreen.currentFrame][i][0]][2],
													55 + GameScreen.frameTable[GameScreen.currentFrame][i][2]
															+ sprites.tileHeaders[GameScreen.frameTable[GameScreen.currentFrame][i][0]][3], 20,
													DirectGraphics.FLIP_HORIZONTAL);
								}
								// Drawing the actors of the current animation
								for (int i = 0; i < GameScreen.weaponParts.length; i++) {
									// Only rows whose column 3 names the current frame and whose
									// column 4 is 1 are drawn; their tiles sit 261 places on in
									// palette 3.
									if (GameScreen.weaponParts[i][3] == GameScreen.currentFrame) {
										if (GameScreen.weaponParts[i][4] == 1) {
											dg
													.drawImage(
															tileImage(3, GameScreen.weaponParts[i][0] + 261),
															60
																	- GameScreen.weaponParts[i][1]
																	- sprites.tileHeaders[GameScreen.weaponParts[i][0] + 261][2],
															55 + GameScreen.weaponParts[i][2]
																	+ sprites.tileHeaders[GameScreen.weaponParts[i][0] + 261][3], 3,
															DirectGraphics.FLIP_HORIZONTAL);

										}
									}
								}

								// Draw the sprite set
								for (int i = 9; i >= 0; i--) {
									g
											.drawImage(tileImage(2, GameScreen.animations[spriteSetIndex][i][0]
													+ 138), -5 + GameScreen.animations[spriteSetIndex][i][1]
													+ sprites.tileHeaders[GameScreen.animations[spriteSetIndex][i][0] + 138][2], 60
													+ GameScreen.animations[spriteSetIndex][i][2]
													+ sprites.tileHeaders[GameScreen.animations[spriteSetIndex][i][0] + 138][3], 3);

								}

								for (int x = 0; x < GameScreen.enemyWeaponParts.length; x++) {
									// Column 0 must match the current sprite set and column 1 must
									// be 1; column 2 is the tile offset from 261 and columns 3 and
									// 4 the position offsets.
									if (GameScreen.enemyWeaponParts[x][0] == spriteSetIndex && GameScreen.enemyWeaponParts[x][1] == 1) {
										g
												.drawImage(
														tileImage(3, GameScreen.enemyWeaponParts[x][2] + 261),
														-5 + GameScreen.enemyWeaponParts[x][3]
																+ sprites.tileHeaders[GameScreen.enemyWeaponParts[x][2] + 261][2],
														55 + GameScreen.enemyWeaponParts[x][4]
																+ sprites.tileHeaders[GameScreen.enemyWeaponParts[x][2] + 261][3], 3);
									}
								}
							} catch (Exception e) {

							}

						}

						// Letter box
						if (animStep <= 96) {

							dg.fillTriangle(-20, 168, 176, 168, 176, 52,
									0xff000000);
						} else {
							if (animStep == 120) {
								// animStep equals 120 on just one frame per run, so the dialog
								// moves on by one page of three lines, provided more than three
								// lines remain after dialogPos.
								if (GameScreen.dialogPos < (GameScreen.dialogLines.length) - 3) {
									GameScreen.dialogPos += 3;
								}

							}
							GameScreen.dialogLines = GameScreen.dialogTexts[GameScreen.dialogIndex];
							dg.fillTriangle(-20, 40, 180, 40, -20, 184, 0xff000000);
						}

					}

					// While dialog 10 is on its first page the curtains grow one pixel per frame,
					// the top to 20 and the bottom to 42; once dialogPos moves they shrink back to
					// 0 at the same rate.
					if (GameScreen.sceneStep == 0) {
						// Curtains above and below the scene
						g.setColor(0);
						g.fillRect(0, 40, canvasWidth, curtainTop);
						g.fillRect(0, canvasHeight - curtainBottom - 40, canvasWidth, curtainBottom);

						if (GameScreen.dialogIndex == 10 && GameScreen.dialogPos == 0) {
							if (curtainTop < 20) {
								curtainTop += 1;
							}

							if (curtainBottom < 42) {

								curtainBottom += 1;

							}
						}

						if (GameScreen.dialogIndex == 10 && GameScreen.dialogPos != 0) {
							if (curtainTop > 0) {
								curtainTop -= 1;
							}

							if (curtainBottom > 0) {

								curtainBottom -= 1;

							}

						}

						// Dialog 11 fades the area between the curtains to black over fifteen
						// frames and stops once fadeColor reaches 0xff000000; the int wraps
						// negative on the way, which the equality test does not mind.
						if (GameScreen.dialogIndex == 11 && fadeColor != 0xff000000) {
							polyX = new int[] { 0, canvasWidth, canvasWidth, 0 };
							polyY = new int[] { 40, 40, canvasHeight - 40, canvasHeight - 40 };
							dg.fillPolygon(polyX, 0, polyY, 0, 4, fadeColor);
							fadeColor += 0x11000000;

						}

					}

					if (GameScreen.sceneStep == 3) {

						g.setColor(0);
						// On scene step 3 a black band of width curtainTop covers the left edge
						// and shrinks by 4 pixels a frame during dialog 13.
						g.fillRect(0, 40, curtainTop, (canvasHeight - 80));
						if (GameScreen.dialogIndex == 13 && curtainTop > 0) {
							curtainTop -= 4;
						}

					}

				}
				// The alert meter shows only in levelState 0 on levels 0 to 2 with no transition
				// running.
				if (GameScreen.levelState == 0 && GameScreen.level >= 0 && GameScreen.level <= 2
						&& GameScreen.levelState != 5 && GameScreen.levelState != 8
						&& GameScreen.levelState != 9 && transitionStep == 0) {

					g.setColor(0xffffff);
					g.drawRect(30, 1, 52, 20);
					g.setColor(0xff0000);

					// The bar is 52 pixels wide with a 50-pixel fill, so alertMeter 400 fills it. At
					// that value the HUD above is also hidden.
					g.fillRect(31, 2, (GameScreen.alertMeter) / 8, 19);

					// Font.getFont(0, 0, 8) is the system face, plain, small; a languageIndex
					// outside 0 to 4 draws the box with no label.
					g.setFont(Font.getFont(0, 0, 8));
					g.setColor(0xffffff);
					switch (ScorpionKingApp.languageIndex) {
					case 0:
						g.drawString("ALERT", 32, 2, 20);
						break;

					case 1:
						g.drawString("ALARM", 32, 2, 20);
						break;

					case 2:
						g.drawString("ALERTE", 32, 2, 20);
						break;
					case 3:
						g.drawString("ALLARME", 32, 2, 20);
						break;
					case 4:
						g.drawString("ALERTA", 32, 2, 20);
						break;
					}

					
				}
				if (fadeColor != 0xff000000) {
					// Fades the play area (y 40 to canvasHeight - 24) to black when dialog 55
					// plays and enemies[1][3] has reached enemies[1][5], or in levelState 9 mode
					// 19.
					if ((GameScreen.levelState == 12 && GameScreen.dialogIndex == 55
							&& GameScreen.enemies[1][3] >= GameScreen.enemies[1][5])
							|| (GameScreen.levelState == 9 && GameScreen.mode == 19)) {

						polyX = new int[] { 0, canvasWidth, canvasWidth, 0 };
						polyY = new int[] { 40, 40, canvasHeight - 24, canvasHeight - 24 };
						dg.fillPolygon(polyX, 0, polyY, 0, 4, fadeColor);
						fadeColor += 0x11000000;

					}
				}

				// In levelState 0 the fade runs the other way, taking fifteen frames to clear from
				// 0xff000000 back to 0.
				if (GameScreen.levelState == 0 && fadeColor != 0) {
					polyX = new int[] { 0, canvasWidth, canvasWidth, 0 };
					polyY = new int[] { 0, 0, canvasHeight, canvasHeight };
					dg.fillPolygon(polyX, 0, polyY, 0, 4, fadeColor);
					fadeColor -= 0x11000000;
				}

				try {
					if ((app.lastTime & 1L) == 0L) {
						if (GameScreen.levelState == 3 || GameScreen.levelState == 5 || GameScreen.levelState == 6
								|| (GameScreen.levelState == 7 && SpriteSheet.fadeLevel != 0)
								|| GameScreen.levelState == 8 || GameScreen.levelState == 10
								|| (GameScreen.levelState == 11 && GameScreen.dialogIndex != 51)
								|| GameScreen.levelState == 12 || GameScreen.levelState == 13) {

							// This overlay is suppressed while bit 0 of app.lastTime is set.
							drawOverlay(g, 3, canvasWidth / 2 - 3, canvasHeight - 4);

						}
					}
				} catch (Exception e) {

				}

			} catch (final Exception e) {

			}
			break;

		case 4:
			try {
				// Draw background...
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.drawImage(splashImage, canvasWidth / 2, canvasHeight / 2, 1 | 2);

			} catch (final Exception e) {
			}
			break;
		}

	}

	/**
	 * Called once per frame during the splash; for the first 49 calls it only counts.
	 */
	public void updateSplash() {
		frameCounter++;

		// After 50 frames reload the logo
		// and hand over to the application screen
		if (frameCounter >= 50) {

			frameCounter = 0;
			// Dropping the reference and calling System.gc lets the old logo be reclaimed before
			// the new one loads; if loading throws, logoImage stays null.
			logoImage = null;
			System.gc();

			try {
				logoImage = Image.createImage("/iglogo.png");
			} catch (IOException e) {
			}
			screen = -1;
			ScorpionKingApp.phase = 1;

		} else {
			return;
		}

	}

	public void initGame() {
		// serviceRepaints blocks until the pending paint has finished, so the current screen is on
		// the display before the slower set-up starts.
		this.repaint();
		this.serviceRepaints();
		// The SpriteSheet is built first because GameScreen takes it, and the static links after
		// it make this GameScreen the one the app and SpriteSheet use.
		sprites = new SpriteSheet();
		game = new GameScreen(this, sprites);
		app.currentScreen = game;
		GameScreen.app = app;
		SpriteSheet.game = game;
	}

	// The cut-scene draws tile images itself, but SpriteSheet builds a tile image only when a
	// queued draw first needs it, so a tile no queue has drawn yet is built here.
	private Image tileImage(int palette, int tileIndex) {
		if (sprites.tileImages[palette][tileIndex] == null) {
			sprites.buildTileImage(tileIndex, palette);
		}
		return sprites.tileImages[palette][tileIndex];
	}

	public void drawOverlay(Graphics g, int kind, int x, int y) {
		g.drawImage(commandImage, x, y, 20);

	}

	/**
	 * Draws ten bars 10 pixels apart from x = 40, bar i being 2 * i tall with its bottom at y +
	 * 13; bars up to volumeLevel are filled red, so level 4 fills the first four. Nothing is drawn
	 * unless musicEnabled is 1.
	 */
	public void drawVolumeBars(Graphics g) {
		short x = 40;
		short y = (short) (canvasHeight / 2 + 45);
		if (GameScreen.musicEnabled == 1) {
			for (byte i = 1; i <= 10; i++) {
				if (i <= GameScreen.volumeLevel) {
					g.setColor(0xFF0000);
					g.fillRect(x, y + 13 - (i * 2), 5, i * 2);

				}
				g.setColor(0xffffff);
				g.drawRect(x, y + 13 - (i * 2), 5, i * 2);
				x += 10;
			}

		}

	}

	public void handleKey(int keyCode) {
		try {
			// action stays 0 when no game action applies, so such keys set keyStates[0].
			int action = 0;

			// Handling number key inputs
			if (keyCode != -10 && (screen != 2 || (keyCode != KEY_NUM2
					&& keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM8 && keyCode != KEY_NUM5))) {
				// Key -10 and, on menu screen 2, the number keys 2, 4, 5, 6 and 8 skip the game
				// action lookup; an exception from getGameAction is caught below and sets no key.
				action = getGameAction(keyCode);

			}

			lastKey = keyCode;
			gameAction = action;
			// Soft keys and the 0 key
			switch (keyCode) {
			case -7:
				keyStates[14] = true;
				break;
			case -6:
				keyStates[GameScreen.KEY_SOFT_LEFT] = true;
				break;
			case KEY_NUM0:
				keyStates[GameScreen.KEY_ZERO] = true;
				break;
			}

			// The -3/4 and -4/6 keys become LEFT and RIGHT on every screen, overriding the lookup,
			// so 4 and 6 still steer on menus.
			if (keyCode == -3 || keyCode == KEY_NUM4) {
				action = LEFT;
			}

			if (keyCode == -4 || keyCode == KEY_NUM6) {
				action = RIGHT;
			}

			// Canvas game actions run from 1 to 12, so this test keeps out any larger value.
			if (action < 15) {
				keyStates[action] = true;
			}

		} catch (Exception e) {
		}
	}

	public void clearKeys() {
		// Clears indices 14 down to 0; index 15 is never touched.
		for (int i = 15; --i >= 0;) {
			keyStates[i] = false;
		}
	}

	public void hideNotify() {
		// Clear all keys when the LCDUI canvas
		// Loses focus, e.g. is hidden by a `Dialog'.
		// We won't receive any key released events
		// until it comes back into focus.
		clearKeys();

		// Leaving the canvas while in the game stops the music. If this happens in play (screen 3),
		// pauseRequest is also raised, so the game opens the pause menu.
		if (screen > 0) {
			game.stopMusic();
			if (screen == 3) {
				game.pauseRequest = 1;
			}
		}

		// Cleared here and set again in showNotify, so the app's running flag tracks whether the
		// canvas is shown.
		app.running = false;
	}

	public void showNotify() {
		app.running = true;
		// Returning to screen 0 clears the current screen and restarts frameCounter, so the
		// loading bar starts over.
		if (screen == 0) {
			app.currentScreen = null;
			frameCounter = 0;

		}

	}

	public void keyPressed(int keyCode) {
		if (screen > 0) {
			// transitionOpening lets keys through during a transition.
			if (screen == 3 && transitionStep != 0 && transitionOpening == 0) {
				// Keys are ignored while the transition runs
			} else {
				// levelState 9, and levelState 11 with dialog 51, accept only the soft keys, -6
				// and -7.
				if (GameScreen.levelState == 9
						|| (GameScreen.levelState == 11 && GameScreen.dialogIndex == 51)) {
					// Only the soft keys are accepted here
					if (keyCode != -6 && keyCode != -7)
						return;

					handleKey(keyCode);

				} else {
					handleKey(keyCode);

				}
			}
		}

		else {
			handleKey(keyCode);
		}

	}

	public void keyReleased(int keyCode) {
		// Clear the key state and finish a pending charge
		if (screen > 0) {

			// The same soft-key-only rule applies to releases, so no other release clears keys in
			// those states.
			if (GameScreen.levelState == 9 || (GameScreen.levelState == 11 && GameScreen.dialogIndex == 51)) {
				if (keyCode != -6 && keyCode != -7)
					return;

			}
		}
		// Any release clears every key, so letting go of one of two held keys drops both.
		clearKeys();

		if (screen > 0) {
			// Releasing before the charge reaches 10 cancels it to 0; at 10 it becomes 11, which
			// the HUD draws as a full meter.
			if (GameScreen.chargeLevel > 0 && GameScreen.chargeLevel < 10) {
				GameScreen.chargeLevel = 0;
				return;

			}
			if (GameScreen.chargeLevel == 10) {
				GameScreen.chargeLevel = 11;
			}
		}

	}

	public void keyRepeated(int keyCode) {
		// Ignore key repeats
	}

}
