/*
 * Holds one answer's text and number, both replaceable through setters; the getters return
 * whatever was last set, null included.
 */
package com.torvazo.DataObjects;

public class Answer
{
		
	private String _answerText;
	private Integer _answerNumber;
	
	public Answer(String answerText, Integer answerNumber)
	{
		_answerText = answerText;
		_answerNumber = answerNumber;
	}
	
	public void setAnswerText(String answerText)
	{
		_answerText = answerText;
	}
	
	public  String  GetAnswerText ()
	{
		return _answerText;
	}
	
	public void setAnswerNumber(Integer answerNumber)
	{
		_answerNumber = answerNumber;
	}
	
	public Integer  GetAnswerNumber ()
	{
		return _answerNumber;
	}
}
