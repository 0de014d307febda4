/*
 * Plain holder for one main-dictionary row: id, word, translation.
 */
package com.vellavia.app.learnwordsenfree;

// структура
class stMainDic {
    public Integer m4_id = 0;
    public String mz_word = "";
    public String mz_translate = "";

    public stMainDic() {

    }
}
