/*
 * Gives tTenFeedParser subclasses a package-visible feedUrl parsed in the constructor; a bad
 * address throws RuntimeException wrapping MalformedURLException.
 */
package Utilities;

import Interfaces.tTenFeedParser;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class TtBaseFeedParser implements tTenFeedParser {

  final URL feedUrl;

  protected TtBaseFeedParser(String feedUrl){
    try {
      this.feedUrl = new URL(feedUrl);
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }
}
