package com.garbevan.cityquiz;

/**
 * One question: the picture's drawable name and the answer in each language. An _id of -1 means
 * that the category has no question left.
 */
public class QuestClass {
    public int _id = -1;
    public String picname;
    public String answer_rus;
    public String answer_en;
    public String answer_de;
    public String answer_fr;
    public String answer_es;
    public String answer_por;
}
