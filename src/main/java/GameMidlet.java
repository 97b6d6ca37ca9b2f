import java.util.Random;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start and the flow between the screens. States: 0 menus and choosing an entry, 1 choosing
 * a car, 2 searching for phones, 3 racing, 4 race over, 5 host lobby, 6 joined lobby, 7 joined and
 * waiting for the host to start. Modes: 0 none,
 * 1 hosting a Bluetooth game, 2 joined to one, 3 a single race.
 */
public final class GameMidlet extends MIDlet implements MenuListener {
  public static GameMidlet instance;

  // This phone's id in Bluetooth messages.
  public static int playerId;

  public static int selectedCar;

  public static int selectedEntry;

  // A joined phone waits on this for the host's next states.
  public static final Object gameLock = new Object();

  public static int viewX;

  public static int viewY;

  public static int viewWidth;

  public static int viewHeight;

  private static int state;

  private static int mode;

  private static boolean paused;

  private static int loadedBlocks;

  private static StatusPanel panel;

  private static ItemList mainMenu;

  // The main menu's list id, past AppScreens' thirteen.
  private static final int MAIN_MENU = 13;

  // The id the host sent with its invite.
  private static int hostId = -1;

  private static boolean newRecord;

  private static float playerTime;

  private static int overFor;

  protected void startApp() {
    if (instance != null) {
      return;
    }
    instance = this;
    playerId = new Random().nextInt(100);
    final MainCanvas canvas = new MainCanvas();
    Display.getDisplay(this).setCurrent(canvas);
    new Thread() {
      public final void run() {
        GameAssets.loadBoot();
        // No record yet, unless the store that applyCurrentLang reads holds one.
        SlotTable.reset();
        GameAssets.applyCurrentLang();
        GameAssets.loadAll();
        StatusPanel.headerImage = GameAssets.getImage(0);
        StatusPanel.labelFont = GameAssets.getHitboxSet(3);
        StatusPanel.infoFont = GameAssets.getHitboxSet(3);
        StatusPanel.speedBar = GameAssets.getImage(3);
        StatusPanel.throttleBar = GameAssets.getImage(3);
        StatusPanel.accelerationBar = GameAssets.getImage(4);
        Indicator.setSpriteImage(GameAssets.getImage(2));
        // The M3G stand-in draws nothing, so the floor's dots show the arena.
        Arena.setShowDots(true);
        setUpRivals();
        Championship.setField(selectedCar, rivals, rivalCars);
        AppScreens.initScreens();
        panel = new StatusPanel();
        panel.updateClip();
        buildMainMenu();
        canvas.start(panel);
      }
    }.start();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    instance = null;
  }

  public static void onBlockLoaded() {
    loadedBlocks++;
    MainCanvas.refresh();
  }

  public static int getLoadedBlocks() {
    return loadedBlocks;
  }

  public static String getVersion() {
    return instance.getAppProperty("MIDlet-Version");
  }

  public static int getState() {
    return state;
  }

  public static int getMode() {
    return mode;
  }

  public static void setViewArea(int x, int y, int width, int height) {
    viewX = x;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
  }

  private static void buildMainMenu() {
    mainMenu = new ItemList(instance, MAIN_MENU, "_menu", 0);
    mainMenu.wrapAround = true;
    mainMenu.setCommands(1, 3);
    for (int i = 0; i < 10; i++) {
      TableRow row = new TableRow(i, 13, new int[] {MainCanvas.getContentWidth() - 4});
      row.setCell(0, "_mm" + i);
      mainMenu.add(row);
    }
    ScreenManager.show(mainMenu);
  }

  // The main menu's commands: 1 opens the chosen item, 3 leaves.
  public final void onAction(int action, int arg) {
    if (arg == 3) {
      showExit();
      return;
    }
    switch (mainMenu.getSelectedId()) {
      case 0:
        mode = 3;
        showEntries();
        break;
      case 1:
        mode = 1;
        BtPeerManager.setHost(true);
        chooseCar();
        break;
      case 2:
        mode = 2;
        state = 6;
        BtPeerManager.setHost(false);
        AppScreens.refreshPeers();
        AppScreens.showPeers();
        lobbyCommands();
        BtPeerManager.listenForInvite();
        break;
      case 3:
        AppScreens.openEditor();
        break;
      case 4:
        AppScreens.showControls();
        break;
      case 5:
        AppScreens.buildArenaRecord();
        AppScreens.showArenaRecord();
        break;
      case 6:
        AppScreens.showAbout();
        break;
      case 7:
        AppScreens.showDemo();
        break;
      case 8:
        showBluetoothState();
        break;
      case 9:
        showExit();
        break;
    }
  }

  // The main menu has no fields, so no entry of one is ever chosen.
  public final void onEvent(int field, int index) {
  }

