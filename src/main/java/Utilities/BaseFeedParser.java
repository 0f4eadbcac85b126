/*
 * Holds the feed URL for the question parsers and opens a stream on it, turning checked URL and
 * I/O exceptions into RuntimeException.
 */
package Utilities;

import Interfaces.FeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseFeedParser implements FeedParser {
  // names of the XML tags
  
	static final String Text = "text";
	static final String ans1 = "ans1";
	static final String ans2 = "ans2";
	static final String ans3 = "ans3";
	static final String ans4 = "ans4";
	static final String correctAnswer = "correct_answer";
	
	static final String correct_answer="correct_answer";
	
	
  final URL feedUrl;

  protected BaseFeedParser(String feedUrl){
    try {
      // A malformed address fails here, so any constructed parser holds a non-null URL.
      this.feedUrl = new URL(feedUrl);
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  protected InputStream getInputStream() {
    try {
      // Each call opens a fresh connection; the caller owns the returned stream and must close it.
      return feedUrl.openConnection().getInputStream();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
