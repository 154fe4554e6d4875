/*
 * Two note kinds; name() returns travel_notes or dynamic as spelled.
 */
package com.garbetix.app.model;

public enum NoteType{
    travel_notes,
    dynamic;
}
