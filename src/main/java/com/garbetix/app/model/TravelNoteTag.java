package com.garbetix.app.model;

import com.garbetix.app.R;

public enum TravelNoteTag {
    drive,//自驾
    bicycle,//骑车
    walk,//步行
    self_service;

    /**
     * The tag of choice which in R.array.note_tag; choices beyond index 2 are self_service.
     */
    public static TravelNoteTag ofChoice(int which) {
        switch (which) {
        case 0:
            return walk;
        case 1:
            return bicycle;
        case 2:
            return drive;
        default:
            return self_service;
        }
    }

    /**
     * The label of a tag: any tag besides bicycle or drive, null included, shows as hiking.
     */
    public static int labelOf(TravelNoteTag tag) {
        return tag == bicycle ? R.string.cycling : tag == drive ? R.string.driving : R.string.hiking;
    }
}
