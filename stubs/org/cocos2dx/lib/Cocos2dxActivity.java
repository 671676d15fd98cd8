/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the game engine). The engine's GL view, where the
 * native game draws, is replaced by one plain view; like the engine's view, it takes the back key
 * for the game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View gameView = new View(this);
		gameView.setBackgroundColor(Color.BLACK);
		gameView.setFocusableInTouchMode(true);
		gameView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		setContentView(gameView);
		gameView.requestFocus();
	}
}
