/*
 * Declares parsing of a list of Message objects for a level and imei.
 */
package Interfaces;

import com.torvazo.DataObjects.Message;

import java.util.List;

public interface FeedParser {
	 List<Message> parse(Integer level,String imei);
}
