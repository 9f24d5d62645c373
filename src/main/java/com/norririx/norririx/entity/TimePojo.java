package com.norririx.norririx.entity;

import java.io.Serializable;

/**
 * Time holder kept by ApplicationEx.getTime(); nothing reads or writes any member of it, the server
 * time itself is kept by DataStorageManager.setCurTime.
 */
public class TimePojo implements Serializable {
}
