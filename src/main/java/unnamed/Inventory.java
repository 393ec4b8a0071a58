/*
 * Keeps a bounded list of item slots, each either null or an 11-byte record with a count in byte
 * 0, a two-byte item id in bytes 1–2 and further small fields after them. addItem and putItem
 * first top up stacks already holding the id, then refill null holes left by clearSlot, then
 * append new slots until capacity is reached. consumeItem drains matching slots and turns emptied
 * ones back into null holes. The stack limit comes from the mode given at construction, and
 * countItem, indexOfItem and the item lookups all read the id through getSlotField.
 */
package unnamed;

import java.util.Vector;

public class Inventory
{
    /**
     * Holds byte[] records or null; its size can be below capacity, and positions past its size
     * read as empty.
     */
    public Vector slots;
    private int mode;
    public int capacity;

    public Inventory(int capacity, int mode)
    {
        this.capacity = capacity;
        slots = new Vector<>(this.capacity);
        this.mode = mode;
    }

    /**
     * Returns -1 for a slot past the end, an empty slot or an unknown field index. Field 0 is the
     * id from bytes 1–2 and field 1 is the count from byte 0 masked to 0–255, so a stored 0xC8
     * reads as 200. Fields 2, 3, 5 and 6 are single bytes at 3, 4, 7 and 8, and fields 4 and 7 are
     * two bytes at 5 and 9.
     */
    public int getSlotField(int fieldIdx, int slot)
    {
        int value = -1;
        if (slot >= slots.size())
        {
            return -1;
        }
        Object o = getSlotObject(slot);
        if (o == null)
        {
            return -1;
        }
        byte[] byteArr = (byte[]) o;
        switch (fieldIdx)
        {
            case 0:
                value = ResourceReader.readBigEndian(byteArr, 1, 2);
                break;
            case 1:
                value = ResourceReader.readBigEndian(byteArr, 0, 1) & 0xff;
                break;
            case 2:
                value = ResourceReader.readBigEndian(byteArr, 3, 1);
                break;
            case 3:
                value = ResourceReader.readBigEndian(byteArr, 4, 1);
                break;
            case 4:
                value = ResourceReader.readBigEndian(byteArr, 5, 2);
                break;
            case 5:
                value = ResourceReader.readBigEndian(byteArr, 7, 1);
                break;
            case 6:
                value = ResourceReader.readBigEndian(byteArr, 8, 1);
                break;
            case 7:
                value = ResourceReader.readBigEndian(byteArr, 9, 2);
                break;
            default:
                System.out.println("提取包裹信息参数不正确");
                break;
        }
        return value;
    }

    public boolean isModeZero()
    {
        return mode == 0;
    }

    public boolean isModeOne()
    {
        return mode == 1;
    }

    public int getSlotCount()
    {
        return slots.size();
    }

    /**
     * Mode 1 stacks up to 99 per slot, mode 0 holds one per slot, and any other mode yields 0.
     */
    public int getStackLimit()
    {
        int limit = 0;
        if (this.isModeOne())
        {
            limit = 99;
        }
        else
        {
            if (this.isModeZero())
            {
                limit = 1;
            }
        }
        return limit;
    }

