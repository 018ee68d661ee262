/*
 * Stand-in for AppletPane of the older JPAZ2 that the simulator was written against; jpaz2 1.1.1
 * has none. It is the pane that JPAZApplet.setAppletPane shows.
 */
package sk.upjs.jpaz2;

public class AppletPane extends Pane {

	public AppletPane() {
		super();
	}
}
