/*
 * Parses a top-scores document into TsMessage entries like TsAndroidSaxFeedParser, but also reads
 * country and country_name. It asks TtServiceManager for scores under a criterion fixed at
 * construction. Each user element's child texts go into one shared TsMessage, and a copy is added
 * to the list when that user element ends.
 */
package Utilities;

import DAL.TtServiceManager;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.torvazo.DataObjects.TsMessage;

import java.util.ArrayList;
import java.util.List;

public class TtAndroidSaxFeedParser extends TtBaseFeedParser {
	
  
/**
 * The default of 1 is always overwritten by the shown constructor, which can set it to null.
 */
private Integer _topCriteria=1;
	
  /**
   * topCriteria is passed unchanged to TtServiceManager.GetTopScores on every parse call.
   */
  public TtAndroidSaxFeedParser(String feedUrl,Integer topCriteria){
    super(feedUrl);
    this._topCriteria=topCriteria;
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
    user.getChild("country").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
        	currentMessage.setCountry(body);
        }
    });
    user.getChild("country_name").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
        	currentMessage.setCountryName(body);
        }
    });
    try {
      // Every parse call fetches afresh from the service; nothing is cached between calls.
      Xml.parse(TtServiceManager.GetTopScores(this._topCriteria), root.getContentHandler());
    } catch (Exception e) {
      throw new RuntimeException(e);    
    }
    return messages;
  }
}
