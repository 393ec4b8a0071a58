package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The command centre's item screens, with what a new player holds after the flight: its two
 * rewards (3 steel, 2 gunpowder) in the bag, its 3000 money, the starter pistol and shotgun.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemScreensTest {
	@BeforeClass
	public static void toTheCommandCentreAfterTheFlight() throws Exception {
		Emulator.startNewGame(1);
		Emulator.waitForMenuState(29);
		// both rewards into the bag, then back to the command centre
		for (int i = 0; i < 2; i++) {
			Emulator.press(53);
			Emulator.press(53);
			Emulator.frames(16);
		}
		Emulator.press(-7);
		Emulator.press(53);
		Emulator.waitForMenuState(20);
		Emulator.frames(2);
		// the centre's greeting: "no thanks", then its last words
		Emulator.press(53);
		Emulator.press(56);
		Emulator.press(53);
		Emulator.press(53);
		assertEquals(null, Emulator.field(Emulator.stage(), "dialog"));
	}

	static int money() throws Exception {
		return Emulator.staticInt("Player2", "score");
	}

	static String toast() throws Exception {
		return (String) Emulator.field(Emulator.menu(), "lastMessage");
	}

	/** Opens a command centre screen past its first-visit help page. */
	static void open(int button, int state) throws Exception {
		Emulator.button(button);
		Emulator.press(53);
		Emulator.frames(2);
		if (Emulator.menuState() == 33) {
			Emulator.press(48);
		}
		assertEquals(state, Emulator.menuState());
	}

	/** Presses keys, then lets a toast go by so that it takes no key of the next step. */
	static void keys(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			Emulator.press(codes[i]);
		}
		Emulator.frames(16);
	}

	@Test
	public void a_theShopBuysForMoneyAndSellsFromTheBag() throws Exception {
		assertEquals(3000, money());
		open(2, 28);
		// tab 2, the shop's goods: one machine part (item 3, 30 x 5 = 150)
		keys(new int[] { 51, 51, 54, 54 });
		assertEquals(2, Emulator.menuInt("equipSub"));
		assertEquals(2, Emulator.menuInt("counter2"));
		keys(new int[] { 53, 53, 53 });
		assertEquals("\u8d2d\u4e70\u6210\u529f", toast());
		assertEquals(2850, money());
		assertEquals(1, Emulator.slotField("weaponSlots", 1, 2));
		// two alloy plates (item 4, 2 x 200) and one fibre (item 6, 300) for a helmet
		keys(new int[] { 54, 53, 54, 53, 53 });
		keys(new int[] { 54, 54, 53, 53, 53 });
		assertEquals(2150, money());
		assertEquals(2, Emulator.slotField("weaponSlots", 1, 3));
		assertEquals(6, Emulator.slotField("weaponSlots", 0, 4));
		// tab 1, the bag: one gunpowder (item 2, 25)
		keys(new int[] { 49, 54, 53, 53, 53 });
		assertEquals("\u51fa\u552e\u6210\u529f", toast());
		assertEquals(2175, money());
		assertEquals(1, Emulator.slotField("weaponSlots", 1, 1));
		// with too little money left for it, a purchase of one steel (100) is refused
		Emulator.setStatic("Player2", "score", 50);
		keys(new int[] { 51, 53, 53, 53 });
		assertEquals("\u91d1\u94b1\u4e0d\u8db3", toast());
		assertEquals(50, money());
		Emulator.setStatic("Player2", "score", 2175);
		// with all 30 bag slots full, a purchase is refused and costs nothing
		Vector items = (Vector) Emulator.field(Emulator.statics("Player2", "weaponSlots"), "items");
		Vector held = (Vector) items.clone();
		items.removeAllElements();
		for (int i = 0; i < 30; i++) {
			// 99 steel (item 1) a slot
			items.addElement(new byte[] { 99, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 });
		}
		keys(new int[] { 53, 53, 53 });
		assertEquals("\u5305\u88f9\u5df2\u6ee1", toast());
		assertEquals(2175, money());
		items.removeAllElements();
		for (int i = 0; i < held.size(); i++) {
			items.addElement(held.elementAt(i));
		}
		Emulator.press(-7);
		assertEquals(20, Emulator.menuState());
	}

	@Test
	public void b_theWorkshopMakesAnItemFromEnoughMaterialsAndMoneyOnly() throws Exception {
		open(3, 27);
		// the rocket launcher (recipe 4) asks for 6 steel: 3 are held
		keys(new int[] { 54, 54, 54, 54, 53, 56, 53, 53 });
		assertEquals(4, Emulator.menuInt("itemCursor"));
		assertEquals("\u6750\u6599\u4e0d\u8db3", toast());
		// with 100 money the sniper rifle (recipe 3, 400) is refused for its price
		Emulator.setStatic("Player2", "score", 100);
		keys(new int[] { 52, 53, 56, 53, 53 });
		assertEquals("\u91d1\u94b1\u4e0d\u8db3", toast());
		Emulator.setStatic("Player2", "score", 2175);
		// the submachine gun (recipe 1): 3 steel, 1 machine part and 200 money
		keys(new int[] { 52, 52, 53, 56, 53, 53 });
		Emulator.frames(20);
		assertEquals("\u5236\u9020\u6210\u529f", toast());
		assertEquals(1975, money());
		assertEquals(0, ((Integer) Emulator.call(Emulator.statics("Player2", "weaponSlots"), "countItem", new Class[] { int.class },
				new Object[] { new Integer(1) })).intValue());
		assertEquals(2, Emulator.slotField("inventory", 0, 2));
		assertEquals(1, ((byte[]) Emulator.statics("CommandDispatcher", "slotStates"))[1]);
		// the falcon helmet (recipe 5, type 6): 2 alloy plates, 1 fibre and 100 money
		keys(new int[] { 54, 54, 54, 54, 53, 56, 53, 53 });
		Emulator.frames(20);
		assertEquals(1875, money());
		assertEquals(6, Emulator.slotField("inventory", 0, 3));
		Emulator.press(-7);
		assertEquals(20, Emulator.menuState());
	}

	static byte[] weaponOrder() throws Exception {
		return (byte[]) Emulator.statics("Player2", "weaponOrder");
	}

	@Test
	public void c_theInventoryViewsEquipsAndUnequipsButKeepsOneWeapon() throws Exception {
		open(1, 26);
		// the pistol (slot 0): view
		Emulator.press(53);
		Emulator.press(53);
		assertEquals(2, Emulator.menuInt("fadeTimer"));
		Emulator.press(-7);
		// the starter shotgun (slot 1) is in the second weapon slot: unequip it
		assertEquals(3, Emulator.slotField("equipSlots", 0, 1));
		keys(new int[] { 54, 53, 56, 53 });
		assertEquals(-1, Emulator.slotField("equipSlots", 0, 1));
		assertEquals(1, weaponOrder().length);
		// then the pistol, refused as the only weapon equipped
		keys(new int[] { 52, 53, 56, 53 });
		assertEquals("\u6b66\u5668\u5fc5\u987b\u88c5\u5907\u4e00\u4e2a", toast());
		assertEquals(1, Emulator.slotField("equipSlots", 0, 0));
		// the new submachine gun (slot 2) into the second weapon slot, then out again
		keys(new int[] { 54, 54, 53, 56, 53, 56, 53 });
		assertEquals(2, Emulator.slotField("equipSlots", 0, 1));
		assertEquals(2, weaponOrder().length);
		keys(new int[] { 53, 56, 53 });
		assertEquals(-1, Emulator.slotField("equipSlots", 0, 1));
		assertEquals(1, weaponOrder().length);
		// then in place of the pistol, in the first weapon slot
		keys(new int[] { 53, 56, 53, 53 });
		assertEquals(2, Emulator.slotField("equipSlots", 0, 0));
		assertEquals(2, weaponOrder()[0]);
		// the helmet (slot 3) goes on the head, the avatar's part 0
		keys(new int[] { 54, 53, 56, 53 });
		assertEquals(6, Emulator.slotField("skillSlots", 0, 0));
		Object avatar = ((Object[]) Emulator.statics("ResourceCache2", "primarySprites"))[0];
		assertEquals(0, ((int[]) Emulator.field(avatar, "colors"))[0]);
	}

	@Test
	public void d_upgradesCostMoneyRaiseTheLevelAndStopAtTheTop() throws Exception {
		Emulator.press(51);
		assertEquals(7, Emulator.menuInt("fadeTimer"));
		// energy (the third row, the list keeps its last choice): 1000 for level 1
		keys(new int[] { 50, 50, 50, 56, 56, 53, 53 });
		Emulator.frames(20);
		assertEquals(1, Emulator.staticInt("Player2", "difficulty"));
		assertEquals(875, money());
		assertEquals(7, Emulator.menuInt("fadeTimer"));
		// ammo: 3000 for level 1, more than is held
		keys(new int[] { 50, 53, 53 });
		assertEquals("\u91d1\u94b1\u4e0d\u8db3", toast());
		assertEquals(0, Emulator.staticInt("Player2", "stage"));
		// energy at its last level
		Emulator.setStatic("Player2", "difficulty", 3);
		keys(new int[] { 56, 53 });
		assertEquals("\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7", toast());
		Emulator.setStatic("Player2", "difficulty", 1);
		Emulator.press(49);
		assertEquals(0, Emulator.menuInt("fadeTimer"));
		Emulator.press(-7);
		assertEquals(20, Emulator.menuState());
	}

	@Test
	public void e_theShopsFirstTabSellsAnUnequippedItemAndTheNextStageCarriesTheEquippedOnes() throws Exception {
		open(2, 28);
		// the shop opens on its goods; two tabs back is the inventory, the pistol first
		keys(new int[] { 49, 49, 53, 53, 53 });
		assertEquals("\u51fa\u552e\u6210\u529f", toast());
		assertEquals(-1, ((Integer) Emulator.call(Emulator.statics("Player2", "inventory"), "findSlot", new Class[] { int.class },
				new Object[] { new Integer(1) })).intValue());
		assertTrue(money() > 875);
		Emulator.press(-7);
		// the first mission of the map
		Emulator.button(0);
		Emulator.press(53);
		for (int i = 0; i < 3 && Emulator.menuInt("mapMode") != 2; i++) {
			Emulator.press(53);
		}
		Emulator.press(53);
		Emulator.press(53);
		Emulator.waitForMenuState(5);
		Object player = Emulator.player();
		assertEquals(2, Emulator.intOf(player, "weaponType"));
		assertEquals(Boolean.TRUE, Emulator.field(Emulator.field(player, "weapon"), "attached"));
		assertEquals(2, Emulator.intOf(Emulator.field(player, "weapon"), "type"));
	}
}
