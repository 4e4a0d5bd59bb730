/**
 * Tracks input bits as held, newly pressed and newly released masks. Press acts only when some bit
 * of its mask is idle, and release makes the bits idle again. Edge masks build up until
 * clearEdges, so read them before clearing.
 */
public class BitFlags
{
    public BitFlags()
    {
        this.reset();
    }

    public void reset()
    {
        this.held = 0;
        this.pressed = 0;
        this.released = 0;
        // -1 sets all 64 bits, so every bit starts idle and can be pressed.
        this.idle = -1;
    }

    public void press(long mask)
    {
        if ((this.idle & mask) != 0)
        {
            this.held |= mask;
            this.pressed |= mask;
            this.idle ^= ((this.held & mask) != 0 ? mask : 0);
        }
    }

    public void release(long mask)
    {
        if ((this.held & mask) != 0)
            this.held ^= mask;

        this.released |= mask;
        this.idle |= mask;
    }

    public void clearEdges()
    {
        this.pressed = 0;
        this.released = 0;
    }

    public boolean isPressed(long mask)
    {
        if ((this.pressed & mask) != 0)
            return true;

        return false;
    }

    public long getPressed()
    {
        return this.pressed;
    }

    public long getHeld()
    {
        return this.held;
    }

    private long held;
    private long pressed;
    private long released;
    private long idle;
}