    /**
     * Works in three passes. For example, with limit 99, a slot holding 95 of id 7 and amount 10,
     * the first pass fills that slot to 99 leaving 6, and a later pass puts those 6 into one empty
     * or new slot. Returns true as soon as the whole amount is placed.
     */
    public boolean addItem(int itemId, int amount)
    {
        int stackLimit = getStackLimit();
        // countItem only decides whether the top-up pass runs; the pass itself scans every slot
        // for a matching id.
        if (countItem(itemId) != 0)
        {
            for (int i = 0; i < slots.size(); i++)
            {
                if (getSlotField(0, i) == itemId)
                {
                    amount = stackInto(i, amount, stackLimit);
                    if (amount == 0)
                    {
                        return true;
                    }
                }
            }
        }
        // Null holes inside the vector are reused before the vector grows, and each hole takes at
        // most stackLimit.
        for (int i = 0; i < slots.size(); i++)
        {
            if (getSlotObject(i) == null)
            {
                if (amount <= stackLimit)
                {
                    storeItem(amount, itemId, i);
                    return true;
                }
                amount -= stackLimit;
                storeItem(stackLimit, itemId, i);
            }
        }
        // Each placeItem here appends, since i always equals the current vector size at that
        // point; the loop stops at capacity.
        for (int i = slots.size(); i < capacity; i++)
        {
            if (amount <= stackLimit)
            {
                placeItem(amount, itemId, i);
                return true;
            }
            amount -= stackLimit;
            placeItem(stackLimit, itemId, i);
        }
        // Reached only when capacity ran out with part of the amount unplaced; slots already
        // filled keep what they got.
        if (amount != 0)
        {
            System.out.println("物品栏已满。");
        }
        return amount == 0;
    }

    /**
     * Same three-pass placement as addItem but with no result; anything left after capacity is
     * reached is dropped after the message.
     */
    public void putItem(int itemId, int amount)
    {
        int stackLimit = getStackLimit();
        if (countItem(itemId) != 0)
        {
            for (int i = 0; i < slots.size(); i++)
            {
                if (getSlotField(0, i) == itemId)
                {
                    amount = stackInto(i, amount, stackLimit);
                    if (amount == 0)
                    {
                        return;
                    }
                }
            }
        }
        for (int i = 0; i < slots.size(); i++)
        {
            if (getSlotObject(i) == null)
            {
                if (amount <= stackLimit)
                {
                    storeItem(amount, itemId, i);
                    return;
                }
                amount -= stackLimit;
                storeItem(stackLimit, itemId, i);
            }
        }
        for (int i = slots.size(); i < capacity; i++)
        {
            if (amount <= stackLimit)
            {
                placeItem(amount, itemId, i);
                return;
            }
            amount -= stackLimit;
            placeItem(stackLimit, itemId, i);
        }
        if (amount != 0)
        {
            System.out.println("物品栏已满。");
        }
    }

