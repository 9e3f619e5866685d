package com.sytanix.chongqing.bean;

/** A unit of the organisation tree; RegisterActivity declares a list of it but reads nothing from it. */
public class GroupInfo {
}
