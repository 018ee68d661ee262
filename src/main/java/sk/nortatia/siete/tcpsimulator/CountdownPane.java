/*
 * Shows a per-second countdown for a Player, driven by the pane tick that startCountDown sets to
 * 1000 ms. On each tick the pane decrements seconds and rewrites the text, unless it is detached
 * or the simulator is paused. Once seconds drops below zero, it either shuts the connection down
 * or resends the send window base segment.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;

import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

/**Pane s odpocitavanim casu. Pri zatvarani spojenia po vyprseni casu ukonci hraca,
 * inak po vyprseni casu znovu odosle segment zo send base.
 */
public class CountdownPane extends Pane
{
    Player player;

    Turtle timeWriter;
    int seconds;
    boolean closing; //ak false tak odpocitava cas do znovuodoslania segmentu zo send base

    CountdownPane(Player player, Point2D.Double position)
    {
        super(200, 60);
        setPosition(position.x, position.y);
        setTurtleCentering(false);
        this.player = player;

        timeWriter = new Turtle();
        timeWriter.setVisible(false);
        timeWriter.setDirection(90);
        timeWriter.setPenWidth(34);
        timeWriter.setFont(new Font("Lucida", Font.BOLD, 17));
    }
    
    void startCountDown(boolean closing, int seconds)
    {
        this.closing = closing;
        this.seconds = seconds;
        // Ticks once per second; stopCountdown sets the period to 0 to stop them.
        setTickPeriod(1000);
        writeTime();
    }

    /**
     * The text starts at x 25 when closing and at x 15 otherwise. A 150-pixel white stroke wipes
     * the previous text first.
     */
    private void writeTime()
    {
        if(closing)
            timeWriter.setPosition(25 ,35);
        else
            timeWriter.setPosition(15 ,35);
        add(timeWriter);
        timeWriter.setPenColor(Color.white);
        timeWriter.step(150);
        timeWriter.step(-150);
        timeWriter.setPenColor(Color.black);
        if(closing)
            timeWriter.print("Closing in : " + seconds +" s");
        else
            timeWriter.print("Resend base in : " + seconds +" s");
        remove(timeWriter);
    }

    public void stopCountdown()
    {
        setTickPeriod(0);
    }
    
    protected void onTick()
    {
        // While paused, seconds is left unchanged, so the countdown resumes from the same value.
        if(getPane() == null || ((TCPSimulator)getPane()).pause)
            return;
        seconds--;
        // Starting with seconds 3, the display shows 2, 1 and 0. The next tick makes seconds -1
        // and fires the action.
        if(seconds >= 0)
        {
           writeTime(); 
        }
        else
        {
            // Stops ticking, marks the player as ending, stops the engine animation, erases the
            // send buffer and removes this pane. The receive buffer is erased only when its data
            // list holds exactly one entry.
            if(closing)
            {
                //uzatvoril sa server aj klient
                setTickPeriod(0);
                player.ending = true;
                player.engine.engineRunned = false;
                player.sendBuffer.erase();
                player.pane.remove(this);
                if(player.recieveBuffer.data.size() == 1)
                    player.recieveBuffer.erase();
            }
            else
            {
               // Ticks keep running and seconds keeps going negative, so this resend repeats every
               // second until the countdown is stopped or restarted.
               player.sendBuffer.sendWindowSegment(true);
            }
        }
    }
}
