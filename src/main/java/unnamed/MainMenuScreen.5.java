/*
 * Holds a menu scene's labels and two behaviours. The first draws a bobbing set of selector
 * sprites beside a column. The second is a state machine, kept in fadeTimer, that equips or
 * unequips items held in Player2's slot lists and checks whether an upgrade is allowed and
 * affordable. updateState2 is meant to be called repeatedly: each call reads the selected item
 * (attackPower) and sub-choice (actionType), acts for the current state and moves fadeTimer on, so
 * callers set actionType between calls. Equipping keeps Player2's slot lists, weaponOrder, the
 * avatar sprite layers and hitIndex in step.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen implements Scene
{
  private static int slotLimit = 7;
  
  /**
   * The position of each label in this array is its menu index.
   */
  private String[] menuItems = { "新游戏",
    "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏" };
  private int frameCounter = 0;
  private int gridRows = 6;
  private int tick;
  
  private String currentTaskName;
  /**
   * State of updateState2: 0 picks an item, 1 applies the chosen action, 4 places a weapon, 7
   * checks the upgrade limit, 8 checks the price; states 2 and 9 are entered here but not handled
   * here.
   */
  private int fadeTimer;
  /**
   * Index into Player2.itemSlots of the item being acted on.
   */
  private int attackPower;
  /**
   * Sub-choice whose meaning depends on the state: 0 or 1 in state 1, the target equipSlots index
   * in state 4, and the upgrade kind 0 to 3 in states 7 and 8.
   */
  private int actionType;
  /**
   * Snapshot of the selected item's equipped flag, taken in state 0, that decides equip or unequip
   * in state 1.
   */
  private boolean equipMode2;
  /**
   * -1 means no matching set; it is recomputed when all three gear slots fill and reset when gear
   * is removed.
   */
  private int hitIndex = -1;
  /**
   * Id of the weapon last equipped, or of the first remaining weapon after one is removed.
   */
  private int buyCount;
  private int maxCount = 10;
  
  private void drawSelector(final Graphics paramGraphics, final int cx, final int unused, final int facing)
  {
    // The sprites shift outward by 1, 2 and then 3 pixels on three of every four paints and sit at
    // cx on the fourth; for example, paintCount 6 gives 6 % 4 = 2, an offset of 3.
    if (GameCanvas.getInstance().paintCount % 4 < 3) {
      // Facing 1 draws to the left of cx and facing 3 mirrors it to the right; any other facing
      // draws nothing.
      if (facing == 1) {
        GameStage.dialogSprites.drawFrame(paramGraphics, cx - (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.frameHeight(13), -2147483635, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx - (GameCanvas.getInstance().paintCount % 4 + 1), 70 + GameStage.dialogSprites.frameHeight(13), -1073741811, 0);
        // Frame 11 sits one frame width plus a 3-pixel gap left of cx, centred vertically on y =
        // 70.
        GameStage.dialogSprites.drawFrame(paramGraphics, cx - GameStage.dialogSprites.frameWidth(11) - 3 - (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.frameHeight(11) / 2, 11, 0);
      } else if (facing == 3) {
        GameStage.dialogSprites.drawFrame(paramGraphics, cx + (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.frameHeight(13), 13, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx + (GameCanvas.getInstance().paintCount % 4 + 1), 70 + GameStage.dialogSprites.frameHeight(13), 1073741837, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx + 3 + (GameCanvas.getInstance().paintCount % 4 + 1), 70 - GameStage.dialogSprites.frameHeight(11) / 2, 12, 0);
      }
    } else if (facing == 1) {
        GameStage.dialogSprites.drawFrame(paramGraphics, cx, 70 - GameStage.dialogSprites.frameHeight(13), -2147483635, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx, 70 + GameStage.dialogSprites.frameHeight(13), -1073741811, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx - GameStage.dialogSprites.frameWidth(11) - 3, 70 - GameStage.dialogSprites.frameHeight(11) / 2, 11, 0);
    } else if (facing == 3) {
        GameStage.dialogSprites.drawFrame(paramGraphics, cx, 70 - GameStage.dialogSprites.frameHeight(13), 13, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx, 70 + GameStage.dialogSprites.frameHeight(13), 1073741837, 0);
        GameStage.dialogSprites.drawFrame(paramGraphics, cx + 3, 70 - GameStage.dialogSprites.frameHeight(11) / 2, 12, 0);
    }
  }
  
  // Returns a set index when the three ids rise in steps of 4, otherwise -1.
  private int computeMatch(final int a, final int b, final int c) {
    // Example: ids 6, 10 and 14 give 6 - 6 = 0; ids 6, 10 and 15 give -1.
    return (a == b - 4 && b == c - 4) ? (a - 6) : -1;
  }
  
  private void updateState2()
  {
    if (this.fadeTimer == 0) {
      // Nothing happens while the chosen slot is empty, so the state stays at 0.
      if (Player2.itemSlots.getEntry(this.attackPower) != null) {
        if (Player2.itemSlots.getItem(this.attackPower).equipped)
        {
          this.equipMode2 = true;
        }
        else
        {
          this.equipMode2 = false;
        }
        // actionType is reset so that the next choice starts from 0.
        this.actionType = 0;
        this.fadeTimer = 1;
      }
    }
    else if (this.fadeTimer == 1)
    {
      if (this.actionType == 0) {
        this.fadeTimer = 2;
      }
      else if (this.actionType == 1) {
        if (!this.equipMode2) {
          // Weapons are not equipped here; state 4 places them, using actionType (now 0) as the
          // target slot.
          if (Player2.itemSlots.getItem(this.attackPower).isWeapon()) {
            this.actionType = 0;
            this.fadeTimer = 4;
            return;
          }
          if (Player2.itemSlots.getItem(this.attackPower).isGear()) {
            (Player2.itemSlots.getItem(this.attackPower)).equipped = true;
            int v1 = 0;
            // Gear slot 0 is the default; usesSlotOne takes priority over usesSlotTwo.
            if (Player2.itemSlots.getItem(this.attackPower).usesSlotOne()) {
              v1 = 1;
            } else if (Player2.itemSlots.getItem(this.attackPower).usesSlotTwo()) {
              v1 = 2;
            }
            // Any gear already in that slot is unequipped, and its stats are swapped out through
            // applyItems with mode 0.
            if (Player2.skillSlots.getItem(v1) != null) {
              (Player2.skillSlots.getItem(v1)).equipped = false;
              Player2.applyItems(Player2.skillSlots.getItem(v1), Player2.itemSlots.getItem(this.attackPower), 0);
            } else {
              Player2.applyItems(null, Player2.itemSlots.getItem(this.attackPower), 0);
            }
            Player2.skillSlots.insert(Player2.itemSlots.getEntry(this.attackPower), v1);
            this.fadeTimer = 0;
            // The set check only runs when all three gear slots are filled.
            if (Player2.skillSlots.getEntry(0) != null && Player2.skillSlots.getEntry(1) != null && Player2.skillSlots.getEntry(2) != null) {
              this.hitIndex = this.computeMatch((Player2.skillSlots.getItem(0)).id, (Player2.skillSlots.getItem(1)).id, (Player2.skillSlots.getItem(2)).id);
            }
            // Each slot maps an id onto sprite layers by a fixed offset; for example, an id of 12
            // in slot 1 sets layers 1 and 2 to 2.
            if (v1 == 0) {
              GameStage.avatarLibrary.primarySprites[0].setLayer(0, (Player2.skillSlots.getItem(v1)).id - 6);
            }
            else if (v1 == 1) {
              GameStage.avatarLibrary.primarySprites[0].setLayer(1, (Player2.skillSlots.getItem(v1)).id - 10);
              GameStage.avatarLibrary.primarySprites[0].setLayer(2, (Player2.skillSlots.getItem(v1)).id - 10);
            } else {
              GameStage.avatarLibrary.primarySprites[0].setLayer(3, (Player2.skillSlots.getItem(v1)).id - 14);
            }
          }
        } else {
          if (Player2.itemSlots.getItem(this.attackPower).isWeapon()) {
            int v1 = 0;
            // Counts occupied weapon slots, so that the last equipped weapon can never be removed.
            for (int v2 = 0; v2 < Player2.equipSlots.entries.size(); ++v2) {
              if (Player2.equipSlots.getEntry(v2) != null) {
                ++v1;
              }
            }
            if (v1 <= 1) {
              this.showToastMessage("武器必须装备一个", 0, 16777215);
              this.fadeTimer = 0;
              return;
            }
            (Player2.itemSlots.getItem(this.attackPower)).equipped = false;
            Player2.equipSlots.remove((Player2.itemSlots.getItem(this.attackPower)).id, 1);
            Player2.removeItems(Player2.itemSlots.getItem(this.attackPower), 1);
            this.fadeTimer = 0;
            // weaponOrder is rebuilt compactly from the occupied equipSlots, in slot order, after
            // the removal.
            Player2.weaponOrder = new byte[v1 - 1];
            int v2 = 0;
            for (int v3 = 0; v3 < Player2.itemSlots.entries.size(); ++v3) {
              if (Player2.equipSlots.getEntry(v3) != null) {
                Player2.weaponOrder[v2++] = Player2.equipSlots.getItem(v3).id;
              }
            }
            this.buyCount = Player2.weaponOrder[0];
          } else if (Player2.itemSlots.getItem(this.attackPower).isGear()) {
            (Player2.itemSlots.getItem(this.attackPower)).equipped = false;
            Player2.skillSlots.remove((Player2.itemSlots.getItem(this.attackPower)).id, 1);
            Player2.removeItems(Player2.itemSlots.getItem(this.attackPower), 0);
            this.fadeTimer = 0;
            // Removing any gear piece breaks the set, so hitIndex returns to -1 whether or not a
            // set was active.
            this.hitIndex = -1;
            int v1 = 0;
            if (Player2.itemSlots.getItem(this.attackPower).usesSlotOne()) {
              v1 = 1;
            } else if (Player2.itemSlots.getItem(this.attackPower).usesSlotTwo()) {
              v1 = 2;
            }
            // Clearing uses the same slot-to-layer mapping as equipping, with -1 as the layer
            // value.
            if (v1 == 0) {
              GameStage.avatarLibrary.primarySprites[0].setLayer(0, -1);
            } else if (v1 == 1) {
              GameStage.avatarLibrary.primarySprites[0].setLayer(1, -1);
              GameStage.avatarLibrary.primarySprites[0].setLayer(2, -1);
            } else {
              GameStage.avatarLibrary.primarySprites[0].setLayer(3, -1);
            }
          }
        }
      }
    } else {
      // State 4 puts the selected weapon into equipSlots at index actionType, replacing and
      // unequipping any occupant.
      if (this.fadeTimer == 4) {
        (Player2.itemSlots.getItem(this.attackPower)).equipped = true;
        if (Player2.equipSlots.getEntry(this.actionType) != null) {
          (Player2.equipSlots.getItem(this.actionType)).equipped = false;
          Player2.equipSlots.replace(Player2.itemSlots.getEntry(this.attackPower), this.actionType);
          Player2.applyItems(Player2.skillSlots.getItem(this.actionType), Player2.itemSlots.getItem(this.attackPower), 1);
        } else {
          Player2.equipSlots.insert(Player2.itemSlots.getEntry(this.attackPower), this.actionType);
          Player2.applyItems(null, Player2.itemSlots.getItem(this.attackPower), 1);
        }
        // After the change, weaponOrder is resized to the number of occupied weapon slots and
        // refilled in slot order.
        int v1 = 0;
        for (int v2 = 0; v2 < Player2.itemSlots.entries.size(); ++v2) {
          if (Player2.equipSlots.getEntry(v2) != null) {
            ++v1;
          }
        }
        Player2.weaponOrder = new byte[v1];
        int v2 = 0;
        for (int v3 = 0; v3 < Player2.itemSlots.entries.size(); ++v3) {
          if (Player2.equipSlots.getEntry(v3) != null) {
            Player2.weaponOrder[v2++] = Player2.equipSlots.getItem(v3).id;
          }
        }
        this.fadeTimer = 0;
        this.buyCount = Player2.itemSlots.getItem(this.attackPower).id;
      }
      else if (this.fadeTimer == 7) {
        // Kind 0 allows growth while fewer than 3 weapon slots exist; kinds 1 to 3 allow it while
        // the level is below the last row of their table. At the limit, a message is shown and the
        // state stays at 7.
        if (this.actionType == 0) {
          int v1 = Player2.equipSlots.entries.size();
          if (v1 < 3) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        } else if (this.actionType == 1) {
          if (Player2.stage < Player2.ammoTable.length - 1) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        } else if (this.actionType == 2) {
          if (Player2.difficulty < Player2.energyTable.length - 1) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        } else if (this.actionType == 3) {
          if (Player2.campaign < Player2.bombTable.length - 1) {
            this.fadeTimer = 8;
          } else {
            this.showToastMessage("已到最高等级", 0, 16777215);
          }
        }
      }
      else if (this.fadeTimer == 8) {
        if (this.actionType == 0) {
          // Kind 0 has a fixed cost of 2000; the others cost column 1 of the next level's row. For
          // example, at stage 2 the cost is ammoTable[3][1]. When the score falls short, a message
          // is shown and the state returns to 7.
          if (Player2.getScore() >= 2000) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        } else if (this.actionType == 1) {
          if (Player2.getScore() >= Player2.ammoTable[Player2.stage + 1][1]) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        } else if (this.actionType == 2) {
          if (Player2.getScore() >= Player2.energyTable[Player2.difficulty + 1][1]) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        } else if (this.actionType == 3) {
          if (Player2.getScore() >= Player2.bombTable[Player2.campaign + 1][1]) {
            this.fadeTimer = 9;
          } else {
            this.showToastMessage("金钱不足", 0, 16777215);
            this.fadeTimer = 7;
            return;
          }
        }
      } else if (this.fadeTimer == 8) {
          this.fadeTimer = 9;
      }
    }
  }
  
}
