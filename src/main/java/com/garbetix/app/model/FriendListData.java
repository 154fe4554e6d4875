package com.garbetix.app.model;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * No caller reads its fields.
 */
public class FriendListData {

}
