/*
 * Holds the input bit mask shared by the canvas and the game loop, plus the progress that persists
 * between runs. save writes savedLevel, allSecretsFound, the six medal totals and the two Progress
 * options, in that order, into a byte array and stores it as the record store's single record.
 * load reads the fields back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Key state and the progress kept between runs in one record: saved level, secrets, medal totals
 * (money at 5) and the two sound options.
 */
public class ProgressData {
    public static int keys;
    public static int lastKeys;
    public static boolean menuActive;
    public static boolean allSecretsFound;
    public static int savedLevel = -1;
    public static boolean highQuality = true;
    public static int[] medalTotals = new int[6];

    public static final String STORE_NAME = "MedvedSave";

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            // The field order here must match load exactly; a field added to one and not the other
            // shifts every later value read.
            dos.writeInt(savedLevel);
            dos.writeBoolean(allSecretsFound);
            for (int i = 0; i < medalTotals.length; i++) {
                dos.writeInt(medalTotals[i]);
            }
            dos.writeBoolean(Progress.soundOn);
            dos.writeBoolean(Progress.effectsOn);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            // The first record added to a new store gets id 1, which setRecord here and getRecord
            // in load then use.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // With no record yet the defaults stay.
    public static void load() {
        // If reading fails partway, the fields read so far keep their new values and the rest keep
        // their old ones.
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                savedLevel = dis.readInt();
                allSecretsFound = dis.readBoolean();
                for (int i = 0; i < medalTotals.length; i++) {
                    medalTotals[i] = dis.readInt();
                }
                Progress.soundOn = dis.readBoolean();
                Progress.effectsOn = dis.readBoolean();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
