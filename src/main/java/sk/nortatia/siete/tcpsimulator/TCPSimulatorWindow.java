/*
 * Desktop entry point: main opens a 1000x700 window titled "TCP Simulator", embeds one
 * TCPSimulator and starts it with the package's images resource path.
 */
package sk.nortatia.siete.tcpsimulator;

import sk.upjs.jpaz2.WinPane;

public class TCPSimulatorWindow extends WinPane {

	private TCPSimulator simulator = new TCPSimulator();
	
	public TCPSimulatorWindow() {
		super(10, 10, 1000, 700, "TCP Simulator");
		add(simulator);
	}
	
	public static void main(String[] args) {
		TCPSimulatorWindow me = new TCPSimulatorWindow();
		me.simulator.startSimulation("/sk/nortatia/siete/tcpsimulator/images/");
	}
	
}
