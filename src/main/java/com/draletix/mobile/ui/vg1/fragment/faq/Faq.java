package com.draletix.mobile.ui.vg1.fragment.faq;

/**
 * One entry of faqs.json. question and answer start as string resource names and DataManager
 * replaces them with the text. expanded is list state, false on load.
 */
public class Faq {
    private String question;
    private String answer;
    private transient boolean expanded;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
