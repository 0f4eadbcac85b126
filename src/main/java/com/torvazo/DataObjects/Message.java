/*
 * Mutable holder for one question as the feed parsers build it: its text, four answers, the
 * correct answer as a string, and wikilink, youtube and target strings. Every field starts as null
 * until its setter runs. copy() gives a separate Message with the same field values, so setters
 * called on the copy leave the original as it was.
 */
package com.torvazo.DataObjects;

public class Message {
	private String text;
	private String ans1;
	private String ans2;
	private String ans3;
	private String ans4;
	/**
	 * Kept and compared as text: FeedParsersTest expects "3" from the level feed and "24" from the
	 * update feed.
	 */
	private String correctAnswer;
	private String wikilink;
	private String youtube;
	private String target;

	public void setText(String text){
		this.text = text;
	}

	public String getText(){
		return text;
	}

	public void setAns1(String ans1){
		this.ans1 = ans1;
	}

	public String getAns1(){
		return ans1;
	}

	public void setAns2(String ans2){
		this.ans2 = ans2;
	}

	public String getAns2(){
		return ans2;
	}

	public void setAns3(String ans3){
		this.ans3 = ans3;
	}

	public String getAns3(){
		return ans3;
	}

	public void setAns4(String ans4){
		this.ans4 = ans4;
	}

	public String getAns4(){
		return ans4;
	}

	public void setCorrectAnswer(String correctAnswer){
		this.correctAnswer = correctAnswer;
	}

	public String getCorrectAnswer(){
		return correctAnswer;
	}

	public void setWikilink(String wikilink){
		this.wikilink = wikilink;
	}

	public String getWikilink(){
		return wikilink;
	}

	public void setYoutube(String youtube){
		this.youtube = youtube;
	}

	public String getYoutube(){
		return youtube;
	}

	public void setTarget(String target){
		this.target = target;
	}

	public String getTarget(){
		return target;
	}

	public Message copy(){
		Message copy = new Message();
		copy.text = this.text;
		copy.ans1 = this.ans1;
		copy.ans2 = this.ans2;
		copy.ans3 = this.ans3;
		copy.ans4 = this.ans4;
		copy.correctAnswer = this.correctAnswer;
		copy.wikilink = this.wikilink;
		copy.youtube = this.youtube;
		copy.target = this.target;
		return copy;
	}
}
