/*
 * Caches one Parser per model class: three subclasses are registered up front, and any other class
 * gets a plain Parser created on first request and reused afterwards. getParser is synchronized,
 * so two threads asking for the same new class get the same instance.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.UserInfo;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the parser of a model class, one for each class.
 */
@Singleton
public class ParserFactory {
    private final Map<Class<?>, Parser<?>> parsers = new HashMap<>();

    public ParserFactory() {
        parsers.put(UserInfo.class, new UserInfoParser());
        parsers.put(DownloadItem.class, new DownloadItemParser());
        parsers.put(AdInterstitialData.class, new AdInterstitialDataParser());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Parser<T> getParser(Class<T> type) {
        // The unchecked cast holds because each entry is stored under the class it parses.
        Parser<T> parser = (Parser<T>) parsers.get(type);
        if (parser == null) {
            parser = new Parser<>(type);
            parsers.put(type, parser);
        }
        return parser;
    }
}