  // The last screen: the standings with the player's car; any command there ends the game.
  private static void showExit() {
    mode = 0;
    chooseCar();
    ScreenManager.getCurrentMenu().enableCommand(1);
    ScreenManager.getCurrentMenu().enableCommand(2);
  }

  public static void closeRecords() {
    Preferences.close();
    MIDlet midlet = instance;
    instance = null;
    midlet.notifyDestroyed();
  }

  private static void showBluetoothState() {
    String status;
    try {
      LocalDevice device = LocalDevice.getLocalDevice();
      status = device.getFriendlyName() + " " + device.getBluetoothAddress();
    } catch (Exception e) {
      status = "_btoff";
    }
    AppScreens.setBluetoothStatus(status);
    AppScreens.showBluetooth();
  }

  // After a race the other phones leave as they go: that is no news.
  public static void showAlert(String message) {
    if (state == 4) {
      return;
    }
    AppScreens.setBluetoothStatus(message);
    AppScreens.showBluetooth();
  }

  public static void onAboutConfirm() {
    openPage("MIDlet-Info-URL");
  }

  // The demo's only way on: the phone opens the page where the full game is sold.
  public static void onDemoConfirm() {
    openPage("Buy-URL");
  }

  private static void openPage(String property) {
    try {
      instance.platformRequest(instance.getAppProperty(property));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void changePlayerName(int index, String name) {
    Preferences.setPlayerName(name);
    // Linked, the name goes to the other phones; a joined phone learns it back with the game data.
    if (BtPeerManager.hasConnections()) {
      BtPeerManager.sendStatus(index, name);
      if (BtPeerManager.isHost()) {
        BtPeerManager.getPeer(0).name = name;
        BtPeerManager.refreshPeerList();
      }
    }
  }

  // Choosing an entry: LEFT and RIGHT go through them, the list's confirm races the one shown.
  private static void showEntries() {
    state = 0;
    AppScreens.buildSingleRace(selectedEntry);
    AppScreens.showSingleRace();
  }

  public static void startRace() {
    if (!Catalog.isEntryAvailable(selectedEntry)) {
      showEntries();
      AppScreens.showDemo();
      return;
    }
    chooseCar();
  }

  public static void cancelRace() {
    state = 0;
    mode = 0;
  }

  // Choosing a car over the standings: LEFT and RIGHT go through the cars, FIRE takes the one shown.
  private static void chooseCar() {
    state = 1;
    previewCar();
    AppScreens.buildArenaInfo(0, true);
    AppScreens.showStandings();
    ScreenManager.getCurrentMenu().disableCommand(1);
    ScreenManager.getCurrentMenu().disableCommand(2);
  }

  private static void previewCar() {
    GameState.preview(GameAssets.getCar(Catalog.isCarAvailable(selectedCar) ? selectedCar : -1));
  }

  private static boolean onTop(int id) {
    Menu menu = ScreenManager.getCurrentMenu();
    return menu != null && menu.itemId == id;
  }

  // The race's keys outside a race: LEFT and RIGHT (bits 1, 2) choose, FIRE (16) takes the choice.
  public static void onInput(int bit) {
    int dir = bit == 1 ? -1 : bit == 2 ? 1 : 0;
    if (state == 0 && mode == 3 && onTop(5) && dir != 0) {
      selectedEntry = (selectedEntry + dir + Catalog.ENTRY_COUNT) % Catalog.ENTRY_COUNT;
      AppScreens.buildSingleRace(selectedEntry);
      ScreenManager.slide(dir);
    } else if (state == 1 && mode != 0 && onTop(6)) {
      if (dir != 0) {
        selectedCar = (selectedCar + dir + GameAssets.getCarCount()) % GameAssets.getCarCount();
        previewCar();
        ScreenManager.slide(dir);
      } else if (bit == 16) {
        takeCar();
      }
    } else if ((state == 5 || state == 6) && bit == 16 && onTop(2)) {
      chooseCar();
    } else if (state == 4 && bit == 16) {
      leaveResults();
    }
  }

  private static void takeCar() {
    if (!Catalog.isCarAvailable(selectedCar)) {
      AppScreens.showDemo();
      return;
    }
    ScreenManager.close(6);
    if (mode == 3) {
      beginSingleRace();
    } else if (mode == 1 && state == 1 && !BtPeerManager.hasConnections()) {
      state = 2;
      AppScreens.connectScreen();
      AppScreens.buildSearchMenu();
      AppScreens.showConnectMenu();
      BtPeerManager.startDiscovery(selectedCar, playerId);
    } else if (mode == 1) {
      state = 5;
      BtPeerManager.getPeer(0).localId = selectedCar;
      BtPeerManager.refreshPeerList();
      BtPeerManager.sendGameData();
    } else {
      state = 6;
      BtPeerManager.sendPeerSlot(selectedCar, hostId);
    }
  }

  // What the soft keys do where no list command takes them.
  public static void pause() {
    if (state == 3 && mode == 3) {
      paused = !paused;
      panel.shown = !paused;
    } else if (state == 1 && onTop(6)) {
      ScreenManager.close(6);
      if (mode == 3) {
        showEntries();
      } else if (mode == 1 && !BtPeerManager.hasConnections()) {
        mode = 0;
        state = 0;
      } else {
        state = mode == 1 ? 5 : 6;
      }
    } else if ((state == 5 || state == 6) && onTop(2)) {
      AppScreens.openEditor();
    } else if (state == 4) {
      leaveResults();
    }
  }

  // The rivals of a single race: the four cars that follow the two of the entry's class.
  private static final int[] rivalCars = new int[4];

  private static final String[] rivals = new String[4];

  private static void setUpRivals() {
    String[] carNames = GameAssets.getCarNames();
    for (int i = 0; i < 4; i++) {
      rivalCars[i] = (2 * selectedEntry + 2 + i) % carNames.length;
      rivals[i] = GameAssets.carNameOf(carNames[rivalCars[i]]);
    }
  }

  private static void beginSingleRace() {
    GameState.reset();
    Car player = GameAssets.getCar(selectedCar);
    player.resourceSuffix = GameAssets.carResourceSuffix(selectedCar);
    GameState.setCar(0, player, Preferences.getPlayerName(), GameState.LOCAL);
    setUpRivals();
    for (int i = 0; i < 4; i++) {
      // Only two skins come with the demo; the rivals wear them in turn.
      Car car = GameAssets.getCar(i % 2);
      car.resourceSuffix = GameAssets.carResourceSuffix(rivalCars[i]);
      GameState.setCar(i + 1, car, rivals[i], new RivalDriver());
    }
    GameState.start(5, 0, 1, 1);
    beginRace();
  }

  // The race shows alone: the main menu comes back when it is over.
  private static void beginRace() {
    ScreenManager.close(MAIN_MENU);
    state = 3;
    paused = false;
    panel.shown = true;
  }

  private static void backToMenu() {
    state = 0;
    mode = 0;
    if (ScreenManager.getCurrentMenu() == null) {
      ScreenManager.show(mainMenu);
    }
  }

  // Runs each tick: the race on the phone that runs it, the host's states on a joined one.
  public static void tick(int delta) {
    if (state != 3) {
      return;
    }
    if (mode == 2) {
      if (GameState.getState() == 2) {
        BtPeerManager.sendReadyCheck();
        synchronized (gameLock) {
          try {
            gameLock.wait(200);
          } catch (InterruptedException e) {
          }
        }
      }
      return;
    }
    if (!paused) {
      GameState.update(delta);
    }
    if (mode == 1) {
      BtPeerManager.sendPendingUpdates();
    }
    // The host goes on sending the final states a while, so that every joined phone has them.
    overFor = GameState.isOver() ? overFor + delta : 0;
    if (overFor > 0 && (mode != 1 || overFor > 600)) {
      if (mode == 1) {
        BtPeerManager.sendGameEnd();
      }
      endRace();
    }
  }

  /**
   * The results, last place first as buildRaceTable wants them, with the championship's points in
   * a single race. The results list has no commands: FIRE or a soft key leaves it.
   */
  private static synchronized void endRace() {
    if (state != 3) {
      return;
    }
    state = 4;
    GameState.setState(3);
    panel.shown = false;
    int[] order = GameState.getPlacing();
    int count = order.length;
    boolean single = mode == 3;
    AppScreens.buildRaceTable(count, single);
    for (int place = count - 1; place >= 0; place--) {
      int car = order[place];
      AppScreens.addRaceRow(GameState.getName(car), GameState.getCar(car).resourceSuffix, GameState.getRaceTime(car),
          car == GameState.getPlayerIndex(), single);
    }
    newRecord = false;
    if (single) {
      String[] rivalsByPlace = new String[count - 1];
      int playerPlace = 0;
      for (int place = 0, i = 0; place < count; place++) {
        if (order[place] == 0) {
          playerPlace = place;
        } else {
          rivalsByPlace[i++] = GameState.getName(order[place]);
        }
      }
      Championship.addRace(rivalsByPlace, playerPlace, selectedCar);
      playerTime = GameState.getRaceTime(0);
      int record = SlotTable.getEnd(0);
      newRecord = playerPlace == 0 && (record < 0 || playerTime * 1000 < record);
    }
    AppScreens.showRaceResults();
    ScreenManager.getCurrentMenu().disableCommand(1);
    ScreenManager.getCurrentMenu().disableCommand(2);
  }

  // After the results: the new record screen when the player set one, else the main menu.
  private static void leaveResults() {
    ScreenManager.close(4);
    if (mode != 3) {
      cancelBluetooth();
    }
    backToMenu();
    if (newRecord) {
      AppScreens.buildNewRecord(playerTime);
      AppScreens.showNewRecord();
    } else {
      GameState.reset();
    }
  }

  public static void onNewRecordConfirm() {
    SlotTable.setScaled(0, selectedCar, playerTime);
    Preferences.save();
    AppScreens.buildArenaRecord();
    AppScreens.showArenaRecord();
  }

  // Bluetooth, host: the phones that answered the probe, then the lobby.

  public static void addServer(String address) {
    AppScreens.addServer(address);
  }

  public static void onProbeDone(int count) {
    if (count == 0) {
      AppScreens.showSearchLabel();
    } else {
      AppScreens.buildConnectMenu();
      AppScreens.connectScreen().focusFirst();
    }
  }

  public static void beginConnecting() {
    state = 5;
    AppScreens.refreshPeers();
    AppScreens.showPeers();
    lobbyCommands();
  }

  // In the lobby FIRE and the left soft key fall through to choosing a car and renaming.
  private static void lobbyCommands() {
    ScreenManager.getCurrentMenu().disableCommand(1);
  }

  // The phones connected: invite them all and show the lobby.
  public static void onPeerCountChanged(int count) {
    if (count == 0) {
      showAlert("_srchf");
      return;
    }
    BtPeerManager.sendInvite(playerId, Preferences.getPlayerName());
    BtPeerManager.refreshPeerList();
    // The players follow the invite, so the joined phones' lobbies list them before a car is chosen.
    waitForSend();
    BtPeerManager.sendGameData();
  }

  // A link's send replaces a frame not yet sent: the next frame waits for this one to go out.
  private static void waitForSend() {
    try {
      Thread.sleep(300);
    } catch (InterruptedException e) {
    }
  }

  public static void updateLobby(PeerSlot[] peers, int count) {
    AppScreens.updatePeers(peers, count);
  }

  // A joined phone chose its car: tell all, and start once every phone has one.
  public static void updateLobby(int index, PeerSlot peer) {
    AppScreens.updatePeer(index, peer);
    if (state == 5) {
      BtPeerManager.sendGameData();
      if (BtPeerManager.allPeersReady()) {
        startGame(BtPeerManager.getPeers(), BtPeerManager.getPeerCount(), 0);
      }
    }
  }

  public static void setPlayerName(int index, String name) {
    BtPeerManager.getPeer(index).name = name;
    BtPeerManager.refreshPeerList();
    if (BtPeerManager.isHost()) {
      BtPeerManager.sendGameData();
    }
  }

  private static void setUpGame(PeerSlot[] peers, int count, int local) {
    GameState.reset();
    for (int i = 0; i < count; i++) {
      Car car = GameAssets.getCar(peers[i].localId);
      car.resourceSuffix = GameAssets.carResourceSuffix(Math.max(0, peers[i].localId));
      GameState.setCar(i, car, peers[i].name, i == local ? GameState.LOCAL : new SharedSlot(i - 1));
    }
    ScreenManager.close(6);
    ScreenManager.close(2);
  }

  // Host: every phone is ready; the race runs here and the joined phones follow.
  public static void startGame(PeerSlot[] peers, int count, int local) {
    setUpGame(peers, count, local);
    GameState.start(count, local, count, 1);
    BtPeerManager.sendGameData();
    waitForSend();
    BtPeerManager.sendGameStart();
    beginRace();
  }

  public static void removePlayer(int index) {
    GameState.disable(index);
  }

  // Bluetooth, joined phone.

  public static void onInvite(int remoteId) {
    hostId = remoteId;
    chooseCar();
  }

  // The join thread ended: joined, or no host came.
  public static void onJoinFailed(boolean joined) {
    if (!joined) {
      showAlert("_joinf");
    }
  }

  public static void startJoinedGame(PeerSlot[] peers, int count, int local) {
    setUpGame(peers, count, local);
    GameState.start(count, local, count, 0);
    state = 7;
  }

  public static void onGameStart() {
    GameState.setState(2);
    beginRace();
  }

  public static void onGameEnd() {
    endRace();
  }

  // The link to the host broke.
  public static void onJoinError() {
    if (state == 4) {
      BtPeerManager.closeAll();
      return;
    }
    cancelBluetooth();
    ScreenManager.close(4);
    showAlert("_lost");
  }

  public static void cancelBluetooth() {
    BtPeerManager.closeAll();
    GameState.reset();
    ScreenManager.close(6);
    ScreenManager.close(3);
    ScreenManager.close(2);
    panel.shown = false;
    backToMenu();
  }
}
