/*
 * Describes an outcome as a success flag, a response code and a message.
 */
package net.zalvovan.m.billing;

public interface Result {

	public boolean isSuccess();

	public int getResponse();

	public String getMessage();
}
