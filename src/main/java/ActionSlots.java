/*
 * Runs up to two overlay tasks (scanline wipe in, scanline wipe out, score board, win/lose screen)
 * on top of the game. The constructor makes one instance of each task type and stores it in
 * registry. startSlot points a slot at that shared registry instance instead of creating a new
 * one, so both slots can hold the very same Task object. Each frame the caller runs updateAll and
 * drawAll. Both loops skip slots that are empty or whose task is inactive, and updates also stop
 * once a task reaches its duration. slotTypes is kept in step with slots, so it holds
 * NULL_TASK_TYPE whenever a slot is null.
 */
import javax.microedition.lcdui.Graphics;

public class ActionSlots{
	public static final int NULL_TASK_TYPE =0;
    public static final int SCANLINE_WIPE_IN_TASK_TYPE =1;
    public static final int SCANLINE_WIPE_OUT_TASK_TYPE =2;
    public static final int SCORE_TASK_TYPE =3;
    public static final int WINLOSE_TASK_TYPE =4;
    /**
     * Valid slot indices are 0 and 1. Any other index reports SLOT_STATE_INVALID, and every
     * per-slot method then returns false or NULL_TASK_TYPE without touching the arrays.
     */
    private static final int MAX_ACTION_SLOTS = 2;
    /**
     * Size of registry. The four real task types 1..4 map to entries 0..3 through typeIndex.
     */
    private static final int TASK_TYPE_COUNT = 4;
    public static final int SLOT_STATE_INVALID = 0; /* 无效槽位 */
    public static final int SLOT_STATE_OCCUPIED = 1; /* 槽位已被占用 */
    public static final int SLOT_STATE_EMPTY = 2; /* 槽位为空 */
    
    public Task[] slots;//存放当前正在运行的Task槽位列表
    public int[] slotTypes;// task槽位类型列表
    /**
     * Holds one instance per task type, filled once in the constructor. Later starts reuse these
     * objects, so a task's frame state carries over between starts unless prepare resets it.
     */
    public Task[] registry;//存放各类型的任务
    public ScanlineWipeIn wipeIn;
    public ScanlineWipeOut wipeOut;
    public ScoreBoard scorePanel;
    public WinLoseScreen winLosePanel;
    public int homeScore;
    public int awayScore;
    public GameScreen game;
    public int homeSets;
    public int awaySets;
    public int opponent;
    public boolean matchOver;
    public int outcome;
    public int resultOpponent;
    public int caption;
    
    public ActionSlots(GameScreen game) {
        this.slots = new Task[MAX_ACTION_SLOTS];
        this.slotTypes = new int[MAX_ACTION_SLOTS];
        this.registry = new Task[TASK_TYPE_COUNT];
        this.game = game;
        for (int slotIndex = 0; slotIndex < MAX_ACTION_SLOTS; slotIndex++) {
            this.slots[slotIndex] = null;
        }
        for (int typeIndex = 0; typeIndex < TASK_TYPE_COUNT; typeIndex++) {
            this.registry[typeIndex] = null;
        }

        this.wipeIn = new ScanlineWipeIn(this);
        this.wipeOut = new ScanlineWipeOut(this);
        this.scorePanel = new ScoreBoard(this);
        this.winLosePanel = new WinLoseScreen(this);

        // typeIndex subtracts SCANLINE_WIPE_IN_TASK_TYPE, so for example SCORE_TASK_TYPE 3 lands
        // in registry[2].
        this.registry[typeIndex(ActionSlots.SCANLINE_WIPE_IN_TASK_TYPE)] = this.wipeIn;
        this.registry[typeIndex(ActionSlots.SCANLINE_WIPE_OUT_TASK_TYPE)] = this.wipeOut;
        this.registry[typeIndex(ActionSlots.SCORE_TASK_TYPE)] = this.scorePanel;
        this.registry[typeIndex(ActionSlots.WINLOSE_TASK_TYPE)] = this.winLosePanel;

        // Runs tick once on every registered task right after the registry is filled. It returns
        // early on the first task whose tick fails.
        this.tickAll();
    }

    public boolean startSlot(int slotIndex, int taskType, Bounds bounds) {
        if (this.getSlotState(slotIndex) == SLOT_STATE_INVALID) {
            return false;
        }
        // An occupied slot is emptied before the new type is checked, so a failed start leaves the
        // slot empty rather than still running its previous task.
        if (this.getSlotState(slotIndex) == SLOT_STATE_OCCUPIED) {
            this.clearSlot(slotIndex);
        }
        int typeIndex = typeIndex(taskType);
        if (typeIndex == -1) {
            this.slots[slotIndex] = null;
            return false;
        }
        // Assigns the shared registry object. If both slots start the same type, they advance and
        // reset one frame counter together.
        this.slots[slotIndex] = this.registry[typeIndex];
        this.slotTypes[slotIndex] = taskType;
        // prepare decides whether the start succeeds. On false the slot is returned to the empty
        // state, with a null task and NULL_TASK_TYPE.
        if (this.slots[slotIndex].prepare(bounds)) {
            return true;
        }
        this.slots[slotIndex] = null;
        this.slotTypes[slotIndex] = ActionSlots.NULL_TASK_TYPE;
        return false;
    }

