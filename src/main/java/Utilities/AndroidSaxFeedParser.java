/*
 * Builds an android.sax listener tree for a document rooted at Questions, fetches its XML from
 * ServicesManager.GetQuestions for the given level and imei, and collects one Message per question
 * element. Each child's text listener writes into one shared Message. The end listener for
 * question then appends a copy, so the list holds one entry per question in document order.
 */
package Utilities;

import DAL.ServicesManager;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.torvazo.DataObjects.Message;

import java.util.ArrayList;
import java.util.List;

public class AndroidSaxFeedParser extends BaseFeedParser {
	
  public AndroidSaxFeedParser(String feedUrl){
    super(feedUrl);
  }

  public List<Message> parse(Integer level,String imei) {
    // A single scratch instance serves the whole parse; the child listeners below only set fields
    // on it.
    final Message currentMessage = new Message();
    RootElement root = new RootElement("Questions");
    final List<Message> messages = new ArrayList<Message>();
    // Only question elements directly under the Questions root match, because android.sax elements
    // match by exact path.
    Element question = root.getChild("question");
    
    question.setEndElementListener(new EndElementListener(){
      public void end() {
        // SAX reports each child's end before its parent's end, so the snapshot is taken after all
        // of this question's fields are set.
        messages.add(currentMessage.copy());
      }
    });
    question.getChild("text").setEndTextElementListener(new EndTextElementListener(){
      public void end(String body) {
        currentMessage.setText(body);
      }
    });
    question.getChild("ans1").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setAns1(body);
        }
    });
    question.getChild("ans2").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setAns2(body);
        }
    });
    question.getChild("ans3").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setAns3(body);
        }
    });
    question.getChild("ans4").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setAns4(body);
        }
    });
    question.getChild("correct_answer").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setCorrectAnswer(body);
        }
    });
    
    try {
      // The listeners fire synchronously inside Xml.parse, so the list is complete when the call
      // returns. On any fetch or parse exception the partly filled list is discarded and the cause
      // is rethrown wrapped in a RuntimeException.
      Xml.parse(ServicesManager.GetQuestions(level,imei), root.getContentHandler());
     
    } catch (Exception e) {
      throw new RuntimeException(e);    
    }
    return messages;
  }
}
