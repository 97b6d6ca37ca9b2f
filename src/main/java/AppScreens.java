/**
 * Builds the game's menu screens as cached ItemLists, kept in a 13-slot array indexed by screen
 * id, and fills them with labels, table rows and input fields. initScreens must run first, because
 * it creates that array, the three shared header rows and the one listener that every screen
 * reports to. The listener routes each screen's result by id to a handle or back method, which
 * closes the screen through ScreenManager and usually calls into GameMidlet. The build methods
 * clear a cached list and refill it, so they can be called again with new data. The connect screen
 * keeps two TextFields for its whole life and moves peer names between them.
 */
public final class AppScreens {
  private static ItemList[] screens;

  private static MenuListener screenListener;

  private static TextField connectField;

  private static TextField otherField;

  /**
   * Five columns: place, racer, car, time, points. Tables that drop the last column use length -
   * 1, which is 4.
   */
  private static int[] racerColumnWidths = {10, 40, 45, 40, 25};

  /**
   * Three columns: arena, car and time.
   */
  private static int[] arenaColumnWidths = {50, 45, 40};

  /**
   * Two columns: the translated place label and its point value.
   */
  private static int[] pointsColumnWidths = {53, 33};

  /**
   * The three header rows are created once in initScreens and added again on every rebuild, so the
   * same object heads each new list.
   */
  private static TableRow raceTable;

  private static TableRow resultsTable;

  private static TableRow arenaTable;

  /**
   * Counts down from the race size as addRaceRow adds one row per place.
   */
  private static int nextPlace;

  /**
   * Must run before any show, build or add method, since they all read screens and screenListener.
   */
  public static void initScreens() {
    screens = new ItemList[13];
    raceTable = new TableRow(0, 13, racerColumnWidths);
    raceTable.setCell(0, "#");
    raceTable.setCell(1, "_racer");
    raceTable.setCell(2, "_car");
    raceTable.setCell(3, "_time");
    raceTable.setCell(4, "_pts");
    raceTable.textColor = 0xFFFF80;
    raceTable.lineColor = 0xFFFF80;
    raceTable.headerColor = 0xFFFF80;
    resultsTable = new TableRow(0, 13, racerColumnWidths);
    resultsTable.setCell(0, "#");
    resultsTable.setCell(1, "_racer");
    resultsTable.setCell(2, "_car");
    resultsTable.setCell(3, "_pts");
    resultsTable.textColor = 0xFFFF80;
    // Only four columns are drawn, so the "_pts" header sits in the column that raceTable uses for
    // time.
    resultsTable.setColumnCount(racerColumnWidths.length - 1);
    resultsTable.lineColor = 0xFFFF80;
    resultsTable.headerColor = 0xFFFF80;
    arenaTable = new TableRow(0, 13, arenaColumnWidths);
    arenaTable.setCell(0, "_arena");
    arenaTable.setCell(1, "_car");
    arenaTable.setCell(2, "_time");
    arenaTable.textColor = 0xFFFF80;
    arenaTable.lineColor = 0xFFFF80;
    arenaTable.headerColor = 0xFFFF80;
    // Dispatches a screen's result to its handler by screen id.
    screenListener = new MenuListener() {
      // The case numbers equal the ids given to each ItemList below, which are also their slots in
      // screens. arg is handed to the handler as the command or key.
      public final void onAction(int action, int arg) {
        switch (action) {
          case 1:
            AppScreens.showMainMenu();
            break;

          case 5:
            AppScreens.handleSingleRaceKey(arg);
            break;

          case 2:
            AppScreens.handlePeersKey(arg);
            break;

          case 8:
            AppScreens.backFromBluetooth();
            break;

          case 11:
            AppScreens.handleAboutKey(arg);
            break;

          case 12:
            AppScreens.handleDemoKey(arg);
            break;

          case 10:
            AppScreens.handleNewRecordKey(arg);
            break;

          case 9:
            AppScreens.backFromNpr();
            break;

          case 7:
            AppScreens.backFromArenaRecord();
            break;

          case 6:
            AppScreens.stopApp();
            break;

          case 3:
            AppScreens.handleConnectAction(arg);
            break;

          case 0:
            AppScreens.handleEditorKey(arg);
            break;
        }
      }

      // field is the id of the connect screen's field whose entry was chosen; the entry moves to
      // the other field.
      public final void onEvent(int field, int index) {
        AppScreens.onRacerMoved(field, index);
      }
    };
  }

