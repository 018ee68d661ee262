/*
 * Panel of labelled integers for a player. Each variable name gets its own hidden writer turtle on
 * a new line, in the order the names were first set. Every setValue stores the value and redraws
 * all lines, covering the old text with a wide white stroke. getValue reads values back and
 * returns null for names never set. The constructor adds five starting values.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

public class TextPane extends Pane {
	
	static int textPaneWidth = 200;
	static int textPaneHeight = 300;
	Player player;
	/**
	 * Insertion order fixes each label's row, and a new writer's index comes from the current
	 * size.
	 */
	private LinkedHashMap<String, Turtle> writers = new LinkedHashMap<String, Turtle>();
	private Map<String, Integer> values = new HashMap<String, Integer>();
	
	TextPane(Player player, Point2D.Double position) {
		super(textPaneWidth,
				textPaneHeight
			);
		setPosition(position.x, position.y);
		setTurtleCentering(false);
		this.player = player;
		setValue("Segment size", 1500);
		setValue("Window size", 4);
		setValue("App bytes", 0);
		setValue("Send base", 0);
		setValue("Recieve base", 0);
	}

	private void writeNumbers() {
		
		for(Map.Entry<String, Turtle> entry: writers.entrySet()) {
			Turtle writer = entry.getValue();
			// prekreslenie stareho textu bielou farbou
			writer.setPenColor(Color.white);
			writer.step(textPaneWidth - 10);
			writer.step(- textPaneWidth + 10);
			writer.setPenColor(Color.black);
			writer.print(entry.getKey() + " : " + values.get(entry.getKey()));
		}
	}
	
	void setValue(String variable, Integer value) {
		if(!writers.containsKey(variable)) {
			// Row n is at y = 15 + 20n, so the fifth label, "Recieve base", is drawn at 95.
			Turtle writer = new Turtle(5, 15 + 20 * writers.size());
			writers.put(variable, writer);
			writer.setVisible(false);
			writer.setDirection(90);
			writer.setPenWidth(30.0);
			writer.setFont(new Font("Lucida", Font.BOLD, 15));
			add(writer);
		}
		values.put(variable, value);
		// All rows are redrawn, not just the changed one.
		writeNumbers();
	}
	
	Integer getValue(String variable) {
		return values.get(variable);
	}
}
