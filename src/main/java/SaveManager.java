/*
 * Persists game settings, player data, statistics, unlockable flags and six save slots as
 * fixed-numbered records in one RMS store, mirroring each value in static fields. open() must run
 * first: it creates and seeds the records on a fresh store, then loads the settings, name and tag,
 * cipher pair, statistics and unlocked flags into the statics. Each setter serialises its value
 * with DataOutputStream and overwrites its record. loadSlot and saveSlot move the shared slot
 * statics (world, stage, counts, score, bonus, lives) to and from records 14 to 19. The
 * code-building methods derive a dash-grouped code from a per-install random ID kept in record 10.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Static-only persistence over the RMS store "Reboot". Record 1 holds the music volume, 2 the
 * vibration flag, 4 is read by loadMode, 5 the launch count, 6 the player name and tag, 7 the ready
 * flag, 8 the bonus total, 9 the stage, 10 the ID, 11 the statistics, 12 the cipher pair, 13 the
 * unlocked flags, and 14 to 19 the save slots 0 to 5.
 */
public final class SaveManager {
    /**
     * Null until open() runs; any load or save before then throws a NullPointerException, which
     * the method's catch prints before it returns its fallback value.
     */
    private static RecordStore recordStore;
    /**
     * This and the following slot fields hold whichever slot loadSlot or saveSlot touched last, so
     * addScore and the slot methods overwrite them as a side effect.
     */
    static int bonusPoints;
    private static boolean vibrationEnabled;

    static int worldIndex;
    static int stageIndex;
    /**
     * Sixteen entries, matching the 16 ints loadSlot reads back for a slot.
     */
    static int[] perkCounts = new int[16];
    private static boolean ready;

    static int extraLives;
    /**
     * Indexed as (worldIndex + stageIndex * 5) * 27 + offset, and stored as 4400 four-byte ints,
     * or 17600 bytes, in record 11.
     */
    static int[] statistics = new int[4400];
    static int[] weaponCounts = new int[11];
    static int score;
    private static int musicVolume;
    static String playerName = "";
    static String playerTag = "";
    /**
     * Stored as 27 one-byte booleans in record 13, in index order.
     */
    static boolean[] unlocked = new boolean[27];
    /**
     * Key and value are stored together in record 12 as two UTF strings.
     */
    static String cipherKey = "";
    static String cipherValue = "";

