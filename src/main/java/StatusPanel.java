/*
 * Shows the race view under a header panel that slides down into place or up out of sight, and
 * turns key presses into input bits for the game state. paint renders the game, then the header
 * with its map markers, bars and clock, and then, in two menu states, a centred info box.
 * smoothSlide moves offsetY toward its target, and updateClip shrinks the game's view area to the
 * part below the panel. The static images and fonts must be set before construction, because the
 * constructor reads headerImage's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusPanel extends Screen {
    public static Image headerImage;
    public static BitmapFont labelFont;
    public static BitmapFont infoFont;
    /**
     * Reused by drawClock for the time text on every frame.
     */
    private static final StringBuffer numberBuffer = new StringBuffer();
    public static Image speedBar;
    public static Image throttleBar;
    public static Image accelerationBar;
    /**
     * Sets the slide target: an offset of 0 when shown, or minus the header height when hidden.
     */
    public volatile boolean shown;
    private int offsetY;

    public StatusPanel() {
        setShown(false);
    }

    public final void handleKey(int keyCode, boolean pressed) {
        // Keys 7 and 8 pause on press. Their release falls through to the key bindings.
        if (pressed && (keyCode == 7 || keyCode == 8)) {
            GameMidlet.pause();
            return;
        }
        int action;
        if ((action = KeyBindings.getAction(keyCode)) != -1) {
            applyKeyAction(pressed, action);
        }
    }

    private static void applyKeyAction(boolean pressed, int action) {
        switch (action) {
            case 0:
                // Actions 0 to 4 each own one input bit (1, 2, 4, 8 and 16), and each passes the
                // pressed state along with it.
                GameState.setInput(pressed, 1);
                return;
            case 1:
                GameState.setInput(pressed, 2);
                return;
            case 2:
                GameState.setInput(pressed, 4);
                return;
            case 3:
                GameState.setInput(pressed, 8);
                return;
            case 4:
                GameState.setInput(pressed, 16);
                return;
            case 5:
                if (pressed) {
                    // Action 5 fires once on press, and its release is ignored.
                    GameState.triggerAction();
                }
                break;
            default:
                break;
        }
    }

    public final synchronized void paint(Graphics graphics) {
        GameState.render(graphics);
        drawPanel(graphics);
        int state = GameMidlet.getState();
        Menu menu = ScreenManager.getCurrentMenu();
        // The info box depends on both the midlet state and which menu is open; any other
        // combination draws no box.
        if (state == 1 && menu != null && menu.itemId == 6) {
            drawCarStats(graphics);
            return;
        }
        if (state == 0 && menu != null && menu.itemId == 5) {
            drawEntryInfo(graphics);
        }
    }

    public final void animate(int ticks) {
        smoothSlide(ticks);
    }

    private final synchronized void smoothSlide(int ticks) {
        int target;
        int diff;
        int abs = Math.abs(diff = (target = shown ? 0 : -headerImage.getHeight()) - this.offsetY);
        if (diff != 0) {
            int step;
            // The step is the gap times 50 over ticks, but at least 2 toward the target and never
            // past it. A gap of -40 with ticks 100 steps -20, then -10, and so on. A gap of -1
            // gives a step of 0, which is raised to -2 and then clamped to -1. ticks must not be
            // 0.
            if (Math.abs(step = diff * 50 / ticks) < 2) {
                step = diff / abs * 2;
            }
            if (Math.abs(step) > abs) {
                step = diff;
            }
            this.offsetY += step;
            updateClip();
        }
    }

    public final synchronized void updateClip() {
        int y;
        // The view starts 38 pixels below the panel's offset and never above 0. With a 50-pixel
        // header, the hidden panel gives -12, clamped to 0, and the shown panel gives 38.
        if ((y = this.offsetY + 38) < 0) {
            y = 0;
        }
        GameMidlet.setViewArea(0, y, Screen.getWidth(), Screen.getHeight() - y);
    }

    private void setShown(boolean shown) {
        this.shown = shown;
        offsetY = shown ? 0 : -headerImage.getHeight();
    }

    private final void drawPanel(Graphics graphics) {
        graphics.drawImage(headerImage, 0, offsetY, Graphics.TOP | Graphics.LEFT);
        drawMarkers(graphics);
        // The bars read the player's car, so they are skipped when there is no player.
        if (GameState.getPlayerCount() > 0) {
            drawThrottleBar(graphics);
            drawSpeedBar(graphics);
            drawAccelerationBar(graphics);
        }
        drawClock(graphics);
    }

    private final void drawClock(Graphics graphics) {
        int value = GameState.getRaceTime();
        TimeFormat.format(numberBuffer, 0, value, ":;", false);
        graphics.setColor(0xffffff);
        labelFont.drawBuffer(graphics, 117, offsetY + 24, numberBuffer);
    }

    private final void drawMarkers(Graphics graphics) {
        int selected = GameState.getPlayerIndex();
        // Track coordinates are scaled into a 20-pixel map at (21, 21) under the panel. On a track
        // of size 1000, a coordinate of 500 lands 10 pixels in.
        float scale = 20.0F / GameState.getTrack().size;
        for (int index = 0; index < GameState.getCarCount(); index++) {
            Car car = GameState.getCar(index);
            // State entries 3 and 4 give the marker's position, and entries 8 and 9, halved, give
            // the end of the line drawn from it.
            drawMarker(graphics, 21 + (int) (car.state[3] * scale), 21 + this.offsetY + (int) (car.state[4] * scale),
                    (int) (car.state[8] * 0.5F), (int) (car.state[9] * 0.5F), index == selected, car.disabled);
        }
    }

    private static final void drawMarker(Graphics graphics, int x, int y, int dx, int dy, boolean highlighted, boolean blank) {
        // A disabled car gets only a 2x2 dot in colour 0, with no line.
        if (blank) {
            graphics.setColor(0);
        } else {
            graphics.setColor(highlighted ? 16711680 : 16777215);
            graphics.drawLine(x, y, x + dx, y + dy);
        }
        graphics.fillRect(x - 1, y - 1, 2, 2);
    }

    private void drawSpeedBar(Graphics graphics) {
        int barWidth;
        // The bar reaches its full 91 pixels when speed times 3.6 hits 120; a product of 60 gives
        // 45.
        if ((barWidth = (int) (91.0F * (GameState.getPlayerCar().getSpeed() * 3.6F / 120.0F))) > 0) {
            if (barWidth > 91) {
                barWidth = 91;
            }
            // The clip is saved, narrowed to barWidth pixels so only that much of the image shows,
            // and then restored, because clipRect can only intersect.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int y = this.offsetY + 8;
            graphics.clipRect(60, y, barWidth, 5);
            graphics.drawImage(speedBar, 60, y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private void drawThrottleBar(Graphics graphics) {
        int barWidth;
        // The bar reaches its full 43 pixels at throttle 0.8; a throttle of 0.4 gives 21.
        if ((barWidth = (int) (43.0F * GameState.getPlayerCar().throttle / 0.8F)) > 0) {
            if (barWidth > 43) {
                barWidth = 43;
            }
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int y = this.offsetY + 23;
            graphics.clipRect(60, y, barWidth, 12);
            graphics.drawImage(throttleBar, 60, y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private void drawAccelerationBar(Graphics graphics) {
        float rate;
        int barWidth;
        if ((rate = GameState.getPlayerCar().getAcceleration()) > 0.0F) {
            // Positive rates fill the bar at 100 and negative ones at -35, so both share one
            // 35-pixel bar: 50 gives 17, and -35 gives 35.
            barWidth = (int) (35.0F * rate / 100.0F);
        } else {
            barWidth = (int) (-35.0F * rate / 35.0F);
        }
        if (barWidth > 0) {
            if (barWidth > 35) {
                barWidth = 35;
            }
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int y = this.offsetY + 2;
            // The clip keeps the bottom barWidth rows of the 35-pixel column, so the bar grows
            // upward.
            graphics.clipRect(32, y + 35 - barWidth, 22, barWidth);
            graphics.drawImage(accelerationBar, 32, y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private void drawCarStats(Graphics graphics) {
        if (isPanelVisible()) {
            String powerText;
            String massText;
            // Mass is passed first, so it is drawn on the upper line and power on the line below.
            if (Catalog.isCarAvailable(GameMidlet.selectedCar)) {
                Car car = GameState.getCar(0);
                powerText = new StringBuffer().append("_power: ").append(car.getPower()).append(" _hp").toString();
                massText = new StringBuffer().append("_mass: ").append(car.getMass()).append(" _kg").toString();
            } else {
                massText = Localizer.translate("_na");
                powerText = Localizer.translate("_cc");
            }
            drawInfoBox(graphics, Localizer.translateAll(massText), Localizer.translateAll(powerText));
        }
    }

    private void drawEntryInfo(Graphics graphics) {
        if (isPanelVisible()) {
            // In mode 3 every entry shows its title and description. In other modes, a box appears
            // only for an entry that is not available.
            if (GameMidlet.getMode() == 3) {
                String first = Catalog.getEntryTitle(GameMidlet.selectedEntry);
                String second = Catalog.getEntryDescription(GameMidlet.selectedEntry);
                drawInfoBox(graphics, Localizer.translateAll(first), Localizer.translateAll(second));
                return;
            }
            if (!Catalog.isEntryAvailable(GameMidlet.selectedEntry)) {
                drawInfoBox(graphics, Localizer.translate("_na"), Localizer.translate("_cc"));
            }
        }
    }

    private boolean isPanelVisible() {
        // The box shows while the slide offset is under a quarter of the screen width, for example
        // below 60 on a 240-wide screen.
        if (Math.abs(ScreenManager.getSlideOffset()) < Screen.getWidth() >> 2) {
            return true;
        }
        return false;
    }

    // The box slides down as the menu moves away from the centre.
    private void drawInfoBox(Graphics graphics, String first, String second) {
        int offset = ScreenManager.getSlideOffset();
        int range = Screen.getWidth() >> 2;
        int lineHeight = infoFont.getHeight();
        int centerX = (Screen.getWidth() >> 1) + offset;
        int baseY = Screen.getHeight() - ScreenManager.getFooterHeight() - 3;
        int secondWidth = infoFont.getTextWidth(second);
        int firstWidth;
        // The box is six pixels wider than the wider line, and the fill adds six more, centred on
        // centerX, which follows the slide.
        int boxWidth = Math.max(firstWidth = infoFont.getTextWidth(first), secondWidth) + 6;
        int boxHeight = (lineHeight << 1) + 6;
        // On a 240-wide screen the range is 60, so an offset of 30 with a 26-pixel box moves the
        // box 13 pixels down.
        int boxY = baseY + boxHeight * Math.abs(offset) / range;
        graphics.setColor(3106966);
        graphics.fillRect(centerX - (boxWidth + 6 >> 1), boxY - (lineHeight << 1) - 3, boxWidth + 6, boxHeight);
        graphics.setColor(14449664);
        graphics.drawRect(centerX - (boxWidth + 6 >> 1) + 1, boxY - (lineHeight << 1) - 3 + 1, boxWidth + 6 - 3, boxHeight);
        int textX = centerX - (secondWidth >> 1);
        // The second line sits one line height above boxY and the first line directly above it,
        // each centred on its own width.
        int textY = boxY - lineHeight;
        graphics.setColor(16777215);
        infoFont.drawString(graphics, textX, textY, second);
        infoFont.drawString(graphics, centerX - (firstWidth >> 1), textY - lineHeight, first);
    }
}
