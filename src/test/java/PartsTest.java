/*
 * Tests three parts outside of play: the MIDlet's shared key state, a fresh ActionSlots built on a
 * stepped match, and MathUtil's static sqrt, atan2, sin and cos; only the first two need the
 * emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The key flags, the overlay slots and the fixed-point maths the match rests on. */
public class PartsTest {

    @Test
    public void aHeldKeyDoesNotPressAgainUntilReleased() throws Exception {
        BitFlags keys = Emulator.midlet().screenManager.keyState;
        keys.reset();
        keys.press(0x4000L);
        assertTrue(keys.isPressed(0x4000L));
        // A press lasts until clearEdges; pressing again while still held gives no new press, and
        // only release clears the held bit.
        keys.clearEdges();
        assertFalse(keys.isPressed(0x4000L));
        keys.press(0x4000L);
        assertFalse(keys.isPressed(0x4000L));
        assertEquals(0x4000L, keys.getHeld());
        keys.release(0x4000L);
        assertEquals(0L, keys.getHeld());
        keys.press(0x4000L);
        assertTrue(keys.isPressed(0x4000L));
    }

    @Test
    public void actionSlotsStartRunFinishAndClearTheirTasks() throws Exception {
        GameScreen game = Emulator.match(0, 0, 0, true);
        ActionSlots slots = new ActionSlots(game);
        Bounds area = new Bounds();
        assertEquals(0, slots.getSlotState(2));
        // Slot -1 is refused, an empty slot reads state 2 and cannot be finished, and a null task
        // type is refused.
        assertFalse(slots.startSlot(-1, ActionSlots.SCORE_TASK_TYPE, area));
        assertEquals(2, slots.getSlotState(0));
        assertFalse(slots.finishSlot(0));
        assertFalse(slots.startSlot(0, ActionSlots.NULL_TASK_TYPE, area));
        assertTrue(slots.startSlot(0, ActionSlots.SCORE_TASK_TYPE, area));
        assertEquals(1, slots.getSlotState(0));
        assertFalse(slots.isSlotActive(0));
        assertTrue(slots.resetSlot(0));
        assertTrue(slots.updateSlot(0));
        assertFalse(slots.isSlotFinished(0));
        assertTrue(slots.finishSlot(0));
        assertTrue(slots.isSlotFinished(0));
        // Once a slot has finished, update returns false; clearing it returns it to state 2 with
        // no task.
        assertFalse(slots.updateSlot(0));
        assertTrue(slots.clearSlot(0));
        assertEquals(2, slots.getSlotState(0));
        assertEquals(ActionSlots.NULL_TASK_TYPE, slots.getSlotType(0));
    }

    @Test
    public void fixedPointRootAnglesAndSines() {
        assertEquals(0, MathUtil.sqrt(0));
        assertEquals(32, MathUtil.sqrt(1024));
        assertEquals(31, MathUtil.sqrt(1023));
        // Long.MAX_VALUE still roots correctly, since the search bit starts at 1L << 62.
        assertEquals(3037000499L, MathUtil.sqrt(Long.MAX_VALUE));
        assertEquals(45, MathUtil.atan2(1, 1));
        assertEquals(135, MathUtil.atan2(1, -1));
        assertEquals(-135, MathUtil.atan2(-1, -1));
        assertEquals(-45, MathUtil.atan2(-1, 1));
        assertEquals(90, MathUtil.atan2(PingPongMIDlet.toFixed(300), 0));
        assertEquals(180, MathUtil.atan2(0, -5));
        // Trace: d = 63 gives 1000·912 < 2000·465, so the loop stops at d = 64; 64 is 22000 past
        // the tangent against 18000 for 63, so 63 wins.
        assertEquals(63, MathUtil.atan2(2000, 1000));
        assertEquals(512, MathUtil.sin(30));
        assertEquals(-1024, MathUtil.sin(-90));
        assertEquals(512, MathUtil.cos(60));
        assertEquals(-1024, MathUtil.cos(180));
        // cos(240) is sin(330), which gives -SINE[30], that is -512.
        assertEquals(-512, MathUtil.cos(240));
        assertEquals(512, MathUtil.sin(390));
    }
}
