package com.garbetix.app.model;

import java.io.Serializable;

/**
 * 讨论组消息
 */
public class Message implements Serializable {

}
