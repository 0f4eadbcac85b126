/*
 * Declares parsing of a list of Message objects for a question id and lang.
 */
package Interfaces;

import com.torvazo.DataObjects.Message;

import java.util.List;

public interface IupdateFeedParser {
	 List<Message> parse(Integer questionId,String lang);
}
