/*
 * Stand-in for the phone's display, for MicroEmulator's window only (the README's start command
 * names it with --device). It is MicroEmulator's resizable device, 240 x 428, with one change:
 * MicroEmulator 2.0.4 draws Graphics.drawRGB(..., processAlpha true) by copying the pixels and
 * dropping their alpha, so a transparent pixel turns black, where MIDP blends them as a phone
 * does. Here drawRGB with alpha draws the pixels as an image, which blends them.
 */
package host;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class PhoneDevice extends J2SEDevice {
	private J2SEDeviceDisplay display;

	public void init(EmulatorContext context) {
		display = new BlendingDisplay(context);
		super.init(context, "org/microemu/device/resizable/device.xml");
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 428));
	}

	public DeviceDisplay getDeviceDisplay() {
		return display;
	}

	static class BlendingDisplay extends J2SEDeviceDisplay {
		BlendingDisplay(EmulatorContext context) {
			super(context);
		}

		public void paintDisplayable(java.awt.Graphics g, int x, int y, int width, int height) {
			MIDletAccess midlet = MIDletBridge.getMIDletAccess();
			DisplayAccess access = midlet == null ? null : midlet.getDisplayAccess();
			if (access == null || access.getCurrent() == null) {
				return;
			}
			Shape clip = g.getClip();
			java.awt.Font font = g.getFont();
			g.setClip(x, y, width, height);
			access.paint(new BlendingGraphics((Graphics2D) g, getDisplayImage()));
			g.setFont(font);
			g.setClip(clip);
		}
	}

	static class BlendingGraphics extends J2SEDisplayGraphics {
		BlendingGraphics(Graphics2D g, MutableImage image) {
			super(g, image);
		}

		public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
			if (!processAlpha || width <= 0 || height <= 0) {
				super.drawRGB(rgb, offset, scanlength, x, y, width, height, processAlpha);
				return;
			}
			int[] pixels = new int[width * height];
			for (int row = 0; row < height; row++) {
				System.arraycopy(rgb, offset + row * scanlength, pixels, row * width, width);
			}
			drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
