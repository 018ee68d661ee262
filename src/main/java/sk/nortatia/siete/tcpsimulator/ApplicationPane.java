/*
 * Builds a 230x60 pane with the application icon, a data-size readout, up and down arrow turtles
 * and a red close box, and dispatches clicks by their coordinates. A click on the icon hands
 * dataSize to Player.newAppData. The close box starts finalizing through
 * Player.inicializeFinalizing. The arrows step dataSize by 1000 within 1000..10000 and repaint the
 * readout.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sk.upjs.jpaz2.ImageTurtleShape;
import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

/**V hornej casti programu sa nachadza Pane obsahujuci ikonu aplikacnej vrstvy.
 * Ak sa klikne na ikonu, posle sa do send buffra nova data z aplikacnej vrstvy.
 */
public class ApplicationPane extends Pane
{
    Player player;

    Turtle arrowUp;
    Turtle arrowDown;

    Turtle sizeWriter;

    /**
     * Bytes sent per icon click, kept within 1000..10000 in steps of 1000 by the arrow handlers.
     */
    int dataSize = 1000;

    ApplicationPane(Player player, Point2D.Double position, TCPSimulator tcpSimulator)
    {
        super(230, 60);
        setPosition(position.x, position.y);
        // With centering off, the hard-coded click regions below match the turtle coordinates
        // directly.
        setTurtleCentering(false);
        this.player = player;
        Turtle appIcon = new Turtle();
        appIcon.setShape(new ImageTurtleShape(tcpSimulator.imagesPrefix + "program.gif"));
        appIcon.setPosition(30, 30);
        add(appIcon);

        paintX();

        sizeWriter = new Turtle(65,35);
        sizeWriter.setVisible(false);
        sizeWriter.setDirection(90);
        sizeWriter.setPenWidth(34);
        sizeWriter.setFont(new Font("Lucida", Font.BOLD, 17));
        writeDataSize();

        arrowUp = new Turtle(210, 20);
        add(arrowUp);

        arrowDown = new Turtle(210, 40);
        arrowDown.setDirection(180);
        add(arrowDown);
    }

    protected void onMouseClicked(int x, int y, MouseEvent detail)
    {
        // The checks run in order and the first two return early, so a click on the icon or the
        // close box never also counts as an arrow click.
        if(x < 55) //x suradnica zdrojovej ikony
        {
            player.newAppData(dataSize);
            return;
        }
        if(x >= 215 && y <= 15) //x suradnica "X" (zatvoriaceho) buttonu
        {
            player.inicializeFinalizing();
            return;
        }

        // Each arrow's hit box is a 10x10 square around the arrow turtle. At 10000 an up click
        // changes nothing, and at 1000 a down click changes nothing.
        if(x >= arrowUp.getX()-5 && x <= arrowUp.getX()+5 && y >= arrowUp.getY() - 5 && y <= arrowUp.getY() + 5 && dataSize < 10000)
        {
            dataSize += 1000;
            writeDataSize();
        }
        if(x >= arrowDown.getX()-5 && x <= arrowDown.getX()+5 && y >= arrowDown.getY() - 5 && y <= arrowDown.getY() + 5 && dataSize > 1000)
        {
            dataSize -= 1000;
            writeDataSize();
        }
    }

    /**
     * Wipes the old readout with a 130-pixel white stroke of pen width 34, then prints the new
     * text. The writer is attached only while drawing.
     */
    private void writeDataSize()
    {
        add(sizeWriter);
        sizeWriter.setPenColor(Color.white);
        sizeWriter.step(130);
        sizeWriter.step(-130);
        sizeWriter.setPenColor(Color.black);
        sizeWriter.print("Data size : " + dataSize);
        remove(sizeWriter);
    }

    /**
     * Fills a 15x15 red square in the top right corner with the pen up, so only the fill shows. It
     * then draws four 7-pixel strokes from the centre, starting at 45 degrees, to form the X.
     */
    private void paintX()
    {
        Turtle xPainter = new Turtle(230,0);
        xPainter.setVisible(false);
        add(xPainter);
        xPainter.setFillColor(Color.red);
        xPainter.setPenColor(Color.white);
        xPainter.penUp();
        xPainter.openPolygon();
        xPainter.turn(180);
        for(int i=0; i<4; i++)
        {
            xPainter.step(15);
            xPainter.turn(90);
        }
        xPainter.closePolygon();
        xPainter.penDown();
        xPainter.setPenWidth(2);
        xPainter.setPosition(222, 8); //stred cerveneho stvorca
        xPainter.setDirection(45);
        for(int i=0; i<4; i++)
        {
            xPainter.step(7);
            xPainter.step(-7);
            xPainter.turn(90);
        }
    }
}
