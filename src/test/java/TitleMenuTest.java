/*
 * Exercises the title menu canvas through Emulator key and soft-key presses. The tests check that
 * the menu index wraps, which screen state each entry opens, and that options, ranks and scroll
 * positions stay within bounds. They also check that a locked opponent is refused, and that
 * records and settings in the "PingPong" record store are read back or reset. Tests that read the
 * store decode record 1 as a boolean followed by ints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void theMenuWrapsOpensEachEntryAndExits() throws Exception {
        GameMenuCanvas title = Emulator.title();
        // UP from entry 0 wraps to 4, so the menu has five entries, and DOWN from 4 wraps back to
        // 0.
        Emulator.key(Emulator.UP);
        assertEquals(4, title.menuIndex);
        Emulator.key(Emulator.DOWN);
        assertEquals(0, title.menuIndex);
        // Entries 0 to 3 open states 1, 2, 5 and 4, and FIRE on entry 4, reached after four DOWNs,
        // exits the MIDlet.
        int[] opens = {1, 2, 5, 4};
        for (int entry = 0; entry < 4; entry++) {
            // The first soft-key label opens the highlighted entry, and the second returns to
            // state 0.
            Emulator.softKey("\u786e\u8ba4");
            assertEquals(opens[entry], title.screenState);
            Emulator.softKey("\u540e\u9000");
            assertEquals(0, title.screenState);
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.exited());
    }

    @Test
    public void optionsKeepDifficultyAndWinsWithinTheirValues() throws Exception {
        GameMenuCanvas title = Emulator.title();
        Emulator.key(Emulator.FIRE);
        // Three presses past each end show that the values are clamped, not wrapped: difficulty
        // stays within 0 to 2, and optionRow and winCount stay within 0 to 1.
        Emulator.keys(Emulator.LEFT, 3);
        assertEquals(0, title.difficulty);
        Emulator.keys(Emulator.RIGHT, 3);
        assertEquals(2, title.difficulty);
        Emulator.keys(Emulator.DOWN, 2);
        assertEquals(1, title.optionRow);
        Emulator.keys(Emulator.RIGHT, 2);
        assertEquals(1, title.winCount);
        Emulator.keys(Emulator.LEFT, 2);
        assertEquals(0, title.winCount);
        Emulator.keys(Emulator.UP, 2);
        assertEquals(0, title.optionRow);
        Emulator.paint();
        Emulator.softKey("\u540e\u9000");
        assertEquals(0, title.screenState);
    }

    @Test
    public void aLockedOpponentDoesNothingAndAnUnlockedOneStartsTheMatch() throws Exception {
        PingPongMIDlet midlet = Emulator.midlet();
        // With unlocked[0] set to 1 at difficulty 0, the opponent two steps right is locked. FIRE
        // on it gives state 6 and leaves the title shown, while the opponent one step left starts
        // a match at enemy level 2.
        midlet.gameState.unlocked[0] = 1;
        GameMenuCanvas title = Emulator.title();
        Emulator.key(Emulator.FIRE);
        Emulator.keys(Emulator.LEFT, 2);
        Emulator.key(Emulator.FIRE);
        Emulator.keys(Emulator.RIGHT, 2);
        Emulator.paint();
        Emulator.key(Emulator.FIRE);
        assertEquals(6, title.screenState);
        assertTrue(Emulator.shown() == title);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertEquals(2, ((MenuScreen) Emulator.shown()).game.scene.enemy.level);
    }

    @Test
    public void recordsShowTheStoredFiguresOfEachRank() throws Exception {
        PingPongMIDlet midlet = Emulator.midlet();
        GameMenuCanvas title = Emulator.title();
        for (int rank = 0; rank < 3; rank++) {
            // Rank r gets wins 3+r, losses 7+r and unlocked r, so rank 2 reads back 5, 9 and 2.
            // The fresh Tally before load proves that these values come from the store.
            midlet.gameState.wins[rank] = 3 + rank;
            midlet.gameState.losses[rank] = 7 + rank;
            midlet.gameState.unlocked[rank] = rank;
        }
        midlet.saveRecord();
        midlet.gameState = new Tally();
        title.load();
        assertEquals(9, midlet.gameState.losses[2]);
        assertEquals(5, midlet.gameState.wins[2]);
        assertEquals(2, title.unlocked[2]);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // rankIndex is clamped to the range 0 to 2.
        Emulator.key(Emulator.LEFT);
        assertEquals(0, title.rankIndex);
        Emulator.keys(Emulator.RIGHT, 3);
        assertEquals(2, title.rankIndex);
        Emulator.paint();
    }

    @Test
    public void helpAndAboutScrollWithinTheirText() throws Exception {
        GameMenuCanvas title = Emulator.title();
        Emulator.keys(Emulator.DOWN, 2);
        Emulator.key(Emulator.FIRE);
        // helpScroll stops at 0 going up and at 19 after 25 DOWNs.
        Emulator.key(Emulator.UP);
        assertEquals(0, title.helpScroll);
        Emulator.keys(Emulator.DOWN, 25);
        assertEquals(19, title.helpScroll);
        Emulator.paint();
        Emulator.softKey("\u540e\u9000");
        // After going back from help, one DOWN reaches entry 3, which opens state 4. Its
        // scrollOffset stops at 5 after 8 DOWNs.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(4, title.screenState);
        Emulator.key(Emulator.UP);
        assertEquals(0, title.scrollOffset);
        Emulator.keys(Emulator.DOWN, 8);
        assertEquals(5, title.scrollOffset);
        Emulator.paint();
    }

    @Test
    public void settingsAreWrittenOnLeavingTheMenuAndReadBackNextTime() throws Exception {
        PingPongMIDlet midlet = Emulator.midlet();
        Emulator.match(2, 1, 0, false);
        RecordStore store = RecordStore.openRecordStore("PingPong", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Record 1 holds a boolean and then ints. After the first int is skipped, the next two
        // read winCount 1 and difficulty 2.
        assertTrue(record.readBoolean());
        record.readInt();
        assertEquals(1, record.readInt());
        assertEquals(2, record.readInt());
        GameMenuCanvas title = Emulator.title();
        midlet.gameState = new Tally();
        title.load();
        assertEquals(2, title.difficulty);
        assertEquals(1, title.winCount);
    }

    @Test
    public void aMissingOrInvalidRecordIsReset() throws Exception {
        Emulator.match(2, 1, 0, false);
        GameMenuCanvas title = Emulator.title();
        RecordStore store = RecordStore.openRecordStore("PingPong", false);
        byte[] invalid = store.getRecord(1);
        // Byte 12 is the low byte of the difficulty int. Setting it to 7 puts difficulty outside 0
        // to 2, so load resets both settings to 0.
        invalid[12] = 7;
        store.setRecord(1, invalid, 0, invalid.length);
        store.closeRecordStore();
        title.load();
        assertEquals(0, title.difficulty);
        assertEquals(0, title.winCount);
        Emulator.match(2, 1, 0, false);
        title = Emulator.title();
        // With the whole store deleted, load recreates it with exactly one record.
        RecordStore.deleteRecordStore("PingPong");
        title.load();
        assertEquals(0, title.difficulty);
        store = RecordStore.openRecordStore("PingPong", false);
        assertEquals(1, store.getNumRecords());
        // a store whose only record was deleted: the reset record is record 1 again, and kept
        store.deleteRecord(1);
        store.closeRecordStore();
        title.load();
        Emulator.match(2, 1, 0, false);
        Emulator.title();
        store = RecordStore.openRecordStore("PingPong", false);
        byte[] kept = store.getRecord(1);
        store.closeRecordStore();
        // Difficulty 2, written by the later match, persisted in record 1.
        assertEquals(2, kept[12]);
    }
}
