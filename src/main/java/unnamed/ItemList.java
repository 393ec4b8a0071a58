/*
 * Keeps a bounded inventory as a Vector of 11-byte slot records, or null for an emptied slot, and
 * reads fields out of them through readField. Adding first tops up slots that already hold the
 * same item id. The remainder then goes into null slots, and finally into new slots appended up to
 * capacity, each slot capped by the limit stackMode selects. Removal drains matching slots in
 * index order and nulls each one it empties rather than deleting it, so the other slots keep their
 * indices. Item ids are 1-based indexes into CommandDispatcher's tile and sprite tables.
 */
package unnamed;

import java.util.Vector;

public final class ItemList
{

    /**
     * capacity caps only how far the add loops append; the Vector itself can still grow past it
     * through setOrAppend.
     */
    public ItemList(int capacity, int stackMode)
    {
        this.capacity = capacity;
        items = new Vector(this.capacity);
        this.stackMode = stackMode;
    }

    // Slot record layout: byte 0 = count, bytes 1-2 = item id.
    public final int readField(int i, int j)
    {
        // Out-of-range and null slots both yield -1, so id searches skip them when the id is
        // positive.
        if(j >= items.size())
            return -1;
        byte data[];
        if((data = (byte[])getSlotData(j)) == null)
            return -1;
        switch(i)
        {
        case 0:
            return ResourceReader.readBigEndian(data, 1, 2);

        case 1:
            return ResourceReader.readBigEndian(data, 0, 1) & 0xff;

        case 2:
            return ResourceReader.readBigEndian(data, 3, 1);

        case 3:
            return ResourceReader.readBigEndian(data, 4, 1);

        case 4:
            return ResourceReader.readBigEndian(data, 5, 2);

        case 5:
            return ResourceReader.readBigEndian(data, 7, 1);

        case 6:
            return ResourceReader.readBigEndian(data, 8, 1);

        case 7:
            return ResourceReader.readBigEndian(data, 9, 2);
        }
        // Any selector outside 0 to 7 prints this fixed message and returns -1.
        System.out.println("\u63D0\u53D6\u5305\u88F9\u4FE1\u606F\u53C2\u6570\u4E0D\u6B63\u786E");
        return -1;
    }

    // Maximum count per slot: 99 when stacking, 1 otherwise.
    private int stackLimit()
    {
        int limit = 0;
        // Any other stackMode value leaves the limit at 0.
        if(stackMode == 1) limit = 99;
        else if(stackMode == 0) limit = 1;

        return limit;
    }

    /**
     * Returns true only when the whole amount was placed; anything placed before the space ran out
     * stays in the list even when this returns false. For example, with a limit of 99, adding 10
     * to a slot holding 95 fills it to 99, and the remaining 6 go into the first null slot.
     */
    public final boolean addItem(int id, int amount)
    {
        int limit = stackLimit();
        // A zero total skips the top-up pass, since no slot can then hold a positive count of this
        // id.
        if(countItem(id) != 0)
        {
            for(int idx = 0; idx < items.size(); idx++)
                if(readField(0, idx) == id)
                {
                    if((amount = stackInto(idx, amount, limit)) == 0)
                        return true;
                }
            
        }
        for(int idx = 0; idx < items.size(); idx++)
        {
            if(getSlotData(idx) != null)
                continue;
            if(amount <= limit)
            {
                overwriteItemAt(amount, id, idx);
                return true;
            }
            amount -= limit;
            overwriteItemAt(limit, id, idx);
        }

        // Starting at items.size() makes setOrAppend append, so the new record lands at index idx.
        for(int idx = items.size(); idx < capacity; idx++)
            if(amount <= limit)
            {
                putItemAt(amount, id, idx);
                return true;
            } else
            {
                amount -= limit;
                putItemAt(limit, id, idx);
            }

        // At this point amount is what found no room.
        if(amount != 0)
            System.out.println("\u7269\u54C1\u680F\u5DF2\u6EE1\u3002");
        return amount == 0;
    }

    /**
     * Same placement as addItem, but it reports no result.
     */
    public final void insertItem(int id, int amount)
    {
        int limit = stackLimit();
        if(countItem(id) != 0)
        {
            for(int idx = 0; idx < items.size(); idx++)
                if(readField(0, idx) == id)
                {
                    if((amount = stackInto(idx, amount, limit)) == 0)
                        return;
                }
            
        }
        for(int idx = 0; idx < items.size(); idx++)
        {
            if(getSlotData(idx) != null)
                continue;
            if(amount <= limit)
            {
                overwriteItemAt(amount, id, idx);
                return;
            }
            amount -= limit;
            overwriteItemAt(limit, id, idx);
        }

        for(int idx = items.size(); idx < capacity; idx++)
            if(amount <= limit)
            {
                putItemAt(amount, id, idx);
                return;
            } else
            {
                amount -= limit;
                putItemAt(limit, id, idx);
            }

        if(amount != 0)
            System.out.println("\u7269\u54C1\u680F\u5DF2\u6EE1\u3002");
    }
	
