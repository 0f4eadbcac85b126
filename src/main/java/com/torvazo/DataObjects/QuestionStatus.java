/*
 * Pairs one QuestionData with a Boolean for whether it was answered correctly. Both stay null
 * until set.
 */
package com.torvazo.DataObjects;

public class QuestionStatus {
	private QuestionData questionData;
	
	public void setQuestionData(QuestionData questionData){
		this.questionData = questionData;
	}
	
	public QuestionData getQuestionData(){
		return questionData;
	}
	
	private Boolean isCorrect;
	
	public void setIsCorrect(Boolean isCorrect){
		this.isCorrect = isCorrect;
	}
	
	public Boolean getIsCorrect(){
		return isCorrect;
	}
}
