/*
 * Applet container that embeds one TCPSimulator and starts it with the package's images resource
 * path.
 */
package sk.nortatia.siete.tcpsimulator;

import sk.upjs.jpaz2.AppletPane;

public class TCPSimulatorAppletPane extends AppletPane {

	private TCPSimulator simulator = new TCPSimulator();

	public TCPSimulatorAppletPane() {
		add(simulator);
	}

	public void startSimulation() {
		simulator.startSimulation("/sk/nortatia/siete/tcpsimulator/images/");
	}

}