    /**
     * Returns the first slot whose id matches, or -1; empty slots read id -1 and so never match a
     * positive id.
     */
    public int indexOfItem(int itemId)
    {
        for (int i = 0; i < slots.size(); i++)
        {
            if (getSlotField(0, i) == itemId)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drains matching slots from the front. If they hold less than amount, all of them become
     * empty and the shortfall is not reported.
     */
    public void consumeItem(int itemId, int amount)
    {
        if (amount == 0)
        {
            return;
        }
        for (int i = 0; i < slots.size(); i++)
        {
            if (getSlotObject(i) != null && getSlotField(0, i) == itemId)
            {
                amount = consumeFromSlot(i, amount);
                if (amount == 0)
                    return;
            }
        }
    }

    /**
     * Returns the part of amt this slot could not supply; an empty slot supplies nothing.
     */
    public int consumeFromSlot(int idx, int amt)
    {
        if (amt == 0)
            return 0;
        else
        {
            return (this.getSlotObject(idx) == null) ? amt : this.takeFromSlot(idx, amt);
        }
    }

    /**
     * Writes a fresh record with the count and the id high byte first, the other bytes zero.
     * Through setSlotObject it appends when slot is at or past the end, so it can grow the list.
     */
    public void placeItem(int count, int itemId, int slot)
    {
        byte[] byteArr = new byte[11];
        byteArr[0] = (byte) count;
        byteArr[1] = (byte) (itemId >> 8);
        byteArr[2] = (byte) itemId;
        byteArr[3] = 0;
        byteArr[4] = 0;
        byteArr[5] = 0;
        byteArr[3] = 0;
        byteArr[4] = 0;
        byteArr[5] = 0;
        setSlotObject(byteArr, slot);
    }

    /**
     * Builds the same record as placeItem but only overwrites an existing position, so idx must be
     * below the current size.
     */
    public void storeItem(int count, int itemId, int idx)
    {
        byte[] arr = new byte[11];
        arr[0] = (byte) count;
        arr[1] = (byte) (itemId >> 8);
        arr[2] = (byte) itemId;
        arr[3] = 0;
        arr[4] = 0;
        arr[5] = 0;
        arr[3] = 0;
        arr[4] = 0;
        arr[5] = 0;
        this.replaceSlotObject(arr, idx);
    }

    /**
     * Sums field 1 over all slots with this id; empty slots read id -1 and are skipped for any
     * positive id.
     */
    public int countItem(int itemId)
    {
        int amt = 0;
        for (int i = 0; i < slots.size(); i++)
        {
            if (this.getSlotField(0, i) == itemId)
            {
                amt += this.getSlotField(1, i);
            }
        }
        return amt;
    }

    /**
     * Adds amt to the slot's count, capped at limit, and returns the overflow; for count 95, amt
     * 10 and limit 99 the slot becomes 99 and 6 is returned.
     */
    public int stackInto(int slot, int amt, int limit)
    {
        int count = getSlotField(1, slot);
        int rest;
        if (count + amt > limit)
        {
            int space = limit - count;
            rest = amt - space;
            setSlotCount(slot, limit);
        }
        else
        {
            setSlotCount(slot, count + amt);
            rest = 0;
        }
        return rest;
    }

    /**
     * When the slot holds no more than amt it is set to null and the rest of amt is returned, so
     * count 3 and amt 5 returns 2. Otherwise count 10 and amt 5 leaves 5 and returns 0.
     */
    public int takeFromSlot(int idx, int amt)
    {
        int count = this.getSlotField(1, idx);
        if (count <= amt)
        {
            this.clearSlot(idx);
            return amt - count;
        }
        else
        {
            this.setSlotCount(idx, count - amt);
            return 0;
        }
    }

    /**
     * The slot must hold a record. The count is written into byte 0 of that same array with a byte
     * cast, so values above 255 wrap.
     */
    public void setSlotCount(int slot, int count)
    {
        byte[] lastSlot = (byte[]) this.getSlotObject(slot);
        lastSlot[0] = (byte) count;
        replaceSlotObject(lastSlot, slot);
    }

    /**
     * Leaves a null hole at idx, so later slots keep their indices and additions can reuse the
     * hole.
     */
    public void clearSlot(int idx)
    {
        this.replaceSlotObject(null, idx);
    }

    /**
     * Unlike clearSlot, this shifts every later slot down by one and changes their indices.
     */
    public void removeSlot(int idx)
    {
        slots.removeElementAt(idx);
    }

    /**
     * An index at or past the end appends instead, so the object lands at the current size rather
     * than at idx.
     */
    public void setSlotObject(Object obj, int idx)
    {
        if (isOutOfRange(idx))
        {
            this.slots.addElement(obj);
        }
        else
        {
            this.slots.setElementAt(obj, idx);
        }
    }

    public void replaceSlotObject(Object obj, int idx)
    {
        this.slots.setElementAt(obj, idx);
    }

    public Object getSlotObject(int slot)
    {
        if (slot >= slots.size())
            return null;
        else
            return slots.elementAt(slot);
    }

    /**
     * Item ids are 1-based into CraftData.itemDefs; an empty slot reads id -1 and returns null.
     */
    public Item getItemInfo(int idx)
    {
        int itemId = getSlotField(0, idx);
        if (itemId < 1)
        {
            return null;
        }
        return CraftData.itemDefs[itemId - 1];
    }

    /**
     * Has no empty-slot guard, so the slot must hold a record with an id of at least 1.
     */
    public LevelEntry getItemDef(int slot)
    {
        int itemId = getSlotField(0, slot);
        return CraftData.levelEntries[itemId - 1];
    }

    public boolean isOutOfRange(int idx)
    {
        return idx >= slots.size();
    }

    public void clear()
    {
        slots.removeAllElements();
    }
}
