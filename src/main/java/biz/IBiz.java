/*
 * Contract for storing one report given as a list of text chunks.
 */
package biz;

import java.util.ArrayList;

public interface IBiz {
	boolean insert(ArrayList<String> list);
}
