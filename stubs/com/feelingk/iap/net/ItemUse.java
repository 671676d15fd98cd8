/*
 * Stand-in for the T Store in-app billing SDK's ItemUse (T Store billing); the stand-in sends none.
 */
package com.feelingk.iap.net;

public class ItemUse {
}
