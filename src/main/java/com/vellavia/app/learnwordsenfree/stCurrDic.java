/*
 * Plain holder for one current-dictionary card: id, word, translation, status.
 */
package com.vellavia.app.learnwordsenfree;

// структура
class stCurrDic {
    public Integer m4_id = 0;
    public String mz_word = "";
    public String mz_translate = "";
    public Integer m4_status = 0;

    public stCurrDic() {

    }
}
