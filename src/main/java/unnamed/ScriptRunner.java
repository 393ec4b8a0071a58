package unnamed;

/**
 * 脚本解释器
 * 支持20条指令
 */
public class ScriptRunner {
	public Director director;
	public Script script;
	public int position;

	/** 指令名表 */
	private static final String[] commandNames
			= {"screen", "foucs", "ai", "action",
					   "move", "disc", "create", "dialog",
					   "sleep", "moveScreen", "loop", "moveActorZ",
					   "if", "level", "checkPressKey", "selectDialog",
					   "nextLine", "taskComplete", "screenEffect", "useDefined"};

	public ScriptRunner(Director dir, Script script) {
		this.director = dir;
		this.script = script;
	}

	/** 执行脚本 (逐指令) */
	public boolean run() {
		int len = script.size();
		while (position < len) {
			if (!this.execute(script.getCommand(position))) {
				return false;
			}
			position++;
		}
		return true;
	}

	/** 设置当前指令位置 */
	public void setPosition(int pos) {
		this.position = pos;
	}

	/** 指令分发执行 */
	private boolean execute(CommaList cmd) {
		String op = cmd.getKey();
		if (op.compareTo(commandNames[0]) == 0) {
			int[] args = cmd.parseIntArray();
			director.showScreen(args[0], args[1], args[2], args[3]);
			return true;
		} else if (op.compareTo(commandNames[2]) == 0) {
			int[] args = cmd.parseIntArray();
			director.runAi(args[0]);
			return true;
		} else if (op.compareTo(commandNames[4]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.move(args[0], args[1], args[2], args[3]);
		} else if (op.compareTo(commandNames[5]) == 0) {
			int[] args = cmd.parseIntArray();
			director.disc(args[0]);
			return true;
		} else if (op.compareTo(commandNames[7]) == 0) {
			String[] args = cmd.splitValues();
			if (args.length == 4) {
				int arg0 = Integer.parseInt(args[0]);
				int arg1 = Integer.parseInt(args[1]);
				return director.showDialog(arg0, arg1, args[2], args[3]);
			} else if (args.length == 5) {
				int arg0 = Integer.parseInt(args[0]);
				int arg1 = Integer.parseInt(args[1]);
				return director.showDialog(arg0, arg1, args[2], args[3], args[4]);
			} else {
				int arg0 = Integer.parseInt(args[0]);
				int arg1 = Integer.parseInt(args[1]);
				return director.showDialog(arg0, arg1, null, null, null);
			}
		} else if (op.compareTo(commandNames[1]) == 0) {
			int[] args = cmd.parseIntArray();
			director.focus(args[0]);
			return true;
		} else if (op.compareTo(commandNames[3]) == 0) {
			int[] args = cmd.parseIntArray();
			director.action(args[0], args[1]);
			return true;
		} else if (op.compareTo(commandNames[6]) == 0) {
			int[] args = cmd.parseIntArray();
			director.create(args[0], args[1], args[2], args[3], args[4]);
			return true;
		} else if (op.compareTo(commandNames[8]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.sleep(args[0]);
		} else if (op.compareTo(commandNames[9]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.moveScreen(args[0], args[1], args[2]);
		} else if (op.compareTo(commandNames[10]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.loop(args[0], args[1], args[2]);
		} else if (op.compareTo(commandNames[11]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.moveActorZ(args[0], args[1]);
		} else if (op.compareTo(commandNames[12]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.ifCondition(args[0], args[1], args[2], args[3]);
		} else if (op.compareTo(commandNames[13]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.level(args[0]);
		} else if (op.compareTo(commandNames[14]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.checkPressKey(args[0], args[1], args[2], args[3], args[4]);
		} else if (op.compareTo(commandNames[15]) == 0) {
			String[] args = cmd.splitValues();
			int arg0 = Integer.parseInt(args[0]);
			int arg1 = Integer.parseInt(args[1]);
			int arg5 = Integer.parseInt(args[5]);
			return director.selectDialog(arg0, arg1, args[2], args[3], args[4], arg5);
		} else if (op.compareTo(commandNames[16]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.nextLine(args[0]);
		} else if (op.compareTo(commandNames[17]) == 0) {
			cmd.parseIntArray();
			return director.taskComplete();
		} else if (op.compareTo(commandNames[18]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.screenEffect(args[0], args[1]);
		} else if (op.compareTo(commandNames[19]) == 0) {
			int[] args = cmd.parseIntArray();
			return director.useDefined(args[0], args[1], args[2], args[3], args[4]);
		}
		return false;
	}
}
