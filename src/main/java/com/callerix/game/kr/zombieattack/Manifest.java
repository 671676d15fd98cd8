/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.callerix.game.kr.zombieattack;

public final class Manifest 
{
	public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.callerix.game.kr.zombieattack.permission.C2D_MESSAGE";
    }
}
