/*
 * Parses the feed address once for TsFeedParser subclasses; a malformed address makes construction
 * throw an unchecked RuntimeException.
 */
package Utilities;

import Interfaces.TsFeedParser;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class TsBaseFeedParser implements TsFeedParser {

  final URL feedUrl;

  protected TsBaseFeedParser(String feedUrl){
    try {
      this.feedUrl = new URL(feedUrl);
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }
}
