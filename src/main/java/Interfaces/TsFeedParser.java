/*
 * Declares a no-argument parse that yields a list of TsMessage entries.
 */
package Interfaces;

import com.torvazo.DataObjects.TsMessage;

import java.util.List;

public interface TsFeedParser {
	 List<TsMessage> parse();
}
