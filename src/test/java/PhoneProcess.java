import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;

/**
 * Test helper: a second phone in a process of its own, driven over standard input. "press c..."
 * presses keys, "hold c" and "release c" one key, "open i" a main menu item; each answers with a
 * line describing the phone (see describe).
 */
public final class PhoneProcess {
  public static void main(String[] args) throws Exception {
    Phone.start();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null;) {
      String[] words = line.split(" ");
      MainCanvas canvas = (MainCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
      for (int i = 1; i < words.length; i++) {
        int code = Integer.parseInt(words[i]);
        if (words[0].equals("press")) {
          Phone.press(code);
        } else if (words[0].equals("open")) {
          Phone.open(code);
        } else {
          canvas.handleKey(code, words[0].equals("hold"));
        }
      }
      System.out.println("PHONE " + describe());
    }
  }

  // The top list, the game's state, the peers' names and cars, and the race's cars still in.
  static String describe() {
    StringBuffer text = new StringBuffer();
    text.append(Phone.top()).append(' ').append(GameMidlet.getState()).append(' ').append(GameState.getState());
    for (int i = 0; i < BtPeerManager.getPeerCount(); i++) {
      PeerSlot peer = BtPeerManager.getPeer(i);
      text.append(' ').append(peer.name).append(':').append(peer.localId);
    }
    text.append(" |");
    for (int i = 0; i < GameState.getCarCount(); i++) {
      text.append(GameState.getCar(i).disabled ? " out" : " in");
    }
    return text.toString();
  }
}
