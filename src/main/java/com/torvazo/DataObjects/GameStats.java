/*
 * Keeps game state on the Android Application object: answer counters, a time bonus, user and
 * top-score names, scores, a per-question status list and a timestamp read by isShowInter. The
 * counters accumulate through their Update methods and go back to zero only in ResetStats.
 */
package com.torvazo.DataObjects;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class GameStats extends Application 
{
	private Integer correctAnswers = 0;
	private Integer wrongAnswers = 0;
	private Integer timeBonus = 0;
	private String userImei = "";
	private String _userName = "";
	private String _topScoreUserName = "";
	private Integer lastTsGamePoints = 0;
	private List<QuestionStatus> questionsStatusList = new ArrayList<QuestionStatus>();
	/**
	 * Static, so it is shared across instances. It stays null until some code assigns it.
	 */
	public static List<QuestionData> questions;
	private Boolean isStart = true;
	private Integer maxScore = 0;
	private long lastInterShown = 0;
	private boolean showInter;

	public long getLastInterShown() {
		return lastInterShown;
	}

	public void setLastInterShown() {
		this.lastInterShown = System.currentTimeMillis();
	}

	/**
	 * Returns true only when more than 60000 ms have passed since setLastInterShown. For example,
	 * if it was last shown at t, a check at t+60000 gives false and one at t+60001 gives true.
	 * Before any call lastInterShown is 0, so the result is true.
	 */
	public boolean isShowInter() {
		long timeDiff = System.currentTimeMillis() - lastInterShown;
		return (timeDiff > 60000);
	}

	public void setShowInter(boolean show) {
		this.showInter = show;
	}

	public void UpdateIsStart(Boolean isStart) {
		this.isStart = isStart;
	}

	public Boolean GetIsStart()
	{
		return isStart;
	}

	public GameStats()
	{
		
	}
	
	public void updateQuestionsStatusList(List<QuestionStatus> questionsStatusList)
	{
		this.questionsStatusList = questionsStatusList;
	}
	
	public List<QuestionStatus> getQuestionsStatusList()
	{
		return questionsStatusList;
	}
	
	public void UpdateUserName(String userName)
	{
		this._userName = userName;
	}
	
	public String GetUserName()
	{
		return this._userName;
	}
	
	public void UpdateTopScoreUserName(String userName)
	{
		this._topScoreUserName = userName;
	}
	
	public String GetTopScoreUserName()
	{
		return this._topScoreUserName;
	}
	
	public void UpdateLastTsGamePoints(Integer points)
	{
		this.lastTsGamePoints = points;
	}
	public Integer GetLastTsGamePoints()
	{
		return this.lastTsGamePoints;
	}
	public void UpdateMaxScore(Integer score)
	{
		this.maxScore = score;
	}
	public Integer GetMaxScore()
	{
		return this.maxScore;
	}
	
	public void UpdateImei(String userImei)
	{
		this.userImei = userImei;
	}
	
	public String GetImei()
	{
		return userImei;
	}
	
	/**
	 * Adds to the running total instead of replacing it. A null argument throws
	 * NullPointerException on unboxing.
	 */
	public void UpdateCorrectAnswers(Integer answers)
	{
		this.correctAnswers+=answers;
	}
	
	public void UpdateWrongAnswers(Integer answers)
	{
		this.wrongAnswers+=answers;
	}
	
	public void UpdateTimeBonus(Integer timeBonus)
	{
		this.timeBonus+=timeBonus;
	}
	
	public int GetTimeBonus()
	{
		return timeBonus;
	}
	
	public int GetCorrectAnswers()
	{
		return correctAnswers;
	}
	
	public int GetWrongAnswers()
	{
		return wrongAnswers;
	}

	/**
	 * Clears only the three counters. Names, scores, the status list and isStart keep their
	 * values.
	 */
	public void ResetStats()
	{
		this.correctAnswers = 0;
		this.wrongAnswers = 0;
		this.timeBonus = 0;
	}

}
