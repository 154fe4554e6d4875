/*
 * Contract for fragments that can take the submitted search keyword.
 */
package com.garbetix.app;

public interface SearchAct$SearchImpl {

    public void setKeyword(String keyword);
}
