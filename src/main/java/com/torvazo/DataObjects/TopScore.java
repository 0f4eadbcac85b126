/*
 * Public-field holder pairing a user name with a result string.
 */
package com.torvazo.DataObjects;

public class TopScore {
	public String userName;
    public String result;
    
    public TopScore(){   	
    }
}
