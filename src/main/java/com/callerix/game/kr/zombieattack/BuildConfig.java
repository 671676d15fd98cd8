package com.callerix.game.kr.zombieattack;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
