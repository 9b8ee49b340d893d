/*
 * Holds one guide entry's name, read from guide.xml; empty until set.
 */
package com.alnora.ynlgh.data;

/**
 * 导览内容的一条
 */
public class GuideObject {
    public String name = "";
}
