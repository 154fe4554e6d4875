/*
 * Filter for turning the photo list into upload JSON. It drops a NestedPhoto's id when it is 0 and
 * its parent_temp_id when it is null, and keeps every other property.
 */
package com.garbetix.app;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.garbetix.app.model.NestedPhoto;

class PublishExpandPhotoAct$PublishTask$1 implements PropertyFilter {
    final PublishExpandPhotoAct$PublishTask task;

    PublishExpandPhotoAct$PublishTask$1(PublishExpandPhotoAct$PublishTask task) {
        this.task = task;
    }

    @Override
    public boolean apply(Object object, String name, Object value) {
        if (object instanceof NestedPhoto) {
            // The value is cast to Integer, so a photo with id 0 sends no id key at all.
            if ("id".equals(name) && ((Integer) value) == 0) {
                return false;
            } else if ("parent_temp_id".equals(name) && value == null) {
                return false;
            }
        }
        return true;
    }
}
