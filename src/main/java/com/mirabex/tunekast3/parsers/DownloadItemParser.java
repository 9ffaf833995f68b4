/*
 * Binds the generic reflective Parser to DownloadItem with nothing added; ParserFactory keeps one.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.DownloadItem;

public class DownloadItemParser extends Parser<DownloadItem> {
    public DownloadItemParser() {
        super(DownloadItem.class);
    }
}
