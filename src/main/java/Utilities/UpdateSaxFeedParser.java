/*
 * Fetches question XML from UpdateManager.GetQuestions for a question id and lang and turns each
 * question element under the Questions root into a Message. It registers the same listeners as
 * AndroidSaxFeedParser, plus wikilink, youtube and target. Each child's text is written into one
 * shared Message, and the end listener for question appends a copy, so the returned list holds one
 * snapshot per question in document order.
 */
package Utilities;

import DAL.UpdateManager;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.torvazo.DataObjects.Message;

import java.util.ArrayList;
import java.util.List;

public class UpdateSaxFeedParser extends UpdateFeedParser {
	
  public UpdateSaxFeedParser(String feedUrl){
    super(feedUrl);
  }
  
  public List<Message> parse(Integer questionId,String lang) {
	// A single scratch instance serves the whole parse; the child listeners below only set fields
	// on it.
	final Message currentMessage = new Message();
    RootElement root = new RootElement("Questions");
    final List<Message> messages = new ArrayList<Message>();
    Element question = root.getChild("question");
    question.setEndElementListener(new EndElementListener(){
      public void end() {
        // This runs after all of the question's child text listeners, because SAX reports child
        // ends before the parent's end.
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
    question.getChild("wikilink").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setWikilink(body);
        }
    });
    question.getChild("youtube").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setYoutube(body);
        }
    });
    question.getChild("target").setEndTextElementListener(new EndTextElementListener(){
        public void end(String body) {
          currentMessage.setTarget(body);
        }
    });
    
    // The listeners fire synchronously inside Xml.parse. On any exception the partly filled list
    // is dropped and the cause is wrapped in a RuntimeException. Child elements other than those
    // registered above are ignored.
    try {
      Xml.parse(UpdateManager.GetQuestions(questionId,lang), root.getContentHandler());
     
    } catch (Exception e) {
      throw new RuntimeException(e);    
    }
    return messages;
  }
}
