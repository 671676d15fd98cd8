/*
 * Stand-in for the U+ App Market in-app billing SDK's UseItemInfo (U+ App Market billing); the stand-in
 * sends none.
 */
package com.feelingk.lguiab.vo;

public class UseItemInfo {
}
