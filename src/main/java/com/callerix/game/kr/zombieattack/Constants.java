/*
 * Holds the GCM project identifier that the no-argument GCMIntentService constructor registers
 * with.
 */
package com.callerix.game.kr.zombieattack;

public class Constants {
	
	public static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
}
