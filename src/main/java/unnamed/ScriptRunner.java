/*
 * Interprets a list of script lines, each a command key with arguments. The key is matched against
 * a fixed name table, and the matching CommandDispatcher method is called with the parsed
 * arguments. run executes from position onward and stops at the first command that returns false,
 * leaving position on it, so a later run retries that command. In this way the dispatcher's return
 * value decides when the script may advance. Numeric arguments come from parseInts; text commands
 * use splitValues and Integer.parseInt on their numeric fields.
 */
package unnamed;

/**
 * 脚本解释器
 * 支持20条指令
 */
public class ScriptRunner {
	public CommandDispatcher director;
	public PropertyList script;
	/**
	 * Index of the next line to execute. It starts at 0, is not reset when run reaches the end,
	 * and can be moved with setCommandIndex.
	 */
	public int position;

	/** 指令名表 */
	private static final String[] commandNames
			= {"screen", "foucs", "ai", "action",
					   "move", "disc", "create", "dialog",
					   "sleep", "moveScreen", "loop", "moveActorZ",
					   "if", "level", "checkPressKey", "selectDialog",
					   "nextLine", "taskComplete", "screenEffect", "useDefined"};

	public ScriptRunner(CommandDispatcher dir, PropertyList script) {
		this.director = dir;
		this.script = script;
	}

	/** 执行脚本 (逐指令) */
	public boolean run() {
		// The count is read once, so lines added to script during this call are not reached by it.
		int len = script.getCount();
		while (position < len) {
			// A false result returns without advancing, so the same line runs again on the next
			// call; a line that never returns true halts the script there.
			if (!this.execute(script.getProperty(position))) {
				return false;
			}
			position++;
		}
		return true;
	}

	/** 设置当前指令位置 */
	public void setCommandIndex(int pos) {
		this.position = pos;
	}

	/** 指令分发执行 */
	private boolean execute(CsvLine cmd) {
		// A missing argument or a non-numeric field throws out of execute and run, leaving
		// position on the failing line.
		String op = cmd.getKey();
		// Names are matched by exact string equality, and the table index, not the name, selects
		// the dispatcher call: index 1 "foucs" calls stopUnit and index 10 "loop" calls
		// checkEvent.
		if (op.compareTo(commandNames[0]) == 0) {
			int[] args = cmd.parseInts();
			// P 无对应方法 (L 的处理什么也不做)
			return true;
		} else if (op.compareTo(commandNames[2]) == 0) {
			int[] args = cmd.parseInts();
			director.setAllUnitsActive(args[0]);
			return true;
		} else if (op.compareTo(commandNames[4]) == 0) {
			int[] args = cmd.parseInts();
			return director.sendToUnit(args[0], args[1], args[2], args[3]);
		} else if (op.compareTo(commandNames[5]) == 0) {
			int[] args = cmd.parseInts();
			director.removeUnit(args[0]);
			return true;
		} else if (op.compareTo(commandNames[7]) == 0) {
			String[] args = cmd.splitValues();
			// Four fields call runScript and five pass the fifth as the extra argument. Any other
			// count uses only the first two fields and passes null for all three strings.
			if (args.length == 4) {
				int id = Integer.parseInt(args[0]);
				int portrait = Integer.parseInt(args[1]);
				return director.runScript(id, portrait, args[2], args[3]);
			} else if (args.length == 5) {
				int id = Integer.parseInt(args[0]);
				int portrait = Integer.parseInt(args[1]);
				return director.runScriptWithArg(id, portrait, args[2], args[3], args[4]);
			} else {
				int id = Integer.parseInt(args[0]);
				int portrait = Integer.parseInt(args[1]);
				return director.runScriptWithArg(id, portrait, null, null, null);
			}
		} else if (op.compareTo(commandNames[1]) == 0) {
			int[] args = cmd.parseInts();
			director.stopUnit(args[0]);
			return true;
		} else if (op.compareTo(commandNames[3]) == 0) {
			int[] args = cmd.parseInts();
			director.applyUnitEffect(args[0], args[1]);
			return true;
		} else if (op.compareTo(commandNames[6]) == 0) {
			int[] args = cmd.parseInts();
			director.spawnUnit(args[0], args[1], args[2], args[3], args[4]);
			return true;
		} else if (op.compareTo(commandNames[8]) == 0) {
			int[] args = cmd.parseInts();
			return director.tickDelay(args[0]);
		} else if (op.compareTo(commandNames[9]) == 0) {
			int[] args = cmd.parseInts();
			return director.triggerEvent(args[0], args[1], args[2]);
		} else if (op.compareTo(commandNames[10]) == 0) {
			int[] args = cmd.parseInts();
			return director.checkEvent(args[0], args[1], args[2]);
		} else if (op.compareTo(commandNames[11]) == 0) {
			int[] args = cmd.parseInts();
			return director.isUnitNear(args[0], args[1]);
		} else if (op.compareTo(commandNames[12]) == 0) {
			int[] args = cmd.parseInts();
			return director.canPerformAction(args[0], args[1], args[2], args[3]);
		} else if (op.compareTo(commandNames[13]) == 0) {
			int[] args = cmd.parseInts();
			return director.restartLevel(args[0]);
		} else if (op.compareTo(commandNames[14]) == 0) {
			int[] args = cmd.parseInts();
			return director.moveSquad(args[0], args[1], args[2], args[3], args[4]);
		} else if (op.compareTo(commandNames[15]) == 0) {
			String[] args = cmd.splitValues();
			// Needs at least six fields: the first, second and sixth are parsed as numbers, and
			// the three between them are passed as text.
			int id = Integer.parseInt(args[0]);
			int portrait = Integer.parseInt(args[1]);
			int target = Integer.parseInt(args[5]);
			return director.runScriptAndRecord(id, portrait, args[2], args[3], args[4], target);
		} else if (op.compareTo(commandNames[16]) == 0) {
			int[] args = cmd.parseInts();
			return director.advanceMessage(args[0]);
		} else if (op.compareTo(commandNames[17]) == 0) {
			cmd.parseInts();
			return director.unlockNext();
		} else if (op.compareTo(commandNames[18]) == 0) {
			int[] args = cmd.parseInts();
			return director.isPositionClear(args[0], args[1]);
		} else if (op.compareTo(commandNames[19]) == 0) {
			int[] args = cmd.parseInts();
			return director.runCommand(args[0], args[1], args[2], args[3], args[4]);
		}
		// An unrecognised name returns false, so run stops at that line on every call until
		// position is moved past it.
		return false;
	}
}
