/*
 * Starts the app on a fresh host and checks the first screen and the view layout. After two frames
 * the main menu shows. The layout's first child is the 800 px game view, and its last child is a
 * 50 px ad banner at the top.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.ui.MenuScreen;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheMainMenuWithTheBannerAboveTheGame() throws Exception {
        Host host = new Host();
        host.frames(2);
        assertTrue(host.screen() instanceof MenuScreen);

        // The game view comes from the libGDX graphics of the host's activity; its parent is the
        // layout that both views share.
        View game = ((AndroidGraphics) host.activity.getGraphics()).getView();
        ViewGroup layout = (ViewGroup) game.getParent();
        View banner = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        // drawn last, so in front, over the top 50 px of the full-screen game view
        assertSame(game, layout.getChildAt(0));
        assertEquals(0, banner.getTop());
        assertEquals(50, banner.getHeight());
        assertEquals(800, game.getHeight());
    }
}
