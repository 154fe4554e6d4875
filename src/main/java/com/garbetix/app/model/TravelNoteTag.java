package com.garbetix.app.model;

public enum TravelNoteTag {
    drive,//自驾
    bicycle,//骑车
    walk,//步行
    self_service;
}
