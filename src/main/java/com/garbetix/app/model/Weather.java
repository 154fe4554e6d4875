package com.garbetix.app.model;

/**
 * Weather payload; no caller reads its fields.
 */
public class Weather {

}
