package sk.upjs.jpaz2;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Test helper: hands a click to a pane the way JPAZPanel does, so that it passes down the pane
 * tree to every pane under the point.
 */
public final class Clicks {

	private Clicks() {
	}

	public static void click(Pane pane, int x, int y, int button) {
		// A MouseEvent needs a non-null source, so a throwaway JPanel stands in for the panel.
		MouseEvent detail = new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button);
		pane.fireMouseEvent(x, y, MouseEvent.MOUSE_CLICKED, detail, true);
	}
}
