package com.torvazo.DataObjects;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TsMessage implements Comparable<TsMessage> {
	private String userName;
    private String result;
    private String country;
    private String country_name;
    private Date date;
    
    public void setUserName(String userName){
    	this.userName = userName;
    }
    
    public String getUserName(){
    	return userName;
    }
    
    public void setResult(String result){
    	this.result = result;
    }
    
    public String getResult(){
    	return result;
    }
    
    public void setCountry(String country){
    	this.country = country;
    }
    
    public String getCountry(){
    	return country;
    }
    public void setCountryName(String country_name){
    	this.country_name = country_name;
    }
    
    public String getCountryName(){
    	return country_name;
    }
	/**
	 * Orders by date, newest first; a null argument counts as smaller and returns 1. Messages
	 * without a date, as the feeds give them, keep their order.
	 */
	@Override
	public int compareTo(TsMessage another) {
		if(another == null) return 1;
		if(another.date == null || date == null) return 0;
		// sort descending, most recent first
		return another.date.compareTo(date);
	}
	/**
	 * SimpleDateFormat is not thread-safe, so this shared static instance must be used from one
	 * thread at a time.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

	/**
	 * Copies the user name, result and both country fields; date is not copied and stays null in
	 * the copy.
	 */
	public TsMessage copy(){
		TsMessage copy = new TsMessage();
		copy.userName = this.userName;
		copy.result = this.result;
		copy.country = this.country;
		copy.country_name = this.country_name;
		return copy;
	}	
    
 
}
