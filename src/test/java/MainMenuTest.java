/*
 * Drives the main menu through one emulator instance, started once for the whole class and shared
 * by every test. Each test opens an item by its index with the phone's keys, checks which list is
 * on top, and goes back to the main menu (list 13), since Phone.open only works from there. The
 * name's persistence is checked against the first value in record 1 of the "derby" record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// Renaming, the controls, about and the full game, and the Bluetooth status, from the main menu,
// with the phone's keys.
public class MainMenuTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  /**
   * Reading the store directly shows the name was written out, not only held by Preferences.
   */
  private static String storedName() throws Exception {
    RecordStore store = RecordStore.openRecordStore("derby", false);
    return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
  }

  @Test
  public void renamesThePlayerByMultiTapAndKeepsTheName() throws Exception {
    Phone.open(3);
    assertEquals(0, Phone.top());
    // Clear "PLAYER", then 3 gives D; a second press of 2 turns A into B; 9 commits it.
    Phone.press(4, 4, 4, 4, 4, 4, '3', '2', '2', '9');
    assertEquals("DBW", ((TextInput) ScreenManager.getCurrentMenu().findItem(0)).getText());
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    assertEquals("DBW", Preferences.getPlayerName());
    assertEquals("DBW", storedName());
    // At most 8 characters are taken.
    Phone.open(3);
    // DBW plus A, D, G, J and M makes 8 characters, so the keys from 7 on are dropped.
    Phone.press('2', '3', '4', '5', '6', '7', '8', '9', '0', Phone.FIRE);
    assertEquals("DBWADGJM", Preferences.getPlayerName());
    // Cancel leaves the name as it was.
    Phone.open(3);
    // Key 4 deletes a character, as it cleared "PLAYER" above; SOFT_RIGHT cancels, so the stored
    // name keeps its last letter.
    Phone.press(4, Phone.SOFT_RIGHT);
    assertEquals("DBWADGJM", storedName());
  }

  @Test
  public void showsTheKeyBindings() {
    Phone.open(4);
    Menu controls = ScreenManager.getCurrentMenu();
    assertEquals(1, controls.itemId);
    // The controls list holds one item per key binding.
    assertEquals(KeyBindings.keys.length, controls.getItemCount());
    assertEquals(2, KeyBindings.getAction(Phone.UP));
    // SOFT_LEFT is bound to no action, so it maps to -1.
    assertEquals(-1, KeyBindings.getAction(Phone.SOFT_LEFT));
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(13, Phone.top());
  }

  @Test
  public void aboutAndTheDemoScreenLeaveEverythingLocked() {
    Phone.open(6);
    assertEquals(11, Phone.top());
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    Phone.open(7);
    assertEquals(12, Phone.top());
    Phone.press(Phone.FIRE);
    assertEquals(13, Phone.top());
    // Viewing about and the demo screen leaves car 2 and entry 1 unavailable.
    assertFalse(Catalog.isCarAvailable(2));
    assertFalse(Catalog.isEntryAvailable(1));
  }

  @Test
  public void showsTheBluetoothStatus() {
    Phone.open(8);
    assertEquals(8, Phone.top());
    // The status list has no command in slot 1.
    assertEquals(-1, ScreenManager.getCurrentMenu().getCommand(1));
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(13, Phone.top());
  }
}
