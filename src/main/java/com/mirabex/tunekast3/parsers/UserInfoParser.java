/*
 * Binds the generic reflective Parser to UserInfo with nothing added; ParserFactory keeps one.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.UserInfo;

public class UserInfoParser extends Parser<UserInfo> {
    public UserInfoParser() {
        super(UserInfo.class);
    }
}
