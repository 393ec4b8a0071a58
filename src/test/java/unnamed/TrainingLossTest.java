package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The training lost: the training (objective 14) reaches its end with its objective unmet. */
public class TrainingLossTest {
	@Test
	public void reachingTheEndWithTheObjectiveUnmetFailsTheTrainingBackToTheMainMenu() throws Exception {
		Emulator.startNewGame(0);
		// the camera and the player are put one step short of the end of the 12000-long stage
		Object stage = Emulator.stage();
		Emulator.set(Emulator.player(), "row", 11200);
		Emulator.set(Emulator.field(stage, "camera"), "posZ", 10900);
		Emulator.waitForMenuState(2);
		assertEquals(Boolean.TRUE, Emulator.statics("GameStage", "objectiveFailed"));
		assertEquals(Boolean.FALSE, Emulator.statics("GameStage", "objectiveDone"));
		assertEquals(null, Emulator.field(stage, "player"));
	}
}
