package net.zalvovan.m.billing;

/**
 * Holds an access token and a user type, each with a getter and a setter.
 */
public interface User {
    /**
     * Returns the user access token.
     */
    public String
    getUserToken();
    
    /**
     * Sets the user token.
     */
    public void
    setUserToken(String token);
    
    /**
     * Returns the user type.
     */
    public String
    getUserType();
    
    /**
     * Sets the user type.
     */
    public void
    setUserType(String type);

}
