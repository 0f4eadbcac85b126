/*
 * Public-field holder for one question, its four answers and an int correct answer.
 */
package com.torvazo.DataObjects;

public class Question {

     public String question;
     public String ans1;
     public String ans2;
     public String ans3;
     public String ans4;
     public int correctAnswer;

     public Question()
     {

     }


}
