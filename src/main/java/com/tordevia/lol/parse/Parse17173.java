/*
 * Declares a public class with no fields or methods.
 */
package com.tordevia.lol.parse;

public class Parse17173 {
}