  /**
   * The name is filled in again on every open because the cached screen would otherwise keep
   * whatever was typed last time.
   */
  public static void openEditor() {
    ItemList list;
    ((TextInput) (list = editorScreen()).findItem(0)).setText(Preferences.getPlayerName());
    ScreenManager.show(list);
  }

  private static ItemList editorScreen() {
    // Built on first use and then reused. The other screen getters follow the same pattern.
    if (screens[0] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 0, "_editing", 0)).setArea(20, MainCanvas.getContentWidth(), MainCanvas.getContentHeight());
      // Item id 0 is how openEditor and handleEditorKey find the field. It takes at most 8
      // characters. Style 10 counts the text as valid only when it is non-empty and made of
      // letters, digits and hyphens.
      list.add(new TextInput(0, null, null, 8, 80, 15, 10));
      screens[0] = list;
    }
    return screens[0];
  }

  public static void handleEditorKey(int action) {
    String text;
    // Only command 1 with a changed name saves it. Any other action, or an unchanged name, just
    // closes screen 0.
    if (action == 1 && !(text = ((TextInput) editorScreen().findItem(0)).getText()).equals(Preferences.getPlayerName())) {
      GameMidlet.changePlayerName(-1, text);
    }
    ScreenManager.close(0);
  }

  public static void showControls() {
    ScreenManager.show(controlsScreen());
  }

  private static ItemList controlsScreen() {
    if (screens[1] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 1, "_ctrls", 0)).setArea(20, MainCanvas.getContentWidth(), MainCanvas.getContentHeight());
      // One cell per key binding, and each cell's id is the binding's index.
      for (int i = 0; i < KeyBindings.keys.length; i++) {
        list.add(new ColumnCell(i, 55, 55, 13));
      }
      screens[1] = list;
    }
    return screens[1];
  }

  public static void showMainMenu() {
    // Action 1 comes from the controls screen, so returning to the main menu means closing screen
    // 1.
    ScreenManager.close(1);
  }

  public static void showConnectMenu() {
    ScreenManager.show(connectScreen());
  }

  public static ItemList connectScreen() {
    if (screens[3] == null) {
      // Both fields are created together with screen 3 and kept. addServer and onRacerMoved hold
      // connectField to at most maxPeers() - 1 names.
      connectField = new TextField("_btcnct", 1, 100, BtPeerManager.maxPeers() - 1);
      connectField.focusMode = 0;
      otherField = new TextField("_btother", 2, 100, 5);
      otherField.focusMode = 0;
      // Created empty. buildConnectMenu or buildSearchMenu fill it.
      screens[3] = new ItemList(screenListener, 3, "_btneigh", 0);
    }
    return screens[3];
  }

  /**
   * Fills connectField until it holds maxPeers() - 1 names, then sends further names to
   * otherField. With maxPeers() at 4, the first three names go to connectField and the fourth to
   * otherField. connectScreen must have run first, or the fields are still null.
   */
  public static void addServer(String text) {
    if (connectField.count() < BtPeerManager.maxPeers() - 1) {
      connectField.add(text);
    } else {
      otherField.add(text);
    }
  }

  public static void buildConnectMenu() {
    ItemList list;
    (list = connectScreen()).clear();
    list.add(connectField);
    list.add(otherField);
    // Enabled here without checking the field. onRacerMoved later switches it by connectField's
    // count.
    list.enableCommand(1);
  }

  /**
   * Command 1, which starts connecting, is offered only while the given field holds at least one
   * name.
   */
  private static void updateConnectMenu(ItemList list, TextField field) {
    if (field.count() > 0) {
      list.enableCommand(1);
    } else {
      list.disableCommand(1);
    }
  }

  public static void buildSearchMenu() {
    ItemList list;
    (list = connectScreen()).clear();
    // Both fields are emptied so that servers found by the new search start from nothing.
    connectField.clear();
    otherField.clear();
    // Id 3 is what showSearchLabel looks up to change this label.
    ScrollingText label = new ScrollingText(3, "_srch", 13);
    label.scrolling = true;
    label.focusMode = 0;
    list.add(label);
    list.disableCommand(1);
  }

  public static void showSearchLabel() {
    ScrollingText label;
    // Depends on buildSearchMenu having added label 3 to the current list.
    label = (ScrollingText) connectScreen().findItem(3);
    label.scrolling = false;
    label.setText("_srchf");
    label.setColor(0xff0000);
  }

  public static void handleConnectAction(int action) {
    // Command 1 starts connecting; any other action cancels Bluetooth. Screen 3 is closed in both
    // cases.
    if (action == 1) {
      GameMidlet.beginConnecting();
      (new Thread() {
        public final void run() {
          TextField field;
          int count;
          // The names are copied out of field 1 when the thread runs, so the array holds whatever
          // the field contains at that moment.
          String[] names = new String[count = (field = (TextField) AppScreens.connectScreen().findItem(1)).count()];
          field.copyInto(names);
          BtPeerManager.connectToPeers(names, count);
        }
      }).start();
    } else {
      GameMidlet.cancelBluetooth();
    }
    ScreenManager.close(3);
  }

  /**
   * which is the field the chosen entry came from. A name leaves field 2 only while field 1 has
   * room. With maxPeers() at 3 and two names already in field 1, choosing in field 2 changes
   * nothing. A name in field 1 always moves back to field 2.
   */
  public static void onRacerMoved(int which, int index) {
    ItemList list;
    TextField first = (TextField) (list = connectScreen()).findItem(1);
    TextField second = (TextField) list.findItem(2);
    if (which == 2) {
      if (first.count() < BtPeerManager.maxPeers() - 1) {
        String s = second.get(index);
        second.remove(index);
        first.add(s);
      }
    } else if (which == 1) {
      String s = first.get(index);
      first.remove(index);
      second.add(s);
    }
    updateConnectMenu(list, first);
  }

  public static void showPeers() {
    ScreenManager.show(peersScreen());
  }

  private static ItemList peersScreen() {
    if (screens[2] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 2, "_btpeers", 0)).wrapAround = true;
      screens[2] = list;
    }
    return screens[2];
  }

  /**
   * The item id is the peer index, so updatePeer can find the label again with findItem(index).
   */
  private static void addPeerItem(int index, int car, String name) {
    ScrollingText label;
    (label = new ScrollingText(index, formatPeerLabel(car, name), 15)).focusMode = 0;
    peersScreen().add(label);
  }

  public static void refreshPeers() {
    peersScreen().clear();
  }

  public static void updatePeer(int index, PeerSlot peer) {
    ItemList list;
    ScrollingText label;
    // A label is added on first sight of a peer; after that only its text is rewritten.
    if ((label = (ScrollingText) (list = peersScreen()).findItem(index)) == null) {
      addPeerItem(index, peer.localId, peer.name);
    } else {
      label.setText(formatPeerLabel(peer.localId, peer.name));
    }
  }

  public static void updatePeers(PeerSlot[] peers, int count) {
    ItemList list = peersScreen();
    // Locks the list while entries are rewritten, added and removed as one step.
    synchronized (list) {
      int size = list.getItemCount();
      int idx;
      for (idx = 0; idx < count; idx++) {
        ScrollingText label;
        // Entries are matched by position. A null at position idx means a new peer, whose label
        // takes connId as its item id.
        if ((label = (ScrollingText) list.itemAt(idx)) == null) {
          addPeerItem(peers[idx].connId, peers[idx].localId, peers[idx].name);
        } else {
          label.setText(formatPeerLabel(peers[idx].localId, peers[idx].name));
        }
      }
      // Drop the entries left over from a longer list.
      for (; idx < size; size--) {
        // Removing at idx each time works because the later items shift down. With 5 items and
        // count 3, this removes at index 3 twice.
        list.removeAt(idx);
      }

    }
  }

  /**
   * A null or empty name shows as "NONAME", and a negative car shows as "--". A name PLAYER with
   * car -1 gives "PLAYER ( -- )".
   */
  private static String formatPeerLabel(int car, String name) {
    String shown = name != null && name.length() > 0 ? name : "NONAME";
    return new StringBuffer().append(shown)
        .append(" ( ")
        .append(car < 0 ? "--" : Localizer.translate(GameAssets.carResourceSuffix(car)))
        .append(" )")
        .toString();
  }

  public static void handlePeersKey(int key) {
    // Only key 2 does anything: it cancels Bluetooth and closes the peers list.
    if (key == 2) {
      GameMidlet.cancelBluetooth();
      ScreenManager.close(2);
    }
  }

  public static void showRaceResults() {
    ScreenManager.show(raceResultsScreen());
  }

  private static ItemList raceResultsScreen() {
    if (screens[4] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 4, "_raceres", 0)).wrapAround = false;
      screens[4] = list;
    }
    return screens[4];
  }

  public static void buildRaceTable(int count, boolean showAll) {
    // nextPlace is the next place to be added. Rows must arrive from last place to first, exactly
    // count times.
    nextPlace = count;
    ItemList list;
    (list = raceResultsScreen()).clear();
    // showAll adds the fifth column, points; otherwise four columns are drawn.
    raceTable.setColumnCount(showAll ? racerColumnWidths.length : racerColumnWidths.length - 1);
    list.add(raceTable);
  }

  /**
   * Each row is inserted at position 1, right under the header. Rows arrive from last place to
   * first, so they end up in order. With count 3, places 3, 2 and 1 are inserted in that order and
   * the list reads header, 1, 2, 3.
   */
  public static void addRaceRow(String racer, String car, float time, boolean highlight, boolean showPoints) {
    TableRow row;
    (row = new TableRow(nextPlace, 13, racerColumnWidths)).textColor = highlight ? 0xED0000 : 0xffffff;
    // The background alternates by the parity of the place number.
    row.backgroundColor = nextPlace % 2 == 0 ? 0x4596D5 : 0x2C7FBE;
    row.setCell(0, Integer.toString(nextPlace));
    row.setCell(1, racer);
    row.setCell(2, car);
    row.setCell(3, TimeFormat.format(time));
    if (showPoints) {
      // pointsForPlace takes a zero-based place, so place 1 asks for index 0.
      row.setCell(4, Integer.toString(Championship.pointsForPlace(nextPlace - 1)));
    } else {
      row.setColumnCount(racerColumnWidths.length - 1);
    }
    raceResultsScreen().insert(1, row);
    nextPlace--;
  }

  public static void showStandings() {
    ScreenManager.show(standingsScreen());
  }

  private static ItemList standingsScreen() {
    if (screens[6] == null) {
      ItemList list = new ItemList(screenListener, 6, "_cpr", 0);
      screens[6] = list;
    }
    return screens[6];
  }

  /**
   * Two labels take row ids 0 and 1. The shared header follows, then five rows for record slots 0
   * to 4 with ids 2 to 6. enabled decides whether focus wraps around.
   */
  public static void buildArenaInfo(int arena, boolean enabled) {
    ItemList list;
    (list = standingsScreen()).clear();
    int rowIndex = 0;
    ScrollingText label;
    (label = new ScrollingText(rowIndex++, new StringBuffer().append("_arena: ").append(GameAssets.arenaResourceSuffix(arena)).toString(), 13)).focusMode = 0;
    list.add(label);
    ScrollingText label1;
    (label1 = new ScrollingText(rowIndex++, Championship.getArenaLabel(arena), 13)).focusMode = 0;
    list.add(label1);
    list.add(resultsTable);
    int best = Championship.getPlayerSlot(arena);
    for (int slot = 0; slot <= 4; slot++) {
      RaceRecord entry = Championship.getRecord(arena, slot);
      TableRow row;
      (row = new TableRow(rowIndex++, 13, racerColumnWidths)).backgroundColor = slot % 2 == 0 ? 0x4596D5 : 0x2C7FBE;
      // The slot returned by getPlayerSlot is drawn in red; all other slots are white.
      row.textColor = best == slot ? 0xED0000 : 0xffffff;
      row.setCell(0, Integer.toString(slot + 1));
      row.setCell(1, entry.getRacerName());
      row.setCell(2, GameAssets.carResourceSuffix(entry.car));
      // A negative point value shows as "--".
      row.setCell(3, entry.points >= 0 ? Integer.toString(entry.points) : "--");
      row.setColumnCount(racerColumnWidths.length - 1);
      list.add(row);
    }

    list.wrapAround = enabled;
  }

  /**
   * Any action on the standings screen, id 6, ends in closeRecords, whatever its arg.
   */
  public static void stopApp() {
    GameMidlet.closeRecords();
  }

  public static void showSingleRace() {
    ScreenManager.show(singleRaceScreen());
  }

  private static ItemList singleRaceScreen() {
    if (screens[5] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 5, "_strace", 0)).enableCommand(1);
      list.wrapAround = true;
      screens[5] = list;
    }
    return screens[5];
  }

  public static void buildSingleRace(int index) {
    ItemList list;
    (list = singleRaceScreen()).clear();
    int rowIndex = 0;
    ScrollingText label;
    (label = new ScrollingText(rowIndex++, Championship.getName(), 13)).focusMode = 0;
    list.add(label);
    BaseItem item;
    ((ScrollingText) (item = new ScrollingText(rowIndex++, "_pp:", 13))).setColor(0xFFFF80);
    item.focusMode = 0;
    list.add(item);
    for (int slot = 0; slot < Championship.placeCount(); slot++) {
      int points = Championship.pointsForPlace(slot);
      TableRow row;
      (row = new TableRow(rowIndex++, 13, pointsColumnWidths)).backgroundColor = slot % 2 == 0 ? 0x4596D5 : 0x2C7FBE;
      // The label key is "_p" plus the one-based place, translated, with a colon added. Slot 0
      // uses "_p1".
      row.setCell(0, new StringBuffer().append(Localizer.translateAll(new StringBuffer().append("_p").append(slot + 1).toString())).append(":").toString());
      row.setCell(1, Integer.toString(points));
      row.focusMode = 0;
      list.add(row);
    }

  }

  public static void handleSingleRaceKey(int key) {
    // The screen closes before the race starts or is cancelled. Key 1 starts the race; any other
    // key cancels it.
    ScreenManager.close(5);
    if (key == 1) {
      GameMidlet.startRace();
    } else {
      GameMidlet.cancelRace();
    }
  }

  public static void showArenaRecord() {
    ScreenManager.show(arenaRecordScreen());
  }

  private static ItemList arenaRecordScreen() {
    if (screens[7] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 7, "_lr", 0)).wrapAround = false;
      screens[7] = list;
    }
    return screens[7];
  }

  /**
   * Shows the arena header and one row with the arena-0 record from SlotTable.
   */
  public static void buildArenaRecord() {
    ItemList list;
    (list = arenaRecordScreen()).clear();
    list.add(arenaTable);
    for (int i = 0; i < 1; i++) {
      TableRow row;
      (row = new TableRow(1, 13, arenaColumnWidths)).backgroundColor = 0x4596D5;
      row.setCell(0, GameAssets.arenaResourceSuffix(0));
      int start = SlotTable.getStart(0);
      // A negative start shows as "--" in place of a car name.
      row.setCell(1, start >= 0 ? GameAssets.carResourceSuffix(start) : "--");
      // The end value is divided by 1000 as a float before TimeFormat formats it.
      row.setCell(2, TimeFormat.format(SlotTable.getEnd(0) / 1000F));
      list.add(row);
    }

  }

  public static void backFromArenaRecord() {
    ScreenManager.close(7);
  }

  public static void showBluetooth() {
    ScreenManager.show(bluetoothScreen());
  }

  private static ItemList bluetoothScreen() {
    // The status label starts with null text; setBluetoothStatus finds it by item id 4.
    if (screens[8] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 8, "BLUETOOTH", 0)).wrapAround = true;
      list.enableCommand(1);
      list.disableCommand(2);
      ScrollingText label;
      (label = new ScrollingText(4, null, 13)).focusMode = 0;
      label.setColor(0xff0000);
      list.add(label);
      screens[8] = list;
    }
    return screens[8];
  }

  public static void setBluetoothStatus(String status) {
    ((ScrollingText) bluetoothScreen().findItem(4)).setText(status);
  }

  public static void backFromBluetooth() {
    ScreenManager.close(8);
  }

  public static void backFromNpr() {
    ScreenManager.close(9);
  }

  public static void showNewRecord() {
    ScreenManager.show(newRecordScreen());
  }

  private static ItemList newRecordScreen() {
    if (screens[10] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 10, "_npr", 0)).enableCommand(1);
      screens[10] = list;
    }
    return screens[10];
  }

  /**
   * The time is shown in red between two labels, with item ids 0 to 2.
   */
  public static void buildNewRecord(float time) {
    ItemList list;
    (list = newRecordScreen()).clear();
    ScrollingText label;
    (label = new ScrollingText(0, "_yt", 13, 1)).focusMode = 0;
    list.add(label);
    ScrollingText label1;
    (label1 = new ScrollingText(1, TimeFormat.format(time), 19)).focusMode = 0;
    label1.setColor(0xED0000);
    list.add(label1);
    ScrollingText label2;
    (label2 = new ScrollingText(2, "_wsr", 13, 1)).focusMode = 0;
    list.add(label2);
  }

  public static void handleNewRecordKey(int key) {
    ScreenManager.close(10);
    // Key 1 confirms the new record. GameState.reset runs for every key, after the screen has
    // closed.
    if (key == 1) {
      GameMidlet.onNewRecordConfirm();
    }
    GameState.reset();
  }

  public static void showAbout() {
    ScreenManager.show(aboutScreen());
  }

  /**
   * Built once with fixed texts. Only the version line depends on GameMidlet.getVersion().
   */
  private static ItemList aboutScreen() {
    if (screens[11] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 11, "_about", 0)).enableCommand(1);
      list.setCommands(1, 3);
      ScrollingText label;
      (label = new ScrollingText(1, "_a1", 13)).focusMode = 0;
      label.setColor(0xffffff);
      list.add(label);
      ImageSprite sprite;
      (sprite = new ImageSprite(0, GameAssets.getImage(1))).focusMode = 0;
      list.add(sprite);
      ScrollingText label1;
      (label1 = new ScrollingText(1, new StringBuffer().append("_ver: ").append(GameMidlet.getVersion()).append("-DEMO").toString(), 13, 1)).focusMode = 0;
      list.add(label1);
      ScrollingText label2;
      (label2 = new ScrollingText(2, "_a2", 13, 1)).focusMode = 0;
      list.add(label2);
      ScrollingText label3;
      (label3 = new ScrollingText(3, "_a3", 13, 1)).focusMode = 0;
      list.add(label3);
      ScrollingText label4;
      (label4 = new ScrollingText(4, "_a4", 13, 1)).focusMode = 0;
      list.add(label4);
      ScrollingText label5 = new ScrollingText(5, "WWW.GAMESTUDIO.EXAMPLE", 13, 1);
      label5.setColor(0xFFFF80);
      label5.focusMode = 0;
      list.add(label5);
      ScrollingText label6 = new ScrollingText(6, "WAP.GAMESTUDIO.EXAMPLE", 13, 1);
      label6.setColor(0xFFFF80);
      label6.focusMode = 0;
      list.add(label6);
      ScrollingText label7 = new ScrollingText(7, "FORUM.GAMESTUDIO.EXAMPLE", 13, 1);
      label7.setColor(0xED0000);
      label7.focusMode = 0;
      list.add(label7);
      screens[11] = list;
    }
    return screens[11];
  }

  public static void handleAboutKey(int key) {
    ScreenManager.close(11);
    // Only key 1 reaches onAboutConfirm; any other key just closes screen 11.
    if (key == 1) {
      GameMidlet.onAboutConfirm();
    }
  }

  public static void showDemo() {
    ScreenManager.show(demoScreen());
  }

  /**
   * Built once. Its layout and handling follow the about screen: command 1 is enabled and key 1
   * confirms.
   */
  private static ItemList demoScreen() {
    if (screens[12] == null) {
      ItemList list;
      (list = new ItemList(screenListener, 12, "_demo", 0)).enableCommand(1);
      list.setCommands(1, 3);
      ScrollingText label;
      (label = new ScrollingText(1, "_b1", 13, 1)).focusMode = 0;
      label.setColor(0xED0000);
      list.add(label);
      ScrollingText label1;
      (label1 = new ScrollingText(2, "_b2", 13, 1)).focusMode = 0;
      list.add(label1);
      ScrollingText label2;
      (label2 = new ScrollingText(3, "_b3", 13, 1)).focusMode = 0;
      list.add(label2);
      ScrollingText label3;
      (label3 = new ScrollingText(4, "_b4", 13, 1)).focusMode = 0;
      list.add(label3);
      ScrollingText label4;
      (label4 = new ScrollingText(5, "_b5", 13, 1)).focusMode = 0;
      list.add(label4);
      ImageSprite sprite;
      (sprite = new ImageSprite(0, GameAssets.getImage(5))).focusMode = 0;
      list.add(sprite);
      ScrollingText label5;
      (label5 = new ScrollingText(6, "_b6", 13, 1)).focusMode = 0;
      label5.scrolling = true;
      label5.setColor(0xFFFF80);
      list.add(label5);
      ScrollingText label6;
      (label6 = new ScrollingText(7, "_b7", 13, 1)).focusMode = 0;
      label6.setColor(0xFFFF80);
      list.add(label6);
      screens[12] = list;
    }
    return screens[12];
  }

  public static void handleDemoKey(int key) {
    ScreenManager.close(12);
    if (key == 1) {
      GameMidlet.onDemoConfirm();
    }
  }

}
