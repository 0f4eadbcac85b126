/*
 * Has the same no-argument TsMessage list contract as TsFeedParser, under another name.
 */
package Interfaces;

import com.torvazo.DataObjects.TsMessage;

import java.util.List;

public interface tTenFeedParser {
	 List<TsMessage> parse();
}
