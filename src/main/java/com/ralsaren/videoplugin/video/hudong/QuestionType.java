/*
 * Question kinds, each paired with the label displayed after the question title.
 */
package com.ralsaren.videoplugin.video.hudong;

enum QuestionType {
    singleChoose("单选题"),
    moreChoose("多选题"),
    judge("判断题"),
    noLimit("不定向");

    String value;

    QuestionType(String value) {
        this.value = value;
    }
}
