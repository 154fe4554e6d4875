/*
 * Three sort keys; name() yields reply_time, create_time or hot exactly.
 */
package com.garbetix.app.model;

public enum OrderBy {
    reply_time,
    create_time,
    hot;
}