    /**
     * Opens or creates the store, seeds defaults when it looks new, then loads cached values;
     * every failure is printed and never thrown to the caller.
     */
    public static void open() {
        try {
            recordStore = RecordStore.openRecordStore("Reboot", true);
            // Only the record count is checked. A new store gets IDs 1 to 20 from these twenty
            // adds, because RMS record IDs start at 1. A store that already holds between 1 and 19
            // records gets twenty more on top of them.
            if (recordStore.getNumRecords() < 20) {
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                recordStore.addRecord(new byte[1], 0, 1);
                // Defaults are written after all records exist, because setRecord needs the ID to
                // be present. addScore(0, true) stores a bonus of 0. Each slot record is still one
                // zero byte, so no slot counts as used and loadSlot(0) changes nothing.
                SaveManager.setMusicVolume(5);
                SaveManager.setVibrationEnabled(true);
                SaveManager.saveLaunchCount(1);
                SaveManager.addScore(0, true);
                SaveManager.setReady(true);
                SaveManager.savePlayer(playerName, playerTag);
                SaveManager.saveStage(0);
                SaveManager.saveStatistics();
                SaveManager.saveAchievements();
                SaveManager.saveCipherPair("", "");
            }
            // Set before the loads, so isReady reports true even if a later read fails.
            ready = true;
            musicVolume = SaveManager.loadMusicVolume();
            vibrationEnabled = SaveManager.loadVibrationEnabled();
            loadMode();
            // Each record has its own try, so one short or corrupt record leaves only its own
            // statics at their defaults while the rest still load.
            try {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(6)));
                playerName = dataInputStream.readUTF();
                playerTag = dataInputStream.readUTF();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(12)));
                cipherKey = dataInputStream.readUTF();
                cipherValue = dataInputStream.readUTF();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            loadStatistics();
            try {
                DataInputStream dataInputStream13 = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(13)));
                // A record with fewer than 27 bytes throws EOFException partway through, which
                // leaves the earlier flags loaded and the later ones unchanged.
                for (int n = 0; n < unlocked.length; ++n) {
                    unlocked[n] = dataInputStream13.readBoolean();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                DataInputStream dataInputStream5 = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(5)));
                dataInputStream5.readInt();
            }
            catch (Throwable exception2) {
                exception2.printStackTrace();
            }
        }
        catch (Throwable exception3) {
            exception3.printStackTrace();
        }
    }


    /**
     * Records the pair through two writeUTF calls, each with a two-byte length prefix, so a string
     * longer than 65535 encoded bytes throws and the record stays as it was.
     */
    public static void saveCipherPair(String string, String string2) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The statics change before the write, so if the write fails memory still holds the
            // new pair while the record keeps the old one.
            cipherKey = string;
            cipherValue = string2;
            dataOutputStream.writeUTF(cipherKey);
            dataOutputStream.writeUTF(cipherValue);
            SaveManager.recordStore.setRecord(12, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Writes name then tag to record 6, the order open() reads them back in.
     */
    public static void savePlayer(String string, String string2) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(string);
            dataOutputStream.writeUTF(string2);
            SaveManager.recordStore.setRecord(6, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            // The statics change only after setRecord succeeds, so a failed write leaves both
            // memory and record on the old values.
            playerName = string;
            playerTag = string2;
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Record 7 receives a single boolean byte and the static flag is set after the write.
     */
    public static void setReady(boolean bl) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(true);
            SaveManager.recordStore.setRecord(7, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            ready = true;
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Record 5 holds one four-byte int.
     */
    public static void saveLaunchCount(int n) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            SaveManager.recordStore.setRecord(5, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the first byte of record 4, or 0 when the read fails.
     */
    private static byte loadMode() {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(4)));
            return dataInputStream.readByte();
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * With the flag false, adds n to the bonus total in record 8 (stored 50, n = 20 gives 70).
     * With it true, resets that total to 0. In both cases each used slot's score also grows by n.
     */
    public static void addScore(int n, boolean bl) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            if (!bl) {
                dataOutputStream.writeInt(n + loadBonus());
            } else {
                dataOutputStream.writeInt(0);
            }
            SaveManager.recordStore.setRecord(8, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            int n2 = 0;
            // Each used slot is loaded into the statics, its score raised, and then written
            // straight back, so every other field of the slot is preserved.
            while (n2 < 6) {
                if (isSlotUsed(n2)) {
                    loadSlot(n2);
                    score += n;
                    saveSlot(n2, stageIndex, worldIndex, weaponCounts, perkCounts, score, bonusPoints, extraLives);
                }
                ++n2;
            }
            // Leaves slot 0 in the statics when it is used. Otherwise the statics keep the last
            // slot updated in the loop.
            loadSlot(0);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the stored bonus total, or 0 if record 8 cannot be read as an int.
     */
    public static int loadBonus() {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(8)));
            return dataInputStream.readInt();
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * For world 2, stage 3 and n = 4: (2 + 3 * 5) * 27 + 4 = 463. Only memory changes;
     * saveStatistics must run to persist it.
     */
    public static void incrementStat(int n) {
        int n2 = SaveManager.worldIndex + SaveManager.stageIndex * 5;
        int n3 = n2 * 27 + n;
        statistics[n3]++;
    }

    /**
     * Same cell as incrementStat shifted by 11, so world 2, stage 3 and n = 4 lands on 474.
     */
    public static void incrementAltStat(int n) {
        int n2 = SaveManager.worldIndex + SaveManager.stageIndex * 5;
        int n3 = (n2 * 27 + n) + 11;
        statistics[n3]++;
    }

    /**
     * Writes all 4400 ints in order, giving a 17600-byte record.
     */
    public static void saveStatistics() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int n = 0;
            while (n < statistics.length) {
                int n2 = statistics[n];
                dataOutputStream.writeInt(n2);
                ++n;
            }
            SaveManager.recordStore.setRecord(11, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A shorter record throws EOFException partway through, leaving the earlier entries loaded and
     * the rest as they were.
     */
    private static void loadStatistics() {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(11)));
            int n = 0;
            while (n < statistics.length) {
                statistics[n] = dataInputStream.readInt();
                ++n;
            }
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * One byte per flag, 27 bytes in all, read back by open() in the same order.
     */
    public static void saveAchievements() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int n = 0;
            while (n < unlocked.length) {
                boolean bl = unlocked[n];
                dataOutputStream.writeBoolean(bl);
                ++n;
            }
            SaveManager.recordStore.setRecord(13, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Record 9 holds one four-byte int.
     */
    public static void saveStage(int n) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            SaveManager.recordStore.setRecord(9, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns 0 if record 9 is missing or shorter than four bytes.
     */
    public static int loadStage() {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(9)));
            return dataInputStream.readInt();
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    // Save slots live in records 14 onwards; the leading byte 1 marks a used slot.
    public static void saveSlot(int n, int n2, int n3, int[] arrn, int[] arrn2, int n4, int n5, int n6) {
        // Layout: flag byte, world, stage, 11 weapon ints, 16 perk ints, score, bonus and lives.
        // That makes 1 + 32 * 4 = 129 bytes. Slot n goes to record n + 14, so slots 0 to 5 use
        // records 14 to 19.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(1);
            SaveManager.worldIndex = n3;
            dataOutputStream.writeInt(n3);
            SaveManager.stageIndex = n2;
            dataOutputStream.writeInt(n2);
            int n7 = 0;
            // Each value is copied into weaponCounts and perkCounts while it is written. loadSlot
            // reads exactly 11 and 16 ints, so arrays of other lengths produce records it
            // misreads. A longer array also throws here, after some statics have already changed
            // and without the record being written.
            while (n7 < arrn.length) {
                int n8 = arrn[n7];
                weaponCounts[n7] = n8;
                dataOutputStream.writeInt(n8);
                if (arrn[n7] < 0) {
                    new Exception("bro\ufffd " + GameText.weaponShortTitles[n7] + " ma ujemn\ufffd warto\ufffd\ufffd.");
                }
                ++n7;
            }
            int n9 = 0;
            while (n9 < arrn2.length) {
                int n10 = arrn2[n9];
                dataOutputStream.writeInt(n10);
                perkCounts[n9] = arrn2[n9];
                if (arrn2[n9] < 0) {
                    new Exception("perk " + GameText.perkTitles[n9] + " ma ujemn\ufffd warto\ufffd\ufffd.");
                }
                ++n9;
            }
            SaveManager.score = n4;
            dataOutputStream.writeInt(n4);
            bonusPoints = n5;
            dataOutputStream.writeInt(n5);
            extraLives = n6;
            dataOutputStream.writeInt(n6);
            // The record is written only after every static has been updated, so any failure above
            // leaves memory changed but the record untouched.
            SaveManager.recordStore.setRecord(n + 14, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads fields in the same order saveSlot writes them. An unused slot, whose first byte is not
     * 1, leaves every static as it was.
     */
    public static void loadSlot(int n) {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(n + 14)));
            if (dataInputStream.readByte() == 1) {
                SaveManager.worldIndex = dataInputStream.readInt();
                SaveManager.stageIndex = dataInputStream.readInt();
                int n2 = 0;
                while (n2 < 11) {
                    int n3 = dataInputStream.readInt();
                    weaponCounts[n2] = n3;
                    ++n2;
                }
                int n4 = 0;
                while (n4 < 16) {
                    int n5 = dataInputStream.readInt();
                    perkCounts[n4] = n5;
                    ++n4;
                }
                SaveManager.score = dataInputStream.readInt();
                SaveManager.bonusPoints = dataInputStream.readInt();
                SaveManager.extraLives = dataInputStream.readInt();
            }
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * True only when the slot record's first byte is 1. An unreadable record or a slot outside 0
     * to 5 yields false.
     */
    public static boolean isSlotUsed(int n) {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(n + 14)));
            if (dataInputStream.readByte() == 1) {
                return true;
            }
            return false;
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static void setMusicVolume(int n) {
        // Volume 0 stops the music before it is stored.
        if (n == 0) GameCanvas.stopMusic();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n);
            SaveManager.recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            SaveManager.musicVolume = n;
            // The current track name is saved and cleared before playMusic is called with it, so
            // the track is requested again after the new volume is stored.
            String string = GameCanvas.currentMusic;
            GameCanvas.currentMusic = "";
            GameCanvas.playMusic(string, false);
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    public static int getMusicVolume() {
        return musicVolume;
    }

    /**
     * Returns 0 on a failed read. After open() seeds a new store, the value read is 5.
     */
    private static int loadMusicVolume() {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(1)));
            return dataInputStream.readInt();
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * Stored as byte 1 or 0 in record 2.
     */
    public static void setVibrationEnabled(boolean bl) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(bl ? 1 : 0);
            SaveManager.recordStore.setRecord(2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            vibrationEnabled = bl;
        }
        catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Any byte other than 1, or a failed read, counts as disabled.
     */
    private static boolean loadVibrationEnabled() {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(2)));
            if (dataInputStream.readByte() == 1) {
                return true;
            }
            return false;
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Raises the install ID to the power 113 modulo a fixed modulus, takes the result's text form,
     * appends a four-character check from encodeCode, and inserts a dash before every fourth
     * character after the first. For example, "ABCDEFGHIJ" becomes "ABCD-EFGH-IJ".
     */
    public static String buildCode() {
        BigInt bigInt = BigInt.fromString("113");
        BigInt bigInt2 = BigInt.fromString("753943457182362591208836952674797");
        BigInt bigInt3 = BigInt.fromString(SaveManager.loadOrCreateId() + "");
        // Calling loadOrCreateId here may create and store the ID on first use.
        BigInt bigInt4 = bigInt3.modPow(bigInt, bigInt2);
        System.out.println("ciphered=" + bigInt4);
        String string = bigInt4.toText();
        String string2 = string + encodeCode(string, 4);
        String string3 = "";
        int n = 0;
        // The check n > 0 keeps a dash off the front. For n = 4 and n = 8 a dash goes in before
        // the character.
        while (n < string2.length()) {
            if (n % 4 == 0 && n > 0) {
                string3 = string3 + '-';
            }
            string3 = string3 + string2.charAt(n);
            ++n;
        }
        System.out.println("code=" + string3);
        return string3;
    }

    /**
     * Hashes the text, reduces the hash modulo 64 to the fourth power, and left-pads the result's
     * text form to four characters.
     */
    private static String encodeCode(String string, int n) {
        long l = SaveManager.hashString(string);
        BigInt bigInt = BigInt.fromString(l + "");
        int n2 = 1;
        int n3 = 0;
        // The alphabet has 64 characters, so n2 ends as 64^4 = 16777216.
        while (n3 < 4) {
            n2 *= "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,".length();
            ++n3;
        }
        BigInt bigInt2 = bigInt.modulo(BigInt.fromString(n2 + ""));
        String string2 = bigInt2.toText();
        // Prepends the alphabet's first character, 'a', until the length is 4. For example, "x9"
        // becomes "aax9". Longer text is left as it is.
        while (string2.length() < 4) {
            string2 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,".charAt(0) + string2;
        }
        return string2;
    }

    /**
     * XORs each character shifted left by its position mod 8. For "ab": 97 << 0 = 97, 98 << 1 =
     * 196, and 97 ^ 196 = 165.
     */
    private static long hashString(String string) {
        long l = 0L;
        int n = 0;
        while (n < string.length()) {
            int n2 = n % 8;
            int n3 = string.charAt(n);
            l ^= (long)(n3 << n2);
            ++n;
        }
        return l;
    }

    /**
     * Parses the code, raises it to the power 113 modulo a second fixed modulus, removes every
     * dash from the result's text, and compares that with the decimal form of the install ID.
     */
    public static boolean isValidCode(String string) {
        if (string.length() == 0) return false;
        BigInt bigInt = BigInt.fromString("113");
        BigInt bigInt2 = BigInt.fromString("2862582631185402181408122272316401");
        // An unparseable code returns false before any arithmetic is done.
        BigInt bigInt3 = BigInt.tryFromString(string);
        if (bigInt3 == null) {
            return false;
        }
        BigInt bigInt4 = bigInt3.modPow(bigInt, bigInt2);
        String string2 = bigInt4.toString();
        // Rebuilds the string around each dash until none remain. For example, "12-34-5" becomes
        // "12345".
        while (string2.indexOf('-') != -1) {
            int n = string2.indexOf('-');
            string2 = string2.substring(0, string2.indexOf('-')) + string2.substring(n + 1);
        }
        return (SaveManager.loadOrCreateId() + "").equals(string2);
    }

    /**
     * Record 10 holds a flag byte followed by a long. A zero flag, which is what a freshly seeded
     * store has, means no ID yet.
     */
    private static long loadOrCreateId() {

        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.recordStore.getRecord(10)));
            byte by = dataInputStream.readByte();
            // Once the flag is set, the stored long is returned unchanged on every later call.
            if (by != 0) {
                return dataInputStream.readLong();
            }
            // Seeds from the current time XOR GameCanvas.keyHistory and takes the absolute value
            // of the first long drawn.
            Random random = new Random(System.currentTimeMillis() ^ GameCanvas.keyHistory);
            long l = Math.abs(random.nextLong());
            long id = l;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeByte(1);
                dataOutputStream.writeLong(l);
                SaveManager.recordStore.setRecord(10, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Throwable exception) {
                exception.printStackTrace();
            }
            return id;
        }
        catch (Throwable exception2) {
            exception2.printStackTrace();
            return 0L;
        }
    }
}
