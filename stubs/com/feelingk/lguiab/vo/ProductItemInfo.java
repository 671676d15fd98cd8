/*
 * Stand-in for the U+ App Market in-app billing SDK's ProductItemInfo (U+ App Market billing); the stand-in
 * sends none.
 */
package com.feelingk.lguiab.vo;

public class ProductItemInfo {
}
