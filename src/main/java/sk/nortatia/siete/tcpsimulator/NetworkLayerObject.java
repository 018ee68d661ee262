/*
 * Places three image turtles that form the network layer icon beside a player, mirrored according
 * to the side. While engineRunned is set, onTickMove turns each of them 5 degrees, with blue and
 * red turning opposite to green. tryClick starts the connection when a click lands in the icon
 * region before the simulator has started. It sets engineRunned, asks the player to send a SYN
 * segment and removes the random send base option.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.geom.Point2D;

import sk.upjs.jpaz2.ImageTurtleShape;
import sk.upjs.jpaz2.Turtle;

/**
 * Objekt pri ktorom ak klinem spustim odosielanie segmentov. Je to objekt nachadzajuci sa v sietovej vrstve
 * ktory sa otaca a rotuje
 */
public class NetworkLayerObject
{
    private TCPSimulator pane;
    /**
     * Set by tryClick and cleared by the closing countdown; OptionsPane also reads it.
     */
    boolean engineRunned;
    private Turtle blue;
    private Turtle green;
    private Turtle red;
    private boolean right;
    private Point2D.Double position;
    private Player player;

    public NetworkLayerObject(Point2D.Double position, Player player, TCPSimulator pane, boolean right) //bool : true = right
    {
        this.pane = pane;
        this.player = player;
        this.right = right;
        this.position = position;

        blue = new Turtle();
        green = new Turtle();
        red = new Turtle();

        blue.setShape(new ImageTurtleShape(pane.imagesPrefix + "modre.png"));
        green.setShape(new ImageTurtleShape(pane.imagesPrefix + "zelene.png"));
        red.setShape(new ImageTurtleShape(pane.imagesPrefix + "cervene.png"));

        // The right layout mirrors the left horizontally: blue and green use +35 and +55 instead
        // of -35 and -55, and red stays 20 below position.
        if(right)
        {
            blue.setPosition(position.x + 35, position.y - 28);
            green.setPosition(position.x + 55, position.y + 20);
            red.setPosition(position.x, position.y + 20);
        }
        else
        {
            blue.setPosition(position.x - 35, position.y - 28);
            green.setPosition(position.x - 55, position.y + 20);
            red.setPosition(position.x, position.y + 20);
        }
        green.turn(30);
        pane.add(green);
        pane.add(blue);
        pane.add(red);
    }

    public void onTickMove()
    {
        if(engineRunned)
        {
            if(right)
            {
                blue.turn(-5);
                green.turn(5);
                red.turn(-5);
            }
            else
            {
                blue.turn(5);
                green.turn(-5);
                red.turn(5);
            }
        }
    }
    
    public void tryClick(int x, int y)
    {
        //pravy objekt ma klikaciu oblast posunutu o 60
        if(x >= position.x - 90 + (right ? 60 : 0) && x <= position.x + 30 + (right ? 60:0) && 
            y >= position.y - 60 && y <= position.y + 50 && !pane.started)
        {
            engineRunned = true;
            player.startWithSynSegment();
            // Once removed, the random send base row can no longer be toggled, so the first send
            // base stays as set.
            pane.optionsPane.removeRandomSendBase();
        }
    }
}
