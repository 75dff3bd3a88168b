/*
 * Declares an empty public class in this package with no members.
 */
package com.tordevia.parse;

public class ParseFile {

}
