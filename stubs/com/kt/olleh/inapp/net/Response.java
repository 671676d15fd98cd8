/*
 * Stand-in for the olleh market in-app billing SDK's API response (olleh market billing); the
 * stand-in sends none.
 */
package com.kt.olleh.inapp.net;

public class Response {
}
