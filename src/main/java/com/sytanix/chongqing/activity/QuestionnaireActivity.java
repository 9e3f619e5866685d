package com.sytanix.chongqing.activity;

/**
 * The Me tab's 问卷 row: the same screen as ExamActivity (the questionnaire list of ExamFragment,
 * titled 问卷调查), here with no banner channel.
 */
public class QuestionnaireActivity extends ExamActivity {
}
