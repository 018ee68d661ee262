/*
 * Applet entry point: it installs a TCPSimulatorAppletPane as the applet's pane and starts the
 * simulation.
 */
package sk.nortatia.siete.tcpsimulator;

import sk.upjs.jpaz2.JPAZApplet;

public class TCPSimulatorApplet extends JPAZApplet {

	private static final long serialVersionUID = 6713691764008108769L;

	@Override
	public void appletsMain() {
		TCPSimulatorAppletPane pane = new TCPSimulatorAppletPane();
		setAppletPane(pane);
		pane.startSimulation();
	}
	
}
