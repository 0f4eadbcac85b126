/*
 * Holds one question: its text, four answer strings, the correct answer, an id and two link
 * strings. Each field is private with a plain setter and getter, and all of them stay null until
 * set.
 */
package com.torvazo.DataObjects;

public class QuestionData {

	private String text;
	private String ans1;
	private String ans2;
	private String ans3;
	private String ans4;
	/**
	 * Kept as a String, unlike the int correctAnswer in Question.
	 */
	private String correctAnswer;
	private Integer questionId;
	private String wikilink;
	private String YoutubeLink;
	
	public void setWikilink(String Wikilink)
	{
		wikilink = Wikilink;
	}
	public String getWikilink()
	{
		return wikilink;
	}
	/**
	 * setYoutube and getYoutube read and write the YoutubeLink field.
	 */
	public void setYoutube(String Youtube)
	{
		YoutubeLink = Youtube;
	}
	public String getYoutube()
	{
		return YoutubeLink;
	}
	
	public void setQuestionId(Integer id)
	{
		questionId = id;
	}
	public Integer getQuestionId()
	{
		return questionId;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setAns1(String ans1) {
		this.ans1 = ans1;
	}
	
	public String getAns1() {
		return ans1;
	}
	
	public void setAns2(String ans2) {
		this.ans2 = ans2;
	}
	
	public String getAns2() {
		return ans2;
	}
	
	public void setAns3(String ans3) {
		this.ans3 = ans3;
	}
	
	public String getAns3() {
		return ans3;
	}
	
	public void setAns4(String ans4) {
		this.ans4 = ans4;
	}
	
	public String getAns4() {
		return ans4;
	}
	
	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}
	
	public String getCorrectAnswer() {
		return correctAnswer;
	}
}
