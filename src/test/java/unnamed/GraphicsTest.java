package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The graphics loaders read the placeholders in src/main/resources/res and draw them, in
 * MicroEmulator. The grey 0x808080 is the plain frame of /res/spt/00.png and /res/spt/00.pix.
 */
public class GraphicsTest {
	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.start(ProbeMidlet.class.getName());
	}

	/** The colours of the given points of the image, as 0xRRGGBB. */
	static int[] colours(Image image, int[] xy) {
		int[] out = new int[xy.length / 2];
		int[] argb = new int[1];
		for (int i = 0; i < out.length; i++) {
			image.getRGB(argb, 0, 1, xy[2 * i], xy[2 * i + 1], 1, 1);
			out[i] = argb[0] & 0xFFFFFF;
		}
		return out;
	}

	/**
	 * What a model draws into an RgbCanvas at (4, 4), read at (4, 4) and (12, 4) after blitTo. Pixels
	 * the model leaves untouched come out black: MicroEmulator's drawRGB copies them without blending.
	 */
	static int[] paint(SpriteData model) {
		RgbCanvas canvas = new RgbCanvas(16, 16);
		model.paintParts(canvas, 4, 4, 0, 0, 0, 100, 100);
		Image image = Image.createImage(16, 16);
		canvas.blitTo(image.getGraphics(), 0, 0, 16, 16);
		return colours(image, new int[] { 4, 4, 12, 4 });
	}

	public static class FontNumber implements Callable {
		public Object call() {
			BitmapFont font = new ResourceCache(100, 80).getSprite("/res/spt/32.xsp", 32, 1);
			int x = GraphicsUtil.drawRightAlignedNumber(Image.createImage(1, 1).getGraphics(), font, 0, 100, 0, 42, false);
			int beyond = 0;
			try {
				font.getRegionW(128);
			} catch (ArrayIndexOutOfBoundsException e) {
				beyond = -1;
			}
			return new int[] { x, font.getRegionH(127), beyond };
		}
	}

	@Test
	public void theFontHas128GlyphsThatSetTheWidthOfANumber() throws Exception {
		// two digits of 6 pixels, each followed by a gap of 2
		assertArrayEquals(new int[] { 84, 10, -1 }, (int[]) Emulator.run(FontNumber.class));
	}

	public static class AnimationOnGraphics implements Callable {
		public Object call() {
			AnimationSet anim = new ResourceCache(100, 80).getImage("/res/ani/09.xan", 9, 1);
			Image image = Image.createImage(16, 16);
			anim.drawGroup(image.getGraphics(), 4, 4, 63, 0, 0);
			int[] c = colours(image, new int[] { 4, 4, 11, 11, 12, 12 });
			return new int[] { anim.groupSizeAt(63), c[0], c[1], c[2] };
		}
	}

	@Test
	public void anAnimationGroupDrawsItsFrameOnAGraphics() throws Exception {
		assertArrayEquals(new int[] { 1, 0x808080, 0x808080, 0xFFFFFF }, (int[]) Emulator.run(AnimationOnGraphics.class));
	}

	public static class ModelOnCanvas implements Callable {
		public Object call() {
			SpriteData model = new ResourceCache2(100, 80).loadSprite("/res/ani/09.xan", 9, 1);
			int[] c = paint(model);
			return new int[] { model.getPoseCount(), model.poseMinX[63], model.poseMinY[63], model.poseMaxX[63],
					model.poseMaxY[63], c[0], c[1] };
		}
	}

	@Test
	public void aModelReadsItsPoseBoundsAndDrawsThroughItsPalette() throws Exception {
		// left, right, top, bottom of the hit box; the frame comes from the palette image 00.pix
		assertArrayEquals(new int[] { 64, -15, 15, -30, 0, 0x808080, 0 }, (int[]) Emulator.run(ModelOnCanvas.class));
	}

	public static class StageCanvasAfterANarrowerOne implements Callable {
		public Object call() {
			SpriteData model = new ResourceCache2(100, 80).loadSprite("/res/ani/09.xan", 9, 1);
			RgbCanvas stage = new RgbCanvas(240, 290);
			model.paintParts(stage, 4, 200, 0, 0, 0, 100, 100);
			Image image = Image.createImage(240, 290);
			stage.blitTo(image.getGraphics(), 0, 0, 240, 290);
			int drawn = colours(image, new int[] { 4, 200 })[0];
			// the inventory's panel canvas, made while the stage's canvas lives on
			new RgbCanvas(100, 100);
			stage.fillFromScratch();
			stage.blitTo(image.getGraphics(), 0, 0, 240, 290);
			return new int[] { drawn, colours(image, new int[] { 4, 200 })[0] };
		}
	}

	@Test
	public void aCanvasIsClearedWhollyAfterANarrowerOneIsMade() throws Exception {
		assertArrayEquals(new int[] { 0x808080, 0 }, (int[]) Emulator.run(StageCanvasAfterANarrowerOne.class));
	}

	public static class PlayerAvatar implements Callable {
		public Object call() {
			SpriteData player = new ResourceCache2(100, 80).loadSprite("/res/ani/00.xan", 0, 1);
			int[] bare = paint(player);
			player.getPartRenderer().addAnimation("/res/avatar/a00.xrs");
			int[] dressed = paint(player);
			return new int[] { player.getPartRenderer().getLayerCount(), bare[0], dressed[0] };
		}
	}

	@Test
	public void thePlayerTileMapShowsLayer0OnlyOnceAnAvatarIsAdded() throws Exception {
		assertArrayEquals(new int[] { 4, 0, 0x808080 }, (int[]) Emulator.run(PlayerAvatar.class));
	}

	public static class MissingAnimation implements Callable {
		public Object call() {
			AnimationSet anim = new ResourceCache(100, 80).getImage("/res/ani/none.xan", 5, 1);
			return new boolean[] { anim != null, ResourceCache.images[5] == null };
		}
	}

	@Test
	public void aMissingAnimationGivesAnEmptySetThatIsNotCached() throws Exception {
		assertArrayEquals(new boolean[] { true, true }, (boolean[]) Emulator.run(MissingAnimation.class));
	}
}
