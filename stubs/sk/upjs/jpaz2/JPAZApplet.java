/*
 * Stand-in for JPAZApplet of the older JPAZ2 that the simulator was written against; jpaz2 1.1.1,
 * the only JPAZ2 on Maven Central, has no applet classes. It holds only what TCPSimulatorApplet
 * uses: init() calls appletsMain(), and setAppletPane shows the pane filling the applet.
 */
package sk.upjs.jpaz2;

import java.applet.Applet;
import java.awt.BorderLayout;

@SuppressWarnings("removal")
public abstract class JPAZApplet extends Applet {

	private static final long serialVersionUID = 1L;

	public abstract void appletsMain();

	@Override
	public void init() {
		appletsMain();
	}

	public void setAppletPane(AppletPane pane) {
		pane.resize(getWidth(), getHeight());
		setLayout(new BorderLayout());
		add(new JPAZPanel(pane), BorderLayout.CENTER);
		validate();
	}
}
