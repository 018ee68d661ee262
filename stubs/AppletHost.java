/*
 * Stand-in for an applet's host (a browser's Java plug-in or appletviewer), which Java 17 does not
 * have. As an applet tag would, it takes the applet's class name, width and height; it creates the
 * applet, puts it in a Frame, calls init() and start() and shows the frame.
 */
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

@SuppressWarnings("removal")
public class AppletHost {

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		int width = Integer.parseInt(args[1]);
		int height = Integer.parseInt(args[2]);
		applet.setSize(width, height);
		applet.setPreferredSize(new Dimension(width, height));

		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// Without an AppletStub, unlike appletviewer, getParameter here throws
		// NullPointerException.
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}
}
