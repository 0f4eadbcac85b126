/*
 * Parses a top-scores document rooted at top into a list of TsMessage, one per user element,
 * reading the stream from TsServiceManager.GetTopScores. The name and result texts are written
 * into one shared TsMessage, and a copy is appended when each user element ends.
 */
package Utilities;

import DAL.TsServiceManager;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.torvazo.DataObjects.TsMessage;

import java.util.ArrayList;
import java.util.List;

public class TsAndroidSaxFeedParser extends TsBaseFeedParser {
	
  public TsAndroidSaxFeedParser(String feedUrl){
    super(feedUrl);
  }

  public List<TsMessage> parse() {
    final TsMessage currentMessage = new TsMessage();
    RootElement root = new RootElement("top");
    final List<TsMessage> messages = new ArrayList<TsMessage>();
    Element user = root.getChild("user");
    
    user.setEndElementListener(new EndElementListener(){
      public void end() {
    	  messages.add(currentMessage.copy());
      }
    });
    user.getChild("name").setEndTextElementListener(new EndTextElementListener(){
      public void end(String body) {
    	  currentMessage.setUserName(body);
      }
    });
    user.getChild("result").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
        	currentMessage.setResult(body);
        }
    });
    
    try {
      // The listeners run inside this call, and any fetch or parse error surfaces as a
      // RuntimeException. Elements under user other than name and result are ignored.
      Xml.parse(TsServiceManager.GetTopScores(), root.getContentHandler());
    } catch (Exception e) {
      throw new RuntimeException(e);    
    }
    return messages;
  }
}
