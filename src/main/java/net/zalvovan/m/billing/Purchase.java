package net.zalvovan.m.billing;

public interface Purchase {
	
    /**
     * Returns the product identifier.
     */
    public String
    getItemId();    
	
    /**
     * App-side id. GooglePlayIAP sends it as the developer payload and restores it from there; it
     * is separate from the market-side id below.
     */
    public long
    getTransactionId();
    
    /**
     * Returns the transaction identifier for this purchase.
     */
    public String
    getTransactionIdOnMarket();
    
    /**
     * Returns the purchase data as a JSON string.
     */
    public String
    getPurchaseData();
    
    
    /**
     * Returns the signature. 
     */
    public String getSignature();
}
