/*
 * Persists game progress in three fixed 163-byte slots of the CookGod2 record store, and keeps a
 * one-byte acceptance flag in a separate CookGodA store. saveRecord packs a GameState field by
 * field into bytes, and loadRecord unpacks the same layout in the same order. loadSummary reads
 * only the header bytes for a slot list. verifyCode sends a code through AuthClient and, on
 * success, calls markAccepted so that later isAccepted checks pass. Every call reassigns the
 * shared static store field, so only one operation should run at a time.
 */
import javax.microedition.rms.RecordStore;

import handinfo.auth.client.AuthClient;
import handinfo.auth.client.AuthRequest;
import handinfo.auth.client.AuthResponse;

//信息持久
public final class SaveStore {
    private static RecordStore store;

    /**
     * Opens the existing save store and falls back to createStore when opening without create
     * fails, as on first run.
     */
    private static void openStore() {
        try {
            store = RecordStore.openRecordStore("CookGod2", false);
        }
        catch (Exception e) {
            createStore();
        }
    }

    private static void createStore() {
        // The three all-zero slots get record IDs 1 to 3, which map to slot indexes 0 to 2 through
        // 1 + index; their zero first byte marks them empty.
        byte[] record = new byte[163];
        try {
            store = RecordStore.openRecordStore("CookGod2", true);
            store.addRecord(record, 0, record.length);
            store.addRecord(record, 0, record.length);
            store.addRecord(record, 0, record.length);
        } catch (Exception e) {
        }
    }

    /**
     * Layout: byte 0 is the used flag, followed by level, stage, base-100 pairs for health and
     * energy, experience, three base-100 digits for money, fame, skills, dish pairs, items,
     * recipes and event flags, which end exactly at byte 162 (1+11+4+98+21+18+10 = 163).
     */
    public static final boolean saveRecord(int index, GameState state) {
        byte[] record = new byte[163];

        int pos = 1;
        record[pos++] = (byte) state.level;
        record[pos++] = (byte) state.stage;
        // Values wider than one byte are split into base-100 digits, so health 1234 becomes 12 and
        // 34.
        record[pos++] = (byte) (state.health / 100);
        record[pos++] = (byte) (state.health % 100);
        record[pos++] = (byte) (state.energy / 100);
        record[pos++] = (byte) (state.energy % 100);
        record[pos++] = (byte) state.experience;
        // For example, money 123456 is stored as 12, 34 and 56.
        record[pos++] = (byte) (state.money / 10000);
        record[pos++] = (byte) (state.money % 10000 / 100);
        record[pos++] = (byte) (state.money % 100);
        record[pos++] = (byte) state.fame;

        for (int i = 0; i < 4; i++) {
            record[pos++] = (byte) state.skills[i];
        }
        for (int i = 0; i < 49; i++) {
            record[pos++] = (byte) (state.dishes[i] / 100);
            record[pos++] = (byte) (state.dishes[i] % 100);
        }
        for (int i = 0; i < 21; i++) {
            record[pos++] = (byte) state.items[i];
        }
        for (int i = 0; i < 18; i++) {
            record[pos++] = (byte) state.recipes[i];
        }
        for (int i = 0; i < 10; i++) {
            record[pos++] = (byte) state.eventFlags[i];
        }
        // Marks the slot as used, since loadRecord and loadSummary reject any slot whose first
        // byte is not 1.
        record[0] = 1;

        openStore();
        try {
            // Returns false when the index is outside 0 to 2 or when the store could not be
            // opened, because the resulting exception is caught.
            store.setRecord(1 + index, record, 0, record.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean loadRecord(int index, GameState state) {
        byte[] record = new byte[163];
        try {
            // Opens without create, so a missing store yields false instead of a new empty store.
            store = RecordStore.openRecordStore("CookGod2", false);
            store.getRecord(1 + index, record, 0);
            store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }

        if (record[0] != 1) return false;

        int pos = 1;
        state.level = record[pos++];
        state.stage = record[pos++];
        // Rebuilds each split value as high digit times 100 plus low digit, reading fields in the
        // same order saveRecord wrote them.
        state.health = record[pos++] * 100;
        state.health += record[pos++];
        state.energy = record[pos++] * 100;
        state.energy += record[pos++];
        state.experience = record[pos++];
        state.money = record[pos++] * 10000;
        state.money += record[pos++] * 100;
        state.money += record[pos++];
        state.fame = record[pos++];

        for (int i = 0; i < 4; i++) {
            state.skills[i] = record[pos++];
        }
        for (int i = 0; i < 49; i++) {
            state.dishes[i] = record[pos++] * 100;
            state.dishes[i] += record[pos++];
        }
        for (int i = 0; i < 21; i++) {
            state.items[i] = record[pos++];
        }
        for (int i = 0; i < 18; i++) {
            state.recipes[i] = record[pos++];
        }
        for (int i = 0; i < 10; i++) {
            state.eventFlags[i] = record[pos++];
        }
        return true;
    }

    public static final int[] loadSummary(int index) {
        // Returns the used flag, level, stage and experience; experience sits at byte 7 because
        // health and energy occupy bytes 3 to 6. An unreadable or unused slot returns a zero flag
        // with zeros elsewhere.
        int[] ret = new int[4];
        byte[] record = new byte[163];
        try {
            store = RecordStore.openRecordStore("CookGod2", false);
            store.getRecord(1 + index, record, 0);
            store.closeRecordStore();
        }
        catch (Exception e) {
            ret[0] = 0;
            return ret;
        }

        if (record[0] != 1) {
            ret[0] = 0;
            return ret;
        }
        ret[0] = 1;
        ret[1] = record[1];
        ret[2] = record[2];
        ret[3] = record[7];
        return ret;
    }

    public static final boolean isAccepted() {
        byte[] record = new byte[1];
        record[0] = 0;
        try {
            // The flag lives in record 1 of its own store; a missing store or any byte other than
            // 1 means not accepted.
            store = RecordStore.openRecordStore("CookGodA", false);
            store.getRecord(1, record, 0);

            if (record[0] != 1) return false;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static final void markAccepted() {
        byte[] record = new byte[1];
        record[0] = 1;
        try {
            // The flag is written only when the store does not exist yet, so an existing store is
            // left unchanged.
            store = RecordStore.openRecordStore("CookGodA", false);
        }
        catch (Exception e) {
            try {
                store = RecordStore.openRecordStore("CookGodA", true);
                store.addRecord(record, 0, 1);
            }
            catch (Exception f) {
            }
        }
    }

    public static final String verifyCode(String code) {
        // Codes shorter than 12 characters are rejected with an error message before any network
        // call.
        if (code.length() < 12) return "验证码长度有误！";

        AuthRequest authReq = new AuthRequest();
        authReq.code = code;
        authReq.productId = "YOUR_PRODUCT_ID";

        AuthClient client = (AuthClient) AuthClient.getInstance();
        client.setUrl("wap.authhost.example/spi/auth/auth1.jsp");
        try {
            AuthResponse authRes = client.send(authReq);
            // Result code 0 means success: the flag is stored and "OK" is returned; otherwise the
            // server's message is passed back, and any exception yields a network error text.
            if (authRes.getResultCode() == 0) {
                markAccepted();
                return "OK";
            }
            else {
                return authRes.getMessage();
            }
        }
        catch (Exception e) {
            return "网络连接有误！请检查联网设置。";
        }
    }
}
