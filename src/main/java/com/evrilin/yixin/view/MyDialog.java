/*
 * Declares an empty class in the view package with no members.
 */
package com.evrilin.yixin.view;

public class MyDialog {
}
