import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {
  // State constants
  public static final int STATE_NONE = 0;
  public static final int STATE_MAIN = 1;
  public static final int STATE_HIGHSCORE = 2;
  public static final int STATE_INSTRUCTIONS = 3;
  public static final int STATE_OPTIONS = 4;
  public static final int STATE_PAUSE = 5;
  public static final int STATE_NAME_ENTRY = 6;
  public static final int STATE_ABOUT = 7;
  public static final int STATE_MAP = 8;
  public static final int STATE_DIFFICULTY = 9;
  public static final int STATE_NEW_GAME = 10;

  // Layout
  public static final int SLIDE_SPEED = 40;
  public static final int LINE_HEIGHT = HugoCC.fontHeight * 2 + 4;
  public static final int ITEM_HEIGHT = 15;
  public static final int ITEM_SPACING = 15;
  public static final int CHAR_HEIGHT = 8;
  public static final int MARGIN = 4;

  public int frameCounter;

  // Name entry constants
  public final int MAX_NAME_LENGTH = 12;
  public int nameLength;
  public char[] nameChars;
  public StringBuffer nameBuffer;

  // State machine
  public int pendingState;
  public int state;
  public int slideOffset;
  public int clipLeft;
  public int clipRight;
  public int clipTop;
  public int clipBottom;
  public boolean transitioning;

  public int[] savedSelections = new int[11];

  public int selection;
  public int nameCol;
  public int nameRow;
  public int scrollOffset;
  public boolean canScrollDown;
  public boolean canScrollUp;

  // Localized text
  public static String labelPlay;
  public static String labelHighscore;
  public static String labelInstructions;
  public static String labelOptions;
  public static String labelAbout;
  public static String labelExit;
  public static String labelSoundsOn;
  public static String labelSoundsOff;
  public static String labelVibrationOn;
  public static String labelVibrationOff;
  public static String labelTutorialOn;
  public static String labelTutorialOff;
  public static String labelBack;
  public static String labelContinue;
  public static String labelPause;
  public static String labelShowMap;
  public static String labelHideMap;
  public static String labelSaveGame;
  public static String textInstructions;
  public static String textAbout;
  public static String labelNewHighscore;
  public static String labelDeleteName;
  public static String labelEndName;
  public static String labelDifficulty;
  public static String labelEasy;
  public static String labelMedium;
  public static String labelHard;
  public static String labelPlayGame;
  public static String labelNewGame;
  public static String labelLoadGame;
  public static String mapText;

  // Menu state
  public boolean gameStarting;
  public boolean quitRequested;
  public boolean exitRequested;
  public boolean returnRequested;
  public boolean panelHidden;

  // Layout table: {startY, menuWidth, listHeight, totalItems}
  // Rows: None, Main, Highscore, Instructions, Options, Pause, Name Entry, About, Map, Difficulty, New Game
  public int[][] layout;

  public boolean visible;

  public int lineCount;
  public String[] wrappedLines;
  public int[] lineWidths;

  public Sprite arrowSprite;
  public Sprite logoSprite;

  // Menu colors
  public static int colorShadow = 0x2C1800;
  public static int colorPanel = 0xA6904F;

  // Map/scroll decoration sprites (shared across menu screens)
  public static Sprite mapLeftSprite;
  public static Sprite mapRightSprite;
  public static Sprite scrollSprite;

  public void loadLabels() {
    labelPlay = TextResources.get("MenuMainPlay");
    labelHighscore = TextResources.get("MenuMainHighscore");
    labelInstructions = TextResources.get("MenuMainInstructions");
    labelOptions = TextResources.get("MenuMainOptions");
    labelAbout = TextResources.get("MenuMainAbout");
    labelExit = TextResources.get("MenuMainExit");
    labelSoundsOn = TextResources.get("MenuOptionsSoundsOn");
    labelSoundsOff = TextResources.get("MenuOptionsSoundsOff");
    labelVibrationOn = TextResources.get("MenuOptionsVibrationOn");
    labelVibrationOff = TextResources.get("MenuOptionsVibrationOff");
    labelTutorialOn = TextResources.get("MenuOptionsTutorialOn");
    labelTutorialOff = TextResources.get("MenuOptionsTutorialOff");
    labelBack = TextResources.get("MenuOptionsBack");
    labelContinue = TextResources.get("MenuPauseContinue");
    labelPause = TextResources.get("MenuPause");
    labelShowMap = TextResources.get("MenuPauseShowMap");
    labelHideMap = TextResources.get("MenuPauseHideMap");
    labelSaveGame = TextResources.get("MenuPauseSaveGame");
    textInstructions = TextResources.get("MenuInstructionsText");
    textAbout = "A Game by Brightfield Studio \n" + TextResources.get("MenuAboutText");
    labelNewHighscore = TextResources.get("MenuNewHighscore");
    labelDeleteName = TextResources.get("MenuNewHighscoreDel");
    labelEndName = TextResources.get("MenuNewHighscoreEnd");
    labelDifficulty = TextResources.get("MenuDifficulty");
    labelEasy = TextResources.get("MenuDifficultyEasy");
    labelMedium = TextResources.get("MenuDifficultyMedium");
    labelHard = TextResources.get("MenuDifficultyHard");
    labelPlayGame = TextResources.get("MenuPlay");
    labelNewGame = TextResources.get("MenuNewGame");
    labelLoadGame = TextResources.get("MenuLoadGame");
    mapText = null;
  }

  public void activate(boolean resume) {
    state = STATE_NONE;
    slideOffset = 0;
    frameCounter = 0;
    gameStarting = false;
    quitRequested = false;
    exitRequested = false;
    returnRequested = false;
    panelHidden = true;
    transitioning = false;
    HugoCC.gameState = 0;
    Sprite.screenWidth = HugoCC.screenWidth;
    Sprite.screenHeight = HugoCC.screenHeight;

    arrowSprite = SpriteLoader.load("introArrow.kspr");
    logoSprite = SpriteLoader.load("logo.kspr");
    mapLeftSprite = SpriteLoader.load("Map_Outline_Left.kspr");
    mapRightSprite = SpriteLoader.load("Map_Outline_Right.kspr");
    scrollSprite = SpriteLoader.load("Menu_Scroll.kspr");

    setPendingState(STATE_MAIN);
  }

  public void releaseSprites() {
    mapLeftSprite = null;
    mapRightSprite = null;
    scrollSprite = null;
    arrowSprite = null;
    logoSprite = null;
  }

  public void setPendingState(int newState) {
    if (newState != state) {
      if (newState == STATE_PAUSE) {
        returnRequested = false;
      }
      if (newState == STATE_MAP) {
        returnRequested = false;
        Font font = HugoCC.getFont(0);
        lineCount = countLines(mapText, font, layout[STATE_MAP][1] - 6);
        wrappedLines = new String[lineCount];
        lineWidths = new int[lineCount];
        wrapLines(mapText, wrappedLines, lineWidths, font, layout[STATE_MAP][1] - 6);
      }
      if (newState == STATE_NAME_ENTRY) {
        nameRow = 0;
        nameCol = 0;
        nameLength = 0;
        for (int i = 0; i < MAX_NAME_LENGTH; i++) {
          nameChars[i] = '.';
          nameBuffer.setCharAt(i, '\u0000');
        }
      }
      pendingState = newState;
    }
  }

  private void applyState(int newState) {
    if (state == STATE_INSTRUCTIONS || state == STATE_ABOUT) {
      wrappedLines = null;
      lineWidths = null;
    }
    if (newState == STATE_INSTRUCTIONS) {
      Font font = HugoCC.getFont(0);
      lineCount = countLines(textInstructions, font, layout[STATE_INSTRUCTIONS][1] - 6);
      wrappedLines = new String[lineCount];
      lineWidths = new int[lineCount];
      wrapLines(textInstructions, wrappedLines, lineWidths, font, layout[STATE_INSTRUCTIONS][1] - 6);
    }
    if (newState == STATE_ABOUT) {
      Font font = HugoCC.getFont(0);
      lineCount = countLines(textAbout, font, layout[STATE_ABOUT][1] - 6);
      wrappedLines = new String[lineCount];
      lineWidths = new int[lineCount];
      wrapLines(textAbout, wrappedLines, lineWidths, font, layout[STATE_ABOUT][1] - 6);
    }
    state = newState;
    scrollOffset = 0;
    if (state != STATE_PAUSE && state != STATE_MAP) {
      selection = savedSelections[state];
    } else {
      selection = 0;
    }
  }

  public void animateSlide() {
    if (transitioning || Popup.isOpen()) {
      slideOffset -= SLIDE_SPEED;
      if (slideOffset <= 0) {
        slideOffset = 0;
      }
    } else if (state != pendingState) {
      slideOffset -= SLIDE_SPEED;
      if (slideOffset <= 0) {
        savedSelections[state] = selection;
        applyState(pendingState);
      }
    } else if (state != STATE_NONE) {
      slideOffset += SLIDE_SPEED;
      if (slideOffset >= 256) {
        slideOffset = 256;
      }
    }

    int screenCenterX = HugoCC.screenWidth >> 1;
    int layoutCenterY = layout[state][0] + (layout[state][2] >> 1);
    int halfWidth = layout[state][1] >> 1;
    int halfHeight = (layout[state][2] * slideOffset) >> 9;

    clipLeft = screenCenterX - halfWidth;
    clipRight = screenCenterX + halfWidth;
    clipTop = layoutCenterY - halfHeight;
    clipBottom = layoutCenterY + halfHeight;
  }

  public void activateSelection() {
    switch (state) {
      case STATE_MAIN:
        switch (selection) {
          case 0:
            setPendingState(STATE_NEW_GAME);
            break;
          case 1:
            setPendingState(STATE_HIGHSCORE);
            break;
          case 2:
            setPendingState(STATE_INSTRUCTIONS);
            break;
          case 3:
            setPendingState(STATE_OPTIONS);
            break;
          case 4:
            setPendingState(STATE_ABOUT);
            break;
          case 5:
            setPendingState(STATE_NONE);
            AudioManager.stopMusic();
            GameSession.startFade(0, 256, HugoCC.quitFadeStep);
            quitRequested = true;
            break;
        }
        break;

      case STATE_OPTIONS:
        switch (selection) {
          case 0:
            if (GameSession.soundEnabled) {
              GameSession.soundEnabled = false;
              AudioManager.stopSound();
              AudioManager.stopMusic();
            } else {
              GameSession.soundEnabled = true;
              AudioManager.playMusic(true, AudioManager.MUSIC_TITLE);
            }
            break;
          case 1:
            if (GameSession.tutorialEnabled) {
              GameSession.tutorialEnabled = false;
            } else {
              GameSession.tutorialEnabled = true;
            }
            break;
          case 2:
            GameSession.saveOptions();
            setPendingState(STATE_MAIN);
            break;
        }
        break;

      case STATE_PAUSE:
        switch (selection) {
          case 0:
            setPendingState(STATE_NONE);
            returnRequested = true;
            break;
          case 1:
            // The map entry is only usable when flag 4 is set
            if ((Settings.flags & 4) != 0) {
              if (Settings.mapShown) {
                Settings.mapShown = false;
              } else {
                Settings.mapShown = true;
              }
            }
            setPendingState(STATE_NONE);
            returnRequested = true;
            break;
          case 2:
            GameSession.saveGame();
            setPendingState(STATE_NONE);
            returnRequested = true;
            break;
          case 3:
            setPendingState(STATE_NONE);
            GameSession.startFade(0, 256, HugoCC.fadeStep);
            exitRequested = true;
            break;
        }
        break;

      case STATE_HIGHSCORE:
      case STATE_INSTRUCTIONS:
      case STATE_ABOUT:
        setPendingState(STATE_MAIN);
        break;

      case STATE_MAP:
        setPendingState(STATE_NONE);
        returnRequested = true;
        break;

      case STATE_NEW_GAME:
        switch (selection) {
          case 0:
            setPendingState(STATE_DIFFICULTY);
            break;
          case 1:
            if (GameSession.hasSavedGame()) {
              GameSession.loadGame();
              gameStarting = true;
              GameSession.loadingSavedGame = true;
              GameSession.startFade(0, 256, HugoCC.fadeStep);
              AudioManager.stopMusic();
              setPendingState(STATE_NONE);
            }
            break;
        }
        break;

      case STATE_DIFFICULTY:
        gameStarting = false;
        Settings.difficulty = selection;
        gameStarting = true;
        GameSession.loadingSavedGame = false;
        GameSession.startFade(0, 256, HugoCC.fadeStep);
        AudioManager.stopMusic();
        setPendingState(STATE_NONE);
        break;
    }
  }

  public int update(boolean isVisible) {
    visible = isVisible;
    frameCounter++;

    if (isVisible) {
      if (pendingState != state || gameStarting || quitRequested || transitioning || Popup.isOpen()) {
        if (Popup.isOpen() && Popup.isReady()) {
          if (HugoCC.keyHeld(3)) {
            Popup.scrollDown();
          }
          if (HugoCC.keyHeld(2)) {
            Popup.scrollUp();
          }
          if (HugoCC.keyPressed(5) || HugoCC.keyPressed(4) || HugoCC.keyPressed(6)) {
            Popup.close();
            ScreenRefresher.refresh();
          }
        }
      } else {
        if ((HugoCC.keyPressed(5) || HugoCC.keyPressed(4)) && slideOffset == 256) {
          activateSelection();
        }
        if (HugoCC.keyPressed(6) && slideOffset == 256) {
          if (state == STATE_MAIN) {
            setPendingState(STATE_NONE);
            GameSession.startFade(0, 256, HugoCC.quitFadeStep);
            quitRequested = true;
          } else if (!GameSession.inGame) {
            if (state == STATE_OPTIONS) {
              GameSession.saveOptions();
            }
            if (state != STATE_NAME_ENTRY) {
              setPendingState(STATE_MAIN);
            }
          } else {
            setPendingState(STATE_NONE);
            returnRequested = true;
          }
        }

        if (state == STATE_INSTRUCTIONS || state == STATE_ABOUT || state == STATE_MAP) {
          // Scrollable text screen
          int maxScroll = lineCount * HugoCC.fontHeight - (layout[state][2] - HugoCC.fontHeight * 2);
          if (HugoCC.keyHeld(3)) {
            scrollOffset += 2;
          }
          if (HugoCC.keyHeld(2)) {
            scrollOffset -= 2;
          }
          if (scrollOffset >= maxScroll) {
            canScrollDown = false;
            scrollOffset = maxScroll;
          } else {
            canScrollDown = true;
          }
          if (scrollOffset <= 0) {
            scrollOffset = 0;
            canScrollUp = false;
          } else {
            canScrollUp = true;
          }
        } else if (state == STATE_HIGHSCORE) {
          int maxScroll = GameSession.highscoreCount * LINE_HEIGHT - 80;
          if (HugoCC.keyHeld(3)) {
            scrollOffset += 2;
          }
          if (HugoCC.keyHeld(2)) {
            scrollOffset -= 2;
          }
          if (scrollOffset >= maxScroll) {
            scrollOffset = maxScroll;
            canScrollDown = false;
          } else {
            canScrollDown = true;
          }
          if (scrollOffset <= 0) {
            scrollOffset = 0;
            canScrollUp = false;
          } else {
            canScrollUp = true;
          }
        } else if (state == STATE_NAME_ENTRY) {
          if (HugoCC.keyPressed(3)) {
            if (nameRow == 2 && nameCol != 0) {
              if (nameCol < 3 && nameCol > 0) {
                nameCol = 1;
              } else if (nameCol < 6) {
                nameCol = 2;
              } else {
                nameCol = 3;
              }
            }
            nameRow++;
            if (nameRow > 3) {
              nameRow = 3;
            }
          }
          if (HugoCC.keyPressed(2)) {
            if (nameRow == 3) {
              if (nameCol == 2) {
                nameCol = 4;
              } else if (nameCol == 3) {
                nameCol = 6;
              }
            }
            nameRow--;
            if (nameRow < 0) {
              nameRow = 0;
            }
          }
          if (HugoCC.keyPressed(1)) {
            nameCol++;
          }
          if (HugoCC.keyPressed(0)) {
            nameCol--;
          }
          if (nameCol < 0) {
            nameCol = 0;
          }
          if (nameRow != 3) {
            if (nameCol > 7) {
              nameCol = 7;
            }
          } else if (nameCol > 3) {
            nameCol = 3;
          }
          if (HugoCC.keyPressed(6)) {
            nameRow = 3;
            nameCol = 3;
          }
          if (HugoCC.keyPressed(4) || HugoCC.keyPressed(5)) {
            if (nameCol == 3 && nameRow == 3) {
              // Confirm name entry
              String name = nameBuffer.toString();
              if (nameLength != 0) {
                name = name.substring(0, nameLength);
              } else {
                name = " ";
              }
              GameSession.addHighscore(name);
              setPendingState(STATE_HIGHSCORE);
            } else if (nameCol == 2 && nameRow == 3) {
              // Delete character
              nameLength--;
              if (nameLength < 0) {
                nameLength = 0;
              }
              nameBuffer.setCharAt(nameLength, '\u0000');
            } else {
              if (nameLength >= MAX_NAME_LENGTH) {
                nameLength = MAX_NAME_LENGTH - 1;
              }
              int charCode = 'A' + nameCol + nameRow * 8;
              nameChars[nameLength] = (char) charCode;
              nameBuffer.setCharAt(nameLength, (char) charCode);
              nameLength++;
            }
          }
        } else {
          // Simple menu navigation
          if (HugoCC.keyPressed(3)) {
            selection++;
            if (selection >= layout[state][3]) {
              selection = layout[state][3] - 1;
            }
          }
          if (HugoCC.keyPressed(2)) {
            selection--;
            if (selection < 0) {
              selection = 0;
            }
          }
        }
      }

      if (panelHidden && returnRequested) {
        GameSession.inGame = false;
      }
      if (gameStarting && panelHidden && !GameSession.isFading()) {
        GameSession.startGame(false, null);
        return 2;
      }
      if (quitRequested && panelHidden && !GameSession.isFading()) {
        return -1;
      }
      if (exitRequested && panelHidden && !GameSession.isFading()) {
        GameSession.inGame = false;
        GameSession.startFade(256, 0, HugoCC.fadeStep);
        return 1;
      }
      animateSlide();
      Popup.update();
      return GameSession.update();
    }

    animateSlide();
    return 0;
  }

  public void paint(Graphics g) {
    if (g != null) {
      Painter.setClip(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);

      if (slideOffset > 0 && visible) {
        int top = clipTop;
        int bottom = clipBottom;
        int left = clipLeft;
        int right = clipRight;

        g.setColor(colorPanel);
        g.fillRect(left, top, right - left, bottom - top);

        if (mapLeftSprite != null && mapRightSprite != null) {
          int spriteWidth = mapLeftSprite.width;
          int spriteHeight = mapLeftSprite.height;
          int y = layout[state][0];
          int panelHeight = bottom - y;
          int iterations = panelHeight / spriteHeight + 1;

          Painter.setClip(g, 0, top, HugoCC.screenWidth, bottom - top);

          for (int i = 0; i < iterations; i++) {
            mapLeftSprite.setPosition(left - spriteWidth, y);
            mapLeftSprite.paint(g);
            mapRightSprite.setPosition(right, y);
            mapRightSprite.paint(g);
            y += spriteHeight;
          }

          Painter.setClip(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);

          int scrollCount = (right - left + spriteWidth * 2) / scrollSprite.width;
          int scrollX = left - spriteWidth;

          scrollSprite.setFrame(1);
          for (int i = 0; i < scrollCount; i++) {
            scrollSprite.setPosition(scrollX, top - scrollSprite.height);
            scrollSprite.paint(g);
            scrollSprite.setPosition(scrollX, bottom - 1);
            scrollSprite.paint(g);
            if (i == 0) {
              scrollSprite.setFrame(2);
            }
            scrollX += scrollSprite.width;
          }
          scrollSprite.setFrame(1);

          int rightX = right + spriteWidth;
          scrollSprite.setPosition(rightX - scrollSprite.width, top - scrollSprite.height);
          scrollSprite.paintFlipped(g, true);
          scrollSprite.setPosition(rightX - scrollSprite.width, bottom - 1);
          scrollSprite.paintFlipped(g, true);
          scrollSprite.setFrame(0);
          scrollSprite.setPosition(rightX, top - scrollSprite.height);
          scrollSprite.paintFlipped(g, true);
          scrollSprite.setPosition(rightX, bottom - 1);
          scrollSprite.paintFlipped(g, true);

          scrollSprite.setPosition(left - spriteWidth - scrollSprite.width, top - scrollSprite.height);
          scrollSprite.paint(g);
          scrollSprite.setPosition(left - spriteWidth - scrollSprite.width, bottom - 1);
          scrollSprite.paint(g);
        }

        Painter.setClip(g, left + 1, top + 1, right - left - 2, bottom - top - 2);
        paintItems(g);
        Painter.setClip(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
        panelHidden = false;
      } else {
        panelHidden = true;
      }

      if (GameSession.displayMode != 2 && logoSprite != null) {
        logoSprite.setPosition(HugoCC.screenWidth - logoSprite.width >> 1, 1);
        logoSprite.paint(g);
      }

      Popup.paint(g);
    }
  }

  public void paintItems(Graphics g) {
    Font normalFont = HugoCC.getFont(0);
    Font selectedFont = HugoCC.getFont(1);
    int y = 0;

    switch (state) {
      case STATE_MAIN:
        y = MARGIN;
        drawItem(g, normalFont, selectedFont, labelPlay, y, true, 0);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelHighscore, y, true, 1);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelInstructions, y, true, 2);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelOptions, y, true, 3);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelAbout, y, true, 4);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelExit, y, true, 5);
        break;

      case STATE_OPTIONS:
        y = 5;
        drawItem(g, selectedFont, selectedFont, labelOptions, y, true, -1);
        y += ITEM_SPACING + 7;
        if (GameSession.soundEnabled) {
          drawItem(g, normalFont, selectedFont, labelSoundsOn, y, true, 0);
        } else {
          drawItem(g, normalFont, selectedFont, labelSoundsOff, y, true, 0);
        }
        y += ITEM_SPACING;
        if (GameSession.tutorialEnabled) {
          drawItem(g, normalFont, selectedFont, labelTutorialOn, y, true, 1);
        } else {
          drawItem(g, normalFont, selectedFont, labelTutorialOff, y, true, 1);
        }
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelBack, y, true, 2);
        break;

      case STATE_PAUSE:
        y = 5;
        drawItem(g, selectedFont, selectedFont, labelPause, y, true, -1);
        y += ITEM_SPACING + 7;
        drawItem(g, normalFont, selectedFont, labelContinue, y, true, 0);
        y += ITEM_SPACING;
        int mapColor;
        if ((Settings.flags & 4) != 0) {
          mapColor = 0xFFFFFF;
        } else {
          mapColor = 0xCBAF5E;
        }
        if (Settings.mapShown) {
          drawItemColored(g, normalFont, selectedFont, labelHideMap, y, true, 1, mapColor);
        } else {
          drawItemColored(g, normalFont, selectedFont, labelShowMap, y, true, 1, mapColor);
        }
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelSaveGame, y, true, 2);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelExit, y, true, 3);
        break;

      case STATE_NAME_ENTRY:
        y = 3;
        drawItem(g, selectedFont, selectedFont, labelNewHighscore, y, true, -1);
        y += ITEM_SPACING + 3;
        char baseChar = 'A';
        int baseX = 2 + (HugoCC.screenWidth - layout[state][1] >> 1) + (layout[state][1] - 105 - 8 >> 1);
        int baseY = layout[state][0] + y;
        g.setFont(selectedFont);
        g.setColor(colorShadow);
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 8; col++) {
            if (col == nameCol && row == nameRow) {
              g.setFont(selectedFont);
            } else {
              g.setFont(normalFont);
            }
            g.drawChar(baseChar, baseX + col * ITEM_SPACING + 1, baseY + row * ITEM_SPACING + 1, Graphics.TOP | Graphics.LEFT);
            baseChar++;
            if (baseChar > 'Z') {
              break;
            }
          }
        }
        g.setColor(0xFFFFFF);
        baseChar = 'A';
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 8; col++) {
            if (col == nameCol && row == nameRow) {
              g.setFont(selectedFont);
            } else {
              g.setFont(normalFont);
            }
            g.drawChar(baseChar, baseX + col * ITEM_SPACING, baseY + row * ITEM_SPACING, Graphics.TOP | Graphics.LEFT);
            baseChar++;
            if (baseChar > 'Z') {
              break;
            }
          }
        }
        g.setColor(colorShadow);
        if (nameCol == 2 && nameRow == 3) {
          g.setFont(selectedFont);
        } else {
          g.setFont(normalFont);
        }
        g.drawString(labelDeleteName, baseX + 30 + 31 + 1, baseY + 45 + 1, Graphics.TOP | Graphics.LEFT);
        if (nameCol == 3 && nameRow == 3) {
          g.setFont(selectedFont);
        } else {
          g.setFont(normalFont);
        }
        g.drawString(labelEndName, baseX + 30 + 61 + 1, baseY + 45 + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        if (nameCol == 2 && nameRow == 3) {
          g.setFont(selectedFont);
        } else {
          g.setFont(normalFont);
        }
        g.drawString(labelDeleteName, baseX + 30 + 31, baseY + 45, Graphics.TOP | Graphics.LEFT);
        if (nameCol == 3 && nameRow == 3) {
          g.setFont(selectedFont);
        } else {
          g.setFont(normalFont);
        }
        g.drawString(labelEndName, baseX + 30 + 61, baseY + 45, Graphics.TOP | Graphics.LEFT);
        String enteredName = nameBuffer.toString().substring(0, nameLength);
        String displayText = '"' + enteredName + '"';
        int textWidth = selectedFont.stringWidth(displayText);
        g.setFont(selectedFont);
        g.setColor(colorShadow);
        g.drawString(displayText, (HugoCC.screenWidth - textWidth >> 1) + 1, baseY + 60 + 3, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawString(displayText, HugoCC.screenWidth - textWidth >> 1, baseY + 60 + 2, Graphics.TOP | Graphics.LEFT);
        break;

      case STATE_HIGHSCORE:
        y = 5;
        drawItem(g, selectedFont, selectedFont, labelHighscore, y, true, 0);
        y += ITEM_SPACING;
        int clipStart = y;
        int clipEnd = y + layout[state][0];
        int clipY = clipEnd - 2;
        if (clipTop > clipY) {
          clipY = clipTop;
        }
        Painter.setClip(g, clipLeft + 2, clipY + 2, clipRight - clipLeft - 4, clipBottom - clipY - 4);
        g.setFont(normalFont);
        int drawY = clipEnd - scrollOffset % LINE_HEIGHT;
        int firstVisible = scrollOffset / LINE_HEIGHT;
        int lastVisible = firstVisible + (layout[state][2] - clipStart) / LINE_HEIGHT + 2;
        if (lastVisible > GameSession.highscoreCount) {
          lastVisible = GameSession.highscoreCount;
        }
        for (int i = firstVisible; i < lastVisible; i++) {
          String scoreStr = String.valueOf(GameSession.highscoreScores[i]);
          int scoreWidth = normalFont.stringWidth(scoreStr);
          g.setColor(colorShadow);
          g.drawString((i + 1) + ". " + GameSession.highscoreNames[i],
                  clipLeft + 11 + 2, drawY + 1, Graphics.TOP | Graphics.LEFT);
          g.drawString(scoreStr, clipRight - (scoreWidth + 11), drawY + HugoCC.fontHeight + 1, Graphics.TOP | Graphics.LEFT);
          g.setColor(0xFFFFFF);
          g.drawString((i + 1) + ". " + GameSession.highscoreNames[i],
                  clipLeft + 11 + 1, drawY, Graphics.TOP | Graphics.LEFT);
          g.drawString(scoreStr, clipRight - (scoreWidth + 11 + 1), drawY + HugoCC.fontHeight, Graphics.TOP | Graphics.LEFT);
          drawY += LINE_HEIGHT;
        }
        Painter.setClip(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
        if (slideOffset == 256 && arrowSprite != null) {
          int arrowX = clipRight - (5 * arrowSprite.width >> 1);
          int arrowY = clipBottom - (arrowSprite.height >> 1);
          if (canScrollUp) {
            arrowSprite.setPosition(arrowX, arrowY - ((frameCounter & 4) >> 2));
            arrowSprite.setFrame(1);
            arrowSprite.paint(g);
          }
          if (canScrollDown) {
            arrowSprite.setPosition(arrowX + arrowSprite.width, arrowY + ((frameCounter & 4) >> 2));
            arrowSprite.setFrame(0);
            arrowSprite.paint(g);
          }
        }
        Painter.setClip(g, clipLeft + 1, clipTop + 1, clipRight - clipLeft - 2, clipBottom - clipTop - 2);
        break;

      case STATE_INSTRUCTIONS:
      case STATE_ABOUT:
      case STATE_MAP:
        y = 5;
        if (state == STATE_INSTRUCTIONS || state == STATE_ABOUT) {
          if (state == STATE_INSTRUCTIONS) {
            drawItem(g, selectedFont, selectedFont, labelInstructions, y, true, -1);
          } else {
            drawItem(g, selectedFont, selectedFont, labelAbout, y, true, -1);
          }
          y += ITEM_SPACING;
        }
        int textStart = y;
        int textEnd = y + layout[state][0];
        int textClipY = textEnd - 2;
        if (clipTop > textClipY) {
          textClipY = clipTop;
        }
        Painter.setClip(g, clipLeft + 2, textClipY + 2, clipRight - clipLeft - 4, clipBottom - textClipY - 4);
        g.setFont(normalFont);
        int textDrawY = textEnd - scrollOffset % HugoCC.fontHeight;
        int firstLine = scrollOffset / HugoCC.fontHeight;
        int lastLine = firstLine + (layout[state][2] - textStart) / HugoCC.fontHeight + 2;
        if (lastLine > lineCount) {
          lastLine = lineCount;
        }
        if (!(canScrollUp || canScrollDown)) {
          textDrawY = textStart + (layout[state][2] - (lineCount * HugoCC.fontHeight >> 1));
        }
        for (int i = firstLine; i < lastLine; i++) {
          if (wrappedLines[i] != null) {
            g.setColor(colorShadow);
            g.drawString(wrappedLines[i], (HugoCC.screenWidth - lineWidths[i] >> 1) + 1, textDrawY + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(wrappedLines[i], HugoCC.screenWidth - lineWidths[i] >> 1, textDrawY, Graphics.TOP | Graphics.LEFT);
          }
          textDrawY += HugoCC.fontHeight;
        }
        Painter.setClip(g, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
        if (slideOffset == 256 && arrowSprite != null) {
          int arrowX = clipRight - (5 * arrowSprite.width >> 1);
          int arrowY = clipBottom - (arrowSprite.height >> 1);
          if (canScrollUp) {
            arrowSprite.setPosition(arrowX, arrowY - ((frameCounter & 4) >> 2));
            arrowSprite.setFrame(1);
            arrowSprite.paint(g);
          }
          if (canScrollDown) {
            arrowSprite.setPosition(arrowX + arrowSprite.width, arrowY + ((frameCounter & 4) >> 2));
            arrowSprite.setFrame(0);
            arrowSprite.paint(g);
          }
        }
        Painter.setClip(g, clipLeft + 1, clipTop + 1, clipRight - clipLeft - 2, clipBottom - clipTop - 2);
        break;

      case STATE_DIFFICULTY:
        y = 5;
        drawItem(g, selectedFont, selectedFont, labelDifficulty, y, true, -1);
        y += ITEM_SPACING + 7;
        drawItem(g, normalFont, selectedFont, labelEasy, y, true, 0);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelMedium, y, true, 1);
        y += ITEM_SPACING;
        drawItem(g, normalFont, selectedFont, labelHard, y, true, 2);
        break;

      case STATE_NEW_GAME:
        y = 5;
        drawItem(g, selectedFont, selectedFont, labelPlayGame, y, true, -1);
        y += ITEM_SPACING + 7;
        drawItem(g, normalFont, selectedFont, labelNewGame, y, true, 0);
        int loadColor = 0xFFFFFF;
        if (!GameSession.hasSavedGame()) {
          loadColor = 0xCBAF5E;
        }
        drawItemColored(g, normalFont, selectedFont, labelLoadGame, y + ITEM_SPACING, true, 1, loadColor);
        break;
    }
  }

  public void drawItem(Graphics g, Font normalFont, Font selectedFont, String text, int y, boolean shadowed, int itemIndex) {
    drawItemColored(g, normalFont, selectedFont, text, y, shadowed, itemIndex, 0xFFFFFF);
  }

  public void drawItemColored(Graphics g, Font normalFont, Font selectedFont, String text, int y, boolean shadowed, int itemIndex, int color) {
    int drawY = y + layout[state][0];
    int textWidth;
    if (selection == itemIndex) {
      g.setFont(selectedFont);
      textWidth = selectedFont.stringWidth(text);
    } else {
      g.setFont(normalFont);
      textWidth = normalFont.stringWidth(text);
    }
    int startX = HugoCC.screenWidth - textWidth >> 1;
    if (shadowed) {
      g.setColor(0);
      g.drawString(text, startX + 1, drawY + 1, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(color);
    g.drawString(text, startX, drawY, Graphics.TOP | Graphics.LEFT);
  }

  public void drawRowLabel(Graphics g, Font normalFont, Font selectedFont, String text, int baseX, int y, boolean shadowed, int rowIndex) {
    int drawX = baseX + (HugoCC.screenWidth - (layout[state][1] >> 1) >> 1);
    int drawY = y + layout[state][0];
    if (selection == rowIndex) {
      g.setFont(selectedFont);
    } else {
      g.setFont(normalFont);
    }
    if (shadowed) {
      g.setColor(colorShadow);
      g.drawString(text, drawX + 1, drawY + 1, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(0xFFFFFF);
    g.drawString(text, drawX, drawY, Graphics.TOP | Graphics.LEFT);
  }

  public int countLines(String text, Font font, int maxWidth) {
    int lines = 0;
    if (text != null && font != null) {
      int lineStart = 0;
      int lastSpace = 0;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '\n') {
          if (i == lineStart || i - 1 == lineStart) {
            // empty line
          } else {
            lines++;
          }
          if (i != text.length() - 1) {
            lineStart = lastSpace = i + 1;
          }
        }
        if (text.charAt(i) == ' ' && i != lineStart) {
          if (font.stringWidth(text.substring(lineStart, i)) <= maxWidth) {
            lastSpace = i;
          } else {
            if (lastSpace == lineStart) {
              return 0;
            }
            lines++;
            lineStart = lastSpace + 1;
            if (font.stringWidth(text.substring(lineStart, i)) > maxWidth) {
              return 0;
            }
            i--;
          }
        }
      }
      if (lineStart != text.length()) {
        if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth) {
          lines++;
        }
        lines++;
      }
      return lines;
    }
    return lines;
  }

  public int wrapLines(String text, String[] wrappedText, int[] lineWidthsOut, Font font, int maxWidth) {
    int lines = 0;
    if (text != null && font != null && wrappedText != null && lineWidthsOut != null) {
      int lineStart = 0;
      int lastSpace = 0;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '\n') {
          if (i == lineStart || i - 1 == lineStart) {
            // empty line
          } else {
            wrappedText[lines] = text.substring(lineStart, i - 1);
            lineWidthsOut[lines] = font.stringWidth(wrappedText[lines]);
            lines++;
          }
          if (i != text.length() - 1) {
            lineStart = lastSpace = i + 1;
          }
        }
        if (text.charAt(i) == ' ' && i != lineStart) {
          if (font.stringWidth(text.substring(lineStart, i)) <= maxWidth) {
            lastSpace = i;
          } else {
            if (lastSpace == lineStart) {
              return 0;
            }
            wrappedText[lines] = text.substring(lineStart, lastSpace);
            lineWidthsOut[lines] = font.stringWidth(wrappedText[lines]);
            lines++;
            lineStart = lastSpace + 1;
            if (font.stringWidth(text.substring(lineStart, i)) > maxWidth) {
              return 0;
            }
            i--;
          }
        }
      }
      if (lineStart != text.length()) {
        if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth) {
          wrappedText[lines] = text.substring(lineStart, lastSpace);
          lineWidthsOut[lines] = font.stringWidth(wrappedText[lines]);
          lineStart = lastSpace + 1;
          lines++;
        }
        wrappedText[lines] = text.substring(lineStart, text.length());
        lineWidthsOut[lines] = font.stringWidth(wrappedText[lines]);
        lines++;
      }
      return lines;
    }
    return lines;
  }

  public MenuScreen() {
    // Layout: {startY, menuWidth, availableHeight, totalItems}
    layout = new int[][] {
      {0, 0, 0, 1},         // 0: None
      {50, 100, 98, 6},     // 1: Main menu
      {50, 100, 94, 1},     // 2: Highscore
      {50, 100, 94, 1},     // 3: Instructions
      {52, 100, 77, 3},     // 4: Options
      {26, 100, 92, 4},     // 5: Pause
      {50, 120, 100, 2},    // 6: Name entry
      {50, 100, 94, 1},     // 7: About
      {36, 100, 75, 1},     // 8: Map
      {52, 90, 77, 3},      // 9: Difficulty
      {62, 100, 63, 2}      // 10: New Game
    };
    nameChars = new char[MAX_NAME_LENGTH];
    nameBuffer = new StringBuffer(MAX_NAME_LENGTH);
    nameBuffer.setLength(MAX_NAME_LENGTH);
  }
}
