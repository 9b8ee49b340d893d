/*
 * Declares the RefObject type, which has no fields or methods.
 */
package com.alnora.ynlgh.data;

public class RefObject {
}
