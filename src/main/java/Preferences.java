/*
 * Reads the record lazily: every getter calls load first, and load runs only while playerName is
 * null. save writes the name, the language index, then each int of SlotTable's table, which is the
 * exact order load reads them back, so the two must change together. The store stays open from
 * first use until close, which also forgets the loaded values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * What the phone keeps between runs, in one record of an RMS record store: the player's name,
 * the language index and the record table (SlotTable).
 */
public final class Preferences {
  private static final String STORE = "derby";

  private static RecordStore store;

  private static String playerName;

  private static int languageIndex;

  /**
   * Creates the store if it is absent and keeps the handle, so later calls reuse it until close
   * clears it.
   */
  private static RecordStore open() throws RecordStoreException {
    if (store == null) {
      store = RecordStore.openRecordStore(STORE, true);
    }
    return store;
  }

  // Reads the record once; a phone without one gets the defaults: "PLAYER", the phone's language.
  private static synchronized void load() {
    // playerName also serves as the loaded flag, so a record is read at most once per open.
    if (playerName != null) {
      return;
    }
    playerName = "PLAYER";
    languageIndex = GameAssets.langIndex(System.getProperty("microedition.locale"));
    try {
      // save keeps exactly one record, and RMS gives the first record added the id 1.
      if (open().getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        playerName = in.readUTF();
        languageIndex = in.readInt();
        // The table is filled in place, so its length fixes how many ints are read. A shorter
        // record ends in an exception caught below, and the values read before it stay.
        int[] table = SlotTable.getTable();
        for (int i = 0; i < table.length; i++) {
          table[i] = in.readInt();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static synchronized void save() {
    // Loading first means playerName is never null here, and an unloaded table is never written
    // over the stored one.
    load();
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF(playerName);
      out.writeInt(languageIndex);
      int[] table = SlotTable.getTable();
      for (int i = 0; i < table.length; i++) {
        out.writeInt(table[i]);
      }
      byte[] data = bytes.toByteArray();
      // Once the record exists it is overwritten, so the store keeps a single record.
      if (open().getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  public static String getPlayerName() {
    load();
    return playerName;
  }

  public static void setPlayerName(String name) {
    load();
    playerName = name;
    save();
  }

  public static int getLanguageIndex() {
    load();
    return languageIndex;
  }

  public static synchronized void close() {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    // With the handle gone, the next open() opens the store again.
    store = null;
    // A start from the emulator's launcher reads the record again.
    playerName = null;
  }
}
