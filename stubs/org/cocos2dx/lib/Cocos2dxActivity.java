/*
 * Stand-in for the game engine's host activity (cocos2d-x), written for this project: the engine
 * and the game are not rebuilt. It opens a plain, empty game surface so the game screen, its
 * life cycle and its bridge calls run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike cocos2d-x, no GL surface or native library is set up.
        View surface = new View(this);
        surface.setBackgroundColor(Color.DKGRAY);
        setContentView(surface);
    }
}
