/*
 * Serves as the base for the update question parser. It stores the feed URL, rejecting a malformed
 * one at construction, and opens a stream on it on request, rethrowing checked exceptions as
 * RuntimeException. It mirrors BaseFeedParser, with added tag names for wikilink, youtube and
 * target.
 */
package Utilities;

import Interfaces.IupdateFeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class UpdateFeedParser implements IupdateFeedParser {
  // names of the XML tags
  
	static final String Text = "text";
	static final String ans1 = "ans1";
	static final String ans2 = "ans2";
	static final String ans3 = "ans3";
	static final String ans4 = "ans4";
	static final String correctAnswer = "correct_answer";
	static final String wikilink = "wikilink";
	static final String youtube = "youtube";
	static final String target ="target";
	static final String correct_answer="correct_answer";
	
	
  final URL feedUrl;

  protected UpdateFeedParser(String feedUrl){
    try {
      this.feedUrl = new URL(feedUrl);
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Each call opens a new connection; closing the stream is the caller's job.
   */
  protected InputStream getInputStream() {
    try {
      return feedUrl.openConnection().getInputStream();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
