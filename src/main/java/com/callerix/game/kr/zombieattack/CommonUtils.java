/*
 * Tests whether a string is null or has zero length; a string of only spaces counts as not empty.
 */
package com.callerix.game.kr.zombieattack;

public class CommonUtils {
	
    public static boolean isEmpty(final String aString) {
    	boolean bResult = false;
    	
        if(null == aString || aString.length() == 0)	
        	bResult = true;
        
        return bResult;
    }

}
