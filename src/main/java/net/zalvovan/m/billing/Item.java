/*
 * Declares one getItemId method for item types, returning nothing.
 */
package net.zalvovan.m.billing;

public interface Item {
    public void
    getItemId();    
    
}
