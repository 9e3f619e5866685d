package com.sytanix.chongqing.bean;

/**
 * The answer kept for one question while an exam or questionnaire is taken: questionSelect holds the
 * chosen option ids (or the typed text), content the typed text of short-answer and fill-in
 * questions.
 */
public class SaveQuestionInfo {

    private String questionId;
    private String questionType;
    private String questionTitle;
    private String questionSelect = "";
    private String content = "";

    public SaveQuestionInfo() {
    }

    public SaveQuestionInfo(String questionId, String questionType, String questionTitle, String questionSelect, String content) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.questionTitle = questionTitle;
        this.questionSelect = questionSelect;
        this.content = content;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionSelect() {
        return questionSelect;
    }

    public void setQuestionSelect(String questionSelect) {
        this.questionSelect = questionSelect;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
