/*
 * Android entry activity that runs the libGDX Game in a full-screen window with no title and
 * overlays a top-aligned banner ad on it.
 */
package app.main;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import game.ui.Game;
import game.ui.GameUtil;
import app.game.SaveData;

public class MainActivity extends AndroidApplication {

    private AdView adView;

    private void setUpViews() {
        // Banner height in pixels is stored in GameUtil.reservedHeight before the game view is
        // created.
        GameUtil.reservedHeight = AdSize.BANNER.getHeightInPixels(this);
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        layout.addView(initializeForView(new Game()));

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layout.addView(adView, adParams);
        // The banner is added after the game view and raised to the front so it stays drawn over
        // it.
        adView.bringToFront();
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setUpViews, so it is in place when the game view is created.
        SaveData.context = this;
        // Window features must be requested before setContentView, which setUpViews calls, so this
        // order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setUpViews();
    }
}
