// Stand-in for the game engine's launcher activity (Unity), which is not rebuilt here: it shows an
// empty game view and makes itself the engine's current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.seltevel.app.smolsiesmycutepethouse.free.R;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout game_view = new FrameLayout(this);
        game_view.setContentDescription(getString(R.string.game_view_content_description));
        setContentView(game_view);
        UnityPlayer.currentActivity = this;
    }
}
