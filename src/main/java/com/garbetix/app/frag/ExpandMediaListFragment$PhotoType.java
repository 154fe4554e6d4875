/*
 * Lists the sources ExpandMediaListFragment can load its media list from.
 */
package com.garbetix.app.frag;

public enum ExpandMediaListFragment$PhotoType {
    Latest, User, Tag, Search, Follow, Recommend
}
