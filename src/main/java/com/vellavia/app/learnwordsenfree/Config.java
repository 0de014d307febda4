package com.vellavia.app.learnwordsenfree;

/**
 * Constants shared across the app. The current dictionary is topped up when it holds cardsMinInBlock
 * words or fewer, and blockCardsForLoad caps how many rows loadFromBDMainDicNotLoadedLimit reads.
 */
interface Config {
    String APP_PREFERENCES = "LW_SETTINGS";
    String translateEnd="Вы закончили курс!";
    String wordEnd="Поздравляем!";
    String xml_lineElementName="wd";
    String xml_translate="translate";
    String xml_word="word";
    String xml_id="id";
    int cardsMinInBlock=30;
    int blockCardsForLoad=10;
    String shp_isFirstRun="isFirstRun";
    String shp_counterLearnWords="counterLearnWords";
    String notifTitle ="Английский";
    String notifMsg="Пора учить английский";
}