    public boolean drawAll(Graphics g) {
        for (int slotIndex = 0; slotIndex < MAX_ACTION_SLOTS; slotIndex++) {
            this.drawSlot(g, slotIndex);
        }
        return true;
    }

    /**
     * Renders only when the slot is occupied and its task's frame is not -1. The result of render
     * is passed back to the caller.
     */
    public boolean drawSlot(Graphics g, int slotIndex) {
        if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
            return false;
        }
        if (!this.isSlotActive(slotIndex)) {
            return false;
        }
        return this.slots[slotIndex].render(g);
    }

    public boolean updateAll() {
        for (int slotIndex = 0; slotIndex < MAX_ACTION_SLOTS; slotIndex++) {
            this.updateSlot(slotIndex);
        }
        return true;
    }

    /**
     * Adds one frame only while the task is active and not yet finished, so frame stops at
     * duration. Example: with duration 10, a call at frame 9 moves it to 10, and the next call
     * returns false without advancing.
     */
    public boolean updateSlot(int slotIndex) {
        if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
            return false;
        }
        if (!this.isSlotActive(slotIndex)) {
            return false;
        }
        if (this.isSlotFinished(slotIndex)) {
            return false;
        }
        return this.slots[slotIndex].advance();
    }

    /**
     * Restarts only an inactive task, one whose frame is -1, by setting frame to 0. This makes the
     * task active again. An active task is left as is.
     */
    public boolean resetSlot(int slotIndex) {
        if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
            return false;
        }
        if (this.isSlotActive(slotIndex)) {
            return false;
        }
        return this.slots[slotIndex].reset();
    }

    public boolean isSlotActive(int slotIndex) {
        if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
            return false;
        }
        return this.slots[slotIndex].isActive();
    }

    /**
     * Jumps frame straight to duration. isSlotFinished reports false for an inactive task, so an
     * inactive task is also forced to duration here.
     */
    public boolean finishSlot(int slotIndex) {
        if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
            return false;
        }
        if (this.isSlotFinished(slotIndex)) {
            return false;
        }
        return this.slots[slotIndex].finish();
    }

    /**
     * Only drops the slot's reference. The registry instance keeps its current frame for the next
     * startSlot of that type.
     */
    public boolean clearSlot(int slotIndex) {
        if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
            return false;
        }
        this.slots[slotIndex] = null;
        this.slotTypes[slotIndex] = NULL_TASK_TYPE;
        return true;
    }

    public boolean clearAll() {
        for (int slotIndex = 0; slotIndex < MAX_ACTION_SLOTS; slotIndex++) {
            if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
                continue;
            }
            this.slots[slotIndex] = null;
            this.slotTypes[slotIndex] = NULL_TASK_TYPE;
        }
        return true;
    }

    /**
     * Walks the registry, not the slots, so every task ticks whether or not it is in a slot. A
     * false from one tick stops the loop, and later types are not ticked that round.
     */
    public boolean tickAll() {
        for (int typeIndex = 0; typeIndex < TASK_TYPE_COUNT; typeIndex++) {
            if (this.registry[typeIndex] != null) {
                if (!this.registry[typeIndex].tick())
                    return false;
            }
        }
        return true;
    }

    public int getSlotType(int slotIndex) {
        if (!this.isValidSlot(slotIndex)) {
            return NULL_TASK_TYPE;
        }
        return this.slotTypes[slotIndex];
    }

    /**
     * An empty or inactive slot counts as not finished. This lets updateSlot and finishSlot treat
     * it as still open.
     */
    public boolean isSlotFinished(int slotIndex) {
        boolean result;
        do {
            if (this.getSlotState(slotIndex) != SLOT_STATE_OCCUPIED) {
                result = false;
                return result;
            }
            if (!this.isSlotActive(slotIndex)) {
                result = false;
                return result;
            }
            result = this.slots[slotIndex].isFinished();
        } while(false);
        return result;
    }

    public int getSlotState(int slotIndex) {
        int result;
        if (!this.isValidSlot(slotIndex)) {
            result = SLOT_STATE_INVALID;
            return result;
        }

        // SLOT_STATE_INVALID means the index is out of range. A valid but empty slot is
        // SLOT_STATE_EMPTY.
        result = this.slots[slotIndex] != null ? SLOT_STATE_OCCUPIED : SLOT_STATE_EMPTY;

        return result;
    }

    private boolean isValidSlot(int slotIndex) {
        boolean result;
        if (slotIndex >= 0 && slotIndex < MAX_ACTION_SLOTS) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * NULL_TASK_TYPE maps to 0 - 1 = -1, the same value as an unknown type. startSlot therefore
     * rejects it. WINLOSE_TASK_TYPE 4 maps to 3, the last registry entry.
     */
    private int typeIndex(int taskType) {
        int result;
        switch (taskType) {
            default: {
                result = -1;
                break;
            }

            case NULL_TASK_TYPE: /* 0 -> -1 */
            case SCANLINE_WIPE_IN_TASK_TYPE: /* 1 -> registry[0] */
            case SCANLINE_WIPE_OUT_TASK_TYPE: /* 2 -> registry[1] */
            case SCORE_TASK_TYPE: /* 3 -> registry[2] */
            case WINLOSE_TASK_TYPE: {
                result = taskType - SCANLINE_WIPE_IN_TASK_TYPE;
                break;
            }
        }
        return result;
    }
}