    /**
     * Returns the first slot whose id equals j, or -1 if none does.
     */
    public final int findSlot(int j)
    {
        for(int k=0;k<items.size();k++)
        if(readField(0, k) == j)return k;
        return -1;
    }

    /**
     * Drains item i from matching slots in order until j units are gone. If the total held is
     * below j, the rest is silently dropped.
     */
    public final void removeItem(int i, int j)
    {
        if(j == 0)
            return;
        for(int k = 0; k < items.size(); k++)
        {
            if(getSlotData(k) == null)
                continue;
            if(readField(0, k) != i)
                continue;
            if((j = consumeAt(k, j)) == 0)
                break;
        }

    }

    /**
     * Takes up to toggle units from one slot and returns what is still owed. For example, a count
     * of 5 with toggle 8 nulls the slot and returns 3. A null slot returns toggle unchanged.
     */
    public final int consumeAt(int slot, int toggle)
    {
        if(toggle == 0)
            return 0;
        if(getSlotData(slot) != null)
        {
            int amount = toggle;
            int idx = slot;
            int zero = 0;
            if((zero = readField(1, idx)) <= amount)
            {
                // The slot is nulled rather than removed, so later indices stay valid for the
                // caller's loop.
                setSlotRaw(null, idx);
                amount -= zero;
            } else
            {
                setCount(idx, zero - amount);
                amount = 0;
            }
            toggle = amount;
        }
        return toggle;
    }

    /**
     * Bytes 6 to 10 of the record stay zero from array creation, so every field beyond count and
     * id starts at zero.
     */
    public final void putItemAt(int i, int j, int k)
    {
        byte data[];
        (data = new byte[11])[0] = (byte)i;
        data[1] = (byte)(j >> 8);
        data[2] = (byte)j;
        data[3] = 0;
        data[4] = 0;
        data[5] = 0;
        data[3] = 0;
        data[4] = 0;
        data[5] = 0;
        setOrAppend(data, k);
    }

    /**
     * Unlike putItemAt, this needs idx to be an existing slot, because Vector.setElementAt throws
     * otherwise.
     */
    public final void overwriteItemAt(int count, int slot, int idx)
    {
        byte buf[] = new byte[11];
        buf[0] = (byte)count;
        buf[1] = (byte)(slot >> 8);
        buf[2] = (byte)slot;
        buf[3] = 0;
        buf[4] = 0;
        buf[5] = 0;
        buf[3] = 0;
        buf[4] = 0;
        buf[5] = 0;
        setSlotRaw(buf, idx);
    }

    public final int countItem(int i)
    {
        int j = 0;
        for(int k = 0; k < items.size(); k++)
            if(readField(0, k) == i)
                j += readField(1, k);

        return j;
    }

    /**
     * Raises slot i toward limit k and returns the part of j that does not fit. For example, with
     * a count of 95, j of 10 and k of 99, the slot becomes 99 and 6 is returned.
     */
    private int stackInto(int i, int j, int k)
    {
        int l = 0;
        if((l = readField(1, i)) + j > k)
        {
            j -= k - l;
            setCount(i, k);
        } else
        {
            setCount(i, l + j);
            j = 0;
        }
        return j;
    }

    private void setCount(int i, int j)
    {
        byte data[];
        (data = (byte[])getSlotData(i))[0] = (byte)j;
        setSlotRaw(data, i);
    }

    public final void clearSlot(int i)
    {
        // Unlike nulling a slot, this shifts every later slot down by one index.
        items.removeElementAt(i);
    }

    public final void setOrAppend(Object holder, int slot)
    {
        // Any slot at or beyond the size appends at the end, not at that index, so callers must
        // pass exactly size to keep the index right.
        if(slot >= items.size())
            items.addElement(holder);
        else
            items.setElementAt(holder, slot);
    }

    public final void setSlotRaw(Object holder, int slot)
    {
        items.setElementAt(holder, slot);
    }

    public final Object getSlotData(int i)
    {
        if(i >= items.size())
        {
            return null;
        } else
        {
            return items.elementAt(i);
        }
    }

    public final LevelInfo2 getItemDef(int slot)
    {
        int i = readField(0, slot);
        // This also catches the -1 that readField returns for an empty slot.
        if(i < 1)
            return null;
        return CommandDispatcher.tiles[i - 1];
    }

    public final LevelInfo getEquipDef(int i)
    {
        int j = readField(0, i);
        // Ids are 1-based here as well; slot i must hold a record with id 1 or more for this index
        // to exist.
        return CommandDispatcher.sprites[j - 1];
    }

    public Vector items;
    private int stackMode;
    private int capacity;
}
